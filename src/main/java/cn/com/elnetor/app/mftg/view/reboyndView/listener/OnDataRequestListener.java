/*
 * Callbacks a paging adapter uses to request a page or a full reload, and to report when loading
 * ends.
 */
package cn.com.elnetor.app.mftg.view.reboyndView.listener;

public interface OnDataRequestListener {

    //向server端提出请求获取新数据
    public void onRequestMoreDataRequest(int page, int pagesize);

    //向server端提出请求重新刷新全部数据
    public void onResetDataRequest();
 

    //告知ui数据处理完成：如果成功获得数据，则告知更多数据是否存在，供adapter来决定是否需要停止遍历数据。
    public void onDataFinished(boolean isKeepOn);
}
