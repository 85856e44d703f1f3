/*
 * Runs R scripts for the host application, and turns R's cluster and derived-parameter results
 * into per-event CSV files. getRPath finds R in this order: the preference path, then a default
 * location or a search of PATH or Program Files, then a directory chooser; a path found by those
 * fallbacks is saved into the first workspace's preferences. checkRCMDs builds the command from
 * that path and fScriptFile, so executeRBatch(File) must set the script before anything runs.
 * executeCMDs joins the command into one shell string; on Mac and Linux the run's output collects
 * in fScriptOutput, which showConsoleOutputWindow displays. The two generate methods write zero
 * rows for event numbers that have no input row, then pad the output up to numEvents.
 */
package logic;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.engine.EngineManager;
import com.treestar.flowjo.engine.PrefsFEML;
import com.treestar.flowjo.engine.utility.RFlowCalculator;
import com.treestar.lib.file.FJFileRef;
import com.treestar.lib.file.FJFileRefFactory;
import com.treestar.lib.parsing.interpreter.ParseUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.freehep.swing.JDirectoryChooser;

/**
 * Adds R lookup, command execution and CSV post-processing to RFlowCalculator, whose verbose flag
 * the delete methods read.
 */
public class CMLFlowCalculator extends RFlowCalculator{

	/**
	 * Holds the merged stdout and stderr lines of Mac and Linux runs. It is never cleared, so each
	 * run appends to the text of the runs before it.
	 */
	protected String fScriptOutput = "";
	/**
	 * Set by executeRBatch(File). checkRCMDs reads its absolute path to build the command, so it
	 * must be non-null before a batch runs.
	 */
	protected File fScriptFile;
	/**
	 * deleteROutFile and renameROutFile act on this file only when it is non-null and exists.
	 */
	protected File fOutFile;

	public CMLFlowCalculator() {
		super();
	}

	public String getScriptOutput() {
		return fScriptOutput;
	}

	public void executeRBatch(File scriptFile){
		fScriptFile = scriptFile;
		// The command built later uses fScriptFile's absolute path, so the field assignment above
		// is what picks the script.
		executeRBatch(fScriptFile.getName());
	}

	
	/**
	 * Does nothing when showOutput is false. The text is copied when the window opens, so output
	 * gathered afterwards is not shown. Closing the window disposes only this frame.
	 */
	public void showConsoleOutputWindow(boolean showOutput){
		if(showOutput){
			Dimension size = new Dimension(800,600);
			
			final JTextArea textComponent = new JTextArea();
			textComponent.setBackground(Color.black);
			Font font = new Font("Andale Mono", Font.PLAIN, 16);
			textComponent.setFont(font);
			textComponent.setForeground(new Color(97,235,215));		
			textComponent.setSize(size);
			textComponent.setText(fScriptOutput);
			
			JScrollPane scrollPane = new JScrollPane(textComponent);
			
			JFrame frame = new JFrame("Monocle R Output");
			frame.getContentPane().add(scrollPane, BorderLayout.CENTER);

			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			frame.setSize(size);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
			
		}
	
		
	}

	/**
	 * Defaults to true, so syso and syserr print unless setDebug(false) is called.
	 */
	private boolean debug = true;
	/**
	 * Set true if you need to see all debug stuff
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	/**
	 * Only prints when debug is true
	 * @param message
	 */
	private void syso(String message) {
		if(debug)
			System.out.println(message);
	}
	private void syserr(String message) {
		if(debug)
			System.err.println(message);
	}
	/**
	 * Dialog messages shown to the user by the R lookup methods below.
	 */
	private final String ASK_USER_R_PATH = "Could not find R, please install or select bin folder.";
	private final String DEFAULT_R_NOT_FOUND = "R was not found in default location, infering path.";
	private final String DEFAULT_COULD_NOT_EXECUTE = "R was found but could not be executed with current permissions.";
	private final String NO_R_PATH_FOUND = "Did not programmatically find R path.";

	private final String WINDOWS_R_PATH_CANT_EXECUTE_FIND = "R path in preferences can't be found or can't be executed.";
	private final String UNIX_R_PATH_CANT_EXECUTE_FIND = "R path in preferences can't be foudn or can't be executed.";

	
	/**
	 * Fallback locations tried when the preference path does not exist. The Windows value is
	 * relative, so File resolves it against the working directory.
	 */
	private final String UNIX_DEFAULT_RScript_PATH = "/usr/local/bin/r";
	private final String WINDOWS_DEFAULT_RScript_PATH = "r";
	
	private final String INSTALL_R_MESSAGE = "Install R first in order to run plugins.";
	
	/**
	 * When true, checkRPath points at Rscript instead of R and checkRCMDs uses Rscript's argument
	 * form. It must be set before executeRBatch.
	 */
	private boolean RSCRIPT_MODE = false;
	/**
	 * Set to true to get Rscript path equivalents instead of R.
	 */
	protected void runRScriptMode(boolean rScriptMode) {
		RSCRIPT_MODE = rScriptMode;
	}
	private static final String SPACE = " ";
	public static final String UNIX_FILE_SEPARATOR = "/";
	public static final String WINDOWS_FILE_SEPARATOR = "\\";
	
	/**
	 * Windows reads the RExe preference and Mac or Linux reads RPath. If that file exists it is
	 * normalized by checkRPath and returned, and its RPath is saved. Otherwise the user is told,
	 * and the default lookup runs. Returns null when the user cancels, or when the chosen file
	 * cannot be executed.
	 */
	private String getRPath() {
		File path = null;
		if(isWindows()) {
			syso("Entered Windows");
			String rExe = EngineManager.getInstance().getRExe();
			File rExeFile = new File(rExe);
			if(checkRExecutable(rExeFile)) {
				rExeFile = checkRPath(rExeFile);
				if(checkRExecutable(rExeFile)) {
					setRPath(rExeFile);
					return rExeFile.getAbsolutePath();
				}
					
			}
			else {
				JOptionPane.showMessageDialog(null, WINDOWS_R_PATH_CANT_EXECUTE_FIND);
				path = getDefaultRExeWindows();
			}
		}
		else if(isUNIX()) {
			syso("Entered unix");	
			String rPath = EngineManager.getInstance().getRPath();
			syso(rPath);
			File rPathFile = new File(rPath);
			if(checkRExecutable(rPathFile)) {
				syso("Pref R path checks, " + rPathFile.getAbsolutePath());
				rPathFile = checkRPath(rPathFile);
				if(checkRExecutable(rPathFile)) {
					setRPath(rPathFile);
					return rPathFile.getAbsolutePath();
				}					
			}
			else {
				JOptionPane.showMessageDialog(null, UNIX_R_PATH_CANT_EXECUTE_FIND);
				path = getDefaultRPathUnix();
				
			}
		}
		// path is null when the default lookup found nothing, or when the platform is neither
		// Windows nor Mac/Linux.
		if(path == null) {
			path = askRPath();
			if(path == null) {
				JOptionPane.showMessageDialog(null, "No R was selected abort plugin.");
				return null;
			}
			// askRPath only returns files that exist, so this case is a file that exists but
			// cannot be executed. The CRAN page opens, and the check below then returns null.
			if(!(path.exists() && path.canExecute())) {
				JOptionPane.showMessageDialog(null, INSTALL_R_MESSAGE);
				
				try {
					Desktop.getDesktop().browse(new URI("https://cran.r-project.org/"));
				} catch (URISyntaxException | IOException e) {}	
			}
		}
		// Both preferences store the path as chosen, before normalization (for example a bin
		// folder). The next call runs it through checkRPath again.
		if(path.exists() && path.canExecute()) {
			setRExe(path);
			setRPath(path);
			path = checkRPath(path);
			String pathStr = path.getAbsolutePath();
			return pathStr;
		}
		return null;
	}
	/**
	 * Tests existence only, so a file that exists but cannot be executed passes.
	 */
	private boolean checkRExecutable(File rPath) {
		return rPath.exists();
	}
	public static boolean isUNIX() {
		return (EngineManager.isMac() || EngineManager.isLinux()); 
	}
	/**
	 * If the default exists but is not executable, this returns null without searching PATH. PATH
	 * is searched only when the default does not exist.
	 */
	private File getDefaultRPathUnix() {
		File path = new File(UNIX_DEFAULT_RScript_PATH);
		
		if(path.exists()) {
			if(path.canExecute())
				return path;
			else
				JOptionPane.showMessageDialog(null, DEFAULT_COULD_NOT_EXECUTE);
		}
		else {
			JOptionPane.showMessageDialog(null, DEFAULT_R_NOT_FOUND);
			path = inferRPathUNIX();
			if(path!=null) {
				if(path.exists() && path.canExecute())
					return path;
			}
			else
				JOptionPane.showMessageDialog(null, NO_R_PATH_FOUND);
		}	
		return null;
	}

	/**
	 * Returns the first PATH entry, in order, that holds a regular executable file named R. A
	 * missing PATH yields a single empty entry.
	 */
	private File inferRPathUNIX() {
		for(String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			File rPath = new File(dir, "R");
			if(rPath.isFile() && rPath.canExecute())
				return rPath;
		}
		return null;
	}
	private File getDefaultRExeWindows() {
		File path = new File(WINDOWS_DEFAULT_RScript_PATH);
		
		if(path.exists()) {
			if(path.canExecute())
				return path;
			else
				JOptionPane.showMessageDialog(null, DEFAULT_COULD_NOT_EXECUTE);
		}
		else {
			JOptionPane.showMessageDialog(null, DEFAULT_R_NOT_FOUND);
			path = inferRExeWindows();
			if(path!=null) {
				if(path.exists() && path.canExecute())
					return path;
			}
			else
				JOptionPane.showMessageDialog(null, NO_R_PATH_FOUND);
		}
		
		return null;
	}
	/**
	 * Each unset environment variable, or missing R folder, is skipped. The R-* folders are sorted
	 * by reverse lexical name, so R-4.3.1 is tried before R-4.2.0. The first one whose bin folder
	 * holds R.exe wins.
	 */
	private File inferRExeWindows() {
		syso("PFx32 " + System.getenv("ProgramFiles"));
		
		syso("PFx86 " + System.getenv("ProgramFiles(X86)"));
		for(String programFiles : new String[] {System.getenv("ProgramFiles"), System.getenv("ProgramFiles(X86)")}) {
			File[] rVersions = programFiles == null ? null : new File(programFiles, "R").listFiles((dir, name) -> name.startsWith("R-"));
			if(rVersions == null)
				continue;
			// newest version first
			Arrays.sort(rVersions, Collections.reverseOrder());
			for(File rVersion : rVersions) {
				File rExe = new File(rVersion, "bin" + File.separator + "R.exe");
				if(rExe.exists())
					return rExe;
			}
		}
		return null;
	}
	/**
	 * Returns the selected file only when it exists. Cancelling, or choosing a path that does not
	 * exist, yields null. The exe filter only narrows what the chooser lists.
	 */
	private File askRPath() {
		
		JOptionPane.showMessageDialog(null, ASK_USER_R_PATH);
		JDirectoryChooser chooser = new JDirectoryChooser();
		chooser.setName("Set R Path");
		FileFilter filter = new FileNameExtensionFilter("EXE File", "exe");
		chooser.setFileFilter(filter);
		
		int selection = chooser.showDialog(null);
		if(selection == JDirectoryChooser.APPROVE_OPTION) {
			File rBinFile = chooser.getSelectedFile();
			return rBinFile.exists() ? rBinFile : null;// return the file if it exists or null otherwise 
		}
		else
			JOptionPane.showMessageDialog(null, "Did not select an R path, aborting");
		return null;
	}
	/**
	 * Writes to the first open workspace's preferences and saves them, so it assumes at least one
	 * workspace is open.
	 */
	private void setRPath(File rBin) {
		Workspace wsp = (Workspace) FJApplication.getInstance().getWorkspaces().get(0);
        wsp.getPrefs().set(PrefsFEML.Engine.RPath, rBin.getAbsolutePath());
        wsp.getPrefs().savePrefs();
	}
	private void setRExe(File rBin) {
		Workspace wsp = (Workspace) FJApplication.getInstance().getWorkspaces().get(0);
        wsp.getPrefs().set(PrefsFEML.Engine.RExe, rBin.getAbsolutePath());
        wsp.getPrefs().savePrefs();
	}
	/**
	 * Derives the Rscript path from the R exe or R path in the preferences and adds it to cmds.
	 * @param cmds
	 * @return cmds with the Rscript path appended
	 */
	private List<String> inferRScriptPath(List<String> cmds) {
		String rExe = EngineManager.getInstance().getRExe();
		if(!rExe.isEmpty()) {
			if(isWindows()) {
				if(!rExe.endsWith(File.separator))
					rExe = rExe + File.separator + "Rscript.exe";
				else if(rExe.endsWith("r.exe"))
					rExe = rExe.replaceAll("r.exe", "Rscript.exe");
				else if(rExe.endsWith("R.exe"))
					rExe = rExe.replaceAll("R.exe", "Rscript.exe");
				else
					rExe = rExe +"Rscript.exe";
			}
			cmds.add(rExe);
			
			
		}
		else {
			// An empty RPath shows setup instructions. Mac and Linux then fall back to
			// /usr/local/bin/Rscript, while Windows still adds the empty string.
			String rPath = EngineManager.getInstance().getRPath();
			if(rPath.isEmpty()) {
				if(isUNIX()) {
					JOptionPane.showMessageDialog(null, "R path is not set, please set R path in Preferences > Diagnostics. Open Terminal, type in which Rscript, paste this to the R path in preferences. Note: R must be installed from internet.");
					rPath = "/usr/local/bin/Rscript";
				}
				else if(EngineManager.isWindows()) {
					JOptionPane.showMessageDialog(null, "R path is not set, please set R path in Preferences > Diagnostics. Open Command Prompt type in where Rscript, paste this to the R path in preferences. Note: R must be installed from internet.");
				}
			}
			else {
				// For a folder, Rscript or Rscript.exe is appended. For a file, a trailing /R, /r,
				// R.exe or r.exe is swapped for the Rscript form. A path that does not exist is
				// added as given.
				File rBin = new File(rPath.trim());
				if(rBin.exists()) {
					if(rBin.isDirectory()) {
						if(isUNIX()) {
							if(!rPath.endsWith(File.separator))
								rPath = rPath + File.separator;
							rPath = rPath + "Rscript";
						}	
						else if(isWindows()) {
							if(!rPath.endsWith(File.separator))
								rPath = rPath + File.separator;
							rPath = rPath + "Rscript.exe";
						}
					}
					else {
						if(isUNIX()) {
							if(rPath.endsWith("/R"))
								rPath = rPath.replace("/R", "/Rscript");
							else if(rPath.endsWith("/r"))
								rPath = rPath.replace("/r", "/Rscript");
						}
						else if(isWindows()) {
							if(rPath.endsWith("R.exe"))
								rPath = rPath.replace("R.exe", "Rscript.exe");
							else if(rPath.endsWith("r.exe"))
								rPath = rPath.replace("r.exe", "Rscript.exe");
						}
					}
				}
			}
			syso("Rscript redirected from R path: "+rPath);
			cmds.add(rPath);
		}
		return cmds;
	}

	/**
	 * Turns a folder or binary path into an R (or Rscript) binary path. For example, "C:\Program
	 * Files\R\R-4.3.1\bin" becomes "...\bin\R.exe", and "/usr/local/bin" becomes
	 * "/usr/local/bin/R", or ".../Rscript" in Rscript mode. The rewritten file is returned only if
	 * it exists; otherwise the input comes back unchanged.
	 */
	private File checkRPath(File path) {
		String rPath = path.getAbsolutePath();
		syso("Checking R path: " + rPath);
		
		if(isWindows()) {
			if(!endswithRWindows(rPath)) {
				//you are not at the file, cating R.exe to it
				if(!rPath.endsWith(File.separator))
					rPath = rPath + File.separator;
				rPath = rPath + "R.exe";
			}
			if(RSCRIPT_MODE) {
				if(rPath.endsWith("R.exe"))
					rPath = rPath.replaceAll("R.exe", "Rscript.exe");
				else if(rPath.endsWith("r.exe"))
					rPath = rPath.replaceAll("r.exe", "Rscript.exe");
			}
		}
		else if(isUNIX()) {
			
			syso("Checking r path "+rPath);
			if(!endswithRUNIX(rPath)) {
				if(!rPath.endsWith(File.separator))
					rPath = rPath + File.separator;
				rPath = rPath + "R";
			}
			//watch the R or r and add "script"
			if(RSCRIPT_MODE) {
				// A path already ending in Rscript ends in t, so it is left as is.
				// "/usr/local/bin/r" becomes "/usr/local/bin/rscript".
				if(rPath.endsWith("R") || rPath.endsWith("r"))
					rPath = rPath + "script";
			}
		}

		File rPathFile = new File(rPath);
		if(checkRExecutable(rPathFile)) {
			syso("Checking R path modified: " + rPathFile.getAbsolutePath());
			return rPathFile;	
		}
		syso("Checking R path bypass: " + rPathFile.getAbsolutePath());
		return path;
	}
	public static boolean endswithRUNIX(String last) {
		return (last.endsWith("R") || last.endsWith("r") || last.endsWith("Rscript") || last.endsWith("rscript"));
	}
	/**
	 * The path must contain File.separator, or substring(-1) throws. checkRPath passes absolute
	 * paths, which always contain one.
	 */
	public static boolean endswithRWindows(String path) {
		String last = path.substring(path.lastIndexOf(File.separator), path.length());
		return (last.endsWith("R.exe") || last.endsWith("r.exe") || last.endsWith("Rscript.exe") || last.endsWith("rscript.exe"));
	}
	/**
	 * Fixes script paths for cmds we need for Mac or Window
	 * @return List of commands to run in specific OS
	 */
	private List<String> checkRCMDs(){
		List<String> cmds = new ArrayList<String>();
		
		
		String path = getRPath();
		if(path == null)
			return null;
		if(isWindows()) {
			cmds.add(wrapQuotes(path));
		}
		else {
			cmds.add(path);
		}
		
		
		// Rscript takes the script path directly, while R takes "CMD BATCH" and its options
		// before the script, so the pieces must stay in this order.
		if(RSCRIPT_MODE) {
			cmds.add("--vanilla");
			cmds.add(wrapQuotes(fScriptFile.getAbsolutePath()));
		}
		else {

			// These pieces are later joined with spaces into one shell string, so their leading
			// spaces only add blanks that the shell collapses.
			cmds.add(" CMD BATCH");
			cmds.add(" --vanilla");
			if(isWindows())
				cmds.add("--slave");
			cmds.add(wrapQuotes(fScriptFile.getAbsolutePath()));
		}
		
		if(debug) {
			cmds.forEach((cmd) -> syso(cmd));
			syso(" ");
		}
		return cmds;
	}
	/**
	 * The number is turned into text by concatenation, so 2.5 becomes "2.5" before it is wrapped.
	 */
	public static String wrapQuotes(double path) {
		return wrapQuotes(path+"");
	}

	/**
	 * On Windows, only the backslash-separated segments that contain a space are quoted, and the
	 * segments are rejoined with doubled backslashes. For example, C:\Program Files\R\bin\R.exe
	 * becomes C:\\"Program Files"\\R\\bin\\R.exe. On Mac and Linux the whole path is quoted, and
	 * on any other platform it is returned unchanged.
	 */
	public static String wrapQuotes(String path) {
		if(isWindows()){
			String cleanPath = "";
			String[] paths = path.split("\\\\");

			for(int i = 0; i < paths.length; i++) {
				String split = paths[i];

				if(split.contains(" "))
					cleanPath += "\"" +split+"\"";
				else
					cleanPath += split;
				if(i < paths.length - 1)
					cleanPath += "\\\\";
			}
			return cleanPath;
		}
		else if(isUNIX()){
			return "\"" +path+"\"";
		}
		return path;
	}
	/**
	 * Converts windows backslashes into forward slashes.
	 * @param path
	 * @return
	 */
	public static String windowsRPathCleanIn(String path) {
		if(isWindows())
			path = path.replace("\\", "/");
		return path;
	}
	/**
	 * Replaces the file separator with escaped windows backslashes.
	 * @param path
	 * @return
	 */
	public static String windowsRPathCleanOut(String path) {
		if(isWindows()){
			path = path.replace(File.separator, "\\\\");
		}
		return path;
	}
	public static boolean isWindows() {
		return EngineManager.isWindows() || EngineManager.isWindows7();
	}
	/**
	 * The name argument does not choose the script; fScriptFile does. The run's result is only
	 * logged.
	 */
	protected void executeRBatch(String name) {
		List<String> cmds = checkRCMDs();
		if(cmds == null)
			return;

		boolean success = executeCMDs(cmds);
		syso("Back in SeqGeq: " + success);
	}
	protected void executeScriptBatch(File outputFolder, File scriptFile) throws IOException {
		syso("Start executing script");

		try {
			// Runs the script with bash. Its output, errors included, is read for logging while it
			// runs, then the script is waited for; a failure is thrown on to the caller.
			Process process = new ProcessBuilder("/bin/bash", scriptFile.getAbsolutePath()).redirectErrorStream(true).start();		       

			//Get the output of the script being executed
			StringBuffer output = new StringBuffer();
			// All output is read before waitFor, so the child cannot stall on a full pipe buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";         
			while ((line = reader.readLine())!= null) {
				output.append(line).append("\n");
			}         
			process.waitFor();
			syso("### "+output);

		}
		catch(IOException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * If the platform is neither Mac/Linux nor Windows, no command runs.
	 */
	private boolean executeCMDs(List<String> arguments) {
		boolean success = false;
		if (isUNIX()) 
		{
			success = executeCMDsUNIX(arguments);
		}
		else if (isWindows()) 
		{
			success = executeCMDsWindows(arguments);
		}

		return true;
	}
	/**
	 * Windows process run
	 * @param arguments
	 * @return
	 */
	private boolean executeCMDsWindows(List<String> arguments) {
		System.out.println("Startup execute in Windows");

		String allArgs = "";		
		allArgs = arguments.stream().map(cmd2 -> cmd2 + " ").reduce(allArgs, String::concat);
		// cmd /C runs the joined string through the Windows command interpreter, then exits.
		String cmd[] = new String[] { "cmd", "/C", allArgs };
		for (String cmd1 : cmd) {
			syso(cmd1 + " ");
		}

		FileOutputStream fos = null;
		// Opening the stream creates or empties "<script path>.out.txt". The stream is flushed and
		// closed after the process ends.
		final File outFiletmp = new File(fScriptFile+".out.txt");
		try
		{
			fos = new FileOutputStream(outFiletmp);
		}catch(FileNotFoundException ex) { syso("Exception, file not found"); }


		Process	proc = null;
		try
		{
			// stderr is merged into stdout and both are discarded, so the child cannot block on a
			// full pipe.
			proc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}catch(IOException ex) { syso("Exception, could not execute cmds"); }

		if(proc != null)
		{

			ExecutorService executor = Executors.newSingleThreadExecutor();
			final boolean exitVal = false;
			try
			{
				proc.waitFor();
				executor.shutdown();
			}catch(InterruptedException ex) { syso("Exception, interrupted during commands");}

			System.out.println("Exit from script: " + exitVal);
			if(fos != null)
			{
				try
				{
					fos.flush();
				}catch(java.io.IOException ex) { syso("Exception, interrupted could not flush fos"); }
				try { 
					fos.close(); 
				}catch(java.io.IOException ex) { syso("Exception, interrupted could not cloes fos"); }
			}
		}
		syso("End Executing script in Windows");
		return false;
	}
	
	/**
	 * Mac and Linux process run
	 * @param arguments
	 * @return
	 */
	private boolean executeCMDsUNIX(List<String> arguments) {
		System.out.println("Startup execute in Mac");
		BufferedReader br = null;
		try {
			
			String allArgs = "";		
			allArgs = arguments.stream().map(cmd2 -> cmd2 + " ").reduce(allArgs, String::concat);

			// For example, [/usr/local/bin/R, " CMD BATCH", " --vanilla", "\"/tmp/a.R\""] becomes:
			// /usr/local/bin/R  CMD BATCH  --vanilla "/tmp/a.R" with a trailing space.
			String cmd[] = new String[]{"/bin/sh","-c",allArgs};
			
			

			for (String cmd1 : cmd) {
				syso(cmd1 + " ");
			}
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader inStreamReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String outLine;
			while((outLine = inStreamReader.readLine()) != null) {
				syso(outLine);
				fScriptOutput += outLine + "\n";
			}
			try {
				process.waitFor();
			}catch (InterruptedException e) {
			}
		}
		catch (IOException e) {
			syso("Exception when executing Executable");
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}

		if (debug) 
			System.out.println("End Executing script");
		
		return false;
	}
	/**
	 * The message is printed only when the delete succeeds, verbose is set and debug is on.
	 */
	public void deleteScriptFile() {
		if(fScriptFile != null && fScriptFile.exists()) {
			if(fScriptFile.delete() && this.verbose)
				syso("Deleted " + fScriptFile.getAbsolutePath());
		}
	}
	public void deleteROutFile() {
		if(fOutFile != null && fOutFile.exists()) {
			if(fOutFile.delete() && this.verbose)
				syso("Deleted " + fOutFile.getAbsolutePath());
		}
	}
	public File renameROutFile() {
		if(fOutFile != null && fOutFile.exists()) {
			String fileName = fOutFile.getAbsolutePath();
			// Only the .Rout extension changes to .txt. Returns null when there is no output file.
			fileName = fileName.replaceAll("\\.Rout$", ".txt");
			File newFile = new File(fileName);
			fOutFile.renameTo(newFile);
			fOutFile = newFile;
			return fOutFile;
		}
		else
			return null; 
	}
	
	/**
	 * Reads the cluster file and the event-number file line by line in step, skipping each file's
	 * first line. For every event before the current row's event number it writes noClust (0),
	 * then it writes clusterNum*100. Event numbers are taken as 1-based and ascending. For
	 * example, with numEvents=5 and rows (cluster 2, event 2) and (cluster 1, event 4), the lines
	 * are 0,200,0,100,0. Returns null if either input file is missing.
	 */
	public FJFileRef generateFinalCsvFile(final FJFileRef clusterNumFileRef, final FJFileRef origEventNumFileRef, int numEvents, String popName, String outputFolder, boolean isMultiColumn) throws IOException
	{
		File clusterNumFile = clusterNumFileRef.getLocalFile();
		File origEventNumFile = origEventNumFileRef.getLocalFile();
		if (clusterNumFile.exists() && origEventNumFile.exists()) {
			int noClust = 0;
			final File outFile = new File(outputFolder, popName + ".EPA.csv");
			
			try (Writer output = new BufferedWriter(new FileWriter(outFile));
					BufferedReader clusterNumFileReader = new BufferedReader(new FileReader(clusterNumFile));
					BufferedReader origEventNumFileReader = new BufferedReader(new FileReader(origEventNumFile));) {

				String clusterVal = clusterNumFileReader.readLine();
				String origEventNumVal = origEventNumFileReader.readLine();
				int colCt = 0;
				int columnIndex = 0;
				// find the event number column in the header when there are multiple columns
				if (isMultiColumn) {
					final StringTokenizer tokenizer = new StringTokenizer(origEventNumVal, ",");
					while (tokenizer.hasMoreTokens()) {
						final String token = tokenizer.nextToken();
						if (token.contains("EventNumberDP"))
							break;
						else
							colCt++;
					}
					columnIndex = colCt;
				}
				

				int ct = 0;
				while ((clusterVal = clusterNumFileReader.readLine()) != null) {
					// The event file needs a line for each cluster line; in multi-column mode a
					// null line would fail in StringTokenizer.
					origEventNumVal = origEventNumFileReader.readLine();
					if (isMultiColumn) {
						colCt = 0;
						final StringTokenizer tokenizer = new StringTokenizer(origEventNumVal, ",");
						while (tokenizer.hasMoreTokens()) {
							final String token = tokenizer.nextToken();
							if (colCt == columnIndex){
								origEventNumVal = token;
								break;
							}
							else
								colCt++;
						}
					}
					
					// The casts truncate, so 3.9 becomes event or cluster 3.
					final int clusterNum = (int) ParseUtil.getDouble(clusterVal);
					final int origEventNum = (int) ParseUtil.getDouble(origEventNumVal);
					// An event number not greater than ct writes no padding, and its row goes
					// straight after the previous row.
					for (; ct < (origEventNum - 1); ct++) {
						output.write(Integer.toString(noClust));
						output.write("\n");
					}
					output.write(Integer.toString(clusterNum * 100));
					output.write("\n");
					ct++;
				}
				for (; ct < numEvents; ct++) {
					output.write(Integer.toString(noClust));
					output.write("\n");
				}

				clusterNumFileReader.close();
				origEventNumFileReader.close();
			}
			FJFileRef fjFileRef = null;
			try {
				// The inputs are deleted only after the file reference is made. If make throws,
				// they are kept and null is returned. In multi-column mode the event-number file
				// is always kept.
				fjFileRef = FJFileRefFactory.make(outFile.getAbsolutePath());
				if (outFile.exists()) {
					clusterNumFile.delete();
					if (isMultiColumn == false)
						origEventNumFile.delete();
				}
			} catch (IOException e) {
			}
			return fjFileRef;
		}
		return null;
	}

	/**
	 * Defaults to true, so the header line is written unless the setter turns it off.
	 */
	private boolean fWriteHeaderForDerivedParameterCSVFile = true;
	
	public void setWriteHeaderForDerivedParameterCSVFile(boolean b) {
		fWriteHeaderForDerivedParameterCSVFile = b;
	}
	
	/**
	 * Keeps only the columns after the EventNumberDP column, and inserts zero rows for missing
	 * event numbers. For example, header "a,EventNumberDP,x,y" gives header "x,y" and the zero row
	 * "0,0". Without that column, eventNum stays 0, so every row is copied in order with no gap
	 * rows, followed by padding. Returns null if the input does not exist.
	 */
	public FJFileRef generateDerivedParameterCSVFile(final FJFileRef inputCSVFileRef, int numEvents, String popName, String outputFolder) throws IOException
	{
		File inputCSVFile = inputCSVFileRef.getLocalFile();
		if (! inputCSVFile.exists()) {
			return null;
		}
		try (BufferedReader inputCSVFileReader = new BufferedReader(new FileReader(inputCSVFile));) {

			String csvLine = inputCSVFileReader.readLine();
			int eventNumColumnIndex = -1;
			int colCt = 0;
			String headerLine = "";
			String noEventLine = "";
			
			// read header line, look for event number column and assemble new header
			if (csvLine == null)
				csvLine = "";
			StringTokenizer tokenizer = new StringTokenizer(csvLine, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.contains("EventNumberDP")){
					eventNumColumnIndex = colCt;
				}
				else {
					// Columns before the event column are left out of both the new header and the
					// zero row.
					if (eventNumColumnIndex >= 0) {
						headerLine += (token + ",");
						noEventLine += "0,";
					}
				}
				colCt++;
			}
			// remove trailing comma
			if (headerLine.endsWith(","))
				headerLine = headerLine.substring(0, headerLine.length()-1);
			headerLine += "\n";
			// remove trailing comma
			if (noEventLine.endsWith(","))
				noEventLine = noEventLine.substring(0, noEventLine.length()-1);
			noEventLine += "\n";
			
			File outFile = new File(outputFolder, popName + ".EPA.csv");
			Writer output = new BufferedWriter(new FileWriter(outFile));
			
			if (fWriteHeaderForDerivedParameterCSVFile) {
				output.write(headerLine);
			}
			int ct = 0;
			int eventNum = 0;
			// colCt here is still the header's column count. With exactly two columns each line
			// holds a single value with no separator. Otherwise every value is followed by a
			// comma and the trailing one is removed, so row "3,1,2" under a three-column header
			// writes "1,2".
			String separator = (colCt == 2) ? "" : ",";
			while ((csvLine = inputCSVFileReader.readLine()) != null) {
				tokenizer = new StringTokenizer(csvLine, ",");
				colCt = 0;
				String line = "";
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (colCt == eventNumColumnIndex) {
						eventNum = (int)ParseUtil.getDouble(token);
					}
					else if (colCt > eventNumColumnIndex) {
						line += token + separator;
					}
					colCt++;
				}
				// remove trailing comma
				if (line.endsWith(",")) line = line.substring(0, line.length()-1);
				// A negative event number stops reading; the padding loop below still fills up to
				// numEvents.
				if (eventNum < 0)
					break;
				// The padding is capped at numEvents. For example, with numEvents=4 and events 1
				// and 3, the output is row 1, a zero row, row 3, then one final zero row.
				for (; ct < (eventNum - 1) && ct < numEvents ; ct++) {
					output.write(noEventLine);
				}
				output.write(line);
				output.write("\n");
				ct++;
			}
			for (; ct < numEvents; ct++) {
				output.write(noEventLine);
			}
			output.close();
			FJFileRef fjFileRef = null;
			try {
				// If the reference cannot be made, null is returned and the written file is kept.
				fjFileRef = FJFileRefFactory.make(outFile.getAbsolutePath());
			} catch (IOException e) {
			}
			return fjFileRef;
		}
	}
}
