/*
 * Binds each badge entry to a list row: it loads the badge image with Glide, fills in the name,
 * count and unlock text, and greys the image out when the badge is not obtained. After layout, the
 * name's text size is shrunk until the name fits in two lines, starting each time from the size
 * first read. A row with no count shows a button instead, and tapping it opens a WeChat mini
 * program whose user name, path and type come from the entry.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.MyBadgeBean;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class PoiBadgeAdapter extends BaseQuickAdapter<MyBadgeBean.DataDTO.BadgeDTO, BaseViewHolder> {

    private Context context;
    /**
     * Text size in pixels, read once from the first bound name view; -1 means it has not been read
     * yet. It lives as long as the adapter, so a recycled row that was already shrunk starts again
     * from the full size instead of shrinking further.
     */
    private float originalTextSize = -1f;

    public PoiBadgeAdapter(Context context, List<MyBadgeBean.DataDTO.BadgeDTO> data) {
        super(R.layout.poi_badge_item_layout, data);
        this.context = context;
    }

    /**
     * This is the entry point used by convert, and it forwards the arguments unchanged to
     * textSizeWrap.
     */
    private void adjustTextSize(TextView targetTextView, int lineCount, float minSize) {
        textSizeWrap(targetTextView, lineCount, minSize);
    }

    private void textSizeWrap(TextView targetTextView, int lineCount, float minSize) {
        if (originalTextSize < 0) {
            originalTextSize = targetTextView.getTextSize();
        }
        // Deferred until the view is laid out, so that getWidth gives the measured width of the
        // bound row.
        targetTextView.post(() -> {

            int availableWidth = targetTextView.getWidth() - targetTextView.getPaddingLeft() - targetTextView.getPaddingRight();
            float currentTextSize = originalTextSize;

            // The floor is given in dp and converted to pixels; for example, 11.5 dp at density 2
            // gives 23 px.
            float miniTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    minSize, targetTextView.getResources().getDisplayMetrics());
            // Trial sizes are measured on a copy of the view's paint, so the view itself only
            // changes once the final size is known.
            TextPaint textPaintClone = new TextPaint(targetTextView.getPaint());
            textPaintClone.setTextSize(currentTextSize);
            String tempText = targetTextView.getText().toString();
            StaticLayout staticLayout = new StaticLayout(tempText, textPaintClone,
                    availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            int currentLineCount = staticLayout.getLineCount();

            // 当前行大于目标行并且当前文字大小大于最小文字大小 则不断缩小文字大小
            while (currentLineCount > lineCount && currentTextSize > miniTextSize) {
                // Each step shrinks the size by one pixel and rebuilds the layout to recount the
                // lines. For example, starting at 30 px with a 23 px floor, a name that takes
                // three lines is tried at 29, 28 and so on until it fits in two lines or the size
                // reaches 23.
                currentTextSize -= 1;
                textPaintClone.setTextSize(currentTextSize);
                staticLayout = new StaticLayout(tempText, textPaintClone, availableWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

                currentLineCount = staticLayout.getLineCount();
            }

            // Clamped to the floor. If the starting size is already below the floor, the loop is
            // skipped and the text is set to the floor size.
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
            // The grey filter is attached to the paint of a hardware layer, so it applies to
            // everything the view draws, the placeholder included.
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            image.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // A null paint keeps the hardware layer but drops the filter, so a recycled row that
            // was grey shows full colour again.
            image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MyBadgeBean.DataDTO.BadgeDTO item) {
        ImageView iv1 = holder.getView(R.id.badge_iv);
        TextView badgeName = holder.getView(R.id.badge_name);

        // The entry's image path is appended to a fixed prefix, and the same placeholder is shown
        // while loading and on failure.
        Glide.with(context)
                .asBitmap()
                .load("https://img.example" + item.getImg())
                .placeholder(R.mipmap.ajhz_zw).error(R.mipmap.ajhz_zw)
                .into(iv1);
        holder.setText(R.id.badge_name, item.getName());
        TextView badgeNum = holder.getView(R.id.badge_num);
        RelativeLayout rl = (RelativeLayout) holder.getView(R.id.button_js_rl);
        // A positive count marks the badge as owned: the count and first unlock date are shown and
        // the button is hidden. A count of zero or less shows the button and a not-obtained label
        // instead.
        if (item.getNums() > 0) {
            badgeNum.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
            badgeNum.setText(context.getString(R.string.quantity) + item.getNums());
            holder.setText(R.id.badge_time_tv, context.getString(R.string.first_unlock) + " " + item.getCreateDate());
        } else {
            badgeNum.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            holder.setText(R.id.badge_time_tv, context.getString(R.string.not_obtained));
        }

        // The name may take at most two lines and is never set below 11.5 dp.
        adjustTextSize(badgeName, 2, 11.5f);

        // A judgeGet of 1 shows the image in colour, and any other value greys it. Alpha is reset
        // to 1 in both branches because rows are reused.
        if (item.getJudgeGet() == 1) {
            setColorLayer(iv1,false);
            iv1.setAlpha(1f);
        } else {
            setColorLayer(iv1,true);
            iv1.setAlpha(1f);
        }

        // The listener is set again on every bind, so it captures the current item. Each click
        // creates a new WeChat API object with the app id from AppConstants.
        rl.setOnClickListener(v->{
            String mAppID = AppConstants.appId;
            IWXAPI api = WXAPIFactory.createWXAPI(context,mAppID);
            // When WeChat is not installed, no request is sent and a centred toast asks the user
            // to install it.
            if (api.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = item.getWxAppUserName();
                req.path = item.getWxPath();
                req.miniprogramType = item.getWxType();
                api.sendReq(req);
            }else{
                ToastHelper.showCenterToast(context.getString(R.string.please_to_install_wechat));
            }
        });
    }

}
