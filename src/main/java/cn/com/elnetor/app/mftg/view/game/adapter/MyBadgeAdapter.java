/*
 * Binds badge records into list items through BaseQuickAdapter, which calls convert for each item
 * it shows. Each item loads its image from a fixed host plus the record's path and shows the count
 * only when it is above one. An obtained badge shows its date in full colour; any other badge
 * shows the not-obtained text, greyed and half transparent. Badge names are shrunk after layout by
 * adjustTextSize to fit two lines, and a tap opens MyBadgeDialog only for obtained badges.
 */
package cn.com.elnetor.app.mftg.view.game.adapter;

import android.content.Context;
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
import cn.com.elnetor.app.mftg.funbase.MyBadgeBean;
import cn.com.elnetor.app.mftg.view.dialog.MyBadgeDialog;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;
import com.bumptech.glide.Glide;

public class MyBadgeAdapter extends BaseQuickAdapter<MyBadgeBean.Data, BaseViewHolder> {
    private Context context;
    /**
     * Font size of the first name view bound; -1 means not yet captured. Each bind starts from it,
     * so a recycled view shrunk for a long name grows back for a short one.
     */
    private float originalTextSize = -1f;

    public MyBadgeAdapter(Context context, List<MyBadgeBean.Data> data) {
        super(R.layout.my_badge_item_layout, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyBadgeBean.Data item) {
        ImageView badge_image = (ImageView) helper.getView(R.id.badge_image);
        TextView badge_name = (TextView) helper.getView(R.id.badge_name);
        TextView badge_num = helper.getView(R.id.badge_num);

        // The URL is the host with getImg appended as is.
        String url = "https://image.badgehost.example" + item.getImg();

        Glide.with(context).asBitmap().load(url).into(badge_image);
        helper.setText(R.id.badge_name, item.getName());
        if (item.getNums() > 1) {
            badge_num.setVisibility(View.VISIBLE);
            badge_num.setText(String.valueOf(item.getNums()));
        } else {
            badge_num.setVisibility(View.GONE);
        }
        adjustTextSize(badge_name, 2, 11.5f);
        // Only a judgeGet of exactly 1 counts as obtained; any other value uses the locked look.
        if (item.getJudgeGet() == 1) {//判断是否获得
            helper.setText(R.id.badge_get_time, DateUtils.ConverDateToStringWithoutHHMM(item.getCreateDate()));
            setColorLayer(badge_image, false);
            badge_image.setAlpha(1f);
        } else {
            // Locked badges hide the count even when nums is above one.
            badge_num.setVisibility(View.GONE);
            helper.setText(R.id.badge_get_time, context.getString(R.string.not_obtained));
            setColorLayer(badge_image, true);
            badge_image.setAlpha(0.5f);
        }

        helper.getView(R.id.rootView).setOnClickListener(v -> {
            // Taps on badges that are not obtained do nothing.
            if (item.getJudgeGet() == 1) {
                new MyBadgeDialog(context, item).show();
            }
        });
    }

    /**
     * 根据文本内容不断缩小字体字号，直到能容的下
     *
     * @param textView   TextView
     * @param maxLines   文本框最大行数
     * @param minSize  可以缩小到的最小字号
     */
    private void adjustTextSize(final TextView textView, final int maxLines, final float minSize) {
        if (originalTextSize < 0) {
            originalTextSize = textView.getTextSize();
        }
        // Runs in a posted task so the view has its laid-out width; the final size is set in
        // pixels.
        textView.post(() -> {
            int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            float currentTextSize = originalTextSize;
            float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minSize, textView.getResources().getDisplayMetrics());

            TextPaint textPaint = new TextPaint(textView.getPaint());
            textPaint.setTextSize(currentTextSize);
            String text = textView.getText().toString();

            StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            // Shrinks one pixel at a time while the name needs more than maxLines lines. Example:
            // 42 px start and 34.5 px minimum; if three lines are still needed at 35 px, the loop
            // steps to 34 and stops.
            while (staticLayout.getLineCount() > maxLines && currentTextSize > minTextSize) {
                currentTextSize -= 1.0f;  // Decrease size by 1 pixel each time
                textPaint.setTextSize(currentTextSize);  // Update TextPaint with new size
                staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            }

            // Clamps an overshoot back to the minimum, so 34 px in the example becomes 34.5 px.
            currentTextSize = Math.max(currentTextSize, minTextSize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        });
    }

    private void setColorLayer(ImageView imageView, boolean flag) {
        // Views are recycled, so both branches set the layer; the false branch passes a null paint
        // to drop a grey filter left from an earlier bind.
        if (flag) {
            //当flag为true时，设置ColorMatrixColorFilter灰色过滤
            ColorMatrix cm = new ColorMatrix();
            cm.set(new float[]{
                    0.1f, 0, 0, 0, 0, //red
                    0, 0.1f, 0, 0, 0, //green
                    0, 0, 0.1f, 0, 0, //blue
                    0, 0, 0f, 1, 0});//alpha

            // Saturation 0 leaves a grey-only matrix; drawing through a hardware layer with this
            // paint makes the whole image grey.
            cm.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            //当flag为false时，设置ColorMatrixColorFilter无过滤
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
