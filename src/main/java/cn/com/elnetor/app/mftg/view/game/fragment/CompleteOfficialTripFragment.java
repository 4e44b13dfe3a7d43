/*
 * Shows the ranking at the end of a trip. The list has the player's own team at the top, then the
 * finished teams in list order, and then, only if there are any, a divider and the teams that did
 * not finish. getData requests the rank only when none is cached, and it redraws otherwise.
 * onSuccess parses the reply, stores it through GameNewActivity.setTripRank and refreshes the
 * adapter. The adapter reads getTripRank(), getMyTeam() and getTrip() again on every bind.
 * getItemCount, getItemViewType and getItem each work out positions from the two list sizes, so
 * they must all use the same layout. While the trip has not ended, the top bar offers a refresh
 * button that requests the rank again.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;

import app.net.RequestHelper;

/**
 * 行程结束的排名界面；
 */
public class CompleteOfficialTripFragment extends BaseGameFragment {


    /**
     * Created in init, so it stays null until the view exists; getData and onSuccess check for
     * that before notifying it.
     */
    private CompleteAdapter mDataAdapter = null;

    public CompleteOfficialTripFragment() {
        // Required empty public constructor
        super();
        // Sets the tag this fragment is identified by among the game views.
        GAME_VIEW_TAG = "trip_finish";
    }

    /**
     * Use this factory method to create
     * an instance of this fragment.
     *
     * @return A new instance of fragment CompleteOfficialTripFragment.
     */
    public static CompleteOfficialTripFragment newInstance() {
        CompleteOfficialTripFragment fragment = new CompleteOfficialTripFragment();
        return fragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getData returns early while rootView is null, so data can only be loaded after init has
        // run.
        rootView = inflater.inflate(R.layout.fragment_official_complete_rank, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mDataAdapter = new CompleteAdapter();
        recyclerView.setAdapter(mDataAdapter);

        // The page background comes from the active skin's game-over settings and is not fixed in
        // the layout.
        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.getSkinBean().getGameOverUi().getBacPath());

        return rootView;
    }

    @Override
    protected void getData() {
        // Each guard below returns without requesting or redrawing, so nothing loads until the
        // view, the team and the trip are all present.
        super.getData();
        //参数需要有队伍、游戏的info
        if (rootView == null) return;
        if (getMyTeam() == null) return;
        if (getTrip() == null) return;
        // The network is asked only when no rank is cached. A cached rank is shown again as it is
        // and is replaced only by the refresh button or a later response.
        if (getTripRank() == null) {
            RequestHelper.getInstance().getFinishRankNew(getTrip(), getMyTeam(), this);
        } else {
            if (mDataAdapter != null) {
                mDataAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setParameters(Object... params) {
        // The parameters are ignored; each call just runs the load-or-redraw step again.
        this.getData();
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {
        super.onSuccess(result, url, actionId);
        // Matched by URL prefix; every other response is left to the base class.
        if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            //获取排名信息；
            TripRankBean tripRankBean = TasktourApplication.getGson().fromJson(result, TripRankBean.class);
            // Stores the parsed rank through GameNewActivity.setTripRank; the redraw below then
            // reads it back through getTripRank() in every adapter method.
            GameNewActivity.setTripRank(tripRankBean);
            if (mDataAdapter != null) {
                mDataAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        if (getContext() == null) return super.getTopBarInfo();
        if (getTrip() == null) return super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;

        // A trip whose end time is already past shows the final ranking with no refresh. A trip
        // still running shows the current ranking and a refresh button that leads to
        // setOnTopRightIconClick.
        if (getTrip().getEndTime().before(new Date())) {
            mTopBarInfo.title = getString(R.string.final_rank);
        } else {
            mTopBarInfo.title = getString(R.string.current_rank);
            mTopBarInfo.rightButtonVisiable = true;
            mTopBarInfo.rightButtonText = getString(R.string.refresh);
            mTopBarInfo.rightButtonIcon = R.drawable.ic_refresh;
        }
        return mTopBarInfo;
    }

    @Override
    public void setOnTopRightIconClick() {
        //重新获取数据；
        if (getTrip() == null) return;
        if (getMyTeam() == null) return;
        // Unlike getData, this always sends a request, even when a rank is already cached.
        RequestHelper.getInstance().getFinishRankNew(getTrip(), getMyTeam(), this);
    }

    //管理返回键
    @Override
    public boolean handleBack() {
        // Back is always consumed here; the fragment only closes itself.
        this.disappear();
        return true;
    }

    /**
     * 动画的角标移动
     *
     * @param view          位移动画的view
     * @param duration      动画时长
     * @param aimTransation 位移后终点位置
     */
    public void upOut(View view, int duration, int aimTransation) {
        // ObjectAnimator is given a single value, so it moves translationY from the view's current
        // value to aimTransation.
        ObjectAnimator animatorTrioal6Layout = ObjectAnimator.ofFloat(view, "translationY", aimTransation);
        animatorTrioal6Layout.setDuration(duration);
        animatorTrioal6Layout.start();
    }

    /**
     * 背景渐变
     *
     * @param view          渐变的view
     * @param duration      渐变动画时长
     * @param aimAlphaValue 渐变之后alpha值
     */
    public void bgAlpha(View view, int duration, float aimAlphaValue) {
        // With one value given, alpha goes from its current level to aimAlphaValue.
        ObjectAnimator animatorBg2Out = ObjectAnimator.ofFloat(view, "alpha", aimAlphaValue);
        animatorBg2Out.setDuration(duration);
        animatorBg2Out.start();
    }

    /**
     * 动画缩放
     *
     * @param view      缩放的view
     * @param duration  缩放时间
     * @param fromValue 缩放的值
     */
    public void bgScale(View view, int duration, float fromValue) {

        // The single value is the end scale: scaleY goes from its current value to fromValue,
        // whatever the name says.
        ObjectAnimator animatorBg1 = ObjectAnimator.ofFloat(view, "scaleY", fromValue);
        animatorBg1.setDuration(duration);
        animatorBg1.start();

    }

    @Override
    public boolean isBottomButtonVisiable() {
        // This screen shows no bottom button.
        return false;
    }


    /**
     * Positions run as follows: 0 is the own-team row (type 0); 1 to F are the finished teams
     * (type 1); F+1 is the divider (type 2); after that come the unfinished teams (type 3).
     * Example with F=3 finished and N=2 unfinished: the count is 7, positions 1–3 are type 1, 4 is
     * the divider, and 5–6 are type 3.
     */
    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 3 (not finished) uses the same layout and holder as type 1, so it falls into
            // the final else.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank_my, parent, false);
                return new ViewHolderTop(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank, parent, false);
                return new ViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank_overtime, parent, false);
                return new ViewHolderMiddle(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {

                //顶部显示我的队伍排名；
                ViewHolderTop viewHolderTop = (ViewHolderTop) holder;

                TripRankBean tripRankBean = getTripRank();
                if (tripRankBean == null) return;
                if (getMyTeam() == null) return;
                if (getTrip() == null) return;

                // A team with no description shows a default string in the logo slot.
                if (StringUtils.isEmpty(getMyTeam().getDescription())) {
                    viewHolderTop.team_logo.setText(R.string.team_invite_dialog_msg2);
                } else {
                    viewHolderTop.team_logo.setText(getMyTeam().getDescription());
                }

                viewHolderTop.team_name.setText(getMyTeam().getName());

                // In a time race a rank of -1 shows "--" instead of a time. Otherwise the spent
                // time is cast to long and formatted as hours, minutes and seconds.
                if (getTrip().isTimeRace()) {
                    //我的队伍排名；
                    if (tripRankBean.getRank() == -1) {
                        viewHolderTop.score.setText("--");
                    } else {
                        viewHolderTop.score.setText(StringUtils.formatDurationHms((long) tripRankBean.getSpendTime()));
                    }
                } else {
                    viewHolderTop.score.setText("" + tripRankBean.getScore());
                }

                // A test team, or a rank of -1, shows the over-time label instead of a numbered
                // rank.
                if (getMyTeam().isTest()) {
                    viewHolderTop.rank.setText(R.string.over_time);
                } else if (tripRankBean.getRank() == -1) {
                    viewHolderTop.rank.setText(R.string.over_time);
                } else {
                    viewHolderTop.rank.setText(getRankString(tripRankBean.getRank()));
                }
            } else if (holder.getItemViewType() == 1) {
                //完成的队伍；
                ViewHolder viewHolder = (ViewHolder) holder;
                // For finished rows getItem returns the finish list entry at position-1.
                TripRankBean.TeamRankBean teamRankBean = getItem(position);
                if (teamRankBean == null) return;
                if (getTrip() == null) return;

                if (StringUtils.isEmpty(teamRankBean.getDescription())) {
                    viewHolder.team_logo.setText(R.string.team_invite_dialog_msg2);
                } else {
                    viewHolder.team_logo.setText(teamRankBean.getDescription());
                }

                viewHolder.team_name.setText(teamRankBean.getTeamName());

                // The arrow icon shows only on the player's own team; every other row sets it to
                // INVISIBLE so recycled rows don't keep it.
                if (teamRankBean.getTeamId() == getMyTeam().getId()) {
                    viewHolder.next_icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.next_icon.setVisibility(View.INVISIBLE);
                }

                if (getTrip().isTimeRace()) {
                    viewHolder.score.setText(StringUtils.formatDurationHms((long) teamRankBean.getSpendTime()));
                } else {
                    viewHolder.score.setText("" + teamRankBean.getRankScore());
                }
                // The rank shown is the adapter position and not a value from the bean, which
                // works because position 1 holds the first finished team. For example, position 2
                // gives "2nd".
                String rank = getRankString(position);
                // The top three positions get their own background and colours; every branch sets
                // all four so that a recycled holder never keeps a podium style.
                if (position == 1) {
                    viewHolder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_1);
                    viewHolder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                    viewHolder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                    viewHolder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                } else if (position == 2) {
                    viewHolder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_2);
                    viewHolder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                    viewHolder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                    viewHolder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                } else if (position == 3) {
                    viewHolder.rootViewBacLl.setBackgroundResource(R.drawable.bg_gradient_team_rank_3);
                    viewHolder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                    viewHolder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                    viewHolder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                } else {
                    viewHolder.rootViewBacLl.setBackgroundResource(R.drawable.bg_trip_complete_item);
                    viewHolder.rank.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                    viewHolder.team_name.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                    viewHolder.score.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                }
                viewHolder.rank.setText(rank);
                // A new listener is attached on each bind and captures this row's bean and
                // position. Clicking does something only for the player's own team.
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (teamRankBean.getTeamId() == getMyTeam().getId()) {
                            // Opens the team detail view with the team id, the adapter position,
                            // the rank score and the team name.
                            mFragmentAppearListener.requestAppear("team_rank_detail",
                                    true, false, teamRankBean.getTeamId(), position,
                                    teamRankBean.getRankScore(), teamRankBean.getTeamName());
                        }
                    }
                });
            } else if (holder.getItemViewType() == 2) {
                //不显示数据；
            } else {
                // Rows for unfinished teams reuse ViewHolder, but they always show the over-time
                // label and never a numbered rank.
                ViewHolder notFinishViewHolder = (ViewHolder) holder;
                TripRankBean.TeamRankBean teamRankBean = getItem(position);
                if (teamRankBean == null) return;
                if (getTrip() == null) return;

                if (StringUtils.isEmpty(teamRankBean.getDescription())) {
                    notFinishViewHolder.team_logo.setText(R.string.team_invite_dialog_msg2);
                } else {
                    notFinishViewHolder.team_logo.setText(teamRankBean.getDescription());
                }

                notFinishViewHolder.team_name.setText(teamRankBean.getTeamName());

                // In a time race an unfinished team has no time, so "--" is shown; other races
                // still show the rank score.
                if (getTrip().isTimeRace()) {
                    //用户未完成比赛，没有我的用时
                    notFinishViewHolder.score.setText("--");
                } else {
                    notFinishViewHolder.score.setText("" + teamRankBean.getRankScore());
                }

                notFinishViewHolder.rank.setText(R.string.over_time);

                if (teamRankBean.getTeamId() == getMyTeam().getId()) {
                    notFinishViewHolder.next_icon.setVisibility(View.VISIBLE);
                } else {
                    notFinishViewHolder.next_icon.setVisibility(View.INVISIBLE);
                }
                // Here the position passed on is the adapter position, which lies past the
                // divider, not a rank.
                notFinishViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (teamRankBean.getTeamId() == getMyTeam().getId()) {
                            mFragmentAppearListener.requestAppear("team_rank_detail",
                                    true, false, teamRankBean.getTeamId()
                                            , position, teamRankBean.getRankScore(), teamRankBean.getTeamName());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no rank loaded, only the own-team row exists, and getItemViewType(0) makes it
            // the top row.
            if (getTripRank() == null) return 1;//只有顶部的item
            int finishrank = 0;
            int notFinishCount = 0;
            if (getTripRank().getFinishRank() != null) {
                finishrank = getTripRank().getFinishRank().size();
            }
            if (getTripRank().getNotFinishRank() != null) {
                notFinishCount = getTripRank().getNotFinishRank().size();
            }

            // The divider row is counted only when at least one team did not finish. For example,
            // F=3 and N=0 gives 4; F=3 and N=2 gives 7.
            if (notFinishCount != 0) {
                //顶部item与中间分割线；
                return finishrank + notFinishCount + 2;
            } else {
                //只有顶部item；
                return finishrank + notFinishCount + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the top row, whether or not a rank has loaded.
            if (position == 0) return 0;
            if (getTripRank() == null) return 0;
            int finishrank = 0;
            if (getTripRank().getFinishRank() != null) {
                finishrank = getTripRank().getFinishRank().size();
            }

            //第一个是my的；
            if (position < finishrank + 1) return 1;
            // The position just after the last finished team is the divider. Anything beyond it is
            // an unfinished team.
            if (position == finishrank + 1) return 2;

            return 3;
        }

        //根据position获取排名；
        private String getRankString(int position) {
            // Only 1, 2 and 3 get an ordinal suffix; 4 gives "4" and 11 gives "11".
            String rank = "" + (position);
            if (position == 1) {
                rank += "st";
            } else if (position == 2) {
                rank += "nd";
            } else if (position == 3) {
                rank += "rd";
            }
            return rank;
        }

        public TripRankBean.TeamRankBean getItem(int position) {


            // The top row and the divider have no team entry, so both return null.
            if (position == 0) return null;
            if (getTripRank() == null) return null;
            int finishrank = 0;
            if (getTripRank().getFinishRank() != null) {
                finishrank = getTripRank().getFinishRank().size();
            }

            //第一个是my的；
            if (position < finishrank + 1) {
                return getTripRank().getFinishRank().get(position - 1);
            } else if (position == finishrank + 1) {
                return null;
            } else {
                //计算index
                int index = position - finishrank - 2;
                // An index outside the unfinished list returns null, and onBindViewHolder then
                // leaves the row unbound.
                if (getTripRank().getNotFinishRank() != null
                        && index >= 0 && index < getTripRank().getNotFinishRank().size()) {
                    return getTripRank().getNotFinishRank().get(index);
                }
            }
            return null;
        }

        //中间信息，完成与未完成分割线

        public class ViewHolderMiddle extends RecyclerView.ViewHolder {
            final View mView;

            public ViewHolderMiddle(View view) {
                super(view);
                mView = view;
                // Width is 90.4% of ScreenUtils.getScreenWidth(), then clamped. From 428dp to 713dp it becomes exactly
                // 428dp; above 713dp it becomes 60% of itself; below 428dp it stays. Example at
                // density 2: 1080 gives 976, which lies between 856 and 1426, so 856 px.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int minValue = XPopupUtils.dp2px(mActivity, 428);
                int maxValue = XPopupUtils.dp2px(mActivity, 713);
                if (width >= minValue && width <= maxValue) {
                    width = minValue;
                } else if (width > maxValue) {
                    width = (int) (width * 0.6);
                }
                ViewSizeUtil.setSize(mView.findViewById(R.id.teams_not_finish_trip_tv),
                        width, 0);
            }

        }

        public class ViewHolderTop extends RecyclerView.ViewHolder {
            final View mView;
            final TextView team_logo;
            final TextView team_name;
            final TextView score;
            final TextView rank;
            final LinearLayout rootViewBacLl;

            public ViewHolderTop(View view) {
                super(view);
                mView = view;
                rootViewBacLl = mView.findViewById(R.id.rootViewBacLl);
                rank = mView.findViewById(R.id.rank);
                team_logo = mView.findViewById(R.id.team_logo);
                team_name = mView.findViewById(R.id.team_name);
                score = mView.findViewById(R.id.score);

                // With no trip loaded, the logo visibility and name margin stay as the layout sets
                // them.
                if (getTrip() != null) { //团队赛，头像需要加上间隔
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) team_name.getLayoutParams();

                    // Teamset 1 shows the logo with a 9dp gap before the name. Any other value
                    // hides the logo and indents the name 39dp.
                    if (getTrip().getTeamset() == 1) {
                        team_logo.setVisibility(View.VISIBLE);
                        layoutParams.leftMargin = DensityUtil.dp2px(mActivity, 9);
                    } else {
                        team_logo.setVisibility(View.GONE);
                        layoutParams.leftMargin = DensityUtil.dp2px(mActivity, 39);
                    }
                    team_name.setLayoutParams(layoutParams);
                }

                //根据屏幕宽高等比例设置view的大小；
                int width = ScreenUtils.getScreenWidth();
                // The top row spans the full screen width, and its height is 0.1627 of the smaller
                // of the screen width and 428dp. For example, at density 2 and 1080px: min(175.7,
                // 139.3) gives 139px.
                ViewSizeUtil.setSize(rootViewBacLl, width,
                        (int) Math.min(width * 0.1627, DensityUtil.dp2px(mActivity, 428) * 0.1627));
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView team_logo;
            final TextView team_name;
            final TextView rank;
            final ImageView next_icon;
            final TextView score;
            LinearLayout rootViewBacLl;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                rootViewBacLl = mView.findViewById(R.id.rootViewBacLl);
                rank = mView.findViewById(R.id.rank);
                team_logo = mView.findViewById(R.id.team_logo);
                team_name = mView.findViewById(R.id.team_name);
                score = mView.findViewById(R.id.score);
                next_icon = mView.findViewById(R.id.next_icon);

                if (getTrip() != null) { //团队赛，头像需要加上间隔
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) team_name.getLayoutParams();

                    // In list rows teamset 1 shows the logo with a 3dp gap. Otherwise the logo is
                    // hidden and the name is indented 25dp.
                    if (getTrip().getTeamset() == 1) {
                        team_logo.setVisibility(View.VISIBLE);
                        layoutParams.leftMargin = DensityUtil.dp2px(mActivity, 3);
                    } else {
                        team_logo.setVisibility(View.GONE);
                        layoutParams.leftMargin = DensityUtil.dp2px(mActivity, 25);
                    }
                    team_name.setLayoutParams(layoutParams);
                }

                //根据屏幕宽高等比例设置view的大小；
                int width = ScreenUtils.getScreenWidth();
                // The same 0.904 width and 428dp–713dp clamp as the divider row, so list rows and
                // the divider stay equally wide. For example, at density 3 and 1440px: 1301 lies
                // between 1284 and 2139, so the width is 1284px.
                width = (int) (width * 0.904);
                int minValue = XPopupUtils.dp2px(mActivity, 428);
                int maxValue = XPopupUtils.dp2px(mActivity, 713);
                if (width >= minValue && width <= maxValue) {
                    width = minValue;
                } else if (width > maxValue) {
                    width = (int) (width * 0.6);
                }
                ViewSizeUtil.setSize(rootViewBacLl, width, 0);
            }
        }
    }

    /**
     * 列表项之间的间距
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Spacing in pixels: it is added below every item and also above the first.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets space below it, and only adapter position 0 gets space above, so the
            // gaps between items are not doubled.
            outRect.bottom = mSpace;
            // 有些情况下，不能使用itemPosition来判断，而是要用childPosition，这种方法更准确
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }
}
