/*
 * Shows one-time guidance hints over the game screen, one at a time, picked by a type number from
 * 0 to 5, and remembers per user which hints have been dismissed. init inflates the layout, loads
 * six flags from SharedPrefsManager and wires the click handlers. showHelp hides every child of
 * croot, records the type in helpType and starts that hint only if its flag is still false.
 * Tapping a hint's own target sets its flag in memory and in prefs, reports the type to the
 * optional OnHelpListener and hides the view. For types 1 to 5, tapping elsewhere on the overlay
 * sets the flag but reports nothing.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.util.AnimationHelper;

/**
 * 新引导页，以蒙层，提示，点击作演示并且点击后有提示处理的方式展示
 */
public class HelpView extends BaseGameView {


    /**
     * One flag per hint, true once that hint has been dismissed. init loads the flags from prefs,
     * and both the hint's own click handler and the overlay handler set them. When all six are
     * true, showHelp returns at once.
     */
    private boolean clue;
    private boolean compass;
    private boolean compass_cancel;
    private boolean compass_task;
    private boolean enter_lt;
    private boolean has_new_equip;

    private RelativeLayout croot;
    private ImageView help1, wave1, help2, wave2, help3, wave3, help4, wave4;
    private View wave5, wave6;
    private ImageView help5, help6;
    private RelativeLayout help_clue_layer;
    private TextView help_clue_count;

    /**
     * Starts at -1, meaning nothing has been shown yet. showHelp sets it and nothing in this class
     * resets it, so after a dismissal a later showHelp with the same type stops at the equality
     * check.
     */
    private int helpType = -1;
    private OnHelpListener listener;

    public HelpView(Context context) {
        super(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void appearAnimation() {
        setVisibility(VISIBLE);
    }

    @Override
    public void disappear() {
        setVisibility(GONE);
    }

    @Override
    protected void init() {
        GAME_VIEW_TAG = 13;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_help, this);
        croot = findViewById(R.id.croot);
        help1 = findViewById(R.id.help1);
        wave1 = findViewById(R.id.wave1);
        help2 = findViewById(R.id.help2);
        wave2 = findViewById(R.id.wave2);
        help3 = findViewById(R.id.help3);
        wave3 = findViewById(R.id.wave3);
        help4 = findViewById(R.id.help4);
        wave4 = findViewById(R.id.wave4);
        wave5 = findViewById(R.id.wave5);
        wave6 = findViewById(R.id.wave6);
        help5 = findViewById(R.id.help5);
        help6 = findViewById(R.id.help6);
        help_clue_layer = findViewById(R.id.help_clue_layer);
        help_clue_count = findViewById(R.id.help_clue_count);
        clue = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_CLUE");
        compass = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_COMPASS");
        compass_cancel = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_COMPASS_CANCEL");
        compass_task = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_TASK_COMPASS");
        enter_lt = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_ENTER_LT");
        has_new_equip = SharedPrefsManager.getInstance().getUserInfoBoolean("USER_HELP_NEW_EQUIP");
        super.init();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 1 to 5 pass. With the clue type 0, or the initial -1, a tap on the
                // backdrop does nothing, so the clue hint can only be closed through
                // help_clue_layer.
                if (helpType > 0) {
                    //清空上一轮提示
                    for (int i = 0; i < croot.getChildCount(); i++) {
                        View item = croot.getChildAt(i);
                        item.clearAnimation();
                        item.setVisibility(GONE);
                    }
                    // Marks the current hint as seen without calling the listener, unlike the
                    // per-hint handlers below, which report their type before hiding.
                    switch (helpType) {
                        case 1:
                            compass = true;
                            SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_COMPASS", true);
                            break;
                        case 2:
                            compass_cancel = true;
                            SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_COMPASS_CANCEL", true);
                            break;
                        case 3:
                            compass_task = true;
                            SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_TASK_COMPASS", true);
                            break;
                        case 4:
                            enter_lt = true;
                            SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_ENTER_LT", true);
                            break;
                        case 5:
                            has_new_equip = true;
                            SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_NEW_EQUIP", true);
                            break;
                    }
                    disappear();
                }
            }
        });
        // The clue hint is the only one whose tap target is a layer rather than a wave view. Its
        // handler also hides that layer, reports type 0 and hides the overlay.
        help_clue_layer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clue = true;
                wave1.clearAnimation();
                help1.clearAnimation();
                help1.setVisibility(GONE);
                wave1.setVisibility(GONE);
                help_clue_layer.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_CLUE", true);
                if (listener != null) {
                    listener.onHelpClick(0);
                }
                disappear();
            }
        });
        // Each wave handler follows the same steps: set its flag, stop and hide its pair of views,
        // persist the flag, report its index (wave2 gives 1, wave3 gives 2, up to wave6 giving 5)
        // and hide the overlay.
        wave2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass = true;
                wave2.clearAnimation();
                help2.clearAnimation();
                help2.setVisibility(GONE);
                wave2.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_COMPASS", true);
                if (listener != null) {
                    listener.onHelpClick(1);
                }
                disappear();
            }
        });
        wave3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass_cancel = true;
                wave3.clearAnimation();
                help3.clearAnimation();
                help3.setVisibility(GONE);
                wave3.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_COMPASS_CANCEL", true);
                if (listener != null) {
                    listener.onHelpClick(2);
                }
                disappear();
            }
        });
        // wave4, wave5 and wave6 are only hidden, not cleared, because showHelp makes them visible
        // without starting an animation on them.
        wave4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compass_task = true;
                wave4.setVisibility(GONE);
                help4.clearAnimation();
                help4.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_TASK_COMPASS", true);
                if (listener != null) {
                    listener.onHelpClick(3);
                }
                disappear();
            }
        });
        wave5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_lt = true;
                wave5.setVisibility(GONE);
                help5.clearAnimation();
                help5.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_ENTER_LT", true);
                if (listener != null) {
                    listener.onHelpClick(4);
                }
                disappear();
            }
        });
        wave6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                has_new_equip = true;
                wave6.setVisibility(GONE);
                help6.clearAnimation();
                help6.setVisibility(GONE);
                SharedPrefsManager.getInstance().putUserInfoBoolean("USER_HELP_NEW_EQUIP", true);
                if (listener != null) {
                    listener.onHelpClick(5);
                }
                disappear();
            }
        });
    }

    /**
     * 设置listener可以不设，如果不设置，单独提醒的时候点击则只会消失效果
     *
     * @param listener
     */
    public void setListener(OnHelpListener listener) {
        this.listener = listener;
    }

    /**
     * 展示帮助
     *
     * @param helpType 对照展示内容 0 线索 1闯关指引 2取消闯关指引 3我的任务-指南针 4进入雷达 5新装备 -1退出本体对照
     */
    public void showHelp(int helpType, Object... objects) {
        // Initialises on first use while mIsInited is still false, so showHelp can be the first
        // call made on this view.
        if (!mIsInited) {
            init();
        }
        if (clue && compass && compass_cancel && compass_task && enter_lt && has_new_equip) {
            //全部显示了则不在进行提醒
            return;
        }
        // Same type as the one already shown, so the running animation and backdrop are left as
        // they are.
        if (this.helpType == helpType) {
            return;
        }
        // Resets the backdrop to transparent. Only the clue hint darkens it again below, so
        // switching from type 0 to another type clears the dim.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        //清空上一轮提示
        for (int i = 0; i < croot.getChildCount(); i++) {
            View item = croot.getChildAt(i);
            item.clearAnimation();
            item.setVisibility(GONE);
        }
        this.helpType = helpType;
        // A hint appears only when its flag is false. A seen type, or any number outside 0 to 5,
        // leaves the children cleared and the backdrop transparent but does not hide the view
        // itself.
        switch (this.helpType) {
            case 0:
                if (!clue) {
                    //如果带有数量则使用数量信息
                    if (objects.length > 0) {
                        try {
                            help_clue_count.setText(
                                    getResources().getString(R.string.clue_info, (int) objects[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    help_clue_layer.setVisibility(VISIBLE);
                    setBackgroundColor(getResources().getColor(R.color.black_60));
                    AnimationHelper.startBouncing(help1, wave1);
                    appear();
                }
                break;
            case 1:
                if (!compass) {
                    AnimationHelper.startBouncing(help2, wave2);
                    appear();
                }
                break;
            case 2:
                if (!compass_cancel) {
                    AnimationHelper.startBouncing(help3, wave3);
                    appear();
                }
                break;

            case 3:
                if (!compass_task) {
                    RelativeLayout.LayoutParams params_wave4 = (RelativeLayout.LayoutParams) wave4.getLayoutParams();
                    RelativeLayout.LayoutParams params_help4 = (RelativeLayout.LayoutParams) help4.getLayoutParams();
                    // Takes an optional Boolean first argument. A missing or non-Boolean argument
                    // counts as false. When it is true, the wave sits 8dp and the hand 27dp from
                    // the end edge; otherwise they sit 58dp and 67dp from it.
                    boolean isOnDockStart = objects.length > 0 && (objects[0] instanceof Boolean) ? (boolean) objects[0] : false;
                    if (isOnDockStart) {
                        params_wave4.setMarginEnd(DensityUtil.dp2px(getContext(), 8.0F));
                        params_help4.setMarginEnd(DensityUtil.dp2px(getContext(), 27.0F));
                    } else {
                        params_wave4.setMarginEnd(DensityUtil.dp2px(getContext(), 58.0F));
                        params_help4.setMarginEnd(DensityUtil.dp2px(getContext(), 67.0F));
                    }
                    // Setting the params again makes the new end margins take effect, because only
                    // the params objects were changed above.
                    wave4.setLayoutParams(params_wave4);
                    wave4.setVisibility(VISIBLE);
                    help4.setLayoutParams(params_help4);
                    // A null second argument bounces only the hand, and wave4 stays still.
                    AnimationHelper.startBouncing(help4, null);
                    appear();
                }
                break;
            case 4:
                if (!enter_lt) {
                    wave5.setVisibility(VISIBLE);
                    AnimationHelper.startBouncing(help5, null);
                    appear();
                }
                break;
            case 5:
                if (!has_new_equip) {
                    // Type 5 shows both views and starts no animation.
                    wave6.setVisibility(VISIBLE);
                    help6.setVisibility(VISIBLE);
                    appear();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Receives the type of a hint that was closed by tapping its own target. Closing a hint by
     * tapping the backdrop is not reported here.
     */
    public interface OnHelpListener {
        /**
         * 有效的help点击时才进行回调onHelpClick
         * @param type 标识type值 0 线索, 其余标识与showHelp中一致 1-5
         */
        void onHelpClick(int type);
    }
}
