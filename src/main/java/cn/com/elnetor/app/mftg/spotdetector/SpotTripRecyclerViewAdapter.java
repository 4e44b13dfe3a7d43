/*
 * Lists saved trips and lets the user open, rename or delete each one. convert() binds the title,
 * id and update time to a row. A tap requests location permissions and then starts
 * SpotDetectorActivity, passing the trip's settings as extras. A long press opens a bottom sheet
 * that leads to showAddTripName() or deleteTrip(). Both of those send a request through
 * RequestHelper, treat a response body with code 0 as success, change the adapter's data in place,
 * and share the loadingView field, which each request's onRequest callback replaces.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.XpopupBottomEditTripDialog;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import app.net.RequestCallback;
import app.net.RequestHelper;
import com.lxj.xpopup.util.XPopupUtils;

public class SpotTripRecyclerViewAdapter extends BaseQuickAdapter<SpotTripBean, BaseViewHolder> {
    /**
     * Used for permissions, strings, popups and starting the detector activity, and kept for the
     * adapter's lifetime.
     */
    private Context mContext;
    /**
     * Loading dialog of the latest request; rename and delete both set it in onRequest and dismiss
     * it when their response or error arrives.
     */
    private LoadingPopupView loadingView;
    /**
     * Kept so the rename request's success callback can close the input dialog that started it.
     */
    private BasePopupView editTripNameDialog;

    /**
     * Every row inflates spot_trip_item_small; no list is passed here, so rows appear only once
     * data is supplied through the base adapter.
     */
    public SpotTripRecyclerViewAdapter(Context mContext) {
        super(R.layout.spot_trip_item_small);
        this.mContext = mContext;
    }

    @Override
    protected void convert(@NonNull final BaseViewHolder helper, final SpotTripBean item) {
        // The bean is looked up again by the holder's current layout position instead of using the
        // item argument, and binding stops when that lookup gives null; the listeners below use
        // both item and this bean.
        SpotTripBean spotTripBean = getItem(helper.getLayoutPosition());
        if (spotTripBean == null) return;
        // Each bind replaces the row's listeners, so a recycled row never keeps the callbacks of
        // the trip it showed before.
        helper.getView(R.id.shadowLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location are requested on every tap, and the detector
                // screen opens only through onGranted.
                XXPermissions.with(mContext)
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // When not every requested permission is granted, allGranted is
                                // false and the tap ends here.
                                if (!allGranted) {
                                    return;
                                }
                                // Trips on the basic platform open only when isCanIntoBase is set;
                                // otherwise a centred toast is shown and nothing starts.
                                if (TripBean.PLATFORM_BASIC.equals(item.getPlatform()) && !item.isCanIntoBase()) {
                                    ToastHelper.showCenterToast(mContext.getString(R.string.base_trip_not_be));
                                    return;
                                }
                                // A trip without a config opens with POI display and
                                // text-over-layer both off.
                                SpotTripBean.Config config = item.getConfig();
                                boolean showPoi = false;
                                boolean textOverLayer = false;
                                if (config != null) {
                                    showPoi = config.isShowPoi();
                                    textOverLayer = config.isTextOverLayer();
                                }
                                // These extras are the whole hand-off to SpotDetectorActivity, and
                                // lineStyle is fixed to "modify" for every trip opened from this
                                // list; a key renamed here must also be renamed where that
                                // activity reads it.
                                Intent intent = new Intent(mContext, SpotDetectorActivity.class);
                                intent.putExtra("tripId", item.getId());
                                intent.putExtra("lineStyle", "modify");
                                intent.putExtra("tripStyle", item.getPlatform());
                                intent.putExtra("share_to_eaccount", item.getShare_to_eaccount());
                                intent.putExtra("tripName", item.getTitle());
                                intent.putExtra("mapStyle", item.getMapStyle());
                                intent.putExtra("mapImage", item.getMapImage());
                                intent.putExtra("showPoi", showPoi);
                                intent.putExtra("textOverLayer", textOverLayer);

                                intent.putExtra("ossUrl", item.getOssUrl());

                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                // Runs the interface's default handling first, then shows the
                                // app's refusal dialog with the denied list and the doNotAskAgain
                                // flag.
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);

                                PopupUtils.showPermissionRefuseDialog(mContext, permissions, doNotAskAgain);
                            }
                        });

            }
        });

        helper.getView(R.id.shadowLayout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The sheet is destroyed on dismiss, so each long press builds a fresh one bound
                // to this row's holder and item.
                new XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .enableDrag(true)
                        .asCustom(new XpopupBottomEditTripDialog(mContext, new XpopupBottomEditTripDialog.OnTipClickListener() {
                            @Override
                            public void onItem1Click() {
                                // The first option renames; the position is read when the option
                                // is tapped, not when the row was bound.
                                showAddTripName(helper.getLayoutPosition(), helper, item);
                            }

                            @Override
                            public void onItem2Click() {
                                // The second option deletes, and the title is shown in the
                                // confirmation text.
                                deleteTrip(helper.getLayoutPosition(), spotTripBean.getTitle(), item);
                            }
                        })).show();
                // Returning true consumes the long press, so Android does not also deliver a click
                // and start the permission flow.
                return true;
            }
        });
        helper.setText(R.id.title, spotTripBean.getTitle());

        helper.setText(R.id.tripId, String.valueOf(spotTripBean.getId()));
        // The update date is rendered to the minute through DateUtils.ConverDateToStringGMT;
        // seconds are not in the pattern.
        helper.setText(R.id.time, DateUtils.ConverDateToStringGMT(spotTripBean.getUpdateDate(), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Opens a text-input dialog for a new trip title and, on confirm, saves it through
     * saveTripModel; the row to refresh is found from the bean after the response arrives.
     */
    private void showAddTripName(final int position, final RecyclerView.ViewHolder holder, SpotTripBean item) {
        // The dialog takes 80% of the screen width and is capped at 342.4dp, which is held in
        // height and used as the maximum width; on a 1080px screen at density 3 that is min(864,
        // 1027) = 864px.
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(mContext, 342.4f);
        editTripNameDialog = new XPopup.Builder(mContext)
                .popupWidth(popupWidth)
                .maxWidth(height)
                .dismissOnTouchOutside(true)
                .autoOpenSoftInput(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm(mContext.getString(R.string.add_trip_title), "", null, mContext.getString(R.string.input_new_line_name), new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String text) {
                        // An empty or null entry shows a toast and sends no request.
                        if (text == null || text.length() == 0) {
                            ToastHelper.showCenterToast(mContext.getString(R.string.pls_input_trip_name));
                            return;
                        }
                        // The request carries the trip id and the new title; RequestHelper reports
                        // its progress through the callbacks below.
                        RequestHelper.getInstance().saveTripModel(item.getId(), text, -1, new RequestCallback() {
                            @Override
                            public void onRequest(String url, boolean started, boolean silent) {
                                // A new loading dialog replaces any earlier one in the shared
                                // field, so these callbacks dismiss only the newest.
                                loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                            }

                            @Override
                            public void onSuccess(String result, String path, int actionId) {
                                // The rename counts only when the response body reports code 0,
                                // as for trip deletion.
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("code") == 0) {
                                        ToastHelper.showCenterToast(mContext.getString(R.string.modify_line_name_success));
                                        // The title changes in the bean first, so the rebind
                                        // triggered below shows it.
                                        item.setTitle(text);
                                        // The row is located from the bean rather than the
                                        // captured layout position, so it is still found if the
                                        // list changed while the request ran; the header count is
                                        // added because adapter positions include header views.
                                        notifyItemChanged(getItemPosition(item) + getHeaderLayoutCount());
                                        // dismiss() is called only on code 0; for any other code
                                        // the body's message field is shown as a toast.
                                        editTripNameDialog.dismiss();
                                    } else {
                                        ToastHelper.showCenterToast(jsonObject.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The loading dialog is dismissed after parsing, whatever the code
                                // and even when the body is not JSON.
                                if (loadingView != null) loadingView.dismiss();
                            }

                            @Override
                            public void onError(String error, String path, int actionId) {
                                // On a request error only the loading dialog closes; no toast or
                                // data change follows.
                                if (loadingView != null) loadingView.dismiss();
                            }

                            @Override
                            public void onBadNetwork(String url) {

                            }
                        });
                    }
                }, null, R.layout.xpopup_common_edit_dialog)
                .show();
    }

    /**
     * Asks for confirmation before deleting a trip, then resizes the dialog's background, message
     * and button row to fixed proportions of the dialog's size.
     */
    private void deleteTrip(final int position, String title, final SpotTripBean item) {
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupWidth2 = XPopupUtils.dp2px(mContext, 342.4f);

        // 0.5366... equals 161/300, so each height keeps a 300 by 161 shape; for a width of 864,
        // (int)(864*0.5366...) = 463.
        int height = (int) (popupWidth * 0.5366666666666667);
        int height2 = (int) (popupWidth2 * 0.5366666666666667);
        // maxWidth and maxHeight cap the dialog at the 342.4dp width and its matching height. The
        // message wraps the trip title in 【】 between the confirm_delete and doubt strings.
        ConfirmPopupView builder = new XPopup.Builder(mContext)
                .dismissOnTouchOutside(false)
                .popupWidth(popupWidth)
                .maxWidth(popupWidth2)
                .popupHeight(height)
                .maxHeight(height2)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", mContext.getString(R.string.confirm_delete) + "【" + title + "】" + mContext.getString(R.string.doubt)
                        , mContext.getString(R.string.cancel), mContext.getString(R.string.delete), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Only the trip id is sent, and the row is removed only after the response
                        // reports code 0.
                        RequestHelper.getInstance().deleteTripModel(item.getId(), new RequestCallback() {
                            @Override
                            public void onRequest(String url, boolean started, boolean silent) {
                                loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                            }

                            @Override
                            public void onSuccess(String result, String path, int actionId) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("code") == 0) {
                                        ToastHelper.showCenterToast(mContext.getString(R.string.delete_line_success));
                                        // Removes the captured bean; remove() notifies the removal.
                                        remove(item);
                                    } else {
                                        ToastHelper.showCenterToast(jsonObject.optString("message"));
                                    }

                                    // The loading dialog closes after a parsed response of either
                                    // outcome.
                                    if (loadingView != null) loadingView.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String error, String path, int actionId) {
                                if (loadingView != null) loadingView.dismiss();
                            }

                            @Override
                            public void onBadNetwork(String url) {
                            }
                        });
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false, R.layout.xpopup_common_content_button_dialog);

        // The popup is shown before its views are adjusted. The lookups below expect
        // xpopup_common_content_button_dialog to define dialog_bac, tv_content and bottomLl; a
        // missing id gives null and the next call throws.
        builder.show();
        RelativeLayout dialog_bac = builder.getRootView().findViewById(R.id.dialog_bac);
        dialog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = builder.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Sizes use the smaller of the real and capped values, scaled from the 300 by 161 design
        // and multiplied before dividing so that integer division loses less; at 864 by 463 the
        // top margin is 463*20/161 = 57px, each side margin is 86px and the message height is
        // 189px.
        contentLp.topMargin = Math.min(height, height2) * 20 / 161;
        contentLp.leftMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        contentLp.rightMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        contentLp.height = Math.min(height, height2) * 66 / 161;
        tv_content.setLayoutParams(contentLp);

        // The button row is found through the content view, not the root view used above.
        LinearLayout bottomLl = builder.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomlLL = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomlLL.leftMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        bottomlLL.rightMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        // At 864 by 463 the button row is 864*240/300 = 691px wide and 463*44/161 = 126px high,
        // with a 57px bottom margin.
        bottomlLL.bottomMargin = Math.min(height, height2) * 20 / 161;
        bottomlLL.width = Math.min(popupWidth, popupWidth2) * 240 / 300;
        bottomlLL.height = Math.min(height, height2) * 44 / 161;
        // This pins the button row to the dialog's bottom edge, so the bottom margin is measured
        // from there.
        bottomlLL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomlLL);
    }
}
