/*
 * Is told of an update failure, with its code and message in the UpdateError.
 */
package cn.com.elnetor.app.mftg.update.listener;

import cn.com.elnetor.app.mftg.update.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
