/*
 * Infect-mode variant of the all-groups list. It reuses GameOverAllFragment's request and reply
 * parsing, and overrides only how a team becomes a row and which adapter shows the rows.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabInfectTraceFinishAdapter;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The "all groups" tab in infect ("zombie") mode: per team, the fugitives still free against
 * the mutants (fugitives no longer free).
 */
public class InfectGameOverAllFragment extends GameOverAllFragment {

    /**
     * Goes through withArguments, so the arguments match what the base onCreate reads.
     */
    public static InfectGameOverAllFragment newInstance(TripBean trip, TeamInfoBean teamInfo, int traceType, int createdType) {
        return withArguments(new InfectGameOverAllFragment(), trip, teamInfo, traceType, createdType);
    }

    @Override
    protected GrabTraceFinishBean toFinishBean(GrabTraceFinishBeanNew.DataBean team) {
        GrabTraceFinishBean finishBean = new GrabTraceFinishBean();
        finishBean.setTitle(team.getTeamName());
        finishBean.setTeamId(team.getTeamId());
        List<GrabTraceFinishBean.ChildBean> children = new ArrayList<>();
        List<GrabTraceFinishBean.TrackerBean> mutants = new ArrayList<>();
        if (team.getFugitives() != null) {
            for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitive : team.getFugitives()) {
                // A status of 0 keeps a fugitive in the free list with all child fields. Any other
                // status adds only its image to the tracker list. So a team of three with one
                // non-zero status shows two free fugitives and one mutant.
                if (fugitive.getStatus() == 0) {
                    children.add(toChildBean(fugitive));
                } else {
                    GrabTraceFinishBean.TrackerBean trackerBean = new GrabTraceFinishBean.TrackerBean();
                    trackerBean.setImage(fugitive.getImage());
                    mutants.add(trackerBean);
                }
            }
        }
        finishBean.setChildBeanList(children);
        finishBean.setTrackerBeanList(mutants);
        return finishBean;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<GrabTraceFinishBean> list, String endTime) {
        // Unlike the base adapter, this one gets the trip, my team and both types, and no end
        // time.
        return new GrabInfectTraceFinishAdapter(list, getActivity(), mTrip, myTeam, traceType, mCreatedType);
    }
}
