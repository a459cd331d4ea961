/*
 * Static helpers load resources prefixed with /res/, turning any failure into an unchecked
 * exception whose message is the full path, and add string splitting, a sine in hundredths,
 * platform requests and clamping.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static helpers: resources under /res/, string splitting, sine in hundredths, platform requests.
 */
public final class ImageLoader {

    public static Image loadImage(String path, boolean required) {
        try {
            return Image.createImage("/res/" + path);
        } catch (Exception e) {
            // A missing or unreadable resource throws here, so a caller never gets a null image
            // back.
            throw new RuntimeException("/res/" + path);
        }
    }

    public static byte[] readBytes(GameCanvas canvas, String path) {
        try {
            InputStream in = ImageLoader.class.getResourceAsStream("/res/" + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reading stops when read returns 0 or -1. A missing resource gives a null stream, so
            // the first read throws into the catch below.
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("/res/" + path);
        }
    }

    /** Splits on the whole delimiter; the result always has at least one element. */
    public static String[] split(String text, String delimiter) {
        Vector parts = new Vector();
        int from = 0;
        // The tail after the last match is always added: split("a,,b", ",") gives "a", "", "b",
        // and an empty text gives one empty string.
        for (int at; (at = text.indexOf(delimiter, from)) >= 0; from = at + delimiter.length())
            parts.addElement(text.substring(from, at));
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** sin(degrees) times 100. */
    public static int sine(int degrees) {
        // The product degrees * 205887 overflows an int beyond about ±10430 degrees.
        return FixedMath.mul(FixedMath.sin(degrees * 205887 / 180), 100 << 16) >> 16;
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static int clamp(int value, int min, int max) {
        // If min exceeds max, min wins: clamp(5, 10, 0) returns 10.
        return Math.max(min, Math.min(max, value));
    }
}
