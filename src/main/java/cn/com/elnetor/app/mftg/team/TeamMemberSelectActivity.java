/*
 * Lets the user pick members of a team either to remove several at once or to hand leadership to
 * one. onCreate reads the team, trip and mode flag from BundleStore, cancels when the team has no
 * members, and builds a selectable row for each member other than the current user. The list
 * adapter draws the rows and changes the selection flags on tap. submitSelection gathers the
 * chosen members and sends a REMOVE request or a turnLeaderId request. On success onSuccess
 * updates the team in BundleStore and returns its store key as the activity result.
 */
package cn.com.elnetor.app.mftg.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.RequestHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.BorderCircleTransform;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberSelectActivity extends BaseActivity {

    private TeamInfoBean team;
    private TripBean trip;
    /**
     * One entry per member except the current user; the adapter and submitSelection both work on
     * the selection flags kept here.
     */
    private ArrayList<SelectableMember> items = new ArrayList<>();
    /**
     * Rebuilt on each submit and kept so that a successful REMOVE can drop exactly these users
     * from team.hasMembers.
     */
    private List<UserInfoBean> selectedMembers=new ArrayList<>();
    /**
     * Set just before the leader transfer request and read in onSuccess to record the new leader.
     */
    private UserInfoBean pendingLeader;
    private ListView listView;
    private MemberListAdapter adapter;
    /**
     * True removes several members; false transfers leadership to a single member.
     */
    private boolean is_multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teammember);
        ImmersionBar.with(this)
                .transparentNavigationBar()
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
        team = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        trip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        // Unboxing requires a Boolean under "bundle.is.multi"; a missing value throws
        // NullPointerException here.
        is_multi = (boolean) BundleStore.getInstance().get("bundle.is.multi");
        // A missing team or an empty member list cancels the screen.
        if (team == null || team.hasMembers == null || team.hasMembers.size() == 0) {
            ToastHelper.showCenterToast(getString(R.string.team_not_people_or_not_exist));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        for (UserInfoBean userInfo : team.hasMembers) {
            // The current user is matched by id and left out, e.g. a team of 3 that includes them
            // gives 2 rows.
            if (userInfo.getId().equals(UserInfoBean.getMyInfo().getId())) {
                continue;
            }
            SelectableMember temp = new SelectableMember();
            temp.member = userInfo;
            temp.selected = false;
            items.add(temp);
        }

        TextView confirmBtn = findViewById(R.id.btn_confirm);
        BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_invite_friend_topbar);
        // The mode sets the title and button text; the adapter uses the same flag for the check
        // icon and tap behaviour.
        if (is_multi) {
            topView.setTitleText(getString(R.string.kick_members));
            confirmBtn.setText(R.string.kicked);
        } else {
            topView.setTitleText(getString(R.string.team_transfer_leader));
            confirmBtn.setText(R.string.transfer_to);
        }
        topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        listView = (ListView) findViewById(R.id.data_list);
        adapter = new MemberListAdapter();
        listView.setAdapter(adapter);
    }

    private void submitSelection() {
        // Selection lives only in the item flags, so the list is rebuilt from them on every press.
        selectedMembers.clear();
        for (SelectableMember member: items) {
            if(member.selected){
                selectedMembers.add(member.member);
            }
        }
        if (is_multi) {   //移除队员
            List<Long> members_id=new ArrayList<>();
            // Removal needs at least one member; ids are sent in list order.
            if(selectedMembers.size()==0){
                ToastHelper.showCenterToast(getString(R.string.team_pls_remove_people));
                return;
            }
            for(UserInfoBean member:selectedMembers){
               members_id.add(member.getId());
            }
            RequestHelper.getInstance().teamActionForUsers("REMOVE", team, trip, members_id, this);
        } else {  //转让队长
            UserInfoBean selectedMember = null;
            // In single mode the tap handler keeps at most one flag set, so the first selected
            // member is the only one.
            if (selectedMembers.size() == 0) {
                ToastHelper.showCenterToast(getString(R.string.team_pls_transfer_leader));
            } else {
                selectedMember = selectedMembers.get(0);
            }
            if (selectedMember != null) {
                StringBuilder sb = new StringBuilder();
                // The path carries team id then user id, e.g. team 12 and user 34 give
                // api/mobile/teams/turnLeaderId/12/34; onSuccess matches the same prefix.
                sb.append("api/mobile/teams/turnLeaderId/")
                        .append(team.getId()).append("/").append(selectedMember.getId()); //teamid,userId

                pendingLeader = selectedMember;
                RequestHelper.getInstance().requestWithJsonHeaders(0, sb.toString(), this);
            } else {
                ToastHelper.showCenterToast(getString(R.string.team_pls_transfer_leader));
            }
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        // Only the base handling runs, so a failed request leaves the screen open with the
        // selection kept.
        super.onError(error, path, actionId);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                //errorCode=0：成功
                JSONObject jsonObject = new JSONObject(result);
                // A reply without errorCode counts as success.
                int errorCode = jsonObject.optInt("errorCode", 0);
                String msg = jsonObject.optString("message", "");
                if (errorCode == 0) {
                    ToastHelper.showCenterToast(getString(R.string.team_remove_people_success));
                    // selectedMembers holds the very objects taken from team.hasMembers, so
                    // removeAll finds and drops them.
                    team.hasMembers.removeAll(selectedMembers);
                    // The changed team goes back under the key it was read from, and the result
                    // carries that key for the caller.
                    BundleStore.getInstance().put("bundle.my.team", team);
                    Intent data = new Intent();
                    data.putExtra("data", "bundle.my.team");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastHelper.showCenterToast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/teams/turnLeaderId/")) {
            // If the reply cannot be parsed, errorCode stays 0 and the transfer is treated as
            // successful.
            int errorCode = 0;
            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                errorCode = jsonObject.optInt("errorCode", 0);
                msg = jsonObject.optString("message", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (errorCode != 0) {
                ToastHelper.showCenterToast(msg);
                return;
            }
            ToastHelper.showCenterToast(getString(R.string.team_transfer_leader_success));
            // The new leader is the member chosen at submit, kept in pendingLeader.
            team.setLeaderId(pendingLeader.getId());
            // Stored under the key onCreate read it from, so the caller finds the updated leader
            // there.
            BundleStore.getInstance().put("bundle.my.team", team);
            Intent data = new Intent();
            data.putExtra("data", "bundle.my.team");
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class MemberListAdapter extends BaseAdapter {


        @Override
        public SelectableMember getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View itemView, ViewGroup viewGroup) {
            final SelectableMember item = getItem(position);
            ViewHolder holder;

            // Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up the
            // child views again.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.item_team_member, viewGroup, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) itemView.findViewById(R.id.iv_invite_avatar);
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_invite_friend);
                holder.checkBox = (ImageView) itemView.findViewById(R.id.cb_invite);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            // Multi mode uses the multi-select icon and single mode the single-select one;
            // setSelected below picks the icon's state.
            if (is_multi) {
                holder.checkBox.setImageResource(R.drawable.selector_invite_friend);
            } else {
                holder.checkBox.setImageResource(R.drawable.selector_single_select);
            }

            try {
                Glide.with(TeamMemberSelectActivity.this)
                        .load(CommonUtil.getMainLandImagePath(item.member.avatar, null, -1))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).fitCenter()
                        .transform(new BorderCircleTransform(TeamMemberSelectActivity.this, 2, getResources().getColor(R.color.white)))
                        .placeholder(R.drawable.ic_default_head)
                        .into(holder.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.nameText.setText(item.member.firstName);
            if (item.selected) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }


            // The listener is set again on every bind so it refers to the item shown in the
            // recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected row clears it in both modes; in single mode, selecting a
                    // row first clears all others so at most one stays selected.
                    if (item.selected) {
                        item.selected = false;
                    } else {
                        if (!is_multi) {
                            for (SelectableMember itemTemp : items) {
                                itemTemp.selected = false;
                            }
                        }
                        item.selected = true;
                    }
                    // All rows are redrawn because selecting in single mode can clear flags on
                    // other rows.
                    adapter.notifyDataSetChanged();
                }
            });

            return itemView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView avatar;
            ImageView checkBox;

        }
    }

    /**
     * Pairs a team member with the selection flag the adapter changes and submitSelection reads.
     */
    class SelectableMember {
        UserInfoBean member;
        boolean selected;
    }
}
