/*
 * Shows one level of folders as a row of items followed by a footer with an add button. It hands
 * each user action to an OnFolderClickListener together with this adapter's level and the item's
 * position. Tapping an item reports a click, and the footer button asks to add a folder. The
 * "more" icon of a selected item opens a three-entry popup for sort, rename and delete. Dragging,
 * driven by DragHelperCallback, swaps items through onItemMove and reports each swap to an
 * OnItemMoveListener. scrollToFooter brings the add button into view.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;

import java.util.Collections;

import com.lxj.xpopup.XPopup;

/**
 * FolderAdapter类继承自BaseAdapter，用于适配和显示文件夹列表。
 * 支持项目点击监听、文件夹操作菜单和项目的拖动。
 */
public class FolderAdapter extends BaseAdapter<Folder> implements DragHelperCallback.ItemTouchHelperAdapter {
    /**
     * Fixed at construction and passed unchanged into every listener callback, so one listener can
     * serve several of these adapters.
     */
    private int level;

    /**
     * 适配器的构造函数。
     *
     * @param context 应用程序上下文。
     * @param level 文件夹的层级。
     */
    public FolderAdapter(Context context, int level) {
        super(context);
        this.level = level;
    }

    // 基于视图持有者模式定义的内部静态类。
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        // 文件夹名称的文本视图。
        TextView folderName;
        // 触发菜单的图标。
        ImageView icon_more;

        /**
         * ViewHolder的构造函数，绑定视图。
         * @param itemView 与此持有者关联的视图。
         */
        public FolderViewHolder(View itemView) {
            super(itemView);
            this.folderName = itemView.findViewById(R.id.folderName);
            this.icon_more = itemView.findViewById(R.id.icon_more);
        }
    }

    // 底部视图的 ViewHolder
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        // 添加文件夹按钮。
        ImageView btnAdd;

        /**
         * Constructor for the ViewHolder, binds the view.
         *
         * @param itemView The view associated with this holder.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            btnAdd = itemView.findViewById(R.id.btnAdd);
        }
    }

    // 监听文件夹操作的接口。
    public interface OnFolderClickListener {
        /**
         * position is the item's index in mData when its row was last bound.
         */
        void onFolderClick(Folder folder, int level, int position);
        /**
         * Gets only the level, since the footer is not an item.
         */
        void onAddFolder(int level);
        void onSortFolder(int level, int position);
        void onRenameFolder(int level, int position);
        void onDeleteFolder(int level, int position);
    }

    // 用于监控项目移动的接口。
    public interface OnItemMoveListener {
        /**
         * Gets the same two positions after their items have been swapped.
         */
        void onItemMove(int fromPosition, int toPosition);
    }

    // 文件夹交互监听器的引用。
    private OnFolderClickListener listener;

    // 项目移动监听器的引用。
    private OnItemMoveListener moveListener;

    /**
     * 设置文件夹交互监听器。
     * @param listener 实现此接口的监听器。
     */
    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置项目移动监听器。
     * @param listener 项目移动监听器实例。
     */
    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.moveListener = listener;
    }



    /**
     * 显示文件夹菜单的方法。
     *
     * @param level 文件夹的层级。
     * @param position 文件夹的位置。
     */
    private void showFolderMenu(int level, int position) {
        // 显示弹窗
        new XPopup.Builder(mContext)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(new XpopupFolderDialog(mContext, new XpopupFolderDialog.OnTipClickListener() {
                    // The first, second and third popup entries map to sort, rename and delete.
                    // Each does nothing while no listener is set.
                    @Override
                    public void onItem1Click() {
                        if (FolderAdapter.this.listener != null) {
                            FolderAdapter.this.listener.onSortFolder(level, position);
                        }
                    }

                    @Override
                    public void onItem2Click() {
                        if (FolderAdapter.this.listener != null) {
                            FolderAdapter.this.listener.onRenameFolder(level, position);
                        }
                    }

                    @Override
                    public void onItem3Click() {
                        if (FolderAdapter.this.listener != null) {
                            FolderAdapter.this.listener.onDeleteFolder(level, position);
                        }
                    }
                }))
                .show();
    }

    /**
     * 在特定位置绑定数据到视图持有者。
     * @param holder 持有此项目视图的视图持有者。
     * @param position 数据集中项目的位置。
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 检查当前项是否是页脚项
        if (holder instanceof FooterViewHolder) {
            // The footer's position equals mData.size(), so returning here keeps mData.get from
            // reading past the end of the list.
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // 为页脚的添加按钮添加监听器
            footerHolder.btnAdd.setOnClickListener(v -> {
                if (listener != null) {
                    // 调用添加文件夹的回调方法
                    listener.onAddFolder(level);
                }
            });
            // 如果是页脚项，直接返回
            return;
        }

        // 获取当前项的数据
        final Folder folder = mData.get(position);
        // 将 ViewHolder 转换为 FolderViewHolder 类型
        FolderViewHolder folderHolder = (FolderViewHolder) holder;

        // 设置文件夹名称
        folderHolder.folderName.setText(folder.getName());
        // 判断当前项是否被选中
        boolean isSelected = folder.isSelected();
        // 设置项的选中状态
        folderHolder.itemView.setSelected(isSelected);
        // 根据选中状态显示或隐藏更多操作图标
        folderHolder.icon_more.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // 设置项的点击监听器
        folderHolder.itemView.setOnClickListener(v -> {
            // folder and position are fixed when the row is bound. After a drag they stay stale
            // until DragHelperCallback rebinds everything on drop.
            if (listener != null) {
                // 调用文件夹点击的回调方法
                listener.onFolderClick(folder, level, position);
            }
        });

        // 设置更多操作图标的点击监听器
        folderHolder.icon_more.setOnClickListener(v -> showFolderMenu(level, position));
    }

    /**
     * 创建视图持有者，根据视图类型加载底部视图或文件夹项的布局
     *
     * @param parent   父视图组，用于创建视图时提供上下文信息
     * @param viewType 视图类型，用于指定要创建的视图类型
     * @return 底部视图或文件夹项的 RecyclerView ViewHolder 实例
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 如果视图类型为底部视图类型
        if (viewType == TYPE_FOOTER) {
            // 从布局文件中加载底部视图
            View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_footer, parent, false);
            // 创建并返回底部视图的 ViewHolder
            return new FooterViewHolder(footerView);
        }
        // 对于其他类型的视图，创建并返回 FolderViewHolder 实例
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view);
    }



    /**
     * 处理项目移动（拖动）事件。
     * @param fromPosition 项目移动起始的位置。
     * @param toPosition 项目移动到的位置。
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // 检查起始位置和目标位置是否有效
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mData.size() || toPosition >= mData.size()) {
            // Also rejects the footer's position and the -1 of a holder with no adapter position.
            return;
        }

        // 交换数据源中的项目位置
        Collections.swap(mData, fromPosition, toPosition);

        // 通知适配器项目已移动
        notifyItemMoved(fromPosition, toPosition);

        // 如果有移动监听器，则调用其方法
        if (moveListener != null) {
            // The listener sees the positions after the swap. For neighbouring positions a swap is
            // the same as a move: with A, B, C, a move from 1 to 2 gives A, C, B.
            moveListener.onItemMove(fromPosition, toPosition);
        }
    }


    /**
     * 平滑滚动到添加按钮的面板位置。
     *
     * @param recyclerView 要滚动的 RecyclerView。
     */
    public void scrollToFooter(RecyclerView recyclerView) {
        // The layout manager must be a LinearLayoutManager, since it is cast inside the posted
        // task.
        if (recyclerView == null) return;

        if (recyclerView.getLayoutManager() == null) return;

        // 使用 post 等待视图布局完成
        recyclerView.post(() -> {
            // Read when the posted task runs, after pending layout; with 3 folders the footer is
            // at position 3.
            int lastPosition = getItemCount() - 1;
            if (lastPosition < 0) return;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // A null view means the footer is not laid out, for example scrolled off screen, so
            // the scroll goes ahead. Otherwise no scroll happens when its right edge lies within
            // the inner width.
            View footerView = layoutManager.findViewByPosition(lastPosition);
            if (footerView != null) {
                // 只计算可见区域宽度，不包含超出屏幕的部分
                int areaWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();

                // 判断 footer 是否在可见区域内
                if (footerView.getRight() <= areaWidth) {
                    return;
                }
            }

            // 创建平滑滚动器
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel, about 100 ms per inch of travel: at 440 dpi one
                    // pixel takes about 0.23 ms, so 1000 px take about 230 ms.
                    return 100f / displayMetrics.densityDpi;
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    // The scroll stops with the footer's end edge aligned to the list's end edge.
                    return SNAP_TO_END;
                }
            };

            // 设置目标位置为最后一个元素（footer）
            scroller.setTargetPosition(lastPosition);
            layoutManager.startSmoothScroll(scroller);
        });
    }
}
