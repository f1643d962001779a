// Stand-in for Android-PickerView written for this project.
package com.bigkoo.pickerview.listener;

/** Called when the user turns a wheel, with the current index of each wheel. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
