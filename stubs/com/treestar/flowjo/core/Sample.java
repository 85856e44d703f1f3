// Stand-in for the host program (the host can't be had here): a sample of a workspace, with its
// root population node; its element names it in a query.
package com.treestar.flowjo.core;

import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.xml.SElement;

import java.util.ArrayList;
import java.util.List;

public class Sample {

    private static final List<Sample> samples = new ArrayList<>();
    private final int sampleID;
    private final String name;
    private final int numEvents;
    private final Workspace workspace;
    private final PopNode sampleNode;
    private ParameterSetMgrInterface parameterSetMgr;

    public Sample(Workspace workspace, String name, int numEvents) {
        synchronized (samples) {
            sampleID = samples.size();
            samples.add(this);
        }
        this.workspace = workspace;
        this.name = name;
        this.numEvents = numEvents;
        sampleNode = new PopNode(name, this);
    }

    /** The sample an element of getElement names. */
    public static Sample getSample(SElement element) {
        synchronized (samples) {
            return samples.get(element.getInt("sampleID"));
        }
    }

    public SElement getElement() {
        SElement element = new SElement("Sample");
        element.setInt("sampleID", sampleID);
        element.setString("name", name);
        element.setInt("numEvents", numEvents);
        return element;
    }

    public PopNode getSampleNode() {
        return sampleNode;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public ParameterSetMgrInterface getParameterSetMgr() {
        return parameterSetMgr;
    }

    /** SeqGeq data sets have one; FlowJo samples have none. */
    public void setParameterSetMgr(ParameterSetMgrInterface parameterSetMgr) {
        this.parameterSetMgr = parameterSetMgr;
    }

    /** Hands the sample's derived parameters to the host's analyses; the stand-in has none to tell. */
    public void exportAnalyticParameters() {
        System.out.println("Exported analytic parameters of " + name);
    }
}
