/*
 * Runs TriMap end to end on small generated exports and checks the files the host would read.
 * Under FlowJo the derived parameter file holds one row per sample event, with zeros for events
 * outside the population. Under SeqGeq the CSV file holds each cell ID beside its coordinates. It
 * also checks that work is done only after a confirmed, unfinished dialog, that a failing script
 * shows an error, and that the next getElement removes the plug-in node and opens a plot. The
 * embedding is judged only by whether the two generated groups stay apart.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.treestar.lib.core.ExternalAlgorithmResults;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriMapRunTest {

	@TempDir
	File folder;

	/* Two groups far apart: cells or events 1-15 near 0, 16-30 near 50; every third event is outside the population */
	private static List<String> twoGroups(String header, boolean seqGeq) {
		List<String> lines = new ArrayList<>(List.of(header));
		// A fixed seed makes the generated values the same on every run.
		Random random = new Random(1);
		for (int n = 1; n <= 30; n++) {
			// FlowJo exports skip every third event, so 10 of the 30 result rows must be zeros;
			// SeqGeq keeps all 30 cells.
			if (!seqGeq && n % 3 == 0) continue;
			double base = n <= 15 ? 0 : 50;
			// Locale.US keeps a decimal point whatever the default locale, so decimals never
			// contain the CSV separator.
			String values = String.format(Locale.US, "%.3f,%.3f", base + random.nextDouble(), base + random.nextDouble());
			// SeqGeq rows start with a cell ID counting down from CELL-99, while FlowJo rows end
			// with the event number.
			lines.add(seqGeq ? "CELL-" + (100 - n) + "," + values : values + "," + n);
		}
		return lines;
	}

	private static double[] point(String[] row, int from) {
		return new double[] {Double.parseDouble(row[from]), Double.parseDouble(row[from + 1])};
	}

	/* Each point lies nearer the centre of its own group than the other's */
	private static void assertApart(List<double[]> a, List<double[]> b) {
		double[] ca = centre(a), cb = centre(b);
		a.forEach(p -> assertTrue(Math.hypot(p[0] - ca[0], p[1] - ca[1]) < Math.hypot(p[0] - cb[0], p[1] - cb[1])));
		b.forEach(p -> assertTrue(Math.hypot(p[0] - cb[0], p[1] - cb[1]) < Math.hypot(p[0] - ca[0], p[1] - ca[1])));
	}

	private static double[] centre(List<double[]> points) {
		return new double[] {points.stream().mapToDouble(p -> p[0]).average().getAsDouble(),
				points.stream().mapToDouble(p -> p[1]).average().getAsDouble()};
	}

	@Test
	void flowJoRunGivesADerivedParameterRowPerEventOfTheSample() throws Exception {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("FlowJo", plugin, 30);
		// Without this confirmed state invokeAlgorithm writes nothing, as the third test shows.
		HostFixture.confirm(plugin);
		File export = HostFixture.writeCsv(folder, "export.csv", twoGroups("FSC-A,SSC-A,EventNumberDP", false));

		ExternalAlgorithmResults results = plugin.invokeAlgorithm(host.query, export, folder);

		String id = HostFixture.runID(plugin);
		List<String[]> rows = HostFixture.readCsv(results.getDerivedParameterFile());
		assertArrayEquals(new String[] {"TriMap_X_" + id, "TriMap_Y_" + id}, rows.get(0));
		// 31 rows are the header plus one per event of the 30-event sample, not one per exported
		// row.
		assertEquals(31, rows.size());
		List<double[]> low = new ArrayList<>(), high = new ArrayList<>();
		for (int event = 1; event <= 30; event++) {
			assertEquals(2, rows.get(event).length);
			double[] p = point(rows.get(event), 0);
			// Events 3, 6, up to 30 were not exported and come back as 0,0.
			if (event % 3 == 0) assertArrayEquals(new double[] {0, 0}, p);
			else (event <= 15 ? low : high).add(p);
		}
		assertApart(low, high);

		// a finished run is not run again
		String[] files = folder.list();
		ExternalAlgorithmResults again = plugin.invokeAlgorithm(host.query, export, folder);
		assertNull(again.getDerivedParameterFile());
		// Equal listings before and after show the second call wrote no files.
		assertArrayEquals(files, folder.list());
	}

	@Test
	void seqGeqRunGivesTheCellIdsBesideTheCoordinates() throws Exception {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("SeqGeq", plugin, 30);
		HostFixture.confirm(plugin);
		List<String> cells = twoGroups("CellId,Gene1,Gene2", true);
		File export = HostFixture.writeCsv(folder, "export.csv", cells);

		ExternalAlgorithmResults results = plugin.invokeAlgorithm(host.query, export, folder);

		String id = HostFixture.runID(plugin);
		List<String[]> rows = HostFixture.readCsv(results.getCSVFile());
		assertArrayEquals(new String[] {"CellId", "TriMap_X_" + id, "TriMap_Y_" + id}, rows.get(0));
		assertEquals(31, rows.size());
		List<double[]> low = new ArrayList<>(), high = new ArrayList<>();
		for (int n = 1; n <= 30; n++) {
			// Cell IDs match row by row, so the output keeps the export's order.
			assertEquals(cells.get(n).split(",")[0], rows.get(n)[0]);
			(n <= 15 ? low : high).add(point(rows.get(n), 1));
		}
		assertApart(low, high);
	}

	@Test
	void runsOnlyAfterAConfirmedDialogAndShowsAFailingScript() throws Exception {
		// The export holds event numbers but no parameter columns, which makes the script fail in
		// the second half.
		File export = HostFixture.writeCsv(folder, "export.csv", List.of("EventNumberDP", "1", "2"));
		TriMap unconfirmed = new TriMap();
		HostFixture host = new HostFixture("FlowJo", unconfirmed, 2);
		ExternalAlgorithmResults results = unconfirmed.invokeAlgorithm(host.query, export, folder);
		assertNull(results.getDerivedParameterFile());
		// The folder still holds only the export, so the unconfirmed plug-in wrote nothing.
		assertArrayEquals(new String[] {"export.csv"}, folder.list());

		TriMap plugin = new TriMap();
		host = new HostFixture("FlowJo", plugin, 2);
		HostFixture.confirm(plugin);
		// Started before the run, because the error dialog blocks until dismissed.
		List<Object> shown = HostFixture.dismissMessages(1);
		results = plugin.invokeAlgorithm(host.query, export, folder);
		assertEquals(List.of("Error in calculating TriMap contact Technical Support."), shown);
		assertNull(results.getDerivedParameterFile());
		assertNull(results.getCSVFile());
	}

	@Test
	void theNextElementShowsTheGraphAndRemovesThePluginNode() throws Exception {
		TriMap plugin = new TriMap();
		HostFixture host = new HostFixture("SeqGeq", plugin, 30);
		HostFixture.confirm(plugin);
		File export = HostFixture.writeCsv(folder, "export.csv", twoGroups("CellId,Gene1,Gene2", true));
		plugin.invokeAlgorithm(host.query, export, folder);
		// The node is still present right after the run; it goes only after the next getElement.
		assertTrue(host.population.getChildren().contains(host.pluginNode));

		plugin.getElement();

		// Removal can finish after getElement returns, so the test polls for up to ten seconds.
		for (int i = 0; i < 100 && host.population.getChildren().contains(host.pluginNode); i++) Thread.sleep(100);
		assertFalse(host.population.getChildren().contains(host.pluginNode));
		String id = HostFixture.runID(plugin);
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("TriMap_X_" + id + " vs TriMap_Y_" + id)));
	}
}
