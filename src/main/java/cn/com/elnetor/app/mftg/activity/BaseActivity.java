/*
 * Shared base for the app's screens. It binds MessageSyncService in onResume and unbinds it in
 * onPause, and turns service messages and team-message beans into dialogs or data refreshes. Its
 * own RequestCallback methods show or hide a wait dialog and network toasts. Team invites pass
 * through OfferTripCallback, OfferLeaderCallback and OfferUserInfoCallback to
 * showInvitationDialog, after which mTripDetailListener joins the team. Skin packs go from
 * createTeamSuccessDialog through downLoadSkinResource, SkinDownloadTask, SkinDownloadListener and
 * unzip, then to GameNewActivity or a theme show. The messageTeamBean field, loadingPopupView and
 * the BundleStore singleton carry state between these steps.
 */
package cn.com.elnetor.app.mftg.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.EmailLoginActivity;
import cn.com.elnetor.app.mftg.account.ForgetPwdActivity;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageRelationData;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.receiver.NotificationListener;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.service.UpdateLocationTaskesStatusService;
import cn.com.elnetor.app.mftg.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.NavigationBarHelper;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.util.ThemeShowLauncher;
import cn.com.elnetor.app.mftg.util.zip.IZipCallback;
import cn.com.elnetor.app.mftg.util.zip.ZipManager;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.MarqueeTextView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SwipeLayout;
import cn.com.elnetor.app.mftg.view.XpopupNoticeOutSideDialog;
import cn.com.elnetor.app.mftg.view.XpopupTeamMsgDialog;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToast;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;
import app.net.ReloginHandler;

import cn.com.elnetor.app.mftg.service.ServiceHandler;
import cn.com.elnetor.app.mftg.service.ServiceMessageListener;

import com.lxj.xpopup.XPopup;

import store.BundleStore;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.AdaptScreenUtils;
import org.greenrobot.greendao.AbstractDao;
import com.lxj.xpopup.util.XPopupUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Each RequestHelper call made with this activity as callback reports back to onRequest,
 * onBadNetwork, onError and onSuccess below. The service listener is registered through conn, and
 * the relogin handler is registered in onResume.
 */
public class BaseActivity extends AppCompatActivity implements RequestCallback, ServiceMessageListener, ReloginHandler {

    protected ViewGroup layer = null;
    /**
     * Replaced on each showWaitDialog call, so hideWaitDialog and onDestroy dismiss only the most
     * recent dialog.
     */
    protected LoadingPopupView mWaitDialog = null;
    protected boolean mCreatedByCoachtestCode;
    /**
     * Filled by checkPermission(String) and cleared at the start of checkPermission(). Permissions
     * that can still be requested directly go here; those flagged for rationale go to
     * permissionRequestDiend.
     */
    private List<String> permissionRequest = new ArrayList<>();
    private List<String> permissionRequestDiend = new ArrayList<>();
    protected SwipeLayout layout;
    /**
     * Set in conn.onServiceConnected and cleared on disconnect and in onPause. onResume binds only
     * while it is null, so a non-null value means a binding is already held.
     */
    protected MessageSyncService msgService;
    /**
     * Created only by needJobSchedule. onStart wraps it in a Messenger for
     * UpdateLocationTaskesStatusService, and its callback forwards each message to onJobSchedule.
     */
    protected ServiceHandler mHandler;
    private List<MessageTeamBean> mMessageList;


    /**
     * Created with the looper of the thread that builds the activity, so messages re-posted by
     * onServiceMessage are handled there. Only code 10019 acts here: it runs logout with the text
     * carried in msg.obj. Other codes only reach super.handleMessage.
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10019) {
                logout(msg);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Re-posts the six codes it knows onto mBaseHandler and drops any other code. Codes 10019 and
     * 10020 need their obj, which sendEmptyMessage cannot carry, so a fresh Message is built with
     * obj copied over. The other codes are sent as empty messages.
     */
    @Override
    public void onServiceMessage(Message msg) {
        switch (msg.what) {
            case 10003:
                mBaseHandler.sendEmptyMessage(msg.what);
                break;
            case 10004:
                mBaseHandler.sendEmptyMessage(msg.what);
                break;
            case 10019:
                Message m = new Message();
                m.obj = msg.obj;
                m.what = 10019;
                mBaseHandler.sendMessage(m);
                break;
            case 10020:
                Message n = new Message();
                n.obj = msg.obj;
                n.what = 10020;
                mBaseHandler.sendMessage(n);
                break;
            case 10005:
                mBaseHandler.sendEmptyMessage(10005);
                break;
            case 10006:
                mBaseHandler.sendEmptyMessage(10006);
                break;
        }
    }

    /**
     * Sends the logout request and shows the dialog at once, without waiting for the response.
     * Local data is cleared through logoutAndClearToken only when the request succeeds; errors and
     * bad network leave it in place.
     */
    private void logout(Message msg) {
        RequestHelper.getInstance().logout(new RequestCallback() {

            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }

            @Override
            public void onBadNetwork(String path) {

            }

            @Override
            public void onError(String error, String path, int actionId) {

            }

            @Override
            public void onSuccess(String result, String path, int actionId) {
                logoutAndClearToken();
            }
        });
        // A popup cannot be attached to a finishing or destroyed activity, so the dialog is
        // skipped then. It cannot be closed by touching outside or pressing back, and its only
        // button opens ChoseLoginActivity. msg.obj must be non-null because its text becomes the
        // dialog content.
        if (!isFinishing() && !isDestroyed()) {
            XPopup.Builder builder = new XPopup.Builder(this);
            builder.autoOpenSoftInput(Boolean.FALSE)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .dismissOnBackPressed(Boolean.FALSE)
                    .customAnimator(new PopupUtils.TranslationAnimator())
                    .asConfirm(getString(R.string.attention), msg.obj.toString(), "", getString(R.string.login_retry),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    ChoseLoginActivity.start(BaseActivity.this);
                                }
                            }, null, true, R.layout.xpopup_common_title_content_button_dialog)
                    .show();
        }
    }

    /**
     * Set by downLoad and read by unzip, onUnzipFailed, dismissLoading and SkinDownloadListener,
     * which dismisses it on download failure. Each skin download replaces the previous popup
     * reference.
     */
    BasePopupView loadingPopupView;
    private MarqueeTextView descTv;
    /**
     * Taken from the popup layout by downLoad and updated by SkinDownloadListener.updateProgress
     * on the UI thread.
     */
    CircleProgressView circleProgress;
    /**
     * 取消下载按钮
     */
    private TextView tv_cancel;

    /**
     * 皮肤资源下载
     */
    private void downLoadSkinResource(TripBean currentTrip, TeamInfoBean myTeam) {

        // The skin ID is recorded in the "skin" MMKV store before any file work. The pack lives at
        // <external files>/skin/<skinId>/<skinId>.zip and is unpacked into the same directory; for
        // skin ID 12 that is .../skin/12/12.zip.
        MMKV.mmkvWithID("skin").encode("skinId", currentTrip.getSkinId());
        String path = getExternalFilesDir("skin").getPath() + "/" + currentTrip.getSkinId();

        String zipName = currentTrip.getSkinId() + ".zip";
        String zipPath = path + "/" + zipName;
        //皮肤目录存在或创建成功
        if (FileUtils.createOrExistsDir(path)) {
            //皮肤压缩包不存在
            if (!FileUtils.isFileExists(zipPath)) {
                //下载
                LogUtils.e("下载资源包");
                downLoad(currentTrip, myTeam, currentTrip.getSkinResourceUrl(), path, zipName);
            } else {
                //本地皮肤时间
                String time = MMKV.mmkvWithID("skin").decodeString("skinTime_" + currentTrip.getSkinId());
                //比较是否相同
                if (currentTrip.getSkinUpdateTime().equals(time)) {
                    //本地和云端更新时间一致
                    LogUtils.e(getString(R.string.local_cloud_same));
                    // An existing zip is reused only when the time stored under skinTime_<skinId>
                    // matches the trip's update time. SkinDownloadListener writes that time after
                    // a successful download, so a missing entry (null) never matches and leads to
                    // a fresh download. Example: a stored time equal to getSkinUpdateTime() goes
                    // straight to unzip with no network use.
                    unzip(currentTrip, myTeam, path, zipName);
                } else {
                    //下载
                    LogUtils.e("下载资源包");
                    downLoad(currentTrip, myTeam, currentTrip.getSkinResourceUrl(), path, zipName);
                }
            }
        } else {
            // Only logged. No popup has been created yet, so nothing appears on screen and the
            // flow stops here.
            LogUtils.e("文件夹创建失败");
        }
    }


    /**
     * Builds the progress dialog and queues SkinDownloadTask through ThreadUtils.getIoPool(). Cancel aborts the
     * current download call and closes the dialog. Success continues in unzip through
     * SkinDownloadListener.
     */
    private void downLoad(TripBean currentTrip, TeamInfoBean myTeam, String skinResourceUrl, String dirPath, String zipName) {
        // The text, progress and cancel views are looked up from the new popup and kept in fields.
        // This lets SkinDownloadListener and unzip update or dismiss the same popup later.
        loadingPopupView = DialogHelper.getInstance().getLoadingWithTextDialog(this);
        descTv = loadingPopupView.findViewById(R.id.tv_content);
        circleProgress = loadingPopupView.findViewById(R.id.circleProgress);
        tv_cancel = loadingPopupView.findViewById(R.id.tv_cancel_1);
        descTv.setText(R.string.checking_resource_pack);

        circleProgress.setNormalColor(getColor(R.color.dialog_progress_normal_color));
        circleProgress.setProgressColor(0xffffaa00, 0xffff660c, 0xffff660c, 0xffffaa00);
        circleProgress.setShowTick(false);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Call comes from the DownloadManager3 singleton, so this cancels whatever
                // call it currently holds. When it is null, only the popup is closed.
                Call call = DownloadManager3.getInstance().getCall();
                if (call != null) {
                    call.cancel();
                }
                if (loadingPopupView != null) {
                    loadingPopupView.dismiss();
                }
            }
        });

        // runOnUiThread runs the action immediately when called on the main thread, so in that
        // case the checking text set above is replaced before the task is queued.
        runOnUiThread(() -> descTv.setText(R.string.downloading_resource_pack));

        //下载
        ThreadUtils.getIoPool().execute(new SkinDownloadTask(this, skinResourceUrl, dirPath, zipName, currentTrip, myTeam));
    }

    /**
     * 解压
     */
    final void unzip(TripBean currentTrip, TeamInfoBean myTeam, String dirPath, String zipName) {
        // unzip is reached either from downLoadSkinResource when a matching zip exists, or from
        // SkinDownloadListener.onDownloadSuccess on the download callback thread, so view updates
        // go through runOnUiThread. The text changes only while the popup is shown; on the
        // local-zip path this call created no popup.
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            runOnUiThread(() -> descTv.setText(R.string.loading_resource_pack));
        }
        ZipManager.debug(true);
        // Extracts the archive into its own directory. On success, onFinish moves on to the next
        // screen; on failure it goes to onUnzipFailed.
        ZipManager.unzip(dirPath + "/" + zipName, dirPath, new IZipCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percentDone) {
                LogUtils.e(String.valueOf(percentDone));
            }

            @Override
            public void onFinish(boolean success, String message) {
                if (success) {
                    runOnUiThread(() -> dismissLoading());
                    // The team's ID is written into the trip before the trip is stored in
                    // BundleStore or handed to ThemeShowLauncher.
                    currentTrip.setMyTeamId(myTeam.getId());
                    CoverConfig coverConfig = currentTrip.getCoverConfig();
                    // Route choice: each of the following sets the same four BundleStore entries
                    // and opens GameNewActivity: no cover config, a video cover (type 1) whose
                    // video path is empty or the string "null", or an image cover (type 0) with
                    // such an image path. Every other case, including other cover types, goes to
                    // ThemeShowLauncher. Example: type 0 with image path "a.png" launches the
                    // theme show with coverType 0.
                    if (coverConfig == null) {
                        BundleStore.getInstance().currentTrip = currentTrip;
                        BundleStore.getInstance().gameResumed = false;
                        BundleStore.getInstance().put("bundle.trip", currentTrip);
                        BundleStore.getInstance().put("bundle.my.team", myTeam);
                        startActivity(new Intent(BaseActivity.this, GameNewActivity.class));
                        return;
                    }
                    int coverType = coverConfig.getCoverType();
                    String imagePath = coverConfig.getCoverImg();
                    String audioPath = coverConfig.getCoverAudio();
                    String videoPath = coverConfig.getCoverVideo();
                    boolean coverSkip = coverConfig.getCoverSkip();

                    if (coverType == 1) {//表示视频类型
                        if ("null".equals(videoPath) || "".equals(videoPath)) {//视频路径不对的情况
                            BundleStore.getInstance().currentTrip = currentTrip;
                            BundleStore.getInstance().gameResumed = false;
                            BundleStore.getInstance().put("bundle.trip", currentTrip);
                            BundleStore.getInstance().put("bundle.my.team", myTeam);
                            startActivity(new Intent(BaseActivity.this, GameNewActivity.class));
                            return;
                        }
                    } else if (coverType == 0) {
                        if ("null".equals(imagePath) || "".equals(imagePath)) {
                            BundleStore.getInstance().currentTrip = currentTrip;
                            BundleStore.getInstance().gameResumed = false;
                            BundleStore.getInstance().put("bundle.trip", currentTrip);
                            BundleStore.getInstance().put("bundle.my.team", myTeam);
                            startActivity(new Intent(BaseActivity.this, GameNewActivity.class));
                            return;
                        }
                    }

                    // Receives every cover field plus "BaseActivity" as its caller tag.
                    // BundleStore is not set on this path.
                    ThemeShowLauncher.startThemeShow(BaseActivity.this, currentTrip, myTeam, "BaseActivity", coverType, videoPath, imagePath, audioPath, coverSkip);
                } else {
                    // Failure handling touches views and shows a toast, so it is posted to the UI
                    // thread.
                    runOnUiThread(() -> onUnzipFailed(message, dirPath));
                }
            }
        });
    }

    /**
     * Deleting the whole skin directory removes the zip too. The next downLoadSkinResource call
     * then finds no zip and downloads again, even though the stored update time still matches.
     */
    private void onUnzipFailed(String message, String dirPath) {
        //解压失败删除文件夹
        ToastHelper.showCenterToast(message);
        FileUtils.delete(dirPath);
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
    }

    /**
     * Used after a successful unzip. The isShow check makes a repeated or late call do nothing.
     */
    private void dismissLoading() {
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
    }

    /**
     * Called by mTripDetailListener in two cases: with alreadyJoined true when the trip already
     * reports a team, or with false and a team name after a join answered errorCode -1. The right
     * button stores the trip in BundleStore, flags team info for EventDetailAty and opens it by
     * trip ID. The left button only gets its text here.
     */
    public void createLookUpTeamDialog(TripBean currentTrip, boolean alreadyJoined, String teamName) {
        String contentText = alreadyJoined ? getString(R.string.team_create_fail_already_join) : getString(R.string.team_join_success, teamName);
        BasePopupView teamDialog = PopupUtils.showContentCopyBtn(this, "", contentText, 250, 30);
        TextView cancelBtn = teamDialog.findViewById(R.id.tv_left);
        TextView okBtn = teamDialog.findViewById(R.id.tv_right);
        cancelBtn.setText(getString(R.string.i_got_it));
        okBtn.setText(getString(R.string.go_look_detail));
        okBtn.setOnClickListener(v -> {
            teamDialog.dismiss();
            BundleStore.getInstance().currentTrip = currentTrip;
            BundleStore.getInstance().put("bundle.show.team.info", true);
            EventDetailAty.start2(BaseActivity.this, currentTrip.getId() + "");
        });

    }

    /**
     * The popup closes itself 1500 ms after being shown.
     */
    public void showAutoDismissDialog(String content) {
        BasePopupView basePopupView = PopupUtils.showOnlyContent(this, content);
        basePopupView.delayDismiss(1500);
    }

    /**
     * Expects messageBean.trip to be set, because the cover, title, date and location read it
     * directly. userInfoBean is also needed unless teamset is 3. Confirm joins through
     * mTripDetailListener, which reads the messageTeamBean field that confirm sets to this bean. Cancel
     * stores the invite as read and rejected.
     */
    final void showInvitationDialog(MessageTeamBean messageBean) {
        XPopup.Builder builder = new XPopup.Builder(BaseActivity.this);
        BasePopupView basePopupView = builder
                .autoOpenSoftInput(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(("null".equals(messageBean.getLeadername()) ? "" : messageBean.getLeadername()),
                        null,
                        getString(R.string.cancel), getString(R.string.ok_text),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Accepting while logged out clears credentials and cached trips
                                // through logoutAndClearToken, then opens the login chooser
                                // instead of joining.
                                if (!CommonUtil.isLogin()) {
                                    logoutAndClearToken();
                                    ChoseLoginActivity.start(BaseActivity.this);
                                    return;
                                }
                                // Only invites trigger a join. The bean goes into the shared
                                // messageTeamBean field because mTripDetailListener reads it when
                                // the trip-detail response arrives. The listener therefore uses
                                // whatever bean the field holds at that time.
                                if (messageBean.getAction().equals("invite")) {
                                    messageTeamBean = messageBean;
                                    RequestHelper.getInstance().getTripDetail(messageBean.getTripid(), mTripDetailListener);
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Rejecting an invite marks it read with the rejected text. An
                                // existing database row with the same ID is updated; otherwise the
                                // in-memory bean is inserted. The toast below is shown for every
                                // cancel, invite or not.
                                if (messageBean.getAction().equals("invite")) {
                                    AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                    MessageTeamBean teamBean = (MessageTeamBean) messageTeamBeanDao.load(messageBean.getId());
                                    messageBean.setIsread(true);
                                    messageBean.setActionResult(getString(R.string.already_reject));
                                    if (teamBean != null) {
                                        teamBean.setIsread(true);
                                        teamBean.setActionResult(getString(R.string.already_reject));
                                        messageTeamBeanDao.update(teamBean);
                                    } else {
                                        messageTeamBeanDao.insert(messageBean);

                                    }
                                }
                                ToastHelper.showCenterToast(getString(R.string.already_reject));
                            }
                        }, false, R.layout.xpopup_activity_invitation_dialog);
        basePopupView.show();

        TextView groupName = basePopupView.findViewById(R.id.group_name);
        CircleImageView avatar = basePopupView.findViewById(R.id.avatar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupName.getLayoutParams();
        // Layout choice: with no trip, or for a trip with teamset 3, the avatar is hidden and a
        // generic event-invite text is shown with a 23 dp top margin. Otherwise the leader avatar
        // and team-name message are shown with an 8 dp margin.
        if (messageBean.trip != null) {
            if (messageBean.trip.getTeamset() == 3) {
                avatar.setVisibility(View.GONE);
                groupName.setText(R.string.team_invite_join_event);
                lp.topMargin = ConvertUtils.dp2px(23.0F);
            } else {
                lp.topMargin = ConvertUtils.dp2px(8.0F);
                avatar.setVisibility(View.VISIBLE);
                // This branch reads messageBean.userInfoBean, which OfferUserInfoCallback fills
                // before calling this method. The image falls back to the default head both while
                // loading and on error.
                RequestBuilder requestOptions = (RequestBuilder) ((RequestBuilder) Glide.with(BaseActivity.this)
                        .load(CommonUtil.getMainLandImagePath(messageBean.userInfoBean.getAvatar(), null, -1))
                        .placeholder(R.drawable.ic_default_head))
                        .error(R.drawable.ic_default_head);

                requestOptions.into(avatar);
                // Builds msg1 + team name + msg2 into groupName. The team name gets a
                // ClickableSpan only to recolor it and drop the underline; its onClick does
                // nothing.
                SpanUtils spanUtils = SpanUtils.with(groupName).append(getString(R.string.team_invite_dialog_msg1));
                spanUtils.append(messageBean.getTeamname()).setClickSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.dialog_invitation_color));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@androidx.annotation.NonNull View widget) {
                    }
                });
                spanUtils.append(getString(R.string.team_invite_dialog_msg2)).create();
            }
        } else {
            avatar.setVisibility(View.GONE);
            groupName.setText(getString(R.string.team_invite_join_event));
            lp.topMargin = ConvertUtils.dp2px(23.0F);
        }
        groupName.setLayoutParams(lp);
        // The cover loads through getImagePath, unlike the avatar's getMainLandImagePath. Corners
        // are rounded by 10 pixels, and the large placeholder is used while loading and on error.
        ImageView coverImg = basePopupView.findViewById(R.id.activity_cover_img);
        RoundedCorners gt = new RoundedCorners(10);
        RequestBuilder requestOptions = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(BaseActivity.this)
                .load(CommonUtil.getImagePath(messageBean.trip.getCoverImg(), null, -1))
                .centerCrop())
                .apply(RequestOptions.bitmapTransform(gt))
                .placeholder(R.drawable.place_holder_big))
                .error(R.drawable.place_holder_big);
        requestOptions.into(coverImg);

        TextView title = basePopupView.findViewById(R.id.activity_title);
        TextView date = basePopupView.findViewById(R.id.activity_date);
        TextView location = basePopupView.findViewById(R.id.activity_start_location);
        title.setText(messageBean.trip.getTitle());
        // The start time is shown as a date only, without hours and minutes.
        date.setText(DateUtils.ConverDateToStringWithoutHHMM(messageBean.trip.getStartTime()));
        location.setText(messageBean.trip.getStartLocation());


    }

    /**
     * Handles the trip-detail response started by the invitation confirm. A null parse shows a
     * generic error, and a trip whose myTeamId is above 0 shows the already-joined dialog.
     * Otherwise it joins the team named by messageTeamBean's team ID, using the parsed trip ID.
     */
    private RequestCallback mTripDetailListener = new RequestCallback() {

        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onBadNetwork(String path) {
            ToastHelper.showCenterToast(getString(R.string.network_bad));
        }

        @Override
        public void onError(String error, String path, int actionId) {

        }

        @Override
        public void onSuccess(String content, String path, int requestId) {
            TripBean parseTripBean = (TripBean) TasktourApplication.getGson().fromJson(content, TripBean.class);
            if (parseTripBean == null) {
                ToastHelper.showCenterToast(getString(R.string.error_common_msg));
                return;
            }
            if (parseTripBean.getMyTeamId() > 0) {
                // 查看队伍详情页
                createLookUpTeamDialog(parseTripBean, true, "");
            } else {
                // 加入队伍
                RequestHelper.getInstance().joinTeamByQr(messageTeamBean.getTeamid(), parseTripBean.getId(), new RequestCallback() {

                    @Override
                    public void onRequest(String path, boolean started, boolean silent) {
                        // Each join callback first forwards to the activity's own handler, so the
                        // shared wait dialog and toasts behave as for other requests. It then adds
                        // its own handling.
                        BaseActivity.this.onRequest(path, started, silent);
                    }

                    @Override
                    public void onBadNetwork(String path) {
                        BaseActivity.this.onBadNetwork(path);
                        ToastHelper.showCenterToast(getString(R.string.network_bad));
                    }

                    @Override
                    public void onError(String error, String path, int actionId) {
                        BaseActivity.this.onError(error, path, actionId);
                        ToastHelper.showCenterToast(getString(R.string.pls_retry_being_wrong));
                    }

                    @Override
                    public void onSuccess(String result, String path, int actionId) {
                        BaseActivity.this.onSuccess(result, path, actionId);
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // A missing errorCode reads as 0 and is treated as success. Success
                            // opens the team detail through toTeamDetail and saves the invite as
                            // read and accepted.
                            int errorCode = resultObj.optInt("errorCode", 0);
                            if (errorCode == 0) {
                                AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                toTeamDetail(result);
                                messageTeamBean.setIsread(true);
                                messageTeamBean.setActionResult(getString(R.string.already_accept));
                                // A bean without a database ID has never been stored, so it is
                                // inserted; otherwise the existing row is updated.
                                if (messageTeamBean.getId() == null) {
                                    messageTeamBeanDao.insert(messageTeamBean);
                                } else {
                                    messageTeamBeanDao.update(messageTeamBean);
                                }
                            } else {
                                // Codes -2, -3, -4 and -5 show the server message, or a local
                                // fallback, in a self-closing popup; -1 shows the team dialog.
                                // Example: {"errorCode":-3,"message":"gone"} shows "gone" for 1.5
                                // s, and the bean is then saved with accept_failed followed by
                                // "gone".
                                if (errorCode == -2) {//无权加入
                                    showAutoDismissDialog(resultObj.optString("message", getString(R.string.team_create_fail_white_list)));
                                } else if (errorCode == -1) {
                                    //已在队伍中
                                    //查看队伍信息
                                    String teamName = resultObj.optString("teamName");
                                    // When the server sends no team name, it is looked up in the
                                    // trip's team list by the trip's myTeamId. The loop has no
                                    // break, so the last matching team wins.
                                    List<TeamInfoBean> hasTeams = parseTripBean.getHasTeams();
                                    if (hasTeams != null && StringUtils.isEmpty(teamName)) {
                                        for (int i = 0; i < hasTeams.size(); i++) {
                                            if (hasTeams.get(i).getId().equals(parseTripBean.getMyTeamId())) {
                                                teamName = hasTeams.get(i).getName();
                                            }
                                        }
                                    }
                                    createLookUpTeamDialog(parseTripBean, false, teamName);
                                } else if (errorCode == -3) {
                                    showAutoDismissDialog(resultObj.optString("message", getString(R.string.team_not_exist)));
                                } else if (errorCode == -4) {
                                    showAutoDismissDialog(resultObj.optString("message", getString(R.string.team_join_fail)));
                                } else if (errorCode == -5) {
                                    showAutoDismissDialog(resultObj.optString("message", getString(R.string.team_join_fail)));
                                }
                                // Every non-zero code saves the invite as read, including codes
                                // with no dialog above. The result text is accept_failed followed
                                // by the server message, or accept_failed alone when there is
                                // none.
                                String message = resultObj.optString("message", "");
                                String msg = getString(R.string.accept_failed) + message;
                                AbstractDao messageTeamBeanDao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
                                messageTeamBean.setIsread(true);
                                messageTeamBean.setActionResult(msg);
                                if (messageTeamBean.getId() == null) {
                                    messageTeamBeanDao.insert(messageTeamBean);
                                } else {
                                    messageTeamBeanDao.update(messageTeamBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
            }
        }

    };

    /**
     * Its only caller passes a result already checked for errorCode 0. It clears currentTrip,
     * flags the team-info view and opens EventDetailAty using the tripId from the same JSON. Code
     * -1 would toast the message instead.
     */
    private void toTeamDetail(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String msg = jsonObject.optString("message");
            int errorCode = jsonObject.optInt("errorCode");
            String tripId = "";
            if (errorCode == 0) {
                jsonObject.optString("teamId");
                tripId = jsonObject.optString("tripId");
                Intent intent = new Intent(this, EventDetailAty.class);
                BundleStore.getInstance().currentTrip = null;
                BundleStore.getInstance().put("bundle.show.team.info", true);
                intent.putExtra("bundle.trip.id", tripId);
                startActivity(intent);
            } else if (errorCode == -1) {
                ToastHelper.showCenterToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every screen runs requestPermission on create, but only GameNewActivity, TraceActivity and
     * GrabTraceActivity actually request anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermission();
    }

    /**
     * Pending delayed network toasts are removed from outLineHandler so none run after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        outLineHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * GameNewActivity requests location; the two trace screens also request audio recording. A
     * grant needs no action. Any denial shows the refusal dialog with the denied list and the
     * do-not-ask-again flag.
     */
    public void requestPermission() {

        if (this instanceof GameNewActivity) {
            XXPermissions.with(this)
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .permission("android.permission.ACCESS_COARSE_LOCATION")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(BaseActivity.this, permissions, doNotAskAgain);
                        }
                    });
        }
        else if(this instanceof TraceActivity || this instanceof GrabTraceActivity){
            XXPermissions.with(this)
                    .permission("android.permission.RECORD_AUDIO")
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .permission("android.permission.ACCESS_COARSE_LOCATION")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(BaseActivity.this, permissions, doNotAskAgain);
                        }
                    });
        }
    }


    /**
     * SplashNewActivity and UserAgreementActivity skip service and relogin handling while
     * IS_SHOW_PRIMARY_DIALOG is false, matching onResume, where they neither bind nor register.
     * Other screens unbind here unless keepServiceWhenPause is set, and always clear the relogin
     * listener that onResume installs.
     */
    @Override
    protected void onPause() {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean need =  settings.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);
        if(this instanceof SplashNewActivity && !need){
            super.onPause();
        }else if(this instanceof UserAgreementActivity && !need){
            super.onPause();
        }else{
            super.onPause();
            // onResume resets keepServiceWhenPause to false, so a screen that wants to stay
            // connected across a pause must set it again after each resume.
            if (!keepServiceWhenPause) {
                if (msgService != null) {
                    msgService.removeListener(this);
                    msgService = null;
                }
                unbindService(conn);
            }
            RequestHelper.getInstance().setReloginListener(null);
        }

    }

    /**
     * Same splash and agreement exception as onPause. Other screens refresh the account when
     * coming back, and onSuccess below handles the reply.
     */
    @Override
    protected void onRestart() {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean need = settings.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);
        if(this instanceof SplashNewActivity && !need){
            super.onRestart();
        }else if(this instanceof UserAgreementActivity && !need){
            super.onRestart();
        }else{
            super.onRestart();
            RequestHelper.getInstance().getAccount(this);
        }
    }

    /**
     * Set once the user cancels the permission settings prompt. After that, showPermissionDialog
     * stays silent for the rest of this activity's life.
     */
    private boolean hasShowTip = false;

    /**
     * Returns only whether the permission is granted; the rationale query result is not used.
     */
    protected boolean checkLocaPermission(String permission) {
        int check = ContextCompat.checkSelfPermission(this, permission);
        if (check != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            return false;
        }
        return true;
    }

    /**
     * Returns null when the activity is finishing or destroyed. Trace screens get the trace-style
     * loading dialog and other screens get the default one.
     */
    public LoadingPopupView showWaitDialog(final @StringRes int resid) {
        if (!isFinishing() && !isDestroyed()) {
            if (this instanceof TraceActivity || this instanceof GrabTraceActivity) {
                mWaitDialog = DialogHelper.getInstance().getTraceLoadingDialog(this);
            } else {
                mWaitDialog = DialogHelper.getInstance().getLoadingDialog(this);
            }
            return mWaitDialog;
        }
        return null;
    }

    /**
     * Dismissal is posted to the UI thread, so this can be called from any thread. A finishing
     * activity skips it, and onDestroy dismisses the dialog instead.
     */
    public void hideWaitDialog() {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }
            });
        }
    }

    /**
     * The location task service starts only on screens that called needJobSchedule before onStart.
     * The Messenger around mHandler lets the service send messages back, and they reach
     * onJobSchedule. onStop stops the same service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mServiceComponent != null) {
            Intent startServiceIntent = new Intent(BaseActivity.this, UpdateLocationTaskesStatusService.class);
            Messenger messengerIncoming = new Messenger(mHandler);
            startServiceIntent.putExtra("cn.com.elnetor.app.mftg.MESSENGER_INTENT_KEY", messengerIncoming);
            startService(startServiceIntent);
        }
    }

    @Override
    protected void onStop() {
        if (mServiceComponent != null) {
            stopService(new Intent(BaseActivity.this, UpdateLocationTaskesStatusService.class));
        }
        super.onStop();
    }

    /**
     * Opens this app's system settings page with request code 152, the same code the permission
     * request uses. onActivityResult does not tell the two apart.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 152);
    }

    /**
     * Every activity started for a result slides in from the right while the current one stays in
     * place.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing target activity shows a toast instead of crashing. The slide transition is applied
     * only after a successful start.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showCenterToast(getString(R.string.unable_to_open));
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * AdaptScreenUtils scales the returned resources so a design width of 375 pt spans the screen
     * width. On a 1080 px wide screen, 1 pt is 1080 / 375 = 2.88 px.
     */
    @Override
    public Resources getResources() {
        return AdaptScreenUtils.adaptWidth(super.getResources(), 375);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }


    /**
     * Hides the keyboard only when the input method reports active. A finishing activity or a
     * missing manager does nothing.
     */
    public void hideKeyBoard(IBinder iBinder) {
        if (!isFinishing() && !isDestroyed()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }

            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * The first Back key event goes to onBackPressed so the slide-out transition applies. Repeated
     * events from a held key get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A failed location upload or team-location fetch clears its health flag and shows a 5-second
     * toast at the bottom. The first failure after a healthy period waits 5 seconds on
     * outLineHandler; later ones show at once. Other paths, except those starting with
     * api/mobile/account, get the generic bad-network toast.
     */
    @Override
    public void onBadNetwork(String path) {
        hideWaitDialog();
        if (!isFinishing() && !isDestroyed()) {
            if (path.startsWith(RequestHelper.userLocationSetUrl) || path.startsWith(RequestHelper.userLocationSetUrlAlt)) {
                isUploadLocation = false;
                // isFirstShow turns false only when the delayed runnable runs, so each failure
                // within those 5 seconds queues its own delayed toast. Example: an upload fails
                // and a toast appears 5 s later; the next failure shows immediately; once both
                // requests succeed, onSuccess resets isFirstShow.
                if (isFirstShow) {
                    outLineHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTraceLocationTextToast(getString(R.string.network_connection_unstable), 5000);
                            isFirstShow = false;
                        }
                    }, 5000);
                } else {
                    showTraceLocationTextToast(getString(R.string.network_connection_unstable), 5000);
                }
            }
            if (path.startsWith(RequestHelper.teamUsersLocationUrl) || path.startsWith(RequestHelper.teamUsersLocationUrlAlt)) {
                isGetLocation = false;
                if (isFirstShow) {
                    outLineHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTraceLocationTextToast(getString(R.string.network_connection_unstable), 5000);
                            isFirstShow = false;
                        }
                    }, 5000);
                } else {
                    showTraceLocationTextToast(getString(R.string.network_connection_unstable), 5000);
                }
            }

            if (!path.startsWith(RequestHelper.teamUsersLocationUrl) && !path.startsWith(RequestHelper.userLocationSetUrl)
                    && !path.startsWith(RequestHelper.teamUsersLocationUrlAlt) && !path.startsWith(RequestHelper.userLocationSetUrlAlt)
                    && !path.startsWith("api/mobile/account")) {
                ToastHelper.showCenterToast(getString(R.string.network_bad));
            }
        }

    }

    /**
     * Holds the delayed network toasts posted by onBadNetwork; onDestroy clears it.
     */
    private final Handler outLineHandler = new Handler();

    // 位置上传与位置获取请求的网络状态，以及首次提示是否延迟显示
    private boolean isUploadLocation = true;
    private boolean isGetLocation = true;
    private boolean isFirstShow = true;

    /**
     * Shows a custom XToast with the trace layout at the bottom of the screen, offset by 400, for
     * the given number of milliseconds.
     */
    public void showTraceLocationTextToast(String text, int duration) {
        new XToast<>(this)
                .setDuration(duration)
                // 设置布局
                .setView(R.layout.xtoast_trace_location_text_view)
                // 设置动画
                .setAnimStyle(R.style.traceTipAnimation)
                // 设置重力
                .setGravity(Gravity.BOTTOM)
                // 设置 Y 轴偏移量
                .setYOffset(400)
                // 设置文本
                .setText(android.R.id.message, text)
                // 显示 Toast
                .show();
    }

    private void setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
    }

    /**
     * One-button notice that location services are off: the left button is hidden and the right
     * one only closes it. onResume shows it on GameNewActivity when GPS is disabled.
     */
    public void createGPSServiceDialog() {
        BasePopupView basePopupView = PopupUtils.showContentCopyBtn(this, "", getString(R.string.permission_location_service_not_open_1), 165, 68);
        TextView cancelBtn = basePopupView.findViewById(R.id.tv_left);
        TextView okBtn = basePopupView.findViewById(R.id.tv_right);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setText(getString(R.string.i_got_it));
        okBtn.setOnClickListener(v -> basePopupView.dismiss());
    }

    /**
     * Routes after a team is created or joined. When visibleFlag is not 1, the trip needs its skin
     * pack: a usable URL (non-null, not "null", not empty) starts downLoadSkinResource, otherwise
     * a toast says the package info is missing. When visibleFlag is 1, a trip already holding a
     * team shows the already-joined popup, and a one-person team opens the event detail directly.
     * A leader first sees the captain popup; any other member opens the detail at once.
     */
    public void createTeamSuccessDialog(@androidx.annotation.NonNull TripBean currentTrip, @androidx.annotation.NonNull TeamInfoBean myTeam) {
        if (currentTrip.getVisibleFlag() != 1) {
            //下载皮肤资源包
            if ((currentTrip.getSkinResourceUrl() != null) && (!"null".equals(currentTrip.getSkinResourceUrl())) && !("".equals(currentTrip.getSkinResourceUrl()))) {
                downLoadSkinResource(currentTrip, myTeam);
            } else {
                //无皮肤包信息时提示
                XToastUtil.showNormalToast(this, getString(R.string.packeage_info_no));
            }
        } else {
            //已经在队伍中，加入失败
            if (currentTrip.getMyTeamId() > 0) {
                BasePopupView basePopupView = PopupUtils.showContentCopyBtn(this, "", getString(R.string.team_create_fail_already_join), 240, 30);
                TextView cancelBtn = basePopupView.findViewById(R.id.tv_left);
                TextView okBtn = basePopupView.findViewById(R.id.tv_right);
                cancelBtn.setText(getString(R.string.i_got_it));
                okBtn.setText(getString(R.string.go_look_detail));
                cancelBtn.setOnClickListener(v -> basePopupView.dismiss());
                okBtn.setOnClickListener(v -> {
                    basePopupView.dismiss();
                    BundleStore.getInstance().currentTrip = null;
                    EventDetailAty.start2(this, currentTrip.getId() + "");
                });
            } else {//队伍最大人数为 1

                if (currentTrip.getTeamMaxpeople() == 1) {
                    BundleStore.getInstance().currentTrip = null;
                    EventDetailAty.start2(this, currentTrip.getId() + "");
                } else {
                    //是队长时先弹出提示对话框，再进入活动详情页
                    if (myTeam.amILeader()) {
                        BasePopupView basePopupView = PopupUtils.showIconContentPopup(this, R.drawable.team_you_are_the_captain, getString(R.string.team_be_leader_msg));
                        TextView cancelBtn = basePopupView.findViewById(R.id.tv_left);
                        TextView okBtn = basePopupView.findViewById(R.id.tv_right);
                        cancelBtn.setVisibility(View.GONE);
                        okBtn.setText(getString(R.string.i_got_it));
                        okBtn.setOnClickListener(v -> {
                            basePopupView.dismiss();
                            BundleStore.getInstance().currentTrip = null;
                            EventDetailAty.start2(this, currentTrip.getId() + "");
                        });
                    } else {
                        BundleStore.getInstance().currentTrip = null;
                        EventDetailAty.start2(this, currentTrip.getId() + "");
                    }
                    // Runs right after the popup or navigation call returns, before any popup
                    // button is pressed. It stores the team ID on the trip and saves the trip in
                    // BundleStore; the one-person and already-joined branches skip this step.
                    currentTrip.setMyTeamId(myTeam.id);
                    //设置 bundle tripBean
                    BundleStore.getInstance().saveTrip(currentTrip);
                }
            }
        }
    }

    /**
     * Single-button popup with a title and text; the button only closes it.
     */
    public void showTipDialog(String tittle, String content) {
        BasePopupView basePopupView = PopupUtils.showTitleContentBtn(this, tittle, content, 165, 68);
        TextView cancelBtn = basePopupView.findViewById(R.id.tv_left);
        TextView okBtn = basePopupView.findViewById(R.id.tv_right);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setText(getString(R.string.i_got_it));
        okBtn.setOnClickListener(v -> basePopupView.dismiss());
    }

    /**
     * Does nothing once the user has cancelled this prompt, because cancel closes it for good. The
     * settings button does not set hasShowTip, so the prompt can appear again after returning.
     */
    protected void showPermissionDialog(int messageId) {
        if (hasShowTip) {
            return;
        }
        BasePopupView basePopupView = PopupUtils.showContentCopyBtn(this, getString(R.string.permission_not_permission), getString(messageId), 240, 30);
        TextView cancelBtn = basePopupView.findViewById(R.id.tv_left);
        TextView okBtn = basePopupView.findViewById(R.id.tv_right);
        cancelBtn.setText(getString(R.string.cancel));
        okBtn.setText(getString(R.string.permission_go_to_setting));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePopupView.dismiss();
                hasShowTip = true;
            }
        });
        okBtn.setOnClickListener(v -> {
            basePopupView.dismiss();
            goToAppSetting();

        });
    }

    /**
     * Always true below Android M. Permissions still requestable are asked for with code 152.
     * Those flagged for rationale show the settings prompt instead. The two lists are cleared
     * on each call, so only the current state counts.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequest.clear();
            permissionRequestDiend.clear();
            checkPermission("android.permission.ACCESS_COARSE_LOCATION");
            checkPermission("android.permission.ACCESS_FINE_LOCATION");
            // Storage permissions are checked alongside location, so a missing storage permission
            // also makes this return false.
            checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            checkPermission("android.permission.READ_EXTERNAL_STORAGE");
            if (permissionRequest.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionRequest.toArray(new String[permissionRequest.size()]), 152);
                return false;
            } else if (permissionRequestDiend.size() > 0) {
                showPermissionDialog(R.string.permission_is_not_enough);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * A missing permission goes to permissionRequestDiend when Android reports that a rationale
     * should be shown, which follows an earlier denial, and to permissionRequest otherwise.
     * Granted permissions are left out of both lists.
     */
    protected void checkPermission(String permission) {
        int check = ContextCompat.checkSelfPermission(this, permission);
        // 如果没有授予权限，就去提示用户请求
        if (check != PackageManager.PERMISSION_GRANTED) {
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (show) {
                permissionRequestDiend.add(permission);
            } else {
                permissionRequest.add(permission);
            }
        }
    }

    /**
     * Toasts a request to log in again when the permission is granted, and a not-enough-permission
     * notice otherwise.
     */
    protected void onPermissonResult(boolean hasPermission) {
        if (hasPermission) {
            ToastHelper.showCenterToast(getString(R.string.pls_login_again));
        } else {
            ToastHelper.showCenterToast(getString(R.string.permission_is_not_enough));
        }
    }

    /**
     * Runs on the UI thread and does nothing once the activity is finishing. When started is
     * false, the network error toast is shown, except for the location paths. A started request
     * that is not silent shows the wait dialog, unless its path starts with api/mobile/account,
     * api/mobile/user-client-infos or api/mobile/client-versions.
     */
    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (!started) {
                    if (!(path.startsWith(RequestHelper.teamUsersLocationUrl) || path.startsWith(RequestHelper.userLocationSetUrl)
                            || path.startsWith(RequestHelper.teamUsersLocationUrlAlt) || path.startsWith(RequestHelper.userLocationSetUrlAlt))) {
                        ToastHelper.showCenterToast(getString(R.string.network_error));
                    }
                } else {
                    if (!silent &&
                            !(path.startsWith("api/mobile/account") || path.startsWith("api/mobile/user-client-infos") || path.startsWith("api/mobile/client-versions"))) {
                        showWaitDialog(R.string.pls_wait);
                    }
                }
            }
        });

    }

    /**
     * On connect, the activity first registers as a listener, then onMessageServiceConnected may
     * open the connection, then service notifications are routed to showNotificationDialog.
     * Registering first means messages from a newly opened connection already reach this screen.
     * Disconnect only drops the reference.
     */
    protected ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgService = ((MessageSyncService.LocalBinder) service).getService();
            msgService.addListener(BaseActivity.this);
            BaseActivity.this.onMessageServiceConnected();
            msgService.bindActivity(new NotificationListener() {

                @Override
                public void onNotificationReceived(NotificationReceiver.NotificationInfo notificationInfo) {
                    showNotificationDialog(notificationInfo);
                }

            }, BaseActivity.this);
        }

    };

    /**
     * Error text starting with "Unexpected response code" gets the server-error toast. Every error
     * hides the wait dialog.
     */
    @Override
    public void onError(String content, String path, int actionId) {
        System.out.println("actionId:" + actionId + ", onError!\n" + path + "\n" + content);
        if (content != null && content.startsWith("Unexpected response code")) {
            ToastHelper.showCenterToast(getString(R.string.server_error));
        }

        hideWaitDialog();
    }

    /**
     * Hides the wait dialog, then checks the path. An api/mobile/account reply with errorCode -1
     * logs out and moves to ChoseLoginActivity, unless a chooser, login, password-reset or
     * email-login screen is already on top. Location replies mark their request healthy, and once
     * both are healthy the next failure toast is delayed again.
     */
    @Override
    public void onSuccess(String content, String path, int actionId) {
        System.out.println("actionId:" + actionId + ", OnSucess!\n" + content);

        hideWaitDialog();

        if (path.startsWith("api/mobile/account")) {
            LogUtils.e(content);
            try {
                JSONObject obj = new JSONObject(content);
                if (obj.has("errorCode") && obj.optInt("errorCode") == -1) {
                    if(ActivityUtils.getTopActivity() instanceof ChoseLoginActivity || ActivityUtils.getTopActivity() instanceof LoginActivity || ActivityUtils.getTopActivity() instanceof ForgetPwdActivity
                            || ActivityUtils.getTopActivity() instanceof EmailLoginActivity){
                        LogUtils.e(ActivityUtils.getTopActivity().toString() + "\n" + ChoseLoginActivity.class.getName());
                    }else{
                        logoutAndClearToken();
                        startActivity(new Intent(BaseActivity.this, ChoseLoginActivity.class));
                        BaseActivity.this.finish();
                        // Called after finish(), whose override sets the slide-out transition, so
                        // the slide-in transition is applied again.
                        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (path.startsWith(RequestHelper.userLocationSetUrl) || path.startsWith(RequestHelper.userLocationSetUrlAlt)) {
            isUploadLocation = true;
        }
        if (path.startsWith(RequestHelper.teamUsersLocationUrl) || path.startsWith(RequestHelper.teamUsersLocationUrlAlt)) {
            isGetLocation = true;
        }
        if (isUploadLocation && isGetLocation) {
            isFirstShow = true;
        }
    }

    /**
     * Same logout steps as logoutAndClearToken, except that it clears all local database data
     * instead of only trips and leaves the push channel alone.
     */
    public void logoutAllData() {
        SPUtils.getInstance().clear();
        SharedPrefsManager.getInstance().putUserInfo("pwd", "");
        SharedPrefsManager.getInstance().putUserInfo("login_type", "");
        if (msgService != null) {
            msgService.stopConnection();
        }
        UserInfoBean.getMyInfo().setId(0L);
        //清空tokenID
        CommonUtil.clearToken();
        DBManager.getInsatance().clearAllData();
        BundleStore.getInstance().loginStatus = 1;
    }

    /**
     * Clears saved preferences and the password, stops the message connection, resets the user ID
     * to 0, clears the token and cached trips, and sets loginStatus to 1. The push channel is then
     * turned off. Only after that succeeds is this device's tag unbound, so a failed turn-off
     * skips the unbind.
     */
    public void logoutAndClearToken() {
        SPUtils.getInstance().clear();
        SharedPrefsManager.getInstance().putUserInfo("pwd", "");
        SharedPrefsManager.getInstance().putUserInfo("login_type", "");
        if (msgService != null) {
            msgService.stopConnection();
        }
        UserInfoBean.getMyInfo().setId(0L);
        //清空tokenID
        CommonUtil.clearToken();
        /*清除本地缓存*/
        DBManager.getInsatance().clearAllTrips();

        BundleStore.getInstance().loginStatus = 1;

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // Unbinds the tag named by this device's ID; both results are only logged.
                pushService.unbindTag(1, new String[]{pushService.getDeviceId()}, null, new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.e(s);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        LogUtils.e(errorCode + "\n" + errorMessage);
                    }
                });
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

    /**
     * Default hook: opens the message connection if it is not already connected. Subclasses can
     * override it to react to binding.
     */
    protected void onMessageServiceConnected() {
        if (msgService != null && (!msgService.isConnected())) {
            msgService.connect();
        }
    }

    /**
     * Ignores null notifications and those arriving after the activity is finishing or destroyed.
     */
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo notificationInfo) {
        if (isDestroyed() || isFinishing() || notificationInfo == null) {
            return;
        }
        new XpopupNoticeOutSideDialog(BaseActivity.this).uploadData(null, notificationInfo);

    }

    protected void coachSkipTask(NotificationReceiver.NotificationInfo notificationInfo) {
    }

    /**
     * Receives the messages the location task service sends through mHandler; empty by default.
     */
    protected void onJobSchedule(Message msg) {
    }

    private ComponentName mServiceComponent;

    /**
     * Must run before onStart. It sets the component that onStart, onStop and startJobSchedule
     * check, and the handler whose messages reach onJobSchedule. Without it those three do
     * nothing.
     */
    protected void needJobSchedule() {
        mServiceComponent = new ComponentName(this, UpdateLocationTaskesStatusService.class);
        mHandler = new ServiceHandler(new ServiceHandler.HandlerCallback() {
            @Override
            public void onMessage(Message msg) {
                onJobSchedule(msg);
            }
        });
    }

    /**
     * Incremented on every schedule, so each job this activity builds has a new ID and does not
     * replace a pending one. It starts at 0 for each activity instance.
     */
    private int mJobId = 0;

    /**
     * Schedules UpdateLocationTaskesStatusService to run after at least delay ms, with a deadline
     * 2000 ms later, on any network. Example: a delay of 3000 runs between 3000 and 5000 ms from
     * now. Does nothing before needJobSchedule.
     */
    protected void startJobSchedule(long delay) {
        if (mServiceComponent == null) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(mJobId++, mServiceComponent);
        builder.setMinimumLatency(delay);
        builder.setOverrideDeadline(delay + 2000); //设置最大的延时时间
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); //设置网络条件
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Clears the clipboard text; any exception is only printed.
     */
    protected void clearClipData() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            clipboard.setText(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否在 onPause 时保持与 service 的连接
     */
    protected boolean keepServiceWhenPause;

    /**
     * Stores the bean in the shared field. When the trip or the leader's user info is missing, it
     * fetches the trip by code, and OfferTripCallback, OfferLeaderCallback and
     * OfferUserInfoCallback fill both in, ending in showInvitationDialog. When both are already
     * present, this method shows nothing.
     */
    protected void showOfferDialog(final MessageTeamBean messageTeamBean) {
        this.messageTeamBean = messageTeamBean;
        if (messageTeamBean.trip == null || messageTeamBean.userInfoBean == null) {
            RequestHelper.getInstance().getTripDetailByCode(String.valueOf(messageTeamBean.getTripid()), new OfferTripCallback(this, messageTeamBean));
        }
    }

    private MessageTeamBean messageTeamBean;

    /**
     * Returns true when this screen handled the message; trace, task and game-over screens decline
     * everything. A showable invite starts the offer flow, and a showable "leave" waits 500 ms
     * before its tip dialog. Other showable team actions show the tip dialog at once. Relation
     * messages show the sender's name and text.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        if ((this instanceof TraceActivity) || (this instanceof GrabTraceActivity) || (this instanceof ReceiveTaskActivity)
                || (this instanceof GrabReceiveTaskActivity) || (this instanceof GameOverActivity) || (this instanceof GrabGameOverActivity)) {
            return false;
        }
        if (bean instanceof MessageTeamBean) {
            messageTeamBean = (MessageTeamBean) bean;
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("invite") && messageTeamBean.getNeedShow()) {
                showOfferDialog(messageTeamBean);
                return true;
            } else if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("equip")) {
                messageTeamBean.getNeedShow();
            }
            if (messageTeamBean.getAction() != null && messageTeamBean.getNeedShow()) {
                if (messageTeamBean.getAction().equals("leave")) {
                    final MessageTeamBean finalBean = messageTeamBean;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessageTeamTipDialog(finalBean);
                        }
                    }, 500);
                    return true;
                }
                showMessageTeamTipDialog(messageTeamBean);
                return true;
            }
        }
        if (bean instanceof MessageRelationData) {
            MessageRelationData messageRelationData = (MessageRelationData) bean;
            showTipDialog(messageRelationData.getUsername(), messageRelationData.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Filters before showing. Nothing is shown on TeamMemberSelectActivity, for equip and
     * equipuse, or for beleader on a TRACE trip. A dismiss whose leader is not this user, or a
     * remove of this user, also deletes the trip from BundleStore. A beleader whose leader is not
     * this user, or a join or remove of another user, only refreshes through updateTeamInfo.
     * Everything else shows the team message dialog, whose right button refreshes.
     */
    protected void showMessageTeamTipDialog(MessageTeamBean messageTeamBean) {
        if (this instanceof TeamMemberSelectActivity) {
            return;
        }

        if (messageTeamBean.getAction().equals("equip") || messageTeamBean.getAction().equals("equipuse")) {
            return;
        }


        XpopupTeamMsgDialog xpopupTeamMsgDialog = new XpopupTeamMsgDialog(this, messageTeamBean);

        if (messageTeamBean.trip != null && messageTeamBean.trip.getAttribute().equals("TRACE")) {
            //追踪游戏信息不做处理
            if (messageTeamBean.getAction().equals("beleader")) {
                return;
            }
        }

        if (messageTeamBean.getAction().equals("dismiss") && messageTeamBean.getLeaderId() != UserInfoBean.getMyInfo().getId().longValue()) {
            BundleStore.getInstance().removeTrip(messageTeamBean.getTripid());
        }

        if (messageTeamBean.getAction().equals("remove") && messageTeamBean.getActiondata().userid == UserInfoBean.getMyInfo().getId().longValue()) {
            BundleStore.getInstance().removeTrip(messageTeamBean.getTripid());
        }

        if (messageTeamBean.getAction().equals("beleader") && messageTeamBean.getLeaderId() != UserInfoBean.getMyInfo().getId().longValue()) {
            //非被变更人
            updateTeamInfo(messageTeamBean);
            return;
        }

        if ((messageTeamBean.getAction().equals("join") || messageTeamBean.getAction().equals("remove")) &&
                messageTeamBean.getActiondata().userid != UserInfoBean.getMyInfo().getId().longValue()) {
            updateTeamInfo(messageTeamBean);
            return;
        }

        xpopupTeamMsgDialog.setOnTipClickListener(new XpopupTeamMsgDialog.OnTipClickListener() {

            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                //刷新队伍信息
                updateTeamInfo(messageTeamBean);
            }
        });
        // If ScreenUtils.getScreenWidth() returns 1080, the width is 864 and the value passed to s is 641 (864 ×
        // 0.7420547945205479, truncated).
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // Popup height is the width times 0.7420547945205479, and max height is this 342.4 dp
        // value times the same factor. At density 3.0 the value is 1027 px, giving a max height of
        // 762 px.
        int height = XPopupUtils.dp2px(this, 342.4f);
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.popupWidth(width).maxWidth(height)
                .popupHeight((int) (width * 0.7420547945205479)).maxHeight((int) (height * 0.7420547945205479))
                .autoOpenSoftInput(Boolean.FALSE)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asCustom(xpopupTeamMsgDialog)
                .show();
    }

    /**
     * Turns a team message into refresh calls or navigation. A "full" action refreshes
     * EventDetailAty by trip ID, or sends a non-leader to that trip's detail. On EventDetailAty,
     * remove, leave, beleader, join, dismiss, payed and teamupdate each pass a teamid JSON or the
     * action name to onUpdateData, adding over or payed flags where set. The main and game screens
     * refresh only on dismiss, beleader, join and leave.
     */
    private void updateTeamInfo(MessageTeamBean messageTeamBean) {
        if (messageTeamBean.getAction() == null) {
            return;
        }

        if (messageTeamBean.getAction().equals("full")) {
            if (this instanceof EventDetailAty) {
                //发出刷新事件
                onUpdateData(messageTeamBean.getTripid() + "");
            } else if (!UserInfoBean.getMyInfo().getId().equals(messageTeamBean.getLeaderId())) {
                //非队长
                BundleStore.getInstance().put("bundle.trip", messageTeamBean);
                EventDetailAty.start2(this, messageTeamBean.getTripId() + "");
            }
        }

        try {
            JSONObject updateObj = new JSONObject();
            updateObj.put("teamid", messageTeamBean.getTeamid());
            //活动详情页接收消息
            if (this instanceof EventDetailAty) {
                if (messageTeamBean.getAction().equals("remove")) {
                    if (messageTeamBean.getActiondata().userid == UserInfoBean.getMyInfo().getId().longValue()) {
                        updateObj.put("over", true);
                        onUpdateData(updateObj);
                    } else {
                        onUpdateData(updateObj);
                    }
                } else if (messageTeamBean.getAction().equals("leave")
                        || messageTeamBean.getAction().equals("beleader")
                        || messageTeamBean.getAction().equals("join")) {
                    onUpdateData(updateObj);
                } else if (messageTeamBean.getAction().equals("dismiss")) {
                    updateObj.put("over", true);
                    onUpdateData(updateObj);
                } else if (messageTeamBean.getAction().equals("payed")) {
                    updateObj.put("payed", true);
                    onUpdateData(updateObj);
                } else if (messageTeamBean.getAction().equals("teamupdate")) {
                    onUpdateData(messageTeamBean.getAction());
                }
            }
            //主页面及游戏页面只做刷新处理
            if (this instanceof MainActivity
                    || this instanceof GameNewActivity
                    || this instanceof TraceActivity
                    || this instanceof GrabTraceActivity) {
                if (messageTeamBean.getAction().equals("dismiss")) {
                    updateObj.put("over", true);
                    onUpdateData(updateObj);
                }
                if (messageTeamBean.getAction().equals("beleader")
                        || messageTeamBean.getAction().equals("join")
                        || messageTeamBean.getAction().equals("leave")) {
                    onUpdateData(updateObj);
                }
            }
            //队伍解散或自己被移出时，清除本地行程并返回主页面
            if (this instanceof EventDetailAty || this instanceof GameNewActivity || this instanceof TraceActivity || this instanceof GrabTraceActivity) {
                // On the detail and game screens, a dismissed team or this user's removal deletes
                // the local trip and its stored start code, then returns to MainActivity. Example:
                // trip 42 and user 7 remove tripStartCode_42_7.
                if (messageTeamBean.getAction().equals("dismiss") || (messageTeamBean.getAction().equals("remove") && messageTeamBean.getActiondata().userid == UserInfoBean.getMyInfo().getId().longValue())) {
                    String key = messageTeamBean.getTripid() + "_" + UserInfoBean.getMyInfo().getId();
                    DBManager.getInsatance().removeLocalTrip(messageTeamBean.getTripid());
                    MMKV.mmkvWithID("tripStartCode").remove("tripStartCode_" + key);
                    Intent intent = new Intent(this, MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and the
                    // screens above it are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh hook that receives a trip ID string, a teamid JSON object or an action name; empty
     * by default.
     */
    protected void onUpdateData(Object object) {
    }

    /**
     * Registered with RequestHelper in onResume. It clears login state and opens the login
     * chooser.
     */
    @Override
    public void requestRelogin() {

        logoutAndClearToken();
        ChoseLoginActivity.start(this);
    }

    /**
     * While IS_SHOW_PRIMARY_DIALOG is false, splash and agreement screens skip everything except
     * super.onResume. Other screens attach the navigation bar helper and check GPS on game and
     * trace screens. They then make sure the sync service runs and bind to it if not bound.
     * Finally they reset keepServiceWhenPause and register for relogin before calling
     * super.onResume, whose exceptions are caught and printed.
     */
    @Override
    protected void onResume() {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean need =  settings.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);
        if(this instanceof SplashNewActivity && !need){
            super.onResume();
        }else if(this instanceof UserAgreementActivity && !need){
            super.onResume();
        }else{
            NavigationBarHelper.attach(this);
            if (this instanceof GameNewActivity || this instanceof TraceActivity || this instanceof GrabTraceActivity) {
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }

                // The GPS check runs on all three game screens, but only GameNewActivity shows the
                // dialog.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    //当前GPS未开启
                    if (this instanceof GameNewActivity) {
                        createGPSServiceDialog();
                    }
                }
            }
            TasktourApplication.getInstance().ensureSyncServiceRunning();

            if (msgService == null) {
                bindService(new Intent(BaseActivity.this,
                        MessageSyncService.class), conn, Context.BIND_AUTO_CREATE);
            }
            keepServiceWhenPause = false;
            RequestHelper.getInstance().setReloginListener(this);
            try {
                super.onResume();
            }catch (Exception e){
                System.out.println(e.getMessage());
            }
        }

    }

    private LocationManager locationManager;

    /**
     * A non-zero user ID saved by onSaveInstanceState marks a logged-in user, so the account is
     * refreshed. A missing key reads as 0 and skips the refresh. Exceptions are printed, not
     * thrown.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState.getLong("user_info_id") != 0) {
                RequestHelper.getInstance().getAccount(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the user ID only when logged in (non-zero), so onRestoreInstanceState refreshes the
     * account only in that case.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (UserInfoBean.getMyInfo().getId().longValue() != 0L) {
            outState.putLong("user_info_id", UserInfoBean.getMyInfo().getId());
        }
    }
}
