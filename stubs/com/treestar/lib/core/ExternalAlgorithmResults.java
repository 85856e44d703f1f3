// Stand-in for the host program's API (the host can't be had here): what a plug-in run hands back
// to the host.
package com.treestar.lib.core;

import java.io.File;

public class ExternalAlgorithmResults {

    private String workspaceString;
    private File csvFile;
    private File derivedParameterFile;
    private String errorMessage;

    public void setWorkspaceString(String workspaceString) {
        this.workspaceString = workspaceString;
    }

    /** A CSV of new values per event or cell, read back by the host. */
    public void setCSVFile(File csvFile) {
        this.csvFile = csvFile;
    }

    public File getCSVFile() {
        return csvFile;
    }

    /** Set through PluginHelper.createClusterParameter. */
    public void setDerivedParameterFile(File derivedParameterFile) {
        this.derivedParameterFile = derivedParameterFile;
    }

    public File getDerivedParameterFile() {
        return derivedParameterFile;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
