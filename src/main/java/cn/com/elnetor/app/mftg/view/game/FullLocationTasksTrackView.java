/*
 * Shows one location task as a card with its title, location text, a one-row detail list, the live
 * distance to the task point and a start button. setLocationTasks binds the task, and the adapter
 * and the distance code read it from the shared mBean field. updateLocation turns each new
 * position into a distance label and drives the button state through showAlarmAnimation. Taps on
 * the start and expand controls go to the listener set by setOnLocationSelectListener, and the
 * compass methods resize or toggle the small compass and its placeholder.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class FullLocationTasksTrackView extends BaseGameView {

    private TextView locationtask_title;
    private TextView distance_text;
    private TextView location_description;
    private TextView expandtv_btn;
    private Button start_mission_btn;
    private RecyclerView locationtask_detail;

    private LocationTaskBean mBean;
    private OnLocationSelectListener mListener;

    private DetailAdapter mAdapter;
    private ImageView compass_img_btn;
    private View view_holder;
    private TripBean tripBean;

    /**
     * Stops the button's pulse once the view is gone, so the animation does not keep running on a
     * hidden button.
     */
    @Override
    protected void afterDisappear() {
        if (alarmViewAnimation.hasStarted()) {
            alarmViewAnimation.cancel();
        }
        start_mission_btn.clearAnimation();
    }

    public LocationTaskBean getLocationTasks(){
        return mBean;
    }
    /**
     * Has one row while a task is set and none when mBean is null, so onBindViewHolder only runs
     * with a non-null mBean.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

        @Override
        public int getItemCount() {
            return mBean == null ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.tv.setText(mBean.getDescription());
            // A null cover image hides the image view, so a recycled row keeps no stale picture.
            if (mBean.coverImg == null){
                holder.img.setVisibility(GONE);
            }else {
                holder.img.setVisibility(VISIBLE);
                CommonUtil.showNetImage(getContext(),holder.img,mBean.coverImg);
            }
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_locationtask_detail, parent, false));
        }

        class DetailViewHolder extends RecyclerView.ViewHolder {

            TextView tv;
            ImageView img;

            public DetailViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_description);
                img = itemView.findViewById(R.id.image_view);
            }
        }
    }

    private Animation alarmViewAnimation;
    /**
     * The one- and two-argument constructors do not call init here; setLocationTasks calls it when
     * mIsInited is false.
     */
    public FullLocationTasksTrackView(Context context) {
        super(context);
    }

    public FullLocationTasksTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullLocationTasksTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FullLocationTasksTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void init() {
        // The layout is inflated into this view before the lookups below, which need its children
        // to exist.
        LayoutInflater.from(getContext()).inflate(R.layout.item_trace_location_tasks_card, this);
        locationtask_title = findViewById(R.id.locationtask_title);
        distance_text = findViewById(R.id.distance_text);
        location_description = findViewById(R.id.location_description);
        expandtv_btn = findViewById(R.id.expandtv_btn);
        start_mission_btn = findViewById(R.id.start_mission_btn);
        locationtask_detail = findViewById(R.id.locationtask_detail);
        compass_img_btn = findViewById(R.id.compass_img_btn);
        view_holder = findViewById(R.id.view_holder);
        start_mission_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current task, which is null if none has been set, and does nothing
                // until a listener is registered.
                if (mListener != null) mListener.onLocationSelected(mBean);
            }
        });
        expandtv_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onDetailClicked(false);
            }
        });
        // Loaded once and reused by every start and cancel in showAlarmAnimation and
        // afterDisappear.
        alarmViewAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_go_btn);
        super.init();
    }

    public void setLocationTasks(LocationTaskBean bean){
        if (!mIsInited)init();
        mBean = bean;
        // The adapter and layout manager are attached on the first call only; later calls just
        // refresh the one row for the new bean.
        if (mAdapter == null){
            mAdapter = new DetailAdapter();
            locationtask_detail.setAdapter(mAdapter);
            locationtask_detail.setLayoutManager(new LinearLayoutManager(getContext()));
        }else{
            mAdapter.notifyDataSetChanged();
        }
        if (mBean != null){
            locationtask_title.setText(mBean.getTitle());
            location_description.setText(mBean.getLocationDesc());
        }else{
            locationtask_title.setText("");
            location_description.setText("");
        }
    }

    /**
     * When stop is true the pulse is cancelled and the button turns gray; when false it turns red
     * and pulses.
     */
    public void showAlarmAnimation(boolean stop) {
        if (stop) {
            if (alarmViewAnimation.hasStarted()) {
                alarmViewAnimation.cancel();
            }
            start_mission_btn.clearAnimation();
            start_mission_btn.setBackgroundResource(R.drawable.circle_100_gray);
        } else {
            start_mission_btn.setBackgroundResource(R.drawable.btn_red_bg);
            start_mission_btn.startAnimation(alarmViewAnimation);
        }
    }

    /**
     * Full compass size, 80dp converted to pixels, which updateSmallCompassView scales by its
     * percent.
     */
    private int mCompassWidth = DensityUtil.dp2px(getContext(), 80);
    /**
     * 显示小尺寸指南针
     * @param percent
     */
    public void updateSmallCompassView(double percent) {
        // Only percents from 0 to 1 resize; for example 0.5 gives a square half of 80dp, and 1.5
        // returns with no change.
        if (percent > 1 || percent < 0) {
            return;
        }
        compass_img_btn.setVisibility(VISIBLE);
        view_holder.setVisibility(VISIBLE);
        ViewGroup.LayoutParams para = compass_img_btn.getLayoutParams();
        para.width = (int) (mCompassWidth * percent);
        para.height = (int) (mCompassWidth * percent);
        compass_img_btn.setLayoutParams(para);
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener, TripBean bean){
        mListener = listener;
        tripBean = bean;
    }

    public void showSmallCompassView(boolean show, boolean holder) {
        compass_img_btn.setVisibility(show ? VISIBLE : GONE);
        view_holder.setVisibility(holder ? VISIBLE : GONE);
    }

    public void updateLocation(LatLng latLng) {
        // A task coordinate of exactly 0 counts as missing, so no distance is shown until both are
        // non-zero.
        if (mBean == null || mBean.laititude == 0 || mBean.longtitude == 0 || latLng == null) {
            return;
        }
        // The V coordinates are the target when both are non-zero; otherwise the task's own
        // latitude and longitude are used.
        float distances = AMapUtils.calculateLineDistance(latLng, (mBean.getVLatitude() == 0 || mBean.getVLongitude() == 0) ?
                new LatLng(mBean.getLaititude(), mBean.getLongtitude()) : new LatLng(mBean.getVLatitude(), mBean.getVLongitude()));
        //更新显示距离的view
        String[] strs = StringUtils.formatDistance((int) distances);
        if (strs != null && strs.length > 1) {
            distance_text.setText(strs[0] + " " + strs[1]);
        } else {
            distance_text.setText(distances + " m");
        }
        // With a work range of 50, a distance of 30 passes false, so the button is red and
        // pulsing, and a distance of 80 passes true, so it turns gray and stops.
        showAlarmAnimation(mBean.getWorkRange() < distances ? true : false);
    }
}
