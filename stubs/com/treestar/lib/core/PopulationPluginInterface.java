// Stand-in for the host program's API (the host can't be had here): what the host calls on a
// population plug-in.
package com.treestar.lib.core;

import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

public interface PopulationPluginInterface {

    String getName();

    String getVersion();

    Icon getIcon();

    /** The parameters the host exports for invokeAlgorithm. */
    List<String> getParameters();

    ExportFileTypes useExportFileType();

    /** The plug-in's settings, saved with the workspace. */
    SElement getElement();

    void setElement(SElement element);

    boolean promptForOptions(SElement fcmlQueryElement, List<String> parameterNames);

    ExternalAlgorithmResults invokeAlgorithm(SElement fcmlQueryElement, File sampleFile, File outputFolder);
}
