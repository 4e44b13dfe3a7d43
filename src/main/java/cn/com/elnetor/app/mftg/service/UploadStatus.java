package cn.com.elnetor.app.mftg.service;

/**
 * Steps of UploadFinishRecordFileService's upload, in order.
 */
public enum UploadStatus {
    NOT_STARTED,
    UPLOADING_ALI_STS,
    UPLOADING_UPLOAD_FILE,
    UPLOADING_UPLOAD_URL,
    SUCCESS,
    FAILED
}
