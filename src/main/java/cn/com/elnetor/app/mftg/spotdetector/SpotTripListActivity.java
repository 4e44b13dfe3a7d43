/*
 * Shows a paged list of spot trips and lets the user search it and create new trips.
 * RequestHelper.getTripModels fetches pages of 10, filtered by the search box text. Refresh,
 * search and leaving search reset page to 0 and use refreshListener, which replaces the list;
 * load-more bumps page and uses loadMoreListener, which appends. Creating a trip runs in this
 * order: addSpotTrip picks a platform style, showAddTripName asks for a name, location permissions
 * are checked, and addNewLine saves it. After the save, the first page is fetched again to put the
 * new trip on top, and SpotDetectorActivity opens. The callbacks and the adapter are kept in step
 * through spotTripBeanList.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SearchHistoryView;
import cn.com.elnetor.app.mftg.view.XpopupBottomNewLineDialog;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Implements SearchHistoryView.OnTextSelectedListener so that tapping a history entry runs that
 * search through onTextSelected.
 */
public class SpotTripListActivity extends BaseActivity implements SearchHistoryView.OnTextSelectedListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView my_trip_rec;

    private SpotTripRecyclerViewAdapter mAdapter;
    /**
     * Zero-based page index sent to getTripModels. It is reset to 0 on refresh or search, raised
     * before each load-more, and lowered again when a load-more ends in onError or a parse
     * failure, so the next attempt asks for the same page.
     */
    private int page = 0;
    private SearchHistoryView search_history_view;
    private ImageView back, search;
    private TextView searchTv;
    private EditText search_input;
    /**
     * Set by enterSearch and cleared by outSearch; onBackPressed reads it to decide whether back
     * leaves search mode or leaves the screen.
     */
    private boolean inSearching;

    /**
     * Copy of what the adapter shows. It is created in initData, which onCreate calls before any
     * list request is answered.
     */
    private List<SpotTripBean> spotTripBeanList;
    /**
     * Blocks a second save while one is running. It is set before addNewLine and cleared when
     * validation fails, when the save fails, or after the editor is opened.
     */
    private boolean isSavingSpotTripModel;
    /**
     * The name-input popup from showAddTripName. It is built with autoDismiss(false), so only the
     * save-success path closes it.
     */
    private BasePopupView popupView;

    /**
     * Starts a fresh list and asks for page 0 with whatever is in the search box; outSearch clears
     * the box first, so from there this loads the unfiltered list.
     */
    private void initData() {
        spotTripBeanList = new ArrayList<>();
        page = 0;
        RequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_spot_trip_list_layout);

        //沉浸式
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();


        search_history_view = findViewById(R.id.search_history_view);
        // Search history stays hidden until the input gains focus or its text changes.
        search_history_view.setVisibility(View.GONE);
        search_history_view.setOnTextSelectedListener(this);

        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        searchTv = findViewById(R.id.searchTv);
        search_input = findViewById(R.id.search_input);

        // Gaining focus enters search mode; losing focus does nothing, and search mode ends only
        // through outSearch.
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                        enterSearch();
                    }
                }
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button rejects an empty query with a toast, while the keyboard search
                // action below does not check for empty text.
                if (!StringUtils.isEmpty(search_input.getText().toString())) {
                    startSearch(search_input.getText().toString());
                } else {
                    ToastHelper.showCenterToast(getString(R.string.search_empty));
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which shows the history and the search
                // button; outSearch then hides them again, so this order must stay.
                search_input.setText("");
                outSearch();
            }
        });

        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH starts a search; returning true consumes every editor
                // action, including ones that do nothing.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String searchContent = v.getText().toString();
                        startSearch(searchContent);
                        break;
                    case EditorInfo.IME_NULL:
                        break;
                    default:
                        break;
                }


                return true;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is enabled only while there is text, so tapping it on an empty
                // box does nothing.
                if (!StringUtils.isEmpty(editable.toString())) {

                    search.setImageResource(R.drawable.ic_search_cancel);
                    search.setClickable(true);
                    search.setEnabled(true);
                } else {

                    search.setImageResource(R.drawable.ic_search);
                    search.setClickable(false);
                    search.setEnabled(false);
                }
                // Runs on every text change, including programmatic setText calls, so callers that
                // want the history hidden must hide it after changing the text.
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
                addSpotTrip();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        my_trip_rec = findViewById(R.id.my_trip_rec);
        // setHasFixedSize only tells RecyclerView that content changes don't resize the view
        // itself.
        my_trip_rec.setHasFixedSize(true);
        my_trip_rec.setLayoutManager(new LinearLayoutManager(SpotTripListActivity.this));
        mAdapter = new SpotTripRecyclerViewAdapter(SpotTripListActivity.this);
        mAdapter.setAnimationEnable(true);
        my_trip_rec.setAdapter(mAdapter);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh goes back to the first page and reuses refreshListener, so the
                // list is replaced rather than appended.
                page = 0;
                //获取trip列表数据
                RequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request so the callback doesn't need to know which
                // page it asked for; loadMoreListener lowers it again on failure.
                page++;
                RequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), loadMoreListener);

            }
        });

        //获取trip列表数据
        initData();

    }

    /**
     * Expects a JSON array of SpotTripBean objects and replaces the whole list with it. The error
     * callbacks only end the refresh.
     */
    private RequestCallback refreshListener = new RequestCallback() {
        @Override
        public void onSuccess(String result, String path, int actionId) {
            try {

                LogUtils.e(result);

                spotTripBeanList.clear();
                JSONArray array = new JSONArray(result);
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is turned back into a JSON string and parsed again by
                    // Gson into a SpotTripBean.
                    SpotTripBean bean = gson.fromJson(String.valueOf(array.get(i)), SpotTripBean.class);
                    spotTripBeanList.add(bean);
                }
                mAdapter.setList(spotTripBeanList);
                refreshLayout.finishRefresh();

            } catch (JSONException e) {
                e.printStackTrace();
                mAdapter.setList(spotTripBeanList);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onBadNetwork(String path) {
            refreshLayout.finishRefresh(false);
        }

        @Override
        public void onError(String error, String path, int actionId) {
            refreshLayout.finishRefresh(false);
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }
    };
    private RequestCallback loadMoreListener = new RequestCallback() {
        @Override
        public void onSuccess(String result, String path, int actionId) {
            try {
                LogUtils.e(result);
                JSONArray array = new JSONArray(result);
                // An empty array means there are no more pages: a toast is shown and the page
                // index is not lowered, so the next pull asks for the page after it.
                if (array.length() != 0) {
                    Gson gson = new Gson();
                    List<SpotTripBean> spotTripBeanList = new LinkedList<>();
                    for (int i = 0; i < array.length(); i++) {
                        SpotTripBean bean = gson.fromJson(String.valueOf(array.get(i)), SpotTripBean.class);
                        spotTripBeanList.add(bean);
                    }
                    // The adapter and the field get the same entries in the same order, so they
                    // stay in step.
                    mAdapter.addData(spotTripBeanList);
                    SpotTripListActivity.this.spotTripBeanList.addAll(spotTripBeanList);
                } else {
                    ToastHelper.showCenterToast(getString(R.string.no_more_data));
                }

                refreshLayout.finishLoadMore();
            } catch (JSONException e) {
                e.printStackTrace();
                // Undoes the page++ from onLoadMore so a retry asks for the same page.
                page--;
                refreshLayout.finishLoadMore(false);
            }
        }

        @Override
        public void onBadNetwork(String path) {
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onError(String error, String path, int actionId) {
            // Same rollback as the parse-failure case; onBadNetwork only ends the load without
            // changing the page.
            page--;
            refreshLayout.finishLoadMore(false);
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }
    };

    /**
     * Only passes on to BaseActivity; this activity's own list requests use the separate callbacks
     * above.
     */
    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);


    }

    @Override
    public void onBackPressed() {
        //处于搜索中
        if (inSearching) {
            // While searching, back leaves search mode and reloads the full list instead of
            // closing the activity.
            outSearch();
        } else {
            super.onBackPressed();
        }
    }

    //进入搜索页面
    private void enterSearch() {
        // The flag is set first so that a back press during the keyboard delay still leaves search
        // mode.
        inSearching = true;
        search_history_view.setVisibility(View.VISIBLE);
        search_input.setVisibility(View.VISIBLE);
        // Clearing the text also runs the TextWatcher, which switches the back icon to its
        // leave-search form and shows the search button.
        search_input.setText("");
        //延迟弹出软键盘
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms later. It focuses the input again and shows the soft keyboard,
                // skipping that step if no InputMethodManager is returned.
                search_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(search_input, 0);
                }

            }
        }, 300);
    }


    private void startSearch(String searchContent) {

        // Moves the cursor to the end of the current text.
        search_input.setSelection(search_input.getText().length());

        search_history_view.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        searchTv.setVisibility(View.GONE);


        // searchContent is used only for the history entry; the request below reads the input box,
        // so callers must put the query text in the box first, as onTextSelected does.
        search_history_view.addOneSearchHistory(searchContent);
        page = 0;
        // Page 0 with refreshListener replaces the whole list with the search results.
        RequestHelper.getInstance().getTripModels(page, 10, search_input.getText().toString(), refreshListener);
    }

    //退出搜索，重新获取数据
    private void outSearch() {
        // Cleared first so that the focus and text changes below don't leave the screen still
        // marked as searching.
        inSearching = false;
        search_input.clearFocus();
        // setText triggers afterTextChanged, which makes the history and search button visible
        // again; the following lines undo that, so they must come after it.
        search_input.setText("");
        search_history_view.setVisibility(View.GONE);
        searchTv.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        search.setImageResource(R.drawable.ic_search);
        search.setVisibility(View.VISIBLE);
        //延迟收起软键盘
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(search_input.getWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }
        }, 300);

        // The box is empty by now, so the reload asks for the first unfiltered page.
        initData();
    }


    @Override
    public void onTextSelected(String content) {

        // Guards against a selection arriving before onCreate has bound the input view.
        if (null != search_input) {
            // Posted to the view's queue so the text is set and the search started after the
            // current event; the text goes in before startSearch because the query reads the box.
            search_input.post(() -> {
                search_input.setText(content);
                startSearch(content);
            });
        }
    }


    private void addSpotTrip() {
        // Each of the three dialog options maps to one TripBean platform constant, which becomes
        // the tripStyle for the new trip.
        XpopupBottomNewLineDialog newLineDialog = new XpopupBottomNewLineDialog(SpotTripListActivity.this, new XpopupBottomNewLineDialog.OnTipClickListener() {
            @Override
            public void onTraceClick() {
                showAddTripName(TripBean.PLATFORM_TRACE);
            }

            @Override
            public void onTreasureClick() {
                showAddTripName(TripBean.PLATFORM_TRES);
            }

            @Override
            public void onProfessionalClick() {
                showAddTripName(TripBean.PLATFORM_PROF);
            }
        });
        new XPopup.Builder(SpotTripListActivity.this)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(newLineDialog)
                .show();

    }

    /**
     * Takes element 0 of the unfiltered first page and puts it at the top of both the list and the
     * adapter, whatever the current search text. If the array is empty, array.get(0) throws a
     * JSONException that is only logged.
     */
    private RequestCallback addTripListener = new RequestCallback() {
        @Override
        public void onSuccess(String result, String path, int actionId) {

            try {
                LogUtils.e(result);

                JSONArray array = new JSONArray(result);
                Gson gson = new Gson();
                SpotTripBean bean = gson.fromJson(String.valueOf(array.get(0)), SpotTripBean.class);
                spotTripBeanList.add(0, bean);
                mAdapter.addData(0, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBadNetwork(String path) {

        }

        @Override
        public void onError(String error, String path, int actionId) {

        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }
    };

    /**
     * Trip names must be 1 to 30 characters; for example, a 31-character name shows the max-length
     * toast and saves nothing. Each rejection clears isSavingSpotTripModel so the user can try
     * again.
     */
    private void addNewLine(String trackName, int tripStyle) {
        if (trackName == null || trackName.length() == 0) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_trip_name));
            isSavingSpotTripModel = false;

        } else if (trackName.length() > 30) {
            ToastHelper.showCenterToast(getString(R.string.trip_name_max_character));
            isSavingSpotTripModel = false;

        } else {
            RequestHelper.getInstance().saveNewTripModel(trackName, tripStyle, new RequestCallback() {
                @Override
                public void onSuccess(String res, String path, int actionId) {
                    try {

                        // The popup closes only here, so after a validation failure or a failed
                        // save it stays open with the typed name.
                        if (popupView != null && popupView.isShow()) {
                            popupView.dismiss();
                        }
                        //主动请求trip list
                        RequestHelper.getInstance().getTripModels(0, 10, "", addTripListener);

                        JSONObject obj = new JSONObject(res);
                        // optInt gives 0 when the response has no numeric id, and that 0 is still
                        // passed on as tripId.
                        int tripId = obj.optInt("id");
                        //跳到线路编辑页面
                        Intent intent = new Intent(SpotTripListActivity.this, SpotDetectorActivity.class);

                        intent.putExtra("tripId", tripId);
                        intent.putExtra("lineStyle", "new-built");
                        intent.putExtra("tripStyle", tripStyle);
                        intent.putExtra("share_to_eaccount", "");
                        intent.putExtra("tripName", trackName);
                        // mapStyle is 3 only when tripStyle is 4; every other style gets 1.
                        intent.putExtra("mapStyle", tripStyle == 4 ? 3 : 1);
                        intent.putExtra("mapImage", "");
                        intent.putExtra("showPoi", false);
                        intent.putExtra("textOverLayer", false);
                        intent.putExtra("ossUrl", "");

                        SpotTripListActivity.this.startActivity(intent);
                        // The success path releases the saving flag here.
                        isSavingSpotTripModel = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSavingSpotTripModel = false;
                    }
                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onError(String error, String path, int actionId) {
                    // A server error frees the flag so the user can press confirm again.
                    isSavingSpotTripModel = false;
                }

                @Override
                public void onRequest(String url, boolean started, boolean silent) {

                }
            });
        }
    }

    /**
     * Builds the name-input popup for the chosen tripStyle; the typed text goes through the
     * location permission check before it reaches addNewLine.
     */
    private void showAddTripName(int tripStyle) {
        // 80% of ScreenUtils.getScreenWidth(); for example, 1080 gives 864.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        // Converts 342.4 dp to pixels for this screen; this value is what is passed to maxWidth.
        int height = XPopupUtils.dp2px(SpotTripListActivity.this, 342.4f);
        // autoDismiss(false) keeps the popup open after confirm, so a rejected name can be
        // corrected in place.
        popupView = new XPopup.Builder(SpotTripListActivity.this)
                .popupWidth(width).maxWidth(height)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm(getString(R.string.add_trip_title), "",
                        null, getString(R.string.add_trip_input_name),
                        (text) -> {
                            //权限请求
                            XXPermissions.with(SpotTripListActivity.this)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // If only some of the permissions are granted, nothing
                                            // is saved and nothing is shown.
                                            if (!all) {
                                                return;
                                            }

                                            // Repeated confirms while a save is in flight are
                                            // ignored; the flag is set before addNewLine so its
                                            // own checks can clear it.
                                            if (!SpotTripListActivity.this.isSavingSpotTripModel) {

                                                SpotTripListActivity.this.isSavingSpotTripModel = true;

                                                addNewLine(text, tripStyle);
                                            }

                                        }


                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            OnPermissionCallback.super.onDenied(permissions, never);
                                            // Shows a dialog explaining the refusal; the never
                                            // flag is passed along so the dialog can tell the two
                                            // kinds of denial apart.
                                            PopupUtils.showPermissionRefuseDialog(SpotTripListActivity.this, permissions, never);
                                        }
                                    });


                        }
                        , null, R.layout.xpopup_common_edit_dialog)
                .show();

    }

}
