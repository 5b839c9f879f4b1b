// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): the x axis.
package com.library.linechartmodule.components;

/**
 * The x axis settings; its labels are the chart data's x values.
 */
public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    private int spaceBetweenLabels;
    private boolean drawGridLines = true;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
