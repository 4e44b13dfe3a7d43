/*
 * Shows one wheel over the given list and, on confirm, hands the item under the wheel to the pick
 * listener; the index set before show() positions the wheel, and WheelView clamps it into the
 * list.
 */
package cn.com.elnetor.app.mftg.view.pickers.picker;

import android.app.Activity;

import cn.com.elnetor.app.mftg.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnSingleWheelListener;
import cn.com.elnetor.app.mftg.view.pickers.widget.WheelView;

import java.util.List;

/**
 * Picks one item of a list.
 */
public class SinglePicker<T> extends WheelPicker {

    private final List<T> items;
    /**
     * Initial position before show(); afterwards updated by each wheel pick.
     */
    private int selectedIndex;
    private WheelView wheel;
    private OnItemPickListener<T> onItemPickListener;
    private OnSingleWheelListener<T> onSingleWheelListener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setWeightWidth(float weight) {
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    public void setOnSingleWheelListener(OnSingleWheelListener<T> listener) {
        onSingleWheelListener = listener;
    }

    @Override
    protected List<WheelView> makeWheels() {
        wheel = newWheel();
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(selectedIndex);
        wheel.setOnItemPickListener(new OnItemPickListener<T>() {
            @Override
            public void onItemPicked(int index, T item) {
                // Only the wheel listener hears about each turn; the item listener waits for
                // confirm.
                selectedIndex = index;
                if (onSingleWheelListener != null) {
                    onSingleWheelListener.onWheeled(index, item);
                }
            }
        });
        return listOf(wheel);
    }

    @Override
    protected void onConfirm() {
        // Skipped for an empty list, which has no item to hand over; the index comes from the
        // wheel, whose setCurrentItem keeps it inside the list.
        if (onItemPickListener != null && !items.isEmpty()) {
            int index = wheel.getCurrentItem();
            onItemPickListener.onItemPicked(index, items.get(index));
        }
    }
}
