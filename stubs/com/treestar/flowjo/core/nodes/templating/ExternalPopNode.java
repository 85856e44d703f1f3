// Stand-in for the host program (the host can't be had here): the node a population plug-in adds,
// and the query the host hands the plug-in for it.
package com.treestar.flowjo.core.nodes.templating;

import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.xml.SElement;

public class ExternalPopNode extends PopNode {

    public ExternalPopNode(String name, PopNode parent) {
        super(name, parent);
    }

    /** The query element: the sample's element and this node's element with its path. */
    public SElement createQueryElement() {
        SElement query = new SElement("FcmlQuery");
        query.addContent(getSample().getElement());
        SElement node = new SElement("ExternalPopNode");
        node.setString("name", getName());
        node.setString("path", getPath());
        query.addContent(node);
        return query;
    }
}
