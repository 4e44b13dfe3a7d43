/*
 * Shows a team's trace package as a grid inside TraceActivity, combining trace items fetched from
 * the server with team equipment. getData posts a trace-equip request whose response goes to the
 * listener field. That response fills traceDataList and, when traceType is 1, sends a
 * team-equipment request through the same listener, whose response fills dataList.
 * TeamPackageAdapter renders traceDataList first and dataList after it, padding to at least nine
 * cells, and the item click handler maps positions the same way to open a task, skill or equipment
 * dialog. A downward fling forwarded from the activity, the back button or the holder view closes
 * the fragment, and a DisappearFragment event presses back on the activity.
 */
package cn.com.elnetor.app.mftg.catchone.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.dialog.TaskDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be hosted by TraceActivity, because onCreate and onDestroy cast mActivity to
 * it to register and remove the touch listener.
 */
public class TraceTeamPackageFragment extends BaseGameFragment {
    private GestureDetector gestureDetector;
    private TeamPackageAdapter mAdapter;
    private View view_holder;
    /**
     * Team equipment from the teamEquips response, shown after every trace item. Grid position p
     * past the trace items maps to index p - traceDataList.size().
     */
    private List<EquipBean> dataList = new ArrayList<>();
    /**
     * Trace items shown in the first grid positions. The trace-equip response keeps only entries
     * whose type is BRIEF.
     */
    private List<TraceEquipBean.DataBean> traceDataList = new ArrayList<>();
    private GridView package_grid;
    private BasePopupView commonPopupView;
    /**
     * Set only for video and audio equipment popups; onResume, onPause and onDestroy drive Jzvd
     * playback only while this popup is showing.
     */
    private BasePopupView jzvdPopupView;
    /**
     * Equipment most recently opened from the grid.
     */
    private EquipBean mItem;
    private static Activity mContext;
    /**
     * Set by setParameters and forwarded to the trace-equip request and to TaskDialog; a value of
     * 1 also chains the team-equipment request.
     */
    private int traceType;
    /**
     * Cooling end time as a date string; JAMMER cells compare it with the current time to show a
     * countdown or refuse use.
     */
    private String hideCooling;
    private float startY;
    private float upY;

    /**
     * Forwards touches that TraceActivity dispatches to gestureDetector, which onCreate builds
     * right after registering this listener.
     */
    TraceActivity.MyTouchListener myTouchListener = new TraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * mContext is static, so every instance shares the Activity from the most recent call;
     * showSkillDialog builds its dialog from the fragment's own activity instead.
     */
    public static TraceTeamPackageFragment newInstance(Activity context) {

        TraceTeamPackageFragment fragment = new TraceTeamPackageFragment();
        mContext = context;
        return fragment;
    }

    public TraceTeamPackageFragment() {
        // Tag the base game fragment uses to identify this view.
        GAME_VIEW_TAG = "team_trace_package";
    }

    @Override
    public void setParameters(Object... objects) {
        // Arguments are positional: objects[0] is unboxed to an int traceType and objects[1] is
        // cast to the hideCooling string; a missing argument leaves the field unchanged.
        if (objects.length > 0) {
            traceType = (int) objects[0];
        }
        if (objects.length > 1) {
            hideCooling = (String) objects[1];
        }

    }

    @Override
    protected void getData() {
        super.getData();
        // The request is skipped when no view or trip exists yet; otherwise it is posted 100 ms
        // later on the root view, and its response arrives in the listener field, not in this
        // class's onSuccess.
        if (rootView != null && getTrip() != null) {
            rootView.postDelayed(() ->
                            RequestHelper.getInstance().provideTraceEquip(getTrip(), getMyTeam(), traceType, listener)
                    , 100);

        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // The grid has its own tv_back button, so the top bar shows no back icon and no title.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning true tells the caller the back press is consumed here by closing the fragment.
        disappear();
        return true;
    }


    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_package_trace, container, false);
        // Registered on every view inflation and unregistered only in onDestroy, so userEquip can
        // receive DisappearFragment events while the fragment lives.
        EventBus.getDefault().register(this);

        view_holder = rootView.findViewById(R.id.view_holder);
        package_grid = (GridView) rootView.findViewById(R.id.package_grid);

        // Tapping the area outside the grid closes the fragment.
        view_holder.setOnClickListener(o -> {
            disappear(o);
        });
        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are resolved in the adapter's order: trace items first, then team
                // equipment. For example, with 2 trace items and 3 equipment items, position 1 is
                // traceDataList[1], position 3 is dataList[1], and positions 5 to 8 are padding
                // cells that open nothing.
                if (position < traceDataList.size()) {
                    if (traceDataList.get(position).getType().equals("BRIEF")) {
                        showTaskDialog(traceDataList.get(position));
                    } else if (traceDataList.get(position).getType().equals("JAMMER")) {
                        // A null, literal "null" or empty hideCooling means no cooling, and the
                        // skill opens directly. Values longer than 23 characters go through
                        // StringUtils.toTimeString before TimeUtils.string2Millis. While endTime is above TimeUtils.getNowMills()
                        // only a toast is shown.
                        if (hideCooling != null && !"null".equals(hideCooling) && !"".equals(hideCooling)) {
                            long endTime = 0;
                            if (hideCooling.length() > 23) {
                                endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                            } else {
                                endTime = TimeUtils.string2Millis(hideCooling);
                            }
                            if (endTime > TimeUtils.getNowMills()) {
                                ToastHelper.showToast(getString(R.string.cooling_down));
                            } else {
                                showSkillDialog(traceDataList.get(position));
                            }
                        } else {
                            showSkillDialog(traceDataList.get(position));
                        }

                    } else if (traceDataList.get(position).getType().equals("MINE")) {
                        TraceEquipBean.DataBean dataBean = traceDataList.get(position);
                        // The count is a string parsed here; a MINE item with zero or fewer left
                        // only shows the no-trap toast, and a non-numeric count makes parseInt
                        // throw NumberFormatException.
                        if (Integer.parseInt(dataBean.getCount()) > 0) {
                            showSkillDialog(dataBean);
                        } else {
                            ToastHelper.showToast(getString(R.string.trap_num_none_cannot_use_equip));
                        }


                    }
                } else if (position < dataList.size() + traceDataList.size()) {
                    mItem = dataList.get(position - traceDataList.size());
                    showEquipDialog(mItem);
                }
            }

        });

        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disappear();
            }
        });


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (jzvdPopupView != null) {
            if (jzvdPopupView.isShow()) {
                // Resumes the Jzvd player only if a video or audio popup is still open.
                Jzvd.goOnPlayOnResume();
            }
        }

    }

    /**
     * Starts the round countdown for a cooling JAMMER cell, measuring from the start time saved in
     * SharedPreferences under HIDE_START to endTime, and hides the cell's overlay when the
     * countdown finishes.
     */
    private void coolingCountDown(RelativeLayout rl, RoundProgressBar countView, long endTime) {
        long startTime = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
        long countDownTimeMillis = endTime - startTime;
        long elapsed = TimeUtils.getNowMills() - startTime;
        // The division is on longs, so the percent is truncated. For example, start 0, end 60000
        // and now 15000 give a span of 60000, elapsed 15000, percent 1500000 / 60000 = 25, and
        // 45000 ms left to count down.
        double percent = 100L * elapsed / countDownTimeMillis;
        countView.setCountDownTimeMillis(countDownTimeMillis - elapsed);
        countView.setProgressPercent((int) percent);
        countView.start();
        countView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(int progressPercent) {

            }

            @Override
            public void onFinish() {
                // The overlay stays hidden until a later getView finds endTime still in the
                // future.
                rl.setVisibility(View.GONE);

            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        if (jzvdPopupView != null) {
            if (jzvdPopupView.isShow()) {
                // Pauses Jzvd playback while the fragment is paused, only when a media popup is
                // showing.
                Jzvd.goOnPlayOnPause();
            }
        }
    }


    /**
     * Flings are counted only when the vertical travel exceeds 20 px. A downward fling, where e2
     * ends more than 20 px below e1, closes the fragment through handleBack; an upward fling is
     * consumed without action.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }


            if (e1.getY() - e2.getY() > 20) {//向上滑
            } else if (e1.getY() - e2.getY() < -20) {//向下滑
                handleBack();
            }


            return true;

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in init and onCreate, then releases Jzvd videos if a media
        // popup is still showing.
        EventBus.getDefault().unregister(this);
        ((TraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        if (jzvdPopupView != null) {
            if (jzvdPopupView.isShow()) {
                Jzvd.releaseAllVideos();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment event) {
        // Any DisappearFragment event on the bus makes the activity handle a back press, running
        // on the main thread as the subscription requires.
        mActivity.onBackPressed();
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        // The trace and team-equipment requests pass the listener field, so their responses are
        // handled there rather than here.
        super.onSuccess(response, url, actionId);


    }

    class TeamPackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always reports at least nine cells so the grid shows a full 3×3 frame. For example,
            // 2 trace items and 3 equipment items give 9 cells, while 4 and 7 give 11.
            if (traceDataList.size() + dataList.size() < 9) {
                return 9;
            }
            return traceDataList.size() + dataList.size();
        }

        @Override
        public Object getItem(int position) {
            Object item;
            // Uses the same split as the click handler: positions below traceDataList.size() are
            // trace items, and the rest index dataList.
            if (position < traceDataList.size()) {
                item = traceDataList.get(position);
            } else {
                item = dataList.get(position - traceDataList.size());
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Cells are sized from the screen width: three columns after 61 dp of spacing,
                // with height 1.3 times the width. For example, a 1080 px screen where dp2px
                // returns 183 gives (1080 - 183) / 3 = 299 px wide and (int) 388.7 = 388 px tall.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_package_trace, null, false);
                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                int itemWidth = (width - DensityUtil.dp2px(getContext(), 61)) / 3;
                convertView.setLayoutParams(new GridView.LayoutParams(itemWidth, (int) (itemWidth * 1.3)));
                holder = new ViewHolder();
                holder.package_icon = (ImageView) convertView.findViewById(R.id.package_icon);
                holder.package_right_status = (ImageView) convertView.findViewById(R.id.package_right_status);
                holder.total_piece_number = (TextView) convertView.findViewById(R.id.total_piece_number);
                holder.piece_number = (TextView) convertView.findViewById(R.id.piece_number);
                holder.equip_name = (TextView) convertView.findViewById(R.id.tv_team_package_equip);
                holder.rl_equip_team_package = (RelativeLayout) convertView.findViewById(R.id.rl_equip_team_package);
                holder.countDownRl = (RelativeLayout) convertView.findViewById(R.id.countDownRl);
                holder.countView = (RoundProgressBar) convertView.findViewById(R.id.countView);


                // The icon area is kept square at the column width, below which the name text
                // sits.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                holder.rl_equip_team_package.setLayoutParams(lp);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // These type-specific visibilities are applied on every bind, so a recycled
            // convertView does not keep the ones set for another position.
            holder.package_right_status.setVisibility(View.GONE);
            holder.countDownRl.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            if (position < traceDataList.size()) {
                TraceEquipBean.DataBean data = traceDataList.get(position);
                if (data.getType().equals("BRIEF")) {
                    holder.total_piece_number.setVisibility(View.GONE);
                } else if (data.getType().equals("JAMMER")) {
                    holder.total_piece_number.setVisibility(View.GONE);
                    // Same cooling test as the click handler, so a cell shows the countdown
                    // exactly when a tap would show the cooling toast.
                    if (hideCooling != null && !"null".equals(hideCooling) && !"".equals(hideCooling)) {
                        long endTime = 0;
                        if (hideCooling.length() > 23) {
                            endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                        } else {
                            endTime = TimeUtils.string2Millis(hideCooling);
                        }
                        if (endTime > TimeUtils.getNowMills()) {
                            // The countdown is restarted on every bind of this cell, including
                            // rebinding of a recycled view.
                            coolingCountDown(holder.countDownRl, holder.countView, endTime);
                            holder.countDownRl.setVisibility(View.VISIBLE);
                            holder.countView.setVisibility(View.VISIBLE);
                        } else {
                            holder.countDownRl.setVisibility(View.GONE);
                            holder.countView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.countDownRl.setVisibility(View.GONE);
                        holder.countView.setVisibility(View.GONE);
                    }

                } else if (data.getType().equals("MINE")) {
                    holder.total_piece_number.setVisibility(View.VISIBLE);
                    // MINE cells show their remaining count, and BRIEF and JAMMER cells hide it.
                    holder.total_piece_number.setText(String.valueOf(data.getCount()));
                }

            } else {
                // Equipment and padding cells show the count view; only equipment cells get text
                // set below.
                holder.total_piece_number.setVisibility(View.VISIBLE);
                holder.countDownRl.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);

            }
            // The piece number view is hidden for every cell type.
            holder.piece_number.setVisibility(View.GONE);
            if (position < traceDataList.size()) {

                TraceEquipBean.DataBean data = traceDataList.get(position);
                if (data != null) {
                    if (!StringUtils.isEmpty(data.getName())) {
                        holder.equip_name.setText(data.getName());
                    } else {
                        holder.equip_name.setText("");
                    }
                    // Trace item icons are loaded with the text icon as both placeholder and error
                    // image.
                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(data.getImage(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                }

            } else {
                // The size check leaves padding cells without icon, name or badge updates.
                if (position < dataList.size() + traceDataList.size()) {
                    if (dataList.size() > 0) {
                        EquipBean bean = dataList.get(position - traceDataList.size());
                        if (bean != null) {
                            holder.total_piece_number.setText(String.valueOf(bean.count));

                            StringUtils.isEmpty(bean.content);
                            if (!StringUtils.isEmpty(bean.name)) {
                                holder.equip_name.setText(bean.name);
                            } else {
                                holder.equip_name.setText("");
                            }

                            // Shows the exchange badge only for exchangeable equipment; it returns
                            // early on a null bean.
                            canExchanage(bean, holder.package_right_status);
                            // The equipment type only picks the placeholder and error drawable
                            // shown while the cover image loads; types outside 0 to 5 load no
                            // image.
                            switch (bean.getIntType()) {
                                case 0: // 第0个是积分
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                                    break;
                                case 1: //第一个是视频
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                                    break;

                                case 2:  //第二个是音频
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                                    break;

                                case 3: // 第三个是文字装备
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                                    break;

                                case 4: // 第四个是图片
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                                    break;
                                case 5: // 第5个是碎片
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                                    break;
                            }
                        } else {
                            // A null entry in dataList clears the cell instead of leaving content
                            // from a recycled view.
                            holder.package_icon.setImageResource(0);
                            holder.total_piece_number.setText("");
                            holder.equip_name.setText("");
                            holder.package_right_status.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView package_icon;
            ImageView package_right_status;
            TextView total_piece_number;
            TextView piece_number;
            TextView equip_name;
            RelativeLayout rl_equip_team_package;
            RelativeLayout countDownRl;
            RoundProgressBar countView;
        }
    }

    private RequestCallback listener = new RequestCallback() {

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String response, String url, int actionId) {
        }

        @Override
        public void onSuccess(String data, String url, int actionId) {
            // Responses are routed by URL prefix because both requests share this listener.
            if (url.startsWith("api/mobile/trace-equip-provide")) {
                // Cleared before parsing, so a non-zero code or empty data leaves the grid with no
                // trace items.
                traceDataList.clear();
                LogUtils.e(data);
                TraceEquipBean bean = TasktourApplication.getGson().fromJson(data, TraceEquipBean.class);
                if (bean.getCode() == 0) {
                    List<TraceEquipBean.DataBean> list = bean.getData();
                    if (list != null && list.size() > 0) {
                        for (TraceEquipBean.DataBean dataBean : list) {
                            // Only BRIEF entries are kept; other types in the response are dropped
                            // here.
                            if (dataBean.getType().equals("BRIEF")) {
                                traceDataList.add(dataBean);
                            }
                        }
                    }
                }
                // With traceType 1 the team-equipment request is sent next and the grid is bound
                // when its response arrives. Otherwise the grid is bound now, and dataList keeps
                // whatever an earlier team-equipment response left in it.
                if (traceType == 1) {
                    RequestHelper.getInstance().createTeamEquip(getMyTeam(), getTrip(), listener);

                } else {
                    // The adapter is created once and reused; it reads the two lists directly, so
                    // notifyDataSetChanged is enough to show new contents.
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    if (package_grid != null) {
                        // package_grid is null until init has run, so the adapter is attached only
                        // once the view exists.
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();

                }


            } else if (url.startsWith("api/mobile/teamEquips/new")) {
                // Rebuilds dataList from the team-equipment response, placing available items
                // before already used ones.
                dataList.clear();
                try {
                    JSONObject root = new JSONObject(data);
                    // optJSONArray returns null for a missing key, so either array may be absent
                    // without failing the parse.
                    JSONArray teamAvailableUseEquip = root.optJSONArray("teamAvailableUseEquip");
                    JSONArray teamAlreadyUseEquip = root.optJSONArray("teamAlreadyUseEquip");
                    if (teamAvailableUseEquip != null) {
                        int length = teamAvailableUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = teamAvailableUseEquip.optJSONObject(i);
                            // Each JSON object is parsed again through its string form into an
                            // EquipBean with the application's Gson.
                            EquipBean bean = TasktourApplication.getGson().fromJson(item.toString(), EquipBean.class);
                            dataList.add(bean);
                        }
                    }
                    if (teamAlreadyUseEquip != null) {
                        int length = teamAlreadyUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = teamAlreadyUseEquip.optJSONObject(i);
                            EquipBean bean = TasktourApplication.getGson().fromJson(item.toString(), EquipBean.class);
                            dataList.add(bean);

                        }

                    }
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    if (package_grid != null) {
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    // If the body is not valid JSON, dataList stays cleared or partly filled, and
                    // the adapter is not notified.
                    e.printStackTrace();
                }


            }


        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }
    };

    private void showEquipDialog(EquipBean item) {
        // Video and audio dialogs are kept in jzvdPopupView so the lifecycle hooks can control
        // playback; text and picture dialogs go to commonPopupView. Types 0 and 5 open nothing.
        switch (item.getIntType()) {
            case 0: // 第0个是积分

                break;
            case 1: //第一个是视频
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 2, getTrip(), item, false);
                break;
            case 2:  //第二个是音频
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 2, getTrip(), item, false);
                break;
            case 3: // 第三个是文字装备
                commonPopupView = PopupUtils.showScrollEquipDialog(mActivity, 2, getTrip(), item, false);
                break;
            case 4: // 第四个是图片
                commonPopupView = PopupUtils.showPictureEquipDialog(mActivity, 2, getTrip(), item, false);
                break;
            case 5: // 第5个是碎片

                break;
        }
    }

    private void canExchanage(EquipBean bean, ImageView right_status) {
        // A null bean leaves the badge exactly as the recycled view had it.
        if (bean == null) {
            return;
        }
        right_status.setVisibility(View.GONE);
        if (!bean.canExchange) {
            right_status.setVisibility(View.GONE);
        } else {
            right_status.setVisibility(View.VISIBLE);
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            int itemWidth = (width - DensityUtil.dp2px(getContext(), 61)) / 3;
            // The cast requires the badge's parent to be a RelativeLayout; the badge is resized to
            // cover the whole square icon area.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) right_status.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            right_status.setLayoutParams(layoutParams);
            // Active exchangeable equipment shows the not-exchanged badge, and inactive equipment
            // shows the already-exchanged one.
            if (bean.active) {
                right_status.setImageResource(R.drawable.not_exchanged_small);

            } else {
                right_status.setImageResource(R.drawable.already_exchanged_small);

            }

        }


    }

    private void showSkillDialog(TraceEquipBean.DataBean dataBean) {
        // Built on this fragment's own activity, not on the static mContext from newInstance.
        SkillPropsDialog dialog = new SkillPropsDialog(mActivity, dataBean);
        // A new dialog is built on every click, so each tap opens a fresh one.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    private void showTaskDialog(TraceEquipBean.DataBean dataBean) {
        // Opens the briefing for a BRIEF item; traceType is passed through, and the click
        // callbacks take no action.
        TaskDialog dialog = new TaskDialog(getContext(), dataBean, traceType, new TaskDialog.OnEquipClickListener() {
            @Override
            public void onUse() {

            }

            @Override
            public void onItemClick() {

            }
        });
        dialog.show();
        // The dismiss listener is attached after show and takes no action.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

}
