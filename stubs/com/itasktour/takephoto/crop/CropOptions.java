// Stand-in for the in-house takephoto library: crop aspect and output size (a plain value).
package com.itasktour.takephoto.crop;

public class CropOptions {
    private final int aspectX;
    private final int aspectY;
    private final int outputX;
    private final int outputY;
    private final boolean withOwnCrop;

    private CropOptions(Builder b) {
        aspectX = b.aspectX;
        aspectY = b.aspectY;
        outputX = b.outputX;
        outputY = b.outputY;
        withOwnCrop = b.withOwnCrop;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public static class Builder {
        private int aspectX;
        private int aspectY;
        private int outputX;
        private int outputY;
        private boolean withOwnCrop;

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions build() {
            return new CropOptions(this);
        }
    }
}
