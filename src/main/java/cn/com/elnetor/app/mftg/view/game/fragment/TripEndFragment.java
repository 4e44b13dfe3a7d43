/*
 * Shows the end-of-trip dialog, whose skin background depends on finishType: 10000 uses the
 * complete image and 10003 the overtime image. setParameters can set finishType before or after
 * the view exists, and getData applies it again. The page starts transparent and gets a dim
 * backdrop once the appear animation ends. Tapping the dialog requests the finish log and posts a
 * CloudEvent, only once.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.CloudEvent;
import cn.com.elnetor.app.mftg.funbase.UpdateStepBean;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;

import app.net.RequestHelper;

public class TripEndFragment extends BaseGameFragment {
    private RelativeLayout bg;
    private LottieAnimationView flowerAnimationView;
    /**
     * Set by setParameters. Values other than 10000 and 10003 leave the complete image that init
     * applied.
     */
    private int finishType;
    /**
     * Guards the dialog tap so the finish-log request and the CloudEvent go out at most once per
     * fragment instance.
     */
    private boolean jumpFlag;

    public static TripEndFragment newInstance() {
        return new TripEndFragment();
    }

    public TripEndFragment() {
        GAME_VIEW_TAG = "view_trip_end_dialog";
    }

    /**
     * Has no branch for other values, so the current background stays.
     */
    private void updateView() {
        if (finishType==10000){
            SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());
        }else if (finishType==10003){
            SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getOvertimeImagePath());
        }

    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();

        if (rootView != null) {
            //设置背景颜色放到最后
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70));
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView != null) {

            updateView();
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // The back icon is hidden; the dialog tap is the way forward.
        mTopBarInfo.backIconStatus= TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return true;
    }

    @Override
    public void setParameters(Object... params) {
        if (params.length > 0) {
            // params[0] must be an Integer. The view is updated now only if init has already run;
            // otherwise init and getData pick the value up.
            finishType = (Integer) (params[0]);
            if (this.rootView != null) {
                updateView();
            }
        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_finish_dialog_tip, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bg = rootView.findViewById(R.id.bg);
        flowerAnimationView=rootView.findViewById(R.id.flowerAnimationView);


        //设置适应比例的大小
        int tempScreenWidth = (int) (ScreenUtils.getScreenWidth() * 0.81);
        int tempDialogWidth = XPopupUtils.dp2px(mActivity, 346.68f);
        int dialogWidth = Math.min(tempScreenWidth, tempDialogWidth);
        int dialogHeight = (int) (dialogWidth * 1.6164);
        //花粉效果
        int flowerWidth=(int)Math.max(ScreenUtils.getScreenWidth(),tempDialogWidth);
        int flowerHeight=(int)ScreenUtils.getScreenHeight();
        ViewSizeUtil.setSize(flowerAnimationView,flowerWidth,flowerHeight);
        ViewSizeUtil.setSize(bg, dialogWidth, dialogHeight);

        // Starts with the complete image; updateView switches it to the overtime image when
        // finishType is 10003.
        SkinResourceLoader.setSkinBackground(bg,SkinResourceLoader.getSkinBean().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!jumpFlag) {
                    jumpFlag = true;
                    RequestHelper.getInstance().getFinishLog(getTrip().getId(), 1L, null);
                    EventBus.getDefault().post(new CloudEvent(false, "", 0));
                }
            }
        });
        // Posted each time the view is created.
        EventBus.getDefault().post(new UpdateStepBean());

        // The sound and the pollen play 200 ms later only if finishType was already 10000 when the
        // view was built; a later setParameters does not start them.
        if (finishType==10000){
            new Handler().postDelayed(()->{
                SoundPlayer2.play(mActivity,"wansai_bac.mp3");
                flowerAnimationView.playAnimation();
            },200);
        }

        return rootView;
    }


}
