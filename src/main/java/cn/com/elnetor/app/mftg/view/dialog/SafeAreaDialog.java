/*
 * Shows a centred, non-cancelable card saying the safe zone is closed. On construction it plays
 * sound 3 and flips rl_root in, from a rotationY of -80 and a scale of 0 to full size, over 500
 * ms. Its only exit is the continue button, which posts SafeAreaClosedEvent on the default
 * EventBus and then dismisses.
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
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.SoundManager;

import org.greenrobot.eventbus.EventBus;

public class SafeAreaDialog extends Dialog {
    private Context mContext;
    private RelativeLayout rl_root;
    private Button continueBtn;
    private TeamInfoBean mTeam;
    private TripBean mTrip;
    private int style;
    private TextView check_text;

    public SafeAreaDialog(Context mContext,int  style) {
        super(mContext, R.style.CustomeDialog);
        this.mContext = mContext;
        this.style = style;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_safe_area, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rl_root =  findViewById(R.id.rl_root);
        continueBtn = (Button) findViewById(R.id.continueBtn);
        check_text =  findViewById(R.id.check_text);
        // Both styles currently set the same string.
        if(style==1){
            check_text.setText(R.string.safe_zone_closed);
        }else{
            check_text.setText(R.string.safe_zone_closed);
        }
        Window win = getWindow();
        // The window fills the width, and the 120 px decor padding on each side narrows the card
        // to the screen width minus 240 px. These are raw pixels, not dp.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        win.getDecorView().setPadding(120, 0, 120, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);

        win.setAttributes(lp);
        // Played when the dialog is constructed, not when it is shown. SafeAreaTipDialog plays
        // the same sound.
        SoundManager.getInstance(mContext).playSound(3);

        // The animation starts in the constructor, so its 500 ms run from construction, not from
        // show().
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhScale2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(rl_root, pvhRotation, pvhScale, pvhScale2).setDuration(500).start();

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before dismiss, so subscribers hear of the closed zone even
                // if dismissal is intercepted.
                EventBus.getDefault().post(new SafeAreaClosedEvent());
                dismiss();
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed() honours setCancelable(false), so the back key leaves the dialog
        // open until the button posts SafeAreaClosedEvent.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
