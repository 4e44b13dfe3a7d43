package cn.com.elnetor.app.mftg.mainfrag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BadgeActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.CoachWebActivity;
import cn.com.elnetor.app.mftg.activity.TripListActivity;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.MyBadgeBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.setting.SettingActivity;
import cn.com.elnetor.app.mftg.setting.TripCollectionActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lihang.ShadowLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Profile tab. It shows the joined-trip count, avatar and name, four badges, and two coach entries
 * that are gated by the user's authorities.
 */
public class MyFragment extends BaseFragment {
    /**
     * Set only through newInstance. A fragment built with the no-arg constructor has no listener,
     * hence the null check before notifying.
     */
    private TripsEmptyListener listener;
    private TextView firstSubTitle;
    /**
     * Cached so that a count set before the view exists is still shown once onCreateView runs.
     */
    private int tripCount = 0;
    private ImageView headImage;
    private TextView nameText;
    private RelativeLayout badgeLayout;
    private LinearLayout badgeContainer;
    private ImageView badge1Image;
    private ImageView badge2Image;
    private ImageView badge3Image;
    private ImageView badge4Image;
    private TextView spotTripNum;
    /**
     * Makes the badge expand animation run once per fragment instance. Later resumes only reload
     * the images.
     */
    private boolean badgeExpanded;

    public MyFragment() {
    }

    //内部监听
    public interface TripsEmptyListener {
        void onTripsEmpty(); //监听回调
    }
    public static MyFragment newInstance(TripsEmptyListener listener) {
        MyFragment fragment = new MyFragment();
        fragment.listener=listener;
        return fragment;
    }

    /**
     * 灰度化处理
     */
    private void setBadgeGrayed(ImageView imageView, boolean gray) {
        if (gray) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.set(new float[]{
                    0.1f, 0, 0, 0, 0,
                    0, 0.1f, 0, 0, 0,
                    0, 0, 0.1f, 0, 0,
                    0, 0, 0, 1, 0
            });
            colorMatrix.setSaturation(0);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            imageView.setAlpha(0.5f);
        } else {
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            imageView.setAlpha(1.0f);
        }
    }

    /**
     * Before onCreateView, or after the view is gone, only the cached value changes.
     */
    private void setTripCount(int count) {
        tripCount = count;//保存数量
        if (firstSubTitle != null) {//当界面存在时，直接更新显示
            firstSubTitle.setText(String.valueOf(count));
        }
    }

    private static void onSecondClicked(View view) {
    }


    /**
     * Settings and the avatar behave the same way: logged-in users go to settings and everyone
     * else goes to login.
     */
    private void onSettingClicked(View view) {
        if (CommonUtil.isLogin()) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        }else{
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    private void onHeadClicked(View view) {
        if (CommonUtil.isLogin()) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        }else{
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    private void onBadgeClicked(View view) {
        startActivity(new Intent(getContext(), BadgeActivity.class));
    }

    private void onTripListClicked(View view) {
        if (CommonUtil.isLogin()) {
            Intent intent = new Intent(getContext(), TripListActivity.class);
            intent.putExtra("SHOW_ALL", true);
            startActivity(intent);
        }else{
            startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
    }

    /**
     * A null list shows 0. Unlike onResume, an empty list also shows 0 and the listener is not
     * notified.
     */
    public void refreshTripCount() {
        List<TripBean> validTrips = DBManager.getInsatance().getAllTripByType("MY_JOINED");
        if (validTrips != null) {
            setTripCount(validTrips.size());
        } else {
            setTripCount(0);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏设置
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        headImage = view.findViewById(R.id.head);
        badgeLayout = view.findViewById(R.id.badgeRl);
        badgeContainer = view.findViewById(R.id.badgeLl);
        badge1Image = view.findViewById(R.id.badge1);
        badge2Image = view.findViewById(R.id.badge2);
        badge3Image = view.findViewById(R.id.badge3);
        badge4Image = view.findViewById(R.id.badge4);


        Glide.with(requireActivity()).load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(headImage);

        nameText = view.findViewById(R.id.name);
        view.findViewById(R.id.setting).setOnClickListener(this::onSettingClicked);
        headImage.setOnClickListener(this::onHeadClicked);
        view.findViewById(R.id.badgeRl).setOnClickListener(this::onBadgeClicked);
        view.findViewById(R.id.first).setOnClickListener(this::onTripListClicked);
        ShadowLayout threeShadowLayout = view.findViewById(R.id.threeShadowLayout);
        ShadowLayout fourShadowLayout = view.findViewById(R.id.fourShadowLayout);
        // A null or empty authority list hides both coach entries. Otherwise canEnterCoachWeb
        // decides, and both entries always share one visibility.
        List<String> authorities = UserInfoBean.getMyInfo().authorities;
        if(authorities == null || authorities.size() == 0){
            threeShadowLayout.setVisibility(View.GONE);
            fourShadowLayout.setVisibility(View.GONE);
        }else{
            if(CommonUtil.canEnterCoachWeb(authorities)){
                threeShadowLayout.setVisibility(View.VISIBLE);
                fourShadowLayout.setVisibility(View.VISIBLE);
            }else{
                threeShadowLayout.setVisibility(View.GONE);
                fourShadowLayout.setVisibility(View.GONE);
            }
        }
        // Login is checked at click time because the login state can change after the view was
        // built.
        threeShadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isLogin()) {
                    startActivity(new Intent(getContext(), TripCollectionActivity.class));
                }else{
                    startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                }
            }
        });
        fourShadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isLogin()) {
                    String token = CommonUtil.getToken();
                    // Without a token a toast is shown and no page is opened.
                    if(StringUtils.isEmpty(token)){
                        ToastHelper.showCenterToast(getString(R.string.token_error));
                        return;
                    }
                    String domain = "https://www.guideapp.example/cd";
                    // 两个环境的请求链接不同，要区分
                    if (!RequestHelper.baseUrl.equals("https://deve.guideapp.example/")) {
                        if (RequestHelper.baseUrl.equals("https://v3.guideapp.example/")) {
                            domain = "https://www.guideapp.example/coach";
                        }
                    }
                    // The token is suffixed before use, so token "abc" gives at=abc_coach,
                    // followed by the platform, appSource=2 and the current locale code.
                    domain = domain+"?at=" + token+"_coach&platform=android&appSource=2"+"&lang="+LocaleUtils.getLocaleCode();
                    startActivity(new Intent(getContext(), CoachWebActivity.class).putExtra("url_key", domain));
                }else{
                    startActivity(new Intent(getContext(), ChoseLoginActivity.class));
                }
            }
        });

        LinearLayout secondLayout = view.findViewById(R.id.second);
        secondLayout.setVisibility(View.GONE);
        secondLayout.setOnClickListener(MyFragment::onSecondClicked);

        firstSubTitle = view.findViewById(R.id.first_sub_title);
        firstSubTitle.setText(String.valueOf(tripCount));

        spotTripNum = view.findViewById(R.id.spot_trip_num);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

        // When the list is null or empty the listener is notified and the shown count is left as
        // it was, not reset to 0.
        List<TripBean> validTrips = DBManager.getInsatance().getAllTripByType("MY_JOINED");
        if (validTrips != null && validTrips.size() > 0) {
            setTripCount(validTrips.size());
        } else {
            if(listener!=null){
                listener.onTripsEmpty();
            }
        }
        Glide.with(requireActivity()).load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1)).placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(headImage);
        // The name and avatar are re-read on every resume, so changes made elsewhere appear when
        // the user returns.
        nameText.setText(UserInfoBean.getMyInfo().getFirstName());

        // Errors and bad network are ignored, so spotTripNum keeps its previous text. optInt
        // yields 0 when "data" is absent or not numeric, and a parse failure is only logged.
        RequestHelper.getInstance().getTripModelCount(new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {
            }

            @Override
            public void onError(String error, String path, int actionId) {

            }

            @Override
            public void onSuccess(String result, String path, int actionId) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int count = jsonObject.optInt("data");
                    spotTripNum.setText(String.valueOf(count));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String path) {
            }
        });

        // Requests page 1 with 10 items. Only response code 0 updates the badges, and any other
        // code leaves them unchanged, as does a reply that comes after the fragment left its screen.
        RequestHelper.getInstance().getBadgesList(1, 10, true, new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {
            }

            @Override
            public void onError(String error, String path, int actionId) {

            }

            @Override
            public void onSuccess(String result, String path, int actionId) {
                MyBadgeBean bindingBean = new Gson().fromJson(result, MyBadgeBean.class);
                if (bindingBean.getCode() == 0 && isAdded()) {
                    List<MyBadgeBean.Data> badgeList = bindingBean.getData();
                    // The container becomes visible as the height animation starts. The flag is
                    // set first, so a second success does not start another animation.
                    if (!badgeExpanded) {
                        badgeExpanded = true;
                        // 展开动画：从60dp到112dp
                        ValueAnimator animator = ValueAnimator.ofInt(SizeUtils.dp2px(60), SizeUtils.dp2px(112));
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                updateBadgeHeight(animation);
                            }
                        });
                        // The height changes over 400 ms, and each frame is applied through
                        // updateBadgeHeight.
                        animator.setDuration(400);
                        animator.start();
                        badgeContainer.setVisibility(View.VISIBLE);
                    }
                    // Image paths are appended to a fixed image host, so getImg must supply the
                    // path part including its leading separator. List positions 0 to 3 map
                    // directly onto the four badge slots.
                    Glide.with(requireActivity()).asBitmap().load("https://image.guideapp.example"+badgeList.get(0).getImg()).into(badge1Image);
                    Glide.with(requireActivity()).asBitmap().load("https://image.guideapp.example"+badgeList.get(1).getImg()).into(badge2Image);
                    Glide.with(requireActivity()).asBitmap().load("https://image.guideapp.example"+badgeList.get(2).getImg()).into(badge3Image);
                    Glide.with(requireActivity()).asBitmap().load("https://image.guideapp.example"+badgeList.get(3).getImg()).into(badge4Image);

                    // A judgeGet of 0 grays the badge, and any other value shows it in full color.
                    setBadgeGrayed(badge1Image, badgeList.get(0).getJudgeGet()==0);
                    setBadgeGrayed(badge2Image, badgeList.get(1).getJudgeGet()==0);
                    setBadgeGrayed(badge3Image, badgeList.get(2).getJudgeGet()==0);
                    setBadgeGrayed(badge4Image, badgeList.get(3).getJudgeGet()==0);

                }
            }

            @Override
            public void onBadNetwork(String path) {
            }
        });
    }

    /**
     * requestLayout is required because writing the LayoutParams height alone does not trigger a
     * new measure pass.
     */
    private void updateBadgeHeight(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        badgeLayout.getLayoutParams().height = value;
        badgeLayout.requestLayout();
    }
}
