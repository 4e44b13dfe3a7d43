/*
 * Abstracts the GET request of an update check: a response body reaches onSuccess as a string, a
 * failure reaches onError.
 */
package cn.com.elnetor.app.mftg.update.proxy;

import java.util.Map;

public interface IUpdateHttpService {

    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }
}
