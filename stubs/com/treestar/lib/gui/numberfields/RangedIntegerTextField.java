// Stand-in for the host program's API (the host can't be had here): a text field for a whole
// number between a minimum and a maximum.
package com.treestar.lib.gui.numberfields;

import javax.swing.JTextField;

public class RangedIntegerTextField extends JTextField {

    private final int min, max;

    public RangedIntegerTextField(int min, int max) {
        super(4);
        this.min = min;
        this.max = max;
    }

    public void setInt(int value) {
        setText(Integer.toString(value));
    }

    /** The typed number held to the range; text that is no number gives the minimum. */
    public int getInt() {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(getText().trim())));
        } catch (NumberFormatException e) {
            return min;
        }
    }
}
