/*
 * Modal dialog that asks for an action code before a trip's receive-task screen opens. The
 * constructor stores the trip values and builds the views right away. On confirm, the dialog
 * parses data as JSON and reads its startCode. The typed text must match that code exactly. On a
 * match it saves a flag in the TRACE_COMMAND preferences, starts GrabReceiveTaskActivity with the
 * same values and closes itself.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabReceiveTaskActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabActionCodeDialog extends Dialog {
    private Activity mActivity;

    private TextView cancel;
    private RelativeLayout rl_root;

    private TextView confirm;
    private String startCode;
    private EditText actionCodeEt;
    private long tripId;
    // 行程类型
    private int mCreatedType;
    private int traceStyle;
    // 行程详情
    private TripBean mTrip;
    // 组队信息
    private TeamInfoBean myTeam;
    // 传递数据用的data
    private String data;

    public GrabActionCodeDialog(Activity activity, long tripId, int createdType, int traceStyle, String data) {
        super(activity, R.style.CustomeDialog);
        mActivity = activity;
        this.tripId = tripId;
        this.mCreatedType =createdType;
        this.traceStyle = traceStyle;
        this.data = data;
        // Views and window size are set in the constructor, so they are ready before show() is
        // called.
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_action_code, null);
        setContentView(view);
        // With both calls disabled, the dialog closes only through the cancel button, the back key
        // or a successful code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rl_root = view.findViewById(R.id.rl_root);
        actionCodeEt = view.findViewById(R.id.actionCodeEt);
        cancel = view.findViewById(R.id.cancel);
        confirm = view.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrabActionCodeDialog.this.dismiss();
            }
        });
        // A tap on the root area hides the keyboard but does not close the dialog.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击外面时收起键盘
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SoundManager soundManager = SoundManager.getInstance(mActivity);
                // The click sound plays before validation, so empty and wrong entries sound too.
                soundManager.playSound(1);
                // 开始追踪 判断密码是否正确
                String strAc = actionCodeEt.getText().toString();
                // The check only catches empty text. Spaces are not trimmed, so "  " goes on to
                // the comparison and fails.
                if (strAc.equals("")) {
                    XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.pls_input_action_password));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    startCode = jsonObject.optString("startCode");
                    // optString gives "" for a missing key and "null" for a JSON null. In either
                    // case the expected code becomes the fast_tracking string, which the user must
                    // then type.
                    if (startCode.equals("null") || startCode.equals("")) {
                        startCode = mActivity.getString(R.string.fast_tracking);
                    }
                    if (strAc.equals(startCode)) {
                        // The fast-click guard runs only after a match, so wrong entries are never
                        // throttled, but a quick double tap cannot start the activity twice. The
                        // preference key joins the trip and user ids, for example trip 42 and user
                        // 7 give "42_7".
                        if (ClickUtils.isFastClick(view, 800L)) return;
                        // 记录该行程已通过行动口令验证
                        SPUtils.getInstance("TRACE_COMMAND").put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                        // 跳转到接收任务页面
                        Intent intent = new Intent(mActivity, GrabReceiveTaskActivity.class);
                        //把数据传过去
                        intent.putExtra("data", data);
                        // The extra keys match the field names, and the raw data string is passed
                        // on untouched.
                        intent.putExtra("tripId", tripId);
                        intent.putExtra("traceStyle", traceStyle);
                        intent.putExtra("mCreatedType", mCreatedType);
                        mActivity.startActivity(intent);
                        dismiss();
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.action_password_error));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // For example, a 1080 px screen gives 864 px. With a density of 3 the cap is about 1128
        // px, so 864 is used.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8); // dialog的宽度为屏幕宽度的80%，且不超过上限
        int maxWidth = XPopupUtils.dp2px(getContext(), 375.96f);
        params.width = Math.min(screenWidth, maxWidth);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calling cancel() here closes the dialog on the back key even though setCancelable(false)
        // is set.
        cancel();
    }

}
