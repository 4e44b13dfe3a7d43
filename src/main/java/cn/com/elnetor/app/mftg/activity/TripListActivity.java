/*
 * Shows the user's joined trips, stored locally under the type "MY_JOINED", and routes a tapped
 * trip to the screen that fits its state. Data comes from the local database through initData on
 * every resume, and is fetched from the network only when the database has none. A search mode
 * swaps the sort bar for a history view and queries the database by keyword. One RecyclerView
 * serves as both the sort panel and the filter panel, switched by isSortMode. Opening a trip runs
 * a chain of requests: a detail request, an AR support check, permissions, then calls whose
 * responses all go to tripCallback, which picks a branch by API path. That chain shares
 * selectedTrip, myTeamInfo and the BundleStore singleton between its steps.
 */
package cn.com.elnetor.app.mftg.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.mainfrag.adapter.TripRecyclerViewAdapter;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SearchHistoryView;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.reboyndView.ReboundRecylerView;
import cn.com.elnetor.app.mftg.view.reboyndView.listener.OnDataRequestListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

import listener.TripSelectListener;

import com.lxj.xpopup.XPopup;
import com.blankj.utilcode.util.AppUtils;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * The rebound list calls back through OnDataRequestListener, trip taps arrive through
 * onTripSelect, and picks from the search history view arrive through onTextSelected.
 */
public class TripListActivity extends BaseActivity implements OnDataRequestListener, TripSelectListener, SearchHistoryView.OnTextSelectedListener{

    /**
     * Created only after trace permissions are granted and then reused, so it stays null until
     * then; dismissLoadingDialog checks for that.
     */
    private TraceLoadingDialog loadingDialog;

    private TextView sortTextView;
    private TextView filterTextView;
    private RecyclerView sortRecycler;
    private SortFilterAdapter sortFilterAdapter;
    /**
     * Chooses which string array the shared sortRecycler shows: sort entries when true, filter
     * entries when false. The adapter reads it on every count, text and bind call, so every change
     * must be followed by notifyDataSetChanged.
     */
    private boolean isSortMode;
    /**
     * Both labels start as the first entry of their array. Rows are marked selected by comparing
     * their text with these, and a tap on the already selected text skips re-sorting and
     * re-filtering.
     */
    private String selectedSortItem;
    private String selectedFilterItem;

    private ReboundRecylerView trip_list_view;
    private TripRecyclerViewAdapter tripAdapter;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView searchTextView;
    private EditText searchInput;
    private SearchHistoryView searchHistoryView;
    private LinearLayout sortLayer;
    // 是否在搜索框中编辑搜索关键词
    private boolean isInSearch;
    /**
     * Set from the simpleTripDetail response and read by the team and summary responses that
     * follow, so those branches depend on the detail step having run first in the same chain.
     */
    private TripBean selectedTrip;
    /**
     * Filled from the teams response. The summary branches read it, so they assume the team step
     * ran earlier in the same chain.
     */
    private TeamInfoBean myTeamInfo;

    /**
     * Built once with isDestroyOnDismiss(false), so the same popup can be shown and dismissed for
     * each trip detail request.
     */
    private LoadingPopupView loadingPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);
        // Must be registered before any CheckARIsSupportEvent can arrive, and is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
        // Called before any trip can be tapped, because onTripSelect uses loadingPopup without a
        // null check.
        initLoadingPopup();
        trip_list_view = findViewById(R.id.trip_list);
        tripAdapter = new TripRecyclerViewAdapter(this);
        trip_list_view.setAdapter(tripAdapter);
        trip_list_view.setOnDataRequestListener(this);
        sortRecycler = findViewById(R.id.sort_recycle);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this));
        sortFilterAdapter = new SortFilterAdapter();
        sortRecycler.setAdapter(sortFilterAdapter);
        sortTextView = findViewById(R.id.sort);
        filterTextView = findViewById(R.id.filter);
        // The adapter compares item text with these to place the check mark, so they must match
        // array entries exactly.
        selectedSortItem = getResources().getStringArray(R.array.trip_sort_item)[0];
        selectedFilterItem = getResources().getStringArray(R.array.trip_filter_item)[0];
        // There are three cases. If the panel is hidden, it opens in sort mode. If it is open in
        // sort mode, it closes. If it is open in filter mode, it switches to sort mode without
        // closing. The filter label is greyed in every case.
        sortTextView.setOnClickListener(v -> {
            filterTextView.setTextColor(Color.parseColor("#758BA6"));
            if (sortRecycler.getVisibility() == View.GONE) {
                isSortMode = true;
                sortTextView.setTextColor(Color.parseColor("#0345F7"));

                sortRecycler.setVisibility(View.VISIBLE);
                // The item count and texts depend on isSortMode, so the whole list must rebind
                // after the flag flips.
                sortFilterAdapter.notifyDataSetChanged();
            } else {
                if(isSortMode){
                    sortTextView.setTextColor(Color.parseColor("#758BA6"));
                    sortRecycler.setVisibility(View.GONE);
                }else{
                    isSortMode = true;
                    sortTextView.setTextColor(Color.parseColor("#0345F7"));
                    sortFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Mirrors the sort tab. If the panel is hidden, it opens in filter mode. If it is open in
        // sort mode, it switches to filter mode. If it is open in filter mode, it closes. The sort
        // label is greyed each time.
        filterTextView.setOnClickListener(v -> {
            sortTextView.setTextColor(Color.parseColor("#758BA6"));

            if (sortRecycler.getVisibility() == View.GONE) {
                isSortMode = false;
                filterTextView.setTextColor(Color.parseColor("#0345F7"));

                sortRecycler.setVisibility(View.VISIBLE);
                sortFilterAdapter.notifyDataSetChanged();
            } else {
                if (isSortMode) {
                    isSortMode = false;
                    filterTextView.setTextColor(Color.parseColor("#0345F7"));

                    sortFilterAdapter.notifyDataSetChanged();
                } else {
                    filterTextView.setTextColor(Color.parseColor("#758BA6"));

                    sortRecycler.setVisibility(View.GONE);
                }
            }
        });

        sortLayer = findViewById(R.id.sort_layer);

        searchHistoryView = findViewById(R.id.search_history_view);
        // Starts outside search mode: history hidden and sort bar shown. afterTextChanged and
        // startSearch change these two together afterwards.
        searchHistoryView.setVisibility(View.GONE);
        sortLayer.setVisibility(View.VISIBLE);
        searchHistoryView.setOnTextSelectedListener(this);

        backButton = findViewById(R.id.back);
        searchButton = findViewById(R.id.search);
        searchTextView = findViewById(R.id.searchTv);
        searchInput = findViewById(R.id.search_input);
        RelativeLayout rlRoot = findViewById(R.id.toolbarroot);
        // Gaining focus enters search mode. Losing focus does nothing; leaving search happens only
        // through outSearch.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                        enterSearch();
                    }

                }
            }
        });
        // The search label refuses input that StringUtils.isEmpty reports as empty and shows a
        // toast, so no query runs.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(searchInput.getText().toString())){
                    startSearch(searchInput.getText().toString());
                }else{
                    ToastHelper.showCenterToast(getString(R.string.search_empty));

                }
            }
        });
        // Clears the text, then leaves search. afterTextChanged enables this button only while the
        // input holds text, so it acts as a cancel control.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                outSearch();
            }
        });
        // Unlike the search label, the keyboard's search action calls startSearch without an empty
        // check. It returns true for every action id, so the editor action is always consumed.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = v.getText().toString();
                    startSearch(keywords);
                }
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every text change, including the setText("") calls in enterSearch and
            // outSearch. Each change shows the history view and hides the sort bar, so callers
            // that want the sort bar back must hide the history after changing the text.
            @Override
            public void afterTextChanged(Editable s) {
                // The cancel icon and an enabled button appear only while there is text. Emptying
                // the text restores the plain search icon and disables the button.
                if (!StringUtils.isEmpty(s.toString())) {
                    searchButton.setImageResource(R.drawable.ic_search_cancel);
                    searchButton.setClickable(true);
                    searchButton.setEnabled(true);
                } else {
                    searchButton.setImageResource(R.drawable.ic_search);
                    searchButton.setClickable(false);
                    searchButton.setEnabled(false);
                }
                searchHistoryView.setVisibility(View.VISIBLE);
                sortLayer.setVisibility(View.GONE);
                backButton.setImageResource(R.drawable.out_search_iv);
                searchTextView.setVisibility(View.VISIBLE);
            }
        });
        // Sends the back arrow through onBackPressed, so in search mode it leaves search instead
        // of closing the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * setText runs first, which triggers afterTextChanged and shows the history. startSearch then
     * hides the history again, so this order leaves the results visible.
     */
    private void searchWithText(String string) {
        searchInput.setText(string);
        startSearch(string);
    }

    private void initLoadingPopup() {
        // The popup width is 24% of the screen width, truncated: a 1080 px screen gives 259 px.
        // The height is fixed at 102.72 dp converted to pixels.
        int loadingWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int iconWidth = XPopupUtils.dp2px(this, 102.72F);
        // The popup cannot be dismissed by back press or by an outside touch, so only the dismiss
        // calls in onTripSelect's callback close it.
        loadingPopup = new XPopup.Builder(this)
                .maxWidth(loadingWidth)
                .maxHeight(iconWidth)
                .popupWidth(loadingWidth)
                .popupHeight(iconWidth)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(false)
                .hasShadowBg(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(false)
                .enableDrag(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    /**
     * If a filter other than the "all status" label is active, the adapter goes back to tab 0 and
     * the filter label is reset, so the search runs over every status.
     */
    private void enterSearch() {
        isInSearch = true;
        if (!selectedFilterItem.equals(getString(R.string.all_status))) {
            tripAdapter.showTab(0);
            filterTextView.setText(R.string.all_status);
        }
        searchHistoryView.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        // Clearing the text fires afterTextChanged, which hides the sort bar and shows the
        // history.
        searchInput.setText("");
        // Focus and the soft keyboard are requested 300 ms later, on the input's message queue,
        // not right away.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 300);
        // 使回弹动画失效
        trip_list_view.setDisableRebound(true);
    }

    /**
     * Turns rebound back on, which enterSearch and non-default filters turn off. A null or empty
     * database result calls onResetDataRequest, which fetches from the network.
     */
    private void initData() {
        trip_list_view.setDisableRebound(false);
        List<TripBean> data = DBManager.getInsatance().getAllTripByType("MY_JOINED");
        if (data != null && data.size() > 0) {
            tripAdapter.resetData(data);
        } else {
            onResetDataRequest();
        }
    }

    /**
     * The text is cleared before the history view is hidden. The watcher fired by setText would
     * otherwise show the history again.
     */
    private void outSearch() {
        isInSearch = false;
        searchInput.clearFocus();
        searchInput.setText("");

        searchHistoryView.setVisibility(View.GONE);
        sortLayer.setVisibility(View.VISIBLE);
        searchTextView.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_back_black);
        searchButton.setImageResource(R.drawable.ic_search);
        searchButton.setVisibility(View.VISIBLE);
        // The keyboard is hidden 300 ms later, matching the delay enterSearch uses to show it.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);

        // Restores the full local list that the search results replaced.
        initData();
    }

    /**
     * Moves the cursor to the end of the input, then filters local "MY_JOINED" trips by keyword.
     * The network is not used here.
     */
    private void startSearch(String searchString) {
        searchInput.setSelection(searchInput.getText().length());
        List<TripBean> data = DBManager.getInsatance().queryTripsByTypeAndKeyWord("MY_JOINED", searchString);
        tripAdapter.resetData(data);
        searchHistoryView.setVisibility(View.GONE);
        sortLayer.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_back_black);
        searchTextView.setVisibility(View.GONE);

        //保存搜历史记录
        searchHistoryView.addOneSearchHistory(searchString);
    }

    @Override
    public void onResetDataRequest() {
        DBManager.getInsatance().deleteAllLocalTrip("MY_JOINED");
        RequestHelper.getInstance().getAllUserTrips(false, this);
    }

    @Override
    public void onRequestMoreDataRequest(int idx, int pagesize) {

    }

    @Override
    public void onDataFinished(boolean hasMoreData) {
        trip_list_view.setHasMoreData(hasMoreData);
    }

    @Override
    public void onSuccess(String data, String path, int requestCode) {
        super.onSuccess(data, path, requestCode);
        List<TripBean> dataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            int size = jsonArray.length();
            // The index is page times page size plus position: page 2 with page size 10 gives
            // index 23 for element 3.
            int rawIdx = tripAdapter.getPage();
            int pagesize = tripAdapter.getPagesize();
            for (int i = 0; i < size; i++) {
                JSONObject tripJson = jsonArray.optJSONObject(i);
                TripBean trip = TasktourApplication.getGson().fromJson(tripJson.toString(), TripBean.class);
                // 设置index值
                trip.setIndex(rawIdx * pagesize + i);
                trip.setLocalType("MY_JOINED");
                // Uses TripBean's equals against the adapter's current list, so a trip already
                // shown is neither shown again nor saved again.
                if (!tripAdapter.getDataList().contains(trip)) {
                    // This check is case-sensitive, while onTripSelect compares "OTA" ignoring
                    // case.
                    if (!"OTA".equals(trip.getAttribute())) {
                        dataList.add(trip);
                    }
                }
            }
            // Replaces the adapter content with the filtered list and saves exactly that list, so
            // the screen and the database stay in step.
            tripAdapter.resetData(dataList);
            DBManager.getInsatance().saveTrips(dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Raw-typed adapter for the shared sort/filter panel. Its count and texts are read fresh from
     * resources on each call, based on isSortMode, so it holds no list of its own.
     */
    private class SortFilterAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (isSortMode) {
                return getResources().getStringArray(R.array.trip_sort_item).length;
            } else {
                return getResources().getStringArray(R.array.trip_filter_item).length;
            }
        }

        /**
         * The click listener captures position at bind time, which is why the lint warning is
         * suppressed. Every selection calls notifyDataSetChanged, so all rows are rebound and the
         * captured positions stay current.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                @SuppressLint("RecyclerView") int position) {
            ViewHolder holdder = (ViewHolder) holder;
            final String itemText = getItemText(position);
            holdder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isSortMode) {
                        // Re-sorts only when a different entry is picked. The array index goes to
                        // sortByDate. The panel closes even when the current entry is tapped
                        // again.
                        if (!itemText.equals(selectedSortItem)) {
                            selectedSortItem = itemText;
                            tripAdapter.sortByDate(position);
                            sortTextView.setText(selectedSortItem);
                            notifyDataSetChanged();
                        }
                        sortRecycler.setVisibility(View.GONE);
                    } else {
                        if (!itemText.equals(selectedFilterItem)) {
                            selectedFilterItem = itemText;
                            // The first filter entry, the default, keeps pull-to-refresh rebound.
                            // Any other entry disables it while the adapter shows that tab, whose
                            // number equals the array index.
                            if (position == 0) {
                                trip_list_view.setDisableRebound(false);
                            } else {
                                trip_list_view.setDisableRebound(true);
                            }
                            tripAdapter.showTab(position);
                            filterTextView.setText(selectedFilterItem);
                            notifyDataSetChanged();
                        }
                        sortRecycler.setVisibility(View.GONE);
                    }
                }
            });
            holdder.titleText.setText(itemText);
            // The check mark goes on the row whose text equals the current selection for the
            // active mode.
            if ((isSortMode && itemText.equals(selectedSortItem)) || (!isSortMode
                    && itemText.equals(selectedFilterItem))) {
                holdder.selectIcon.setVisibility(View.VISIBLE);
                holdder.titleText.setTextColor(Color.parseColor("#FF10193A"));
            } else {
                holdder.selectIcon.setVisibility(View.GONE);
                holdder.titleText.setTextColor(Color.parseColor("#FF10193A"));
            }
            // The last row hides its divider.
            if (position == getItemCount() - 1) {
                holdder.divider.setVisibility(View.GONE);
            } else {
                holdder.divider.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trip_sort_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The array is picked by isSortMode, so the position must be below the length that
         * getItemCount returned for the same mode.
         */
        public String getItemText(int position) {
            if (isSortMode) {
                return getResources().getStringArray(R.array.trip_sort_item)[position];
            } else {
                return getResources().getStringArray(R.array.trip_filter_item)[position];
            }
        }

    }

    /**
     * Caches the row views of trip_sort_item so binding doesn't have to look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View itemLayout;

        final ImageView selectIcon;

        final TextView titleText;

        final View divider;

        public ViewHolder(View view) {
            super(view);
            itemLayout = view;
            selectIcon = view.findViewById(R.id.select_state);
            titleText = view.findViewById(R.id.title);
            divider = view.findViewById(R.id.line);
        }

        @Override
        @NonNull
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public void onBackPressed() {
        if(isInSearch){
            outSearch();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onTripSelect(TripBean trip) {
        if ("OTA".equalsIgnoreCase(trip.getAttribute())) {
            ToastHelper.showCenterToast(getString(R.string.trip_not_supported));
        } else {
            RequestHelper.getInstance()
                    .getTripDetailByCode(String.valueOf(trip.getId()), new RequestCallback() {
                        @Override
                        public void onRequest(String url, boolean started, boolean silent) {
                            if (!loadingPopup.isShow()) {
                                loadingPopup.show();
                            }
                        }

                        @Override
                        public void onSuccess(String result, String path, int actionId) {
                            // The popup is dismissed through runOnUiThread on success, error and
                            // bad network alike, before any other handling.
                            runOnUiThread(() -> loadingPopup.dismiss());
                            TripBean tripBean = TasktourApplication.getGson()
                                    .fromJson(result, TripBean.class);
                            // Trips on the basic platform that cannot be entered stop here with a
                            // toast.
                            if (TripBean.PLATFORM_BASIC.equals(tripBean.getPlatform()) && !tripBean
                                    .isCanIntoBase()) {
                                ToastHelper.showCenterToast(getString(R.string.base_trip_not_be));
                                return;
                            }
                            // A true result means checkArSupport has taken over, either by showing
                            // an unsupported result or by starting a device check, so opening the
                            // trip stops here. The value 2 is passed on as the origin flag.
                            if (checkArSupport(tripBean, 2)) {
                                return;
                            }
                            // Stored before branching, so both the trace path and the event detail
                            // path see the loaded trip in BundleStore.
                            BundleStore.getInstance().setTrip(tripBean);
                            if ("TRACE".equalsIgnoreCase(tripBean.getAttribute())) {
                                // TRACE trips need audio, both location permissions and storage
                                // access before the chain in requestTripInfo starts.
                                XXPermissions.with(TripListActivity.this)
                                        .permission(Manifest.permission.RECORD_AUDIO)
                                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request(new OnPermissionCallback() {

                                            @Override
                                            public void onDenied(List<String> permissions,
                                                    boolean doNotAskAgain) {
                                                OnPermissionCallback.super
                                                        .onDenied(permissions, doNotAskAgain);
                                                // On denial, the permission refusal dialog is shown
                                                // with the denied list, and the trip is not opened.
                                                PopupUtils.showPermissionRefuseDialog(
                                                        TripListActivity.this, permissions,
                                                        doNotAskAgain);
                                            }

                                            @Override
                                            public void onGranted(
                                                    @NonNull List<String> permissions,
                                                    boolean all) {
                                                //必须同时拥有上面权限才能进入
                                                if (!all) {
                                                    return;
                                                }
                                                // The dialog is created once, shown if not already
                                                // showing and made non-cancelable. It stays up until
                                                // some tripCallback branch calls
                                                // dismissLoadingDialog.
                                                if (loadingDialog == null) {
                                                    loadingDialog = new TraceLoadingDialog(
                                                            TripListActivity.this);
                                                }
                                                if (!loadingDialog.isShowing()) {
                                                    loadingDialog.show();
                                                }
                                                loadingDialog.setCancelable(false);
                                                loadingDialog.setCanceledOnTouchOutside(false);
                                                requestTripInfo(tripBean);
                                            }
                                        });

                            } else {
                                // Non-trace trips clear currentTrip and open the event detail
                                // screen by trip id.
                                BundleStore.getInstance().currentTrip = null;
                                EventDetailAty.start2(TripListActivity.this,
                                        String.valueOf(tripBean.getId()));
                            }
                        }

                        @Override
                        public void onError(String error, String path, int actionId) {
                            runOnUiThread(() -> loadingPopup.dismiss());
                            ToastHelper.showCenterToast(getString(R.string.request_data_failed));
                        }

                        @Override
                        public void onBadNetwork(String url) {
                            runOnUiThread(() -> loadingPopup.dismiss());
                        }
                    });

        }

    }

    /**
     * Starts the request chain. Every step that passes tripCallback reports back to it, where the
     * response path picks the next step.
     */
    private void requestTripInfo(TripBean trip) {
        RequestHelper.getInstance()
                .getTripDetailFrom(String.valueOf(trip.getId()), "app", tripCallback);
    }

    /**
     * One shared callback drives the whole chain. The simpleTripDetail response leads to the teams
     * request when the user has a team. The teams response leads to a summary request or a screen.
     * The trace summary response opens the game-over screen. Routing depends only on the path
     * prefix of each response.
     */
    private RequestCallback tripCallback = new RequestCallback() {
        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String data, String api, int requestId) {
            // If the detail parses to null, the chain stops and the dialog is dismissed.
            if (api.startsWith("api/mobile/trips/simpleTripDetail")) {
                selectedTrip = TasktourApplication.getGson().fromJson(data, TripBean.class);
                if (selectedTrip == null) {
                    dismissLoadingDialog();
                    return;
                }
                // With a team id above 0, the team is fetched. Otherwise the detail screen for the
                // trace type opens right away, with the raw detail JSON as "data".
                if (selectedTrip.getMyTeamId() > 0) {
                    RequestHelper.getInstance().getMyTeam(selectedTrip, tripCallback);
                } else {
                    Intent intent = new Intent();
                    if (selectedTrip.getTraceType() == 0) {
                        intent.setClass(TripListActivity.this, TraceDetailActivity.class);
                    } else if (selectedTrip.getTraceType() == 1) {
                        intent.setClass(TripListActivity.this, GrabTraceDetailActivity.class);
                    }
                    //测试 正式
                    intent.putExtra("mCreatedType", selectedTrip.isBeforeTripTest() ? 1 : 0);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    dismissLoadingDialog();
                }
            } else if (api.startsWith("api/mobile/teams")) {
                // If the team parses to null, the chain stops. Otherwise mCreatedType is taken
                // from the team's test flag rather than from the trip.
                myTeamInfo = TasktourApplication.getGson().fromJson(data, TeamInfoBean.class);
                if (myTeamInfo == null) {
                    dismissLoadingDialog();
                    return;
                }
                //测试 正式
                int mCreatedType = myTeamInfo.isTest() ? 1 : 0;
                if (selectedTrip.getMyTeamId() <= 0) { // 未加入该队伍
                    Intent intent = new Intent();
                    if (selectedTrip.getTraceType() == 0) {
                        intent.setClass(TripListActivity.this, TraceDetailActivity.class);
                    } else if (selectedTrip.getTraceType() == 1) {
                        intent.setClass(TripListActivity.this, GrabTraceDetailActivity.class);
                    }
                    //测试 正式
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    dismissLoadingDialog();
                } else {
                    // 更新一下游戏名称
                    try {
                        // Any exception while renaming the stored trip is printed and ignored, so
                        // navigation goes on.
                        DBManager.getInsatance().updateTripName(selectedTrip, selectedTrip.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 非测试队伍时标记为正式
                    if (mCreatedType == 0) {
                        BundleStore.getInstance().isFormal = true;
                    } else {
                        BundleStore.getInstance().isFormal = false;
                    }
                    // 此处设置BundleStore中的Trip属性
                    BundleStore.getInstance().currentTrip = selectedTrip;

                    if (selectedTrip.getTraceType() == 0) {
                        // For trace type 0, a finished trip asks for the team summary through
                        // tripCallback, whose summary branch then opens GameOverActivity.
                        if (selectedTrip.getFinish()) { // 任务阶段结束，进入结果界面
                            RequestHelper.getInstance()
                                    .getTraceTeamTripSummary(selectedTrip, myTeamInfo, 0,
                                            tripCallback);
                        } else {
                            // The SPUtils "TRACE_COMMAND" lookup is keyed by trip id and user id
                            // joined with "_", e.g. trip 42 and user 7 give "42_7". When it yields
                            // false the user goes to the group list first; otherwise straight to
                            // the trace screen.
                            if (!SPUtils.getInstance("TRACE_COMMAND")
                                    .getBoolean(selectedTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                // When the stored flag is false, this summary request uses its own
                                // callback. Code 0 opens the group list with the summary's myType
                                // as "traceStyle" and the trip serialized to JSON. Any other code
                                // only dismisses the dialog.
                                RequestHelper.getInstance()
                                        .getTraceTeamTripSummary(selectedTrip, myTeamInfo, 0,
                                                new RequestCallback() {
                                                    @Override
                                                    public void onRequest(String url, boolean isRequesting,
                                                            boolean isHitCache) {
                                                    }

                                                    @Override
                                                    public void onSuccess(String result, String path, int actionId) {
                                                        TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);
                                                        if (traceTeamTripSummary.getCode() == 0) {
                                                            TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                                                            int traceStyle = data.getMyType();
                                                            Intent mIntent = new Intent();
                                                            if (selectedTrip.getTraceType() == 1) {
                                                                mIntent.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                                            } else if (selectedTrip.getTraceType() == 0) {
                                                                mIntent.setClass(TripListActivity.this, GroupListActivity.class);
                                                            }
                                                            mIntent.putExtra("tripId", selectedTrip.getId());
                                                            mIntent.putExtra("traceStyle", traceStyle);
                                                            mIntent.putExtra("mCreatedType", mCreatedType);
                                                            mIntent.putExtra("data", new Gson().toJson(selectedTrip));
                                                            startActivity(mIntent);
                                                        }
                                                        dismissLoadingDialog();
                                                    }

                                                    @Override
                                                    public void onError(String error, String path, int actionId) {
                                                        dismissLoadingDialog();
                                                    }

                                                    @Override
                                                    public void onBadNetwork(String url) {
                                                        dismissLoadingDialog();
                                                    }
                                                });
                            } else {
                                // When the flag is true, the trip and team are put into
                                // BundleStore under the same keys they are given as intent extras,
                                // and the trace screen opens with the trip's map style.
                                BundleStore.getInstance().put("bundle.trip", selectedTrip);
                                BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                                Intent intent = new Intent();
                                if (selectedTrip.getTraceType() == 0) {
                                    intent.setClass(TripListActivity.this, TraceActivity.class);
                                } else if (selectedTrip.getTraceType() == 1) {
                                    intent.setClass(TripListActivity.this, GrabTraceActivity.class);
                                }
                                //测试 正式
                                intent.putExtra("mCreatedType", mCreatedType);
                                intent.putExtra("bundle.trip", selectedTrip);
                                intent.putExtra("bundle.my.team", myTeamInfo);
                                intent.putExtra("mapStyle", selectedTrip.getMapStyle());
                                startActivity(intent);
                                dismissLoadingDialog();
                            }
                        }
                    } else if (selectedTrip.getTraceType() == 1) {
                        // For trace type 1, the fugitive summary is always requested, finished or
                        // not, through an inline callback instead of tripCallback.
                        RequestHelper.getInstance().getFugitiveTeamTripSummary(selectedTrip,
                                myTeamInfo, 0, new RequestCallback() {
                            @Override
                            public void onRequest(String url, boolean isRequesting,
                                    boolean isHitCache) {
                            }

                            @Override
                            public void onSuccess(String result, String path, int actionId) {
                                LogUtils.e(result);
                                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);
                                if (traceTeamTripSummary.getCode() == 0) {
                                    TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                                    int traceStyle = data.getMyType();
                                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();
                                    // A finished trip opens GrabGameOverActivity with the
                                    // summary's myType as "traceType", whatever the fugitive list
                                    // holds.
                                    if (selectedTrip.getFinish()) {
                                        BundleStore.getInstance().put("bundle.trip", selectedTrip);
                                        BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                                        int mCreatedType = myTeamInfo.isTest() ? 1 : 0;
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(TripListActivity.this, GrabGameOverActivity.class);
                                        mIntent.putExtra("traceType", traceStyle);
                                        mIntent.putExtra("mCreatedType", mCreatedType);
                                        startActivity(mIntent);
                                        dismissLoadingDialog();
                                    } else {
                                        // For traceStyle 1, the current user's own entry is found
                                        // in the fugitive list. If there is no matching entry, or
                                        // the list is empty, no screen opens and only the dialog
                                        // at the end of this branch is dismissed.
                                        if (traceStyle == 1) {
                                            if (fugitives != null && fugitives.size() > 0) {
                                                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitives) {
                                                    if (fugitive.getUserId() == UserInfoBean.getMyInfo().getId()) {
                                                        // 状态为0或1的逃亡者可继续进入游戏，否则进入结束界面
                                                        if (fugitive.getStatus() == 0 || fugitive.getStatus() == 1) {
                                                            // The same per-trip, per-user flag as the
                                                            // trace-type-0 path. False sends the user to the
                                                            // group list and returns.
                                                            if (!SPUtils.getInstance("TRACE_COMMAND")
                                                                    .getBoolean(selectedTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                                                Intent mIntent = new Intent();
                                                                mIntent.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                                                mIntent.putExtra("tripId", selectedTrip.getId());
                                                                mIntent.putExtra("traceStyle", traceStyle);
                                                                mIntent.putExtra("mCreatedType", mCreatedType);
                                                                mIntent.putExtra("data", new Gson().toJson(selectedTrip));
                                                                startActivity(mIntent);
                                                                dismissLoadingDialog();
                                                                return;
                                                            }
                                                            BundleStore.getInstance().put("bundle.trip", selectedTrip);
                                                            BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                                                            Intent mIntent = new Intent();
                                                            mIntent.setClass(TripListActivity.this, GrabTraceActivity.class);
                                                            mIntent.putExtra("mCreatedType", mCreatedType);
                                                            mIntent.putExtra("bundle.trip", selectedTrip);
                                                            mIntent.putExtra("bundle.my.team", myTeamInfo);
                                                            mIntent.putExtra("mapStyle", selectedTrip.getMapStyle());
                                                            startActivity(mIntent);
                                                            dismissLoadingDialog();
                                                        } else {
                                                            BundleStore.getInstance().put("bundle.trip", selectedTrip);
                                                            BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                                                            int mCreatedType = myTeamInfo.isTest() ? 1 : 0;
                                                            Intent mIntent = new Intent();
                                                            mIntent.setClass(TripListActivity.this, GrabGameOverActivity.class);
                                                            mIntent.putExtra("traceType", traceStyle);
                                                            mIntent.putExtra("mCreatedType", mCreatedType);
                                                            startActivity(mIntent);
                                                        }
                                                        // Stops after the user's own entry; other fugitives
                                                        // are not examined.
                                                        break;
                                                    }
                                                }
                                            }
                                            // Runs even after the branches above have dismissed
                                            // the dialog. dismissLoadingDialog checks isShowing,
                                            // so a second call does nothing.
                                            dismissLoadingDialog();
                                        } else if (traceStyle == 2) {
                                            // For traceStyle 2, the flag is checked first. Only
                                            // when it is true must at least one fugitive exist to
                                            // enter the trace screen; with none, a toast is shown.
                                            if (!SPUtils.getInstance("TRACE_COMMAND")
                                                    .getBoolean(selectedTrip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                                Intent mIntent = new Intent();
                                                mIntent.setClass(TripListActivity.this, GrabGroupListActivity.class);
                                                mIntent.putExtra("tripId", selectedTrip.getId());
                                                mIntent.putExtra("traceStyle", traceStyle);
                                                mIntent.putExtra("mCreatedType", mCreatedType);
                                                mIntent.putExtra("data", new Gson().toJson(selectedTrip));
                                                startActivity(mIntent);
                                                dismissLoadingDialog();
                                                return;
                                            }
                                            if (fugitives != null && fugitives.size() > 0) {
                                                BundleStore.getInstance().put("bundle.trip", selectedTrip);
                                                BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                                                Intent mIntent = new Intent();
                                                mIntent.setClass(TripListActivity.this, GrabTraceActivity.class);
                                                mIntent.putExtra("mCreatedType", mCreatedType);
                                                mIntent.putExtra("bundle.trip", selectedTrip);
                                                mIntent.putExtra("bundle.my.team", myTeamInfo);
                                                mIntent.putExtra("mapStyle", selectedTrip.getMapStyle());
                                                startActivity(mIntent);
                                            } else {
                                                XToastUtil.showTraceTextToast(TripListActivity.this, getString(R.string.no_escapeesin_trip));
                                            }
                                            dismissLoadingDialog();
                                        }
                                    }
                                } else {
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void onError(String error, String path, int actionId) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onBadNetwork(String url) {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            } else if (api.startsWith("api/mobile/trace-team-trip-summary") || api.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
                BundleStore.getInstance().put("bundle.trip", selectedTrip);
                BundleStore.getInstance().put("bundle.my.team", myTeamInfo);
                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(data, TraceTeamTripSummary.class);
                if (traceTeamTripSummary.getCode() == 0) {
                    TraceTeamTripSummary.DataBean data1 = traceTeamTripSummary.getData();
                    int mType = data1.getMyType();
                    int mCreatedType = myTeamInfo.isTest() ? 1 : 0;
                    // The intent starts with GameOverActivity. setClass switches it to
                    // GrabGameOverActivity when the trace type is 1.
                    Intent gameOverIntent = new Intent(TripListActivity.this, GameOverActivity.class);
                    if (selectedTrip.getTraceType() == 0) {
                        gameOverIntent.setClass(TripListActivity.this, GameOverActivity.class);
                    } else if (selectedTrip.getTraceType() == 1) {
                        gameOverIntent.setClass(TripListActivity.this, GrabGameOverActivity.class);
                    }
                    gameOverIntent.putExtra("traceType", mType);
                    gameOverIntent.putExtra("mCreatedType", mCreatedType);
                    startActivity(gameOverIntent);
                }
                dismissLoadingDialog();
            }
        }

        @Override
        public void onError(String error, String path, int actionId) {
            dismissLoadingDialog();
        }

        @Override
        public void onBadNetwork(String path) {
            dismissLoadingDialog();
        }
    };

    /**
     * Null-safe because the dialog exists only after trace permissions were granted at least once.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onTextSelected(final String text) {
        if (searchInput != null) {
            searchInput.post(() -> searchWithText(text));
        }
    }

    /**
     * Returns false only when the trip has none of the four AR task kinds, or when a cached
     * support record matches this device and says the needed kind is supported. Every other path
     * shows a result or starts a check and returns true, so the caller stops.
     */
    private boolean checkArSupport(TripBean trip, int from) {
        if (trip.getIsHasMegaTask() || trip.getIsHasPlaneTask() || trip.getIsHasSpatialTask() || trip.isHasMotionTask()) {
            // When all three blacklist flags are set, the device is reported unsupported at once,
            // without any check.
            boolean arCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
            boolean arEngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
            boolean arMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
            if (arCoreBlack && arEngineBlack && arMotionTrackerBlack) {
                ArSupportUtils.showArSupportResult(TripListActivity.this, false, from, trip);
                return true;
            }
            if ((trip.getIsHasMegaTask() || trip.getIsHasPlaneTask())
                    && Build.VERSION.SDK_INT < 26) {    //Android 8.0/API 26 以上才支持
                ArSupportUtils.showArSupportResult(TripListActivity.this, false, from, trip);
                return true;
            }
            // If an "isSupportAR" key exists, the whole store is wiped. The "supportARInfo" string
            // read below is then gone too, and a fresh check follows.
            if (MMKV.mmkvWithID("supportARInfo").contains("isSupportAR")) {
                MMKV.mmkvWithID("supportARInfo").clearAll();
            }

            boolean isHasSpecialARTask = true;
            MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", isHasSpecialARTask);
            String supportARInfo = MMKV.mmkvWithID("supportARInfo").decodeString("supportARInfo");
            // The cached record is compared, ignoring case, with a fingerprint built from the SDK
            // version name, ROM version, app version code and the version code of the
            // com.google.ar.core package, joined by "_", as in "a_b_c_d". A mismatch wipes the
            // store and falls through to a fresh check.
            if (!StringUtils.isEmpty(supportARInfo)) {
                String szVer = DeviceUtils.getSDKVersionName();
                String androidSdkVer = RomUtils.getRomInfo().getVersion();
                String androidVer = String.valueOf(AppUtils.getAppVersionCode());
                String arCoreVer = String.valueOf(AppUtils.getAppVersionCode("com.google.ar.core"));
                String deviceAppInfo = szVer + "_" + androidSdkVer + "_" + androidVer + "_" + arCoreVer;
                if (deviceAppInfo.equalsIgnoreCase(supportARInfo)) {
                    boolean needShowArSupportResult;
                    boolean supportMegaAR = MMKV.mmkvWithID("supportARInfo").contains("isSupportMegaAR");
                    boolean supportOtherAR = MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR");
                    // Mega tasks read isSupportMegaAR; every other AR task reads isSupportOtherAR.
                    // If the key is missing, a fresh check starts.
                    if (trip.getIsHasMegaTask()) {
                        if (!supportMegaAR) {
                            ArSupportUtils.checkArCore(TripListActivity.this, from, trip);
                            return true;
                        }
                        needShowArSupportResult = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportMegaAR");
                    } else {
                        if (!supportOtherAR) {
                            ArSupportUtils.checkArCore(TripListActivity.this, from, trip);
                            return true;
                        }
                        needShowArSupportResult = MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
                    }
                    // needShowArSupportResult holds the cached support flag. True makes the method
                    // return false, so the trip opens. False shows the unsupported result and
                    // returns true.
                    if (!needShowArSupportResult) {
                        ArSupportUtils.showArSupportResult(TripListActivity.this, false, from, trip);
                    }
                    return !needShowArSupportResult;
                } else {
                    MMKV.mmkvWithID("supportARInfo").clearAll();
                }
            }
            // No usable cache: checkArCore starts and the method returns true. The outcome comes
            // back later as a CheckARIsSupportEvent or an activity result.
            ArSupportUtils.checkArCore(TripListActivity.this, from, trip);
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkARIsSupportEvent(CheckARIsSupportEvent arIsSupportEvent) {
        int from = arIsSupportEvent.getFlag();
        if (from == 3) {
            TripBean trip = arIsSupportEvent.getTripBean();
            if (trip != null) {
                onTripSelect(trip);
            }
        } else if (from == 4) {
            TripBean trip = arIsSupportEvent.getTripBean();
            if (trip == null) {
                ToastHelper.showCenterToast(getString(R.string.trip_data_empty));
                return;
            }
            Intent arIntent = new Intent(TripListActivity.this, UnityPlayerTestActivity.class);
            arIntent.putExtra("assetInfo", trip.getArMegaScanInfo());
            arIntent.putExtra("isHasMegaTask", trip.getIsHasMegaTask());
            arIntent.putExtra("isHasPlaneTask", trip.getIsHasPlaneTask());
            arIntent.putExtra("isHasSpatialTask", trip.getIsHasSpatialTask());
            arIntent.putExtra("isHasMotionTask", trip.isHasMotionTask());
            arIntent.putExtra("from", arIsSupportEvent.getFrom());
            arIntent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
            arIntent.putExtra("SERVER_URL", RequestHelper.baseUrl);
            arIntent.putExtra("checkTrip", trip);
            // The result comes back in onActivityResult under request code 10000, together with
            // the trip echoed as "checkTrip".
            startActivityForResult(arIntent, 10000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            boolean result = data.getBooleanExtra("result", false);
            String msg = data.getStringExtra("msg");
            int from = data.getIntExtra("from", -1);
            TripBean trip = data.getParcelableExtra("checkTrip");
            if (result) {
                // A passed test records supportARCore as true and shows a positive result for the
                // returned trip and origin flag.
                MMKV.mmkvWithID("supportARInfo").encode("supportARCore", true);
                ArSupportUtils.showArSupportResult(TripListActivity.this, true, from, trip);
            } else {
                ArSupportUtils.checkArEngine(TripListActivity.this, from, trip);
                String arCoreAvailabilityTag = ArSupportUtils.getArCoreAvailabilityTag(TripListActivity.this);
                // When an availability tag is present, ARCore is recorded as unsupported and
                // blacklisted. Manufacturer and model, joined by a space, are reported with the
                // tag, and the request passes no callback.
                if (!StringUtils.isEmpty(arCoreAvailabilityTag)) {
                    MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
                    MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                    String deviceInfo = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel();
                    RequestHelper.getInstance().getBlacklist(deviceInfo, arCoreAvailabilityTag, null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
