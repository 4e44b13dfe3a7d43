/*
 * Shows every team of a finished trip with its fugitives. onCreate reads the arguments written by
 * withArguments, and onCreateView then issues one finish request: endFugitiveTrip when
 * mCreatedType is 0, finishFugitiveTrip with my team otherwise. The shared callback parses a
 * successful reply and fills the list. toFinishBean, toChildBean and createAdapter are the steps a
 * subclass overrides to regroup rows or pick another adapter, as InfectGameOverAllFragment does.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTraceFinishAdapter;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import java.util.ArrayList;
import java.util.List;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * The "all groups" tab of GrabGameOverActivity: every team of the trip with its fugitives, from
 * the trip finish request (the whole trip for a formal trip, my team's view for a test trip).
 */
public class GameOverAllFragment extends Fragment {
    private static final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private static final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private static final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private static final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
    protected TripBean mTrip;
    protected TeamInfoBean myTeam;
    protected int traceType;
    protected int mCreatedType;
    private RecyclerView recyclerView;

    /**
     * One callback serves both finish requests; only onSuccess acts, so a start notice, an error
     * or a bad network leaves the list empty.
     */
    private final RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String response, String path, int actionId) {
            // Matched by path prefix, so a suffix after the path still matches; replies for other
            // paths are ignored.
            if (path.startsWith("api/mobile/manyFugitives/trace-finish-trip")) {
                GrabTraceFinishBeanNew bean = TasktourApplication.getGson().fromJson(response, GrabTraceFinishBeanNew.class);
                // A non-zero code or a missing data list leaves the list without an adapter.
                if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                    showTeams(bean.getData());
                }
            }
        }

        @Override
        public void onError(String response, String path, int actionId) {

        }

        @Override
        public void onBadNetwork(String path) {

        }
    };

    public GameOverAllFragment() {
    }

    public static GameOverAllFragment newInstance(TripBean trip, TeamInfoBean teamInfo, int traceType, int createdType) {
        return withArguments(new GameOverAllFragment(), trip, teamInfo, traceType, createdType);
    }

    /**
     * Generic so that a subclass gets back its own type; the trip and team are stored as
     * Parcelables, so the fragment can be rebuilt from its arguments after recreation.
     */
    protected static <T extends GameOverAllFragment> T withArguments(T fragment, TripBean trip, TeamInfoBean teamInfo, int traceType, int createdType) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRIP_BEAN, trip);
        args.putParcelable(ARG_TEAM_INFO_BEAN, teamInfo);
        args.putInt(ARG_TRACE_TYPE, traceType);
        args.putInt(ARG_CREATED_TYPE, createdType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTrip = getArguments().getParcelable(ARG_TRIP_BEAN);
            myTeam = getArguments().getParcelable(ARG_TEAM_INFO_BEAN);
            traceType = getArguments().getInt(ARG_TRACE_TYPE);
            mCreatedType = getArguments().getInt(ARG_CREATED_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_over_all, container, false);
        recyclerView = view.findViewById(R.id.allGroupRec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (mTrip != null) {
            // With no trip nothing is requested, and with a non-zero created type and no team
            // nothing is requested either.
            if (mCreatedType == 0) {
                RequestHelper.getInstance().endFugitiveTrip(mTrip, listener);
            } else if (myTeam != null) {
                RequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, listener);
            }
        }
        return view;
    }

    private void showTeams(List<GrabTraceFinishBeanNew.DataBean> teams) {
        // The reply can arrive after the fragment has left its activity; in that case nothing is
        // shown.
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        List<GrabTraceFinishBean> list = new ArrayList<>();
        for (GrabTraceFinishBeanNew.DataBean team : teams) {
            list.add(toFinishBean(team));
        }
        // The first team's end time labels the whole list; an empty reply gives an empty label and
        // an empty list.
        String endTime = teams.isEmpty() ? "" : String.valueOf(teams.get(0).getEndTime());
        recyclerView.setAdapter(createAdapter(list, endTime));
    }

    protected GrabTraceFinishBean toFinishBean(GrabTraceFinishBeanNew.DataBean team) {
        GrabTraceFinishBean finishBean = new GrabTraceFinishBean();
        finishBean.setTitle(team.getTeamName());
        finishBean.setTeamId(team.getTeamId());
        List<GrabTraceFinishBean.ChildBean> children = new ArrayList<>();
        if (team.getFugitives() != null) {
            for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitive : team.getFugitives()) {
                children.add(toChildBean(fugitive));
            }
        }
        finishBean.setChildBeanList(children);
        // The tracker list is left empty here; the infect subclass fills it with mutants.
        finishBean.setTrackerBeanList(new ArrayList<>());
        return finishBean;
    }

    protected GrabTraceFinishBean.ChildBean toChildBean(GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitive) {
        GrabTraceFinishBean.ChildBean childBean = new GrabTraceFinishBean.ChildBean();
        childBean.setImage(fugitive.getImage());
        childBean.setName(fugitive.getName());
        childBean.setUserId(fugitive.getUserId());
        childBean.setStatus(fugitive.getStatus());
        childBean.setCountTrackers(fugitive.getCountTrackers());
        if (mTrip != null) {
            // The value is one less than the trip's team size, so 5 gives 4; with no trip the
            // field keeps its default.
            childBean.setMaxTeamTrackers(mTrip.getTeamMaxpeople() - 1);
        }
        childBean.setCatchUserId(fugitive.getCatchUserId());
        childBean.setCatchName(fugitive.getCatchName());
        childBean.setCatchImage(fugitive.getCatchImage());
        return childBean;
    }

    /**
     * The base adapter gets only the rows, the activity and the end time.
     */
    protected RecyclerView.Adapter<?> createAdapter(List<GrabTraceFinishBean> list, String endTime) {
        return new GrabTraceFinishAdapter(list, getActivity(), endTime);
    }
}
