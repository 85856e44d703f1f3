// Stand-in for the host program's API (the host can't be had here): formats numbers with a given
// count of fraction digits.
package com.treestar.lib.gui.numberfields;

import java.text.NumberFormat;

public class IntlFormatter {

    private final NumberFormat format = NumberFormat.getNumberInstance();

    public IntlFormatter(int fractionDigits) {
        format.setMaximumFractionDigits(fractionDigits);
        format.setGroupingUsed(false);
    }

    public String format(double value) {
        return format.format(value);
    }
}
