// Stand-in for Android-PickerView written for this project.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called on confirm with the index chosen on each wheel (0 for a wheel not shown); v is the confirm button. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
