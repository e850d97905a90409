/*
 * Stand-in for TakePhoto (com.jph.takephoto), which the registry does not serve, written from
 * this app's calls: the images of one pick.
 */
package com.jph.takephoto.model;

import java.util.List;

public class TResult {

    private final List<TImage> images;

    private TResult(List<TImage> images) {
        this.images = images;
    }

    public static TResult of(List<TImage> images) {
        return new TResult(images);
    }

    public List<TImage> getImages() {
        return images;
    }
}
