// Stand-in for the in-house takephoto library: gallery selection settings (a plain value).
package com.itasktour.takephoto.config;

public class SelectorConfig {
    private final int maxCount;
    private final int cropCount;
    private final int width;
    private final int height;
    private final boolean crop;

    private SelectorConfig(Builder b) {
        maxCount = b.maxCount;
        cropCount = b.cropCount;
        width = b.width;
        height = b.height;
        crop = b.crop;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getCropCount() {
        return cropCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCrop() {
        return crop;
    }

    public static class Builder {
        private int maxCount = 1;
        private int cropCount;
        private int width;
        private int height;
        private boolean crop;

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setCropCount(int cropCount) {
            this.cropCount = cropCount;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public SelectorConfig build() {
            return new SelectorConfig(this);
        }
    }
}
