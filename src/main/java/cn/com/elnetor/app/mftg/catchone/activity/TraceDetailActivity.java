/*
 * Shows the detail screen for one hunt, built from a JSON string passed in the "data" intent
 * extra, and decides whether the user may go on to CampSelectionActivity. onCreate calls initView
 * to read the extras, start a title-flicker loop and load the animated background, then calls
 * requestData to parse the JSON, reject entries with no duration and style the enter button by
 * start time. The startTime and mCreatedType fields are shared between requestData and onClick,
 * and onClick repeats the time check itself. Background music is created or resumed in onResume,
 * paused in onPause and released in onDestroy, along with the timer and the flicker loop.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.XsjcWebActivity;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timer.CountdownTimer;
import timer.OnCountDownTimerListener;

import com.lxj.xpopup.XPopup;

public class TraceDetailActivity extends BaseActivity implements View.OnClickListener {
    private MediaPlayer mPlayer;
    private RelativeLayout enter;//进入游戏

    private LinearLayout cancelLl;//取消按钮
    private LinearLayout xsjc_ll;//新手须读

    private TextView title;
    /**
     * Raw JSON string from the "data" extra; requestData parses it and onClick forwards it
     * unchanged to CampSelectionActivity.
     */
    private String data;
    private ImageView bac, trace_detail_bac_iv;
    private ImageView bacTran;
    private long tripId;
    private CountdownTimer startGameTimer;
    /**
     * The "startTime" string from the JSON; onClick converts it from UTC to local again on each
     * click, so the gate uses the time of that click.
     */
    private String startTime;
    /**
     * Defaults to 1 when the extra is absent; only the value 0 turns on the start-time gate in
     * requestData and onClick.
     */
    private int mCreatedType;//从哪跳转到寻宝详情界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_detail);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Needed for scanResultEvent to be delivered; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // A second ImmersionBar setup that asks for a dark status-bar font after the light-font
        // request above; being the later init, its setting is the one applied last.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        bac = findViewById(R.id.bac);
        trace_detail_bac_iv = findViewById(R.id.trace_detail_bac_iv);

        bacTran = findViewById(R.id.bacTran);
        title = findViewById(R.id.title);
        enter = findViewById(R.id.enter);

        cancelLl = findViewById(R.id.cancelLl);

        xsjc_ll = findViewById(R.id.xsjc_ll);
        enter.setOnClickListener(this);
        trace_detail_bac_iv.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        // initView must run first, because it fills data and mCreatedType, which requestData
        // reads.
        initView();
        requestData();
    }

    /**
     * Indexed by (int)(Math.random() * 3), which is always 0, 1 or 2 because Math.random() is
     * below 1; for example 0.95 * 3 = 2.85 gives index 2 and alpha 0.9.
     */
    float[] alpha = {0.7f, 0.8f, 0.9f};

    //每50毫秒随机改变标题透明度
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            title.setAlpha(alpha[(int) (Math.random() * 3)]);
            // Each handled message posts exactly one successor, so the single message from
            // initView keeps one loop alive until onDestroy removes pending messages.
            handler.sendEmptyMessageDelayed(1, 50);
        }
    };


    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getStringExtra("data");
            mCreatedType = intent.getIntExtra("mCreatedType", 1);
        }
        // Starts the flicker loop; sending only one message here keeps a single chain of messages.
        handler.sendEmptyMessage(1);
        Glide.with(this).asGif().centerCrop().load(R.drawable.trace_bac).into(bac);

    }

    private void requestData() {
        JSONObject json = null;
        try {
            // Malformed JSON lands in the catch below, leaving tripId and startTime unset and the
            // enter button with its layout background.
            json = new JSONObject(data);
            int etime = json.optInt("etime");
            // optInt returns 0 for a missing key, so a missing, zero or negative etime hides the
            // enter button and closes the screen after the popup has shown for 5000 ms.
            if (etime <= 0) {
                enter.setVisibility(View.GONE);
                showOnlyContent(this, getString(R.string.trace_no_duration)).delayDismissWith(5000, this::finish);
                return;
            }

            tripId = json.optLong("id");
            startTime = json.optString("startTime");
            // The UTC string is converted to local time text first, then to epoch milliseconds for
            // comparison with the current time.
            long startTimeMillis = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTime));
            // Non-zero types always get the active button background, with no timer.
            if (mCreatedType != 0) {
                enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
            } else {
                //寻宝时间没到时显示灰色按钮,倒计时结束后恢复
                if (startTimeMillis > TimeUtils.getNowMills()) {
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                    // Runs for the time left until start; for example, a start 5 seconds away
                    // gives 5000 ms at 1000 ms ticks, and onFinish then switches to the active
                    // background. This only changes the look, since onClick checks the time again.
                    startGameTimer = new CountdownTimer(startTimeMillis - TimeUtils.getNowMills(), 1000);
                    startGameTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    //开启倒计时
                    startGameTimer.start();
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                } else {
                    enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a confirm popup with an empty title and hides its button row so only the text shows;
     * back press and outside touches do not close it, so the caller must dismiss it, here through
     * delayDismissWith on the returned view.
     */
    private BasePopupView showOnlyContent(final Context context, String needContent) {
        // The width is 80% of ScreenUtils.getScreenWidth() and the height is a fixed 342.4 dp. Both offsets are 0.2533
        // of their own side, so a width of 800 gives offsetX 202.
        int dialogW = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogh = XPopupUtils.dp2px(context, 342.4f);
        ConfirmPopupView dialog = new XPopup.Builder(context)
                .hasShadowBg(false)
                .popupWidth(dialogW)
                .popupHeight(dialogh)
                .offsetX((int) (dialogW * 0.2533333333333333))
                .offsetY((int) (dialogh * 0.2533333333333333))
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", needContent, getString(R.string.cancel)
                        , getString(R.string.i_got_it), null, null, true,
                        R.layout.xpopup_common_only_content_dialog);
        dialog.show();
        RelativeLayout relativeLayout = (RelativeLayout) dialog.getRootView().findViewById(R.id.dialog_bac);
        relativeLayout.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        TextView dialogContent = (TextView) dialog.getRootView().findViewById(R.id.tv_content);

        // Side margins are 10% of the shorter popup side in integer math: a 600 px width and 900
        // px height give mWidth 600 and margins 30 * 600 / 300 = 60.
        int mWidth = Math.min(dialogW, dialogh);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContent.getLayoutParams();
        params.leftMargin = 30 * mWidth / 300;
        params.rightMargin = 30 * mWidth / 300;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogContent.setLayoutParams(params);

        LinearLayout bottomLl = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl);
        bottomLl.setVisibility(View.GONE);
        return dialog;
    }


    /**
     * This callback and the two below only pass through to BaseActivity.
     */
    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);

    }

    @Override
    public void onRequest(String requestUrl, boolean started, boolean silent) {
        super.onRequest(requestUrl, started, silent);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (startGameTimer != null) {
            // Cancelling stops onFinish from touching the button after the screen is destroyed.
            startGameTimer.cancel();
        }
        stopPlayFromRawFile();
        // Removing all pending messages ends the flicker loop, since nothing else reposts it.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses a playing player; onResume continues it with start().
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds and starts a looping player from the raw track; later resumes
        // restart the existing, paused one.
        if (mPlayer == null) {
            try {
                mPlayer = new MediaPlayer();
                AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.trace_bgm);
                try {
                    mPlayer.setDataSource(
                            fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(),
                            fileDescriptor.getLength());
                    fileDescriptor.close();
                    if (!mPlayer.isPlaying()) {
                        mPlayer.prepare();
                        mPlayer.start();
                        mPlayer.setLooping(true);
                    }
                } catch (IOException e) {
                    // Dropping the player on IOException lets the next onResume try to build it
                    // again.
                    mPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mPlayer.start();
        }
    }

    /**
     * Stops only when playing, then releases; nulling the field means a later onResume would build
     * a fresh player.
     */
    private void stopPlayFromRawFile() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        mPlayer = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xsjc_ll:
                String url;
                // Picks the Chinese or English guide page from the current locale and passes it to
                // XsjcWebActivity under "url_key".
                if (LocaleUtils.isChinese()) {
                    url = "https://www.guide-host.example/app/www/userguide.html";
                } else {
                    url = "https://www.guide-host.example/app/www/userguide_en.html";
                }
                startActivity(new Intent(this, XsjcWebActivity.class).putExtra("url_key", url));
                break;
            case R.id.cancelLl:
                finish();
                break;
            case R.id.enter:
            case R.id.trace_detail_bac_iv:
                //防止连续点击重复打开界面
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // Played on every accepted click, including ones that only show the not-started
                // toast.
                SoundManager.getInstance(this).playSound(1);
                // Recomputed at click time, so entry depends on the current clock and not on
                // whether the countdown has finished.
                long startTimeMillis = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTime));
                // Non-zero types skip the time check and open camp selection at once, forwarding
                // data and mCreatedType.
                if (mCreatedType != 0) {
                    Intent intent = new Intent(this, CampSelectionActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("mCreatedType", mCreatedType);
                    startActivity(intent);
                } else {
                    //寻宝时间没到,点击后提示"寻宝活动尚未开始"
                    if (startTimeMillis > TimeUtils.getNowMills()) {
                        XToastUtil.showTraceTextToast(this, getString(R.string.event_not_started_yet));
                    } else {
                        Intent intent = new Intent(this, CampSelectionActivity.class);
                        intent.putExtra("data", data);
                        intent.putExtra("mCreatedType", mCreatedType);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; it closes this screen when a CampSelectionFinshEvent is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
