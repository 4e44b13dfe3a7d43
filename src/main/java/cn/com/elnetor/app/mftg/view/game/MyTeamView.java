/*
 * Shows the user's team for a trip in a panel: a three-column member grid with extra invite and
 * kick entries, the team name with a logo or the user's own avatar, and actions for the leader.
 * setTeamData is the entry point. It initialises on first use, stores the team, trip and activity,
 * then builds the grid, sets visibility by the trip's team mode and binds the clicks. refreshView
 * runs it again with the stored trip and activity. Edit and change-leader pass data to other
 * activities through BundleStore. Leaving asks for confirmation in an XPopup and then calls
 * OnTeamDataChangeListener.onLeaveTeam.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.team.CreateTeamActivity;
import cn.com.elnetor.app.mftg.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.rvadapter.TeamAdapter;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import store.BundleStore;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 事件详情页-查看我的团队
 */
public class MyTeamView extends BaseGameView {
    /**
     * Optional. It is told when the adapter reports a removed member, and when the user confirms
     * leaving the team.
     */
    private OnTeamDataChangeListener mOnTeamDataChangeListener;

    private final Context mContext;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView mRecyclerView;
    /**
     * mTeam, mTrip and mActivity are stored by setTeamData. refreshView reads mTrip and mActivity,
     * so it needs setTeamData to have run first.
     */
    private TeamInfoBean mTeam;
    private TripBean mTrip;
    private Activity mActivity;
    private TeamAdapter mTeamAdapter;
    private RelativeLayout top,leader_operation;
    private TextView tv_edit_team, change_leader,leave_team;
    /**
     * Backdrop view. It turns black_70 once the appear animation ends and transparent again after
     * the panel disappears.
     */
    private View view;

    private ImageView iv_avatar;
    private TextView iv_team_logo, tv_team_name;

    public MyTeamView(Context context) {
        this(context, null);
    }

    public MyTeamView(Context context, AttributeSet attrs) {
        // All constructors chain to the three-argument one with -1 as defStyleAttr, so mContext is
        // always set there.
        this(context, attrs, -1);
    }

    public MyTeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    private void initRecyclerView(final TripBean trip, Activity context) {

        // The adapter gets the team from trip.getMyTeam(), while leader checks below use mTeam.
        // Callers pass the same team for both.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(manager);
        mTeamAdapter = new TeamAdapter(context, trip, trip.getMyTeam());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mTeamAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Refresh and load-more are switched off, and the listeners set below have empty bodies.
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setHeaderViewColor(R.color.colorAccent, R.color.black_50, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.black_50, R.color.main_green, R.color.main_gray);
        mRecyclerView.setHasFixedSize(false);
        mTeamAdapter.clear();
        mTeamAdapter.setOnTeamActionListener(new TeamAdapter.OnTeamActionListener() {
            @Override
            public void OnTeamAction(boolean isDone, boolean isRemoveUser) {
                // One action can both remove a user and finish. The data change is reported before
                // the panel hides.
                if (mOnTeamDataChangeListener != null && isRemoveUser) {
                    mOnTeamDataChangeListener.OnTeamDataChange();
                }
                if (isDone) {
                    disappear();
                }
            }
        });
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        List<UserInfoBean> userTemp = new ArrayList<>();
        List<UserInfoBean> users = trip.getMyTeam().hasMembers;
        // With no member list, the panel hides before sorting, leaving the adapter attached with
        // the list cleared above.
        if (users == null){
            disappear();
            return;
        }
        //团队成员在队长后排列
        Collections.sort(users, new Comparator<UserInfoBean>() {
            @Override
            public int compare(UserInfoBean info1, UserInfoBean info2) {
                // An entry with the leader's id sorts before any other. All other pairs compare
                // equal, and Collections.sort is stable, so non-leaders keep their order. The sort
                // reorders the trip team's hasMembers list itself, not a copy.
                TeamInfoBean teamInfoBean = trip.getMyTeam();
                if (info1.id.longValue()==teamInfoBean.getLeaderId()){
                    return -1;
                }else if (info2.id.longValue()==teamInfoBean.getLeaderId()){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        userTemp.addAll(users);


        // Team mode 3 gets no extra entries. Otherwise an invite entry (id 0) is added while slots
        // remain, for example a maximum of 5 with 3 members leaves 2, which is more than 0. A kick
        // entry (id -1) is added for the leader. Both carry only an id and a name.
        if (trip.getTeamset()!=3){
            if (trip.getTeamMaxpeople() - trip.getMyTeam().hasMembers.size() > 0) {
                UserInfoBean addMember = new UserInfoBean();
                addMember.setId(0L);
                addMember.setFirstName(getResources().getString(R.string.invite));
                userTemp.add(addMember);
            }

            if (mTeam.amILeader()) {
                UserInfoBean kickMembers = new UserInfoBean();
                kickMembers.setId(-1L);
                kickMembers.setFirstName(getResources().getString(R.string.kick_members));
                userTemp.add(kickMembers);
            }
        }

        mTeamAdapter.setDataList(userTemp);
    }

    /**
     * 初始化
     * @param trip
     */
    private void initTeamAndTrip(TripBean trip){
        // The leave button is hidden only in mode 3 for a team that is not a test team. Everywhere
        // else it opens the leave confirmation.
        if (trip.getTeamset()==3&&!mTeam.isTest()){
            leave_team.setVisibility(GONE);
        }else {
            leave_team.setVisibility(VISIBLE);
            leave_team.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(R.string.dialog_title_team_leave);
                }
            });
        }
        // In mode 1, a circular logo carries the team description as text and the avatar stays
        // INVISIBLE, so it still takes its space.
        if (trip.getTeamset() == 1) {
            mRecyclerView.setVisibility(VISIBLE);

            iv_avatar.setVisibility(INVISIBLE);
            iv_team_logo.setVisibility(VISIBLE);
            iv_team_logo.setBackgroundResource(R.drawable.circle_3_yellow);
            iv_team_logo.setText(trip.getMyTeam().getDescription());
            tv_team_name.setText(trip.getMyTeam().getName());
            if (mTeam.amILeader()) {
                leader_operation.setVisibility(View.VISIBLE);
                change_leader.setVisibility(View.VISIBLE);
            } else {
                leader_operation.setVisibility(View.GONE);
            }
        } else {
            // A free-formed team limited to one person has no grid and no leader actions, and
            // shows the user's own avatar and first name instead of a team name.
            if (trip.getLimitTeampeople() && trip.getTeamMaxpeople() == 1) {//自由组队1个人


                mRecyclerView.setVisibility(GONE);
                leader_operation.setVisibility(GONE);

                iv_team_logo.setVisibility(GONE);
                iv_avatar.setVisibility(VISIBLE);

                CommonUtil.showCircleNetImage(mContext,iv_avatar, R.drawable.ic_default_head, UserInfoBean.getMyInfo().getAvatar());

                tv_team_name.setText(UserInfoBean.getMyInfo().getFirstName());
            } else {
                mRecyclerView.setVisibility(VISIBLE);
                tv_team_name.setText(trip.getMyTeam().getName());

                iv_avatar.setVisibility(GONE);
                iv_team_logo.setVisibility(GONE);
                if (mTeam.amILeader()) {
                    leader_operation.setVisibility(View.VISIBLE);
                    change_leader.setVisibility(View.VISIBLE);
                } else {
                    leader_operation.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置监听
     * @param trip
     */
    private void setListener(final TripBean trip){
        tv_edit_team.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeam != null && trip != null) {
                    // Only the team leader may open the editor. The trip goes through
                    // BundleStore.currentTrip and is set before the activity starts so the editor
                    // can read it.
                    boolean isMyTeam = mTeam.getLeaderId() == UserInfoBean.getMyInfo().getId();
                    if (isMyTeam) {
                        Intent intent = new Intent(mContext, CreateTeamActivity.class);
                        BundleStore.getInstance().currentTrip = trip;
                        mContext.startActivity(intent);
                    } else {
                        ToastHelper.showCenterToast(mContext.getString(R.string.team_msg_non_leader_can_not_edit));
                    }
                }
            }
        });

        change_leader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTeam == null || trip == null) {
                    return;
                }
                // The team, the trip and a single-select flag are passed under string keys. From
                // EventDetailAty the picker starts for a result with request code 5, so that
                // activity's onActivityResult receives it. Other contexts start it without a
                // result.
                Intent intent = new Intent(mContext, TeamMemberSelectActivity.class);
                BundleStore.getInstance().put("bundle.my.team", mTeam);
                BundleStore.getInstance().put("bundle.trip", trip);
                BundleStore.getInstance().put("bundle.is.multi", false);

                if (mContext instanceof EventDetailAty) {
                    ((EventDetailAty) mContext).startActivityForResult(intent, 5);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
        // Rebinds the same dismiss tap that init sets, so it stays in place after every
        // setTeamData.
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // The backdrop darkens only after the appear animation has finished, and afterDisappear
        // clears it again.
        view.setBackgroundColor(getResources().getColor(R.color.black_70));
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_event_detail_my_team, this);
        GAME_VIEW_TAG = 11;
        mRecyclerView = (LRecyclerView) findViewById(R.id.lrecyclerView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // Grid height is a fixed fraction of the app screen height. For example, 2000px gives
        // (int) 776.6, which is 776px.
        layoutParams.height = (int) (ScreenUtils.getAppScreenHeight() * 0.3883058470764618);
        mRecyclerView.setLayoutParams(layoutParams);

        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        iv_team_logo=((TextView)findViewById(R.id.iv_team_logo));
        iv_avatar=((ImageView)findViewById(R.id.iv_avatar));

        tv_edit_team = (TextView) findViewById(R.id.tv_edit_team);
        change_leader=(TextView)findViewById(R.id.change_leader);
        leave_team = (TextView)findViewById(R.id.leave_team);
        top=(RelativeLayout)findViewById(R.id.top);
        view=(View)findViewById(R.id.view);
        // Starts transparent so that the dark backdrop appears only after the appear animation.
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Bound here too so the panel can be dismissed even before setTeamData has bound its
        // listeners.
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        leader_operation = (RelativeLayout)findViewById(R.id.leader_operation);
        super.init();
    }

    /**
     * 刷新team数据
     * @param team
     */
    public void refreshView(TeamInfoBean team){
        // This must follow setTeamData, which keeps the trip and activity bound again here. The
        // grid and names are read from the trip's team, so the new team is put on the trip first.
        mTrip.setMyTeam(team);
        setTeamData(mActivity, mTrip, team);
    }

    public void setOnTeamDataChangeListener(OnTeamDataChangeListener onTeamDataChangeListener) {
        mOnTeamDataChangeListener = onTeamDataChangeListener;
    }

    /**
     * 给view设置对应的trip和team
     * @param trip
     * @param team
     */
    public void setTeamData(Activity context,TripBean trip,TeamInfoBean team){
        // Initialises on first use, because the views used below exist only after init has
        // inflated the layout.
        if (!mIsInited){
            init();
        }
        // The fields are stored before initRecyclerView, because it reads mTeam.amILeader() when
        // deciding on the kick entry.
        mTeam = team;
        mTrip = trip;
        mActivity = context;
        initRecyclerView(trip,context);
        initTeamAndTrip(trip);
        setListener(trip);
    }

    /**
     * OnTeamDataChange follows a member removal reported by the adapter, and onLeaveTeam follows a
     * confirmed leave.
     */
    public interface OnTeamDataChangeListener {
        void OnTeamDataChange();
        /**
         * 离开团队
         */
        void onLeaveTeam();

    }


    /**
     * 创建一个确认的popup
     */
    private void showConfirmDialog(int content) {
        // width is 80% of the screen width and width2 is 342.4dp. Each is paired with a height at
        // 0.5367 of itself. For example, a 1080px screen at density 3 gives 864 by 463 and about
        // 1027 by 551.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        //height占width的0.5366666666666667
        int width2 = XPopupUtils.dp2px(mContext,342.4f);
        int height = (int) (width * 0.5366666666666667);
        int height2 = (int) (width2 * 0.5366666666666667);
        ConfirmPopupView confirmPopupView = new XPopup.Builder(mContext)
                .dismissOnTouchOutside(Boolean.FALSE)
                .maxWidth(width)
                .popupWidth(width2)
                .maxHeight(height)
                .popupHeight(height2)
                .hasShadowBg(true)
                .isDestroyOnDismiss(Boolean.FALSE)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", mContext.getString(content), mContext.getString(R.string.cancel), mContext.getString(R.string.sure),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming only notifies the listener, if one is set. Cancelling
                                // does nothing.
                                if (mOnTeamDataChangeListener != null) {
                                    mOnTeamDataChangeListener.onLeaveTeam();
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        confirmPopupView.show();
        //此处根据设计稿动态调整大小与内容距离，width取width2和width的小值
        //背景图
        ((RelativeLayout) confirmPopupView.getRootView().findViewById(R.id.dialog_bac)).setBackgroundResource(R.drawable.xpopup_dialog_bac);
        //文字部分
        TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Spacing is scaled from a 300 by 161 design using the smaller size. In the example, 463
        // gives a top margin of 9260/161, which is 57, and a text height of 189.
        contentLp.topMargin = Math.min(height, height2) * 20 / 161;
        contentLp.leftMargin = Math.min(width, width2) * 30 / 300;
        contentLp.rightMargin = Math.min(width, width2) * 30 / 300;
        contentLp.height = Math.min(height, height2) * 66 / 161;
        tv_content.setLayoutParams(contentLp);
        //按钮部分
        LinearLayout bottomLl = (LinearLayout) confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // With 864 as the smaller width, the side margins are 86 and the button row is 691 wide.
        // With 463 as the smaller height, the row is 126 tall with a bottom margin of 57.
        bottomLp.leftMargin = Math.min(width, width2) * 30 / 300;
        bottomLp.rightMargin = Math.min(width, width2) * 30 / 300;
        bottomLp.bottomMargin = Math.min(height, height2) * 20 / 161;
        bottomLp.width = Math.min(width, width2) * 240 / 300;
        bottomLp.height = Math.min(height, height2) * 44 / 161;
        // Pins the button row to the bottom edge, so bottomMargin measures from there.
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
    }
}
