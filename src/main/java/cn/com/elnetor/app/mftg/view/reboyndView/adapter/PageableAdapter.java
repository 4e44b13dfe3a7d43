/*
 * Base RecyclerView adapter that loads its rows page by page through an OnDataRequestListener.
 * needDataRequest asks the listener for the next page or for a full reload. The caller feeds each
 * result back through addOneMorePageData, which appends rows, recomputes the zero-based page index
 * and the more-pages flag, and reports back through onDataFinished. Subclasses supply the backing
 * list through getDataList(), which must not be null when getItemCount or the reset paths run.
 */
package cn.com.elnetor.app.mftg.view.reboyndView.adapter;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.view.reboyndView.listener.OnDataRequestListener;

import java.util.List;

public abstract class PageableAdapter<VH extends RecyclerView.ViewHolder,T> extends RecyclerView.Adapter<VH> {

    private static final String LOG_TAG = "PageableAdapter";
    /**
     * Zero-based index of the last page loaded; the next request asks for mPage+1.
     */
    protected int mPage=0;
    protected int mPagesize=5;

    protected boolean mHasMore = true;


    public abstract List<T> getDataList();

    protected OnDataRequestListener mDataListener;

    public void addOneMorePageData(List<T> dataList) {
        if (getDataList() != null && dataList != null ) {
            int size = getDataList().size();
            getDataList().addAll(dataList);

            // A page shorter than mPagesize, an empty one included, ends paging, so
            // needDataRequest(false) stops asking for more.
            if (dataList.size() < mPagesize) {
                mHasMore = false;
                if (mDataListener != null) {
                    mDataListener.onDataFinished(false);
                }
            } else {
                if (mDataListener != null) {
                    mDataListener.onDataFinished(mHasMore);
                }
            }

            // Worked numbers with mPagesize 5: 12 rows gives 12/5 = 2, 10 rows gives 10/5 - 1 = 1,
            // and 0 rows gives -1, so the next request is page 0.
            if(getDataList().size()%mPagesize==0) {
                mPage = getDataList().size() / mPagesize -1;
            }
            else
                mPage = getDataList().size() / mPagesize;

            // Inserting from the old size notifies only the appended rows.
            if (dataList.size() > 0) {
                notifyItemRangeInserted(size, dataList.size());
            }
        }
        else {
            Log.e(LOG_TAG, "dataList is empty ");
            if (mDataListener != null) {
                mDataListener.onDataFinished(true);
            }
        }
    }
    @Override
    public int getItemCount() {
        return getDataList().size();
    }



    public int getPage() {
        return mPage;
    }

    public int getPagesize() {
        return mPagesize;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void needDataRequest(boolean isReset) {
        if (null == mDataListener) {
            return;
        }
        // Unlike resetData(), this path leaves mPage and mHasMore as they are before asking the
        // listener to reload.
        if (isReset) {
            int size = getDataList().size();
            getDataList().clear();
            notifyItemRangeRemoved(0, size);
            mDataListener.onResetDataRequest();
        } else {
            if (mHasMore) {
                mDataListener.onRequestMoreDataRequest(mPage+1,mPagesize);
            }
        }
    }

    public void resetData() {
        mPage=0;
        mHasMore = true;
        int size = getDataList().size();
        getDataList().clear();
        notifyItemRangeRemoved(0, size);
        if (mDataListener != null) {
            mDataListener.onResetDataRequest();
        }
    }

    public void setOnDataRequestListener(OnDataRequestListener listener) {
        this.mDataListener = listener;
    }

    public void setPagesize(int mPageSize) {
        this.mPagesize = mPageSize;
    }

    public void resetData(List<T> dataList) {
        mPage=0;
        mHasMore = true;
        getDataList().clear();
        getDataList().addAll(dataList);
        notifyDataSetChanged();
    }
}
