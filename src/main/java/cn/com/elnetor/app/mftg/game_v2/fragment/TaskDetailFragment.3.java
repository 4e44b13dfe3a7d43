package cn.com.elnetor.app.mftg.game_v2.fragment;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ThreadPoolHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.ImagesUtil;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.jzvd.Jzvd;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener,
        View.OnClickListener {
    private BluetoothAdapter bluetoothAdapter;
    private TaskBean task;
    private GridView answerGridView;
    private ImageView iconView;
    private ImageView scoreIcon;
    private ImageView arrowImage;
    private CommonAudioView audioView;
    private TextView answerHintView;
    private NumbersWheelView numbersWheel;
    private ImageButton backButton;
    private View emptyView;
    private TaskDetailJzvdStd videoView;
    private RelativeLayout historyLayout;
    private IBeaconWaveView beaconWaveView;
    private RelativeLayout animatedLayout;

    private RelativeLayout answerLayout;
    private List<TextView> answerViews;
    private List<TextView> selectedViews;
    private List<TextView> answerTextViews;

    private RelativeLayout diffLayout;
    private RadioGridView radioGrid;
    private DiffItemAdapter diffAdapter;
    private int columnCount;

    private List<DiffItemBean> diffItems;

    private List<MessageTeamBean.ActionBean> actionBeans;
    private boolean isSubmitting;
    private ImageView backgroundImage;
    /**
     * This is static, so one threshold is shared by every instance of this fragment.
     */
    public static double circleSpeedThreshold;
    private boolean isLoaded;

    /**
     * Builds the guess-the-word panel. It stops with a toast when the selection text is empty or
     * the task has no answers, leaving the panel untouched.
     */
    private void setQASelection() {
        if (StringUtils.isEmpty(task.qaSelection)) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_content_empty));
            return;
        }
        if (task.getTaskAnswers() == null || task.getTaskAnswers().size() == 0) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_answer_empty));
            return;
        }

        answerLayout.setVisibility(View.VISIBLE);
        answerGridView.setAdapter(new GuessWordsAdapter(task.qaSelection));
        // All three lists are created together, so checking two of them covers answerTextViews as
        // well.
        if (answerViews == null || selectedViews == null) {
            answerViews = new ArrayList<>();
            selectedViews = new ArrayList<>();
            answerTextViews = new ArrayList<>();
        }
        // Clearing first keeps slots and selections from piling up when the panel is set up again
        // for a new task.
        answerViews.clear();
        selectedViews.clear();
        answerTextViews.clear();
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text1));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text2));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text3));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text4));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text5));

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        //设置删除按钮样式
        SkinResourceLoader.setSkinImage((ImageView) rootView.findViewById(R.id.deleteIv),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());
        // All five slots are hidden and emptied before only as many as the answer needs are shown
        // again.
        for (TextView answer : answerTextViews) {
            answer.setText("");
            answer.setVisibility(View.GONE);
        }
        // The slot count is the code point count of the first answer key, so a character outside
        // the Basic Multilingual Plane counts as one slot. Only five slots exist, so the key is
        // expected to be at most five characters. With several keys, the one returned first by the
        // map decides.
        int length = 0;
        for (String key : task.getTaskAnswers().keySet()) {
            length = key.codePointCount(0, key.length());
            break;
        }
        for (int i = 0; i < length; i++) {
            TextView answerView = answerTextViews.get(i);
            answerView.setVisibility(View.VISIBLE);
            answerViews.add(answerView);
        }
        for (TextView answerView : answerViews) {
            answerView.setVisibility(View.VISIBLE);
            answerView.setText("");
            // Tapping a filled slot empties it and takes it out of the selection order.
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerView.setText("");
                    updateQaSelectedViewList(answerView);
                }
            });
        }
        // The delete button empties the most recently selected slot, the last entry in
        // selectedViews, and does nothing when nothing is selected.
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedViews.size() > 0) {
                    TextView last = selectedViews.get(selectedViews.size() - 1);
                    last.setText("");
                    updateQaSelectedViewList(last);
                }
            }
        });
    }

    /**
     * A null task is ignored. When the same task id arrives again, the queued action beans are
     * dropped before the view is rebuilt. Every new task clears isSubmitting, so answering is
     * possible again.
     */
    private void setTask(TaskBean task) {
        if (task == null) {
            return;
        }
        if (this.task != null && this.task.getId().equals(task.getId())) {
            if (actionBeans != null) {
                actionBeans.clear();
            }
        }
        this.task = task;
        isSubmitting = false;
        updateView();
    }

    /**
     * This stays 0.0 until it is set, so with a non-negative threshold the wave starts at the
     * fixed 1200 ms.
     */
    private double averageDistance = 0.0;


    /**
     * Shows or hides the spot-the-difference grid. History uses the same background in both
     * branches.
     */
    private void setTypeDiff(boolean isDiff) {
        if (isDiff) {
            backgroundImage.setVisibility(View.GONE);
            diffLayout.setVisibility(View.VISIBLE);
            historyLayout.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // With no image or a lattice type of 0, the panel is shown but its grid is never
            // filled.
            if (task.img == null || task.latticeType == 0) {
                return;
            }
            // Glide's submit().get() blocks until the image is loaded, so this work runs on a pool
            // thread rather than the main thread.
            ThreadPoolHelper.execute2(new Runnable() {
                @Override
                public void run() {
                    try {
                        Drawable drawable = Glide.with(getContext())
                                .load(CommonUtil.getImagePath(task.img, null, -1)).submit().get();
                        Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);

                        diffItems = ImagesUtil.createInitBitmaps(task.latticeType, bitmap, getContext());
                        if (diffItems == null) return;
                        diffAdapter = new DiffItemAdapter(diffItems);
                        // The adapter and column count are applied through the view's message
                        // queue, 100 ms later, because view changes must happen on the main
                        // thread.
                        radioGrid.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                radioGrid.setBackgroundResource(R.color.transparent);
                                radioGrid.setNumColumns(columnCount);
                                radioGrid.setAdapter(diffAdapter);
                            }
                        }, 100L);
                        radioGrid.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener() {
                            @Override
                            public void onItemClick(boolean selectYes, int whichOne) {
                                // A player who may not answer gets a toast, and the selection is
                                // never checked.
                                if (!canIAnswer()) {
                                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                                    return;
                                }
                                if (selectYes) {
                                    // A tap is refused with a toast whenever
                                    // CommonUtil.isFastClick(1000) returns false.
                                    if (!CommonUtil.isFastClick(1000)) {
                                        ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                                        return;
                                    }
                                    // The grid index is zero-based while answers are one-based, so
                                    // item 0 is checked as answer "1".
                                    checkAnswer(String.valueOf(whichOne + 1), false, getStoryIdByAnswer(String.valueOf(whichOne + 1)));
                                }
                            }
                        }, canIAnswer());
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            diffLayout.setVisibility(View.GONE);
            historyLayout.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
        }

    }

    /**
     * emptyView is visible only while the shake animation runs and is hidden again when it ends.
     */
    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(shake);

    }

    private void showAnswer() {
        // These task types show no answer hint, and any earlier hint text is cleared.
        if ("PICTURE".equals(task.type) || "VIDEO".equals(task.type) || "AR".equals(task.type)
                || "NEWAR".equals(task.type) || "SIGNIN".equals(task.type)) {
            answerHintView.setVisibility(View.GONE);
            answerHintView.setText("");
            return;
        }
        if (task.getTaskAnswers() != null && task.getTaskAnswers().size() > 0) {
            String resultStr = getString(R.string.answer) + " : " + getString(R.string.score) + "\n";
            // Each line reads "key : value" under a header line. Entries with an empty key or a
            // null value are skipped.
            for (Map.Entry<String, ?> entry : task.getTaskAnswers().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                resultStr += entry.getKey() + " : " + entry.getValue() + "\n";
            }
            if (answerHintView != null) {
                answerHintView.setVisibility(View.VISIBLE);
                answerHintView.setText(resultStr);
            }
        } else {
            if (answerHintView != null) {
                answerHintView.setVisibility(View.GONE);
                answerHintView.setText("");
            }
        }
    }

    /**
     * A single-button notice: the left button is hidden and the right one only dismisses the
     * popup.
     */
    private void showConfirmDialog() {
        BasePopupView alert = PopupUtils.showContentCopyBtn(mActivity,
                "", getString(R.string.pls_skip_task), 165, 68);
        TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_left);
        TextView tv_confirm = (TextView) alert.findViewById(R.id.tv_right);
        tv_cancel.setVisibility(View.GONE);
        tv_confirm.setText(R.string.get_it);
        tv_confirm.setOnClickListener(view -> {
            dismissPopupOnTap(alert, view);
        });
    }

    private void startCircleScaleAnimation() {
        // Without a context the fragment is detached, and dpToPx cannot be computed.
        if (getContext() == null) {
            return;
        }
        // above the threshold the wave duration follows a quadratic of the distance
        final long duration;

        if (averageDistance > circleSpeedThreshold) {
            // The result is in seconds and is cast to whole milliseconds, truncating. The
            // quadratic peaks at a distance of 10, where it gives 1.2 s, the same 1200 ms used
            // below the threshold. At a distance of 5 it gives about 0.9397 s, so the duration is
            // 939 ms. Past 10 the duration shrinks again, reaching about 158 ms at a distance of
            // 20.
            final double d = averageDistance * 0.2082465639316951 - 0.010412328196584757 * averageDistance * averageDistance + 0.15876718034152437;
            duration = (long) (d * 1000);
        } else {
            duration = 1200L;
        }

        beaconWaveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10.0F));
        beaconWaveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200.0F));
        beaconWaveView.setColor(Color.parseColor("#35A58D"));
        beaconWaveView.setCenterColor(Color.parseColor("#35A58D"));
        beaconWaveView.setStyle(Paint.Style.FILL);
        // Speed and duration are both given the same millisecond value.
        beaconWaveView.setSpeed((int) duration);
        beaconWaveView.setDuration(duration);

        // Starting only when not running lets repeated calls retune an active wave without
        // restarting it.
        if (!beaconWaveView.running) {
            beaconWaveView.start();
        }
    }

    private void stopAudioVideo() {
        // Audio is stopped only when the view reports it can play.
        if (audioView != null && audioView.getCanAudioPlay()) {
            audioView.stopPlayback();
        }
        if (videoView != null) {
            // Jzvd.goOnPlayOnPause is static and pauses whichever Jzvd player is current, not just
            // videoView.
            Jzvd.goOnPlayOnPause();
        }
    }

    private void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

}
