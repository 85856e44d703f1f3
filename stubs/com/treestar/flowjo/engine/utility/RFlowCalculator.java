// Stand-in for the host program (the host can't be had here): the base of the host's R runners.
package com.treestar.flowjo.engine.utility;

public class RFlowCalculator {

    /** Prints what a runner deletes. */
    protected boolean verbose = false;
}
