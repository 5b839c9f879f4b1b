// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): y axis labels.
package com.library.linechartmodule.formatter;

import java.text.DecimalFormat;

/**
 * Formats axis values with thousands separators and the given number of decimals.
 */
public class DefaultYAxisValueFormatter {

    private final DecimalFormat format;

    public DefaultYAxisValueFormatter(int digits) {
        StringBuilder decimals = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            decimals.append(i == 0 ? ".0" : "0");
        }
        format = new DecimalFormat("###,###,###,##0" + decimals);
    }

    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
