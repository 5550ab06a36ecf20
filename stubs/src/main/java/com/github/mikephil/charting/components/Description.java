// Stand-in for MPAndroidChart's Description (the library is not served here): the chart's
// description text, which this stand-in never draws; only its enabled flag is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
