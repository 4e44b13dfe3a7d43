/*
 * Lists the fugitives of the current trace-team trip and lets the user lock one of them or clear
 * the existing lock. getData requests the team trip summary. The shared listener parses it,
 * rebuilds the adapter when the fugitive list is non-empty, and posts the summary on EventBus.
 * Tapping a row first checks locally stored jammer records for that user with an unexpired
 * hide-over time. If none blocks it, a status-0 row sends a lock request and refetches the list on
 * success. The clear button sends a clear request for traceLockTracker, which setParameters must
 * supply before init so the button's initial visibility is right.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LockListFragment extends BaseGameFragment {
    private ListView listView;
    private LockListAdapter adapter;
    private List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList;
    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     * User id of the fugitive currently locked; 0 means none. init reads it to show or hide the
     * clear button, a row tap overwrites it, and the clear request sends it.
     */
    private long traceLockTracker;
    private TextView cacel;

    private TextView clear_lock_tv;

    /**
     * Filled by setParameters from its second parameter. The row click handler reads a local
     * hideOver taken from the database record, not this field.
     */
    private UseJammerEvent useJammerEvent;
    private String hideOver;
    private int jammerUserId;

    public LockListFragment() {
        GAME_VIEW_TAG = "lock_list";
    }

    public static LockListFragment newInstance() {
        LockListFragment fragment = new LockListFragment();
        return fragment;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }

        if (getTrip() != null && getMyTeam() != null) {
            //车手列表(团队) 请求
            RequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    /**
     * Lets the base class handle back first. Otherwise it asks the listener to remove this view by
     * its tag. It returns false only when the base did not handle it and there is no listener.
     */
    @Override
    public boolean handleBack() {
        if (!super.handleBack()) {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lock_list, container, false);
        clear_lock_tv = rootView.findViewById(R.id.clear_lock_tv);
        listView = (ListView) rootView.findViewById(R.id.listView);
        cacel = (TextView) rootView.findViewById(R.id.cancel);
        // The clear button starts visible only when setParameters passed a non-zero locked user
        // id.
        if (traceLockTracker == 0) {
            clear_lock_tv.setVisibility(View.GONE);
        } else {
            clear_lock_tv.setVisibility(View.VISIBLE);
        }

        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });

        clear_lock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTrip() == null || getMyTeam() == null) {
                    return;
                }
                // The clear request passes 2 along with the stored id. Its reply arrives in the
                // shared listener under the trace-lock-tracker URL.
                RequestHelper.getInstance().lockTracker(getTrip(), getMyTeam(), 2, traceLockTracker, listener);
            }
        });

        return rootView;
    }

    /**
     * Shared callback for the summary and clear-lock requests, told apart by URL prefix. The
     * bad-network, error and request hooks do nothing, so a failed request leaves the list and the
     * buttons as they were.
     */
    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String error, String url, int actionId) {
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String json, String url, int actionId) {
            if (url.startsWith("api/mobile/trace-team-trip-summary")) {
                {
                    LogUtils.e(json);

                    Gson gson = new Gson();
                    myTraceTeamTrip = gson.fromJson(json, TraceTeamTripSummary.class);

                    // A code of 0 means success. The summary is still posted on EventBus below
                    // whatever the code is, so subscribers also get failed responses.
                    if (myTraceTeamTrip.getCode() == 0) {
                        TraceTeamTripSummary.DataBean data = myTraceTeamTrip.getData();

                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();

                        // The adapter is replaced only for a non-empty list. An empty or missing
                        // list keeps the previous adapter and its rows, and before the first
                        // success the list has no adapter at all.
                        if (fugitives != null && fugitives.size() > 0) {
                            fugitivesBeanList = fugitives;
                            adapter = new LockListAdapter();
                            listView.setAdapter(adapter);
                        }
                    }

                    EventBus.getDefault().post(new TraceTeamTripSummaryEventBus(myTraceTeamTrip));
                }
            } else if (url.startsWith("api/mobile/trace-lock-tracker")) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    // After a successful clear, the clear button hides and the list is refetched
                    // so statuses and lock counts update.
                    if (code == 0) {
                        // 请求列表
                        //车手列表(团队) 请求
                        clear_lock_tv.setVisibility(View.GONE);
                        ToastHelper.showCenterToast(getString(R.string.pls_locked_success));
                        RequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void updateMyLocation(LatLng location) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads fugitivesBeanList directly. It is only built after that list is set from a non-empty
     * response, so getCount always has a list. getItemId is always 0, so ids cannot tell rows
     * apart.
     */
    private class LockListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fugitivesBeanList.size();
        }

        @Override
        public TraceTeamTripSummary.DataBean.FugitivesBean getItem(int position) {
            return fugitivesBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: a new row is inflated and its views cached in the tag once,
            // and recycled rows reuse the cached views.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lock_list_item, parent, false);
                holder = new ViewHolder();
                holder.rootView = (CardView) convertView.findViewById(R.id.rootView);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.escapeId = (TextView) convertView.findViewById(R.id.escapeId);
                holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
                holder.locked_num_tv = convertView.findViewById(R.id.locked_num_tv);
                holder.escape_state_rl = convertView.findViewById(R.id.escape_state_rl);
                holder.escape_state_tv = convertView.findViewById(R.id.escape_state_tv);
                holder.view_line = convertView.findViewById(R.id.view_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TraceTeamTripSummary.DataBean.FugitivesBean item = getItem(position);
            int status = item.getStatus();   // 0 可锁定 1 拦截(不让锁), 2 逃逸(不让锁)

            holder.escapeId.setText(getString(R.string.to_escape) + "ID" + item.getUserId());   // 逃犯的id
            holder.nickName.setText(item.getName());

            // Each status branch sets the visibility of all three status views, because a recycled
            // row may carry another status's settings. A status outside 0–2 runs no branch and
            // keeps whatever the recycled row had.
            if (status == 0) {
                //status = 0 ： 可锁定  默认头像
                Glide.with(mActivity).asBitmap()
                        .load(R.drawable.ic_default_head)
                        .into(holder.avatar);
                holder.locked_num_tv.setVisibility(View.VISIBLE);
                // Builds the lock-count text as by + count + people + locking, for example by + 3
                // + people + locking.
                holder.locked_num_tv.setText(getString(R.string.by)+ item.getCountLocks()+getString(R.string.people)+getString(R.string.locking));
                holder.view_line.setVisibility(View.GONE);
                holder.escape_state_rl.setVisibility(View.GONE);
                holder.escape_state_tv.setVisibility(View.GONE);
            } else if (status == 1) {
                //status = 1 : 已拦截  1 拦截(不让锁)
                Glide.with(mActivity).asBitmap()
                        .load(CommonUtil.getMainLandImagePath(item.getImage(), null, 0))
                        .into(holder.avatar);
                holder.locked_num_tv.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.VISIBLE);
                holder.escape_state_rl.setVisibility(View.VISIBLE);
                holder.escape_state_tv.setVisibility(View.VISIBLE);
                holder.escape_state_rl.setBackgroundResource(R.drawable.trace_circle_red_shape);
                holder.escape_state_tv.setText(R.string.interception);

            } else if (status == 2) {
                //status = 2 : 已逃逸: 2 逃逸(不让锁)
                Glide.with(mActivity).asBitmap()
                        .load(CommonUtil.getMainLandImagePath(item.getImage(), null, 0))
                        .into(holder.avatar);
                holder.locked_num_tv.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.GONE);
                holder.escape_state_rl.setVisibility(View.VISIBLE);
                holder.escape_state_tv.setVisibility(View.VISIBLE);
                holder.escape_state_rl.setBackgroundResource(R.drawable.trace_circle_gray_shape);
                holder.escape_state_tv.setText(R.string.escape);
            }

            // A one-element array lets the anonymous click listener write the flag. -1 means not
            // blocked and 0 means a live jammer blocks the lock. It is reset at the start of each
            // click.
            final int[] isJammer = {-1};

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isJammer[0] = -1;
                    //查询数据库,从数据库拿到当前的干扰器集合为第一步,判断此id是否被干扰器干扰,第二步
                    List<UseJammer> useJammerList = DBManager.getInsatance().getUseJammerList();
                    if (useJammerList != null && useJammerList.size() > 0) {
                        for (UseJammer jammer : useJammerList) {
                            long userid = jammer.getUserid();
                            if (userid == item.getUserId()) {
                                //该车手已经被干扰,是否过期判断
                                String hideOver = jammer.getHideOver();
                                // The literal text "null" and the empty string count as no expiry,
                                // so such records never block. Only a parsable time later than now
                                // blocks the lock.
                                if (hideOver != null && !(hideOver.equals("null")) && !(hideOver.equals(""))) {
                                    //不为空的话可以进行时间对比,判断是否过期,取得到期时间mls即可
                                    long parseMillis = TimeUtils.string2Millis(hideOver);
                                    long nowMillis = TimeUtils.getNowMills();
                                    // Example: hideOver one minute from now gives a difference of
                                    // about 60000 ms, which is positive, so the lock is refused
                                    // and the loop stops at this record. A past time gives a
                                    // negative difference and the loop moves on.
                                    if (parseMillis - nowMillis > 0) {
                                        //未过期
                                        ToastHelper.showCenterToast(getString(R.string.jammer_cannot_locked));
                                        isJammer[0] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (isJammer[0] == -1) {
                        // item is the bean bound when this row was built, so its status is the one
                        // from the last summary, not a fresh one.
                        if (item.getStatus() == 0) {

                            if (getTrip() == null || getMyTeam() == null) {
                                return;
                            }
                            // The id is stored before the response arrives, so it stays set even
                            // if the lock request fails.
                            traceLockTracker = item.getUserId();
                            // Sends a lock request with 1 and its own callback. On code 0 it shows
                            // the clear button and refetches the list through the shared listener,
                            // so the lock counts and clear state update.
                            RequestHelper.getInstance().lockTracker(getTrip(), getMyTeam(), 1, traceLockTracker,

                                    new RequestCallback() {
                                        @Override
                                        public void onBadNetwork(String url) {

                                        }

                                        @Override
                                        public void onError(String error, String url, int actionId) {
                                        }

                                        @Override
                                        public void onRequest(String url, boolean started, boolean silent) {

                                        }

                                        @Override
                                        public void onSuccess(String json, String url, int actionId) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                int code = jsonObject.optInt("code");
                                                if (code == 0) {
                                                    ToastHelper.showCenterToast(getString(R.string.lock_fugitive_success));
                                                    clear_lock_tv.setVisibility(View.VISIBLE);
                                                    // 请求列表
                                                    //车手列表(团队) 请求
                                                    RequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                        } else if (item.getStatus() == 1) {
                            //status = 1 : 已拦截  1 拦截(不让锁)
                            ToastHelper.showCenterToast(getString(R.string.fugitive_arrested_cannot_locked));
                        } else if (item.getStatus() == 2) {
                            //status = 2 : 已逃逸: 2 逃逸(不让锁)
                            ToastHelper.showCenterToast(getString(R.string.fugitive_escape_cannot_locked));
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            CardView rootView;
            ImageView avatar;
            TextView escapeId;
            TextView nickName;

            TextView locked_num_tv;
            RelativeLayout escape_state_rl;
            TextView escape_state_tv;
            View view_line;
        }
    }

    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            traceLockTracker = (long) parameters[0];
        }
        if (parameters.length > 1) {
            useJammerEvent = (UseJammerEvent) parameters[1];
            if (null != useJammerEvent) {
                hideOver = useJammerEvent.getActiondata().getHideOver();
                jammerUserId = useJammerEvent.getActiondata().getUserid();
            }

        }
    }

}
