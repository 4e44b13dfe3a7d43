/*
 * Binds collection libraries to list rows, and backs each row with a folder named after its title
 * under the app's external "opi" directory. convert fills a row from the bean and from that
 * folder: the first image found becomes the cover, and indoor rows count the images found there.
 * Tapping an indoor row asks for camera and storage permissions, then opens the photo screen with
 * the row's localKey. A long press or the three-dot icon opens a sheet that leads to deleteTrip or
 * modifyLibraryName. Both change the folder first, update the database and row only after that
 * step works, and then post a MaterialLibraryEvent.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.RotateTransformation;
import cn.com.elnetor.app.mftg.view.XpopupBottomEditTripPointDialog;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import event.MaterialLibraryEvent;
import com.lxj.xpopup.XPopup;

/**
 * Each row is inflated from collection_library_item, and the data comes from the base adapter's
 * list, read through getData and getItem.
 */
public class CollectionLibraryAdapter extends BaseQuickAdapter<CollectionLibraryBean, BaseViewHolder> {
    /**
     * The Activity is used for strings, dialogs, Glide loads, permission requests and starting the
     * photo screen.
     */
    private Activity mContext;
    //修改库名称
    private BasePopupView editTripNameDialog;
    /**
     * Holds the latest dialog from deleteTrip so its confirm listener can dismiss it; each call
     * replaces it, as modifyLibraryName does with editTripNameDialog.
     */
    private BasePopupView deleteDialog;

    public CollectionLibraryAdapter(Activity context) {
        super(R.layout.collection_library_item);
        this.mContext = context;
    }

    /**
     * True only for a non-null name that stays one path element under "opi": "Trip 1" passes,
     * while "a/b", "." and ".." fail.
     */
    private static boolean isPlainName(String name) {
        return name != null && !name.contains("/") && !".".equals(name) && !"..".equals(name);
    }

    /**
     * 删除库
     *
     * @param position
     * @param localKey
     * @param opiMaterialBean
     */
    private void deleteTrip(int position, long localKey, final CollectionLibraryBean opiMaterialBean) {
        // The dialog is capped at 80% of the screen width and 342.4dp of height, then sized to wh
        // of each cap.
        double ww = 0.8;
        double wh = 0.5366666666666667;

        int screnWidth = (int) (ScreenUtils.getScreenWidth() * ww);
        int screenHeight = XPopupUtils.dp2px(mContext, 342.4f);
        // Example: at 1080px width and about 1027px height, screnWidth is 864, minWidth is
        // (int)(864*0.5367)=463 and minHeight is 551.
        int minWidth = (int) (screnWidth * wh);
        int minHeight = (int) (screenHeight * wh);
        XPopup.Builder builder = new XPopup.Builder(mContext);

        // asConfirm gets an empty title, the content "is_delete「title」", cancel and delete labels,
        // and the custom button layout; false keeps the cancel button visible.
        deleteDialog = builder.isDarkTheme(false)
                .maxWidth(screnWidth)
                .maxHeight(screenHeight)
                .popupWidth(minWidth)
                .popupHeight(minHeight)
                .dismissOnTouchOutside(true)
                .hasShadowBg(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("",
                        mContext.getString(R.string.is_delete) + "「" + opiMaterialBean.getTitle() + "」",
                        mContext.getString(R.string.cancel),
                        mContext.getString(R.string.delete),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                //关闭之前的Popup
                                deleteDialog.dismiss();
                                //删除文件和数据库记录
                                String path = TasktourApplication.getInstance().getExternalFilesDir("opi").getPath() + "/" + opiMaterialBean.getTitle();
                                // The database record is removed only when the folder is deleted
                                // or is treated as missing, which includes a title that is not a
                                // plain folder name. If deleting the folder fails, both the
                                // folder and the record stay.
                                if (isPlainName(opiMaterialBean.getTitle()) && FileUtils.isFileExists(path)) {
                                    // On success the row removal is animated, the record is
                                    // dropped by the bean's own localKey, and subscribers are
                                    // told.
                                    if (FileUtils.delete(path)) {
                                        notifyItemRemoved(position);
                                        DBManager.getInsatance().deleteMaterial(opiMaterialBean.getLocalKey());
                                        EventBus.getDefault().post(new MaterialLibraryEvent());
                                        ToastHelper.showCenterToast(mContext.getString(R.string.delete_folder_success));
                                    } else {
                                        ToastHelper.showCenterToast(mContext.getString(R.string.delete_folder_failed));
                                    }
                                } else {
                                    // Only the record and the row are dropped here; no folder is
                                    // touched.
                                    notifyItemRemoved(position);
                                    DBManager.getInsatance().deleteMaterial(opiMaterialBean.getLocalKey());
                                    EventBus.getDefault().post(new MaterialLibraryEvent());
                                    ToastHelper.showCenterToast(mContext.getString(R.string.folder_not_exist));
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        // The layout changes below run after show(). They cast tv_content's and bottomLl's params
        // to RelativeLayout.LayoutParams, so both must sit in a RelativeLayout.
        deleteDialog.show();
        ((RelativeLayout) deleteDialog.getRootView().findViewById(R.id.dialog_bac)).setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView tvTitle = deleteDialog.getRootView().findViewById(R.id.tv_content);

        RelativeLayout.LayoutParams layoutParamstvTitle = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The integer math multiplies before it divides. With the example sizes, min(463,551)=463,
        // which gives a top margin of 463*20/161=57 and a text height of 463*66/161=189. The side
        // margins use min(864,1027)=864, so each is 864*30/300=86.
        layoutParamstvTitle.topMargin = Math.min(minWidth, minHeight) * 20 / 161;
        layoutParamstvTitle.leftMargin = Math.min(screnWidth, screenHeight) * 30 / 300;
        layoutParamstvTitle.rightMargin = Math.min(screnWidth, screenHeight) * 30 / 300;
        layoutParamstvTitle.height = Math.min(minWidth, minHeight) * 66 / 161;
        tvTitle.setLayoutParams(layoutParamstvTitle);

        LinearLayout llBt = deleteDialog.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParamsLlBt = (RelativeLayout.LayoutParams) llBt.getLayoutParams();
        layoutParamsLlBt.leftMargin = Math.min(screnWidth, screenHeight) * 30 / 300;
        layoutParamsLlBt.rightMargin = Math.min(screnWidth, screenHeight) * 30 / 300;
        layoutParamsLlBt.bottomMargin = Math.min(minWidth, minHeight) * 20 / 161;
        // The button row is 864*240/300=691px wide and 463*44/161=126px high with the example
        // sizes.
        layoutParamsLlBt.width = Math.min(screnWidth, screenHeight) * 240 / 300;
        layoutParamsLlBt.height = Math.min(minWidth, minHeight) * 44 / 161;
        // Keeps the button row on the dialog's bottom edge, bottomMargin above it.
        layoutParamsLlBt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llBt.setLayoutParams(layoutParamsLlBt);
    }

    /**
     * 修改编目
     *
     * @param position
     * @param holder
     * @param opiMaterialBean
     */
    private void modifyLibraryName(int position, RecyclerView.ViewHolder holder, final CollectionLibraryBean opiMaterialBean) {
        // Uses the same 80% width and 342.4dp height caps as deleteTrip, with a dark theme and the
        // keyboard left closed until the field is touched.
        double ww = 0.8;

        int screnWidth = (int) (ScreenUtils.getScreenWidth() * ww);
        int screenHeight = XPopupUtils.dp2px(mContext, 342.4f);
        editTripNameDialog = new XPopup.Builder(mContext)
                .maxWidth(screnWidth)
                .maxHeight(screenHeight)
                .isDarkTheme(true)
                .autoOpenSoftInput(false)
                .dismissOnTouchOutside(true)
                .asInputConfirm(mContext.getString(R.string.update_material_library_title), "", null, mContext.getString(R.string.add_material_library_hint),
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(final String text) {
                                // The duplicate check runs before validation and covers every row,
                                // including this one, so re-entering the current name reports that
                                // the name exists.
                                List<CollectionLibraryBean> datas = getData();
                                for (CollectionLibraryBean bean : datas) {
                                    if (bean.getTitle().equals(text)) {
                                        ToastHelper.showCenterToast(mContext.getString(R.string.library_name_exist));
                                        return;
                                    }
                                }
                                // A name rejected by isPlainName gets the input hint again as a
                                // toast, and the dialog stays open.
                                if (text == null || text.length() == 0 || !isPlainName(text)) {
                                    ToastHelper.showCenterToast(mContext.getString(R.string.add_material_library_hint));
                                } else {
                                    // Resolves the existing folder from the old title, before the
                                    // bean is changed.
                                    String path = TasktourApplication.getInstance().getExternalFilesDir("opi").getPath() + "/" + opiMaterialBean.getTitle();

                                    boolean renamed;
                                    // An existing folder is renamed in place to the new name.
                                    // Without one, an empty folder with the new name is created
                                    // instead.
                                    if (FileUtils.isFileExists(path)) {
                                        renamed = FileUtils.rename(path, text);
                                    } else {
                                        renamed = FileUtils.createOrExistsDir(TasktourApplication.getInstance().getExternalFilesDir("opi").getPath() + "/" + text);
                                    }
                                    // If the folder step fails, the dialog closes with no toast,
                                    // and the title, row and database stay unchanged.
                                    if (!renamed) {
                                        editTripNameDialog.dismiss();
                                        return;
                                    }
                                    ToastHelper.showCenterToast(mContext.getString(R.string.modify_library_name_success));
                                    ((TextView) holder.itemView.findViewById(R.id.titleTv)).setText(text);
                                    // The bean is changed in place, so the adapter list and later
                                    // binds see the new name; the row's text view was already set
                                    // directly above.
                                    opiMaterialBean.setTitle(text);
                                    //更新数据库
                                    DBManager.getInsatance().updateMaterial(opiMaterialBean);
                                    // Posted after the database update, so subscribers that reload
                                    // read the new title.
                                    EventBus.getDefault().post(new MaterialLibraryEvent());
                                    editTripNameDialog.dismiss();
                                }
                            }
                        }, null, R.layout.xpopup_common_edit_dialog);
        editTripNameDialog.show();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CollectionLibraryBean item) {
        // Re-reads the bean at the holder's current layout position and stops binding if none
        // exists there.
        final CollectionLibraryBean collectionLibraryBean = getItem(helper.getLayoutPosition());
        if (collectionLibraryBean == null) {
            return;
        }

        helper.setText(R.id.titleTv, collectionLibraryBean.getTitle());
        // Creation dates are shown as GMT in "yyyy-MM-dd HH:mm" form.
        helper.setText(R.id.time, DateUtils.ConverDateToStringGMT(collectionLibraryBean.getCreateDate(), "yyyy-MM-dd HH:mm"));

        ImageView styleIv = helper.getView(R.id.styleIv);
        TextView styleTv = helper.getView(R.id.styleTv);

        //封面
        String path = TasktourApplication.getInstance().getExternalFilesDir("opi").getPath() + "/" + item.getTitle();
        // The listing searches subfolders as well (true), using the ImageUtils::isImage filter. The first file
        // found becomes the cover, rotated by 90 degrees.
        List<File> photoFiles = FileUtils.listFilesInDirWithFilter(path, ImageUtils::isImage, true);
        // With no image found, Glide is cleared so a recycled row does not keep a previous cover.
        if (photoFiles.size() > 0) {
            File file = (File) photoFiles.get(0);
            Glide.with(mContext).load(file).transform(new RotateTransformation(90f)).into((ImageView) helper.getView(R.id.coverImage));
        } else {
            Glide.with(mContext).clear(((ImageView) helper.getView(R.id.coverImage)));
        }

        // Style 0 means outdoor and any other value means indoor; each branch shows its own count
        // views and hides the other's.
        if (item.getStyle() == 0) {//户外
            helper.getView(R.id.gpsNumTv).setVisibility(View.VISIBLE);
            helper.getView(R.id.line_view).setVisibility(View.VISIBLE);
            helper.getView(R.id.outdoorPhotoNumTv).setVisibility(View.VISIBLE);
            helper.getView(R.id.indoorPhotoNumTv).setVisibility(View.GONE);
            Glide.with(mContext).load(R.mipmap.hwms).into(styleIv);
            styleTv.setText(mContext.getString(R.string.outdoor_collection));//户外
            // Outdoor rows show the stored GPS and photo counts from the bean.
            helper.setText(R.id.gpsNumTv, item.getGpsNum() + mContext.getString(R.string.outdoor_collection_gps_num));//gps定位
            helper.setText(R.id.outdoorPhotoNumTv, item.getPhotoNum() + mContext.getString(R.string.collection_gps_num));//照片
        } else {//室内
            helper.getView(R.id.gpsNumTv).setVisibility(View.GONE);
            helper.getView(R.id.line_view).setVisibility(View.GONE);
            helper.getView(R.id.outdoorPhotoNumTv).setVisibility(View.GONE);
            helper.getView(R.id.indoorPhotoNumTv).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.mipmap.snms).into(styleIv);
            styleTv.setText(mContext.getString(R.string.indoor_collection));//室内
            // Indoor rows show the number of images actually found in the folder, not the stored
            // photoNum.
            helper.setText(R.id.indoorPhotoNumTv, photoFiles.size() + mContext.getString(R.string.collection_gps_num));//照片
        }
        helper.getView(R.id.shadowLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissions = new ArrayList<>();
                // Outdoor rows only show a fixed toast, so the location permissions collected here
                // are never requested.
                if (collectionLibraryBean.getStyle() == 0) {
                    //需要定位权限
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    //暂不开放
                    ToastHelper.showCenterToast("暂未开放");
                } else {
                    permissions.add(Manifest.permission.CAMERA);
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    XXPermissions.with(mContext)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onDenied(@NonNull List<String> deniedList, boolean doNotAskAgain) {
                                    OnPermissionCallback.super.onDenied(deniedList, doNotAskAgain);
                                    PopupUtils.showPermissionRefuseDialog(mContext, deniedList, doNotAskAgain);
                                }

                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                    // The photo screen opens only when every requested permission
                                    // was granted; a partial grant does nothing here.
                                    if (!allGranted) {
                                        return;
                                    }
                                    Intent intent2 = new Intent(mContext, LibraryTakePhotoActivity.class);
                                    // The screen finds its library through this "localKey" extra.
                                    intent2.putExtra("localKey", collectionLibraryBean.getLocalKey());
                                    mContext.startActivity(intent2);
                                }
                            });
                }


            }
        });
        // Returning true consumes the long press, so the click listener does not also fire.
        helper.getView(R.id.shadowLayout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new XPopup.Builder(mContext)
                        .dismissOnTouchOutside(true)
                        .dismissOnBackPressed(true)
                        .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                            @Override
                            public void onItem1Click() {//删除
                                // Option 1 deletes the row and option 2 renames it. The position
                                // is read at tap time, so it reflects any moves since binding.
                                deleteTrip(helper.getLayoutPosition(), collectionLibraryBean.getLocalKey(), item);
                            }

                            @Override
                            public void onItem2Click() {//修改
                                modifyLibraryName(helper.getLayoutPosition(), helper, item);
                            }
                        }))
                        .show();
                return true;
            }
        });
        // The three-dot icon opens the same sheet with the same two actions as a long press.
        helper.getView(R.id.threePointIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(mContext)
                        .dismissOnTouchOutside(true)
                        .dismissOnBackPressed(true)
                        .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                            @Override
                            public void onItem1Click() {
                                deleteTrip(helper.getLayoutPosition(), collectionLibraryBean.getLocalKey(), item);
                            }

                            @Override
                            public void onItem2Click() {
                                modifyLibraryName(helper.getLayoutPosition(), (RecyclerView.ViewHolder) helper, item);
                            }
                        }))
                        .show();
            }
        });
    }
}
