// Stand-in for the host program (the host can't be had here): the running application, in FlowJo
// or SeqGeq mode, and its open workspaces.
package com.treestar.flowjo.application.workspace.manager;

import com.treestar.flowjo.application.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

public class FJApplication {

    private static final FJApplication instance = new FJApplication();
    private String appName = "FlowJo";
    private final List<Workspace> workspaces = new ArrayList<>();

    public static FJApplication getInstance() {
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<Workspace> getWorkspaces() {
        return workspaces;
    }
}
