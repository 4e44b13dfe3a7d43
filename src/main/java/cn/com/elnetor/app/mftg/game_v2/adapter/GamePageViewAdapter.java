/*
 * Builds the swipeable location-task cards shown over the map, one page for each TaskMarker in the
 * list, and keeps their distance text and mission buttons in step with the compass sensor.
 * instantiateItem sizes each card from the screen width, applies the current skin and routes
 * clicks to the OnLocationSelectListener. Each live card stays in holders under its page position
 * until destroyItem drops it. updateLocation hands the tasks of the live cards and the current
 * position to CompassSensorManager, and onTargeAngleChange, the listener method this adapter
 * registers in its constructor, writes the returned distances back onto those cards and turns each
 * mission button on or off. Pages built before setTripBean hide the distance row, because
 * instantiateItem reads tripBean when it builds a page.
 */
package cn.com.elnetor.app.mftg.game_v2.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.game_v2.fragment.MapFragment;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import compass.CompassParams;
import compass.CompassSensorManager;

import store.BundleStore;

public class GamePageViewAdapter extends PagerAdapter implements CompassSensorManager.TargetListener {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 任务数据列表，用于动态添加页面
     */
    private List<MapFragment.TaskMarker> dataList;

    /**
     * 任务点选择监听
     */
    private OnLocationSelectListener locationSelectListener;
    //当前任务点
    private LocationTaskBean currentLocationTask;

    //行程信息
    private TripBean tripBean;

    //选定任务按钮接口
    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.locationSelectListener = listener;
    }

    public void setTripBean(TripBean bean) {
        this.tripBean = bean;
    }

    /**
     * Shared by all cards: one pulse set for enabled mission buttons and one blink for compass
     * buttons. Each card clears only its own view, so the others keep animating.
     */
    private AnimationSet bigToSmall;

    /**
     * Blink from scale 1.0 to 1.15 over 1000 ms. A GPS card's compass button runs it while its
     * task is out of range and real location is required. It is compared by identity before
     * clearing, so no other animation on that button is removed.
     */
    private Animation view_anim;

    private boolean pagerEnabled;

    /**
     * Live cards keyed by page position. instantiateItem adds each card and destroyItem removes
     * it, so the update loops below only touch cards the pager currently holds.
     */
    private SparseArray<CardHolder> holders = new SparseArray<>();

    /**
     * 当前定位
     */
    private LatLng myLocation;

    /**
     * pagerEnabled is only stored. The two animations are built once here and shared by every
     * card. The trip handed to the compass manager here is whatever the field holds during
     * construction, and updateLocation passes the current one again before each target update.
     */
    public GamePageViewAdapter(Context context, List<MapFragment.TaskMarker> dataList, boolean pagerEnabled) {
        this.context = context;
        this.dataList = dataList;
        this.pagerEnabled = pagerEnabled;
        bigToSmall = AnimationHelper.createPulseSetAnimation();
        view_anim = AnimationHelper.createBlinkAnimation(1.0f, 1.15f, 1000);
        CompassSensorManager.getInstance().setTripBean(tripBean);
        CompassSensorManager.getInstance().setOnMutiTargetChangeListener(this);

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is the page key returned by instantiateItem. Its tag holds the CardHolder,
        // whose own position is used to drop the card from holders, so a destroyed page gets no
        // further distance updates.
        View v = (View) object;
        container.removeView(v);
        CardHolder holder = (CardHolder) v.getTag();
        holders.remove(holder.position);
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return dataList == null ? 0 : dataList.size();
    }

    public View getCurrentTargetView(int index){
       // Precondition: index must be a page the pager currently holds, because holders has no
       // entry for other positions.
       return holders.get(index).cardRoot;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so new data, the trip and the skin reach all cards.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardHolder holder = new CardHolder();
        holder.position = position;
        View view = LayoutInflater.from(context).inflate(R.layout.item_locationtasks_card, null);
        holder.cardRoot = view.findViewById(R.id.cardRootBacRl);
        holder.cardBackground = view.findViewById(R.id.locationCardBac);
        holder.contentLayout = view.findViewById(R.id.ll);
        holder.titleText = view.findViewById(R.id.locationtask_title);
        holder.divider = view.findViewById(R.id.viewLine);
        holder.leftLineTop = view.findViewById(R.id.leftLine1);
        holder.leftLineBottom = view.findViewById(R.id.leftLine2);
        holder.naviIcon = view.findViewById(R.id.navi_normal_iv);
        holder.distanceText = view.findViewById(R.id.distance_text);
        holder.distanceLayout = view.findViewById(R.id.location_distance_ll);
        holder.descLayout = view.findViewById(R.id.location_description_ll);
        holder.descText = view.findViewById(R.id.location_description);
        holder.moreIcon = view.findViewById(R.id.more_iv);
        holder.missionButton = view.findViewById(R.id.start_mission_btn);
        holder.compassButton = view.findViewById(R.id.compass_img_btn);
        holder.holderView = view.findViewById(R.id.view_holder);
        holder.angle = 0f;

        // 计算宽高
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int defaultWidth = XPopupUtils.dp2px(context, 375.96f);
        // The card width is the smaller of 90.4% of the screen width and 375.96 dp, and every
        // other size is a fraction of it. On a 1080 px screen whose dp cap is wider, the width is
        // 976, bacHeight is 447 and rootHeight is 538, each truncated by the int cast.
        int bacHeight = (int) (Math.min(screenWidth, defaultWidth) * 0.4587988);
        int rootHeight = (int) (Math.min(screenWidth, defaultWidth) * 0.552);


        ViewSizeUtil.setSize(holder.cardBackground, Math.min(screenWidth, defaultWidth), bacHeight);
        ViewSizeUtil.setSize(holder.cardRoot, Math.min(screenWidth, defaultWidth), rootHeight);
        ViewSizeUtil.setSize(holder.titleText, (int) (Math.min(screenWidth, defaultWidth) * 0.63), (int) (Math.min(screenWidth, defaultWidth) * 0.63 * 0.14));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cardBackground.getLayoutParams();
        // Pushes the background down by 16.87% of the root height, which is 538 × 0.1686828 ≈ 90
        // px in the example above.
        layoutParams.topMargin = (int) (rootHeight * 0.1686828);
        holder.cardBackground.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.titleText.getLayoutParams();
        // Title, content and button margins are all fractions of bacHeight. With 447 these are 45,
        // 27 and 38 px above and below the button.
        layoutParams1.topMargin = (int)(bacHeight * 0.102);
        holder.titleText.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        layoutParams2.topMargin = (int)(bacHeight * 0.0625);
        holder.contentLayout.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.missionButton.getLayoutParams();
        layoutParams3.topMargin = (int)(bacHeight *0.08696);
        layoutParams3.bottomMargin = (int)(bacHeight * 0.08696);
        holder.missionButton.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) holder.naviIcon.getLayoutParams();
        // The navigation icon is a square 10% of bacHeight (44 px for 447), and the more icon
        // keeps that height at 52% of the width (23 px).
        layoutParams4.width = (int)(bacHeight * 0.1);
        layoutParams4.height = (int)(bacHeight * 0.1);
        holder.naviIcon.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) holder.moreIcon.getLayoutParams();
        layoutParams5.width = (int)(bacHeight * 0.1 * 0.52);
        layoutParams5.height = (int)(bacHeight * 0.1);
        holder.moreIcon.setLayoutParams(layoutParams5);

        // 皮肤ui替换
        SkinBean skin = SkinResourceLoader.getSkin();
        SkinResourceLoader.loadBackground(holder.cardBackground, skin.getMapUi().getLocationCardUi().getBacResourcePath());
        SkinResourceLoader.loadImage(holder.compassButton, skin.getMapUi().getLocationCardUi().getCompassImagePath());
        SkinResourceLoader.loadImage(holder.naviIcon, skin.getMapUi().getLocationCardUi().getDistanceText().getDistanceImagePath());
        SkinResourceLoader.loadImage(holder.moreIcon, skin.getMapUi().getLocationCardUi().getDescText().getMoreIconPath());
        SkinResourceLoader.applyTextStyle(holder.titleText, skin.getMapUi().getLocationCardUi().getLocationNameText().getTextType(), skin.getMapUi().getLocationCardUi().getLocationNameText().getTextColor());
        SkinResourceLoader.applyTextStyle(holder.distanceText, skin.getMapUi().getLocationCardUi().getDistanceText().getTextType(), skin.getMapUi().getLocationCardUi().getDistanceText().getTextColor());
        SkinResourceLoader.applyTextStyle(holder.descText, skin.getMapUi().getLocationCardUi().getDescText().getTextType(), skin.getMapUi().getLocationCardUi().getDescText().getTextColor());
        // Every card starts with the disabled button image. onTargeAngleChange swaps in the
        // enabled image once the task qualifies.
        SkinResourceLoader.loadBackground(holder.missionButton, skin.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());

        // dataList must have an entry at position. The task is captured by the three click
        // handlers below.
        LocationTaskBean task = dataList.get(position).task;
        holder.task = task;
        holder.missionButton.setOnClickListener(v -> {
            // The click sound plays even when no listener is set.
            SoundManager.getInstance(context).playSoundId(22);
            if (locationSelectListener != null) {
                locationSelectListener.onLocationSelected(task);
            }

        });


        holder.compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationSelectListener != null) {
                    locationSelectListener.onCompassClicked(task);
                }
            }
        });

        // 点击描述
        holder.descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 描述详情页
                PopupUtils.showLocationTaskDetailDialog(context, tripBean, task);
            }
        });
        holder.titleText.setText(task.title);
        if (task.isGps()) {
            holder.compassButton.setVisibility(View.VISIBLE);
            // The distance row appears only when a trip is set and its config turns distances on.
            // The divider and the lower left line take the place of the upper line in that case.
            if (tripBean != null && tripBean.getTripConfigBean().getShowDistance()) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.leftLineTop.setVisibility(View.GONE);
                holder.leftLineBottom.setVisibility(View.VISIBLE);
                holder.distanceLayout.setVisibility(View.VISIBLE);
                // Until a location has arrived the distance text keeps its layout default, and
                // onTargeAngleChange later fills it.
                if (myLocation != null) {
                    float distance = 0f;
                    // The V coordinates are used only when both are non-zero, otherwise the task's
                    // laititude and longtitude. A zero in either V value falls back to the real
                    // point.
                    if (tripBean == null || task.getVLatitude() == 0 || task.getVLongitude() == 0) {
                        distance = AMapUtils.calculateLineDistance(myLocation, new LatLng(task.laititude, task.longtitude));
                    } else {
                        distance = AMapUtils.calculateLineDistance(myLocation, new LatLng(task.getVLatitude(), task.getVLongitude()));
                    }
                    // The int cast truncates metres, so 1234.7 is passed as 1234. When
                    // formatDistance returns two or more parts, the first two are joined with a
                    // space.
                    String[] dis = StringUtils.formatDistance((int) distance);
                    if (dis.length > 1) {
                        holder.distanceText.setText(String.format("%s %s", dis[0], dis[1]));
                    } else {
                        // This fallback formats the raw float with the locale's grouping, for
                        // example 1234.5 becomes "1,234.5 m" in an English locale.
                        holder.distanceText.setText(MessageFormat.format("{0} m", distance));
                    }
                }

            } else {
                holder.divider.setVisibility(View.GONE);
                holder.leftLineTop.setVisibility(View.VISIBLE);
                holder.leftLineBottom.setVisibility(View.GONE);
                holder.distanceLayout.setVisibility(View.GONE);
            }

        } else {
            // Non-GPS tasks have no compass button and no distance row.
            holder.divider.setVisibility(View.GONE);
            holder.leftLineTop.setVisibility(View.VISIBLE);
            holder.leftLineBottom.setVisibility(View.GONE);
            holder.distanceLayout.setVisibility(View.GONE);
            holder.compassButton.setVisibility(View.GONE);
        }

        // This check runs last, so with neither a cover image nor a description it hides the
        // divider even if the GPS branch showed it.
        if (StringUtils.isEmpty(task.getCoverImg()) && StringUtils.isEmpty(task.getDescription())) {
            holder.divider.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.GONE);
        }
        // destroyItem reads this tag to find the holder.
        view.setTag(holder);
        container.addView(view);
        holders.put(position,holder);
        return view;
    }
    public Boolean isCurrentMissionEnable(int position) {

        // An out-of-range position gives false. Otherwise the result is the flag
        // onTargeAngleChange last stored on the task, or the bean's own initial value.
        if (position < 0 || position >= dataList.size()) {
            return false;
        }
        LocationTaskBean locationTaskBean = dataList.get(position).task;
        return locationTaskBean != null && locationTaskBean.isMissionEnable();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its root view, so identity is enough.
        return view == object;
    }


    public void setDataList(List<MapFragment.TaskMarker> markers) {
        // This does not notify the pager. The caller must call notifyDataSetChanged, and because
        // of POSITION_NONE every page is then rebuilt from the new list, while live holders keep
        // their old tasks until then.
        dataList = markers;
    }


    @Override
    public void onTargeAngleChange(List<Integer> distances, List<Float> angles, List<LocationTaskBean> taskMarkers) {
        for (int i = 0; i < holders.size(); i++) {
            CardHolder holder = holders.valueAt(i);
            LocationTaskBean task = holder.task;
            if (task == null) {
                continue;
            }
            int indexPosition = taskMarkers.indexOf(task);
            if (indexPosition != -1) {
                Float angle = angles.get(indexPosition);
                if (angle == null) {
                    // A missing angle is stored as 0. The stored angle is not read within this
                    // adapter.
                    angle = 0f;
                }
                holder.angle = angle;
                if (task.isGps()) {
                    Integer my2LocationDistance = distances.get(indexPosition);
                    if (my2LocationDistance == null) {
                        // A missing distance becomes 0, which counts as in range for any work
                        // range of 0 or more.
                        my2LocationDistance = 0;
                    }
                    // 更新距离
                    String[] dis = StringUtils.formatDistance(my2LocationDistance);
                    if (dis.length > 1) {
                        holder.distanceText.setText(String.format("%s %s", dis[0], dis[1]));
                    } else {
                        // The integer fallback is grouped by locale too, for example 1500 becomes
                        // "1,500 m".
                        holder.distanceText.setText(MessageFormat.format("{0} m", my2LocationDistance));
                    }

                    // A work range of 50 with a distance of 42 enables the mission. A distance of
                    // 60 goes to the branch below.
                    if (task.getWorkRange() >= my2LocationDistance) {
                        task.setMissionEnable(true);
                        // Enabling swaps in the enabled image and restarts the shared pulse, then
                        // clears the compass blink only if the shared blink is the compass
                        // button's current animation.
                        SkinResourceLoader.loadBackground(holder.missionButton, SkinResourceLoader.getSkin().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                        holder.missionButton.startAnimation(bigToSmall);
                        if (holder.compassButton.getAnimation() == view_anim) {
                            holder.compassButton.clearAnimation();
                        }
                    } else {
                        // When the BundleStore flag is set, being out of range disables the
                        // mission and blinks the compass button instead. When the flag is clear,
                        // distance does not matter and the mission is enabled.
                        if (BundleStore.getInstance().realLocationLimited) {
                            task.setMissionEnable(false);
                            if (holder.missionButton.getAnimation() == bigToSmall) {
                                holder.missionButton.clearAnimation();
                            }
                            SkinResourceLoader.loadBackground(holder.missionButton, SkinResourceLoader.getSkin().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());
                            holder.compassButton.startAnimation(view_anim);
                        } else {
                            task.setMissionEnable(true);
                            SkinResourceLoader.loadBackground(holder.missionButton, SkinResourceLoader.getSkin().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                            holder.missionButton.startAnimation(bigToSmall);
                            if (holder.compassButton.getAnimation() == view_anim) {
                                holder.compassButton.clearAnimation();
                            }
                        }
                    }
                } else {
                    // Tasks without GPS are enabled again on every callback, whatever the
                    // distance.
                    task.setMissionEnable(true);
                    SkinResourceLoader.loadBackground(holder.missionButton, SkinResourceLoader.getSkin().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                    holder.missionButton.startAnimation(bigToSmall);
                    if (holder.compassButton.getAnimation() == view_anim) {
                        holder.compassButton.clearAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onCompassInfoError() {

    }

    @Override
    public void onMyAngleChange(float angle) {

    }

    /**
     * 4：领取当前任务，1：打开当前任务的罗盘
     */
    public void onHelpClick(int keyCode) {
        // Both key codes act on the task set through setCurrentLocationTaskBean, not on a page
        // position. Nothing happens until a task and a listener are both set.
        if (keyCode == 4) {
            if (locationSelectListener != null && currentLocationTask != null) {
                locationSelectListener.onLocationSelected(currentLocationTask);
            }
        }
        if (keyCode == 1) {
            if (locationSelectListener != null && currentLocationTask != null) {
                locationSelectListener.onCompassClicked(currentLocationTask);
            }
        }

    }


    public void setCurrentLocationTaskBean(LocationTaskBean item) {
        this.currentLocationTask = item;
    }

    public void updateLocation(LatLng location) {
        // The location is stored before the visibility check, so cards built later can show an
        // initial distance even while the pager is hidden. The compass update is skipped when
        // there is no listener or the listener reports the pager hidden.
        myLocation = location;
        if (locationSelectListener == null || !locationSelectListener.getLocationPagerVisibility()) {
            return;
        }
        // Only tasks of cards the pager currently holds become compass targets, and
        // onTargeAngleChange matches results back to them by task.
        List<LocationTaskBean> tasks = new ArrayList<>();
        // 设置任务点
        for (int i = 0; i < holders.size(); i++) {
            CardHolder holder = holders.valueAt(i);
            if (holder == null) {
                continue;
            }
            if (holder.task == null) {
                continue;
            }
            tasks.add(holder.task);
        }
        CompassParams params = new CompassParams();
        params.location = location;
        params.tasks = tasks;
        // The current trip is handed over again before the targets, so the manager uses it for
        // this update.
        CompassSensorManager.getInstance().setTripBean(tripBean);
        CompassSensorManager.getInstance().updateTargets(params);
    }


    /**
     * View references for one card, plus its task, its page position (the key in holders) and the
     * last angle from the compass callback.
     */
    class CardHolder {
        LinearLayout cardBackground;
        LinearLayout contentLayout;
        TextView titleText;
        View divider;
        ImageView naviIcon;
        TextView distanceText;
        View leftLineTop;
        View leftLineBottom;
        LinearLayout distanceLayout;
        LinearLayout descLayout;
        TextView descText;
        ImageView moreIcon;
        Button missionButton;
        ImageView compassButton;
        Float angle;
        LocationTaskBean task;
        View holderView;
        int position;
        RelativeLayout cardRoot;
    }
}
