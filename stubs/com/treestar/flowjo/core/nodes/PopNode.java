// Stand-in for the host program (the host can't be had here): a population node of a sample's
// tree.
package com.treestar.flowjo.core.nodes;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.core.GraphSpec;
import com.treestar.flowjo.core.Sample;
import com.treestar.lib.data.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PopNode {

    private final String name;
    private final Sample sample;
    private final String path;
    private final List<PopNode> children = new CopyOnWriteArrayList<>();
    private final GraphSpec graphSpec = new GraphSpec();

    /** The sample's root node. */
    public PopNode(String name, Sample sample) {
        this.name = name;
        this.sample = sample;
        this.path = "";
    }

    /** A node added under parent. */
    public PopNode(String name, PopNode parent) {
        this.name = name;
        this.sample = parent.sample;
        this.path = parent.path + StringUtil.PATH_SEPARATOR + name;
        parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    /** The node names from below the sample to this node, joined by StringUtil.PATH_SEPARATOR. */
    public String getPath() {
        return path;
    }

    public List<PopNode> getChildren() {
        return children;
    }

    public Sample getSample() {
        return sample;
    }

    public Workspace getWorkspace() {
        return sample.getWorkspace();
    }

    public GraphSpec getGraphSpec() {
        return graphSpec;
    }

    public void removeAnalysisNode(PopNode node) {
        children.remove(node);
    }
}
