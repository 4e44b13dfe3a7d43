/*
 * Shows the skill-badge wall as a three-column grid. initView shows a loading popup, wires the
 * back button to finish, and sends one request through RequestHelper for page 1 with a page size
 * of 10000. The shared callback dismisses the popup on error and on success. On success it parses
 * the response with Gson, and when the code is 0 it fades the grid in the first time and installs
 * a new grid layout and SkillWallAdapter with the returned records.
 */
package cn.com.elnetor.app.mftg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkillWallBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.game.adapter.SkillWallAdapter;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

import com.lxj.xpopup.XPopup;

/**
 * 技能墙
 */
public class SkillWallActivity extends BaseActivity {

    private ImageView backIv;
    private RecyclerView skillRecycler;
    private SkillWallAdapter adapter;
    /**
     * Makes sure the fade-in runs only on the first successful load, even if onSuccess fires
     * again.
     */
    private boolean dataLoaded = false;
    private int page = 1;
    private final int pageSize = 10000;
    private LoadingPopupView loadingPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_wall);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
        initView();
    }

    private void initView(){
        backIv = findViewById(R.id.backIv);
        skillRecycler = findViewById(R.id.skill_wall_rec);
        initLoadingPopup();
        // The isShow check keeps the popup from being shown twice.
        if (!loadingPopup.isShow()) loadingPopup.show();

        backIv.setOnClickListener(this::onBackClick);
        // With the current fields the path is "api/mobile/skillbadgeslist?page=1&size=10000".
        RequestHelper.getInstance().sendRequest(0, "api/mobile/skillbadgeslist?page=" + page + "&size=" + pageSize, null, null, false, callback);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this callback
     * is already set when initView passes it on.
     */
    private RequestCallback callback = new RequestCallback() {

        @Override
        public void onError(String error, String path, int actionId) {
            // On failure only the popup is dismissed, and the grid stays empty.
            runOnUiThread(this::hideLoadingOnError);
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onBadNetwork(String url) {

        }

        private void hideLoadingOnError() {
            loadingPopup.dismiss();
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            // Dismissal is queued before parsing, so the popup closes even when the response code
            // is non-zero.
            runOnUiThread(this::hideLoadingOnSuccess);
            SkillWallBean memberBean = new Gson().fromJson(result, SkillWallBean.class);

            // A non-zero code leaves the grid as it was.
            if (memberBean.getCode() == 0) {
                if (!dataLoaded) {
                    dataLoaded = true;
                    Animation fadeIn2 = AnimationHelper.createFadeAnimation(0f, 1f, 500);
                    skillRecycler.startAnimation(fadeIn2);
                }

                List<SkillWallBean.Data> records = memberBean.getData();

                // Each success replaces the layout manager and the adapter instead of updating the
                // existing ones.
                GridLayoutManager layoutManager = new GridLayoutManager(SkillWallActivity.this, 3);
                skillRecycler.setLayoutManager(layoutManager);
                adapter = new SkillWallAdapter(SkillWallActivity.this, records);
                skillRecycler.setAdapter(adapter);
            }
        }

        private void hideLoadingOnSuccess() {
            loadingPopup.dismiss();
        }
    };

    private void initLoadingPopup() {
        // Width is 24% of the screen and is used for both sides; for example, 1080 px gives 259
        // px. Both sides are capped at 102.72 dp, which is about 308 px at density 3.
        double w = ScreenUtils.getScreenWidth() * 0.24;
        int width = (int) w;
        int height = XPopupUtils.dp2px(SkillWallActivity.this, 102.72f);
        XPopup.Builder popupBuilder = new XPopup.Builder(SkillWallActivity.this)
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"));
        // Back press dismisses the popup, but touches outside it do not.
        loadingPopup = popupBuilder.hasShadowBg(false)
                .dismissOnBackPressed(true).dismissOnTouchOutside(false).isRequestFocus(true).isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);

    }
}
