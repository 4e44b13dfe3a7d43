/*
 * Permission callback for saving a completion certificate from the header. When the request is
 * fully granted, it asks the adapter's fragment to save the header's certificate layout and passes
 * a SaveResultListener that reaches the header and fragment back through this object. When the
 * request is denied, it runs the interface's default handling and then shows a refusal dialog.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class SavePermissionCallback implements OnPermissionCallback {
    final CompleteOfficialTripBottomFragment.CompleteAdapter.ViewHolderHeader header;
    final CompleteOfficialTripBottomFragment.CompleteAdapter adapter;

    SavePermissionCallback(CompleteOfficialTripBottomFragment.CompleteAdapter adapter,
            CompleteOfficialTripBottomFragment.CompleteAdapter.ViewHolderHeader header) {
        this.adapter = adapter;
        this.header = header;
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        OnPermissionCallback.super.onDenied(permissions, never);
        // The denied list and the never flag are passed through unchanged, so the dialog can
        // reflect a permanent refusal.
        PopupUtils.showPermissionRefuseDialog(this.adapter.fragment.getActivity(), permissions, never);
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        // A partial grant does nothing: no save is started and no dialog is shown.
        if (!allGranted) {
            return;
        }
        this.adapter.fragment.saveLayoutWithCallbacks(this.header.certificateLayout, this.header.saveCertificateIcon, new SaveResultListener(this));
    }
}
