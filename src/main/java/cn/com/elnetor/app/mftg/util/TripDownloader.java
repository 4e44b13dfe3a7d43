package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Singleton that loads a trip's location tasks and base tasks from the server, stores them through
 * DBManager, collects their resource URLs, then fetches images through Glide and other files over
 * HTTP, reporting progress to a TripListener.
 */
public class TripDownloader implements RequestCallback {


    private TripBean trip;

    private TeamInfoBean teamInfo;

    /**
     * Image URLs, as judged by StringUtils.isImageUrl. Being a set, each distinct URL is fetched
     * once.
     */
    private Set<String> imageUrls = new HashSet<>();

    /**
     * Synchronized, so a queued worker's contains check is safe while other threads add and remove.
     */
    private Set<String> otherUrls = Collections.synchronizedSet(new HashSet<>());
    

    /**
     * Each entry adds one to totalCount. While it is non-empty and an activity is set, notifyUi
     * does not complete the trip.
     */
    private Set<Long> pendingTripIds = new HashSet<>();

    /**
     * Position in trip.getLocationTasks() of the location task whose base tasks are being
     * requested. It is reset to 0 when the location-task list arrives and advanced after each
     * base-task response.
     */
    private int locationTaskIndex;

    private int totalCount;

    private int downloadedCount;

    private boolean otherSourceStarted;

    private RequestBuilder<File> requestBuilder;

    private TripListener listener;

    private Activity activity;

    private static TripDownloader instance;

    private TripDownloader() {
        new Object() {
            {
                new HashSet<>();
            }
        };

        // Built on the application context so the builder is not tied to any activity. Every
        // downloadImage call shares it.
        requestBuilder = Glide.with(TasktourApplication.getInstance()).downloadOnly();

    }

    /**
     * Starts a worker thread. Without a queued URL it drains otherUrls one URL at a time and
     * notifyUi runs once the set is empty; with one (from queueDownload) it handles only that URL,
     * so two workers never fetch the same file and each callback gets its own URL's local path.
     * Each URL that is skipped or already cached adds one to downloadedCount. String literals are
     * interned, so every synchronized ("downloading") block in this class, including the one in
     * queueDownload, uses the same lock.
     */
    private void downloadOtherSource(final String queuedUrl, DownloadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                while (queuedUrl != null ? otherUrls.contains(queuedUrl) : otherUrls.size() != 0) {

                    String url = null;
                    // The URL is read but left in the set until it has been handled, so
                    // queueDownload's contains check still sees it as in progress.
                    synchronized ("downloading") {
                        final Iterator<String> iterator = otherUrls.iterator();
                        if (queuedUrl != null) {
                            url = queuedUrl;
                        } else if (otherUrls.iterator().hasNext()) {
                            url = iterator.next();
                        }
                    }

                    // An empty entry is dropped but still counted, so the percentage can still
                    // reach 100.
                    if (StringUtils.isEmpty(url)) {
                        synchronized ("downloading") {
                            otherUrls.remove(url);
                        }
                        if (listener != null) {
                            downloadedCount++;
                            if (trip != null) {
                                listener.onProgress(trip.getId(), getProgress());
                            } else {
                                listener.onProgress(0, getProgress());
                            }
                        }
                        continue;
                    }


                    String httpPath = CommonUtil.getHttpPathByName(url);


                    String filePath = CommonUtil.tranmferLocalPath(url);
                    boolean complete = false;

                    try {
                        File file = new File(filePath);
                        File parentFile;
                        // A file already on disk is counted and reported to the callback without a
                        // network request.
                        if (file.exists()) {
                            complete = true;
                            synchronized ("downloading") {
                                otherUrls.remove(url);
                            }
                            if (listener != null) {
                                downloadedCount++;
                                if (trip != null) {
                                    listener.onProgress(trip.getId(), getProgress());
                                } else {
                                    listener.onProgress(0, getProgress());
                                }
                            }
                            if (callback != null) {
                                callback.onDownloaded(filePath);
                            }
                            continue;
                        }
                        try (InputStream in = ((HttpURLConnection) new URL(httpPath).openConnection()).getInputStream()) {
                            // The parent directories are created first, because createNewFile fails
                            // when they are missing.
                            parentFile = new File(filePath).getParentFile();
                            parentFile.mkdirs();
                            file.createNewFile();

                            try (OutputStream os = new FileOutputStream(file)) {
                                byte[] buf = new byte[1024 * 4];
                                int len;// 记录每次写了多少数据
                                len = in.read(buf);
                                while (len != -1) {
                                    os.write(buf, 0, len);
                                    len = in.read(buf);
                                }
                            }
                        }
                        complete = true;

                        if (StringUtils.isVideoFile(url)) {
                            CommonUtil.getLocalVideoThumbnailPath(url);
                        }

                        if (listener != null) {
                            downloadedCount++;
                            if (trip != null)
                                listener.onProgress(trip.getId(), getProgress());
                        }

                        // Zip files are unpacked beside themselves by cutting the last 4
                        // characters off the path, e.g. ".../pack.zip" becomes ".../pack".
                        if (url.endsWith("zip")) {
                            ZipUtils.unzip(filePath, filePath.substring(0, filePath.length() - 4));
                        }

                        if (callback != null) {
                            callback.onDownloaded(filePath);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    synchronized ("downloading") {
                        otherUrls.remove(url);
                    }

                    // An unfinished file is deleted, so it is not taken as cached later. It still
                    // counts, and the callback receives null.
                    if (!complete) {
                        new File(filePath).delete();
                        if (listener != null) {
                            downloadedCount++;
                            if (trip != null)
                                listener.onProgress(trip.getId(), getProgress());
                        }
                        if (callback != null) {
                            callback.onDownloaded(null);
                        }
                    }
                }

                // Only batch runs, started without a callback, go on to finish the trip.
                if (callback == null) {
                    notifyUi();
                }
            }
        }.start();

    }

    /**
     * Null sets and empty URLs are ignored.
     */
    private void classifyUrl(Set<String> images, Set<String> others, String url) {
        if (images == null || others == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (StringUtils.isImageFile(url)) {
            images.add(url);

        } else {
            others.add(url);
        }

    }

    private void notifyUi() {
        if (!pendingTripIds.isEmpty() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        } else {
            completeTrip(false);
        }
    }

    /**
     * Resets the counters. If a trip is active, it tells the listener (or shows a toast), swaps
     * the "<id>caching" marker for an "<id>" marker under CachedTrip, and clears the trip. For
     * trip 42, CachedTrip/42caching is deleted and CachedTrip/42 is created.
     */
    private void completeTrip(boolean cancel) {
        downloadedCount = 0;
        totalCount = 0;
        if (trip == null) {
            return;
        }
        if (listener != null) {
            listener.onComplete(trip.getId(), cancel);
        } else {
            ToastHelper.showCenterToast("活动[" + trip.getTitle() + "]下载完成。");
        }
        File cachedTripFile = new File(CommonUtil.getCachePath() + "/CachedTrip/" + trip.getId() + "caching");

        if (cachedTripFile.exists()) {
            cachedTripFile.delete();
        }

        File file = new File(CommonUtil.getCachePath() + "/CachedTrip/" + trip.getId());

        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Once trip is null, later Glide results that carry a callback go to that callback instead
        // of the progress count.
        trip = null;
        teamInfo = null;

    }

    /**
     * totalCount covers every image, other file and pending trip id: 8 images + 2 others + 0 ids
     * gives 10, so each finished item is worth 10%. Other files are started from the image
     * callbacks, or here when there are no images.
     */
    private void downloadImages() {

        downloadedCount = 0;
        totalCount = imageUrls.size() + otherUrls.size() + pendingTripIds.size();


        otherSourceStarted = false;
        for (String url : imageUrls) {
            downloadImage(url, null);
        }
        startOtherSourceIfReady();

    }

    /**
     * Starts the other files once, when every image has been counted.
     */
    private void startOtherSourceIfReady() {
        if (!otherSourceStarted && downloadedCount >= imageUrls.size()) {
            otherSourceStarted = true;
            downloadOtherSource(null, null);
        }
    }

    /**
     * Created lazily without a lock.
     */
    public static TripDownloader getInstance() {
        if (instance == null) {
            instance = new TripDownloader();
        }
        return instance;
    }

    /**
     * Returns the cached file under getOtherResourceCachePath()/tripId/fileName when it exists,
     * with "//" collapsed. Otherwise an http(s) URL is returned unchanged and a relative one is
     * prefixed with RequestHelper.imageUrl. For trip 7 and "img/a.png", it looks for ".../7/a.png"
     * first.
     */
    public static String resolveResourceUrl(long tripId, String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String filePath = CommonUtil.getOtherResourceCachePath() + tripId + "/" + fileName;
        if (FileUtils.isFileExists(filePath)) {
            return filePath.replace("//", "/");
        }

        String lowUrl = url.toLowerCase();
        if (lowUrl.startsWith("http://") || lowUrl.startsWith("https://")) {
            return url;
        } else {

            return RequestHelper.imageUrl + url;
        }
    }

    /**
     * Requests base tasks for the location task at locationTaskIndex. onSuccess handles the reply,
     * advances the index and calls back here. It sends the ltupdateDate of the first cached task,
     * or 0 when none is cached.
     */
    private void requestBaseTasks() {


        List<LocationTaskBean> locationTaskBeanList = trip.getLocationTasks();

        // Images are started here only when the list is empty or missing, that is at index 0. In
        // every other case the last response already started them.
        if (locationTaskBeanList == null || locationTaskIndex >= locationTaskBeanList.size()) {
            if (locationTaskIndex == 0) {
                downloadImages();
            }
            return;
        }

        LocationTaskBean locationTaskBean = trip.getLocationTasks().get(locationTaskIndex);

        // An empty in-memory list is refilled from the database before the update date is read.
        if (locationTaskBean.hasTasks == null || locationTaskBean.hasTasks.size() == 0) {
            locationTaskBean.hasTasks = DBManager.getInsatance().getAllTaskesByLocationTaskId(locationTaskBean.getId());
        }
        long updateDate = 0;
        if (locationTaskBean.hasTasks != null && locationTaskBean.hasTasks.size() > 0) {
            updateDate = locationTaskBean.hasTasks.get(0).getLtupdateDate();
        }
        RequestHelper.getInstance().getBaseTasksStatus(trip, locationTaskBean.getId(), teamInfo, updateDate, this);

    }

    /**
     * Relative URLs get RequestHelper.imageUrl with a "/" added when missing, so "a.png" becomes
     * imageUrl + "/a.png". With a callback and no active trip, the callback receives the URL on
     * success or "" on failure. Otherwise the result counts toward progress, and other files start
     * when downloadedCount reaches imageUrls.size() (after the 5th of 5 images).
     */
    public void downloadImage(String url, DownloadCallback callback) {
        if (!(url.toLowerCase().startsWith("http://")
                || url.toLowerCase().startsWith("https://"))) {
            if (url.startsWith("/")) {
                url = RequestHelper.imageUrl + url;
            } else {
                url = RequestHelper.imageUrl + "/" + url;
            }
        }
        // The inner class needs an effectively final copy, because url is reassigned above.
        final String finalUrl = url;
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean isFirstResource) {
                if (callback != null && trip == null) {
                    callback.onDownloaded("");
                } else {
                    downloadedCount++;
                    startOtherSourceIfReady();
                }
                return true;
            }

            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null && trip == null) {
                    callback.onDownloaded(finalUrl);
                } else {
                    downloadedCount++;
                    startOtherSourceIfReady();
                    if (listener != null && trip != null)
                        listener.onProgress(trip.getId(), getProgress());
                }
                return true;
            }
        });
        requestBuilder.load(url);
        requestBuilder.preload();
    }

    /**
     * A URL already queued is ignored under the shared lock. Otherwise each call starts its own
     * worker for its own URL, so several calls download at once, each into its own file.
     */
    public void queueDownload(String url, DownloadCallback callback) {
        synchronized ("downloading") {
            if (otherUrls.contains(url)) {
                return;
            }
            otherUrls.add(url);
        }
        downloadOtherSource(url, callback);
    }

    @Override
    public void onError(String result, String url, int actionId) {

    }

    @Override
    public void onBadNetwork(String url) {
        ToastHelper.showCenterToast(TasktourApplication.getInstance().getString(R.string.network_bad));
    }

    /**
     * Integer percent: 3 of 8 gives 37. With totalCount 0 the division throws, which is caught,
     * and 0 is returned.
     */
    private int getProgress() {
        int p = 0;
        try {
            p = (downloadedCount * 100 / totalCount);
        } catch (Exception e) {
        }
        return p;

    }

    @Override
    public void onRequest(String url, boolean started, boolean silent) {
        if (!started) {
            ToastHelper.showCenterToast(TasktourApplication.getInstance().getString(R.string.network_error));
        }
    }

    /**
     * Replies are told apart by URL prefix. Code 0 continues the walk. Codes 10000 and 10003 end
     * the trip with a message, but only when a listener is set. Any other code is ignored.
     */
    @Override
    public void onSuccess(String result, String url, int actionId) {
        if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            int code;
            try {
                JSONObject json = new JSONObject(result);
                code = json.optInt("code", -1);
                if (code == 0) {
                    JSONObject jsonData = json.optJSONObject("data");

                    if (jsonData != null) {
                        JSONArray array = jsonData.optJSONArray("list");
                        // With an empty list, downloads start with the URLs already collected.
                        if (array == null || array.length() <= 0) {
                            downloadImages();
                            return;
                        } else {
                            // Stored location tasks are replaced by the new list, each stamped
                            // with the list's updateDate. hasTasks is nulled so requestBaseTasks
                            // reloads it from the database.
                            DBManager.getInsatance().deleteLocationTaskes(trip.getLocationTasks());
                            long updateDate = jsonData.optLong("updateDate", 0);
                            List<LocationTaskBean> locationTaskBeans = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(array.getJSONObject(i).toString(), LocationTaskBean.class);

                                // When Gson leaves preconditionTask null but the JSON has one, it
                                // is built by parsing the nested "preconditionTask" object.
                                if (array.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                    locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(array.getJSONObject(i).optJSONObject("preconditionTask").toString(), TaskBean.class));
                                }

                                locationTaskBean.setTripUpdateDate(updateDate);
                                locationTaskBean.hasTasks = null;
                                locationTaskBeans.add(locationTaskBean);
                            }
                            trip.setLocationTasks(locationTaskBeans);
                            DBManager.getInsatance().saveLocationTaskes(locationTaskBeans);
                        }
                    }

                    // Cover images are classified, while icons always go to otherUrls and are
                    // fetched over HTTP.
                    for (LocationTaskBean locationTask : trip.getLocationTasks()) {
                        classifyUrl(imageUrls, otherUrls, locationTask.getCoverImg());
                        if (!StringUtils.isEmpty(locationTask.getIcon())) {
                            otherUrls.add(locationTask.getIcon());
                        }

                    }

                    locationTaskIndex = 0;
                    requestBaseTasks();
                } else if (code == 10000) {
                    if (listener != null) {
                        listener.onMessage(trip.getId(), "已经完成此活动。");
                        completeTrip(true);
                    }
                } else if (code == 10003) {
                    if (listener != null) {
                        listener.onMessage(trip.getId(), "活动时间已到。");
                        completeTrip(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/listAndStatus")) {
            int code;
            try {
                // Requests run one at a time, so locationTaskIndex still points at the task this
                // reply belongs to.
                LocationTaskBean locationTaskBean = trip.getLocationTasks().get(locationTaskIndex);
                JSONObject json = new JSONObject(result);
                code = json.optInt("code", -1);

                if (code == 0) {
                    LongSparseArray<LocationTaskBean> dbLocationTaskBeanSparseArray = new LongSparseArray<>();

                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray array = jsonData.optJSONArray("list");
                        // Only a non-empty list replaces the cached tasks. Otherwise hasTasks
                        // keeps what the database gave.
                        if (array != null && array.length() > 0) {
                            long updateDate = jsonData.optLong("updateDate", 0);
                            List<TaskBean> savedTaskBeans = new ArrayList<>();
                            DBManager.getInsatance().deleteTaskBeans(locationTaskBean.hasTasks);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject taskJson = array.optJSONObject(j);
                                TaskBean dbTaskBean = TasktourApplication.getGson().fromJson(taskJson.toString(), TaskBean.class);
                                dbTaskBean.setLtupdateDate(updateDate);
                                savedTaskBeans.add(dbTaskBean);
                            }
                            DBManager.getInsatance().saveTaskes(savedTaskBeans);
                            locationTaskBean.hasTasks = savedTaskBeans;
                        }

                    }


                    if (locationTaskBean.hasTasks != null && locationTaskBean.hasTasks.size() > 0) {
                        for (TaskBean taskBean : locationTaskBean.hasTasks) {
                            classifyUrl(imageUrls, otherUrls, taskBean.getAsideAvatar());
                            classifyUrl(imageUrls, otherUrls, taskBean.getAsideAvatarAfter());
                            classifyUrl(imageUrls, otherUrls, taskBean.getImg());
                            if ("NEWAR".equals(taskBean.getType())) {

                            }

                            List<AsideInfo> asideInfos = taskBean.getAsideInfos();
                            asideInfos.addAll(taskBean.getAsideAfterInfos());
                            for (AsideInfo asideInfo : asideInfos) {
                                classifyUrl(imageUrls, otherUrls, asideInfo.getAvatar());
                            }
                        }
                    }


                    // Either request the next location task or, after the last one, start the
                    // downloads.
                    locationTaskIndex++;

                    if (locationTaskIndex < trip.getLocationTasks().size()) {
                        requestBaseTasks();
                    } else {
                        downloadImages();
                    }

                } else if (code == 10000) {
                    if (listener != null) {
                        listener.onMessage(trip.getId(), "您已经完成此活动。");
                        completeTrip(true);
                    }
                } else if (code == 10003) {
                    if (listener != null) {
                        listener.onMessage(trip.getId(), "活动时间已到。");
                        completeTrip(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void setListener(TripListener listener) {
        this.listener = listener;
    }

    public interface TripListener {
        void onProgress(long tripId, int progress);

        void onComplete(long tripId, boolean complete);

        void onMessage(long tripId, String message);
    }

    /**
     * Receives a local path or null from downloadOtherSource, or the URL or "" from downloadImage.
     */
    public interface DownloadCallback {
        void onDownloaded(String resourceUrl);
    }
}
