/*
 * Opens the team list for an unfinished trip with no stored live-trace flag, on the direct path of
 * TeamCheckCallback.onSuccess taken when testFlag is not 0. It reads the shared trip, testFlag and
 * loading dialog through teamCheckCallback.tripJoinCallback.joinFragment. It stores nothing in
 * BundleStore. The dialog is closed on success, error and bad network alike.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import android.content.Intent;

import cn.com.elnetor.app.mftg.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;

import com.google.gson.Gson;

import app.net.RequestCallback;

/**
 * 获取团队的队伍列表并跳转
 */
class GroupListJumpCallback implements RequestCallback {
    final TeamCheckCallback teamCheckCallback;

    GroupListJumpCallback(TeamCheckCallback teamCheckCallback) {
      this.teamCheckCallback = teamCheckCallback;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onSuccess(String body, String path, int actionId) {
      TraceTeamTripSummary traceTeamTripSummary =
          new Gson().fromJson(body, TraceTeamTripSummary.class);
      // A non-zero code opens nothing and only closes the dialog below.
      if (traceTeamTripSummary.getCode() == 0) {
        int gameStyle = traceTeamTripSummary.getData().getMyType();
        final Intent intent = new Intent();

        if (teamCheckCallback.tripJoinCallback.joinFragment.trip.getTraceType() == 1) {//抢夺模式
          intent.setClass(teamCheckCallback.tripJoinCallback.joinFragment.getActivity(), GrabGroupListActivity.class);
        } else if (teamCheckCallback.tripJoinCallback.joinFragment.trip.getTraceType() == 0) {//追捕模式
          intent.setClass(teamCheckCallback.tripJoinCallback.joinFragment.getActivity(), GroupListActivity.class);
        }
        // Extras: trip id, the summary's myType as traceStyle, the fragment's testFlag as
        // mCreatedType, and the trip re-serialized with Gson.
        intent.putExtra("tripId", teamCheckCallback.tripJoinCallback.joinFragment.trip.getId());
        intent.putExtra("traceStyle", gameStyle);
        intent.putExtra("mCreatedType", teamCheckCallback.tripJoinCallback.joinFragment.testFlag);
        intent.putExtra("data", new Gson().toJson(teamCheckCallback.tripJoinCallback.joinFragment.trip));
        teamCheckCallback.tripJoinCallback.joinFragment.startActivity(intent);
      }
      teamCheckCallback.tripJoinCallback.joinFragment.dismissLoading();
    }

    @Override
    public void onBadNetwork(String path) {
      teamCheckCallback.tripJoinCallback.joinFragment.dismissLoading();
    }

    @Override
    public void onError(String error, String path, int actionId) {
      teamCheckCallback.tripJoinCallback.joinFragment.dismissLoading();
    }
  }
