/*
 * Lists the members of one trip team and handles the server replies to team actions. Each row
 * shows either a member with an avatar and a leader badge, or, for entries with id 0 or -1, an
 * invite button or a button that opens TeamMemberSelectActivity. As a RequestCallback it shows a
 * wait dialog while a request runs and hides it when the request ends. Each successful reply is
 * routed by its URL path to update the list and tell an OnTeamActionListener whether to refresh or
 * update.
 */
package cn.com.elnetor.app.mftg.view.rvadapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.TripInviteShare;

import com.bumptech.glide.Glide;
import com.lihang.ShadowLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

public class TeamAdapter extends ListBaseAdapter<UserInfoBean> implements RequestCallback {

    /**
     * Row index that REMOVE and turnLeaderId replies act on in onSuccess.
     */
    private int mPosition = 0;
    private UserInfoBean mUserInfo;
    private Activity mActivity;
    private OnTeamActionListener mOnTeamActionListener;
    /**
     * Trip and team are handed to the share helper and to TeamMemberSelectActivity; the team also
     * decides which row gets the leader badge.
     */
    private final TripBean mTrip;
    private final TeamInfoBean mMyTeam;
    private TripInviteShare mShareUtil;

    public TeamAdapter(Activity context, TripBean trip, TeamInfoBean mTeam) {
        super(context);
        mActivity = context;
        mTrip = trip;
        mMyTeam = mTeam;
        if (null == mShareUtil) {
            mShareUtil = new TripInviteShare(context);
        }
        // The share helper is bound to this trip and team here, before any invite click can reach
        // it.
        mShareUtil.setTripAndTeam(mTrip, mMyTeam);
    }

    /**
     * A bad network only hides the wait dialog, and only when the context is a BaseActivity; the
     * list is left unchanged.
     */
    @Override
    public void onBadNetwork(String url) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    /**
     * Every branch sets the visibility of the badge, the shadow layout and the icon, because
     * holders are reused and would otherwise keep the previous row's state.
     */
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        UserInfoBean bean = mDataList.get(position);
        TextView name = holder.getView(R.id.tv_player_name);
        ShadowLayout shadowLayout = holder.getView(R.id.shadowLayout);
        CircleImageView avatar = holder.getView(R.id.iv_avatar);
        ImageView otherIv = holder.getView(R.id.otherIv);
        ImageView iv_icon_leader = holder.getView(R.id.iv_icon_leader);
        name.setText(bean.getFirstName());
        // Id 0 marks the invite entry: the member views are hidden and an invite image opens the
        // share popup.
        if (bean.id == 0) {
            iv_icon_leader.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            otherIv.setVisibility(View.VISIBLE);
            otherIv.setImageResource(R.drawable.invite);
            otherIv.setScaleType(ImageView.ScaleType.FIT_XY);
            otherIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mShareUtil) {
                        // The popup mode is 1 for a team flagged as test and 0 otherwise.
                        mShareUtil.showInvitePopup(mMyTeam.isTest() ? 1 : 0);
                    }
                }
            });
        } else if (bean.id == -1) {
            // Id -1 marks the entry whose image opens TeamMemberSelectActivity in multi-select
            // mode.
            iv_icon_leader.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            otherIv.setVisibility(View.VISIBLE);
            otherIv.setImageResource(R.drawable.kick);
            otherIv.setScaleType(ImageView.ScaleType.FIT_XY);
            otherIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //组织踢人
                    Intent intent = new Intent(mContext, TeamMemberSelectActivity.class);
                    // The team, the trip and the multi-select flag travel through the BundleStore
                    // singleton rather than the intent, so they are put before the activity
                    // starts.
                    BundleStore.getInstance().put("bundle.my.team", mMyTeam);
                    BundleStore.getInstance().put("bundle.trip", mTrip);
                    BundleStore.getInstance().put("bundle.is.multi", true);
                    // Only when started from EventDetailAty is the activity launched for a result,
                    // so that screen receives it under request code 5.
                    if (mContext instanceof EventDetailAty) {
                        ((EventDetailAty) mContext).startActivityForResult(intent,5);
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            // Any other id is a real member: the shadow-framed avatar is shown, and the leader
            // badge appears only when the id equals the team's leader id.
            shadowLayout.setVisibility(View.VISIBLE);
            otherIv.setVisibility(View.GONE);
            //显示头像
            iv_icon_leader.setVisibility(mMyTeam.getLeaderId() == bean.getId() ? View.VISIBLE : View.GONE);
            // The avatar path comes from CommonUtil and Glide caches both the original and the
            // transformed image on disk; the default head shows until loading ends.
            Glide.with(mContext).load(CommonUtil.getMainLandImagePath(bean.getAvatar(), null, -1)).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    fitCenter().
                    dontAnimate().
                    placeholder(R.drawable.ic_default_head).
                    into(avatar);
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.item_event_my_team;
    }

    /**
     * Errors, like a bad network, only close the wait dialog.
     */
    @Override
    public void onError(String error, String path, int actionId) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    /**
     * Each request start shows the wait dialog; onSuccess, onError and onBadNetwork hide it.
     */
    @Override
    public void onRequest(String url, boolean started, boolean silent) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showWaitDialog(0);
        }
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }

        // Stripping the base URL leaves a relative path, and the prefix checks below pick a single
        // handler that ends the method.
        String finalUrl = url.replace(RequestHelper.baseUrl, "");
        JSONObject jsObject;
        if (finalUrl.startsWith("api/mobile/account/other")) {
            TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            return;
        }
        if (finalUrl.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                jsObject = new JSONObject(response);
                // A missing errorCode reads as -100, which matches neither handled case, so
                // nothing changes.
                int code = jsObject.optInt("errorCode", -100);
                // Example: with 5 rows and mPosition 1, removal leaves 4 rows and rows 1 to 3 are
                // rebound (start 1, count 3); removing the last row skips the range update.
                if (code == 0) {
                    //删除操作成功
                    getDataList().remove(mPosition);
                    notifyItemRemoved(mPosition);
                    if (mPosition != getDataList().size()) {
                        notifyItemRangeChanged(mPosition, getDataList().size() - mPosition);
                    }
                    if (null != mOnTeamActionListener) {
                        // The pair (false, true) asks the listener to update without refreshing.
                        mOnTeamActionListener.OnTeamAction(false, true);
                    }
                } else if (code == -1) {
                    ToastHelper.showCenterToast(jsObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The row at mPosition is read first; every row's leader field is then cleared, and only
        // that row gets its own id back as text before the whole list is rebound.
        if (finalUrl.startsWith("api/mobile/teams/turnLeaderId/")) {
            UserInfoBean clickBean = getDataList().get(mPosition);
            for (int i = 0; i < getDataList().size(); i++) {
                UserInfoBean xBean = getDataList().get(i);
                xBean.leader = null;
            }
            if (null != mOnTeamActionListener) {
                mOnTeamActionListener.OnTeamAction(false, true);
            }
            // The leader field stores the id as a string, so id 42 becomes "42".
            clickBean.leader = clickBean.id + "";
            notifyDataSetChanged();
            return;
        }
        if (finalUrl.startsWith("api/mobile/teams/action?type=DISMISS")) {
            int code;
            try {
                jsObject = new JSONObject(response);
                // Without a default, optInt gives 0 for a missing errorCode, so that case follows
                // the success path.
                code = jsObject.optInt("errorCode");
                if (code == 0) {
                    ToastHelper.showCenterToast(mContext.getString(R.string.team_dismiss_msg));
                    // On success clear() is called and the listener is asked to refresh; code -2
                    // shows the cannot-dismiss message and also asks for a refresh.
                    clear();
                    if (null != mOnTeamActionListener) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }
                if (code == -2) {
                    ToastHelper.showCenterToast(mContext.getString(R.string.team_action_can_not_dismiss));
                    if (null != mOnTeamActionListener) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (finalUrl.startsWith("api/mobile/teams/action?type=LEAVE")) {
            int code;
            try {
                jsObject = new JSONObject(response);
                code = jsObject.optInt("errorCode");
                // Leaving counts only when the team object holds a non-empty hasMembers list; then
                // the listener is told to refresh and update, and the hosting activity is
                // finished.
                if (code == 0) {
                    if (null != mMyTeam) {
                        if (mMyTeam.hasMembers != null && mMyTeam.hasMembers.size() > 0) {
                            //离开成功后退回主页面
                            if (null != mOnTeamActionListener) {
                                mOnTeamActionListener.OnTeamAction(true, true);
                            }
                            if (null != mActivity) {
                                mActivity.finish();
                            }
                        }
                    }
                }
                if (code == -2) {
                    // Code -2 shows the cannot-leave message and asks the listener to refresh
                    // only.
                    ToastHelper.showCenterToast(mContext.getString(R.string.team_action_can_not_leave));
                    if (null != mOnTeamActionListener) {
                        mOnTeamActionListener.OnTeamAction(true, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnTeamActionListener(OnTeamActionListener listener) {
        this.mOnTeamActionListener = listener;
    }

    /**
     * Callback for team-action results: onSuccess passes (false, true) after a removal or leader
     * change, and (true, false) or (true, true) after a dismiss or leave.
     */
    public interface OnTeamActionListener {
        public void OnTeamAction(boolean isRefresh, boolean isUpdate);
    }
}
