/*
 * Shows a favorites menu with three entries (trip locations, material library and trip points).
 * Each entry opens its list screen when the user is logged in and the login chooser otherwise.
 * onCreate styles the status bar, wires the back arrow to finish, and then initView registers the
 * activity as the click listener for all three entries. Login is checked at tap time, so signing
 * in elsewhere and coming back takes effect without reopening this screen.
 */
package cn.com.elnetor.app.mftg.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryListActivity;
import cn.com.elnetor.app.mftg.spotdetector.SpotTripListActivity;
import cn.com.elnetor.app.mftg.spotdetector.TripPointListActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;
import com.lihang.ShadowLayout;

public class TripCollectionActivity extends BaseActivity implements View.OnClickListener {
    private void initView() {
        findViewById(R.id.trip_location_collection).setOnClickListener(this);
        findViewById(R.id.material_library_collection).setOnClickListener(this);
        findViewById(R.id.trip_point_collection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three ids registered in initView reach this switch. Each case follows the same
        // rule, falling back to ChoseLoginActivity when logged out.
        switch (v.getId()) {
            case R.id.trip_location_collection:
                if (CommonUtil.isLogin()) { // 行程地点收藏
                    Intent intent = new Intent(TripCollectionActivity.this, SpotTripListActivity.class);
                    startActivity(intent);
                } else {
                    //跳转到登录,去登录
                    Intent intent = new Intent(TripCollectionActivity.this, ChoseLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.material_library_collection: // 资料库收藏
                if (CommonUtil.isLogin()) {
                    Intent intent = new Intent(TripCollectionActivity.this, CollectionLibraryListActivity.class);
                    startActivity(intent);
                } else {
                    //跳转到登录,去登录
                    Intent intent = new Intent(TripCollectionActivity.this, ChoseLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.trip_point_collection:
                 if (CommonUtil.isLogin()) {
                     Intent intent = new Intent(TripCollectionActivity.this, TripPointListActivity.class);
                     startActivity(intent);
                 } else {
                     //跳转到登录,去登录
                     Intent intent = new Intent(TripCollectionActivity.this, ChoseLoginActivity.class);
                     startActivity(intent);
                 }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_collection);
        // White bars with dark status bar icons, so the icons stay readable on the white
        // background.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .barColor(R.color.white)
                .init();
        BackTopTitleView backTopTitleView = findViewById(R.id.view_setting_about_topbar);
        // The back arrow closes this screen through a method reference to finish.
        backTopTitleView.setLeftBackClickListener(this::finish);
        ShadowLayout clSpotCollection = findViewById(R.id.trip_location_collection);
        ShadowLayout clPointCollection = findViewById(R.id.trip_point_collection);

        // Runs after setContentView so that the three entry views exist when they are looked up.
        initView();
    }
}
