/*
 * Receives an outcome: plain success, or failure with a numeric code and message.
 */
package callbacks;

public interface ResultCallback {
    void onSuccess();

    void onError(int errorCode, String errorMsg);
}
