// Stand-in for the host program's API (the host can't be had here): the host's label.
package com.treestar.lib.gui.panels;

import javax.swing.JLabel;

public class FJLabel extends JLabel {

    public FJLabel() {
        super();
    }

    public FJLabel(String text) {
        super(text);
    }
}
