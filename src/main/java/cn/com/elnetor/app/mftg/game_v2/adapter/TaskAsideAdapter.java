/*
 * Binds a list of AsideInfo entries into rows that show an avatar, a text and, when the entry has
 * a voice URL, a play icon. Taps on the icon report the row position to OnPlayClickListener. Row
 * width is worked out from the screen width each time a holder is created, and the colours, frames
 * and text styles come from the current skin on each bind.
 */
package cn.com.elnetor.app.mftg.game_v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 任务侧边栏
 */
public class TaskAsideAdapter extends RecyclerView.Adapter<TaskAsideAdapter.TaskAsideViewHolder> {

    private final List<AsideInfo> asideList;
    private Context context;
    private int selectedPosition = -1;
    private OnPlayClickListener playClickListener;
    /**
     * Set in onCreateViewHolder from the screen width, and read by every bind.
     */
    private int itemWidth;

    public interface OnPlayClickListener {
        void onPlayClick(int position);
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.playClickListener = listener;
    }

    public TaskAsideAdapter(Context context, List<AsideInfo> asideList) {
        this.context = context;
        this.asideList = asideList;
    }


    @Override
    @NonNull
    public TaskAsideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_aside_layout, parent, false);
        itemWidth = ScreenUtils.getScreenWidth();
        int min = XPopupUtils.dp2px(context, 428f);
        int max = XPopupUtils.dp2px(context, 780f);
        // Screens between 428 dp and 780 dp get 428 dp, wider screens get 0.6 × 780 = 468 dp, and
        // narrower ones keep the full width. If min is 856 px and max is 1560 px, a 1080 px screen
        // gives 856 and an 1800 px screen gives 936.
        if (itemWidth>=min&&itemWidth<=max){
            itemWidth = min;
        }else if (itemWidth>max){
            itemWidth = (int)(max*0.6);
        }
        return new TaskAsideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskAsideViewHolder holder, int position) {
        // The root is 68.8% of itemWidth, so 856 gives 588 px.
        ViewSizeUtil.setSize(holder.rootLayout, (int)(itemWidth*0.688), 0);
        AsideInfo info = asideList.get(position);
        SkinBean skin = SkinResourceLoader.getSkin();
        applyRoundedBackground(holder.contentLayout,skin.getTaskUi().getPreviouslyUi().getRecordContentBacColor());
        SkinResourceLoader.loadBackground(holder.avatarLayout,skin.getTaskUi().getPreviouslyUi().getAvatarSmallFrameIcon());
        SkinResourceLoader.applyTextStyle(holder.descriptionText,skin.getTaskUi().getPreviouslyUi().getRecordContentText().getTextType(),skin.getTaskUi().getPreviouslyUi().getRecordContentText().getTextColor());
        SkinResourceLoader.loadImage(holder.playIcon,skin.getTaskUi().getPreviouslyUi().getVoicePlayIcon());
        holder.descriptionText.setText(info.getContent());
        // The avatar is loaded as a bitmap. AUTOMATIC lets Glide choose what to keep on disk based
        // on the image source.
        Glide.with(context)
                .asBitmap()
                .load(CommonUtil.getImagePath(info.getAvatar(), null, -1))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.avatarImage);

        if (StringUtils.isEmpty(info.getVoiceUrl())) {
            // INVISIBLE keeps the icon's space, so rows with and without voice lay out alike.
            holder.playIcon.setVisibility(View.INVISIBLE);
        }else {
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        
        holder.playIcon.setOnClickListener(v -> {
            if (playClickListener != null) {
                // Reports the position captured when this row was bound.
                playClickListener.onPlayClick(position);
            }
        });
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return asideList.size();
    }

    static class TaskAsideViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout avatarLayout;
        RelativeLayout contentLayout;
        TextView descriptionText;
        ImageView avatarImage;
        ImageView playIcon;

        TaskAsideViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
            avatarLayout = itemView.findViewById(R.id.avatar_rl);
            contentLayout = itemView.findViewById(R.id.contentBacRl);
            descriptionText = itemView.findViewById(R.id.tvDesc);
            avatarImage = itemView.findViewById(R.id.avatarIv);
            playIcon = itemView.findViewById(R.id.playIv);
        }
    }

    public void applyRoundedBackground(View view,String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is 4 dp in pixels, so a density of 3 gives 12 px.
        drawable.setCornerRadius(view.getResources().getDisplayMetrics().density * 4f);
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        drawable.setColor(Color.parseColor(color)); // 设置背景颜色
        view.setBackground(drawable);
    }
}
