package cn.com.elnetor.app.mftg.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.funbase.NormalMessageBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.manager.RequestBodyProvider;

public class VoiceMessageUploader implements RequestCallback {

    private String uploadPrefix;
    /**
     * Core and maximum are both 2. With an unbounded queue, extra tasks wait instead of adding
     * threads.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private AudioRecord recorder;

    // 录音配置
    private int sampleRate = 8000; // 采样率
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * getMinBufferSize returns a negative error code if the device rejects 8 kHz mono 16-bit. The
     * constructor then receives that value.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

    private Map<Integer, NormalMessageBean> pendingMessages ;

    private byte[] buffer = new byte[1024];

    /**
     * RECORD_AUDIO must be granted before construction for the recorder to be usable.
     */
    public VoiceMessageUploader(UploadCallback callback) {
        pendingMessages = new HashMap<>();
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                channelConfig, audioFormat, bufferSize);
    }

    /**
     * Reads the canonical 44-byte WAV header: offset 28 is the byte rate, offset 40 the data
     * length. At 8 kHz mono 16-bit the byte rate is 16000, so 48000 data bytes give 3. The
     * quotient is rounded half up, so 24000 bytes give 2. A short header or IOException returns 0, while a
     * zero byte rate throws ArithmeticException uncaught here.
     */
    public static int getWavDuration(String filePath) {
        int duration = 0;
        //打开文件
        try (InputStream iss = new FileInputStream(filePath)) {
            //读取文件头
            byte[] header = new byte[44];
            int read = iss.read(header);
            if (read == 44) {
                // 读取字节率（从第28个字节开始）
                int byteRate = CommonUtil.bytesToInt(header, 28);
                // 读取数据长度（从第40个字节开始）
                int dataLen = CommonUtil.bytesToInt(header, 40);
                duration = new BigDecimal(dataLen).divide(new BigDecimal(byteRate), 0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }


    @Override
    public void onSuccess(String result, String apiPath, int requestId) {
        // Only file-upload responses are handled; every other API path is ignored.
        if (!apiPath.startsWith("api/mobile/postfile")) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            // An empty "file" value leaves the pending entry in place.
            String fileUrl = json.optString("file");
            if (!StringUtils.isEmpty(fileUrl)) {
                NormalMessageBean message = pendingMessages.get(requestId);
                if (null != message) {
                    // Type 4 messages keep local and remote paths in extraInfo JSON. While the
                    // message body is still a local path, the uploaded URL replaces it and
                    // localPath is uploaded as a second request under a new id.
                    if (message.getMessageType() == 4) {
                        JSONObject extraInfoJsonObject = new JSONObject(message.getExtraInfo());
                        String localPath = extraInfoJsonObject.optString("local", "");
                        String httpPath = extraInfoJsonObject.optString("http", "");
                        if (CommonUtil.isLocalFilePath(message.getMessage())) {
                            message.setMsg(fileUrl);
                            //上传本地文件
                            if (!StringUtils.isEmpty(localPath)) {
                                // uploadLocalFile returns 0 on failure, and the message is then no
                                // longer tracked.
                                int uploadRequestId = uploadLocalFile(localPath);
                                if (uploadRequestId != 0) {
                                    pendingMessages.put(uploadRequestId, message);
                                }
                            }
                        } else {
                            // Nothing to record if the remote path is already known or there is no
                            // local file.
                            if (!StringUtils.isEmpty(httpPath) ||
                                    StringUtils.isEmpty(localPath)) {
                                //不用管，本地文件已经存在直接显示
                            } else {
                                //保存远程地址
                                extraInfoJsonObject.put("http", fileUrl);
                                message.setExtraInfo(extraInfoJsonObject.toString());
                            }
                        }
                    } else {
                        message.setMsg(fileUrl);
                    }
                }
                // The handled id is always dropped, whatever the message type; an unknown id is
                // removed harmlessly.
                pendingMessages.remove(requestId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String apiPath, int requestId) {

    }

    @Override
    public void onRequest(String apiPath, boolean started, boolean silent) {

    }

    @Override
    public void onBadNetwork(String apiPath) {

    }

    /**
     * The extension keeps its dot: "/a/b.amr" uploads as uploadPrefix + ".amr". The prefix is the
     * player's id and the upload time, as the app names its other uploads ("1451_1700000000000.amr").
     * A path with no dot uses the whole path as the suffix.
     */
    private int uploadLocalFile(String localPath) {
        RequestBodyProvider formData = new RequestBodyProvider();
        try {
            FileInputStream fis = new FileInputStream(localPath);
            String extension = "";
            int lastDotIndex = localPath.lastIndexOf(".");
            if (lastDotIndex != -1) {
                extension = localPath.substring(lastDotIndex);
            } else {
                extension = localPath;
            }
            uploadPrefix = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis();
            formData.putFile("file", fis, uploadPrefix + extension);
            return RequestHelper.getInstance().uploadFile(formData, "MAPIMAGE", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public interface UploadCallback {
    }
}
