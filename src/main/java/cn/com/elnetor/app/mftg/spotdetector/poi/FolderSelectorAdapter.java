/*
 * Lists each level-one folder with its number and name, and under it one tappable text row per
 * subfolder, so the user can pick a subfolder. The selection starts at currentFolder. Tapping a
 * subfolder stores it in selectedFolder and rebinds every row, which repaints both the old and the
 * new choice. The caller reads the choice through getSelectedFolder.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;

import java.util.List;

public class FolderSelectorAdapter extends RecyclerView.Adapter<FolderSelectorAdapter.FolderViewHolder> {
    private List<Folder> level1Folders;
    private Folder currentFolder;
    private Folder selectedFolder;
    private Context context;

    public FolderSelectorAdapter(Context context, List<Folder> level1Folders, Folder currentFolder) {
        this.context = context;
        this.level1Folders = level1Folders;
        this.currentFolder = currentFolder;
        this.selectedFolder = currentFolder; // 初始选择当前文件夹
    }

    public Folder getCurrentFolder() {
        return currentFolder;
    }

    public Folder getSelectedFolder() {
        return selectedFolder;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_hierarchy, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // Level-one rows get no click listener, so they can never be selected.
        Folder level1Folder = level1Folders.get(position);
        int existingNumber = FileNameHelper.getExistingNumber(level1Folder.getName());
        String pureName = FileNameHelper.getPureName(level1Folder.getName());
        // 设置文本内容
        holder.existingNumberTv.setText(String.valueOf(existingNumber));
        holder.tvLevel1Folder.setText(pureName);
        // 清除之前的二级文件夹视图
        holder.level2Container.removeAllViews();
        // 添加二级文件夹
        for (Folder level2Folder : level1Folder.getSubFolders()) {
            // A new TextView is built for each subfolder on every bind, which is why the container
            // is emptied first: recycled holders still carry the views of their previous row. Size
            // 14 is in sp, and the padding is in pixels.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(level2Folder.getName());
            textView.setTextSize(14);
            textView.setTextColor(context.getColor(R.color.main_black));
            textView.setPadding(30, 20, 30, 20);
            // 设置选中状态
            if (level2Folder.equals(selectedFolder)) {
                textView.setTextColor(context.getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.fold_select_shape);
            } else {
                textView.setTextColor(context.getColor(R.color.main_black));
                textView.setBackgroundResource(R.drawable.selector_folder_item);
            }
            textView.setOnClickListener(v -> {
                // The whole list is rebound because the previously selected subfolder may sit
                // under any other level-one row.
                selectedFolder = level2Folder;
                notifyDataSetChanged();
            });
            holder.level2Container.addView(textView);
        }
    }

    @Override
    public int getItemCount() {
        // One row per level-one folder; subfolders add no rows.
        return level1Folders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView existingNumberTv;
        TextView tvLevel1Folder;
        LinearLayout level2Container;

        public FolderViewHolder(View itemView) {
            super(itemView);
            existingNumberTv = itemView.findViewById(R.id.existingNumberTv);
            tvLevel1Folder = itemView.findViewById(R.id.tvLevel1Folder);
            level2Container = itemView.findViewById(R.id.level2Container);
        }
    }
}
