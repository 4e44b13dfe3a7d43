package cn.com.elnetor.app.mftg.view.game.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 任务详情页面
 *
 */
public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private ImageView task_view_detail_score_iv;
    private ImageView tip_btn;
    private ImageView task_detail_skip_btn;
    private ImageView task_detail_compass_btn;
    private ImageButton task_detail_aside;
    private LinearLayout task_detail_image_layer;
    private TextView task_detail_question;
    private ImageView cover_img;
    private TextView tv_title;
    private RelativeLayout rl_top_score;

    private RelativeLayout task_detail_gridview_layer;
    private EditText et_qa_answer; //输入答案的地方
    private ImageView btn_qa_answer_submit;
    private ListView selection_question_list;
    private RadioGridView pic_selector;
    private GridView qa_selector;
    private ImageView stamp_btn;

    private CommonAudioView audio_main_layout;

    private TextView task_view_detail_score;

    private NumbersWheelView numbers_wheel_view;

    private ScrollView scrollView;
    private RelativeLayout rl;
    private RoundRectView roundRectView;
    private RelativeLayout videoRl, ibeaconRl;
    private IBeaconWaveView waveView;
    private RelativeLayout answer_qa_layer;
    private RelativeLayout compass_rl;//罗盘整个布局
    private ImageView compass_iv;

    private ImageView iv_ibeacon_icon;

    private View wrong_shake_view;
    private RelativeLayout task_detail_root_rl_view;
    private DragFloatActionView model_location_btn; //取出定位按钮
    private RelativeLayout answer_qa_selection_layer;
    private ImageView answer_btn;
    private LinearLayout menu_layer;

    private TaskBean mTaskBean; //当前任务

    private TaskDetailJzvdStd jz_video;

    private boolean isNeedModelLocation;

    private TextView tv_test_answer;


    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);
        compass_rl = (RelativeLayout) rootView.findViewById(R.id.compass_rl);
        compass_iv = (ImageView) rootView.findViewById(R.id.compass_iv);

        task_detail_root_rl_view = (RelativeLayout) rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = (TextView) rootView.findViewById(R.id.task_view_detail_score);
        task_view_detail_score_iv = (ImageView) rootView.findViewById(R.id.task_view_detail_score_iv);
        task_detail_aside = (ImageButton) rootView.findViewById(R.id.task_detail_aside);
        tip_btn = (ImageView) rootView.findViewById(R.id.tip_btn);
        task_detail_skip_btn = (ImageView) rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = (ImageView) rootView.findViewById(R.id.task_detail_compass_btn);
        task_detail_image_layer = (LinearLayout) rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = (RelativeLayout) rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = (RelativeLayout) rootView.findViewById(R.id.rl_top_score);
        task_detail_question = (TextView) rootView.findViewById(R.id.task_detail_question);
        cover_img = (ImageView) rootView.findViewById(R.id.cover_img);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        menu_layer = (LinearLayout) rootView.findViewById(R.id.menu_layer);
        answer_btn = (ImageView) rootView.findViewById(R.id.answer_btn);
        stamp_btn = (ImageView) rootView.findViewById(R.id.stamp_btn);
        model_location_btn = (DragFloatActionView) rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = (RelativeLayout) rootView.findViewById(R.id.answer_qa_selection_layer);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        roundRectView = (RoundRectView) rootView.findViewById(R.id.roundRectView);
        videoRl = (RelativeLayout) rootView.findViewById(R.id.videoRl);
        answer_qa_layer = (RelativeLayout) rootView.findViewById(R.id.answer_qa_layer);

        et_qa_answer = (EditText) rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = (ImageView) rootView.findViewById(R.id.btn_qa_answer_submit);

        numbers_wheel_view = (NumbersWheelView) rootView.findViewById(R.id.numbers_wheel_view);
        selection_question_list = (ListView) rootView.findViewById(R.id.selection_question_list);
        pic_selector = (RadioGridView) rootView.findViewById(R.id.pic_selector);
        qa_selector = (GridView) rootView.findViewById(R.id.qa_selector);

        // Number changes from the wheel are delivered to this fragment.
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        jz_video = (TaskDetailJzvdStd) rootView.findViewById(R.id.jz_video);
        audio_main_layout = (CommonAudioView) rootView.findViewById(R.id.audio_main_layout);
        tv_test_answer = (TextView) rootView.findViewById(R.id.tv_test_answer);

        ibeaconRl = (RelativeLayout) rootView.findViewById(R.id.ibeaconRl);
        waveView = (IBeaconWaveView) rootView.findViewById(R.id.iv_scale_img);
        // The wave view holds a reference back to this fragment.
        waveView.setTaskDetailFragment(this);
        iv_ibeacon_icon = (ImageView) rootView.findViewById(R.id.iv_ibeacon_icon);


        // The question width is 0.904 of the value from ScreenUtils.getScreenWidth(). It is then clamped against the
        // two XPopupUtils.dp2px values. Example: 1080 gives 976. With bounds 900 and 1500 this becomes 900.
        // Anything above 1500 becomes 1500 * 0.6 = 900. Anything below 900 is kept.
        int questionImageWidth = (int) (ScreenUtils.getScreenWidth() * 0.904); //题目图片宽度
        int normalWidth = XPopupUtils.dp2px(getContext(), 428.0f);
        int normalHeight = XPopupUtils.dp2px(getContext(), 713.0f);
        //根据屏幕比例计算题目图片的宽度
        if (questionImageWidth >= normalWidth && questionImageWidth <= normalHeight) {
            questionImageWidth = normalWidth;
        } else if (questionImageWidth > normalHeight) {
            questionImageWidth = (int) (normalHeight * 0.6);
        }
        // The beacon area is a square whose side is the value from ScreenUtils.getScreenWidth(). The icon's top margin
        // is half that side plus half the icon's height. For example, 1080 gives 540 plus half the
        // icon's height.
        ViewSizeUtil.setSize(ibeaconRl, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_ibeacon_icon.getLayoutParams();
        int h = ScreenUtils.getScreenWidth() / 2;
        params.topMargin = h + iv_ibeacon_icon.getHeight() / 2;
        iv_ibeacon_icon.setLayoutParams(params);
        //底部答题
        ViewSizeUtil.setSize(pic_selector, questionImageWidth, questionImageWidth);
        //前面内容
        ViewSizeUtil.setSize(scrollView, questionImageWidth, 0);
        //积分
        ViewSizeUtil.setSize(rl_top_score, questionImageWidth, (int) (questionImageWidth * 0.103244837758));
        //多选
        ViewSizeUtil.setSize(selection_question_list, questionImageWidth, (int) (questionImageWidth * 0.56));
        //文本问答
        double qaLayerHeight = questionImageWidth * 0.118;
        ViewSizeUtil.setSize(answer_qa_layer, questionImageWidth, (int) qaLayerHeight);
        ViewSizeUtil.setSize(btn_qa_answer_submit, (int) (questionImageWidth * 0.22), (int) (qaLayerHeight * 0.776));
        int mediaHeight = (int) (questionImageWidth * 0.513);
        //大图片
        ViewSizeUtil.setSize(cover_img, questionImageWidth, mediaHeight);
        //视频
        ViewSizeUtil.setSize(jz_video, questionImageWidth, mediaHeight);
        //音频
        ViewSizeUtil.setSize(audio_main_layout, questionImageWidth, mediaHeight);
        //任务卡片
        ViewSizeUtil.setSize(roundRectView, questionImageWidth, mediaHeight);
        //闯关视频
        ViewSizeUtil.setSize(videoRl, questionImageWidth, mediaHeight);
        //逛景点和探秘的图片
        ViewSizeUtil.setSize(rl, questionImageWidth, mediaHeight);

        ViewSizeUtil.setSize(answer_btn, (int) (questionImageWidth * 0.2), (int) (questionImageWidth * 0.2));

        ViewSizeUtil.setSize(stamp_btn, (int) (questionImageWidth * 0.484), (int) (questionImageWidth * 0.484));

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        // The skin border width is applied as padding on all four sides, so the picture sits
        // inside the stroke.
        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());//1任务详情-背景图

        SkinResourceLoader.setSkinImage(task_view_detail_score_iv, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());
        SkinResourceLoader.setSkinImage(tip_btn, skinBean.getTaskUi().getTipIconPath());
        SkinResourceLoader.setSkinImage(task_detail_skip_btn, skinBean.getTaskUi().getSkipIconPath());
        SkinResourceLoader.setSkinImage(task_detail_compass_btn, skinBean.getTaskUi().getCompassIconPath());


        SkinResourceLoader.setSkinBackground(answer_qa_layer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());
        SkinResourceLoader.setSkinImage(btn_qa_answer_submit, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());
        SkinResourceLoader.applySkinTextStyle(et_qa_answer, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        //设置文本问答的提示符颜色
        et_qa_answer.setHintTextColor(Color.parseColor(SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));
        //设置光标的颜色
        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        shapeDrawable.setColor(Color.parseColor(SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getCursorColor())); // 改变光标颜色
        shapeDrawable.setSize(6, 12);

        // setTextCursorDrawable exists only from API 29. Older releases take the reflection path
        // below. Any failure there is printed and swallowed, so the field keeps its default
        // cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            et_qa_answer.setTextCursorDrawable(shapeDrawable);
        } else {
            //低版本通过反射设置光标
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(et_qa_answer, shapeDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //任务标题栏
        SkinResourceLoader.applySkinTextStyle(tv_title, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(task_view_detail_score, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());
        //任务详情文本
        SkinResourceLoader.applySkinTextStyle(task_detail_question, SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextColor());

        // Only the text type is taken from the skin here, and an empty colour string is passed.
        SkinResourceLoader.applySkinTextStyle(tv_test_answer, SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextType(),
                "");



        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is hidden only when KeyboardUtils.isSoftInputVisible(mActivity) is true, after calling KeyboardUtils.hideSoftInput. The
                // click handler on et_qa_answer shows the cursor again.
                if (KeyboardUtils.isSoftInputVisible(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    if (et_qa_answer != null) {
                        et_qa_answer.setCursorVisible(false);
                    }
                }
            }
        });
        et_qa_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_qa_answer.setCursorVisible(true);
            }
        });
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sense is the reverse of ClickUtils below. Here a false result from
                // CommonUtil.isFastClick ends the click, while there a true result does.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) { //新建3D炸弹任务
                    try {
                        JSONObject obj = new JSONObject(mTaskBean.getNewARModel());
                        // optString returns an empty string for a missing key, so this equals call
                        // cannot meet null.
                        if (obj.optString("ar_model_type").equals("bomb_lead")) {
                            showConfirmDialog(); //去答题前先弹框
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This path always clears the model-location flag before starting the task.
                isNeedModelLocation = false;
                toDoTask();
            }
        });
        //跳过按钮
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                //记录跳过的埋点
                SoundManager.getInstance(getContext()).playSound(22);

                // The order is leader check, then task data, then whether the task allows
                // skipping. canIAnswer runs before mTaskBean is null-checked.
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (mTaskBean == null) {
                    ToastHelper.showCenterToast(getString(R.string.task_data_error_back_retry));
                    return;
                }

                // With no appear listener set, a task that cannot be skipped gives no feedback at
                // all.
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_skip));
                    }
                    return;
                }

                // Worked example with the dialog sizes: a value of 1080 from ScreenUtils.getScreenWidth() gives a width
                // of 864. Take 900 as the height from XPopupUtils.dp2px. The title box is then 463 by 483,
                // since both are scaled by 0.5366….
                int p1_setting_skip_warning_dialog_width = (int) (ScreenUtils.getScreenWidth() * 0.8); //跳过警告对话框宽
                int p1_setting_skip_warning_dialog_height = XPopupUtils.dp2px(mActivity, 342.4f); //跳过警告对话框高
                int p1_setting_skip_dialog_title_width = (int) (p1_setting_skip_warning_dialog_width * 0.5366666666666667);
                int p1_setting_skip_dialog_title_height = (int) (p1_setting_skip_warning_dialog_height * 0.5366666666666667);

                ConfirmPopupView dialog = new XPopup.Builder(mActivity)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .popupWidth(p1_setting_skip_warning_dialog_width)
                        .maxWidth(p1_setting_skip_warning_dialog_height)
                        .popupHeight(p1_setting_skip_dialog_title_width)
                        .maxHeight(p1_setting_skip_dialog_title_height)
                        .hasShadowBg(true)
                        .dismissOnBackPressed(Boolean.FALSE)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("",
                                getString(R.string.skip_warning_message),
                                "", "", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // A STAMP task is skipped by submitting the first answer
                                        // from the qaList in its answer JSON. If qaList is missing
                                        // or empty, or the JSON fails to parse, checkAnswer is not
                                        // called and the skip does nothing. Every other type
                                        // submits an empty answer. All skips pass true and the
                                        // skip story id.
                                        if ("STAMP".equals(mTaskBean.type)) {
                                            try {
                                                JSONObject obj = new JSONObject(mTaskBean.getAnswer());
                                                JSONArray qaList = obj.optJSONArray("qaList");
                                                if (qaList != null && qaList.length() > 0) {
                                                    String answer = ((JSONObject) qaList.get(0)).optString("answer");
                                                    checkAnswer(answer, true, mTaskBean.getSkipShowStoryId());
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                        }

                                    }
                                }, new OnCancelListener() {
                                    // Cancel runs no action of its own.
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                dialog.show();
                RelativeLayout dialogBac = (RelativeLayout) dialog.getRootView().findViewById(R.id.dialog_bac);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();

                SkinResourceLoader.setSkinBackground(dialogBac, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());//1获取全局背景
                //设置skip对话框的尺寸
                TextView tv_content = (TextView) dialog.getRootView().findViewById(R.id.tv_content); //正文
                RelativeLayout.LayoutParams tv_content_layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // Margins multiply before dividing, so integer division truncates only once. With
                // the numbers above, the top margin is 463 * 20 / 161 = 57. The side margins are
                // 864 * 30 / 300 = 86, and the text height is 463 * 66 / 161 = 189.
                tv_content_layoutParams.topMargin = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 20 / 161;
                tv_content_layoutParams.leftMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                tv_content_layoutParams.rightMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                tv_content_layoutParams.height = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 66 / 161;
                tv_content.setLayoutParams(tv_content_layoutParams);

                //设置正文文字的样式
                SkinResourceLoader.applySkinTextStyle(tv_content, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(),
                        skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());
                LinearLayout bottomLl = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl); //底部Ll
                RelativeLayout.LayoutParams bottomLl_ayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                bottomLl_ayoutParams.leftMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                bottomLl_ayoutParams.rightMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                bottomLl_ayoutParams.bottomMargin = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 20 / 161;
                // With the same numbers, the button row is 864 * 240 / 300 = 691 wide and 463 * 42
                // / 161 = 120 high. It is pinned to the dialog bottom.
                bottomLl_ayoutParams.width = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 240 / 300;
                bottomLl_ayoutParams.height = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 42 / 161;
                bottomLl_ayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(bottomLl_ayoutParams);

                TextView cancelTv = (TextView) dialog.getPopupContentView().findViewById(R.id.tv_cancel);
                TextView confirmTv = (TextView) dialog.getPopupContentView().findViewById(R.id.tv_confirm);
                // Both button labels are cleared so the skin images set next are the only visible
                // content. Cancel shows the guess icon and confirm shows the skip icon.
                cancelTv.setText("");
                confirmTv.setText("");
                SkinResourceLoader.setSkinBackground(cancelTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                SkinResourceLoader.setSkinBackground(confirmTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
            }
        });
        //指南针
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                clickCompassBtn();
            }
        });
        //帮助 提示按钮
        tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                // A non-empty tip records its use on the server with answer "1", the task, the
                // default team and the trip id. The result comes back to this fragment. Empty tips
                // only show a toast.
                if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("answer", "1");
                        obj.put("taskId", mTaskBean.id);
                        obj.put("teamId", getDefaultTeamId());
                        obj.put("tripId", getTrip().getId());
                        RequestHelper.getInstance().recordTips(obj, false, TaskDetailFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.prompt_is_empty));
                }
            }
        });

        // These run last, after every view has been bound, sized and skinned.
        initLruCache();
        initQA();

        // Both views share this fragment's own onClick.
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);

        return rootView;
    }
}
