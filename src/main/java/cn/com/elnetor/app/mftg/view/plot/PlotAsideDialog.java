/*
 * Shows narration entries in a bottom-anchored dialog, one page at a time, with typewriter text,
 * the speaker's name and avatar, and optional voice. setAsideData splits each entry into pages of
 * at most four lines; the pages of one entry share an id. It then renders the current page through
 * canShowText. A tap on the dialog moves forward. A tap on the top triangle moves back one page,
 * and to that entry's first page when the step crosses into another entry. While text is still
 * typing, either tap just completes it. canShowText returns false past either end, and the caller
 * then dismisses.
 */
package cn.com.elnetor.app.mftg.view.plot;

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
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.VoicePlayer;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class PlotAsideDialog extends Dialog {

    private ImageView aside_head, aside_head_2; // 头像
    private TextView aside_name; // 名称
    private TextView aside_says; // 说话
    private ImageView next_icon; // 下一个图标

    private int currentPage; // 当前页数
    private AsideInfo info; // 角色信息
    private AsideInfo lastInfo;//上次信息
    private List<AsideInfo> mAsideInfoList = new ArrayList<>(); // 角色展示的信息
    /**
     * Read by both click handlers; it is only assigned once a page has been rendered.
     */
    private TextThread textThread; // 文字显示线程
    private VoicePlayer voicePlayer; // 语音播放
    private final long myTripModelId;
    /**
     * Running counter stamped on pages; dismiss does not reset it, so ids keep growing across data
     * sets.
     */
    private int id=0;
    private int tripStyle;
    private RelativeLayout triangle_top_rl;

    public PlotAsideDialog(Context context, long myTripModelId, int tripStyle) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        this.tripStyle = tripStyle;
        initViews();
    }

    /**
     * Worker that reveals mInfo's content one more character every 35 ms, posting each prefix to
     * the UI thread. running is volatile because the click handlers read it on the main thread
     * while this thread clears it.
     */
    class TextThread extends Thread {
        volatile boolean running = true;

        AsideInfo mInfo;

        @Override
        public void run() {
            // With no entry there is nothing to type, so the thread exits without showing the next
            // icon.
            if (mInfo == null) {
                running = false;
                return;
            }
            try {
                // For "abc" it posts "a", "ab", then "abc", taking about 105 ms. Empty content
                // skips the loop and goes straight to the final full text.
                for (int i = 1; i <= mInfo.getContent().length(); i++) {
                    if (!running) {
                        break;
                    }
                    final String s = mInfo.getContent().substring(0, i);
                    aside_says.post(() -> {
                        aside_says.setText(s);
                    });
                    Thread.sleep(35);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on normal end, on a stop request and after an interruption, so the full text
            // and the next icon always appear when typing ends.
            stopCurrentStep();
            running = false;
        }

        /**
         * Called from the main thread by a tap or from the worker at the end. The UI changes are
         * posted to aside_says, so they run on the UI thread either way.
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
            Animation shake =
                    AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            next_icon.startAnimation(shake);
        }
    }


    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_plot_aside, null);
        setContentView(rootView);
        aside_head = rootView.findViewById(R.id.aside_head);
        aside_head_2 = rootView.findViewById(R.id.aside_head_2);
        aside_name = rootView.findViewById(R.id.aside_name);
        aside_says = rootView.findViewById(R.id.aside_says);
        next_icon = rootView.findViewById(R.id.next_icon);
        triangle_top_rl = findViewById(R.id.triangle_top_rl);

        // Back tap. On page 0 nothing happens. With page ids [0,0,1,1], going back from page 3 (id
        // 1) lands on page 2. Going back from page 2 reaches page 1 (id 0), which differs from the
        // shown id, so it jumps to page 0.
        findViewById(R.id.triangle_top_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                    return;
                }
                if (currentPage > 0) {
                    currentPage--;
                    //上一页属于另一条旁白时，跳到那条旁白的第一页
                    int id = mAsideInfoList.get(currentPage).getId();
                    if (id != info.getId()) {
                        for (AsideInfo info : mAsideInfoList) {
                            if (info.getId() == id) {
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
        });
        // Forward tap. Stepping past the last page makes canShowText return false, which closes
        // the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textThread.running) {
                    textThread.stopCurrentStep();
                    return;
                }
                currentPage++;
                if (!canShowText(currentPage)) {
                    dismiss();
                }
            }
        });

        // Width is 0.904 of ScreenUtils.getScreenWidth(), capped at maxWidth. The text box uses that width and 0.463 of
        // it as height, e.g. 900 gives 416.
        int w = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int maxWidth = XPopupUtils.dp2px(getContext(), 436 - 8);
        // 设置窗体
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the dialog to the bottom of the screen and dims what is behind it to 70%.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.dimAmount = 0.7f;
        lp.width = Math.min(w, maxWidth);
        dialogWindow.setAttributes(lp);

        ViewSizeUtil.setSize(aside_says, Math.min(w, maxWidth), (int) (Math.min(w, maxWidth) * 0.463));
        ViewSizeUtil.setMargins("RelativeLayout", triangle_top_rl, 0, 8, 0, 0);
        // Only trip style 1 applies the loaded skin's backgrounds, icons and text styles; other
        // styles keep the layout's defaults.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(aside_says, skinBean.getCommonUi().getAsideUi().getTalkTextBacPath());
            SkinResourceLoader.setSkinBackground(aside_name, skinBean.getCommonUi().getAsideUi().getPersonTextBacPath());
            SkinResourceLoader.setSkinBackground(triangle_top_rl, skinBean.getCommonUi().getAsideUi().getUpIconPath());
            SkinResourceLoader.setSkinImage(next_icon, skinBean.getCommonUi().getAsideUi().getDownIconPath());
            SkinResourceLoader.applySkinTextStyle(aside_name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), skinBean.getCommonUi().getAsideUi().getPersonText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(aside_says, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), skinBean.getCommonUi().getAsideUi().getTalkText().getTextColor());
        }
    }

    /**
     * Drops all pages and resets to page 0, and stops and frees the voice. info, lastInfo and the
     * id counter are kept, so a later data set continues from the old ids.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mAsideInfoList != null) {
            mAsideInfoList.clear();
        }
        mAsideInfoList = null;
        currentPage = 0;
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses the voice when the window loses focus and resumes it when focus returns. It does
     * nothing if no player exists or the player was released.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (voicePlayer == null || voicePlayer.isReleased()) {
            return;
        }
        if (!hasFocus && voicePlayer.isPlaying()) {
            voicePlayer.pause();
        } else if (hasFocus && !voicePlayer.isPlaying()) {
            voicePlayer.resume();
        }
    }
    /**
     * 设置旁白信息
     *
     * @param list 旁白信息列表
     */
    public void setAsideData(List<AsideInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (AsideInfo info : list) {
            parserAside(info);
            id++;//同一条旁白可能被拆成多页，这些页共用一个id
        }
        canShowText(currentPage);
    }

    /**
     * Cuts content into pages at a width of screen width minus 66 dp. Each pass measures how many
     * characters fit in four lines, stores that prefix as a page carrying the entry's name, avatar
     * and voice URL, and removes it. The loop repeats until nothing is left. For 250 characters
     * with 100 per page, this gives pages of 100, 100 and 50. Null or empty content yields a
     * single empty page.
     */
    private void parserAside(AsideInfo info0) {
        if (info0 == null) {
            return;
        }
        String content = info0.getContent();
        int canShowTextLength;
        //一页正文的最大宽度
        int w = DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 16 + 17 + 33);
        //每循环一次算出一页正文 直到整段 content 全部切割为整数页
        do {
            //获取一页的正文
            canShowTextLength = calcAsideShowTextNumberInOnePage(content, aside_says.getPaint(), w);
            if (content == null) {
                content = "";
            }
            String c0 = canShowTextLength < content.length() ? content.substring(0,
                    canShowTextLength) : content;
            String videoUrl = info0.getVoiceUrl();
            String image = info0.getAvatar();
            AsideInfo info = new AsideInfo(info0.getName(), image, c0, videoUrl);
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            info.setId(id);
            mAsideInfoList.add(info);
            content = content.substring(canShowTextLength);
        } while (content.length() > 0);
    }

    /**
     * 计算一页最多显示的字数（最多4行）
     * @param text 字符串
     * @param textPaint paint
     * @param maxWidth 最大宽度
     * @return 显示的字数
     */
    private int calcAsideShowTextNumberInOnePage(String text, TextPaint textPaint, int maxWidth) {
        if (text == null || "".equals(text)) {
            return 0;
        }
        StaticLayout staticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f,
                0.0f, false);
        int lastLineNumber = staticLayout.getLineCount()-1;
        if (lastLineNumber > 3) {
            return staticLayout.getLineEnd(3);
        } else {
            return staticLayout.getLineEnd(lastLineNumber >= 0 ? lastLineNumber : 0);
        }
    }

    /**
     * The back triangle is hidden on page 0 and shown on any other page, even one that then fails
     * validation. The method returns false for a negative page, a missing list, a page past the
     * end or a null entry; otherwise it renders the page and returns true.
     */
    private boolean canShowText(int page) {
        if(page==0){
            triangle_top_rl.setVisibility(View.GONE);
        }else {
            triangle_top_rl.setVisibility(View.VISIBLE);
        }
        // 页码是否有效
        if (page < 0) {
            return false;
        }
        // 当前数据是否为空
        if (mAsideInfoList == null) {
            return false;
        }
        // 当前查看页面是否出框
        if (page >= mAsideInfoList.size()) {
            return false;
        }
        currentPage = page;
        AsideInfo current = mAsideInfoList.get(page);
        if (current == null) {
            return false;
        }

        // Voice starts only when the entry id changes, so a multi-page entry plays once. Paging
        // within one entry leaves the voice alone, while crossing back into an earlier entry plays
        // it again.
        boolean shouldPlay = info == null || info.getId() != current.getId();

        info = current;
        if (shouldPlay) {
            String voice = current.getVoiceUrl();
            if (voice != null && !"null".equals(voice) && !"".equals(voice)) {
                //开始播放音频
                if (tripStyle == 1) {
                    // Trip styles 1, 2 and 3 route the voice through their own activity's caching
                    // proxy. Any other style passes the raw voice URL unchanged.
                    voice = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voice, null, -1));
                } else if (tripStyle == 2) {
                    voice = TraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voice, null, -1));
                } else if (tripStyle == 3) {
                    voice = GrabTraceActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voice, null, -1));
                }

                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer();
                }
                voicePlayer.play(getContext(), voice);
            } else if (voicePlayer != null) {
                voicePlayer.release();
                voicePlayer = null;
            }
        }

        // The next icon stays hidden until typing ends, when stopCurrentStep shows it.
        next_icon.clearAnimation();
        next_icon.setVisibility(View.GONE);
        // If there is a previous page and the avatars match, or either avatar is null, only the
        // typing restarts and the avatar views stay as they are. Otherwise a changed avatar hides
        // aside_head and shows aside_head_2, and the first page shows aside_head. Both images
        // receive the current avatar, with invalid_avatar used when it is empty.
        if (lastInfo != null && (lastInfo.getAvatar() == null || current.getAvatar() == null || lastInfo.getAvatar().equals(current.getAvatar()))) {
            textThread = new TextThread();
            textThread.mInfo = current;
            textThread.start();
            lastInfo = current;
        } else {
            if (lastInfo != null) {
                aside_head.setVisibility(View.GONE);
                aside_head_2.setVisibility(View.VISIBLE);
            } else {
                aside_head.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(current.getAvatar())) {
                CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
            } else {
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head, CommonUtil.getImagePath(current.getAvatar(), null, -1), 0, 0, 0);
            }
            if (lastInfo != null) {
                textThread = new TextThread();
                textThread.mInfo = current;
                textThread.start();
                lastInfo = current;
                if (TextUtils.isEmpty(current.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(current.getAvatar(), null, -1), 0, 0, 0);
                }
            } else {
                if (TextUtils.isEmpty(current.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(current.getAvatar(), null, -1), 0, 0, 0);
                }
                textThread = new TextThread();
                textThread.mInfo = current;
                textThread.start();
                lastInfo = current;
            }
        }

        // The name label is shown only when the entry has a non-empty name.
        if (!TextUtils.isEmpty(current.getName())) {
            aside_name.setText(current.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else {
            aside_name.setVisibility(View.GONE);
        }

        return true;
    }
}
