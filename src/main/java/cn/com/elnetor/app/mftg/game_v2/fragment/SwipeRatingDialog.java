/*
 * Runs a feedback dialog in three stages, built from a FeedBackData JSON argument: pick an answer
 * to the first question by swiping it, then an answer to the second question the same way, then
 * tick reasons in four checkboxes and optionally type more. onCreate parses the argument into
 * question objects and two lists of option titles. onCreateDialog wires the views and an
 * OptionAdapter whose rows each hold a DragView2. The swipe callback inside the adapter moves to
 * the next stage by swapping the title, avatar, voice clip and visible controls. An AudioPlayer
 * plays each stage's clip and follows resume, pause, dismiss and destroy, and a RatingCallback
 * receives the collected answers with the seconds spent.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.FeedBackData;
import cn.com.elnetor.app.mftg.game_v2.DragView2;
import cn.com.elnetor.app.mftg.util.AudioPlayer;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class SwipeRatingDialog extends DialogFragment {
    private ImageView avatarView;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private List<DragView2> dragViews;
    private EditText inputEdit;
    private RelativeLayout checkLayout;
    private TextView closeView;
    /**
     * Elapsed-time origin in elapsedRealtime milliseconds; it is saved in the instance state so
     * recreating the fragment does not restart the clock.
     */
    private long startTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance keeps its original start time; only a fresh creation takes the
        // current time.
        if (savedInstanceState != null) {
            startTime = savedInstanceState.getLong("start_time");
        } else {
            startTime = SystemClock.elapsedRealtime();
        }
        // Without arguments the question fields stay null, and onCreateDialog then fails on
        // firstQuestion, so callers must pass "feedBackData".
        Bundle args = getArguments();
        if (args != null) {
            feedBackJson = args.getString("feedBackData");
            Gson gson = new Gson();
            // The JSON must hold both questions with option lists, because getOptions is called on
            // each without a null check.
            FeedBackData feedbackData = gson.fromJson(feedBackJson, FeedBackData.class);
            firstQuestion = feedbackData.getQuestion1();
            secondQuestion = feedbackData.getQuestion2();
            reasonData = feedbackData.getReasonData();
            List<FeedBackData.Question1DTO.OptionsDTO> options = firstQuestion.getOptions();
            List<FeedBackData.Question2DTO.OptionsDTO> options_2 = secondQuestion.getOptions();

            // Only titles are kept; they are what the rows show and what the swipe callback
            // matches to tell which stage an option belongs to.
            for (int i = 0; i < options.size(); i++) {
                firstOptions.add(options.get(i).getTitle());
            }
            for (int j = 0; j < options_2.size(); j++) {
                secondOptions.add(options_2.get(j).getTitle());
            }
        }
    }

    @SuppressLint("CutPasteId")
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.xpopup_pj_dialog);
        RelativeLayout rootView = dialog.findViewById(R.id.rootView);
        RelativeLayout bac = dialog.findViewById(R.id.dialog_bac);

        ScreenUtils.getScreenWidth();
        XPopupUtils.dp2px(getActivity(), 428.0F);
        XPopupUtils.dp2px(getActivity(), 713.0F);

        // The listener consumes only the release of the back key, so the dialog cannot be closed
        // with back and must be left through close or submit.
        dialog.setOnKeyListener((di, keyCode, event) -> handleBackKey(di, keyCode, event));
        dialog.setCanceledOnTouchOutside(false);
        titleView = dialog.findViewById(R.id.tv_title);
        avatarView = dialog.findViewById(R.id.axzIv);
        checkLayout = dialog.findViewById(R.id.checkRl);
        submitView = dialog.findViewById(R.id.submitTv);
        closeView = dialog.findViewById(R.id.closeTv);
        checkBox1 = dialog.findViewById(R.id.cb1);
        checkBox2 = dialog.findViewById(R.id.cb2);
        checkBox3 = dialog.findViewById(R.id.cb3);
        checkBox4 = dialog.findViewById(R.id.cb4);
        inputEdit = dialog.findViewById(R.id.inputEt);
        titleView.setText(firstQuestion.getQuestion());
        Glide.with(this)
             .load(CommonUtil.getImagePath(firstQuestion.getAvatar(), null, -1))
             .placeholder(R.mipmap.axz)
             .error(R.mipmap.axz)
             .into(avatarView);
        // The same adapter serves both question stages; its option list is swapped later rather
        // than creating a new adapter.
        optionAdapter = new OptionAdapter(getActivity(), firstOptions);
        listView = dialog.findViewById(R.id.selection_question_list);
        listView.setAdapter(optionAdapter);
        // A player that already exists is kept and reloaded, so a rebuilt dialog reuses it instead
        // of creating another.
        if (audioPlayer == null) audioPlayer = new AudioPlayer();
        audioPlayer.load(getContext(), CommonUtil.getImagePath(firstQuestion.getVoiceUrl(), null, -1));
        rootView.setOnClickListener(this::onRootClick);
        closeView.setOnClickListener(this::onCloseClick);
        submitView.setOnClickListener(this::onSubmitClick);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("start_time", startTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        // With density 1, min is 428 and max 713: a 1000-wide screen gives 427 then 379, a
        // 600-wide screen gives 428 then 380, and a 400-wide screen stays 400 then becomes 355.
        int width_min = XPopupUtils.dp2px(getActivity(), 428.0F);
        int width_max = XPopupUtils.dp2px(getActivity(), 713.0F);
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = screenWidth;
        // Screens within the range use the minimum width; wider screens use 60% of the maximum
        if (width < width_min || width > width_max) {
            width = width > width_max ? (int) (width_max * 0.6) : width;
        } else {
            width = width_min;
        }
        width = (int) (width * 0.888);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background and shape show without
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clip loaded for the current stage starts when the fragment resumes and is only
        // started if it is not already playing.
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            audioPlayer.play();
        }
    }

    /**
     * The callback is optional; submitResult checks it for null before calling it.
     */
    public void setOnClickListener(RatingCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /**
     * The player is released and nulled here as well as in onDestroy; the null checks make only
     * the first of the two release it, and keep onResume and the swipe callback from touching a
     * released player.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    private static boolean handleBackKey(@NonNull DialogInterface di, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }

    private void onRootClick(@NonNull View v) {
        hideKeyboard();
    }

    /**
     * Closing dismisses without calling the callback, so no answers are reported.
     */
    private void onCloseClick(@NonNull View v) {
        dismiss();
    }

    /**
     * Type 1 routes the result to onConfirm.
     */
    private void onSubmitClick(@NonNull View v) {
        submitResult(1);
    }

    /**
     * Keeps at most one drag view out of its reset state: every registered view except the one
     * just touched is reset.
     */
    private void resetOtherDragViews(DragView2 currentDragView) {
        if (dragViews == null) {
            return;
        }
        for (DragView2 dragView : dragViews) {
            if (dragView != currentDragView) {
                dragView.reset();
            }
        }
    }

    /**
     * getView runs for every bind of a row, so the contains check makes sure each DragView2 is
     * registered, and gets its click listener, only once.
     */
    private void bindDragView(DragView2 variable) {
        if (dragViews == null) {
            dragViews = new ArrayList<>();
        }
        if (!dragViews.contains(variable)) {
            dragViews.add(variable);//如果没有这个View 则加入
            variable.setOnQqClickListener(new DragView2.QqClickListener() {
                @Override
                public void onQqClickL() {
                    //QQ点击事件
                    SoundManager.getInstance(getActivity()).playSoundId(22);
                    // The clicked view is made visible before the others are reset, so it stays
                    // shown while its siblings go back to their start state.
                    variable.setVisibility(View.VISIBLE);
                    resetOtherDragViews(variable);
                }
            });
        }
    }

    /**
     * Does nothing when no view in the dialog has focus; otherwise hides the soft keyboard for
     * that view's window and drops the focus.
     */
    private void hideKeyboard() {
        if (getDialog() != null) {
            View currentFocus = getDialog().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm =
                        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                currentFocus.clearFocus();
            }
        }
    }

    /**
     * Collects the checked boxes' texts in box order and the typed text, then checks, times,
     * dismisses and reports; type 0 goes to onCancel and any other value to onConfirm.
     */
    private void submitResult(int type) {
        List<String> options = new ArrayList<>();
        if (checkBox1.isChecked()) {
            options.add(checkBox1.getText().toString());
        }
        if (checkBox2.isChecked()) {
            options.add(checkBox2.getText().toString());
        }
        if (checkBox3.isChecked()) {
            options.add(checkBox3.getText().toString());
        }
        if (checkBox4.isChecked()) {
            options.add(checkBox4.getText().toString());
        }
        // The free-text reason is optional and stays an empty string when nothing was typed.
        String otherReason = "";
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            otherReason = inputEdit.getText().toString();
        }
        // Checked texts are joined with commas, for example boxes 1 and 3 give "A,C".
        String reasons = TextUtils.join(",", options);
        // Spaces are stripped before the emptiness test, so a submit with no box checked, or only
        // boxes whose labels are blank, shows a toast and keeps the dialog open.
        if (StringUtils.isEmpty(reasons.replace(" ", ""))) {
            ToastHelper.showCenterToast(getString(R.string.pj_empty_char));
            return;
        }
        // Milliseconds become fractional seconds, for example 12500 ms gives 12.5.
        double elapsedSeconds = (double) (SystemClock.elapsedRealtime() - startTime) / 1000;
        q.k(selectedOption + "\n" + selectedReason + "\n" + reasons + "\n" + elapsedSeconds);
        // The dialog is dismissed before the callback runs, so the player is already released when
        // the listener gets control.
        dismiss();
        if (type == 0) {
            if (listener != null) {
                listener.onCancel(selectedOption, selectedReason, reasons, otherReason, elapsedSeconds);
            }
        } else {
            if (listener != null) {
                listener.onConfirm(selectedOption, selectedReason, reasons, otherReason, elapsedSeconds);
            }
        }
    }

    /**
     * Rows are DragView2 widgets that the user swipes to choose; the list it shows is replaced in
     * place when the dialog moves to the second question.
     */
    private class OptionAdapter extends android.widget.BaseAdapter {
        private Context context;
        private List<String> options;

        public OptionAdapter(Context context, List<String> options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and styled once; recycled rows reuse the holder stored in the
            // tag and keep that styling.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_drag2_game_view, parent, false);
                holder = new ViewHolder();
                holder.dragView = convertView.findViewById(R.id.dragView);
                holder.rightThumb = convertView.findViewById(R.id.scroll_right_thumb);
                holder.swipeIcon = convertView.findViewById(R.id.swipe_icon);
                convertView.setTag(holder);
                holder.dragView.setBackground(getActivity().getDrawable(R.drawable.choice_bg_fk));
                holder.rightThumb.setImageResource(R.drawable.trace_scroll_right_thumb);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first three rows get an icon assigned here.
            if (position == 0) {
                holder.swipeIcon.setImageResource(R.mipmap.icon_kx);
            } else if (position == 1) {
                holder.swipeIcon.setImageResource(R.mipmap.icon_yb);
            } else if (position == 2) {
                holder.swipeIcon.setImageResource(R.mipmap.icon_sq);
            }
            String option = options.get(position);
            // onHide and the label are applied on every bind, so a recycled row shows the current
            // option's text.
            holder.dragView.onHide();
            holder.dragView.setMidText(option);
            holder.dragView.setAnswerConfig(new DragView2.AnswerSubmitListener() {
                        @Override
                        public void onAnswerSubmit() {

                            SoundManager.getInstance(context).playSoundId(22);

                            // 判断 option 是否在 firstOptions 数组中
                            if (firstOptions.contains(option)
                            ) {
                                closeView.setVisibility(View.GONE);
                                selectedOption = option;
                                titleView.setText(secondQuestion.getQuestion());
                                Glide.with(SwipeRatingDialog.this)
                                     .load(CommonUtil.getImagePath(secondQuestion.getAvatar(), null, -1))
                                     .placeholder(R.mipmap.axz)
                                     .error(R.mipmap.axz)
                                     .into(avatarView);
                                // Replacing the list and notifying redraws the same ListView with
                                // the second question's titles.
                                optionAdapter.options = secondOptions;
                                optionAdapter.notifyDataSetChanged();
                                if (audioPlayer != null) {
                                    // The current clip is stopped before the next stage's clip is
                                    // loaded.
                                    audioPlayer.mediaPlayer.stop();
                                    audioPlayer.load(getContext(),
                                            CommonUtil.getImagePath(secondQuestion.getVoiceUrl(), null, -1));
                                }
                            }

                            // This check runs after the list swap above, so if a title appears in
                            // both lists one swipe passes both stages.
                            if (secondOptions.contains(option)) {
                                String type = "";
                                selectedReason = option;
                                listView.setVisibility(View.GONE);
                                checkLayout.setVisibility(View.VISIBLE);
                                submitView.setVisibility(View.VISIBLE);
                                // The swiped title is mapped to its option's type; type stays
                                // empty when no title matches, and then only a reason entry with
                                // an empty type would apply.
                                for (FeedBackData.Question2DTO.OptionsDTO dto : secondQuestion.getOptions()) {
                                    if (option.equals(dto.getTitle())) {
                                        type = dto.getType();
                                        break;
                                    }
                                }

                                // Every reason entry with a matching type is applied in order, so
                                // with several matches the last one's text, avatar, hint and clip
                                // remain.
                                for (FeedBackData.ReasonDataDTO dto : reasonData) {
                                    if (type.equals(dto.getType())) {
                                        titleView.setText(dto.getQuestion());
                                        Glide.with(SwipeRatingDialog.this)
                                             .load(CommonUtil.getImagePath(dto.getAvatar(), null, -1))
                                             .placeholder(R.mipmap.axz)
                                             .error(R.mipmap.axz)
                                             .into(avatarView);
                                        List<FeedBackData.ReasonDataDTO.OptionsDTO> option = dto.getOptions();
                                        // The matched entry must have at least four options, one
                                        // per checkbox, or get throws IndexOutOfBoundsException.
                                        checkBox1.setText(option.get(0).getTitle());
                                        checkBox2.setText(option.get(1).getTitle());
                                        checkBox3.setText(option.get(2).getTitle());
                                        checkBox4.setText(option.get(3).getTitle());
                                        inputEdit.setHint(dto.getHintText());
                                        if (audioPlayer != null) {
                                            audioPlayer.mediaPlayer.stop();
                                            audioPlayer.load(getContext(),
                                                    CommonUtil.getImagePath(dto.getVoiceUrl(), null, -1));
                                        }
                                    }
                                }
                            }
                            // After any swipe all registered drag views are reset, so the next
                            // stage starts with every row in its initial state.
                            if (dragViews != null && !dragViews.isEmpty()) {
                                for (DragView2 variable : dragViews) {
                                    variable.reset();
                                }
                            }
                        }
                    },
                    true);
            // Registration happens after the answer listener is set, and bindDragView skips views
            // already registered.
            bindDragView(holder.dragView);

            return convertView;
        }

        class ViewHolder {
            DragView2 dragView;
            ImageView rightThumb;
            ImageView swipeIcon;
        }
    }

    /**
     * Both methods receive the first-stage option, the second-stage reason, the comma-joined
     * checked reasons, the typed text and the seconds since startTime.
     */
    public interface RatingCallback {
        void onConfirm(String option, String reason, String selectedReasons, String otherReason, double timeSpent);

        void onCancel(String option, String reason, String selectedReasons, String otherReason, double timeSpent);
    }

    private ListView listView;
    private TextView submitView;
    private OptionAdapter optionAdapter;
    private RatingCallback listener;
    private TextView titleView;
    /**
     * Set by the first-stage swipe; stays null if the stage was never completed and is passed to
     * the callback as it is.
     */
    private String selectedOption;
    /**
     * Set by the second-stage swipe that reveals the checkboxes, so it is always set when submit
     * becomes visible.
     */
    private String selectedReason;
    private AudioPlayer audioPlayer;
    private String feedBackJson;
    private FeedBackData.Question1DTO firstQuestion;
    private FeedBackData.Question2DTO secondQuestion;
    /**
     * Filled in onCreate by appending, in the JSON's option order, which is also the row order.
     */
    private List<String> firstOptions = new ArrayList<>();
    private List<String> secondOptions = new ArrayList<>();
    private List<FeedBackData.ReasonDataDTO> reasonData;
}
