/*
 * Callback receiving the picked item and its index.
 */
package cn.com.elnetor.app.mftg.view.pickers.listeners;

public interface OnItemPickListener<T> {

    void onItemPicked(int index, T item);
}
