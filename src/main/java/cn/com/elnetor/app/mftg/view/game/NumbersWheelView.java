/*
 * Shows a centered horizontal row of two to five looping WheelViews, each followed by a 1 dp
 * divider line. setColumnNumber must run before show(), because it sets how many wheels there are
 * and how big they are. show() builds the wheels and dividers, or only resets the existing wheels
 * to their first item when the count is unchanged. Whenever any wheel's item is picked, the
 * getCurrentItem() values of all wheels are joined left to right into one string and passed to the
 * OnNumberChangeListener.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.mftg.view.pickers.common.LineConfig;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.mftg.view.pickers.widget.WheelView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumbersWheelView extends LinearLayout {

    private List<WheelView> wheels; // 持有多个 WheelView
    int lastWidthSpec, lastHeightSpec;
    public OnNumberChangeListener numberChangeListener;
    /**
     * Set by setColumnNumber and read by show(); itemHeight is only assigned when bgType is not
     * -1.
     */
    private int wheelWidth, itemHeight;

    public interface OnNumberChangeListener {
        void onNumberChange(String numberChange);
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.numberChangeListener = listener;
    }

    private int wheelCount = 3; // 默认3个轮盘

    public NumbersWheelView(Context context) {
        super(context);
        initWheels();
    }

    public NumbersWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWheels();
    }

    public NumbersWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWheels();
    }

    private void initWheels() {
        wheels = new ArrayList<>();
    }

    /**
     * @param countType 显示的轮盘数量
     */
    public void setColumnNumber(int bgType, int countType) {
        // 强制数量在 2~5 之间
        if (countType < 2) {
            wheelCount = 2;
        } else if (countType > 5) {
            wheelCount = 5;
        } else {
            wheelCount = countType;
        }

        if (bgType == -1) {
            // A fixed 58 dp width; itemHeight keeps its previous value, which is 0 if it was never
            // set.
            wheelWidth = DensityUtil.dp2px(getContext(), 58);
        } else {
            int sw = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int sw428 = XPopupUtils.dp2px(getContext(), 428);
            int sw713 = XPopupUtils.dp2px(getContext(), 713);

            if (sw >= sw428 && sw <= sw713) {
                sw = sw428;
            } else if (sw > sw713) {
                sw = (int) (sw713 * 0.6);
            }
            // Uses the unclamped countType: with sw = 1000 and 3 columns, 1000 / 5 - 15 - 3 = 182
            // px, which is also used as the item height.
            wheelWidth = (sw  / 5) - 5 * countType - countType;
            itemHeight = wheelWidth;
        }
    }

    public void show(boolean showBgBrand, long typefaceHash, String fontPath, String fontStyle) {
        this.setVisibility(View.VISIBLE);

        // Same count: existing wheels are only reset to index 0, so the styling arguments take
        // effect only when the count changes.
        if (wheels.size() == wheelCount) {
            for (int i = 0; i < wheels.size(); i++) {
                WheelView wheel = wheels.get(i);
                wheel.setCurrentItem(0);
            }
            return;
        }
        // 清空现有轮盘
        removeAllViews();
        wheels.clear();
        // 配置布局参数 LayoutParams(width, height)
        setOrientation(HORIZONTAL); // 水平排列
        setGravity(Gravity.CENTER);
        // One LayoutParams object is shared by every wheel, with width wheelWidth and height
        // wrap_content.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, // 宽度：由子View决定
                LayoutParams.WRAP_CONTENT  // 高度：由子View决定
        );
        params.width = wheelWidth;

        LineConfig lineConfig = new LineConfig();
        lineConfig.setVisible(true);
        lineConfig.setShadowVisible(true);
        lineConfig.setColor(getContext().getResources().getColor(R.color.white));

        String[] numbers = getContext().getResources().getStringArray(R.array.numbers);
        List<String> items = Arrays.asList(numbers);

        int lineWidth = DensityUtil.dp2px(getContext(), 1);
        int lineHeight = DensityUtil.dp2px(getContext(), 204);
        // Leading divider; each wheel adds another after itself, giving wheelCount + 1 lines in
        // all.
        View line = new View(getContext());
        LayoutParams lineParam = new LinearLayout.LayoutParams(lineWidth, lineHeight);
        line.setLayoutParams(lineParam);
        if(showBgBrand){
            line.setBackgroundResource(R.drawable.bg_gradient_wheelline);
        }
        addView(line);

        // 创建并添加多个轮盘
        for (int i = 0; i < wheelCount; i++) {
            // 构造函数需传入 Context
            WheelView wheel = new WheelView(getContext(),typefaceHash,itemHeight);
            wheel.setCanLoop(true); // 启用无限循环滚动
            wheel.setTextSize(20);
            // A typefaceHash of -1 means no custom font, so both text colors are set to opaque
            // white instead.
            if (typefaceHash != -1){
                wheel.setTypeface(fontPath, fontStyle);
            }else {
                wheel.setSelectedTextColor(Color.parseColor("#FFFFFFFF"));
                wheel.setUnSelectedTextColor(Color.parseColor("#FFFFFFFF"));
            }
            wheel.setLineConfig(lineConfig);
            wheel.setDividerType(LineConfig.DividerType.SQUARE);
            wheel.setAdapter(new ArrayWheelAdapter<String>(items));
            wheel.setCurrentItem(0);
            wheel.setLayoutParams(params);
            wheel.setOnItemPickListener(new OnItemPickListener() {
                @Override
                public void onItemPicked(int index, Object item) {
                    String result = "";
                    // Reads wheels when the pick happens; by then the loop has added every wheel,
                    // so all columns are included in order.
                    for (int i = 0; i < wheels.size(); i++) {
                        WheelView wheel = wheels.get(i);
                        result+=wheel.getCurrentItem();
                    }

                    if (null != NumbersWheelView.this.numberChangeListener){
                        NumbersWheelView.this.numberChangeListener.onNumberChange(result);
                    }
                }
            });

            // 分割线
            View line2 = new View(getContext());
            line2.setLayoutParams(lineParam);
            if(showBgBrand){
                line2.setBackgroundResource(R.drawable.bg_gradient_wheelline);
            }

            // 添加到布局
            addView(wheel);
            addView(line2);
            // The list mirrors the wheel children in order and is how later show() calls detect
            // reuse.
            wheels.add(wheel); // 记录轮盘引用
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the most recent specs before measuring normally.
        this.lastWidthSpec = widthMeasureSpec;
        this.lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
