/*
 * Static methods take the cache instance as their first argument and either store an image, store
 * a response string or return the url.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds what ImageLoader2 and HttpFetchTask fetch for it.
 */
final class ImageCache {
    private String url;
    private Image image;
    private String response;

    static void store(ImageCache cache, Image image) {
        cache.image = image;
    }

    static String getUrl(ImageCache cache) {
        return cache.url;
    }

    static void deliverResponse(ImageCache cache, String response) {
        cache.response = response;
    }
}
