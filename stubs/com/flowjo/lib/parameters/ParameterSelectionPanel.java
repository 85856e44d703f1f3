// Stand-in for the host program's API (the host can't be had here): a list of the manager's
// parameters to select from.
package com.flowjo.lib.parameters;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ParameterSelectionPanel extends JPanel {

    public enum eParameterSelectionMode { WithSetsAndParameters }

    private final List<String> names;
    private final JList<String> list;

    public ParameterSelectionPanel(ParameterSetMgrInterface mgr, eParameterSelectionMode mode,
            boolean showSets, boolean showSearch, boolean singleSelection, boolean showCount) {
        super(new BorderLayout());
        names = new ArrayList<>(mgr.getParameterNames());
        list = new JList<>(names.toArray(new String[0]));
        list.setSelectionMode(singleSelection ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setSelectedParameters(List<String> selected) {
        list.setSelectedIndices(selected.stream().mapToInt(names::indexOf).filter(i -> i >= 0).toArray());
    }

    public List<String> getParameterSelection() {
        return new ArrayList<>(list.getSelectedValuesList());
    }

    public List<String> getAllParameters() {
        return new ArrayList<>(names);
    }
}
