// Stand-in for the Android-PickerView library's ArrayWheelAdapter: only the members this app calls.
package com.bigkoo.pickerview.adapter;

import java.util.List;

/**
 * WheelAdapter over a list (kept by reference, so later changes to the list show on the next
 * redraw).
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * @param length accepted for the callers; the wheel always shows whole items in a fixed
     *               number of rows, so it is not used.
     */
    public ArrayWheelAdapter(List<T> items, int length) {
        this(items);
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /** The item at index, or null outside the list. */
    @Override
    public T getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return items.get(index);
    }
}
