package cn.com.elnetor.app.mftg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.MyBadgeBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.ZzHorizontalProgressBar;
import cn.com.elnetor.app.mftg.view.game.adapter.MyBadgeAdapter;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Paged grid of badges with a collection progress bar above it.
 */
public class BadgeActivity extends BaseActivity {


    private RelativeLayout contentLayout;
    private TextView progressText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView badgeRecycler;
    private MyBadgeAdapter badgeAdapter;
    private boolean animated;
    private ZzHorizontalProgressBar progressBar;

    /**
     * The page number is 1-based. Refresh resets it to 1, and load more increments it before
     * requesting. The page size is always 20.
     */
    private int page = 1;

    private LoadingPopupView loadingPopup;

    private void createLoadingDialog() {
        // Truncated to int. For example, if ScreenUtils.getScreenWidth() returns 1080, the width is 259.
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        // The same value is used for the maximum and actual height, so the height is fixed.
        int popupRadius = XPopupUtils.dp2px(this, 102.72f);
        // Back press and outside touches cannot close this popup. Only the request callbacks
        // dismiss it.
        loadingPopup = new XPopup.Builder(this)
                .maxWidth(popupWidth)
                .maxHeight(popupRadius)
                .popupWidth(popupWidth)
                .popupHeight(popupRadius)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(false)
                .hasShadowBg(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        BackTopTitleView titleView = findViewById(R.id.view_setting_about_topbar);
        titleView.setLeftBackClickListener(this::finish);
        initView();
    }


    private void initView() {
        contentLayout = findViewById(R.id.pbRl);
        progressBar = findViewById(R.id.pb);
        progressText = findViewById(R.id.progressText);
        refreshLayout = findViewById(R.id.refreshLayout);
        badgeRecycler = findViewById(R.id.my_badge_rec);

        createLoadingDialog();

        if (!loadingPopup.isShow()) {
            loadingPopup.show();
        }
        // 请求徽章列表
        RequestHelper.getInstance().getBadgesList(page, 20, false, refreshCallback);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                RequestHelper.getInstance().getBadgesList(page, 20, false, refreshCallback);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page = page + 1;
                RequestHelper.getInstance().getBadgesList(page, 20, false, loadMoreCallback);
            }
        });
        // Load more appends to the adapter of a shown first page, so it is off until one shows.
        refreshLayout.setEnableLoadMore(false);
    }

    private RequestCallback refreshCallback = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {
            // With no network the request is not sent and no other reply comes.
            if (!started) {
                onError(null, url, 0);
            }
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            // The dismiss is posted to the UI thread. It also runs on pull-to-refresh, when the
            // popup is not showing.
            runOnUiThread(() -> loadingPopup.dismiss());
            MyBadgeBean myBadgeBean = new Gson().fromJson(result, MyBadgeBean.class);
            // Only code 0 updates the page.
            if (myBadgeBean.getCode() == 0) {
                // The fade-in plays once per activity. Later refreshes only set visibility.
                if (!animated) {
                    animated = true;
                    contentLayout.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
                    badgeRecycler.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 500));
                }
                contentLayout.setVisibility(View.VISIBLE);
                // The maximum is fixed at 100, so getProcess is treated as a percentage. For
                // example, 45 fills 45% of the bar and the label ends in "45%".
                progressBar.setMax(100);
                progressBar.setProgress(myBadgeBean.getProcess());
                progressText.setText(getString(R.string.collection_progress) + " " + myBadgeBean.getProcess() + "%");
                List<MyBadgeBean.Data> myBadgeList = myBadgeBean.getData();

                // Every successful refresh installs a new layout manager and adapter, replacing
                // all earlier pages instead of appending.
                badgeRecycler.setLayoutManager(new GridLayoutManager(BadgeActivity.this, 3));
                badgeAdapter = new MyBadgeAdapter(BadgeActivity.this, myBadgeList);
                badgeRecycler.setAdapter(badgeAdapter);
                refreshLayout.setEnableLoadMore(true);
            }
            refreshLayout.finishRefresh();
        }

        @Override
        public void onError(String error, String path, int actionId) {
            refreshLayout.finishRefresh();
            runOnUiThread(() -> loadingPopup.dismiss());
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    private RequestCallback loadMoreCallback = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {
            // With no network the request is not sent and no other reply comes.
            if (!started) {
                onError(null, url, 0);
            }
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            MyBadgeBean myBadgeBean = new Gson().fromJson(result, MyBadgeBean.class);
            if (myBadgeBean.getCode() == 0) {
                List<MyBadgeBean.Data> myBadgeList = myBadgeBean.getData();
                // An empty page shows a "no more data" toast instead of appending.
                if (myBadgeList.size() > 0) {
                    // badgeAdapter is there: load more is on only after a successful refresh.
                    badgeAdapter.addData(myBadgeList);
                } else {
                    ToastHelper.showCenterToast(getString(R.string.no_more_data));
                }
            }
            refreshLayout.finishLoadMore();
        }

        @Override
        public void onError(String error, String path, int actionId) {
            refreshLayout.finishLoadMore();
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

}
