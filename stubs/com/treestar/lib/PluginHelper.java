// Stand-in for the host program's API (the host can't be had here): reads a query element and
// records derived parameters on a plug-in's results.
package com.treestar.lib;

import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.io.File;

public class PluginHelper {

    public static SElement getExternalPopNodeElement(SElement element) {
        return element.getChild("ExternalPopNode");
    }

    public static int getNumTotalEvents(SElement element) {
        return FJPluginHelper.getNumTotalEvents(element);
    }

    /** The SeqGeq data set's parameter manager, or null when the sample has none. */
    public static ParameterSetMgrInterface getParameterSetMgr(SElement element) {
        return FJPluginHelper.getSample(element).getParameterSetMgr();
    }

    /** Records the CSV of derived values, one line per event, that the host adds as parameters. */
    public static void createClusterParameter(ExternalAlgorithmResults results, String name, File csvFile) {
        results.setDerivedParameterFile(csvFile);
    }
}
