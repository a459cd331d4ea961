/*
 * A Connection with no state, whose close does nothing.
 */
package unnamed;

import javax.microedition.io.Connection;

/**
 * The connection taken for "sms" addresses, which have no network connection to open.
 */
class XConnection implements Connection {
    public void close() {
    }
}
