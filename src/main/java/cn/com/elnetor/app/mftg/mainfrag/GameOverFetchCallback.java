/*
 * Opens the game-over screen for a finished trip after the user taps the detail button in the
 * already-joined popup. TeamCheckCallback.enterTrace creates it for traceType 0 together with the
 * trace summary request. The fragment and its trip are reached through
 * teamCheckCallback.tripJoinCallback.joinFragment. Whatever the outcome, the fragment's loading
 * dialog is closed.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import android.content.Intent;

import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;

import com.google.gson.Gson;

import store.BundleStore;

import app.net.RequestCallback;

/**
 * 获取团队的总结信息
 */
class GameOverFetchCallback implements RequestCallback {

    /**
     * Team from the my-team reply; stored in BundleStore and read for its test flag.
     */
    final TeamInfoBean team;
    final TeamCheckCallback teamCheckCallback;

    GameOverFetchCallback(TeamCheckCallback teamCheckCallback, TeamInfoBean team) {
      this.teamCheckCallback = teamCheckCallback;
      this.team = team;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onSuccess(String body, String path, int actionId) {
      // Trip and team go into BundleStore before the body is parsed, so they are stored even when
      // the code is not 0 and no screen opens.
      BundleStore.getInstance().put("bundle.trip", teamCheckCallback.tripJoinCallback.joinFragment.trip);
      BundleStore.getInstance().put("bundle.my.team", team);
      TraceTeamTripSummary
          traceTeamTripSummary = new Gson().fromJson(body, TraceTeamTripSummary.class);
      // Only code 0 opens a screen: traceType 1 picks GrabGameOverActivity and 0 picks
      // GameOverActivity.
      if (traceTeamTripSummary.getCode() == 0) {
        int gameStyle = traceTeamTripSummary.getData().getMyType();
        // mCreatedType comes from the team, 1 for a test team and 0 otherwise, not from the
        // fragment's testFlag.
        int mCreatedType = 0;
        if (team.isTest()) {
          mCreatedType = 1;
        }
        Intent intent = new Intent();
        if (teamCheckCallback.tripJoinCallback.joinFragment.trip.getTraceType() == 1) {
          intent.setClass(teamCheckCallback.tripJoinCallback.joinFragment.getActivity(), GrabGameOverActivity.class);
        } else if (teamCheckCallback.tripJoinCallback.joinFragment.trip.getTraceType() == 0) {
          intent.setClass(teamCheckCallback.tripJoinCallback.joinFragment.getActivity(), GameOverActivity.class);
        }
        // The traceType extra holds the summary's myType, not the trip's own trace type.
        intent.putExtra("traceType", gameStyle);
        intent.putExtra("mCreatedType", mCreatedType);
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
