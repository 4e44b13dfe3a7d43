/*
 * Shows a full-screen result page after a location task, with a result title, an optional signed
 * score and a two-stage entrance animation. setParameters stores the title and score, and onResume
 * reads them each time the fragment resumes. onResume uses the default string when the title is
 * empty, and hides the score row for time-race trips or when no score was given. The next button
 * and the back key both go through handleBack, which asks the appear listener to show the map and
 * refresh it.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;

public class LocationTaskFinishFragment extends BaseGameFragment {
    private ImageView ivTreasure, ivRatate;
    private String title;
    private TextView tvResult;
    private TextView tv_plus_or_minus;
    private LinearLayout rlScore;
    /**
     * -1000 marks "no score supplied", so onResume hides the score row; any score actually equal
     * to -1000 is treated the same way.
     */
    private int score = -1000;
    private TextView tvScore;

    public LocationTaskFinishFragment() {
        GAME_VIEW_TAG = "locationtask_finish";
    }

    public static LocationTaskFinishFragment newInstance() {
        return new LocationTaskFinishFragment();
    }

    /**
     * Plays the treasure image first, fading and zooming in over 600 ms. After 300 ms the rotating
     * background starts, zooming over 900 ms while rotating over 1500 ms. setFillAfter keeps each
     * view on its final frame rather than snapping back to its pre-animation state.
     */
    private void startAnimation() {
        ScaleAnimation scaleAnimation = AnimationHelper.createZoomInAnimation(600);
        AlphaAnimation alphaAnimation = AnimationHelper.createFadeInAnimation(600);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        ivTreasure.startAnimation(animationSet);
        ivTreasure.setVisibility(View.VISIBLE);
        // postDelayed runs the second stage on the UI thread, so the background starts while the
        // treasure is still halfway through its 600 ms animation.
        ivRatate.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scaleAnimation1 = AnimationHelper.createZoomInAnimation(900);
                RotateAnimation rotateAnimation = AnimationHelper.createRotateAnimation(1500);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation1);
                animationSet.addAnimation(rotateAnimation);
                ivRatate.startAnimation(animationSet);
                ivRatate.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // With the back icon hidden, the page is left only through the next button or the back
        // key, both of which end in handleBack.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    @Override
    public boolean handleBack() {
        // Returning true below reports the back press as consumed, so the map request here is the
        // only navigation that happens.
        mFragmentAppearListener.requestAppear("map", false, true);
        mFragmentAppearListener.requestMapRefresh();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_full_screen, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        ivTreasure = (ImageView) rootView.findViewById(R.id.iv_task_treasure);

        TextView btNext = (TextView) rootView.findViewById(R.id.btn_next);
        ivRatate = (ImageView) rootView.findViewById(R.id.iv_task_rotate_bg);

        rlScore = (LinearLayout) rootView.findViewById(R.id.rl_score);
        tv_plus_or_minus = rootView.findViewById(R.id.tv_plus_or_minus);
        tvResult = (TextView) rootView.findViewById(R.id.tv_task_result);
        tvScore = (TextView) rootView.findViewById(R.id.tv_score);
        tvResult.setSingleLine(); //限制单行显示
        CommonUtil.showLocalImage(getContext(), ivTreasure, R.drawable.complete);
        CommonUtil.showLocalImage(getContext(), ivRatate, R.drawable.triangle);

        CommonUtil.setViewBackground(getContext(), relativeLayout, R.mipmap.game_page_background);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title also takes the default branch, because TextUtils.isEmpty is true for null
        // as well as for "".
        if (!TextUtils.isEmpty(title)) {
            tvResult.setText(title);
        } else {
            tvResult.setText(R.string.task_complete);
        }
        // The score is shown only when there is no trip or the trip is not a time race, and a
        // score was supplied. For example, score -5 gives "-" and "5", and score 0 gives "+" and
        // "0".
        if (getTrip() == null || !getTrip().isTimeRace()) {
            if (score != -1000) {
                if (score >= 0) {
                    tv_plus_or_minus.setText("+");
                } else {
                    tv_plus_or_minus.setText("-");
                }
                // The sign lives in its own view, so only the magnitude goes here.
                tvScore.setText("" + Math.abs(score));
            } else {
                rlScore.setVisibility(View.GONE);
            }
        } else {
            rlScore.setVisibility(View.GONE);
        }
        // Runs on every resume, so the entrance animation replays each time the fragment comes
        // back.
        startAnimation();
    }

    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            title = (String) parameters[0];
        }
        if (parameters.length > 1) {
            score = (int) parameters[1];
        }
    }
}
