// Stand-in for the host program's API (the host can't be had here): the host's combo box.
package com.treestar.lib.gui.swing;

import javax.swing.JComboBox;

public class FJComboBox extends JComboBox<String> {

    public FJComboBox(String[] items) {
        super(items);
    }
}
