package cn.com.elnetor.app.mftg.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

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
import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 上传消息附带的文件，并在完成后通知监听器
 */
public class AudioMessageSender implements RequestCallback {
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int minBufferSize;
    private String remotePrefix;

    /**
     * 保存发送消息的过程中，消息上附带的信息
     */
    private Map<Integer, NormalMessageBean> pendingMessages = new HashMap<>();

    private UploadListener listener;

    /**
     * Without a listener, upload results are never reported.
     */
    public AudioMessageSender() {
        new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        this.sampleRate = 8000;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        pendingMessages = new HashMap<>();
    }

    /**
     * Returns whole seconds from the 44-byte header, reading the byte rate at offset 28 and the
     * data size at offset 40. The quotient is rounded half up, so 24000 / 16000 gives 2. Returns
     * 0 for a shorter file or a read error.
     */
    public static int getWavDuration(String wavPath) {
        try (InputStream inputStream = new FileInputStream(wavPath)) {
            byte[] wavHeader = new byte[44];
            // Read the wav header
            int bytesRead = inputStream.read(wavHeader);
            if (bytesRead == 44) { // Standard wav header size
                int byteRate = CommonUtil.bytesToInt(wavHeader, 28);
                int dataSize = CommonUtil.bytesToInt(wavHeader, 40);
                return new BigDecimal(dataSize).divide(new BigDecimal(byteRate), 0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public AudioMessageSender(UploadListener listener) {
        new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        this.sampleRate = 8000;
        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        pendingMessages = new HashMap<>();
        minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                this.sampleRate,
                this.channelConfig,
                this.audioFormat,
                minBufferSize
        );
        audioRecord.release();
        this.listener = listener;
    }



    /**
     * The upload name is remotePrefix plus the extension with its dot, so "/a/b.amr" gives ".amr";
     * the prefix is the player's id and the upload time, as the app names its other uploads
     * ("1451_1700000000000.amr"). With no dot the whole path is used. Returns the request id, or 0
     * when the file could not be opened or the request threw.
     */
    private int uploadLocalFile(String filePath) {
        RequestBodyProvider body = new RequestBodyProvider();
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            int dotIndex = filePath.lastIndexOf(".");
            String extension = dotIndex != -1 ? filePath.substring(dotIndex) : filePath;
            remotePrefix = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis();
            body.putFile("file", inputStream, remotePrefix + extension);
            return RequestHelper.getInstance().uploadFile(body, "MAPIMAGE", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onError(String errMsg, String url, int id) {
        // On failure the listener receives the message, and the entry is removed from
        // pendingMessages.
        NormalMessageBean messageBean = pendingMessages.remove(id);
        if (listener != null) {
            listener.onUploaded(messageBean);
        }
    }

    @Override
    public void onSuccess(String result, String url, int id) {
        // Only replies from the postfile endpoint are handled. The uploaded name comes from the
        // "file" field, and an empty name leaves the entry in place.
        if (url.startsWith("api/mobile/postfile")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String filename = jsonObject.optString("file");
                if (!StringUtils.isEmpty(filename)) {
                    NormalMessageBean messageBean = pendingMessages.get(id);
                    Boolean shouldRefresh = true;
                    if (messageBean != null) {
                        // Type 4 messages upload in two rounds. In the first round the body is
                        // still a local path, so it is replaced by the uploaded name. The "local"
                        // file from the extra info is then uploaded under a new id for the same
                        // message, and the listener waits.
                        if (messageBean.getMessageType() == 4) {
                            JSONObject extraInfoObject = new JSONObject(messageBean.getExtraInfo());
                            String localFile = extraInfoObject.optString("local","");
                            String remoteFile = extraInfoObject.optString("http","");
                            if (CommonUtil.isLocalFilePath(messageBean.getMessage())) {
                                messageBean.setMsg(filename);
                                if (!StringUtils.isEmpty(localFile)) {
                                    int newId = uploadLocalFile(localFile);
                                    if (newId != 0) {
                                        shouldRefresh = false;
                                        pendingMessages.put(newId, messageBean);
                                    }
                                }
                            } else {
                                // In the second round the body is already remote, so the uploaded
                                // name is stored under "http" unless one is already there.
                                if (StringUtils.isEmpty(remoteFile) && !StringUtils.isEmpty(localFile)) {
                                    extraInfoObject.put("http", filename);
                                    messageBean.setExtraInfo(extraInfoObject.toString());
                                }
                            }
                        } else {
                            // Other types simply carry the uploaded name as their body.
                            messageBean.setMsg(filename);
                        }
                    }
                    // Removed after the new id is registered, so the message stays reachable under
                    // the follow-up request.
                    pendingMessages.remove(id);
                    if (listener != null && shouldRefresh) {
                        listener.onUploaded(messageBean);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                NormalMessageBean failedBean = pendingMessages.remove(id);
                if (listener != null) {
                    listener.onUploaded(failedBean);
                }
            }

        }
    }


    @Override
    public void onRequest(String url, boolean started, boolean silent) {
    }

    @Override
    public void onBadNetwork(String url) {

    }

    public interface UploadListener {
        void onUploaded(NormalMessageBean messageBean);
    }
}
