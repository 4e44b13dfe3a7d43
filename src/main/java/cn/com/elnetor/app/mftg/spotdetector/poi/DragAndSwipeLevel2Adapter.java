/*
 * Flattens level-one folders and their subfolders into one list of rows, so only subfolder rows
 * can be reordered, by their drag handle. prepareItems builds the rows, and onItemMove reorders
 * them as an ItemTouchHelper reports moves. updateFolderStructure regroups each subfolder under
 * the nearest level-one row above it and asks FileOperationUtils to move the directories on disk.
 * The new tree reaches the listener only when those moves succeed.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class DragAndSwipeLevel2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order: each level-one folder followed by its subfolders.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Compared by reference, not by equals. Membership is fixed at construction and does not
     * change when rows move, so a row's level never changes.
     */
    private Set<Object> level1Items = Collections.newSetFromMap(new IdentityHashMap<>());
    private Context context;
    private ItemTouchHelper touchHelper;
    private OnStructureUpdateListener listener;

    public static final int TYPE_LEVEL_1 = 0;
    public static final int TYPE_LEVEL_2 = 1;


    public DragAndSwipeLevel2Adapter(Context context, List<Folder> level1Folders) {
        this.context = context;
        prepareItems(level1Folders);
    }

    private void prepareItems(List<Folder> level1Folders) {
        for (Folder folder : level1Folders) {
            items.add(folder);
            level1Items.add(folder);
            // Example: folders A(a1, a2) and B(b1) give the rows A, a1, a2, B, b1.
            items.addAll(folder.getSubFolders());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A folder given as level one stays level one, even when it has no subfolders; all other
        // folders are level two, so they can be dragged.
        return level1Items.contains(items.get(position)) ? TYPE_LEVEL_1 : TYPE_LEVEL_2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Folder folder = (Folder) items.get(position);
        if (holder instanceof Level1ViewHolder) {
            int existingNumber = FileNameHelper.getExistingNumber(folder.getName());
            String pureName = FileNameHelper.getPureName(folder.getName());
            Level1ViewHolder holder1 = (Level1ViewHolder) holder;
            holder1.existingNumberTv.setText(String.valueOf(existingNumber));
            holder1.tvLevel1Folder.setText(pureName);
        } else if (holder instanceof Level2ViewHolder) {
            Level2ViewHolder holder2 = (Level2ViewHolder) holder;
            // Subfolder rows show the full name, number prefix included.
            holder2.tvName.setText(folder.getName());

            // 设置拖动手柄区域
            holder2.ivDrag.setOnTouchListener((v, event) -> {
                // 当触摸事件发生在拖动手柄上时，触发拖动
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // touchHelper must have been given through setTouchHelper before any handle is
                    // pressed.
                    touchHelper.startDrag(holder);
                }
                // 返回false，让事件继续传递给父视图，允许点击等其他事件
                return false;
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LEVEL_1) {
            View view = inflater.inflate(R.layout.item_sort_level1, parent, false);
            return new Level1ViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_sort_level2, parent, false);
            return new Level2ViewHolder(view);
        }
    }

    /**
     * With rows A, a1, a2, B, b1, moving a2 from 2 to 4 removes it and reinserts it after b1, so
     * updateFolderStructure later files it under B. A move from a level-one row, or onto one, is
     * ignored.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // 只允许二级移动
        if (getItemViewType(fromPosition) != TYPE_LEVEL_2)
            return;

        // 确保目标位置不是一级
        if (getItemViewType(toPosition) == TYPE_LEVEL_1)
            return;

        // 二级移动逻辑
        Folder fromItem = (Folder) items.get(fromPosition);
        items.remove(fromPosition);
        // 直接插入到目标位置，允许二级文件夹在不同一级文件夹之间移动
        items.add(toPosition, fromItem);
        // Only the view is told. Folders on disk change only when updateFolderStructure is called.
        notifyItemMoved(fromPosition, toPosition);
    }

    // 定义ViewHolder类
    static class Level1ViewHolder extends RecyclerView.ViewHolder {
        TextView existingNumberTv;
        TextView tvLevel1Folder;

        public Level1ViewHolder(View itemView) {
            super(itemView);
            existingNumberTv = itemView.findViewById(R.id.existingNumberTv);
            tvLevel1Folder = itemView.findViewById(R.id.tvLevel1Folder);
        }
    }

    static class Level2ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivDrag;

        public Level2ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvLevel2Name);
            ivDrag = itemView.findViewById(R.id.ivDragHandle);
        }
    }

    // 结构更新监听器接口
    public interface OnStructureUpdateListener {
        void onStructureUpdated(List<Folder> newStructure);
    }

    // 设置监听器
    public void setStructureUpdateListener(OnStructureUpdateListener listener) {
        this.listener = listener;
    }

    // 设置拖动辅助器
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    // 从items列表更新文件夹结构
    public void updateFolderStructure() {
        List<Folder> newFolders = new ArrayList<>();
        Folder currentFolder = null;
        // 根据视图类型确定每个项的层级
        for (Object item : items) {
            Folder folder = (Folder) item;
            // A level-one row starts a new group, built from its id and path only, so its old
            // subfolder list is not carried over. Every level-two row after it is appended to that
            // group until the next level-one row.
            if (getItemViewType(items.indexOf(item)) == TYPE_LEVEL_1) {
                currentFolder = new Folder(folder.getId(), folder.getPath());
                newFolders.add(currentFolder);
            } else if (currentFolder != null) {
                currentFolder.getSubFolders().add(folder);
            }
        }
        // 执行文件操作（移动旧文件，更新新文件夹层级）
        String parentPath = new File(newFolders.get(0).getPath()).getParent();
        // On failure the listener is not called, and the rows keep their new order.
        if (FileOperationUtils.updateFolderStructure(newFolders, parentPath)) {
            // 操作成功后通知监听器
            if (listener != null) {
                listener.onStructureUpdated(newFolders);
            }
        }
    }
}
