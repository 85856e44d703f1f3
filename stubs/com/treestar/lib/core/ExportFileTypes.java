// Stand-in for the host program's API (the host can't be had here): how the host exports the
// population's events for a plug-in.
package com.treestar.lib.core;

public enum ExportFileTypes {
    /** A CSV of channel values, one row per event. */
    CSV_CHANNEL
}
