/*
 * Shows a list of photos in a RecyclerView, followed by a footer row with an add button, and
 * reports clicks through an OnPhotoClickListener. In normal mode a tap on a photo reports that
 * photo and its position. In batch mode each row shows a checkbox, and a tap toggles it and
 * reports the new selected count. A row counts as selected by its checkbox while it is bound, and
 * otherwise by its Photo's checkbox flag; counting, listing and deleting all follow that rule.
 * Deleting removes the file of each selected photo and drops the photo from the list only when the
 * file delete succeeds.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动作缩略图列表
 */
public class PhotoAdapter extends BaseAdapter<Photo> {
    /**
     * Used to find the holders of bound rows; set in the constructor and replaced in
     * onAttachedToRecyclerView.
     */
    private RecyclerView recyclerView;
    /**
     * When true, onBindViewHolder shows the checkboxes, and tapping a row toggles its box instead
     * of reporting a photo click.
     */
    private boolean isBatchMode = false;
    // 添加相机图片添加标识
    private FooterViewHolder footerHolder;
    /**
     * Add button of the most recently bound footer; pressing it marks it selected, and tapping any
     * photo row clears that again.
     */
    private ImageView footAddView;
    /**
     * Passed as is to onAddPhotoClicked; it stays null until setCurrentPath is called.
     */
    private String currentPath;
    // 添加按钮点击监听器
    private OnPhotoClickListener listener;

    /**
     * Positions outside 0..size-1, including the footer's, give false. For example, position 3
     * scrolled off screen has no holder, so the result is mData.get(3).isCheckBoxIsSelected().
     */
    private boolean isPhotoSelected(int position) {
        if (position < 0 || position >= mData.size()) return false;
        // Returns null for rows that are not laid out right now, which sends them to the model
        // branch.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        return holder instanceof PhotoViewHolder
                ? ((PhotoViewHolder) holder).checkBox.isChecked()
                : mData.get(position).isCheckBoxIsSelected();
    }

    // 清楚已选图片
    public void clearPhotoCheckedMode() {
        // Every photo gets its selected and checkbox flags cleared. The box itself is
        // cleared only for rows that are bound right now.
        for (int i = 0; i < mData.size(); i++) {
            Photo photo = mData.get(i);
            // 更新数据模型
            photo.setSelected(false);
            photo.setCheckBoxIsSelected(false);

            // 更新复选框状态
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            // Rows that are not bound need no UI change, since a later bind reads the flags that
            // were just cleared.
            if (holder instanceof PhotoViewHolder) {
                ((PhotoViewHolder) holder).checkBox.setChecked(false);
            }
        }
    }

    /**
     * Every call site checks for a null listener first, so with no listener set the events are
     * dropped.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo, int position);

        void onAddPhotoClicked(String currentPath);

        void onPhotoSelectionChanged(int selectedCount);

        void onDeletePhoto(int position);

        void onBatchModeStarted();
    }

    public PhotoAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    // 选定的item添加删除菜单
    private void showPhotoMenu(int position) {
        // A dialog with one item; choosing it hands the position captured here to onDeletePhoto,
        // and the adapter itself removes nothing.
        new AlertDialog.Builder(mContext)
                .setItems(new String[]{"删除"}, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDeletePhoto(position);
                    }
                })
                .show();
    }

    // 删除选中的照片文件
    public void deleteSelectedPhotos() {
        // Selected photos are collected in a first pass and removed in a second, so removals from
        // mData cannot shift the indices still being scanned.
        List<Photo> toRemove = new ArrayList<>();

        for (int i = 0; i < mData.size(); i++) {
            if (isPhotoSelected(i)) {
                Photo photo = mData.get(i);
                toRemove.add(photo);
            }
        }

        for (Photo photo : toRemove) {
            File file = new File(photo.getPath());
            // A photo whose file cannot be deleted stays in the list with its flags unchanged.
            if (file.delete()) {
                mData.remove(photo);
            }
        }

        notifyDataSetChanged();
    }

    public void enterBatchMode() {
        // Rebinding every row makes the checkboxes appear, each restored from its photo's checkbox
        // flag.
        isBatchMode = true;
        notifyDataSetChanged();
    }

    public void exitBatchMode() {
        isBatchMode = false;
        // Both flags are cleared, so the next batch session starts with nothing checked and
        // nothing highlighted.
        for (int i = 0; i < mData.size(); i++) {
            Photo photo = mData.get(i);
            photo.setSelected(false); // 重置选中状态
            photo.setCheckBoxIsSelected(false);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof PhotoAdapter.PhotoViewHolder) {
                ((PhotoViewHolder) holder).checkBox.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    // 获取添加按钮的ImageView
    public ImageView getFooterImageView() {
        // Null until the footer row has been created.
        return footerHolder != null ? footerHolder.photoAdd : null;
    }

    // 统计选中照片数量
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            // Rows on screen are counted by their checkbox and rows off screen by isCheckBoxIsSelected(), so
            // the result can differ from getSelectedPosition().
            if (isPhotoSelected(i)) { // 直接查询UI
                count++;
            }
        }
        return count;
    }

    // 列表获取已选择的图片
    public List<Photo> getSelectedPhotos() {
        // Uses the same rule as getSelectedCount, so at the same moment the list size equals that
        // count.
        List<Photo> selected = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {

            if (isPhotoSelected(i)) { // 直接查询UI
                selected.add(mData.get(i));
            }
        }
        return selected;
    }

    // 获取选定的图片位置
    public int getSelectedPosition() {
        // Reads the isSelected highlight flag, not the checkbox flag, and returns the first match;
        // for flags [false, true, true] it returns 1.
        if (mData == null || mData.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isSelected()) {
                return i; // 返回第一个选中项的位置
            }
        }
        return -1; // 没有选中项返回-1
    }

    // 删除选定图片后获取选定的图片
    public Photo getSelectedPositionPhoto(int position) {
        if ((mData == null || mData.isEmpty())) {
            return null;
        }
        // Only a null or empty list is guarded, so position must lie in 0..size-1 or List.get
        // throws.
        return mData.get(position);
    }

    public void setPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
    }

    // 将RecyclerView滚动到最后一个位置
    public void scrollToFooter(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return;

        // Posted to the view's queue, so the check runs after work already queued, such as a
        // pending layout, and sees current view positions.
        recyclerView.post(() -> {
            // lastPosition is -1 for an empty adapter, which returns at once.
            final int lastPosition = getItemCount() - 1;
            if (lastPosition < 0) return;

            // The cast requires a LinearLayoutManager, and the checks below treat the list as
            // horizontal.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View lastView = layoutManager.findViewByPosition(lastPosition);

            // 如果末项已经完全可见，就不滚动
            if (lastView != null) {
                // The view's right edge is compared with the width minus both paddings; a width of
                // 1080 with paddings of 20 and 20 gives 1040, so a last item ending at 1040 counts
                // as fully visible and nothing scrolls.
                int visibleWidth = recyclerView.getWidth()
                        - recyclerView.getPaddingLeft()
                        - recyclerView.getPaddingRight();
                if (lastView.getRight() <= visibleWidth) return;
            }

            RecyclerView.SmoothScroller scroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics dm) {
                            // 100 / densityDpi milliseconds per pixel; at 440 dpi that is about
                            // 0.227 ms, so a 500 px scroll takes about 114 ms.
                            return 100f / dm.densityDpi;
                        }

                        @Override
                        protected int getHorizontalSnapPreference() {
                            // The scroll stops with the target's right edge aligned to the list's
                            // right edge.
                            return SNAP_TO_END;
                        }
                    };
            scroller.setTargetPosition(lastPosition);
            layoutManager.startSmoothScroll(scroller);
        });
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Holder lookups then use the RecyclerView the adapter is actually attached to, not just
        // the one passed to the constructor.
        this.recyclerView = recyclerView;  // 保存引用
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 inflates the footer; any other type inflates a photo row.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.photo_item_footer, viewGroup, false);
            // Overwritten each time a footer holder is created, so getFooterImageView returns the
            // newest one.
            footerHolder = new FooterViewHolder(view);
            return footerHolder;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, viewGroup, false);
            return new PhotoViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Kept so that a later photo tap can clear the add button's selected look.
            footAddView = footerHolder.photoAdd;
            footAddView.setImageResource(R.drawable.selector_add_photo);
            footAddView.setOnClickListener(v -> {
                footAddView.setSelected(true);
                if (listener != null) {
                    listener.onAddPhotoClicked(currentPath);
                }
            });
            return;
        }
        // Reached only for photo rows, whose adapter position indexes mData directly.
        Photo photo = mData.get(position);

        PhotoViewHolder h = (PhotoViewHolder) holder;
        // 设置选中状态
        h.itemView.setSelected(photo.isSelected());
        // 控制复选框的显示和隐藏
        h.checkBox.setVisibility(isBatchMode ? View.VISIBLE : View.GONE);
        if (h.checkBox.getVisibility() != View.VISIBLE) {
            h.checkBox.setChecked(false);
        } else {
            // 正确设置复选框状态
            h.checkBox.setOnCheckedChangeListener(null); // 先清除之前的监听
            // With the listener removed, restoring the stored state cannot write back to this
            // photo or to the photo the recycled holder showed before.
            h.checkBox.setChecked(photo.isCheckBoxIsSelected());
            // From here on each check change, whether from the box or from a row tap, is stored on
            // this photo, so it survives scrolling and rebinding.
            h.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                photo.setCheckBoxIsSelected(isChecked);
            });
        }

        ((RequestBuilder) Glide.with(mContext)
                .load(new File(photo.getPath()))
                .placeholder(R.drawable.ic_placeholder))
                .into(h.imageView);
        // Every row tap clears the add button's selected look before the mode decides what the tap
        // does.
        h.itemView.setOnClickListener(v -> {
            if (footAddView != null) {
                footAddView.setSelected(false);
            }
            if (isBatchMode) {
                // 批量模式切换选中数量
                h.checkBox.setChecked(!h.checkBox.isChecked());
                if (listener != null) {
                    // The count is taken after setChecked, so it already includes this toggle.
                    listener.onPhotoSelectionChanged(getSelectedCount());
                }
            } else {
                if (listener != null) {
                    listener.onPhotoClick(photo, position);
                }
            }
        });
        // A direct tap has already toggled the box before this runs, so the reported count
        // includes the change.
        h.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onPhotoSelectionChanged(getSelectedCount());
            }
        });
    }

    /**
     * Holds the thumbnail and the batch-mode checkbox of one photo row.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        RoundImageView imageView;
        CheckBox checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photoImage);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Holds the add button of the footer row.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView photoAdd;

        public FooterViewHolder(View itemView) {
            super(itemView);
            photoAdd = itemView.findViewById(R.id.photoAdd);
        }
    }
}
