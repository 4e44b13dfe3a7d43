/*
 * Shows the stored material libraries from DBManager in a list, newest creation date first, and
 * lets the user filter them by title. A search mode, tracked by inSearching, swaps the back and
 * search icons and shows the history view and the search button: enterSearch starts it when the
 * input gains focus, and outSearch ends it and reloads the full list. A query can come from the
 * search button, the keyboard search action or a tapped history entry; each one records the term
 * and replaces the adapter list with DBManager's title query. The activity is registered with
 * EventBus from onCreate to onDestroy, and each MaterialLibraryEvent ends search mode and reloads
 * the list.
 */
package cn.com.elnetor.app.mftg.spotdetector;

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
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.SearchHistoryView;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MaterialLibraryEvent;

/**
 * The history view reports tapped entries back through onTextSelected.
 */
public class CollectionLibraryListActivity extends BaseActivity implements SearchHistoryView.OnTextSelectedListener {
    private RecyclerView my_trip_rec;
    private CollectionLibraryAdapter mAdapter;
    private ImageView back, search;
    private EditText search_input;
    private SearchHistoryView search_history_view;
    private TextView searchTv;

    /**
     * True from enterSearch until outSearch; onBackPressed reads it to leave search mode instead
     * of closing the screen.
     */
    private boolean inSearching;
    /**
     * Holds the last full load from the database; search results go straight to the adapter and
     * leave this list unchanged.
     */
    private List<CollectionLibraryBean> collectionLibraryBeanList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_library_list_layout);
        ImmersionBar.with(this).statusBarDarkFont(true).barColor(R.color.white).init();
        // Paired with the unregister in onDestroy, so events reach this screen for its whole life.
        EventBus.getDefault().register(this);
        search_history_view = findViewById(R.id.search_history_view);
        search_history_view.setVisibility(View.GONE);
        search_history_view.setOnTextSelectedListener(this);
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        searchTv = findViewById(R.id.searchTv);
        search_input = findViewById(R.id.search_input);
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus enters search mode; losing focus does nothing, because
                // leaving goes through the back button or the clear icon.
                if (v instanceof EditText && hasFocus) {
                    enterSearch();
                }
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input only shows a toast and runs no query.
                if (!StringUtils.isEmpty(search_input.getText().toString())) {
                    String input = search_input.getText().toString();
                    startSearch(input);
                } else {
                    ToastHelper.showCenterToast(getString(R.string.search_empty));
                }


            }
        });

        // After text is typed, this icon shows the cancel image and is enabled, so a click clears
        // the input and leaves search mode.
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

                // Only the search action runs a query, with the text as typed; returning true
                // consumes every editor action, whatever its id.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = v.getText().toString();
                    startSearch(input);
                }
                return true;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every change, including the setText calls made in code, so any edit puts
                // the bar into its search look; the clear icon is enabled only while there is
                // text.
                if (!StringUtils.isEmpty(editable.toString())) {
                    search.setImageResource(R.drawable.ic_search_cancel);
                    search.setClickable(true);
                    search.setEnabled(true);
                } else {
                    search.setImageResource(R.drawable.ic_search);
                    search.setClickable(false);
                    search.setEnabled(false);
                }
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
                // The next screen rejects a new name that matches one of these titles; they come
                // from whatever the adapter shows now, which is the filtered result while a search
                // is displayed.
                Intent intent = new Intent(CollectionLibraryListActivity.this, CollectionLibraryModeSelectionActivity.class);
                List<CollectionLibraryBean> data = mAdapter.getData();
                List<String> titleArray = new ArrayList<>();
                for (CollectionLibraryBean collectionLibraryBean : data) {
                    titleArray.add(collectionLibraryBean.getTitle());
                }
                // The cast holds because titleArray was created as an ArrayList.
                intent.putStringArrayListExtra("titleArray", (ArrayList<String>) titleArray);
                startActivity(intent);
            }
        });

        my_trip_rec = findViewById(R.id.my_trip_rec);
        my_trip_rec.setHasFixedSize(true);
        my_trip_rec.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CollectionLibraryAdapter(this);
        mAdapter.setAnimationEnable(true);
        // The adapter shows this layout whenever its list is empty.
        mAdapter.setEmptyView(R.layout.collection_library_empty_layout);
        my_trip_rec.setAdapter(mAdapter);
        setData();

    }

    private void enterSearch() {
        inSearching = true;
        search_history_view.setVisibility(View.VISIBLE);
        search_input.setVisibility(View.VISIBLE);
        search_input.setText("");
        // Focus and the keyboard wait 300 ms on the input's message queue, after the visibility
        // changes have been posted.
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

    private void outSearch() {
        inSearching = false;
        search_input.clearFocus();
        // Clearing the text fires afterTextChanged, which shows the history view, the search
        // button and the search back icon again, so the lines below must come after it to hide
        // them.
        search_input.setText("");
        search_history_view.setVisibility(View.GONE);
        searchTv.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        search.setImageResource(R.drawable.ic_search);
        search.setVisibility(View.VISIBLE);
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);

        // Leaving search always reloads the full, sorted list from the database.
        setData();
    }

    /**
     * Loads every library; a non-empty result is sorted and handed to the adapter, and an empty
     * one only sets the empty layout.
     */
    private void setData() {
        collectionLibraryBeanList = DBManager.getInsatance().getAllMaterialLibrary();
        if (collectionLibraryBeanList.size()>0){
            // Comparing second to first gives descending order, so a library created later comes
            // before an older one.
            collectionLibraryBeanList.sort((first, second) -> second.getCreateDate().compareTo(first.getCreateDate()));
            mAdapter.setList(collectionLibraryBeanList);
        }else {
            mAdapter.setEmptyView(R.layout.collection_library_empty_layout);
        }

    }

    /**
     * Moves the cursor to the end of the text, hides the history, stores the term, and shows the
     * query result; inSearching stays true, so back still returns to the full list.
     */
    private void startSearch(String input) {
        search_input.setSelection(search_input.getText().length());
        search_history_view.setVisibility(View.GONE);
        back.setImageResource(R.drawable.ic_back_black);
        searchTv.setVisibility(View.GONE);
        search_history_view.addOneSearchHistory(input);
        List<CollectionLibraryBean> collectionLibraryBeanListCopy = DBManager.getInsatance().queryByTitleWithSort(input);
        mAdapter.setList(collectionLibraryBeanListCopy);
    }

    /**
     * 素材库变更后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editPointEvent(MaterialLibraryEvent editPointEvent) {
        // outSearch already reloads through setData; the reload below also handles the empty case,
        // where an empty list is set so no old rows remain.
        outSearch();
        collectionLibraryBeanList = DBManager.getInsatance().getAllMaterialLibrary();
        if (collectionLibraryBeanList.size() > 0) {
            collectionLibraryBeanList.sort((first, second) -> second.getCreateDate().compareTo(first.getCreateDate()));
            mAdapter.setList(collectionLibraryBeanList);
        } else {
            mAdapter.setList(new ArrayList<>());
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back only leaves search mode; otherwise the activity closes as usual.
        if (inSearching) {
            outSearch();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the current rows without reading the database again.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextSelected(String t) {
        if (search_input != null) {
            // Posting runs the search on the input's message queue; setText triggers
            // afterTextChanged, which shows the history, and startSearch then hides it again.
            search_input.post(() -> {
                search_input.setText(t);
                startSearch(t);
            });
        }
    }
}
