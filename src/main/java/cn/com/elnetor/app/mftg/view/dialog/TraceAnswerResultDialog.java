/*
 * Shows an answer result built by its Builder: an optional centre image, the user name, and either
 * "+score" on success or the remainCount text on failure. For a timed-race success the score line
 * is hidden. show() schedules dismiss after countTime ms (1500 by default). dismiss drops that
 * pending call and notifies the listener only if the dialog was showing, so a manual dismiss
 * followed by the timer, or two manual calls, reports just once.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TaskBean;

/**
 * The chase's answer result: a right or wrong picture, who answered, and the score won (right) or
 * the points left (wrong). It closes itself after countTime ms and then tells the listener.
 */
public class TraceAnswerResultDialog extends Dialog {

    public interface OnDialogdimissListener {
        void OnDialogDismiss(boolean isSuccess, TraceAnswerResultDialog dialog);
    }

    /**
     * Kept after construction because dismiss reads its listener and success flag.
     */
    private final Builder builder;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TraceAnswerResultDialog(Builder builder) {
        super(builder.context, R.style.CustomeDialog);
        this.builder = builder;
        View view = LayoutInflater.from(builder.context).inflate(R.layout.dialog_trace_answer_result, null);
        setContentView(view);
        // Back is ignored, so the timer or an explicit dismiss is the way out.
        setCancelable(false);
        ImageView centerIv = view.findViewById(R.id.centerIv);
        TextView userNameTv = view.findViewById(R.id.userNameTv);
        TextView scoreTv = view.findViewById(R.id.scoreTv);
        // 0 means no image was set, so the layout's own drawable stays.
        if (builder.centerImg != 0) {
            centerIv.setImageResource(builder.centerImg);
        }
        userNameTv.setText(builder.userName);
        if (builder.success) {
            // Success shows, for example, "+30", unless timeRace hides the line.
            scoreTv.setVisibility(builder.timeRace ? View.GONE : View.VISIBLE);
            scoreTv.setText("+" + builder.score);
        } else {
            // Failure shows remainCount as given, and this branch leaves the view's visibility
            // unchanged.
            scoreTv.setText(builder.remainCount);
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show schedules its own timed dismiss.
        handler.postDelayed(this::dismiss, builder.countTime);
    }

    @Override
    public void dismiss() {
        // Removing every pending callback keeps a manual dismiss from being followed by the timed
        // one.
        handler.removeCallbacksAndMessages(null);
        // Read before super.dismiss, which clears the showing state; a repeated dismiss therefore
        // skips the listener.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && builder.listener != null) {
            builder.listener.OnDialogDismiss(builder.success, this);
        }
    }

    public static class Builder {
        private final Context context;
        private String userName;
        private boolean timeRace;
        private int centerImg;
        private long score;
        private long countTime = 1500;
        private boolean success;
        private TaskBean taskBean;
        private String remainCount;
        private OnDialogdimissListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setTimeRace(boolean timeRace) {
            this.timeRace = timeRace;
            return this;
        }

        public Builder setCenterImg(int centerImg) {
            this.centerImg = centerImg;
            return this;
        }

        public Builder setScore(long score) {
            this.score = score;
            return this;
        }

        public Builder setCountTime(long countTime) {
            this.countTime = countTime;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setTaskBean(TaskBean taskBean) {
            this.taskBean = taskBean;
            return this;
        }

        public Builder setRemainCount(String remainCount) {
            this.remainCount = remainCount;
            return this;
        }

        public Builder setDialogDismiss(OnDialogdimissListener listener) {
            this.listener = listener;
            return this;
        }

        public TraceAnswerResultDialog create() {
            return new TraceAnswerResultDialog(this);
        }
    }
}
