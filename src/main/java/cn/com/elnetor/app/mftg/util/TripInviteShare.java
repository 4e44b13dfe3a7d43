/*
 * Builds and sends a trip team invitation through WeChat. setTripAndTeam must run first: it stores
 * the trip and team and prepares a Share with title, app name, message, cover URL and invite link,
 * then fetches an 80x80 thumbnail in the background and attaches it when ready. showShareDialog
 * and showInvitePopup only present UI; choosing channel 2 in either shows a loading popup and
 * passes the Share to LoadingHelper with this object as listener, whose onSuccess and onFail close
 * that popup.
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

import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.lxj.xpopup.XPopup;
import com.bumptech.glide.request.transition.Transition;

public class TripInviteShare implements LoadingHelper.LoginTaskListener {

    private Activity activity;
    private TripBean trip;
    private TeamInfoBean team;
    private LoadingPopupView loadingPopup;
    private ShareDialog shareDialog;
    private Share share;

    public TripInviteShare(Activity activity) {
        this.activity = activity;

    }

    /**
     * 创建share
     */
    private void buildShareContent() {
        // Without both, share keeps its previous value, which is null if none was ever built, and
        // a later share call receives that.
        if (trip == null || team == null) {
            return;
        }
        share = new Share();

        // The message resource is filled with the user's own first name and the team name.
        String content = activity.getString(R.string.team_invite_some_msg, UserInfoBean.getMyInfo().getFirstName(), team.getName());
        String imageUrl = trip.getOssUrl() + trip.getCoverImg();
        share.setTitle(trip.getTitle());
        share.setAppName(activity.getResources().getString(R.string.app_name));
        share.setDescription(content);
        share.setImageUrl(imageUrl);
        // With trip 12, team 7 and a test team, the link ends in
        // mobile/official-trip-invite.html?trip=12&team=7&istest=1&appSource=2 after baseUrl.
        share.setUrl(RequestHelper.baseUrl
                + "mobile/official-trip-invite.html?trip="
                + trip.getId()
                + "&team="
                + team.id
                + "&istest="
                + (team.isTest() ? 1 : 0)
                + "&appSource=2");


        if (!TextUtils.isEmpty(trip.getCoverImg())) {

            // Glide's submit().get() blocks until the image is loaded, so it runs through
            // ExecutorHolder.execute2 rather than on the calling thread; setTripAndTeam returns
            // before the thumbnail exists.
            ExecutorHolder.execute2(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = CommonUtil.drawableToBitmap(Glide.with(activity)
                                .load(imageUrl)
                                .submit(80, 80).get());

                        // If the load fails, the exceptions are only logged and the share has no
                        // thumbnail.
                        if (bitmap != null) {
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

            // Without a cover image the app icon, scaled to 80x80, becomes the thumbnail.
            Glide.with(activity)
                    .load(R.mipmap.app_icon)
                    .into(
                            new CustomTarget<Drawable>(80, 80) {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);
                                    if (bitmap != null) {
                                        share.setThumbBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

        }


    }

    /**
     * Only id 2, sharing to WeChat, is handled; any other id does nothing.
     */
    private void handleInviteChannel(int id) {
        switch (id) {
            case 2:
                //分享到微信
                showLoading(R.string.login_wechat_hint);
                // The loading popup is shown first so that the onSuccess or onFail callback of
                // this listener has a popup to close.
                LoadingHelper.with(activity).setAppId(AppConstants.appId).share(share, this);

                break;
        }
    }

    @Override
    public void onSuccess() {
        dismissLoading();
    }

    @Override
    public void onFail() {
        dismissLoading();
    }


    /**
     * Exceptions from dismiss are logged and the field is still reset, so the next showLoading
     * builds a fresh popup.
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


    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        this.trip = trip;
        this.team = team;

        buildShareContent();

    }

    /**
     * The istest value comes from the caller, unlike the link in share, which reads team.isTest();
     * team must also be set, since only trip is checked. The mini program flag adds platform=1
     * ahead of the other parameters.
     */
    public void showInvitePopup(int istest) {
        if (trip == null) {
            return;
        }
        String url = "";
        if (trip.isMiniProgramFlag()) {
            url = RequestHelper.baseUrl
                    + "mobile/official-trip-invite.html?platform=1&trip="
                    + trip.getId()
                    + "&team="
                    + team.id
                    + "&shareUserId="
                    + UserInfoBean.getMyInfo().getId()
                    + "&istest="
                    + istest
                    + "&appSource=2";
        } else {
            url = RequestHelper.baseUrl
                    + "mobile/official-trip-invite.html?trip="
                    + trip.getId()
                    + "&team="
                    + team.id
                    + "&shareUserId="
                    + UserInfoBean.getMyInfo().getId()
                    + "&istest="
                    + istest
                    + "&appSource=2";
        }

        // The popup is destroyed on dismiss, so each call builds a new one; its invite button goes
        // to channel 2 and cancel does nothing.
        new XPopup.Builder(activity)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(
                        new XpopupBottomInvitation(
                                activity,
                                url,
                                team.getName(),
                                new XpopupBottomInvitation.OnInviteClickListener() {
                                    @Override
                                    public void OnInviteClick() {
                                        handleInviteChannel(2);

                                    }

                                    @Override
                                    public void OnCancelClick() {

                                    }
                                }
                        )
                )
                .show();

    }


    /**
     * A new dialog replaces the field on each call; the chosen id is handled after the dialog is
     * dismissed.
     */
    public void showShareDialog() {
        shareDialog = new ShareDialog(activity);
        shareDialog.setInviteClickListener(new ShareDialog.OnInviteClickListener() {
            @Override
            public void OnInviteClick(int id) {
                shareDialog.dismiss();
                handleInviteChannel(id);

            }
        });
        shareDialog.show();
    }

    protected LoadingPopupView showLoading(@StringRes int messageResId) {
        // An existing popup is reused as is, so a new message id does not change its title; id 0
        // sets no title.
        if (loadingPopup == null) {
            if (messageResId == 0) {
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
            } else {
                String message = activity.getResources().getString(messageResId);
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
                loadingPopup.setTitle(message);

            }

        }

        loadingPopup.show();//弹出

        return loadingPopup;
    }

}
