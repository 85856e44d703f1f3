package logic;

import java.io.File;

/*
 * DIRECTORY CHOOSER SHOWN INSIDE AN OPTION PANE, WHICH HAS THE OK AND CANCEL BUTTONS
 */
public class JFileChooser extends javax.swing.JFileChooser {

	public JFileChooser() {
		setFileSelectionMode(DIRECTORIES_ONLY);
		setControlButtonsAreShown(false);
	}

	/*
	 * The directory chosen, or the current directory when none is picked
	 */
	public File getSelection() {
		return getSelectedFile() != null ? getSelectedFile() : getCurrentDirectory();
	}
}
