/*
 * Stand-in for the Banner library's ImageLoader (com.youth.banner), which the registry does not
 * serve: the app's way of putting one image, given as a path, into a page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
