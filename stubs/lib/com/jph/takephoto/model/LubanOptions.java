/*
 * Stand-in for TakePhoto (com.jph.takephoto), which the registry does not serve, written from
 * this app's calls: the size in bytes that a compressed image keeps under.
 */
package com.jph.takephoto.model;

public class LubanOptions {

    private int maxSize;

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
