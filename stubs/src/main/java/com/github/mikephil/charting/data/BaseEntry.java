// Stand-in for MPAndroidChart's BaseEntry (the library is not served here): holds a y value.
package com.github.mikephil.charting.data;

public abstract class BaseEntry {
    private float y;

    public BaseEntry(float y) {
        this.y = y;
    }

    /** Subclasses may scale the stored value; the charts read y only through this method. */
    public float getY() {
        return y;
    }
}
