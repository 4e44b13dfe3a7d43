/*
 * Renders a RecyclerView list of task cards for one game, sizing each card from the screen width
 * and styling it from the current skin. onCreateViewHolder computes the shared card width and
 * height fields, and onBindViewHolder reads them to scale the root, icon and text margins, so
 * sizing relies on a holder having been created first. Binding picks background, icon, alpha and
 * status text from the task's status string, and plays a sound for the task whose id matches
 * focusTaskId. It also reads a per-task clicked flag from an MMKV store keyed by gameId. Clicking
 * a card drops its highlight, stores that flag and passes the current adapter position and the
 * task to the registered listener.
 */
package cn.com.elnetor.app.mftg.game_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class TasksListAdapter extends RecyclerView.Adapter<TasksListAdapter.TaskViewHolder> {

    /**
     * The constructor stores the caller's list by reference, so insertTask also changes the
     * caller's list.
     */
    private final List<TaskBean> tasks;
    /**
     * When null, tapping a card does nothing at all, not even clearing its highlight.
     */
    private TaskClickListener listener;

    public interface TaskClickListener {
        void onTaskClick(int position, TaskBean task);
    }

    public void setOnItemClickListener(TaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Suffix of the MMKV store id, so each game keeps its own set of clicked task ids.
     */
    private long gameId;
    private Context context;

    public TasksListAdapter(Context context, List<TaskBean> tasks, long gameId) {
        this.context = context;
        this.tasks = tasks;
        this.gameId = gameId;
    }

    /**
     * Out-of-range indexes fall back to appending: with 3 tasks, index -1 or 7 becomes 3. An index
     * equal to the size is valid and also appends.
     */
    public void insertTask(TaskBean task, int index) {
        if (index < 0 || index > tasks.size()) {
            index = tasks.size();
        }
        tasks.add(index, task);
        notifyItemInserted(index);
    }

    public TaskBean getTask(int position) {
        return tasks.get(position);
    }

    /**
     * Computed in onCreateViewHolder and reused for every bind; all three stay zero until the
     * first holder is created.
     */
    private int containerWidth, cardWidth, cardHeight;

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {

        // 调整根布局的大小
        ViewSizeUtil.setSize(holder.rootLayout, cardWidth, cardHeight);
        // 设置图标大小
        ViewSizeUtil.setSize(holder.iconImage, (int) (cardWidth * 0.178), (int) (cardWidth * 0.178));
        // 调整主内容布局的边距
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        // Offsets are fractions of the card size; with cardWidth 800 the icon is 142 px, this left
        // margin 63, and the title left margin 240 with a right margin of 52.
        contentParams.leftMargin = (int) (cardWidth * 0.079);
        holder.contentLayout.setLayoutParams(contentParams);

        RelativeLayout.LayoutParams titleMarginParams = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
        titleMarginParams.topMargin = (int) (cardHeight * 0.117);
        titleMarginParams.leftMargin = (int) (cardWidth * 0.3);
        titleMarginParams.rightMargin = (int) (cardWidth * 0.066);
        holder.titleText.setLayoutParams(titleMarginParams);

        RelativeLayout.LayoutParams descMarginParams = (RelativeLayout.LayoutParams) holder.descText.getLayoutParams();
        descMarginParams.topMargin = (int) (cardHeight * 0.15);
        descMarginParams.leftMargin = (int) (cardWidth * 0.3);
        descMarginParams.rightMargin = (int) (cardWidth * 0.066);
        holder.descText.setLayoutParams(descMarginParams);


        TaskBean task = tasks.get(position);
        SkinBean skinBean = SkinResourceLoader.getSkin();

        SkinResourceLoader.applyTextStyle(holder.titleText, skinBean.getTaskListUi().getTaskCard().getTaskName().getTextType(), skinBean.getTaskListUi().getTaskCard().getTaskName().getTextColor());
        SkinResourceLoader.applyTextStyle(holder.descText, skinBean.getTaskListUi().getTaskCard().getTaskDesc().getTextType(), skinBean.getTaskListUi().getTaskCard().getTaskDesc().getTextColor());
        SkinResourceLoader.applyTextStyle(holder.statusText, skinBean.getTaskListUi().getTaskCard().getTaskCompleteText().getTextType(), skinBean.getTaskListUi().getTaskCard().getTaskCompleteText().getTextColor());

        holder.titleText.setText(task.getDescription());
        holder.descText.setText(task.getQuestion());

        // Status strings match case-insensitively and are used as spelled. A status outside the
        // four handled values matches no branch, so the recycled holder keeps its previous
        // background, alpha and status text.
        if ("ingore".equalsIgnoreCase(task.status)) {
            // The sound plays on the focused task's bind and focusTaskId is reset to 0, so later
            // rebinds of the same card stay silent.
            if (task.getId() == focusTaskId) {
                SoundManager.getInstance(context).playSound(41);
                focusTaskId = 0;
            }
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.task_have_give_up);

            holder.rootLayout.setAlpha(0.3f);
            SkinResourceLoader.loadImage(holder.backgroundImage, skinBean.getTaskListUi().getTaskCard().getTaskCompleteBac());
            SkinResourceLoader.loadImage(holder.iconImage, skinBean.getTaskListUi().getTaskCard().getTaskCompleteIcon());

        } else if ("finish".equalsIgnoreCase(task.status)) {
            if (task.getId() == focusTaskId) {
                SoundManager.getInstance(context).playSound(41);
                focusTaskId = 0;
            }
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.task_have_finish);

            holder.rootLayout.setAlpha(0.3f);
            SkinResourceLoader.loadImage(holder.backgroundImage, skinBean.getTaskListUi().getTaskCard().getTaskCompleteBac());
            SkinResourceLoader.loadImage(holder.iconImage, skinBean.getTaskListUi().getTaskCard().getTaskCompleteIcon());

        } else if ("unlock".equalsIgnoreCase(task.status) || "TIPS".equalsIgnoreCase(task.status)) {
            // decodeBool gives false for a task never clicked, so that task gets the light
            // background; after a click the stored true selects the plain one.
            boolean showLight = MMKV.mmkvWithID("showLightItem" + gameId).decodeBool(String.valueOf(task.getId()));
            if (showLight) {
                SkinResourceLoader.loadImage(holder.backgroundImage, skinBean.getTaskListUi().getTaskCard().getTaskBac());
            } else {
                SkinResourceLoader.loadImage(holder.backgroundImage, skinBean.getTaskListUi().getTaskCard().getTaskLightBac());
            }

            // Alpha is reset to 1 because a recycled holder may still carry the 0.3 set for a
            // finished or given-up task.
            holder.statusText.setVisibility(View.INVISIBLE);
            holder.rootLayout.setAlpha(1.0f);
            SkinResourceLoader.loadImage(holder.iconImage, skinBean.getTaskListUi().getTaskCard().getTaskIcon());
        }

        // The lambda captures this bind's task and skin. getAdapterPosition reports the position
        // at click time, which can differ from the bind-time position once insertTask has shifted
        // items.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                //不显示高亮背景
                SkinResourceLoader.loadImage(holder.backgroundImage, skinBean.getTaskListUi().getTaskCard().getTaskBac());
                MMKV.mmkvWithID("showLightItem" + gameId).encode(String.valueOf(task.getId()), true);


                listener.onTaskClick(holder.getAdapterPosition(), task);
            }
        });
    }

    /**
     * 0 means no task is focused; set through setFocusTaskId and cleared once its sound has
     * played.
     */
    private long focusTaskId;

    public void setFocusTaskId(long focusTaskId) {
        this.focusTaskId = focusTaskId;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_task_layout, parent, false);

        // Recomputed on every holder creation from the full screen width, not the parent's width.
        containerWidth = ScreenUtils.getScreenWidth();
        // 定义卡片的最小宽度和最大宽度，用于控制卡片在不同屏幕尺寸下的显示效果
        int minCardWidth = XPopupUtils.dp2px(context, 428);
        int maxCardWidth = XPopupUtils.dp2px(context, 780);

        // At density 2, min is 856 and max 1560 px. A 1080 px screen lies between them and is
        // reduced to 856. A 2000 px screen becomes 1560 × 0.6 = 936, and a screen narrower than
        // 856 keeps its own width.
        if (containerWidth >= minCardWidth && containerWidth <= maxCardWidth) {
            containerWidth = minCardWidth;  // 将容器宽度设置为最小宽度
        } else if (containerWidth > maxCardWidth) {
            containerWidth = (int) (maxCardWidth * 0.6);  // 将容器宽度设置为最大宽度的一定比例
        }

        // For a container of 856, the card is 734 wide and 309 high; for 936 it is 803 by 338.
        cardWidth = (int) (containerWidth * 0.858);
        cardHeight = (int) (cardWidth * 0.422);

        // 返回一个新的ViewHolder实例
        return new TaskViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // 返回数据列表的大小
        return tasks.size();
    }

    /**
     * Looks up the card's child views once per inflated view so that binding reuses them instead
     * of searching the tree each time.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView backgroundImage;
        RelativeLayout contentLayout;
        ImageView iconImage;
        TextView titleText;
        TextView descText;
        TextView statusText;


        TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl);
            rootLayout = itemView.findViewById(R.id.root);
            backgroundImage = itemView.findViewById(R.id.bacIv);
            iconImage = itemView.findViewById(R.id.ivIcon);
            titleText = itemView.findViewById(R.id.tvTitle);
            descText = itemView.findViewById(R.id.tvDesc);
            statusText = itemView.findViewById(R.id.tvStatus);
        }
    }
}
