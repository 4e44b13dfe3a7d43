/*
 * Shows a bottom sheet with a team name, a QR code encoded from a given text, a share row and a
 * cancel entry. The constructor only stores its arguments. onCreate fills the name, draws the QR
 * code with HMS ScanKit's ScanUtil.buildBitmap, and wires the clicks. The share row calls
 * OnInviteClick when a listener is present and then dismisses. Cancel only dismisses.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomInvitation extends BottomPopupView {
    private OnInviteClickListener listener;
    private Context mContext;
    private String qrUrl;
    private String teamName;
    private TextView team_name;
    private ImageView iv_qr_code;
    private LinearLayout wechat_share_ll;
    private TextView cancelTv;
    private TextView outTv;

    /**
     * qrUrl and teamName may be null or empty: onCreate then shows a blank name and skips the QR
     * code. The listener may also be null.
     */
    public XpopupBottomInvitation(@NonNull Context context, String qrUrl, String teamName, OnInviteClickListener listener) {
        super(context);
        this.mContext = context;
        this.qrUrl = qrUrl;
        this.teamName = teamName;
        this.listener = listener;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of the value returned by XPopupUtils.getScreenHeight, truncated to an int.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        team_name = findViewById(R.id.team_name);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        cancelTv = findViewById(R.id.cancelTv);
        outTv = findViewById(R.id.outTv);
        wechat_share_ll = findViewById(R.id.wechat_share_ll);
        team_name.setText(this.teamName);

        // TextUtils.isEmpty treats null and "" alike, so either case ends with an empty label.
        if (!TextUtils.isEmpty(teamName)) {
            team_name.setText(teamName);
        } else {
            team_name.setText("");
        }
        // With no text there is nothing to encode, so iv_qr_code keeps whatever image the layout
        // gives it.
        if (!TextUtils.isEmpty(qrUrl)) {

            try {
                // The QR code is drawn with black modules on a transparent background and a margin
                // of 4, so it shows over whatever lies behind the image view.
                HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                        .setBitmapMargin(4)
                        .setBitmapColor(getContext().getResources().getColor(R.color.black))
                        .setBitmapBackgroundColor(getContext().getResources().getColor(R.color.transparent))
                        .create();
                // Encodes the text as a 700 by 700 QR bitmap. If encoding fails, buildBitmap
                // throws WriterException, which is caught and shown as a centered toast so
                // onCreate still finishes wiring the clicks.
                Bitmap qrCodeBitmap = ScanUtil.buildBitmap(qrUrl, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, options);
                iv_qr_code.setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                ToastHelper.showCenterToast("Parameter Error!");
            }
        }

        // Cancel only dismisses; the listener is not told.
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });

        // This handler checks the listener for null, so a popup built without a listener still
        // closes when the share row is tapped.
        wechat_share_ll.setOnClickListener(view -> {
            if (listener != null) {
                listener.OnInviteClick();
            }
            dismiss();
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_invitation_layout;
    }

    public interface OnInviteClickListener {
        void OnInviteClick();

        void OnCancelClick();
    }
}
