/*
 * Receives the entity built by a parser that delivers its result through a callback.
 */
package cn.com.elnetor.app.mftg.update.listener;

import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;

public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
