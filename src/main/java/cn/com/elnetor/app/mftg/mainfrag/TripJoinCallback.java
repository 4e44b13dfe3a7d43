/*
 * Handles the trip detail reply for a scan or WeChat code and starts the matching join flow. It
 * stores the parsed trip in joinFragment.trip, where every later callback reads it. It then
 * rejects foreign app sources, basic-platform trips the user cannot enter, and unpublished trips
 * outside test mode, and runs the AR check. TRACE trips go to TeamCheckCallback when the user has
 * a team, or to the detail screen for their trace type when the trip is still open and not full.
 * Other trips reload or clear the user's team, or pick a join path from visibleFlag and teamset.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import android.Manifest;
import android.content.Intent;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;

import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;

import java.util.Date;

import store.BundleStore;

import app.net.RequestCallback;
import app.net.RequestHelper;

class TripJoinCallback implements RequestCallback {
  /**
   * Scanned text; used to recognise invite links.
   */
  final String url;
  final String tripId;
  final String teamId;
  final JoinFragment joinFragment;

  TripJoinCallback(JoinFragment fragment, String url, String tripId, String teamId) {
    this.joinFragment = fragment;
    this.url = url;
    this.tripId = tripId;
    this.teamId = teamId;
  }

  @Override
  public void onRequest(String path, boolean started, boolean silent) {
  }

  @Override
  public void onSuccess(String body, String path, int actionId) {
    joinFragment.trip = TasktourApplication.getGson().fromJson(body, TripBean.class);
    // An empty body leaves the fragment with a null trip and nothing more happens.
    if (joinFragment.trip == null) {
      return;
    }

    String appSource = joinFragment.trip.getAppSource();
    // Accepted app sources are null, the text "null", empty and "2".
    if (appSource != null && !"null".equals(appSource) && !"".equals(appSource)
        && !"2".equals(appSource)) {
      ToastHelper.showCenterToast(joinFragment.getString(R.string.invalid_string));
      return;
    }

    if (TripBean.PLATFORM_BASIC.equals(joinFragment.trip.getPlatform()) && !joinFragment.trip.isCanIntoBase()) {
      ToastHelper.showCenterToast(joinFragment.getString(R.string.base_trip_not_be));
      return;
    }
    // Unpublished trips are open only in test mode; next, currentTrip is set and the AR check runs
    // with source 0.
    if (joinFragment.testFlag == 0 && !"PUBLISH".equals(joinFragment.trip.getStatus())) {
      ToastHelper.showCenterToast(joinFragment.getString(R.string.trip_has_not_publish));
      return;
    }
    //将任务数据放入BundleStore
    BundleStore.getInstance().currentTrip = joinFragment.trip;
    //增加arcore ar engine 设备支持检测
    if (joinFragment.checkArSupport(joinFragment.trip, 0)) return;

    // currentTrip already holds the trip here, even when the AR check above returned early.
    if (joinFragment.trip.getAttribute().equals("TRACE")) {
      //追捕任务
      if (joinFragment.trip.getMyTeamId() > 0) {//在队伍中
        try {
          DBManager.getInsatance().updateTripName(joinFragment.trip, joinFragment.trip.getTitle());
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The fragment's shared dialog is created once and reused. It stays open until a later
        // callback calls dismissLoading, after getMyTeam hands the reply and raw body to
        // TeamCheckCallback.
        if (joinFragment.loadingDialog == null) {
          joinFragment.loadingDialog = new TraceLoadingDialog(joinFragment.getActivity());
        }
        if (!joinFragment.loadingDialog.isShowing()) {
          joinFragment.loadingDialog.show();
        }
        joinFragment.loadingDialog.setCancelable(false);
        joinFragment.loadingDialog.setCanceledOnTouchOutside(false);
        //判断当前追踪团队有无追捕记录  有就进获取当前进度 ，否则进入群组列表 显示群组和开始追踪
        RequestHelper.getInstance().getMyTeam(joinFragment.trip, new TeamCheckCallback(this, body));
      } else {

        //已经结束 提示
        Date endTime = joinFragment.trip.getEndTime();
        // The end time is formatted to text and parsed back to millis; a trip whose end is now or
        // earlier is refused. Example: end 10:00:00 and now 10:00:00 give distance 0, which
        // blocks.
        if (endTime != null) {
          long nowTimeByMilli = TimeUtils.getNowMills();
          long endTimeByMilli = TimeUtils.string2Millis(StringUtils.formatDateTime(endTime));
          long distance = nowTimeByMilli - endTimeByMilli;
          if (distance >= 0) {
            if (joinFragment.getContext() instanceof BaseActivity) {
              ((BaseActivity) joinFragment.getContext()).showTipDialog(
                  joinFragment.getContext().getString(R.string.trip_has_already_finished),
                  joinFragment.getContext().getString(R.string.can_not_join_trip));
            } else {
              ToastHelper.showCenterToast(
                  joinFragment.getString(R.string.trip_has_already_finished) + "，"
                      + joinFragment.getString(R.string.can_not_join_trip));
            }
            return;
          }
        }
        // Outside test mode, a trip is full once countJoins reaches maxPeople, for example 50 of
        // 50.
        if (joinFragment.trip.getMaxPeople() <= joinFragment.trip.getCountJoins() && joinFragment.testFlag == 0) {

          if (joinFragment.getContext() instanceof BaseActivity) {
            ((BaseActivity) joinFragment.getContext()).showTipDialog(
                joinFragment.getContext().getString(R.string.trip_has_alread_full),
                joinFragment.getContext().getString(R.string.can_not_join_trip));
          } else {
            ToastHelper.showCenterToast(
                joinFragment.getString(R.string.trip_has_alread_full) + "，"
                    + joinFragment.getString(R.string.can_not_join_trip));
          }
          return;
        }

        // traceType 1 opens the grab detail and 0 the trace detail, both with testFlag and the raw
        // trip body.
        if (joinFragment.trip.getTraceType() == 1) {//跳转到抢捕
          Intent intent = new Intent(joinFragment.getActivity(), GrabTraceDetailActivity.class);
          intent.putExtra("mCreatedType", joinFragment.testFlag);
          intent.putExtra("data", body);
          joinFragment.startActivity(intent);
        } else if (joinFragment.trip.getTraceType() == 0) {//进入任务抓捕详情
          Intent intent = new Intent(joinFragment.getActivity(), TraceDetailActivity.class);
          intent.putExtra("mCreatedType", joinFragment.testFlag);
          intent.putExtra("data", body);
          joinFragment.startActivity(intent);
        }
      }
    } else {
      // For a member of a visibleFlag 0 trip, the clue counters are reset and all trip data is
      // deleted, and the fragment reloads the team in onSuccess. Otherwise the team is reloaded
      // directly.
      if (joinFragment.trip.getMyTeamId() > 0) {
        if (joinFragment.trip.getVisibleFlag() == 0) {
          //清除任务数据
          MMKV.mmkvWithID("clue").encode("clueSize_" + joinFragment.trip.getId(), 0);
          MMKV.mmkvWithID("clue").encode("clueShow_" + joinFragment.trip.getId(), false);
          RequestHelper.getInstance().deleteAllTrips(joinFragment.trip, joinFragment.trip.getMyTeamId(), joinFragment);
        } else {
          RequestHelper.getInstance().getMyTeam(joinFragment.trip, joinFragment);
        }
      } else {
        // The finished and full checks mirror the TRACE path but only show a toast.
        if (joinFragment.trip.isFinish()) {
          //已结束
          ToastHelper.showCenterToast(joinFragment.getString(R.string.trip_has_already_finished));
          return;
        }
        if (joinFragment.testFlag == 0 && joinFragment.trip.getMaxPeople() <= joinFragment.trip.getCountJoins()) {
          //成员已满
          ToastHelper.showCenterToast(joinFragment.getString(R.string.trip_has_alread_full));
          return;
        }

        // visibleFlag 0 asks for location and storage permissions, then TestTeamPermissionCallback
        // creates a test team.
        if (joinFragment.trip.getVisibleFlag() == 0) {
          XXPermissions.with(joinFragment)
              .permission(Manifest.permission.ACCESS_FINE_LOCATION)
              .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
              .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
              .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .request(new TestTeamPermissionCallback(this));

        } else {//正常组队模式

          // Invite links for teamset 1 or 2 join the invited team under the invite limits.
          // Otherwise, teamset 1 stores testFlag as the team type and opens the detail screen, 2
          // creates a team named for normal or test mode, 3 joins the given team under the trip's
          // own limits, and any other value shows a missing-team-mode toast.
          if (url.contains("mobile/official-trip-invite.html")
              && (joinFragment.trip.getTeamset() == 1
              || joinFragment.trip.getTeamset() == 2)
          ) {
            joinFragment.requestTeamJoin(joinFragment.trip, url, tripId, teamId, true);
          } else if (joinFragment.trip.getTeamset() == 1) {// 单人组队
            BundleStore.getInstance().put("bundle.team.type", joinFragment.testFlag);
            EventDetailAty.start2(joinFragment.requireContext(), String.valueOf(joinFragment.trip.getId()));
          } else if (joinFragment.trip.getTeamset() == 2) {//自动创建组队
            String teamName = "";
            if (joinFragment.testFlag == 0) {
              teamName = joinFragment.getString(R.string.team_auto_create_team_msg,
                  UserInfoBean.getMyInfo().getFirstName());
            }
            if (joinFragment.testFlag == 1) {
              teamName = joinFragment.getString(R.string.team_auto_create_test_team_msg,
                  UserInfoBean.getMyInfo().getFirstName());
            }
            RequestHelper.getInstance()
                .createTeam(teamName, joinFragment.trip
                    , null, joinFragment.getString(R.string.team_s_name), joinFragment.testFlag, joinFragment);
          } else if (joinFragment.trip.getTeamset() == 3) {//邀请加入
            joinFragment.requestTeamJoin(joinFragment.trip, url, tripId, teamId, false);
          } else {
            ToastHelper.showCenterToast(joinFragment.getString(R.string.team_mode_is_empty));
          }
        }
      }
    }
  }

  /**
   * Failures cast the host to BaseActivity to close its wait dialog.
   */
  @Override
  public void onBadNetwork(String path) {
    ((BaseActivity) joinFragment.requireContext()).hideWaitDialog();
  }

  @Override
  public void onError(String error, String path, int actionId) {
    // An error also shows a trip-request-failed toast.
    ToastHelper.showCenterToast(joinFragment.getString(R.string.request_trip_failed));
    ((BaseActivity) joinFragment.requireContext()).hideWaitDialog();
  }
}
