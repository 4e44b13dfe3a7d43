/*
 * A bottom-anchored dialog that walks the user through a list of aside entries, each with a
 * speaker name, an avatar, text and an optional voice clip. setAsideData splits every entry into
 * pages of at most four lines, and all pages cut from one entry share that entry's index as their
 * id. canShowText then shows one page: it plays the voice only when the id changes, swaps the
 * avatars and starts a TextThread that types the text in. A tap on the dialog moves forward, a tap
 * on the top triangle moves back, and a tap while text is still typing only completes that page.
 * dismiss drops the pages and releases the player.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.VoicePlayer;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class TraceAsideDialog extends Dialog {
    private RelativeLayout triangle_top_rl;
    private ImageView aside_head_2;
    private ImageView aside_head;
    private TextView aside_name;
    private TextView aside_says;
    private ImageView next_icon;
    private int currentPage;
    /**
     * Flat list of pages built by parserAside. Consecutive pages with equal ids come from the same
     * source entry. The list is set to null by dismiss and rebuilt on demand by parserAside.
     */
    private List<AsideInfo> mAsideInfoList = new ArrayList<>();
    private VoicePlayer voicePlayer;
    /**
     * Running counter of source entries that setAsideData has handled. It is never reset, so a
     * second call to setAsideData continues the numbering.
     */
    private int id = 0;
    private TextThread textThread;
    /**
     * The page shown before the current one. Its avatar is compared with the new page's avatar to
     * decide whether the avatar images need reloading.
     */
    private AsideInfo lastInfo;
    /**
     * A value of 2 or 3 routes voice URLs through the proxy of TraceActivity or GrabTraceActivity.
     * Any other value plays the resolved path as it is.
     */
    private final int tripStyle;
    /**
     * The page currently on screen. Its id tells whether the next page belongs to the same entry,
     * in which case the voice keeps playing.
     */
    private AsideInfo info;

    private final long myTripModelId;

    public TraceAsideDialog(Context context, int tripStyle, long myTripModelId) {
        super(context, R.style.CustomeDialog);
        this.tripStyle = tripStyle;
        this.myTripModelId = myTripModelId;
        setCancelable(true);
        initViews();
    }

    // Returns how many characters of the text fit on one page (at most four lines).
    private int calcAsideShowTextNumberInOnePage(String str, TextPaint paint, int maxWidth) {
        // Null or empty text yields 0, so parserAside still emits a single empty page for that
        // entry.
        if (str == null || "".equals(str)) {
            return 0;
        }
        StaticLayout staticLayout = new StaticLayout(str, paint, maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int endLine = staticLayout.getLineCount() - 1;
        // endLine is a zero-based index, so a value above 3 means more than four lines. For
        // example, six laid-out lines give endLine 5, and the result is the character offset at
        // the end of the fourth line.
        if (endLine > 3) {
            return staticLayout.getLineEnd(3);
        } else {
            // This guards against a layout that reports no lines, so getLineEnd is never called
            // with -1.
            if (endLine < 0) {
                endLine = 0;
            }
            return staticLayout.getLineEnd(endLine);
        }
    }

    private boolean canShowText(int page) {
        if (page == 0) {
            // The back triangle is shown or hidden before the bounds checks, so even an
            // out-of-range page updates it.
            triangle_top_rl.setVisibility(View.GONE);
        } else {
            triangle_top_rl.setVisibility(View.VISIBLE);
        }
        if (page < 0) {
            return false;
        }
        if (mAsideInfoList == null) {
            return false;
        }
        if (page >= mAsideInfoList.size()) {
            return false;
        }
        // currentPage is only stored once the page is known to exist. An out-of-range request
        // leaves it unchanged, and the caller dismisses the dialog.
        currentPage = page;
        AsideInfo info = mAsideInfoList.get(page);
        if (info == null) {
            return false;
        }
        // Voice handling runs only when entering a different source entry. Moving between pages
        // split from one entry keeps the current clip playing.
        if (this.info == null || this.info.getId() != info.getId()) {
            String voicePath = info.getVoiceUrl();
            // The literal string "null" is treated like a missing URL. Only a missing URL releases
            // the player.
            if (voicePath != null && !"null".equals(voicePath) && !"".equals(voicePath)) {
                if (tripStyle == 2) {
                    voicePath = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath, null, -1));
                } else if (tripStyle == 3) {
                    voicePath = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath, null, -1));
                }
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer();
                }
                voicePlayer.play(getContext(), voicePath);
            } else {
                if (voicePlayer != null) {
                    voicePlayer.release();
                    voicePlayer = null;
                }
            }
        }
        this.info = info;
        next_icon.clearAnimation();
        next_icon.setVisibility(View.GONE);
        // A missing avatar on either side counts as "same speaker". In that case the images are
        // left as they are and only the typing thread starts.
        if (lastInfo != null && (lastInfo.getAvatar() == null || info.getAvatar() == null || lastInfo.getAvatar().equals(info.getAvatar()))) {
            textThread = new TextThread();
            textThread.mInfo = info;
            textThread.start();
            lastInfo = info;
        } else {
            // The first page shows aside_head. Any later speaker change hides aside_head and shows
            // aside_head_2. Both views are loaded with the new avatar either way.
            if (lastInfo != null) {
                aside_head.setVisibility(View.GONE);
                aside_head_2.setVisibility(View.VISIBLE);
            } else {
                aside_head.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(info.getAvatar())) {
                CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
            } else {
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId,
                        aside_head, CommonUtil.getImagePath(info.getAvatar(), null, -1),
                        0, 0,0);
            }
            if (lastInfo != null) {
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();
                lastInfo = info;
                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2,
                            CommonUtil.getImagePath(info.getAvatar(), null, -1), 0, 0,0);
                }
            } else {
                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId,
                            aside_head_2, CommonUtil.getImagePath(info.getAvatar(), null, -1), 0, 0,0);
                }
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();
                lastInfo = info;
            }
        }

        if (!TextUtils.isEmpty(info.getName())) {
            aside_name.setText(info.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else {
            aside_name.setVisibility(View.GONE);
        }
        return true;
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_aside, null);
        setContentView(view);
        aside_head = (ImageView) view.findViewById(R.id.aside_head);
        aside_head_2 = (ImageView) view.findViewById(R.id.aside_head_2);
        aside_name = (TextView) view.findViewById(R.id.aside_name);
        aside_says = (TextView) view.findViewById(R.id.aside_says);
        next_icon = (ImageView) view.findViewById(R.id.next_icon);
        // The triangle lives inside the inflated layout, so it can be looked up on the dialog
        // after setContentView.
        triangle_top_rl = (RelativeLayout) findViewById(R.id.triangle_top_rl);
        findViewById(R.id.triangle_top_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While text is still typing, the first tap only completes the page. A second tap
                // performs the navigation.
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    if (currentPage <= 0) {
                        return;
                    }
                    currentPage--;
                    int key = mAsideInfoList.get(currentPage).getId();
                    // Stepping back into an earlier entry jumps to that entry's first page. For
                    // example, with ids [0,0,1] and page 2 shown, the tap goes to index 0 rather
                    // than 1. Within one entry, pages go back one at a time.
                    if (key != TraceAsideDialog.this.info.getId()) {
                        for (AsideInfo tempInfo : mAsideInfoList) {
                            if (tempInfo.getId() == key) {
                                currentPage = mAsideInfoList.indexOf(tempInfo);
                                break;
                            }
                        }
                    }
                    if (!canShowText(currentPage)) {
                        dismiss();
                    }
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    // Moving past the last page makes canShowText return false, and the dialog
                    // closes.
                    currentPage++;
                    if (!canShowText(currentPage)) {
                        dismiss();
                    }
                }
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.BOTTOM);
        lp.dimAmount = 0.7f;    //透明度
        // The dialog spans the full screen width and sits at the bottom over a 70% dim.
        lp.width = DensityUtil.getScreenWidth();
        window.setAttributes(lp);
    }

    // Splits the aside content into pages that each fit into the text view.
    private void parserAside(AsideInfo info) {
        if (info == null) {
            return;
        }
        // 66dp is subtracted from the screen width so the measured width matches the text view's
        // horizontal room. Measuring with the real paint of aside_says makes the line breaks agree
        // with what is drawn.
        int maxWidth = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66.0F);
        String str = info.getContent();
        // Each pass cuts one page of up to four lines off the front of the text. For example, text
        // that lays out as ten lines becomes pages of 4, 4 and 2 lines. Every page copies the
        // entry's name, avatar and voice URL and gets the same id.
        do {
            int value = calcAsideShowTextNumberInOnePage(str, aside_says.getPaint(), maxWidth);
            if (str == null) {
                str = "";
            }
            String content;
            if (value < str.length()) {
                content = str.substring(0, value);
            } else {
                content = str;
            }
            String voiceUrl = info.getVoiceUrl();
            String avatar = info.getAvatar();
            AsideInfo asideInfo = new AsideInfo(info.getName(), avatar, content, voiceUrl);
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            asideInfo.setId(id);
            mAsideInfoList.add(asideInfo);
            // The loop ends once the remaining text is empty. A null or empty entry therefore
            // yields exactly one empty page.
            str = str.substring(value);
        } while (str.length() > 0);
    }

    @Override
    public void dismiss() {
        // After this, mAsideInfoList is null, so any later canShowText call returns false until
        // setAsideData rebuilds the pages.
        super.dismiss();
        if (mAsideInfoList != null) {
            mAsideInfoList.clear();
        }
        mAsideInfoList = null;
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog.cancel ends in dismiss, so the page list and the voice player are cleaned up here
        // as well.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback is paused when another window takes focus and resumed when focus returns. A
        // clip that has already finished is left alone.
        if (null != voicePlayer && !voicePlayer.isFinished()) {
            if (!hasFocus && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            } else if (hasFocus && !voicePlayer.isPlaying()) {
                voicePlayer.resume();
            }
        }
    }

    public void setAsideData(List<AsideInfo> asideInfoList) {
        if (asideInfoList == null || asideInfoList.isEmpty()) {
            return;
        }
        // Incrementing id after each entry gives all of that entry's pages the same id. That
        // shared id drives voice continuity and back navigation.
        for (AsideInfo info : asideInfoList) {
            parserAside(info);
            id++;
        }
        // This shows currentPage, which starts at 0, so the first page appears as soon as the data
        // is set.
        canShowText(currentPage);
    }

    /**
     * A typewriter effect: a worker thread counts characters and hands each growing prefix to the
     * UI thread through post. The running flag is shared between the worker and the UI thread,
     * which is why it is volatile.
     */
    class TextThread extends Thread {
        volatile boolean running;
        AsideInfo mInfo;

        private void shake() {
            // 载入动画
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            // 开始动画
            next_icon.startAnimation(animation);
        }

        @Override
        public void run() {
            if (mInfo == null) {
                return;
            }
            running = true;
            try {
                // One more character appears every 35 ms. For example, a 40-character page takes
                // about 1.4 s to type out fully.
                for (int i = 1; i <= mInfo.getContent().length(); i++) {
                    if (!running) {
                        break;
                    }
                    String content = mInfo.getContent().substring(0, i);
                    aside_says.post(() -> {
                        // Posts already queued are checked again on the UI thread. This way a stop
                        // that has already shown the full text is not overwritten by a shorter
                        // prefix.
                        if (running) {
                            aside_says.setText(content);
                        }
                    });
                    sleep(35);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the loop finished on its own, the page ends with the full text and the shaking
            // next icon. A stopped page has already been finished by stopCurrentStep.
            if (running) {
                stopCurrentStep();
            }
            running = false;
        }

        void stopCurrentStep() {
            // The flag is cleared before posting, so the typing loop and any pending prefix posts
            // stop. The posted block then shows the whole page text and reveals the shaking next
            // icon, which canShowText hides again on the next page.
            running = false;
            aside_says.post(new Runnable() {
                @Override
                public void run() {
                    aside_says.setText(mInfo.getContent());
                    next_icon.setVisibility(View.VISIBLE);
                    shake();
                }
            });
        }
    }
}
