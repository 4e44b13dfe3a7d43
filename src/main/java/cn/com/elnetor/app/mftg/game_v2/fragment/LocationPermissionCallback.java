/*
 * A permission callback for the location request. When every requested permission is granted and
 * the fragment has a selected task, it packs the trip and task details into an Intent and opens
 * SpotSingleActivity. On denial it shows the refusal dialog.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.content.Intent;

import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class LocationPermissionCallback implements OnPermissionCallback {
    final MapFragment fragment;

    LocationPermissionCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 授予权限
     *  @param permissions 授予权限列表
     * @param allGranted  是否全部授予
     */
    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (!allGranted) {
            // 如果没有全部授权，就返回
            return;
        }
        // If either the selected task or its task bean is missing, the method returns without
        // opening anything.
        if (fragment.selectedTask == null) {
            return;
        }
        LocationTaskBean task = fragment.selectedTask.task;
        if (task == null) {
            return;
        }
        final Intent intent = new Intent(fragment.mActivity, SpotSingleActivity.class);
        intent.putExtra("share_to_eaccount", fragment.getTrip().getShare_to_eaccount());
        intent.putExtra("tripId", fragment.getTrip().getMyTripModelId());
        intent.putExtra("locationId", task.getId());
        intent.putExtra("locationName", task.getTitle());
        // The show coordinates are always the task's own point. The locationLat and locationLon
        // pair below depends on the gps flag.
        intent.putExtra("showLocationLat", task.getLaititude());
        intent.putExtra("showLocationLon", task.getLongtitude());
        // GPS tasks pass the V-prefixed coordinates as the target. Other tasks reuse the shown
        // point, so both pairs of coordinates match.
        if (task.isGps()) {
            intent.putExtra("locationLat", task.getVLatitude());
            intent.putExtra("locationLon", task.getVLongitude());
        } else {
            intent.putExtra("locationLat", task.getLaititude());
            intent.putExtra("locationLon", task.getLongtitude());
        }
        intent.putExtra("gps", task.isGps());
        intent.putExtra("unbind", task.isUnbind());
        intent.putExtra("seq", task.getSeq());
        intent.putExtra("mapStyle", fragment.getTrip().getMapStyle());
        intent.putExtra("tripStyle", fragment.getTrip().getPlatform());
        fragment.startActivity(intent);
    }

    /**
     * 拒绝授权
     *
     * @param permissions           授权列表
     * @param doNotAskAgain         是否勾选禁止后不再询问
     */
    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
        // Runs after the library's default denial handling and passes the denied list and the
        // doNotAskAgain flag to the dialog.
        PopupUtils.showPermissionRefuseDialog(fragment.mActivity, permissions, doNotAskAgain);
    }
}
