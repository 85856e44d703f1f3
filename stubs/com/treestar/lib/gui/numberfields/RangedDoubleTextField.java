// Stand-in for the host program's API (the host can't be had here): a text field for a number
// between a minimum and a maximum.
package com.treestar.lib.gui.numberfields;

import javax.swing.JTextField;

public class RangedDoubleTextField extends JTextField {

    private final double min, max;
    private final IntlFormatter formatter;

    public RangedDoubleTextField(double min, double max, IntlFormatter formatter) {
        super(6);
        this.min = min;
        this.max = max;
        this.formatter = formatter;
    }

    /** Shows the value held to the range. */
    public void setValue(double value) {
        setText(formatter.format(Math.max(min, Math.min(max, value))));
    }
}
