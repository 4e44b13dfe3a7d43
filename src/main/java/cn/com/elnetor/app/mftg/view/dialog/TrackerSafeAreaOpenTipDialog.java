/*
 * Shows a non-cancellable tip dialog pinned near the top of the screen, with a single button that
 * closes it. The constructor does all the work: it inflates the layout, sizes and places the
 * window, plays a sound, and starts a flip-and-grow entrance animation on the root layout. No
 * later call is needed before show().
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
 * Only rl_root, continueBtn and mContext are read after construction; the trip and team fields are
 * never assigned here.
 */
public class TrackerSafeAreaOpenTipDialog extends Dialog {
    private Context mContext;
    private RelativeLayout rl_root;
    private Button continueBtn;
    private TripBean mTrip;
    private TeamInfoBean mTeam;

    public TrackerSafeAreaOpenTipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * cancel() is called directly, so Back closes the dialog even though initViews sets
     * setCancelable(false); that flag only gates the default Back and outside-touch handling.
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
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.tracker_safe_area_open_tip_dialog, null);
        setContentView(mContentView);

        // Outside touches and the default cancel path are turned off, so the button or Back are
        // the ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rl_root = (RelativeLayout) mContentView.findViewById(R.id.rl_root);
        continueBtn = (Button) mContentView.findViewById(R.id.continueBtn);
        // The label is resolved through the constructor's context rather than getContext(), which
        // Dialog may wrap in a themed context.
        continueBtn.setText(mContext.getString(R.string.i_got_it));
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        Window window = getWindow();
        // Full width minus the decor padding below: on a 1080 px wide screen the content gets 1080
        // − 2 × 120 = 840 px. The padding is raw pixels, not dp.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        // With TOP gravity, wl.y becomes a downward offset from the top edge, and wl.x of zero
        // keeps it horizontally centred.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        wl.x = DensityUtil.dp2px(getContext(), 0.0F);
        wl.y = DensityUtil.dp2px(getContext(), 160.0F);
        window.setAttributes(wl);

        // Plays once per construction, whether or not the dialog is ever shown.
        SoundManager.getInstance(mContext).playSound(3);

        // The root turns from −80° about the Y axis to flat while scaling from nothing to full
        // size, all in the same 500 ms.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        PropertyValuesHolder pvhScalex = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder pvhScaley = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rl_root, pvhRotation, pvhScalex, pvhScaley);

        animator.setDuration(500);
        // The animator starts here rather than on show(), so its 500 ms run is timed from when the
        // dialog is built.
        animator.start();

    }
}
