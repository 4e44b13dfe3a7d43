/*
 * Lists saved maps, each carrying a map id, a preview image path and spatial JSON, and lets the
 * user preview, rename or delete them. convert() binds the name, id, update time and a preview
 * image loaded with Glide. The preview button posts the map's JSON on the default EventBus. A long
 * press or the three-dot icon opens a bottom sheet that leads to deleteTrip() or
 * showAddTripName(). Both of those call RequestHelper, count a response code of 200 as success,
 * then post an EditPointEvent, and they share the loadingView field, which each request's
 * onRequest replaces.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.EditPointEvent;
import cn.com.elnetor.app.mftg.funbase.TripPointEvent;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.XpopupBottomEditTripPointDialog;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import app.net.RequestCallback;
import app.net.RequestHelper;
import com.lxj.xpopup.util.XPopupUtils;

public class TripPointRecyclerViewAdapter extends BaseQuickAdapter<TripPointBean.Result.MapArray, BaseViewHolder> {
    /**
     * Activity used for strings, popups, Glide loads and loading dialogs.
     */
    private Activity mContext;
    /**
     * Loading dialog of the latest request; it is replaced in onRequest and dismissed by that
     * request's callbacks.
     */
    private LoadingPopupView loadingView;
    /**
     * Held so the rename callback can close the input dialog in its finally block.
     */
    private BasePopupView editTripNameDialog;

    /**
     * Every row inflates spot_trip_point_item.
     */
    public TripPointRecyclerViewAdapter(Activity mContext) {
        super(R.layout.spot_trip_point_item);
        this.mContext = mContext;
    }

    @Override
    protected void convert(@NonNull final BaseViewHolder helper, final TripPointBean.Result.MapArray item) {
        // Binding reads the bean at the holder's current layout position and stops if that gives
        // null; the listeners below use both item and this bean.
        TripPointBean.Result.MapArray spotTripBean = getItem(helper.getLayoutPosition());
        if (spotTripBean == null) return;

        helper.getView(R.id.previewTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //预览
                if (StringUtils.isEmpty(item.getSpatialJson())) {
                    // Missing spatial JSON ends the tap with a retry toast, so no event carries an
                    // empty map.
                    ToastHelper.showCenterToast(mContext.getString(R.string.pls_retry));
                    return;
                }

                try {
                    // The JSON is parsed again on every tap, so the additions below never change
                    // the stored string.
                    JSONObject jsonObject = new JSONObject(item.getSpatialJson());
                    // getJSONObject throws when scanInfo is absent or is not an object; the catch
                    // below then prints the error and no event is posted.
                    jsonObject.getJSONObject("scanInfo").put("mapName", item.getName());
                    jsonObject.getJSONObject("scanInfo").put("mapId", item.getMapId());

                    // Subscribers receive the enriched JSON as a string, with mapName and mapId
                    // added inside scanInfo next to the stored fields.
                    EventBus.getDefault().post(new TripPointEvent(jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The long press and the three-dot icon open the same sheet; in this adapter the first
        // option deletes and the second renames.
        helper.getView(R.id.shadowLayout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .enableDrag(true)
                        .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                            @Override
                            public void onItem1Click() {
                                deleteTrip(helper.getLayoutPosition(), spotTripBean.getName(), item);
                            }

                            @Override
                            public void onItem2Click() {
                                showAddTripName(helper.getLayoutPosition(), helper, item);
                            }
                        })).show();
                // Returning true consumes the long press, so no click follows on the row.
                return true;
            }
        });

        // Opens the same sheet as the long press, on a plain tap of the icon.
        helper.getView(R.id.threePointIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(mContext)
                        .isDestroyOnDismiss(true)
                        .enableDrag(true)

                        .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                            @Override
                            public void onItem1Click() {
                                deleteTrip(helper.getLayoutPosition(), spotTripBean.getName(), item);
                            }

                            @Override
                            public void onItem2Click() {
                                showAddTripName(helper.getLayoutPosition(), helper, item);
                            }
                        })).show();
            }
        });
        helper.setText(R.id.titleTv, spotTripBean.getName());

        helper.setText(R.id.mapIdTv, String.valueOf(spotTripBean.getMapId()));
        // The update time is shown to the minute through DateUtils.ConverDateToStringGMT.
        helper.setText(R.id.time, DateUtils.ConverDateToStringGMT(spotTripBean.getUpdateDate(), "yyyy-MM-dd HH:mm"));

        // Joins the stored path to the image host with exactly one slash, so "/a/b.png" and
        // "a/b.png" both end in the host followed by /a/b.png.
        String imageUrl = spotTripBean.getPreImage();
        if (imageUrl.startsWith("/")) {
            imageUrl = "https://cdn.tripmap.example" + imageUrl;
        } else {
            imageUrl = "https://cdn.tripmap.example/" + imageUrl;
        }
        // Glide is bound to the activity, so pending loads follow the activity's lifecycle.
        Glide.with(mContext).load(imageUrl).into((ImageView) helper.getView(R.id.mapIv));
    }

    /**
     * Opens a text-input dialog for a new map name and, on confirm, sends updateSpatialMapName
     * with the map's id and that name.
     */
    private void showAddTripName(final int position, final RecyclerView.ViewHolder holder, TripPointBean.Result.MapArray item) {
        // The dialog takes 80% of the screen width and is capped at 342.4dp, which is held in
        // height; on a 1080px screen at density 3 that is 864px.
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(mContext, 342.4f);
        editTripNameDialog = new XPopup.Builder(mContext)
                .popupWidth(popupWidth)
                .maxWidth(height)
                .dismissOnTouchOutside(true)
                .autoOpenSoftInput(false)
                .isDestroyOnDismiss(true)
                .asInputConfirm(mContext.getString(R.string.editing_point_cloud_info), "", null, mContext.getString(R.string.pls_input_map_name), new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String text) {
                        // Empty or null input shows the same prompt string used as the hint and
                        // sends nothing.
                        if (text == null || text.length() == 0) {
                            ToastHelper.showCenterToast(mContext.getString(R.string.pls_input_map_name));
                            return;
                        }

                        RequestHelper.getInstance().updateSpatialMapName(item.getId(), text, true, new RequestCallback() {
                            @Override
                            public void onRequest(String url, boolean started, boolean silent) {
                                // Replaces the shared loading dialog, so only the newest one is
                                // dismissed by these callbacks.
                                loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                            }

                            @Override
                            public void onSuccess(String result, String path, int actionId) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Success here is code 200, whereas the trip list adapter
                                    // checks for 0.
                                    if (jsonObject.optInt("code") == 200) {
                                        // On success the title view of the holder captured at bind
                                        // time is set directly, and EditPointEvent tells
                                        // subscribers a map changed.
                                        ToastHelper.showCenterToast(mContext.getString(R.string.modify_map_name_success));
                                        ((TextView) holder.itemView.findViewById(R.id.titleTv)).setText(text);
                                        EventBus.getDefault().post(new EditPointEvent());
                                    } else {
                                        // Any other code shows the body's message field as a
                                        // toast.
                                        ToastHelper.showCenterToast(jsonObject.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // finally closes both the input dialog and the loading dialog
                                    // after any response, parsed or not.
                                    editTripNameDialog.dismiss();
                                    if (loadingView != null) loadingView.dismiss();
                                }
                            }

                            @Override
                            public void onError(String error, String path, int actionId) {
                                // An error closes only the loading dialog.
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
     * Confirms and then deletes a map. The dialog shape and margin arithmetic match the trip list
     * adapter's delete dialog and scale from a 300 by 161 design.
     */
    private void deleteTrip(final int position, String title, final TripPointBean.Result.MapArray item) {
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int popupWidth2 = XPopupUtils.dp2px(mContext, 342.4f);

        // 0.5366... = 161/300; with a 1027px cap at density 3, the capped height is
        // (int)(1027*0.5366...) = 551px.
        int height = (int) (popupWidth * 0.5366666666666667);
        int height2 = (int) (popupWidth2 * 0.5366666666666667);
        ConfirmPopupView builder = new XPopup.Builder(mContext)
                .dismissOnTouchOutside(false)
                .popupWidth(popupWidth)
                .maxWidth(popupWidth2)
                .popupHeight(height)
                .maxHeight(height2)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", mContext.getString(R.string.delete_point_cloud_map)
                        , mContext.getString(R.string.cancel), mContext.getString(R.string.delete), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The delete is sent through getSpatialMap with the map id, and the row is
                        // removed only on code 200.
                        RequestHelper.getInstance().getSpatialMap(item.getId(), true, new RequestCallback() {
                            @Override
                            public void onRequest(String url, boolean started, boolean silent) {
                                loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                            }

                            @Override
                            public void onSuccess(String result, String path, int actionId) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optInt("code") == 200) {
                                        ToastHelper.showCenterToast(mContext.getString(R.string.delete_line_success));
                                        // Removes the captured bean; remove() notifies the removal.
                                        remove(item);

                                        // Posted after the removal, just as after a rename.
                                        EventBus.getDefault().post(new EditPointEvent());
                                    } else {
                                        // Failures read the msg field, not message as the rename
                                        // does, and show it through canNotDeletePoint rather than
                                        // as a toast.
                                        String msg = jsonObject.optString("msg");
                                        canNotDeletePoint(mContext, msg);
                                    }

                                    // The loading dialog closes after a parsed response of either
                                    // kind.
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

        // Shown before its views are adjusted; dialog_bac, tv_content and bottomLl must exist in
        // the custom layout, or the calls below throw on null.
        builder.show();
        RelativeLayout dialog_bac = builder.getRootView().findViewById(R.id.dialog_bac);
        dialog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = builder.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Sizes use the smaller of the real and capped values and are multiplied before dividing;
        // at 864 by 463 this gives a 57px top margin, 86px sides and a 189px message height.
        contentLp.topMargin = Math.min(height, height2) * 20 / 161;
        contentLp.leftMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        contentLp.rightMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        contentLp.height = Math.min(height, height2) * 66 / 161;
        tv_content.setLayoutParams(contentLp);

        LinearLayout bottomLl = builder.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomlLL = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomlLL.leftMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        bottomlLL.rightMargin = Math.min(popupWidth, popupWidth2) * 30 / 300;
        // At 864 by 463 the buttons take 691 by 126px, 57px above the bottom edge they are aligned
        // to.
        bottomlLL.bottomMargin = Math.min(height, height2) * 20 / 161;
        bottomlLL.width = Math.min(popupWidth, popupWidth2) * 240 / 300;
        bottomlLL.height = Math.min(height, height2) * 44 / 161;
        bottomlLL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomlLL);
    }

    /**
     * Shows the server's text as the content of a PopupUtils popup, with the i_got_it string on
     * its button and empty strings for the other two text arguments.
     */
    private void canNotDeletePoint(Context context, String contentTip) {
        PopupUtils.showContentBtn(context, 1, "", contentTip, true, "", context.getString(R.string.i_got_it), 165, 68);
    }
}
