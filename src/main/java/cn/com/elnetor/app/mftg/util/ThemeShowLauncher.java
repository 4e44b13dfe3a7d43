/*
 * Opens ThemeShowActivity to play a trip's theme, either an image with background music or a
 * video. The two launchOnce variants arrange for the automatic launch to happen at most once per
 * trip, team, creation type and current user. They check that the theme has its media, read a
 * played flag from the "THEME_VIDEO_PIC" SPUtils store, start the page and then set the flag. The
 * start methods write the trip's cover config and a trace flag to the "themeShow" MMKV store, put
 * the trip and team into BundleStore, and pass those beans and every other argument as intent
 * extras.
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
 * 主题展示页面启动工具
 */
public class ThemeShowLauncher {


    /**
     * 若有可用主题，仅自动播放一次
     *
     * @param activity         当前页面
     * @param tripBean         当前行程
     * @param teamInfoBean     当前团队信息
     * @param mCreatedType     行程创建类型
     * @param from             来源
     * @param themeType        0 图片, 1 视频
     * @param mPlayVideoUrl    播放视频文件路径,视频主题使用
     * @param mImageBackPath   背景图片地址
     * @param mImageBacMusicUr 背景音频路径
     * @return false 本次启动了播放，true 未启动播放
     */
    public static boolean launchOnce(Activity activity, TripBean tripBean, TeamInfoBean teamInfoBean, int mCreatedType, String from, int themeType, String mPlayVideoUrl, String mImageBackPath, String mImageBacMusicUr, boolean skip) {

        // The return value true means no launch happened this time; false means a launch was
        // started.
        try {

            // 若行程结束则不自动播放
            if (tripBean.getFinish()) {
                return true;
            }

            // 如果是视频主题并且视频链接为空,则不自动播放
            if (themeType == 1) {
                // Both the literal text "null" and the empty string count as missing; an actual
                // null reference passes this check. Theme types other than 0 and 1 skip the media
                // checks entirely.
                if ("null".equals(mPlayVideoUrl) || "".equals(mPlayVideoUrl)) {
                    return true;
                }
                // 如果是图片主题并且图片链接为空 ,则也不自动播放
            } else if (themeType == 0) {
                if ("null".equals(mImageBackPath) || "".equals(mImageBackPath)) {
                    return true;
                }
            }

            // The key joins the trip id, team id, creation type and current user id with
            // underscores, so trip 12, team 5, type 1 and user 9 give "12_5_1_9". A key that has
            // never been written reads as false.
            boolean autoPlayed = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());

            // Starting the page before writing the flag means that an exception while starting
            // leaves the flag unset, so a later call can try again.
            if (!autoPlayed) {// 没有当前行程播放数据

                // 启动播放
                startThemeShow(activity, tripBean, teamInfoBean, from, themeType, mPlayVideoUrl, mImageBackPath, mImageBacMusicUr, skip);

                // 保存当前主题播放状态
                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId(), true);

                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line is reached only after a caught exception, and it returns false, the same value
        // that otherwise signals a launch.
        return false;
    }

    /**
     * 自动播放调用方法
     *
     * @param activity         当前页面
     * @param tripBean         当前行程
     * @param teamInfoBean     当前团队信息
     * @param mCreatedType     行程创建类型
     * @param mEndTime         行程结束时间
     * @param from             来源
     * @param themeType        0 图片, 1 视频
     * @param mPlayVideoUrl    播放视频文件路径,视频主题使用
     * @param mImageBackPath   背景图片地址
     * @param mImageBacMusicUr 背景音频路径
     * @return false 本次启动了播放，true 未启动播放
     */
    public static boolean launchOnceTraced(Activity activity, TripBean tripBean, TeamInfoBean teamInfoBean, int mCreatedType, String mEndTime, String from, int themeType, String mPlayVideoUrl, String mImageBackPath, String mImageBacMusicUr, boolean skip) {

        // Unlike launchOnce, this variant does not skip finished trips, and it passes the creation
        // type and end time to the page. It uses the same flag key, so a launch through either
        // variant blocks the other for the same trip, team, type and user.
        try {

            // 如果是视频主题并且视频链接为空,则不自动播放
            if (themeType == 1) {

                if ("null".equals(mPlayVideoUrl) || "".equals(mPlayVideoUrl)) {
                    return true;
                }
                // 如果是图片主题并且图片链接为空 ,则也不自动播放
            } else if (themeType == 0) {
                if ("null".equals(mImageBackPath) || "".equals(mImageBackPath)) {
                    return true;
                }
            }

            boolean autoPlayed = SPUtils.getInstance("THEME_VIDEO_PIC").getBoolean(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId());

            if (!autoPlayed) {// 没有当前行程播放数据

                // 启动播放
                startThemeShowTraced(activity, tripBean, teamInfoBean, mCreatedType, mEndTime, from, themeType, mPlayVideoUrl, mImageBackPath, mImageBacMusicUr, skip);

                // 保存当前主题播放状态
                SPUtils.getInstance("THEME_VIDEO_PIC").put(tripBean.getId() + "_" + teamInfoBean.getId() + "_" + mCreatedType + "_" + UserInfoBean.getMyInfo().getId(), true);

                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line is reached only after a caught exception, and it returns false, the same value
        // that otherwise signals a launch.
        return false;
    }

    // 跳转页面
    public static void startThemeShow(Activity activity, TripBean tripBean, TeamInfoBean teamInfoBean, String from, int themeType, String mPlayVideoUrl, String mImageBackPath, String mImageBacMusicUr, boolean skip) {
        // Writes the same MMKV keys as the traced variant but stores themeIsTrace as false, so
        // whichever launch ran last decides the stored values.
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripBean.getCoverConfig());
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", false);
        Intent intent = new Intent(activity, ThemeShowActivity.class);
        // Each launch overwrites the BundleStore entries "bundle.trip" and "bundle.my.team".
        BundleStore.getInstance().put("bundle.trip", tripBean);
        BundleStore.getInstance().put("bundle.my.team", teamInfoBean);
        intent.putExtra("tripBean", tripBean);
        intent.putExtra("teamInfoBean", teamInfoBean);
        intent.putExtra("from", from);
        intent.putExtra("themeType", themeType);
        intent.putExtra("videoUrl", mPlayVideoUrl);
        intent.putExtra("imageUrl", mImageBackPath);
        intent.putExtra("imageBacMusicUrl", mImageBacMusicUr);
        intent.putExtra("isSkip", skip);
        activity.startActivity(intent);
        // The fade animations replace the default transition; this call must come right after
        // startActivity to take effect.
        activity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }


    // 跳转页面
    public static void startThemeShowTraced(Activity activity, TripBean tripBean, TeamInfoBean teamInfoBean, int mCreatedType, String mEndTime, String from, int themeType, String mPlayVideoUrl, String mImageBackPath, String mImageBacMusicUr, boolean skip) {
        MMKV.mmkvWithID("themeShow").encode("themeShow", tripBean.getCoverConfig());
        // themeIsTrace is true here, and the creation type and end time are added as extras beyond
        // those that startThemeShow sends.
        MMKV.mmkvWithID("themeShow").encode("themeIsTrace", true);
        Intent intent = new Intent(activity, ThemeShowActivity.class);
        BundleStore.getInstance().put("bundle.trip", tripBean);
        BundleStore.getInstance().put("bundle.my.team", teamInfoBean);
        intent.putExtra("tripBean", tripBean);
        intent.putExtra("teamInfoBean", teamInfoBean);
        intent.putExtra("mCreatedType", mCreatedType);
        intent.putExtra("endTime", mEndTime);
        intent.putExtra("from", from);
        intent.putExtra("themeType", themeType);
        intent.putExtra("videoUrl", mPlayVideoUrl);
        intent.putExtra("imageUrl", mImageBackPath);
        intent.putExtra("imageBacMusicUrl", mImageBacMusicUr);
        intent.putExtra("isSkip", skip);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }
}
