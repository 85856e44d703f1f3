// Stand-in for the host program (the host can't be had here): an open workspace with its main
// window and preferences.
package com.treestar.flowjo.application.workspace;

import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.engine.PrefsFEML;

import javax.swing.JFrame;

public class Workspace {

    private final JFrame frame;
    private final PrefsFEML prefs = new PrefsFEML();

    /** Opens the workspace in the application; its window is shown by the caller. */
    public Workspace(String title) {
        frame = new JFrame(title);
        frame.setSize(400, 300);
        FJApplication.getInstance().getWorkspaces().add(this);
    }

    public JFrame getJFrame() {
        return frame;
    }

    public PrefsFEML getPrefs() {
        return prefs;
    }
}
