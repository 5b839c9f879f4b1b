// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): one value of a line.
package com.library.linechartmodule.data;

/**
 * A value at an x index (the position in the chart's x labels).
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + xIndex + " val: " + val;
    }
}
