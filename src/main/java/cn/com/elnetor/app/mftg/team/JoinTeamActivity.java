/*
 * Shows the members of a team found by its description code and joins or creates that team when
 * the user confirms. onCreate reads the code, trip and team type from BundleStore and, unless the
 * code is empty, asks for the users behind the code. That reply sets leaderId and teamId and fills
 * a three-column member grid. Confirm reloads the trip, rejects finished or full trips, and then
 * either calls createTeamByDescription directly or first loads the team to check its size. The
 * create reply sets the activity result, passing the team through BundleStore under a key.
 */
package cn.com.elnetor.app.mftg.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.BorderCircleTransform;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.rvadapter.SuperViewHolder;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import store.BundleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamActivity extends BaseActivity {

    private TripBean trip;
    /**
     * Defaults to 0 when the store holds no type; only type 0 also gets the trip capacity check on
     * confirm.
     */
    private int teamType;
    /**
     * The code shown in the header and sent with the users lookup and every create request.
     */
    private String teamDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        teamDesc = (String) BundleStore.getInstance().get("bundle.team.desc");
        trip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        Integer tempType = (Integer) BundleStore.getInstance().get("bundle.team.type");
        // The stored value is an Integer that may be null, so it is tested before unboxing into
        // the int field.
        if (tempType == null) {
            teamType = 0;
        } else {
            teamType = tempType;
        }
        // An empty code cancels before any view is bound or request sent.
        if (StringUtils.isEmpty(teamDesc)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The grid is filled only when this reply arrives in onSuccess.
        RequestHelper.getInstance().getUsersByDescription(teamDesc, trip, teamType, this);

        TextView num = findViewById(R.id.team_number);
        num.setText(teamDesc);

        TextView confirmBtn = findViewById(R.id.btn_confirm);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reloads the trip by id; the reply replaces trip, so the checks that
                // follow use fresh data.
                RequestHelper.getInstance().getTripDetailByCode(trip.getId() + "", JoinTeamActivity.this);
            }
        });
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // Every failed request, whatever its path, shows the same toast, and the join flow stops
        // there.
        ToastHelper.showCenterToast(getString(R.string.request_fail));
    }

    /**
     * Set only by the usersByDescription reply; if confirm is pressed before it arrives they are
     * null and the team is created directly.
     */
    private Long leaderId;
    private Long teamId;

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // The plain "api/mobile/teams" branch comes last because the create and usersByDescription
        // paths also start with that prefix and would otherwise land in it.
        if (path.startsWith("api/mobile/teams/createTeamByTeamDescription")) {
            if (trip == null) return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The default here is 1, so a reply without errorCode counts as joined. Code 1
                // returns RESULT_OK with the team's store key, 0 shows the message and returns
                // RESULT_OK without data, and any other code shows the message and stays.
                int errorCode = jsonObject.optInt("errorCode", 1);
                String msg = jsonObject.optString("message", "");
                if (errorCode == 1) {
                    Intent data = new Intent();
                    TeamInfoBean temp = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                    if (temp != null) {
                        // The caller gets only the key "bundle.my.team" in the Intent and reads
                        // the team from BundleStore with it.
                        BundleStore.getInstance().put("bundle.my.team", temp);
                        data.putExtra("data", "bundle.my.team");
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else if (errorCode == 0) {
                    ToastHelper.showCenterToast(msg);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastHelper.showCenterToast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/teams/usersByDescription")) {
            List<UserInfoBean> userInfos = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Missing fields become 0, which the later checks treat the same as null.
                leaderId = jsonObject.optLong("leaderId", 0l);
                teamId = jsonObject.optLong("teamId", 0l);
                JSONArray array = jsonObject.optJSONArray("users");
                // Without a users array the grid is shown empty; if an element fails to parse, the
                // users read before it are still shown because the grid is built after the catch.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        UserInfoBean tempUser = TasktourApplication.getGson().fromJson(temp.toString(), UserInfoBean.class);
                        if (tempUser != null) {
                            userInfos.add(tempUser);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Three members per row.
            GridLayoutManager layoutManager = new GridLayoutManager(JoinTeamActivity.this, 3);
            RecyclerView memberList = (RecyclerView) findViewById(R.id.member_list);
            memberList.setLayoutManager(layoutManager);
            MemberAdapter adapter = new MemberAdapter(userInfos);
            memberList.setAdapter(adapter);
        } else if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            trip = TasktourApplication.getGson().fromJson(result, TripBean.class);
            if (trip.isFinish()) {
                ToastHelper.showCenterToast(getString(R.string.trip_has_already_finished));
                return;
            }
            // Only type 0 is checked against trip capacity, e.g. maxPeople 20 with 20 joins shows
            // the full toast and stops.
            if (teamType == 0 && trip.getMaxPeople() <= trip.getCountJoins()) {
                ToastHelper.showCenterToast(getString(R.string.trip_has_alread_full));
                return;
            }

            // Without a leader id or a team id the team is created directly; with both, the team
            // is loaded first so its size can be checked.
            if (leaderId == null || leaderId == 0) {  //leaderId这个字段可能为空
                RequestHelper.getInstance().createTeamByDescription(teamDesc, trip, teamType, this);
            } else {


                if (teamId == null || teamId == 0) {
                    RequestHelper.getInstance().createTeamByDescription(teamDesc, trip, teamType, this);
                } else {
                    RequestHelper.getInstance().getTeam(trip, teamId, this);
                }

            }

        } else if (path.startsWith("api/mobile/teams")) { //查找信息成功，加入队伍前需要先判断人数，队伍超员直接提示队伍不允许超员
            // The team counts as full when its member count reaches the trip's team maximum, e.g.
            // 4 members with a maximum of 4; a missing team or member list goes straight on to
            // create.
            TeamInfoBean team = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (team != null) {
                int maxPeople = trip.getTeamMaxpeople();
                List<UserInfoBean> users = team.hasMembers;
                if (users != null && users.size() >= maxPeople) {
                    ToastHelper.showCenterToast(getString(R.string.team_full_msg));
                    return;
                }
            }
            RequestHelper.getInstance().createTeamByDescription(teamDesc, trip, teamType, this);
        }
    }

    class MemberAdapter extends RecyclerView.Adapter<SuperViewHolder> {
        private List<UserInfoBean> members = new ArrayList<>();

        /**
         * Members are copied into the adapter's own list, so sorting does not reorder the caller's
         * list.
         */
        public MemberAdapter(List<UserInfoBean> users) {
            members.addAll(users);

            if (members != null) {
                // Moves the member whose id equals leaderId ahead of the others and null entries
                // to the front; every other pair compares as equal.
                Collections.sort(members, new Comparator<UserInfoBean>() {
                    @Override
                    public int compare(UserInfoBean o1, UserInfoBean o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        } else if (o1 == null) {
                            return -1;
                        } else if (o2 == null) {
                            return 1;
                        } else {
                            if (o1.id.equals(leaderId)) {
                                return -1;
                            } else if (o2.id.equals(leaderId)) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onBindViewHolder(final SuperViewHolder holder, int position) {
            final UserInfoBean item = members.get(position);
            final TextView userNameTV = (TextView) holder.getView(R.id.tv_player_name);
            final ImageView memberAvatar = (ImageView) holder.getView(R.id.iv_avatar);
            final ImageView crownIcon = (ImageView) holder.getView(R.id.iv_icon_leader);

            userNameTV.setText(item.getFirstName());
            // With no leader id, null or 0, every member shows the crown; otherwise only the
            // member with the leader's id does.
            if (leaderId == null || leaderId == 0) {                                //leaderId这个字段可能为空
                crownIcon.setVisibility(View.VISIBLE);
            } else {
                if (leaderId.equals(item.getId())) {
                    crownIcon.setVisibility(View.VISIBLE);
                } else {
                    crownIcon.setVisibility(View.GONE);
                }
            }

            try {
                // Each avatar is loaded as a circle with a 2-width white border, with the default
                // head shown until it loads; errors are caught so one bad image does not break
                // binding.
                Glide.with(JoinTeamActivity.this)
                        .load(CommonUtil.getMainLandImagePath(item.getAvatar(), null, -1))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).fitCenter()
                        .transform(new BorderCircleTransform(JoinTeamActivity.this, 2, getResources().getColor(R.color.white)))
                        .placeholder(R.drawable.ic_default_head)
                        .into(memberAvatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached; RecyclerView
            // attaches it itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_my_team, parent, false);
            return new SuperViewHolder(view);
        }
    }
}
