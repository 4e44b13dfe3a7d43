/*
 * Confirmation dialog for cancelling the user's account. Cancel only closes it; confirm closes it
 * and sends the write-off request, and each result of that request is reported as one
 * AccountCancelEvent on the default EventBus, carrying a success flag and a message. The dialog
 * itself shows nothing about the outcome; subscribers to the event do.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.AccountCancelEvent;

/**
 * Asks once more before the account is cancelled; on confirm sends the cancellation and posts
 * AccountCancelEvent with the outcome.
 */
public class AccountCancelDialog extends Dialog {

    public AccountCancelDialog(Activity activity) {
        super(activity, R.style.CustomeDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_account_cancel, null);
        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);
        TextView cancelText = view.findViewById(R.id.account_cancel_dialog_cancel);
        TextView confirmText = view.findViewById(R.id.account_cancel_dialog_confirm);
        cancelText.setOnClickListener(v -> dismiss());
        confirmText.setOnClickListener(v -> {
            // The dialog is dismissed before the request, so only the event, not this view, can
            // report the outcome.
            dismiss();
            RequestHelper.getInstance().writeOff(new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {
                }

                @Override
                public void onSuccess(String strResponse, String url, int actionId) {
                    try {
                        JSONObject json = new JSONObject(strResponse);
                        // A reply lacking errorCode counts as -1 and so as a failure; only an
                        // explicit 0 succeeds, with an empty message.
                        if (json.optInt("errorCode", -1) == 0) {
                            EventBus.getDefault().post(new AccountCancelEvent(true, ""));
                        } else {
                            // The server's message is passed on, or "" when it has none.
                            EventBus.getDefault().post(new AccountCancelEvent(false, json.optString("message", "")));
                        }
                    } catch (JSONException e) {
                        // An unparseable reply is a failure with no message.
                        EventBus.getDefault().post(new AccountCancelEvent(false, ""));
                    }
                }

                @Override
                public void onError(String error, String url, int actionId) {
                    EventBus.getDefault().post(new AccountCancelEvent(false, error));
                }

                @Override
                public void onBadNetwork(String url) {
                    // A bad network gives no server text, so a fixed string from the resources is
                    // sent instead.
                    EventBus.getDefault().post(new AccountCancelEvent(false, getContext().getString(R.string.account_cancel_logout_failed)));
                }
            });
        });
    }
}
