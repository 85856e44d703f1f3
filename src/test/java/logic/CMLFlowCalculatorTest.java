/*
 * Checks CMLFlowCalculator against an R expected under /usr/bin and against a shell. It covers
 * running R scripts with the R path taken from saved workspace preferences or inferred when that
 * preference is empty, and keeping and showing Rscript output. It also covers running a shell
 * script to its end, the CSV builders that spread per-event values over a whole sample, the
 * renaming of R output files, and the static path helpers. Scripts and data go into a JUnit
 * temporary folder, while R's .Rout files land in the working directory and each test deletes them
 * itself.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.engine.EngineManager;
import com.treestar.flowjo.engine.PrefsFEML;
import com.treestar.lib.file.FJFileRef;
import com.treestar.lib.file.FJFileRefFactory;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMLFlowCalculatorTest {

	/**
	 * JUnit gives each test a fresh folder here and deletes it afterwards.
	 */
	@TempDir
	File folder;

	/**
	 * Saves the R folder into the preferences through a new workspace; the assertions rely on
	 * calculators made after this call reading that saved path.
	 */
	private static void setRPathPreference(String rPath) {
		Workspace workspace = new Workspace("Test workspace");
		workspace.getPrefs().set(PrefsFEML.Engine.RPath, rPath);
		workspace.getPrefs().savePrefs();
	}

	/* An R script that appends a line to a file and prints a value */
	private File runScript(CMLFlowCalculator calculator, String name) throws Exception {
		// The cat line appends "ran" to a file beside the script, and print(55) gives the output
		// checked in Rscript mode. The path sits inside single quotes in the R code, so it must
		// not contain a single quote.
		File written = new File(folder, name + ".txt");
		File script = HostFixture.writeCsv(folder, name + ".R", List.of("cat('ran\\n', file = '" + written.getAbsolutePath() + "', append = TRUE)", "print(55)"));
		// The written file is read right after this call, so the tests rely on executeRBatch
		// waiting for R to finish.
		calculator.executeRBatch(script);
		return written;
	}

	@Test
	void runsAnRScriptFromThePreferenceOrTheInferredR() throws Exception {
		// The preference holds the folder, not the program; getRPath later shows /R or /Rscript
		// appended to it.
		String rFolder = "/usr/bin";
		setRPathPreference(rFolder);
		CMLFlowCalculator calculator = new CMLFlowCalculator();
		File written = runScript(calculator, "fromPreference");
		assertEquals(List.of("ran"), Files.readAllLines(written.toPath()));
		// R CMD BATCH writes its output to the script's name with .Rout, in the working directory
		assertTrue(new File("fromPreference.Rout").delete());
		assertEquals(rFolder + "/R", EngineManager.getInstance().getRPath());
		// deleteScriptFile removes the script last run, as the check on fromPreference.R shows.
		calculator.deleteScriptFile();
		assertFalse(new File(folder, "fromPreference.R").exists());

		// With an empty R path the calculator shows two message dialogs before inferring R. The
		// dismisser starts before the run because those dialogs block until answered.
		setRPathPreference("");
		List<Object> messages = HostFixture.dismissMessages(2);
		written = runScript(new CMLFlowCalculator(), "inferred");
		// Compared as an exact list, so both the wording and the order of the two messages matter.
		assertEquals(List.of("R path in preferences can't be foudn or can't be executed.", "R was not found in default location, infering path."), messages);
		assertTrue(written.exists());
		assertTrue(new File("inferred.Rout").delete());
		assertTrue(EngineManager.getInstance().getRPath().endsWith("/R"));

		setRPathPreference(rFolder);
		calculator = new CMLFlowCalculator();
		// Switches this calculator to Rscript, whose printed output it keeps for getScriptOutput.
		calculator.runRScriptMode(true);
		assertEquals(List.of("ran"), Files.readAllLines(runScript(calculator, "rscript").toPath()));
		assertEquals(rFolder + "/Rscript", EngineManager.getInstance().getRPath());
		// Rscript prints to the output that the calculator keeps and its window shows
		assertEquals("[1] 55\n", calculator.getScriptOutput());
		// False must not open the output window; true must show a frame whose text area holds the
		// kept output.
		calculator.showConsoleOutputWindow(false);
		assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.getTitle().equals("Monocle R Output")));
		calculator.showConsoleOutputWindow(true);
		Frame window = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("Monocle R Output")).findFirst().get();
		assertEquals("[1] 55\n", HostFixture.find(window, JTextArea.class, t -> true).get(0).getText());
		// Disposed so the window does not linger into later checks or tests.
		window.dispose();

		// R's messages are read with its output, so many of them don't block R
		CMLFlowCalculator messaging = new CMLFlowCalculator();
		messaging.runRScriptMode(true);
		// message() writes to standard error; 20000 lines of it would stall R if that stream were
		// left unread, which the two-minute timeout turns into a failure.
		File script = HostFixture.writeCsv(folder, "messages.R", List.of("for (i in 1:20000) message('message ', i)"));
		assertTimeoutPreemptively(Duration.ofMinutes(2), () -> messaging.executeRBatch(script));
		// The last message ends the kept output, so standard error is gathered into the same text
		// as standard output.
		assertTrue(messaging.getScriptOutput().endsWith("message 20000\n"));
	}

	@Test
	void scriptBatchRunsTheScriptToItsEnd() throws Exception {
		File done = new File(folder, "done");
		// seq prints many lines before the touch runs, so the marker file only appears if the
		// script gets past that output and reaches its end.
		File script = HostFixture.writeCsv(folder, "script.sh", List.of("seq 100000", "touch '" + done.getAbsolutePath() + "'"));
		assertTimeoutPreemptively(Duration.ofMinutes(1), () -> new CMLFlowCalculator().executeScriptBatch(folder, script));
		assertTrue(done.exists());
	}

	/**
	 * Writes the lines into the temporary folder and wraps the file's absolute path in an
	 * FJFileRef.
	 */
	private FJFileRef file(String name, String... lines) throws Exception {
		return FJFileRefFactory.make(HostFixture.writeCsv(folder, name, List.of(lines)).getAbsolutePath());
	}

	private static List<String> lines(FJFileRef ref) throws Exception {
		return Files.readAllLines(ref.getLocalFile().toPath());
	}

	@Test
	void finalCsvFileHasAClusterLinePerEvent() throws Exception {
		// Worked case: the events file lists events 2 and 4 and the clusters file gives clusters 1
		// and 3. Of 5 events, event 2 gets 100 and event 4 gets 300. Events 1, 3 and 5 get 0, and
		// no header line is written.
		FJFileRef clusters = file("clusters.csv", "Cluster", "1", "3");
		FJFileRef events = file("events.csv", "EventNumber", "2", "4");
		FJFileRef result = new CMLFlowCalculator().generateFinalCsvFile(clusters, events, 5, "single", folder.getPath(), false);
		assertEquals(List.of("0", "100", "0", "300", "0"), lines(result));
		// With the last argument false, both input files are deleted after the merge.
		assertFalse(clusters.getLocalFile().exists());
		assertFalse(events.getLocalFile().exists());

		clusters = file("clusters.csv", "Cluster", "1", "3");
		// Here the event numbers come from the EventNumberDP column among other columns, and with
		// the last argument true the events file is kept while the clusters file is still deleted.
		events = file("events.csv", "A,EventNumberDP,B", "7,2,8", "7,4,8");
		result = new CMLFlowCalculator().generateFinalCsvFile(clusters, events, 5, "multi", folder.getPath(), true);
		assertEquals(List.of("0", "100", "0", "300", "0"), lines(result));
		assertFalse(clusters.getLocalFile().exists());
		assertTrue(events.getLocalFile().exists());
	}

	@Test
	void derivedParameterFileKeepsTheColumnsAfterTheEventNumber() throws Exception {
		// Worked case for 4 events: only the columns after EventNumberDP are kept, giving header
		// B,C. Events 1 and 3 get 5,6 and 7,8, and events 2 and 4 get one 0 per kept column.
		FJFileRef input = file("input.csv", "A,EventNumberDP,B,C", "9,1,5,6", "9,3,7,8");
		CMLFlowCalculator calculator = new CMLFlowCalculator();
		assertEquals(List.of("B,C", "5,6", "0,0", "7,8", "0,0"), lines(calculator.generateDerivedParameterCSVFile(input, 4, "pop", folder.getPath())));

		input = file("input.csv", "EventNumberDP,X", "2,5");
		// Without the header, event 2 of 3 gets its single X value 5, and events 1 and 3 get 0.
		calculator.setWriteHeaderForDerivedParameterCSVFile(false);
		assertEquals(List.of("0", "5", "0"), lines(calculator.generateDerivedParameterCSVFile(input, 3, "pop", folder.getPath())));
	}

	@Test
	void rOutputFileIsRenamedAndDeleted() throws Exception {
		CMLFlowCalculator calculator = new CMLFlowCalculator();
		// No R output file has been set yet, so there is nothing to rename and null comes back.
		assertNull(calculator.renameROutFile());
		// fOutFile is set directly, in place of a file left by an R run.
		calculator.fOutFile = HostFixture.writeCsv(folder, "script.Rout", List.of("output"));
		File renamed = calculator.renameROutFile();
		// The .Rout extension becomes .txt in the same folder, and the old file is gone.
		assertEquals(new File(folder, "script.txt"), renamed);
		assertTrue(renamed.exists());
		assertFalse(new File(folder, "script.Rout").exists());
		calculator.deleteROutFile();
		assertFalse(renamed.exists());

		// only the extension changes, not a folder name holding "Rout"
		File routines = new File(folder, "myRoutines");
		routines.mkdir();
		calculator.fOutFile = HostFixture.writeCsv(routines, "script.Rout", List.of("output"));
		assertEquals(new File(routines, "script.txt"), calculator.renameROutFile());
		assertTrue(new File(routines, "script.txt").exists());
	}

	@Test
	void pathHelpersOnThisSystem() {
		// The test expects a Unix-like system; the Windows helpers are only checked on plain
		// strings.
		assertTrue(CMLFlowCalculator.isUNIX());
		assertFalse(CMLFlowCalculator.isWindows());
		// A string or a number's text is returned inside double quotes, spaces included.
		assertEquals("\"/opt/my R/bin\"", CMLFlowCalculator.wrapQuotes("/opt/my R/bin"));
		assertEquals("\"2.5\"", CMLFlowCalculator.wrapQuotes(2.5));
		assertTrue(CMLFlowCalculator.endswithRUNIX("/usr/bin/R"));
		assertTrue(CMLFlowCalculator.endswithRUNIX("/usr/bin/Rscript"));
		assertFalse(CMLFlowCalculator.endswithRUNIX("/usr/bin"));
		assertTrue(CMLFlowCalculator.endswithRWindows("/R/bin/R.exe"));
		// R.exe must be the last part of the path; a folder of that name in the middle does not
		// count.
		assertFalse(CMLFlowCalculator.endswithRWindows("/R.exe/bin"));
		// For these already plain paths, both cleaners return their input unchanged.
		assertEquals("C:\\R\\bin", CMLFlowCalculator.windowsRPathCleanIn("C:\\R\\bin"));
		assertEquals("/usr/bin", CMLFlowCalculator.windowsRPathCleanOut("/usr/bin"));
	}
}
