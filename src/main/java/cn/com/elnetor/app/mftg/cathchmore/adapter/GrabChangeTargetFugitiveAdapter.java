/*
 * Lists fugitives on the target-change screen of a tracing game and lets the tracker lock onto
 * one. Each bind draws the avatar, the oid badge, the name and a status-specific line. Uncaptured
 * fugitives get a lock button plus a distance or invisibility text; the others get a status label
 * and icon. The distance text compares the fugitive's distance with a radar range built from the
 * comma-separated terrainDiff and the number of trackers already locking that fugitive, unless a
 * stored TRACE_RADAR_DISTANCE value replaces it. Tapping the button sends a lock request for the
 * trip and team, and a successful reply is posted as a LockFugitiveEvent on the default EventBus.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabChangeTargetFugitiveAdapter extends BaseQuickAdapter<FugitiveDataBean, BaseViewHolder> {


    private Activity mActivity;
    /**
     * Compared case-insensitively with "zombie". In this adapter it changes only the text shown
     * for a captured fugitive.
     */
    private String tracePlayModelType;
    /**
     * tripId and teamId are sent unchanged with every lock request made from this adapter.
     */
    private long tripId;
    private long teamId;
    /**
     * Expected as three comma-separated integers used as initial range, range added per locking
     * tracker, and cap. A null value, "null" or "" skips the range calculation and shows "--m".
     */
    private String terrainDiff;

    public GrabChangeTargetFugitiveAdapter(Activity mActivity, String tracePlayModelType, String terrainDiff, long tripId, long teamId, List<FugitiveDataBean> data) {
        super(R.layout.change_target_fugitive_item_layout, data);
        this.mActivity = mActivity;
        this.tracePlayModelType = tracePlayModelType;
        this.terrainDiff = terrainDiff;
        this.tripId = tripId;
        this.teamId = teamId;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, FugitiveDataBean fugitiveDataBean) {
        RoundImageView avatar = (RoundImageView) helper.getView(R.id.avatar);
        AppCompatImageView state = (RoundImageView) helper.getView(R.id.status_iv);
        TextView distanceOrInvisibility = (TextView) helper.getView(R.id.distanceOrInvisibility);
        Button startTraceBtn = (Button) helper.getView(R.id.startTraceBtn);

        // Glide loads the image into the round avatar, tied to the Activity's lifecycle.
        // ic_default_head shows while loading and on failure.
        Glide.with(mActivity)
                .asBitmap().load(CommonUtil.getMainLandImagePath(fugitiveDataBean.avatar,
                        null,
                        -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatar);

        // An empty oid hides the badge with GONE. Otherwise the badge shows the oid on the
        // fugitive-styled background.
        if (StringUtils.isEmpty(fugitiveDataBean.oid)) {
            helper.setGone(R.id.oidTv, true);
        } else {
            helper.setGone(R.id.oidTv, false);
            helper.setText(R.id.oidTv, fugitiveDataBean.oid);
            helper.setBackgroundResource(R.id.oidTv, R.drawable.oid_fuguitive_bac_shape);
        }

        helper.setText(R.id.nickName, fugitiveDataBean.name);

        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_fugitive_bac);

        // userid is compared as an int with the current user's id, and a matching row gets the
        // highlight name colour.
        if (fugitiveDataBean.userid == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, mActivity.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, mActivity.getColor(R.color.white));
        }

        int status = fugitiveDataBean.fugitiveStatus;//逃犯状态 0:尚未被抓获 1:被抓获 2:逃脱成功 3~7:违规出局
        // An uncaptured fugitive clears the icon and restores full opacity. Rows are recycled by
        // RecyclerView and may have shown a dimmed status before.
        if (status == 0) {
            startTraceBtn.setVisibility(View.VISIBLE);
            state.setImageDrawable(null);
            helper.getView(R.id.avatarRl).setAlpha(1f);
            helper.getView(R.id.nickName).setAlpha(1f);
            // When the static GrabTraceFragment.lockTrackerId equals this fugitive's userid, the
            // button reads locked and is disabled. Every other uncaptured row gets an enabled
            // locking button, which also undoes a disabled state left on a recycled row.
            if (GrabTraceFragment.lockTrackerId == fugitiveDataBean.userid){
                startTraceBtn.setText(mActivity.getString(R.string.locked));
                startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                startTraceBtn.setEnabled(false);
            }else {
                startTraceBtn.setText(mActivity.getString(R.string.locking));
                startTraceBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
                startTraceBtn.setEnabled(true);
            }
            // An invisible fugitive shows no distance, only the number of entries in
            // trackerListBeanList followed by the locking text. That list must be non-null.
            if (fugitiveDataBean.isInvisible) {
                distanceOrInvisibility.setText(mActivity.getString(R.string.in_invisibility) + " " + mActivity.getString(R.string.by) + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
            } else {
                // A null terrainDiff, the literal "null" or an empty string shows "--m".
                if (terrainDiff != null) {
                    if (terrainDiff.equals("null") || terrainDiff.equals("")) {
                        distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                    } else {
                        // Worked example: terrainDiff "50,10,100" with 3 locking trackers gives
                        // min(50 + 3 × 10, 100) = 80, while 6 trackers would reach the cap of 100.
                        // SPUtils returns the stored TRACE_RADAR_DISTANCE instead whenever one is
                        // saved, so the computed value is only a default. Fewer than three parts,
                        // or a part that is not an integer, makes this throw from the array index
                        // or from parseInt.
                        String[] diffSplit = terrainDiff.split(",");
                        int initNum = Integer.parseInt(diffSplit[0]);
                        int baseNum = Integer.parseInt(diffSplit[1]);
                        int maxNum = Integer.parseInt(diffSplit[2]);
                        int viewNum = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(initNum + (fugitiveDataBean.trackerListBeanList.size()) * baseNum, maxNum));

                        // With viewNum 80, a distance of 60 shows "<" followed by less_than_10m
                        // formatted with 80. A distance of 500 shows 500m after the int cast. Any
                        // distance of 8000000 or more falls back to "--m". Every form ends with
                        // the tracker count and the locking text.
                        if (fugitiveDataBean.distance <= viewNum) {
                            distanceOrInvisibility.setText("<" + getContext().getString(R.string.less_than_10m, viewNum) + "m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        } else if (fugitiveDataBean.distance < 8000000) {
                            distanceOrInvisibility.setText((int) fugitiveDataBean.distance + "m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        } else {
                            distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        }
                    }
                } else {
                    distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                }
            }
        } else if (status == 1) {
            startTraceBtn.setVisibility(View.GONE);

            // A captured fugitive in zombie mode shows only the arrested label. In other modes it
            // gets the same distance text as the uncaptured branch, computed the same way.
            if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
                distanceOrInvisibility.setText(mActivity.getString(R.string.arrested));
            } else {
                if (terrainDiff != null) {
                    if (terrainDiff.equals("null") || terrainDiff.equals("")) {
                        distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                    } else {
                        String[] diffSplit = terrainDiff.split(",");
                        int initNum = Integer.parseInt(diffSplit[0]);
                        int baseNum = Integer.parseInt(diffSplit[1]);
                        int maxNum = Integer.parseInt(diffSplit[2]);
                        int viewNum = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(initNum + (fugitiveDataBean.trackerListBeanList.size()) * baseNum, maxNum));
                        if (fugitiveDataBean.distance <= viewNum) {
                            distanceOrInvisibility.setText("<" + getContext().getString(R.string.less_than_10m, viewNum) + "m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        } else if (fugitiveDataBean.distance < 8000000) {
                            distanceOrInvisibility.setText((int) fugitiveDataBean.distance + "m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        } else {
                            distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                        }
                    }
                } else {
                    distanceOrInvisibility.setText("--m " + fugitiveDataBean.trackerListBeanList.size() + mActivity.getString(R.string.people) + mActivity.getString(R.string.locking));
                }
            }

            // The captured icon and 0.6 opacity on avatar and name apply in both modes, after the
            // text has been chosen.
            state.setImageResource(R.drawable.ic_game_over_person_detail_captured);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        } else if (status == 2) {
            // Escaped and rule-break statuses replace the distance line with a fixed label and
            // hide the button. Statuses 3 through 7 render identically. A value outside 0 to 7
            // changes none of these views.
            distanceOrInvisibility.setText(R.string.escaped);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_escape);
            helper.getView(R.id.avatarRl).setAlpha(1f);
            helper.getView(R.id.nickName).setAlpha(1f);
        } else if (status == 3) {
            distanceOrInvisibility.setText(R.string.violationed);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        } else if (status == 4) {
            distanceOrInvisibility.setText(R.string.violationed);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        } else if (status == 5) {
            distanceOrInvisibility.setText(R.string.violationed);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        } else if (status == 6) {
            distanceOrInvisibility.setText(R.string.violationed);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        } else if (status == 7) {
            distanceOrInvisibility.setText(R.string.violationed);
            startTraceBtn.setVisibility(View.GONE);
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
        }


        // A new listener replaces the previous one on every bind and captures this row's bean, so
        // a click acts on whichever fugitive is bound at that moment.
        startTraceBtn.setOnClickListener(v -> {
            //防止重复点击
            if (ClickUtils.isFastClick(v, 800)) {
                return;
            }

            // Sound 1 plays for every accepted click, before the status is checked.
            SoundManager.getInstance(mActivity).playSound(1);

            // The status is read again at click time rather than reused from the bind, so a bean
            // updated since binding still decides the action. Only status 0 sends a request; 1
            // through 4 show a toast; 5 to 7 play the sound and do nothing else.
            int status2 = fugitiveDataBean.fugitiveStatus;
            if (status2 == 0) {
                // Sends tripId, teamId and the fugitive's userid. The start, bad-network and error
                // hooks are empty, so only a successful reply changes anything on screen.
                RequestHelper.getInstance().traceLockTracker(tripId, teamId, fugitiveDataBean.userid, new RequestCallback() {
                    @Override
                    public void onRequest(String url, boolean started, boolean silent) {

                    }

                    @Override
                    public void onSuccess(String result, String url, int requestCode) {
                        LogUtils.e(result);
                        try {
                            // The reply's integer code field decides the outcome: 0 posts the
                            // event, -1 asks the user to refresh, and any other code does nothing.
                            // A missing or non-numeric code reads as 0 through optInt and so also
                            // posts the event. A reply that is not valid JSON is only printed.
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                // The event carries the fugitive's avatar, name, oid and userid
                                // for subscribers on the default bus. This adapter neither changes
                                // lockTrackerId nor redraws itself here.
                                LockFugitiveEvent lockFugitiveEvent = new LockFugitiveEvent();
                                lockFugitiveEvent.setLockAvatar(fugitiveDataBean.avatar);
                                lockFugitiveEvent.setLockName(fugitiveDataBean.name);
                                lockFugitiveEvent.setLockOid(fugitiveDataBean.oid);
                                lockFugitiveEvent.setUserId(fugitiveDataBean.userid);

                                EventBus.getDefault().post(lockFugitiveEvent);
                            } else if (code == -1) {
                                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.pls_refresh_again));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBadNetwork(String url) {

                    }

                    @Override
                    public void onError(String error, String url, int requestCode) {

                    }
                });
            } else if (status2 == 1) {
                // Statuses 1, 4 and 3 share the has_been_arrested wording, while 2 uses
                // escape_success. Each toast puts the name in 「 」 after the fugitive label.
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.fugitive) + "「" + fugitiveDataBean.name + "」" + mActivity.getString(R.string.has_been_arrested));
            } else if (status2 == 4) {
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.fugitive) + "「" + fugitiveDataBean.name + "」" + mActivity.getString(R.string.has_been_arrested));
            } else if (status2 == 2) {
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.fugitive) + "「" + fugitiveDataBean.name + "」" + mActivity.getString(R.string.escape_success));
            } else if (status2 == 3) {
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.fugitive) + "「" + fugitiveDataBean.name + "」" + mActivity.getString(R.string.has_been_arrested));
            }
        });
    }

}
