/*
 * Handles the my-team reply for a TRACE trip the user already belongs to and decides where to go
 * next. A team of type 0 resets testFlag and shows an already-joined popup whose detail button
 * runs enterTrace. Otherwise, a non-zero testFlag jumps straight on, and every other case offers
 * showJoinEventDialog with the raw trip JSON. Both jump paths send finished trips to a game-over
 * summary callback. Open trips go to the live trace screen when the TRACE_COMMAND flag for this
 * trip and user is set, and to the group list otherwise.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.core.BasePopupView;

import store.BundleStore;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 获取队伍信息 之后进入页面
 */
class TeamCheckCallback implements RequestCallback {

    /**
     * Raw trip detail body, passed on as the data for the leave-and-join dialog.
     */
    private final String tripJson;
    final TripJoinCallback tripJoinCallback;

    TeamCheckCallback(TripJoinCallback tripJoinCallback, String tripJson) {
      this.tripJoinCallback = tripJoinCallback;
      this.tripJson = tripJson;
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {

    }

    @Override
    public void onSuccess(String body, String path, int actionId) {
      TeamInfoBean team = TasktourApplication.getGson().fromJson(body, TeamInfoBean.class);
      // An empty or unparseable reply asks the user to scan again and closes the loading dialog.
      if (team == null) {
        XToastUtil.showTraceTextToast(tripJoinCallback.joinFragment.getActivity(), tripJoinCallback.joinFragment.getString(R.string.error_retry_scan));
        tripJoinCallback.joinFragment.dismissLoading();
        return;
      }

      if (team.getType() == 0) {
        // getType() is 0 inside this branch, so testFlag becomes 0.
        tripJoinCallback.joinFragment.testFlag = team.getType();

        tripJoinCallback.joinFragment.dismissLoading();
        // 弹框 已加入提示框

        final BasePopupView popupView =
            PopupUtils.showContentCopyBtn(tripJoinCallback.joinFragment.getContext(), "",
                tripJoinCallback.joinFragment.getString(R.string.already_in_event), 240, 30);
        TextView leftBtn = popupView.findViewById(R.id.tv_left);
        TextView rightBtn = popupView.findViewById(R.id.tv_right);

        leftBtn.setText(tripJoinCallback.joinFragment.getString(R.string.i_got_it));
        rightBtn.setText(tripJoinCallback.joinFragment.getString(R.string.go_look_detail));

        // The right button dismisses the popup and runs enterTrace; the left one only dismisses
        // it.
        rightBtn.setOnClickListener(v -> enterTrace(popupView, team,v));

        leftBtn.setOnClickListener(v -> dismissPopup(popupView, v));
      } else if (tripJoinCallback.joinFragment.testFlag != 0) {//直接跳转到任务界面
        // openedFromDetail is false on this direct path and true in enterTrace.
        BundleStore.getInstance().openedFromDetail = false;
        //判断是否结束
        if (tripJoinCallback.joinFragment.trip.getFinish()) {
          // 已经结束
          if (tripJoinCallback.joinFragment.trip.getTraceType() == 1) {//夺宝模式
            // Finished trips load a summary: traceType 1 uses the fugitive summary with
            // GrabGameOverJumpCallback, and 0 uses the trace summary with GameOverJumpCallback;
            // both close the loading dialog themselves.
            RequestHelper.getInstance()
                .getFugitiveTeamTripSummary(tripJoinCallback.joinFragment.trip, team, 0,
                    new GrabGameOverJumpCallback(this, team));
          } else if (tripJoinCallback.joinFragment.trip.getTraceType() == 0) {//追捕模式
            RequestHelper.getInstance().getTraceTeamTripSummary(tripJoinCallback.joinFragment.trip,
                team, 0, new GameOverJumpCallback(this, team));
          }
        } else {
          // The key is tripId_userId; for example, trip 17 and user 5 read "17_5". When it is set,
          // trip and team go into BundleStore and the intent, and the live screen opens.
          boolean exist =
              SPUtils.getInstance("TRACE_COMMAND")
                  .getBoolean(tripJoinCallback.joinFragment.trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false);
          if (exist) {
            //跳转实时列表
            BundleStore.getInstance().put("bundle.trip", tripJoinCallback.joinFragment.trip);
            BundleStore.getInstance().put("bundle.my.team", team);
            Intent intent = new Intent();
            if (tripJoinCallback.joinFragment.trip.getTraceType() == 1) {
              intent.setClass(tripJoinCallback.joinFragment.getActivity(), GrabTraceActivity.class);
            } else if (tripJoinCallback.joinFragment.trip.getTraceType() == 0) {
              intent.setClass(tripJoinCallback.joinFragment.getActivity(), TraceActivity.class);
            }
            intent.putExtra("mCreatedType", tripJoinCallback.joinFragment.testFlag);
            intent.putExtra("bundle.trip",
                tripJoinCallback.joinFragment.trip);
            intent.putExtra("bundle.my.team", team);
            intent.putExtra("mapStyle",
                tripJoinCallback.joinFragment.trip.getMapStyle());
            tripJoinCallback.joinFragment.startActivity(intent);
            tripJoinCallback.joinFragment.dismissLoading();
          } else {
            // Without the flag, the trace summary is fetched and GroupListJumpCallback opens the
            // group list.
            RequestHelper.getInstance().getTraceTeamTripSummary(tripJoinCallback.joinFragment.trip,
                team, 0,
                new GroupListJumpCallback(this));
          }
        }
      } else {
        tripJoinCallback.joinFragment.dismissLoading();
        tripJoinCallback.joinFragment.showJoinEventDialog(tripJoinCallback.joinFragment.trip, team,
            tripJoinCallback.joinFragment.testFlag, tripJson);
      }
    }

    private static void dismissPopup(BasePopupView popupView, View v) {
      popupView.dismiss();
    }

    /**
     * Same routing as the direct path, but with the Fetch callbacks and openedFromDetail true. The
     * loading dialog was already closed when the popup appeared, so the live-screen branch does
     * not close it again.
     */
    private void enterTrace(BasePopupView popupView, TeamInfoBean team,View v) {
      popupView.dismiss();
      BundleStore.getInstance().openedFromDetail = true;

      if (tripJoinCallback.joinFragment.trip.getFinish()) {
      // 已经结束
      if (tripJoinCallback.joinFragment.trip.getTraceType() == 1) {//夺宝模式
      RequestHelper.getInstance().getFugitiveTeamTripSummary(tripJoinCallback.joinFragment.trip,
          team, 0, new GrabGameOverFetchCallback(this, team));
      } else if (tripJoinCallback.joinFragment.trip.getTraceType() == 0) {// 追捕模式
      RequestHelper.getInstance().getTraceTeamTripSummary(tripJoinCallback.joinFragment.trip,
          team, 0,
          new GameOverFetchCallback(this, team));
      }
      } else {
      boolean exist =
          SPUtils.getInstance("TRACE_COMMAND")
              .getBoolean(tripJoinCallback.joinFragment.trip.getId() + "_" + UserInfoBean.getMyInfo().getId(),
                  false);
      if (exist) {// 跳转实时列表
      BundleStore.getInstance().put("bundle.trip", tripJoinCallback.joinFragment.trip);
      BundleStore.getInstance().put("bundle.my.team", team);
      Intent intent = new Intent();
      if (tripJoinCallback.joinFragment.trip.getTraceType() == 1) {
      intent.setClass(tripJoinCallback.joinFragment.getActivity(), GrabTraceActivity.class);
      } else if (tripJoinCallback.joinFragment.trip.getTraceType() == 0) {
      intent.setClass(tripJoinCallback.joinFragment.getActivity(), TraceActivity.class);
      }
      intent.putExtra("mCreatedType", tripJoinCallback.joinFragment.testFlag);
      intent.putExtra("bundle.trip",
          tripJoinCallback.joinFragment.trip);
      intent.putExtra("bundle.my.team", team);
      intent.putExtra("mapStyle",
          tripJoinCallback.joinFragment.trip.getMapStyle());
      tripJoinCallback.joinFragment.startActivity(intent);
      } else {
      RequestHelper.getInstance().getTraceTeamTripSummary(tripJoinCallback.joinFragment.trip,
          team, 0,
          new GroupListFetchCallback(this));
      }
      }
    }

    @Override
    public void onBadNetwork(String path) {
      // Bad network or an error only closes the loading dialog.
      tripJoinCallback.joinFragment.dismissLoading();
    }

    @Override
    public void onError(String error, String path, int actionId) {
      tripJoinCallback.joinFragment.dismissLoading();
    }
  }
