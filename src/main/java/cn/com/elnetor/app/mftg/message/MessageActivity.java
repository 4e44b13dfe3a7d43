/*
 * Hosts the message pages for one trip in a ViewPager that initData fills with a single
 * TripMessageFrag. onCreate reads the trip from the intent extras, or from BundleStore when there
 * are none. It then runs initView before initData, which needs the title view and pager. Server
 * responses in onSuccess update the trip and call initData again, rebuilding the page list and
 * pager adapter. curPage, updated by the page listener, picks which fragment receives
 * onActivityResult.
 */
package cn.com.elnetor.app.mftg.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.StatusBarHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {


    private RelativeLayout rootView;
    private BackTopTitleView titleView;
    private ViewPager viewPager;

    /**
     * Rebuilt by each initData call. The pager adapter and onActivityResult both read this field,
     * not a captured copy.
     */
    private List<Fragment> fragments;
    private TripBean trip;

    private int curPage = 0;

    /**
     * Passes the result to the fragment at curPage, then to super. With no pages, or with curPage
     * past the end, it returns before reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST", "onActivityResult MESSAGE");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 99:
                    if (data != null) {
                        data.getStringExtra("bundle.at.message.result");
                    }
                    break;
            }
        }
        if (fragments == null || curPage >= fragments.size()) {
            return;
        }
        Fragment fragment = fragments.get(curPage);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras are present the trip comes from the parcelable, and BundleStore is not
            // consulted even if that value is null.
            trip = extras.getParcelable("bundle.trip");
            TeamInfoBean team = extras.getParcelable("bundle.my.team");

        } else {
            try {
                // A stored object of another type is caught as ClassCastException and leaves trip
                // null, so initData shows nothing.
                trip = (TripBean) BundleStore.getInstance().get("bundle.trip");
                TeamInfoBean team = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");

            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
        // initView must come first, since initData sets the title text and the pager adapter.
        initView();
        initData();
        StatusBarHelper.setTransparent(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        // A NormalMessageBean is consumed by returning true without reaching super; other types go
        // to super.
        if (bean instanceof NormalMessageBean) {
            return true;
        }
        return super.onServiceMessage(bean);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // Dispatches on the request path prefix, so path must be non-null. initData runs after
        // every response, matched or not.
        if (path.startsWith("api/mobile/getTeamsByCurrentTrip")) {
            List<TeamInfoBean> teams = new ArrayList<>();
            try {
                // Each array element becomes a TeamInfoBean through the app's shared Gson, and
                // trip must be non-null here. A JSONException skips setHasTeams, leaving the
                // trip's teams unchanged.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    TeamInfoBean bean = TasktourApplication.getGson().fromJson(jo.toString(), TeamInfoBean.class);
                    teams.add(bean);
                    bean.getId().equals(trip.getMyTeamId());
                }
                trip.setHasTeams(teams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean tb = TasktourApplication.getGson().fromJson(result, TripBean.class);
            // The fetched detail replaces the whole trip object, so the next initData hands this
            // new bean to a new TripMessageFrag.
            trip = tb;

        } else if (path.startsWith("api/mobile/teams")) {
            TeamInfoBean bean = TasktourApplication.getGson().fromJson(result.toString(), TeamInfoBean.class);
        }
        initData();
    }

    private void initData() {

        if (trip == null) {
            return;
        }
        titleView.setTitleText(trip.getTitle());


        fragments = new ArrayList<>();

        TripMessageFrag tripmsgFrag = new TripMessageFrag();
        tripmsgFrag.setTrip(trip);
        fragments.add(tripmsgFrag);

        // getItem reads the fragments field, so the pages follow the list built by the latest
        // initData.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(adapter);
        // Each initData call adds one more listener; every one of them just stores the selected
        // position into curPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MessageActivity.this.curPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.rootViewRl);
        titleView = (BackTopTitleView) findViewById(R.id.view_message_title);
        titleView.setTitleTextSize(20);
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_my_circle);
        // Takes 90.4% of ScreenUtils.getScreenWidth(). Values from 428dp to 713dp snap down to 428dp, larger ones are
        // scaled to 60%, and smaller ones are kept. Since 713 × 0.6 ≈ 428, sizes just above the
        // upper bound also end near 428dp. At 3 px per dp, 1808 px becomes 1284 and 2260 becomes
        // 1356.
        int actionBarHeight = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int min = XPopupUtils.dp2px(MessageActivity.this, 428);
        int max = XPopupUtils.dp2px(MessageActivity.this, 713);
        if (actionBarHeight >= min && actionBarHeight <= max) {
            actionBarHeight = min;
        } else if (actionBarHeight > max) {
            actionBarHeight = (int) (actionBarHeight * 0.6);
        }
        ViewSizeUtil.setSize(viewPager, actionBarHeight, ScreenUtils.getScreenHeight());
        //留白
        ViewSizeUtil.setMargins("RelativeLayout", viewPager, 30, 0, 0, 0);
        // The background, back icon and title style come from the current skin's message settings,
        // so getSkinBean() and those nested getters must be non-null.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getCommonUi().getMessageUi().getBacPath());
        SkinResourceLoader.setSkinImage(titleView.getLeftIcon(), skinBean.getCommonUi().getMessageUi().getExitIconPath());
        SkinResourceLoader.applySkinTextStyle(titleView.getTitle(), skinBean.getCommonUi().getMessageUi().getTitleText().getTextType(), skinBean.getCommonUi().getMessageUi().getTitleText().getTextColor());
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
    }

}
