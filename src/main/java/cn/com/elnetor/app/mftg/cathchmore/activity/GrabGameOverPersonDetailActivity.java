/*
 * Shows the end-of-game detail for one player of a team trip: avatar, name, optional id badge, a
 * status icon or catch count, total distance, and that player's track on a map that cannot be
 * moved by touch. onCreate reads the trip, team and player values from Intent extras and styles
 * the header by trace type, then initView sends two requests whose replies both arrive in the
 * shared listener. The track reply fills mOriginList and messages the handler, which draws the
 * smoothed path, adds an avatar marker and then saves a PNG screenshot of the map. When a later
 * track reply has no points, that saved PNG is shown instead. The distance reply is formatted as
 * metres or kilometres, and the MapView lifecycle is forwarded from the activity's own callbacks.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.PathSimplifier;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.gyf.immersionbar.ImmersionBar;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public class GrabGameOverPersonDetailActivity extends BaseActivity {
    /**
     * Keys for the parcel and type extras; the other extras (name, oid, avatar, userId, status,
     * time, catchNum) are read by literal key in onCreate.
     */
    private final String ARG_TRIP_BEAN = "ARG_TRIP_BEAN";
    private final String ARG_TEAM_INFO_BEAN = "ARG_TEAM_INFO_BEAN";
    private final String ARG_TRACE_TYPE = "ARG_TRACE_TYPE";
    private final String ARG_CREATED_TYPE = "ARG_CREATED_TYPE";
    private RelativeLayout bacRl;
    private ImageView backMap;
    private RoundImageView avatarIv;
    private TextView oidTv;
    private TextView nameTv;
    private TextView timeTv;
    private TextView distanceIntroduceTv;
    private TextView distanceTv;
    private ImageView statusIv;
    private ImageView mapIv;
    private MapView mapView;
    /**
     * Fetched once from mapView in onCreate and then used by pathOptimize, the handler and the
     * screenshot code, so none of those may run before onCreate.
     */
    private AMap aMap = null;
    private int mCreatedType;
    private TripBean mTrip;
    private TeamInfoBean myTeam;
    /**
     * 1 selects the fugitive header (status icon and time text), 2 the tracker header (catch
     * count); any other value, including the -1 default, skips both styling branches.
     */
    private int traceType;
    private String name;
    private String oid;
    private String avatar;
    private String time;
    /**
     * Matched in onCreate: 1 captured, 2 escaped, 3 to 7 rule break; 0 and any other value set no
     * icon.
     */
    private int status;
    private int catchNum;
    /**
     * Set to 4 iterations in onCreate and used only by pathOptimize to simplify the raw track
     * before drawing.
     */
    private PathSimplifier mPathSmoothTool;
    private Polyline mKalmanPolyline;
    /**
     * Raw track points in server order; replaced by a new list on every track reply and read by
     * the handler.
     */
    private List<LatLng> mOriginList;
    private long userId;
    private RelativeLayout loadingRl;
    private LottieAnimationView distanceProgressBar;
    private String smoothColor = "#44A7E4";
    private TraceTeamTripSummary traceTeamTripSummary;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_game_over_person_detail);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        bacRl = findViewById(R.id.bacRl);
        backMap = findViewById(R.id.backMap);
        avatarIv = findViewById(R.id.avatar);
        oidTv = findViewById(R.id.oidTv);
        nameTv = findViewById(R.id.name);
        timeTv = findViewById(R.id.time);
        distanceIntroduceTv = findViewById(R.id.distanceIntroduce);
        distanceTv = findViewById(R.id.distance);
        statusIv = findViewById(R.id.statusIv);
        mapIv = findViewById(R.id.mapIv);
        mapView= findViewById(R.id.road_help_map);
        loadingRl = findViewById(R.id.loadingRl);
        distanceProgressBar = findViewById(R.id.distanceProgressBar);
        // Privacy consent is registered with the map SDK before mapView.onCreate and getMap, which
        // must come after it.
        MapsInitializer.updatePrivacyShow(GrabGameOverPersonDetailActivity.this, true, true);
        MapsInitializer.updatePrivacyAgree(GrabGameOverPersonDetailActivity.this, true);
        // The saved state is passed through so the map can restore itself; getMap is only valid
        // after this call.
        mapView.onCreate(savedInstanceState);
        if (aMap == null){
            aMap = mapView.getMap();
        }
        // With zoom controls and every gesture off, the map is a fixed picture of the track; only
        // pathOptimize moves the camera.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        //获取Intent传过来的数据
        Intent intent = getIntent();
        if (intent != null){
            // mTrip is dereferenced just below and myTeam in initView, so callers must supply both
            // parcels.
            mTrip = intent.getParcelableExtra(ARG_TRIP_BEAN);
            myTeam = intent.getParcelableExtra(ARG_TEAM_INFO_BEAN);
            traceType = intent.getIntExtra(ARG_TRACE_TYPE,-1);
            mCreatedType = intent.getIntExtra(ARG_CREATED_TYPE,-1);
            name = intent.getStringExtra("name");
            oid = intent.getStringExtra("oid");
            avatar = intent.getStringExtra("avatar");
            // Read as an int with default 0 although the field is a long; the sender must put
            // userId as an int extra or 0 is used.
            userId = intent.getIntExtra("userId",0);
            // Each of these three is assigned only when present; otherwise the field defaults stay
            // (status 0, time null, catchNum 0), and status 0 sets no icon.
            if (intent.hasExtra("status")){
                status = intent.getIntExtra("status",-1);
            }
            if (intent.hasExtra("time")){
                time = intent.getStringExtra("time");
            }
            if (intent.hasExtra("catchNum")){
                catchNum = intent.getIntExtra("catchNum",0);
            }
        }
        // The map style is chosen from the trip's own style value before anything is drawn.
        CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(this, mTrip.getMapStyle());
        aMap.setCustomMapStyle(customMapStyleOptions);
        mPathSmoothTool = new PathSimplifier();
        mPathSmoothTool.setIterations(4);
        // Fugitive branch: blue background and badge, the time text, and a visible status icon
        // chosen by the switch below.
        if (traceType == 1){
            bacRl.setBackground(getResources().getDrawable(R.mipmap.main_bg));
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
            timeTv.setText(time);
            statusIv.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap()
                    .load(CommonUtil.getMainLandImagePath(avatar, null, -1))
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head)
                    .into(avatarIv);
            switch (status){
                case 0:
                    break;
                //被捕
                case 1:
                    statusIv.setImageResource(R.drawable.ic_game_over_person_detail_captured);
                    break;
                //逃逸
                case 2:
                    statusIv.setImageResource(R.drawable.ic_game_over_person_detail_escape);
                    break;
                //违规
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    statusIv.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
                    break;
            }
            distanceIntroduceTv.setText(R.string.escape_distance);
        }else if (traceType == 2){
            bacRl.setBackground(getResources().getDrawable(R.mipmap.main_red_bg));
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
            Glide.with(this).asBitmap()
                    .load(CommonUtil.getMainLandImagePath(avatar, null, -1))
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head)
                    .into(avatarIv);
            // Zombie mode counts infections instead of captures; with catchNum 3 the text is the
            // infect string, " 3 ", then the people string.
            if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                timeTv.setText(getString(R.string.infect) + " " + catchNum + " " + getString(R.string.people));
            }else{
                timeTv.setText(getString(R.string.capture) + " " + catchNum + " " + getString(R.string.people));
            }
            statusIv.setVisibility(View.GONE);
            distanceIntroduceTv.setText(R.string.chase_distance);
        }
        nameTv.setText(name);
        // The player's id is compared with the current user's id as an int; a match gives the name
        // the self colour, any other id white.
        if (userId == UserInfoBean.getMyInfo().getId().intValue()){
            nameTv.setTextColor(getColor(R.color.user_myself_text_color));
        }else{
            nameTv.setTextColor(getColor(R.color.white));
        }
        // The id badge is hidden when oid is empty, so only players with an id show it.
        if (StringUtils.isEmpty(oid)){
            oidTv.setVisibility(View.GONE);
        }else{
            oidTv.setVisibility(View.VISIBLE);
            oidTv.setText(oid);
        }
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last because the requests need mTrip and myTeam, which are read above.
        initView();
    }

    /**
     * 平滑轨迹并绘制到地图上，镜头移动到轨迹范围
     */
    public List<LatLng> pathOptimize(List<LatLng> mOriginList) {
        // The simplified points are drawn, but the camera bounds come from the unsimplified list
        // with 100 px padding and a 200 ms animation; the returned list is not used by the
        // handler.
        List<LatLng> pathOptimizeList = mPathSmoothTool.simplify(mOriginList);
        mKalmanPolyline = aMap.addPolyline(new PolylineOptions().addAll(pathOptimizeList).color(Color.parseColor(smoothColor)));
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(mOriginList), 100), 200, new AMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }
            @Override
            public void onFinish() {
            }
        });
        return pathOptimizeList;
    }

    /**
     * Builds bounds from every point in the list; for a null list nothing is included before
     * build.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            b.include(pointList.get(i));
        }
        return b.build();
    }

    private void initView() {
        // Both requests share listener, which tells the replies apart by URL prefix, so the order
        // in which they return does not matter.
        RequestHelper.getInstance().getTeamOneUserTrack(mTrip.getId(), userId, myTeam.getId(), listener);
        RequestHelper.getInstance().getTeamUserDistance(mTrip.getId(), userId, myTeam.getId(), listener);
    }

    @Override
    protected void onDestroy() {
        // Each MapView lifecycle call is forwarded from the matching activity callback so the map
        // view follows the activity's state.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Waits 500 ms after the marker is added so the map can render, then captures it; the file
     * written here is the one read back when a track reply comes back empty.
     */
    private void mapScreenShort(){
        statusIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // A null bitmap means the capture failed, so nothing is written and any
                        // earlier file stays.
                        if (null == bitmap) {
                            return;
                        }

                        try {
                            // One file per trip and user, for example trip 12 and user 34 give
                            // map_screen_12_34.png in the app's mapScreenShot directory; a new
                            // capture overwrites it.
                            String filePath = getExternalFilesDir("mapScreenShot").getPath() + "/map_screen_" + mTrip.getId() + "_" + userId + ".png";
                            FileOutputStream fout = new FileOutputStream(filePath);
                            // PNG is lossless, so the quality value 100 does not change the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            // Flush and close are caught separately so close is still attempted
                            // when flush throws; failing to open the file skips the whole write.
                            try {
                                fout.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 500);

    }

    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String response, String url, int requestCode) {
            // Track reply: needs code 200, a data object and a results array whose entries are
            // strings like "30.5-114.3", split on '-' into latitude 30.5 and longitude 114.3.
            if (url.startsWith(RequestHelper.teamOneUserTrackUrl)) {
                try {
                    mOriginList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200){
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null){
                            JSONArray results = jsonObject1.optJSONArray("results");
                            if (results != null){
                                if (results.length() > 0){
                                    // The live map replaces the placeholder image as soon as any
                                    // points exist.
                                    mapIv.setVisibility(View.GONE);
                                    mapView.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < results.length(); i++) {
                                        String pos = (String) results.get(i);
                                        String[] split = pos.split("-");
                                        double latitude = Double.parseDouble(split[0]);
                                        double longitude = Double.parseDouble(split[1]);
                                        LatLng latLng = new LatLng(latitude,longitude);
                                        mOriginList.add(latLng);
                                    }
                                    // Drawing is handed to the handler; the message number is not
                                    // checked there, only whether mOriginList has points.
                                    handler.sendEmptyMessage(1);
                                }else{
                                    //通过本地读取
                                    File file = new File(getExternalFilesDir("mapScreenShot").getPath() + "/map_screen_" + mTrip.getId() + "_" + userId + ".png");
                                    if (FileUtils.isFileExists(file)){
                                        Uri uri = Uri.fromFile(file);
                                        Glide.with(GrabGameOverPersonDetailActivity.this).asBitmap().load(uri).into(mapIv);
                                        mapView.setVisibility(View.GONE);
                                        mapIv.setVisibility(View.VISIBLE);
                                    }else{
                                        // No points and no saved image: the user gets a toast and
                                        // the empty map stays visible.
                                        XToastUtil.showTraceTextToast(GrabGameOverPersonDetailActivity.this,getString(R.string.get_track_info_error));
                                        mapView.setVisibility(View.VISIBLE);
                                        mapIv.setVisibility(View.GONE);
                                    }
                                }
                                // The loading overlay is hidden only when a results array arrived;
                                // a non-200 code, missing data or a JSON error leave it showing.
                                loadingRl.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (url.startsWith(RequestHelper.teamOneUserDistanceUrl)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200){
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        if (jsonObject1 != null){
                            String distance = jsonObject1.optString("distance");
                            // Below 1000 it is rounded half up to whole metres, so 456.5 shows
                            // "457m"; otherwise it is divided by 1000 and rounded to two places,
                            // so 1234.5 shows "1.23km".
                            if (Double.parseDouble(distance) < 1000){
                                BigDecimal b1 = BigDecimal.valueOf(Double.parseDouble(distance));
                                BigDecimal scaledResult = b1.setScale(0, BigDecimal.ROUND_HALF_UP);
                                double doubleDistance = scaledResult.doubleValue();
                                distanceTv.setText(Math.round(doubleDistance) + "m");
                            }else{
                                BigDecimal b1 = BigDecimal.valueOf(Double.parseDouble(distance) / 1000);
                                BigDecimal scaledResult = b1.setScale(2, BigDecimal.ROUND_HALF_UP);
                                // Converting back to double drops trailing zeros, so 2000 shows
                                // "2.0km" rather than "2.00km".
                                double doubleDistance = scaledResult.doubleValue();
                                distanceTv.setText(doubleDistance + "km");
                            }
                            // The spinner goes only after a distance was shown; other outcomes
                            // leave it spinning.
                            distanceProgressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Errors and bad network are ignored, so the loading views stay as they are.
        @Override
        public void onError(String msg, String url, int actionId) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * handleMessage and all map work here run on the main looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Guards the drawing so nothing is drawn, marked or captured for an empty track.
            if (mOriginList.size() > 0){
                pathOptimize(mOriginList);
                // The marker sits centred on the last recorded point, the player's final position.
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(mOriginList.get(mOriginList.size() - 1));
                markerOption.anchor(0.5f, 0.5f);
                // Inflated with mapView only for layout parameters and never attached; the view is
                // turned into a bitmap icon below.
                View markerView = LayoutInflater.from(GrabGameOverPersonDetailActivity.this)
                        .inflate(R.layout.grab_game_over_person_detail_map_marker_view, mapView, false);
                RoundImageView roundImageView = markerView.findViewById(R.id.avatar);
                // The marker is added only after the avatar load ends, because fromView copies the
                // view as it is at that moment; failure shows the default head instead.
                Glide.with(GrabGameOverPersonDetailActivity.this)
                        .load(CommonUtil.getMainLandImagePath(avatar, null, -1))
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                                roundImageView.setImageResource(R.drawable.ic_default_head);
                                markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                                markerOption.setFlat(true);
                                aMap.addMarker(markerOption);
                                mapScreenShort();
                                // Returning false lets Glide go on to set its result or error into
                                // roundImageView as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                roundImageView.setImageDrawable(resource);
                                markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
                                markerOption.setFlat(true);
                                aMap.addMarker(markerOption);
                                // The screenshot is scheduled only after the marker is on the map,
                                // so the saved image includes the avatar.
                                mapScreenShort();
                                return false;
                            }
                        })
                        .into(roundImageView);
            }
        }
    };
}
