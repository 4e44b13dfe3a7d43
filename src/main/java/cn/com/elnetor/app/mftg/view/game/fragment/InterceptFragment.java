/*
 * Shows an intercept screen whose wave animation starts as soon as the view is inflated. The top
 * bar back icon is hidden. The screen closes itself when help index 2 is clicked, or when back is
 * pressed and the base class doesn't handle it. The listener is passed through newInstance rather
 * than through fragment arguments.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.InterceptWaveView;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;

import com.amap.api.maps.model.LatLng;

/**
 * 拦截界面，显示波纹动画；
 */
public class InterceptFragment extends BaseGameFragment {

    private OnCompassFragmentListener mListener;

    private InterceptWaveView waveView;

    public InterceptFragment() {
        super();
        // Tag returned by getViewTag(); handleBack passes it on to name this view for removal.
        GAME_VIEW_TAG = "intercept";
    }

    public static InterceptFragment newInstance(OnCompassFragmentListener listener) {
        InterceptFragment fragment = new InterceptFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void setParameters(Object... params) {
        // The parameters are ignored; only their count is read.
        int length = params.length;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intercept, container, false);
        waveView = rootView.findViewById(R.id.waveView);

        // The animation starts during inflation, before any appear animation runs.
        waveView.startAnim();
        return rootView;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHelpClick(int index) {
        super.onHelpClick(index);
        // Only help index 2 closes this screen; other indices are left to the base class.
        if (index == 2) {
            disappear();
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base result is discarded; the back icon on the shared mTopBarInfo is then set to
        // INVISIBLE.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    //管理返回键
    @Override
    public boolean handleBack() {
        // If the base class doesn't consume back, the listener is asked to remove this view by its
        // tag. The method returns false only when there is no listener, so the press passes on.
        if (!super.handleBack()) {
            OnFragmentAppearListener listener = mFragmentAppearListener;
            if (listener != null) {
                listener.requestDisappear(getViewTag(), true);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    public void updateMyLocation(LatLng location) {

    }
}
