package cn.com.elnetor.app.mftg.view.plot;

/**
 * 视频播放完毕发布
 */
public class PlotVideoCompleteEvent {
}
