package logic;

import java.io.File;
import javax.swing.plaf.basic.BasicFileChooserUI;

/*
 * DIRECTORY CHOOSER SHOWN INSIDE AN OPTION PANE, WHICH HAS THE OK AND CANCEL BUTTONS
 */
public class JFileChooser extends javax.swing.JFileChooser {

	public JFileChooser() {
		setFileSelectionMode(DIRECTORIES_ONLY);
		setControlButtonsAreShown(false);
	}

	/*
	 * The directory typed into the name field, else the one chosen, else the current directory
	 */
	public File getSelection() {
		String typed = getUI() instanceof BasicFileChooserUI ? ((BasicFileChooserUI) getUI()).getFileName() : null;
		if (typed != null && !typed.isEmpty()) {
			File file = new File(typed).isAbsolute() ? new File(typed) : new File(getCurrentDirectory(), typed);
			if (file.isDirectory()) return file;
		}
		return getSelectedFile() != null ? getSelectedFile() : getCurrentDirectory();
	}
}
