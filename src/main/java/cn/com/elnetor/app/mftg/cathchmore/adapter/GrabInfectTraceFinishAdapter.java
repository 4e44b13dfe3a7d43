/*
 * Shows one summary card per group at the end of an infection-style trace game. Each card has a
 * title, whether the group is still running, mutant and fugitive counts, a progress bar of mutants
 * against the total, and two stacks of avatar images. Fugitives come from each group's child list
 * and mutants from its tracker list. Tapping a card puts the trip and the player's team in the
 * BundleStore singleton, then opens GrabGameOverGroupActivity for that group's teamId with the
 * trace type and a test flag as extras.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverGroupActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.cathchmore.view.FugitivePileLayout;
import cn.com.elnetor.app.mftg.cathchmore.view.InfectPileLayout;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.ZzInfectHorizontalProgressBar;

import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

public class GrabInfectTraceFinishAdapter extends RecyclerView.Adapter<GrabInfectTraceFinishAdapter.ViewHolder> {


    private List<GrabTraceFinishBean> dataList;//设置组的标题集合
    public Context mContext;
    /**
     * Passed unchanged to the detail screen as the traceType extra.
     */
    private int traceType;
    private int mCreatedType;
    private TripBean mTrip;
    private TeamInfoBean myTeam;

    public GrabInfectTraceFinishAdapter(List<GrabTraceFinishBean> list, Context context, TripBean trip, TeamInfoBean team,int traceType,int mCreatedType) {
        dataList = list;
        mContext = context;
        mTrip = trip;
        myTeam = team;
        this.traceType= traceType;
        this.mCreatedType = mCreatedType;
    }

    /**
     * Returns true as soon as one child has status 0, the value the per-player results list draws
     * with its tracker label. An empty list, or one with no status-0 child, gives false, so a
     * group without children counts as finished.
     */
    private boolean isGroupProgress(List<GrabTraceFinishBean.ChildBean> data){
        boolean flag = false;
        if(data.size()>0){
            for (GrabTraceFinishBean.ChildBean childBean : data){
                if(childBean.getStatus() == 0){
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }
    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GrabTraceFinishBean model = dataList.get(position);

        holder.tvTitle.setText(model.getTitle());
        List<GrabTraceFinishBean.ChildBean> childBeanList = model.getChildBeanList();
        List<GrabTraceFinishBean.TrackerBean> trackerBeanList = model.getTrackerBeanList();
        List<String> infectList = new ArrayList<>();
        List<String> fugitiveList = new ArrayList<>();

        // The status text depends only on the children. A single unfinished child keeps the whole
        // group marked in progress.
        if(isGroupProgress(childBeanList)){
            holder.gameStatus.setText(mContext.getString(R.string.trip_is_in_progress));
        } else {
            holder.gameStatus.setText(mContext.getString(R.string.trip_is_finish));
        }
        // Each child and each tracker adds exactly one image URL, so the list sizes double as the
        // fugitive and mutant counts.
        if(childBeanList.size() > 0) {
            for (GrabTraceFinishBean.ChildBean childBean : childBeanList) {
                fugitiveList.add(CommonUtil.getMainLandImagePath(childBean.getImage(),null,0));
            }
        }


        if(trackerBeanList.size() > 0){
            for(GrabTraceFinishBean.TrackerBean trackerBean : trackerBeanList){
                infectList.add(CommonUtil.getMainLandImagePath(trackerBean.getImage(),null,0));
            }

        }

        // Worked example: 2 trackers and 3 children give max 5 and progress 2, so the progress
        // color fills two fifths of the bar.
        int totalNum = infectList.size()+fugitiveList.size();
        int infectNum = infectList.size();
        int fugitiveNum = fugitiveList.size();

        holder.infectNumTv.setText(mContext.getString(R.string.mutants) + " " + infectNum);
        holder.fugitiveNumTv.setText(mContext.getString(R.string.fugitive) + " " + fugitiveNum);

        holder.pb.setMax(totalNum);
        holder.pb.setProgress(infectNum);

        // With no fugitives, the background takes the same color as the progress. The bar then
        // reads as entirely mutant whatever the progress, including when both lists are empty and
        // max is 0.
        if(fugitiveNum==0) {
            holder.pb.setBgColor(Color.parseColor("#FF477A"));
        } else{
            holder.pb.setBgColor(Color.parseColor("#31ADE5"));
        }
        holder.pb.setProgressColor(Color.parseColor("#FF477A"));


        // Both avatar stacks are laid out left to right. The URL lists are rebuilt on every bind,
        // so a recycled card never keeps another group's avatars.
        holder.infect_pile_layout.setRightToLeft(false);
        holder.infect_pile_layout.setUrls(infectList);

        holder.fugitive_pile_layout.setRightToLeft(false);
        holder.fugitive_pile_layout.setUrls(fugitiveList);

        holder.groupItem.setOnClickListener(view -> {
            // The trip and team travel through BundleStore under these keys, not inside the
            // Intent. They are stored before startActivity, so they are in place when the activity
            // is created.
            BundleStore.getInstance().put("bundle.trip",mTrip);
            BundleStore.getInstance().put("bundle.my.team",myTeam);
            boolean isTest =myTeam.isTest();
        // This extra is worked out at click time from the team's test flag: 1 for a test team, 0
        // otherwise. The local hides the field of the same name, so the value given to the
        // constructor is not the one sent.
        int mCreatedType = isTest?1:0;
            Intent intent = new Intent();
            intent.setClass(mContext, GrabGameOverGroupActivity.class);
            intent.putExtra("traceType",traceType);
            intent.putExtra("mCreatedType",mCreatedType);
            intent.putExtra("groupName",model.getTitle());
            intent.putExtra("teamId",model.getTeamId());


            mContext.startActivity(intent);
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.grab_infect_trace_finish_item_parent, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout groupItem;
        public TextView tvTitle;
        public TextView gameStatus;
        public TextView infectNumTv;
        public TextView fugitiveNumTv;
        public ZzInfectHorizontalProgressBar pb;
        public InfectPileLayout infect_pile_layout;
        public FugitivePileLayout fugitive_pile_layout;


        /**
         * Looks up every view once per inflated card, so onBindViewHolder only has to set values.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            groupItem = itemView.findViewById(R.id.groupItem);
            tvTitle = itemView.findViewById(R.id.tv_title);
            gameStatus = itemView.findViewById(R.id.game_status);
            infectNumTv = itemView.findViewById(R.id.infectNumTv);
            fugitiveNumTv = itemView.findViewById(R.id.fugitiveNumTv);
            pb = itemView.findViewById(R.id.pb);
            infect_pile_layout = itemView.findViewById(R.id.infect_pile_layout);
            fugitive_pile_layout = itemView.findViewById(R.id.fugitive_pile_layout);


        }
    }


}
