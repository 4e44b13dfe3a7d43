/*
 * Binds each skill entry to a list row: it loads the entry's image with Glide, shows the name,
 * shows a count only when it is above one, and shows either a date or a not-unlocked label.
 * Entries not acquired are greyed and drawn at half transparency. After layout, the name's text is
 * shrunk until it fits in two lines, always starting from the size first read. Tapping an acquired
 * entry packs its details into a JSON string and opens SkillBadgeActivity with it, while tapping
 * any other entry only shows a toast.
 */
package cn.com.elnetor.app.mftg.view.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.SkillBadgeActivity;
import cn.com.elnetor.app.mftg.funbase.SkillWallBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class SkillWallAdapter extends BaseQuickAdapter<SkillWallBean.Data, BaseViewHolder> {

    /**
     * Held as an Activity because the click handler calls overridePendingTransition, which exists
     * only on Activity.
     */
    private Activity context;
    /**
     * Pixel size taken from the first bound name view, with -1 meaning not read yet. Every later
     * row shrinks from this size rather than from its own, possibly already reduced, size.
     */
    private float originalTextSize = -1f;

    public SkillWallAdapter( Activity context, List<SkillWallBean.Data> data) {
        super(R.layout.skill_wall_item_layout, data);

        this.context = context;

    }

    private void adjustTextSize(TextView targetTextView, int lineCount, float minSize) {

        textSizeWrap(targetTextView, lineCount, minSize);
    }

    private void textSizeWrap(TextView targetTextView, int lineCount, float minSize) {
        if (originalTextSize < 0) {
            originalTextSize = targetTextView.getTextSize();
        }
        // Deferred until after layout, so that getWidth returns the row's measured width.
        targetTextView.post(() -> {

            int availableWidth = targetTextView.getWidth() - targetTextView.getPaddingLeft() - targetTextView.getPaddingRight();
            float currentTextSize = originalTextSize;

            // The minimum is converted from dp to pixels; for example, 11.5 dp at density 3 gives
            // 34.5 px.
            float miniTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    minSize, targetTextView.getResources().getDisplayMetrics());
            // Sizes are tried on a copy of the view's paint, so the view only receives the final
            // size.
            TextPaint textPaintClone = new TextPaint(targetTextView.getPaint());
            textPaintClone.setTextSize(currentTextSize);
            String tempText = targetTextView.getText().toString();
            StaticLayout staticLayout = new StaticLayout(tempText, textPaintClone,
                    availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            int currentLineCount = staticLayout.getLineCount();

            // 当前行大于目标行并且当前文字大小大于最小文字大小 则不断缩小文字大小
            while (currentLineCount > lineCount && currentTextSize > miniTextSize) {
                // Each step lowers the size by one pixel and re-measures the whole name. For
                // example, from 40 px with a 34.5 px floor, a three-line name is tried at 39, 38
                // and so on until it fits in two lines or reaches 34.
                currentTextSize -= 1;
                textPaintClone.setTextSize(currentTextSize);
                staticLayout = new StaticLayout(tempText, textPaintClone, availableWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

                currentLineCount = staticLayout.getLineCount();
            }

            // Never set below the floor, even when the starting size was already smaller than the
            // floor.
            targetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(currentTextSize, miniTextSize));
        });
    }

    /**
     * 是否设置滤镜
     * 获取图片变灰色素数组
     * 设置ImageView滤镜脚本
     */
    private void setColorLayer(ImageView image,boolean isAdd) {
        if (isAdd) {
            ColorMatrix cm = new ColorMatrix();
            //去色
            cm.set(new float[]{0.1f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.1f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.1f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            //为颜色矩阵设置饱和度,方法中参数为0表示没有饱和度，也就是灰色，1表示原图
            cm.setSaturation(0.0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // The filter is applied through the layer paint, so the whole drawn image turns grey.
            image.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // A null paint removes the filter, so a reused row loses any grey left from a previous
            // entry.
            image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SkillWallBean.Data item) {

        ImageView skillWallImage = holder.getView(R.id.skill_wall_image);
        TextView skillWallName = holder.getView(R.id.skill_wall_name);

        TextView skillWallNum = holder.getView(R.id.skill_wall_num);

        // The image path is appended to a fixed prefix, and one placeholder is used both while
        // loading and on error.
        Glide.with(context)
                .asBitmap()
                .load("https://img.example" + item.getImg())
                .placeholder(R.mipmap.nlq_zw).error(R.mipmap.nlq_zw)
                .into(skillWallImage);

        holder.setText(R.id.skill_wall_name, item.getName());

        // The count is shown only when it is above one; for example, nums 3 shows "3", while nums
        // 1 hides it.
        if (item.getNums() > 1) {
            skillWallNum.setVisibility(View.VISIBLE);
            skillWallNum.setText(String.valueOf(item.getNums()));
        } else {
            skillWallNum.setVisibility(View.GONE);
        }

        adjustTextSize(skillWallName, 2, 11.5f);

        // An acquired entry (judgeGet 1) gets a date label, full colour and full opacity.
        // Otherwise the count is hidden even when nums was above one, the label says not unlocked,
        // and the image is greyed at half alpha.
        if (item.getJudgeGet() == 1) {
            holder.setText(R.id.skill_wall_get_time, DateUtils.ConverDateToStringWithoutHHMM(item.getCreateDate()));
            setColorLayer(skillWallImage,false);
            skillWallImage.setAlpha(1f);
        } else {
            skillWallNum.setVisibility(View.GONE);
            holder.setText(R.id.skill_wall_get_time, context.getString(R.string.not_unlocked));
            setColorLayer(skillWallImage,true);
            skillWallImage.setAlpha(.5f);
        }

        // The listener is set again on each bind and reads judgeGet from the captured item at
        // click time.
        holder.getView(R.id.rootView).setOnClickListener(v->{
            if (item.getJudgeGet() == 1) {
                Intent intent = new Intent(context, SkillBadgeActivity.class);
                try {
                    // SkillBadgeActivity receives one JSON string under badgeParamsJson. The
                    // description falls back to the name when it is empty, and skin and fontPath
                    // are sent as empty strings.
                    JSONObject json = new JSONObject();
                    json.put("badgeName", item.getName());
                    json.put("badgeImage", CommonUtil.getImagePath(item.getImg(),null,-1));
                    json.put("badgeDescription", StringUtils.isEmpty(item.getDescription())?item.getName():item.getDescription());
                    json.put("isTest", false);
                    json.put("lang", LocaleHelper.getLocaleCode());
                    json.put("skin", "");
                    json.put("fontPath", "");

                    intent.putExtra("badgeParamsJson", json.toString());
                    context.startActivity(intent);
                    // The new screen fades in, and the current screen has no exit animation.
                    context.overridePendingTransition(android.R.anim.fade_in, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ToastHelper.showCenterToast(context.getString(R.string.ability_not_acquired));
            }
        });

    }
}
