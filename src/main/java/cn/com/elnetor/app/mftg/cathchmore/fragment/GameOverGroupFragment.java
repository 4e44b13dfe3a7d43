package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverPersonDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GameOverGroupFugitiveAdapter;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GameOverGroupTrackerAdapter;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverFinishEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.TripEndRefreshEvent;
import cn.com.elnetor.app.mftg.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Shows the end-of-trip results for one team as two lists, fugitives and trackers. Both lists are
 * rebuilt from the finishTripTeam response, which is requested on creation and again after each
 * game event below.
 */
public class GameOverGroupFragment extends Fragment {
    private static final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private static final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private static final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private static final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    private TripBean mTrip;
    private TeamInfoBean myTeam;
    private int traceType;
    private int mCreatedType;
    private long teamId;
    private TextView titleTv;
    private RecyclerView fugitiveRec;
    private GameOverGroupFugitiveAdapter fugitiveAdapter;
    private RecyclerView trackerRec;
    private GameOverGroupTrackerAdapter trackerAdapter;
    private TraceTeamTripSummary traceTeamTripSummary;

    private View getEmptyView(String msg, RecyclerView recyclerView) {
        View recyclerViewTrackerEmptyView = getLayoutInflater().inflate(R.layout.game_over_group_tracker_empty_layout, recyclerView, false);
        TextView emptyTv = recyclerViewTrackerEmptyView.findViewById(R.id.headText);
        emptyTv.setText(msg);
        return recyclerViewTrackerEmptyView;
    }

    private View getHeaderView(String msg, String survivor, RecyclerView recyclerView) {
        View headView = getLayoutInflater().inflate(R.layout.game_over_group_head_layout, recyclerView, false);
        TextView headText = headView.findViewById(R.id.headText);
        TextView survivorTv = headView.findViewById(R.id.survivalTv);
        // The survivor line is shown only in "zombie" mode, compared case-insensitively.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            survivorTv.setVisibility(View.VISIBLE);
            survivorTv.setText(survivor);
        } else {
            survivorTv.setVisibility(View.GONE);
        }
        headText.setText(msg);
        return headView;
    }

    private View getTrackerHeaderView(String msg, String title, RecyclerView recyclerView) {
        View headView = getLayoutInflater().inflate(R.layout.game_over_group_tracker_head_layout, recyclerView, false);
        TextView headText = headView.findViewById(R.id.headText);
        TextView titleTv = headView.findViewById(R.id.infectTv);
        // In "zombie" mode the trackers are labelled as mutants and the infection count is shown;
        // other modes show the tracker label and hide the count.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
            headText.setText(getString(R.string.mutants) + "（" + msg + " " + getString(R.string.group) + "）");
        } else {
            titleTv.setVisibility(View.GONE);
            headText.setText(getString(R.string.tracker) + "（" + msg + " " + getString(R.string.group) + "）");
        }
        return headView;
    }

    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String response, String path, int actionId) {
            // One callback serves every request made with this listener. Only finishTripTeam
            // responses redraw the lists, and each one replaces both adapters, headers and click
            // listeners. A reply that comes after the fragment left its screen is dropped.
            if (path.contains(RequestHelper.finishTripTeamPath) && isAdded()) {
                initFugitiveData(response);
                initTrackerData(response);
            }
        }

        @Override
        public void onError(String response, String path, int actionId) {

        }

        @Override
        public void onBadNetwork(String path) {

        }
    };

    private void initFugitiveData(String data) {
        GameOverGroupBean gameOverGroupBean = new Gson().fromJson(data, GameOverGroupBean.class);
        List<GameOverGroupBean.DataDTO.FugitivesDTO> fugitives = gameOverGroupBean.getData().getFugitives();
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            titleTv.setVisibility(View.VISIBLE);
            if (fugitives.size() != 0) {
                // Scans up to the first fugitive with status 0; the result is not used
                for (GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO : fugitives) {
                    if (fugitivesDTO.getStatus() == 0) {
                        break;
                    }
                }
            }
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        fugitiveAdapter = new GameOverGroupFugitiveAdapter(getActivity(), mTrip.getTracePlayModelType(), fugitives);
        View headView;
        // Builds label（des group-label）with full-width parentheses. The header and the empty
        // layout share this text.
        String mainTitle = getString(R.string.fugitive) + "（" + gameOverGroupBean.getData().getDes() + " " + getString(R.string.group) + "）";
        String survivor;
        // Word order depends on locale. With 3 fugitives, Chinese gives "survival 3 people" and
        // other locales give "3 survival", using the resource strings.
        if (LocaleUtils.isChinese()) {
            survivor = getString(R.string.survival) + " " + fugitives.size() + " " + getString(R.string.people);
        } else {
            survivor = fugitives.size() + " " + getString(R.string.survival);
        }
        headView = getHeaderView(mainTitle, survivor, fugitiveRec);
        fugitiveAdapter.addHeaderView(headView, 0);
        fugitiveRec.setAdapter(fugitiveAdapter);
        // The empty layout repeats the title and survivor text, so the same text shows when there
        // are no fugitives.
        fugitiveAdapter.setEmptyView(R.layout.game_over_infect_fugitive_empty_layout);
        // getEmptyLayout is only valid after setEmptyView, so these two calls must stay in this
        // order.
        FrameLayout frameLayout = fugitiveAdapter.getEmptyLayout();
        TextView groupTv = frameLayout.findViewById(R.id.groupTv);
        TextView survivorTv = frameLayout.findViewById(R.id.survivalTv);
        groupTv.setText(mainTitle);
        survivorTv.setText(survivor);
        fugitiveAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getContext(), GrabGameOverPersonDetailActivity.class);
                intent.putExtra(ARG_TRIP_BEAN, mTrip);
                intent.putExtra(ARG_TEAM_INFO_BEAN, myTeam);
                // Trace type 1 opens the detail screen as a fugitive; the tracker handlers below
                // pass 2.
                intent.putExtra(ARG_TRACE_TYPE, 1);
                intent.putExtra(ARG_CREATED_TYPE, mCreatedType);
                GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO = (GameOverGroupBean.DataDTO.FugitivesDTO) adapter.getItem(position);
                intent.putExtra("name", fugitivesDTO.getName());
                intent.putExtra("oid", fugitivesDTO.getOid());
                intent.putExtra("avatar", fugitivesDTO.getImage());
                intent.putExtra("status", fugitivesDTO.getStatus());
                intent.putExtra("time", fugitivesDTO.getSpendTime());
                intent.putExtra("userId", fugitivesDTO.getUserId());
                startActivity(intent);
            }
        });
    }

    private void initTrackerData(String data) {
        GameOverGroupBean gameOverGroupBean = new Gson().fromJson(data, GameOverGroupBean.class);
        // Keyed by user id, so a fugitive caught by several trackers counts once. For example, if
        // tracker A catches users 5 and 7 and tracker B catches 7, the count is 2, not 3.
        Set<Integer> catchFugitiveIdSet = new HashSet<>();
        List<GameOverGroupBean.DataDTO.TrackersDTO> trackerTeams = gameOverGroupBean.getData().getTrackers();
        for (GameOverGroupBean.DataDTO.TrackersDTO trackersDTO : trackerTeams) {
            List<GameOverGroupBean.DataDTO.FugitivesDTO> catches = trackersDTO.getCatches();
            // A tracker with a null or empty catch list adds nothing to the count.
            if (catches != null && catches.size() > 0) {
                for (GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO : catches) {
                    catchFugitiveIdSet.add(fugitivesDTO.getUserId().intValue());
                }
            }
        }
        trackerAdapter = new GameOverGroupTrackerAdapter(getActivity(), trackerTeams, mTrip.getTracePlayModelType());
        // The infection count in the tracker header is the number of distinct caught users, not
        // the total number of catches.
        String string = getString(R.string.infect) + " " + catchFugitiveIdSet.size() + " " + getString(R.string.people);
        View headView = getTrackerHeaderView(gameOverGroupBean.getData().getDes(), string, trackerRec);
        trackerAdapter.addHeaderView(headView, 0);
        trackerAdapter.setEmptyView(getEmptyView(getString(R.string.no_tracker), trackerRec));
        trackerRec.setAdapter(trackerAdapter);
        trackerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                Intent intent = new Intent(getContext(), GrabGameOverPersonDetailActivity.class);
                intent.putExtra(ARG_TRIP_BEAN, mTrip);
                intent.putExtra(ARG_TEAM_INFO_BEAN, myTeam);
                intent.putExtra(ARG_TRACE_TYPE, 2);
                intent.putExtra(ARG_CREATED_TYPE, mCreatedType);
                GameOverGroupBean.DataDTO.TrackersDTO trackersDTO = (GameOverGroupBean.DataDTO.TrackersDTO) adapter.getItem(position);
                intent.putExtra("name", trackersDTO.getName());
                intent.putExtra("oid", trackersDTO.getOid());
                intent.putExtra("avatar", trackersDTO.getImage());
                intent.putExtra("catchNum", trackersDTO.getCatches() == null ? 0 : trackersDTO.getCatches().size());
                intent.putExtra("userId", trackersDTO.getUserId());
                startActivity(intent);
            }
        });
        trackerAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Only taps on the catchPerson child open the detail screen. This intent carries
                // no oid, unlike the row tap.
                if (view.getId() == R.id.catchPerson) {
                    Intent intent = new Intent(getContext(), GrabGameOverPersonDetailActivity.class);
                    intent.putExtra(ARG_TRIP_BEAN, mTrip);
                    intent.putExtra(ARG_TEAM_INFO_BEAN, myTeam);
                    intent.putExtra(ARG_TRACE_TYPE, 2);
                    intent.putExtra(ARG_CREATED_TYPE, mCreatedType);
                    GameOverGroupBean.DataDTO.TrackersDTO trackersDTO = (GameOverGroupBean.DataDTO.TrackersDTO) adapter.getItem(position);
                    intent.putExtra("name", trackersDTO.getName());
                    intent.putExtra("avatar", trackersDTO.getImage());
                    intent.putExtra("catchNum", trackersDTO.getCatches().size());
                    intent.putExtra("userId", trackersDTO.getUserId());
                    startActivity(intent);
                }
            }
        });
    }

    public GameOverGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Everything goes into the arguments bundle, so the values are restored in onCreate when the
     * fragment is recreated.
     */
    public static GameOverGroupFragment newInstance(TripBean trip, TeamInfoBean teamInfo,
        int traceType, int createdType, long teamId) {
        GameOverGroupFragment groupInfoFragment = new GameOverGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRIP_BEAN, trip);
        args.putParcelable(ARG_TEAM_INFO_BEAN, teamInfo);
        args.putInt(ARG_TRACE_TYPE, traceType);
        args.putInt(ARG_CREATED_TYPE, createdType);
        args.putLong(ARG_TEAM_ID, teamId);
        groupInfoFragment.setArguments(args);
        return groupInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events keep arriving while
        // the fragment exists, even without a view.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mTrip = getArguments().getParcelable(ARG_TRIP_BEAN);
            myTeam = getArguments().getParcelable(ARG_TEAM_INFO_BEAN);
            traceType = getArguments().getInt(ARG_TRACE_TYPE);
            mCreatedType = getArguments().getInt(ARG_CREATED_TYPE);
            teamId = getArguments().getLong(ARG_TEAM_ID);
        }
        // First load of the results. Every event handler below reissues this same request with the
        // same trip and team id.
        RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game_over_group, container, false);
        titleTv = view.findViewById(R.id.titleTv);
        fugitiveRec = view.findViewById(R.id.fugitiveRec);
        trackerRec = view.findViewById(R.id.trackerRec);
        // Both lists have their own vertical scrolling turned off; any scrolling comes from the
        // parent layout.
        fugitiveRec.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        trackerRec.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent event) {
        GrabBreakRuleEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getFugitive() == null) {
            return;
        }
        // A username of null, the literal "null" or "" counts as unnamed.
        if (actiondata.getFugitive().getUsername() == null || actiondata.getFugitive().getUsername().equals("null")
            || actiondata.getFugitive().getUsername().equals("")) {
            //未命名
        } else {
            if (mTrip == null) {
                return;
            }
            long tripId = mTrip.getId();
            long myTeamId = myTeam.getId();
            // The toast appears only for this trip when the event comes from another team. The
            // refresh below happens for any team in this trip.
            if (tripId == event.getTripid() && myTeamId != event.getTeamid()) {
                XToastUtil.showFigutiveBreakRuleToast(getActivity(),
                    CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0), actiondata.getFugitive().getUsername(),
                    actiondata.getFugitive().getOid());
            }
            if (event.getTripid() == mTrip.getId()) {
                RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOverFinishEvent(GameOverFinishEvent event) {
        if (mTrip == null) {
            return;
        }
        // The refetch runs 2000 ms after the game-over event rather than at once. The Handler
        // binds to the main looper because this subscriber runs on the main thread.
        new Handler().postDelayed(()->RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener),2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent safeAreaClosedEvent) {
        if (mTrip == null) {
            return;
        }
        RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiverClickGoIn(NewFugitiverClickGoInEvent event) {
        if (mTrip == null) {
            return;
        }
        RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        if (mTrip == null) {
            return;
        }
        RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(GrabTraceCatchUserEvent event) {
        GrabTraceCatchUserEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getFugitive() == null) {
            return;
        }
        if (actiondata.getFugitive().getUsername() == null || actiondata.getFugitive().getUsername().equals("null")
            || actiondata.getFugitive().getUsername().equals("")) {
            //未命名
        } else {
            if (mTrip == null) {
                return;
            }
            long tripId = mTrip.getId();
            long myTeamId = myTeam.getId();
            if (tripId == event.getTripid() && myTeamId != event.getTeamid()) {
                // In "zombie" mode a catch is shown as an infection toast.
                if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    XToastUtil.showInfectFugitiveCaughtToast(getActivity(),
                        CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                        actiondata.getFugitive().getUsername(), actiondata.getFugitive().getOid());
                } else {
                    XToastUtil.showFigutiveCaughtToast(getActivity(),
                        CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                        actiondata.getFugitive().getUsername(), actiondata.getFugitive().getOid());
                }
            }
            if (event.getTripid() == mTrip.getId()) {
                RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent event) {
        GrabTraceFinishScapeEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getFugitive() == null) {
            return;
        }
        if (actiondata.getFugitive().getUsername() == null || actiondata.getFugitive().getUsername().equals("null")
            || actiondata.getFugitive().getUsername().equals("")) {
            //未命名
        } else {
            if (mTrip == null) {
                return;
            }
            long tripId = mTrip.getId();
            long myTeamId = myTeam.getId();
            if (tripId == event.getTripid() && myTeamId != event.getTeamid()) {
                String imagePath = CommonUtil
                    .getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, -1);
                XToastUtil.showFigutiveEscapeToast(getActivity(),
                    imagePath,
                    actiondata.getFugitive().getUsername(), actiondata.getFugitive().getOid());
            }
            if (event.getTripid() == mTrip.getId()) {
                RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripEndRefreshEvent(TripEndRefreshEvent event) {
        if (mTrip == null) {
            return;
        }
        RequestHelper.getInstance().finishTripTeam(mTrip.getId(), teamId, listener);
    }
}
