/*
 * Feedback screen that collects name, phone and question and sends them through RequestHelper,
 * with this activity as the listener. It closes once the server accepts the feedback. Only the
 * question is required, and the commit reply is recognised by its path in onSuccess, so other
 * replies to this listener leave the screen alone.
 */
package cn.com.elnetor.app.mftg.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText questionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        nameEdit = findViewById(R.id.feedback_name_et);
        phoneEdit = findViewById(R.id.feedback_phone_et);
        questionEdit = findViewById(R.id.feedback_question_et);
        findViewById(R.id.feedback_commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        BackTopTitleView topBar = findViewById(R.id.view_feedback_topbar);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    private void commit() {
        String question = questionEdit.getText().toString().trim();
        // The check runs after trimming, so a question of only spaces counts as empty and nothing
        // is sent.
        if (question.isEmpty()) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_feedback));
            return;
        }
        // Name and phone may be empty strings, and the attachment list sent here is always an
        // empty JSON array.
        RequestHelper.getInstance().commitFeedback(nameEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(), question, new JSONArray(), this);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/feedbacks/commit-new")) {
            try {
                JSONObject jb = new JSONObject(result);
                // A reply without errorCode counts as 0, which means success. Any other code keeps
                // the screen open and shows the server message, or an empty toast when message is
                // absent.
                if (jb.optInt("errorCode", 0) == 0) {
                    ToastHelper.showCenterToast(getString(R.string.feedback_commit_success));
                    finish();
                } else {
                    ToastHelper.showCenterToast(jb.optString("message", ""));
                }
            } catch (JSONException e) {
                // An unparseable reply is only logged; the screen stays open and no toast appears.
                e.printStackTrace();
            }
        }
    }
}
