// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): a selected entry.
package com.library.linechartmodule.highlight;

/**
 * Which entry is selected: its x index and the index of its data set.
 */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
