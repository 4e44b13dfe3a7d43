/*
 * Permission result for a trip with visibleFlag 0 when the user has no team yet. When every
 * requested permission is granted, a test team is created with a name based on the user's first
 * name, using the fragment's trip and testFlag and the fragment as callback. A denial shows the
 * refusal dialog.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.net.RequestHelper;

class TestTeamPermissionCallback implements OnPermissionCallback {
    final TripJoinCallback tripJoinCallback;

    public TestTeamPermissionCallback(TripJoinCallback tripJoinCallback) {
      this.tripJoinCallback = tripJoinCallback;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
      // A partial grant does nothing.
      if (!all) {
        return;
      }
      // 自动创建测试队伍
      String teamName = tripJoinCallback.joinFragment.getString(R.string.team_auto_create_test_team_msg,
          UserInfoBean.getMyInfo().getFirstName());
      RequestHelper.getInstance()
          .createTeam(teamName, tripJoinCallback.joinFragment.trip, null, tripJoinCallback.joinFragment.getString(
                  R.string.test),
              tripJoinCallback.joinFragment.testFlag, tripJoinCallback.joinFragment);
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
      OnPermissionCallback.super.onDenied(permissions, never);
      PopupUtils.showPermissionRefuseDialog(tripJoinCallback.joinFragment.getActivity(), permissions, never);
    }
  }
