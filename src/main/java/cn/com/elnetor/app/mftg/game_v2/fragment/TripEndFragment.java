/*
 * Shows an overlay at the end of a trip: a skinned panel chosen by status, with a full-screen
 * flower animation behind it. setParameters stores the status and, once the view exists,
 * updateView swaps the panel image. init sets the complete image first, and getData reapplies
 * updateView. Tapping the panel once sends the finish log request and posts a CloudEvent on
 * EventBus. Appearing and disappearing are reported to the optional intercom listener, and the
 * dimmed backdrop replaces the transparent one only after the appear animation ends.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.CloudEvent;
import cn.com.elnetor.app.mftg.funbase.UpdateStepBean;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;

import listener.AppearStateHandler;

import app.constants.HttpRequestHelper;

/**
 * 完成通关弹屏
 */
public class TripEndFragment extends BaseGameFragment {
    private RelativeLayout bgLayout;
    private LottieAnimationView flowerAnimationView;
    /**
     * Set on the first tap, so the finish request and the CloudEvent are sent only once per
     * fragment instance.
     */
    private boolean clicked;
    /**
     * Set through setParameters; it stays 0 until then.
     */
    private int status;
    private AppearStateHandler intercomListener;

    public TripEndFragment() {
        GAME_VIEW_TAG = "view_trip_end_dialog";
    }

    public static TripEndFragment newInstance() {
        TripEndFragment fragment = new TripEndFragment();
        return fragment;
    }

    /**
     * Status 10000 selects the complete image and 10003 the overtime image; any other value leaves
     * the background as it is.
     */
    private void updateView() {
        // 根据状态判断要显示的通关背景图
        if (status == 10000) {
            SkinResourceLoader.setSkinBackground(bgLayout, SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());
        } else if (status == 10003) {
            SkinResourceLoader.setSkinBackground(bgLayout, SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getOvertimeImagePath());
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        if (rootView != null) {
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70));
        }
    }

    @Override
    protected Animation appearAnimation() {
        if (intercomListener != null) {
            intercomListener.onAppearStateChanged(false, true);
        }
        return super.appearAnimation();
    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        if (intercomListener != null) {
            intercomListener.onAppearStateChanged(true, true);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        updateView();
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_finish_dialog_tip, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bgLayout = rootView.findViewById(R.id.bg);
        flowerAnimationView = rootView.findViewById(R.id.flowerAnimationView);

        // Example: a 1080 px screen at density 3 gives 874, below the 1040 px cap, so the panel is
        // 874 by 1412 px.
        int width = (int) ((double) ScreenUtils.getScreenWidth() * 0.81);
        int maxWidth = XPopupUtils.dp2px(mActivity, 346.68f);
        width = Math.min(width, maxWidth);
        int height = (int) (width * 1.6164);

        // The flower view spans the screen width, or the panel cap if that is wider, and the full
        // screen height.
        ViewSizeUtil.setSize(flowerAnimationView, Math.max(ScreenUtils.getScreenWidth(), maxWidth), ScreenUtils.getScreenHeight());
        ViewSizeUtil.setSize(bgLayout, width, height);

        SkinResourceLoader.setSkinBackground(bgLayout, SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicked) {
                    return;
                }
                clicked = true;
                HttpRequestHelper.getInstance().getFinishLog(getTrip().getId(), 1L, null);
                EventBus.getDefault().post(new CloudEvent(false, "", 0));
            }
        });

        UpdateStepBean updateStepBean = new UpdateStepBean();
        // Posted each time the view is created.
        EventBus.getDefault().post(updateStepBean);

        // The sound and the flower view run only if status is already 10000 when the view is
        // built, so setParameters must come before it. The 200 ms delay runs on a Handler bound to
        // the current thread.
        if (status == 10000) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                SoundUtil.play(mActivity, "wansai_bac.mp3");
                flowerAnimationView.v();
            }, 200);
        }

        return rootView;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return true;
    }

    public void setOnIntercomAppearListener(AppearStateHandler intercomListener) {
        this.intercomListener = intercomListener;
    }

    @Override
    public void setParameters(Object... args) {
        if (args.length > 0) {
            // args[0] must be an Integer or the cast throws. Before the view exists, only the
            // field is set.
            status = (int) args[0];
            if (rootView != null) {
                updateView();
            }
        }
    }
}
