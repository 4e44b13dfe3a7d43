/*
 * Builds a trip invitation for a team and shares it through LoadingHelper using the WeChat app id,
 * showing a loading popup while the share runs. shareTrip must come first: it stores the trip and
 * team and fills the shared Share object with title, message, invite link, cover image and a
 * thumbnail loaded in the background. The bottom sheet and the share dialog only collect the
 * user's choice and then call shareToPlatform. shareToPlatform hands share to LoadingHelper with
 * this object as listener, and onSuccess and onFail close the popup.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.Share;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.view.XpopupBottomInvitation;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.ShareDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.concurrent.ExecutionException;

/**
 * 分享行程的服务类
 */
public class InviteShareHelper implements LoadingHelper.LoginTaskListener {

    private Activity activity;
    private Share share;
    private TripBean trip;
    private TeamInfoBean teamInfo;
    private LoadingPopupView loadingPopup;

    public InviteShareHelper(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * Returns without touching share when the trip or team is missing, so a later share uses
     * whatever was built before, or null.
     */
    private void buildShareContent() {
        if (trip == null || teamInfo == null) {
            return;
        }
        share = new Share();

        String msg = activity.getString(R.string.team_invite_some_msg,
                UserInfoBean.getMyInfo().getFirstName(), teamInfo.getName());
        // The cover image URL is the trip's storage base URL followed by its cover path.
        String imagePath = trip.getOssUrl() + trip.getCoverImg();
        share.setTitle(trip.getTitle());
        share.setAppName(activity.getResources().getString(R.string.app_name));
        share.setDescription(msg);


        //h5邀请地址
        share.setUrl(RequestHelper.baseUrl + "mobile/official-trip-invite.html?trip=" + trip.getId() + "&team=" + teamInfo.id + "&istest=" + (teamInfo.isTest() ? 1 : 0) + "&appSource=2");
        share.setImageUrl(imagePath);
        if (!TextUtils.isEmpty(trip.getCoverImg())) {
            // Glide's blocking get cannot run on the main thread, so the cover thumbnail loads on
            // the shared pool. The bitmap is set on share whenever it arrives, possibly after a
            // share has already started. On interrupt or load failure, share keeps no thumbnail.
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Drawable drawable = Glide.with(activity).load(imagePath).submit(80, 80).get();
                        Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);
                        if (null != bitmap) {
                            share.setThumbBitmap(bitmap);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // With no cover image, the app icon becomes the thumbnail, loaded asynchronously into
            // an 80 by 80 target.
            Glide.with(activity).load(R.mipmap.app_icon).into(new CustomTarget<Drawable>(80, 80) {
                // Nothing to release here: the bitmap was already converted and handed to share.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    Bitmap bitmap = CommonUtil.drawableToBitmap(resource);
                    if (null != bitmap) {
                        share.setThumbBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Only platform 2 is handled; any other value does nothing. The loading popup shown here is
     * closed by onFail or onSuccess.
     */
    private void shareToPlatform(int platform) {
        if (platform == 2) {
            showLoading(R.string.login_wechat_hint);
            LoadingHelper.with(activity).setAppId(AppConstants.appId)
                    .share(share, this);
        }
    }


    @Override
    public void onFail() {
        dismissLoading();
    }

    @Override
    public void onSuccess() {
        dismissLoading();
    }

    /**
     * Exceptions from dismissing, e.g. after the window is gone, are swallowed. The field is
     * cleared either way, so the next showLoading builds a new popup.
     */
    protected void dismissLoading() {
        if (loadingPopup != null) {
            try {
                loadingPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingPopup = null;
        }
    }

    public void shareTrip(TripBean tripBean, TeamInfoBean teamInfoData) {
        trip = tripBean;
        teamInfo = teamInfoData;
        buildShareContent();
    }


    private ShareDialog shareDialog;

    /**
     * Does nothing without a trip, but reads teamInfo and the current user's id without checks.
     * The caller's istest goes into the link as given.
     */
    public void showInviteBottomSheet(int istest) {

        if (trip == null) {
            return;
        }

        String url;
        // Mini-program trips add platform=1 to the link; otherwise the two links match.
        if (trip.isMiniProgramFlag()) {
            //h5邀请地址
            url = RequestHelper.baseUrl + "mobile/official-trip-invite.html?platform=1&trip=" + trip.getId() + "&team=" + teamInfo.id + "&shareUserId=" + UserInfoBean.getMyInfo().getId() + "&istest=" + istest + "&appSource=2";

        } else {
            //h5邀请地址
            url = RequestHelper.baseUrl + "mobile/official-trip-invite.html?trip=" + trip.getId() + "&team=" + teamInfo.id + "&shareUserId=" + UserInfoBean.getMyInfo().getId() + "&istest=" + istest + "&appSource=2";
        }
        //底部弹出框
        XpopupBottomInvitation invitation = new XpopupBottomInvitation(activity, url, teamInfo.getName(), new XpopupBottomInvitation.OnInviteClickListener() {
            @Override
            public void OnInviteClick() {
                shareToPlatform(2);
            }

            @Override
            public void OnCancelClick() {

            }
        });

        // The popup is destroyed on dismiss, so each call builds a fresh one.
        BasePopupView popupView = new XPopup.Builder(activity).isDestroyOnDismiss(true).isViewMode(true).asCustom(invitation);
        popupView.show();
    }


    public void showShareDialog() {
        shareDialog = new ShareDialog(activity);
        shareDialog.setInviteClickListener(new ShareDialog.OnInviteClickListener() {
            @Override
            public void OnInviteClick(int i) {
                // The dialog closes before the share starts; only i equal to 2 leads to any
                // sharing.
                shareDialog.dismiss();
                shareToPlatform(i);
            }
        });
        shareDialog.show();
    }


    /**
     * Reuses an existing popup, in which case messageId is ignored; a messageId of 0 gives a popup
     * with no title.
     */
    protected LoadingPopupView showLoading(@StringRes int messageId) {
        if (loadingPopup == null) {
            if (messageId == 0) {
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
            } else {
                String message = activity.getResources().getString(messageId);
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
                loadingPopup.setTitle(message);
            }
        }

        loadingPopup.show();
        return loadingPopup;
    }

}
