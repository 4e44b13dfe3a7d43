/*
 * Shows a vertical list and, when a downward scroll reaches the bottom, asks its PageableAdapter
 * for more data once. The loading flag blocks further requests until setHasMoreData is called, so
 * the caller must call it after every page, passing false once nothing is left. The request
 * listener reaches the adapter whichever of setAdapter and setOnDataRequestListener is called
 * first.
 */
package cn.com.elnetor.app.mftg.view.reboyndView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.view.reboyndView.adapter.PageableAdapter;
import cn.com.elnetor.app.mftg.view.reboyndView.listener.OnDataRequestListener;

/**
 * Vertical list of a PageableAdapter that asks for the next page when scrolled to the end.
 * Over-scroll rebound is on unless disabled.
 */
public class ReboundRecylerView extends RecyclerView {

    private OnDataRequestListener dataRequestListener;
    private boolean hasMoreData = true;
    private boolean loading;
    private boolean disableRebound;

    public ReboundRecylerView(@NonNull Context context) {
        this(context, null);
    }

    public ReboundRecylerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to scrolling down; canScrollVertically(1) returning false
                // means the last row is fully in view.
                if (dy > 0 && !canScrollVertically(1)) {
                    requestMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PageableAdapter && dataRequestListener != null) {
            ((PageableAdapter<?, ?>) adapter).setOnDataRequestListener(dataRequestListener);
        }
    }

    public void setOnDataRequestListener(OnDataRequestListener listener) {
        this.dataRequestListener = listener;
        if (getAdapter() instanceof PageableAdapter) {
            ((PageableAdapter<?, ?>) getAdapter()).setOnDataRequestListener(listener);
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // Clears loading so the next scroll to the bottom can request again.
        loading = false;
    }

    public void setDisableRebound(boolean disableRebound) {
        this.disableRebound = disableRebound;
        // OVER_SCROLL_NEVER turns the edge effect off; otherwise it is always shown.
        setOverScrollMode(disableRebound ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
    }

    private void requestMore() {
        // No request while one is pending, after the last page, or for an adapter that cannot
        // page.
        if (loading || !hasMoreData || !(getAdapter() instanceof PageableAdapter)) {
            return;
        }
        loading = true;
        ((PageableAdapter<?, ?>) getAdapter()).needDataRequest(false);
    }
}
