/*
 * Shows a JZVD video player inside a rounded clip and restyles its controls from the current skin.
 * The attribute constructor reads the corner radii, and init looks up the bottom bar, seek bar and
 * time labels. changeUiToNormal then skins those controls: the start and fullscreen icons, the
 * time text, a thumb bitmap read from the skin's external files folder, and tinted progress
 * layers. Pause, completion and leaving fullscreen reset icons from skin paths, while most other
 * overrides call the parent and log under the "JZVD" tag.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.tencent.mmkv.MMKV;

public class JzvdStdShareVideo extends JzvdStd {
    private LinearLayout layout_bottom;
    private SeekBar bottom_seek_progress;
    private TextView current, total;
    /**
     * Set to true once setSeekBar has replaced the progress drawable, so later calls to
     * changeUiToNormal leave the bar as it was first tinted.
     */
    private boolean isSetSeekBarColor;
    /**
     * This constructor does not call initAttrs, so all radii stay 0 and dispatchDraw clips to a
     * rectangle with square corners.
     */
    public JzvdStdShareVideo(Context context) {
        super(context);
    }

    // Tints the progress layers with the skin colours once and limits the layer height.
    private void setSeekBar(SeekBar seekBar,SkinBean skinBean) {
        if (isSetSeekBarColor)
            return;
        Drawable progressDrawable = seekBar.getProgressDrawable();
        // Returns without setting isSetSeekBarColor, so every later call checks the drawable
        // again.
        if (!(progressDrawable instanceof LayerDrawable))
            return;
        LayerDrawable seekbarDrawable = (LayerDrawable) progressDrawable;
        int n = seekbarDrawable.getNumberOfLayers();
        Drawable[] drawables = new Drawable[n];
        // Builds a new layer array in which only the progress and secondaryProgress layers are
        // tinted and any other layer is kept as is. Color.parseColor throws
        // IllegalArgumentException if a skin colour string cannot be parsed.
        for (int i = 0; i < n; i++) {
            Drawable drawable = seekbarDrawable.getDrawable(i);
            int id = seekbarDrawable.getId(i);
            if (id == android.R.id.progress) {
                drawable = tintDrawable(drawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getFrontResourceColor()));
            } else if (id == android.R.id.secondaryProgress) {
                drawable = tintDrawable(drawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getBacResourceColor()));
            }
            drawables[i] = drawable;
        }
        LayerDrawable tintedDrawable = new LayerDrawable(drawables);
        for (int i = 0; i < n; i++) {
            // Copying the ids lets the SeekBar find the tinted progress layers by id again, so it
            // keeps applying its progress level to the new drawable.
            tintedDrawable.setId(i, seekbarDrawable.getId(i));
            // Layer gravity, size and insets are copied only on API 24 and up. On older versions
            // the new layer list keeps its default geometry.
            if (Build.VERSION.SDK_INT > 23) {
                tintedDrawable.setLayerGravity(i, seekbarDrawable.getLayerGravity(i));
                tintedDrawable.setLayerWidth(i, seekbarDrawable.getLayerWidth(i));
                // Caps each layer at 2 px high. For example, a height of 10 becomes 2, and a layer
                // reporting -1 (no explicit height) keeps -1.
                tintedDrawable.setLayerHeight(i, Math.min(seekbarDrawable.getLayerHeight(i), 2));
                tintedDrawable.setLayerInsetLeft(i, seekbarDrawable.getLayerInsetLeft(i));
                tintedDrawable.setLayerInsetRight(i, seekbarDrawable.getLayerInsetRight(i));
                tintedDrawable.setLayerInsetTop(i, seekbarDrawable.getLayerInsetTop(i));
                tintedDrawable.setLayerInsetBottom(i, seekbarDrawable.getLayerInsetBottom(i));
                tintedDrawable.setLayerInsetStart(i, seekbarDrawable.getLayerInsetStart(i));
                tintedDrawable.setLayerInsetEnd(i, seekbarDrawable.getLayerInsetEnd(i));
            }
        }
        seekBar.setProgressDrawable(tintedDrawable);
        isSetSeekBarColor = true;
    }

    public JzvdStdShareVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the five radius fields from the JzvdStdRound attributes. Any attribute that is not
        // set gives 0.
        initAttrs(context, attrs);
    }


    private int radius;
    private int leftTopRadius;
    private int rightTopRadius;
    private int leftBottomRadius;
    private int rightBottomRadius;

    @Override
    public int getLayoutId() {
        return R.layout.dkplayer_layout_share_video;
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        layout_bottom = findViewById(R.id.layout_bottom);
        bottom_seek_progress = findViewById(R.id.bottom_seek_progress);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        // Reads the attributes by styleable index rather than by name. Index 2 is the uniform
        // radius, and indices 1, 4, 3 and 0 are the top-left, top-right, bottom-right and
        // bottom-left radii.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JzvdStdRound);
        radius = typedArray.getDimensionPixelSize(2, 0);
        leftTopRadius = typedArray.getDimensionPixelSize(1, 0);
        rightTopRadius = typedArray.getDimensionPixelSize(4, 0);
        rightBottomRadius = typedArray.getDimensionPixelSize(3, 0);
        leftBottomRadius = typedArray.getDimensionPixelSize(0, 0);
    }



    /**
     * Changes only the uniform radius and redraws the view. Passing 0 makes dispatchDraw fall back
     * to the per-corner radii.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }


    // Clips the player to a rounded rectangle, either uniform or per corner.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // A positive uniform radius overrides every per-corner value. For example, radius 16 with
        // leftTopRadius 30 still rounds all four corners by 16.
        if (radius > 0) {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        } else {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // Path.addRoundRect expects eight values, an x,y pair for each corner in clockwise
            // order starting at the top left.
            float[] rids = new float[]{
                    leftTopRadius, leftTopRadius,
                    rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius,
                    leftBottomRadius, leftBottomRadius,
            };
            path.addRoundRect(rectF, rids, Path.Direction.CW);
            // The antialiasing draw filter is set only on this per-corner branch.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        }
        // Clipping before super.dispatchDraw keeps every child, including the video surface,
        // inside the rounded outline. A new Path is built on each draw.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }


    /**
     * The parent handles the click first; this override only adds log lines for the fullscreen and
     * start buttons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.fullscreen) {
            Log.i("JZVD", "onClick: fullscreen button");
        } else if (i == R.id.start) {
            Log.i("JZVD", "onClick: start button");
        }
    }
    public Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int color) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables created from the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // INVISIBLE hides the bottom bar but keeps its space in the layout.
        layout_bottom.setVisibility(View.INVISIBLE);
        SkinBean skinBean =SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinImage(startButton, skinBean.getGameOverUi().getShareUi().getVideoShareUi().getPlayIconPath());
        SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
        SkinResourceLoader.applySkinTextStyle(current, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(total, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(),skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        // MMKV decodeInt returns 0 when no skin id is stored. With id 3 and a button path of
        // "/thumb.png", the file read is <external files>/skin/3/UI_config/thumb.png.
        int skin = MMKV.mmkvWithID("skin").decodeInt("skinId");
        // The skin's button path is joined straight onto "UI_config", so it must begin with its
        // own separator. If the file is missing, decodeFile returns null and the thumb is left
        // as it is.
        Bitmap bObj = BitmapFactory.decodeFile(getContext().getExternalFilesDir("skin").getPath()+  "/" + skin+"/UI_config"+skinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath());
        if (bObj != null) {
            // The thumb is scaled to 120 x 120 pixels whatever the size of the source image.
            Bitmap newBit = Bitmap.createScaledBitmap(bObj, 120, 120, true);
            BitmapDrawable imgDrawable2 = new BitmapDrawable((newBit));
            // The drawable is given the display's density only when the bitmap has no density of
            // its own.
            if (imgDrawable2.getBitmap().getDensity()== Bitmap.DENSITY_NONE){
                imgDrawable2.setTargetDensity(this.getContext().getResources().getDisplayMetrics());
            }
            bottom_seek_progress.setThumb(imgDrawable2);
        }
        // Runs after the thumb is set. Because of the isSetSeekBarColor guard, the tint is applied
        // only on the first successful call.
        setSeekBar(bottom_seek_progress,skinBean);
    }

    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    public void onStatePreparing() {
        super.onStatePreparing();
    }

    public void onStatePlaying() {
        super.onStatePlaying();
    }

    public void onStatePause() {
        super.onStatePause();
        SkinBean skinBean =SkinResourceLoader.getSkinBean();
        // Uses the media play icon, not the share play icon that changeUiToNormal sets.
        SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
    }

    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }


    @Override
    public void startVideo() {
        super.startVideo();
        Log.i("JZVD", "startVideo");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        Log.i("JZVD", "Auto complete");
    }


    @Override
    public void onCompletion() {
        super.onCompletion();
        SkinBean skinBean =SkinResourceLoader.getSkinBean();
        // As on pause, completion puts the media play icon back on the start button.
        SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Log.i("JZVD", "Seek position ");
    }


    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        Log.i("JZVD", "click blank  " + state + " ");
        // After the parent's UI toggle, every tap on the blank area also calls the static
        // Jzvd.goOnPlayOnPause.
        Jzvd.goOnPlayOnPause();
    }


    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
    }

    /**
     * The empty body means this view never shows the parent's wifi dialog.
     */
    @Override
    public void showWifiDialog() {

    }


    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }


    /**
     * The parent's return value is ignored and the method always returns false. Its only addition
     * is logging on ACTION_UP over the surface, driven by the parent's mChangePosition and
     * mChangeVolume flags.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        int id = v.getId();
        if (id == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mChangePosition) {
                        Log.i("JZVD", "Touch screen seek position");
                    }
                    if (mChangeVolume) {
                        Log.i("JZVD", "Touch screen change volume");
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void gotoFullscreen() {
        super.gotoFullscreen();
        Log.i("JZVD", "goto Fullscreen");

    }

    @Override
    public void gotoNormalScreen() {
        super.gotoNormalScreen();
        Log.i("JZVD", "quit Fullscreen");
        SkinBean skinBean =SkinResourceLoader.getSkinBean();
        // Restores the skin's fullscreen icon after the parent switches back to normal screen.
        SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());

    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        Log.i("JZVD", "auto Fullscreen");
    }
}
