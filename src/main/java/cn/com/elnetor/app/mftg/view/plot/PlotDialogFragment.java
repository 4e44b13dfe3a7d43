/*
 * Runs a list of story steps one at a time inside a full-screen dialog, and reports the result to
 * the server and to the hosting screen. showNextTask takes the next step from taskManager, adds a
 * view for its type to taskContainer, and passes the step to executeTask. Some steps show local
 * UI: an image, aside dialogs, an alert or a badge. A VIDEO step opens an activity, and the other
 * steps send a request whose reply comes back to the shared listener. Each path calls showNextTask
 * again when it ends, from a dialog callback, a network reply or the PlotVideoCompleteEvent
 * subscriber. When no steps remain, appearMode chooses the closing request, and that reply decides
 * which screens the host closes or opens. onViewCreated starts the chain, and most steps read
 * tripBean, teamInfoBean, locationTaskBean and taskBean, so newInstance must set them first.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.CompleteTripEvent;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.ThemeShowScrollView;
import cn.com.elnetor.app.mftg.view.dialog.BadgeDialog;
import cn.com.elnetor.app.mftg.view.dialog.EquipNewDialog;
import cn.com.elnetor.app.mftg.view.dialog.GrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticGrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.request.target.SimpleTarget;

import com.lxj.xpopup.XPopup;
import com.bumptech.glide.request.transition.Transition;
import com.danikula.videocache.HttpProxyCacheServer;

/**
 * State is kept in plain fields that newInstance sets directly, not in an arguments Bundle, so
 * only an instance built by newInstance carries the trip, team, task and story data.
 */
public class PlotDialogFragment extends DialogFragment {
    private FrameLayout taskContainer;
    /**
     * Supplies the story steps. It is built from the list given to newInstance, and each
     * showNextTask call that finds a step takes one from it.
     */
    private TaskManager taskManager;
    private TripBean tripBean;
    private TeamInfoBean teamInfoBean;
    private LocationTaskBean locationTaskBean;
    private TaskBean taskBean;
    private String storyId;
    /**
     * Either 1 or 2. It chooses the closing request in showNextTask once every step has run, and
     * how the recordTaskStoryGo reply is handled.
     */
    private int appearMode;
    private Context context;
    public static final String TAG = "PlotDialogFragment";
    /**
     * Zero until a finishLocationTask reply stores finishLtId here. When it equals
     * locationTaskBean's id, the recordTaskStoryGo and clientCheckTask handlers close the detail
     * screens instead of taking their usual path.
     */
    private long completeLocationId;
    //回调
    private OnFragmentAppearListener mFragmentAppearListener;
    /**
     * Used by jumpAlonePlot to show the nested story dialog for a STORY task.
     */
    private FragmentManager fragmentManager;
    /**
     * Either 1, 2 or 3. It selects the screen names sent to the listener, the equipment dialog
     * classes, the activity that supplies the audio proxy, and whether skin resources are applied
     * (tripStyle 1 only).
     */
    private int tripStyle;
    private boolean isCorrectPlot; // 剧情是不是答对的
    /**
     * Its sign picks the path in checkEquipDialogShow: zero or more shows an equipment dialog, and
     * a negative value first fetches the equipment's details and shows a popup.
     */
    private int equipNum; //更新装备的数量
    /**
     * Holds the isHadChanged flag across the getTeamEquip round trip, because that reply handler
     * has no other way to get it.
     */
    private boolean isHasChanged; //装备是否已经变更过
    /**
     * Background music for an IMAGE step. playMusic creates it, imageTaskComplete and onDestroy
     * release it, and onPause and onResume pause and restart it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set in imageTask before loadLargeImage runs; loadLargeImage reads this field to name the
     * cached file.
     */
    private String imageUrl;
    /**
     * Views of the IMAGE layout. imageTask looks them up again each time an IMAGE step's layout is
     * added, so they refer to the current step.
     */
    private RelativeLayout imageRl, continueRl;
    private SubsamplingScaleImageView imageView;
    private ImageView play_music, centerIv;
    private LinearLayout ll;
    private TextView continueBtn, screenTextTv;
    private View bottomBacView;
    private ThemeShowScrollView scrollView;
    /**
     * Spins play_music while music plays. It is created once the player is prepared, and the play
     * button pauses and resumes it.
     */
    private ObjectAnimator rotateAnimation;
    private String imageBacMusicUrl;
    /**
     * Queue of equipment actions from the latest changeEquip reply. Each checkEquipDialogShow call
     * removes the front entry until the list is empty.
     */
    private List<MessageTeamBean.ActionBean> newEquipList;

    /**
     * Step type names compared with Story.Storys.getType(). Because they are final and set from
     * literals they count as constant expressions, which the String switch statements need for
     * their case labels.
     */
    private final String VIDEO = "VIDEO";
    private final String IMAGE = "IMAGE";
    private final String EQUIP = "EQUIP";
    private final String ASIDE = "ASIDE";
    private final String ALERT = "ALERT";
    private final String SCORE = "SCORE";
    private final String BADGE = "BADGE";
    private final String FLT = "FLT";
    private final String FTRIP = "FTRIP";
    /**
     * One callback shared by every request this dialog sends. Each reply comes back here and is
     * told apart only by the start of its path.
     */
    private final RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String path, boolean started, boolean silent) {
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            // Responses are routed by path prefix. Each branch either advances the story chain,
            // closes this dialog, or hands control to mFragmentAppearListener.
            if (path.startsWith("api/mobile/story/recordTaskStoryGo")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // A non-zero code closes the dialog at once. With code 0, only status 1 goes
                    // on; any other status returns with the dialog open and nothing more queued.
                    if (code == 0) {
                        int status = jsonObject.optInt("status");
                        if (status != 1) {
                            return;
                        } else {
                            dismiss();
                            // appearMode 1: if this location was marked complete, refresh the map
                            // and close the detail screen. Otherwise tell the task screen through
                            // PlotFinishOrNoPlotEvent with value 1.
                            if (appearMode == 1) {
                                if (completeLocationId != 0 && completeLocationId == locationTaskBean.getId()) {
                                    if (mFragmentAppearListener != null)
                                        mFragmentAppearListener.requestMapRefresh();
                                    if (mFragmentAppearListener != null) {
                                        if (locationTaskBean.getContentMode() == 1) {
                                            // When the location's content mode is 1, the list
                                            // screen is closed too, 500 ms later. That runs after
                                            // the detail-screen request below, which is issued
                                            // straight away.
                                            new Handler().postDelayed(() -> {
                                                if (tripStyle == 1) {
                                                    mFragmentAppearListener.requestDisappear("task_list", false);
                                                } else if (tripStyle == 2) {
                                                    mFragmentAppearListener.requestDisappear("trace_task_list", false);
                                                } else if (tripStyle == 3) {
                                                    mFragmentAppearListener.requestDisappear("grab_trace_task_list", false);
                                                }
                                            }, 500);
                                        }
                                        // tripStyle 1, 2 and 3 each map to one detail screen name.
                                        // Any other value sends no close request.
                                        if (tripStyle == 1) {
                                            mFragmentAppearListener.requestDisappear("task_detail", true);
                                        } else if (tripStyle == 2) {
                                            mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                                        } else if (tripStyle == 3) {
                                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                                        }
                                    }
                                } else {
                                    // A task already marked ingore or finish always posts the
                                    // event. Otherwise the event is posted only when isCorrectPlot
                                    // is set.
                                    if ("ingore".equalsIgnoreCase(taskBean.status) || "finish".equalsIgnoreCase(taskBean.status)) {
                                        EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(1));
                                    } else {
                                        if (isCorrectPlot)
                                            EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(1));
                                    }
                                }
                            } else if (appearMode == 2) {
                                JSONObject jsonObject1 = new JSONObject();
                                try {
                                    // storyId becomes an empty string when null so the equals call
                                    // below cannot throw. A storyId of "-1" is still sent as the
                                    // answer but is sent as an empty storyId.
                                    storyId = storyId == null ? "" : storyId;
                                    jsonObject1.put("answer", storyId);
                                    jsonObject1.put("taskId", taskBean.getId());
                                    jsonObject1.put("teamId", teamInfoBean.getId());
                                    jsonObject1.put("tripId", tripBean.getId());
                                    jsonObject1.put("taskStatus", "CORRECT");
                                    jsonObject1.put("score", 0);
                                    jsonObject1.put("storyId", storyId.equals("-1") ? "" : storyId);
                                    RequestHelper.getInstance().checkClientTask(tripBean, teamInfoBean, jsonObject1, listener);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/team-equips/getTeamEquip")) {//获取训练营装备信息
                // The reply is parsed with the application's shared Gson. The popup shows that
                // equipment's icon and cover image, and after 2000 ms its end handler moves to the
                // next queued action.
                EquipBean equipBean = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                // Back presses and outside touches cannot close the card, so it goes away through
                // the 2000 ms delayed dismiss below.
                new XPopup.Builder(context)
                        .isDestroyOnDismiss(true)
                        .hasStatusBar(true)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupAnimator() {
                            @Override
                            public void initAnimator() {
                                // Offsets are measured from ScreenUtils.getScreenHeight() / 2. The card starts 200 px
                                // above that point, rises to 400 px above while fading in over 400
                                // ms, and on dismiss rises a further 100 px while fading out over
                                // 200 ms.
                                targetView.setTranslationY(ScreenUtils.getScreenHeight() / 2.0F - 200.0F);
                                targetView.setAlpha(0f);
                            }

                            @Override
                            public void animateShow() {
                                // Worked example on a 2000 px tall screen: the card starts at y
                                // 800, rises to 600 as it appears, and rises to 500 as it leaves.
                                targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0F - 400.0F).alpha(1f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(400).start();
                            }

                            @Override
                            public void animateDismiss() {
                                targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0F - 500.0F).alpha(0f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(200).start();
                            }
                        }).asCustom(new PlotMsgPopup(context, tripStyle, 2, equipNum,
                                equipBean.getEquipIcon(equipBean.getIntType()), CommonUtil.getImagePath(equipBean.getCoverImg(), null, -1),
                                isHasChanged))
                        .show()
                        .delayDismissWith(2000, () -> {
                            // Continues the queue with the flag saved in isHasChanged before
                            // getTeamEquip was sent.
                            checkEquipDialogShow(isHasChanged);
                        });
            } else if (path.startsWith("api/mobile/story/changeEquip")) {
                try {
                    // A new list replaces any queue left from an earlier reply, so only this
                    // reply's actions are shown.
                    newEquipList = new ArrayList<>();
                    JSONObject jsonObject1 = new JSONObject(result);
                    // Defaults to false when the key is missing. The same value goes to every
                    // dialog in this batch.
                    boolean isHadChanged = jsonObject1.optBoolean("isHadChanged", false);
                    JSONArray equips = jsonObject1.optJSONArray("equips");
                    if (equips != null) {
                        for (int i = 0; i < equips.length(); i++) {
                            // Each array entry is turned back into a string and parsed with Gson
                            // into an ActionBean, then added in the order the server sent them.
                            JSONObject jsonObject2 = (JSONObject) equips.get(i);
                            if (jsonObject2 != null) {
                                MessageTeamBean.ActionBean actionBean = TasktourApplication.getGson().fromJson(jsonObject2.toString(), MessageTeamBean.ActionBean.class);
                                newEquipList.add(actionBean);
                            }
                        }
                    }
                    // Posting through taskContainer runs the first dialog on the UI thread after
                    // this callback returns.
                    taskContainer.post(() -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/story/getBadges")) {
                // 徽章结果无需处理
            } else if (path.startsWith("api/mobile/story/changeScore")) {//剧情加积分减积分
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int code = jsonObject1.optInt("code");
                    // The score is shown in the popup. The chain goes on only when code is 0; any
                    // other code stops here with the dialog still open.
                    int score = jsonObject1.optInt("score");
                    if (code == 0) {
                        boolean isHadChanged = jsonObject1.optBoolean("isHadChanged");
                        new XPopup.Builder(context)
                                .isDestroyOnDismiss(true)
                                .hasStatusBar(true)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .customAnimator(new PopupAnimator() {
                                    @Override
                                    public void initAnimator() {
                                        targetView.setTranslationY(ScreenUtils.getScreenHeight() / 2.0F - 200.0F);
                                        targetView.setAlpha(0f);
                                    }

                                    @Override
                                    public void animateShow() {
                                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0F - 400.0F).alpha(1f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(400).start();
                                    }

                                    @Override
                                    public void animateDismiss() {
                                        targetView.animate().translationY(ScreenUtils.getScreenHeight() / 2.0F - 500.0F).alpha(0f).setInterpolator(new FastOutSlowInInterpolator()).setDuration(200).start();
                                    }
                                }).asCustom(new PlotMsgPopup(context, tripStyle, 1, score, 0, tripBean.getTripConfigBean().getScoreIcon(), isHadChanged))
                                .show()
                                .delayDismissWith(2000, () -> {
                                    // The next step starts when the 2000 ms display ends.
                                    showNextTask();
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/story/finishLocationTask")) {//完成位置任务
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int code = jsonObject1.optInt("code");
                    if (code == 0) {
                        // Stored so the recordTaskStoryGo and clientCheckTask handlers can tell
                        // this location is finished. optLong gives 0 when the key is missing, and
                        // those checks treat 0 as not finished.
                        completeLocationId = jsonObject1.optLong("finishLtId");
                        showNextTask();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/story/finishTrip")) {//完成剧情线
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int code = jsonObject1.optInt("code");
                    if (code == 0) {
                        // The trip is marked finished locally. CompleteTripEvent is posted only
                        // for time-race trips, then the listener is asked to show the trip end
                        // dialog with the value 10000 before this dialog closes.
                        tripBean.setFinish(true);
                        if (tripBean.isTimeRace())
                            EventBus.getDefault().post(new CompleteTripEvent());
                        mFragmentAppearListener.requestAppear("view_trip_end_dialog", true, false, 10000);
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/base-tasks/next")) {//获取下一个任务
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int code = jsonObject1.optInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject1.optJSONObject("data");
                        if (data != null) {
                            // Each AR field is read with optString and written back, so Gson below
                            // gets a string whatever JSON type the server sent; a number 5 becomes
                            // "5".
                            if (data.has("arModel")) {
                                String arModel = data.optString("arModel");
                                data.put("arModel", arModel);
                            }
                            if (data.has("newARModel")) {
                                String newARModel = data.optString("newARModel");
                                data.put("newARModel", newARModel);
                            }
                            TaskBean taskBean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                            // The fetched task is treated as unlocked. A STORY task closes this
                            // dialog and opens its own story dialog; any other type opens the
                            // detail screen that matches tripStyle.
                            taskBean.setStatus("unlock");
                            if ("STORY".equals(taskBean.type)) {//如果是剧情任务
                                dismiss();
                                jumpAlonePlot(taskBean);
                            } else {
                                if (mFragmentAppearListener != null) {
                                    if (tripStyle == 1) {
                                        mFragmentAppearListener.requestAppear("task_detail", false, true, taskBean);
                                    } else if (tripStyle == 2) {
                                        mFragmentAppearListener.requestAppear("task_trace_detail", false, true, taskBean);
                                    } else if (tripStyle == 3) {
                                        mFragmentAppearListener.requestAppear("grab_task_trace_detail", false, true, taskBean);
                                    }
                                }
                            }
                        } else {//没有下一个任务了
                            // With no next task, the location score is fetched. Its successful
                            // reply closes the dialog and refreshes the map.
                            RequestHelper.getInstance().getLocationTaskScore(tripBean, teamInfoBean, locationTaskBean.getId(), listener);
                        }
                    } else if (code == 10000 || code == 10003) {
                        // Codes 10000 and 10003 take the same score path. Code 10005 closes the
                        // dialog and refreshes the map 100 ms later. Any other non-zero code shows
                        // the server's message and leaves the dialog open.
                        RequestHelper.getInstance().getLocationTaskScore(tripBean, teamInfoBean, locationTaskBean.getId(), listener);
                    } else if (code == 10005) {
                        dismiss();
                        new Handler().postDelayed(() -> {
                            mFragmentAppearListener.requestMapRefresh();
                        }, 100);
                    } else {
                        ToastHelper.showCenterToast(jsonObject1.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // This reply is checked by errorCode, not code. Any non-zero value leaves the
                    // dialog open and nothing more happens.
                    int errorCode = jsonObject1.optInt("errorCode");
                    if (errorCode == 0) {
                        dismiss();
                        if (mFragmentAppearListener != null)
                            mFragmentAppearListener.requestMapRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (path.startsWith("api/mobile/base-tasks/clientCheckTask")) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // A taskResult of "overswer" or "finish" sets the task to finish, and "ingore"
                    // sets it to ingore; any other value leaves the status as it was. A parse
                    // error is logged, and the handling below still runs.
                    String taskResult = jsonObject1.optString("taskResult");
                    if ("overswer".equalsIgnoreCase(taskResult) || "finish".equalsIgnoreCase(taskResult)) {
                        taskBean.setStatus("finish");
                    } else if ("ingore".equalsIgnoreCase(taskResult)) {
                        taskBean.setStatus("ingore");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same completed-location check as the recordTaskStoryGo branch: refresh the map,
                // close the detail screen, and for content mode 1 close the list screen 500 ms
                // later.
                if (completeLocationId != 0 && completeLocationId == locationTaskBean.getId()) {
                    if (mFragmentAppearListener != null)
                        mFragmentAppearListener.requestMapRefresh();
                    if (mFragmentAppearListener != null) {
                        if (locationTaskBean.getContentMode() == 1) {
                            new Handler().postDelayed(() -> {
                                if (tripStyle == 1) {
                                    mFragmentAppearListener.requestDisappear("task_list", false);
                                } else if (tripStyle == 2) {
                                    mFragmentAppearListener.requestDisappear("trace_task_list", false);
                                } else if (tripStyle == 3) {
                                    mFragmentAppearListener.requestDisappear("grab_trace_task_list", false);
                                }
                            }, 500);
                        }
                        if (tripStyle == 1) {
                            mFragmentAppearListener.requestDisappear("task_detail", true);
                        } else if (tripStyle == 2) {
                            mFragmentAppearListener.requestDisappear("task_trace_detail", true);
                        } else if (tripStyle == 3) {
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                        }
                    }
                } else {
                    // Only a correct plot moves on. A pre-task just refreshes the map. Otherwise,
                    // content modes 0 and 1 close the dialog and post PlotFinishOrNoPlotEvent with
                    // value 2. Modes 2 and 3 ask for the next base task, whose reply arrives in
                    // the base-tasks/next branch. Any other mode does nothing.
                    if (isCorrectPlot) {
                        if (taskBean.getIsPreTask()) {
                            mFragmentAppearListener.requestMapRefresh();
                        } else {
                            if (locationTaskBean != null) {
                                switch (locationTaskBean.getContentMode()) {
                                    case 0:
                                    case 1:
                                        dismiss();
                                        EventBus.getDefault().post(new PlotFinishOrNoPlotEvent(2));
                                        break;
                                    case 2:
                                    case 3:
                                        if (tripBean != null && teamInfoBean != null) {
                                            RequestHelper.getInstance().getNextBaseTask(tripBean, locationTaskBean.getId(), teamInfoBean, listener);
                                        } else {
                                            // The next task cannot be requested without trip and
                                            // team, so the user is told to go back and retry.
                                            ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                        }
                                        break;
                                }
                            } else {
                                ToastHelper.showCenterToast(getString(R.string.location_info_error_back_retry));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(String errorMessage, String path, int actionId) {
            // A null path is ignored. A failed recordTaskStoryGo closes the dialog. A failed
            // getTeamEquip skips that popup and continues the queue. Failed score, equipment and
            // location-finish requests go straight to the next step so the chain keeps moving.
            // Other failures, and bad-network calls, change nothing.
            if (path == null) return;
            if (path.startsWith("api/mobile/story/recordTaskStoryGo")) {
                dismiss();
            } else if (path.startsWith("api/mobile/team-equips/getTeamEquip")) {
                checkEquipDialogShow(isHasChanged);
            } else if (path.startsWith("api/mobile/story/changeScore") || path.startsWith("api/mobile/story/changeEquip")
                    || path.startsWith("api/mobile/story/finishLocationTask")) {
                showNextTask();
            }
        }

        @Override
        public void onBadNetwork(String path) {

        }
    };

    /**
     * Shows queued equipment actions one at a time. Each dialog's cancel listener calls back here,
     * so the queue empties in order, and an empty queue moves the story to its next step. Example:
     * with two queued actions and equipNum 1, the first dialog shows, cancelling it shows the
     * second, and cancelling that finds the queue empty and calls showNextTask. A negative
     * equipNum uses a details popup instead, whose end also calls back here.
     */
    private void checkEquipDialogShow(boolean isHadChanged) {
        if (newEquipList == null || newEquipList.size() <= 0) {
            showNextTask();
            return;
        }
        // remove(0) takes the oldest action. A null entry ends this call with nothing shown and no
        // further step started.
        MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);
        if (actionBean == null) return;
        if (equipNum >= 0) {
            // A non-zero compoundid picks the synthetic dialog, built with 1 in place of equipNum;
            // otherwise the plain dialog gets equipNum. Only the tripStyle 1 dialogs are made
            // non-cancelable here.
            if (tripStyle == 1) {
                if (actionBean.compoundid != 0) {
                    SyntheticEquipDialog syntheticEquipDialog = new SyntheticEquipDialog(context, 1, isHadChanged);
                    syntheticEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                    syntheticEquipDialog.setCancelable(false);
                    syntheticEquipDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    syntheticEquipDialog.setData(actionBean);
                    syntheticEquipDialog.show();
                } else {
                    EquipNewDialog equipNewDialog = new EquipNewDialog(context, equipNum, isHadChanged);
                    equipNewDialog.setTripAndTeam(tripBean, teamInfoBean);
                    equipNewDialog.setCancelable(false);
                    equipNewDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    equipNewDialog.setData(actionBean);
                    equipNewDialog.show();
                }
            } else if (tripStyle == 2) {
                if (actionBean.compoundid != 0) {
                    SyntheticTraceTaskDetailEquipDialog syntheticTraceTaskDetailEquipDialog = new SyntheticTraceTaskDetailEquipDialog(context, 1, isHadChanged);
                    syntheticTraceTaskDetailEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                    syntheticTraceTaskDetailEquipDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    syntheticTraceTaskDetailEquipDialog.setData(actionBean);
                    syntheticTraceTaskDetailEquipDialog.show();
                } else {
                    TraceTaskDetailEquipDialog equipChangeDialog = new TraceTaskDetailEquipDialog(context, equipNum, isHadChanged);
                    equipChangeDialog.setTripAndTeam(tripBean, teamInfoBean);
                    equipChangeDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    equipChangeDialog.setData(actionBean);
                    equipChangeDialog.show();
                }
            } else if (tripStyle == 3) {
                if (actionBean.compoundid != 0) {
                    SyntheticGrabTraceTaskDetailEquipDialog syntheticGrabTraceTaskDetailEquipDialog = new SyntheticGrabTraceTaskDetailEquipDialog(context, 1, isHadChanged);
                    syntheticGrabTraceTaskDetailEquipDialog.setTripAndTeam(tripBean, teamInfoBean);
                    syntheticGrabTraceTaskDetailEquipDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    syntheticGrabTraceTaskDetailEquipDialog.setData(actionBean);
                    syntheticGrabTraceTaskDetailEquipDialog.show();
                } else {
                    GrabTraceTaskDetailEquipDialog equipChangeDialog = new GrabTraceTaskDetailEquipDialog(context, equipNum, isHadChanged);
                    equipChangeDialog.setTripAndTeam(tripBean, teamInfoBean);
                    equipChangeDialog.setOnCancelListener(dialog -> {
                        checkEquipDialogShow(isHadChanged);
                    });
                    equipChangeDialog.setData(actionBean);
                    equipChangeDialog.show();
                }
            }
        } else {
            // The id is the first getids entry when that list has items, otherwise compoundid. For
            // example, getids [42, 7] gives 42, and an empty list with compoundid 9 gives 9. An id
            // of 0 skips the fetch and moves to the next action.
            long id = 0;
            if (actionBean.getids == null || actionBean.getids.size() == 0) {
                id = actionBean.compoundid == 0 ? 0 : actionBean.compoundid;
            } else {
                List<Long> getids = actionBean.getids;
                id = getids.get(0);
            }
            if (id != 0) {
                // Saved because the getTeamEquip reply handler, and its error path, read it to
                // continue the queue.
                this.isHasChanged = isHadChanged;
                RequestHelper.getInstance().getTeamEquip(tripBean, teamInfoBean, id, listener);
            } else {
                checkEquipDialogShow(isHadChanged);
            }
        }
    }

    /**
     * No-argument constructor, which Android fragments need. Callers use newInstance, which fills
     * the fields.
     */
    public PlotDialogFragment() {
    }

    /**
     * Builds the dialog with every field it needs already set. The story list goes straight into a
     * new TaskManager, and the listener and fragmentManager are kept for the reply handlers and
     * for nested story dialogs.
     */
    public static PlotDialogFragment newInstance(List<Story.Storys> storys, TripBean tripBean, TeamInfoBean teamInfoBean,
                                                 LocationTaskBean locationTaskBean, TaskBean taskBean, String storyId,
                                                 int appearMode, int tripStyle, boolean isCorrectPlot, OnFragmentAppearListener listener,
                                                 FragmentManager fragmentManager) {
        PlotDialogFragment fragment = new PlotDialogFragment();
        fragment.taskManager = new TaskManager(storys);
        fragment.tripBean = tripBean;
        fragment.teamInfoBean = teamInfoBean;
        fragment.locationTaskBean = locationTaskBean;
        fragment.taskBean = taskBean;
        fragment.storyId = storyId;
        fragment.appearMode = appearMode;
        fragment.tripStyle = tripStyle;
        fragment.isCorrectPlot = isCorrectPlot;
        fragment.mFragmentAppearListener = listener;
        fragment.fragmentManager = fragmentManager;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for inflating step views and building dialogs and popups. onAttach runs before
        // onCreateView, so it is set before any step runs.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // The user cannot cancel the dialog; it closes through the dismiss calls in this class.
        setCancelable(false);
        // Registered here and unregistered in onDestroy, so a PlotVideoCompleteEvent can resume
        // the chain after a VIDEO step.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plot_dialog, container, false);
        // Sets the host window's navigation bar to transparent with a white bar color, and stops
        // the content from fitting system windows.
        ImmersionBar.with(this).transparentNavigationBar().fitsSystemWindows(false).navigationBarColor(R.color.white).init();
        taskContainer = rootView.findViewById(R.id.task_container);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the step chain once the views exist, since every step adds its view to
        // taskContainer.
        showNextTask();
    }

    /**
     * Moves the chain forward by one step. It is re-entered from dialog callbacks, network replies
     * and the video event, so only one step is on screen at a time. When no steps remain,
     * appearMode 1 sends recordTaskStoryGo and waits for its reply. appearMode 2 dismisses first
     * and then sends the client task check.
     */
    private void showNextTask() {
        if (taskManager.hasNextTask()) {
            // The previous step's view is removed before the new one is added.
            taskContainer.removeAllViews();
            Story.Storys storys = taskManager.getNextStory();
            switch (storys.getType()) {
                case ASIDE:
                case BADGE:
                case EQUIP:
                    // Steps that show their own dialog dim the container to 0.6 alpha. VIDEO and
                    // SCORE keep whatever alpha the previous step set, and all other types reset
                    // it to 1.
                    taskContainer.setAlpha(0.6f);
                    break;
                case SCORE:
                    // Score steps are skipped on time-race trips and on trips whose attribute is
                    // TRACE, by calling this method again for the next step. The return stops this
                    // call from adding a view for the skipped step.
                    if (tripBean.isTimeRace() || tripBean.getAttribute().equals("TRACE")) {
                        showNextTask();
                        return;
                    }
                    break;
                case VIDEO:
                    // The video settings are written to the themeShow MMKV store before
                    // executeTask starts the video activity. themeIsTrace is false only for
                    // tripStyle 1.
                    CoverConfig coverConfig = new CoverConfig();
                    coverConfig.setCoverVideo(storys.getVideo());
                    coverConfig.setJumpOverType(storys.getOverType());
                    coverConfig.setScreenText(storys.getScreenText());
                    coverConfig.setScreenBtnText(storys.getScreenBtnText());
                    coverConfig.setVideoShowType(storys.getShowType());
                    coverConfig.setVideoReplay(storys.getCanReplay());
                    coverConfig.setVideoProcessBar(storys.getCanProcessBar());
                    coverConfig.setCoverSkip(storys.getCanSkip());
                    MMKV.mmkvWithID("themeShow").encode("themeShow", coverConfig);
                    MMKV.mmkvWithID("themeShow").encode("themeIsTrace", tripStyle == 1 ? false : true);
                    break;
                default:
                    taskContainer.setAlpha(1f);
                    break;
            }
            // The view is added before executeTask runs, because the IMAGE branch finds its
            // widgets inside taskContainer.
            View taskView = createTaskView(storys.getType());
            taskContainer.addView(taskView);
            executeTask(storys);
        } else {
            if (appearMode == 1) {
                // The reply comes back to the listener's recordTaskStoryGo branch, which decides
                // whether the dialog closes and what the host does next.
                RequestHelper.getInstance().recordTaskStoryGo(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(),
                        locationTaskBean.getId(), taskBean.getId(), storyId, 1, listener);
            } else if (appearMode == 2) {
                // The dialog is dismissed before the request, so the clientCheckTask reply is
                // handled after it has closed.
                dismiss();
                JSONObject jsonObject1 = new JSONObject();
                try {
                    storyId = storyId == null ? "" : storyId;
                    jsonObject1.put("answer", storyId);
                    jsonObject1.put("taskId", taskBean.getId());
                    jsonObject1.put("teamId", teamInfoBean.getId());
                    jsonObject1.put("tripId", tripBean.getId());
                    jsonObject1.put("taskStatus", "CORRECT");
                    jsonObject1.put("score", 0);
                    jsonObject1.put("storyId", storyId.equals("-1") ? "" : storyId);
                    RequestHelper.getInstance().checkClientTask(tripBean, teamInfoBean, jsonObject1, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Only IMAGE has its own layout. Every other known type gets the same empty layout while a
     * dialog, activity or request handles the step, and an unknown type returns null.
     */
    private View createTaskView(String type) {
        View view;
        switch (type) {
            case IMAGE:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_image, taskContainer, false);
                break;
            case VIDEO:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case EQUIP:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case ASIDE:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case ALERT:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case SCORE:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case BADGE:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case FLT:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            case FTRIP://剧情任务直接结束活动
                view = LayoutInflater.from(context).inflate(R.layout.fragment_plot_empty_dialog, taskContainer, false);
                break;
            default:
                view = null;
        }
        return view;
    }

    /**
     * Starts the work for one step. Branches that end in a dialog, popup or activity continue the
     * chain when the user closes it. Branches that send a request rely on that request's reply or
     * error handler to continue.
     */
    private void executeTask(Story.Storys storys) {
        switch (storys.getType()) {
            case VIDEO:
                Intent intent = new Intent(context, PlotVideoActivity.class);
                // Trip and team are passed through BundleStore, and only the step itself goes in
                // the intent extras. The chain resumes when a PlotVideoCompleteEvent reaches
                // taskDialogDismiss.
                BundleStore.getInstance().put("bundle.trip", tripBean);
                BundleStore.getInstance().put("bundle.my.team", teamInfoBean);
                intent.putExtra("story", storys);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.plot_alpha_in, R.anim.plot_alpha_out);
                break;
            case IMAGE:
                imageTask(storys);
                break;
            case EQUIP:
                // equipNum is stored first because checkEquipDialogShow reads it when the
                // changeEquip reply arrives.
                equipNum = storys.getNums();
                RequestHelper.getInstance().changeStoryEquip(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(),
                        locationTaskBean.getId(), taskBean.getId(), storyId, storys.getSid(), String.valueOf(storys.getEquipId()), storys.getNums(),
                        storys.getChance(), listener);
                break;
            case ASIDE:
                // Each aside entry's avatar and voice paths go through CommonUtil.getImagePath. A
                // missing or empty info list skips straight to the next step.
                List<Story.Storys.Info> infos = storys.getInfo();
                if (infos != null && infos.size() > 0) {
                    List<AsideInfo> asideInfoList = new ArrayList<>();
                    for (Story.Storys.Info info : infos) {
                        AsideInfo asideInfo = new AsideInfo(info.getName(), CommonUtil.getImagePath(info.getAvatar(), null, -1), info.getContent(),
                                CommonUtil.getImagePath(info.getVoiceUrl(), null, -1));
                        asideInfoList.add(asideInfo);
                    }
                    // The aside dialog opens 50 ms after the empty view is added. Its dismiss
                    // listener, set after show, moves to the next step when the dialog closes.
                    taskContainer.postDelayed(() -> {
                        PlotAsideDialog plotAsideDialog = new PlotAsideDialog(context, tripBean == null ? 0 : tripBean.getMyTripModelId(), tripStyle);
                        plotAsideDialog.setCancelable(false);
                        plotAsideDialog.setCanceledOnTouchOutside(false);
                        plotAsideDialog.setAsideData(asideInfoList);
                        plotAsideDialog.show();
                        plotAsideDialog.setOnDismissListener(dialog -> {
                            showNextTask();
                        });
                    }, 50);
                } else {
                    showNextTask();
                }
                break;
            case ALERT:
                taskContainer.post(() -> {
                    // The alert opens on a later UI message, and its confirm button calls
                    // showNextTask. 165 and 68 are the button width and side margin that
                    // showContentBtn scales on a 300-unit width.
                    showContentBtn(context, tripStyle, "", storys.getContent(), true, "", "", 165, 68);
                });
                break;
            case SCORE:
                // The reply shows a score popup and then continues. A failed request goes straight
                // to the next step.
                RequestHelper.getInstance().changeStoryScore(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(),
                        locationTaskBean.getId(), taskBean.getId(), storyId, storys.getSid(), storys.getScore(), listener);
                break;
            case BADGE:
                taskContainer.post(() -> {
                    // A blank badge id skips the step. Otherwise, tapping the badge closes it and
                    // continues. The badge is recorded on the server only for non-test teams, and
                    // that reply is not used.
                    if (!StringUtils.isEmpty(storys.getBadgeId())) {
                        BadgeDialog badgeDialog = new BadgeDialog(context, storys.getBadgeId(), storys.getName(), storys.getImg(), teamInfoBean.isTest());
                        badgeDialog.setOnBadgeClickListener(() -> {
                            badgeDialog.dismiss();
                            showNextTask();
                        });
                        badgeDialog.show();
                        if (!teamInfoBean.isTest()) {
                            RequestHelper.getInstance().getStoryBadges(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(),
                                    locationTaskBean.getId(), taskBean.getId(), storyId, storys.getSid(), storys.getBadgeId(), storys.getImg(),
                                    listener);
                        }
                    } else {
                        showNextTask();
                    }
                });
                break;
            case FLT://结束任务点
                // The reply stores finishLtId and continues; a failure continues as well.
                RequestHelper.getInstance().finishStoryLocationTask(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(), locationTaskBean.getId(), taskBean.getId(), storyId, storys.getSid(), locationTaskBean.getId(), listener);
                break;
            case FTRIP:
                // On a code 0 reply the dialog closes and the trip end dialog is requested, so no
                // later step in this list runs.
                RequestHelper.getInstance().finishStoryTrip(tripBean.getId(), teamInfoBean.getId(), tripBean.getMyTripModelId(), locationTaskBean.getId(), taskBean.getId(), storyId, storys.getSid(), listener);
                break;
        }
    }

    /**
     * Sets up one IMAGE step inside the layout just added. It connects the scroll, music and
     * continue handlers, then loads the image. overType 1 ends the step by tapping the image once
     * screenTextTv is showing; overType 2 ends it through continueRl. A missing, empty or "null"
     * image URL ends the step at once.
     */
    private void imageTask(Story.Storys storys) {
        imageRl = taskContainer.findViewById(R.id.imageRl);
        bottomBacView = taskContainer.findViewById(R.id.bottomBacView);
        Animation animation = AnimationHelper.createFadeAnimation(0, 1f, 1000);
        imageRl.startAnimation(animation);
        continueRl = taskContainer.findViewById(R.id.continueRl);
        scrollView = taskContainer.findViewById(R.id.scrollView);
        // Reaching the bottom shows the end control that loadImage held back for tall images:
        // screenTextTv for overType 1, or continueRl with bottomBacView faded out for overType 2.
        // It also stops and hides the ll hint. The visibility checks make later end events skip
        // the fades.
        scrollView.setOnScrollChangeListener(new ThemeShowScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollToEnd() {
                if (storys.getOverType() == 1) {//滑动到底部
                    if (screenTextTv.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(0, 1f, 1000);
                        screenTextTv.startAnimation(animation);
                        screenTextTv.setVisibility(View.VISIBLE);
                        ll.clearAnimation();
                        ll.setVisibility(View.GONE);
                    }
                } else if (storys.getOverType() == 2) {
                    if (bottomBacView.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(1f, 0, 1000);
                        bottomBacView.startAnimation(animation);
                        bottomBacView.setVisibility(View.GONE);
                    }
                    if (continueRl.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationHelper.createFadeAnimation(0, 1f, 1000);
                        continueRl.startAnimation(animation);
                        continueRl.setVisibility(View.VISIBLE);
                        ll.clearAnimation();
                        ll.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollToStart() {

            }
        });
        imageView = taskContainer.findViewById(R.id.imageView);
        centerIv = taskContainer.findViewById(R.id.centerIv);
        ll = taskContainer.findViewById(R.id.ll);
        continueBtn = taskContainer.findViewById(R.id.continueBtn);
        screenTextTv = taskContainer.findViewById(R.id.screenTextTv);
        play_music = taskContainer.findViewById(R.id.play_music);
        // Skin resources style the continue control and its texts only for tripStyle 1; other
        // styles keep the layout's own look.
        if (tripStyle == 1) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(continueRl, skinBean.getCutoffPlotUi().getImageBtnPath());
            SkinResourceLoader.applySkinTextStyle(continueBtn, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
            SkinResourceLoader.applySkinTextStyle(screenTextTv, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
        }
        // Toggles the music and the disc rotation together. Before playMusic has made a player, a
        // tap does nothing, and any exception from the player is logged.
        play_music.setOnClickListener(v -> {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (rotateAnimation != null && rotateAnimation.isStarted())
                            rotateAnimation.pause();
                    } else {
                        mediaPlayer.start();
                        if (rotateAnimation != null && rotateAnimation.isPaused())
                            rotateAnimation.resume();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        continueRl.setOnClickListener(v -> imageTaskComplete());
        imageUrl = storys.getImg();
        imageBacMusicUrl = storys.getAudio();
        // The string "null" counts as no image, the same as a null or empty URL.
        if (imageUrl == null || "null".equals(imageUrl) || "".equals(imageUrl)) {
            imageTaskComplete();
        } else {
            imageRl.setVisibility(View.VISIBLE);
            // The music button is shown only for a non-empty audio URL that is not "null" and not
            // equal to the fixed URL compared here.
            if (imageBacMusicUrl != null && !"".equals(imageBacMusicUrl)
                    && !"null".equals(imageBacMusicUrl) && !imageBacMusicUrl.equals("https://image.app.example/")) {
                play_music.setVisibility(View.VISIBLE);
            } else {
                play_music.setVisibility(View.GONE);
            }
            // loadLargeImage reads the image path from the imageUrl field set above, and the audio
            // URL goes on to loadImage to start playback.
            loadLargeImage(storys, imageBacMusicUrl, imageUrl);
            imageView.setOnClickListener(v -> {
                if (storys.getOverType() == 1 && screenTextTv.getVisibility() == View.VISIBLE) {
                    imageTaskComplete();
                }
            });
        }
    }

    /**
     * Ends the IMAGE step. It stops and releases the player so the music does not carry into the
     * next step, and sets the field to null so the lifecycle methods skip it. Then it moves on.
     */
    private void imageTaskComplete() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showNextTask();
    }

    /**
     * Turns play_music a full circle every 5000 ms at constant speed and repeats without end. It
     * is called from onPrepared, so the spin starts together with the music.
     */
    private void musicAnimation() {
        rotateAnimation = ObjectAnimator.ofFloat(play_music, "rotation", 0f, 360f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);//动画重复执行的次数
        rotateAnimation.setDuration(5000);                   //设置动画时间
        rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimation.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Puts the end text on the control that matches overType, then finds the image in the app's
     * external files under resource/<trip model id>/<last URL segment>. For example, a URL ending
     * in /a/pic.jpg with model id 12 uses resource/12/pic.jpg. A cached file is shown directly.
     * Otherwise Glide downloads it, shows it and copies it into that folder, and a failed download
     * ends the step.
     */
    @SuppressLint("CheckResult")
    private void loadLargeImage(Story.Storys storys, String musicUrl, String imageUrl) {
        if (storys.getOverType() == 1) {
            screenTextTv.setText(storys.getScreenText());
        } else if (storys.getOverType() == 2) {
            continueBtn.setText(storys.getScreenBtnText());
        }
        // Zoom, pan and quick-scale gestures are turned off on the image; loadImage fixes its
        // scale.
        imageView.setQuickScaleEnabled(false);
        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);
        String path = this.imageUrl;
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String filePath = context.getExternalFilesDir("resource").getPath() + "/" + tripBean.getMyTripModelId();
        String fileNamePath = filePath + "/" + fileName;
        File file = new File(fileNamePath);
        if (FileUtils.isFileExists(file)) {//如果文件存在，就加载
            loadImage(storys, file, musicUrl);
        } else {//文件不存在，就去下载
            String URL = CommonUtil.getImagePath(imageUrl, null, -1);
            Glide.with(this)
                    .load(URL)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            imageTaskComplete();
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            // The image is shown from Glide's downloaded file first, then copied
                            // into the cache folder.
                            loadImage(storys, resource, musicUrl);
                            saveImageToSDCard(resource, filePath, fileName);
                        }
                    });
        }
    }

    /**
     * showType 1 shows a screen-wide image in imageView, and holds back the end control when the
     * image is taller than the screen. showType 2 fits the image inside centerIv and shows the end
     * control straight away. In both cases music starts afterwards when the URL is usable.
     */
    private void loadImage(Story.Storys storys, File resource, String musicUrl) {
        if (storys.getShowType() == 1) {
            imageView.setVisibility(View.VISIBLE);
            centerIv.setVisibility(View.GONE);
            // The file is decoded only to read its width and height for the scale below.
            Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            // Scale is ScreenUtils.getScreenWidth() over the bitmap width, so 1080 / 720 gives 1.5. The 1f factor
            // forces float division; without it 1080 / 720 would truncate to 1. Setting the min
            // and max scale to the same value, with zoom and pan off, pins the image at this
            // width.
            float targetScale = (1f * screenWidth / imageWidth);
            imageView.setMinScale(targetScale);
            imageView.setMaxScale(targetScale);
            // Places the image from its top-left corner, so a tall image shows its top first.
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
            imageView.setMinimumWidth(screenWidth);
            Animation animation = AnimationHelper.createFadeAnimation(0, 1f, 1000);
            // If the scaled height exceeds ScreenUtils.getScreenHeight(), for example 1.5 * 2000 = 3000, the end control
            // stays hidden and the looping ll hint invites scrolling until onScrollToEnd reveals
            // the control. Otherwise the control fades in at once.
            if (targetScale * imageHeight > screenHeight) {
                bottomBacView.startAnimation(animation);
                bottomBacView.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                AnimationHelper.startFloating(context, ll);
            } else {
                if (storys.getOverType() == 1) {
                    bottomBacView.startAnimation(animation);
                    bottomBacView.setVisibility(View.VISIBLE);
                    screenTextTv.startAnimation(animation);
                    screenTextTv.setVisibility(View.VISIBLE);
                } else if (storys.getOverType() == 2) {//按钮继续
                    continueRl.startAnimation(animation);
                    continueRl.setVisibility(View.VISIBLE);
                }
                ll.setVisibility(View.GONE);
            }
        } else if (storys.getShowType() == 2) {
            imageView.setVisibility(View.GONE);
            centerIv.setVisibility(View.VISIBLE);
            centerIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerIv.setImageURI(Uri.fromFile(resource));
            Animation animation = AnimationHelper.createFadeAnimation(0, 1f, 1000);
            if (storys.getOverType() == 1) {
                bottomBacView.startAnimation(animation);
                bottomBacView.setVisibility(View.VISIBLE);
                screenTextTv.startAnimation(animation);
                screenTextTv.setVisibility(View.VISIBLE);
            } else if (storys.getOverType() == 2) {//显示按钮
                continueRl.startAnimation(animation);
                continueRl.setVisibility(View.VISIBLE);
            }
            ll.setVisibility(View.GONE);
            // Tapping the centered image ends the step, but only for overType 1 once the end text
            // is showing.
            centerIv.setOnClickListener(v -> {
                if (storys.getOverType() == 1 && screenTextTv.getVisibility() == View.VISIBLE) {
                    imageTaskComplete();
                }
            });
        }
        // Music starts only for a non-empty URL other than the string "null".
        if (musicUrl != null && !(musicUrl.equals("")) && !("null".equals(musicUrl))) {
            playMusic(musicUrl);
        }
    }

    /**
     * Picks the HTTP cache proxy from the host activity that matches tripStyle, so the audio is
     * fetched through the proxy's local address. For any other tripStyle, or when the host returns
     * no proxy, the resolved URL is used directly. The player loops and prepares in the
     * background; playback and the spin start in onPrepared. Any setup exception is logged and no
     * music plays.
     */
    private void playMusic(String musicUrl) {
        HttpProxyCacheServer obtain = null;
        if (musicUrl == null) return;
        if (tripStyle == 1) {
            obtain = GameNewActivity.getInstance().getProxy();
        } else if (tripStyle == 2) {
            obtain = TraceActivity.getInstance().getProxy();
        } else if (tripStyle == 3) {
            obtain = GrabTraceActivity.getInstance().getProxy();
        }
        String musicUrlStr = CommonUtil.getImagePath(musicUrl, null, -1);
        Uri audioUri = null;
        if (obtain != null) {
            // getProxyUrl turns the remote address into a local proxy address that MediaPlayer
            // reads from.
            String proxyUrl = obtain.getProxyUrl(musicUrlStr);//获取代理后的地址
            audioUri = Uri.parse(proxyUrl);
        } else {//没有代理
            audioUri = Uri.parse(CommonUtil.getImagePath(musicUrl, null, -1));
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, audioUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // With looping on, the track plays until imageTaskComplete or onDestroy stops it, or
            // the user pauses it.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    Log.e("MediaPlayer ", "开始播放");
                    mp.start();
                    musicAnimation();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the downloaded file to savePath/fileName in 1024-byte blocks; try-with-resources
     * closes both streams. Any I/O failure is logged, and the image already on screen is not
     * affected.
     */
    private void saveImageToSDCard(File source, String savePath, String fileName) {
        File saveFile = new File(savePath, fileName);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(saveFile)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, and the greater-than-zero test stops the
            // loop there.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        // The task's storyInfo JSON is parsed into a PlotBean with a new Gson instance.
        String storyInfo = taskBean.getStoryInfo();
        PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        // Only the first entry of ra is played. The nested dialog always uses appearMode 2,
        // this dialog's tripStyle and isCorrectPlot true. If ra is empty, nothing opens.
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storys = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, tripBean, teamInfoBean, locationTaskBean,
                    taskBean, storyId, 2, tripStyle, true, mFragmentAppearListener, fragmentManager);
            // The show is posted, so it runs on a later message after this callback and this
            // dialog's dismiss call.
            new Handler().post(() -> {
                plotDialogFragment.show(fragmentManager, "PlotDialogFragment");
            });
        }
    }

    /**
     * Returns the story id given to newInstance. After a client check has been built, a null id
     * will have become an empty string.
     */
    public String getStoryId() {
        return storyId;
    }

    /**
     * Pauses the music while the fragment is not in the foreground; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Restarts any existing player that is not playing, including one the user paused with
            // the music button.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Releases the player and unregisters from EventBus, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread when a PlotVideoCompleteEvent is posted, which is how a VIDEO step
     * hands control back to the chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(PlotVideoCompleteEvent event) {
        showNextTask();
    }

    public BasePopupView showContentBtn(Context context, int tripStyle, String title, String content, boolean hasBtn, String rightBtn, String leftBtn, int rWidth, int marginStart) {
        // Two candidate sizes are built: 80 percent of ScreenUtils.getScreenWidth(), and XPopupUtils.dp2px(context, 342.4f). Both
        // go to the popup builder, and the inner margins below use whichever is smaller.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int screenWidth1 = XPopupUtils.dp2px(context, 342.4f);
        // Each height is the width times the same ratio. For example, a 1080 px wide screen gives
        // width 864 and height 463.
        int screenHeight = (int) ((double) screenWidth * 0.5366666666666667d);
        int screenHeight1 = (int) ((double) screenWidth1 * 0.5366666666666667d);
        // Confirming runs showNextTask, which is how an ALERT step ends; the other action is
        // empty. Back and outside touches cannot close the popup.
        BasePopupView show = new XPopup.Builder(context)
                .autoOpenSoftInput(false)
                .popupWidth(screenWidth)
                .maxWidth(screenWidth1)
                .popupHeight(screenHeight)
                .maxHeight(screenHeight1)
                .dismissOnBackPressed(Boolean.valueOf(false))
                .isDestroyOnDismiss(false)
                .dismissOnTouchOutside(Boolean.valueOf(false))
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(title, content, rightBtn, leftBtn, PlotDialogFragment.this::showNextTask, () -> {

                }, hasBtn, R.layout.xpopup_common_content_button_dialog);
        show.show();
        RelativeLayout dialogBac = show.getRootView().findViewById(R.id.dialog_bac);
        // tripStyle 1 uses the skin's tip-dialog background, button image and text style, and
        // clears the confirm label. Other styles use white text on the trace background.
        if (tripStyle == 1) {
            TextView tvContent = show.getRootView().findViewById(R.id.tv_content);
            TextView tvConfirm = show.getRootView().findViewById(R.id.tv_confirm);
            tvConfirm.setText("");//确定按钮显示
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            //bac及字体
            SkinResourceLoader.setSkinBackground(dialogBac, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
            SkinResourceLoader.setSkinBackground(tvConfirm, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
            SkinResourceLoader.applySkinTextStyle(tvContent,
                    skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(),
                    skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());
        } else {
            TextView tvTitle = show.getRootView().findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.WHITE);
            TextView tvContent = show.getRootView().findViewById(R.id.tv_content);
            tvContent.setTextColor(Color.WHITE);
            dialogBac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
        }
        //修改tvContent的高度
        TextView tvContent = show.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
        // Margins and heights scale a 300 by 161 design to the smaller width and height. With 864
        // and 463: top margin 20*463/161 = 57, side margins 30*864/300 = 86, height 66*463/161 =
        // 189.
        layoutParams.topMargin = 20 * Math.min(screenHeight, screenHeight1) / 161;
        layoutParams.leftMargin = 30 * Math.min(screenWidth, screenWidth1) / 300;
        layoutParams.rightMargin = 30 * Math.min(screenWidth, screenWidth1) / 300;
        layoutParams.height = 66 * Math.min(screenHeight, screenHeight1) / 161;
        tvContent.setLayoutParams(layoutParams);
        //修改bottomLL的高度
        LinearLayout bottomLl = show.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // The button row scales the caller's marginStart and rWidth on the same 300 width. For the
        // ALERT call with width 864, 165 gives width 475 and 68 gives margins of 195. The bottom
        // margin is 57 and the height 120.
        bottomParams.leftMargin = marginStart * Math.min(screenWidth, screenWidth1) / 300;
        bottomParams.rightMargin = marginStart * Math.min(screenWidth, screenWidth1) / 300;
        bottomParams.bottomMargin = 20 * Math.min(screenHeight, screenHeight1) / 161;
        bottomParams.width = rWidth * Math.min(screenWidth, screenWidth1) / 300;//165, 68
        bottomParams.height = 42 * Math.min(screenHeight, screenHeight1) / 161;
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomParams);
        return show;
    }

    /**
     * Popup animator that only fades the target, in and out over 500 ms with an accelerating
     * curve, without moving it.
     */
    static class AlphaAnimator extends PopupAnimator {
        @Override
        public void initAnimator() {
            targetView.setAlpha(0f);
        }

        @Override
        public void animateShow() {
            targetView.animate()
                    .alpha(1f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(500)
                    .start();
        }

        @Override
        public void animateDismiss() {
            targetView.animate()
                    .alpha(0f)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(500)
                    .start();
        }

    }
}
