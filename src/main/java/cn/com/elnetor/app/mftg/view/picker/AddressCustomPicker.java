/*
 * Shows a province and city picker as a dialog at the bottom of the screen, as wide as the screen,
 * with its two wheels filled from a JSON string through ProvinceCityProvider. onInit saves the
 * shared static DialogConfig style and sets it to 0, and onDismiss writes the saved value back, so
 * the change stays within this dialog. initData sets the height, texts, colours and fonts, then
 * installs the data and preselects the default names.
 */
package cn.com.elnetor.app.mftg.view.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.github.gzuliyujiang.dialog.DialogConfig;
import com.github.gzuliyujiang.wheelpicker.LinkagePicker;

/**
 * 描述：以底部弹窗形式显示的联动选择器。
 */
public class AddressCustomPicker extends LinkagePicker {
    /**
     * Value read from DialogConfig.getDialogStyle() in onInit and written back in onDismiss.
     */
    private int lastDialogStyle;
    /**
     * JSON array text, passed unchanged to a new ProvinceCityProvider in initData.
     */
    private String addressJson;
    /**
     * Province and city names to preselect; a name absent from the parsed lists is not matched,
     * since the provider's lookups return -1 for it.
     */
    private String firstDefaultValue;
    private String secondDefaultValue;

    public AddressCustomPicker(@NonNull Activity activity, String json, String defaultVlu1, String defaultVlu2) {
        super(activity, R.style.DialogTheme_Sheet);
        addressJson = json;
        firstDefaultValue = defaultVlu1;
        secondDefaultValue = defaultVlu2;
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // 保存当前弹窗样式，关闭时恢复
        lastDialogStyle = DialogConfig.getDialogStyle();
        // 设置弹窗样式
        DialogConfig.setDialogStyle(0);
        // 窗口宽度根据屏幕宽度自适应
        setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        // 设置弹窗出现位置为底部
        setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void initData() {
        super.initData();
        // 设置弹出区域高度
        setHeight(ViewSizeUtil.dip2px(getContext(), 348.0f));
        // 设置圆角边框效果
        setBackgroundColor(1, 20, -1);
        // 取消按钮
        cancelView.setText(getContext().getString(R.string.cancel));
        cancelView.setTextSize(18f);
        cancelView.setTextColor(0xFF758BA6);
        cancelView.setTypeface(Typeface.DEFAULT_BOLD);
        // 确认按钮
        okView.setTextColor(0xFFFF660C);
        okView.setText(getContext().getString(R.string.sure));
        okView.setTextSize(18f);
        okView.setTypeface(Typeface.DEFAULT_BOLD);
        // 标题区域
        titleView.setTextColor(0xFF10193A);
        titleView.setText(getContext().getString(R.string.choose_area));
        titleView.setTextSize(18f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // 隐藏深色线条
        topLineView.setVisibility(View.INVISIBLE);
        // The provider is set before the default values, so the names passed next are looked up in
        // its lists.
        wheelLayout.setData(new ProvinceCityProvider(addressJson));
        wheelLayout.setVisibleItemCount(7);
        // 设置默认选中项
        wheelLayout.setDefaultValue(firstDefaultValue, secondDefaultValue, "");
        // 设置字体大小和选择效果
        wheelLayout.setTextSize(ViewSizeUtil.dip2px(getContext(), 14.0f));
        wheelLayout.setSelectedTextSize(ViewSizeUtil.dip2px(getContext(), 14.0f));
        wheelLayout.setTextColor(0xFF758BA6);
        wheelLayout.setSelectedTextColor(0xFF10193A);
        wheelLayout.setCurtainColor(0x15758BA6);
        wheelLayout.setCurtainRadius(0f);
        wheelLayout.setCurtainEnabled(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the parent's dismissal; if onInit never ran, the field still holds its
        // initial 0.
        DialogConfig.setDialogStyle(lastDialogStyle);
    }
}
