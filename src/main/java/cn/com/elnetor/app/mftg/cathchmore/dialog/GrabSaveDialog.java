/*
 * Shows a full-screen rescue prompt for one fugitive and runs a press-and-hold countdown. When the
 * countdown reaches zero, it sends the rescue request and closes. While rescue is possible,
 * voiceHandler vibrates and plays a sound every second. Holding the button makes actionDown scale
 * it, start the progress animator and post the first timeHandler tick; releasing makes actionUp
 * undo all of that. Outside callers switch the button between enabled and disabled through
 * updateView, which also aborts a running countdown. progress, isSaving and animator are shared
 * across these paths, and dismiss stops both handler loops.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.view.CirclePercentView;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;

import app.net.RequestCallback;
import app.net.RequestHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabSaveDialog extends Dialog {
    private CircleImageView avatar;
    private LinearLayout nickNameLl;
    private TextView time;
    private TextView save_intro;
    private TextView save_intro_name;
    private TextView oidTv;
    private ImageView saveBacIv;
    private ImageView saveFrontShape;
    private ImageView cancel;
    private RelativeLayout saveFrontRl;
    private CirclePercentView cicrlePercent;
    private LottieAnimationView arrow_white_left;
    private LottieAnimationView arrow_white_right;
    /**
     * A new animator is created on each completed press animation and kept only so actionUp and
     * updateView(false) can cancel it; it is null until the first press completes.
     */
    private ObjectAnimator animator;
    private Vibrator vibrator;
    private TextView pressRescueTv;
    private String name;
    private String oid;
    //是否能救
    private boolean isCanSave;
    /**
     * Intro text shown when rescue is not possible. Only the nine-argument constructor sets it, so
     * with the other constructor it stays null and the intro shows blank.
     */
    private String msg;
    // 需要的时间 已记的剩余时间
    private int progress = 5;
    //计时handle
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick first renders the current seconds, then decides. With progress starting at
            // 5 the display runs 5, 4, 3, 2, 1, 0 one second apart, and the rescue fires on the
            // tick that shows 0, about five seconds after the first tick.
            if (msg.what == 1) {
                SpanUtils.with(time)
                        .append(mActivity.getString(R.string.still_need) + " ")
                        .append(String.valueOf(progress)).setForegroundColor(Color.parseColor("#F55286"))
                        .append(" " + mActivity.getString(R.string.second)).create();

                if (progress == 0) {
                    //2.掉接口save,
                    saveFugitive();
                    dismiss();
                } else {
                    progress--;
                    // Reposting keeps the countdown alive. Removing message 1 in actionUp,
                    // updateView(false) or dismiss stops it at its current value, and the release
                    // paths reset progress themselves.
                    timeHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };
    private long fugitiveId;
    private String image;
    /**
     * True from the end of the press-in animation until release or an abort in updateView(false);
     * while true, updateView(true) leaves the countdown text alone.
     */
    private boolean isSaving;

    /**
     * Both constructors store every argument before calling initViews, which reads isCanSave,
     * name, oid, msg and image, so this order matters. The handler fields use the no-argument
     * Handler constructor during construction, so the dialog must be built on a thread with a
     * Looper, normally the main thread.
     */
    public GrabSaveDialog(Activity mActivity, TripBean mTrip, TeamInfoBean mTeam, long fugitiveId, String name, String oid, String image, boolean isCanSave) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity;
        this.mTrip = mTrip;
        this.mTeam = mTeam;
        this.fugitiveId = fugitiveId;
        this.image = image;
        this.name = name;
        this.oid = oid;
        this.isCanSave = isCanSave;
        initViews();
    }

    /**
     * Same as the other constructor plus msg, the text shown in place of the name when isCanSave
     * is false.
     */
    public GrabSaveDialog(Activity mActivity, TripBean mTrip, TeamInfoBean mTeam, long fugitiveId, String name, String oid, String image, boolean isCanSave, String msg) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity;
        this.mTrip = mTrip;
        this.mTeam = mTeam;
        this.fugitiveId = fugitiveId;
        this.image = image;
        this.name = name;
        this.oid = oid;
        this.isCanSave = isCanSave;
        this.msg = msg;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener buttonListener = (view, event) -> {
        // Returning true consumes ACTION_DOWN, which the view needs to keep receiving the matching
        // UP or CANCEL. CANCEL is treated like a release, so an interrupted gesture also resets
        // the countdown.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            actionDown();
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            actionUp();
        }
        return true;
    };
    private void actionDown() {
        // Press feedback: the outer ring grows to 120% and the inner group shrinks to 80% around
        // their centres in 150 ms. Fill-after holds that size until actionUp plays the reverse.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        saveBacIv.startAnimation(scaleAnimation);
        ScaleAnimation scaleAnimationInner = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationInner.setDuration(150);
        scaleAnimationInner.setFillAfter(true);
        saveFrontRl.startAnimation(scaleAnimationInner);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The countdown starts only once the press animation finishes, and only if
                // updateView(false) has not disabled the button during those 150 ms.
                if (!saveBacIv.isEnabled()) {
                    return;
                }
                setData();
                isSaving = true;
                nickNameLl.setVisibility(View.GONE);
                save_intro.setText(R.string.rescueing);
                time.setVisibility(View.VISIBLE);
                // Sending without delay shows the first value immediately; later ticks come from
                // timeHandler itself.
                timeHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    private void actionUp() {
        // animator is still null if the button is released before any press animation has
        // finished.
        if (null != animator) {
            animator.cancel();
        }
        // Removing message 1 stops the countdown; progress is reset to 5 below so the next press
        // starts over.
        timeHandler.removeMessages(1);
        isSaving = false;
        nickNameLl.setVisibility(View.VISIBLE);
        // Restores the name and oid text that actionDown hid while counting.
        save_intro_name.setText("「" + name + "」");
        oidTv.setText(oid);
        save_intro.setText(R.string.can_be_rescued);
        time.setVisibility(View.INVISIBLE);
        progress = 5;
        cicrlePercent.setPercentage(0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);
        saveBacIv.startAnimation(scaleAnimation);
        ScaleAnimation scaleAnimationInner = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationInner.setDuration(150);
        scaleAnimationInner.setFillAfter(true);
        saveFrontRl.startAnimation(scaleAnimationInner);
    }

    /**
     * Repeating loop: vibrates 40 ms and plays sound 8 every second, reposting itself until
     * message 1 is removed in dismiss() or updateView(false).
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The vibrator service is looked up again on every tick and stored in the shared
            // field.
            vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
            SoundManager.getInstance(mActivity).playSound(8);
            voiceHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private Activity mActivity;

    private void initViews() {
        // Inflated without a parent; the window layout params passed to setContentView below give
        // it full-screen size.
        View saveView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_grab_save, null);

        //初始化window
        Window dialogWindow = this.getWindow();
        // Removing the decor padding, together with MATCH_PARENT on both axes, lets the layout
        // cover the whole screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(saveView, wl);

        avatar = saveView.findViewById(R.id.avatar);
        nickNameLl = saveView.findViewById(R.id.nickNameLl);
        oidTv = saveView.findViewById(R.id.oidTv);
        save_intro = saveView.findViewById(R.id.save_intro);
        save_intro_name = saveView.findViewById(R.id.save_intro_name);
        time = saveView.findViewById(R.id.time);
        pressRescueTv = saveView.findViewById(R.id.pressRescueTv);
        saveBacIv = saveView.findViewById(R.id.saveBacIv);
        saveFrontShape = saveView.findViewById(R.id.saveFrontShape);
        cancel = saveView.findViewById(R.id.cancel);
        saveFrontRl = saveView.findViewById(R.id.saveFrontRl);
        cicrlePercent = saveView.findViewById(R.id.cicrlePercent);
        arrow_white_left = saveView.findViewById(R.id.arrow_white_left);
        arrow_white_right = saveView.findViewById(R.id.arrow_white_right);

        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        // Enabled state uses coloured drawables and a white label, attaches the touch listener and
        // starts the one-second vibrate-and-sound loop. Disabled state uses the grey drawables and
        // attaches no listener.
        if (isCanSave) {
            arrow_white_left.setVisibility(View.VISIBLE);
            arrow_white_right.setVisibility(View.VISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape);
            saveFrontShape.setImageResource(R.drawable.save_front_shape);
            pressRescueTv.setTextColor(Color.parseColor("#FFFFFF"));
            saveBacIv.setEnabled(true);
            saveBacIv.setOnTouchListener(buttonListener);
            voiceHandler.sendEmptyMessage(1);
        } else {
            arrow_white_left.setVisibility(View.INVISIBLE);
            arrow_white_right.setVisibility(View.INVISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape_unuse);
            saveFrontShape.setImageResource(R.drawable.save_front_shape_unuse);
            pressRescueTv.setTextColor(Color.parseColor("#D0D0CF"));
            saveBacIv.setEnabled(false);
        }

        //设置点击事件
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Taps outside do not close the dialog; besides this button, it closes through
        // onBackPressed and at the end of the countdown.
        cancel.setOnClickListener(v -> dismiss());


        //设置昵称和头像
        if (isCanSave) {
            nickNameLl.setVisibility(View.VISIBLE);
            save_intro_name.setText("「" + name + "」");
            oidTv.setText(oid);
            save_intro.setText(R.string.can_be_rescued);
        } else {
            nickNameLl.setVisibility(View.GONE);
            save_intro.setText(msg);
        }

        // The avatar path goes through CommonUtil.getMainLandImagePath, and the default head image
        // shows while loading.
        Glide.with(mActivity)
                .load(CommonUtil.getMainLandImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .into(avatar);
    }


    private TripBean mTrip;
    private TeamInfoBean mTeam;

    private void saveFugitive() {

        // Uses the trip and team ids passed to the constructor, so mTrip and mTeam must be
        // non-null when the countdown ends.
        RequestHelper.getInstance().rescueFugitive(mTrip.getId(), mTeam.getId(), fugitiveId, new RequestCallback() {
            @Override
            public void onRequest(String path, boolean started, boolean silent) {


            }

            @Override
            public void onBadNetwork(String path) {
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.network_request_error));
            }

            @Override
            public void onSuccess(String data, String path, int actionId) {
                try {
                    JSONObject baseJson = new JSONObject(data);
                    // A body without code reads as 0 through optInt and is shown as success; codes
                    // other than 0 and -1 produce no toast.
                    int result = baseJson.optInt("code");
                    if (result == 0) {
                        XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.rescue_success));
                    } else if (result == -1) {
                        String retMsg = baseJson.optString("message");
                        XToastUtil.showTraceTextToast(mActivity, retMsg);
                    }
                } catch (JSONException e) {
                    // An unparseable body is only logged; no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String path, int actionId) {
                XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.rescue_fail));
            }
        });
    }

    private void setData() {
        // ObjectAnimator drives cicrlePercent through its percentage property from 0 to 1000 over
        // 25 seconds, that is 40 per second. With the five-second countdown it is near 200 when
        // the rescue is sent.
        animator = ObjectAnimator.ofFloat(cicrlePercent, "percentage", 0f, 1000f)
                .setDuration(25000);
        animator.start();
    }


    @Override
    public void dismiss() {
        // Clearing message 1 on both handlers stops the countdown and the vibrate-and-sound loop;
        // without this, the loop would keep running after the dialog closes.
        super.dismiss();
        timeHandler.removeMessages(1);
        voiceHandler.removeMessages(1);
    }


    public int getFugitiveId() {
        // Narrowing cast: only the low 32 bits of the stored long are returned.
        return (int) fugitiveId;
    }

    @Override
    public void onBackPressed() {
        // cancel() ends in dismiss(), so the back key closes the dialog despite
        // setCancelable(false), and the handler loops are stopped.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars each time the dialog starts; IMMERSIVE keeps them
        // hidden until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏通知栏
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    /**
     * Called from outside to switch the button with proximity; while disabled, message is shown in
     * place of the name.
     */
    public void updateView(boolean isNearFugitive, String message) {
        if (isNearFugitive) {
            // While a countdown runs, the rescuing text stays; otherwise the name, oid and rescue
            // prompt are restored.
            if (!isSaving) {
                nickNameLl.setVisibility(View.VISIBLE);
                save_intro_name.setText("「" + name + "」");
                oidTv.setText(oid);
                save_intro.setText(R.string.can_be_rescued);
            }
            arrow_white_left.setVisibility(View.VISIBLE);
            arrow_white_right.setVisibility(View.VISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape);
            saveFrontShape.setImageResource(R.drawable.save_front_shape);
            pressRescueTv.setTextColor(Color.parseColor("#FFFFFF"));
            saveBacIv.setEnabled(true);
            saveBacIv.setOnTouchListener(buttonListener);
            // The hasMessages check avoids starting a second loop, which would double the
            // vibration rate when updateView(true) is called repeatedly.
            if (!voiceHandler.hasMessages(1)) {
                voiceHandler.sendEmptyMessage(1);
            }
        } else {
            // A disabled view no longer passes touches to its listener, so actionUp would not run
            // for the held finger; this block does the same reset itself.
            if (isSaving) {
                //动画取消
                if (null != animator) {
                    animator.cancel();
                }
                isSaving = false;
                time.setVisibility(View.INVISIBLE);
                progress = 5;
                cicrlePercent.setPercentage(0);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(150);
                scaleAnimation.setFillAfter(true);
                saveBacIv.startAnimation(scaleAnimation);
                ScaleAnimation scaleAnimationInner = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimationInner.setDuration(150);
                scaleAnimationInner.setFillAfter(true);
                saveFrontRl.startAnimation(scaleAnimationInner);
            }
            nickNameLl.setVisibility(View.GONE);
            save_intro.setText(message);
            // Both loops stop even when no countdown was running.
            timeHandler.removeMessages(1);
            voiceHandler.removeMessages(1);
            arrow_white_left.setVisibility(View.INVISIBLE);
            arrow_white_right.setVisibility(View.INVISIBLE);
            saveBacIv.setImageResource(R.drawable.save_bac_shape_unuse);
            saveFrontShape.setImageResource(R.drawable.save_front_shape_unuse);
            pressRescueTv.setTextColor(Color.parseColor("#D0D0CF"));
            saveBacIv.setEnabled(false);
        }
    }
}
