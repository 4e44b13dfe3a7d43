/*
 * Builds a bottom-sheet share dialog for a finished trip, with an image page and a video page in a
 * ViewPager2, and a TabLayout whose icon tabs follow the current page. The download and the two
 * share buttons branch on the current page index: page 0 uses the sharePic.png file stored under
 * the trip's resource folder, and page 1 uses the finish video or the share web page. All work is
 * set up in the constructor, which means the views, fragments and listeners exist before show() is
 * called. A background thread fills the videoBitmap field with a frame near the end of the finish
 * video, and the video-page share reads that field for its thumbnail. A download-complete receiver
 * is registered at most one at a time and is removed in dismiss(), which also releases the Jzvd
 * video players.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.SharePictureFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.ShareVideoFragment;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameOverShareBottomDialog extends Dialog {

    /**
     * The tabs and the pager are kept in step three ways: the mediator, the tab-selected listener
     * and the page-change callback.
     */
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ImageView downLoadLocalIv, shareWxFriendIv, shareWxCircleIv;

    /**
     * Host activity; the share SDK, permission requests, file paths, receivers, toasts and the
     * fragment adapter all use it rather than the dialog's own context.
     */
    private FragmentActivity mActivity;

    /**
     * Holds the value returned by CommonUtil.getImagePath, not the raw constructor argument, and
     * is passed to both fragments and to downloadVideo.
     */
    private String finishVideoUrl;
    private long tripId, teamId;
    private String shareUrl, poiName, tripName;

    /**
     * Written by the retrieval thread from getVideoBitmap and read by the video-page share
     * methods; those methods return early while it is still null.
     */
    private Bitmap videoBitmap;
    private String videoFilePath;
    /**
     * Non-null only while a download started by downloadVideo is waiting for its completion
     * broadcast.
     */
    private BroadcastReceiver downloadReceiver;

    public GameOverShareBottomDialog(@NonNull FragmentActivity activity, String finishVideoUrl, String shareUrl,
                                     String poiName, String tripName, long tripId, long teamId) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        // Everything after this line uses the converted value, so the raw finishVideoUrl argument
        // is not stored.
        String thumbPre = CommonUtil.getImagePath(finishVideoUrl, null, -1);
        this.finishVideoUrl = thumbPre;
        this.shareUrl = shareUrl;
        this.poiName = poiName;
        this.tripName = tripName;
        this.tripId = tripId;
        this.teamId = teamId;
        // Takes the text after the last slash as the file name, so a value ending in
        // "/a/b/clip.mp4" gives "<record dir>/clip.mp4"; a value with no slash is used as a whole
        // because lastIndexOf returns -1 and substring starts at 0.
        videoFilePath = mActivity.getExternalFilesDir("record").getPath() + "/" + thumbPre.substring(thumbPre.lastIndexOf('/') + 1);
        setCancelable(true);
        // initViews runs from the constructor, so the layout is inflated and bound before the
        // dialog is shown.
        initViews();
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.game_over_share_bottom_layout, null);
        setContentView(dialogView);
        tabLayout = dialogView.findViewById(R.id.tabLayout);
        viewPager = dialogView.findViewById(R.id.viewPager);
        downLoadLocalIv = dialogView.findViewById(R.id.downLoadLocalIv);
        shareWxFriendIv = dialogView.findViewById(R.id.shareWxFriendIv);
        shareWxCircleIv = dialogView.findViewById(R.id.shareWxCircleIv);

        // Looked up through the dialog after setContentView, and null-checked so a layout without
        // a dismiss view still works.
        View tvDis = findViewById(R.id.dismissTv);
        if (tvDis != null) {
            tvDis.setOnClickListener(v -> {
                dismiss();
            });
        }

        List<Fragment> fragments = new ArrayList<>();
        // One Bundle instance is given to both fragments, so they receive the same arguments
        // object.
        Bundle bundle = new Bundle();
        bundle.putString("finishVideoUrl", finishVideoUrl);
        bundle.putString("tripName", tripName);
        bundle.putLong("tripId", tripId);
        Fragment pictureDialogFragment = new SharePictureFragment();
        pictureDialogFragment.setArguments(bundle);
        Fragment videoDialogFragment = new ShareVideoFragment();
        videoDialogFragment.setArguments(bundle);

        fragments.add(pictureDialogFragment);
        fragments.add(videoDialogFragment);

        tabLayout.setVisibility(View.VISIBLE);

        // The adapter is built from the activity, so the pages are hosted by the activity's
        // fragment manager and lifecycle rather than by the dialog.
        ViewPagerAdapter adapter = new ViewPagerAdapter(mActivity);
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);

        // Gives each tab a text label based on its position; the posted runnable below then clears
        // the text and replaces it with an icon view.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.image);
            } else if (position == 1) {
                tab.setText(R.string.video);
            }
        }).attach();

        // Posted so that it runs after the mediator has created the tabs; position 0 gets the
        // chosen icon because the pager starts on the first page.
        tabLayout.post(() -> {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setText("");
                    tab.setCustomView(getTabView(i));
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to it and swaps that tab's icon for the chosen
                // version from the skin bean.
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView imageView = customView.findViewById(R.id.imageView);
                    SkinBean.GameOverUiBean.ShareUi shareUi = SkinResourceLoader.getSkinBean().getGameOverUi().getShareUi();
                    if (position == 0) {
                        SkinResourceLoader.setSkinImage(imageView,
                                shareUi.getPictureShareUi().getPictureChooseIcon());
                    } else if (position == 1) {
                        SkinResourceLoader.setSkinImage(imageView, shareUi.getVideoShareUi().getVideoChooseIcon());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts the unselected icon back on the tab that lost focus, so only the current
                // page shows a chosen icon.
                int position = tab.getPosition();
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView imageView = customView.findViewById(R.id.imageView);
                    SkinBean.GameOverUiBean.ShareUi shareUi = SkinResourceLoader.getSkinBean().getGameOverUi().getShareUi();
                    if (position == 0) {
                        SkinResourceLoader.setSkinImage(imageView, shareUi.getVideoShareUi().getPictureIcon());
                    } else if (position == 1) {
                        SkinResourceLoader.setSkinImage(imageView, shareUi.getPictureShareUi().getVideoIcon());
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Selects the matching tab when the user swipes; if that tab is already selected,
                // the call reaches the empty onTabReselected.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        });

        // Starts the frame grab at once, so that a thumbnail is usually ready by the time the user
        // taps a video share button.
        getVideoBitmap(finishVideoUrl);

        downLoadLocalIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share-count codes used by these handlers: 1 and 4 for saving the image or the
                // video, 2 and 5 for sharing to a friend, 3 and 6 for sharing to the timeline.
                // Each count is sent before any permission check or share attempt.
                if (viewPager.getCurrentItem() == 0) {
                    //图片
                    shareCount(1);
                    //申请内部存储权限
                    XXPermissions
                            .with(mActivity)
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean all) {
                                    // Goes on only when both storage permissions were granted; a
                                    // partial grant does nothing here.
                                    if (!all) return;
                                    // The same sharePic.png path that shareWxImageReq reads, keyed
                                    // by tripId under the app's "resource" external files folder.
                                    String imagePath = mActivity.getExternalFilesDir("resource").getPath() + "/" + tripId + "/sharePic.png";
                                    if (FileUtils.isFileExists(imagePath)) {
                                        // The gallery file name joins tripName, "_share" and the
                                        // current milliseconds, so repeated saves do not overwrite
                                        // each other.
                                        saveImageToGallery(mActivity, imagePath, tripName + "_" + "share" + System.currentTimeMillis() + ".png");
                                    } else {
                                        ToastUtils.showShort(mActivity.getString(R.string.get_image_fail));
                                    }
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean never) {
                                    // Runs the default handling first and then shows the app's
                                    // refusal popup; the never flag lets the popup handle
                                    // permissions the user has denied for good.
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    PopupUtils.showPermissionRefuseDialog(mActivity, permissions, never);
                                }
                            });

                } else if (viewPager.getCurrentItem() == 1) {
                    //视频
                    shareCount(4);
                    // Asks for the same two storage permissions as the image branch before
                    // downloadVideo decides between a local copy and a DownloadManager download.
                    XXPermissions
                            .with(mActivity)
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean all) {
                                    if (!all) return;
                                    downloadVideo(finishVideoUrl);
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean never) {
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    PopupUtils.showPermissionRefuseDialog(mActivity, permissions, never);
                                }
                            });
                }
            }
        });

        // Scene 0 is passed here and 1 on the timeline button, matching the SDK's session and
        // timeline scene values; the video page shares a web page rather than the video object.
        shareWxFriendIv.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() == 0) {
                //图片
                shareCount(2);
                shareWxImageReq(0);
            } else if (viewPager.getCurrentItem() == 1) {
                //视频
                shareCount(5);
                shareWxWebReq(0);
            }

        });

        shareWxCircleIv.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() == 0) {
                //图片
                shareCount(3);
                shareWxImageReq(1);
            } else if (viewPager.getCurrentItem() == 1) {
                //视频
                shareCount(6);
                shareWxWebReq(1);
            }

        });

        ScreenUtils.getScreenWidth();
        XPopupUtils.dp2px(getContext(), 428.0F);
        // The window changes below are applied after setContentView: the sheet is anchored to the
        // bottom, spans the full width and dims the screen behind it at 0.9.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        //设置对话框充满全屏
        wl.dimAmount = 0.9f;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    /**
     * Builds the icon view for one tab: position 0 starts with the chosen picture icon and
     * position 1 with the unselected video icon, because page 0 is shown first.
     */
    private View getTabView(int posistion) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.share_tab, null);
        ImageView imageView = tabView.findViewById(R.id.imageView);
        SkinBean.GameOverUiBean.ShareUi shareUi = SkinResourceLoader.getSkinBean().getGameOverUi().getShareUi();
        if (posistion == 0) {
            SkinResourceLoader.setSkinImage(imageView, shareUi.getPictureShareUi().getPictureChooseIcon());
        } else if (posistion == 1) {
            SkinResourceLoader.setSkinImage(imageView, shareUi.getPictureShareUi().getVideoIcon());
        }
        return tabView;
    }

    /**
     * Serves fragment instances that were built beforehand from a list, instead of creating new
     * ones in createFragment.
     */
    public static class ViewPagerAdapter extends FragmentStateAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance for that position; the position must be within the list
            // passed to setFragments.
            return fragments.get(position);
        }

        public Fragment getCurrentFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Replaces the whole list and notifies the pager; initViews calls it once, before
         * setAdapter.
         */
        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }

    //压缩图片到指定大小
    private byte[] compressBitmap(Bitmap bitmap, long maxSize) {
        // Re-encodes as JPEG starting at quality 100 and lowering it by 5 each time while the
        // output is larger than maxSize KB. With maxSize 32 the limit is 32768 bytes, and there
        // are at most 21 encodes (100, 95, … 0). The result can still be over the limit at quality
        // 0, so callers check the length again.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.toByteArray().length > maxSize * 1024 && quality > 0) {
            outputStream.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        return outputStream.toByteArray();
    }

    /**
     * Runs the metadata retriever on a new plain thread and gives no callback; the only result is
     * the videoBitmap field, which stays null if any step throws.
     */
    private void getVideoBitmap(String mp4path) {
        //获取视频结束前500毫秒处的帧
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Thread retrieveThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The finish video's address is a remote one; on older Android the plain
                    // overload opens file paths only.
                    if (mp4path.startsWith("http")) {
                        mmr.setDataSource(mp4path, new HashMap<>());
                    } else {
                        mmr.setDataSource(mp4path);
                    }

                    // The duration comes back as a millisecond string, and getFrameAtTime takes
                    // microseconds: a 12000 ms video gives delTime 11500 and a request at
                    // 11,500,000 µs for the closest frame.
                    long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    long delTime = duration - 500;
                    videoBitmap = mmr.getFrameAtTime(delTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Release runs whether or not the extraction succeeded, and its own failure is
                    // ignored so that it cannot hide the earlier outcome.
                    try { mmr.release(); } catch (Exception ignored) { }
                }
            }
        };
        retrieveThread.start();
    }

    /**
     * Checks run in this order: an empty link shows a toast; a link holding one of the three
     * recording-output markers is rejected as badly formatted; a link containing the app package
     * string is treated as a local file and copied; any other link is converted with getImagePath
     * and queued with DownloadManager.
     */
    private void downloadVideo(String videoUrl) {
        if (StringUtils.isEmpty(videoUrl)) {
            ToastUtils.showShort(mActivity.getString(R.string.video_link_empty));
            return;
        }
        if (videoUrl.contains("videorecording_output") || videoUrl.contains("arrecording_output") || videoUrl.contains("imagerecording_output")) {
            ToastUtils.showShort(mActivity.getString(R.string.video_link_format_error));
            return;
        }
        //区分视频是云端生成的还是本地生成的
        if (videoUrl.contains("cn.com.elnetor.app.mftg")) {
            //本地生成的视频
            if (!FileUtils.isFileExists(videoUrl)) {
                ToastUtils.showShort(mActivity.getString(R.string.local_video_empty));
                return;
            }
            saveLocalVideoToGallery(videoUrl);
            return;
        } else {
            videoUrl = CommonUtil.getImagePath(videoUrl, null, -1);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
        request.setDescription(mActivity.getString(R.string.downloading_video));
        request.setTitle(mActivity.getString(R.string.video_download));
        // The file name is fixed, so every remote download targets the same name in the public
        // Movies folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "downloaded_video.mp4");

        DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        // Drops any receiver left from an earlier download, so only the newest download id is
        // listened for.
        unregisterDownloadReceiver();
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts for other downloads are ignored; a match shows the toast
                // and unregisters this receiver.
                if (id == downloadId) {
                    ToastUtils.showShort(mActivity.getString(R.string.pls_check_album_download_complete));
                    unregisterDownloadReceiver();
                }
            }
        };
        mActivity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ToastUtils.showShort(mActivity.getString(R.string.downloading_video_check_album_later));
    }

    /**
     * Can be called more than once: an IllegalArgumentException from a receiver that is already
     * unregistered is swallowed, and the field is cleared in both cases.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                mActivity.unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            downloadReceiver = null;
        }
    }

    private void saveLocalVideoToGallery(String videoPath) {
        // Copies to the same fixed downloaded_video.mp4 name that remote downloads use,
        // overwriting any earlier file there.
        File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "downloaded_video.mp4");
        try (FileInputStream fis = new FileInputStream(videoPath);
             FileOutputStream fos = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of file, which ends the 8 KB copy loop.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (IOException e) {
            LogUtils.e("SaveVideoToGallery", "Error saving video to gallery", e);
            ToastUtils.showShort(mActivity.getString(R.string.save_photo_failed));
            // On an I/O failure the method returns before the media scan, so the success toast is
            // never shown.
            return;
        }
        // Asks the media scanner to index the new file as video/mp4 so the gallery can list it; no
        // completion callback is given.
        MediaScannerConnection.scanFile(mActivity, new String[]{destinationFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        ToastUtils.showShort(mActivity.getString(R.string.pls_check_album_download_complete));
    }

    // 回调接口
    private interface SaveImageCallback {
        /**
         * Called before the layout is drawn, then onPostSave gets the result of the save.
         */
        void onPreSave();

        void onPostSave(boolean success);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and saves it through MediaStore
     * on API 29 and above, or by writing a file directly below that. The view must already be laid
     * out, because Bitmap.createBitmap rejects a zero width or height.
     */
    private void saveLayoutAsImage(View layout, SaveImageCallback callback) {
        // 调用保存前回调
        callback.onPreSave();

        // 将布局绘制到位图上
        Bitmap screenshot = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        layout.draw(canvas);

        // 根据API版本选择保存方式
        boolean saveSuccess;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveSuccess = saveBitmapToGalleryForApi29(screenshot);
        } else {
            saveSuccess = saveBitmapToGallery(screenshot);
        }

        // 调用保存后回调
        callback.onPostSave(saveSuccess);
    }

    // Android 10 (API 29) 及以上版本保存图片的方法
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveBitmapToGalleryForApi29(Bitmap bitmap) {
        // Inserts a MediaStore row under the Pictures relative path and writes PNG data to the
        // returned Uri; a null Uri or any exception gives false.
        OutputStream fos = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "certificate_image_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri imageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri == null) return false;

            fos = mActivity.getContentResolver().openOutputStream(imageUri);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed in finally, so a failure during compress still releases it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Android 10 以下版本保存图片的方法
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        // Writes a timestamped PNG straight into the public Pictures folder, then broadcasts a
        // media-scan intent for that file so the gallery picks it up.
        OutputStream fos = null;
        try {
            String appDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File file = new File(appDirectory, "share_image_" + System.currentTimeMillis() + ".png");

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            // 通知相册更新
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fits the longer side to the bound: 1920x1080 gives ratio 1.777…, width 300 and height
     * round(168.75) = 169. Square and portrait images fix the height instead, so 1080x1920 becomes
     * 169x300. Images smaller than the bound are scaled up.
     */
    private Bitmap scaleBitmapKeepingAspectRatio(Bitmap originalBitmap, int maxWidth, int maxHeight) {
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        float aspectRatio = (float) originalWidth / originalHeight;
        int newWidth, newHeight;
        if (originalWidth > originalHeight) {
            newWidth = maxWidth;
            newHeight = Math.round(newWidth / aspectRatio);
        } else {
            newHeight = maxHeight;
            newWidth = Math.round(newHeight * aspectRatio);
        }

        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
    }

    /**
     * Copies the file byte for byte into the public Pictures folder under the given name; the PNG
     * data is not decoded.
     */
    private void saveImageToGallery(Context context, String imagePath, String fileName) {
        // 保存到公共图片目录
        File receivedFile = new File(imagePath);
        // A missing source is only logged: no toast is shown here, because the caller has already
        // checked that the file exists.
        if (!receivedFile.exists()) {
            LogUtils.e("SaveImageToGallery", "Source file does not exist: " + imagePath);
            return;
        }
        String destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        File destinationFile = new File(destinationPath, fileName);
        try {
            try (FileInputStream fis = new FileInputStream(receivedFile);
                 FileOutputStream fos = new FileOutputStream(destinationFile)) {

                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }

            // 扫描文件，使其在媒体库中可见
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{destinationFile.getAbsolutePath()},
                    new String[]{"image/png"},
                    (path, uri) -> {
                        LogUtils.e("SaveImageToGallery", "Image saved and scanned: " + path);
                    }
            );
            // Shown as soon as the scan is requested; the scan callback may run later.
            ToastUtils.showShort(mActivity.getString(R.string.pls_check_album_save_success));
        } catch (IOException e) {
            LogUtils.e("SaveImageToGallery", "Error saving image to gallery", e);
            ToastUtils.showShort(mActivity.getString(R.string.save_photo_failed));
        }
    }

    //微信图片分享
    private void shareWxImageReq(int scence) {
        // The SDK object is created for each call; when the app is missing, the user gets a
        // centered install prompt and nothing is sent.
        String wxAppId = AppConstants.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wxAppId);
        if (api.isWXAppInstalled()) {
            String imagePath = mActivity.getExternalFilesDir("resource").getPath() + "/" + tripId + "/sharePic.png";
            if (FileUtils.isFileExists(imagePath)) {
                // The full decoded bitmap becomes the message body, and a 300-pixel version
                // compressed to at most 32 KB becomes the thumbnail.
                Bitmap originBitmap = BitmapFactory.decodeFile(imagePath);
                WXImageObject wxImageObject = new WXImageObject(originBitmap);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = wxImageObject;
                // 将缩略图进行压缩
                byte[] thumbData = compressBitmap(scaleBitmapKeepingAspectRatio(originBitmap, 300, 300), 32); // 压缩到32KB以内
                wxMediaMessage.thumbData = thumbData;
                // compressBitmap can leave the data above 32 KB even at quality 0; in that case
                // the share stops with a toast instead of sending.
                if (thumbData.length > 32 * 1024) {
                    ToastUtils.showShort(mActivity.getString(R.string.thumbnail_size_limit));
                    return;
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "img" + System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
                req.message = wxMediaMessage;
                //表示发送给朋友圈 WXSceneTimeline 表示发送给朋友 WXSceneSession
                req.scene = scence;
                // The request is sent only when registerApp returns true; otherwise the method
                // ends with no message to the user.
                boolean b = api.registerApp(wxAppId);
                if (b) {
                    api.sendReq(req);
                }
            } else {
                ToastUtils.showShort(mActivity.getString(R.string.get_image_fail));
            }
        } else {
            ToastHelper.showCenterToast(mActivity.getString(R.string.please_to_install_wechat));
        }
    }

    //微信视频分享
    private void shareWxVideoReq(int scence) {
        // Uses the extracted end frame as the thumbnail and returns with no feedback while it is
        // still null.
        if (videoBitmap == null) return;
        String wxAppId = AppConstants.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wxAppId);
        if (api.isWXAppInstalled()) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = finishVideoUrl;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(video);
            // The title is filled with the current user's first name and the trip name, and the
            // description with poiName.
            wxMediaMessage.title = String.format(mActivity.getString(R.string.finish_share_title),
                    UserInfoBean.getMyInfo().getFirstName(), tripName);
            wxMediaMessage.description = String.format(mActivity.getString(R.string.finish_share_description), poiName);
            Bitmap resultBitmap = scaleBitmapKeepingAspectRatio(videoBitmap, 300, 300);
            // 将缩略图进行压缩
            byte[] thumbData = compressBitmap(resultBitmap, 32); // 压缩到32KB以内
            wxMediaMessage.thumbData = thumbData;
            if (thumbData.length > 32 * 1024) {
                ToastUtils.showShort(mActivity.getString(R.string.thumbnail_size_limit));
                return;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "video" + System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
            req.message = wxMediaMessage;
            //表示发送给朋友圈 WXSceneTimeline 表示发送给朋友 WXSceneSession
            req.scene = scence;
            boolean b = api.registerApp(wxAppId);
            if (b) {
                api.sendReq(req);
            }
        } else {
            ToastHelper.showCenterToast(mActivity.getString(R.string.please_to_install_wechat));
        }
    }

    //采用网页分享的方式
    private void shareWxWebReq(int scence) {
        // Same steps as shareWxVideoReq, except that the message is a web page pointing at
        // shareUrl, which is what the video page's share buttons send.
        if (videoBitmap == null) return;
        String wxAppId = AppConstants.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, wxAppId);
        if (api.isWXAppInstalled()) {
            WXWebpageObject video = new WXWebpageObject();
            video.webpageUrl = shareUrl;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(video);
            wxMediaMessage.title = String.format(mActivity.getString(R.string.finish_share_title),
                    UserInfoBean.getMyInfo().getFirstName(), tripName);
            wxMediaMessage.description = String.format(mActivity.getString(R.string.finish_share_description), poiName);
            Bitmap resultBitmap = scaleBitmapKeepingAspectRatio(videoBitmap, 300, 300);
            // 将缩略图进行压缩
            byte[] thumbData = compressBitmap(resultBitmap, 32); // 压缩到32KB以内
            wxMediaMessage.thumbData = thumbData;
            if (thumbData.length > 32 * 1024) {
                ToastUtils.showShort(mActivity.getString(R.string.thumbnail_size_limit));
                return;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
            req.message = wxMediaMessage;
            //表示发送给朋友圈 WXSceneTimeline 表示发送给朋友 WXSceneSession
            req.scene = scence;
            boolean b = api.registerApp(wxAppId);
            if (b) {
                api.sendReq(req);
            }
        } else {
            ToastHelper.showCenterToast(mActivity.getString(R.string.please_to_install_wechat));
        }
    }

    /**
     * Reports the share type for this trip and team through RequestHelper with a null callback, so
     * the result of the call is not used here.
     */
    private void shareCount(int shareType) {
        RequestHelper.getInstance().getShareCount(tripId, teamId, shareType, null);
    }

    /**
     * Unregisters any pending download receiver and pauses and then releases all Jzvd players, so
     * nothing keeps playing or listening after the sheet closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        unregisterDownloadReceiver();
        Jzvd.goOnPlayOnPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * cancel() ends in dismiss(), so the back key runs the same cleanup as the dismiss view.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Only calls the superclass; the content view and listeners were already set up in the
     * constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
