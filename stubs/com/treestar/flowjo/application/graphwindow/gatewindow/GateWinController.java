// Stand-in for the host program (the host can't be had here): a graph window, shown as a plain
// window named after the graph's axes.
package com.treestar.flowjo.application.graphwindow.gatewindow;

import com.treestar.flowjo.core.GraphSpec;
import com.treestar.flowjo.core.nodes.PopNode;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class GateWinController {

    private final PopNode node;
    private final GraphSpec spec;
    private JFrame frame;

    public GateWinController(PopNode node, GraphSpec spec) {
        this.node = node;
        this.spec = spec;
    }

    public void init(Point location) {
        frame = new JFrame(spec.getXAxisName() + " vs " + spec.getYAxisName());
        frame.setLocation(location);
        frame.setSize(300, 200);
    }

    /** The stand-in draws no graph: it names what the window shows. */
    public void eval(boolean now) {
        frame.getContentPane().add(new JLabel(spec.getType() + " of " + node.getName()));
    }

    public JFrame getFrame() {
        return frame;
    }
}
