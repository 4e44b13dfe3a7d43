/*
 * Contract for a wheel's items: count, access by index, reverse lookup.
 */
package cn.com.elnetor.app.mftg.view.pickers.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
