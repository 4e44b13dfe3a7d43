/*
 * Shows narration entries one page at a time in a dimmed dialog at the bottom of the screen, with
 * a speaker avatar, an optional name and optional voice audio. setAsideData sends each entry
 * through parserAside, which cuts its text into pages of at most four wrapped lines that all carry
 * the entry's id, and then canShowText displays the page at currentPage. Each page shown starts a
 * TextThread that types the text out through posts to the view. A tap first completes the typing
 * and only the next tap moves forward, while the top arrow moves back. The constructors build the
 * views before any data arrives, because page splitting measures text with aside_says.
 */
package cn.com.elnetor.app.mftg.view.dialog;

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
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.event.GameReviewActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.VoicePlayer;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class AsideDialog extends Dialog {
    /**
     * The page shown before the current one; canShowText compares its avatar with the new page's
     * avatar to decide whether to swap the avatar views.
     */
    private AsideInfo lastInfo;
    private TextView aside_says;
    private ImageView aside_head, aside_head_2, next_icon;
    private TextView aside_name;
    private VoicePlayer voicePlayer;
    private List<AsideInfo> mAsideInfoList = new ArrayList<>();
    /**
     * Index into mAsideInfoList of the page on screen; it starts at 0, so the first setAsideData
     * call shows the first page.
     */
    private int currentPage;
    /**
     * The page on screen; its id tells canShowText whether a new entry has begun, and lets the
     * back arrow find where entries start and end.
     */
    private AsideInfo info;
    private TextThread textThread;
    /**
     * Id for the next entry passed to setAsideData; it keeps counting across calls, so pages of
     * different entries never share an id.
     */
    private int id = 0;
    // 来自创作还是回顾
    // 0：创作，1：回顾
    private int flag = 0;
    private final long myTripModelId;
    private RelativeLayout triangle_top_rl;

    public AsideDialog(Context context, long myTripModelId, boolean cancelable) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        setCancelable(cancelable);
        initViews();
    }

    public AsideDialog(Context context,long myTripModelId, int flag, boolean cancelable) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        this.flag = flag;
        setCancelable(cancelable);
        initViews();
    }

    // 一页最多显示4行，返回该页可显示的字符数
    private int calcAsideShowTextNumberInOnePage(String s, TextPaint paint, int width) {
        if (s == null || "".equals(s)) {
            return 0;
        }
        // Wraps the whole string at the given width with this paint and no extra line spacing, so
        // the line ends match the drawn text.
        StaticLayout layout = new StaticLayout(s, paint, width,
                android.text.Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // lines is the index of the last line. Example: text that wraps to 6 lines gives 5, so the
        // result is getLineEnd(3), the offset just past the fourth line; text of 2 lines gives
        // getLineEnd(1), the whole length.
        int lines = layout.getLineCount() - 1;
        if (lines > 3) {
            return layout.getLineEnd(3);
        } else {
            return layout.getLineEnd(lines >= 0 ? lines : 0);
        }
    }

    /**
     * Shows the page at currPage and returns false when there is no such page, which both click
     * handlers treat as the end and then dismiss. For a valid page it updates currentPage, info
     * and lastInfo, may start or stop audio, and starts a new TextThread.
     */
    private boolean canShowText(int currPage) {
        // The back arrow is hidden on the first page only; this runs before the range check, so it
        // is set even for an out-of-range index.
        if (currPage == 0) {
            triangle_top_rl.setVisibility(View.GONE);
        } else {
            triangle_top_rl.setVisibility(View.VISIBLE);
        }
        if (currPage < 0 || mAsideInfoList == null || currPage >= mAsideInfoList.size()) {
            return false;
        }
        this.currentPage = currPage;
        AsideInfo info = mAsideInfoList.get(currPage);
        if (info == null) {
            return false;
        }
        // 若不是同一段旁白
        if (this.info == null || (this.info.getId() != info.getId())) {
            String voiceUrl = info.getVoiceUrl();
            // The literal string "null" counts as no voice.
            if (voiceUrl != null && !"null".equals(voiceUrl) && !"".equals(voiceUrl)) {
                // The voice path goes through the proxy of the activity that matches flag; any
                // other flag value plays the path as stored.
                if(flag == 0){
                    voiceUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl,null,-1));
                } else if (flag == 1) {
                    voiceUrl = GameReviewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voiceUrl,null,-1));
                }

                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer();
                }
                voicePlayer.play(getContext(), voiceUrl);
            } else {
                if (voicePlayer != null) {
                    voicePlayer.release();
                    voicePlayer = null;
                }
            }
        }
        this.info = info;
        // Hides the previous page's bouncing next arrow; stopCurrentStep shows it again once
        // typing ends.
        next_icon.clearAnimation();
        next_icon.setVisibility(View.GONE);

        // The avatar views change only on the first page, where aside_head is shown, or when both
        // pages have non-null avatars that differ, where aside_head_2 replaces aside_head. A null
        // avatar on either page counts as no change. Every branch starts typing the page and
        // records it as lastInfo.
        if (lastInfo == null || (lastInfo.getAvatar() != null && info.getAvatar() != null && !lastInfo.getAvatar().equals(info.getAvatar()))) {
            if (lastInfo != null) {
                aside_head.setVisibility(View.GONE);
                aside_head_2.setVisibility(View.VISIBLE);
            } else {
                aside_head.setVisibility(View.VISIBLE);
            }

            // An empty avatar falls back to the bundled invalid_avatar drawable.
            if (TextUtils.isEmpty(info.getAvatar())) {
                CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
            } else {
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head, CommonUtil.getImagePath(info.getAvatar(),null,-1), 0, 0, 0);
            }
            if (lastInfo != null) {
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();
                lastInfo = info;

                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(info.getAvatar(),null,-1), 0, 0, 0);
                }
            } else {
                if (TextUtils.isEmpty(info.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(info.getAvatar(),null,-1), 0, 0, 0);
                }
                textThread = new TextThread();
                textThread.mInfo = info;
                textThread.start();
                lastInfo = info;
            }

        } else {
            textThread = new TextThread();
            textThread.mInfo = info;
            textThread.start();
            lastInfo = info;
        }


        if (!TextUtils.isEmpty(info.getName())) {
            aside_name.setText(info.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else {
            aside_name.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Inflates the layout, wires the two click targets, sizes the window and the text area, and
     * applies skin resources.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_aside, null);
        setContentView(view);
        aside_head = view.findViewById(R.id.aside_head);
        aside_head_2 = view.findViewById(R.id.aside_head_2);
        aside_name = view.findViewById(R.id.aside_name);
        aside_says = view.findViewById(R.id.aside_says);
        next_icon = view.findViewById(R.id.next_icon);
        triangle_top_rl = findViewById(R.id.triangle_top_rl);
        // A tap while text is typing completes the page; otherwise it steps back and, if that page
        // belongs to an earlier entry, jumps to the first page of that entry. Example: with page
        // ids 0,0,1,1, a tap on page 2 steps to page 1, whose id 0 differs, so currentPage becomes
        // 0; a tap on page 3 stays on page 2.
        findViewById(R.id.triangle_top_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    if (currentPage > 0) {
                        currentPage--;
                        // 上一页属于另一段旁白时，跳到那段旁白的第一页
                        int i = mAsideInfoList.get(currentPage).getId();
                        // Here info is the field, the page still on screen, because the loop
                        // variable is only declared below.
                        if (i != info.getId()){
                            for (AsideInfo info : mAsideInfoList) {
                                if (info.getId() == i){
                                    currentPage = mAsideInfoList.indexOf(info);
                                    break;
                                }
                            }
                        }
                        if (!canShowText(currentPage)) {
                            dismiss();
                        }
                    }
                }
            }
        });
        // A tap anywhere in the content completes typing first and then advances; stepping past
        // the last page makes canShowText return false, which closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                } else {
                    currentPage++;
                    if (!canShowText(currentPage)) {
                        dismiss();
                    }
                }
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.dimAmount = 0.7f;
        // The dialog width is 0.904 of ScreenUtils.getScreenWidth(), capped at 428dp.
        int realWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // Example: a 1080px screen gives 976px; at density 3 the cap is 1284px, so the dialog is
        // 976px wide.
        int aPixWidth = XPopupUtils.dp2px(getContext(), 428.0F);
        params.width = Math.min(realWidth, aPixWidth);
        window.setAttributes(params);

        // The text box takes the dialog width and 0.463 of that width as its height, 451px in the
        // 976px example.
        ViewSizeUtil.setSize(aside_says, Math.min(realWidth, aPixWidth), (int) (Math.min(realWidth, aPixWidth) * 0.463));
        ViewSizeUtil.setMargins("RelativeLayout", triangle_top_rl, 0, 8, 0, 0);


        // Backgrounds, the next-arrow image and the text styles all come from the current skin.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(aside_says, skinBean.getCommonUi().getAsideUi().getTalkTextBacPath());
        SkinResourceLoader.setSkinBackground(aside_name, skinBean.getCommonUi().getAsideUi().getPersonTextBacPath());
        SkinResourceLoader.setSkinBackground(triangle_top_rl, skinBean.getCommonUi().getAsideUi().getUpIconPath());
        SkinResourceLoader.setSkinImage(next_icon, skinBean.getCommonUi().getAsideUi().getDownIconPath());
        SkinResourceLoader.applySkinTextStyle(aside_name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), skinBean.getCommonUi().getAsideUi().getPersonText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(aside_says, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), skinBean.getCommonUi().getAsideUi().getTalkText().getTextColor());

    }

    /**
     * Calls cancel directly instead of the default back handling, so the back key closes the
     * dialog even when it was built with cancelable false.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    // 把一段旁白按页拆分，同一段的各页使用相同的id
    private void parserAside(AsideInfo aInfo) {
        if (aInfo == null) {
            return;
        }
        // The wrap width is the screen width minus 66dp, capped at the text area of aside_says,
        // which initViews sizes to the dialog width capped at 428dp.
        int dialogWidth = Math.min((int) (ScreenUtils.getScreenWidth() * 0.904), XPopupUtils.dp2px(getContext(), 428.0F));
        int textMaxWidth = Math.min(DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66.0F),
                dialogWidth - aside_says.getTotalPaddingLeft() - aside_says.getTotalPaddingRight());
        String content = aInfo.getContent();
        int index = 0;
        // Each pass cuts one page of up to four lines off the front of content and stores it as a
        // new AsideInfo with the entry's name, avatar, voice URL and current id. Example: text
        // that wraps to 10 lines yields pages of 4, 4 and 2 lines with the same id. Null or empty
        // content still yields one empty page, because index is 0 and the remainder is empty.
        do {
            index = calcAsideShowTextNumberInOnePage(content, aside_says.getPaint(), textMaxWidth);
            if (content == null) {
                content = "";
            }
            // When index reaches the length, the whole remaining text is the last page.
            String currStep = index < content.length() ? content.substring(0, index) : content;
            String voiceUrl = aInfo.getVoiceUrl();
            String avar = aInfo.getAvatar();
            AsideInfo _info = new AsideInfo(aInfo.getName(), avar, currStep, voiceUrl);
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            _info.setId(id);
            mAsideInfoList.add(_info);
            content = content.substring(index);
        } while (content.length() > 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pauses the voice when the dialog loses window focus and resumes it when focus returns; a
        // released player is left alone.
        if (voicePlayer != null && !voicePlayer.isReleased()) {
            if (!hasFocus && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            } else if (hasFocus && !voicePlayer.isPlaying()) {
                voicePlayer.resume();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing running ends the typing loop at its next check. The list is dropped so that
        // canShowText fails afterwards, and the player is released to stop the audio.
        if (textThread != null) {
            textThread.running = false;
        }
        if (mAsideInfoList != null) {
            mAsideInfoList.clear();
        }
        mAsideInfoList = null;
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Appends pages after any already in the list and shows the page at currentPage; null or empty
     * input changes nothing.
     */
    public void setAsideData(List<AsideInfo> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            for (AsideInfo asideInfo : msgList) {
                parserAside(asideInfo);
                // Incremented after each entry, so every page of one entry shares an id.
                id++;
            }
            canShowText(currentPage);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Types one page out character by character on a background thread and posts each prefix to
     * aside_says so the view is updated on its own thread. running is volatile because the click
     * handlers read it and clear it from the UI thread.
     */
    class TextThread extends Thread {
        volatile boolean running = true;
        AsideInfo mInfo;

        @Override
        public void run() {
            if (mInfo == null) {
                return;
            }

            try {
                // A longer prefix is posted every 35 ms, so a 70-character page takes about 2.45
                // seconds; clearing running stops the loop before the next character.
                for (int i = 1; i <= mInfo.getContent().length() && running; i++) {
                    String s = mInfo.getContent().substring(0, i);
                    aside_says.post(() -> aside_says.setText(s));
                    Thread.sleep(35);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both a normal finish and an early stop end here; after a tap this runs a second
            // time, posting the full text again and restarting the arrow animation.
            stopCurrentStep();
            running = false;
        }

        /**
         * Posts the full page text and shows the bouncing next arrow, so a tap during typing
         * reveals the whole page at once.
         */
        void stopCurrentStep() {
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

        private void shake() {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            next_icon.startAnimation(shake);
        }
    }

}
