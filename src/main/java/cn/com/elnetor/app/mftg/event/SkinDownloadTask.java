/*
 * Runnable that downloads a skin package into the given directory and file name, first resolving
 * the URL through CommonUtil.getImagePath and then passing the results to a SkinDownloadCallback.
 */
package cn.com.elnetor.app.mftg.event;

import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DownloadManager3;

class SkinDownloadTask implements Runnable {

  final EventDetailAty activity;
  final String url;
  final String dir;
  final String fileName;

  SkinDownloadTask(EventDetailAty activity, String url, String dir, String fileName) {
    this.activity = activity;
    this.url = url;
    this.dir = dir;
    this.fileName = fileName;
  }

  @Override
  public void run() {
    DownloadManager3.getInstance().download(CommonUtil.getImagePath(this.url, null, -1), this.dir, this.fileName, new SkinDownloadCallback(this));
  }
}
