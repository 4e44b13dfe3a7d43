/*
 * Shows the screen a player sees after joining a capture group. It reads the trip id, style (1
 * single target, 2 multi-person), created type and a JSON string from the intent extras, and picks
 * which layout block is visible. A welcome dialog appears only once per trip and user. onSuccess
 * drives a three-step request chain: the trip detail response triggers the team request, and the
 * team response triggers the trace-team-info request. That last response fills either the single
 * avatar, name and oid views or a three-column grid of group members. The chain restarts on every
 * onResume and on each NewTraceGroupJoinEvent, while a CampSelectionFinshEvent closes the screen.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.XsjcWebActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.dialog.ActionCodeDialog;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabGroupListAdapter;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTraceWelcomeDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewTraceGroupJoinEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.PageLeaveTracker;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//登录抓捕组后的界面
public class GroupListActivity extends BaseActivity implements View.OnClickListener {

private CircleImageView avatar;
private TextView nickName,oidTv;
private LinearLayout cancelLl,xsjc_ll;
private RelativeLayout enter,fugitiveRl,groupNumRl;//groupNumRl为多人抓捕样式，fugitiveRl为单人抓捕样式
private TextView enterTv,groupNumTv,groupNumTv2; //groupNumTv,groupNumTv2在多人抓捕样式下的textview
private int traceStyle,mCreatedType; //traceStyle  1表示单人抓捕  2表示多人抓捕
/**
 * tracePlayModelType is read from data in initView, on the first visit and on later visits, and is
 * passed to the welcome dialog and the adapter.
 */
private String data,tracePlayModelType;
/**
 * Trip id from the extras, 0 when no extras were passed; it keys the once-only welcome flag and
 * every request in the chain.
 */
private long tripId;
/**
 * Created on the first multi-person response; later responses only replace its list.
 */
private GrabGroupListAdapter adapter;
private RecyclerView groupListRec;
/**
 * Kept so the delayed auto-dismiss and onDestroy can close it; set back to null once dismissed.
 */
private GrabTraceWelcomeDialog grabTraceWelcomeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_layout);
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.main_black).init();
        // Registration here is paired with unregistration in onDestroy, so both subscriber methods
        // below stay live for the whole lifetime of the screen.
        EventBus.getDefault().register(this);
        avatar = findViewById(R.id.avatar);
        nickName = findViewById(R.id.nickName);
        oidTv = findViewById(R.id.oidTv);
        groupListRec = findViewById(R.id.groupListRec);
        cancelLl = findViewById(R.id.cancelLl);
        xsjc_ll = findViewById(R.id.xsjc_ll);
        enterTv = findViewById(R.id.enterTv);
        groupNumTv = findViewById(R.id.groupNumTv);
        groupNumTv2 = findViewById(R.id.groupNumTv2);
        groupNumRl = findViewById(R.id.groupNumRl);
        fugitiveRl = findViewById(R.id.fugitiveRl);
        enter = findViewById(R.id.enter);
        cancelLl.setOnClickListener(this);
        xsjc_ll.setOnClickListener(this);
        enter.setOnClickListener(this);
        // Without extras, tripId stays 0, both ints stay 0 so neither layout branch in initView
        // runs, and data stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            traceStyle = bundle.getInt("traceStyle");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");
        }
        initView();
    }


    private void initView(){
        // Any style other than 1 or 2 leaves the three blocks as the layout XML defines them.
        if (traceStyle==1){//单人
            fugitiveRl.setVisibility(View.VISIBLE);
            groupNumRl.setVisibility(View.GONE);
            groupListRec.setVisibility(View.GONE);
        }else if (traceStyle==2){//多人  2标识多人
            fugitiveRl.setVisibility(View.GONE);
            groupNumRl.setVisibility(View.VISIBLE);
            groupListRec.setVisibility(View.VISIBLE);
        }
        // One boolean per trip and user pair; trip 42 and user 7 give the key "42_7", and once it
        // is true the welcome dialog is not shown again for that pair.
        SPUtils first_rardar = SPUtils.getInstance("FIRST_RARDAR");
        boolean first = first_rardar.getBoolean(tripId + "_" + UserInfoBean.getMyInfo().getId(), false);
        if (!first) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                tracePlayModelType = jsonObject.optString("tracePlayModelType");
                grabTraceWelcomeDialog = new GrabTraceWelcomeDialog(this,traceStyle,tracePlayModelType);
                grabTraceWelcomeDialog.setCancelable(true);
                grabTraceWelcomeDialog.setCanceledOnTouchOutside(true);
                grabTraceWelcomeDialog.show();
                // The flag is stored only after the dialog has been shown; a parse failure jumps
                // to the catch before this line, so the dialog is tried again on the next visit.
                first_rardar.put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                // Closes the welcome dialog after 3000 ms unless the user already closed it; the
                // null and isShowing checks cover both that case and the dialog being cleared in
                // onDestroy.
                enter.postDelayed(() -> {
                    if (grabTraceWelcomeDialog!=null&&grabTraceWelcomeDialog.isShowing()){
                        grabTraceWelcomeDialog.dismiss();
                        grabTraceWelcomeDialog = null;
                    }
                }, 3000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (data != null) {
            try {
                tracePlayModelType = new JSONObject(data).optString("tracePlayModelType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts the request chain; onResume starts it again, so on first launch the chain runs
        // twice.
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelLl:
                // ClickUtils decides, with an 800 ms window, whether this tap repeats the last one
                // and should be ignored.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                finish();
                break;
            case R.id.xsjc_ll:
                // The guide page language follows LocaleUtils.isChinese.
                String url = LocaleUtils.isChinese() ?
                        "https://www.app-guide.example/app/www/userguide.html"
                        : "https://www.app-guide.example/app/www/userguide_en.html";
                startActivity(new Intent(this, XsjcWebActivity.class).putExtra("url_key", url));
                break;
            case R.id.enter:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                // The action-code dialog gets the trip id, both type ints and the raw data string
                // from the extras.
                Dialog actionCodeDialog = new ActionCodeDialog(this,tripId,mCreatedType,traceStyle,data);
                if (!actionCodeDialog.isShowing()){
                    actionCodeDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the dialog window from outliving the activity.
        if (grabTraceWelcomeDialog!=null&&grabTraceWelcomeDialog.isShowing()){
            grabTraceWelcomeDialog.dismiss();
            grabTraceWelcomeDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundPlayer2.stop();
        PageLeaveTracker.onLeave();
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);
    }

    @Override
    public void onSuccess(String response, String path, int actionId) {
        super.onSuccess(response, path, actionId);
        // Responses are told apart by path prefix, and each branch issues the next request, so
        // they arrive in the order trip detail, team, trace team info.
        if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean tripBean = TasktourApplication.getGson().fromJson(response, TripBean.class);
            RequestHelper.getInstance().getMyTeam(tripBean, this);
        }else if (path.startsWith("api/mobile/teams")){
            TeamInfoBean mTeam = TasktourApplication.getGson().fromJson(response, TeamInfoBean.class);
            // Without a team the chain stops and the views keep their previous content.
            if (mTeam!=null){
                RequestHelper.getInstance().getTraceTeamInfo(tripId,mTeam.getId(), this);
            }
        }else if (path.startsWith(RequestHelper.traceTeamInfoPath)){
            // Only code 0 with a non-null data object updates the views; any JSONException is
            // logged and leaves them unchanged.
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code2 = jsonObject.optInt("code");
                if (code2==0){
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data!=null){
                        if (traceStyle==1){//展示单个抓捕员的样式
                            // fugitives holds a JSON array as text and only its first entry is
                            // shown; an empty array makes get(0) throw JSONException, which the
                            // catch below absorbs.
                            String fugitives = data.optString("fugitives");
                            JSONArray jsonArray = new JSONArray(fugitives);
                            JSONObject jsonObject1 = (JSONObject)jsonArray.get(0);
                            String image = CommonUtil.getMainLandImagePath(jsonObject1.optString("image"), null, -1);
                            Glide.with(this).asBitmap()
                                    .load(image)
                                    .placeholder(R.drawable.ic_default_head)
                                    .error(R.drawable.ic_default_head)
                                    .into(avatar);
                            nickName.setText(jsonObject1.optString("name"));
                            oidTv.setText(jsonObject1.optString("oid"));
                            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                        }else if (traceStyle==2){//多人的样式
                            String des = data.optString("des");
                            groupNumTv.setText(des);
                            // For a des of "A" the two views show "A" and "A" followed by a space
                            // and the group string.
                            groupNumTv2.setText(des+" "+getString(R.string.group));//"组"
                            String tracker = data.optString("tracker");
                            JSONArray jsonArray = new JSONArray(tracker);
                            List<TraceGroupListBean> list = new ArrayList<>();
                            // Each tracker entry becomes one bean holding its image, name and oid,
                            // in array order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                                TraceGroupListBean traceGroupListBean = new TraceGroupListBean();
                                traceGroupListBean.setAvatar(jsonObject1.optString("image"));
                                traceGroupListBean.setName(jsonObject1.optString("name"));
                                traceGroupListBean.setOid(jsonObject1.optString("oid"));
                                list.add(traceGroupListBean);
                            }
                            // The adapter and its three-column grid are set up once; later
                            // refreshes only swap the list.
                            if (adapter!=null){
                                adapter.setList(list);
                            }else{
                                groupListRec.setLayoutManager(new GridLayoutManager(this,3));
                                adapter = new GrabGroupListAdapter(this,list,traceStyle,tracePlayModelType);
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
    public void onError(String errorMessage, String path, int actionId) {
        super.onError(errorMessage, path, actionId);
    }

    /**
     * Closes this screen on any camp-selection-finished event; the event's value is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(final CampSelectionFinshEvent value) {
        finish();

    }

    /**
     * Another player joined, so the whole chain reruns to refresh the member grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTraceGroupJoin(final NewTraceGroupJoinEvent value) {
        RequestHelper.getInstance().getTripDetail(tripId, this);
    }
}
