/*
 * Runnable that downloadResourcePack runs on the IO pool: it resolves the pack URL through
 * CommonUtil.getImagePath and starts a DownloadManager3 download into dir/fileName, reporting to a
 * DownloadListener bound to this task.
 */
package cn.com.elnetor.app.mftg.event;

import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DownloadManager3;

class DownloadTask implements Runnable {
    final EventDetailAty activity;
    final String url;
    final String dir;
    final String fileName;

    DownloadTask(EventDetailAty aty, String url, String dir, String fileName) {
        activity = aty;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        DownloadManager3.getInstance().download(CommonUtil.getImagePath(url, null, -1), dir, fileName,
                new DownloadListener(this));
    }
}
