/*
 * Keeps a list of items for a RecyclerView and always reports one row more than it holds; that
 * extra last row is a footer. Subclasses bind the rows and create a holder for each view type. Row
 * p is item p while p < mData.size(), and p == mData.size() is the footer. So 3 items give 4 rows,
 * with the footer at row 3.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象适配器基类，用于创建自定义的 RecyclerView.Adapter。
 * 提供基本的数据管理和视图类型处理。
 *
 * @param <T> 数据列表中对象的类型。
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 存储数据的列表。
    protected List<T> mData = new ArrayList<>();

    // 上下文对象引用。
    protected Context mContext;

    // 表示常规项目的视图类型。
    protected static final int TYPE_ITEM = 0;

    // 表示页脚的视图类型。
    protected static final int TYPE_FOOTER = 1;

    /**
     * 适配器的构造函数。
     *
     * @param context 需要取值的上下文。
     */
    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 添加单项数据到现有列表中，并通知适配器数据变化。
     *
     * @param item 要添加到列表中的项。
     */
    public void addItem(T item) {
        mData.add(item);
        // The new item sits at index size-1 and the footer moves down one row: with 2 items the
        // new one goes in at row 2 and the footer moves to row 3.
        notifyItemInserted(mData.size() - 1); // 假设新项目位于列表末尾之前，考虑可能的页脚。
    }

    @Override
    public int getItemCount() {
        return mData.size() + 1; // 加一是因为有一个页脚视图。
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? TYPE_FOOTER : TYPE_ITEM; // 最后一个位置表示页脚视图。
    }

    /**
     * 从列表中移除一项并更新适配器状态。
     *
     * @param position 要移除项目的位置。
     */
    public void removeItem(int position) {
        // Positions out of range are ignored, and that includes the footer's row.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 设置或更新适配器的数据集。
     *
     * @param data 新的数据项列表。
     */
    public void setData(List<T> data) {
        // The caller's list is kept by reference, not copied, so later edits to it are seen here
        // without a notify.
        this.mData = data;
        notifyDataSetChanged();
    }
}
