/*
 * Callback receiving a single wheel's index and item.
 */
package cn.com.elnetor.app.mftg.view.pickers.listeners;

public interface OnSingleWheelListener<T> {

    void onWheeled(int index, T item);
}
