/*
 * Last step of the invite fetch chain. It parses the leader's account into the shared message bean
 * and opens the invitation dialog on the activity held by OfferTripCallback, so all three
 * callbacks fill and use the same bean. Other callbacks do nothing.
 */
package cn.com.elnetor.app.mftg.activity;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.google.gson.JsonSyntaxException;

import app.net.RequestCallback;

class OfferUserInfoCallback implements RequestCallback {
    final OfferLeaderCallback offerLeaderCallback;

    OfferUserInfoCallback(OfferLeaderCallback callback) {
        this.offerLeaderCallback = callback;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onBadNetwork(String path) {

    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        //getOtherAccount
        try {
            // userInfoBean is set before showInvitationDialog because that dialog reads the
            // leader's avatar from it. Malformed JSON stops the chain here with no dialog.
            offerLeaderCallback.offerTripCallback.messageBean.userInfoBean = TasktourApplication.getGson().fromJson(result, UserInfoBean.class);
            offerLeaderCallback.offerTripCallback.activity.showInvitationDialog(offerLeaderCallback.offerTripCallback.messageBean);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {

    }

}
