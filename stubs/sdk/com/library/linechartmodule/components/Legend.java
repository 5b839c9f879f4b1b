// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): the legend.
package com.library.linechartmodule.components;

/**
 * Where the legend sits and the shape of its keys; its labels are the data sets' labels.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    public enum LegendForm {
        LINE
    }

    private LegendPosition position;
    private LegendForm form;

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
