/*
 * Static helpers for a FlowJo/SeqGeq plugin interface: HTML strings for tooltips and wrapped
 * labels, a clickable link label, GridBag constraints, labeled dropdown and number fields, and
 * parameter lists. The field builders call makeHTMPar for their tooltips and addGBC for their
 * placement in the caller's panel. The nested UniParameterSelector builds a Swing JList under
 * FlowJo or a ParameterSelectionPanel under SeqGeq, and keeps names in one shared parameterNames
 * list. addParameterSelector must run before getParametersFromSelector, because the FlowJo read
 * uses the JList that the add step creates. removePInode opens a contour graph window for two
 * derived axes, then removes a child node whose name contains TriMap_ID.
 */
package logic;

import com.flowjo.lib.parameters.ParameterSelectionPanel;
import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.application.graphwindow.gatewindow.GateWinController;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.core.GraphSpec;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.flowjo.core.nodes.templating.ExternalPopNode;
import com.treestar.flowjo.engine.EngineManager;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.fjml.types.DisplayType;
import com.treestar.lib.gui.GuiFactory;
import com.treestar.lib.gui.HBox;
import com.treestar.lib.gui.numberfields.IntlFormatter;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.gui.numberfields.RangedIntegerTextField;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.xml.SElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class UtilitiesIJT {
	
	/*
	 * TOOL TIP BUILDER FOR VARIOUS SIZES
	 */
	public static final int fixedToolTipW = 300; // CHANGE THIS VARIABLE TO DESIRED WIDTH IN PIXELS
	/**
	 * Use as htmlTooltipPref + text + htmlTooltipSuff: the width attribute makes Swing's HTML
	 * renderer wrap the tooltip at fixedToolTipW (300) pixels.
	 */
	public static final String htmlTooltipPref = "<html><p width=\"" + fixedToolTipW + "\">";
	public static final String htmlTooltipSuff = "</p></html>";

	/*
	 * OS CHECKER
	 */
	public static boolean isWindows() {
        // Only passes on EngineManager's answer; the branch adds no logic of its own.
        if (EngineManager.isWindows()) {
            return true;
        }
        return false;
    }
	
	/*
	 * SEQGEQ CHECKER
	 */
	
	public static boolean isSeqGeq() {
        // The two null checks make this return false, rather than throw, when no application
        // instance or name exists; the match is a case-insensitive substring, so any name
        // containing "SeqGeq" in any case counts.
        if (FJApplication.getInstance() != null &&
        	FJApplication.getInstance().getAppName() != null &&
        	FJApplication.getInstance().getAppName().toLowerCase().contains("seqgeq")){
            return true;
        }
        return false;
    }
	
    /*
     * PARAGRAPH MAKER 
     * WITH WORD WRAP AND ALLIGNMENT
     * 
     * TEXT, WIDTH IN PIXELS, SIZE, AlignmentType, bold == YORN
     */
    public static String makeHTMPar(String t, int w, int s, String a, boolean bold) {
    	// Example: makeHTMPar("Hi", 100, 9, "left", true) yields the html/p prefix with "width:
    	// 100px;", then "<b>Hi</b></p></html>"; t is inserted as is, so any markup inside it is
    	// rendered.
    	String ret = "<html><p style=\"width: " + w + "px;\" style=\"font-size:" + s + "px\" text-align:\"" + a + "\">";
    	if (bold) {
    		ret += "<b>";
    	}
    	ret += t;
    	if (bold) {
    		ret += "</b>";
    	}
    	ret += "</p></html>";
    	return ret;
    }
    
    /*
     * Make Clickable HTML link
     */
    public static FJLabel makeCLink(final String html, FJLabel wrapper) {
    	// Strip for short
    	final String htmlShort = html
    				.replace("https://", "")
    				.replace("http://", "")
    				.replace("mailto:", "");
    	// The label shows the URL without its scheme prefix, while the full html string is kept
    	// for browsing and for the hover anchor.
    	final FJLabel CLink = new FJLabel(htmlShort);
		CLink.setForeground(Color.BLUE.darker());
		CLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			CLink.addMouseListener(new MouseAdapter() {
			    @Override
			    public void mouseClicked(MouseEvent e) {
			        try {
			            // Opens the URI with the system's default handler; a malformed URI or an
			            // I/O failure is only printed, and the click then does nothing else.
			            Desktop.getDesktop().browse(new URI(html));
			        } catch (IOException | URISyntaxException e1) {
			            e1.printStackTrace();
			        }
			    }
				@Override
				public void mouseEntered(MouseEvent e) {
					// Hovering swaps in an anchor so the text looks like a link; mouseExited
					// restores the plain stripped text.
					CLink.setText("<html><a href='" + html + "'>" + htmlShort + "</a></html>");
				}
				@Override
				public void mouseExited(MouseEvent e) {
					CLink.setText(htmlShort);
				}
			});
		return CLink;
    }
    
	/*
	 * PREF OPENER
	 * Opens the URL in Google Chrome via an OS command
	 */
	public static void openInChrome(URL url) {
		// Every non-Windows system takes the macOS branch, which runs "open -a" on the fixed
		// Chrome application path; exec failures are only printed.
		if (!isWindows()) {
			Runtime rt = Runtime.getRuntime();
			// This is for macOS
			String[] cmd = {"/usr/bin/open", "-a", "/Applications/Google Chrome.app", url.toString()};
			try {
				rt.exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else{
			// Windows branch: runs "start chrome" through cmd /c, with the URL wrapped in quotes
			// so it passes as one argument.
			try {
				// THIS IS FOR WINDOWS
				Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "chrome", "\"" + url.toString() + "\""});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * CONSTRAINTS 
	 * GRIDBAG SAFE
	 */
	public static GridBagConstraints addGBC(int currGY, int horizonal, int width, double x, double y, int align) {
		// Example: addGBC(3, 1, 2, 0.3, 0.0, GridBagConstraints.BOTH) places the cell at column 1,
		// row 3, spanning two columns and filling both ways, with horizontal weight 0.3. The last
		// argument sets fill, not anchor.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = horizonal;
		gbc.gridy= currGY; 
		gbc.gridwidth = width; 
		gbc.fill= align;
		gbc.weightx= x;
		gbc.weighty = y;
		
		return gbc;
	}
	
	/*
	 * FLOWJO PARAMETER SELECTOR WRAPPER --> RETURNS THE LAST SELECTED NAME WITHOUT ITS " :: " DESCRIPTION
	 */
	public static String FJParSetter(JList parList, String parVar) {
		// Each selected value overwrites parVar, so the last selection wins, and with no selection
		// the passed-in parVar comes back unchanged. Example: "FSC-A :: Forward" becomes "FSC-A".
		for (Object obj  : parList.getSelectedValuesList()) {
		String parName = "" + obj;
		int parDescIndex = parName.indexOf(" :: ");
			if (parDescIndex > 0) {
				parName = parName.substring(0, parDescIndex);
			}
			parVar=parName;
			
	}return parVar;
	}
	/*
	 * UNIVERSAL MULTIPLE PARAMETER SELECTOR FJ&SeqGeq
	 */
	public static JPanel universalStdParamSelector(SElement el, ListModel model, JList FJParNamList, List<String> parameterNames, int width, int height ) {
		JPanel parPane = null;
		// model must be a DefaultListModel, or the cast throws ClassCastException; names are
		// appended, so a second call adds duplicates.
		for(Object param : parameterNames) {
			((DefaultListModel) model).addElement(param);
		}
		// select multiple parameters
		FJParNamList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The list sits in a scroll pane that is sized to exactly width by height pixels and
		// wrapped in a new panel.
		JScrollPane FJpane = new JScrollPane(FJParNamList);
		// SIZE IN PX
		GuiFactory.setSizes(FJpane, new Dimension(width, height));
		FJpane.setAlignmentX(Component.LEFT_ALIGNMENT);
		parPane = new JPanel();
		parPane.add(FJpane);

		return parPane;
	}
	/*
	 * UniVERSAL SINGLE PARAMETER SELECTOR FJ&SeqGeq
	 */
	public static JPanel universalSingleParamSelector(SElement el, ListModel model, JList FJParNamList,  List<String> parameterNames, int Width ) {
		JPanel parPane = null;
		
		// Same DefaultListModel precondition and append behaviour as the multiple selector, but
		// the height is fixed at 150 pixels.
		for(Object param : parameterNames) {
			((DefaultListModel) model).addElement(param);
		}
		// select a single parameter
		FJParNamList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane FJpane = new JScrollPane(FJParNamList);
		// SIZE IN PX
		GuiFactory.setSizes(FJpane, new Dimension(Width, 150));
		FJpane.setAlignmentX(Component.LEFT_ALIGNMENT);
		parPane = new JPanel();
		parPane.add(FJpane);
		return parPane;
	}
	/*
	 * DROPDOWN BUILDER
	 */
	public static JComboBox<String> fjSeListBox(JPanel home, int curGy, String[] stArrayList, String label, String toolTip, int horizontal) {		
		// Label
		FJLabel fjLabel = new FJLabel(label);
		// Dropdown
		final JComboBox<String> fjSeListBox = new JComboBox<String>(stArrayList);
		// Selects the first entry, so an empty stArrayList makes JComboBox throw
		// IllegalArgumentException here.
		fjSeListBox.setSelectedIndex(0);
		fjSeListBox.setToolTipText(makeHTMPar(toolTip, 100, 9, "left", false));
		// Alignment 
		fjLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// SIZE
		fjLabel.setSize(90, 25);
		GuiFactory.setSizes(fjLabel, new Dimension(100, 25));
		GuiFactory.setSizes(fjSeListBox, new Dimension(400, 25));
		// entangle
		// addGBC takes a fill value, so the west anchor is set on its constraints
		GridBagConstraints gbc = addGBC(curGy, horizontal, 1, 0.3, 0.0, GridBagConstraints.NONE);
		gbc.anchor = GridBagConstraints.WEST;
		home.add(new HBox(fjLabel, fjSeListBox), gbc);
		fjSeListBox.addActionListener(fjSeListBox);

		
		return fjSeListBox;
	}
	
    /*
     * USER INPUT METHOD BY TEXTBOX
     */
	public static RangedIntegerTextField fjIntFieldBox(JPanel home, int curGy, String fieldText, String fieldToolTip, int min, int max) {
		// Labels
		FJLabel FJLabel1 = new FJLabel(fieldText);
		// Fields
		RangedIntegerTextField fjFieldBox = new RangedIntegerTextField(min, max);
		// Tool Tips
		fjFieldBox.setToolTipText(makeHTMPar(fieldToolTip, 200, 9, "left", false));
		// Alignment
		fjFieldBox.setHorizontalAlignment(SwingConstants.RIGHT);
		fjFieldBox.setHorizontalAlignment(SwingConstants.RIGHT);
		FJLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		// SIZE
		FJLabel1.setSize(90, 25);
		GuiFactory.setSizes(FJLabel1, new Dimension(66, 25));
		GuiFactory.setSizes(fjFieldBox, new Dimension(100, 25));
		// entangle
		home.add(new HBox(FJLabel1, fjFieldBox), addGBC(curGy, 1, 2, 0.3, 0.0, GridBagConstraints.BOTH));
		return fjFieldBox;
	}
	/*
	 * DOUBLE INPUT BOX
	 */
	public static RangedDoubleTextField fjDblFieldBox(JPanel home, int curGy, String fieldText, String fieldToolTip, double min, double max, double deFault, int horizontal) {
		// Labels
		FJLabel FJLabel1 = new FJLabel(fieldText);
		// Fields
		RangedDoubleTextField fjFieldBox = new RangedDoubleTextField(min, max, new IntlFormatter(4));
		// The field starts at deFault, within the min to max range that the field enforces.
		fjFieldBox.setValue(deFault);
		// Tool Tips
		fjFieldBox.setToolTipText(makeHTMPar(fieldToolTip, 200, 9, "left", false));
		// Alignment
		fjFieldBox.setHorizontalAlignment(SwingConstants.RIGHT);
		fjFieldBox.setHorizontalAlignment(SwingConstants.RIGHT);
		// SIZE
		GuiFactory.setSizes(FJLabel1, new Dimension(66, 25));
		GuiFactory.setSizes(fjFieldBox, new Dimension(100, 25));
		// entangle
		home.add(new HBox(FJLabel1, fjFieldBox), addGBC(curGy, horizontal, 1, 0.5, 0.0, GridBagConstraints.BOTH));
		return fjFieldBox;
	}
    
	/*
	 * PARAMETER SELECTOR FOR FLOWJO AND SEQGEQ
	 */
    public static class UniParameterSelector {
    	SElement fcmlElement;
    	List<String> parameterNames;
		/**
		 * Stores the caller's list itself, so the clear and refill steps below also change the
		 * caller's list.
		 */
		public UniParameterSelector(SElement fcmlElement, List<String> parameterNames) {
			this.fcmlElement=fcmlElement;
			this.parameterNames = parameterNames;
		}

		public  List<Object> addParameterSelector(List<Object> guiObjects) {
			// Picks the selector by application, using the nested isSeqGeq check below.
			if (isSeqGeq()) {
				return addSeqGeqParameterSelector(guiObjects);
		    } else return addFlowJoParameterSelector(guiObjects);
		}
		/**
		 * Stays null until addFlowJoParameterSelector runs; getParametersFromSelector reads it on
		 * the FlowJo path.
		 */
		JList parameterSelectorFlowJo = null;
		public  List<Object> addFlowJoParameterSelector(List<Object> guiObjects) {
			// add a list of parameters to gui objects and return arrayList
	     	DefaultListModel dlm = new DefaultListModel();
	     		for(int i = 0; i < parameterNames.size(); i++) {
	     			dlm.add(i, parameterNames.get(i));
	     		}
	     	parameterSelectorFlowJo = new JList(dlm);
	     	JScrollPane scrollableList = new JScrollPane(parameterSelectorFlowJo);
	     	// Fills vals with every index 0 to size-1, so all parameters start out selected.
	     	int[] vals = new int[parameterSelectorFlowJo.getModel().getSize()];
	     		for (int i = 0; i < vals.length; i++) {
	     			vals[i] = i;
	     		}	     		
	     	parameterSelectorFlowJo.setSelectedIndices(vals);
	 	    // The scroll pane, not the JList, goes into guiObjects; the same list object is
	 	    // returned.
	 	    guiObjects.add(scrollableList);
	 	    return guiObjects;
		}
		public  List<Object> addSeqGeqParameterSelector(List<Object> guiObjects) {
			// When there is no parameter manager, this returns null instead of guiObjects, so
			// callers must handle a null result.
			ParameterSetMgrInterface mgr =  PluginHelper.getParameterSetMgr(fcmlElement);
	    	if (mgr == null) {
	    		System.out.println("Parameter manager interface is null");
	    		return null;
	    	}
	    	ParameterSelectionPanel pane = new ParameterSelectionPanel(mgr, 
	    		ParameterSelectionPanel.eParameterSelectionMode.WithSetsAndParameters,
	    		true, false, false, true);
	    	Dimension dim = new Dimension(300, 300);
	    	pane.setMaximumSize(dim);
	    	pane.setMinimumSize(dim);
	    	pane.setPreferredSize(dim);
			// add a list of parameters to gui objects and return arrayList
	     	pane.setSelectedParameters(parameterNames);
	     	parameterNames.clear();
	     	guiObjects.add(pane);
	     	return guiObjects;
		}
		
		public List<String> getParametersFromSelector(List<Object> guiObjects) {
			// Clearing first keeps results from piling up across calls; on the FlowJo path,
			// parameterSelectorFlowJo must already exist.
			parameterNames.clear();
			if (isSeqGeq()){
				return getParametersSeqGeq(guiObjects);
			}
			
			parameterSelectorFlowJo.getSelectedValuesList().forEach(params -> {
				if (params.toString().contains(":")) {
					// Cuts the text just before the character that precedes the first colon, then
					// trims it. Example: "FSC-A :: Forward" has its colon at index 6, so
					// substring(0, 5) gives "FSC-A".
					String newParam = params.toString().substring(0, params.toString().indexOf(":")-1).trim();
					parameterNames.add(newParam);
					System.out.println("Z: " + newParam);
				} else {
					System.out.println("P: " + params);
					parameterNames.add(params.toString());
				}
			}
			);
			return parameterNames;
		}
		public List<String> getParametersSeqGeq(List<Object> guiObjects) {
			for (Object object: guiObjects){
				if (object instanceof ParameterSelectionPanel) {
					ParameterSelectionPanel pane = (ParameterSelectionPanel)object;
					// Uses the first ParameterSelectionPanel found and replaces the field with its
					// selection; CellId is then added when missing and SampleID removed. null is
					// returned when no panel is present.
					parameterNames = pane.getParameterSelection();
					if (!parameterNames.contains("CellId")) {
						parameterNames.add("CellId");
					}
					if (parameterNames.contains("SampleID")) {
						parameterNames.remove("SampleID");
					}
					return parameterNames;
				}
			}
			return null;
		}
		
		/*
		 * SEQGEQ CHECKER
		 */
		
		 public static boolean isSeqGeq() {
		        // Same test as the outer isSeqGeq; unqualified calls inside this class resolve to
		        // this copy.
		        if (FJApplication.getInstance() != null &&
		        	FJApplication.getInstance().getAppName() != null &&
		        	FJApplication.getInstance().getAppName().toLowerCase().contains("seqgeq")){
		            return true;
		        }
		        return false;
		    }
		
		/*
		 * Opens a graph window for the derived parameters and removes the generated TriMap_ID node
		 */
		public static void removePInode(String derParNameX, String derParNameY, Sample sample, PopNode selectedNode) {
			try {
				// Blocks the calling thread for a fixed two seconds before reading the node; an
				// interrupt is only printed, and the method continues.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Edits a clone of the node's graph spec for the node's sample, then hands it to the
			// graph window.
			GraphSpec nodeSpec = selectedNode.getGraphSpec().clone(selectedNode.getSample());
            // Under SeqGeq, pivot is turned off and both axis names are set in one call; FlowJo
            // sets each axis separately.
            if (isSeqGeq()) nodeSpec.setPivot(false);
            if(isSeqGeq()) {                       	
                nodeSpec.setAxisNames(derParNameX, derParNameY);                                    			        	            	
            } else {
            	nodeSpec.setXAxisName(derParNameX);
            	nodeSpec.setYAxisName(derParNameY);
            }
            // contour plot with outliers shown
            nodeSpec.setType(DisplayType.Contour);
            nodeSpec.setShowOutliers(true);
            
            // Create GateWinController for showing the graph of the parameters
            GateWinController ctrl = new GateWinController(selectedNode, nodeSpec);
            // The window opens at the workspace frame's screen position, so that frame must be
            // showing on screen.
            Point pter = selectedNode.getWorkspace().getJFrame().getLocationOnScreen();
            ctrl.init(pter);
            // Under SeqGeq, the sample's analytic parameters are exported before the graph is
            // evaluated.
            if (isSeqGeq()) selectedNode.getSample().exportAnalyticParameters();
            ctrl.eval(true);
            ctrl.getFrame().setVisible(true);
            
            // get() throws NoSuchElementException when no child name contains TriMap_ID, and the
            // cast expects that child to be an ExternalPopNode.
            ExternalPopNode pluginNode = (ExternalPopNode)selectedNode.getChildren().stream()
            		.filter(appNode -> appNode.getName().contains("TriMap_ID"))
            		.findFirst()
            		.get();
            selectedNode.removeAnalysisNode(pluginNode);

			
		}
		
	

    }


}
