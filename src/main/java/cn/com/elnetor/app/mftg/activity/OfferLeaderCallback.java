/*
 * Second step of the invite fetch chain started by showOfferDialog: it receives the teams of the
 * invited trip, takes leaderId from the first team and requests that user's account. It passes
 * itself to OfferUserInfoCallback, which reaches the activity and bean through offerTripCallback.
 * The request, bad-network and error callbacks do nothing, so the chain stops there.
 */
package cn.com.elnetor.app.mftg.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

class OfferLeaderCallback implements RequestCallback {
    final OfferTripCallback offerTripCallback;

    OfferLeaderCallback(OfferTripCallback callback) {
        this.offerTripCallback = callback;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onBadNetwork(String path) {

    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        //getTeamsByCurrentTrip
        try {
            // Only the first team is used. An empty array or bad JSON throws JSONException, which
            // is printed and ends the chain with no dialog. A missing leaderId reads as 0.
            JSONObject jsonObject = (JSONObject) new JSONArray(result).get(0);
            if (jsonObject != null) {
                long leaderId = jsonObject.optLong("leaderId");
                RequestHelper.getInstance().getOtherAccount(leaderId, new OfferUserInfoCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {

    }


}
