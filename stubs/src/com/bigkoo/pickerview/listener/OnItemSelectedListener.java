// Stand-in for the Android-PickerView library's OnItemSelectedListener: only the members this app calls.
package com.bigkoo.pickerview.listener;

/**
 * Told the index a WheelView settled on after the user scrolled or tapped it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
