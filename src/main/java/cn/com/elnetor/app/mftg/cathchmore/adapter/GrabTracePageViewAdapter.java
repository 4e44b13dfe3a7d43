/*
 * Builds one swipeable card per location task of a trace in a ViewPager and keeps each card
 * current with location and compass data. instantiateItem inflates a card, fills a ViewHolder and,
 * in mode 0, may hide the start button behind a countdown that ends a safety margin before the
 * trip's end; destroyItem cancels that card's timer. Live holders are kept in holderList.
 * updateLocation reads that list to send the shown tasks to the CompassManager singleton, and
 * onTargeAngleChange walks it to refresh distances and the button's in-range look. setTripBean and
 * setCurrentLocationTaskBean must be called before cards are built or clicked, because those paths
 * read the fields without null checks.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import compass.CompassManager;
import compass.LocationInfo;

public class GrabTracePageViewAdapter extends PagerAdapter implements CompassManager.MultiTargetListener {

    private Animation alarmViewAnimation;

    private Context mContext;

    /**
     * Mode 0 gates the start button behind the trip-time countdown. Any other value skips the
     * countdown and shows the edit button only when the current user created the trip.
     */
    private int mCreatedType;

    private List<GrabTraceFragment.LocationTaskesMarker> dataList;

    private OnLocationSelectListener mListener;

    private LocationTaskBean currentLocationTaskBean;

    private TripBean tripBean;

    /**
     * Minutes before the trip end time at which a started task opens. It is converted to
     * milliseconds wherever it is used.
     */
    private int saftyTime;

    private LatLng myGPSLocation;

    /**
     * Holders of the pages currently attached. Entries are added in instantiateItem and removed in
     * destroyItem, so location and compass updates only touch live cards.
     */
    private List<ViewHolder> holderList = new ArrayList<>();

    /**
     * Holds only the timer most recently made by countDown. instantiateItem copies it into that
     * card's holder at once, before the next card overwrites it.
     */
    private CountDownTimer timer;

    /**
     * Per-page view references plus that card's task, compass degree, countdown and pulse
     * animation. It is stored as the page view's tag so that destroyItem can find the timer to
     * cancel.
     */
    class ViewHolder {
        TextView locationtask_title;
        TextView distance_text;
        TextView location_description;
        ImageView compass_img_btn;
        Button start_mission_btn;
        View view_holder;
        View btn_background;
        TextView expandtv_btn;
        Float currentDegree;
        LocationTaskBean bean;
        RelativeLayout tip_progress_rl;
        ProgressBar tipProgress;
        TextView progressText;
        LinearLayout edit_point;
        CountDownTimer timer;
        Animation alarmAnimation;
    }

    public GrabTracePageViewAdapter(Context context, List<GrabTraceFragment.LocationTaskesMarker> data, int saftyTime, int mCreatedType) {
        this.mContext = context;
        dataList = data;
        this.saftyTime = saftyTime;
        this.mCreatedType = mCreatedType;
        alarmViewAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_go_btn);
        // tripBean has not been set yet at this point, so CompassManager gets the field's initial
        // value. updateLocation later passes the trip again.
        CompassManager.getInstance().onTripUpdate(tripBean);
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    /**
     * Runs a one-second countdown of totalCountTime ms. The progress bar is scaled against
     * taskOpenTime, and the label becomes "sign in" when time runs out.
     */
    private void countDown(long taskOpenTime, long totalCountTime, ProgressBar tipProgress, TextView progressText, Button start_mission_btn, RelativeLayout tip_progress_rl) {
        timer = new CountDownTimer(totalCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//millisUntilFinished 还剩多少时间
                // Remaining share of the whole open window: with a window of 7,200,000 ms and
                // 3,600,000 ms left, the bar shows 50.
                tipProgress.setProgress((int)(100 * millisUntilFinished / taskOpenTime));
                // Peels off days, hours, minutes and seconds in turn. For 3,725,000 ms this gives
                // day 0, hour 1, min 2 and sec 5.
                long day = (millisUntilFinished / (1000 * 60 * 60 * 24));
                long exceptday = (millisUntilFinished - (day * (1000 * 60 * 60 * 24)));
                long hour = (exceptday / (1000 * 60 * 60));
                long exceptHour = (exceptday - hour * (1000 * 60 * 60));
                long min = exceptHour / (1000 * 60);
                long exceptMin = exceptHour - min * (1000 * 60);
                long sec = exceptMin/1000;
                // Zero-pads seconds to two digits, so 5 becomes "05".
                String secondStr = sec>9?sec+"":"0"+sec;
                String finalStr = "";
                // Two-digit minutes for the hour format: 2 becomes "02" and 0 becomes "00".
                if(min>9){
                    finalStr = min+"";
                }else if(min!=0){
                    finalStr = "0"+min;
                }else{
                    finalStr = "00";
                }
                // With days left, the label folds everything into minutes. 90,061,000 ms (1 d 1 h
                // 1 m 1 s) gives 1440 + 60 + 1, shown as "1501:01".
                long totalMinute = day*24*60 + hour*60 + min;

                // Formats are chosen from the largest non-zero unit: MINUTES:SS when days remain,
                // HH:MM:SS when hours remain, and MM:SS otherwise. The 3,725,000 ms example shows
                // "01:02:05".
                if(day>0) {
                    progressText.setText(totalMinute + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                }else if(hour>0){
                    if(hour>9){
                        progressText.setText(hour + ":" + finalStr + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                    }else{
                        progressText.setText("0"+hour + ":" + finalStr + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                    }
                }else if(min>0){
                    if(min>9){
                        progressText.setText(min + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                    }else{
                        progressText.setText("0"+min + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                    }

                }else if(sec>0){
                    // Under a minute left, min is 0 here, so the label reads "00:SS".
                    progressText.setText("0"+min + ":" + secondStr + " " + mContext.getString(R.string.open_in));
                }else{
                    // A tick can land at zero seconds left before onFinish fires, so the card is
                    // switched to its signed-in state here as well.
                    start_mission_btn.setText(R.string.sign_in);
                    start_mission_btn.setVisibility(View.VISIBLE);
                    tip_progress_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {//计时完毕时触发
                start_mission_btn.setText(R.string.sign_in);
                start_mission_btn.setVisibility(View.VISIBLE);
                tip_progress_rl.setVisibility(View.GONE);
            }
        };
        timer.start();
    }

    @Override
    public int getCount() {
        // A null list yields no pages. instantiateItem indexes dataList without its own check.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder();
        // The view is inflated without a parent and attached by container.addView at the end of
        // this method.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trace_location_tasks_card, null);
        holder.locationtask_title = view.findViewById(R.id.locationtask_title);
        holder.btn_background = view.findViewById(R.id.btn_background);
        holder.distance_text = view.findViewById(R.id.distance_text);
        holder.location_description = view.findViewById(R.id.location_description);
        holder.start_mission_btn = view.findViewById(R.id.start_mission_btn);
        holder.compass_img_btn = view.findViewById(R.id.compass_img_btn);
        holder.view_holder = view.findViewById(R.id.view_holder);

        holder.edit_point = view.findViewById(R.id.edit_point);

        // The detail list is always hidden on these cards.
        RecyclerView recyclerView = view.findViewById(R.id.locationtask_detail);
        recyclerView.setVisibility(View.GONE);
        holder.expandtv_btn = view.findViewById(R.id.expandtv_btn);
        holder.expandtv_btn.setText(mContext.getString(R.string.up_to_expend));
        holder.currentDegree = 0.0f;
        holder.alarmAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_go_btn);

        holder.tip_progress_rl = view.findViewById(R.id.tip_progress_rl);
        holder.tipProgress = view.findViewById(R.id.tipProgress);
        holder.progressText = view.findViewById(R.id.progressText);

        // A card's task is fixed when the card is built. Because getItemPosition forces a rebuild,
        // a refresh after the data changes rebinds every card.
        final LocationTaskBean bean = dataList.get(position).mLocationTaskBean;
        holder.bean = bean;

        // Mode 0: a started task stays locked until the trip end time minus the safety margin.
        if (mCreatedType == 0) {
            holder.edit_point.setVisibility(View.GONE);
            // When the trip has no end time, no visibility is changed here and the card keeps the
            // layout's defaults.
            if (bean.getTraceStartTime() > 0) {
                if(tripBean.getEndTime() != null){
                    // Due time is the end time minus saftyTime minutes. For example, an end at
                    // 10:00 with 60 minutes of safety gives a due time of 9:00.
                    long saftyMills = saftyTime * 60 * 1000;
                    long dueTime = 0;
                    dueTime = TimeUtils.date2Millis(tripBean.getEndTime()) - saftyMills;
                    long taskTimeInMills = dueTime - TimeUtils.getNowMills();
                    // Still before the due time, so the countdown replaces the button.
                    if(taskTimeInMills>0) {
                        holder.start_mission_btn.setVisibility(View.GONE);
                        holder.tip_progress_rl.setVisibility(View.VISIBLE);
                        holder.tipProgress.setMax(100);
                        // The window runs from the trip start to the due time. With a 0:00 start,
                        // a 10:00 end and a 1 h margin, it is 9 h long; at 3:00 the wait is 6 h
                        // and the bar starts at 66.
                        long taskTotalTime = TimeUtils.date2Millis(tripBean.getEndTime()) - TimeUtils.date2Millis(tripBean.getStartTime()) - saftyMills;
                        long nowStep = TimeUtils.date2Millis(tripBean.getStartTime());
                        long waitTime = taskTotalTime - (TimeUtils.getNowMills() - nowStep);
                        holder.tipProgress.setProgress((int) (waitTime * 100 / taskTotalTime));
                        // The countdown length equals the waiting time computed above, so the
                        // first tick continues from the initial bar value.
                        countDown(taskTotalTime, taskTimeInMills, holder.tipProgress, holder.progressText, holder.start_mission_btn, holder.tip_progress_rl);
                        holder.timer = timer;
                    }else{
                        holder.start_mission_btn.setText(R.string.sign_in);
                        holder.start_mission_btn.setVisibility(View.VISIBLE);
                        holder.tip_progress_rl.setVisibility(View.GONE);
                    }
                }
            } else {
                // Tasks that have not started get the start button with no countdown.
                holder.start_mission_btn.setVisibility(View.VISIBLE);
                holder.tip_progress_rl.setVisibility(View.GONE);
            }
        }else{
            // The user id is compared as a string, because the creator field is compared through
            // String.valueOf.
            if(String.valueOf(UserInfoBean.getMyInfo().getId()).equals(tripBean.getTripModelCreateBy())){
                holder.edit_point.setVisibility(View.VISIBLE);
            }else{
                holder.edit_point.setVisibility(View.GONE);
            }
            // Outside mode 0 the button is always shown; a started task only changes its label.
            if (bean.getTraceStartTime() > 0) {
                holder.start_mission_btn.setText(R.string.sign_in);
            }
            holder.start_mission_btn.setVisibility(View.VISIBLE);
            holder.tip_progress_rl.setVisibility(View.GONE);
        }

        // Opens the spot editor for this card. The id, title and seq come from this card's task,
        // while the coordinates come from currentLocationTaskBean.
        holder.edit_point.setOnClickListener(v -> {
            SoundManager.getInstance(mContext).playSound(6);
            XXPermissions.with(mContext)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Nothing opens unless every requested location permission was
                            // granted.
                            if (!all) {
                                return;
                            }
                            Intent intent = new Intent(mContext, SpotSingleActivity.class);
                            intent.putExtra("share_to_eaccount",tripBean.getShare_to_eaccount());
                            intent.putExtra("tripId", tripBean.getMyTripModelId());
                            intent.putExtra("locationId", bean.getId());
                            intent.putExtra("locationName", bean.getTitle());
                            // The shown position always uses the plain coordinates. The edited
                            // position uses the V coordinates when the task is GPS-based.
                            intent.putExtra("showLocationLat", currentLocationTaskBean.getLaititude());
                            intent.putExtra("showLocationLon", currentLocationTaskBean.getLongtitude());
                            if(currentLocationTaskBean.isGps()){
                                intent.putExtra("locationLat", currentLocationTaskBean.getVLatitude());
                                intent.putExtra("locationLon", currentLocationTaskBean.getVLongitude());
                            }else{
                                intent.putExtra("locationLat", currentLocationTaskBean.getLaititude());
                                intent.putExtra("locationLon", currentLocationTaskBean.getLongtitude());
                            }
                            intent.putExtra("gps",   currentLocationTaskBean.isGps());
                            intent.putExtra("unbind",   currentLocationTaskBean.isUnbind());
                            intent.putExtra("seq", bean.getSeq());
                            intent.putExtra("mapStyle", tripBean.getMapStyle());
                            intent.putExtra("tripStyle", tripBean.getPlatform());
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            // The library's default denial handling runs first, and then the app's
                            // own refusal dialog is shown.
                            PopupUtils.showPermissionRefuseDialog(mContext, permissions, never);
                        }
                    });
        });

        holder.start_mission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays before the debounce, so clicks within 800 ms still sound
                // but are otherwise ignored.
                SoundManager.getInstance(mContext).playSound(6);
                if(ClickUtils.isFastClick(v, 800)){
                    return;
                }
                // The open time is checked again on each click, so a card that unlocks while on
                // screen works without being rebuilt.
                if(mCreatedType==0) {
                    if (bean.getTraceStartTime() > 0) {
                        long saftyMills = saftyTime * 60 * 1000;
                        long dueTime = 0;
                        if (tripBean.getEndTime() != null) {
                            dueTime = TimeUtils.date2Millis(tripBean.getEndTime()) - saftyMills;
                            long taskTimeInMills = dueTime - TimeUtils.getNowMills();
                            // Before the due time, the click only shows a "not open" toast. Once
                            // it has passed, the task is handed to the listener.
                            if(taskTimeInMills > 0){
                                XToastUtil.showTraceTextToast((Activity) mContext, mContext.getString(R.string.point_not_open));
                            }else {
                                if (mListener != null) {
                                    mListener.onLocationSelected(bean);
                                }
                            }
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onLocationSelected(bean);
                        }
                    }
                }else{
                        if (mListener != null) {
                            mListener.onLocationSelected(bean);
                        }
                }
            }
        });

        holder.expandtv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The compass button is only offered for GPS-based tasks.
        if (bean.isGps()) {
            holder.compass_img_btn.setVisibility(View.VISIBLE);
        } else {
            holder.compass_img_btn.setVisibility(View.GONE);
        }

        holder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    SoundManager.getInstance(mContext).playSound(6);
                    mListener.onCompassClicked(bean);
                }
            }
        });

        holder.locationtask_title.setText(bean.title);

        // The initial distance needs a known position. Without one, the label stays empty until
        // onTargeAngleChange fills it.
        if (myGPSLocation != null) {
            float distance = 0;
            // The V coordinates are used only when both are non-zero and a trip is set; otherwise
            // the plain coordinates are used.
            if (tripBean != null && bean.getVLatitude() != 0 && bean.getVLongitude() != 0) {
                distance = AMapUtils.calculateLineDistance(myGPSLocation,
                        new LatLng(bean.getVLatitude(), bean.getVLongitude()));
            } else {
                distance = AMapUtils.calculateLineDistance(myGPSLocation,
                        new LatLng(bean.laititude, bean.longtitude));
            }
            // formatDistance gets whole meters. If it does not return a value and a unit, the raw
            // float is shown with "m".
            String[] distances = StringUtils.formatDistance((int)distance);
            if(distances != null && distances.length > 1) {
                holder.distance_text.setText(distances[0] + " " + distances[1]);
            }else {
                holder.distance_text.setText(distance + " m");
            }
        }
        holder.location_description.setText(bean.locationDesc);

        view.setTag(holder);
        container.addView(view);
        // Registering the holder here lets updateLocation and onTargeAngleChange reach this card.
        holderList.add(holder);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and re-creates all cards
        // along with their timers.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Cancelling stops a removed card's countdown from updating detached views.
        if (holder != null && holder.timer != null) {
            holder.timer.cancel();
        }
        holderList.remove(holder);
    }

    /**
     * State 4 selects the current task and state 1 opens its compass. Other states do nothing, as
     * does any state without a listener or current task.
     */
    public void onHelpClick(int currentState) {
        if (currentState == 4) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onLocationSelected(currentLocationTaskBean);
            }
        }
        if (currentState == 1) {
            if (mListener != null && currentLocationTaskBean != null) {
                mListener.onCompassClicked(currentLocationTaskBean);
            }
        }
    }

    @Override
    public void onCompassInfoError() {

    }

    @Override
    public void onTargeAngleChange(List<Integer> distanceList, List<Float> data, List<LocationTaskBean> myTargetList) {
        // The three lists run in parallel: entry i of distanceList and data belongs to
        // myTargetList entry i. Null entries count as 0.
        for (ViewHolder holder : holderList) {
            if (holder.bean == null) {
                continue;
            }
            // The card's task is found by indexOf, which relies on LocationTaskBean equality.
            // Cards whose task was not reported keep their old values.
            int index = myTargetList.indexOf(holder.bean);
            if (index == -1) {
                continue;
            }
            Float degree = data.get(index);
            degree = degree == null ? 0 : degree;
            holder.currentDegree = degree;
            Integer distance = distanceList.get(index);
            distance = distance == null ? 0 : distance;

            String[] distances = StringUtils.formatDistance(distance);
            if(distances != null && distances.length > 1) {
                holder.distance_text.setText(distances[0] + " " + distances[1]);
            }else {
                holder.distance_text.setText(distance + " m");
            }
            // Out of range means a gray, still button, and in range means a red, pulsing one. All
            // cards each have their own Animation instance.
            if (holder.bean.getWorkRange() < distance) {
                if(holder.alarmAnimation.hasStarted()){
                    holder.alarmAnimation.cancel();
                }
                holder.start_mission_btn.clearAnimation();
                holder.start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);

            } else {
                holder.start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
                holder.start_mission_btn.startAnimation(holder.alarmAnimation);
            }
        }
    }

    /**
     * Needed before cards are built, since most card paths and the click handlers read the trip.
     */
    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    @Override
    public void onMyAngleChange(float myAngle) {
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * This only swaps the list; pages change after the caller's notifyDataSetChanged.
     */
    public void setDataList(List<GrabTraceFragment.LocationTaskesMarker> dataList) {
        this.dataList = dataList;
    }

    /**
     * The task used by onHelpClick and by the edit button's coordinates.
     */
    public void setCurrentLocationTaskBean(LocationTaskBean currentLocationTaskBean) {
        this.currentLocationTaskBean = currentLocationTaskBean;
    }

    /**
     * The position is stored first, so cards built later can show a distance even when the update
     * goes no further.
     */
    public void updateLocation(LatLng location) {
        myGPSLocation = location;
        // Compass work is skipped while there is no listener or the pager is hidden.
        if (mListener == null || !mListener.getLocationPagerVisibility()) {
            return;
        }
        // Only tasks of attached cards are sent, so off-screen pages are not tracked.
        List<LocationTaskBean> myTargetList = new ArrayList<>();
        for (ViewHolder holder : holderList) {
            if (holder.bean == null) {
                continue;
            }
            myTargetList.add(holder.bean);
        }
        LocationInfo info = new LocationInfo();
        info.currentLocation = location;
        info.locationTasks = myTargetList;
        // The trip is sent again before the targets, because the constructor ran before any trip
        // was set.
        CompassManager.getInstance().onTripUpdate(tripBean);
        CompassManager.getInstance().onTargetUpdate(info);
    }

    /**
     * This affects cards built and clicks made afterwards. Running countdowns keep the length they
     * started with.
     */
    public void setSaftyTime(int saftyTime) {
        this.saftyTime = saftyTime;
    }
}
