/*
 * Lets the player pick the fugitive or tracker side and opens the matching records screen.
 * onCreate reads data, mCreatedType and the trip id parsed from data, registers on the EventBus
 * and wires the views. Tapping the fugitive image plays a sound and a press animation, then opens
 * PersonalRecordsActivity after a timer. Tapping the tracker image, when allowed, asks the server
 * through RequestHelper whether a fugitive has joined, and opens TrackerPersonalRecordsActivity
 * only if one has. A CampSelectionFinshEvent or the cancel button closes the screen, and onDestroy
 * cancels the timer and unregisters from the EventBus.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.XsjcWebActivity;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 追捕阵营选择
 */
public class CampSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate from the launching intent's extras. tripId comes from the JSON in data.
     */
    private ImageView fugitives_choose_iv;
    /**
     * Holds the pending delayed action; only one is kept, and each new scheduling cancels the
     * previous timer first.
     */
    private ImageView tracker_choose_iv;
    private Timer timer;
    /**
     * Raw JSON text from the intent; it is parsed for its id and also passed on as it is.
     */
    private String data;
    private long tripId;
    private int mCreatedType;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        fugitives_choose_iv = (ImageView) findViewById(R.id.fugitives_choose_iv);
        tracker_choose_iv = (ImageView) findViewById(R.id.tracker_choose_iv);
        tracker_choose_iv.setImageResource(R.drawable.tracker_choose_icon);
        fugitives_choose_iv.setOnClickListener(this);
        tracker_choose_iv.setOnClickListener(this);
        // Cancel finishes with no result and sends no request.
        findViewById(R.id.cancelLl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.xsjc_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String helpUrl;
                // The help page language follows the device locale: Chinese locales get the
                // Chinese guide, all others the English one.
                if (LocaleUtils.isChinese()) {
                    helpUrl = "https://www.guide-host.example/app/www/userguide.html";
                } else {
                    helpUrl = "https://www.guide-host.example/app/www/userguide_en.html";
                }
                startActivity(new Intent(CampSelectionActivity.this, XsjcWebActivity.class)
                        .putExtra("url_key", helpUrl));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Scales from 85% to full size around a pivot at 85% of the view's width and height. With
        // fillAfter set, the view keeps its final scale.
        ScaleAnimation animation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF,
                0.85f);
        animation.setDuration(500);// 设置动画持续时间
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        switch (v.getId()) {
            case R.id.fugitives_choose_iv:
                // 防止重复点击，设置有效点击间隔
                if (ClickUtils.isFastClick(v, 800)) {
                    // Returning here skips the sound, the animation and the timer, so any earlier
                    // scheduled screen change stays in place.
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                fugitives_choose_iv.startAnimation(animation);
                // The 500 ms delay matches the animation duration, so the press animation finishes
                // before the next screen opens. The TimerTask runs on the Timer's own thread, not
                // the main thread.
                if (timer != null) {
                    // Cancelling an earlier timer drops its task if it has not yet run, so two
                    // quick taps on different sides open only the later choice.
                    timer.cancel();
                }
                // A cancelled Timer cannot schedule again, so a new one is made each time.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CampSelectionActivity.this,
                                PersonalRecordsActivity.class);
                        // The raw data string, tripId and mCreatedType are passed on unchanged for
                        // the next screen to read.
                        intent.putExtra("data", data);
                        intent.putExtra("tripId", tripId);
                        intent.putExtra("mCreatedType", mCreatedType);
                        startActivity(intent);
                    }
                }, 500);
                break;
            case R.id.tracker_choose_iv:
                // 防止重复点击，设置有效点击间隔
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                // Only mCreatedType 0 may join the tracker side. Any other value shows the
                // cannot-select toast and starts no animation or request.
                if (mCreatedType != 0) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.cannot_select_test_code));
                } else {
                    tracker_choose_iv.startAnimation(animation);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The request starts 500 ms after the tap, once the animation has
                            // ended, and sends the trip id parsed in onCreate.
                            RequestHelper.getInstance().checkHadFugitive(tripId, new RequestCallback() {
                                // Start and end of the request are ignored, so no loading
                                // indicator is shown.
                                @Override
                                public void onRequest(String url, boolean started, boolean silent) {

                                }

                                @Override
                                public void onSuccess(String result, String url, int actionId) {
                                    LogUtils.e(result);
                                    try {
                                        JSONObject rspJson = new JSONObject(result);
                                        int rspCode = rspJson.optInt("code");
                                        // optInt gives 0 when "code" is absent, so such a response
                                        // also takes this branch.
                                        if (rspCode == 0) {
                                            // A missing or non-boolean "data" reads as false,
                                            // which shows the wait-for-fugitive toast.
                                            boolean isTrue = rspJson.optBoolean("data");
                                            if (isTrue) {
                                                Intent intent = new Intent(CampSelectionActivity.this,
                                                        TrackerPersonalRecordsActivity.class);
                                                intent.putExtra("data", data);
                                                intent.putExtra("tripId", tripId);
                                                // traceStyle 2 is passed only on the tracker path;
                                                // the fugitive path sends no such extra.
                                                intent.putExtra("traceStyle", 2);
                                                intent.putExtra("mCreatedType", mCreatedType);
                                                startActivity(intent);
                                            } else {
                                                XToastUtil.showTraceTextToast(CampSelectionActivity.this, getString(R.string.pls_wait_fugitive_join));
                                            }
                                        } else {
                                            XToastUtil.showTraceTextToast(CampSelectionActivity.this, getString(R.string.request_error));
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not valid JSON is only printed, and the
                                        // user sees no toast.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String error, String url, int actionId) {
                                    // Errors and bad network show the same request-error toast as
                                    // a nonzero code.
                                    XToastUtil.showTraceTextToast(CampSelectionActivity.this, getString(R.string.request_error));
                                }

                                @Override
                                public void onBadNetwork(String url) {
                                    XToastUtil.showTraceTextToast(CampSelectionActivity.this, getString(R.string.request_error));
                                }
                            });
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camp_selection);
        // statusBarDarkFont(false) keeps the status bar text light, and the navigation bar is set
        // to main_black.
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registering here and unregistering in onDestroy let scanResultEvent close this screen at
        // any time between create and destroy.
        EventBus.getDefault().register(this);
        Bundle mBundle = getIntent().getExtras();
        // With no extras, data stays null and tripId and mCreatedType stay 0, so both sides can
        // still be tapped.
        if (mBundle != null) {
            data = mBundle.getString("data");
            // getInt defaults to 0 when the key is absent, which leaves the tracker side
            // selectable.
            mCreatedType = mBundle.getInt("mCreatedType");
            try {
                // If parsing fails, tripId stays 0.
                JSONObject object = new JSONObject(data);
                // optLong gives 0 when id is missing, the same value as after a failed parse.
                tripId = object.optLong("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling drops a screen change still waiting on its 500 ms delay, so none opens
            // after this screen is gone.
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this screen whenever a CampSelectionFinshEvent is posted. It is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
