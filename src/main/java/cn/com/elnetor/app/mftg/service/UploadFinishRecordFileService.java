/*
 * Uploads a finished-trip recording to OSS, reports its key to the backend, and exposes progress
 * through the static uploadStatus. A start copies the extras and runs requestStsToken on a
 * four-thread pool; a successful token response leads to uploadToOss, whose successful put calls
 * uploadFinishVideo with uploadCallback. The status moves through UPLOADING_ALI_STS,
 * UPLOADING_UPLOAD_FILE and UPLOADING_UPLOAD_URL to SUCCESS, and each failure callback except
 * onBadNetwork sets FAILED. On success an UploadFinishVideoEvent carrying the isStartRecord extra
 * is posted on EventBus, and getUploadStatus lets other components read the status while the
 * service runs.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.UploadFinishVideoEvent;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class UploadFinishRecordFileService extends Service {
    private String objectKey;
    /**
     * Holds only the latest put; onDestroy cancels it if it is still running.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Overwritten by each start, so the event posted after an upload carries the value from the
     * most recent start, not necessarily from the start that began that upload.
     */
    private boolean recordStarted;
    private final ExecutorService executor = Executors.newFixedThreadPool(4); // 可以根据需要调整线程池大小
    /**
     * Static and volatile so that other classes and threads read the latest step; the value
     * outlives the service instance until a new start changes it.
     */
    public static volatile UploadStatus uploadStatus = UploadStatus.NOT_STARTED;
    // 定义处于进行中状态的集合
    private static final EnumSet<UploadStatus> IN_PROGRESS_STATUSES = EnumSet.of(
            UploadStatus.UPLOADING_ALI_STS,
            UploadStatus.UPLOADING_UPLOAD_FILE,
            UploadStatus.UPLOADING_UPLOAD_URL
    );

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts pool work; the OSS put runs on the SDK's own threads, so it is
        // cancelled separately.
        executor.shutdownNow();
        if (uploadTask!=null&&!uploadTask.isCompleted())
            uploadTask.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings a null intent: nothing to upload.
        if (intent == null) return START_STICKY;
        String filePath = intent.getStringExtra("filePath");
        long tripId = intent.getLongExtra("tripId", 0);
        long teamId = intent.getLongExtra("teamId", 0);
        String ossUrl = intent.getStringExtra("ossUrl");
        String endPoint = intent.getStringExtra("endPoint");
        String bucketName = intent.getStringExtra("bucketName");
        // Defaults to false; it is read later, when the completion event is built.
        recordStarted = intent.getBooleanExtra("isStartRecord",false);

        executor.submit(() -> {
            startUpload(filePath, tripId, teamId, ossUrl, endPoint, bucketName);
        });
        return START_STICKY;
    }

    private void startUpload(String filePath, long tripId, long teamId,  String ossUrl, String endPoint, String bucketName) {
        requestStsToken(filePath, tripId, teamId, ossUrl, endPoint, bucketName);
    }

    private void requestStsToken(String filePath, long tripId, long teamId,  String ossUrl, String endPoint, String bucketName) {
        // Set on the pool thread rather than in onStartCommand, so a status check right after a
        // start may still see the previous value.
        uploadStatus = UploadStatus.UPLOADING_ALI_STS; // StS请求中

        RequestHelper.getInstance().getAliyunStsAuth(ossUrl, new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String response, String url, int tag) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.optInt("code") == 0) {
                        JSONObject data = jo.optJSONObject("data");
                        if (data != null) {
                            String stsSecurityToken = data.optString("SecurityToken");
                            String akid = data.optString("AccessKeyID");
                            String aks = data.optString("AccessKeySecret");
                            String expirationTime = data.optString("Expiration");

                            uploadToOss(akid, aks, stsSecurityToken, filePath, tripId, teamId, endPoint, bucketName);
                        } else {
                            uploadStatus = UploadStatus.FAILED;
                            LogUtils.e(getString(R.string.request_voucher_error));
                        }
                    }else {
                        // A response whose code is not 0 counts as a failure.
                        uploadStatus = UploadStatus.FAILED;
                    }
                } catch (JSONException e) {
                    uploadStatus = UploadStatus.FAILED;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, String url, int tag) {
                uploadStatus = UploadStatus.FAILED;
            }

            @Override
            public void onBadNetwork(String url) {

            }
        });
    }

    private void uploadToOss(String akid, String aks, String stsSecurityToken, String filePath, long tripId, long teamId, String endPoint, String bucketName) {
        // Marks the file-transfer step before the client is built and the put is queued.
        uploadStatus = UploadStatus.UPLOADING_UPLOAD_FILE; //  上传文件中
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(akid, aks, stsSecurityToken);
        ClientConfiguration config = new ClientConfiguration();
        config.setConnectionTimeout(15 * 1000); // 连接超时15秒
        config.setSocketTimeout(15 * 1000); // socket超时15秒
        config.setMaxConcurrentRequest(8); // 最大并发请求数
        config.setMaxErrorRetry(2); // 失败后最大重试次数

        // 创建OSS client
        OSSClient ossClient = new OSSClient(this, endPoint, credentialProvider, config);
        // 上传的文件在oss服务器端保存的名字 保存方式 TRIP/行程id/队伍id/文件名 eg: TRIP/10001/10001/test.mp4
        objectKey = "TRIP/" + tripId + "/" + teamId + "/" + FileUtils.getFileName(filePath);

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);
        // Both callbacks run on SDK threads and update the shared static status from there.
        uploadTask = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功，这里不需要将文件删除
                LogUtils.e(request.getObjectKey());
                uploadStatus = UploadStatus.UPLOADING_UPLOAD_URL; //  上传文件url中
                // Only this report's callback can move the status on to SUCCESS.
                RequestHelper.getInstance().uploadFinishVideo(tripId, teamId, request.getObjectKey(),uploadCallback);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode()
                            + "\nrawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepion != null) {
                    String info = clientExcepion.getMessage();
                    LogUtils.e(info);
                }
                uploadStatus = UploadStatus.FAILED;
                objectKey = "";
            }
        });
    }

    private RequestCallback uploadCallback = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String response, String url, int tag) {
            // SUCCESS and the event require this reporting URL prefix; a success reported for any
            // other URL changes nothing and leaves the status at UPLOADING_UPLOAD_URL.
            if (url.startsWith("api/mobile/finishtrippage/finishVideoUp")) {
                uploadStatus = UploadStatus.SUCCESS;
                EventBus.getDefault().post(new UploadFinishVideoEvent(recordStarted));
            }
        }

        @Override
        public void onError(String msg, String url, int tag) {
            // A failed report marks FAILED even though the file is already stored in OSS.
            uploadStatus = UploadStatus.FAILED;
        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    /**
     * Returns NOT_STARTED whenever the service is not running, whatever uploadStatus holds; a
     * SUCCESS left over from a finished run therefore reads as NOT_STARTED once the service is
     * gone.
     */
    public static UploadStatus getUploadStatus(Context context) {
        if (!isServiceRunning(context, UploadFinishRecordFileService.class)) {
            return UploadStatus.NOT_STARTED;
        }
        return uploadStatus;
    }

    /**
     * Scans the running services for a matching class name and returns false when no
     * ActivityManager is available; on Android 8.0 and later getRunningServices lists only the
     * caller's own services, which still includes this one.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
