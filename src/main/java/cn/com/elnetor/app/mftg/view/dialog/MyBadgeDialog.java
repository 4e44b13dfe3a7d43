/*
 * Shows one badge's image, name, source and creation date in a dimmed full-window dialog that
 * closes on a tap on its root layout or on back. The image is loaded with Glide from a fixed host
 * plus the badge's image path. The badge area is a square sized from the screen width. onCreate
 * lays the window out under a transparent status bar.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.MyBadgeBean;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

public class MyBadgeDialog extends Dialog {
    private RelativeLayout rl_root, rl;
    private TextView badgeNameTv, badgeLocationTv, badgeTimeTv;
    private ImageView badgeIv;
    private Context mContext;
    private MyBadgeBean.Data myBadgeBean;

    public MyBadgeDialog(Context context, MyBadgeBean.Data badgeBean) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        myBadgeBean = badgeBean;
        setCancelable(true);
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my_badge, null);
        setContentView(view);
        rl = view.findViewById(R.id.rl);
        rl_root = view.findViewById(R.id.rl_root);
        badgeIv = view.findViewById(R.id.badge_iv);
        badgeLocationTv = view.findViewById(R.id.badge_location_tv);
        badgeNameTv = view.findViewById(R.id.badge_name);
        badgeTimeTv = view.findViewById(R.id.badge_time_tv);

        Glide.with(mContext).load("https://cdn.example" + myBadgeBean.getImg()).into(badgeIv);
        badgeNameTv.setText(myBadgeBean.getName());
        badgeLocationTv.setText(myBadgeBean.getSource());
        badgeTimeTv.setText(DateUtils.ConverDateToStringWithoutHHMM(myBadgeBean.getCreateDate()));

        // 徽章区域边长：屏幕宽度的90.4%，在区间内时取下限，超过上限时缩小
        int min = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // Worked examples: a 1080-pixel screen at density 3 gives 976, below the 1284 lower bound,
        // so 976 stays. A 1000-pixel screen at density 2 gives 904, inside 856 to 1426, so it
        // becomes 856. A 1600-pixel screen at density 2 gives 1446, above 1426, so it becomes 867.
        int min2 = XPopupUtils.dp2px(getContext(), 428);
        int max = XPopupUtils.dp2px(getContext(), 713);
        if (min >= min2 && min <= max) {
            min = min2;
        } else if (min > max) {
            min = (int) (min * 0.60);
        }
        ViewSizeUtil.setSize(rl, min, min);

        // A tap on the root layout closes the dialog through dismiss, not cancel.
        rl_root.setOnClickListener(view1 -> dismiss());

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;

        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(params);
    }



    /**
     * Called from onCreate, so it runs once when the window is first created. The flags let
     * content draw under the status bar, which is made transparent.
     */
    private void setTranslucentStatus() {

        Window window = this.getWindow();

        window.getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.TRANSPARENT);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Returns the view's bounds in window coordinates, from its top-left position plus its width
     * and height. Before layout the size is 0, which gives an empty rect.
     */
    public Rect getViewPosRect(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);

        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    @Override
    public void onBackPressed() {
        // Back calls dismiss rather than cancel, so a cancel listener would not be notified.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String type);
    }
}
