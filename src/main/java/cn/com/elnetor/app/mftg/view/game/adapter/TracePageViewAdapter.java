/*
 * Builds the swipeable cards of a trace trip, one per location task, and keeps each card's
 * countdown, sign-in button and distance in step with time and position. instantiateItem inflates
 * a card, picks its button and countdown state from the create type, the trip's end time and the
 * safety window, and wires clicks to the OnLocationSelectListener or to SpotSingleActivity. Live
 * cards are kept in holderList, which destroyItem prunes. updateLocation feeds those cards' beans
 * to CompassManager, and the adapter, registered as its multi-target listener, applies the angles
 * and distances from onTargeAngleChange to the matching cards. setTripBean must be called before
 * any card is built, because instantiateItem reads the trip.
 */
package cn.com.elnetor.app.mftg.view.game.adapter;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import compass.CompassManager;
import compass.LocationInfo;

/**
 * Each page is a plain View, and its ViewHolder rides on the view's tag so destroyItem can find
 * its timer.
 */
public class TracePageViewAdapter extends PagerAdapter implements CompassManager.MultiTargetListener {
    private List<TraceFragment.LocationTaskesMarker> dataList;
    /**
     * Safety window in minutes; it is multiplied by 60 * 1000 before being subtracted from the
     * trip's end time.
     */
    private int saftyTime;
    /**
     * 0 gives the player layout, with countdown and no edit button; any other value gives the
     * always-open layout, where the trip's creator gets the edit button.
     */
    private int mCreatedType;
    private Context mContext;
    private OnLocationSelectListener mListener;
    private LocationTaskBean currentLocationTaskBean;
    /**
     * Last known position; a card built while this is null gets no distance text until compass
     * updates arrive.
     */
    private LatLng myGPSLocation;
    /**
     * Holders of the cards currently attached to the pager; updateLocation and onTargeAngleChange
     * work only on these.
     */
    private List<ViewHolder> holderList = new ArrayList<>();
    private TripBean tripBean;
    private Animation alarmViewAnimation;
    /**
     * Holds the timer most recently made by countDown, just long enough for instantiateItem to
     * copy it into the holder being built.
     */
    private CountDownTimer timer;

    public TracePageViewAdapter(Context context, List<TraceFragment.LocationTaskesMarker> dataList, int saftyTime,
                                int createType) {
        this.mContext = context;
        this.dataList = dataList;
        this.saftyTime = saftyTime;
        this.mCreatedType = createType;
        alarmViewAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_go_btn);
        CompassManager.getInstance().onTripUpdate(tripBean);
        // Registering here is how compass results reach onTargeAngleChange for the cards in
        // holderList.
        CompassManager.getInstance().setOnMutiTargetChangeListener(this);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view returned by instantiateItem, so the cast and the tag
        // lookup line up with it.
        View view = (View) object;
        container.removeView(view);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Cancelling stops the countdown from writing into a card that has left the pager.
        if (holder != null && holder.timer != null) {
            holder.timer.cancel();
        }
        // Once removed, the card no longer gets compass updates and its bean is no longer sent to
        // CompassManager.
        holderList.remove(holder);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so setDataList and other setter changes only appear after that
        // call.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    /**
     * bean is the key onTargeAngleChange uses to match a card with its entry in the compass lists.
     */
    class ViewHolder {
        RelativeLayout tip_progress_rl;
        TextView locationtask_title;//title
        TextView distance_text;
        TextView location_description;
        Button start_mission_btn;
        LocationTaskBean bean;
        ProgressBar tipProgress;
        TextView progressText;
        TextView expandtv_btn;
        ImageView compass_img_btn;
        Float currentDegree;
        View btn_background;
        View view_holder;
        LinearLayout edit_point;
        CountDownTimer timer;
        Animation alarmAnimation;
    }

    /**
     * 给倒计时控件赋值的方法
     *
     * @param taskOpenTime 倒计时总时长
     * @param remainingTime 获取剩余时间
     * @param tipProgress 显示剩余时间的进度
     * @param progressText 进度的文本
     * @param start_mission_btn 开始任务的按钮(最终去签到的按钮)
     * @param tip_progress_rl 浮层的按钮(离任务开始的倒计时浮层)
     */
    private void countDown(long taskOpenTime, long remainingTime, final ProgressBar tipProgress, final TextView progressText,
                           final Button start_mission_btn, final RelativeLayout tip_progress_rl) {
        // Each call replaces the shared field, so the caller must copy it into its holder straight
        // away, or a later card would overwrite the reference.
        timer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The bar drains from 100 toward 0 as remaining time shrinks; for example, 30
                // minutes left of 120 gives 25.
                tipProgress.setProgress((int) (millisUntilFinished * 100 / taskOpenTime));
                // The remaining milliseconds are split into days, hours, minutes and seconds, each
                // taken from what is left after the larger units.
                long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                        / (1000 * 60);
                long seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)
                        - minutes * (1000 * 60)) / 1000;
                String secondTime = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
                // A zero minute becomes "00" and 1 to 9 get a leading zero, so the minute field is
                // always two digits.
                String minuteTime = minutes > 9 ? String.valueOf(minutes) : minutes != 0 ? "0" + minutes : "00";
                // With a day or more left, the text folds days and hours into a total minute
                // count; 90,061,000 ms (1 d 1 h 1 m 1 s) shows as "1501:01" followed by the
                // open-in text.
                if (days > 0) {
                    progressText.setText(
                            days * 24 * 60 + hours * 60 + minutes + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                } else if (hours > 0) {
                    // Under a day, 3,725,000 ms shows as "01:02:05"; hours above 9 are shown
                    // without padding.
                    if (hours > 9) {
                        progressText.setText(hours + ":" + minuteTime + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                    } else {
                        progressText.setText(
                                "0" + hours + ":" + minuteTime + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                    }
                } else if (minutes > 0) {
                    if (minutes > 9) {
                        progressText.setText(minutes + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                    } else {
                        progressText.setText(
                                "0" + minutes + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                    }
                } else {
                    // With under a minute left, 5,000 ms shows as "00:05", since minutes is 0
                    // here.
                    if (seconds > 0) {
                        progressText.setText("0" + minutes + ":" + secondTime + " " + mContext.getString(R.string.open_in));
                    } else {
                        // A tick that lands on zero seconds switches the card to sign-in, as
                        // onFinish does, in case the tick arrives before onFinish.
                        start_mission_btn.setText(R.string.sign_in);
                        start_mission_btn.setVisibility(View.VISIBLE);
                        tip_progress_rl.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束做的事
                start_mission_btn.setText(R.string.sign_in);
                start_mission_btn.setVisibility(View.VISIBLE);
                tip_progress_rl.setVisibility(View.GONE);
            }
        };
        timer.start();
    }

    /**
     * Card state comes from three cases. Create type 0 with a trace start time waits for the trip
     * end minus the safety window. Create type 0 without one is open at once. Any other create
     * type is always open, with an edit button for the trip's creator.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trace_location_tasks_card, null);
        holder.locationtask_title = view.findViewById(R.id.locationtask_title);
        holder.btn_background = view.findViewById(R.id.btn_background);
        holder.distance_text = view.findViewById(R.id.distance_text);
        holder.location_description = view.findViewById(R.id.location_description);
        holder.start_mission_btn = view.findViewById(R.id.start_mission_btn);
        holder.compass_img_btn = view.findViewById(R.id.compass_img_btn);
        holder.view_holder = view.findViewById(R.id.view_holder);
        holder.edit_point = view.findViewById(R.id.edit_point);
        RecyclerView locationtask_detail = view.findViewById(R.id.locationtask_detail);
        locationtask_detail.setVisibility(View.GONE);
        holder.expandtv_btn = view.findViewById(R.id.expandtv_btn);
        holder.expandtv_btn.setText(mContext.getString(R.string.up_to_expend));
        // The heading starts at 0 until the first compass update sets it.
        holder.currentDegree = Float.valueOf(0);
        holder.alarmAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_go_btn);

        holder.tip_progress_rl = view.findViewById(R.id.tip_progress_rl);
        //显示剩余时间的进度(倒计时)
        holder.tipProgress = view.findViewById(R.id.tipProgress);
        holder.progressText = view.findViewById(R.id.progressText);

        final LocationTaskBean bean = dataList.get(position).mLocationTaskBean;
        holder.bean = bean;

        // In this branch, if the trace start time is positive but the trip has no end time,
        // neither visibility is set, so the card keeps its layout defaults.
        if (mCreatedType == 0) {
            holder.edit_point.setVisibility(View.GONE);
            if (bean.getTraceStartTime() > 0) {
                if (tripBean.getEndTime() != null) {
                    // For example, a trip from 12:00 to 18:00 with a 30-minute safety window
                    // unlocks at 17:30; at 17:00 leftTime is 30 minutes, so the countdown is
                    // shown.
                    long safeMillon = saftyTime * 60 * 1000;
                    long leftTime = TimeUtils.date2Millis(tripBean.getEndTime()) - safeMillon - TimeUtils.getNowMills(); // 从现在到结束的剩余时间
                    if (leftTime > 0) {
                        holder.start_mission_btn.setVisibility(View.GONE);
                        holder.tip_progress_rl.setVisibility(View.VISIBLE);
                        holder.tipProgress.setMax(100);
                        long allTime = TimeUtils.date2Millis(tripBean.getEndTime()) -
                                TimeUtils.date2Millis(tripBean.getStartTime()) - safeMillon; // 从开始玩到结束总时间
                        // This is the time left inside allTime. In the example, allTime is 5.5 h,
                        // elapsed is 5 h and resultTime is 0.5 h, which sets the bar to 9 before
                        // the first tick.
                        long resultTime = allTime - (TimeUtils.getNowMills() - TimeUtils.date2Millis(tripBean.getStartTime()));
                        holder.tipProgress.setProgress((int) (resultTime * 100 / allTime));
                        countDown(allTime, leftTime, holder.tipProgress, holder.progressText, holder.start_mission_btn
                                , holder.tip_progress_rl);
                        // Storing the timer here lets destroyItem cancel it for this card.
                        holder.timer = timer;
                    } else {
                        // The unlock time has already passed, so the card opens straight to
                        // sign-in.
                        holder.start_mission_btn.setText(R.string.sign_in);
                        holder.start_mission_btn.setVisibility(View.VISIBLE);
                        holder.tip_progress_rl.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.start_mission_btn.setVisibility(View.VISIBLE);
                holder.tip_progress_rl.setVisibility(View.GONE);
            }
        } else {
            // The creator check compares the user id, turned into a string, with the trip's
            // creator field as text.
            if (String.valueOf(UserInfoBean.getMyInfo().getId()).equals(tripBean.getTripModelCreateBy())) {
                holder.edit_point.setVisibility(View.VISIBLE);
            } else {
                holder.edit_point.setVisibility(View.GONE);
            }
            // With a trace start time the label becomes sign-in; otherwise the button keeps its
            // label from the layout.
            if (bean.getTraceStartTime() > 0) {
                holder.start_mission_btn.setText(R.string.sign_in);
            }
            holder.start_mission_btn.setVisibility(View.VISIBLE);
            holder.tip_progress_rl.setVisibility(View.GONE);
        }

        holder.edit_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mContext).playSound(6);
                // Both location permissions must be granted; a partial grant does nothing, and a
                // denial shows the refusal dialog.
                XXPermissions.with(mContext)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                Intent intent = new Intent(mContext, SpotSingleActivity.class);
                                intent.putExtra("share_to_eaccount", tripBean.getShare_to_eaccount());
                                intent.putExtra("tripId", tripBean.getMyTripModelId());
                                intent.putExtra("locationId", bean.getId());
                                intent.putExtra("locationName", bean.getTitle());
                                // The coordinates come from currentLocationTaskBean, not from this
                                // card's bean, so setCurrentLocationTaskBean must be called before
                                // this button is used. Id, title and seq still come from the
                                // card's bean.
                                intent.putExtra("showLocationLat",
                                        currentLocationTaskBean.getLaititude());
                                intent.putExtra("showLocationLon",
                                        currentLocationTaskBean.getLongtitude());
                                // GPS points pass their V coordinates as the target location.
                                // Other points pass the same plain coordinates as the display
                                // location.
                                if (currentLocationTaskBean.isGps()) {
                                    intent.putExtra("locationLat",
                                            currentLocationTaskBean.getVLatitude());
                                    intent.putExtra("locationLon",
                                            currentLocationTaskBean.getVLongitude());
                                } else {
                                    intent.putExtra("locationLat",
                                            currentLocationTaskBean.getLaititude());
                                    intent.putExtra("locationLon",
                                            currentLocationTaskBean.getLongtitude());
                                }
                                intent.putExtra("gps", currentLocationTaskBean.isGps());
                                intent.putExtra("unbind", currentLocationTaskBean.isUnbind());
                                intent.putExtra("seq", bean.getSeq());
                                intent.putExtra("mapStyle", tripBean.getMapStyle());
                                intent.putExtra("tripStyle", tripBean.getPlatform());
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(mContext, permissions, never);
                            }
                        });
            }
        });
        holder.start_mission_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mContext).playSound(6);
                // The sound plays before the 800 ms fast-click guard, so repeated taps still make
                // a sound, but only the first one acts.
                if (!ClickUtils.isFastClick(v, 800)) {
                    if (mCreatedType == 0) {
                        // This repeats the unlock rule from instantiateItem. Before end minus
                        // safety window, the tap only shows a "not open" toast. If the trip has no
                        // end time, the tap does nothing.
                        if (bean.getTraceStartTime() > 0) {
                            long safeMillon = saftyTime * 60 * 1000;
                            if (tripBean.getEndTime() != null) {
                                long threeDayAfter = TimeUtils.date2Millis(tripBean.getEndTime()) - safeMillon - TimeUtils.getNowMills();
                                if (threeDayAfter > 0) {
                                    // 签到提示窗
                                    XToastUtil.showTraceTextToast((Activity) mContext, mContext.getString(R.string.point_not_open));
                                } else {
                                    if (mListener != null) { // 去找点
                                        mListener.onLocationSelected(bean);
                                    }
                                }
                            }
                        } else {
                            if (mListener != null) { // 去找点
                                mListener.onLocationSelected(bean);
                            }
                        }
                    } else {
                        if (mListener != null) { // 去找点
                            mListener.onLocationSelected(bean);
                        }
                    }
                }
            }
        });
        holder.expandtv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only GPS points offer the compass button.
        if (bean.isGps()) {
            holder.compass_img_btn.setVisibility(View.VISIBLE);
        } else {
            holder.compass_img_btn.setVisibility(View.GONE);
        }
        holder.compass_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) { // 显示指南针
                    SoundManager.getInstance(mContext).playSound(6);
                    mListener.onCompassClicked(bean);
                }
            }
        });
        holder.locationtask_title.setText(bean.title);
        // The distance is worked out once, when the card is built; after that, onTargeAngleChange
        // keeps it current.
        if (myGPSLocation != null) {
            float distance;
            // The V coordinates are used only when a trip is set and neither of them is 0;
            // otherwise the plain latitude and longitude are used.
            if (tripBean == null || bean.getVLatitude() == 0 || bean.getVLongitude() == 0) {
                distance = AMapUtils.calculateLineDistance(myGPSLocation,
                        new LatLng(bean.laititude, bean.longtitude));
            } else {
                distance = AMapUtils.calculateLineDistance(myGPSLocation,
                        new LatLng(bean.getVLatitude(), bean.getVLongitude()));
            }
            // If formatting does not give at least a value and a unit, the raw float in metres is
            // shown, decimals included.
            String[] distanceSplit = StringUtils.formatDistance((int) distance);
            if (distanceSplit != null && distanceSplit.length > 1) {
                holder.distance_text.setText(distanceSplit[0] + " " + distanceSplit[1]);
            } else {
                holder.distance_text.setText(distance + " m");
            }
        }

        holder.location_description.setText(bean.locationDesc);
        view.setTag(holder);
        container.addView(view);

        holderList.add(holder);
        return view;
    }

    /**
     * The three lists are read by the same index, so they must be parallel. A card is matched by
     * indexOf, which uses the bean's equals. A card whose bean is missing from the list is left as
     * it is, and a null angle or distance counts as 0.
     */
    @Override
    public void onTargeAngleChange(List<Integer> targeAngleListdistance, List<Float> angleList, List<LocationTaskBean> dataList) {
        for (ViewHolder holder : holderList) {
            if (holder.bean == null)
                continue;
            int index = dataList.indexOf(holder.bean);
            if (index == -1)
                continue;
            Float angle = angleList.get(index);
            if (angle == null)
                angle = Float.valueOf(0);
            holder.currentDegree = angle;
            // This distance is also compared with the bean's work range below, so a null counting
            // as 0 puts the card inside range.
            Integer distance = targeAngleListdistance.get(index);
            if (distance == null)
                distance = 0;
            String[] distanceSplit = StringUtils.formatDistance(distance);
            if (distanceSplit != null && distanceSplit.length > 1) {
                holder.distance_text.setText(distanceSplit[0] + " " + distanceSplit[1]);
            } else {
                holder.distance_text.setText(distance + " m");
            }
            // Outside the bean's work range the button turns gray and stops pulsing; inside it
            // turns red and pulses. Each card has its own Animation.
            if (holder.bean.getWorkRange() < distance) {
                if (holder.alarmAnimation.hasStarted())
                    holder.alarmAnimation.cancel();
                holder.start_mission_btn.clearAnimation();
                holder.start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);
            } else {
                holder.start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
                holder.start_mission_btn.startAnimation(holder.alarmAnimation);
            }
        }
    }

    @Override
    public void onMyAngleChange(float angle) {

    }

    @Override
    public void onCompassInfoError() {
    }

    /**
     * The new list only takes effect after the caller calls notifyDataSetChanged.
     */
    public void setDataList(List<TraceFragment.LocationTaskesMarker> dataList) {
        this.dataList = dataList;
    }

    public void setOnLocationSelectListener(OnLocationSelectListener l) {
        mListener = l;
    }

    /**
     * Both onHelpClick and the edit button's permission callback read this bean.
     */
    public void setCurrentLocationTaskBean(LocationTaskBean locationTaskBean) {
        this.currentLocationTaskBean = locationTaskBean;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    public void setSaftyTime(int saftyTime) {
        this.saftyTime = saftyTime;
    }

    /**
     * The position is saved before the visibility check, so cards built later can show a distance
     * even while no compass update is sent.
     */
    public void updateLocation(LatLng myLocation) {
        myGPSLocation = myLocation;
        // With no listener, or with the location pager hidden, nothing is sent to CompassManager.
        if (mListener == null || !mListener.getLocationPagerVisibility())
            return;
        // Only the beans of attached cards are sent, so CompassManager works on the cards the user
        // can reach, not on the whole dataList.
        List<LocationTaskBean> locationTasks = new ArrayList<>();
        for (ViewHolder holder: holderList) {
            if (holder.bean == null)
                continue;
            locationTasks.add(holder.bean);
        }
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.currentLocation = myLocation;
        locationInfo.locationTasks = locationTasks;
        // The trip is sent again before every target update, so the manager uses the trip set
        // through setTripBean.
        CompassManager.getInstance().onTripUpdate(tripBean);
        CompassManager.getInstance().onTargetUpdate(locationInfo);
    }

    /**
     * 4 selects the current point again and 1 opens its compass. Any other state does nothing, and
     * both need a listener and a current bean.
     */
    public void onHelpClick(int state) {
        if (state == 4) {
            // 继续选择当前点位
            if (mListener != null && currentLocationTaskBean != null)
                mListener.onLocationSelected(currentLocationTaskBean);
        }
        if (state == 1) {
            // 显示当前点位的指南针
            if (mListener != null && currentLocationTaskBean != null)
                mListener.onCompassClicked(currentLocationTaskBean);
        }
    }
}
