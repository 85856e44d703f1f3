/*
 * Drives TriMap's options dialog through HostFixture's answerer and checks both what
 * promptForOptions returns and what the plug-in saves under keys ending in its run ID. It covers
 * the FlowJo parameter list and counts, Cancel, skipping the dialog after a finished run, and
 * SeqGeq's parameter manager with its added CellId. It also covers choosing an output directory
 * and restoring saved settings into a new instance. Each answer is registered before
 * promptForOptions is called, because the dialog blocks the test thread until it closes.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.gui.numberfields.RangedIntegerTextField;
import com.treestar.lib.gui.swing.FJComboBox;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriMapOptionsTest {

	/**
	 * Title the answerer waits for when the options dialog opens.
	 */
	private static final String DIALOG = "TriMap plugin 0.2";

	@TempDir
	File folder;

	/**
	 * Ticks the first check box with that text; a missing box throws inside the answer, and the
	 * dialog is still disposed.
	 */
	private static void check(javax.swing.JDialog dialog, String box) {
		HostFixture.find(dialog, JCheckBox.class, b -> box.equals(b.getText())).get(0).setSelected(true);
	}

	@Test
	void flowJoDialogCommitsTheChosenSettings() {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("FlowJo", plugin, 10);
		List<Object> shown = new ArrayList<>();
		// Records the defaults before changing them: every incoming parameter selected, with
		// counts 10 and 5.
		HostFixture.answer(DIALOG, dialog -> {
			JList<?> list = HostFixture.find(dialog, JList.class, l -> true).get(0);
			shown.add(list.getSelectedValuesList());
			List<RangedIntegerTextField> counts = HostFixture.find(dialog, RangedIntegerTextField.class, f -> true);
			shown.add(counts.get(0).getInt());
			shown.add(counts.get(1).getInt());
			// Indices 0 and 2 select FSC-A and CD4, which getParameters must then return.
			list.setSelectedIndices(new int[] {0, 2});
			HostFixture.find(dialog, FJComboBox.class, c -> true).get(0).setSelectedItem("manhattan");
			counts.get(0).setInt(12);
			counts.get(1).setInt(7);
			HostFixture.press(dialog, "OK");
		});
		assertTrue(plugin.promptForOptions(host.query, new ArrayList<>(List.of("FSC-A", "SSC-A", "CD4"))));
		assertEquals(List.of(List.of("FSC-A", "SSC-A", "CD4"), 10, 5), shown);
		assertEquals(List.of("FSC-A", "CD4"), plugin.getParameters());
		String id = HostFixture.runID(plugin);
		SElement saved = plugin.getElement();
		// Each saved setting is stored under its name followed by the run ID.
		assertEquals("manhattan", saved.getString("distance" + id));
		assertEquals(12, saved.getInt("n_inliers" + id));
		assertEquals(7, saved.getInt("n_outliers" + id));
		assertTrue(saved.getBool("runAgain" + id));

		HostFixture.answer(DIALOG, dialog -> HostFixture.press(dialog, "Cancel"));
		// Cancel makes promptForOptions return false.
		assertFalse(plugin.promptForOptions(host.query, new ArrayList<>(List.of("FSC-A"))));

		// after a finished run no dialog opens
		saved.setBool("runAgain" + id, false);
		saved.setBool("runFinish" + id, true);
		plugin.setElement(saved);
		// The answerer still starts, so a dialog that did show would be recorded in opened and
		// closed instead of blocking.
		List<Object> opened = new ArrayList<>();
		HostFixture.answer(DIALOG, dialog -> {
			opened.add(dialog);
			HostFixture.press(dialog, "OK");
		});
		assertFalse(plugin.promptForOptions(host.query, new ArrayList<>(List.of("FSC-A"))));
		assertEquals(List.of(), opened);
	}

	@Test
	void seqGeqDialogTakesTheManagersParametersAndCellId() {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("SeqGeq", plugin, 10);
		// Under SeqGeq with no parameter set manager, no answerer is set, and false comes back
		// without a dialog that would block.
		assertFalse(plugin.promptForOptions(host.query, new ArrayList<>(List.of("Gene1"))));

		// The manager supplies the gene list; the incoming list only sets the initial selection,
		// since shown holds Gene1 alone.
		host.sample.setParameterSetMgr(() -> List.of("Gene1", "Gene2", "Gene3"));
		List<Object> shown = new ArrayList<>();
		HostFixture.answer(DIALOG, dialog -> {
			JList<?> list = HostFixture.find(dialog, JList.class, l -> true).get(0);
			shown.add(list.getSelectedValuesList());
			list.setSelectedIndices(new int[] {0, 1});
			HostFixture.press(dialog, "OK");
		});
		assertTrue(plugin.promptForOptions(host.query, new ArrayList<>(List.of("Gene1"))));
		assertEquals(List.of(List.of("Gene1")), shown);
		// CellId is added after the chosen genes.
		assertEquals(List.of("Gene1", "Gene2", "CellId"), plugin.getParameters());

		HostFixture.answer(DIALOG, dialog -> {
			check(dialog, "Select all parameters");
			HostFixture.press(dialog, "OK");
		});
		// With the box ticked, every gene from the manager is taken even though the incoming list
		// is empty.
		assertTrue(plugin.promptForOptions(host.query, new ArrayList<>()));
		assertEquals(List.of("Gene1", "Gene2", "Gene3", "CellId"), plugin.getParameters());
	}

	@Test
	void chosenOutputDirectoryReceivesTheResults() throws Exception {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("FlowJo", plugin, 20);
		File chosen = new File(folder, "chosen");
		chosen.mkdir();
		HostFixture.answer(DIALOG, dialog -> {
			// Ticking this box makes OK open a second dialog titled Select Directory, which the
			// second answerer handles.
			check(dialog, "Change Output Directory");
			HostFixture.press(dialog, "OK");
		});
		HostFixture.answer("Select Directory", dialog -> {
			JFileChooser chooser = HostFixture.find(dialog, JFileChooser.class, c -> true).get(0);
			// The path is typed into the chooser's name field; JFileChooser.getSelection takes a
			// typed existing directory before a selected one.
			HostFixture.find(chooser, JTextField.class, f -> true).get(0).setText(chosen.getPath());
			HostFixture.press(dialog, "OK");
		});
		assertTrue(plugin.promptForOptions(host.query, new ArrayList<>(List.of("A", "B"))));

		List<String> events = new ArrayList<>(List.of("A,B,EventNumberDP"));
		// Twenty events with event numbers 1 to 20; the second column is n*n mod 7, for example 4
		// for n=2 and 2 for n=4.
		for (int n = 1; n <= 20; n++) events.add(n + "," + (n * n % 7) + "," + n);
		File export = HostFixture.writeCsv(folder, "export.csv", events);
		ExternalAlgorithmResults results = plugin.invokeAlgorithm(host.query, export, folder);
		// Both the derived parameter file and Results_TriMap_<ID>.csv go to the chosen folder, not
		// to the export folder.
		assertEquals(chosen, results.getDerivedParameterFile().getParentFile());
		assertTrue(new File(chosen, "Results_TriMap_" + HostFixture.runID(plugin) + ".csv").exists());

		// Cancel in the directory dialog warns and clears the choice
		TriMap other = new TriMap();
		host = new HostFixture("FlowJo", other, 20);
		HostFixture.answer(DIALOG, dialog -> {
			check(dialog, "Change Output Directory");
			HostFixture.press(dialog, "OK");
		});
		HostFixture.answer("Select Directory", dialog -> HostFixture.press(dialog, "Cancel"));
		// The warning gets its own answerer, started before the call that shows it.
		List<Object> warned = HostFixture.dismissMessages(1);
		assertFalse(other.promptForOptions(host.query, new ArrayList<>(List.of("A", "B"))));
		assertEquals(List.of("Directory was not selected, uncheck select directory for automatic selection by SeqGeq"), warned);
		assertNull(other.getElement().getString("selectedOutputFile" + HostFixture.runID(other), null));
	}

	@Test
	void savedSettingsComeBackInAFreshInstance() {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("FlowJo", plugin, 10);
		// Only the distance and the second count change, so the first count keeps its default of
		// 10.
		HostFixture.answer(DIALOG, dialog -> {
			HostFixture.find(dialog, FJComboBox.class, c -> true).get(0).setSelectedItem("angular");
			HostFixture.find(dialog, RangedIntegerTextField.class, f -> true).get(1).setInt(9);
			HostFixture.press(dialog, "OK");
		});
		assertTrue(plugin.promptForOptions(host.query, new ArrayList<>(List.of("FSC-A", "CD4"))));
		SElement saved = plugin.getElement();
		String id = HostFixture.runID(plugin);

		// Another instance draws its own name first; restored must still report the original
		// plug-in's name after setElement.
		new TriMap().getName();
		TriMap restored = new TriMap();
		restored.setElement(saved);

		assertEquals(List.of("FSC-A", "CD4"), restored.getParameters());
		assertEquals(plugin.getName(), restored.getName());
		SElement again = restored.getElement();
		assertArrayEquals(new Object[] {"angular", 10, 9, true, false},
				new Object[] {again.getString("distance" + id), again.getInt("n_inliers" + id), again.getInt("n_outliers" + id),
						again.getBool("runAgain" + id), again.getBool("runFinish" + id)});
		assertNotNull(again.getChild("Parameters"));
	}
}
