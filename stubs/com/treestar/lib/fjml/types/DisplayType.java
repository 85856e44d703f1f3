// Stand-in for the host program's API (the host can't be had here): how a graph is drawn.
package com.treestar.lib.fjml.types;

public enum DisplayType {
    Contour
}
