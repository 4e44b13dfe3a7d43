/*
 * Drives drag-and-drop for a FolderAdapter through ItemTouchHelper: a long press starts a drag,
 * movement is only sideways, and swiping is off. Each step of a drag calls the adapter's
 * onItemMove with the source and target positions. The held row is dimmed, and after the drop the
 * whole adapter is rebound.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragHelperCallback extends ItemTouchHelper.Callback {
    private final FolderAdapter mAdapter;

    public DragHelperCallback(FolderAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
        // 禁止底部视图拖动
        if (viewHolder.getItemViewType() == FolderAdapter.TYPE_FOOTER) {
            return makeMovementFlags(0, 0);
        }

        // 允许水平拖动
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // 恢复透明度
        viewHolder.itemView.setAlpha(1.0f);
        // 重新绑定数据，确保viewHolder的position与数据一致
        if (mAdapter != null) {
            // FolderAdapter's click listeners capture the position when the row is bound, and a
            // drag only calls notifyItemMoved. The full rebind after the drop refreshes those
            // captured positions.
            mAdapter.notifyDataSetChanged(); // 或者更精确地通知数据集变化
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // 当拖动开始时设置透明度
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // In the drag state ItemTouchHelper passes the held row. Its 0.7 alpha lasts until
            // clearView sets it back to 1.
            viewHolder.itemView.setAlpha(0.7f);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // 目标是底部视图不能移动
        if (target.getItemViewType() == FolderAdapter.TYPE_FOOTER) {
            // Returning false keeps the held row where it is, so nothing can be dropped past the
            // footer.
            return false;
        }
        // 调用适配器的onItemMove方法进行移动
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // A position of -1 from getAdapterPosition is rejected by the adapter's range check.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 不实现滑动
    }



    // 移动回调接口
    public interface ItemTouchHelperAdapter {
        /**
         * FolderAdapter implements this to receive each move during a drag.
         */
        void onItemMove(int fromPosition, int toPosition);
    }
}
