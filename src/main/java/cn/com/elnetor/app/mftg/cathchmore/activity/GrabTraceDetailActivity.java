/*
 * Shows the detail screen for one chase game before the player picks a side, built entirely from a
 * JSON string passed in the launching Intent. onCreate wires the views, then initView fills the
 * mode texts and starts the title flicker and animated background, and requestData either closes
 * the screen when etime is zero, negative or missing, or sets how the enter button looks. Taps on
 * the enter button or background open GrabCampSelectionActivity, gated by start time only when
 * mCreatedType is 0. Background music starts in onResume, pauses in onPause and is released in
 * onDestroy, and a CampSelectionFinshEvent arriving on EventBus closes this screen.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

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

import timer.OnCountDownTimerListener;
import timer.CountdownTimer;

import com.lxj.xpopup.XPopup;

public class GrabTraceDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bac,trace_detail_bac_iv,bacTran;
    private TextView title,subTitle,tv1,tv2,tv3,tv4;
    private RelativeLayout enter;
    private LinearLayout cancelLl,xsjc_ll;

    /**
     * Flicker alphas; the index (int) (Math.random()*3) is always 0, 1 or 2 because Math.random()
     * stays below 1.
     */
    float[] alpha = {0.7f,0.8f,0.9f};
    // Flickers the title texts by picking a random alpha every 50 ms
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            title.setAlpha(alpha[(int) (Math.random()*3)]);
            subTitle.setAlpha(alpha[(int) (Math.random()*3)]);
            // Re-posting from inside handleMessage keeps the loop alive; it runs until onDestroy
            // removes every message from this handler.
            handler.sendEmptyMessageDelayed(1,50);
        }
    };

    private MediaPlayer mPlayer;
    private long tripId;
    private String startTime;
    private CountdownTimer startGameTimer;
    private String data;
    /**
     * 0 turns on the start-time gate in requestData and onClick; any other value, including the
     * default 1 used when the extra is absent, skips the gate.
     */
    private int mCreatedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_trace_detail);
        ImmersionBar.with(this).statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black).init();
        // Registration is needed for scanResultEvent to receive events and is undone in onDestroy.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        bac = (ImageView) findViewById(R.id.bac);
        trace_detail_bac_iv = (ImageView) findViewById(R.id.trace_detail_bac_iv);
        bacTran =(ImageView) findViewById(R.id.bacTran);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        enter = (RelativeLayout)findViewById(R.id.enter);
        cancelLl = (LinearLayout)findViewById(R.id.cancelLl);
        xsjc_ll = (LinearLayout)findViewById(R.id.xsjc_ll);
        enter.setOnClickListener(this);
        trace_detail_bac_iv.setOnClickListener(this);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        // initView must run first, because it copies the Intent's JSON into data, which
        // requestData parses.
        initView();
        requestData();

    }

    private void initView() {
        Intent intent = getIntent();
        if(intent != null){
            data = intent.getStringExtra("data");
            mCreatedType = intent.getIntExtra("mCreatedType",1);
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string when the key is missing, so a missing type falls
            // into the rescue branch.
            String type = jsonObject.optString("tracePlayModelType");
            if("zombie".equalsIgnoreCase(type)){
                subTitle.setText(getString(R.string.grab_more_infect_mode));
                tv1.setText(getString(R.string.fugitive_target));
                tv2.setText(getString(R.string.grab_more_infect_mode_fugtive_target_sub_title));
                tv3.setText(getString(R.string.mutants_target));
                tv4.setText(getString(R.string.grab_more_infect_mode_tracker_target_sub_title));
            }else {
                subTitle.setText(getString(R.string.grab_more_rescue_mode));
                tv1.setText(getString(R.string.fugitive_target));
                tv2.setText(getString(R.string.grab_more_rescue_mode_fugtive_target_sub_title));
                tv3.setText(getString(R.string.tracker_target));
                tv4.setText(getString(R.string.grab_more_rescue_mode_tracker_target_sub_title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts the self-repeating flicker loop in the handler.
        handler.sendEmptyMessage(1);
        Glide.with(this).asGif().centerCrop()
                .load(R.drawable.trace_bac).into(bac);
    }

    private void requestData() {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 for a missing key, so a missing etime also takes this path.
            if(jsonObject.optInt("etime")<=0){
                enter.setVisibility(View.GONE);
                // The popup has no buttons and cannot be dismissed by the user; it closes after
                // 5000 ms and the activity finishes then. The return skips reading id and
                // startTime.
                showOnlyContent(this,getString(R.string.trace_no_duration)).delayDismissWith(5000,()->{
                    finish();
                });
                return;
            }
            tripId = jsonObject.optLong("id");
            startTime = jsonObject.optString("startTime");
            // startTime is stored in UTC, converted to a local time string, then to epoch millis
            // for comparison with the current time.
            long time = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTime));
            if(mCreatedType != 0){
                enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
            }else {
                // Example: a start 90 s away creates a 90000 ms timer and the greyed button; a
                // start already past shows the enabled look at once. The look only signals state,
                // because onClick checks the time again.
                if(time > TimeUtils.getNowMills()){
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                    // Counts down the gap between time and TimeUtils.getNowMills(), ticking every 1000 ms. Only
                    // onFinish acts, switching the button to the enabled look. It is cancelled in
                    // onDestroy so the callback cannot touch the view afterwards.
                    startGameTimer = new CountdownTimer(time - TimeUtils.getNowMills(),1000);
                    startGameTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                        }
                        @Override
                        public void onCancel() {}
                    });
                    startGameTimer.start();
                    enter.setBackgroundResource(R.drawable.trace_detail_unclick_btn_shape);
                }else {
                    enter.setBackgroundResource(R.drawable.trace_detail_btn_shape);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a message-only confirm popup sized from the screen, then restyles its
     * background, centres the text and hides its button row. The caller controls dismissal,
     * because back presses and outside touches are disabled.
     */
    private BasePopupView showOnlyContent(Context context, String content) {
        // The popup is 80% of ScreenUtils.getScreenWidth(), truncated to an int.
        int w = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // 342.4 dp converted to pixels, for example 1027 px at density 3 after truncation.
        int h = XPopupUtils.dp2px(context, 342.4f);
        ConfirmPopupView confirmPopupView = new XPopup.Builder(context)
                .hasShadowBg(false)
                .popupWidth(w)
                .popupHeight(h)
                .offsetX((int) (w * 0.2533333333333333d))
                .offsetY((int) (h * 0.2533333333333333d))
                .isCenterHorizontal(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", content, getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_common_only_content_dialog);
        confirmPopupView.show();
        RelativeLayout dialogBac = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
        dialogBac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        TextView tvContent = confirmPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        // Side margins are one tenth of the smaller side in integer math: min(864, 1027) = 864,
        // and 864 * 30 / 300 = 86.
        lp.leftMargin = Math.min(w, h) * 30 / 300;
        lp.rightMargin = Math.min(w, h) * 30 / 300;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvContent.setLayoutParams(lp);
        LinearLayout ll = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        // Hiding the bottom row removes the cancel and confirm buttons, leaving only the text.
        ll.setVisibility(View.GONE);
        return confirmPopupView;
    }

    /**
     * Release runs whether or not the player was playing. Nulling the field lets onResume build a
     * fresh player.
     */
    private void stopPlayFromRawFile(){
        if(mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
        }
        mPlayer = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelLl:
                finish();
                break;
            case R.id.enter:
            case R.id.trace_detail_bac_iv:{
                // Drops repeat taps that ClickUtils.isFastClick reports within the 800 ms window.
                if(ClickUtils.isFastClick(v, 800)){
                    return;
                }
                // The sound plays before the time check, so a refused tap still gives feedback.
                SoundManager.getInstance(this).playSound(1);
                // The start time is recomputed on each tap because the countdown only changes the
                // button's look and does not gate anything.
                long time = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(startTime));
                if(mCreatedType != 0){
                    startActivity(new Intent(this, GrabCampSelectionActivity.class)
                            .putExtra("data",data)
                            .putExtra("mCreatedType",mCreatedType));
                }else {
                    // A future start time shows a toast instead of opening camp selection.
                    if(time > TimeUtils.getNowMills()){
                        XToastUtil.showTraceTextToast(this,getString(R.string.event_not_started_yet));
                    }else {
                        startActivity(new Intent(this, GrabCampSelectionActivity.class)
                                .putExtra("data",data)
                                .putExtra("mCreatedType",mCreatedType));
                    }
                }
            }
            break;
            // Opens the guide page for the mode, picking one of four pages by locale (Chinese or
            // not) and by whether the type is zombie.
            case R.id.xsjc_ll:{
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.optString("tracePlayModelType");
                    String url;
                    if(LocaleUtils.isChinese()){
                        if("zombie".equalsIgnoreCase(type)){
                            url = "https://www.appguide.example/app/www/zombieuserguide.html";
                        }else {
                            url = "https://www.appguide.example/app/www/userguide.html";
                        }
                    }else {
                        if("zombie".equalsIgnoreCase(type)){
                            url = "https://www.appguide.example/app/www/zombieuserguide_en.html";
                        }else {
                            url = "https://www.appguide.example/app/www/userguide_en.html";
                        }
                    }
                    // The chosen address is passed under the extra key url_key.
                    startActivity(new Intent(this, XsjcWebActivity.class).putExtra("url_key",url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * This method and the next two only forward to BaseActivity; nothing in this class starts a
     * network request.
     */
    @Override
    public void onRequest(String url, boolean started, boolean silent) {
        super.onRequest(url, started, silent);
    }

    @Override
    public void onError(String message, String url, int actionId) {
        super.onError(message, url, actionId);
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {
        super.onSuccess(result, url, actionId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only a playing player keeps the position, so the else branch in onResume resumes
        // from the same point.
        if(mPlayer != null && mPlayer.isPlaying()){
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null player means a first start, or a reset after a failed load or
        // stopPlayFromRawFile.
        if(mPlayer == null){
            try {
                mPlayer = new MediaPlayer();
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.trace_bgm);
                try {
                    // A raw resource sits inside the APK, so the descriptor needs its offset and
                    // length to find the audio.
                    mPlayer.setDataSource(
                            file.getFileDescriptor(),
                            file.getStartOffset(),
                            file.getLength());
                    // The descriptor can be closed once setDataSource has returned.
                    file.close();
                    if (!mPlayer.isPlaying()) {
                        // prepare is synchronous and must finish before start. Looping keeps the
                        // music playing for the life of the screen.
                        mPlayer.prepare();
                        mPlayer.start();
                        mPlayer.setLooping(true);
                    }
                } catch (IOException ioe) {
                    // Nulling the player after an IOException lets the next onResume try again.
                    mPlayer = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Resumes the player that onPause paused.
            mPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The teardown stops EventBus delivery, the countdown callback, the flicker loop and the
        // music, so none of them reaches the destroyed views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(startGameTimer != null){
            startGameTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        stopPlayFromRawFile();
    }

    /**
     * Delivered on the main thread. Any CampSelectionFinshEvent closes this screen, whatever it
     * contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
