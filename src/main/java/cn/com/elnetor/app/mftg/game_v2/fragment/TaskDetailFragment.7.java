package cn.com.elnetor.app.mftg.game_v2.fragment;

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
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.f_2;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.y_2;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.a_2;

import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.HttpRequestHelper;

import callback.CancelListener;
import callback.ConfirmListener;

import popup.PopupOptions;

/**
 * Task detail screen: sizes its views from the screen width, applies the skin styling,
 * and wires the click handlers for back, skip, compass, tip and answer.
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {
    private TextView distanceText, descriptionText, hintText, answerHintView;
    private ImageView backgroundImage, alertImage, stampView, scoreIcon, arrowImage, closeImage, compassButton, compassImage, actionIcon;
    private ImageButton backButton, menuButton;
    private RelativeLayout answerLayout, answerQaLayer, animatedLayout, rootLayout, ibeaconLayout, answerArea, rankLayout, gridViewLayer, videoLayout, batchList, compassLayout;
    private DragFloatActionView mapLayout;
    private RoundRectView roundRectView;
    private LinearLayout infoLayout, bottomLayout, bottomLayout2;
    View contentView;
    private RadioGridView radioGrid;
    private GridView answerGridView;
    private NumbersWheelView numbersWheel;
    private EditText answerInput;
    private ListView listView;
    private TaskBean task;
    private TaskDetailJzvdStd videoView;
    private CommonAudioView audioView;
    private IBeaconWaveView beaconWaveView;
    private ImageView beaconIcon;
    private boolean collectMode;
    private boolean submitLocked;
    private ScrollView scrollView;
    private View emptyView;

    /**
     * Builds the root view, sizes its children, applies the skin and wires the handlers. Nearly
     * every size comes from one clamped width, so the views scale together.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_task_detail, container, false);
        answerArea = rootView.findViewById(R.id.task_detail_root_rl_view);
        backButton = rootView.findViewById(R.id.back);
        animatedLayout = rootView.findViewById(R.id.rootViewBacRl);
        contentView = rootView.findViewById(R.id.hdColorView);
        compassLayout = rootView.findViewById(R.id.compass_rl);
        compassImage = rootView.findViewById(R.id.compass_iv);
        hintText = rootView.findViewById(R.id.task_view_detail_score);
        scoreIcon = rootView.findViewById(R.id.task_view_detail_score_iv);
        menuButton = rootView.findViewById(R.id.task_detail_aside);
        arrowImage = rootView.findViewById(R.id.tip_btn);
        closeImage = rootView.findViewById(R.id.task_detail_skip_btn);
        compassButton = rootView.findViewById(R.id.task_detail_compass_btn);
        bottomLayout2 = rootView.findViewById(R.id.task_detail_image_layer);
        gridViewLayer = rootView.findViewById(R.id.task_detail_gridview_layer);
        rankLayout = rootView.findViewById(R.id.rl_top_score);
        distanceText = rootView.findViewById(R.id.task_detail_question);
        backgroundImage = rootView.findViewById(R.id.cover_img);
        descriptionText = rootView.findViewById(R.id.tv_title);
        infoLayout = rootView.findViewById(R.id.menu_layer);
        actionIcon = rootView.findViewById(R.id.answer_btn);
        stampView = rootView.findViewById(R.id.stamp_btn);
        mapLayout = rootView.findViewById(R.id.model_location_btn);
        answerLayout = rootView.findViewById(R.id.answer_qa_selection_layer);
        scrollView = rootView.findViewById(R.id.scrollView);
        rootLayout = rootView.findViewById(R.id.wipe_up_rl);
        bottomLayout = rootView.findViewById(R.id.wipe_up_ll);
        batchList = rootView.findViewById(R.id.rl);
        roundRectView = rootView.findViewById(R.id.roundRectView);
        videoLayout = rootView.findViewById(R.id.videoRl);
        answerQaLayer = rootView.findViewById(R.id.answer_qa_layer);
        answerInput = rootView.findViewById(R.id.et_qa_answer);
        alertImage = rootView.findViewById(R.id.btn_qa_answer_submit);
        numbersWheel = rootView.findViewById(R.id.numbers_wheel_view);
        listView = rootView.findViewById(R.id.selection_question_list);
        radioGrid = rootView.findViewById(R.id.pic_selector);
        answerGridView = rootView.findViewById(R.id.qa_selector);
        numbersWheel.setOnNumberChangeListener(this);
        emptyView = rootView.findViewById(R.id.wrong_shake_view);
        videoView = rootView.findViewById(R.id.jz_video);
        audioView = rootView.findViewById(R.id.audio_main_layout);
        answerHintView = rootView.findViewById(R.id.tv_test_answer);
        ibeaconLayout = rootView.findViewById(R.id.ibeaconRl);
        beaconWaveView = rootView.findViewById(R.id.iv_scale_img);
        beaconWaveView.setTaskDetailFragment(this);
        beaconIcon = rootView.findViewById(R.id.iv_ibeacon_icon);
        int screenWidth = y_2.d();
        int minWidth = a_2.a(mActivity, 428.0F);
        int maxWidth = a_2.a(mActivity, 713.0F);
        // medium widths are clamped to the minimum, very wide screens use 60% of the maximum
        if ((screenWidth >= minWidth) && (screenWidth <= maxWidth)) {
            screenWidth = minWidth;
        } else if (screenWidth > maxWidth) {
            // The 0.6 factor brings 713 down to about 427.8, just under the 428 used for the
            // minimum.
            screenWidth = (int) (0.6 * maxWidth);
        }
        // Example: with screenWidth 1000, defaultWidth is 880 and emptyHeight is 207. The spacer
        // then gets 207 plus f_2.a(95.0F).
        int defaultWidth = (int) (screenWidth * 0.88);
        int emptyHeight = (int) (defaultWidth * 0.236);
        ViewSizeUtil.setSize(rootView.findViewById(R.id.emptyView), 0, emptyHeight + f_2.a(95.0F));
        // This square uses the raw y_2.d() value, not the clamped screenWidth that every other
        // size here uses.
        ViewSizeUtil.setSize(ibeaconLayout, y_2.d(), y_2.d());
        RelativeLayout.LayoutParams beaconLayoutParams = (RelativeLayout.LayoutParams) beaconIcon.getLayoutParams();
        beaconLayoutParams.topMargin = y_2.d() / 2 + beaconIcon.getHeight() / 2;
        beaconIcon.setLayoutParams(beaconLayoutParams);
        ViewSizeUtil.setSize(radioGrid, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78));
        ViewSizeUtil.setSize(animatedLayout, (int) (screenWidth * 0.888), 0);
        ViewSizeUtil.setSize(scrollView, (int) (screenWidth * 0.888), 0);
        ViewSizeUtil.setSize(emptyView, (int) (screenWidth * 0.888), 0);
        // The height is about 10.3% of the row width. With screenWidth 1000 the row is 780 by 80.
        ViewSizeUtil.setSize(rankLayout, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.103244837758));
        ViewSizeUtil.setSize(listView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.56));
        ViewSizeUtil.setSize(answerQaLayer, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.118));
        // The width is 22% of the answer row, and the height is 77.6% of that row's height. With
        // screenWidth 1000 the row is 780 by 92 and this image is 171 by 71.
        ViewSizeUtil.setSize(alertImage, (int) (screenWidth * 0.78 * 0.22), (int) (screenWidth * 0.78 * 0.118 * 0.776));
        // These six views share one 780 by 400 box at screenWidth 1000. Keep their factors equal
        // so the picture, video, audio and frame layers line up.
        ViewSizeUtil.setSize(backgroundImage, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(videoView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(audioView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(roundRectView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(videoLayout, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(batchList, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(actionIcon, (int) (screenWidth * 0.78 * 0.2), (int) (screenWidth * 0.78 * 0.2));
        ViewSizeUtil.setSize(stampView, (int) (screenWidth * 0.78 * 0.484), (int) (screenWidth * 0.78 * 0.484));
        SkinBean skinBean = SkinResourceLoader.getSkin();
        // Every side is padded by the skin's picture stroke width.
        batchList.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setBackgroundImage(rootView.findViewById(R.id.rootViewBacRl), skinBean.getTaskUi().getPreviouslyUi().getListBac());
        SkinResourceLoader.loadImage(backButton, skinBean.getTaskUi().getExitBtnPath());
        SkinResourceLoader.loadImage(scoreIcon, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());
        SkinResourceLoader.loadImage(arrowImage, skinBean.getTaskUi().getTipIconPath());
        SkinResourceLoader.loadImage(closeImage, skinBean.getTaskUi().getSkipIconPath());
        SkinResourceLoader.loadImage(compassButton, skinBean.getTaskUi().getCompassIconPath());
        SkinResourceLoader.setBackgroundImage(answerQaLayer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());
        SkinResourceLoader.loadImage(alertImage, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());
        //光标颜色和宽度
        SkinResourceLoader.applyTextStyle(answerInput, SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        // Color.parseColor throws IllegalArgumentException for an unparseable string. The skin's
        // colour values must be valid colour strings.
        answerInput.setHintTextColor(Color.parseColor(SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));
        // The cast requires editext_cursor to be a shape drawable. Otherwise it throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        drawable.setColor(Color.parseColor(SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getCursorColor()));
        // GradientDrawable.setSize takes pixels, so the cursor is 6 by 12 pixels on every density.
        drawable.setSize(6, 12);

        // TextView.setTextCursorDrawable exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            answerInput.setTextCursorDrawable(drawable);
        } else {
            // older platforms have no public setter for the cursor drawable
            try {
                Field mCursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorField.setAccessible(true);
                mCursorField.set(answerInput, drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SkinResourceLoader.applyTextStyle(descriptionText, SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
        SkinResourceLoader.applyTextStyle(hintText, SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getScoreText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());
        SkinResourceLoader.applyTextStyle(distanceText, SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextColor());
        SkinResourceLoader.applyTextStyle(answerHintView, SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextType(), "");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity)
                        .playSound(38);
                mActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is hidden only when o.g returns true. Tapping the answer field makes
                // it visible again.
                if (o.g(mActivity)) {
                    o.d(mActivity);
                    if (answerInput != null) {
                        answerInput.setCursorVisible(false);
                    }
                }
            }
        });

        answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerInput.setCursorVisible(true);
            }
        });

        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler goes on only when isFastClick(1000) returns true. The other buttons
                // return early when ClickUtil.isFastDoubleClick returns true.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                // Null, an empty string and the literal text "null" all count as no AR model.
                // Unparseable JSON is logged and falls through to the normal task start.
                if (task.getNewARModel() != null && !"".equals(task.getNewARModel()) && !"null".equals(task.getNewARModel())) {
                    try {
                        JSONObject jsonObject = new JSONObject(task.getNewARModel());
                        String arType = jsonObject.optString("ar_model_type");
                        // Only "bomb_lead" opens the confirm dialog, and it returns before
                        // collectMode is cleared. optString returns an empty string for a missing
                        // key, so equals cannot hit null here.
                        if (arType.equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                collectMode = false;
                toDoTask();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the same view within 800 ms are ignored.
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                SoundManager.getInstance(getContext()).playSound(22);
                // The first failing check picks the message. A caller that fails canIAnswer() sees
                // that toast even when task is null. canIgnore is read only once task is known to
                // be non-null.
                if (!canIAnswer()) {
                    ToastHelper.show(getString(R.string.only_leader_can_skip));
                } else if (task == null) {
                    ToastHelper.show(getString(R.string.task_data_error_back_retry));
                } else if (!task.canIgnore) {
                    if (null != mFragmentAppearListener) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_skip));
                    }
                } else {
                    int width = (int) (y_2.d() * 0.8);
                    int widthMax = a_2.a(mActivity, 342.4f);

                    // 0.53666… is 161/300, so the popup keeps a 300 by 161 shape. The margins
                    // below use the same 300 and 161 grid, so the text and buttons scale with the
                    // box. For example, a width of 800 gives a height of 429.
                    int height = (int) (width * 0.53666666666666667);
                    int heightMax = (int) (widthMax * 0.53666666666666667);
                    ConfirmPopupView dialog = new PopupOptions.PopupBuilder(mActivity).dismissOnBackPressed(false).popupWidth(width).maxWidth(widthMax).
                            popupHeight(height).maxHeight(heightMax).isDestroyOnDismiss(true).dismissOnTouchOutside(false).customAnimator(new PopupUtils.TranslationAnimator()).asConfirm("", getString(R.string.skip_warning_message),
                            "", "", new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // A STAMP task submits the first qaList entry's answer through
                                    // the skip path. Every other type submits an empty answer. If
                                    // the answer JSON is unparseable, or qaList is missing or
                                    // empty, nothing is submitted.
                                    if ("STAMP".equals(task.type)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(task.getAnswer());
                                            JSONArray qaList = jsonObject.optJSONArray("qaList");
                                            if (qaList != null && qaList.length() > 0) {
                                                // The first entry must be a JSON object. The cast's
                                                // ClassCastException is not caught by the
                                                // JSONException handler.
                                                JSONObject questionJsonObject = (JSONObject) qaList.get(0);
                                                String answerValue = questionJsonObject.optString("answer");
                                                //这里的问答题的跳过就自动把答案填进去吧
                                                checkAnswer(answerValue, true, task.getSkipShowStoryId());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        checkAnswer("", true, task.getSkipShowStoryId());
                                    }
                                }
                            }, new CancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }, false, R.layout.xpopup_common_content_button_dialog);
                    dialog.show();
                    View rootView = dialog.getRootView();
                    RelativeLayout dialogBacRl = rootView.findViewById(R.id.dialog_bac);
                    SkinBean skinBean = SkinResourceLoader.getSkin();
                    SkinResourceLoader.setBackgroundImage(dialogBacRl, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());
                    TextView tvContent = rootView.findViewById(R.id.tv_content);
                    RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
                    // Math.min matches these margins to the popup's capped size rather than the
                    // requested one. Multiplying before dividing keeps integer truncation to one
                    // step. At 800 by 429 the top margin is 53, the side margins are 80 and the
                    // text height is 175.
                    lpContent.topMargin = Math.min(height, heightMax) * 20 / 161;
                    lpContent.leftMargin = Math.min(width, widthMax) * 30 / 300;
                    lpContent.rightMargin = Math.min(width, widthMax) * 30 / 300;
                    lpContent.height = Math.min(height, heightMax) * 66 / 161;
                    tvContent.setLayoutParams(lpContent);
                    SkinResourceLoader.applyTextStyle(tvContent, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(), skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());
                    LinearLayout bottomLl = dialog.getPopupContentView().findViewById(R.id.bottomLl);
                    RelativeLayout.LayoutParams lpllType = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                    lpllType.leftMargin = Math.min(width, widthMax) * 30 / 300;
                    lpllType.rightMargin = Math.min(width, widthMax) * 30 / 300;
                    lpllType.bottomMargin = Math.min(height, heightMax) * 20 / 161;
                    // At 800 by 429 the button row is 640 by 111, with 53 below it. Its 30 + 240 +
                    // 30 horizontal parts add up to the full 300-wide grid.
                    lpllType.width = Math.min(width, widthMax) * 240 / 300;
                    lpllType.height = Math.min(height, heightMax) * 42 / 161;
                    lpllType.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomLl.setLayoutParams(lpllType);
                    TextView tvCancel = dialog.getPopupContentView().findViewById(R.id.tv_cancel);
                    TextView tvConfirm = dialog.getPopupContentView().findViewById(R.id.tv_confirm);

                    // The labels are cleared so that only the skin background images show on the
                    // two buttons.
                    tvCancel.setText("");
                    tvConfirm.setText("");
                    SkinResourceLoader.setBackgroundImage(tvCancel, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                    SkinResourceLoader.setBackgroundImage(tvConfirm, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
                }
            }
        });

        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                clickCompassBtn();
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                // task is dereferenced here without the null check the skip button has, so it must
                // be set before this button is tapped. An empty tips value only shows a toast and
                // sends no request.
                if (!StringUtils.isEmpty(task.getTips())) {
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("answer", "1");
                        postData.put("taskId", task.id);
                        postData.put("teamId", getDefaultTeamId());
                        postData.put("tripId", getTrip().getId());
                        // This fragment is passed in as the callback for the response.
                        HttpRequestHelper.getInstance().useTaskTip(postData, false, TaskDetailFragment.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.show(getString(R.string.prompt_is_empty));
                }
            }
        });
        initLruCache();
        initQA();
        // Clicks on these two views go to this fragment's own onClick.
        rankLayout.setOnClickListener(this);
        distanceText.setOnClickListener(this);
        return rootView;
    }

}
