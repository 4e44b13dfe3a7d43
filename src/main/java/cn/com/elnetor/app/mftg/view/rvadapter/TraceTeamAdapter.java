/*
 * Lists trace-event team entries, each row showing a name and an avatar, and reacts to the replies
 * of team requests. The type given at construction picks the avatar source: types 1 and 2 load the
 * entry's remote avatar, and any other type uses a local default head. As a RequestCallback it
 * toggles a wait dialog around each request. Successful replies are routed by URL path to remove a
 * row, rebind after a leader change, or clear the list after a dismiss, and each of these informs
 * an OnTeamActionListener.
 */
package cn.com.elnetor.app.mftg.view.rvadapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TraceTeamViewBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

public class TraceTeamAdapter extends ListBaseAdapter<TraceTeamViewBean> implements RequestCallback {
    private int type;
    /**
     * Row index that REMOVE and turnLeaderId replies act on in onSuccess.
     */
    private int mPosition = 0;
    private OnTeamActionListener mOnTeamActionListener;
    private final List<TraceTeamViewBean> mMyTeam;

    public TraceTeamAdapter(Context context, List<TraceTeamViewBean> mTeam, int type) {
        super(context);
        mMyTeam = mTeam;
        this.type = type;
    }

    /**
     * A bad network only closes the wait dialog, and only when the context is a BaseActivity.
     */
    @Override
    public void onBadNetwork(String url) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TraceTeamViewBean traceTeamViewBean = mDataList.get(position);
        TextView name = holder.getView(R.id.tv_player_name);
        ImageView avatar = holder.getView(R.id.iv_avatar);
        name.setText(traceTeamViewBean.getName());
        // Types 1 and 2 decode the remote avatar as a Bitmap with the default head as placeholder;
        // every other type passes the default head resource to CommonUtil.showLocalCircleImage.
        if (type == 1 || type == 2) {
            Glide.with(mContext).asBitmap().load(CommonUtil.getMainLandImagePath(traceTeamViewBean.getAvatar(), null, -1)).
                    placeholder(R.drawable.ic_default_head).
                    into(avatar);
        } else {
            CommonUtil.showLocalCircleImage(mContext, avatar, R.drawable.ic_default_head);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trace_event_my_team;
    }

    /**
     * Errors also only close the wait dialog.
     */
    @Override
    public void onError(String url, String error, int errorCode) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
    }

    /**
     * The wait dialog opens on every request start; onSuccess, onError and onBadNetwork close it.
     */
    @Override
    public void onRequest(String url, boolean isCached, boolean isMock) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showWaitDialog(0);
        }
    }

    @Override
    public void onSuccess(String response, String url, int isCacheNetwork) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideWaitDialog();
        }
        // The base URL is stripped, and the remaining path prefix picks one handler.
        String finalUrl = url.replace(RequestHelper.baseUrl, "");
        JSONObject jsObject;
        if (finalUrl.startsWith("api/mobile/account/other")) {
            TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
            return;
        }
        if (finalUrl.startsWith("api/mobile/teams/action?type=REMOVE&id=")) {
            try {
                jsObject = new JSONObject(response);
                // A missing errorCode reads as -100 and leaves the list untouched.
                int code = jsObject.optInt("errorCode", -100);
                // Example: with 3 rows and mPosition 0, removal leaves 2 rows and rows 0 to 1 are
                // rebound; removing the last row skips the range update.
                if (code == 0) {
                    //删除操作成功
                    getDataList().remove(mPosition);
                    notifyItemRemoved(mPosition);
                    if (mPosition != getDataList().size()) {
                        notifyItemRangeChanged(mPosition, getDataList().size() - mPosition);
                    }
                    if (null != mOnTeamActionListener) {
                        mOnTeamActionListener.OnTeamAction(false, true);
                    }
                } else if (code == -1) {
                    // Code -1 shows the message text from the reply.
                    ToastHelper.showCenterToast(jsObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // A leader change tells the listener to update with (false, true) and rebinds every row.
        if (finalUrl.startsWith("api/mobile/teams/turnLeaderId/")) {
            TraceTeamViewBean clickBean = getDataList().get(mPosition);
            for (int i = 0; i < getDataList().size(); i++) {
                TraceTeamViewBean xBean = getDataList().get(i);
            }
            if (null != mOnTeamActionListener) {
                mOnTeamActionListener.OnTeamAction(false, true);
            }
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
                    // shows the cannot-dismiss message and asks for the same refresh.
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
        }
    }

    public void setOnTeamActionListener(OnTeamActionListener listener) {
        this.mOnTeamActionListener = listener;
    }

    /**
     * Receives team-action results: (false, true) after a removal or leader change, and (true,
     * false) after a dismiss reply of 0 or -2.
     */
    public interface OnTeamActionListener {
        void OnTeamAction(boolean update, boolean refresh);
    }
}
