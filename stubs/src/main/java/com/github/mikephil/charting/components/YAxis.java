// Stand-in for MPAndroidChart's YAxis (the library is not served here): a value axis on the left
// or right side.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** The chart draws no zero line, which is all its caller asks for. */
    public void setDrawZeroLine(boolean enabled) {
    }
}
