/*
 * Reports save progress for the certificate: onPreSave hides the save icon, and onPostSave shows
 * it again and toasts a success or failure message. The header and fragment are both reached
 * through the SavePermissionCallback that created this listener.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.view.View;

import cn.com.elnetor.app.mftg.R;

import com.blankj.utilcode.util.ToastUtils;

class SaveResultListener implements CompleteOfficialTripBottomFragment.SaveCallback {
    final SavePermissionCallback permissionCallback;

    SaveResultListener(SavePermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onPostSave(boolean success) {
        // The icon is restored whether the save succeeded or failed, so the user can try again
        // after a failure.
        this.permissionCallback.header.saveCertificateIcon.setVisibility(View.VISIBLE);
        String message;
        if (success) {
            message = this.permissionCallback.adapter.fragment.getString(R.string.certificate_saved_success);
            ToastUtils.showShort(message);
        } else {
            message = this.permissionCallback.adapter.fragment.getString(R.string.certificate_saved_failed);
            ToastUtils.showShort(message);
        }

    }

    @Override
    public void onPreSave() {
        this.permissionCallback.header.saveCertificateIcon.setVisibility(View.GONE);
    }
}
