// Stand-in for the host program's API (the host can't be had here): the host's panel.
package com.treestar.lib.gui.panels;

import javax.swing.JPanel;

public class FJPanel extends JPanel {
}
