/*
 * Asks the player for an action code before a trace task can be received, and checks the typed
 * text against the "startCode" field of the JSON string passed in. The constructor stores the trip
 * id, created type, trace style and JSON data, then builds the view at once, so the dialog is
 * ready before show() is called. A matching code records a flag in shared preferences, opens
 * ReceiveTaskActivity with the same four values and closes the dialog. A blank or wrong code only
 * shows a toast and keeps the dialog open.
 */
package cn.com.elnetor.app.mftg.catchone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.ReceiveTaskActivity;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行动码弹窗
 **/

public class ActionCodeDialog extends Dialog {
    private Activity mActivity;

    private TextView cancel, confirm;
    private EditText actionCodeEt;
    private RelativeLayout rl_root;
    private int traceStyle;
    private int mCreatedType;
    /**
     * Raw JSON string; it is parsed again on every confirm tap and forwarded unchanged as the
     * "data" extra.
     */
    private String data;
    private String startCode;
    private long tripId;

    private TeamInfoBean myTeam;
    private TripBean mTrip;

    public ActionCodeDialog(Activity mActivity, long tripId, int mCreatedType, int traceStyle, String data) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity;
        this.tripId = tripId;
        this.mCreatedType = mCreatedType;
        this.traceStyle = traceStyle;
        this.data = data;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_action_code, null);
        setContentView(view);
        // Both are off, so neither a tap outside nor the usual cancel path closes the dialog; the
        // Cancel button and the overridden back handler are the ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        actionCodeEt = (EditText) view.findViewById(R.id.actionCodeEt);
        cancel = (TextView) view.findViewById(R.id.cancel);
        confirm = (TextView) view.findViewById(R.id.confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the background only hides the keyboard; it does not close the dialog.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mActivity);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays on every tap, even for empty or wrong codes.
                SoundManager.getInstance(mActivity).playSound(1);
                String actionCode = actionCodeEt.getText().toString();
                if (actionCode.equals("")) {
                    XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.pls_input_action_password));
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        startCode = jsonObject.optString("startCode");
                        // optString yields the text "null" when the key holds JSON null, so that
                        // text is treated like an empty value. In either case the expected code
                        // falls back to the fast_tracking string resource.
                        if (startCode.equals("null") || startCode.equals("")) {
                            startCode = mActivity.getString(R.string.fast_tracking);
                        }
                        if (actionCode.equals(startCode)) {
                            // The fast-click guard comes after validation, so only taps with a
                            // correct code are throttled. A second such tap within 800 ms, as
                            // judged by ClickUtils for this view, returns without opening a second
                            // activity.
                            if (ClickUtils.isFastClick(v, 800L)) {
                                return;
                            }
                            // The key joins trip id and user id, e.g. trip 42 and user 7 give
                            // "42_7", stored as true in the "TRACE_COMMAND" preferences file.
                            SPUtils.getInstance("TRACE_COMMAND").put(tripId + "_" + UserInfoBean.getMyInfo().getId(), true);
                            Intent intent = new Intent(mActivity, ReceiveTaskActivity.class);
                            intent.putExtra("data", data);
                            intent.putExtra("tripId", tripId);
                            intent.putExtra("traceStyle", traceStyle);
                            intent.putExtra("mCreatedType", mCreatedType);
                            mActivity.startActivity(intent);
                            dismiss();
                        } else {
                            XToastUtil.showTraceTextToast(mActivity, mActivity.getString(R.string.action_password_error));
                        }
                    } catch (JSONException e) {
                        // Malformed data ends the tap here with only a stack trace; no toast is
                        // shown and the dialog stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Calling cancel() directly lets the back key close the dialog even though
     * setCancelable(false) was set.
     */
    @Override
    public void onBackPressed() {
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
