/*
 * Shows a narrator's lines in a dialog pinned to the bottom of the window, one page at a time,
 * with a typewriter effect and optional voice playback. setAsideData splits each entry's text into
 * pages of at most four measured lines. canShowText shows a page, reloads the voice only when the
 * page's id differs from the page shown before, and starts a TextThread. That thread types the
 * text through posts to the UI thread and, after the voice duration, moves to the next page or
 * dismisses the dialog. A tap either finishes the current page at once or advances, and dismiss
 * stops typing, drops the pages and releases the player.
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
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.util.AudioPlayer;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomAsideDialog extends Dialog
{
    private AudioPlayer voicePlayer;
    private ImageView aside_head; // 解说员头像
    private ImageView aside_head_2; // 解说员头像
    private TextView aside_name;  // 解说员名字
    private TextView aside_says;  // 解说员话语
    private RelativeLayout asideRl;  //解说员布局
    private ImageView xhbhIv;
    /**
     * canShowText compares this page's id with the next page's id to decide whether the voice must
     * be reloaded.
     */
    private AsideInfo info; // 当前解说信息
    private AsideInfo lastInfo; // 当前解说信息
    /**
     * Only the thread stored here may auto-advance; older threads see a mismatch and do nothing
     * when their delay ends.
     */
    private TextThread textThread; // 文字出现线程
    private RelativeLayout triangle_top_rl;  //上箭头控件
    private List<AsideInfo> mAsideInfoList = new ArrayList<>(); // 解说数据
    /**
     * canShowText stores it only after a bounds check, but tap and auto-advance increment it
     * first, so it can run one past the last index just before the dialog dismisses.
     */
    private int currentPage; // 当前页数 用来标示 mAsideInfoList 下标的位置, 从0开始
    /**
     * Counter stamped on every page cut from one source entry; it rises by one per entry in
     * setAsideData and is never reset, so pages of one entry share an id and later calls keep
     * counting on.
     */
    private int id=0;
    private final long myTripModelId;
    /**
     * initViews runs in the constructor, so the views and the window width are ready before
     * setAsideData measures pages against aside_says.
     */
    public BottomAsideDialog(Context context, long myTripModelId, boolean cancelable) {
        super(context, R.style.CustomeDialog);
        this.myTripModelId=myTripModelId;
        setCancelable(cancelable);
        initViews();
    }

    /**
     * 设置解说信息
     */
    public void setAsideData(List<AsideInfo> asideInfoList)
    {
        // Null or empty input leaves the stored pages and the shown page untouched.
        if(asideInfoList==null || asideInfoList.isEmpty()){
            return;
        }
        for (AsideInfo info : asideInfoList)
        {
            parserAside(info);
            id=id+1;
        }
        // Shows the page at currentPage, which is 0 for a fresh dialog; if pages were already
        // added, the current page is shown and typed again.
        canShowText(currentPage);
    }

    class TextThread extends Thread {
        /**
         * Volatile because the UI thread clears it in stopCurrentStep or dismiss while this thread
         * reads it. Finishing the loop normally leaves it true, so a tap after typing ends still
         * goes to stopCurrentStep first, and only the next tap advances.
         */
        volatile boolean running = true;
        AsideInfo mInfo;

        @Override
        public void run() {
            if(mInfo==null){
                return;
            }
            String path = CommonUtil.getImagePath(mInfo.getVoiceUrl(), null, -1);
            // The voice length in milliseconds sets how long the finished page stays; reading it
            // here keeps the file access off the UI thread.
            long duration = getMp3DurationUsingFFmpeg(path);
            // 0 comes back for an unreadable source, so such pages still wait 500 ms.
            if(duration == 0){
                duration = 500;
            }
            try
            {
                // Grows the shown prefix by one character every 35 ms, so 40 characters take about
                // 1.4 s; the loop ends early once running is cleared.
                for (int i = 1; i <= mInfo.getContent().length() && running; i++)
                {
                    final String s = mInfo.getContent().substring(0, i);
                    // Views may only be touched on the UI thread, so each prefix is posted to
                    // aside_says.
                    aside_says.post(()->aside_says.setText(s));
                    sleep(35);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // The wait starts after typing ends, so a 3000 ms voice on a 40-character page
            // advances about 4.4 s after the page appeared.
            handler.postDelayed(() -> {
                // A newer page has replaced this thread, so its pending advance is dropped and no
                // page is skipped.
                if (textThread != TextThread.this) {
                    return;
                }
                currentPage += 1;
                if(!canShowText(currentPage)){
                    dismiss();
                }
            }, duration);
        }

        /**
         * Called only from the runnable posted in stopCurrentStep, which keeps the animation on
         * the UI thread.
         */
        private void shake(){
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim_updown);//加载动画资源文件
            next_icon.startAnimation(shake); //给组件播放动画效果
        }

        /**
         * Called from the tap handler; it halts typing, shows the whole page and reveals the
         * shaking next icon. run() still posts the delayed auto-advance once it leaves its loop.
         */
        void stopCurrentStep()
        {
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

    private ImageView next_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a loaded voice that has not finished is paused when focus is lost, as on screen
        // lock, and resumed when focus returns.
        if (voicePlayer != null && !voicePlayer.isCompleted())
        {
            if (!hasFocus && voicePlayer.isPlaying()) // 锁屏 暂停语音播报
            {
                voicePlayer.pause();
            }
            else if (hasFocus && !voicePlayer.isPlaying())
            {
                voicePlayer.play();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the typing loop; if a pending auto-advance still fires, canShowText finds the list
        // null, returns false, and dismiss simply runs again.
        if(textThread!=null){
            textThread.running = false;
        }
        if(mAsideInfoList!=null){
            mAsideInfoList.clear();
        }
        // A null list makes canShowText return false from now on; parserAside creates a new list
        // if data is set again.
        mAsideInfoList=null;
        if(voicePlayer!=null){
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    // 解说员对白
    private boolean canShowText(int i)
    {

        // Both branches hide the arrow, so it stays hidden on every page.
        if(i == 0){
            triangle_top_rl.setVisibility(View.GONE);
        }else{
            triangle_top_rl.setVisibility(View.GONE);
        }
        if (i < 0)
        {
            return false;
        }
        if(mAsideInfoList==null){
            return false;
        }
        if(i >= mAsideInfoList.size()){
            return false;
        }
        // Stored only after the bounds checks, so a rejected index never becomes the current page.
        currentPage = i;
        AsideInfo aside = mAsideInfoList.get(i);
        if (aside != null)
        {
            // Pages cut from one entry share an id, so moving between them keeps the loaded voice
            // instead of loading it again.
            if (info == null || info.getId() != aside.getId())
            {
                //播放语音
                String voiceUrl = aside.getVoiceUrl();
                // Null, the text "null" and the empty string all count as no voice; then any
                // existing player is released and dropped.
                if(voiceUrl != null && !"null".equals(voiceUrl)
                        && !"".equals(voiceUrl)){
                    String path = CommonUtil.getImagePath(voiceUrl, null, -1);
                    if (voicePlayer == null)
                    {
                        voicePlayer = new AudioPlayer();
                    }
                    // One player is reused for every entry that has a voice.
                    voicePlayer.load(getContext(), path);
                }else{
                    if(voicePlayer!=null){
                        voicePlayer.release();
                        voicePlayer = null;
                    }
                }
            }
            info = aside;
            // Clears the shake and hides the next icon until stopCurrentStep shows it for this
            // page.
            next_icon.clearAnimation();
            next_icon.setVisibility(View.INVISIBLE);
            Glide.with(getContext())
                    .load(CommonUtil.getImagePath(aside.getAvatar(), null, -1))
                    .placeholder(R.mipmap.big_axz)
                    .error(R.mipmap.big_axz)
                    .into(aside_head);
            // The previous thread is not stopped here; replacing textThread only cancels its
            // pending auto-advance.
            TextThread t = new TextThread();
            t.mInfo = aside;
            t.start();
            textThread = t;
            lastInfo = aside;
        }else{
            return false;
        }
        if (aside != null && !TextUtils.isEmpty(aside.getName()))
        {
            aside_name.setText(aside.getName());
            aside_name.setVisibility(View.VISIBLE);
        } else
        {
            aside_name.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * 计算出本页的字数
     *
     */
    private int calcAsideShowTextNumberInOnePage(String shearContent, TextPaint paint, int width)
    {
        if (shearContent == null || "".equals(shearContent))
        {
            return 0;
        } else
        {
            StaticLayout staticLayout = new StaticLayout(shearContent, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            int textNumberInOneLineTopNo3 = 0;
            // h is the index of the last line. With more than four lines the page ends after the
            // fourth line (index 3), so six lines give getLineEnd(3). With four or fewer, the end
            // of the last line is the text's length, so the rest fits on one page; the guard
            // covers a layout with no lines.
            int h = staticLayout.getLineCount() - 1;
            if (h > 3)
            {
                textNumberInOneLineTopNo3 = staticLayout.getLineEnd(3);
            } else
            {
                textNumberInOneLineTopNo3 = staticLayout.getLineEnd((h >= 0 ? h : 0));
            }
            return textNumberInOneLineTopNo3;
        }
    }

    private void parserAside(AsideInfo info)
    {
        if(info==null){
            return;
        }
        // Measuring width is the screen width less 66 dp, capped at the text area of aside_says,
        // which initViews sizes to the dialog width capped at 428dp.
        int size = Math.min((int) (ScreenUtils.getScreenWidth() * 0.904), XPopupUtils.dp2px(getContext(), 428.0F));
        int asideWidth = Math.min(DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 66),
                size - aside_says.getTotalPaddingLeft() - aside_says.getTotalPaddingRight());
        String aContent = info.getContent();
        // Each pass cuts up to four measured lines from the front of the remaining text into a new
        // page, copying name, avatar and voice URL, until nothing is left. Null or empty content
        // still yields one page with empty text, because i is 0 and the body runs once.
        do
        {
            int i = calcAsideShowTextNumberInOnePage(aContent, aside_says.getPaint(), asideWidth);
            if(aContent==null){
                aContent = "";
            }
            String pageContent = aContent;
            if (i < aContent.length())
            {
                pageContent = aContent.substring(0, i);
            }
            String voicePath = info.getVoiceUrl();
            String naCon=info.getAvatar();
            AsideInfo aside = new AsideInfo(info.getName(), naCon, pageContent, voicePath);
            if(mAsideInfoList==null){
                mAsideInfoList = new ArrayList<>();
            }
            aside.setId(id);
            mAsideInfoList.add(aside);
            aContent = aContent.substring(i);
        } while (aContent.length() > 0);
    }
    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_bottom_game_aside, null);
        asideRl = (RelativeLayout) v.findViewById(R.id.asideRl);
        xhbhIv = (ImageView) v.findViewById(R.id.xhbhIv);
        setContentView(v);
        aside_head = (ImageView) v.findViewById(R.id.aside_head);
        aside_head_2 = (ImageView) v.findViewById(R.id.aside_head_2);
        aside_name = (TextView) v.findViewById(R.id.aside_name);
        aside_says = (TextView) v.findViewById(R.id.aside_says);
        next_icon = (ImageView) v.findViewById(R.id.next_icon);
        // Looked up through the dialog instead of v, which works because setContentView has
        // already run.
        triangle_top_rl = (RelativeLayout)findViewById(R.id.triangle_top_rl);
        next_icon.setVisibility(View.INVISIBLE);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While typing is marked running, a tap finishes the page at once; otherwise it
                // moves to the next page and dismisses past the last one.
                if (textThread.running)
                {
                    textThread.stopCurrentStep();
                } else
                {
                    currentPage = currentPage + 1;
                    if(!canShowText(currentPage)){
                        dismiss();
                    }
                }
            }
        });
        // The dialog width is 90.4% of the screen, capped at 428 dp; a 1080 px screen at density 3
        // gives min(976, 1284) = 976 px.
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int defaultDp = XPopupUtils.dp2px(getContext(), 428.0F);
        int size = Math.min(maxWidth, defaultDp);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置弹出的位置
        window.setGravity(Gravity.BOTTOM);
        lp.dimAmount = 0.7f;
        lp.width = size;
        this.getWindow().setAttributes(lp);

        // The text area matches the dialog width and is 0.32 of it tall, 312 px in that example;
        // parserAside measures pages against this width.
        ViewSizeUtil.setSize(aside_says, Math.min(maxWidth, defaultDp),
                (int) (Math.min(maxWidth, defaultDp) * 0.32));
        ViewSizeUtil.setMargins("RelativeLayout",triangle_top_rl,0,8,0,0);
    }

    /**
     * Reads the file's duration metadata in milliseconds. A missing key makes parseLong throw, and
     * that or any failure to open the source returns 0. The retriever is released in every case,
     * and anything thrown outside the inner try, such as by the constructor or release, is
     * rethrown unchanged through sneakyThrow.
     */
    private long getMp3DurationUsingFFmpeg(String mp3FilePath) {
        long milliseconds=0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mp3FilePath);

                // Get the duration of the audio file in milliseconds
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                milliseconds = Long.parseLong(durationStr);
            } catch (Exception e) {
                e.printStackTrace();
                milliseconds = 0;
            } finally {
                retriever.release();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return milliseconds;
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets the caller write throw, since the method never
        // returns.
        throw (T) thrown;
    }


    /**
     * The empty body means the back key never closes the dialog, even when it was built
     * cancelable; it still closes after the last page through a tap or the auto-advance.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

}
