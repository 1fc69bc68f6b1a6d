// Stand-in for com.youth.banner (youth5201314/banner 1.4.x, not on Maven Central):
// com.youth.banner.loader.ImageLoader, the loader the app subclasses to draw each banner image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads the image at {@code path} (one element of Banner.setImages) into {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
