/*
 * Blurs a bitmap into an ImageView through a fluent chain. with(context) creates a Composer
 * holding radius (default 25), sampling (default 1) and an animate flag. from(bitmap) pairs it
 * with a source, and into(view) runs blur, sets the result and optionally fades it in over 300 ms.
 * blur shrinks the source, scales the radius to match, and runs a box blur in two passes, rows
 * then columns, on a mutable ARGB_8888 copy.
 */
package cn.com.elnetor.app.mftg.view.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Blurs a bitmap into an ImageView: the bitmap is scaled down by the sampling factor, then
 * box-blurred with the radius.
 */
public final class Blurry {

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {

        private final Context context;
        private int radius = 25;
        private int sampling = 1;
        private boolean animate;

        Composer(Context context) {
            this.context = context;
        }

        public Composer animate() {
            animate = true;
            return this;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            // Values below 1 become 1, so blur never divides by zero or enlarges the image.
            this.sampling = Math.max(1, sampling);
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static class BitmapComposer {

        private final Composer composer;
        private final Bitmap bitmap;

        BitmapComposer(Composer composer, Bitmap bitmap) {
            this.composer = composer;
            this.bitmap = bitmap;
        }

        public void into(ImageView target) {
            // A null bitmap or target makes into() do nothing.
            if (bitmap == null || target == null) {
                return;
            }
            // The blur runs synchronously on the thread that calls into().
            Bitmap blurred = blur(bitmap, composer.radius, composer.sampling);
            target.setImageDrawable(new BitmapDrawable(composer.context.getResources(), blurred));
            if (composer.animate) {
                // Starts fully transparent and animates to opaque over 300 ms.
                target.setAlpha(0f);
                target.animate().alpha(1f).setDuration(300).start();
            }
        }
    }

    static Bitmap blur(Bitmap source, int radius, int sampling) {
        // Integer division floored at 1 px: a 100x50 source with sampling 4 gives 25x12.
        int w = Math.max(1, source.getWidth() / sampling);
        int h = Math.max(1, source.getHeight() / sampling);
        // The copy is mutable, so setPixels can write into it.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius shrinks with the image: 25 at sampling 4 becomes 6, and never drops below 1.
        int r = Math.max(1, radius / sampling);
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The second pass reads the first pass's output and writes back into pixels, so two
        // buffers suffice; together the passes average a square box.
        boxBlur(pixels, out, w, h, r, true);
        boxBlur(out, pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * Averages each channel over up to 2r+1 neighbours along a row (horizontal) or a column. The
     * window is cut at the edges and count shrinks there, so with r 1 index 0 averages only pixels
     * 0 and 1. Alpha is read with >>> to stay unsigned.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each average lies in 0 to 255, so the four shifted channels never overlap.
                out[index] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }
}
