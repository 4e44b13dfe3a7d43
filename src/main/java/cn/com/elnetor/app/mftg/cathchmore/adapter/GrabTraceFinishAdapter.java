/*
 * Lists finished trace-game results as groups, each group a title over a nested vertical list of
 * its players. The outer adapter binds the title and gives every row's inner RecyclerView a
 * ChildAdapter. It creates that adapter on the first bind and afterwards swaps in the new group's
 * list. ChildAdapter is an inner class, so it reads the outer mContext and the endTime string
 * given at construction. Each player row shows name, optional oid and avatar, plus a block chosen
 * by the player's status code, with the current user's names highlighted.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GrabTraceFinishAdapter extends RecyclerView.Adapter<GrabTraceFinishAdapter.ViewHolder> {


    private List<GrabTraceFinishBean> dataList;//设置组的标题集合
    public Context mContext;
    /**
     * Game end time as text. The strings "null" and "" mean no end time. Any other value is parsed
     * by TimeUtils.string2Millis with that library's default pattern and compared with the current
     * time when a status-0 player is bound.
     */
    private String endTime;

    public GrabTraceFinishAdapter(List<GrabTraceFinishBean> list, Context context,String endTime) {
        dataList = list;
        mContext = context;
        this.endTime = endTime;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GrabTraceFinishBean model = dataList.get(position);

        holder.tvTitle.setText(model.getTitle());
        // Rows are recycled, so this inner RecyclerView may already carry the ChildAdapter of an
        // earlier group. Reusing it avoids building a new adapter and layout manager on every
        // bind.
        ChildAdapter childAdapter = (ChildAdapter) holder.rcvChild.getAdapter();
        if (childAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // Auto-measure lets the nested list size itself to its content inside the parent row.
            layoutManager.setAutoMeasureEnabled(true);
            holder.rcvChild.setLayoutManager(layoutManager);
            holder.rcvChild.setAdapter(new ChildAdapter(model.getChildBeanList(), position));
        } else {
            // setData only swaps the list reference; notifyDataSetChanged is what makes the inner
            // list redraw. parentIndex keeps the position from when this adapter was first
            // created.
            childAdapter.setData(model.getChildBeanList());
            childAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.grab_trace_finish_item_parent, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public RecyclerView rcvChild;

        /**
         * Only the title and the inner list are looked up here; all per-player views live in
         * ChildViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            rcvChild = itemView.findViewById(R.id.rcv_child);
        }
    }


    /**
     * Binds one group's players. It holds the list by reference, so changes to the caller's list
     * appear after the next notify.
     */
    public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {
        public List<GrabTraceFinishBean.ChildBean> childList;
        public int parentIndex;//父节点标记

        public ChildAdapter(List<GrabTraceFinishBean.ChildBean> list, int index) {
            childList = list;
            parentIndex = index;
        }

        @Override
        public int getItemCount() {
            // A null list reads as zero rows, so a group without players shows an empty inner
            // list.
            return childList == null ? 0 : childList.size();
        }

        public void setData(List<GrabTraceFinishBean.ChildBean> list) {
            childList = list;
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, @SuppressLint("RecyclerView") int position) {
            GrabTraceFinishBean.ChildBean model = childList.get(position);

            // The divider is hidden only under the last row. With three players, rows 0 and 1 show
            // it and row 2 does not.
            if(position == childList.size() -1){
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.viewLine.setVisibility(View.VISIBLE);
            }

            holder.nickName.setText(model.getName());

            // An empty oid hides the badge entirely. Visibility is set both ways because the view
            // may come from a row that had a badge.
            if(StringUtils.isEmpty(model.getOid())){
                holder.oidTv.setVisibility(View.GONE);
            } else {
                holder.oidTv.setVisibility(View.VISIBLE);
                holder.oidTv.setText(model.getOid());
                holder.oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
            }

            // Compares the row's user id with the logged-in user's id from
            // UserInfoBean.getMyInfo() and highlights a match. Every other row is reset to white,
            // so recycled rows lose an earlier highlight.
            if(model.getUserId() == UserInfoBean.getMyInfo().getId()){
                holder.nickName.setTextColor(mContext.getColor(R.color.user_myself_text_color));
            } else {
                holder.nickName.setTextColor(mContext.getColor(R.color.white));
            }
            CommonUtil.showNetImage(mContext,holder.avatar,R.drawable.ic_default_head, CommonUtil.getMainLandImagePath(model.getImage(),null,0));

            int status = model.getStatus();
            // Reset before the switch because case 1 may recolor catchName for the current user.
            // Without this, a recycled row would keep that color.
            holder.catchName.setTextColor(mContext.getColor(R.color.white));
            // Each case sets the visibility of the views it depends on, since a recycled row keeps
            // whatever the previous status set. A status outside 0 to 7 changes none of them.
            switch (status){
                // Status 0 shows the tracker label and hides the tracker count and catcher row,
                // unless the end time has already passed.
                case 0:
                    holder.status_iv.setVisibility(View.GONE);
                    holder.trackerTv.setVisibility(View.VISIBLE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.trackerLl.setVisibility(View.GONE);
                    holder.trackerNum.setText(model.getCountTrackers() + "/" +
                            model.getMaxTeamTrackers() + mContext.getString(R.string.people) + mContext.getString(R.string.track));
                    // Example: with endTime one minute in the past, the difference is negative, so
                    // the player is drawn as captured with the safe-zone-closed text. With endTime
                    // still ahead, the status-0 layout stays.
                    if(!endTime.equalsIgnoreCase("null") && !endTime.equalsIgnoreCase("")) {
                        // the end time has passed: the player could no longer escape
                        if (TimeUtils.string2Millis(endTime) - TimeUtils.getNowMills() <= 0) {
                            holder.trackerTv.setVisibility(View.GONE);
                            holder.trackerNum.setVisibility(View.GONE);
                            holder.status_iv.setVisibility(View.VISIBLE);
                            holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_captured);
                            holder.trackerLl.setVisibility(View.VISIBLE);
                            holder.catchTv.setVisibility(View.GONE);
                            holder.trackerAvatar.setVisibility(View.GONE);
                            holder.catchName.setVisibility(View.VISIBLE);
                            holder.catchName.setText(R.string.safe_zone_closed_no_escape);
                        }
                    }
                    break;
                case 1:
                    //被捕者
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_captured);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    // A captured player with no catcher name is drawn like the closed-safe-zone
                    // case: no catcher avatar or caught-by label, only the explanatory text.
                    if(model.getCatchName() == null){
                        holder.catchTv.setVisibility(View.GONE);
                        holder.trackerAvatar.setVisibility(View.GONE);
                        holder.catchName.setVisibility(View.VISIBLE);
                        holder.catchName.setText(R.string.safe_zone_closed_no_escape);
                    } else {
                        // With a catcher, the name, avatar and caught-by label are shown. The
                        // catcher name is highlighted when the catcher id matches the current
                        // user's id.
                        holder.catchTv.setVisibility(View.VISIBLE);
                        holder.trackerAvatar.setVisibility(View.VISIBLE);
                        holder.catchName.setVisibility(View.VISIBLE);
                        holder.catchName.setText(model.getCatchName());
                        if(model.getCatchUserId() == UserInfoBean.getMyInfo().getId()){
                            holder.catchName.setTextColor(mContext.getColor(R.color.user_myself_text_color));
                        } else {
                            holder.catchName.setTextColor(mContext.getColor(R.color.white));
                        }
                        Glide.with(mContext).asBitmap()
                                .load(CommonUtil.getMainLandImagePath(model.getCatchImage(),null,-1))
                                .placeholder(R.drawable.ic_default_head)
                                .into(holder.trackerAvatar);
                    }
                    break;
                case 2:
                    //逃脱者
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.GONE);
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_escape);
                    break;
                // Cases 3 to 7 share one layout: the rule-break icon, and the catcher row showing
                // only its text. The text is the string resource for that status code.
                case 3:
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(mContext.getString(R.string.bluetooth_not_turned_on));
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
                case 4:
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(mContext.getString(R.string.gps_not_turned_on));
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
                case 5:
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(mContext.getString(R.string.bracelet_to_far));
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
                case 6:
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(mContext.getString(R.string.breakout_timeout));
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
                case 7:
                    holder.trackerTv.setVisibility(View.GONE);
                    holder.trackerNum.setVisibility(View.GONE);
                    holder.status_iv.setVisibility(View.VISIBLE);
                    holder.trackerLl.setVisibility(View.VISIBLE);
                    holder.catchTv.setVisibility(View.GONE);
                    holder.trackerAvatar.setVisibility(View.GONE);
                    holder.catchName.setVisibility(View.VISIBLE);
                    holder.catchName.setText(mContext.getString(R.string.activity_area));
                    holder.status_iv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
            }

            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // requires.
            View view = LayoutInflater.from(mContext).inflate(R.layout.grab_trace_finish_item_child, parent, false);
            return new ChildViewHolder(view);
        }

        /**
         * Declared as an inner class of ChildAdapter; it caches every view of a player row once
         * per inflation.
         */
        public class ChildViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout item_bac;
            private RoundImageView status_iv;
            private RoundImageView avatar;
            private TextView escapeId;
            private TextView oidTv;
            private TextView nickName;
            private TextView trackerTv;
            private TextView trackerNum;
            private LinearLayout trackerLl;
            private TextView catchTv;
            private TextView catchName;
            private CircleImageView trackerAvatar;
            private View viewLine;
            public View mContentView;

            public ChildViewHolder(View itemView) {
                super(itemView);
                item_bac = itemView.findViewById(R.id.item_bac);
                status_iv = itemView.findViewById(R.id.status_iv);
                avatar = itemView.findViewById(R.id.avatar);
                escapeId = itemView.findViewById(R.id.escapeId);
                oidTv = itemView.findViewById(R.id.oidTv);
                nickName = itemView.findViewById(R.id.nickName);
                trackerTv = itemView.findViewById(R.id.trackerTv);
                trackerNum = itemView.findViewById(R.id.trackerNum);
                trackerLl = itemView.findViewById(R.id.trackerLl);
                catchTv = itemView.findViewById(R.id.catchTv);
                catchName = itemView.findViewById(R.id.catchName);
                trackerAvatar = itemView.findViewById(R.id.trackerAvatar);
                viewLine = itemView.findViewById(R.id.viewLine);

                // Kept as the row's root view, so the click listener set in onBindViewHolder
                // covers the whole row.
                mContentView = itemView;

            }
        }
    }
}
