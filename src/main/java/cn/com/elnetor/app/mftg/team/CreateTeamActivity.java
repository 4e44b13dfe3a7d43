/*
 * Lets the user name a team for the current trip, creating a new team when the trip has none and
 * renaming the existing one otherwise. initView reads the trip from BundleStore, prefills the name
 * when a team exists and limits input to 13 characters. submitTeam checks the name and sends
 * either a create or an update request with this activity as callback. onSuccess and onError then
 * branch on the request path, and a successful create or update stores the team on the shared
 * current trip, saves the trip through DBManager and closes the screen.
 */
package cn.com.elnetor.app.mftg.team;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamActivity extends BaseActivity {

    private TextView createButton;
    private EditText nameInput;
    /**
     * Taken from BundleStore's current trip; whether it already has a team decides between create
     * and update in submitTeam and fills the name field here.
     */
    private TripBean trip;

    private void initView() {
        BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_create_team_topbar);
        // Must be read before the prefill check below, which calls trip.getMyTeam() without a null
        // test.
        trip = BundleStore.getInstance().currentTrip;
        nameInput = (EditText) findViewById(R.id.et_input_team_name);
        createButton = (TextView) findViewById(R.id.btn_team_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTeam();
            }
        });
        topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // Prefilling the current name lets the same screen serve as the rename form.
        if (trip.getMyTeam() != null) {
            nameInput.setText(trip.getMyTeam().getName());
        }

        nameInput.setSingleLine();
        // The filter cuts input at 13 characters, so the watcher below sees length 13 both when
        // the 13th character is typed and when a longer paste is cut to 13.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 13) {//edittext已经达到最大长度，给予提示
                    ToastHelper.showCenterToast(getString(R.string.already_most_letter));
                }
            }
        });
    }

    private void submitTeam() {
        String name = nameInput.getText().toString().trim();
        // The name is trimmed first, so input such as "   " becomes empty and is rejected with the
        // toast.
        if (TextUtils.isEmpty(name) || StringUtils.isEmpty(name)) {
            ToastHelper.showCenterToast(getString(R.string.team_info_can_not_be_null));
            return;
        }
        if (trip.getMyTeam() != null) {
            updateTeam(name);
        } else {
            // The flag is stored under this key before the create request so other screens can
            // read it from BundleStore.
            BundleStore.getInstance().put("bundle_create_team_from_event_detail",Boolean.TRUE);
            RequestHelper.getInstance().createTeam(name, trip, "", "", 0, this);
        }


    }

    private void updateTeam(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", trip.getMyTeamId());
            // org.json removes a key whose value is put as null, so logoUrl is left out of the
            // payload; the description is copied from the current team so a rename keeps it.
            jsonObject.put("logoUrl", null);
            jsonObject.put("name", name);
            jsonObject.put("description", trip.getMyTeam().getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.getInstance().updateTeam(trip, trip.getMyTeam(), jsonObject, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        initView();
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // Failures are told apart by request path prefix; other paths get only the BaseActivity
        // handling.
        if (path.startsWith("api/mobile/teams/create")) {
            ToastHelper.showCenterToast(getString(R.string.team_create_fail));
        } else if (path.startsWith("api/mobile/teams/update")) {
            ToastHelper.showCenterToast(getString(R.string.team_modify_info_fail));
        }
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/teams/create")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when errorCode is missing, so such a response is treated as a
                // successful create.
                int errorCode = jsonObject.optInt("errorCode");
                if (errorCode == 0) {
                    // The team is recorded only when both trip references exist; otherwise the
                    // screen stays open.
                    if (null != BundleStore.getInstance().currentTrip && trip != null) {
                        TeamInfoBean temp = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                        // The new team is appended to the shared trip's team list and set as its
                        // own team, then the local trip gets the id and is saved.
                        BundleStore.getInstance().currentTrip.getHasTeams().add(temp);
                        BundleStore.getInstance().currentTrip.setMyTeamId(temp.getId());
                        BundleStore.getInstance().currentTrip.setMyTeam(temp);
                        trip.setMyTeamId(temp.getId());
                        DBManager.getInsatance().saveTrip(trip);
                        finish();
                    }
                } else if (errorCode == -1) {
                    showAutoDismissDialog(jsonObject.optString("message", ""));
                } else if (errorCode == -2) {
                    showAutoDismissDialog(jsonObject.optString("message", ""));
                } else {
                    showAutoDismissDialog(jsonObject.optString("message", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/teams/update")) {
            // The update response is parsed straight into a TeamInfoBean and set as the shared
            // trip's team before the trip is saved.
            TeamInfoBean temp = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            BundleStore.getInstance().currentTrip.setMyTeam(temp);
            BundleStore.getInstance().currentTrip.setMyTeamId(temp.getId());
            DBManager.getInsatance().saveTrip(trip);
            finish();
        }
    }

    /**
     * 点击空白区域隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent is reached only by touches no view consumed, so a touch-down on
        // empty space hides the keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    hideKeyBoard(getCurrentFocus().getWindowToken());
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
