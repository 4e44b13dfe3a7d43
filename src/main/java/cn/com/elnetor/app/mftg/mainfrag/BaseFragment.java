/*
 * Base fragment that handles request callbacks. It shows a loading popup only for requests whose
 * path starts with one of two equipment-use prefixes, and dismisses that popup on error or
 * success. A bad network produces a centred toast instead.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import app.net.RequestCallback;

public abstract class BaseFragment extends Fragment implements RequestCallback {
    /**
     * Assigned only in onRequest for matching paths, so it may still be null when onError or
     * onSuccess runs.
     */
    protected LoadingPopupView loadingPopup;

    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        //发起请求前的操作
        if(path.startsWith("api/mobile/trace-use-equip") || path.startsWith("api/mobile/manyFugitives/trace-use-equip")) {
            // Each matching request replaces the stored popup reference, whatever the started and
            // silent flags are.
            loadingPopup = DialogHelper.getInstance().getLoadingDialog(getContext());
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        //错误信息
        BasePopupView popup = loadingPopup;
        if(popup != null && popup.isShow())loadingPopup.dismiss();
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        //成功
        BasePopupView popup = loadingPopup;
        if(popup != null && popup.isShow())loadingPopup.dismiss();
    }

    @Override
    public void onBadNetwork(String path) {
        //没有网络
        ToastHelper.showCenterToast(getString(R.string.network_bad));
    }
}
