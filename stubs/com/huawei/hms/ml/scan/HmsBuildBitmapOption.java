// Stand-in for Huawei ScanKit's HmsBuildBitmapOption.
package com.huawei.hms.ml.scan;

import android.graphics.Color;

public class HmsBuildBitmapOption {

    public enum ErrorCorrectionLevel {
        L, M, Q, H
    }

    public final int bitmapMargin;
    public final int bitmapColor;
    public final int bitmapBackgroundColor;
    public final ErrorCorrectionLevel qrErrorCorrection;

    private HmsBuildBitmapOption(Creator creator) {
        bitmapMargin = creator.bitmapMargin;
        bitmapColor = creator.bitmapColor;
        bitmapBackgroundColor = creator.bitmapBackgroundColor;
        qrErrorCorrection = creator.qrErrorCorrection;
    }

    public static class Creator {
        private int bitmapMargin = 1;
        private int bitmapColor = Color.BLACK;
        private int bitmapBackgroundColor = Color.WHITE;
        private ErrorCorrectionLevel qrErrorCorrection = ErrorCorrectionLevel.L;

        public Creator setBitmapMargin(int margin) {
            this.bitmapMargin = margin;
            return this;
        }

        public Creator setBitmapColor(int color) {
            this.bitmapColor = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int color) {
            this.bitmapBackgroundColor = color;
            return this;
        }

        public Creator setQRErrorCorrection(ErrorCorrectionLevel level) {
            this.qrErrorCorrection = level;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
