/*
 * Shows a team's package as a grid of cards, with trace entries first and team equipment after
 * them, padded to at least nine cells. getData asks for the trace equipment and keeps only the
 * BRIEF entries. When traceType is 1, that reply starts a second request for team equipment;
 * otherwise the grid is drawn at once. Both replies reach the shared listener, which fills the two
 * lists and rebinds TeamPackageAdapter. A tap opens a dialog chosen by the entry's type. The
 * package closes through tv_back, view_holder, the back key, a downward fling or a posted
 * DisappearFragment event. setParameters supplies traceType and hideCooling, which both the
 * request and the cells read.
 */
package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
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
import cn.com.elnetor.app.mftg.view.dialog.InfectTaskDialog;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.dialog.TaskDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabTraceTeamPackageFragment extends BaseGameFragment {

    private GridView package_grid;

    /**
     * Backdrop view. Clicking it closes the package through disappear(View).
     */
    private View view_holder;

    /**
     * Built in onCreate. myTouchListener passes every touch it gets from the activity to this
     * detector.
     */
    private GestureDetector gestureDetector;

    /**
     * Static, so each call to newInstance replaces it for every instance. SkillPropsDialog is
     * built with it.
     */
    private static Activity mContext;

    /**
     * Team equipment entry most recently tapped in the grid.
     */
    private EquipBean mItem;

    /**
     * Cooldown end time as text, taken from setParameters args[1]. Null, "null" or an empty string
     * mean there is no cooldown. Text longer than 23 characters is converted from UTC to local
     * time before it is parsed.
     */
    private String hideCooling;

    /**
     * Created by whichever success branch runs first, and then reused for every refresh.
     */
    private TeamPackageAdapter mAdapter;

    private float startY;
    private float upY;

    /**
     * Team equipment: available entries first, then already used ones. These fill the grid cells
     * that follow traceDataList.
     */
    private List<EquipBean> dataList = new ArrayList<EquipBean>();

    /**
     * BRIEF entries from the trace-equip reply. They take grid positions 0 to size-1.
     */
    private List<TraceEquipBean.DataBean> traceDataList = new ArrayList<>();

    /**
     * Taken from setParameters args[0]. It is sent with the trace-equip request and passed to the
     * task dialogs. A value of 1 also loads team equipment.
     */
    private int traceType;

    /**
     * Registered with GrabTraceActivity in onCreate and removed in onDestroy, so the fragment
     * receives the activity's touches only while it exists.
     */
    GrabTraceActivity.MyTouchListener myTouchListener = new GrabTraceActivity.MyTouchListener() {

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // 交给gestureDetector处理，让Fragment响应该触摸事件
            return gestureDetector.onTouchEvent(ev);
        }
    };
    /**
     * Set only by the audio and video dialogs. onPause, onResume and onDestroy drive Jzvd playback
     * only while this popup is showing.
     */
    private BasePopupView jzvdPopupView;

    public GrabTraceTeamPackageFragment() {
        GAME_VIEW_TAG = "team_grab_trace_package";
    }

    /**
     * The activity is kept in the static mContext instead of in the fragment's arguments.
     * traceType and hideCooling have to come later through setParameters.
     */
    public static GrabTraceTeamPackageFragment newInstance(Activity context) {
        GrabTraceTeamPackageFragment fragment = new GrabTraceTeamPackageFragment();
        mContext = context;
        return fragment;
    }

    /**
     * Runs only after init has set rootView and only when a trip exists. The request is posted 100
     * ms later on rootView's queue, and its reply goes to listener.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null) {
            if (getTrip() != null) {
                rootView.postDelayed(() -> RequestHelper.getInstance().provideFugitiveEquip(getTrip(), getMyTeam(), traceType, listener), 100);
            }
        }
    }

    /**
     * Lets the base class fill mTopBarInfo, then hides the back icon and clears the title.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }
    /**
     * Always reports the back press as handled, after starting the inherited close.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Registers with EventBus here; onDestroy unregisters it. Every close control and the grid tap
     * routing are wired before the view is returned.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_team_package_trace, container, false);
        EventBus.getDefault().register(this);
        view_holder = rootView.findViewById(R.id.view_holder);
        package_grid = rootView.findViewById(R.id.package_grid);
        view_holder.setOnClickListener(o -> disappear(o));
        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Positions below traceDataList.size() are trace entries. The next dataList.size()
                // positions are team equipment at an offset index. Higher positions are padding,
                // and tapping them does nothing. Example: 2 trace entries and 3 team entries map
                // positions 0-1 to trace, 2-4 to dataList indexes 0-2, and 5-8 to nothing.
                if (position < traceDataList.size()) {
                    if (traceDataList.get(position).getType().equals("BRIEF")) {
                        showTaskDialog(traceDataList.get(position));
                    } else if (traceDataList.get(position).getType().equals("JAMMER")) {
                        // With no cooldown the skill dialog opens directly. Otherwise the parsed
                        // end time decides: if it is still in the future, a cooling-down toast is
                        // shown instead.
                        if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {
                            showSkillDialog(traceDataList.get(position));
                        } else {
                            long hideCoolingTime;
                            // Strings longer than 23 characters go through convertUtcToLocal
                            // before parsing, matching the same check in getView.
                            if (hideCooling.length() > 23) {
                                hideCoolingTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                            } else {
                                hideCoolingTime = TimeUtils.string2Millis(hideCooling);
                            }
                            if (hideCoolingTime > TimeUtils.getNowMills()) {
                                ToastHelper.showCenterToast(getString(R.string.cooling_down));
                            } else {
                                showSkillDialog(traceDataList.get(position));
                            }
                        }
                    } else if(traceDataList.get(position).getType().equals("MINE")) {
                        TraceEquipBean.DataBean item = traceDataList.get(position);
                        // getCount returns text, so it is parsed as an int. A count of zero or
                        // less shows a toast instead of the dialog.
                        if (Integer.parseInt(item.getCount()) > 0) {
                            showSkillDialog(item);
                        } else {
                            ToastHelper.showCenterToast(getString(R.string.trap_num_none_cannot_use_equip));
                        }
                    }
                } else {
                    if (position < dataList.size() + traceDataList.size()) {
                        // Subtracting traceDataList.size() turns the grid position into a dataList
                        // index. For example, position 4 with 2 trace entries gives index 2.
                        mItem = dataList.get(position - traceDataList.size());
                        showEquipDialog(mItem);
                    }
                }

            }
        });

        // The back text closes the package the same way the back key does.
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        return rootView;
    }

    /**
     * 显示道具弹框
     *
     * @param mItem
     */
    private void showEquipDialog(EquipBean mItem) {
        // Type 3 opens the scroll dialog, 4 the picture dialog, 2 the audio dialog and 1 the video
        // dialog. Any other type, such as 0 or 5, opens nothing. Only the audio and video popups
        // are kept in jzvdPopupView, so the lifecycle methods can control their playback.
        switch (mItem.getIntType()) {
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 3, getTrip(), mItem, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 3, getTrip(), mItem, false);
                break;
            case 2:
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 3, getTrip(), mItem, false);
                break;
            case 1:
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 3, getTrip(), mItem, false);
                break;
        }
    }

    /**
     * Builds a new SkillPropsDialog on the static mContext each time, then shows it.
     */
    private void showSkillDialog(TraceEquipBean.DataBean dataBean) {
        SkillPropsDialog skillPropsDialog = new SkillPropsDialog(mContext, dataBean);
        if (!skillPropsDialog.isShowing()) {
            skillPropsDialog.show();
        }
    }

    private void showTaskDialog(TraceEquipBean.DataBean item) {
        // Play model "zombie", compared without regard to case, picks InfectTaskDialog; every
        // other model uses TaskDialog. Both dialogs receive traceType. Their click and dismiss
        // callbacks are empty.
        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {//僵尸模式
            InfectTaskDialog infectDialog = new InfectTaskDialog(getContext(), item, traceType, new InfectTaskDialog.OnEquipClickListener() {

                @Override
                public void onUse() {
                }

                @Override
                public void onItemClick() {

                }
            });
            infectDialog.show();
            infectDialog.setOnDismissListener(mDialog -> {
            });

        } else {//其他模式
            TaskDialog dialog = new TaskDialog(getContext(), item, traceType, new TaskDialog.OnEquipClickListener() {
                @Override
                public void onUse() {
                }

                @Override
                public void onItemClick() {

                }
            });
            dialog.show();
            dialog.setOnDismissListener(mDialog -> {
            });
        }
    }

    /**
     * One callback serves both requests, and the path prefix picks the branch. onRequest,
     * onBadNetwork and onError are empty, so a failed request leaves the grid as it was.
     */
    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            if (path.startsWith("api/mobile/manyFugitives/trace-equip-provide")) {
                // The list is cleared before parsing so repeated getData calls do not duplicate
                // entries. Entries are kept only when code is 0 and their type is BRIEF.
                traceDataList.clear();
                LogUtils.e(result);
                TraceEquipBean traceEquipBean = TasktourApplication.getGson().fromJson(result, TraceEquipBean.class);
                if (traceEquipBean.getCode() == 0) {
                    if (traceEquipBean.getData() != null && traceEquipBean.getData().size() > 0) {
                        for (TraceEquipBean.DataBean dataBean : traceEquipBean.getData()) {
                            if (dataBean.getType().equals("BRIEF")) {
                                traceDataList.add(dataBean);
                            }

                        }
                    }
                }
                // With traceType 1 the grid is not drawn here. The team-equipment reply, handled
                // below, draws it once both lists are filled.
                if (traceType == 1) {
                    RequestHelper.getInstance().createTeamEquip(getMyTeam(), getTrip(), listener);
                } else {
                    // setAdapter runs on every refresh while the grid exists. notifyDataSetChanged
                    // still runs when the view is gone, because the adapter itself always exists
                    // by then.
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    if (package_grid != null) {
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if (path.startsWith("api/mobile/teamEquips/new")) {
                // optJSONArray returns null for a missing key, so either section may be absent.
                // Available entries are added before used ones, and that order is the grid order.
                // A malformed reply throws JSONException, which is caught; dataList stays cleared
                // and the grid is not refreshed.
                dataList.clear();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    //可使用道具
                    JSONArray teamAvailableUseEquip = jsonObject.optJSONArray("teamAvailableUseEquip");
                    //已使用道具
                    JSONArray teamAlreadyUseEquip = jsonObject.optJSONArray("teamAlreadyUseEquip");
                    if (teamAvailableUseEquip != null) {
                        //可使用道具
                        int length = teamAvailableUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = teamAvailableUseEquip.optJSONObject(i);
                            EquipBean equipBean = TasktourApplication.getGson()
                                    .fromJson(optJSONObject.toString(), EquipBean.class);
                            dataList.add(equipBean);
                        }
                    }

                    if (teamAlreadyUseEquip != null) {
                        //已使用道具
                        int length = teamAlreadyUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = teamAlreadyUseEquip.optJSONObject(i);

                            EquipBean equipBean = TasktourApplication.getGson()
                                    .fromJson(optJSONObject.toString(), EquipBean.class);
                            dataList.add(equipBean);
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
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String msg, String url, int actionId) {

        }
    };

    /**
     * The cast requires the hosting activity to be a GrabTraceActivity. The touch listener is
     * registered before gestureDetector is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GrabTraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    /**
     * Clears the static mContext only when it still points at this fragment's activity, so a
     * context stored by a newer instance is kept. Videos are released only while the media popup
     * is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((GrabTraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        if (mContext == mActivity) {
            mContext = null;
        }
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Pauses Jzvd playback when leaving the screen while the audio or video popup is open.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    /**
     * Resumes Jzvd playback when returning while the audio or video popup is still open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnResume();
        }
    }

    /**
     * args[0] must be an Integer, because the cast unboxes it. args[1] must be a String or null.
     * Missing arguments leave the current values unchanged.
     */
    @Override
    public void setParameters(Object... args) {
        if (args.length > 0) {
            traceType = (int) args[0];
        }
        if (args.length > 1) {
            hideCooling = (String) args[1];
        }
    }

    /**
     * Only delegates to the base class. The package replies are handled by listener instead.
     */
    @Override
    public void onSuccess(String result, String url, int id) {
        super.onSuccess(result, url, id);
    }

    /**
     * Shows trace entries first, then team equipment, then padding cells. getCount never returns
     * less than 9: 2 + 3 entries give 9 cells, 6 + 5 entries give 11.
     */
    class TeamPackageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            if (traceDataList.size() + dataList.size() < 9) {
                return 9;
            } else {
                return traceDataList.size() + dataList.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // Uses the same position split as the tap handler, subtracting traceDataList.size()
            // for team equipment.
            if (position < traceDataList.size()) {
                return traceDataList.get(position);
            }
            return dataList.get(position - traceDataList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds cells in two passes. The first pass sets the count and countdown visibility by
         * kind of cell; the second sets the name and icon.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Size is set only when a cell is first inflated. Type visibility is set on every
                // bind below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_package_trace, null, false);
                // Cell width is (screen width - 61dp) / 3 and height is 1.3 times that. Example: a
                // 1080 px screen at density 3 gives (1080 - 183) / 3 = 299 px wide and (int) 388.7
                // = 388 px high. The icon container is a width-by-width square.
                int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
                int width = (widthPixels - DensityUtil.dp2px(getContext(), 61.0F)) / 3;
                int height = (int) (width * 1.3);
                view.setLayoutParams(new AbsListView.LayoutParams(width, height));
                viewHolder = new ViewHolder();
                viewHolder.package_icon = view.findViewById(R.id.package_icon);
                viewHolder.package_right_status = view.findViewById(R.id.package_right_status);
                viewHolder.total_piece_number = view.findViewById(R.id.total_piece_number);
                viewHolder.piece_number = view.findViewById(R.id.piece_number);
                viewHolder.equip_name = view.findViewById(R.id.tv_team_package_equip);
                viewHolder.rl_equip_team_package = view.findViewById(R.id.rl_equip_team_package);
                viewHolder.countDownRl = view.findViewById(R.id.countDownRl);
                viewHolder.countView = view.findViewById(R.id.countView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                viewHolder.rl_equip_team_package.setLayoutParams(params);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
                // Trace cells hide the count and countdown first. MINE then shows its count, and
                // JAMMER shows the countdown only while the parsed cooldown end is in the future.
                if (position < traceDataList.size()) {
                    TraceEquipBean.DataBean item = traceDataList.get(position);
                    viewHolder.total_piece_number.setVisibility(View.GONE);
                    viewHolder.countDownRl.setVisibility(View.GONE);
                    viewHolder.countView.setVisibility(View.GONE);
                    if (item.getType().equals("BRIEF")) {
                        viewHolder.total_piece_number.setVisibility(View.GONE);
                    } else if (item.getType().equals("JAMMER")) {
                        viewHolder.total_piece_number.setVisibility(View.GONE);
                        long endTime;
                        if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {
                            viewHolder.countDownRl.setVisibility(View.GONE);
                            viewHolder.countView.setVisibility(View.GONE);
                        } else {
                            if (hideCooling.length() > 23) {
                                endTime = TimeUtils.string2Millis(StringUtils.convertUtcToLocal(hideCooling));
                            } else {
                                endTime = TimeUtils.string2Millis(hideCooling);
                            }
                            if (endTime > TimeUtils.getNowMills()) {
                                coolingCountDown(viewHolder.countDownRl, viewHolder.countView, endTime);
                                viewHolder.countDownRl.setVisibility(View.VISIBLE);
                                viewHolder.countView.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.countDownRl.setVisibility(View.GONE);
                                viewHolder.countView.setVisibility(View.GONE);
                            }
                        }
                    } else if(item.getType().equals("MINE")) {
                        viewHolder.total_piece_number.setVisibility(View.VISIBLE);
                        viewHolder.total_piece_number.setText(String.valueOf(item.getCount()));
                    }

                } else {
                    // Team and padding cells show the count view and hide the countdown that a
                    // recycled trace cell may have left visible.
                    viewHolder.total_piece_number.setVisibility(View.VISIBLE);
                    viewHolder.countDownRl.setVisibility(View.GONE);
                    viewHolder.countView.setVisibility(View.GONE);
                }

            // Hidden on every bind. For team equipment, canExchanage may show the status icon
            // again afterwards.
            viewHolder.piece_number.setVisibility(View.GONE);
            viewHolder.package_right_status.setVisibility(View.GONE);

            if (position < traceDataList.size()) {
                TraceEquipBean.DataBean item = traceDataList.get(position);
                if (item != null) {
                    if (!StringUtils.isEmpty(item.getName())) {
                        viewHolder.equip_name.setText(item.getName());
                    } else {
                        viewHolder.equip_name.setText("");
                    }
                    // The text icon serves as both placeholder and error image for trace entries.
                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                            CommonUtil.getImagePath(item.getImage(), null,
                                    -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                }
            } else {
                if (position < dataList.size() + traceDataList.size()) {
                    // Cells past both lists are blanked below so recycled views show nothing.
                    if (dataList.size() > 0) {
                        // The same offset mapping as the tap handler; this line runs only for
                        // positions inside dataList.
                        EquipBean item = dataList.get(position - traceDataList.size());
                        if (item != null) {
                            viewHolder.total_piece_number.setText(String.valueOf(item.count));
                            StringUtils.isEmpty(item.content);
                            if (!StringUtils.isEmpty(item.name)) {
                                viewHolder.equip_name.setText(item.name);
                            } else {
                                viewHolder.equip_name.setText("");
                            }

                            canExchanage(item, viewHolder.package_right_status);
                            // The placeholder image depends on the int type, 0 to 5; the cover
                            // image URL comes from getCoverImg.
                            switch (item.getIntType()) {
                                case 0://积分
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                                    break;
                                case 1://视频
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null,
                                                    -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                                    break;
                                case 2://音频
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null,
                                                    -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                                    break;
                                case 3://文本
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null,
                                                    -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                                    break;
                                case 4://图片
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null,
                                                    -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                                    break;
                                case 5://碎片
                                    ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip(). getMyTripModelId(), viewHolder.package_icon,
                                            CommonUtil.getImagePath(item.getCoverImg(), null,
                                                    -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                                    break;


                            }

                        } else {
                            // A null entry blanks the icon, count, name and status so that no
                            // recycled content shows.
                            viewHolder.package_icon.setImageResource(0);
                            viewHolder.total_piece_number.setText("");
                            viewHolder.equip_name.setText("");
                            viewHolder.package_right_status.setVisibility(View.GONE);

                        }
                    }

                } else {
                    viewHolder.package_icon.setImageResource(0);
                    viewHolder.total_piece_number.setText("");
                    viewHolder.equip_name.setText("");
                }
            }

            return view;
        }

        /**
         * Filled once when a cell is first inflated and stored as the view's tag, so recycled
         * cells skip the findViewById lookups.
         */
        class ViewHolder {
            RelativeLayout rl_equip_team_package;

            ImageView package_icon;

            TextView piece_number;

            TextView total_piece_number;

            TextView equip_name;

            ImageView package_right_status;

            RoundProgressBar countView;
            RelativeLayout countDownRl;

        }
    }

    /**
     * 道具是否可以兑换
     *
     * @param ivExchange
     */
    private void canExchanage(EquipBean item, ImageView ivExchange) {

        // A null entry returns at once, leaving the status icon as getView last set it, which is
        // hidden.
        if (item == null) {
            return;
        }
        ivExchange.setVisibility(View.GONE);
        if (item.canExchange) {
            //是否是可以兑换的道具
            ivExchange.setVisibility(View.VISIBLE);
            // Sized to the same square as the icon container, (screen width - 61dp) / 3, so the
            // badge covers the card icon.
            int layoutWith = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(),
                    61.0F)) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivExchange.getLayoutParams();
            layoutParams.width = layoutWith;
            layoutParams.height = layoutWith;
            ivExchange.setLayoutParams(layoutParams);

            // An active entry shows the not-exchanged badge; an inactive one shows the
            // already-exchanged badge.
            if (item.active) {
                ivExchange.setImageResource(R.drawable.not_exchanged_small);

            } else {
                ivExchange.setImageResource(R.drawable.already_exchanged_small);
            }
        }
    }

    /**
     * Any posted DisappearFragment event, delivered on the main thread, triggers the activity's
     * back press while this fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment bean) {
        mActivity.onBackPressed();
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // When either event is null the fling is not consumed and the method returns false.
            if (e1 == null || e2 == null) {
                return false;
            } else {
                // Y grows downward, so a positive difference is an upward move. A rise of more
                // than 20 px is consumed without closing. A drop of more than 20 px closes the
                // package. Differences from -20 to 20 are consumed and do nothing.
                if (e1.getY() - e2.getY() > 20) {
                    //向上滑动
                    return true;
                } else if (e1.getY() - e2.getY() < -20) {
                    // 向下滑动
                    handleBack();
                }
                return true;
            }
        }

    }

    /**
     * The start time is read from the "HIDE_START" key in the "HIDE_START" preferences file. The
     * progress is computed in long arithmetic, so the fraction is truncated before it widens to
     * double. Example: start 0, end 60000 and now 15000 give a total of 60000 and an elapsed time
     * of 15000, so progress is 25 and 45000 ms remain.
     */
    private void coolingCountDown(RelativeLayout countDownRl, RoundProgressBar countView, long endEnd) {
        long startTime = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
        long endTime = endEnd;
        long totalTime = endTime - startTime;
        long nowTime = TimeUtils.getNowMills() - startTime;

        double progress = 100L * nowTime / totalTime;

        countView.setCountDownTimeMillis(totalTime - nowTime);
        countView.setProgressPercent((int) progress);
        countView.start();
        //监听进度变化事件
        countView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(int percent) {

            }

            @Override
            public void onFinish() {
                countDownRl.setVisibility(View.GONE);
            }
        });
    }
}
