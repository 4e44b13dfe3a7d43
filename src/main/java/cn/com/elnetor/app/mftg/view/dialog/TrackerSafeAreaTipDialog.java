/*
 * Builds a modal tip card that sits horizontally centred near the top of the screen and closes on
 * its button. Everything is set up in the constructor: layout inflation, window placement, a sound
 * cue and a 500 ms entrance animation of the root view. The card differs from the "open" variant
 * only in its layout resource and button label.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;

/**
 * The trip and team fields are declared but nothing in this class assigns or reads them.
 */
public class TrackerSafeAreaTipDialog extends Dialog {
    private Context mContext;
    private RelativeLayout rl_root;
    private Button continueBtn;
    private TripBean mTrip;
    private TeamInfoBean mTeam;

    public TrackerSafeAreaTipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Back goes straight to cancel(), which closes the dialog regardless of the
     * setCancelable(false) set in initViews.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.tracker_safe_area_tip_dialog, null);
        setContentView(mContentView);

        // With cancellation off, a tap outside the card does nothing; the proceed button or Back
        // are needed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rl_root = (RelativeLayout) mContentView.findViewById(R.id.rl_root);
        continueBtn = (Button) mContentView.findViewById(R.id.continueBtn);
        // The setText(int) overload loads the string resource itself, so no Context lookup is
        // needed here.
        continueBtn.setText(R.string.proceed);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        Window window = getWindow();
        // The window spans the screen width; the 120 px decor padding per side narrows the card,
        // e.g. 1440 px screen → 1200 px content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        // TOP gravity makes wl.y a downward offset from the top edge; x of zero leaves it centred.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        wl.x = DensityUtil.dp2px(getContext(), 0.0F);
        wl.y = DensityUtil.dp2px(getContext(), 160.0F);
        window.setAttributes(wl);

        // Played when the dialog is built, not when it becomes visible.
        SoundManager.getInstance(mContext).playSound(3);

        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        PropertyValuesHolder pvhScalex = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder pvhScaley = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        // One animator drives rotationY (−80° to 0°) and both scale axes (0 to 1) on rl_root
        // together.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rl_root, pvhRotation, pvhScalex, pvhScaley);


        animator.setDuration(500);
        // Started during construction, so the animation clock runs from here, not from show().
        animator.start();

    }
}
