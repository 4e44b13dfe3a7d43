/*
 * Reacts to a permission request result for EventDetailAty: a denial runs the interface's default
 * handling and then shows a refusal dialog, and a full grant starts the trip.
 */
package cn.com.elnetor.app.mftg.event;

import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class PermissionResultCallback implements OnPermissionCallback {
    final EventDetailAty activity;

    PermissionResultCallback(EventDetailAty activity) {
        this.activity = activity;
    }

    public void onDenied(List<String> permissions, boolean never) {
        OnPermissionCallback.super.onDenied(permissions, never);
        PopupUtils.showPermissionRefuseDialog(activity, permissions, never);
    }

    public void onGranted(List<String> permissions, boolean allGranted) {
        // When allGranted is false, some requested permission is still missing, so this returns
        // without doing anything.
        if (!allGranted) {
            return;
        }
        activity.startTrip();
    }
}
