// Stand-in for the host program's API (the host can't be had here): GUI helpers.
package com.treestar.lib.gui;

import java.awt.Component;
import java.awt.Dimension;

public class GuiFactory {

    /** Fixes a component's minimum, preferred and maximum size. */
    public static void setSizes(Component component, Dimension size) {
        component.setMinimumSize(size);
        component.setPreferredSize(size);
        component.setMaximumSize(size);
    }
}
