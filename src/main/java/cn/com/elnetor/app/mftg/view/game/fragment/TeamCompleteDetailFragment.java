/*
 * Shows one team's finished results as an expandable list with a team-member strip as its header.
 * Groups are locations and children are base tasks or pictures. setParameters must supply the team
 * id, rank, score and name before getData sends the request. onSuccess rebuilds mLocationDatas
 * from the response, refreshes the header and expands every group. The adapter draws rows
 * differently for the player's own team and for other teams by comparing teamId with
 * getMyTeam().getId(). The scroll listener records row sizes in recordSp so getVideoScrollY can
 * estimate the list's scroll offset for scrollVideoView.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.CompleteHorizontalTeamMemberView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * A fragment that holds the list, its adapter and the scroll bookkeeping; its own team or other
 * team behaviour is chosen per call from teamId rather than fixed at creation.
 */
public class TeamCompleteDetailFragment extends BaseGameFragment {

    /**
     * Flat positions in this list count the header view added in init, so scroll positions stored
     * in recordSp include it.
     */
    private ExpandableListView location_task_list;

    private LocationTaskResultAdapter mLocationAdapter;
    /**
     * Group data in response order; onSuccess clears and refills it, and the adapter reads it
     * directly, so it must only change on the UI thread followed by notifyDataSetChanged.
     */
    private List<LocationRecord> mLocationDatas = new ArrayList<>();
    private CompleteHorizontalTeamMemberView completeHorizontalTeamMemberView;
    /**
     * Raw SparseArray keyed by flat list position with ItemRecod values; a position gets an entry
     * only once it has been the first visible row, which is why reads cast and null-check.
     */
    private SparseArray recordSp = new SparseArray(0);
    /**
     * Latest firstVisibleItem from onScroll; getVideoScrollY sums recorded heights below this
     * index.
     */
    private int mCurrentfirstVisibleItem = 0;

    /**
     * Filled by setParameters; stays 0 until then, and getData, the adapter and onSuccess compare
     * it with the own team's id to pick a display mode.
     */
    private long teamId;
    /**
     * mRank and mScore are only shown in the first group's rank line.
     */
    private int mRank;
    private int mScore = 0;
    /**
     * Used as the top bar title; null or empty gives an empty title.
     */
    private String teamName;

    private BackTopTitleView top_title_view;

    /**
     * Sets the tag the base fragment uses to identify this game view.
     */
    public TeamCompleteDetailFragment() {
        GAME_VIEW_TAG = "team_rank_detail";
    }

    public static TeamCompleteDetailFragment newInstance() {
        TeamCompleteDetailFragment fragment = new TeamCompleteDetailFragment();
        return fragment;
    }

    /**
     * Converts the teamDTO object with the application's Gson into a TeamInfoBean and hands it,
     * with the trip, to the header view. Every successful response passes through here, for both
     * the own team and other teams. A null data or missing teamDTO returns without touching the
     * header.
     */
    private void parseOhterTeam(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject mTeamDTO = data.optJSONObject("teamDTO");
        if (mTeamDTO == null) {
            return;
        }
        TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(mTeamDTO.toString(), TeamInfoBean.class);

        completeHorizontalTeamMemberView.setDataList(getTrip(), teamInfoBean);

    }

    /**
     * Sets the connector line's height in pixels: the image height plus dp(45) when an image
     * height is given, or just dp(31) when it is 0. Example at density 2: imgHeight 300 gives 300
     * + 90 = 390, and 0 gives 62.
     */
    private void setLineHeight(View view, int imgHeight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (imgHeight != 0) {
            layoutParams.height = imgHeight + DensityUtil.dp2px(getContext(), 15 + 30);
        } else {
            layoutParams.height = imgHeight + DensityUtil.dp2px(getContext(), 15 + 16);
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * Requests the finish data only once the view exists and both the trip and own team are known;
     * otherwise nothing is sent and nothing is retried here. The third argument is 0 for the own
     * team and 1 for any other, and the response comes back to onSuccess.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null) {
            if (getTrip() != null && getMyTeam() != null) {
                RequestHelper.getInstance().getFinishTeamData(getTrip(), teamId + "", teamId == getMyTeam().getId() ? 0 : 1, TeamCompleteDetailFragment.this);
            }
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();

        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        if (StringUtils.isEmpty(teamName)) {
            mTopBarInfo.title = "";
        } else {
            mTopBarInfo.title = teamName;
        }

        return mTopBarInfo;
    }

    /**
     * Estimates the scroll offset by adding the recorded heights of every row above the first
     * visible one, then subtracting that row's top. Example: rows 0 and 1 recorded at 200 and 150,
     * first visible row 2 with top -40, gives 350 - (-40) = 390. Rows never recorded add 0, and an
     * unrecorded first row counts as top 0. The parameter is not read.
     */
    @Override
    protected int getVideoScrollY(View heiderView) {
        int ey = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {

            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            if (itemRecod != null) {
                ey += itemRecod.height;
            }
        }
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (itemRecod == null) {
            itemRecod = new ItemRecod();
        }
        return ey - itemRecod.top;

    }

    /**
     * Lets the base class consume back first; otherwise closes this view with disappear, so back
     * is always reported as handled.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        disappear();
        return true;
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return false;
    }

    /**
     * Builds the views in a fixed order: header view and adapter are created before the list is
     * configured, then the width rule sizes the list.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_complete_detail, container, false);
        completeHorizontalTeamMemberView = new CompleteHorizontalTeamMemberView(getContext());
        location_task_list = rootView.findViewById(R.id.location_task_list);
        top_title_view = rootView.findViewById(R.id.top_title_view);
        mLocationAdapter = new LocationTaskResultAdapter();

        // Width rule. Start from 0.904 of ScreenUtils.getScreenWidth(). A value between the two XPopupUtils.dp2px bounds snaps to
        // the lower bound. A value above the upper bound is scaled by 0.6, and one below the lower
        // bound is kept. Example: 1000 gives 904; with bounds 428 and 713 that is above 713, so it
        // becomes 542. getChildView repeats this rule, so both must change together.
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int maxWidthReal = XPopupUtils.dp2px(mActivity, 428);
        int maxWidthTemp = XPopupUtils.dp2px(mActivity, 713);
        if (maxWidth < maxWidthReal || maxWidth > maxWidthTemp) {
            if (maxWidth > maxWidthTemp) {
                maxWidth = (int) (maxWidth * 0.6);
            }
        } else {
            maxWidth = maxWidthReal;
        }

        ViewSizeUtil.setSize(location_task_list, maxWidth, 0);

        // Background image comes from the current skin's game-over UI path.
        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.getSkinBean().getGameOverUi().getBacPath());
        location_task_list.setAdapter(mLocationAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            location_task_list.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }


        // Removes the default expand arrow from group rows.
        location_task_list.setGroupIndicator(null);
        location_task_list.addHeaderView(completeHorizontalTeamMemberView);

        // Returning true consumes every group click, so ExpandableListView never collapses or
        // expands a group itself; groups stay as onSuccess left them, all expanded.
        location_task_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        top_title_view.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
            }
        });
        location_task_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // On each scroll callback only the first visible child is measured: its height and top
            // are stored under its flat position, and the new estimated offset is pushed to
            // scrollVideoView. An empty list leaves recordSp and the video untouched.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    // An existing ItemRecod is updated in place and stored again under the same
                    // key, so each position holds one record with the latest measurements.
                    recordSp.append(firstVisibleItem, itemRecod);

                    int height = getVideoScrollY(null);

                    scrollVideoView(height);
                }
            }
        });

        initLruCache();

        return rootView;
    }


    /**
     * Ignores the response when the own team is unknown, because the parsing branches on its id,
     * and acts only on a code of 0.
     */
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        try {
            if (getMyTeam() == null) {
                return;
            }
            JSONObject res = new JSONObject(response);//最外层data
            if (res.optInt("code") == 0) {
                JSONObject data = res.optJSONObject("data");

                JSONArray jsonArray = data.optJSONArray("records");
                LocationRecord locationRecord;
                // The header is refreshed from teamDTO before the list data is rebuilt, even when
                // the records array turns out empty.
                parseOhterTeam(data);
                mLocationDatas.clear();
                // A missing or empty records array leaves mLocationDatas empty; the adapter is
                // notified so the old rows go, and no groups are expanded.
                if (jsonArray == null || jsonArray.length() == 0) {
                    mLocationAdapter.notifyDataSetChanged();
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);
                    locationRecord = new LocationRecord();
                    locationRecord.setName(obj.optString("name"));

                    locationRecord.setStatus(obj.optInt("status"));
                    locationRecord.setScore(obj.optInt("score"));
                    locationRecord.setTotalScore(obj.optInt("totalScore"));
                    JSONArray baseTaskRecords = obj.optJSONArray("baseTaskRecords");
                    List<LocationRecord> baseTasks = new ArrayList<>();
                    // Other teams get children built only from the plain "pictures" string array
                    // and their baseTaskRecords is not read; the own team gets children from
                    // baseTaskRecords objects with names, status and scores.
                    if (teamId != getMyTeam().getId()) {
                        //如果是别的队伍

                        JSONArray pictures = obj.optJSONArray("pictures");
                        if (pictures != null) {
                            for (int i1 = 0; i1 < pictures.length(); i1++) {
                                String picture = pictures.getString(i1);
                                // Blank pictures and paths containing the three recording-output
                                // names are cleared to "". A path containing the app package is
                                // kept only when FileUtils.isFileExists accepts it. A cleared picture still yields
                                // a child, which is then drawn without media.
                                if (StringUtils.isEmpty(picture) || picture.contains("videorecording_output") || picture.contains("arrecording_output") || picture.contains("imagerecording_output")
                                        || (picture.contains("cn.com.elnetor.app.mftg") && !FileUtils.isFileExists(picture))) {
                                    picture = "";
                                }
                                // A picture-only child: null name, status 0 and zero scores, so
                                // only its media is drawn.
                                LocationRecord baseTask = new LocationRecord();

                                baseTask.setName(null);
                                baseTask.setStatus(0);
                                baseTask.setScore(0);
                                baseTask.setTotalScore(0);
                                baseTask.setPicture(picture);
                                baseTasks.add(baseTask);
                            }
                            locationRecord.setBaseTaskRecords(baseTasks);
                        }
                    } else {
                        //本队
                        if (baseTaskRecords != null) {
                            for (int j = 0; j < baseTaskRecords.length(); j++) {
                                JSONObject jsonObject = baseTaskRecords.getJSONObject(j);
                                String picture = jsonObject.optString("picture");
                                if (StringUtils.isEmpty(picture) || picture.contains("videorecording_output") || picture.contains("arrecording_output") || picture.contains("imagerecording_output")
                                        || (picture.contains("cn.com.elnetor.app.mftg") && !FileUtils.isFileExists(picture))) {
                                    picture = "";
                                }
                                LocationRecord baseTask = new LocationRecord();
                                baseTask.setName(jsonObject.optString("name"));
                                baseTask.setStatus(jsonObject.optInt("status"));
                                baseTask.setScore(jsonObject.optInt("score"));
                                baseTask.setTotalScore(jsonObject.optInt("totalScore"));
                                baseTask.setPicture(picture);
                                baseTasks.add(baseTask);
                            }
                            locationRecord.setBaseTaskRecords(baseTasks);
                        }
                    }

                    // A group with no pictures or baseTaskRecords array gets an empty child list,
                    // so it shows with no children.
                    if (locationRecord.getBaseTaskRecords() == null) {
                        locationRecord.baseTaskRecords = new ArrayList<>();
                    }

                    mLocationDatas.add(locationRecord);
                }
                mLocationAdapter.notifyDataSetChanged();

                // Expansion runs after notifyDataSetChanged so getGroupCount reflects the new
                // data; together with the group click handler this keeps every group open.
                for (int i = 0; i < mLocationAdapter.getGroupCount(); i++) {
                    location_task_list.expandGroup(i);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Groups map to mLocationDatas entries and children to each entry's baseTaskRecords; ids are
     * plain positions.
     */
    class LocationTaskResultAdapter extends BaseExpandableListAdapter {

        /**
         * Returns null for a child index past the list or when the list is null, and getChildView
         * then only resets the connector line.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            LocationRecord location = (LocationRecord) getGroup(groupPosition);
            List<LocationRecord> baseTaskRecords = location.getBaseTaskRecords();
            if (baseTaskRecords != null && childPosition < baseTaskRecords.size()) {
                return baseTaskRecords.get(childPosition);
            } else {
                return null;
            }

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Rows are reused through a ChildHolder stored in the view tag; everything bound below
         * must be set on each call, since a recycled row keeps whatever the last bind left.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView != null) {
                childHolder = (ChildHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getContext(), R.layout.item_team_complete_base_task_new, null);
                childHolder = new ChildHolder();
                childHolder.itemView = convertView;
                childHolder.vertical_line = convertView.findViewById(R.id.vertical_line);
                childHolder.tv_base_task_name = convertView.findViewById(R.id.tv_base_task_name);
                childHolder.tv_base_task_score = convertView.findViewById(R.id.tv_base_task_score);
                childHolder.iv_base_task_answer_result = convertView.findViewById(R.id.iv_base_task_answer_result);
                childHolder.img_bg = convertView.findViewById(R.id.img_bg);

                childHolder.lv_basetask_pictures = convertView.findViewById(R.id.lv_basetask_pictures);
                childHolder.jz_video = convertView.findViewById(R.id.jz_video);
                // Captures the layout's original image height once per inflated row, before any
                // load callback changes it, so landscape images can restore it later.
                childHolder.defaultImgHeight = childHolder.lv_basetask_pictures.getLayoutParams().height;

                int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int maxWidthReal = XPopupUtils.dp2px(mActivity, 428);
                int maxWidthTemp = XPopupUtils.dp2px(mActivity, 713);
                if (maxWidth < maxWidthReal || maxWidth > maxWidthTemp) {
                    if (maxWidth > maxWidthTemp) {
                        maxWidth = (int) (maxWidth * 0.6);
                    }
                } else {
                    maxWidth = maxWidthReal;
                }

                // Video box height is 0.513 of the width; a width of 542 gives 278.
                int height = (int) (maxWidth * 0.513);
                ViewSizeUtil.setSize(childHolder.jz_video, maxWidth, height);
                convertView.setTag(childHolder);
            }

            // Every bind starts with the short dp(31) line; only an image path below grows it.
            setLineHeight(childHolder.vertical_line, 0);
            childHolder.vertical_line.setVisibility(View.VISIBLE);
            LocationRecord item = (LocationRecord) getChild(groupPosition, childPosition);
            if (item != null) {
                String itemName = item.getName();
                // Own-team children show a name, falling back to the skip text when empty, plus a
                // score or pass mark; other-team children hide both score widgets and do not set
                // the name text.
                if (getMyTeam() != null && teamId == getMyTeam().getId()) {
                    if (!StringUtils.isEmpty(itemName)) {
                        childHolder.tv_base_task_name.setText(itemName);
                    } else {
                        childHolder.tv_base_task_name.setText(getContext().getString(R.string.skip_new_task));
                    }

                    // Timed races show an icon instead of a score: status 0 gets the correct mark
                    // and any other value the wrong mark. Otherwise the score and total are shown
                    // through highlightSlash.
                    if (getTrip() != null && getTrip().isTimeRace()) {
                        childHolder.tv_base_task_score.setVisibility(View.GONE);
                        childHolder.iv_base_task_answer_result.setVisibility(View.VISIBLE);
                        if (item.getStatus() == 0) {
                            childHolder.iv_base_task_answer_result.setImageResource(R.drawable.correct_small);
                        } else {
                            childHolder.iv_base_task_answer_result.setImageResource(R.drawable.answer_wrong);
                        }
                    } else {
                        childHolder.iv_base_task_answer_result.setVisibility(View.GONE);
                        childHolder.tv_base_task_score.setVisibility(View.VISIBLE);
                        SpannableStringBuilder spannableStringBuilder = StringUtils.highlightSlash(String.valueOf(item.getScore()), String.valueOf(item.getTotalScore()));
                        childHolder.tv_base_task_score.setText(spannableStringBuilder);
                    }
                    // Any non-zero status dims the row to half opacity.
                    if (item.getStatus() != 0) {
                        convertView.setAlpha(0.5F);
                    } else {
                        convertView.setAlpha(1.0F);
                    }
                } else {
                    childHolder.iv_base_task_answer_result.setVisibility(View.GONE);
                    childHolder.tv_base_task_score.setVisibility(View.GONE);
                }
                String picture = item.getPicture();
                // An empty picture hides the whole media container; the video's own visibility is
                // not changed on this path.
                if (StringUtils.isEmpty(picture)) {
                    childHolder.img_bg.setVisibility(View.GONE);
                } else {
                    childHolder.img_bg.setVisibility(View.VISIBLE);
                    // Padding is twice dp(2); at density 3 that is 12 px.
                    int padding = 2 * DensityUtil.dp2px(getContext(), 2);

                    if (StringUtils.isImageFile(picture)) {
                        childHolder.jz_video.setVisibility(View.GONE);
                        // The image view's tag holds the path it last loaded, so a new load starts
                        // only when the path changes; otherwise the connector line is sized from
                        // the height already on the image view.
                        if (childHolder.lv_basetask_pictures.getTag() == null || !childHolder.lv_basetask_pictures.getTag().equals(picture)) {
                            childHolder.lv_basetask_pictures.setTag(picture);
                            childHolder.jz_video.setVisibility(View.GONE);
                            childHolder.lv_basetask_pictures.setBackgroundColor(getResources().getColor(R.color.black));
                            ChildHolder finalChildholder = childHolder;
                            // When loading completes, a portrait image (width less than height) is
                            // given a fixed 1600 px height and a landscape one gets
                            // defaultImgHeight. The line is then sized to that height plus
                            // padding, with setLineHeight adding dp(45); at density 2 a portrait
                            // image gives 1600 + 8 + 90 = 1698.
                            CommonUtil.showNetImageWithListener(getContext(), getTrip(), childHolder.lv_basetask_pictures, R.drawable.place_holder_big, picture, new CommonUtil.ImageLoadCallback() {
                                @Override
                                public void onLoaded(int width, int height) {
                                    ViewGroup.LayoutParams imgParams = finalChildholder.lv_basetask_pictures.getLayoutParams();
                                    if (width < height) {//是竖图
                                        imgParams.height = 1600;
                                    } else {
                                        imgParams.height = finalChildholder.defaultImgHeight;
                                    }

                                    finalChildholder.lv_basetask_pictures.setLayoutParams(imgParams);

                                    setLineHeight(finalChildholder.vertical_line, imgParams.height + padding);
                                }
                            });
                        } else {
                            setLineHeight(childHolder.vertical_line, childHolder.lv_basetask_pictures.getLayoutParams().height + padding);
                        }

                    } else if (StringUtils.isVideoFile(picture)) {
                        childHolder.jz_video.setVisibility(View.VISIBLE);
                        // The video view's tag holds the configured path, so the same video is not
                        // set up again when a row is rebound.
                        if (childHolder.jz_video.getTag() != null && childHolder.jz_video.getTag().equals(picture)) {

                        } else {
                            childHolder.jz_video.setTag(picture);
                            childHolder.jz_video.setVisibility(View.VISIBLE);
                            File file = new File(picture);
                            // A path that is not an existing local file is treated as remote and
                            // resolved through the activity's proxy.
                            if (!file.exists() || !file.isFile()) {
                                picture = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(picture, null, -1));
                            }
                            // One retriever per new video bind, released in the worker's finally
                            // block whether or not a frame was read.
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                            String finalUrl = picture;
                            ChildHolder finalChildHolder = childHolder;
                            // Reading a frame can block, so it runs on a new thread;
                            // getFrameAtTime takes microseconds, so 1000 asks for the sync frame
                            // nearest 1 ms.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    Bitmap bitmap = null;
                                    try {
                                        //根据文件路径获取缩略图
                                        mediaMetadataRetriever.setDataSource(finalUrl);
                                        //获得第一帧图片
                                        bitmap = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);//转换
                                        // Glide loads into the poster image through post, which
                                        // runs on the UI thread.
                                        finalChildHolder.jz_video.post(() -> {

                                            Glide.with(mActivity)
                                                    .load(bitmapDrawable)
                                                    .into(finalChildHolder.jz_video.posterImageView);
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                                    } finally {
                                        try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                                    }
                                }
                            }.start();

                            // The player is set up right away with the local or proxied path,
                            // without waiting for the thumbnail thread.
                            childHolder.jz_video.setUp(picture, "");
                            childHolder.jz_video.setMediaInterface(JZMediaExo.class);
                        }
                    }

                }


                // The last group's rows hide the connector line but keep its space; other groups
                // show it.
                if (groupPosition == (mLocationDatas.size() - 1)) {
                    childHolder.vertical_line.setVisibility(View.INVISIBLE);
                } else {
                    childHolder.vertical_line.setVisibility(View.VISIBLE);
                }


            }

            return convertView;
        }

        /**
         * Cached child row views plus the image height read from the layout at inflation.
         */
        class ChildHolder {
            View itemView;

            View vertical_line;
            TextView tv_base_task_name;
            TextView tv_base_task_score;
            ImageView iv_base_task_answer_result;

            RelativeLayout img_bg;
            ImageView lv_basetask_pictures;
            TaskDetailJzvdStd jz_video;
            int defaultImgHeight;
        }

        /**
         * Zero children when the group has no list; onSuccess normally supplies an empty list
         * instead of null.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            LocationRecord location = (LocationRecord) getGroup(groupPosition);
            List<LocationRecord> baseTaskRecords = location.getBaseTaskRecords();
            if (baseTaskRecords != null) {
                return baseTaskRecords.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mLocationDatas.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mLocationDatas.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group rows are reused through a GroupHolder in the view tag. Position decides the
         * connector and rank line: the first group shows the rank line with mRank and mScore and
         * hides the top line, and also drops the bottom line when it is the only group. The last
         * group hides the bottom line. Middle groups show both lines.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView != null) {
                groupHolder = (GroupHolder) convertView.getTag();
            } else {
                convertView = View.inflate(getContext(), R.layout.item_team_history, null);
                groupHolder = new GroupHolder();
                groupHolder.tv_location_name = convertView.findViewById(R.id.tv_location_name);
                groupHolder.tv_finish_percent = convertView.findViewById(R.id.tv_finish_percent);

                groupHolder.vertical_line_top = convertView.findViewById(R.id.vertical_line_top);
                groupHolder.vertical_line_bottom = convertView.findViewById(R.id.vertical_line_bottom);
                groupHolder.tv_rank_first = convertView.findViewById(R.id.tv_rank_first);
                groupHolder.rl_rank = convertView.findViewById(R.id.rl_rank);
                convertView.setTag(groupHolder);
            }
            LocationRecord group = (LocationRecord) getGroup(groupPosition);
            groupHolder.tv_location_name.setText(group.getName());
            if (getTrip() != null && getTrip().isTimeRace()) {
                groupHolder.tv_finish_percent.setVisibility(View.GONE);
            } else {
                // Non-race trips show the location's score over its total.
                SpannableStringBuilder spannableStringBuilder = StringUtils.highlightSlash(String.valueOf(group.getScore()), String.valueOf(group.getTotalScore()));
                groupHolder.tv_finish_percent.setText(spannableStringBuilder);
                groupHolder.tv_finish_percent.setVisibility(View.VISIBLE);
            }


            if (groupPosition == 0) {
                groupHolder.tv_rank_first.setText(getContext().getString(R.string.team_rank_my_score, mRank, mScore));
                groupHolder.rl_rank.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_top.setVisibility(View.INVISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.VISIBLE);

                if (mLocationDatas.size() == 1) {
                    groupHolder.vertical_line_bottom.setVisibility(View.GONE);
                }
            } else if (groupPosition == (mLocationDatas.size() - 1)) {
                groupHolder.vertical_line_top.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.INVISIBLE);
                groupHolder.rl_rank.setVisibility(View.GONE);
            } else {
                groupHolder.vertical_line_top.setVisibility(View.VISIBLE);
                groupHolder.vertical_line_bottom.setVisibility(View.VISIBLE);
                groupHolder.rl_rank.setVisibility(View.GONE);
            }

            // For other teams the score text is made invisible after the lines above set it,
            // keeping its space in the layout.
            if (getMyTeam() != null && teamId != getMyTeam().getId()) {
                groupHolder.tv_finish_percent.setVisibility(View.INVISIBLE);
            }
            // Any non-zero status dims the group row to half opacity.
            if (group.getStatus() != 0) {
                convertView.setAlpha(0.5F);
            } else {
                convertView.setAlpha(1.0F);
            }
            return convertView;
        }

        class GroupHolder {

            TextView tv_location_name;
            TextView tv_finish_percent;

            View vertical_line_top;
            View vertical_line_bottom;

            TextView tv_rank_first;
            View rl_rank;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * No child row can be selected.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Arguments are positional: team id, rank, score, name. Missing trailing arguments leave
     * earlier values in place. args[0] must be a boxed Long and args[1] and args[2] boxed
     * Integers, because casting an Object to a primitive unboxes only its matching wrapper and
     * throws ClassCastException otherwise.
     */
    @Override
    public void setParameters(Object... args) {
        if (args.length > 0) {
            teamId = (long) args[0];
        }
        if (args.length > 1) {
            mRank = (int) args[1];
        }
        if (args.length > 2) {
            mScore = (int) args[2];
        }
        if (args.length > 3) {
            teamName = (String) args[3];
        }
    }

    /**
     * One record type serves both groups (locations) and children (base tasks or pictures); only
     * groups fill baseTaskRecords and only children fill picture.
     */
    class LocationRecord {
        String name;
        int status;
        int score;
        int totalScore;
        List<LocationRecord> baseTaskRecords;
        String picture;

        public List<LocationRecord> getBaseTaskRecords() {
            return baseTaskRecords;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public int getScore() {
            return score;
        }

        public int getStatus() {
            return status;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setBaseTaskRecords(List<LocationRecord> baseTaskRecords) {
            this.baseTaskRecords = baseTaskRecords;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }
    }

    /**
     * Pixel height and top of a row when it was last the first visible one, used by
     * getVideoScrollY.
     */
    class ItemRecod {

        int height = 0;
        int top = 0;
    }
}
