/*
 * When run, fetches the bytes at a URL, decodes them into an Image and passes it with the target
 * to ImageCache.store. URLs that begin with "sms" use an XConnection, while all others are opened
 * through Connector. Security and I/O errors are swallowed, so a failed load simply stores
 * nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

final class ImageLoader2
        implements Runnable {

    private final String url;
    private final ImageCache target;

    ImageLoader2(ImageCache target, String url) {
        this.target = target;
        this.url = url;
    }

    public final void run() {
        HttpConnection con = null;
        byte[] data = null;
        DataInputStream dis = null;
        try {
            XConnection smsConnection = new XConnection();
            Connection connection = null;
            if (url.startsWith("sms")) {
                connection = smsConnection;
            } else {
                connection = Connector.open(url);
            }

            con = (HttpConnection) connection;

            // A negative length means the connection reported no size.
            long length = con.getLength();

            InputStream in = con.openInputStream();

            dis = new DataInputStream(in);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            long remaining = length;
            // With a known size the loop stops when remaining reaches zero, so 2500 bytes are read
            // as 1024, 1024 and 452. With an unknown size it reads until read returns -1.
            while (length < 0 || remaining > 0) {
                int max = buffer.length;
                if (length >= 0 && remaining < max) {
                    max = (int) remaining;
                }
                int n = dis.read(buffer, 0, max);
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                remaining -= n;
            }
            data = out.toByteArray();

        } catch (SecurityException e) {
        } catch (IOException e) {
        } finally {
            // Errors while closing are ignored, so the decode and store below still run.
            try {
                if (con != null) con.close();
                if (dis != null) dis.close();
            } catch (IOException e) {
            }
            // A failed fetch leaves data null and stores nothing.
            if (data != null) {
                Image img = Image.createImage(data, 0, data.length);
                ImageCache.store(target, img);
            }
        }
    }

}
