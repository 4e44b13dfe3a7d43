/*
 * Static helpers shared across the app. Login state lives in SPUtils preferences (token, cookie,
 * message URL) together with the user id from UserInfoBean; image helpers resolve server paths
 * through getImagePath before handing them to Glide; file helpers put derived files under
 * getCachePath. Map helpers build app-specific route URIs and open them through openUri, which
 * only logs launch failures. The click throttle keeps its last time in a static field shared by
 * every caller.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: login token, cookie and message URL; image paths and loading; cache files;
 * map apps; small bitmap and device helpers.
 */
public class CommonUtil {

    /**
     * Keys for SPUtils; the login type is read through SharedPrefsManager instead, so clearToken
     * leaves it alone.
     */
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_MSG_URL = "msg_url";
    private static final String KEY_LOGIN_TYPE = "login_type";

    /**
     * Time of the last click isFastClick let through; it is static, so a tap on one screen can
     * throttle another.
     */
    private static long lastClickTime;

    public interface ImageLoadCallback {
        void onLoaded(int width, int height);
    }

    public interface QrDecodeCallback {
        void onDecodeResult(int resultCode, HmsScan hmsScan);
    }

    /**
     * Application context, so these helpers work without a caller's Context.
     */
    private static Context app() {
        return TasktourApplication.getInstance();
    }

    // ---- login state

    /**
     * Logged in: a token is kept and the account (user id) is known.
     */
    public static boolean isLogin() {
        // getId can be null for a user not yet loaded, so both null and 0 count as logged out.
        Long id = UserInfoBean.getMyInfo().getId();
        return !StringUtils.isEmpty(getToken()) && id != null && id != 0;
    }

    public static String getToken() {
        return SPUtils.getInstance().getString(KEY_TOKEN, "");
    }

    public static void setAccessToken(String token) {
        // A null token is stored as empty, which isLogin treats as logged out.
        SPUtils.getInstance().put(KEY_TOKEN, token == null ? "" : token);
    }

    public static String getCookie() {
        String cookie = SPUtils.getInstance().getString(KEY_COOKIE, "");
        // Unlike getToken, an empty cookie comes back as null rather than an empty string.
        return StringUtils.isEmpty(cookie) ? null : cookie;
    }

    public static void setCookie(String cookie) {
        SPUtils.getInstance().put(KEY_COOKIE, cookie == null ? "" : cookie);
    }

    public static String getMsgUrl() {
        return SPUtils.getInstance().getString(KEY_MSG_URL, "");
    }

    public static void setMsgUrl(String msgUrl) {
        SPUtils.getInstance().put(KEY_MSG_URL, msgUrl == null ? "" : msgUrl);
    }

    /**
     * Removes only these three session values; nothing else is cleared here.
     */
    public static void clearToken() {
        SPUtils.getInstance().remove(KEY_TOKEN);
        SPUtils.getInstance().remove(KEY_COOKIE);
        SPUtils.getInstance().remove(KEY_MSG_URL);
    }

    public static boolean isWeixinLogin() {
        // The constant is the receiver, so a null stored value gives false instead of throwing;
        // the match ignores case.
        return "WECHAT".equalsIgnoreCase(SharedPrefsManager.getInstance().getUserInfo(KEY_LOGIN_TYPE));
    }

    /**
     * Coach pages are open to accounts holding a coach or admin authority.
     */
    public static boolean canEnterCoachWeb(List<String> authorities) {
        if (authorities == null) {
            return false;
        }
        for (String authority : authorities) {
            if (authority != null) {
                // Locale.ROOT keeps upper-casing independent of the device language; matching is
                // by substring, so HEAD_COACH also qualifies.
                String upper = authority.toUpperCase(Locale.ROOT);
                if (upper.contains("COACH") || upper.contains("ADMIN")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A precondition lists the ids (separated by any non-digits) that must be finished.
     */
    public static boolean isUnLock(LongSparseArray<String> statuses, String preCondition) {
        // Null or empty means no precondition, so the item is open.
        if (StringUtils.isEmpty(preCondition)) {
            return true;
        }
        // Splitting on runs of non-digits turns "12, 34" into 12 and 34; a leading separator gives
        // an empty first piece, which is skipped. A digit run beyond the long range makes
        // parseLong throw.
        for (String part : preCondition.split("[^0-9]+")) {
            if (part.isEmpty()) {
                continue;
            }
            // An id missing from statuses yields null, which is not "finish", so the item stays
            // locked.
            if (!"finish".equalsIgnoreCase(statuses.get(Long.parseLong(part)))) {
                return false;
            }
        }
        return true;
    }

    /** True when this click may go ahead: at least intervalMillis after the last one that did (its caller goes on only then). */
    public static boolean isFastClick(int intervalMillis) {
        long now = System.currentTimeMillis();
        // A refused click does not reset the timer: with interval 500, clicks at 0, 300 and 600 ms
        // give true, false, true, since 600 is measured from 0.
        boolean passes = now - lastClickTime >= intervalMillis;
        if (passes) {
            lastClickTime = now;
        }
        return passes;
    }

    public static boolean isNetworkAvailabel() {
        // A null service, or a null active network info when no network is up, both count as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Height of the navigation bar in pixels, 0 when none is shown.
     */
    public static int isNavigationBarShow(Activity activity) {
        // getSize gives the area apps may use and getRealSize the whole screen; the height
        // difference is the bar, clamped so it is never negative.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return Math.max(realSize.y - size.y, 0);
    }

    // ---- images

    /**
     * Full URL of a server image path: absolute URLs and local files stay as they are; otherwise
     * the trip's OSS host or the image host is put in front.
     */
    public static String getImagePath(String path, TripBean trip, int size) {
        // The text "null" is treated like empty input, giving an empty string instead of a broken
        // URL.
        if (StringUtils.isEmpty(path) || "null".equals(path)) {
            return "";
        }
        // startsWith("http") also covers https.
        if (path.startsWith("http") || isLocalFilePath(path)) {
            return path;
        }
        // The trip's OSS host is used when set; otherwise RequestHelper.imageUrl.
        String host = trip != null && !StringUtils.isEmpty(trip.getOssUrl()) ? trip.getOssUrl() : RequestHelper.imageUrl;
        // Joins with exactly one slash: host h/ with /p.jpg gives h/p.jpg, host h with p.jpg gives
        // h/p.jpg; the mixed cases concatenate directly.
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.endsWith("/") && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    public static String getMainLandImagePath(String path, TripBean trip, int size) {
        return getImagePath(path, trip, size);
    }

    public static void showLocalImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void showLocalCircleImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void showNetImage(Context context, ImageView imageView, String url) {
        // No trip is given, so relative paths always get the default image host.
        Glide.with(context).load(getImagePath(url, null, -1)).into(imageView);
    }

    public static void showNetImage(Context context, ImageView imageView, int placeholder, String url) {
        Glide.with(context).load(getImagePath(url, null, -1)).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void showCircleNetImage(Context context, ImageView imageView, int placeholder, String url) {
        Glide.with(context).load(getImagePath(url, null, -1)).placeholder(placeholder).error(placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void showNetImageWithListener(Context context, TripBean trip, final ImageView imageView, int placeholder, String url, final ImageLoadCallback callback) {
        loadWithSize(context, imageView, placeholder, getImagePath(url, trip, -1), 0, callback);
    }

    public static void showNetImageWithListener1(Context context, final ImageView imageView, int placeholder, String url, int corners, final ImageLoadCallback callback) {
        loadWithSize(context, imageView, placeholder, getImagePath(url, null, -1), corners, callback);
    }

    private static void loadWithSize(Context context, final ImageView imageView, int placeholder, String url, int corners, final ImageLoadCallback callback) {
        // Set before the request because onLoadFailed does nothing, so on failure the placeholder
        // stays shown.
        imageView.setImageResource(placeholder);
        // Corners above 0 round the bitmap; otherwise empty options leave it as loaded.
        RequestOptions options = corners > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(corners)) : new RequestOptions();
        Glide.with(context).asBitmap().load(url).apply(options).into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (callback != null) {
                    // The size reported is that of the loaded, transformed bitmap, not of the
                    // view.
                    callback.onLoaded(resource.getWidth(), resource.getHeight());
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void setViewBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // Rotates about the center; createBitmap sizes the result to the rotated bounds, so 90
        // degrees on 400x300 yields 300x400.
        matrix.setRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, which is returned as is.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so at least 1x1 is used, because
        // createBitmap rejects non-positive sizes.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a QR code in an image (URL, file, Bitmap ...) off the main thread; the callback gets
     * 1000 and the code, or 0 and null, on the main thread.
     */
    public static void decodeQRCodeOnLongPress(final Context context, final Object image, final QrDecodeCallback callback) {
        // A new thread per call, because submit().get() blocks until Glide has loaded the image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HmsScan found = null;
                try {
                    Bitmap bitmap = Glide.with(context).asBitmap().load(image).submit().get();
                    HmsScan[] scans = ScanUtil.decodeWithBitmap(context, bitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
                    // Only the first result counts, and only when its decoded text is non-empty.
                    if (scans != null && scans.length > 0 && scans[0] != null && !StringUtils.isEmpty(scans[0].getOriginalValue())) {
                        found = scans[0];
                    }
                } catch (Exception e) {
                    // Any load or decode error leaves found null, so the callback receives 0.
                    e.printStackTrace();
                }
                final HmsScan result = found;
                // The callback runs on every path, success or not, so it must not be null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDecodeResult(result != null ? 1000 : 0, result);
                    }
                });
            }
        }).start();
    }

    // ---- map apps

    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            // The lookup succeeds only for an installed package; NameNotFoundException means it is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static CustomMapStyleOptions getMapCustomStyleOption(Context context, Integer mapStyle) {
        // The custom style is enabled only for values above 1; null, 0 and 1 leave it off.
        return new CustomMapStyleOptions().setEnable(mapStyle != null && mapStyle > 1);
    }

    public static void openBaiDuNavi(Activity activity, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        // Names are URI-encoded because spaces, "|" or "&" in them would break the query.
        openUri(activity, "baidumap://map/direction?origin=latlng:" + sLat + "," + sLon + "|name:" + Uri.encode(sName)
                + "&destination=latlng:" + dLat + "," + dLon + "|name:" + Uri.encode(dName) + "&coord_type=gcj02&mode=walking");
    }

    public static void openGaoDeNavi(Activity activity, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        openUri(activity, "amapuri://route/plan/?slat=" + sLat + "&slon=" + sLon + "&sname=" + Uri.encode(sName)
                + "&dlat=" + dLat + "&dlon=" + dLon + "&dname=" + Uri.encode(dName) + "&dev=0&t=2");
    }

    public static void openTencentMap(Activity activity, double sLat, double sLon, String sName, double dLat, double dLon, String dName) {
        openUri(activity, "qqmap://map/routeplan?type=walk&from=" + Uri.encode(sName) + "&fromcoord=" + sLat + "," + sLon
                + "&to=" + Uri.encode(dName) + "&tocoord=" + dLat + "," + dLon);
    }

    /**
     * Walking route in the Gaode app; with no start the app uses the current position.
     */
    public static void navigationTo(Activity activity, TTLocationBean start, TTLocationBean end) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?");
        // Without a start the s-parameters are skipped and the query begins with dlat; end must
        // not be null.
        if (start != null) {
            uri.append("slat=").append(start.getLatitude()).append("&slon=").append(start.getLongitude())
                    .append("&sname=").append(Uri.encode(start.getName())).append("&");
        }
        uri.append("dlat=").append(end.getLatitude()).append("&dlon=").append(end.getLongitude())
                .append("&dname=").append(Uri.encode(end.getName())).append("&dev=0&t=2");
        openUri(activity, uri.toString());
    }

    private static void openUri(Activity activity, String uri) {
        try {
            // Any failure to start, such as no app handling the scheme, is only logged, so callers
            // get no signal.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- files

    public static String getCachePath() {
        // getExternalCacheDir returns null when shared storage is unavailable; the internal cache
        // is the fallback.
        File dir = app().getExternalCacheDir();
        if (dir == null) {
            dir = app().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getOtherResourceCachePath() {
        // The trailing slash lets callers append a file name directly.
        return getCachePath() + "/OtherResource/";
    }

    public static String getHttpPathByName(String url) {
        return getImagePath(url, null, -1);
    }

    /**
     * Local file that caches a server file, named after its path.
     */
    public static String tranmferLocalPath(String url) {
        if (isLocalFilePath(url)) {
            return url;
        }
        // Drops scheme and host, then replaces each character other than letters, digits, dot,
        // underscore and dash: a path /img/a b.png becomes _img_a_b.png. url must not be null.
        String name = url.replaceFirst("^https?://[^/]*", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return getCachePath() + "/TripResource/" + name;
    }

    public static boolean isLocalFilePath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:"));
    }

    /**
     * The saved thumbnail of a video, or null when there is none yet.
     */
    public static String isVideoThumbnailSaved(String videoPath) {
        // Only checks for the file; it never creates a thumbnail.
        File thumb = new File(thumbnailPath(videoPath));
        return thumb.exists() ? thumb.getAbsolutePath() : null;
    }

    /**
     * Thumbnail of a cached or local video, made on first use.
     */
    public static String getLocalVideoThumbnailPath(String videoPath) {
        String thumbPath = thumbnailPath(videoPath);
        File thumb = new File(thumbPath);
        if (thumb.exists()) {
            return thumbPath;
        }
        // The frame is read from the cached copy (or the local path itself), so a server video not
        // yet downloaded gives no thumbnail.
        String source = tranmferLocalPath(videoPath);
        if (!new File(source).exists()) {
            // The returned path may not exist: when the source is missing or extraction fails,
            // callers still get thumbPath and must check the file.
            return thumbPath;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                thumb.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(thumb)) {
                    // JPEG at quality 80; the mkdirs just above creates VideoThumb on first use.
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, with its own failure ignored, so the retriever is freed
                // even after an error.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return thumbPath;
    }

    private static String thumbnailPath(String videoPath) {
        // The whole video path, scheme included, is flattened into one file name; a null path
        // yields ".jpg".
        String name = videoPath == null ? "" : videoPath.replaceAll("[^A-Za-z0-9._-]", "_");
        return getCachePath() + "/VideoThumb/" + name + ".jpg";
    }

    /**
     * Copies a file into the picture cache and returns the copy's path ("" on failure).
     */
    public static String copyFileToCatchPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        File source = new File(path);
        // The copy keeps the source's name, so copying two files with the same name overwrites the
        // earlier copy.
        File target = new File(getCachePath() + "/Picture/" + source.getName());
        target.getParentFile().mkdirs();
        // Both streams close on exit; any error returns an empty string.
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void deleteFile(String path) {
        if (!StringUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    public static void deleteCacheFile() {
        // Empties the cache folder and the app's files folder; the folders themselves remain.
        deleteDir(new File(getCachePath()));
        deleteDir(app().getFilesDir());
    }

    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first, so a directory is empty when delete is called on it; delete
                // results are ignored.
                deleteDir(file);
            }
            file.delete();
        }
    }

    /**
     * Size of the cache folder in MB.
     */
    public static double getCachehDataSize() {
        // Bytes divided by 1024 twice: 3145728 bytes gives 3.0.
        return dirSize(new File(getCachePath())) / 1024.0 / 1024.0;
    }

    /**
     * Size of the app's files folder in MB.
     */
    public static double getFileDataSize() {
        return dirSize(app().getFilesDir()) / 1024.0 / 1024.0;
    }

    private static long dirSize(File dir) {
        // listFiles returns null for a missing or unreadable folder, which counts as 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            size += file.isDirectory() ? dirSize(file) : file.length();
        }
        return size;
    }

    public static String bytes2kb(long bytes) {
        // From 1 MB up shows MB, else KB, with two decimals and a dot in any locale: 1536 gives
        // 1.50KB, 1048576 gives 1.00MB.
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", bytes / 1024.0 / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2fKB", bytes / 1024.0);
    }

    /**
     * Little-endian int at offset (as in a wav header).
     */
    public static int bytesToInt(byte[] src, int offset) {
        // Each byte is masked with 0xFF before shifting so a negative byte does not fill the high
        // bits with ones; bytes 0x24, 0, 0, 0 give 36. offset + 3 must lie within src.
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }
}
