package app.net;

/**
 * Receives the replies of the requests sent through RequestHelper; path is the request URL
 * without the base URL.
 */
public interface RequestCallback {
    void onRequest(String path, boolean started, boolean silent);

    void onSuccess(String result, String path, int actionId);

    void onError(String error, String path, int actionId);

    void onBadNetwork(String path);
}
