/*
 * Runs a capture screen that combines a CameraX preview and still capture with a two-level folder
 * tree of photos on external storage, for the library record found by the intent's localKey. The
 * tree is kept both on disk and in rootFolders. currentLevel1Folder and currentLevel2Folder choose
 * which level-2 folder feeds the photo strip, the preview pager and the save path of new captures.
 * Folder adds, renames, deletions and drag reorders change the directories first and then the
 * Folder and Photo objects; renumbering keeps each directory's number prefix equal to its list
 * position plus one. Deletes and batch moves run from confirm dialogs built with XPopup or
 * AlertDialog.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.spotdetector.poi.DragAndSwipeLevel1Adapter;
import cn.com.elnetor.app.mftg.spotdetector.poi.DragAndSwipeLevel2Adapter;
import cn.com.elnetor.app.mftg.spotdetector.poi.DragHelperCallback;
import cn.com.elnetor.app.mftg.spotdetector.poi.FileNameHelper;
import cn.com.elnetor.app.mftg.spotdetector.poi.Folder;
import cn.com.elnetor.app.mftg.spotdetector.poi.FolderAdapter;
import cn.com.elnetor.app.mftg.spotdetector.poi.FolderSelectorAdapter;
import cn.com.elnetor.app.mftg.spotdetector.poi.Photo;
import cn.com.elnetor.app.mftg.spotdetector.poi.PhotoAdapter;
import cn.com.elnetor.app.mftg.spotdetector.poi.PhotoPagerAdapter;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.gyf.immersionbar.ImmersionBar;
import com.lihang.ShadowLayout;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.lxj.xpopup.XPopup;

/**
 * Listens to the folder and photo adapters, so taps, adds, renames, deletes, sorts and drag moves
 * inside the strips arrive in the callback methods below and change the folder state held here.
 */
public class LibraryTakePhotoActivity extends BaseActivity implements View.OnClickListener, FolderAdapter.OnFolderClickListener, PhotoAdapter.OnPhotoClickListener, FolderAdapter.OnItemMoveListener {
    private RelativeLayout mPhotoLayout;
    private ImageView mPhotoButton;
    private ImageButton switch_camera;
    private ImageButton mFlashButton;
    private TextView cancel;
    private TextView selectTv;
    private ImageView plscIv;
    private ImageView operateIv;
    private ImageView deleteIv;
    private PreviewView previewView;
    private CameraControl mCameraControl;
    private ImageCapture imageCapture;
    private ProcessCameraProvider cameraProvider;
    /**
     * Picks the lens: false binds the back camera, true the front. The switch button toggles it,
     * and switchFlash refuses to change the flash while it is true.
     */
    private boolean front;
    private Bitmap picBitmap = null;
    private RecyclerView rvLevel1, rvLevel2, rvPhotos;
    private FolderAdapter level1Adapter, level2Adapter;
    private String rootFolderPath;
    private PhotoAdapter photoAdapter;
    /**
     * The selected level-1 and level-2 folders. takePhoto joins their names under rootFolderPath
     * to build the save path, and the photo strip, pager and batch actions read
     * currentLevel2Folder's photo list.
     */
    private Folder currentLevel1Folder, currentLevel2Folder;
    /**
     * In-memory mirror of the directories under rootFolderPath, in display order. After a scan or
     * renumbering, the folder at index i has number prefix i + 1. The level-2 sort dialog replaces
     * this list object instead of editing it.
     */
    private List<Folder> rootFolders = new ArrayList<>();
    private RelativeLayout previewRl;
    private ViewPager previewPager;
    /**
     * Blocks a second capture while one is in flight. Both capture callbacks clear it, so
     * photoFilePath keeps its value until onImageSaved reads it.
     */
    private boolean isTakingPhoto = false;
    private String photoFilePath;
    private ImageView kzydIv;
    private ImageView iv_take_photo_down;
    private PhotoPagerAdapter previewAdapter;
    public static final String KEY_IMAGE_PATH = "imagePath";
    private CollectionLibraryBean collectionLibraryBean;
    /**
     * Record key passed in the intent; it is 0 when the extra is absent.
     */
    private long localKey;
    public static final int CHOOSE_PHOTO=2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_take_photo);
        ImmersionBar.with(this).barColor(R.color.black).navigationBarColor(R.color.black).statusBarDarkFont(false).init();
        localKey = getIntent().getLongExtra("localKey", 0);
        collectionLibraryBean = DBManager.getInsatance().queryByKey(localKey);
        String title = collectionLibraryBean.getTitle();
        // The record's title is the last segment of the photo root, so each record gets its own
        // folder tree under the app's external files directory.
        rootFolderPath = TasktourApplication.getInstance().getExternalFilesDir("opi").getPath()+"/"+title;
        FileUtils.createOrExistsDir(rootFolderPath);
        // Views must be found first. setupRecyclerViews must run before loadFolderStructure,
        // because building the tree hands data straight to the three adapters. The camera binds
        // later, once its provider future completes.
        initView();
        intCamera();
        setupRecyclerViews();
        loadFolderStructure();
    }


    /**
     * Returns true as soon as any camera id reports FLASH_INFO_AVAILABLE as true; a null value
     * counts as no flash. If no camera does, or listing cameras throws CameraAccessException, it
     * falls back to the package manager's camera-flash feature flag. The check is not limited to
     * the lens that is currently bound.
     */
    private boolean isFlashlightSupported() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flashAvailable != null && flashAvailable) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


    }

    /**
     * Finds the views and sends all button clicks to onClick. The photo pager container stays
     * hidden until updatePhotoList finds photos.
     */
    private void initView() {
        iv_take_photo_down=findViewById(R.id.iv_take_photo_down);
        previewView = findViewById(R.id.previewView);
        operateIv = findViewById(R.id.operateIv);
        deleteIv = findViewById(R.id.deleteIv);
        kzydIv = findViewById(R.id.kzydIv);
        plscIv = findViewById(R.id.plscIv);
        cancel = findViewById(R.id.cancel);
        selectTv = findViewById(R.id.selectTv);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        switch_camera = findViewById(R.id.switch_camera);
        mFlashButton = findViewById(R.id.flash_button);
        rvLevel1 = findViewById(R.id.rvLevel1);
        rvLevel2 = findViewById(R.id.rvLevel2);
        rvPhotos = findViewById(R.id.rvPhotos);
        previewRl = findViewById(R.id.previewRl);
        previewRl.setVisibility(View.GONE); // Initially hidden
        previewPager = findViewById(R.id.previewPager);
        iv_take_photo_down.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        operateIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        kzydIv.setOnClickListener(this);
        plscIv.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // 优化RecyclerView
        rvPhotos.setItemViewCacheSize(20);
        rvPhotos.setDrawingCacheEnabled(true);
        rvPhotos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // 监听ViewPager页面变化
        previewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Index of the page shown before the new selection. It starts at 0, the page the pager
            // opens on.
            private int previousPosition = 0;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the strip's highlighted photo and its scroll position in step with the
                // pager. previewAdapter is assigned just before each pager adapter is set, so it
                // exists by the time page events arrive.
                syncSelectedPosition(position);

                // 换页时重置上一页的缩放状态
                if (previousPosition != position) {
                    previewAdapter.resetScale(previousPosition);
                }
                previousPosition = position;
            }
        });
    }

    /**
     * Asks CameraX for the process camera provider and binds the use cases on the main thread once
     * the future completes. If getting the provider fails, the error is only logged and
     * imageCapture stays null, so takePhoto and switchFlash return early.
     */
    private void intCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                bindCameraUseCases();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private int aspectRatio(int width, int height) {
        return 0;
    }

    private void bindCameraUseCases() {
        // Uses rotation 0 while the preview view is not yet attached to a display.
        int rotation = previewView.getDisplay() == null ? 0 : previewView.getDisplay().getRotation();
        Preview preview = new Preview.Builder().setTargetAspectRatio(aspectRatio(previewView.getWidth(), previewView.getHeight())).setTargetRotation(rotation).build();
        // Each call builds a new ImageCapture, so every lens switch replaces the instance that
        // takePhoto and switchFlash use.
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetRotation(rotation).build();
        // Unbinding first makes a lens switch replace the bound preview and capture pair instead
        // of adding a second set to the same lifecycle.
        cameraProvider.unbindAll();

        int lensFacing = front ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        try {
            // Binds to this activity's lifecycle, so CameraX starts and stops the camera along
            // with it. The surface provider is attached after binding. Any failure, such as no
            // camera for the chosen lens, is only logged.
            Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            mCameraControl = camera.getCameraControl();
        } catch (Exception exc) {
            LogUtils.e("CameraX", "Error binding camera use cases: " + exc.getMessage());
        }
    }


    /**
     * Cycles the capture flash OFF → AUTO → ON → OFF. The button shows the mode through its
     * selected/activated pair: AUTO is (false, true), ON is (true, false), OFF is (true, true).
     * The front lens, missing flash hardware and a camera that is not yet bound each stop the
     * method before anything changes.
     */
    private void switchFlash() {
        if (front) {
            ToastHelper.showCenterToast(getString(R.string.front_camera_not_support_flash));
            return;
        }
        if (!isFlashlightSupported()) {
            ToastHelper.showCenterToast(getString(R.string.device_not_support_flash));
            return;
        }
        if (imageCapture == null) {
            return;
        }
        int flashMode = imageCapture.getFlashMode();
        if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            mFlashButton.setSelected(false);
            mFlashButton.setActivated(true);
        } else if (flashMode == ImageCapture.FLASH_MODE_AUTO) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            mFlashButton.setSelected(true);
            mFlashButton.setActivated(false);
        } else if (flashMode == ImageCapture.FLASH_MODE_ON) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            mFlashButton.setSelected(true);
            mFlashButton.setActivated(true);
        }


    }



    @Override
    public void onClick(View v) {
        // Dispatches by view id. The operate and single-delete actions use the photo highlighted
        // in the strip; the move and batch-delete actions use the checked photos.
        if (v.getId() == R.id.iv_take_photo_down) {
            finish();
        } else if (v.getId() == R.id.take_photo_button) {
            takePhoto();
        } else if (v.getId() == R.id.flash_button) {
            switchFlash();
        } else if (v.getId() == R.id.switch_camera) {
                // Flips the lens and rebinds. Moving to the front lens forces the flash off and
                // sets the button to the OFF state that switchFlash uses. This reads imageCapture,
                // so the camera must already be bound.
                front = !front;
                if (front && imageCapture.getFlashMode() != ImageCapture.FLASH_MODE_OFF) {
                // 前置摄像头关闭闪光灯
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                mFlashButton.setSelected(true);
                mFlashButton.setActivated(true);
            }
            bindCameraUseCases();
        } else if (v.getId() == R.id.operateIv) {
            // Enters batch mode with the highlighted photo already checked, then refreshes the
            // count label.
            updateBatchUI(true);
            photoAdapter.enterBatchMode();
            int selectedPositionPhoto = photoAdapter.getSelectedPosition();
            Photo selectedPhoto = photoAdapter.getSelectedPositionPhoto(selectedPositionPhoto);
            selectedPhoto.setSelected(true);
            // The highlighted photo's row must be laid out in rvPhotos at this moment;
            // requireNonNull throws if its view holder is not found.
            CheckBox checkBox = Objects.requireNonNull(rvPhotos.findViewHolderForLayoutPosition(selectedPositionPhoto)).itemView.findViewById(R.id.checkBox);
            if (checkBox != null) {
                checkBox.setChecked(true);
            }
            photoAdapter.notifyItemChanged(selectedPositionPhoto);
            onPhotoSelectionChanged(photoAdapter.getSelectedCount());
        } else if (v.getId() == R.id.deleteIv) {
            int selectedPosition = photoAdapter.getSelectedPosition();
            // A single delete acts on the highlighted photo, after a confirm dialog.
            onDeletePhoto(selectedPosition);
        } else if (v.getId() == R.id.kzydIv) {
            // Moving needs at least one checked photo; with none, only a toast is shown.
            int selectedCount = photoAdapter.getSelectedCount();
            if (selectedCount == 0) {
                ToastHelper.showCenterToast(getString(R.string.pls_select_photo));
                return;
            }
            showFolderSelectionDialog();
        } else if (v.getId() == R.id.plscIv) {
            // Batch delete has the same rule of at least one checked photo.
            int selectedCount = photoAdapter.getSelectedCount();
            if (selectedCount == 0) {
                ToastHelper.showCenterToast(getString(R.string.pls_select_photo));
                return;
            }
            plscDialog();
        } else if (v.getId() == R.id.cancel) {
            // Leaves batch mode and resets the count label to zero.
            updateBatchUI(false);
            onPhotoSelectionChanged(0);
            photoAdapter.exitBatchMode();
        }
    }

    /**
     * Confirms deletion of every checked photo. On confirm the adapter deletes them and batch mode
     * ends. A folder that is now empty switches back to the live camera with the strip's camera
     * footer highlighted; otherwise the pager reopens on the first remaining photo.
     */
    private void plscDialog() {
        // Sizing: the width is 80% of the screen and the base height is 342.4 dp; the bac values
        // are 161/300 of each. On a 1080 px wide screen at density 3 this gives 864, about 1027,
        // 463 and 551 px.
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogHeight = XPopupUtils.dp2px(this, 342.4F);
        double bacWidth = dialogWidth * (161 / 300.0);
        double bacHight = dialogHeight * (161 / 300.0);
        ConfirmPopupView p = new XPopup.Builder(this).autoOpenSoftInput(false).popupWidth(dialogWidth).maxWidth(dialogHeight).popupHeight((int) bacWidth).maxHeight((int) bacHight).isDestroyOnDismiss(true).dismissOnTouchOutside(false).customAnimator(new PopupUtils.TranslationAnimator()).asConfirm("", getString(R.string.delete_folder_more_photo), getString(R.string.cancel), getString(R.string.delete), () -> {
            photoAdapter.deleteSelectedPhotos();
            photoAdapter.exitBatchMode();
            updateBatchUI(false);
            if (currentLevel2Folder.getPhotos().isEmpty()) {
                mPhotoLayout.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.VISIBLE);
                previewRl.setVisibility(View.GONE);
                // post runs the lookup after rvPhotos has handled the data change, when the footer
                // view can exist; the null check covers the case where it still does not.
                rvPhotos.post(() -> {
                    ImageView cameraIcon = photoAdapter.getFooterImageView();
                    if (cameraIcon != null) {
                        cameraIcon.setSelected(true);
                    }
                });

            } else {
                Photo selectedPositionPhoto = photoAdapter.getSelectedPositionPhoto(0);
                onPhotoClick(selectedPositionPhoto, 0);
            }
        }, () -> {
        }, false, R.layout.xpopup_common_content_button_dialog);
        p.show();

        // The layout changes are made after show(). The casts require the bottom bar and the
        // message to sit in RelativeLayout parents in the custom dialog layout.
        LinearLayout bottom = p.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        // Margins and sizes scale from a 300-unit design width and a 161-unit design height,
        // multiplying before dividing so integer division truncates only once. With the numbers
        // above, min(864, 1027) = 864 gives side margins of 86 and a width of 691, and min(463,
        // 551) = 463 gives a bottom margin of 57 and a height of 126.
        layoutParamsBottom.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.bottomMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.width = 240 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.height = 44 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(layoutParamsBottom);

        TextView contentTv = p.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParamsContent = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        // Same scaling for the message text: with 463, the top margin is 57 and the height is 66 *
        // 463 / 161 = 189.
        layoutParamsContent.topMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsContent.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.height = 66 * Math.min((int) bacWidth, (int) bacHight) / 161;
        contentTv.setLayoutParams(layoutParamsContent);

        RelativeLayout dialogBg = p.getRootView().findViewById(R.id.dialog_bac);
        dialogBg.setBackgroundResource(R.drawable.xpopup_dialog_bac);

    }

    /**
     * true switches the bottom bar to batch mode: move, batch delete, the selected-count label and
     * cancel appear, while operate, single delete and the close button are hidden. false reverses
     * all seven views.
     */
    private void updateBatchUI(boolean isLongPressed) {
        operateIv.setVisibility(isLongPressed ? View.GONE : View.VISIBLE);
        deleteIv.setVisibility(isLongPressed ? View.GONE : View.VISIBLE);
        iv_take_photo_down.setVisibility(isLongPressed ? View.GONE : View.VISIBLE);
        kzydIv.setVisibility(isLongPressed ? View.VISIBLE : View.GONE);
        plscIv.setVisibility(isLongPressed ? View.VISIBLE : View.GONE);
        selectTv.setVisibility(isLongPressed ? View.VISIBLE : View.GONE);
        cancel.setVisibility(isLongPressed ? View.VISIBLE : View.GONE);
    }

    private void setupRecyclerViews() {
        // Level 1 and level 2 each get a FolderAdapter that is told its level, which comes back in
        // the callbacks. Each also gets an ItemTouchHelper so folders can be dragged within the
        // horizontal strip, with moves reported through the item-move listener set here. The photo
        // strip adapter also receives rvPhotos itself.
        level1Adapter = new FolderAdapter(this, 1);
        level1Adapter.setListener(this);
        level1Adapter.setOnItemMoveListener(this);
        rvLevel1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvLevel1.setAdapter(level1Adapter);
        DragHelperCallback dragHelperCallback = new DragHelperCallback(level1Adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvLevel1);
        level2Adapter = new FolderAdapter(this, 2);
        level2Adapter.setListener(this);
        level2Adapter.setOnItemMoveListener(this);
        rvLevel2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvLevel2.setAdapter(level2Adapter);
        DragHelperCallback dragHelperCallback2 = new DragHelperCallback(level2Adapter);
        ItemTouchHelper itemTouchHelper2 = new ItemTouchHelper(dragHelperCallback2);
        itemTouchHelper2.attachToRecyclerView(rvLevel2);
        photoAdapter = new PhotoAdapter(this, rvPhotos);
        photoAdapter.setPhotoClickListener(this);
        rvPhotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvPhotos.setAdapter(photoAdapter);
    }

    /**
     * Chooses between a new default tree and a scan. A missing, empty or files-only root gets the
     * default level-1 and level-2 folders; any subdirectory means an existing tree is scanned.
     * listFiles returns null when the root cannot be listed, and that also leads to the default
     * tree.
     */
    private void loadFolderStructure() {
        File rootDir = new File(rootFolderPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File[] entries = rootDir.listFiles();
        if (entries == null || entries.length == 0) {
            // 目录为空，创建默认结构
            createDefaultStructure(rootDir);
        } else {
            boolean hasSubDirs = false;
            for (File f : entries) {
                if (f.isDirectory()) {
                    hasSubDirs = true;
                    break;
                }
            }
            if (!hasSubDirs) {
                // 没有子目录，视为默认结构
                createDefaultStructure(rootDir);
            } else {
                // 已有结构，扫描并加载
                scanFolderStructure(rootDir);
            }
        }
    }

    /**
     * Creates one level-1 and one level-2 directory, each with a "1." prefix and a localized name,
     * and leaves existing ones in place. It then appends the pair to rootFolders, marks both
     * selected and fills the three strips. Both Folder objects get a random UUID as their first
     * constructor argument.
     */
    private void createDefaultStructure(File rootDir) {
        // 创建一级目录
        File level1Dir = new File(rootDir, "1."+ getString(R.string.folder_default_directory));
        if (!level1Dir.exists()) {
            level1Dir.mkdir();
        }

        // 创建二级目录
        File level2Dir = new File(level1Dir, "1."+ getString(R.string.folder_default_group));
        if (!level2Dir.exists()) {
            level2Dir.mkdir();
        }

        Folder level1Folder = new Folder(UUID.randomUUID().toString(), level1Dir.getAbsolutePath());
        Folder level2Folder = new Folder(UUID.randomUUID().toString(), level2Dir.getAbsolutePath());

        level1Folder.getSubFolders().add(level2Folder);
        rootFolders.add(level1Folder);

        level1Folder.setSelected(true);
        currentLevel1Folder = level1Folder;
        level2Folder.setSelected(true);
        currentLevel2Folder = level2Folder;

        level1Adapter.setData(rootFolders);
        updateLevel2List(level1Folder);

        updatePhotoList(level2Folder);
    }

    /**
     * Rebuilds rootFolders from disk. Level-1 directories are sorted by the number FileNameHelper
     * reads from their names, then passed to ensureNumberPrefix with positions 1..n: folders
     * numbered 1, 3 and 7 get positions 1, 2 and 3. Equal numbers compare as ties, and the stable
     * sort then keeps listFiles order, which is unspecified. Level-2 directories inside each
     * folder are handled the same way.
     */
    private void scanFolderStructure(File rootDir) {
        rootFolders.clear();
        File[] rootFiles = rootDir.listFiles(File::isDirectory);
        if (rootFiles != null && rootFiles.length > 0) {
            Arrays.sort(rootFiles, (a, b) -> Integer.compare(FileNameHelper.getExistingNumber(a.getName()), FileNameHelper.getExistingNumber(b.getName())));

            for (int i = 0; i < rootFiles.length; i++) {
                File folder = rootFiles[i];
                int level1Index = i + 1;
                File renamedFolder = FileNameHelper.ensureNumberPrefix(folder, level1Index);

                // Models are built from the returned File, so their names and paths match the
                // directories after renumbering.
                Folder level1Folder = new Folder(renamedFolder.getName(), renamedFolder.getAbsolutePath());

                File[] subFiles = renamedFolder.listFiles(File::isDirectory);
                if (subFiles != null) {
                    Arrays.sort(subFiles, (a, b) -> Integer.compare(FileNameHelper.getExistingNumber(a.getName()), FileNameHelper.getExistingNumber(b.getName())));

                    for (int j = 0; j < subFiles.length; j++) {
                        File subFolder = subFiles[j];
                        int level2Index = j + 1;
                        File renamedSubFolder = FileNameHelper.ensureNumberPrefix(subFolder, level2Index);

                        Folder subLevelFolder = new Folder(renamedSubFolder.getName(), renamedSubFolder.getAbsolutePath());

                        // Only files accepted by ImageUtils.isImage become photos, and they keep listFiles
                        // order. Nothing deeper than level 2 is loaded.
                        File[] photoFiles = renamedSubFolder.listFiles(f -> f.isFile() && ImageUtils.isImage(f));

                        if (photoFiles != null) {
                            for (File photoFile : photoFiles) {
                                subLevelFolder.getPhotos().add(new Photo(photoFile.getName(), photoFile.getAbsolutePath()));
                            }
                        }
                        level1Folder.getSubFolders().add(subLevelFolder);
                    }
                }
                rootFolders.add(level1Folder);
            }

            // Selects the first level-1 folder and its first subfolder. When that folder has no
            // subfolders, currentLevel2Folder keeps its previous value.
            if (!rootFolders.isEmpty()) {
                rootFolders.get(0).setSelected(true);
                currentLevel1Folder = rootFolders.get(0);
                if (!currentLevel1Folder.getSubFolders().isEmpty()) {
                    currentLevel1Folder.getSubFolders().get(0).setSelected(true);
                    currentLevel2Folder = currentLevel1Folder.getSubFolders().get(0);
                }
            }
            level1Adapter.setData(rootFolders);
            if (currentLevel1Folder != null) {
                updateLevel2List(currentLevel1Folder);
            }
        } else {
            // When no level-1 directory is found, the default tree is created instead.
            createDefaultStructure(rootDir);
        }
    }


    /**
     * Points the level-2 strip at the folder's own subfolder list and shows the photos of its
     * first subfolder. With no subfolders the photo strip is emptied, but currentLevel2Folder
     * keeps its previous value.
     */
    private void updateLevel2List(Folder level1Folder) {
        currentLevel1Folder = level1Folder;
        level2Adapter.setData(level1Folder.getSubFolders());

        if (!level1Folder.getSubFolders().isEmpty()) {
            updatePhotoList(level1Folder.getSubFolders().get(0));
        } else {
            photoAdapter.setData(new ArrayList<>());
        }
    }

    /**
     * Makes the folder current and gives its photo list to the strip. With no photos, the live
     * camera is shown and the strip's camera footer highlighted; otherwise the camera is hidden
     * and the pager shows the photos from the first one.
     */
    private void updatePhotoList(Folder level2Folder) {
        currentLevel2Folder = level2Folder;

        photoAdapter.setData(level2Folder.getPhotos());
        photoAdapter.setCurrentPath(level2Folder.getPath());
        List<Photo> photos = level2Folder.getPhotos();
        if (photos == null || photos.isEmpty()) {
            mPhotoLayout.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.VISIBLE);
            previewRl.setVisibility(View.GONE);
            rvPhotos.post(() -> {
                ImageView cameraIcon = photoAdapter.getFooterImageView();
                if (cameraIcon != null) {
                    cameraIcon.setSelected(true);
                }
            });
        } else {
            mPhotoLayout.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            previewRl.setVisibility(View.VISIBLE);
            // The pager adapter is created on first use and afterwards refilled with updateData.
            if (previewPager.getAdapter() == null) {
                previewAdapter = new PhotoPagerAdapter(this, level2Folder.getPhotos());
                previewPager.setAdapter(previewAdapter);
                previewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    private int previousPosition = 0;

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        syncSelectedPosition(position);
                        // 换页时重置上一页的缩放状态
                        if (previousPosition != position) {
                            previewAdapter.resetScale(previousPosition);
                        }
                        previousPosition = position;
                    }
                });

            } else {
                previewAdapter.updateData(level2Folder.getPhotos());
            }
            // syncSelectedPosition is called directly because ViewPager fires onPageSelected only
            // when the current item changes, so a pager already on page 0 would leave the strip
            // highlight stale.
            previewPager.setCurrentItem(0, false);
            syncSelectedPosition(0);
        }
    }


    @Override
    public void onBatchModeStarted() {

    }

    @Override
    public void onAddFolder(int level) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(this, 342.4F);
        new XPopup.Builder(this).popupWidth(width).maxWidth(height).autoOpenSoftInput(true).autoDismiss(true).isDestroyOnDismiss(true).asInputConfirm(getString(R.string.rename_folder_title), "", null, getString(R.string.pls_input_folder_title), newName -> addFolder(level, newName), null, R.layout.xpopup_common_edit_dialog).show();
    }

    /**
     * Creates the next folder at the end of the chosen level, with prefix size + 1. With three
     * level-1 folders and the name X, the directory is 4.X; if that exists, 4.X1, then 4.X2 and so
     * on are tried. The model is appended, the strip scrolls to its end and the folder is
     * selected. Level 2 needs a current level-1 folder. Any exception ends in a toast.
     */
    private void addFolder(int level, String newName) {
        if (StringUtils.isEmpty(newName)) {
            newName = (level == 1) ? getString(R.string.folder_new_directory) : getString(R.string.folder_new_group);
        }

        String uuid = UUID.randomUUID().toString();
        String finalNewName = newName;
        try {
            if (level == 1) {
                int index = rootFolders.size() + 1;
                String folderName = index + "." + finalNewName;
                File newFolder = new File(rootFolderPath, folderName);
                int num = 1;
                while (newFolder.exists()) {
                    newFolder = new File(rootFolderPath, folderName + num);
                    num++;
                }
                newFolder.mkdir();

                Folder newFolderObj = new Folder(uuid, newFolder.getAbsolutePath());
                rootFolders.add(newFolderObj);
                level1Adapter.notifyItemInserted(rootFolders.size() - 1);
                level1Adapter.scrollToFooter(rvLevel1);
                // Selecting the new level-1 folder finds it without subfolders, so selectFolder
                // calls addFolder(2, null) and a default group is created inside it straight away.
                selectFolder(level, rootFolders.size() - 1);
            } else if (level == 2 && currentLevel1Folder != null) {
                int index = currentLevel1Folder.getSubFolders().size() + 1;
                String folderName = index + "." + finalNewName;

                File parentDir = new File(currentLevel1Folder.getPath());
                File newFolder = new File(parentDir, folderName);
                int num = 1;
                while (newFolder.exists()) {
                    newFolder = new File(parentDir, folderName + num);
                    num++;
                }
                newFolder.mkdir();

                Folder newSubFolderObj = new Folder(uuid, newFolder.getAbsolutePath());
                currentLevel1Folder.getSubFolders().add(newSubFolderObj);
                level2Adapter.notifyItemInserted(currentLevel1Folder.getSubFolders().size() - 1);
                level2Adapter.scrollToFooter(rvLevel2);
                selectFolder(level, currentLevel1Folder.getSubFolders().size() - 1);
            }
        } catch (Exception e) {
            ToastHelper.showCenterToast(getString(R.string.failed_create_folder) + "_" + e.getMessage());
        }
    }

    @Override
    public void onRenameFolder(int level, int position) {
        modifyFolderName(level, position);
    }

    /**
     * Unlike adding, a blank name here is ignored and nothing is renamed.
     */
    private void modifyFolderName(int level, int position) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(this, 342.4F);
        new XPopup.Builder(this).popupWidth(width).maxWidth(height).autoOpenSoftInput(true).autoDismiss(true).isDestroyOnDismiss(true).asInputConfirm(getString(R.string.rename_folder_title), "", null, getString(R.string.pls_input_folder_title), newName -> {
            if (!newName.isEmpty()) {
                renameFolder(level, position, newName);
            }
        }, null, R.layout.xpopup_common_edit_dialog).show();
    }

    /**
     * After confirmation, removes the directory with everything in it, drops the model and selects
     * a neighbour. Deleting index 2 of three leaves size 2 and clamps pos to 1; deleting index 0
     * selects the folder that moved into slot 0. When the level becomes empty, a default folder is
     * created. The remaining directories keep their number prefixes until a later scan or sort
     * renumbers them.
     */
    @Override
    public void onDeleteFolder(int level, int position) {
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogHeight = XPopupUtils.dp2px(this, 342.4F);
        double bacWidth = dialogWidth * (161 / 300.0);
        double bacHight = dialogHeight * (161 / 300.0);
        ConfirmPopupView p = new XPopup.Builder(this).autoOpenSoftInput(false).popupWidth(dialogWidth).maxWidth(dialogHeight).popupHeight((int) bacWidth).maxHeight((int) bacHight).isDestroyOnDismiss(true).dismissOnTouchOutside(false).customAnimator(new PopupUtils.TranslationAnimator()).asConfirm("", getString(R.string.delete_folder), getString(R.string.cancel), getString(R.string.delete), () -> {
            int pos = position;
            try {
                if (level == 1) {
                    Folder folderToDelete = rootFolders.get(pos);
                    // If deleteRecursive throws, the model is left unchanged and a toast is shown;
                    // files removed before the failure stay removed.
                    deleteRecursive(new File(folderToDelete.getPath()));

                    rootFolders.remove(pos);
                    level1Adapter.notifyItemRemoved(pos);
                    level1Adapter.notifyItemRangeChanged(pos, rootFolders.size() - pos);

                    if (pos >= rootFolders.size()) pos = rootFolders.size() - 1;

                    if (rootFolders.isEmpty()) {
                        addFolder(level, null);
                    } else {
                        selectFolder(level, pos);
                    }

                } else if (level == 2) {
                    // Level 2 works on the current level-1 folder's children, with the same
                    // clamp-and-select rule.
                    Folder folderToDelete = currentLevel1Folder.getSubFolders().get(pos);
                    deleteRecursive(new File(folderToDelete.getPath()));

                    currentLevel1Folder.getSubFolders().remove(pos);
                    level2Adapter.notifyItemRemoved(pos);
                    level2Adapter.notifyItemRangeChanged(pos, currentLevel1Folder.getSubFolders().size() - pos);

                    if (pos >= currentLevel1Folder.getSubFolders().size()) {
                        pos = currentLevel1Folder.getSubFolders().size() - 1;
                    }

                    if (currentLevel1Folder.getSubFolders().isEmpty()) {
                        addFolder(level, null);
                    } else {
                        selectFolder(level, pos);
                    }
                }
            } catch (Exception e) {
                ToastHelper.showCenterToast(getString(R.string.delete_folder_fail) + e.getMessage());
            }
        }, () -> {
        }, false, R.layout.xpopup_common_content_button_dialog);
        p.show();

        // Same proportional sizing as plscDialog.
        LinearLayout bottom = p.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        layoutParamsBottom.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.bottomMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.width = 240 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.height = 44 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(layoutParamsBottom);

        TextView contentTv = p.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParamsContent = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        layoutParamsContent.topMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsContent.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.height = 66 * Math.min((int) bacWidth, (int) bacHight) / 161;
        contentTv.setLayoutParams(layoutParamsContent);

        RelativeLayout dialogBg = p.getRootView().findViewById(R.id.dialog_bac);
        dialogBg.setBackgroundResource(R.drawable.xpopup_dialog_bac);
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories, so children go
     * before their parent. The first failed delete throws an IOException carrying the path and
     * leaves the remaining entries in place.
     */
    private void deleteRecursive(File fileOrDirectory) throws IOException {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        if (!fileOrDirectory.delete()) {
            throw new IOException(getString(R.string.can_not_delete_folder) + fileOrDirectory.getAbsolutePath());
        }
    }

    /**
     * Keeps the number read by getExistingNumber and replaces the rest of the name, so a folder
     * with number 2 renamed to New becomes 2.New. If renameTo fails, for example because that name
     * exists, nothing changes and no message appears; only exceptions produce the toast. A
     * position out of range is ignored.
     */
    private void renameFolder(int level, int position, String newName) {
        try {
            if (level == 1 && position < rootFolders.size()) {
                Folder folder = rootFolders.get(position);
                File oldFolder = new File(folder.getPath());
                String newFolderName = FileNameHelper.getExistingNumber(oldFolder.getName()) + "." + newName;
                File newFolder = new File(oldFolder.getParent(), newFolderName);
                if (oldFolder.renameTo(newFolder)) {
                    folder.setPath(newFolder.getAbsolutePath());
                    folder.setName(newFolder.getName());
                    level1Adapter.notifyItemChanged(position);
                }
            } else if (level == 2 && currentLevel1Folder != null && position < currentLevel1Folder.getSubFolders().size()) {
                Folder folder = currentLevel1Folder.getSubFolders().get(position);
                File oldFolder = new File(folder.getPath());
                String newFolderName = FileNameHelper.getExistingNumber(oldFolder.getName()) + "." + newName;
                File newFolder = new File(oldFolder.getParent(), newFolderName);
                if (oldFolder.renameTo(newFolder)) {
                    folder.setPath(newFolder.getAbsolutePath());
                    folder.setName(newFolder.getName());
                    level2Adapter.notifyItemChanged(position);
                }
            }
        } catch (Exception e) {
            ToastHelper.showCenterToast(getString(R.string.rename_folder_fail));
        }
    }

    @Override
    public void onFolderClick(Folder folder, int level, int position) {
        selectFolder(level, position);
    }

    @Override
    public void onSortFolder(int level, int position) {
        // Level 1 opens the level-1 sort dialog; any other level opens the level-2 one.
        if (level == 1) {
            showSortLevel1Dialog();
        } else {
            showSortLevel2Dialog();
        }
    }

    /**
     * Makes the folder at position the selected one at its level. Switching to a different folder
     * first clears photo check marks and the count. For level 1, the level-2 strip is then
     * refreshed and its first subfolder selected, or a default one created when it has none. For
     * level 2, that folder's photos are shown. position must index an existing folder at that
     * level.
     */
    private void selectFolder(int level, int position) {
        if (level == 1) {
            if (!rootFolders.get(position).equals(currentLevel1Folder)) {
                // 退出二级目录批量模式
                if (photoAdapter != null) {
                    photoAdapter.clearPhotoCheckedMode();
                    onPhotoSelectionChanged(0);
                }
            }
            clearLevel1Selections();
            if (position >= 0 && position < rootFolders.size()) {
                Folder folder = rootFolders.get(position);
                folder.setSelected(true);
                currentLevel1Folder = folder;
                level1Adapter.notifyItemChanged(position);
                updateLevel2List(folder);

                // 当二级目录为空时，触发添加二级目录请求
                if (folder.getSubFolders().isEmpty()) {
                    addFolder(2, null);
                } else {
                    selectFolder(2, 0); // Select first subfolder
                }
            }
        } else if (level == 2) {
            if (!currentLevel1Folder.getSubFolders().get(position).equals(currentLevel2Folder)) {
                // 退出照片批量模式
                if (photoAdapter != null) {
                    photoAdapter.clearPhotoCheckedMode();
                    onPhotoSelectionChanged(0);
                }
            }
            clearLevel2Selections();
            if (currentLevel1Folder != null && position >= 0 && position < currentLevel1Folder.getSubFolders().size()) {
                Folder folder = currentLevel1Folder.getSubFolders().get(position);
                folder.setSelected(true);
                currentLevel2Folder = folder;
                level2Adapter.notifyItemChanged(position);
                updatePhotoList(folder);
            }
        }
    }


    /**
     * Unselects the selected rows and redraws only those rows.
     */
    private void clearLevel1Selections() {
        for (int i = 0; i < rootFolders.size(); i++) {
            Folder folder = rootFolders.get(i);
            if (folder.isSelected()) {
                folder.setSelected(false);
                level1Adapter.notifyItemChanged(i);
            }
        }
    }

    private void clearLevel2Selections() {
        if (currentLevel1Folder != null) {
            for (int i = 0; i < currentLevel1Folder.getSubFolders().size(); i++) {
                Folder folder = currentLevel1Folder.getSubFolders().get(i);
                if (folder.isSelected()) {
                    folder.setSelected(false);
                    level2Adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void clearPhotoSelections() {
        if (currentLevel2Folder != null) {
            for (int i = 0; i < currentLevel2Folder.getPhotos().size(); i++) {
                Photo photo = currentLevel2Folder.getPhotos().get(i);
                if (photo.isSelected()) {
                    photo.setSelected(false);
                    photoAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Shows the pager on the tapped photo. A new PhotoPagerAdapter is built over the current
     * folder's list on each tap. The strip highlight is synced directly because for position 0 the
     * pager reports no page change.
     */
    @Override
    public void onPhotoClick(Photo photo, int position) {
        if (currentLevel2Folder == null || currentLevel2Folder.getPhotos().isEmpty())
            return;

        previewAdapter = new PhotoPagerAdapter(this, currentLevel2Folder.getPhotos());
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(position, false);
        previewRl.setVisibility(View.VISIBLE);
        mPhotoLayout.setVisibility(View.GONE);
        previewView.setVisibility(View.GONE);
        previewPager.setCurrentItem(position, true);
        syncSelectedPosition(position);
    }

    @Override
    public void onDeletePhoto(int photoPosition) {
        int dialogWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int dialogHeight = XPopupUtils.dp2px(this, 342.4F);
        double bacWidth = dialogWidth * (161 / 300.0);
        double bacHight = dialogHeight * (161 / 300.0);
        ConfirmPopupView p = new XPopup.Builder(this).autoOpenSoftInput(false).popupWidth(dialogWidth).maxWidth(dialogHeight).popupHeight((int) bacWidth).maxHeight((int) bacHight).isDestroyOnDismiss(true).dismissOnTouchOutside(false).customAnimator(new PopupUtils.TranslationAnimator()).asConfirm("", getString(R.string.delete_folder_photo), getString(R.string.cancel), getString(R.string.delete), () -> {
            int pos = photoPosition;
            if (currentLevel2Folder != null && pos < currentLevel2Folder.getPhotos().size()) {
                Photo photoToDelete = currentLevel2Folder.getPhotos().get(pos);
                if (new File(photoToDelete.getPath()).delete()) {
                    currentLevel2Folder.getPhotos().remove(pos);
                    photoAdapter.notifyItemRemoved(pos);
                    photoAdapter.notifyItemRangeChanged(pos, currentLevel2Folder.getPhotos().size() - pos);

                    if (pos >= currentLevel2Folder.getPhotos().size()) pos = currentLevel2Folder.getPhotos().size() - 1;

                    if (currentLevel2Folder.getPhotos().isEmpty()) {
                        mPhotoLayout.setVisibility(View.VISIBLE);
                        previewView.setVisibility(View.VISIBLE);
                        previewRl.setVisibility(View.GONE);
                        rvPhotos.post(() -> {
                            ImageView cameraIcon = photoAdapter.getFooterImageView();
                            if (cameraIcon != null) {
                                cameraIcon.setSelected(true);
                            }
                        });
                    } else {
                        Photo curren = photoAdapter.getSelectedPositionPhoto(pos);
                        onPhotoClick(curren, pos);
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.delete_photo_fail));
                }
            }
        }, () -> {
        }, false, R.layout.xpopup_common_content_button_dialog);
        p.show();

        LinearLayout bottom = p.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        layoutParamsBottom.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.bottomMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.width = 240 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsBottom.height = 44 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(layoutParamsBottom);

        TextView contentTv = p.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParamsContent = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        layoutParamsContent.topMargin = 20 * Math.min((int) bacWidth, (int) bacHight) / 161;
        layoutParamsContent.leftMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.rightMargin = 30 * Math.min(dialogWidth, dialogHeight) / 300;
        layoutParamsContent.height = 66 * Math.min((int) bacWidth, (int) bacHight) / 161;
        contentTv.setLayoutParams(layoutParamsContent);

        RelativeLayout dialogBg = p.getRootView().findViewById(R.id.dialog_bac);
        dialogBg.setBackgroundResource(R.drawable.xpopup_dialog_bac);
    }

    // 分级目录排序弹窗
    private void showSortLevel1Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_folder_level1_sort, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            int dp = 20;
            int px = (int) (dp * getResources().getDisplayMetrics().density);
            window.getDecorView().setPadding(px, 0, px, 0);
        }

        RecyclerView rvSortFolders = view.findViewById(R.id.rvFolders);
        ShadowLayout sure_sl = view.findViewById(R.id.sure_sl);
        rvSortFolders.setLayoutManager(new LinearLayoutManager(this));
        DragAndSwipeLevel1Adapter mAdapter = new DragAndSwipeLevel1Adapter(this, rootFolders, currentLevel1Folder);
        OnItemDragListener dragListener;
        // Remembers where a drag began and styles the row as lifted; the end handler restores the
        // normal style.
        dragListener = new OnItemDragListener() {
            int startPosition;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                startPosition = position;
                viewHolder.itemView.setBackgroundResource(R.drawable.fold_select_shape);
                TextView tvName = viewHolder.itemView.findViewById(R.id.tvLevel1Folder);
                ImageView dragIv = viewHolder.itemView.findViewById(R.id.dragIv);
                tvName.setTextColor(getColor(R.color.white));
                dragIv.setImageResource(R.mipmap.icon_td_white);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                LogUtils.e("move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int endPosition) {
                viewHolder.itemView.setBackgroundResource(R.drawable.selector_folder_item);
                TextView tvName = viewHolder.itemView.findViewById(R.id.tvLevel1Folder);
                ImageView dragIv = viewHolder.itemView.findViewById(R.id.dragIv);
                tvName.setTextColor(getColor(R.color.main_black));
                dragIv.setImageResource(R.mipmap.icon_td_grey);
                List<Folder> data = mAdapter.getData();
                // Swaps the start and end entries of the adapter's list. It then renumbers every
                // level-1 directory by its new index and each subdirectory under it, updates the
                // model paths and rebases the photo paths.
                Collections.swap(data, startPosition, endPosition);
                mAdapter.notifyItemMoved(startPosition, endPosition);

                for (int i = 0; i < data.size(); i++) {
                    Folder folder = data.get(i);
                    File oldDir = new File(folder.getPath());
                    int order = i + 1;
                    File renamedDir = FileNameHelper.ensureNumberPrefix(oldDir, order);

                    folder.setPath(renamedDir.getAbsolutePath());
                    folder.setName(renamedDir.getName());

                    for (int j = 0; j < folder.getSubFolders().size(); j++) {
                        Folder subFolder = folder.getSubFolders().get(j);
                        // Rebuilds the subfolder path under renamedDir, because its stored path
                        // still names the parent as it was before this renaming.
                        File oldSubDir = new File(renamedDir, new File(subFolder.getPath()).getName());
                        int subOrder = j + 1;
                        File renamedSubDir = FileNameHelper.ensureNumberPrefix(oldSubDir, subOrder);

                        subFolder.setPath(renamedSubDir.getAbsolutePath());
                        subFolder.setName(renamedSubDir.getName());
                        relocatePhotos(subFolder, renamedSubDir);
                    }
                }
                mAdapter.notifyDataSetChanged();

                if (level1Adapter != null) {
                    // Passes the move to the main level-1 strip so it matches the dialog.
                    level1Adapter.onItemMove(startPosition, endPosition);
                }
            }
        };
        mAdapter.getDraggableModule().setOnItemDragListener(dragListener);
        mAdapter.getDraggableModule().setSwipeEnabled(false);
        mAdapter.getDraggableModule().setDragEnabled(true);
        rvSortFolders.setAdapter(mAdapter);

        sure_sl.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    // 分级目录排序弹窗
    private void showSortLevel2Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_folder_level2_sort, null);
        builder.setView(view);

        RecyclerView rvSortFolders = view.findViewById(R.id.rvSortFolders);
        ShadowLayout sure_sl = view.findViewById(R.id.sure_sl);
        DragAndSwipeLevel2Adapter adapter = new DragAndSwipeLevel2Adapter(this, rootFolders);
        rvSortFolders.setLayoutManager(new LinearLayoutManager(this));
        rvSortFolders.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only rows of view type 1 can be dragged, and only up or down; other rows return
                // 0 and stay fixed.
                if (viewHolder.getItemViewType() == 1) {
                    int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(drag, 0);
                }
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int sourcePos = source.getAdapterPosition();
                int targetPos = target.getAdapterPosition();
                // Each step of a drag is forwarded to the adapter, which reorders its own data.
                adapter.onItemMove(sourcePos, targetPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.fold_select_shape);
                    TextView tvName = viewHolder.itemView.findViewById(R.id.tvLevel2Name);
                    ImageView dragIv = viewHolder.itemView.findViewById(R.id.ivDragHandle);
                    dragIv.setImageResource(R.mipmap.icon_td_white);
                    tvName.setTextColor(getColor(R.color.white));
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setBackgroundResource(R.drawable.selector_folder_item);
                TextView tvName = viewHolder.itemView.findViewById(R.id.tvLevel2Name);
                ImageView dragIv = viewHolder.itemView.findViewById(R.id.ivDragHandle);
                dragIv.setImageResource(R.mipmap.icon_td_grey);
                tvName.setTextColor(getColor(R.color.main_black));
                // Runs once the drag is released, so the structure is rebuilt once per drag rather
                // than once per step.
                adapter.updateFolderStructure();
            }

        };

        adapter.setStructureUpdateListener(new DragAndSwipeLevel2Adapter.OnStructureUpdateListener() {
            @Override
            public void onStructureUpdated(List<Folder> updatedFolders) {
                // Adopts the adapter's list as rootFolders and finds the current level-1 folder
                // again by id, since the old reference may not be in the new list. The strips then
                // refresh, and renumberAllFiles renames the directories to match the new order.
                LibraryTakePhotoActivity.this.rootFolders = updatedFolders;
                if (currentLevel1Folder != null) {
                    for (Folder folder : rootFolders) {
                        if (folder.getId().equals(currentLevel1Folder.getId())) {
                            currentLevel1Folder = folder;
                            break;
                        }
                    }
                }
                level1Adapter.setData(rootFolders);
                if (currentLevel1Folder != null) {
                    updateLevel2List(currentLevel1Folder);
                }
                renumberAllFiles();
                adapter.notifyDataSetChanged();
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvSortFolders);
        adapter.setTouchHelper(itemTouchHelper);

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            int dp = 20;
            int px = (int) (dp * getResources().getDisplayMetrics().density);
            window.getDecorView().setPadding(px, 0, px, 0);
        }
        dialog.show();
        sure_sl.setOnClickListener(v -> {
            // Confirming reloads the tree from disk so the strips show the renamed directories.
            refreshFolderStructure();
            dialog.dismiss();
        });
    }

    private void refreshFolderStructure() {
        loadFolderStructure();
        level1Adapter.setData(rootFolders);
        if (currentLevel1Folder != null) {
            updateLevel2List(currentLevel1Folder);
        }
    }

    /**
     * Marks only the photo at position as selected, redraws the strip and scrolls to that photo.
     * Positions outside the current folder's list are ignored.
     */
    private void syncSelectedPosition(int position) {
        if (currentLevel2Folder != null && position >= 0 && position < currentLevel2Folder.getPhotos().size()) {
            // 同步选中状态
            for (int i = 0; i < currentLevel2Folder.getPhotos().size(); i++) {
                currentLevel2Folder.getPhotos().get(i).setSelected(i == position);
            }
            photoAdapter.notifyDataSetChanged();
            // 平滑滚动到对应位置
            rvPhotos.smoothScrollToPosition(position);
        }
    }

    /**
     * Saves a JPEG straight into the current level-2 directory, named from the current user's id
     * and the capture time in milliseconds. The path joins the two folders' names under
     * rootFolderPath, so each Folder's name must match its directory name, and both current
     * folders must be set. The callbacks run on the main thread, so the list edits happen on the
     * UI thread.
     */
    private void takePhoto() {
        if (imageCapture == null || isTakingPhoto) {
            return;
        }
        isTakingPhoto = true;
        String photoFileName = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis()+".jpg";
        photoFilePath = rootFolderPath + File.separator + currentLevel1Folder.getName() + File.separator + currentLevel2Folder.getName() + File.separator + photoFileName;
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(new File(photoFilePath)).build();

        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException exc) {
                // On failure nothing is added, and the guard is released so the user can capture
                // again.
                LogUtils.e("Photo capture failed: " + exc.getMessage());
                isTakingPhoto = false;
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                if (currentLevel2Folder != null) {
                    // The new photo goes at the end, at the old size, which is the index
                    // notifyItemInserted needs.
                    int position = currentLevel2Folder.getPhotos().size();
                    Photo newPhoto = new Photo(photoFileName, photoFilePath);
                    currentLevel2Folder.getPhotos().add(newPhoto);
                    photoAdapter.notifyItemInserted(position);
                    photoAdapter.scrollToFooter(rvPhotos);
                }
                isTakingPhoto = false;
            }
        });
    }

    /**
     * Walks the whole tree in list order, giving level-1 directories prefixes 1..n and each
     * folder's subdirectories 1..m. Names, paths and photo paths are updated to match.
     * Subdirectories are resolved under the parent's new path, since the parent may have just been
     * renamed.
     */
    private void renumberAllFiles() {
        for (int i = 0; i < rootFolders.size(); i++) {
            Folder level1Folder = rootFolders.get(i);
            int level1Index = i + 1;
            File level1Dir = new File(level1Folder.getPath());
            level1Dir = FileNameHelper.ensureNumberPrefix(level1Dir, level1Index);
            level1Folder.setPath(level1Dir.getAbsolutePath());
            level1Folder.setName(level1Dir.getName());
            for (int j = 0; j < level1Folder.getSubFolders().size(); j++) {
                Folder subFolder = level1Folder.getSubFolders().get(j);
                int level2Index = j + 1;
                File subDir = new File(level1Dir, new File(subFolder.getPath()).getName());
                subDir = FileNameHelper.ensureNumberPrefix(subDir, level2Index);
                subFolder.setPath(subDir.getAbsolutePath());
                subFolder.setName(subDir.getName());
                relocatePhotos(subFolder, subDir);
            }
        }
        level1Adapter.notifyDataSetChanged();
        if (currentLevel1Folder != null) {
            level2Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebases each photo onto subDir and keeps its file name, because the files moved with the
     * directory rename. For example, .../1.A/2.B/x.jpg becomes .../2.A/2.B/x.jpg after 1.A is
     * renamed to 2.A. Changed entries are replaced in the same slot with new Photo objects that
     * copy the selected flag; unchanged entries are kept.
     */
    private void relocatePhotos(Folder subFolder, File subDir) {
        List<Photo> photos = subFolder.getPhotos();
        for (int k = 0; k < photos.size(); k++) {
            Photo photo = photos.get(k);
            File moved = new File(subDir, new File(photo.getPath()).getName());
            if (!moved.getAbsolutePath().equals(photo.getPath())) {
                Photo updated = new Photo(moved.getName(), moved.getAbsolutePath());
                updated.setSelected(photo.isSelected());
                photos.set(k, updated);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds all CameraX use cases so the camera is released along with the screen.
        super.onDestroy();
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
        }
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (mCameraControl != null){
            mCameraControl = null;
        }
    }

    @Override
    public void onAddPhotoClicked(String folderId) {
        updateBatchUI(false);
        photoAdapter.exitBatchMode();
        if (currentLevel1Folder == null || currentLevel2Folder == null) {
            ToastHelper.showCenterToast(getString(R.string.pls_choose_folder));
            return;
        }
        clearPhotoSelections();
        mPhotoLayout.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);
        previewRl.setVisibility(View.GONE);
    }

    @Override
    public void onItemMove(int fromLevel, int toPosition) {
        renumberAllFiles();
    }

    @Override
    public void onPhotoSelectionChanged(int selectedCount) {
        // Formats the label followed by the count in full-width parentheses, so a count of 3 gives
        // label（3）. MessageFormat groups large numbers, so 1234 shows as 1,234.
        selectTv.setText(MessageFormat.format("{0}（{1}）", getString(R.string.photo_selected), selectedCount));
    }

    /**
     * Lets the user pick a target level-2 folder for the checked photos, in the same full-width,
     * 20 dp padded window style as the sort dialogs. The move runs only when a folder other than
     * the current one is picked; otherwise a toast explains what is missing and the dialog stays
     * open.
     */
    private void showFolderSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_folder_selector, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // 设置背景透明
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // 设置固定边距（以 dp 单位）
            int dp = 20;
            int px = (int) (dp * getResources().getDisplayMetrics().density);
            window.getDecorView().setPadding(px, 0, px, 0);
        }
        RecyclerView rvFolders = dialogView.findViewById(R.id.rvFolders);
        ShadowLayout cancelTv_sl = dialogView.findViewById(R.id.cancelTv_sl);
        ShadowLayout move_sl = dialogView.findViewById(R.id.move_sl);

        // 初始化适配器
        rvFolders.setLayoutManager(new LinearLayoutManager(this));
        FolderSelectorAdapter adapter = new FolderSelectorAdapter(this, rootFolders, currentLevel2Folder);
        rvFolders.setAdapter(adapter);

        cancelTv_sl.setOnClickListener(view -> dialog.dismiss());

        move_sl.setOnClickListener(view -> {
            Folder selected = adapter.getSelectedFolder();
            if (selected != null) {
                if (!selected.equals(adapter.getCurrentFolder())) {
                    movePhotosToFolder(selected);
                    dialog.dismiss();
                } else {
                    ToastHelper.showCenterToast(getString(R.string.move_select_folder_tip));
                }
            } else {
                ToastHelper.showCenterToast(getString(R.string.move_target_folder_tip));
            }
        });
        dialog.show();
    }

    /**
     * Moves each checked photo by copying it and then deleting the source. A failed copy skips the
     * photo, and a failed delete leaves it listed in this folder. Moved photos are appended to the
     * target's list. Afterwards batch mode ends, and the view shows either the live camera or the
     * first remaining photo.
     */
    private void movePhotosToFolder(Folder targetFolder) {
        List<Photo> selectedPhotos = photoAdapter.getSelectedPhotos();
        if (selectedPhotos.isEmpty()) return;
        File targetDir = new File(targetFolder.getPath());
        for (Photo photo : selectedPhotos) {
            // 执行文件移动
            File sourceFile = new File(photo.getPath());
            File targetFile = new File(targetDir, sourceFile.getName());

            if (!FileUtils.copy(sourceFile, targetFile)) {
                continue;
            }
            if (sourceFile.delete()) {
                // 更新数据模型
                targetFolder.getPhotos().add(new Photo(targetFile.getName(), targetFile.getAbsolutePath()));
                currentLevel2Folder.getPhotos().remove(photo);
            }
        }
        photoAdapter.notifyDataSetChanged();
        photoAdapter.exitBatchMode();
        updateBatchUI(false);
        // 更新预览状态
        if (currentLevel2Folder.getPhotos().isEmpty()) {
            mPhotoLayout.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.VISIBLE);
            previewRl.setVisibility(View.GONE);
            rvPhotos.post(() -> {
                ImageView cameraIcon = photoAdapter.getFooterImageView();
                if (cameraIcon != null) {
                    cameraIcon.setSelected(true);
                }
            });
        } else {
            Photo firstPhoto = photoAdapter.getSelectedPositionPhoto(0);
            onPhotoClick(firstPhoto, 0);
        }
        ToastHelper.showCenterToast(getString(R.string.move_photo_success));
    }



}
