/*
 * Callbacks that a host implements so fragments can show or hide fragments by tag with optional
 * animation and arguments, return to the main activity, refresh the top bar or map, and switch
 * video modes.
 */
package cn.com.elnetor.app.mftg.view.game.listener;

public interface OnFragmentAppearListener {

    void requestAppear(String fragmentTag,boolean animate,boolean addToBackStack,Object... args);
    void requestDisappear(String fragmentTag,boolean animate,Object... args);
    void requestGoBackToMainActivity();
    void requestTopBarRefresh();
    void onTripFinished(int code);
    void requestMapRefresh();
    void onNeedHelp(int code, Object ... args);
    String getCurrentFragmentTag();
    void onRequestSmallScreenVideo();
    void onRequestFullScreenVideo(boolean smallVideoWithVConsole);
    void onRequestAutoHideDialog(String msg);






}
