/*
 * Shows the members of one trace group in a three-column grid and offers buttons to leave, open a
 * locale-specific guide page, or enter an action code. On a user's first visit to a trip it shows
 * a welcome dialog that closes itself after three seconds. Data loads through a chain of requests
 * that all return to onSuccess: trip detail, then the user's team, then trace team info. Each step
 * is keyed on the request path prefix. The chain runs when the page opens, on every resume and
 * after a join event. Any CampSelectionFinshEvent closes the page.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.XsjcWebActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabGroupListAdapter;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabActionCodeDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTraceWelcomeDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.NewGrabTraceGroupJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.PageLeaveTracker;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;

import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;

import app.net.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback for every RequestHelper call, so all
 * responses arrive in onSuccess and are told apart only by path.
 */
public class GrabGroupListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView groupListRec;
    private GrabGroupListAdapter adapter;
    private LinearLayout cancelLl, xsjc_ll;
    /**
     * Read from the launching extras; if the bundle is absent it stays 0 and every request is made
     * for trip 0.
     */
    private long tripId;
    /**
     * traceStyle picks which array of the team info is listed: 1 uses "fugitives", 2 uses
     * "tracker", and any other value leaves the grid empty. mCreatedType is only forwarded to the
     * action-code dialog.
     */
    private int traceStyle,mCreatedType;
    private String tracePlayModelType;
    /**
     * Raw trip JSON string from the extras; it is parsed here for tracePlayModelType and passed
     * unparsed to the action-code dialog.
     */
    private String data;
    private RelativeLayout enter;
    private TextView enterTv;
    /**
     * Kept so the delayed task and onDestroy can dismiss it; set to null once dismissed.
     */
    private GrabTraceWelcomeDialog grabTraceWelcomeDialog;
    private TextView groupNumTv,groupNumTv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_layout);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        // Registration is balanced by the unregister in onDestroy; without it the join and finish
        // events would never reach this page.
        EventBus.getDefault().register(this);
        groupListRec = this.findViewById(R.id.groupListRec);
        cancelLl = this.findViewById(R.id.cancelLl);
        xsjc_ll = this.findViewById(R.id.xsjc_ll);
        enterTv = this.findViewById(R.id.enterTv);
        groupNumTv = this.findViewById(R.id.groupNumTv);
        groupNumTv2 = this.findViewById(R.id.groupNumTv2);
        enter = this.findViewById(R.id.enter);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        enter.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            traceStyle = bundle.getInt("traceStyle");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");
        }
        initView();
    }

    private void initView() {
        // The welcome dialog is shown only once per trip and user
        if (!SPUtils.getInstance("FIRST_RARDAR").getBoolean(tripId + "_" + UserInfoBean.getMyInfo().getId(), false)) {
            try {
                JSONObject jsonObject  = new JSONObject(data);
                // The adapter later receives whatever this field holds when the adapter is
                // created. On later visits it is read in the else branch below.
                tracePlayModelType = jsonObject.optString("tracePlayModelType");
                grabTraceWelcomeDialog = new GrabTraceWelcomeDialog(GrabGroupListActivity.this, traceStyle,tracePlayModelType);
                grabTraceWelcomeDialog.setCancelable(true);
                grabTraceWelcomeDialog.setCanceledOnTouchOutside(true);
                grabTraceWelcomeDialog.show();
                // Written only after the dialog is shown, so if the JSON fails to parse the flag
                // stays unset and the dialog is tried again next visit.
                SPUtils.getInstance("FIRST_RARDAR").put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                // Posted on a view of this page, so it runs on the main thread; if the user
                // already cancelled the dialog, dismissWelcomeDialog does nothing.
                enter.postDelayed(() -> dismissWelcomeDialog(), 3000);
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else if (data != null) {
            try {
                tracePlayModelType = new JSONObject(data).optString("tracePlayModelType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // First run of the request chain; onResume starts it again, so on first open two chains
        // run and the second response simply replaces the list.
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }

    /**
     * 取消进入中的弹窗
     */
    private void dismissWelcomeDialog() {
        if (grabTraceWelcomeDialog != null && grabTraceWelcomeDialog.isShowing()) {
            grabTraceWelcomeDialog.dismiss();
            grabTraceWelcomeDialog = null;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelLl:
                // Taps on this view less than 800 ms apart are ignored, so a double tap cannot
                // call finish twice.
                if (ClickUtils.isFastClick(view, 800))
                    return;
                finish();
                break;
            case R.id.xsjc_ll:
                try {
                    // Re-parses data on each tap and picks one of four guide pages: locale Chinese
                    // or not, crossed with whether the mode is "zombie" (case-insensitive). Any
                    // other mode gets the general guide.
                    JSONObject jsonObject  = new JSONObject(data);
                    tracePlayModelType = jsonObject.optString("tracePlayModelType");

                    String url="";
                    if (LocaleUtils. isChinese()){
                        url=tracePlayModelType.equalsIgnoreCase("zombie")?
                                "https://www.app.example/app/www/zombieuserguide.html":"https://www.app.example/app/www/userguide.html";
                    }else {
                        url=tracePlayModelType.equalsIgnoreCase("zombie")?
                                "https://www.app.example/app/www/zombieuserguide_en.html":"https://www.app.example/app/www/userguide_en.html";
                    }
                    Intent serviceLatest = new Intent(this, XsjcWebActivity.class).putExtra("url_key", url);
                    startActivity(serviceLatest);

                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case R.id.enter:
                if (ClickUtils.isFastClick(view, 800))
                    return;
                SoundManager.getInstance(this).playSound(1);
                // A new dialog is built on each tap; it receives the trip, the created type, the
                // style and the raw JSON to do the action-code entry itself.
                Dialog dialog = new GrabActionCodeDialog(this, tripId, mCreatedType,traceStyle,data);
                if (!dialog.isShowing())
                    dialog.show();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(final CampSelectionFinshEvent campSelectionFinshEvent) {
        finish();
    }

    //进入行动成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewGrabTraceGroupJoin(final NewGrabTraceGroupJoinEvent newGrabTraceGroupJoinEvent) {
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here stops the dialog from outliving its window when the page is destroyed
        // before the three-second timer fires.
        if (grabTraceWelcomeDialog != null && grabTraceWelcomeDialog.isShowing()) {
            grabTraceWelcomeDialog.dismiss();
            grabTraceWelcomeDialog = null;
        }
    }

    @Override
    public void onSuccess(String result, String requestPath, int requestId) {
        super.onSuccess(result, requestPath, requestId);
        // Step one of the chain: the parsed trip is handed to getMyTeam, whose response comes back
        // under the teams path.
        if (requestPath.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean tripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            RequestHelper.getInstance().getMyTeam(tripBean, this);
        } else if (requestPath.startsWith("api/mobile/teams")) {
            TeamInfoBean myTeam = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            // A null team ends the chain, so no team info is requested.
            if (myTeam != null) {
                RequestHelper.getInstance().getTraceTeamInfo(tripId, myTeam.getId(), this);
             }
        }else if (requestPath.startsWith(RequestHelper.traceTeamInfoPath)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any code other than 0 leaves labels and list unchanged.
                if (jsonObject.optInt("code") == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if(data!=null) {
                        String des= data.optString("des");
                        groupNumTv.setText(des);
                        // The same description appears twice, the second time followed by the
                        // localized word for group.
                        groupNumTv2.setText(des+" "+getString(R.string.group));
                        if (traceStyle==1) {
                            String fugitives = data.optString("fugitives");
                            List<TraceGroupListBean> traceGroupListBeans=new ArrayList<>();
                            // optString gives "" when the field is missing, and new JSONArray("")
                            // throws. The catch below then leaves the labels already set but the
                            // list untouched.
                            JSONArray jsonArray = new JSONArray(fugitives);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject traceGroupListJson=(JSONObject)jsonArray.get(i);
                                TraceGroupListBean traceGroupListBean=new TraceGroupListBean();
                                traceGroupListBean.setAvatar(traceGroupListJson.optString("image"));
                                traceGroupListBean.setName(traceGroupListJson.optString("name"));
                                traceGroupListBean.setOid(traceGroupListJson.optString("oid"));
                                traceGroupListBeans.add(traceGroupListBean);
                            }
                            // The layout manager and adapter are created on the first successful
                            // response only. Later responses swap the list through setList, so
                            // tracePlayModelType is taken just once, at creation.
                            if(adapter!=null){
                                adapter.setList(traceGroupListBeans);
                            }else{
                                groupListRec.setLayoutManager(new GridLayoutManager(this,3));
                                 adapter=new GrabGroupListAdapter(this,traceGroupListBeans,traceStyle,tracePlayModelType);
                                groupListRec.setAdapter(adapter);
                            }

                        }else if (traceStyle==2) {
                            String tracker = data.optString("tracker");
                            List<TraceGroupListBean> traceGroupListBeans=new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(tracker);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject traceGroupListJson=(JSONObject)jsonArray.get(i);
                                TraceGroupListBean traceGroupListBean=new TraceGroupListBean();
                                traceGroupListBean.setAvatar(traceGroupListJson.optString("image"));
                                traceGroupListBean.setName(traceGroupListJson.optString("name"));
                                traceGroupListBean.setOid(traceGroupListJson.optString("oid"));
                                traceGroupListBeans.add(traceGroupListBean);
                            }

                            if(adapter!=null){
                                adapter.setList(traceGroupListBeans);
                            }else{
                                groupListRec.setLayoutManager(new GridLayoutManager(this,3));
                                adapter=new GrabGroupListAdapter(this,traceGroupListBeans,traceStyle,tracePlayModelType);
                              groupListRec.setAdapter(adapter);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, String requestPath, int requestId) {
        super.onError(response, requestPath, requestId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list whenever the page returns to the foreground, e.g. after the
        // action-code dialog or another page closes.
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing sound and pauses the leave tracker whenever the page leaves the
        // foreground.
        SoundPlayer2.stop();
        PageLeaveTracker.pause();
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);
    }
}
