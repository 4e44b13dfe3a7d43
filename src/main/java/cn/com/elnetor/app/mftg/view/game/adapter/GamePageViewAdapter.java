/*
 * Builds the swipeable location-task cards for a ViewPager and keeps their distance text and start
 * buttons in step with a compass service. instantiateItem inflates each card, scales it to the
 * screen, skins it, fills it from the task at that position and records its ViewHolder in
 * holderList; destroyItem removes that holder again. updateLocation sends the current GPS fix and
 * the tasks of the live cards to the CompassManager singleton. Its onTargeAngleChange callback
 * then rewrites each card's distance and enables or disables its start button against the task's
 * work range. Card clicks, and help actions through onHelpClick, go to the
 * OnLocationSelectListener set by the caller.
 */
package cn.com.elnetor.app.mftg.view.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.MapFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;

import compass.CompassManager;
import compass.LocationInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import com.lxj.xpopup.util.XPopupUtils;

public class GamePageViewAdapter extends PagerAdapter implements CompassManager.MultiTargetListener {


    /**
     * Markers backing the pages; pager position i shows the task wrapped by element i.
     */
    private List<MapFragment.LocationTaskesMarker> dataList;
    private OnLocationSelectListener mListener;
    private Context mContext;
    /**
     * Task used by onHelpClick; until setCurrentLocationTaskBean gives it a value, help actions do
     * nothing.
     */
    private LocationTaskBean currentLocationTaskBean;
    /**
     * Trip settings, null until setTripBean; while null, GPS cards keep the distance row hidden.
     */
    private TripBean tripBean;
    /**
     * Last fix from updateLocation; cards built before the first fix show no distance until a
     * compass callback fills it in.
     */
    private LatLng myGPSLocation;
    private boolean isTest;

    // 存储需要监听指南针的 ViewHolder
    private List<ViewHolder> holderList = new ArrayList<>();

    /**
     * Pulse set created with the adapter; each card runs its own set held in its ViewHolder.
     */
    private AnimationSet animationSet;
    /**
     * 构造函数
     */
    public GamePageViewAdapter(Context context, List<MapFragment.LocationTaskesMarker> dataList, boolean isTest) {
        this.mContext = context;
        this.dataList = dataList;
        this.isTest = isTest;
        animationSet = AnimationHelper.createPulseSetAnimation();

        CompassManager.getInstance().onTripUpdate(tripBean);
        // Registers this adapter so the compass's target callbacks reach onTargeAngleChange.
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);

        // 移除对应的 ViewHolder
        ViewHolder holder = (ViewHolder) view.getTag();
        // The object is the card view returned by instantiateItem, whose tag holds its ViewHolder;
        // dropping the holder keeps updateLocation and compass callbacks away from a detached
        // card.
        holderList.remove(holder);

    }
    /**
     * Per-card view references plus the state the compass callbacks need to update that card in
     * place.
     */
    class ViewHolder{
        public View view_holder;
        LinearLayout locationCardBac;
        LinearLayout ll;
        public TextView locationtask_title;
        // 偏移量显示
        public View viewLine;
        public View leftLine1;
        public View leftLine2;
        public ImageView navi_normal_iv;
        public TextView distance_text;
        public LinearLayout location_distance_ll;

        public LinearLayout location_description_ll;
        public TextView location_description;
        public ImageView more_iv;

        public Button start_mission_btn;

        public RelativeLayout cardRootBacRl;

        public ImageView compass_img_btn;
        /**
         * Last target angle reported for this card; 0 until the first callback, and also when the
         * reported angle is null.
         */
        public Float currentDegree;
        /**
         * Each card has its own pulse set, so starting or cancelling it on one button leaves the
         * other cards alone.
         */
        AnimationSet pulseAnimation;

        /**
         * Task shown on this card; compass callbacks find it with indexOf, so LocationTaskBean
         * equality decides which card gets which angle and distance.
         */
        public LocationTaskBean bean;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a new list or trip shows up on all cards.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_locationtasks_card, null);
        viewHolder.cardRootBacRl = view.findViewById(R.id.cardRootBacRl);
        viewHolder.locationCardBac = view.findViewById(R.id.locationCardBac);
        viewHolder.ll = view.findViewById(R.id.ll);
        viewHolder.locationtask_title = view.findViewById(R.id.locationtask_title);
        viewHolder.viewLine = view.findViewById(R.id.viewLine);
        viewHolder.leftLine1 = view.findViewById(R.id.leftLine1);
        viewHolder.leftLine2 = view.findViewById(R.id.leftLine2);
        viewHolder.navi_normal_iv = view.findViewById(R.id.navi_normal_iv);
        viewHolder.distance_text = view.findViewById(R.id.distance_text);
        viewHolder.location_distance_ll = view.findViewById(R.id.location_distance_ll);
        viewHolder.location_description_ll = view.findViewById(R.id.location_description_ll);
        viewHolder.location_description = view.findViewById(R.id.location_description);
        viewHolder.more_iv = view.findViewById(R.id.more_iv);
        viewHolder.start_mission_btn = view.findViewById(R.id.start_mission_btn);
        viewHolder.compass_img_btn = view.findViewById(R.id.compass_img_btn);
        viewHolder.view_holder = view.findViewById(R.id.view_holder);
        viewHolder.currentDegree = 0f;
        viewHolder.pulseAnimation = AnimationHelper.createPulseSetAnimation();
        //适配比例
        int maxRealWide = (int) (ScreenUtils.getScreenWidth() * (0.904));
        int maxReanWide2 = XPopupUtils.dp2px(mContext, 375.96f);
        // Card width is 90.4% of the screen, capped at 375.96 dp; on a 1080 px screen at density 3
        // this is min(976, about 1128) = 976 px, giving realHeight 447 and realRootHeight 538.
        int realWidth = Math.min(maxRealWide, maxReanWide2);
        int realHeight = (int) (realWidth * 0.4587988);
        int realRootHeight = (int) (realWidth * 0.552);
        ViewSizeUtil.setSize(viewHolder.locationCardBac, realWidth, realHeight);
        ViewSizeUtil.setSize(viewHolder.cardRootBacRl, realWidth, realRootHeight);
        // Title box is 63% of the card width and 14% of that tall, 614 by 86 px in the example
        // above.
        ViewSizeUtil.setSize(viewHolder.locationtask_title, (int) (realWidth * 0.63), (int) (realWidth * 0.63 * 0.14));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.locationCardBac.getLayoutParams();
        // The inner card sits about 16.9% of the root height down, 90 px for a 538 px root.
        params.topMargin = (int) (realRootHeight * 0.1686828);
        viewHolder.locationCardBac.setLayoutParams(params);
        LinearLayout.LayoutParams locationtaskTitleparams = (LinearLayout.LayoutParams) viewHolder.locationtask_title.getLayoutParams();
        locationtaskTitleparams.topMargin = (int) (realHeight * 0.102);
        viewHolder.locationtask_title.setLayoutParams(locationtaskTitleparams);
        LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) viewHolder.ll.getLayoutParams();
        llparams.topMargin = (int) (realHeight * 0.0625);
        viewHolder.ll.setLayoutParams(llparams);
        LinearLayout.LayoutParams btnparams = (LinearLayout.LayoutParams) viewHolder.start_mission_btn.getLayoutParams();
        // The same margin above and below the button, 8.7% of the card height.
        btnparams.topMargin = btnparams.bottomMargin = (int) (realHeight * 0.08696);

        viewHolder.start_mission_btn.setLayoutParams(btnparams);

        LinearLayout.LayoutParams naviNormalIvParams = (LinearLayout.LayoutParams) viewHolder.navi_normal_iv.getLayoutParams();
        // Icons scale with card height: the navigation icon is a square 10% of it, and the more
        // icon below keeps a 0.52 width-to-height ratio.
        naviNormalIvParams.width = (int) (realHeight * 0.10000);
        naviNormalIvParams.height = (int) (realHeight * 0.10000);
        viewHolder.navi_normal_iv.setLayoutParams(naviNormalIvParams);

        LinearLayout.LayoutParams moreIvParams = (LinearLayout.LayoutParams) viewHolder.more_iv.getLayoutParams();
        moreIvParams.width = (int) (realHeight * 0.10000*0.52);
        moreIvParams.height = (int) (realHeight * 0.10000);
        viewHolder.more_iv.setLayoutParams(moreIvParams);

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        // 执行皮肤资源替换（背景、图片）
        SkinResourceLoader.setSkinBackground(viewHolder.locationCardBac, skinBean.getMapUi().getLocationCardUi().getBacResourcePath());

        SkinResourceLoader.setSkinImage(viewHolder.compass_img_btn, skinBean.getMapUi().getLocationCardUi().getCompassImagePath());
        SkinResourceLoader.setSkinImage(viewHolder.navi_normal_iv, skinBean.getMapUi().getLocationCardUi().getDistanceText().getDistanceImagePath());
        SkinResourceLoader.setSkinImage(viewHolder.more_iv, skinBean.getMapUi().getLocationCardUi().getDescText().getMoreIconPath());
        SkinResourceLoader.applySkinTextStyle(viewHolder.locationtask_title
                ,skinBean.getMapUi().getLocationCardUi().getLocationNameText().getTextType()
                , skinBean.getMapUi().getLocationCardUi().getLocationNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(viewHolder.distance_text
                ,skinBean.getMapUi().getLocationCardUi().getDistanceText().getTextType()
                , skinBean.getMapUi().getLocationCardUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(viewHolder.location_description
                ,skinBean.getMapUi().getLocationCardUi().getDescText().getTextType()
                , skinBean.getMapUi().getLocationCardUi().getDescText().getTextColor());
        // The start button always starts with the disabled image; only onTargeAngleChange switches
        // it to the enabled one.
        SkinResourceLoader.setSkinBackground(viewHolder.start_mission_btn, skinBean.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());

        // The click handlers below capture this task, so each card keeps acting on the task it was
        // built for.
        LocationTaskBean locationTaskBean = dataList.get(position).mLocationTaskBean;
        viewHolder.bean = locationTaskBean;
        // 设置数据
        viewHolder.start_mission_btn.setOnClickListener(v -> {
            SoundManager.getInstance(mContext).playSound(22);
            if (mListener != null) {
                mListener.onLocationSelected(locationTaskBean);
            }
        });
        viewHolder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCompassClicked(locationTaskBean);
                }
            }
        });
        viewHolder.location_description_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads tripBean at click time, so a trip set after the card was built
                // is still used.
                PopupUtils.showLocationTaskDetailDialog(mContext, tripBean, locationTaskBean);
            }
        });
        viewHolder.locationtask_title.setText(locationTaskBean.title);

        // Non-GPS tasks hide the compass button and distance row; GPS tasks show the compass and
        // show distance only when the trip config allows it.
        if (locationTaskBean.isGps()) {
            viewHolder.compass_img_btn.setVisibility(View.VISIBLE);
            if (tripBean != null && tripBean.getTripConfigBean().getShowDistance()) {
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.leftLine1.setVisibility(View.GONE);
                viewHolder.leftLine2.setVisibility(View.VISIBLE);
                viewHolder.location_distance_ll.setVisibility(View.VISIBLE);
                if (myGPSLocation != null) {
                    float dis = 0f;
                    // Virtual coordinates are used when both are nonzero; a task with either at 0
                    // falls back to its real latitude and longitude.
                    if (tripBean != null && locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                        dis = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude()));
                    } else {
                        dis = AMapUtils.calculateLineDistance(myGPSLocation, new LatLng(locationTaskBean.laititude, locationTaskBean.longtitude));
                    }
                    // Distance is truncated to whole metres before formatting; when formatDistance
                    // returns a value and a unit they are joined with a space, otherwise the raw
                    // float is shown with an m suffix.
                    String[] distanceWithUnit = StringUtils.formatDistance((int) dis);
                    if (distanceWithUnit.length > 1) {
                        viewHolder.distance_text.setText(String.format("%s %s",distanceWithUnit[0],distanceWithUnit[1]));
                    } else {
                        viewHolder.distance_text.setText(MessageFormat.format("{0} m", dis));
                    }
                }
            } else {
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.leftLine1.setVisibility(View.VISIBLE);
                viewHolder.leftLine2.setVisibility(View.GONE);
                viewHolder.location_distance_ll.setVisibility(View.GONE);
            }
        } else {
            viewHolder.viewLine.setVisibility(View.GONE);
            viewHolder.leftLine1.setVisibility(View.VISIBLE);
            viewHolder.leftLine2.setVisibility(View.GONE);
            viewHolder.location_distance_ll.setVisibility(View.GONE);
            viewHolder.compass_img_btn.setVisibility(View.GONE);
        }
        view.setTag(viewHolder);
        container.addView(view);
        holderList.add(viewHolder);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    /**
     * 添加帮助时
     *
     * @param helpType 帮助类型
     */
    public void onHelpClick(int helpType) {
        // Help type 4 acts like pressing the start button and type 1 like the compass button, both
        // on currentLocationTaskBean; other types are ignored.
        if (helpType == 4) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onLocationSelected(currentLocationTaskBean);
            }
        }
        if (helpType == 1) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onCompassClicked(currentLocationTaskBean);
            }
        }
    }


    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.mListener = listener;
    }

    public void setDataList(List<MapFragment.LocationTaskesMarker> dataList) {
        // Replaces the list without notifying; the pager picks it up through getCount and
        // instantiateItem only after notifyDataSetChanged.
        this.dataList = dataList;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    /**
     * 定位更新
     */
    public void updateLocation(LatLng myGPSLocation) {
        // The fix is stored even when the pager is hidden, so cards built later can still compute
        // an initial distance.
        this.myGPSLocation = myGPSLocation;

        // Nothing goes to the compass while the listener is missing or reports the card pager as
        // hidden.
        if (mListener == null || !mListener.getLocationPagerVisibility()) {
            return;
        }

        List<LocationTaskBean> locationTaskBeanList = new ArrayList<>();
        // Only cards the pager currently holds contribute targets, so the compass tracks just the
        // live pages.
        for (ViewHolder viewHolder : holderList) {
            LocationTaskBean bean = viewHolder.bean;
            if (bean == null) {
                continue;
            }
            locationTaskBeanList.add(bean);
        }
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.currentLocation = myGPSLocation;
        locationInfo.locationTasks = locationTaskBeanList;

        // The trip is sent again on each update, so a trip set after construction reaches the
        // compass with the next fix.
        CompassManager.getInstance().onTripUpdate(tripBean);
        CompassManager.getInstance().onTargetUpdate(locationInfo);

    }

    @Override
    public void onMyAngleChange(float angle) {

    }

    @Override
    public void onTargeAngleChange(List<Integer> rangeInfo, List<Float> angleInfo, List<LocationTaskBean> beanList) {
        // The three lists are parallel: the position of a card's task in beanList indexes both its
        // angle and its range; cards whose task is not in beanList are left unchanged.
        for (ViewHolder viewHolder : holderList) {
            LocationTaskBean holderBean = viewHolder.bean;
            if (holderBean == null) {
                continue;
            }

            int index = beanList.indexOf(holderBean);
            if (index == -1) {
                continue;
            }

            Float degree = angleInfo.get(index);
            if (degree == null) {
                degree = 0f;
            }
            viewHolder.currentDegree = degree;

            if(holderBean.isGps()){
                // A null range becomes 0, which lies inside any non-negative work range and so
                // enables the button.
                Integer distance = rangeInfo.get(index);
                if (distance == null) {
                    distance = 0;
                }
                String[] distanceWithUnit = StringUtils.formatDistance(distance);
                if (distanceWithUnit.length > 1) {
                    viewHolder.distance_text.setText(String.format("%s %s",distanceWithUnit[0],distanceWithUnit[1]));
                } else {
                    viewHolder.distance_text.setText(MessageFormat.format("{0} m", distance));
                }
                // 判断前方行为，计算响应可以打卡的距离与设置范围一致
                long distanceRange = holderBean.getWorkRange();
                // Example: with a work range of 50 m, a range of 30 enables the button and starts
                // its pulse, 50 still enables it, and 80 stops the pulse and restores the disabled
                // image.
                if (distanceRange >= distance){
                    //自己整个皮肤
                    SkinResourceLoader.setSkinBackground(viewHolder.start_mission_btn, SkinResourceLoader.getSkinBean().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                    //开始动画
                    viewHolder.start_mission_btn.startAnimation(viewHolder.pulseAnimation);
                } else {
                    // The pulse is cancelled only if it has started, and clearAnimation detaches
                    // it from the button so it stops at once.
                    if (viewHolder.pulseAnimation.hasStarted()){
                        viewHolder.pulseAnimation.cancel();
                    }
                    viewHolder.start_mission_btn.clearAnimation();  // 清除动画效果
                    //自己整个皮肤界面切换回去
                    SkinResourceLoader.setSkinBackground(viewHolder.start_mission_btn, SkinResourceLoader.getSkinBean().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnDisabledImagePath());
                }

            } else {
                //自己整个皮肤
                SkinResourceLoader.setSkinBackground(viewHolder.start_mission_btn, SkinResourceLoader.getSkinBean().getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());
                // Non-GPS tasks skip the range check, so their button is enabled and its pulse
                // started on every callback.
                viewHolder.start_mission_btn.startAnimation(viewHolder.pulseAnimation);
            }
        }
    }

    @Override
    public void onCompassInfoError() {
    }

    /**
     * Must be called before onHelpClick for help actions to reach the listener.
     */
    public void setCurrentLocationTaskBean(LocationTaskBean currentLocationTaskBean) {
        this.currentLocationTaskBean = currentLocationTaskBean;
    }
}
