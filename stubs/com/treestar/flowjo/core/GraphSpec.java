// Stand-in for the host program (the host can't be had here): what a graph window shows.
package com.treestar.flowjo.core;

import com.treestar.lib.fjml.types.DisplayType;

public class GraphSpec implements Cloneable {

    private String xAxisName = "", yAxisName = "";
    private DisplayType type;
    private boolean pivot = true;
    private boolean showOutliers = false;

    /** A copy to draw the given sample with. */
    public GraphSpec clone(Sample sample) {
        try {
            return (GraphSpec) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setXAxisName(String xAxisName) {
        this.xAxisName = xAxisName;
    }

    public void setYAxisName(String yAxisName) {
        this.yAxisName = yAxisName;
    }

    public void setAxisNames(String xAxisName, String yAxisName) {
        setXAxisName(xAxisName);
        setYAxisName(yAxisName);
    }

    public String getXAxisName() {
        return xAxisName;
    }

    public String getYAxisName() {
        return yAxisName;
    }

    public void setType(DisplayType type) {
        this.type = type;
    }

    public DisplayType getType() {
        return type;
    }

    public void setPivot(boolean pivot) {
        this.pivot = pivot;
    }

    public void setShowOutliers(boolean showOutliers) {
        this.showOutliers = showOutliers;
    }
}
