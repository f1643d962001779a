// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.components;

/** Not drawn: every chart of the app disables it. */
public class Description extends ComponentBase {
}
