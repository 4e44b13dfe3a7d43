/*
 * Lets the user pick how a new material library is made and give it a name. The outdoor card only
 * shows a toast; the indoor card opens an input dialog with style 1. A confirmed name is checked
 * against the titles passed from the list screen, then the permissions for the style are
 * requested. Only when all of them are granted does addNewLine check the length, save a new
 * CollectionLibraryBean dated now, post a MaterialLibraryEvent so the list screen reloads, and
 * open LibraryTakePhotoActivity with the bean's local key before this screen finishes.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lihang.ShadowLayout;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import event.MaterialLibraryEvent;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class CollectionLibraryModeSelectionActivity extends BaseActivity {

    private LinearLayout backView;
    private ShadowLayout outdoorShadowLayout, indoorShadowLayout;
    private BasePopupView popupView;
    /**
     * Titles of existing libraries from the list screen; when the extra is absent this is null and
     * no duplicate check is made.
     */
    private ArrayList<String> stringArrayListExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_library_mode_selection_layout);
        ImmersionBar.with(this).statusBarDarkFont(true).barColor(R.color.color_F5F5F5).init();
        backView = findViewById(R.id.backView);
        outdoorShadowLayout = findViewById(R.id.outdoorShadowLayout);
        indoorShadowLayout = findViewById(R.id.indoorShadowLayout);
        stringArrayListExtra = getIntent().getStringArrayListExtra("titleArray");
        backView.setOnClickListener(v -> finish());
        outdoorShadowLayout.setOnClickListener(v -> {
            ToastHelper.showCenterToast("暂未开放");
        });
        indoorShadowLayout.setOnClickListener(v -> {
            showAddTripName(1);
        });
    }

    /**
     * Style 0 asks for location permissions and style 1 for camera and storage; any other style
     * requests an empty list.
     */
    private void showAddTripName(int style) {
        List<String> permissionList = new ArrayList<>();
        if (style == 0) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (style == 1) {
            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The dialog is at most 80% of the screen width, for example 864 px on a 1080 px wide
        // screen.
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int maxHeight = XPopupUtils.dp2px(this, 342.4f);

        popupView = new XPopup.Builder(this)
                .maxWidth(maxWidth)
                .maxHeight(maxHeight)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(false)
                .isDarkTheme(true)
                .asInputConfirm(getString(R.string.add_material_library_title), "", null, getString(R.string.add_material_library_hint),
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String input) {
                                // contains uses equals, so only an exact, case-sensitive match
                                // counts as a duplicate.
                                if (stringArrayListExtra != null && stringArrayListExtra.contains(input)) {
                                    ToastHelper.showCenterToast(getString(R.string.library_name_exist));
                                } else {
                                    XXPermissions.with(CollectionLibraryModeSelectionActivity.this).permission(permissionList).request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                                            // A partial grant ends here without a message, so
                                            // nothing is saved.
                                            if (!all) {
                                                return;
                                            }
                                            addNewLine(style, input);

                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> permissions, boolean never) {
                                            OnPermissionCallback.super.onDenied(permissions, never);
                                            // The refusal dialog gets the denied permissions and
                                            // the never flag as they were reported.
                                            PopupUtils.showPermissionRefuseDialog(CollectionLibraryModeSelectionActivity.this, permissions, never);
                                        }


                                    });
                                }
                            }
                        }, null, R.layout.xpopup_add_material_library_dialog)
                .show();
    }


    private void addNewLine(int style, String input) {
        // These checks run only after the permission request, so an empty or overlong name still
        // prompts for permissions first.
        if (input == null || input.length() == 0) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_map_name));
            return;
        }

        // length counts UTF-16 units, so a 31-unit name is rejected and a 30-unit one accepted.
        if (input.length() > 30) {
            ToastHelper.showCenterToast(getString(R.string.map_name_max_character));
            return;
        }

        // The popup and keyboard close before the 200 ms delay, and the save and navigation run
        // only after it.
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
        KeyboardUtils.hideSoftInput(this);
        new Handler().postDelayed(() -> {
            CollectionLibraryBean collectionLibraryBean = new CollectionLibraryBean();
            collectionLibraryBean.setStyle(style);
            collectionLibraryBean.setTitle(input);
            collectionLibraryBean.setCreateDate(new Date());
            // The local key put in the intent is read from the bean after it has been saved.
            DBManager.getInsatance().saveMaterialLibrary(collectionLibraryBean);
            // The list screen receives this on the main thread and reloads its list.
            EventBus.getDefault().post(new MaterialLibraryEvent());
            Intent intent = new Intent(this, LibraryTakePhotoActivity.class);
            intent.putExtra("localKey", collectionLibraryBean.getLocalKey());
            startActivity(intent);
            // Finishing here means back from the photo screen returns to the list instead of this
            // chooser.
            CollectionLibraryModeSelectionActivity.this.finish();
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
