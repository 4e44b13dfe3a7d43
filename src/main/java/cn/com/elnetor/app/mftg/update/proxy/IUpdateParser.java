/*
 * Turns the check response into an UpdateEntity, either returned directly or handed to a callback;
 * isAsyncParser reports which kind the parser is.
 */
package cn.com.elnetor.app.mftg.update.proxy;

import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;

public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    boolean isAsyncParser();
}
