/*
 * Lists the user's spatial (point-cloud) maps with paging and keyword search, and runs the flow
 * that creates a new map or reopens an existing one. Every list load calls getSpatialMaps with
 * page, size and the search text: refreshListener replaces the list and stores spatialJson, maxNum
 * and totalNum, while loadMoreListener appends. A new map goes through a name dialog, permission
 * requests and an AR capability chain (checkARCore, then checkAREngine, then checkMotionTracker),
 * whose results are cached in the MMKV stores "supportARInfo" and "ARBlackList". It ends in
 * startPointCollectionPreview, which launches the scan activity with request code 100000. The scan
 * result drives a credential fetch, an image upload and saveSpatialMap, followed by a reload.
 * Installing or updating an AR service goes through downLoadAr and postUrl, which all drive the
 * one dialog held in the static basePopupView.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerPointActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerPointTestActivity;
import cn.com.elnetor.app.mftg.funbase.CheckTrackResult;
import cn.com.elnetor.app.mftg.funbase.EditPointEvent;
import cn.com.elnetor.app.mftg.funbase.TripPointEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;
import cn.com.elnetor.app.mftg.update.utils.Md5Utils;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SearchHistoryView;
import cn.com.elnetor.app.mftg.view.ZzHorizontalProgressBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.ar.core.ArCoreApk;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hiar.AREnginesApk;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class TripPointListActivity extends BaseActivity implements SearchHistoryView.OnTextSelectedListener {
    /**
     * Holds the dialog most recently opened by arIsCanUseDialog or installUpdateArDialog.
     * setDialogStatusShow and the download progress callback look up their views in whatever this
     * field holds when they run, so the matching dialog must be stored here before they are
     * called. The local variable of the same name in addNewLine does not touch this field.
     */
    public static BasePopupView basePopupView;
    /**
     * Set in postUrl to the shared IO pool that runs the download, and set back to null by
     * cancelDownload.
     */
    public static ExecutorService executorService;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView my_trip_rec;
    /**
     * Zero-based page index sent with every list request. Refresh, search and reload paths reset
     * it to 0, load-more increments it before the request, and loadMoreListener.onError decrements
     * it so the same page is fetched again on the next attempt.
     */
    private int page = 0;
    /**
     * Page size sent with every getSpatialMaps call, so each request asks for at most 10 maps.
     */
    private int size = 10;
    private TripPointRecyclerViewAdapter mAdapter;
    private SearchHistoryView search_history_view;
    private ImageView back;
    private ImageView search;
    private TextView searchTv;
    private EditText search_input;
    /**
     * True from enterSearch until outSearch. onBackPressed reads it so that Back leaves search
     * mode instead of closing the screen.
     */
    private boolean inSearching;
    /**
     * Template JSON taken from the last successful refresh. It is copied into every list item and
     * is the base of the scan intent built in startPointCollectionPreview. It stays null until a
     * refresh succeeds, which is why the intro popup's agree button checks it first.
     */
    private String spatialJson;
    //扫描的地图名称
    private String sparseMapName;
    /**
     * The name-input dialog. It is built with autoDismiss(false), so it stays open on invalid
     * input and only addNewLine closes it, once the name passes validation.
     */
    private BasePopupView popupView;
    private ZzHorizontalProgressBar pb;
    private TextView pointNumTv;
    /**
     * Number of maps the server reports for this user. With maxNum it gates the add button and
     * fills the "total/max" counter.
     */
    private int totalNum;
    /**
     * Server-side cap on the number of maps. It stays 0 until the first refresh succeeds, and the
     * add button uses 0 to mean the data has not arrived yet.
     */
    private int maxNum;
    /**
     * The OSS upload started in startUpload. onDestroy cancels it if it is still running.
     */
    private OSSAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_point_list_layout);
        // Registration here is paired with the unregister call in onDestroy; both @Subscribe
        // methods depend on it.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).statusBarDarkFont(true)
                .barColor(R.color.white).init();
        search_history_view = findViewById(R.id.search_history_view);
        // The history list starts hidden. Gaining focus on the input or any text change shows it
        // again.
        search_history_view.setVisibility(View.GONE);
        search_history_view.setOnTextSelectedListener(this);
        pb = findViewById(R.id.pb);
        pointNumTv = findViewById(R.id.pointNumTv);
        pb.setBgColor(Color.parseColor("#758BA6"));
        pb.setProgressColor(Color.parseColor("#FF660C"));
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        searchTv = findViewById(R.id.searchTv);
        search_input = findViewById(R.id.search_input);
        // Focusing the input by tapping it enters search mode. enterSearch clears any text already
        // in the field.
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText && hasFocus) {
                    enterSearch();
                }
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is searched from the search button; empty text shows a toast
                // and sends no request.
                if (!StringUtils.isEmpty(search_input.getText().toString())) {
                    startSearch(search_input.getText().toString());
                } else {
                    ToastHelper.showCenterToast(getString(R.string.search_empty));
                }
            }
        });
        // The icon beside the input clears the text and leaves search mode. afterTextChanged
        // enables it only while the field holds text.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_input.setText("");
                outSearch();
            }
        });
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and unlike the search button
                // it does not reject empty text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = v.getText().toString();
                    startSearch(searchText);
                }
                // Returning true consumes every editor action, including ones that are not
                // IME_ACTION_SEARCH.
                return true;
            }
        });
        //textChanged的监听
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the icon between the cancel image (text present) and the plain search
                // image (empty), and enables it only in the first case.
                if (!StringUtils.isEmpty(s.toString())) {
                    search.setImageResource(R.drawable.ic_search_cancel);
                    search.setClickable(true);
                    search.setEnabled(true);
                } else {
                    search.setImageResource(R.drawable.ic_search);
                    search.setClickable(false);
                    search.setEnabled(false);
                }
                // Runs on every change, including clearing. Callers that clear or set the text
                // must therefore hide the history and search button after calling setText, as
                // outSearch and startSearch do.
                search_history_view.setVisibility(View.VISIBLE);
                back.setImageResource(R.drawable.out_search_iv);
                searchTv.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_spot_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three keys are read from the "ARBlackList" store. The not-supported dialog
                // appears only when every one is blacklisted. For example, with ARCore and AR
                // Engine blacklisted but the motion tracker not, the tap falls through to the
                // quota checks.
                boolean isARCoreInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
                boolean isAREngineInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
                boolean isARMotionTrackerInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
                if (isARCoreInBlack && isAREngineInBlack && isARMotionTrackerInBlack) {
                    arIsCanUseDialog(TripPointListActivity.this, false);
                } else {
                    // maxNum is still 0 when no refresh has succeeded. Otherwise, with 9 of 10
                    // maps the name dialog opens, and with 10 of 10 the upper-limit toast shows.
                    if (maxNum == 0) {
                        ToastHelper.showCenterToast(getString(R.string.pls_wait_data_return));
                    } else if (totalNum < maxNum) {
                        showAddTripName();
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.num_upper_limit));
                    }
                }
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        my_trip_rec = findViewById(R.id.my_trip_rec);
        // Fixed size lets RecyclerView skip relayout of the list itself when adapter content
        // changes.
        my_trip_rec.setHasFixedSize(true);
        my_trip_rec.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TripPointRecyclerViewAdapter(this);
        mAdapter.setAnimationEnable(true);
        my_trip_rec.setAdapter(mAdapter);
        // Pull-to-refresh restarts at page 0 and keeps the current search text, so a filtered list
        // stays filtered.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                RequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent. loadMoreListener.onError rolls
                // it back if the request fails.
                page++;
                RequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), loadMoreListener);
            }
        });
        // First load, using whatever text the input holds, which is normally empty.
        initData();
    }

    /**
     * The dialog width is 80% of the screen, capped at 342.4 dp. The confirm callback asks for
     * location permission before the name is validated, so an invalid name is only reported after
     * the permission prompt.
     */
    private void showAddTripName() {
        int maxW = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxWPx = XPopupUtils.dp2px(this, 342.4f);
        popupView = new XPopup.Builder(this)
                .popupWidth(maxW)
                .maxWidth(maxWPx)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm(
                        getString(R.string.editing_point_cloud_info), "", null, getString(R.string.pls_input_map_name),
                        name -> {
                            //定位权限
                            XXPermissions.with(this)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // A partial grant ends the flow silently; only a full
                                            // grant reaches the name check.
                                            if (!all)
                                                return;
                                            addNewLine(name);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // The default denial handling runs first, then the
                                            // app's own dialog explains the refused permissions.
                                            OnPermissionCallback.super.onDenied(permissions, never);
                                            PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this, permissions, never);
                                        }
                                    });
                        }, null, R.layout.xpopup_point_edit_dialog).show();
    }

    /**
     * Accepts names of 1 to 30 characters by String.length(); a 31-character name gets the length
     * toast and the input dialog stays open. On success it closes the input dialog, hides the
     * keyboard and, 200 ms later, shows the intro popup, whose agree button starts the AR
     * capability checks.
     */
    private void addNewLine(String name) {
        if (name == null || name.length() == 0) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_map_name));
        } else if (name.length() > 30) {
            ToastHelper.showCenterToast(getString(R.string.map_name_max_character));
        } else {
            if (popupView != null && popupView.isShow()) {
                popupView.dismiss();
            }
            KeyboardUtils.hideSoftInput(this);
            new Handler().postDelayed(() -> {
                // This local popup shadows the static basePopupView, so setDialogStatusShow and
                // the download code do not see it.
                BasePopupView basePopupView = PopupUtils.showCollectionPoint(this, "");
                TextView tv_refuse = basePopupView.getPopupContentView().findViewById(R.id.tv_refuse);
                TextView tv_agree = basePopupView.getPopupContentView().findViewById(R.id.tv_agree);
                TextView tv_primary_content = basePopupView.getPopupContentView().findViewById(R.id.tv_primary_content);
                tv_primary_content.setText(R.string.point_map_introduce);
                tv_refuse.setOnClickListener(c -> basePopupView.dismiss());
                tv_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        basePopupView.dismiss();
                        // An empty spatialJson means no refresh has succeeded yet, so no scan
                        // intent could be built; the user is asked to refresh.
                        if (StringUtils.isEmpty(spatialJson)) {
                            ToastHelper.showCenterToast(getString(R.string.pls_retry_refresh));
                            return;
                        }
                        TripPointListActivity.this.sparseMapName = name;
                        // Uses the cached capability decision. If the key is present and true, the
                        // preview starts. If it is present and false, the not-supported dialog
                        // shows. If it is absent, the full checkARCore chain runs. Both
                        // startPointCollectionPreview and arIsCanUseDialog write this key.
                        if (MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR")) {
                            if (MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR")) {
                                startPointCollectionPreview();
                            } else {
                                arIsCanUseDialog(TripPointListActivity.this, false);
                            }
                        } else {
                            checkARCore(TripPointListActivity.this);
                        }
                    }
                });
            }, 200);
        }
    }

    /**
     * Records a positive capability result first, so later add or open actions skip the AR checks.
     * After 500 ms it requests camera and storage permissions and, only on a full grant, launches
     * the scan activity with request code 100000. The extra JSON is a fresh JSONObject parsed from
     * spatialJson, with "lang" added and scanInfo.mapName set to sparseMapName.
     */
    private void startPointCollectionPreview() {
        MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", true);
        new Handler().postDelayed(() -> {
            //摄像头及存储权限
            XXPermissions.with(this)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all)
                                return;
                            try {
                                JSONObject jsonObject = new JSONObject(spatialJson);
                                jsonObject.put("lang", LocaleUtils.getLocaleCode());
                                // Throws JSONException when the template has no "scanInfo" object.
                                // The catch below then only prints the stack trace, and no
                                // activity starts.
                                jsonObject.getJSONObject("scanInfo").put("mapName", sparseMapName);
                                Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointActivity.class);
                                intent.putExtra("spatialJson", jsonObject.toString());
                                intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                                // Request code 100000 is the one handled by the first branch of
                                // onActivityResult, which uploads the result.
                                startActivityForResult(intent, 100000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this, permissions, never);
                        }
                    });
        }, 500);
    }


    /**
     * The argument is used only for the history entry; the request reads the current input text.
     * Every caller makes the two equal: onTextSelected sets the text first, and the editor action
     * passes the input's own text. This also hides the history and search button that
     * afterTextChanged showed.
     */
    private void startSearch(String s) {
        // Puts the cursor after the last character of the current text.
        search_input.setSelection(search_input.getText().length());
        search_history_view.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        searchTv.setVisibility(View.GONE);
        search_history_view.addOneSearchHistory(s);
        page = 0;
        RequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
    }

    /**
     * Clearing the text triggers afterTextChanged, which also shows the history. The 300 ms delay
     * before requesting focus and showing the keyboard lets the visibility changes apply first.
     */
    private void enterSearch() {
        inSearching = true;
        search_history_view.setVisibility(View.VISIBLE);
        search_input.setVisibility(View.VISIBLE);
        search_input.setText("");
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                search_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(search_input, 0);
                }
            }
        }, 300);

    }

    /**
     * Resets the search UI and reloads the full list with initData; the text has already been
     * cleared, so the keyword is empty.
     */
    private void outSearch() {
        inSearching = false;
        search_input.clearFocus();
        // setText("") fires afterTextChanged, which shows the history and search button, so the
        // two lines that follow must come after it to hide them again.
        search_input.setText("");
        search_history_view.setVisibility(View.GONE);
        searchTv.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        search.setImageResource(R.drawable.ic_search);
        search.setVisibility(View.VISIBLE);
        // The keyboard is hidden after 300 ms, using the input's window token.
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);
        // The input is empty at this point, so this reloads page 0 without a filter.
        initData();

    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a second Back outside search mode reaches the
        // default handler.
        if (inSearching) {
            outSearch();
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Always restarts at page 0 and filters by the current input text.
     */
    private void initData() {
        page = 0;
        RequestHelper.getInstance().getSpatialMaps(page, size, search_input.getText().toString(), refreshListener);
    }

    /**
     * Handles every page-0 load. It replaces the adapter list, refreshes spatialJson, maxNum and
     * totalNum, and always ends the refresh animation, marking it failed when onError is called.
     */
    private RequestCallback refreshListener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            TripPointBean tripPointBean = new Gson().fromJson(result, TripPointBean.class);
            // Only code 200 counts as success. Any other code shows the server's errorMsg and
            // leaves the list and counters unchanged.
            if (tripPointBean.getCode() == 200) {
                TripPointBean.Result tripPointBeanResult = tripPointBean.getResult();
                spatialJson = tripPointBeanResult.getSpatialJson();
                maxNum = tripPointBeanResult.getMax();
                totalNum = tripPointBeanResult.getTotal();
                // For example, a total of 3 and a max of 10 shows "3/10".
                pointNumTv.setText(totalNum + "/" + maxNum);
                pb.setMax(maxNum);
                pb.setProgress(totalNum);
                List<TripPointBean.Result.MapArray> mapArrays = tripPointBeanResult.getMapArray();
                if (mapArrays.size() > 0) {
                    // Each item gets the shared template, so opening an item later can build a
                    // scan intent from the item alone.
                    for (TripPointBean.Result.MapArray mapArray : mapArrays) {
                        mapArray.setSpatialJson(spatialJson);
                    }
                    // Comparing second to first sorts newest updateDate first. Only page 0 is
                    // sorted; pages added by load-more are appended in server order.
                    mapArrays.sort((first, second) -> second.getUpdateDate().compareTo(first.getUpdateDate()));
                    mAdapter.setList(mapArrays);
                } else {
                    mAdapter.setList(mapArrays);
                    // An empty result still clears the list through setList before the empty
                    // layout is shown.
                    mAdapter.setEmptyView(R.layout.point_empty_layout);
                }
            } else {
                ToastHelper.showCenterToast(tripPointBean.getErrorMsg());
            }
            refreshLayout.finishRefresh();
        }

        @Override
        public void onError(String error, String path, int actionId) {
            refreshLayout.finishRefresh(false);
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    /**
     * Appends the next page to the adapter. It does not touch spatialJson, maxNum or totalNum, so
     * items from later pages get the template stored by the last refresh.
     */
    private RequestCallback loadMoreListener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            LogUtils.e(result);
            TripPointBean tripPointBean = new Gson().fromJson(result, TripPointBean.class);
            if (tripPointBean.getCode() == 200) {
                List<TripPointBean.Result.MapArray> mapArrays = tripPointBean.getResult().getMapArray();
                if (mapArrays.size() > 0) {
                    for (TripPointBean.Result.MapArray mapArray : mapArrays) {
                        mapArray.setSpatialJson(spatialJson);
                    }
                    mAdapter.addData(mapArrays);
                } else {
                    // An empty page only shows a toast. The page counter keeps its incremented
                    // value and the load-more animation still finishes normally.
                    ToastHelper.showCenterToast(getString(R.string.no_more_data));
                }
            } else {
                ToastHelper.showCenterToast(tripPointBean.getErrorMsg());
            }
            refreshLayout.finishLoadMore();
        }

        @Override
        public void onError(String error, String path, int actionId) {
            // Undoes the increment made in onLoadMore, so the failed page is requested again on
            // the next pull.
            page--;
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    /**
     * 判断当前设备是否支持AR true 支持 false 不支持
     */
    public static boolean isSupportAR(String result) {
        // Parses the JSON as CheckTrackResult and reports support unless the camera quality level
        // is exactly "NotSupported". A missing level (null) therefore counts as supported.
        LogUtils.e(result);
        Gson gson = new Gson();
        CheckTrackResult cameraQualityLevelBean = gson.fromJson(result, CheckTrackResult.class);
        return !"NotSupported".equals(cameraQualityLevelBean.getCameraQualityLevel());
    }

    @Override
    public void onTextSelected(String inputContent) {
        if (search_input != null) {
            search_input.post(() -> {
                search_input.setText(inputContent);
                startSearch(inputContent);
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editPointEvent(EditPointEvent editPointEvent) {
        page = 0;
        RequestHelper.getInstance().getSpatialMaps(page, size, "", refreshListener);
    }

    /**
     * 获取阿里云上传凭证后上传图片
     *
     * @param name    名称
     * @param id      地图id
     * @param imgFile 图片文件
     */
    private void getAliSTSAuth(String name, String id, String imgFile) {
        RequestHelper.getInstance().getAliyunStsAuth("https://image.app-host.example", new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {
            }

            @Override
            public void onSuccess(String result, String url, int actionId) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String AccessKeyID = data.optString("AccessKeyID");
                            String AccessKeySecret = data.optString("AccessKeySecret");
                            String SecurityToken = data.optString("SecurityToken");
                            String Expiration = data.optString("Expiration");
                            startUpload(AccessKeyID, AccessKeySecret, SecurityToken, name, id, imgFile);
                        } else {
                            ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                        }
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String path, int actionId) {
                ToastHelper.showCenterToast(getString(R.string.upload_file_fail));
            }

            @Override
            public void onBadNetwork(String url) {
                ToastHelper.showCenterToast(getString(R.string.network_bad));
            }
        });
    }

    /**
     * Attached to every upload request; its onProgress body is empty.
     */
    private OSSProgressCallback<PutObjectRequest> aLiYunUploadProgressListener = new OSSProgressCallback<PutObjectRequest>() {
        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        }
    };

    /**
     * Builds a new OSS client for each upload from the temporary credentials: 15 s connect and
     * socket timeouts, up to 8 concurrent requests and 2 retries. The object key joins the current
     * year, the user id and System.currentTimeMillis(), so two uploads by the same user differ by
     * at least the millisecond. The returned task is kept in the task field so onDestroy can
     * cancel it.
     */
    private void startUpload(String AccessKeyID, String AccessKeySecret, String SecurityToken, String name, String id, String imgFile) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyID, AccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000); // 连接超时
        conf.setSocketTimeout(15000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        String endpoint = "http://oss-cn-shanghai.aliyuncs.com";
        OSSClient oss = new OSSClient(this, endpoint, credentialProvider, conf);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The key has the form AR/spatialmap/<year>/<userId>_<millis>.jpg, the same value that is
        // later saved with the map record.
        String objectKey = "AR/spatialmap/" + year + "/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        String bucket = "app-bucket";
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, imgFile);
        put.setProgressCallback(aLiYunUploadProgressListener);
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.e("/" + objectKey);
                //上传成功后在服务器上保存点云地图信息 objectKey ：AR/spatialmap/year/图片名
                RequestHelper.getInstance().saveSpatialMap(name, id, objectKey, true, spatialmapListener);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Service and client exceptions are logged independently, since either may be
                // null.
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode()
                            + "\n" + "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    LogUtils.e(clientException.getMessage());
                }
                // The failure toast is posted with runOnUiThread so that it is shown on the UI
                // thread.
                runOnUiThread(() -> ToastHelper.showCenterToast(getString(R.string.upload_file_fail)));
            }
        });
    }


    /**
     * Handles the save sent after an upload. It acts only on URLs starting with the map-save path;
     * code 200 reloads page 0 without a keyword, and any other code shows the server's "msg"
     * field.
     */
    private RequestCallback spatialmapListener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            if (url.startsWith("api/mobile/spatialmap/map")) {//点云地图持久化
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        page = 0;
                        RequestHelper.getInstance().getSpatialMaps(page, size, "", refreshListener);
                    } else {
                        ToastHelper.showCenterToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String result, String url, int actionId) {
            // The matching failure branch has an empty body, so a failed save shows nothing.
            if (url.startsWith("api/mobile/spatialmap/map")) {//点云地图持久化
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    @Override
    public void onSuccess(String result, String url, int actionId) {
        // Only delegates to the base implementation.
        super.onSuccess(result, url, actionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops both event handlers from running once the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (task != null) {
            // Cancelling the upload prevents a late completion from calling saveSpatialMap after
            // the screen is gone.
            task.cancel();//取消上传任务
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tripPointEvent(TripPointEvent tripPointEvent) {
        if (MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR")) {
            if (MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR")) {
                String spatialJsonEvent = tripPointEvent.getSpatialJson();
                //定位权限
                XXPermissions.with(this)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all)
                                    return;
                                try {
                                    JSONObject jsonObject = new JSONObject(spatialJsonEvent);
                                    jsonObject.put("lang", LocaleUtils.getLocaleCode());
                                    Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointActivity.class);
                                    intent.putExtra("spatialJson", jsonObject.toString());
                                    intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                    intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                                    startActivityForResult(intent, 100000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(TripPointListActivity.this, permissions, never);
                            }
                        });
            } else {
                arIsCanUseDialog(TripPointListActivity.this, false);
            }
        } else {
            checkARCore(this);
        }
    }

    //返回得到的地图json数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100000) {
            if (resultCode != RESULT_OK) return;

            if (data.getBooleanExtra("isSupportSpatialMap", false)) {
                String result = data.getStringExtra("result");
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String name = jsonObject.optString("Name");
                    String id = jsonObject.optString("ID");
                    // optString returns an empty string for a missing field, so an incomplete
                    // result still reaches getAliSTSAuth, with empty values.
                    String imgFile = jsonObject.optString("Image");
                    //获取阿里云的认证信息
                    getAliSTSAuth(name, id, imgFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                checkARCore(TripPointListActivity.this);
            }
        } else if (requestCode == 10000) {
            if (resultCode != RESULT_OK) return;
            if (data == null) return;
            boolean result = data.getBooleanExtra("result", false);
            String msg = data.getStringExtra("msg");
            // A passed test records ARCore support and starts the preview directly.
            if (result) {//支持，开始采集点云
                MMKV.mmkvWithID("supportARInfo").encode("supportARCore", true);
                startPointCollectionPreview();
            } else {
                // A failed test falls through to the AR Engine check first. Then, only when
                // ArSupportUtils reports a non-empty availability tag, ARCore is marked
                // unsupported and blacklisted locally, and the device's manufacturer and model are
                // reported with that tag.
                checkAREngine(TripPointListActivity.this);
                //识别不了 拉黑
                String arCoreAvailabilityTag = ArSupportUtils.getArCoreAvailabilityTag(this);
                if (!StringUtils.isEmpty(arCoreAvailabilityTag)) {
                    MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
                    MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                    //上传至数据库
                    RequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), arCoreAvailabilityTag, null);

                }
            }
        }
    }


    /**
     * Persists isSuppport as isSupportOtherAR, so later add or open actions reuse the result
     * without probing again; every call in this class passes false. The single-button row's width
     * is min(80% of screen width, 342.4 dp) × 155/292. For example, on a 1080 px wide screen at
     * density 3: maxW 864, cap about 1027, min 864, 864×155/292 = 458 px. The left button
     * dismisses the dialog and clears the static field.
     */
    public void arIsCanUseDialog(Context context, boolean isSuppport) {
        MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", isSuppport);
        String rightStr = getString(isSuppport ? R.string.proceed : R.string.i_got_it);
        basePopupView = PopupUtils.showIconContentSinglePopup(context, (isSuppport ? R.drawable.ar_supported_icon : R.drawable.ar_not_supported_icon), (isSuppport ? getString(R.string.device_can_spatial_maps) :
                getString(R.string.device_not_support_spatial_maps)), rightStr, "");
        TextView tv_left = basePopupView.findViewById(R.id.tv_left);
        TextView tv_right = basePopupView.findViewById(R.id.tv_right);
        // Only the left button stays, so the row is narrowed to the 155/292 ratio computed below.
        tv_right.setVisibility(View.GONE);
        int maxW = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxWPx = XPopupUtils.dp2px(context, 342.4f);
        LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        params.width = Math.min(maxW, maxWPx) * 155 / 292;
        bottomLl.setLayoutParams(params);
        tv_left.setOnClickListener(view -> {
            basePopupView.dismiss();
            basePopupView = null;
        });
    }

    /**
     * Returns the installed ARCore package's versionName, or a fixed text when the package is
     * missing.
     */
    public static String getARCoreVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo("com.google.ar.core", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "ARCore not installed";
        }
    }

    //获取ARCore的版本号
    public static int getARCoreVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo("com.google.ar.core", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }


    ///////////////////////////////////////////////////////////////
    /////////////////////同意点云场景前判断AR功能是否可用////////////////////
    ///////////////////////////////////////////////////////////////

    public void checkMotionTracker(Activity activity) {
        MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
        MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", false);
        boolean isARMotionTrackerInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        if (isARMotionTrackerInBlack) {
            arIsCanUseDialog(activity, false);
        } else {
            String motionTrackerLevel = ArSupportUtils.getMotionTrackerLevel();
            boolean levelNotSupport = "NotSupported".equals(motionTrackerLevel);
            if (!levelNotSupport) {
                startPointCollectionPreview();
            } else {
                arIsCanUseDialog(activity, false);
            }
        }
    }

    /**
     * Second step of the chain; it always records ARCore as unsupported. AR Engine is used only
     * when it is not blacklisted, the ROM is detected as Huawei and AREnginesApk reports the
     * service ready. That case stores supportAREngine=true and starts the preview; every other
     * case drops to checkMotionTracker.
     */
    public void checkAREngine(Activity activity) {
        MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
        boolean isAREngineInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        if (isAREngineInBlack) {//如果拉黑
            checkMotionTracker(activity);
        } else {
            if (RomUtils.isHuawei()) {
                if (AREnginesApk.isAREngineApkReady(activity)) {
                    MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", true);
                    startPointCollectionPreview();
                } else {
                    checkMotionTracker(activity);
                }
            } else {
                checkMotionTracker(activity);
            }
        }
    }

    private boolean isHonorDevice() {
        // Case-insensitive comparison of Build.MANUFACTURER with the literal, so any
        // capitalisation of the manufacturer name matches.
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.equalsIgnoreCase("HONOR");
    }

    /**
     * Head of the capability chain. A blacklisted ARCore skips straight to checkAREngine.
     * Otherwise a loading popup covers a synchronous checkAvailability call, and the availability
     * name is stored under "ARCoreAvailability". The switch then picks the next step: install
     * dialog, version check, scene test, retry, or fallback to AR Engine.
     */
    public void checkARCore(Activity activity) {
        boolean isARCoreInBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        if (isARCoreInBlack) {//如果拉黑
            checkAREngine(activity);
        } else {
            // The loading popup is 24% of the screen width square, with 102.72 dp as the cap for
            // its height.
            int popViewWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
            int popViewHeight = XPopupUtils.dp2px(activity, 102.72f);
            LoadingPopupView loadingPopupView = new XPopup.Builder(activity)
                    .popupWidth(popViewWidth)
                    .maxWidth(popViewHeight)
                    .popupHeight(popViewWidth)
                    .maxHeight(popViewHeight)
                    .shadowBgColor(Color.parseColor("#40000000"))
                    .hasShadowBg(false)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .isRequestFocus(true)
                    .isViewMode(false)
                    .asLoading(null, R.layout.xpopup_loading_dialog);
            // Shown through runOnUiThread and dismissed the same way right after checkAvailability
            // returns. Because the switch may call checkARCore again, each retry builds and shows
            // a new popup.
            activity.runOnUiThread(() -> {
                if (loadingPopupView != null && !loadingPopupView.isShow()) {
                    loadingPopupView.show();
                }
            });
            ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(activity);
            MMKV.mmkvWithID("supportARInfo").encode("ARCoreAvailability", availability.toString());
            LogUtils.e(availability);
            activity.runOnUiThread(loadingPopupView::dismiss);
            switch (availability) {
                case SUPPORTED_NOT_INSTALLED:
                    // On devices where neither RomUtils.isHuawei nor isHonorDevice is true, the
                    // ARCore install dialog is offered; other devices go to checkAREngine instead.
                    if (!RomUtils.isHuawei() && !isHonorDevice()) {
                        installUpdateArDialog(activity, 0, null);
                    } else {
                        checkAREngine(activity);
                    }
                    break;
                case SUPPORTED_APK_TOO_OLD:
                    if (!RomUtils.isHuawei() && !isHonorDevice()) {
                        // Passing false makes downLoadAr compare the installed version with the
                        // server's, rather than download immediately.
                        downLoadAr(activity, 0, false);
                    } else {
                        checkAREngine(activity);
                    }
                    break;
                case SUPPORTED_INSTALLED:
                    // ARCore is present, so its actual tracking is checked by the test scene
                    // before any scan starts.
                    sceneValidate(activity);
                    break;
                case UNKNOWN_CHECKING:
                    // UNKNOWN_CHECKING is transient, so the whole check runs again after 250 ms.
                    // This repeats until a different value comes back.
                    new Handler().postDelayed(() -> checkARCore(activity), 250);
                    break;
                case UNKNOWN_ERROR:
                case UNKNOWN_TIMED_OUT:
                case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                    checkAREngine(activity);
                    break;
                // Any value not listed above does nothing, so the flow stops without a dialog.
                default:
                    break;
            }
        }
    }

    //判断定位权限 和 摄像头权限是否授权
    private void sceneValidate(Activity activity) {
        XXPermissions.with(activity)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all)
                            return;
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent(TripPointListActivity.this, UnityPlayerPointTestActivity.class);
                            intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                            intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                            startActivityForResult(intent, 10000);
                        }, 1000);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        OnPermissionCallback.super.onDenied(permissions, never);
                        PopupUtils.showPermissionRefuseDialog(activity, permissions, never);
                    }
                });
    }

    //获取服务安装
    public void downLoadAr(Activity activity, int whichAr, boolean isNeedDownLoadService) {
        String url = whichAr == 1 ? RequestHelper.baseUrl + "api/mobile/client-versions/AR_ENGINE" : RequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        XUpdate.newBuild(activity)
                .updateUrl(url)
                .updateParser(new IUpdateParser() {
                    @Override
                    public boolean isAsyncParser() {
                        return false;
                    }

                    @Override
                    public UpdateEntity parseJson(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            long code = jsonObject.optLong("versionCode");
                            String apkUrl = jsonObject.optString("apkUrl");
                            if (!isNeedDownLoadService) {
                                long newVersionCode = getARCoreVersionCode(activity);
                                // When the installed version is already at least the server's (for
                                // example installed 120, server 120), an update would not change
                                // anything. ARCore is then blacklisted and reported as "arcore",
                                // and the chain jumps to checkMotionTracker, skipping AR Engine.
                                // For example, installed 100 and server 120 opens the install
                                // dialog with the server's apkUrl.
                                if (newVersionCode >= code) {
                                    MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                                    //上传至数据库
                                    RequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), "arcore", null);
                                    checkMotionTracker(activity);
                                } else {
                                    installUpdateArDialog(activity, 0, apkUrl);
                                }
                            } else {
                                // The cached APK lives in the app's external "resource" directory,
                                // under the file name taken from apkUrl.
                                String downloadPath = activity.getExternalFilesDir("resource").getPath();
                                String cacheFile = downloadPath + "/" + FileUtils.getFileName(apkUrl);
                                if (FileUtils.isFileExists(cacheFile)) {
                                    File file = FileUtils.getFileByPath(cacheFile);
                                    String remoteFileMd5 = jsonObject.optString("apkMd5");
                                    String fileMD5 = Md5Utils.getFileMD5(file);
                                    // A cached file whose MD5 matches the server's apkMd5,
                                    // compared case-insensitively, is installed without
                                    // downloading. A mismatch deletes the file and downloads it
                                    // again.
                                    if (fileMD5.equalsIgnoreCase(remoteFileMd5)) {
                                        //云端文件与本地文件一致，直接安装
                                        AppUtils.installApp(file);
                                    } else {//需要删除文件
                                        FileUtils.delete(cacheFile);
                                        // The dialog switches to its downloading layout on the UI
                                        // thread before postUrl starts the transfer.
                                        activity.runOnUiThread(() -> setDialogStatusShow(activity, 1, whichAr));
                                        postUrl(activity, apkUrl, whichAr);
                                    }
                                } else {
                                    activity.runOnUiThread(() -> setDialogStatusShow(activity, 1, whichAr));
                                    postUrl(activity, apkUrl, whichAr);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Returning null here hands no update entity back to XUpdate.
                        return null;
                    }

                    @Override
                    public void parseJson(String json, IUpdateParseCallback callback) {
                    }
                })
                .update();
    }

    /**
     * whichAr 0 builds the ARCore dialog and 1 the AR Engine dialog; any other value leaves the
     * icon id 0 and the content null. The dialog is stored in the static basePopupView and laid
     * out in its idle state through setDialogStatusShow(…, 0, …).
     */
    public void installUpdateArDialog(Activity activity, int whichAr, String apkUrl) {
        String content = null;
        int ids = 0;
        if (whichAr == 0) {
            ids = R.drawable.ar_core;
            content = getString(R.string.install_arcore_introduce);
        } else if (whichAr == 1) {
            ids = R.drawable.ar_engine;
            content = getString(R.string.install_arengine_introduce);
        }
        basePopupView = PopupUtils.showIconContentSinglePopup(activity, ids, content, getString(R.string.retest), getString(R.string.download_install));
        TextView tv_left = basePopupView.findViewById(R.id.tv_left);
        TextView tv_right = basePopupView.findViewById(R.id.tv_right);
        TextView skipTv = basePopupView.findViewById(R.id.skipTv);
        setDialogStatusShow(activity, 0, whichAr);
        //跳过检测
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip dismisses the dialog and continues the chain with checkAREngine after 250
                // ms.
                new Handler().postDelayed(() -> checkAREngine(activity), 250);
                basePopupView.dismiss();
            }
        });

        // The left button has two roles, chosen by its current text. "Retest" closes the dialog
        // and reruns checkARCore after 250 ms. "Cancel", set by the downloading layout, stops the
        // download and returns the dialog to idle.
        tv_left.setOnClickListener(view -> {
            if (tv_left.getText().equals(getString(R.string.retest))) {
                basePopupView.dismiss();
                new Handler().postDelayed(() -> checkARCore(activity), 250);
            } else if (tv_left.getText().equals(getString(R.string.cancel))) {
                cancelDownload(activity, apkUrl);
                setDialogStatusShow(activity, 0, whichAr);
            }
        });
        tv_right.setOnClickListener(view -> {

            // For ARCore this starts a download through downLoadAr with isNeedDownLoadService
            // true, reusing a cached APK whose MD5 matches. For AR Engine it opens the service's
            // detail page in the Huawei app market.
            if (whichAr == 0) {
                downLoadAr(activity, whichAr, true);
            } else if (whichAr == 1) {
                try {
                    Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                    intent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service");
                    intent.setPackage("com.huawei.appmarket");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (SecurityException e) {
                    checkMotionTracker(activity);
                    LogUtils.e("the target app has no permission of media");
                } catch (ActivityNotFoundException e) {
                    checkMotionTracker(activity);
                    LogUtils.e("the target activity is not found: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Re-lays out the dialog held in the static basePopupView and always resets its progress bar
     * to 0. Status 0 is the idle state and status 1 the downloading state; status 1 is applied
     * only for whichAr 0, so any other combination changes nothing beyond the progress reset.
     */
    public void setDialogStatusShow(Activity activity, int downLoadStatus, int whichAr) {
        int maxW = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxWPx = XPopupUtils.dp2px(activity, 342.4f);
        // maxWPxIv and maxWPxIvL are 70% of the screen-based width and of the dp cap, and the
        // smaller one scales the divider's top margin.
        int maxWPxIv = (int) (maxW * 0.7);
        int maxWPxIvL = (int) (maxWPx * 0.7);
        TextView contentTv = basePopupView.findViewById(R.id.tv_content);
        TextView tv_left = basePopupView.findViewById(R.id.tv_left);
        TextView tv_right = basePopupView.findViewById(R.id.tv_right);
        TextView skipTv = basePopupView.findViewById(R.id.skipTv);
        ProgressBar progressBar = basePopupView.findViewById(R.id.progressBar);
        View lineView = basePopupView.findViewById(R.id.view);
        LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        progressBar.setProgress(0);
        if (downLoadStatus == 0) {//未下载
            // Idle layout: for example, with a 864 px width limit, the button row is 864×240/292 =
            // 710 px. The divider margin is 604×16/205 = 47 px, where 604 is 70% of 864 truncated.
            params.width = Math.min(maxW, maxWPx) * 240 / 292;
            bottomLl.setLayoutParams(params);
            lineParams.topMargin = Math.min(maxWPxIv, maxWPxIvL) * 16 / 205;
            lineView.setLayoutParams(lineParams);
            contentTv.setText(getDialogContent(downLoadStatus, whichAr));
            tv_left.setText(R.string.retest);
            skipTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tv_left.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        } else if (downLoadStatus == 1) {//下载中
            if (whichAr == 0) {
                // Downloading layout: the same 864 px limit gives a 458 px row and a 604×48/205 =
                // 141 px margin. The left button becomes Cancel, the right button and Skip are
                // hidden, and the progress bar appears.
                params.width = Math.min(maxW, maxWPx) * 155 / 292;
                bottomLl.setLayoutParams(params);
                lineParams.topMargin = Math.min(maxWPxIv, maxWPxIvL) * 48 / 205;
                lineView.setLayoutParams(lineParams);
                contentTv.setText(getDialogContent(downLoadStatus, whichAr));
                tv_left.setText(R.string.cancel);
                skipTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the install text for status 0 or the downloading text for status 1, chosen by
     * whichAr. Any other status or whichAr returns null.
     */
    private String getDialogContent(int downLoadStatus, int whichAr) {
        String str = null;
        if (downLoadStatus == 0) {
            if (whichAr == 0) {
                str = getString(R.string.install_arcore_introduce);
            } else if (whichAr == 1) {
                str = getString(R.string.install_arengine_introduce);
            }
        } else if (downLoadStatus == 1) {
            if (whichAr == 0) {
                str = getString(R.string.downloading_arcore);
            } else if (whichAr == 1) {
                str = getString(R.string.downloading_arengine);
            }
        }
        return str;
    }


    //取消下载
    public void cancelDownload(Activity activity, String apkUrl) {
        String downloadPath = activity.getExternalFilesDir("resource").getPath();
        String cacheFile = downloadPath + "/" + FileUtils.getFileName(apkUrl);
        if (FileUtils.isFileExists(cacheFile)) {
            FileUtils.delete(cacheFile);
        }
        Call call = DownloadManager3.getInstance().getCall();
        if (call != null)
            call.cancel();
        if (executorService != null) {
            executorService = null;
        }
    }

    //post请求下载ar服务
    public void postUrl(Activity activity, String apkUrl, int whichAr) {
        String downloadPath = activity.getExternalFilesDir("resource").getPath();
        if (FileUtils.createOrExistsDir(downloadPath)) {//仅创建文件夹
            String fileName = FileUtils.getFileName(apkUrl);
            executorService = ThreadUtils.getIoPool();
            executorService.execute(() -> DownloadManager3.getInstance().download(apkUrl, downloadPath, fileName, new DownloadManager3.DownloadCallback() {
                @Override
                public void onDownloading(int progress) {
                    LogUtils.e(String.valueOf(progress));
                    activity.runOnUiThread(() -> {
                        //更新下载进度
                        ProgressBar progressBar = basePopupView.findViewById(R.id.progressBar);
                        progressBar.setProgress(progress);
                    });
                }

                @Override
                public void onDownloadSuccess(File file) {
                    //安装
                    AppUtils.installApp(file);
                    activity.runOnUiThread(() -> {
                        setDialogStatusShow(activity, 0, whichAr);
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    LogUtils.e(e.getMessage());
                    cancelDownload(activity, apkUrl);
                    activity.runOnUiThread(() -> {
                        setDialogStatusShow(activity, 0, whichAr);
                    });
                }
            }));
        } else {
            // If the directory cannot be created, no download starts: a toast shows and the dialog
            // returns to idle.
            ToastUtils.showShort(getString(R.string.failed_create_folder));
            activity.runOnUiThread(() -> {
                setDialogStatusShow(activity, 0, whichAr);
            });
        }
    }
}
