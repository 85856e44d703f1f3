// Stand-in for the host program's API (the host can't be had here): reads the sample and the
// population a query element names.
package com.treestar.lib;

import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.data.StringUtil;
import com.treestar.lib.xml.SElement;

import java.util.List;

public class FJPluginHelper {

    private static SElement getSampleElement(SElement element) {
        return "Sample".equals(element.getName()) ? element : element.getChild("Sample");
    }

    public static Sample getSample(SElement element) {
        return Sample.getSample(getSampleElement(element));
    }

    public static String getSampleName(SElement element) {
        return getSampleElement(element).getString("name");
    }

    public static int getNumTotalEvents(SElement element) {
        return getSampleElement(element).getInt("numEvents");
    }

    /** The population the plug-in's node stands under, or null when its path isn't found. */
    public static PopNode getParentPopNode(SElement element) {
        SElement nodeElement = PluginHelper.getExternalPopNodeElement(element);
        if (nodeElement == null) return null;
        List<String> path = StringUtil.stringToPath(nodeElement.getString("path"));
        PopNode node = getSample(element).getSampleNode();
        for (String name : path.subList(0, Math.max(0, path.size() - 1))) {
            node = node.getChildren().stream().filter(child -> child.getName().equals(name)).findFirst().orElse(null);
            if (node == null) return null;
        }
        return node;
    }
}
