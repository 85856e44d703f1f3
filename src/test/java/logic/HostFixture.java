/*
 * Sets up a named host application with a shown workspace frame, a sample of the given size, a
 * population, the plug-in's node under it, and the query element the plug-in receives. Static
 * helpers write and read CSV files and restore a confirmed dialog's state. They also drive Swing
 * dialogs from a background thread: answer polls the open windows, runs the given action on the
 * event thread, then disposes the dialog. find walks a component tree depth first, and press and
 * dismissMessages use it to reach buttons and option panes.
 */
package logic;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.flowjo.core.nodes.templating.ExternalPopNode;
import com.treestar.lib.xml.SElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*
 * What the host does around the plug-in in the tests: its workspace, sample and nodes, its export,
 * and a user who answers the plug-in's dialogs.
 */
class HostFixture {

	final Sample sample;
	final PopNode population;
	final ExternalPopNode pluginNode;
	final SElement query;

	HostFixture(String appName, TriMap plugin, int numEvents) {
		// Set before the plug-in is used, since the tests show different dialogs and outputs under
		// FlowJo and SeqGeq.
		FJApplication.getInstance().setAppName(appName);
		Workspace workspace = new Workspace("Test workspace");
		workspace.getJFrame().setVisible(true);
		sample = new Sample(workspace, "sample.csv", numEvents);
		population = new PopNode("Cells", sample.getSampleNode());
		pluginNode = new ExternalPopNode(plugin.getName(), population);
		query = pluginNode.createQueryElement();
	}

	/**
	 * Plug-in names are TriMap_ID_ plus the run ID, and saved settings are keyed by setting name
	 * plus that ID.
	 */
	static String runID(TriMap plugin) {
		return plugin.getName().substring("TriMap_ID_".length());
	}

	/* The state a confirmed options dialog leaves, restored through the saved element */
	static void confirm(TriMap plugin) {
		// The change reaches the plug-in only because the element is set back after editing.
		SElement element = plugin.getElement();
		element.setBool("runAgain" + runID(plugin), true);
		plugin.setElement(element);
	}

	static File writeCsv(File folder, String name, List<String> lines) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), lines);
		return file;
	}

	static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		// trim removes surrounding spaces, and the -1 limit keeps empty trailing fields, so a row
		// ending in a comma still has its last column.
		for (String line : Files.readAllLines(file.toPath())) rows.add(line.trim().split(",", -1));
		return rows;
	}

	/* Runs the answer on the event thread once a dialog of that title shows */
	static void answer(String title, Consumer<JDialog> answer) {
		answer(title, 1, answer);
	}

	/* The same for that many dialogs of that title, one after the other */
	static void answer(String title, int times, Consumer<JDialog> answer) {
		Thread thread = new Thread(() -> {
			int answered = 0;
			// Polls every 100 ms for at most 300 rounds, about 30 seconds, then stops silently; a
			// dialog that never shows leaves the test to fail on its own checks.
			for (int i = 0; i < 300 && answered < times; i++) {
				for (Window window : Window.getWindows()) {
					if (answered < times && window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
						try {
							// invokeAndWait runs the answer on the event thread and waits for it,
							// and the finally disposes the dialog even if the answer throws, so a
							// modal dialog cannot stay open.
							SwingUtilities.invokeAndWait(() -> {
								try {
									answer.accept((JDialog) window);
								} finally {
									window.dispose();
								}
							});
						} catch (Exception e) {
							// A failure in the answer ends only this background thread, not the
							// test thread.
							throw new IllegalStateException(e);
						}
						answered++;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a thread still polling does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	/* Dismisses that many message dialogs; the list fills with their messages */
	static List<Object> dismissMessages(int times) {
		// Synchronized because the list is filled on the event thread and read on the test thread.
		List<Object> messages = Collections.synchronizedList(new ArrayList<>());
		// Message is the default title JOptionPane gives message dialogs.
		answer("Message", times, dialog -> {
			messages.add(find(dialog, JOptionPane.class, pane -> true).get(0).getMessage());
			press(dialog, "OK");
		});
		return messages;
	}

	static void press(Container dialog, String buttonText) {
		// Clicks the first button with that text; if there is none, get(0) throws
		// IndexOutOfBoundsException.
		find(dialog, AbstractButton.class, b -> buttonText.equals(b.getText())).get(0).doClick();
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			// A matching container is added before its children are searched, giving depth-first
			// order.
			if (type.isInstance(component) && test.test((T) component)) found.add((T) component);
			if (component instanceof Container) found.addAll(find((Container) component, type, test));
		}
		return found;
	}
}
