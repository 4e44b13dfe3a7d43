/*
 * Shows the current avatar full screen over a blurred copy of itself and lets the user replace it
 * with a camera shot or an album image. The change button opens a bottom popup. A permission
 * request follows, then the picker with a square crop. The chosen file goes to getAliSTSAuth for
 * temporary credentials, then to startUpload, which puts it in an OSS bucket. On success the
 * public URL is sent to the profile-update endpoint, and onSuccess closes the screen when that
 * reply reports success. avatarUrl is shared between startUpload and its completion callback, and
 * uploadTask lets onDestroy cancel an upload still running.
 */
package cn.com.elnetor.app.mftg.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.XpopupBottomTakePhoto;
import cn.com.elnetor.app.mftg.view.blurry.Blurry;
import cn.com.elnetor.app.mftg.view.photoView.PhotoView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import com.bumptech.glide.load.engine.GlideException;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

import com.itasktour.takephoto.callback.TakeResultListener;
import com.itasktour.takephoto.crop.CropOptions;
import com.itasktour.takephoto.exception.TakeException;
import com.lxj.xpopup.XPopup;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * 个人信息.修改头像
 */
public class MyAvatarActivity extends BaseActivity {
    /**
     * Target for the Glide load in initView and for the reload after a successful upload.
     */
    private PhotoView photoView;
    /**
     * Holds only the most recent upload, so onDestroy can cancel it when the screen goes away.
     */
    private OSSAsyncTask uploadTask;
    /**
     * First holds the bare object key set in startUpload, then the full public URL built in the
     * upload success callback; it is set to "" when the upload fails.
     */
    private String avatarUrl;

    /**
     * avatarPath is passed to Glide as its load model, and initView reads it back under the same
     * "bundle.avatar.path" key.
     */
    public static void launch(Context context, String avatarPath) {
        Intent intent = new Intent(context, MyAvatarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundle.avatar.path", avatarPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        initView();
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // Only the profile-update reply is handled here; the upload callback sends that request
        // with this activity as its callback, and replies for other paths are ignored.
        if (path.startsWith("api/mobile/usersinfo")) {
            try {
                JSONObject json = new JSONObject(result);
                // errorCode 0 means the avatar was saved, so the screen closes; any other code
                // shows the server message and leaves the screen open for another try. optInt
                // gives 0 when the key is absent, so such a reply also counts as success.
                if (json.optInt("errorCode") == 0) {
                    ToastHelper.showCenterToast(getString(R.string.modify_ok_message));
                    finish();
                } else {
                    ToastHelper.showCenterToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // Any failed request made with this activity as callback, including the profile update,
        // shows its raw error text.
        ToastHelper.showCenterToast(error);
    }

    private void initView() {
        // Extras must be present, so the activity expects to be started through launch.
        String avatarPath = getIntent().getExtras().getString("bundle.avatar.path");
        photoView = findViewById(R.id.iv_photo_view);
        ((BackTopTitleView) findViewById(R.id.top_bar)).setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        photoView.enable();

        ((TextView) findViewById(R.id.btn_avatar_change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarPickerDialog();
            }
        });

        // Both listener methods return false, so Glide still sets the loaded image or the failure
        // result on photoView; the listener only adds the blurred backdrop in bacIv.
        Glide.with(this)
                .load(avatarPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The loaded drawable is converted to a bitmap and blurred, with
                        // animation, into the background view.
                        Blurry.with(MyAvatarActivity.this).animate().radius(25).sampling(15).from(ConvertUtils.drawable2Bitmap(resource)).into((ImageView) findViewById(R.id.bacIv));
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // When loading fails, the backdrop uses a blurred copy of the default head
                        // drawable, so the background is not left empty.
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head);
                        Blurry.with(MyAvatarActivity.this).from(b).into((ImageView) findViewById(R.id.bacIv));
                        return false;
                    }
                })
                .into(photoView);

    }

    /**
     * First upload step: it asks for temporary STS credentials and passes them, with filePath, to
     * startUpload. Every failure path only shows a toast and nothing is uploaded.
     */
    private void getAliSTSAuth(final String filePath) {
        String addr = "https://image.photoshare.example";

        RequestHelper.getInstance().getAliyunStsAuth(addr, new RequestCallback() {
            @Override
            public void onRequest(String path, boolean started, boolean silent) {
            }

            @Override
            public void onSuccess(String result, String path, int actionId) {
                try {
                    JSONObject json = new JSONObject(result);
                    // This reply uses "code", not "errorCode", as its success flag. A non-zero
                    // code and a missing data object both show the voucher error.
                    if (json.optInt("code") == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String accessKeyId = data.optString("AccessKeyID");
                            String accessKeySecret = data.optString("AccessKeySecret");
                            String securityToken = data.optString("SecurityToken");
                            data.optString("Expiration");
                            // A null path stops the flow without any message.
                            if (filePath != null) {
                                startUpload(accessKeyId, accessKeySecret, securityToken, filePath);
                            }
                        } else {
                            ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                        }
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String path, int actionId) {
                ToastHelper.showCenterToast(getString(R.string.upload_file_fail));
            }

            @Override
            public void onBadNetwork(String path) {
                ToastHelper.showCenterToast(getString(R.string.network_bad));
            }
        });

    }

    /**
     * A new client is built from the STS triple for each upload, and the file at firstPath is put
     * under a generated key. For example, user id 57 at millisecond time T gives "AVATAR/<current
     * year>/app/57_T.jpg".
     */
    private void startUpload(String accessKeyId, String secretKeyId, String securityToken, String firstPath) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);
        ClientConfiguration configuration = new ClientConfiguration();
        // Both timeouts are 15 * 1000 = 15000 ms.
        configuration.setConnectionTimeout(15 * 1000); // 连接超时
        configuration.setSocketTimeout(15 * 1000); // socket超时
        configuration.setMaxConcurrentRequest(8); // 最大并发请求数
        // Up to 2 retries after the first failure, so at most 3 attempts per request.
        configuration.setMaxErrorRetry(2); // 失败后最大重试次数

        OSSClient oss = new OSSClient(this, "http://oss-cn-shanghai.aliyuncs.com", credentialProvider, configuration);
        // The millisecond timestamp keeps keys distinct for repeated uploads by the same user;
        // UserInfoBean.getMyInfo() must return the logged-in user.
        String name = "AVATAR/" + Calendar.getInstance().get(Calendar.YEAR) + "/app/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        // The key is stored so the success callback can turn it into the public URL.
        avatarUrl = name;
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("photoshare-media", name, firstPath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The task handle is kept so onDestroy can cancel this upload.
        uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                avatarUrl = "https://image.photoshare.example/" + avatarUrl;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("avatar", avatarUrl);
                    // Sends {"avatar": url} with this activity as callback, so the reply reaches
                    // the outer onSuccess. The cached user info is updated right away, before the
                    // server confirms.
                    RequestHelper.getInstance().updateUserInfo(UserInfoBean.getMyInfo().id, jsonObject, MyAvatarActivity.this);
                    UserInfoBean.getMyInfo().avatar = avatarUrl;
                    // 显示图片
                    CommonUtil.showNetImage(MyAvatarActivity.this, photoView, CommonUtil
                            .getMainLandImagePath(avatarUrl, null, -1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode()
                            + "\nrawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    LogUtils.e(clientExcepion.getMessage());
                }
                // Clearing the field leaves no key behind from the failed upload.
                avatarUrl = "";
                // The failure callback may arrive off the main thread, so the toast is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    showUploadFailed();
                });

            }

            //上传失败
            private void showUploadFailed() {
                ToastHelper.showCenterToast(getString(R.string.upload_file_fail));
            }
        });
    }

    //拍照
    private void takePhoto() {
        // The camera result is cropped 1:1 to 400x400 by the library's own cropper, and only the
        // first returned Uri is used.
        TakePhotoManager.with(this)
                .fromCamera()
                .setCropOptions(new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(400).setOutputY(400).setWithOwnCrop(true).build())
                .start(new TakeResultListener() {
                    @Override
                    public void takeSuccess(List<Uri> result) {
                        if (result.get(0) != null) {
                            // The Uri is converted to a file so its absolute path can be handed to
                            // getAliSTSAuth for upload.
                            getAliSTSAuth(UriUtils.uri2File(result.get(0)).getAbsolutePath());
                        }
                    }

                    //拍照失败
                    private void showPhotoError() {
                        ToastHelper.showCenterToast(getString(R.string.photograph_error));
                    }

                    @Override
                    public void takeFailure(TakeException ex) {
                        // The error toast is posted to the UI thread.
                        runOnUiThread(() -> {
                            showPhotoError();
                        });
                    }

                    @Override
                    public void takeCancel() {

                    }
                });
    }

    //从相册选择
    private void chooseFromAlbum() {
        // Same flow as takePhoto but picks from the album. Here the failure toast is shown
        // directly, without runOnUiThread.
        TakePhotoManager.with(this)
                .selectFromAlbum()
                .setCropOptions(new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(400).setOutputY(400).setWithOwnCrop(true).build())
                .start(new TakeResultListener() {
                    @Override
                    public void takeSuccess(List<Uri> result) {
                        if (result.get(0) != null) {
                            getAliSTSAuth(UriUtils.uri2File(result.get(0)).getAbsolutePath());
                        }
                    }

                    //选择失败
                    private void showSelectError() {
                        ToastHelper.showCenterToast(getString(R.string.select_album_error));
                    }

                    @Override
                    public void takeFailure(TakeException ex) {
                        showSelectError();
                    }

                    @Override
                    public void takeCancel() {

                    }
                });
    }

    /**
     * The popup closes on an outside touch and is destroyed on dismiss; each choice asks for
     * permissions before opening its picker.
     */
    private void showAvatarPickerDialog() {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .isDestroyOnDismiss(true)
                .asCustom(new XpopupBottomTakePhoto(this, new XpopupBottomTakePhoto.OnTipClickListener() {
                    @Override
                    public void onTakePhotoClick() {
                        // Camera and storage permissions together. The picker opens only when all
                        // are granted; a partial grant returns without doing anything.
                        XXPermissions.with(MyAvatarActivity.this)
                                .permission("android.permission.CAMERA")
                                .permission("android.permission.READ_EXTERNAL_STORAGE")
                                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (!all) {
                                            return;
                                        }
                                        takePhoto();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // After the default handling, the explanation dialog gets
                                        // the refused permissions and the never flag.
                                        OnPermissionCallback.super.onDenied(permissions, never);
                                        PopupUtils.showPermissionRefuseDialog(MyAvatarActivity.this, permissions, never);
                                    }
                                });
                    }

                    @Override
                    public void onOpenAlbumClick() {
                        // The album needs only the storage permissions; the same all-or-nothing
                        // rule applies.
                        XXPermissions.with(MyAvatarActivity.this)
                                .permission("android.permission.READ_EXTERNAL_STORAGE")
                                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (!all) {
                                            return;
                                        }

                                        chooseFromAlbum();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        OnPermissionCallback.super.onDenied(permissions, never);
                                        PopupUtils.showPermissionRefuseDialog(MyAvatarActivity.this, permissions, never);
                                    }
                                });
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }))
                .show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending or finished upload so its callbacks do no further work after
        // destruction.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }
}
