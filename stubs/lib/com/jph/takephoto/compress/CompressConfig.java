/*
 * Stand-in for TakePhoto (com.jph.takephoto), which the registry does not serve, written from
 * this app's calls: how far picked images are compressed: the longest
 * side in pixels and the file size in bytes.
 */
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {

    private int maxPixel = 1200;
    private int maxSize = 100 * 1024;
    private boolean reserveRaw = true;

    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig config = new CompressConfig();
        config.maxSize = options.getMaxSize();
        return config;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Whether the picked original stays; the compressed image is always a new file.
     */
    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
