/*
 * Checks the Swing helpers in UtilitiesIJT. These cover HTML strings for labels and tooltips, a
 * link label that shows an anchor only while hovered, and form builders that put a labelled
 * control into one row of a GridBagLayout panel. They also cover parameter list selectors and
 * UniParameterSelector under both hosts. Under FlowJo the selector is a scrolled list with every
 * entry preselected and names cut at " :: ". Under SeqGeq it uses the parameter set manager's
 * panel, adds CellId, and gives null when there is no manager.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.flowjo.lib.parameters.ParameterSelectionPanel;
import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.core.Sample;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.gui.numberfields.RangedIntegerTextField;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.xml.SElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UtilitiesIJTTest {

	@Test
	void htmlParagraphsAndTooltips() {
		// Width, font size and alignment go into the paragraph tag as given, and the bold flag
		// wraps the text in b tags.
		assertEquals("<html><p style=\"width: 200px;\" style=\"font-size:9px\" text-align:\"left\"><b>Title</b></p></html>",
				UtilitiesIJT.makeHTMPar("Title", 200, 9, "left", true));
		assertEquals("<html><p style=\"width: 2px;\" style=\"font-size:8px\" text-align:\"right\">Text</p></html>",
				UtilitiesIJT.makeHTMPar("Text", 2, 8, "right", false));
		assertEquals("<html><p width=\"300\">tip</p></html>", UtilitiesIJT.htmlTooltipPref + "tip" + UtilitiesIJT.htmlTooltipSuff);
	}

	@Test
	void linkShowsItsAnchorWhileTheMouseIsOver() {
		String url = "https://arxiv.org/pdf/1910.00204.pdf";
		FJLabel link = UtilitiesIJT.makeCLink(url, new FJLabel());
		// Without the mouse over it, the label shows the address without its scheme.
		assertEquals("arxiv.org/pdf/1910.00204.pdf", link.getText());
		// Entering turns the text into an HTML anchor to the full address, and exiting turns it
		// back.
		link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
		assertEquals("<html><a href='" + url + "'>arxiv.org/pdf/1910.00204.pdf</a></html>", link.getText());
		link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
		assertEquals("arxiv.org/pdf/1910.00204.pdf", link.getText());
	}

	/**
	 * Each builder puts its control and its label in a row panel added to home; this returns that
	 * row's grid constraints.
	 */
	private static GridBagConstraints placed(JPanel home, Component control, String label) {
		Component row = control.getParent();
		assertEquals(home, row.getParent());
		assertEquals(1, HostFixture.find((Container) row, FJLabel.class, l -> label.equals(l.getText())).size());
		return ((GridBagLayout) home.getLayout()).getConstraints(row);
	}

	@Test
	void formBuildersAddLabelledControlsToTheGrid() {
		JPanel home = new JPanel(new GridBagLayout());
		// The grid row equals the row argument, while column and width depend on the builder.
		JComboBox<String> methods = UtilitiesIJT.fjSeListBox(home, 2, new String[] {"negbinom", "poisson"}, "Method:", "tip", 1);
		RangedIntegerTextField count = UtilitiesIJT.fjIntFieldBox(home, 3, "Count:", "tip", 1, 50);
		RangedDoubleTextField dist = UtilitiesIJT.fjDblFieldBox(home, 4, "Distance:", "tip", 0, 1, 0.25, 2);

		assertEquals(0, methods.getSelectedIndex());
		GridBagConstraints c = placed(home, methods, "Method:");
		// List box: column 1, width 1, with the first item selected at start.
		assertEquals(List.of(2, 1, 1), List.of(c.gridy, c.gridx, c.gridwidth));
		c = placed(home, count, "Count:");
		// Integer field: column 1, width 2.
		assertEquals(List.of(3, 1, 2), List.of(c.gridy, c.gridx, c.gridwidth));
		// The double field shows 0.25 and sits at column 2 with width 1.
		assertEquals("0.25", dist.getText());
		c = placed(home, dist, "Distance:");
		assertEquals(List.of(4, 2, 1), List.of(c.gridy, c.gridx, c.gridwidth));
	}

	@Test
	void parameterListsAndTheLastSelectedName() {
		DefaultListModel<String> model = new DefaultListModel<>();
		JList<String> list = new JList<>(model);
		JPanel pane = UtilitiesIJT.universalStdParamSelector(null, model, list, List.of("FSC-A :: size", "CD4 :: helper"), 350, 150);
		// The model holds the full labels, including their " :: " descriptions.
		assertEquals(List.of("FSC-A :: size", "CD4 :: helper"), List.of(model.toArray()));
		assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, list.getSelectionMode());
		assertTrue(SwingUtilities.isDescendingFrom(list, pane));
		list.setSelectedIndices(new int[] {0, 1});
		// FJParSetter gives the name before " :: " of the last selected item, here CD4 of the two.
		assertEquals("CD4", UtilitiesIJT.FJParSetter(list, "none"));

		DefaultListModel<String> singleModel = new DefaultListModel<>();
		JList<String> single = new JList<>(singleModel);
		UtilitiesIJT.universalSingleParamSelector(null, singleModel, single, List.of("CD8"), 300);
		assertEquals(ListSelectionModel.SINGLE_SELECTION, single.getSelectionMode());
		// With nothing selected, the fallback value comes back.
		assertEquals("none", UtilitiesIJT.FJParSetter(single, "none"));
		single.setSelectedIndex(0);
		assertEquals("CD8", UtilitiesIJT.FJParSetter(single, "none"));
	}

	@Test
	void uniParameterSelectorInBothModes() {
		FJApplication.getInstance().setAppName("FlowJo");
		UtilitiesIJT.UniParameterSelector selector = new UtilitiesIJT.UniParameterSelector(null, new ArrayList<>(List.of("FSC-A :: size", "SSC-A")));
		List<Object> gui = selector.addParameterSelector(new ArrayList<>());
		JList<?> list = (JList<?>) ((JScrollPane) gui.get(0)).getViewport().getView();
		assertEquals(List.of("FSC-A :: size", "SSC-A"), list.getSelectedValuesList());
		// Names are cut at " :: ", and plain names pass unchanged.
		assertEquals(List.of("FSC-A", "SSC-A"), selector.getParametersFromSelector(gui));

		FJApplication.getInstance().setAppName("SeqGeq");
		Sample sample = new Sample(new Workspace("Test workspace"), "cells.csv", 3);
		SElement query = sample.getElement();
		// Under SeqGeq with no parameter set manager, no selector GUI is built and null comes
		// back.
		assertNull(new UtilitiesIJT.UniParameterSelector(query, new ArrayList<>()).addParameterSelector(new ArrayList<>()));
		sample.setParameterSetMgr(() -> List.of("SampleID", "Gene1", "Gene2"));
		selector = new UtilitiesIJT.UniParameterSelector(query, new ArrayList<>(List.of("SampleID", "Gene2")));
		gui = selector.addParameterSelector(new ArrayList<>());
		// The passed names become the panel's selection, but the result drops SampleID and adds
		// CellId.
		assertEquals(List.of("SampleID", "Gene2"), ((ParameterSelectionPanel) gui.get(0)).getParameterSelection());
		assertEquals(List.of("Gene2", "CellId"), selector.getParametersFromSelector(gui));
	}
}
