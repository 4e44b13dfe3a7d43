/*
 * Result handler for the permission request made by EventDetailAty.requestStartPermissions:
 * startTrip runs only when every requested permission was granted, and any denial shows the
 * refusal dialog for the denied list.
 */
package cn.com.elnetor.app.mftg.event;

import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class PermissionCallback implements OnPermissionCallback {
    final EventDetailAty activity;

    PermissionCallback(EventDetailAty aty) {
        activity = aty;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (!all) {
            return;
        }
        activity.startTrip();
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        OnPermissionCallback.super.onDenied(permissions, never);
        PopupUtils.showPermissionRefuseDialog(activity, permissions, never);
    }
}
