/*
 * Shows narration lines one page at a time in a bottom dialog. setAsideData splits each incoming
 * AsideInfo into pages of at most four wrapped lines, measured with the aside_says paint, and all
 * pages of one source get the same id. canShowText shows a page: it starts the voice when the id
 * changes, swaps the avatar views and starts a TextThread. That thread types the text out, then
 * after the voice length (or 500 ms) advances currentPage on the main thread, and the dialog
 * dismisses once canShowText finds no page. dismiss stops typing, drops the pages and releases the
 * voice player.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.VoicePlayer;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class ReviewAsideDialog extends Dialog {

    /**
     * Pages in display order, each holding at most four lines of one source's content; set to null
     * by dismiss and recreated by parserAside.
     */
    private List<AsideInfo> mAsideInfoList = new ArrayList<>();

    private int currentPage;
    private ImageView aside_head, aside_head_2;
    private TextView aside_name, aside_says;
    private ImageView next_icon;
    private RelativeLayout triangle_top_rl;

    /**
     * Page whose voice was last handled; its id is compared with the next page so the voice is
     * restarted only when the id changes.
     */
    private AsideInfo info;
    /**
     * Page shown before the current one; it stays null until the first page is shown, which
     * selects the first-page branch of the avatar logic.
     */
    private AsideInfo lastInfo;
    private TextThread textThread;
    private VoicePlayer voicePlayer;
    /**
     * Passed to ImageCacheUtils with every avatar load.
     */
    private final long myTripModelId;
    /**
     * Id stamped on new pages; raised once per source after parsing, so every page split from one
     * source carries the same value.
     */
    private int id = 0;
    /**
     * 0 routes voice URLs through the GameNewActivity proxy and 1 through the GameReviewActivity
     * proxy; the first constructor leaves it at 0.
     */
    private int flag=0;

    public ReviewAsideDialog(Context context, long myTripModelId, boolean isCancelable) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        setCancelable(isCancelable);
        initViews();
    }
    public ReviewAsideDialog(Context context, long myTripModelId,int flag,boolean isCancelable) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId = myTripModelId;
        this.flag=flag;
        setCancelable(isCancelable);
        initViews();
    }

    /**
     * 根据Textview(宽度一定的情况下) 和 text返回一页(最多4行)显示文字的个数
     */
    private int calcAsideShowTextNumberInOnePage(String str, TextPaint paint, int width) {
        //创建StaticLayout对象
        //StaticLayout为Android 提供的一个系统API
        int index = 0;
        if(str==null || "".equals(str)){
            return index;
        }

        StaticLayout layout = new StaticLayout(str, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Index of the last line, not the count: text wrapping to 6 lines gives 5 and is cut at
        // getLineEnd(3), after the fourth line, while 2 lines give 1 and getLineEnd(1) returns the
        // whole text.
        int lineCount = layout.getLineCount()-1;

        if(lineCount>3){
            //返回需要显示的文字个数
            index = layout.getLineEnd(3);
        }else{
            if(lineCount>=0){
                index = layout.getLineEnd(lineCount);
            }else{
                 index = layout.getLineEnd(0);
            }
        }
        return index;
    }
    private boolean canShowText(int page) {
        //隐藏三角
        if (0 == page) {
            triangle_top_rl.setVisibility(View.GONE);
        } else {
            triangle_top_rl.setVisibility(View.GONE);
        }
        // A false result means no page is left; the advance scheduled by TextThread then calls
        // dismiss.
        if (page < 0) return false;
        if (mAsideInfoList == null) return false;
        if (page >= mAsideInfoList.size()) return false;

        this.currentPage = page;
        final AsideInfo curInfo = mAsideInfoList.get(page);
        if (curInfo == null) return false;

        // Pages split from one source share its id, so its voice starts on the first page and
        // keeps playing through the later pages instead of restarting.
        if (this.info == null || this.info.getId() != curInfo.getId()) {
            // 是新的一句
            String voicePath = curInfo.getVoiceUrl();
            // The literal string "null" is also treated as no voice. If flag is neither 0 nor 1,
            // the URL is played as stored.
            if (voicePath != null && !"null".equals(voicePath) && !"".equals(voicePath)) {
                if(flag==0){
                    voicePath = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath,null,-1));
                }else if(flag==1){
                    voicePath = GameReviewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath,null,-1));
                }
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer();
                }
                voicePlayer.play(getContext(), voicePath);
            } else {
                // Without a voice the player is released and nulled, so onWindowFocusChanged has
                // nothing to resume and the next voiced sentence creates a new player.
                if (voicePlayer != null) {
                    voicePlayer.release();
                    voicePlayer = null;
                }
            }
        }
        this.info = curInfo;

        // The next arrow stays hidden while the page types; only stopCurrentStep shows it again.
        next_icon.clearAnimation();
        next_icon.setVisibility(View.INVISIBLE);

        // Example: the first page, with avatar A, takes the else branch because lastInfo is null,
        // shows aside_head and loads A into both heads. A later page with A, or with a null avatar
        // on either side, only starts typing. A page with B hides aside_head, shows aside_head_2
        // and loads B into both. An empty but non-null avatar loads invalid_avatar.
        if (lastInfo != null && (lastInfo.getAvatar() == null || curInfo.getAvatar() == null || lastInfo.getAvatar().equals(curInfo.getAvatar()))) {
            // 不切换显示大图标
            textThread = new TextThread();
            textThread.mInfo = curInfo;
            textThread.start();
            lastInfo = curInfo;
        } else {
            if (lastInfo != null) {
                // 将2层图片反转
                aside_head.setVisibility(View.GONE);
                aside_head_2.setVisibility(View.VISIBLE);
            } else {
                aside_head.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(curInfo.getAvatar())) {
                CommonUtil.showLocalImage(getContext(), aside_head, R.drawable.invalid_avatar);
            } else {
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head, CommonUtil.getImagePath(curInfo.getAvatar(),null,-1), 0, 0, 0);
            }

            if (lastInfo != null) {
                textThread = new TextThread();
                textThread.mInfo = curInfo;
                textThread.start();
                lastInfo = curInfo;
                if (TextUtils.isEmpty(curInfo.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(curInfo.getAvatar(),null,-1), 0, 0, 0);
                }
            } else {
                if (TextUtils.isEmpty(curInfo.getAvatar())) {
                    CommonUtil.showLocalImage(getContext(), aside_head_2, R.drawable.invalid_avatar);
                } else {
                    ImageCacheUtils.loadCachedImageWithRadius(getContext(), myTripModelId, aside_head_2, CommonUtil.getImagePath(curInfo.getAvatar(),null,-1), 0, 0, 0);
                }
                textThread = new TextThread();
                textThread.mInfo = curInfo;
                textThread.start();
                lastInfo = curInfo;
            }
        }

        // The name label is hidden for pages with an empty name.
        if (!TextUtils.isEmpty(curInfo.getName())) {
            aside_name.setText(curInfo.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else {
            aside_name.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Appends pages to any already loaded, then shows the current page unless pages were already
     * loaded and showing. An empty or null list changes nothing.
     */
    public void setAsideData(List<AsideInfo> mAsideInfoList) {
        if (mAsideInfoList == null || mAsideInfoList.isEmpty()) return;
        // When pages are already showing, the running TextThread chain reaches the appended pages
        // through currentPage, so no new page is started here.
        boolean idle = this.mAsideInfoList == null || this.mAsideInfoList.isEmpty();
        for (AsideInfo info : mAsideInfoList) {

            parserAside(info);
            // Raised after each source, so that source's pages share the id that canShowText uses
            // to detect a new sentence.
            id++;
        }
        if (idle) {
            canShowText(currentPage);
        }
    }

    private void parserAside(AsideInfo source) {
        if (source == null) return;
        // Pages are measured at the screen width minus 66dp, capped at the text area of the
        // aside_says view, using the aside_says paint.
        int viewWidth = Math.min((int) (ScreenUtils.getScreenWidth() * 0.904), XPopupUtils.dp2px(getContext(), 428));
        int showTextWidth = Math.min(DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66),
                viewWidth - aside_says.getTotalPaddingLeft() - aside_says.getTotalPaddingRight());

        // Example: content wrapping to 10 lines becomes three pages of 4, 4 and 2 lines. Each page
        // copies the name, avatar, voice URL and current id.
        String text = source.getContent();
        do {
            int showTextNumberInOnePage = calcAsideShowTextNumberInOnePage(text, aside_says.getPaint(), showTextWidth);
            // Null or empty content measures to 0 and yields exactly one empty page before the
            // loop ends.
            if (text == null) text = "";
            String show = showTextNumberInOnePage < text.length() ? text.substring(0, showTextNumberInOnePage) : text;

            String voiceUrl = source.getVoiceUrl();

            String head = source.getAvatar();

            AsideInfo temp = new AsideInfo(source.getName(), head, show, voiceUrl);
            if (mAsideInfoList == null) {
                mAsideInfoList = new ArrayList<>();
            }
            temp.setId(id);
            mAsideInfoList.add(temp);
            // The rest is measured again from its first character, so each page wraps as if it
            // started the text.
            text = text.substring(showTextNumberInOnePage);
        } while (text.length() > 0);

    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_aside, null);

        setContentView(view);
        aside_head = findViewById(R.id.aside_head);
        aside_head_2 = findViewById(R.id.aside_head_2);
        aside_name = findViewById(R.id.aside_name);
        aside_says = findViewById(R.id.aside_says);
        next_icon = findViewById(R.id.next_icon);
        triangle_top_rl = findViewById(R.id.triangle_top_rl);

        next_icon.setVisibility(View.INVISIBLE);
        //宽度比例0.904
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int aSize = XPopupUtils.dp2px(getContext(), 428);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        lp.dimAmount = 0.7f;
        // parserAside repeats this width formula to measure pages, so both must change together or
        // pages will not fit aside_says.
        lp.width = Math.min(width, aSize);
        win.setAttributes(lp);
        // 弹窗的宽度取屏幕宽度比例和428dp的最小值
        ViewSizeUtil.setSize(aside_says, Math.min(width, aSize), (int) (Math.min(width, aSize) * 0.463));
        // 三角的上边距
        ViewSizeUtil.setMargins("RelativeLayout", triangle_top_rl, 0, 8, 0, 0);
        // parserAside measures with the paint of aside_says, so any styling applied here that
        // changes font or size also changes where text splits into pages.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(aside_says, skinBean.getCommonUi().getAsideUi().getTalkTextBacPath());
        SkinResourceLoader.setSkinBackground(aside_name, skinBean.getCommonUi().getAsideUi().getPersonTextBacPath());
        SkinResourceLoader.setSkinBackground(triangle_top_rl, skinBean.getCommonUi().getAsideUi().getUpIconPath());
        SkinResourceLoader.setSkinImage(next_icon, skinBean.getCommonUi().getAsideUi().getDownIconPath());
        SkinResourceLoader.applySkinTextStyle(aside_name, skinBean.getCommonUi().getAsideUi().getPersonText().getTextType(), skinBean.getCommonUi().getAsideUi().getPersonText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(aside_says, skinBean.getCommonUi().getAsideUi().getTalkText().getTextType(), skinBean.getCommonUi().getAsideUi().getTalkText().getTextColor());

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the typing loop; the thread still posts its delayed advance afterwards.
        if (textThread != null) {
            textThread.running = false;
        }
        if (mAsideInfoList != null) {
            mAsideInfoList.clear();
        }
        // With the list null, an advance still pending from a TextThread finds no page in
        // canShowText and calls dismiss instead of showing text.
        mAsideInfoList = null;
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
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pauses the voice while another window has focus and resumes it when focus returns and
        // the player is not playing.
        if(voicePlayer != null && !voicePlayer.isReleased()) {
            if(!hasFocus && voicePlayer.isPlaying()) {
                voicePlayer.pause();
            } else if(hasFocus && !voicePlayer.isPlaying()) {
                voicePlayer.resume();
            }
        }
    }

    /**
     * Types one page on a background thread. It posts each growing prefix to aside_says every 35
     * ms, then schedules the next page on the main looper.
     */
    class TextThread extends Thread {
        AsideInfo mInfo;
        /**
         * Written from the main thread by dismiss and stopCurrentStep and read by this thread's
         * loop, hence volatile.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            if (mInfo == null) return;
            String voicePath = mInfo.getVoiceUrl();
            if(flag==0){
                voicePath = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath,null,-1));
            }else if(flag==1){
                voicePath = GameReviewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(voicePath,null,-1));
            }
            // Reading the duration blocks this thread. Every page of a voiced source reads the
            // same clip, so each of its pages waits the full clip length.
            long duration = getMp3DurationUsingFFmpeg(voicePath);
            // An unreadable duration gives 0, which falls back to a 500 ms pause between pages.
            long delay = duration == 0 ? 500 : duration;
            try {
                // Content built by parserAside is never null. A 40-character page takes about 1400
                // ms to type.
                for (int i = 1; i <= mInfo.getContent().length(); i++) {
                    if (!running) break;
                    String substring = mInfo.getContent().substring(0, i);
                    // Each iteration captures its own prefix; setText is posted because views may
                    // only be changed on the UI thread.
                    aside_says.post(() -> aside_says.setText(substring));
                    Thread.sleep(35);
                }
            }catch (Exception e){ e.printStackTrace();}


            // The wait starts after typing ends: 40 characters with a 3000 ms clip show the next
            // page about 4400 ms after this one began.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                currentPage++;
                if (!canShowText(currentPage)) {
                    dismiss();
                }
            },delay);

        }

        private void shake(){
            // shake
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);
            next_icon.startAnimation(animation);
        }

        /**
         * Stops typing, then on the UI thread shows the whole page and reveals the shaking next
         * arrow. run still schedules the normal advance after its loop exits.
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
    }

    /**
     * Returns the METADATA_KEY_DURATION value in milliseconds, or 0 on any failure. A missing
     * value makes Long.parseLong(null) throw NumberFormatException, which is caught. The retriever
     * is released in every case.
     */
    private long getMp3DurationUsingFFmpeg(String mp3FilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(mp3FilePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
        return duration;
    }
}
