/*
 * Shows a centred notice that a named safe area was unlocked (status 1) or opened (status 2), each
 * with its own icon; any other status leaves the layout's default text and image. Construction
 * plays sound 3 and flips rl_root in over 500 ms, like SafeAreaDialog. The button and the back key
 * both close it.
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

import androidx.appcompat.widget.AppCompatImageView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.SoundManager;

public class SafeAreaTipDialog extends Dialog {
    private Context mContext;
    private RelativeLayout rl_root;
    private Button continueBtn;
    private TeamInfoBean mTeam;
    private TripBean mTrip;
    private AppCompatImageView avatar_icon;
    private int status;
    private String name;
    private TextView text_info;

    public SafeAreaTipDialog(Context context,int status,String name) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.status = status;
        this.name=name;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.safe_area_tip_dialog, null);

        // Views are found on the inflated view before setContentView, so they can be filled before
        // the dialog is attached.
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        avatar_icon = (AppCompatImageView) view.findViewById(R.id.avatar_icon);
        text_info = (TextView) view.findViewById(R.id.text_info);

        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 1解锁，2开启
        if(status==1){
            // The name is joined directly to the localized suffix; a null name produces the text
            // "null" in front of it.
            text_info.setText(name+mContext.getString(R.string.unlocked));
            avatar_icon.setImageResource(R.drawable.ic_lock_icon);
        }else if(status==2){
            text_info.setText(name+mContext.getString(R.string.opened));
            avatar_icon.setImageResource(R.drawable.ic_safe_area_open_icon);
        }

        // The button text from the layout is replaced with that_is_great.
        continueBtn = (Button) view.findViewById(R.id.continueBtn);
        continueBtn.setText(R.string.that_is_great);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window win = getWindow();
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The 120 px side padding leaves a card that is the screen width minus 240 px.
        win.getDecorView().setPadding(120, 0, 120, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);

        win.setAttributes(lp);

        // Plays the same sound as SafeAreaDialog.
        SoundManager.getInstance(mContext).playSound(3);

        // The animation starts in the constructor, so its 500 ms are counted from construction.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhScale2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(rl_root, pvhRotation, pvhScale, pvhScale2).setDuration(500).start();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void onBackPressed() {
        // cancel() closes the dialog without checking the flag set by setCancelable(false), so the
        // back key still dismisses it; touching outside does not.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
