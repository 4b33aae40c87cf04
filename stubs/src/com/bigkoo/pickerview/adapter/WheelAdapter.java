// Stand-in for the Android-PickerView library's WheelAdapter: only the members this app calls.
package com.bigkoo.pickerview.adapter;

/**
 * The items a WheelView shows; each is drawn as its toString().
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
