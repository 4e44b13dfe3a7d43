/*
 * First step of the invite fetch chain. showOfferDialog creates it with the activity and the team
 * message bean, and later steps reach both through the callback references. A successful
 * trip-detail reply is parsed into the bean's trip, and the trip's teams are then requested with
 * OfferLeaderCallback. Bad network and errors do nothing.
 */
package cn.com.elnetor.app.mftg.activity;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import com.google.gson.JsonSyntaxException;

import app.net.RequestHelper;
import app.net.RequestCallback;

class OfferTripCallback implements RequestCallback {
    final BaseActivity activity;
    final MessageTeamBean messageBean;

    OfferTripCallback(BaseActivity activity, MessageTeamBean messageBean) {
        this.activity = activity;
        this.messageBean = messageBean;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onBadNetwork(String path) {

    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        try {
            //getTripDetailByCode
            messageBean.trip = TasktourApplication.getGson().fromJson(result, TripBean.class);
            RequestHelper.getInstance().getTeams(messageBean.trip, new OfferLeaderCallback(this));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {

    }
}
