/*
 * Shows one team's task completion, area by area, as an always-expanded list inside a game screen.
 * setParameters stores the team id, the two scores and the title, and getData then requests the
 * trip's team data with this fragment as the callback. onSuccess fills a horizontal member header
 * and rebuilds teamRecords as area groups with child rows, then refreshes TeamGroupAdapter and
 * expands each group. The adapter reads teamRecords directly and shows task names, scores,
 * pictures or videos. While the list scrolls, row heights and tops are cached in offsetCache so
 * that getVideoScrollY can estimate the scroll offset it hands to scrollVideoView.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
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
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.CompleteHorizontalTeamMemberView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;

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

import app.constants.HttpRequestHelper;

/**
 * 一个队伍的任务完成状态
 */
public class TeamCompleteDetailFragment extends BaseGameFragment {

  /**
   * List header created in init and filled by parseOhterTeam with the team's member data.
   */
  private CompleteHorizontalTeamMemberView teamMemberView;

  private ExpandableListView taskListView;
  private TeamGroupAdapter groupAdapter;

  private BackTopTitleView titleView;

  /**
   * Compared with getMyTeam().getId() throughout: equal means the own team's detailed view,
   * anything else means another team's picture-only view.
   */
  private long teamId;
  /**
   * myScore and totalScore appear only in the rank text of the first group row.
   */
  private int myScore;
  private int totalScore;
  private String title;
  /**
   * Group rows for the adapter; cleared and rebuilt on every successful response with code 0.
   */
  private List<TeamRecord> teamRecords = new ArrayList<>();

  public TeamCompleteDetailFragment() {

    GAME_VIEW_TAG = "team_rank_detail";
  }

  public static TeamCompleteDetailFragment newInstance() {
    return new TeamCompleteDetailFragment();
  }

  /**
   * Reads "teamDTO" from the data object, converts it with the app's Gson into a TeamInfoBean and
   * hands it to the header together with the trip. It returns without change when the object or
   * "teamDTO" is missing. teamMemberView must already exist, so init has to run first.
   */
  private void parseOhterTeam(JSONObject json) {
    if (json == null) {
      return;
    }
    JSONObject teamJson = json.optJSONObject("teamDTO");
    if (teamJson==null){
      return;
    }
    TeamInfoBean teamBean =
            TasktourApplication.getGson().fromJson(teamJson.toString(), TeamInfoBean.class);
    teamMemberView.setDataList(getTrip(),teamBean);
  }

  /**
   * Sets the divider height to 31dp when picHeight is 0, otherwise to picHeight plus 45dp. For
   * example, picHeight 1608 at density 2 gives 1608 + 90 = 1698 px.
   */
  private void setLineHeight(View lineView, int picHeight) {

    ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
    if (picHeight != 0) {
      layoutParams.height = picHeight + DensityUtil.dp2px(getContext(), 45);
    } else {
      layoutParams.height = picHeight + DensityUtil.dp2px(getContext(), 31);
    }
    lineView.setLayoutParams(layoutParams);
  }

  @Override
  protected void getData() {
    super.getData();
    // Requests only after the view exists and both the trip and the own team are known; otherwise
    // nothing is sent.
    if (rootView!=null&&getTrip()!=null&&getMyTeam()!=null){

    // The third argument is 0 when the shown team is the own team and 1 for any other team. This
    // fragment, whose onSuccess parses the reply, is passed last.
    HttpRequestHelper.getInstance().getTripTeamData(
            getTrip(),
            teamId + "",
            teamId == getMyTeam().getId() ? 0 : 1,
            this
    );
    }
  }

  @Override
  public TopBarInfo getTopBarInfo() {
    super.getTopBarInfo();
    mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
    // A null or empty title falls back to an empty string, so the bar never shows "null".
    if (StringUtils.isEmpty(title)) {
      mTopBarInfo.title = "";
    } else{
      mTopBarInfo.title = title;
    }
    return mTopBarInfo;
  }

  /**
   * 根据滚动情况获取视频view距离顶部的距离
   */
  private int firstVisiblePosition = 0;
  /**
   * Adds the cached heights of all rows above the first visible one, then subtracts that row's
   * top. Example: rows 0 and 1 cached at 300 and 200, first visible row 2 with top -50 gives 500 -
   * (-50) = 550. Rows never cached count as 0, so the value can be low after a fast fling.
   */
  @Override
  protected int getVideoScrollY(View videoView) {
    /*
     * 1、知道第一条可见position
     * 2、从缓存中得到position前的所有条目的高度
     * 3、取到第一条可见的top值
     */

    int totalHeight = 0;
    for (int i = 0; i < firstVisiblePosition; i++) {
      ScrollInfo scrollInfo = (ScrollInfo) offsetCache.get(i);
      if (scrollInfo != null) {
        totalHeight = totalHeight + scrollInfo.height;
      }
    }
    ScrollInfo curScrollInfo = (ScrollInfo) offsetCache.get(firstVisiblePosition);
    // A row with no cache entry yet is treated as having top 0.
    if (curScrollInfo == null) {
      curScrollInfo = new ScrollInfo();
    }
    int firstVisiableTop = curScrollInfo.top;//可能为负数

    return totalHeight - firstVisiableTop;
  }

  /**
   * When the base class does not consume back, the fragment disappears; in both cases true is
   * returned, so back handling stops here.
   */
  @Override
  public boolean handleBack() {
    if (super.handleBack()) {
      return true;
    }
    disappear();
    return true;
  }

  /**
   * 记录每个条目的高度和相对上一条目的top值
   */
  private SparseArray offsetCache = new SparseArray(0);

  /**
   * One entry per list position in offsetCache, holding the height and top the row had the last
   * time it was the first visible child.
   */
  class ScrollInfo {
    int height = 0;
    int top = 0;
  }

  @Override
  protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    rootView = inflater.inflate(R.layout.fragment_team_complete_detail, container, false);
    teamMemberView = new CompleteHorizontalTeamMemberView(getContext());
    taskListView = rootView.findViewById(R.id.location_task_list);
    titleView = rootView.findViewById(R.id.top_title_view);

    groupAdapter = new TeamGroupAdapter();

    // The list width is 90.4% of the screen width. Inside the range 428dp to 713dp it is replaced
    // by 428dp, above 713dp it is cut to 60%, and below 428dp it stays. Example: 1080 px at
    // density 2 gives 976; min 856 and max 1426 put it in range, so the width becomes 856.
    int screenRealWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);

    int screenMinWidth = XPopupUtils.dp2px(mActivity, 428);
    int screenMaxWidth = XPopupUtils.dp2px(mActivity, 713);

    if (screenRealWidth < screenMinWidth || screenRealWidth > screenMaxWidth) {

      if (screenRealWidth > screenMaxWidth) {
        screenRealWidth = (int) (screenRealWidth * 0.6);
      }
    } else {
      screenRealWidth = screenMinWidth;
    }

    ViewSizeUtil.setSize(taskListView, screenRealWidth, 0);

    // The background image path comes from the skin config's game-over UI.
    SkinResourceLoader.setBackground(rootView, SkinResourceLoader.getConfig().getGameOverUi().getBacPath());
    taskListView.setAdapter(groupAdapter);
    taskListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
      @Override
      public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      }
    });
    // Removes the default expand arrow on group rows.
    taskListView.setGroupIndicator(null);
    // The header takes list position 0, so the positions in onScroll and the keys of offsetCache
    // include it.
    taskListView.addHeaderView(teamMemberView);
    // Returning true consumes group clicks, so groups cannot be collapsed and stay as onSuccess
    // expanded them.
    taskListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
      }
    });
    titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
      @Override
      public void onBackClick() {
      }
    });
    taskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {

        // Stores the first visible position for getVideoScrollY, caches that row's current height
        // and top, and then moves the video by the new estimate. SparseArray.append overwrites an
        // existing key in the same way put does.
        firstVisiblePosition = firstVisibleItem;
        View c = view.getChildAt(0);
        if (c != null) {
          ScrollInfo scrollInfo = (ScrollInfo) offsetCache.get(firstVisibleItem);
          if (scrollInfo == null) {
            scrollInfo = new ScrollInfo();
          }
          scrollInfo.height = c.getHeight();
          scrollInfo.top = c.getTop();
          offsetCache.append(firstVisibleItem, scrollInfo);

          int scrolledY = getVideoScrollY(null);
          scrollVideoView(scrolledY);

        }
      }
    });
    initLruCache();
    return rootView;
  }

  /**
   * 无底部按钮栏
   */
  @Override
  public boolean isBottomButtonVisiable() {
    return false;
  }

  @Override
  public void onSuccess(String responseString, String requestName, int flag) {
    super.onSuccess(responseString, requestName, flag);
    try {
      if (getMyTeam()==null){
        return;
      }
      JSONObject jRoot = new JSONObject(responseString);
      int code = jRoot.optInt("code");
      if (code == 0) {
        JSONObject jData = jRoot.optJSONObject("data");
        JSONArray jRecords = jData.optJSONArray("records");
        parseOhterTeam(jData);
        // Cleared before the empty check so that an empty reply also empties the list.
        teamRecords.clear();

        if (jRecords == null || jRecords.length() == 0) {
          // Notifies even when there are no records, so the old rows disappear.
          groupAdapter.notifyDataSetChanged();
          return;
        }
        for (int i = 0; i < jRecords.length(); i++) {
          JSONObject jLocationInfo = jRecords.getJSONObject(i);
          //区域信息集合
          TeamRecord header = new TeamRecord();
          header.setName(jLocationInfo.optString("name"));
          header.setStatus(jLocationInfo.optInt("status"));
          header.setScore(jLocationInfo.optInt("score"));
          header.setTotalScore(jLocationInfo.optInt("totalScore"));
          //区域信息的children集合
          JSONArray jBaseTaskRecord = jLocationInfo.optJSONArray("baseTaskRecords");
          List<TeamRecord> children = new ArrayList<>();
          //选择的是其他的团队，那么就只用取图片信息
          if (teamId != getMyTeam().getId()) {
            JSONArray jPictures = jLocationInfo.optJSONArray("pictures");
            if (jPictures != null) {
              for (int j = 0; j < jPictures.length(); j++) {
                String picture = jPictures.getString(j);
                // Paths with a local recording-output marker are blanked, and so are paths
                // containing the app package that fail FileUtils.isFileExists. A blanked picture still keeps its
                // child row, but its image area is hidden.
                if(StringUtils.isEmpty(picture) || picture.contains("videorecording_output")
                    || picture.contains("arrecording_output")
                    || picture.contains("imagerecording_output") ||
                        (picture.contains("cn.com.elnetor.app.mftg")&&!FileUtils.isFileExists(picture))){
                  picture = "";
                }
                TeamRecord subtask = new TeamRecord();
                subtask.setName(null);
                subtask.setStatus(0);
                subtask.setScore(0);
                subtask.setTotalScore(0);
                subtask.setPicture(picture);
                children.add(subtask);
              }
              // Children are attached only when a "pictures" array exists.
              header.setSubTasks(children);
            }
          } else if (jBaseTaskRecord != null) {//任务或记录信息不为空的时候，子任务信息集合
            for (int j = 0; j < jBaseTaskRecord.length(); j++) {
              JSONObject jSubTask = jBaseTaskRecord.getJSONObject(j);
              String picture = jSubTask.optString("picture");

              // Same path filter as for other teams: matching or missing local paths are blanked
              // so the row hides its image.
              if(StringUtils.isEmpty(picture) || picture.contains("videorecording_output")
                  || picture.contains("arrecording_output")
                  || picture.contains("imagerecording_output") ||
                      (picture.contains("cn.com.elnetor.app.mftg")&&!FileUtils.isFileExists(picture))){
                picture = "";
              }

              TeamRecord subtask = new TeamRecord();
              subtask.setName(jSubTask.optString("name"));
              subtask.setStatus(jSubTask.optInt("status"));
              subtask.setScore(jSubTask.optInt("score"));
              subtask.setTotalScore(jSubTask.optInt("totalScore"));
              subtask.setPicture(picture);
              children.add(subtask);
            }
            header.setSubTasks(children);
          }

          // Groups with no usable child array get an empty list, so each group always has non-null
          // subTasks.
          if (header.getSubTasks() == null) {
            header.subTasks = (new ArrayList<>());
          }

          teamRecords.add(header);
        }
        groupAdapter.notifyDataSetChanged();
        //展开所有区域任务
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
          taskListView.expandGroup(i);
        }
      }
    } catch (JSONException e) {
      // Parsing stops at the first malformed entry. Groups added before it stay in teamRecords,
      // but the adapter is not notified.
      e.printStackTrace();
    }
  }

  /**
   * Positional arguments: 0 teamId as a Long, 1 myScore and 2 totalScore as Integers, 3 title as a
   * String. The casts throw ClassCastException for other boxed types, and arguments left out keep
   * their previous values.
   */
  @Override
  public void setParameters(Object... parameters) {

    if (parameters.length > 0) {
      teamId = (long) parameters[0];
    }
    if (parameters.length > 1) {
      myScore = (int) parameters[1];
    }
    if (parameters.length > 2) {
      totalScore = (int) parameters[2];
    }
    if (parameters.length > 3) {
      title = (String) parameters[3];
    }
  }

  /**
   * Used for both levels: a group is an area with scores and subTasks, and a child is a task or
   * picture whose own subTasks stay null.
   */
  class TeamRecord {

    String name;
    int status;
    int score;
    int totalScore;
    String picture;
    List<TeamRecord> subTasks;

    public List<TeamRecord> getSubTasks() {
      return subTasks;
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

    public void setSubTasks(List<TeamRecord> subTasks) {
      this.subTasks = subTasks;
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
   * 任务完成状态adapter
   */
  class TeamGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Returns null for a missing child list or an index past its end; getChildView then binds
     * nothing for that row.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

      TeamRecord header = (TeamRecord) getGroup(groupPosition);
      List<TeamRecord> children = header.getSubTasks();

      if (children != null && childPosition < children.size()) {
        return children.get(childPosition);
      } else {
        return null;
      }
    }

    /**
     * Ids are plain positions; hasStableIds reports true for them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    /**
     * Stored as the tag of each child view so recycled views skip the findViewById calls.
     */
    class ChildViewHolder {

      View itemView;
      TextView taskNameView;
      TextView scoreView;
      ImageView answerView;
      RelativeLayout backgroundView;
      ImageView pictureView;
      View dividerView;
      TaskDetailJzvdStd videoView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      ChildViewHolder holder;

      View view = convertView;
      if (view != null) {
        holder = (ChildViewHolder) view.getTag();
      } else {
        view = View.inflate(getContext(), R.layout.item_team_complete_base_task_new, null);
        holder = new ChildViewHolder();
        holder.itemView = view;
        holder.dividerView = view.findViewById(R.id.vertical_line);
        holder.taskNameView = view.findViewById(R.id.tv_base_task_name);
        holder.scoreView = view.findViewById(R.id.tv_base_task_score);
        holder.answerView = view.findViewById(R.id.iv_base_task_answer_result);
        holder.backgroundView = view.findViewById(R.id.img_bg);
        holder.pictureView = view.findViewById(R.id.lv_basetask_pictures);
        holder.videoView = view.findViewById(R.id.jz_video);

        // Same width rule as the list in init; the video gets that width and 0.513 of it as
        // height. Example: 856 px gives a height of 439.
        int screenRealWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);

        int screenMinWidth = XPopupUtils.dp2px(mActivity, 428);
        int screenMaxWidth = XPopupUtils.dp2px(mActivity, 713);

        if (screenRealWidth < screenMinWidth || screenRealWidth > screenMaxWidth) {

          if (screenRealWidth > screenMaxWidth) {
            screenRealWidth = (int) (screenRealWidth * 0.6);
          }
        } else {
          screenRealWidth = screenMinWidth;
        }
        ViewSizeUtil.setSize(holder.videoView, screenRealWidth, (int) (screenRealWidth * 0.513));

        view.setTag(holder);
      }

      // Recycled rows are reset to the 31dp divider height and visible before binding, because an
      // image load may have stretched them.
      setLineHeight(holder.dividerView, 0);
      holder.dividerView.setVisibility(View.VISIBLE);

      TeamRecord subTask = (TeamRecord) getChild(groupPosition, childPosition);
      if (subTask != null) {

        String name = subTask.getName();

        //本队显示任务名和得分，任务名为空时显示{跳过新任务}
        if (getMyTeam() != null && teamId == getMyTeam().getId()) {
          if (!StringUtils.isEmpty(name)) {
            holder.taskNameView.setText(name);
          } else {
            holder.taskNameView.setText(getContext().getString(R.string.skip_new_task));
          }

          if (getTrip() != null && getTrip().isTimeRace()) {
            holder.scoreView.setVisibility(View.GONE);
            holder.answerView.setVisibility(View.VISIBLE);

            if (subTask.getStatus() == 0) {
              holder.answerView.setImageResource(R.drawable.correct_small);
            } else {
              holder.answerView.setImageResource(R.drawable.answer_wrong);
            }
          } else {
            holder.answerView.setVisibility(View.GONE);
            holder.scoreView.setVisibility(View.VISIBLE);
            SpannableStringBuilder span = StringUtils.highlightSlash(String.valueOf(subTask.getScore()), String.valueOf(subTask.getTotalScore()));
            holder.scoreView.setText(span);
          }

          if (subTask.getStatus() != 0) {
            view.setAlpha(0.5f);
          } else {
            view.setAlpha(1f);
          }
        } else {
          holder.answerView.setVisibility(View.GONE);
          holder.scoreView.setVisibility(View.GONE);
        }

        String picture = subTask.getPicture();
        // An empty path, including one blanked in onSuccess, hides the whole image area.
        if (StringUtils.isEmpty(picture)) {
          holder.backgroundView.setVisibility(View.GONE);
        } else {
          holder.backgroundView.setVisibility(View.VISIBLE);
          if (StringUtils.isImageFile(picture)) {
            // The tag holds the last path loaded into this ImageView, so binding the same path
            // again skips the reload.
            if (holder.pictureView.getTag() == null || !holder.pictureView.getTag().equals(picture)) {
              holder.pictureView.setTag(picture);
              holder.videoView.setVisibility(View.GONE);
              holder.pictureView.setBackgroundColor(getResources().getColor(R.color.black));
              // Two 2dp margins converted to pixels, used when sizing the divider.
              int margin = 2 * DensityUtil.dp2px(getContext(), 2);
              CommonUtil.showNetImageWithListener(
                      getContext(),
                      getTrip(),
                      holder.pictureView,
                      R.drawable.place_holder_big, picture, new CommonUtil.ImageLoadListener() {
                @Override
                public void onLoaded(int width, int height) {
                  // Portrait images (width < height) force a 1600 px height; landscape images keep
                  // the layout height. The divider then takes that height plus margin, plus 45dp
                  // from setLineHeight.
                  ViewGroup.LayoutParams layoutParams = holder.pictureView.getLayoutParams();

                  if(width < height) {
                    layoutParams.height = 1600;
                  }
                  holder.pictureView.setLayoutParams(layoutParams);
                  setLineHeight(holder.dividerView, layoutParams.height + margin);
                }
              });
            }
          } else if (StringUtils.isVideoFile(picture)) {
            // The tag check skips setting up the video again for the same path on a recycled row.
            if (holder.videoView.getTag() == null || !holder.videoView.getTag().equals(picture)) {
              holder.videoView.setTag(picture);
              holder.videoView.setVisibility(View.VISIBLE);
              File localVideoFile = new File(picture);
              String videoUrl;
              // An existing local file is played as is; any other path is resolved with
              // CommonUtil.getImagePath and passed through the game activity's proxy.
              if (localVideoFile.exists() && localVideoFile.isFile()) { //本地视频
                videoUrl = picture;
              } else { //网络视频走缓存代理地址
                String videoPath = CommonUtil.getImagePath(picture, null, -1);
                videoUrl = GameActivity.getInstance().getProxy().j(videoPath);
              }
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              // Reads the poster frame off the main thread: the closest sync frame near 1000
              // microseconds, which is posted back to the video view and loaded with Glide. A
              // failure shows the error_video_uri toast, and the retriever is released in every
              // case.
              Thread thread = new Thread() {

                private void setPoster(Drawable d, ChildViewHolder holder) {
                  Glide.with(mActivity).load(d).into(
                      holder.videoView.posterImageView);
                }

                @Override
                public void run() {
                  super.run();
                  try {
                    retriever.setDataSource(videoUrl);
                    Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    //用来装载预览缩略图
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    holder.videoView.post(() -> {
                      setPoster(drawable, holder);
                    });
                  } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                  } finally {
                    retriever.release();
                  }
                }

              };
              thread.start();
              // Sets up the URL with an empty title and plays through the JZMediaExo media
              // interface.
              holder.videoView.setUp(videoUrl, "");
              holder.videoView.setMediaInterface(JZMediaExo.class);
            }
          }
        }
        // Children of the last group hide their divider but keep its space, ending the timeline
        // line.
        if (groupPosition == teamRecords.size() - 1) {
          holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
          holder.dividerView.setVisibility(View.VISIBLE);
        }
      }
      return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

      TeamRecord header = (TeamRecord) getGroup(groupPosition);
      List<TeamRecord> children = header.getSubTasks();

      // A null child list counts as zero children.
      if (children != null) {
        return children.size();
      } else {
        return 0;
      }
    }

    @Override
    public Object getGroup(int groupPosition) {
      return teamRecords.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return teamRecords.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    class GroupViewHolder {

      TextView locationNameView;
      TextView percentView;
      View topLineView;
      View bottomLineView;
      TextView rankFirstView;
      View rankLayout;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
      // Group views use the same tag-based holder reuse as child views.
      GroupViewHolder holder = null;
      View view = convertView;
      if (view != null) {
        holder = (GroupViewHolder) view.getTag();
      } else {
        view = View.inflate(getContext(), R.layout.item_team_history, null);
        holder = new GroupViewHolder();
        holder.locationNameView = view.findViewById(R.id.tv_location_name);
        holder.percentView = view.findViewById(R.id.tv_finish_percent);
        holder.topLineView = view.findViewById(R.id.vertical_line_top);
        holder.bottomLineView = view.findViewById(R.id.vertical_line_bottom);
        holder.rankFirstView = view.findViewById(R.id.tv_rank_first);
        holder.rankLayout = view.findViewById(R.id.rl_rank);
        view.setTag(holder);
      }

      TeamRecord header = (TeamRecord) getGroup(groupPosition);

      holder.locationNameView.setText(header.getName());
      // In a time race the area score is hidden; otherwise it shows score/totalScore through
      // highlightSlash.
      if (getTrip() != null && getTrip().isTimeRace()) {
        holder.percentView.setVisibility(View.GONE);
      } else {
        SpannableStringBuilder span = StringUtils.highlightSlash(String.valueOf(header.getScore()), String.valueOf(header.getTotalScore()));
        holder.percentView.setText(span);
        holder.percentView.setVisibility(View.VISIBLE);
      }

      // The first group carries the rank layout with myScore and totalScore and hides the line
      // above it. When it is the only group, its bottom line is removed too. The last group shows
      // only the top line, and middle groups show both.
      if (groupPosition == 0) {//排名第一
        holder.rankFirstView.setText(
            getContext().getString(R.string.team_rank_my_score, myScore, totalScore));
        holder.rankLayout.setVisibility(View.VISIBLE);
        holder.topLineView.setVisibility(View.INVISIBLE);
        holder.bottomLineView.setVisibility(View.VISIBLE);

        if (teamRecords.size() == 1) {
          holder.bottomLineView.setVisibility(View.GONE);
        }
      } else if (groupPosition == teamRecords.size() - 1) { //最后一个区域

        holder.topLineView.setVisibility(View.VISIBLE);
        holder.bottomLineView.setVisibility(View.INVISIBLE);
        holder.rankLayout.setVisibility(View.GONE);
      } else {

        holder.topLineView.setVisibility(View.VISIBLE);
        holder.bottomLineView.setVisibility(View.VISIBLE);
        holder.rankLayout.setVisibility(View.GONE);
      }

      // For another team the score is made invisible but keeps its space, overriding the
      // visibility set above.
      if (getMyTeam() != null && teamId != getMyTeam().getId()) {
        holder.percentView.setVisibility(View.INVISIBLE);
      }

      // Areas with non-zero status are dimmed to half opacity, like child rows.
      if (header.getStatus() != 0) {
        view.setAlpha(0.5f);
      } else {
        view.setAlpha(1f);
      }
      return view;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }
  }

}
