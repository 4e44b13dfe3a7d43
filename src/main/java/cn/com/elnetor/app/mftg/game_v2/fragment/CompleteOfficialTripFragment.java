/*
 * Shows a trip's team ranking at the end of the game as one list. The list has a summary row for
 * the player's own team, then the teams that finished, then a header and the teams that did not
 * finish, when there are any. getData and the top-bar refresh button ask the server for the rank,
 * with this fragment as the callback. onSuccess parses the reply with Gson, hands it to
 * GameActivity.setTripRank and redraws the adapter. The adapter keeps no copy of its own and reads
 * rank, team and trip through the base fragment's getters on every call. init must run before
 * getData can request or redraw anything, because getData checks rootView.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.HttpRequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;

public class CompleteOfficialTripFragment extends BaseGameFragment {

    /**
     * Created in init and null until then, so every redraw path checks it before notifying.
     */
    private CompleteAdapter adapter = null;

    /**
     * Ignores its arguments and only loads or redraws the ranking.
     */
    @Override
    public void setParameters(Object... args) {
        getData();
    }

    public static CompleteOfficialTripFragment newInstance() {
        return new CompleteOfficialTripFragment();
    }

    public CompleteOfficialTripFragment() {
        // Sets the tag under which the base fragment knows this game view.
        GAME_VIEW_TAG = "trip_finish";
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a vertical list whose adapter reads its data live from the fragment, then paints
        // the root with the current skin's game-over background.
        rootView = inflater.inflate(R.layout.fragment_official_complete_rank, container, false);
        RecyclerView list = rootView.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CompleteAdapter();
        list.setAdapter(adapter);

        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.getSkinBean().getGameOverUi().getBacPath());
        return rootView;
    }

    /**
     * Once the trip's end time has passed, the title reads as the final rank. While the trip is
     * still running, the title reads as the current rank and a refresh button appears, which
     * setOnTopRightIconClick handles. Without a context or a trip, the base fragment's info is
     * returned.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        if (getContext() != null && getTrip() != null) {
            mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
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
        return super.getTopBarInfo();
    }

    @Override
    protected void getData() {
        super.getData();
        // Does nothing before init has set rootView, or while the team or trip is missing. The
        // server is asked only when no rank is held yet; otherwise the list is redrawn from the
        // rank already held.
        if (rootView != null && getMyTeam() != null && getTrip() != null) {
            if (getTripRank() == null) {
                // Passes this fragment as the callback, so the reply arrives in onSuccess.
                HttpRequestHelper.getInstance().getTripFinishRank(getTrip(), getMyTeam(), this);
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSuccess(String response, String request, int status) {
        super.onSuccess(response, request, status);
        // Replies to other requests are left to the base class; only a request path starting with
        // the finish-rank path is parsed here.
        if (request.startsWith("api/mobile/trips/finish/rank/new")) {
            TripRankBean result = TasktourApplication.getGson().fromJson(response, TripRankBean.class);
            // The parsed rank is stored before the redraw, since the adapter reads it through
            // getTripRank while binding.
            GameActivity.setTripRank(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike getData, refresh asks the server again even when a rank is already held.
     */
    @Override
    public void setOnTopRightIconClick() {
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTripFinishRank(getTrip(), getMyTeam(), this);
        }
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Closes this view itself and returns true, so the back press counts as handled.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Rows run in a fixed order: the summary row at 0, finished teams from 1, then a header and
     * unfinished teams. With 3 finished and 2 unfinished teams, positions 1 to 3 are finished, 4
     * is the header and 5 to 6 are unfinished.
     */
    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Adds an English suffix only for 1, 2 and 3. 1 gives "1st" and 3 gives "3rd", while 4 or
         * any other value, -1 included, gives the digits alone.
         */
        private String getRankString(int rank) {
            String rank_s = "" + rank;
            if (rank == 1) rank_s += "st";
            else if (rank == 2) rank_s += "nd";
            else if (rank == 3) rank_s += "rd";
            return rank_s;
        }

        /**
         * Maps a list position back to a team. It returns null for the summary row, the header
         * row, an index outside the unfinished list, and when no rank is held. With 3 finished
         * teams, startPosition is 4, so position 2 gives finished index 1 and position 5 gives
         * unfinished index 0.
         */
        public TripRankBean.TeamRankBean getItem(int position) {
            if (position != 0 && getTripRank() != null) {
                int startPosition = (getTripRank().getFinishRank() != null ? getTripRank().getFinishRank().size() : 0) + 1;
                if (position < startPosition)
                    return getTripRank().getFinishRank().get(position - 1);
                else if (position == startPosition)
                    return null;
                else {
                    int startNotFinishPosition = startPosition + 1;
                    int index = position - startNotFinishPosition;
                    if (getTripRank().getNotFinishRank() != null && index >= 0 && index < getTripRank().getNotFinishRank().size())
                        return getTripRank().getNotFinishRank().get(index);
                    else
                        return null;
                }
            } else {
                return null;
            }
        }

        /**
         * With no rank yet, only the summary row is shown. The header is counted only when the
         * unfinished list has entries: 3 finished and 2 unfinished give 1 + 3 + 1 + 2 = 7, while 3
         * finished and none unfinished give 4.
         */
        @Override
        public int getItemCount() {
            if (getTripRank() == null)
                return 1;
            int finishSize = getTripRank().getFinishRank() != null ? getTripRank().getFinishRank().size() : 0;
            int notFinishSize = getTripRank().getNotFinishRank() != null ? getTripRank().getNotFinishRank().size() : 0;
            if (notFinishSize != 0)
                return 1 + finishSize + 1 + notFinishSize;
            else
                return 1 + finishSize + notFinishSize;
        }

        /**
         * Type 0 is the summary row, 1 a finished team, 2 the header right after the finished
         * teams, and 3 an unfinished team. Position 0 and the no-rank case both give 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position != 0 && getTripRank() != null) {
                int startNotFinish = (getTripRank().getFinishRank() != null ? getTripRank().getFinishRank().size() : 0) + 1;
                if (position < startNotFinish)
                    return 1;
                else if (position == startNotFinish)
                    return 2;
                else
                    return 3;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds by the holder's type; the header row, type 2, has nothing to fill.
            if (holder.getItemViewType() == 0) {
                ViewHolderTop myHolder = (ViewHolderTop) holder;
                TripRankBean rankResult = getTripRank();
                // The summary row keeps its inflated text until a rank, a team and a trip are all
                // present.
                if (rankResult != null && getMyTeam() != null && getTrip() != null) {
                    // An empty description falls back to a fixed string resource for the logo
                    // text.
                    if (StringUtils.isEmpty(getMyTeam().getDescription())) {
                        myHolder.logoText.setText(R.string.team_invite_dialog_msg2);
                    } else {
                        myHolder.logoText.setText(getMyTeam().getDescription());
                    }
                    myHolder.nameText.setText(getMyTeam().getName());
                    // A timed race shows the own team's spent time as hours, minutes and seconds,
                    // or "--" when the rank is -1; any other race shows the score.
                    if (getTrip().isTimeRace()) {
                        // 自己更新信息
                        if (rankResult.getRank() == -1) {
                            myHolder.scoreText.setText("--");
                        } else {
                            myHolder.scoreText.setText(StringUtils.formatDurationHms((long) rankResult.getSpendTime()));
                        }
                    } else {
                        myHolder.scoreText.setText("" + rankResult.getScore());
                    }

                    // A test team always shows the over-time text. Otherwise a rank of -1 shows it
                    // too, and any other rank goes through getRankString.
                    if (getMyTeam().isTest()) {
                        myHolder.rankText.setText(R.string.over_time);
                    } else {
                        if (rankResult.getRank() == -1) {
                            myHolder.rankText.setText(R.string.over_time);
                        } else {
                            myHolder.rankText.setText(getRankString(rankResult.getRank()));
                        }
                    }
                }
            } else if (holder.getItemViewType() == 1) {
                final ViewHolder myHolder = (ViewHolder) holder;
                final TripRankBean.TeamRankBean item = getItem(position);
                if (item != null && getTrip() != null) {
                    if (StringUtils.isEmpty(item.getDescription())) {
                        myHolder.logoText.setText(R.string.team_invite_dialog_msg2);
                    } else {
                        myHolder.logoText.setText(item.getDescription());
                    }
                    myHolder.nameText.setText(item.getTeamName());
                    // Only the own team's row shows the next icon; INVISIBLE rather than GONE
                    // keeps the row layout the same for every team.
                    if (item.getTeamId() == getMyTeam().getId()) {
                        myHolder.nextIcon.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.nextIcon.setVisibility(View.INVISIBLE);
                    }
                    if (getTrip().isTimeRace()) {
                        myHolder.scoreText.setText(StringUtils.formatDurationHms((long) item.getSpendTime()));
                    } else {
                        myHolder.scoreText.setText("" + item.getRankScore());
                    }
                    // Finished rows start at position 1, so the position itself is the displayed
                    // rank: position 2 shows "2nd".
                    String rank_s = getRankString(position);

                    // Positions 1 to 3 each get their own gradient and text colour, and every
                    // later row shares a fourth. Each branch sets every styled view, so a recycled
                    // holder never keeps the colours of an earlier position.
                    if (position == 1) {
                        myHolder.backLayout.setBackgroundResource(R.drawable.bg_gradient_team_rank_1);
                        myHolder.rankText.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                        myHolder.nameText.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                        myHolder.scoreText.setTextColor(getContext().getResources().getColor(R.color.rank_color1));
                    } else if (position == 2) {
                        myHolder.backLayout.setBackgroundResource(R.drawable.bg_gradient_team_rank_2);
                        myHolder.rankText.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                        myHolder.nameText.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                        myHolder.scoreText.setTextColor(getContext().getResources().getColor(R.color.rank_color2));
                    } else if (position == 3) {
                        myHolder.backLayout.setBackgroundResource(R.drawable.bg_gradient_team_rank_3);
                        myHolder.rankText.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                        myHolder.nameText.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                        myHolder.scoreText.setTextColor(getContext().getResources().getColor(R.color.rank_color3));
                    } else {
                        myHolder.backLayout.setBackgroundResource(R.drawable.bg_trip_complete_item);
                        myHolder.rankText.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                        myHolder.nameText.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                        myHolder.scoreText.setTextColor(getContext().getResources().getColor(R.color.rank_color4));
                    }
                    myHolder.rankText.setText(rank_s);

                    // The listener captures this row's item and position. A click opens
                    // team_rank_detail only for the own team's row, passing its id, position, rank
                    // score and name.
                    myHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getTeamId() == getMyTeam().getId()) {
                                mFragmentAppearListener.requestAppear("team_rank_detail", true, false, item.getTeamId(), position, item.getRankScore(), item.getTeamName());
                            }
                        }
                    });
                }
            } else if (holder.getItemViewType() != 2) {
                // Unfinished teams have no time in a timed race, so the score shows "--" there.
                // The rank always reads as the over-time text.
                ViewHolder myHoler = (ViewHolder) holder;
                final TripRankBean.TeamRankBean item = getItem(position);
                if (item != null && getTrip() != null) {
                    if (StringUtils.isEmpty(item.getDescription())) {
                        myHoler.logoText.setText(R.string.team_invite_dialog_msg2);
                    } else {
                        myHoler.logoText.setText(item.getDescription());
                    }
                    myHoler.nameText.setText(item.getTeamName());
                    if (getTrip().isTimeRace()) {
                        myHoler.scoreText.setText("--");
                    } else {
                        myHoler.scoreText.setText("" + item.getRankScore());
                    }
                    myHoler.rankText.setText(R.string.over_time);
                    if (item.getTeamId() == getMyTeam().getId()) {
                        myHoler.nextIcon.setVisibility(View.VISIBLE);
                    } else {
                        myHoler.nextIcon.setVisibility(View.INVISIBLE);
                    }
                    myHoler.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getTeamId() == getMyTeam().getId()) {
                                mFragmentAppearListener.requestAppear("team_rank_detail", true, false, item.getTeamId(), position, item.getRankScore(), item.getTeamName());
                            }
                        }
                    });
                }
            }
        }

        /**
         * Types 1 and 3 share the same row layout and holder, while type 2 inflates the header for
         * teams that did not finish.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank_my, parent, false);
                return new ViewHolderTop(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank, parent, false);
                return new ViewHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank_overtime, parent, false);
                return new ViewHolderMiddle(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_team_rank, parent, false);
                return new ViewHolder(view);
            }
        }

        /**
         * Holder for the summary row; its sizing runs once when the holder is created, not on each
         * bind.
         */
        public class ViewHolderTop extends RecyclerView.ViewHolder {
            final View root;
            final LinearLayout backLayout;
            final TextView rankText;
            final TextView logoText;
            final TextView nameText;
            final TextView scoreText;

            public ViewHolderTop(View view) {
                super(view);
                root = view;
                backLayout = view.findViewById(R.id.rootViewBacLl);
                rankText = view.findViewById(R.id.rank);
                logoText = view.findViewById(R.id.team_logo);
                nameText = view.findViewById(R.id.team_name);
                scoreText = view.findViewById(R.id.score);
                // Without a trip, the layout's own margins and logo visibility stay as inflated.
                if (getTrip() != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameText.getLayoutParams();
                    // When the trip's teamset is 1, the logo text is shown and the name sits close
                    // to it. Otherwise the logo is hidden and a wider left margin takes its place.
                    if (getTrip().getTeamset() == 1) {
                        logoText.setVisibility(View.VISIBLE);
                        params.leftMargin = DensityUtil.dp2px(mActivity, 9);
                    } else {
                        logoText.setVisibility(View.GONE);
                        params.leftMargin = DensityUtil.dp2px(mActivity, 39);
                    }
                    nameText.setLayoutParams(params);
                }

                // 宽度取屏幕宽度，高度按 0.1627 的比例计算，并以 428dp 为上限
                int w_ = ScreenUtils.getScreenWidth();
                // Height is 0.1627 of the smaller of screen width and 428dp. On a 1080 px screen
                // at density 3, 428dp is 1284 px, so the height is (int) min(175.7, 208.9) = 175.
                int h = (int) Math.min(w_ * 0.1627, DensityUtil.dp2px(mActivity, 428) * 0.1627);

                ViewSizeUtil.setSize(backLayout, w_, h);
            }
        }

        /**
         * Holder for both finished and unfinished team rows. It is sized once on creation, like
         * the summary holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final View root;
            LinearLayout backLayout;
            final TextView rankText;
            final TextView logoText;
            final TextView nameText;
            final TextView scoreText;
            final ImageView nextIcon;

            public ViewHolder(View view) {
                super(view);
                root = view;
                backLayout = view.findViewById(R.id.rootViewBacLl);
                rankText = view.findViewById(R.id.rank);
                logoText = view.findViewById(R.id.team_logo);
                nameText = view.findViewById(R.id.team_name);
                scoreText = view.findViewById(R.id.score);
                nextIcon = view.findViewById(R.id.next_icon);
                // Same teamset rule as the summary row, with smaller margins of 3dp and 25dp.
                if (getTrip() != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameText.getLayoutParams();
                    if (getTrip().getTeamset() == 1) {
                        logoText.setVisibility(View.VISIBLE);
                        params.leftMargin = DensityUtil.dp2px(mActivity, 3);
                    } else {
                        logoText.setVisibility(View.GONE);
                        params.leftMargin = DensityUtil.dp2px(mActivity, 25);
                    }
                    nameText.setLayoutParams(params);
                }

                int w_ = ScreenUtils.getScreenWidth();
                // 宽度取屏幕的 90.4%，并按 428dp / 713dp 分段限制
                w_ = (int) (w_ * 0.904);
                int original_w = XPopupUtils.dp2px(mActivity, 428);
                int max_w = XPopupUtils.dp2px(mActivity, 713);
                // At density 2, 428dp is 856 px and 713dp is 1426 px. A 1080 px screen gives 976,
                // inside that range, so the width becomes 856. A 2560 px screen gives 2314, above
                // the range, so it becomes 1388. An 800 px screen gives 723, which is kept.
                if (w_ >= original_w && w_ <= max_w) {
                    w_ = original_w;
                } else if (w_ > max_w) {
                    w_ = (int) (w_ * 0.6);
                }

                ViewSizeUtil.setSize(backLayout, w_, 0);
            }
        }

        /**
         * Holder for the header shown before the unfinished teams. It sizes only the header's text
         * view, with the same width rule as the team rows.
         */
        public class ViewHolderMiddle extends RecyclerView.ViewHolder {
            final View root;

            public ViewHolderMiddle(View view) {
                super(view);
                root = view;

                int w_ = ScreenUtils.getScreenWidth();
                // 宽度取屏幕的 90.4%，并按 428dp / 713dp 分段限制
                w_ = (int) (w_ * 0.904);
                int original_w = XPopupUtils.dp2px(mActivity, 428);
                int max_w = XPopupUtils.dp2px(mActivity, 713);
                if (w_ >= original_w && w_ <= max_w) {
                    w_ = original_w;
                } else if (w_ > max_w) {
                    w_ = (int) (w_ * 0.6);
                }

                ViewSizeUtil.setSize(view.findViewById(R.id.teams_not_finish_trip_tv), w_, 0);
            }
        }
    }
}
