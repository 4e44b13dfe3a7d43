/*
 * Shows an interstitial "infected" screen: it plays a sound after 0.5 s, and after 3 s fetches the
 * trip by the code in the tripId extra. A second request then fetches the user's team. A finished
 * trip leads to the game-over screen; otherwise the trace screen opens and a startFugitiveGoIn
 * request is sent. The back key does nothing, and any request error shows a toast and closes the
 * screen 1.5 s later.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import store.BundleStore;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class InfectMiddlePageActivity extends BaseActivity implements View.OnClickListener {

    private TripBean tripBean;
    private int mCreatedType;
    private TeamInfoBean myTeam;
    /**
     * Created on the main thread, so every delayed task runs there; onDestroy clears all of them
     * at once.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infect_middle_page_layout);
        handler.postDelayed(() -> {
            Intent intent = getIntent();
            if (intent != null) {
                // Defaults to 1 when the extra is missing. The tripId extra is read as a string
                // and used as a trip code.
                mCreatedType = intent.getIntExtra("mCreatedType", 1);
                String tripId = intent.getStringExtra("tripId");
                RequestHelper.getInstance().getTripDetailByCode(tripId, listener);
            }
        }, 3000);

        //感染音效
        handler.postDelayed(() -> {
            SoundPlayer2.play(InfectMiddlePageActivity.this, "infect.mp3");
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending sound, the pending request and any pending error finish, so none of
        // them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {

    }

    /**
     * Serves all three requests made here and tells the replies apart by action path prefix.
     */
    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String action, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String data, String action, int actionId) {
            if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
                tripBean = TasktourApplication.getGson().fromJson(data, TripBean.class);
                RequestHelper.getInstance().getMyTeam(tripBean, listener);
            } else if (action.startsWith("api/mobile/teams")) {
                myTeam = TasktourApplication.getGson().fromJson(data, TeamInfoBean.class);
                if (myTeam != null) {
                    // Both paths store trip and team in BundleStore. The game-over screen gets a
                    // created type taken from the team, 1 for a test team and 0 otherwise, rather
                    // than the value from the intent.
                    if (tripBean.getFinish()) {
                        BundleStore.getInstance().put("bundle.trip", tripBean);
                        BundleStore.getInstance().put("bundle.my.team", myTeam);
                        int mCreateType = 0;
                        if (myTeam.isTest()) {
                            mCreateType = 1;
                        }
                        Intent intent = new Intent(InfectMiddlePageActivity.this, GrabGameOverActivity.class);
                        intent.putExtra("traceType", 2);
                        intent.putExtra("mCreatedType", mCreateType);
                        startActivity(intent);
                        finish();
                    } else {
                        BundleStore.getInstance().put("bundle.trip", tripBean);
                        BundleStore.getInstance().put("bundle.my.team", myTeam);
                        Intent intent = new Intent(InfectMiddlePageActivity.this, GrabTraceActivity.class);
                        intent.putExtra("mCreatedType", mCreatedType);
                        intent.putExtra("bundle.trip", tripBean);
                        intent.putExtra("bundle.my.team", myTeam);
                        intent.putExtra("mapStyle", tripBean.getMapStyle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        // Sent after finish(); its reply still arrives at this listener.
                        RequestHelper.getInstance().startFugitiveGoIn(tripBean.getId(), myTeam.getId(), listener);
                    }

                }
            }
        }

        @Override
        public void onError(String error, String action, int actionId) {
            // Any failed request gets the same toast and closes the screen after 1.5 s; the delay
            // is cleared if the screen is destroyed first.
            ToastHelper.showToast(getString(R.string.pls_enter_again_request_data_error));
            handler.postDelayed(() -> finish(), 1500);

        }

        // A bad network shows nothing and does not close the screen.
        @Override
        public void onBadNetwork(String action) {

        }
    };

    @Override
    public void onClick(View v) {

    }
}
