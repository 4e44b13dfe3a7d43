/*
 * Loads images, fonts and the JSON configuration of the active skin from app-specific external
 * storage and applies them to views. Every method that needs the skin id reads it from the MMKV
 * store named "skin" on each call, so changing that value redirects later calls with no reset
 * here. Assets sit under <skin dir>/<skinId>/UI_config<subPath>, and the config file sits beside
 * UI_config. Fonts are cached by full path behind weak references; bitmaps are decoded fresh on
 * every call.
 */
package cn.com.elnetor.app.mftg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import store.BundleStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SkinResourceLoader {
    // 基础路径
    private static final String skinDir = TasktourApplication.getInstance().getExternalFilesDir("skin").getPath();
    /**
     * Key is the full font path, so the same relative font under two skins gets two entries; a
     * collected reference keeps its entry and is replaced on the next load.
     */
    public static Map<String, WeakReference<Typeface>> typefaceCache = new HashMap<>();

    /**
     * 获取皮肤图片（通用基础方法）
     * baseDir+ skinId + /UI_config+subPath
     */
    public static Bitmap getSkinBitmap(String subPath) {

        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        // With skinId 5 and subPath /Global/score.png this reads <skin
        // dir>/5/UI_config/Global/score.png, so subPath must start with a slash; decodeFile
        // returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(skinDir + "/" + skinId + "/UI_config" + subPath);
    }

    /**
     * 获取皮肤配置文件
     */
    public static String getSkinConfigJson(long skinId) {
        // Takes the id as a parameter rather than reading MMKV, so it can read a skin other than
        // the active one.
        String configFile = TasktourApplication.getInstance().getExternalFilesDir("skin").getPath() +
                "/" + skinId + "/skinConfig.json";
        return FileIOUtils.readFile2String(FileUtils.getFileByPath(configFile));
    }

    /**
     * @param   subPath 指定UI_config下的相对路径（如/Global/shopIcon.png)
     */
    public static Drawable getSkinDrawable(String subPath) {
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        Bitmap bitmap = BitmapFactory.decodeFile(skinDir + "/" + skinId + "/UI_config" + subPath);
        return new BitmapDrawable(bitmap);
    }

    /**
     * 解析当前皮肤的配置
     */
    public static SkinBean getSkinBean() {
        String skinConfigJson = getSkinConfigJson(
                MMKV.mmkvWithID("skin").decodeInt("skinId")
        );
        // If the file text comes back null, Gson returns null here rather than throwing.
        return new Gson().fromJson(skinConfigJson, SkinBean.class);
    }

    /**
     * 处理完成后回收
     */
    private static void releaseDrawable(WeakReference target, Drawable drawable) {
        // Acts only while the view is still reachable; it detaches the drawable's callback and
        // clears the reference, but the drawable stays set as the background.
        if (target.get() != null) {
            drawable.setCallback(null); // 清除回调
            target.clear();
        }
    }

    /**
     * @param  subPath 指定UI_config下的相对路径（如/Global/shopIcon.png)
     */
    public static void setSkinBackground(View target, String subPath) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            File imgFile = new File(skinDir + "/" + skinId + "/UI_config" + subPath);
            WeakReference<View> viewRef = new WeakReference<>(target);
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Drawable drawable = new BitmapDrawable(target.getResources(), bitmap);
                target.setBackground(drawable);
                // Posted to the view's message queue, so it runs after setBackground has returned.
                target.post(() -> releaseDrawable(viewRef,drawable));
            } else {
                // A missing file gives a gray background in place of the image.
                target.setBackgroundColor(Color.GRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param  subPath 指定UI_config下的相对路径（如/Global/shopIcon.png)
     */
    public static void setSkinImage(ImageView target, String subPath) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // Score icons can be overridden: when the current trip uses the active skin and its
            // config names a score icon that is not null, "null" or empty, Glide loads that image
            // and the skin file is never read.
            if(subPath.contains("/Global/score.png")
                    || subPath.contains("/Game_missions/Story_plot/score_big.png")){
                TripBean trip = BundleStore.getInstance().currentTrip;
                if(trip != null && trip.getSkinId() == skinId){
                    String scoreIcon = trip.getTripConfigBean().getScoreIcon();
                    if(scoreIcon != null && !"null".equals(scoreIcon) && !"".equals(scoreIcon)) {
                        Glide.with(TasktourApplication.getInstance())
                                .asBitmap()
                                .load(CommonUtil.getImagePath(scoreIcon, null, -1))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(target);
                        return;
                    }
                }
            }
            File imgFile = new File(skinDir + "/" + skinId + "/UI_config" + subPath);
            if (imgFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888, so transparent
                // areas of the image are not kept.
                options.inPreferredConfig = Bitmap.Config.RGB_565;//内存优化
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                WeakReference<ImageView> imageRef = new WeakReference<>(target);
                WeakReference<Bitmap> bitmapRef = new WeakReference<>(bitmap);

                ImageView imgView = imageRef.get();
                // The ImageView holds its own strong reference to the bitmap, so clearing both
                // weak references afterwards leaves the image shown.
                if (imgView != null) {
                    imgView.setImageBitmap(bitmapRef.get());
                }
                bitmapRef.clear();
                imageRef.clear();
            } else {
                target.setBackgroundColor(Color.GRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 皮肤文字
     * @param  typefacePath 指定字体
     * @param  textColor 颜色
     */
    public static void applySkinTextStyle(TextView target, String typefacePath, String textColor) {
        try {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");

            // 应用字体
            if (!StringUtils.isEmpty(typefacePath)) {
                Typeface typeface = null;
                String fullPath = skinDir + "/" + skinId + "/UI_config" + typefacePath;
                // A cache hit still needs the referent; if it was collected, typeface stays null
                // and the file is loaded again.
                if (typefaceCache.containsKey(fullPath)) {
                    WeakReference<Typeface> weakRef = typefaceCache.get(fullPath);
                    if (weakRef != null) {
                        typeface = weakRef.get();
                    }
                }
                if (typeface == null) {
                    try {
                        File fontFile = new File(fullPath);
                        // A missing font file caches nothing and leaves the view's current
                        // typeface.
                        if (fontFile.exists()) {
                            // 从文件加载字体
                            typeface = Typeface.createFromFile(fontFile);
                            typefaceCache.put(fullPath, new WeakReference<>(typeface));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (typeface != null) {
                    target.setTypeface(typeface);
                }
            }

            // 设置颜色
            if (!StringUtils.isEmpty(textColor)) {
                // Color.parseColor throws IllegalArgumentException for text such as "red1"; the
                // outer catch logs it, after any typeface was already applied.
                target.setTextColor(Color.parseColor(textColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
