/*
 * Uploads one recorded AR file to OSS and then reports its object key to the backend.
 * onStartCommand copies the extras and hands the work to a four-thread pool, and requestStsToken
 * fetches temporary STS credentials from ossUrl. Only a response with code 0 and a data object
 * continues to uploadToOss, which builds an OSS client from those credentials and starts an
 * asynchronous put. On success it passes the trip, team and task ids with the key to
 * uploadArVideo. The fields objectKey and uploadTask hold only the latest upload, so several
 * starts overwrite each other, and onDestroy cancels only the last task.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 将AR录制文件上传到OSS，并提交其保存地址
 * */
public class UploadARRecordFileService extends Service {

    /**
     * Set when an upload begins and reset to an empty string if that upload fails.
     */
    private String objectKey;
    private OSSAsyncTask uploadTask;
    /**
     * Shared by every start, so up to four uploads can run at once, each overwriting the fields
     * above.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4); // 可以根据需要调整线程池大小

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts queued and running submissions; the OSS put runs on the SDK's own
        // threads, so it is cancelled separately below.
        executor.shutdownNow();
        if (uploadTask!=null&&!uploadTask.isCompleted())
            uploadTask.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings a null intent: nothing to upload.
        if (intent == null) return START_STICKY;
        String filePath = intent.getStringExtra("filePath");
        // Ids that are missing default to 0 and appear as 0 in the object key and in the report.
        long tripId = intent.getLongExtra("tripId", 0);
        long teamId = intent.getLongExtra("teamId", 0);
        long taskId = intent.getLongExtra("taskId", 0);
        String ossUrl = intent.getStringExtra("ossUrl");
        String endPoint = intent.getStringExtra("endPoint");
        String bucketName = intent.getStringExtra("bucketName");

        executor.submit(() -> {
            startUpload(filePath, tripId, teamId, taskId, ossUrl, endPoint, bucketName);
        });
        // START_STICKY makes the service eligible for recreation after its process is killed, but
        // the earlier intent is not redelivered.
        return START_STICKY;
    }

    private void startUpload(String filePath, long tripId, long teamId, long taskId, String ossUrl, String endPoint, String bucketName) {
        requestStsToken(filePath, tripId, teamId, taskId, ossUrl, endPoint, bucketName);
    }

    private void requestStsToken(String filePath, long tripId, long teamId, long taskId, String ossUrl, String endPoint, String bucketName) {
        RequestHelper.getInstance().getAliyunStsAuth(ossUrl, new RequestCallback() {
            @Override
            public void onRequest(String url, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String response, String url, int tag) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Any other code, like the empty onError and onBadNetwork callbacks below,
                    // ends the chain without further action.
                    if (jo.optInt("code") == 0) {
                        JSONObject data = jo.optJSONObject("data");
                        if (data != null) {
                            String stsSecurityToken = data.optString("SecurityToken");
                            String akid = data.optString("AccessKeyID");
                            String aks = data.optString("AccessKeySecret");
                            String expirationTime = data.optString("Expiration");
                            uploadToOss(akid, aks, stsSecurityToken, filePath, tripId, teamId, taskId, endPoint, bucketName);
                        } else {
                            LogUtils.e(getString(R.string.request_voucher_error));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, String url, int tag) {

            }

            @Override
            public void onBadNetwork(String url) {

            }
        });
    }

    private void uploadToOss(String akid, String aks, String stsSecurityToken, String filePath, long tripId, long teamId, long taskId, String endPoint, String bucketName) {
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

        // For tripId 10001, teamId 0 and filePath /data/rec/ar.mp4 the key is TRIP/10001/0/ar.mp4;
        // files with the same name in one trip and team map to the same key.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);
        // The callbacks run on SDK threads, not on the pool thread that queued the put.
        uploadTask = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功，这里不需要将文件删除
                LogUtils.e(request.getObjectKey());
                // With a null callback, the outcome of reporting the key is not observed here.
                RequestHelper.getInstance().uploadArVideo(tripId, teamId, taskId, request.getObjectKey(), null);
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
                // Cleared so that the field does not keep the key of a failed upload.
                objectKey = "";
            }
        });
    }
}
