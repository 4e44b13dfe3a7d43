package cn.com.elnetor.app.mftg.game_v2.fragment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.mftg.funbase.WheelBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.DragView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.different.RatateItemView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.HttpRequestHelper;

/**
 * Task detail screen. It shows one task's answer UI (word tiles, grid cells, drag options) and the
 * correct or wrong result dialogs.
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener,View.OnClickListener{

    private TextView hintText;
    private ImageView arrowImage;
    private RelativeLayout answerArea;
    private LinearLayout bottomLayout2;
    private RelativeLayout bottomBar;
    private TaskBean task;
    private ImageView iconView;
    private EditText answerInput;
    private ScrollView scrollView;
    private RelativeLayout animatedLayout;
    private CommonAudioView audioView;
    private ImageButton backButton;
    private IBeaconWaveView beaconWaveView;
    private ImageView scoreIcon;
    private View emptyView;

    private BasePopupView popupView;
    private List<TextView> answerTextViews;

    View contentView;

    private int columnCount;
    private RadioGridView radioGrid;

    private boolean resultShown;

    /**
     * Handles an answer result. huodong_type picks the flow: "finish" skips tasks already done,
     * "readstory" records the chosen story, "error" shakes. Every path returns early when there is
     * no trip.
     */
    public void showAnswerResultDialog(final boolean answerResult, final long time, final String gameTag, final boolean cancel, final String chooseAnswer,final String huodong_type,final boolean isFinishTask) {
        if(getTrip() ==null){
            return;
        }

        if(huodong_type!=null){
            switch (huodong_type)
            {
                case "finish":

                    //如果已经完成了此任务，则跳过
                    if(isFinishTask){
                        return;
                    }

                    if(!isShowAlert(answerResult,chooseAnswer))
                    {
                        // A zero delay still runs the plot check only after this call has
                        // returned, on this thread's looper. The method then exits without showing
                        // any result dialog.
                        new Handler().postDelayed(() -> {
                            checkPlotInfoWithFinish(answerResult,chooseAnswer);
                        }, 0L);
                        return;
                    }
                    break;
                case "readstory":
                    if(!isShowAlert(answerResult,chooseAnswer))
                    {
                        new Handler().postDelayed(() -> {
                            checkPlotInfoSilently(answerResult,chooseAnswer);
                        }, 0L);
                        return;
                    }

                    if (!answerResult)
                    {
                        shake();
                    }

                    LocationTaskBean taskBean=getCurrentLocationTask();

                    //兼容多个地点，找到对应的地点任务
                    if(taskBean==null)
                    {
                        long currLocationTaskId=task.getMyLocationTaskId();
                        taskBean=getTrip().findLocationById(currLocationTaskId);
                    }

                    HttpRequestHelper.getInstance().recordStoryTaskGo(getTrip().getId(),getMyTeam().getId(),getTrip().getMyTripModelId(),taskBean.getId(),task.getId(),chooseAnswer,0,this);
                    break;
                // "error" only shakes, then falls through to the normal result dialog. A null or
                // unknown type also goes straight to the dialog.
                case "error":
                    shake();
                    break;
            }
        }

        // Only one dialog at a time: nothing is shown while a plot dialog or an earlier result
        // popup is visible.
        if( isShowPlotDialog()){
            return;
        }
        if(popupView != null && popupView.isShow()){
            return;
        }

        if (answerResult) {
            stopAudioVideo();

            if (task.getIsPreTask()) {
                // The clue counter is kept per trip id and clamped at zero, so a stored 0 stays 0
                // instead of going to -1.
                int cSize= MMKV.mmkvWithID("clue").decodeInt("clueSize_"+getTrip().getId(),0);
                cSize--;
                cSize = cSize>0? cSize:0;
                MMKV.mmkvWithID("clue").encode("clueSize_"+getTrip().getId(),cSize);
            }

            SoundManager.getInstance(getContext()).playSoundId(23);
            // When cancelled, the dialog gets 0 as the time instead of the elapsed time.
            popupView = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(), cancel ? 0 : time, "", 70, 25);
            SkinResourceLoader.setSkinBackground(popupView.findViewById(R.id.dialog_bac),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.setSkinBackground(popupView.findViewById(R.id.continueTv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.setSkinImage((ImageView)popupView.getRootView().findViewById(R.id.image_iv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.setSkinImage((ImageView)popupView.getRootView().findViewById(R.id.scoreIv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applySkinText((TextView)popupView.getRootView().findViewById(R.id.tv_content),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());

            // The plot dialog opens only after the success popup is dismissed, so the two never
            // overlap.
            popupView.getRootView().findViewById(R.id.continueTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupView.dismiss();
                    //剧情弹窗
                    checkPlotInfo(true,chooseAnswer);
                }
            });
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSoundId(24);
            popupView = PopupUtils.showTaskFailDialog(mActivity, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            // The fail popup is not dismissed here. The plot check follows after 1000 ms whatever
            // the user does.
            new Handler().postDelayed(() -> {
                checkPlotInfoNoFinish(chooseAnswer);
            }, 1*1000);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconfind) {
        // Once a beacon is found, scanning and the wave animation stop, and an empty answer is
        // submitted with the first story id.
        stopScan();
        beaconWaveView.stop();
        checkAnswer("", false,getFirstStoryId(true));
    }

    /**
     * 刷新任务详情页的音频UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean){
        //停止视频, 重置视频UI
        Jzvd.goOnPlayOnPause();

        //停止音频
        if(audioView!=null && audioView.getCanAudioPlay())
        {
            audioView.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        // Asks the views above the ScrollView not to intercept the current gesture, so the number
        // wheel keeps its drag.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    private class GuessWordsAdapter extends BaseAdapter {

        List<String> chars;

        GuessWordsAdapter(String answer) {
            chars = new ArrayList<>();
            // The answer is split by code point, not by char, so a surrogate pair stays one tile.
            // "春天" gives two tiles in random order.
            answer.codePoints().forEach(this::addCodePoint);
            Collections.shuffle(chars);
        }

        private void addCodePoint(int codePoint) {
            String ch = new String(Character.toChars(codePoint));
            chars.add(ch);
        }

        @Override
        public int getCount() {
            return chars.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                TextView textView = new TextView(getContext());
                view = textView;
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(view, skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());

                view.setSelected(false);

                // Tile side is the screen width minus 84dp, split six ways and capped at 110px.
                // For example, 720px at density 2 gives (720 - 168) / 6 = 92px, while 1080px at
                // density 3 gives 138px, which is capped to 110px.
                int size = Math.min(110,(getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 84.0F)) /6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applySkinText(textView, skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));

                textView.setText(chars.get(i));

                View finalView = view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click sound plays before the leader check, so non-leaders hear it
                        // too.
                        SoundManager.getInstance(mActivity).playSoundId(22);
                        // 检查是否为队长
                        if (!canIAnswer()) {
                            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                            return;
                        }

                        // Tapping toggles the tile. Selecting places its character, and
                        // unselecting removes it from the answer slots.
                        if (!finalView.isSelected()) {
                            finalView.setSelected(true);
                            SkinResourceLoader.setSkinBackground(finalView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applySkinText((TextView) finalView, "", skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String character = ((TextView)v).getText().toString();

                            // When the slots are full, the answer is the trimmed slot texts joined
                            // in slot order, and the story id is looked up from that string.
                            if (isFinishQASelectionAnswer(character, (TextView) finalView, i)) {
                                // 上传结果的逻辑
                                StringBuilder answer = new StringBuilder();
                                for (TextView answerTextView : answerTextViews) {
                                    answer.append(answerTextView.getText().toString().trim());
                                }
                                checkAnswer(answer.toString(),false,getStoryIdByAnswer(answer.toString()));
                            }
                        } else {
                            finalView.setSelected(false);
                            SkinResourceLoader.setSkinBackground(finalView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinText((TextView) finalView, "", skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalView);
                        }
                    }
                });
            }
            return view;
        }
    }

    private class DiffItemAdapter extends BaseAdapter {

        private List<DiffItemBean> items;

        DiffItemAdapter(List<DiffItemBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The cell count is latticeType squared (3 gives 9), not the item count, so cells past
            // the end of items stay blank and get no layout params.
            return task.latticeType * task.latticeType;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new RatateItemView(getContext());
                if (i < items.size()) {
                    ((RatateItemView) view).setImage(items.get(i));
                    // Widths from 428dp to 713dp are pinned to 428dp, and wider screens use 60% of
                    // 713dp; narrower screens keep their own width. At density 3 a 1080px screen
                    // stays 1080px, so with 3 columns each cell is 1080 * 0.78 / 3 = 280px.
                    int width = ScreenUtils.d();
                    //若超过手机宽度则最多取
                    int minWidth = XPopupUtils.dp2px(mActivity, 428.0F);
                    int maxWidth = XPopupUtils.dp2px(mActivity, 713.0F);
                    if (width >= minWidth && width <= maxWidth) {
                        width = minWidth;
                    } else if (width > maxWidth) {
                        width = (int) (maxWidth * 0.6);
                    }
                    int size = (int) (width * 0.78 / columnCount);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
            }
            return view;
        }
    }

    private class SelectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null selection list shows zero rows.
            return task.getSelectionList() !=null? task.getSelectionList().size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DragView dragView;
            if (view != null) {
                dragView = (DragView) view;
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_drag_game_view, null);
                ImageView rightImg = view.findViewById(R.id.scroll_right_thumb);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(view, skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.setSkinImage(rightImg, skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
                dragView = (DragView) view;
            }
            // Each option is a JSON string with "qt" as its text and "storyId". A missing key
            // gives an empty string, and a parse failure leaves both null.
            String item = (String) task.getSelectionList().get(i);
            String content = null;
            String storyId = null;
            try {
                JSONObject object = new JSONObject(item);
                content = object.optString("qt");
                storyId = object.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rows are recycled, so the drag state is reset and the text and listener are set
            // again on every bind.
            dragView.reset();
            dragView.setMidText(content);
            String finalStoryId = storyId;
            String finalContent = content;
            // Whether the drag is enabled is taken from canIAnswer() at bind time, so the leader
            // is checked again when the answer is submitted.
            dragView.setAnswerListener(new DragView.AnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSoundId(22);

                    // 检查是否是队长在回答
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }

                    // The row position is passed with the text and story id.
                    checkSelectionAnswer(finalContent, finalStoryId,i);
                }
            },canIAnswer());

            addDragView(dragView);

            return view;
        }
    }
}
