/*
 * Callbacks XToast makes right after adding and after removing its view.
 */
package cn.com.elnetor.app.mftg.view.xtoast;

public interface OnToastListener {

    void onShow(XToast<?> toast);

    void onDismiss(XToast<?> toast);
}
