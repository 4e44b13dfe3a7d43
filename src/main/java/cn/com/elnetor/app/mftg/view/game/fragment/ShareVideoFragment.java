package cn.com.elnetor.app.mftg.view.game.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.JzvdStdShareVideo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.HashMap;

/**
 * Plays the finish video with a poster taken from its last frame, then animates the height to
 * match the video's aspect ratio.
 */
public class ShareVideoFragment extends Fragment {
    private JzvdStdShareVideo jz_video;
    private String finishVideoUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            finishVideoUrl = bundle.getString("finishVideoUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_video_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands playback state to the player library when the fragment pauses.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        jz_video = view.findViewById(R.id.jz_video);
        // 宽度按屏幕比例计算，并限制在范围内
        int pxWith = (int) (ScreenUtils.getScreenWidth() * 0.65);
        int pxWithMin = XPopupUtils.dp2px(getActivity(), 428);
        int pxWithMax = XPopupUtils.dp2px(getActivity(), 713);
        if (pxWith < pxWithMin || pxWith > pxWithMax) {
            if (pxWith > pxWithMax) {
                pxWith *= 0.60;
            }
        } else
            pxWith = pxWithMin;
        ViewSizeUtil.setSize(jz_video, pxWith, (int) (pxWith * 1.65));

        // A local copy in the "record" folder, named after the last URL segment, is used when
        // present. For example, ".../x/end.mp4" becomes record/end.mp4.
        String finishVideoLocalPath = getActivity().getExternalFilesDir("record").getPath() + "/" + finishVideoUrl.substring(finishVideoUrl.lastIndexOf("/") + 1);
        String jzUrl = finishVideoUrl;
        if (FileUtils.isFileExists(finishVideoLocalPath)) {
            jzUrl = finishVideoLocalPath;
        }
        jz_video.setUp(jzUrl, "");
        jz_video.setMediaInterface(JZMediaExo.class);

        jz_video.jzDataSource.looping = false;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String finalJzUrl = jzUrl;
        // Read here, while attached: the worker may fail after the fragment has left its host.
        String videoError = getString(R.string.error_video_uri);
        // Metadata and frame extraction run off the main thread. UI work is posted back.
        new Thread() {
            @Override
            public void run() {
                super.run();
                float videoWidth = 0, videoHeight = 0;
                try {
                    // A remote address (no local copy) goes through the overload that takes
                    // request headers; on older Android the plain one opens file paths only.
                    if (finalJzUrl.startsWith("http")) {
                        mmr.setDataSource(finalJzUrl, new HashMap<>());
                    } else {
                        mmr.setDataSource(finalJzUrl);
                    }
                    // A missing metadata key makes parsing throw. The catch below shows a toast.
                    int degree = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    videoWidth = Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Float.parseFloat(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // Width and height are stored unrotated; a quarter turn swaps them as shown.
                    if (degree == 90 || degree == 270) {
                        float storedWidth = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = storedWidth;
                    }
                    long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

// 从duration结尾开始取帧
                    Bitmap bitmap = mmr.getFrameAtTime((duration - 500) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    // Rotates the frame so the poster matches the recorded orientation.
                    if (degree != 0) {
                        bitmap = CommonUtil.adjustPhotoRotation(bitmap, degree);
                    }

                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);

                    // The poster is set through the view's post so the image load runs on the UI
                    // thread.
                    jz_video.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(requireActivity())
                                    .load(drawable)
                                    .into(jz_video.posterImageView);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showCenterToast(videoError);
                } finally {
                    // Resizes only when both dimensions were parsed, even if a later step threw.
                    // The retriever is released on every path.
                    if (0 != videoWidth && 0 != videoHeight) {
                        Message videoSizeMsg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("videoWidth", videoWidth);
                        bundle.putFloat("videoHeight", videoHeight);
                        videoSizeMsg.setData(bundle);
                        changeSizeHandler.sendMessage(videoSizeMsg);
                    }
                    try { mmr.release(); } catch (Exception ignored) { }
                }
            }
        }.start();
    }

    /**
     * Created together with the fragment, so messages are handled on that thread, where the view
     * is resized.
     */
    private Handler changeSizeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            float videoWidth = bundle.getFloat("videoWidth");
            float videoHeight = bundle.getFloat("videoHeight");
            Jzvd.setVideoImageDisplayType(2);
            // Keeps the current width and takes the height from the video's aspect ratio. For
            // example, 600 px wide with 1920×1080 video gives 337 px.
            int height = (int) (jz_video.getWidth() * videoHeight / videoWidth);
            startAnimal(height);
        }
    };

    /**
     * Animates from the current height to the target over 400 ms, requesting a layout on every
     * frame.
     */
    private void startAnimal(float height) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(jz_video.getHeight(), (int) height);
        valueAnimator.addUpdateListener(animation -> {
            jz_video.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            jz_video.requestLayout();
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }
}
