// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): selection callbacks.
package com.library.linechartmodule.listeners;

import com.library.linechartmodule.data.Entry;
import com.library.linechartmodule.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
