/*
 * Shows an animated invitation to accept a trace task, then routes the player once they accept.
 * Accepting asks for audio, location and storage permissions. When every permission is granted and
 * the device is online, it disables the button and starts a request chain whose steps all return
 * to onSuccess. Trip detail leads to the player's team. A finished trip then opens the game-over
 * page, while an unfinished one shows the cover theme, either directly or after a trace-begin
 * response. tripBean and myTeam are filled by the first two responses and read by every later
 * step. Any CampSelectionFinshEvent, including those posted here, closes the page.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ThemeShowLauncher;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.net.RequestHelper;

import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onSuccess, onError and onBadNetwork are the request callbacks; only the latter two re-enable the
 * accept button.
 */
public class GrabReceiveTaskActivity extends BaseActivity implements View.OnClickListener {

  private ImageView bac, trace_envelope_bac;
  private RelativeLayout bottomRl;
  private RelativeLayout centerRl;
  private Button acceptTask;
  private TextView title;
  /**
   * Raw trip JSON from the "data" extra; requestData reads the trip id from it.
   */
  private String tripData;
  private long tripId;
  /**
   * Set by the trip-detail response and read by the team branch, showTheme and showThemeNoEndTime,
   * so those steps run only after trip detail has succeeded.
   */
  private TripBean tripBean;
  private TeamInfoBean myTeam;
  /**
   * Default -1 when the extra is missing; it is forwarded to the game-over page as "traceType".
   */
  private int traceStyle;
  /**
   * Default 1 when missing; passed to the theme launcher and the trace page, but the game-over
   * page instead gets a value taken from the team's test flag.
   */
  private int mCreatedType;

  private String startTime;
  private String endTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_grab_receive_task_layout);
    ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
    EventBus.getDefault().register(this);
    bac = this.findViewById(R.id.bac);
    acceptTask = this.findViewById(R.id.acceptTask);
    title = this.findViewById(R.id.title);
    centerRl = this.findViewById(R.id.centerRl);
    bottomRl = this.findViewById(R.id.bottomRl);
    trace_envelope_bac = this.findViewById(R.id.trace_envelope_bac);

    // INVISIBLE rather than GONE keeps their layout space, so the later reveal does not shift the
    // title.
    centerRl.setVisibility(View.INVISIBLE);
    bottomRl.setVisibility(View.INVISIBLE);

    acceptTask.setOnClickListener(this);
    Glide.with(this).asGif().load(R.drawable.receive_job).into(bac);
    // initView must run first: it copies the "data" extra into tripData, which requestData parses.
    initView();
    requestData();
  }

  private void initView() {
    Intent mIntent = getIntent();
    if (mIntent != null) {
      tripData = mIntent.getStringExtra("data");
      mCreatedType = mIntent.getIntExtra("mCreatedType", 1);
      traceStyle = mIntent.getIntExtra("traceStyle", -1);
    }
    SoundManager.getInstance(this).playSound(11);
    // Title animation, then the center block, then the rotating envelope and the fading bottom block
    AnimationHelper.showFromBottomWithDistance(title, 600, 0, new AnimationHelper.AnimationEndListener() {
      @Override
      public void onAnmiationEnd() {
        SoundManager.getInstance(GrabReceiveTaskActivity.this).playSound(2);
        // The center block becomes visible when its scale animation starts, so it never appears
        // before the title animation ends.
        Animation scaleAnimation = AnimationUtils.loadAnimation(GrabReceiveTaskActivity.this, R.anim.scale_trans_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            centerRl.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Turns the envelope around its own center once every 3000 ms, repeating without end
            // at constant speed because of the linear interpolator.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setDuration(3000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            trace_envelope_bac.startAnimation(rotateAnimation);
            Animation animation1 = AnimationHelper.createFadeAnimation(0, 1, 600);
            animation1.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
                // The bottom block with the accept button is revealed only at this last stage, so
                // it cannot be tapped before the sequence reaches it.
                bottomRl.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationEnd(Animation animation) {

              }

              @Override
              public void onAnimationRepeat(Animation animation) {

              }
            });
            bottomRl.startAnimation(animation1);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
        centerRl.startAnimation(scaleAnimation);
      }
    }, 1.2f);
  }

  private void requestData() {
    try {
      // If the JSON fails to parse, tripId stays 0 and both times stay null.
      JSONObject jsonObject = new JSONObject(tripData);
      // The id is read with optLong, so a missing id gives tripId 0.
      tripId = jsonObject.optLong("id");
      startTime = jsonObject.optString("startTime");
      endTime = jsonObject.optString("endTime");

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  @SuppressLint("MissingPermission")
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.acceptTask:
        // Taps less than 2000 ms apart are ignored, which also covers the time the permission
        // prompt takes to appear.
        if (ClickUtils.isFastClick(v, 2000))
          return;
        SoundManager.getInstance(this).playSound(1);

        XXPermissions.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                      .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                  @Override
                  public void onGranted(List<String> permissions, boolean all) {
                    // With a partial grant nothing happens and the button stays enabled, so the
                    // user can tap again.
                    if (!all){
                      return;
                    }

                    if (NetworkUtils.isConnected()) {
                      // Disabled and greyed before the request so further taps cannot start a
                      // second chain. onError and onBadNetwork restore it; the success branches do
                      // not, since they leave the page.
                      acceptTask.setEnabled(false);
                      acceptTask.setBackgroundResource(R.drawable.trace_btn_unclick_color);
                      RequestHelper.getInstance().getTripDetail(tripId, GrabReceiveTaskActivity.this);
                    } else {
                      // Offline: only a toast is shown and no request is made.
                      XToastUtil.showTraceTextToast(GrabReceiveTaskActivity.this, getString(R.string.pls_check_network));
                    }

                  }

                  @Override
                  public void onDenied(List<String> permissions, boolean never) {
                    OnPermissionCallback.super.onDenied(permissions, never);
                    PopupUtils.showPermissionRefuseDialog(GrabReceiveTaskActivity.this, permissions, never);
                  }
                });
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onSuccess(String result, String requestPath, int requestId) {
    super.onSuccess(result, requestPath, requestId);
    // Step one stores the trip in tripBean for every later step and asks for the player's team.
    if (requestPath.startsWith("api/mobile/trips/simpleTripDetail")) {
      tripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
      RequestHelper.getInstance().getMyTeam(tripBean, this);
    } else if (requestPath.startsWith("api/mobile/teams")) {
      myTeam = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
      if (myTeam != null) {
        // A finished trip skips the theme: both beans go into BundleStore, the game-over page
        // opens with mCreatedType 1 for a test team and 0 otherwise, and event value 2 is posted.
        if (tripBean.getFinish()) {
          BundleStore.getInstance().put("bundle.trip", tripBean);
          BundleStore.getInstance().put("bundle.my.team", myTeam);
          Intent grabSendTaskIntent = new Intent(GrabReceiveTaskActivity.this, GrabGameOverActivity.class);
          grabSendTaskIntent.putExtra("traceType", traceStyle);
          grabSendTaskIntent.putExtra("mCreatedType", myTeam.isTest() ? 1 : 0);
          startActivity(grabSendTaskIntent);
          finish();
          EventBus.getDefault().post(new CampSelectionFinshEvent(2));
        } else {
          // A test team, or a non-test team whose trip already has an end time, shows the theme at
          // once with no end time. Only a non-test team with a null end time asks the server to
          // begin the trace, and that response then calls showTheme.
          if (myTeam.getTest()) {
            showThemeNoEndTime();
          } else {
            if (tripBean.getEndTime() == null) {
              RequestHelper.getInstance().beginFugitiveTrace(tripBean, this);
            } else {
              showThemeNoEndTime();
            }
          }
          // Sent in every unfinished branch, after the theme step, even when that step has already
          // called finish.
          RequestHelper.getInstance().startFugitiveGoIn(tripBean.getId(), myTeam.getId(), this);
        }
      }
    } else if (requestPath.startsWith("api/mobile/manyFugitives/trace-begin")) {
      LogUtils.e(result);
      try {
        JSONObject beginjsonObject = new JSONObject(result);
        // A missing code reads as -1, so it is treated like any other non-zero code and ignored.
        int code = beginjsonObject.optInt("code", -1);
        if (code == 0) {
          showTheme(beginjsonObject.optJSONObject("data"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onError(String response, String requestPath, int requestId) {
    super.onError(response, requestPath, requestId);
    // Restores the accept button so the user can retry after a failed request.
    acceptTask.setEnabled(true);
    acceptTask.setBackgroundResource(R.drawable.trace_btn_click_color);

  }


  @Override
  public boolean onServiceMessage(MessageBaseBean messageBaseBean) {
    return false;
  }

  /**
   * Used only after trace-begin succeeds; the server's "endTime" from the response data is passed
   * on, or "" when absent. When the launcher returns true, the trace page opens with both beans in
   * BundleStore and in the extras, and event value 1 is posted first so pages listening for it,
   * such as the group list, close. When it returns false, event value 2 is posted and this page
   * closes.
   */
  private void showTheme(JSONObject data) {
    CoverConfig coverConfig = tripBean.getCoverConfig();
    int coverType = coverConfig.getCoverType();
    String coverImg = coverConfig.getCoverImg();
    String coverAudio = coverConfig.getCoverAudio();
    String coverVideo = coverConfig.getCoverVideo();
    boolean coverSkip = coverConfig.getCoverSkip();

    if (ThemeShowLauncher.launchOnceTraced(GrabReceiveTaskActivity.this, tripBean, myTeam, mCreatedType, data.has("endTime") ? data.optString("endTime") : "", "GrabReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip)) {
      BundleStore.getInstance().put("bundle.trip", tripBean);
      BundleStore.getInstance().put("bundle.my.team", myTeam);
      Intent grabTraceIntent = new Intent(GrabReceiveTaskActivity.this, GrabTraceActivity.class);
      grabTraceIntent.putExtra("mCreatedType", mCreatedType);
      grabTraceIntent.putExtra("bundle.trip", tripBean);
      grabTraceIntent.putExtra("bundle.my.team", myTeam);
      grabTraceIntent.putExtra("mapStyle", tripBean.getMapStyle());

      EventBus.getDefault().post(new CampSelectionFinshEvent(1));

      startActivity(grabTraceIntent);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      finish();
    } else {
      EventBus.getDefault().post(new CampSelectionFinshEvent(2));
      finish();
    }
  }

  /**
   * Same routing as showTheme, but the launcher always gets "" as the end time because the
   * trace-begin response is not used here.
   */
  private void showThemeNoEndTime() {
    CoverConfig coverConfig = tripBean.getCoverConfig();
    int coverType = coverConfig.getCoverType();
    String coverImg = coverConfig.getCoverImg();
    String coverAudio = coverConfig.getCoverAudio();
    String coverVideo = coverConfig.getCoverVideo();
    boolean coverSkip = coverConfig.getCoverSkip();
    if (ThemeShowLauncher.launchOnceTraced(GrabReceiveTaskActivity.this, tripBean, myTeam, mCreatedType, "", "GrabReceiveTaskActivity", coverType, coverVideo, coverImg, coverAudio, coverSkip)) {
      BundleStore.getInstance().put("bundle.trip", tripBean);
      BundleStore.getInstance().put("bundle.my.team", myTeam);
      Intent grabTraceIntent = new Intent(GrabReceiveTaskActivity.this, GrabTraceActivity.class);
      grabTraceIntent.putExtra("mCreatedType", mCreatedType);
      grabTraceIntent.putExtra("bundle.trip", tripBean);
      grabTraceIntent.putExtra("bundle.my.team", myTeam);
      grabTraceIntent.putExtra("mapStyle", tripBean.getMapStyle());

      EventBus.getDefault().post(new CampSelectionFinshEvent(1));

      startActivity(grabTraceIntent);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      finish();
    } else {
      EventBus.getDefault().post(new CampSelectionFinshEvent(2));
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void scanResultEvent(final CampSelectionFinshEvent campSelectionFinshEvent) {
    finish();
  }

  @Override
  public void onBadNetwork(String requestPath) {
    super.onBadNetwork(requestPath);
    acceptTask.setEnabled(true);
    acceptTask.setBackgroundResource(R.drawable.trace_btn_click_color);
  }

  @Override
  public void onRequest(String path, boolean started, boolean silent) {
    super.onRequest(path, started, silent);
  }
}
