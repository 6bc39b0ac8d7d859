package app.image;

import b.l.a.r;

/**
 * Holds the ImageCache passed in; the field is final, so the reference never changes after
 * construction.
 */
public class ImageCacheHolder implements r.c {

    public final ImageCache imageCache;

    public ImageCacheHolder(ImageCache imageCache) {

        this.imageCache = imageCache;
    }
}
