/*
 * The show-once methods look up a boolean in the "THEME_VIDEO_PIC" SPUtils store, keyed by trip
 * id, team id, created type and current user id. When the flag is unset they launch
 * ThemeShowActivity and then write true. Each launch writes the trip's cover config and a traced
 * flag to the "themeShow" MMKV store. It places the trip and team in BundleStore and also passes
 * them as intent extras, then starts the activity with fade animations.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.ThemeShowActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.mmkv.MMKV;

import store.BundleStore;

/**
 * Theme/cover animation helper for a trip. Each variant plays the theme show at most once per
 * (trip, team, type, user) key, recorded in the "THEME_VIDEO_PIC" store.
 */
public class ThemeShowHelper {

    /**
     * Plays the theme show once per (trip, team, type, user) key; skipped for finished trips
     * or when the video/image url for the given theme type is empty.
     */
    public static boolean showThemeOnce(Activity mActivity, TripBean tripBean,
                                        TeamInfoBean teamInfoBean, int mCreatedType,
                                        String from, int themeType, String videoUrl, String imageUrl,
                                        String imageBacMusicUrl,boolean isSkip) {
        // Starts false, and stays false if an exception is thrown before the flag is read.
        boolean isHeXiaoEd = false;
        try {


            // A finished trip returns true, the same value as an already shown theme.
            if (tripBean.getFinish()) {
                return true;
            }
            if (themeType == 1) {
                // Both "" and the literal string "null" count as no URL; for a themeType other
                // than 0 or 1 no URL is checked.
                if ("null".equals(videoUrl) || "".equals(videoUrl)) {
                    return true;
                }
            } else if (themeType == 0) {
                if ("null".equals(imageUrl) || "".equals(imageUrl)) {
                    return true;
                }
            }

            // Trip "t1", team "m2", type 3 and user "u9" give the key "t1_m2_3_u9"; a missing key
            // reads as false.
            isHeXiaoEd = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());
            if (!isHeXiaoEd) {

                startThemeShow(mActivity, tripBean, teamInfoBean, from, themeType,  videoUrl,  imageUrl, imageBacMusicUrl,isSkip);

                // The flag is written only after the launch returns, so if the launch throws, the
                // catch skips this and a later call tries again.
                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" +  UserInfoBean.getMyInfo().getId(), true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // False means the show was just launched or an exception occurred; true means it was shown
        // before or was skipped.
        return isHeXiaoEd;
    }

    /**
     * Same as {@link #showThemeOnce} without the finished-trip check; opens the traced
     * theme show, which also receives mCreatedType and endTime.
     */
    public static boolean showThemeOnceByType(Activity mActivity, TripBean tripBean, TeamInfoBean teamInfoBean,
                                              int mCreatedType, String endTime, String from, int themeType, String videoUrl, String imageUrl,
                                              String imageBacMusicUrl,boolean isSkip) {
        boolean isHeXiaoEd = false;
        try {
            if (themeType == 1) {
                if ("null".equals(videoUrl) || "".equals(videoUrl)) {
                    return true;
                }
            } else if (themeType == 0) {
                if ("null".equals(imageUrl) || "".equals(imageUrl)) {
                    return true;
                }
            }
            // The key is built the same way as in showThemeOnce, so a show through either method
            // marks it for both.
            isHeXiaoEd = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());
            if (!isHeXiaoEd) {
                startThemeShowTraced(mActivity, tripBean, teamInfoBean, mCreatedType, endTime, from, themeType,  videoUrl,  imageUrl,imageBacMusicUrl,isSkip);

                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId(), true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHeXiaoEd;
    }


    /**
     * 打开主题视频
     */
    public static void startThemeShow(Activity mActivity, TripBean tripBean, TeamInfoBean teamInfoBean, String from, int themeType, String videoUrl, String imageUrl
            , String imageBacMusic,boolean isSkip) {

        // startThemeShowTraced writes the same key with true, so this false marks a plain launch.
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripBean.getCoverConfig());
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", false);

        Intent intent = new Intent(mActivity, ThemeShowActivity.class);

        // The trip and team go both into BundleStore and into the intent extras.
        BundleStore.getInstance().put("bundle.trip", tripBean);
        BundleStore.getInstance().put("bundle.my.team", teamInfoBean);
        intent.putExtra("tripBean", tripBean);
        intent.putExtra("teamInfoBean", teamInfoBean);
        intent.putExtra("from", from);
        intent.putExtra("themeType", themeType);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imageBacMusicUrl", imageBacMusic);
        intent.putExtra("isSkip", isSkip);
        mActivity.startActivity(intent);

        // Called right after startActivity so the fade animations apply to this transition.
        mActivity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    /**
     * Same as {@link #startThemeShow} but marks the show as traced and also passes
     * mCreatedType/endTime to the receiving activity.
     */
    public static void startThemeShowTraced(Activity mActivity, TripBean tripBean, TeamInfoBean teamInfoBean, int mCreatedType,
                                             String endTime, String from, int themeType, String videoUrl, String imageUrl, String imageBacMusicUrl,boolean isSkip) {


        // The traced launch stores true here.
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripBean.getCoverConfig());
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", true);

        Intent intent = new Intent(mActivity, ThemeShowActivity.class);

        BundleStore.getInstance().put("bundle.trip", tripBean);
        BundleStore.getInstance().put("bundle.my.team", teamInfoBean);
        intent.putExtra("tripBean", tripBean);
        intent.putExtra("teamInfoBean", teamInfoBean);
        // Only the traced launch passes mCreatedType and endTime as extras.
        intent.putExtra("mCreatedType", mCreatedType);
        intent.putExtra("endTime", endTime);
        intent.putExtra("from", from);
        intent.putExtra("themeType", themeType);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imageBacMusicUrl", imageBacMusicUrl);
        intent.putExtra("isSkip", isSkip);
        mActivity.startActivity(intent);

        mActivity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

}
