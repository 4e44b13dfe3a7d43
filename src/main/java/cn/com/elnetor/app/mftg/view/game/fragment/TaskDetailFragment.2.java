package cn.com.elnetor.app.mftg.view.game.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ExecutorHolder;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.ImagesUtil;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * This fragment shows a task's detail and answer UI, and it also receives activity touches, number
 * wheel changes and clicks.
 */
public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private boolean afterAsideShowed;
    private TaskBean mTaskBean;
    private RadioGridView pic_selector;
    private GridView qa_selector;
    private int photohuntColumns;
    private RelativeLayout task_detail_gridview_layer;
    private RelativeLayout answer_qa_selection_layer;
    private List<TextView> qaSelectedViewList;
    private List<TextView> qaUnSelectedViewList;
    private TextView tv_test_answer;
    private List<TextView> initialTextViewList;
    private ImageView cover_img;
    private RelativeLayout rl_top_score;
    private RelativeLayout ibeaconRl;
    private IBeaconWaveView waveView;
    /**
     * Starting at 0 means the waves use the default 1200 ms until a distance above
     * discover_diatance is set.
     */
    private double ditance = 0;
    /**
     * This field is static, so its value is shared by every instance of this fragment.
     */
    public static double discover_diatance;
    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private List<MessageTeamBean.ActionBean> newEquipList;
    private View wrong_shake_view;


    /**
     * 调整皮肤相关的背景
     */
    private void setBgDrawable(@NonNull TextView qaAnswerText, String drawableIdSelected, String drawableIdSelected2, String drawableIdSelected3, String drawableIdUnselected) {
        //1. 获取当前是哪个皮肤
        int currentSkinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        //2 .搞一个容器装要改变状态的图片
        Drawable btn_normal = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdUnselected));
        Drawable btn_pressed = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected));
        Drawable btn_focused = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected2));
        Drawable btn_unable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected3));

        //3、把这个容器放到StateListDrawable里
        StateListDrawable drawable = new StateListDrawable();
        //4.当按钮处于被按下或选中状态时，显示btn_pressed背景图
        drawable.addState(new int[]{android.R.attr.state_pressed}, btn_pressed);
        // The selected state uses the same image as the pressed state.
        drawable.addState(new int[]{android.R.attr.state_selected}, btn_pressed);
        //5.当按钮获得焦点状态时，显示btn_focused背景图
        drawable.addState(new int[]{android.R.attr.state_focused}, btn_focused);
        //6.当按钮不可用时，显示btn_unable背景图
        drawable.addState(new int[]{-android.R.attr.state_enabled}, btn_unable);
        //7. 默认状态
        drawable.addState(new int[]{}, btn_normal);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds have to be set
        // first. Here that is a 40dp by 2dp strip under the text.
        drawable.setBounds(0,0, DensityUtil.dp2px(mActivity, 40),DensityUtil.dp2px(mActivity, 2));
        qaAnswerText.setCompoundDrawables(null, null, null, drawable);
    }

    /**
     * 任务详情页可点击放大和缩小的view
     */
    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                boolean cancelled = false;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns false for every event, so clicks and other touch
                    // handling on the view still receive the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // The rect is filled once, in the view's own coordinates, which match
                            // event.getX and event.getY.
                            if (rect.isEmpty()) {
                                v.getDrawingRect(rect);
                            }
                            // When the finger leaves the view, the scale is restored at once and
                            // UP is told to skip it. The flag is then reset on UP so the next
                            // gesture starts clean.
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(v, 1.0f);
                                cancelled = true;
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(v, 0.9f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (!cancelled) {
                                scaleTo(v, 1.0f);
                            } else {
                                cancelled = false;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 设置ibeacon雷达波
     */
    private void setIbeaconWave() {
        long time = 1200;
        if (ditance > discover_diatance) {
            // Beyond the discover distance the wave period follows a downward parabola in the
            // distance, in milliseconds. For example, a distance of 10 gives 1200 ms, the same as
            // the default, and a distance of 15 gives about 939 ms. Keep this formula identical to
            // the one in startCircleScaleAnimation so both waves run at the same pace.
            time = (long) ((-0.010412328196584757 * ditance * ditance + ditance * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setSpeed((int) time);
        waveView.setDuration(time);
        waveView.start();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * 设置随机填字类型的界面
     */
    private void setQASelection() {

        // With no selection content or no answers, a toast is shown and the answer layer stays
        // hidden.
        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastHelper.show(getString(R.string.qaSelection_content_empty));
            return;
        }

        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastHelper.show(getString(R.string.qaSelection_answer_empty));
            return;
        }

        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));
        // All three lists are created together, so checking two of them is enough to know whether
        // they exist.
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();
        initialTextViewList.add(rootView.findViewById(R.id.answer_text1));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text2));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text3));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text4));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text5));
        SkinBean skinBean = SkinResourceLoader.getCurrentSkin();
        //设置答案格子的背景
        setBgDrawable(rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        //设置文字颜色
        SkinResourceLoader.setTextStyle(rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setTextStyle(rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setTextStyle(rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setTextStyle(rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setTextStyle(rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());


        SkinResourceLoader.setImage(rootView.findViewById(R.id.deleteIv), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());

        // Every box is first hidden and emptied, so boxes beyond the answer length stay GONE and
        // are never added to the unselected list.
        for (TextView textView : initialTextViewList) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        // 答案格子数量取第一个答案的长度
        int r = 0;
        Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator();
        if (iterator.hasNext()) {
            r = iterator.next().length();
        }
        for (int i = 0; i < r; i++) {
            TextView textView = initialTextViewList.get(i);
            textView.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(textView);
        }

        for (TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            // setOnClickListener replaces any earlier listener, so calling this method again does
            // not stack click handlers.
            qatext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }


        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete clears the most recently added entry in qaSelectedViewList; with no
                // entries it does nothing.
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }


            }
        });


    }


    /**
     * 切换任务
     */
    private void setTask(TaskBean currentTask) {
        if (currentTask == null) {
            return;
        }
        // Reopening the same task id clears the pending equipment list. The current task's id is
        // assumed to be non-null.
        if (mTaskBean != null && mTaskBean.getId().equals(currentTask.getId())) {
            if (newEquipList != null) {
                newEquipList.clear();
            }
        }
        mTaskBean = currentTask;

        // Reset so the aside can be shown again for the new task.
        afterAsideShowed = false;
        updateView();
    }

    /**
     * 拼图类型
     */
    private void setTypeDiff(boolean isShow) {
        if (isShow) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // Without an image or a lattice type the grid layer stays visible but empty.
            if (mTaskBean.img == null || mTaskBean.latticeType == 0) {
                return;
            }
            // This runs on the executor because Glide's submit().get() blocks until the image is
            // loaded, which must not happen on the main thread.
            ExecutorHolder.execute2(() -> {
                try {
                    Bitmap bitmap = CommonUtil.drawableToBitmap(Glide.with(getContext()).load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());
                    diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                    if (diffItemBeanArrayList == null) {
                        return;
                    }
                    pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);

                    // The adapter and column count are posted back through the view so they are
                    // applied on the UI thread, 100 ms later.
                    pic_selector.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pic_selector.setBackgroundResource(R.color.transparent);
                            pic_selector.setNumColumns(photohuntColumns);
                            pic_selector.setAdapter(pictureSelectorAdapter);
                        }
                    }, 100);
                    pic_selector.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener() {
                        @Override
                        public void onItemClick(boolean status, int id) {
                            if (!canIAnswer()) {
                                ToastHelper.show(getString(R.string.only_leader_can_answer));
                                return;
                            }
                            // A false status means the item was not selected, so nothing is
                            // checked.
                            if (!status) {
                                return;
                            }
                            // When isFastClick(1000) reports false, the tap is refused with the
                            // too-frequent toast and no answer is sent.
                            if (!CommonUtil.isFastClick(1000)) {
                                ToastHelper.show(getString(R.string.click_too_frequently));
                                return;
                            }
                            // Grid item ids start at 0 while answers start at "1", so id 0 is
                            // checked as answer "1".
                            checkAnswer(String.valueOf(id + 1), false, getStoryIdByAnswer(String.valueOf(id + 1)));
                        }
                    }, canIAnswer());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            });
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);

        }
    }


    /**
     * 过程型动效
     */
    private void startCircleScaleAnimation() {
        // dp2px needs a context, so nothing happens once the fragment is detached.
        if (getContext() == null) {
            return;
        }

        long time = 1200;
        if (ditance > discover_diatance) {
            // This is the same distance-to-period formula as in setIbeaconWave. For example, a
            // distance of 10 gives 1200 ms and a distance of 15 gives about 939 ms.
            time = (long) ((-0.010412328196584757 * ditance * ditance + ditance * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) time);
        waveView.setDuration(time);
        // Only start when idle, so repeated calls update the settings without restarting a running
        // wave.
        if (!waveView.mIsRunning) {
            waveView.start();
        }
    }




    /**
     * 震动效果
     */
    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The wrong-answer overlay is visible only while the shake animation on the root
                // view runs.
                wrong_shake_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wrong_shake_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(shake);

    }


    /**
     * 做测试时可以查看答案分值
     */
    private void showAnswer() {
        // These task types have no answers to show, so the test answer view is hidden and cleared.
        if ("PICTURE".equals(mTaskBean.type) || "VIDEO".equals(mTaskBean.type)
                || "AR".equals(mTaskBean.type) || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
            return;
        }
        if (mTaskBean.getTaskAnswers() != null
                && mTaskBean.getTaskAnswers().size() > 0) {
            String text = "";
            text += getString(R.string.answer);
            text += " : ";
            text += getString(R.string.score);
            text += "\n";
            // Entries with an empty key or a null value are skipped. For example, {"ABC": 10}
            // produces the header line followed by "ABC : 10".
            for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()))
                    continue;
                if (entry.getValue() == null)
                    continue;

                text += entry.getKey();
                text += " : ";
                text += entry.getValue();
                text += "\n";
            }
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
                tv_test_answer.setText(text);
            }
        } else {
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.GONE);
                tv_test_answer.setText("");
            }
        }

    }



    /**
     * 弹出确定弹窗
     */
    private void showConfirmDialog() {
        BasePopupView dialog = PopupUtils.showContentCopyBtn(mActivity, "", getString(R.string.pls_skip_task),
                165,
                68);
        // The left button is hidden, so the single right button only closes the dialog.
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(R.string.get_it);
        tv_right.setOnClickListener(v -> dialog.dismiss());
    }


}
