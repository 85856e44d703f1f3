/*
 * Runs the TriMap dimensionality-reduction executable as a population plugin and turns its output
 * into new parameters for the host application. The host persists settings through getElement and
 * setElement, collects them with promptForOptions, and runs the embedding with invokeAlgorithm. In
 * that run, the exported CSV has its cell IDs swapped for interim IDs, a bundled script is copied
 * out of the jar and run with command-line arguments, and the original IDs are written back into
 * the results. SeqGeq receives the results CSV directly; for other hosts the results are aligned
 * to event numbers and registered as a cluster parameter. The runAgain, runFinish and invFlag
 * flags gate reruns, and the static runID suffixes every saved key.
 */
package logic;

import au.com.bytecode.opencsv.CSVWriter;

import com.flowjo.lib.parameters.ParameterSelectionPanel;
import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.PopulationPluginInterface;
import com.treestar.lib.data.StringUtil;
import com.treestar.lib.file.FJFileRef;
import com.treestar.lib.file.FJFileRefFactory;
import com.treestar.lib.gui.GuiFactory;
import com.treestar.lib.gui.HBox;
import com.treestar.lib.gui.numberfields.RangedIntegerTextField;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.gui.panels.FJPanel;
import com.treestar.lib.gui.swing.FJComboBox;
import com.treestar.lib.parsing.interpreter.CSVReader;
import com.treestar.lib.parsing.interpreter.ParseUtil;
import com.treestar.lib.xml.SElement;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Most settings are instance fields persisted through getElement and setElement, but runID,
 * invFlag, gIcon, selementer and sampleElement are static and so shared by every TriMap instance
 * in the same JVM.
 */
public class TriMap implements PopulationPluginInterface {
    
    private static final String gVersion = "0.2";
    private static Icon gIcon = null;
    private String pluginName = " ";
    private final String plugin_Icon = "/images/TriMap.png";
    private String hiResSplat = "images/TriMap_HiRes.png";   
    /**
     * Shared run identifier: getName replaces it with Utilities_MVP.getSaltString(4) on the first
     * name request, and every suffixed key in the saved element ends with it; the element also
     * carries it under runID, so setElement reads the keys back under the ID they were saved with.
     */
    private static String runID = "1";    
    private final static boolean executable = false;                    
    /**
     * Parameters chosen for the embedding; returned by getParameters, saved as Parameters/P
     * children, and replaced by the dialog's selection on OK.
     */
    private List<String> parameterNames = new ArrayList<>();  
    /**
     * The resource and file name without an extension are used on UNIX, and the .exe pair on other
     * systems; see getTriMapScriptDriver.
     */
    private final static String trimapExe = "TriMap_Script";
    private final static String trimapScript = "TriMap_Script.exe";
    private final static String trimapScriptLocation = "/scripts/TriMap_Script.exe";
    private final static String trimapExeLocation = "/scripts/TriMap_Script";
    private String citationLink  ="https://arxiv.org/pdf/1910.00204.pdf";
    
    /*plugin specific*/
    private String selectedOutputFilePath = null;
    /**
     * Of the tuning values, only distance, n_inliers and n_outliers reach the script's arguments;
     * the others are only saved and restored with the element.
     */
    private String distance = "Euclidean";
    private String deMethod = "negbinom";
    /**
     * Absolute paths set during invokeAlgorithm: dataFile ends up pointing at the rewritten copy
     * that carries interim cell IDs, and outputFile at the results CSV the script writes; both go
     * on the command line.
     */
    private String dataFile = " ";  
    private String outputFile = " ";  
    private String random_state = "np.random.RandomState(1234)";  
    private boolean angular = false;
    private double min_dist = 0.5;
    private boolean verbose = false;
    private boolean debug = true;
    /**
     * runAgain is set only when a dialog is confirmed and cleared after a successful run, while
     * runFinish is set after a successful run. invokeAlgorithm proceeds only with runAgain true
     * and runFinish false, and the dialogs return false without showing when runFinish is set and
     * runAgain is not.
     */
    private boolean runAgain = false;
    private boolean runQC = false;
    private boolean runCellQC = false;
    private boolean runGeneQC = false;  
    private boolean normalizeData = true;
    private boolean saveRdaObject = false;
    private boolean librarySizeFilter = false;
    private boolean runFinish = false;
    /**
     * Guards getName so the runID is drawn only once per instance; it is also saved with the
     * element.
     */
    private boolean nameSet = false;
    private boolean showOutput = false;
    private boolean SG_PLOT_VIOLIN_HEATMAP = false;
    private double meanExpressionFilter = 1.0;
    private double numCellsExpressionFilter = 10;
    private double qValThreshold = 0.05;
    private int trimap_perplexity = 50;
    private int levelsFound = 0; 
    private int local_connectivity = 1; 
    private int n_inliers = 10; 
    private int n_outliers = 5; 
    private int n_random = 5; 
    private int weight_adj  = 1000;
    
    private final static String space = " ";
    private static SElement selementer;
    /**
     * Set after a successful run and consumed by the next getElement, which clears it and
     * schedules removePInode for the TriMap_X and TriMap_Y parameters; saved under the unsuffixed
     * invokeFlag key.
     */
    private static boolean invFlag = false;            
    public static ExternalAlgorithmResults exRes = new ExternalAlgorithmResults();
    /**
     * Element of the sample, captured after a run and attached to each element getElement builds,
     * before FJPluginHelper.getSample is called on that element.
     */
    private static SElement sampleElement;
    /**
     * Population node the run applied to: the query element's parent population node, or the
     * sample's own node when there is none. The node-removal task reads it.
     */
    public PopNode theNode;    
    public static final int fixedLabelH = 25, 
            fixedFieldW = 60, fixedLabelW2 = 90, fixedLabelW = 65, 
            fixedToolTipW = 300, labelW = 400, labelH = 25, parSelPaneW = 400,
            parSelPaneH = 300, fixedComboH = 25, fixedComboW = 120, 
            fixedFieldH = 25;
    
    
    @Override
    public String getName(){
        // The first call draws a new runID and fixes the name as TriMap_ID_ plus that ID; later
        // calls return the stored name. Because runID is static, the first getName call on another
        // instance changes the suffix this instance's keys use.
        if(!nameSet){   
            runID = Utilities_MVP.getSaltString(4);
            pluginName = "TriMap_ID_" + runID;                        
            nameSet = true;            
            if(debug) System.out.println("Set plugin name SET to: " + pluginName);
            return pluginName;
        }
        return pluginName;        
    }

    @Override
    public String getVersion() {
        return gVersion;
    }


    @Override
    public Icon getIcon() {
        // The icon is cached in a static field after the first successful lookup; while the
        // resource is missing the method returns null, and the next call tries the lookup again.
        if (gIcon == null) {
            URL url = getClass().getResource(plugin_Icon);
            if (url == null) {
                if(debug) System.out.println("Could not find icon in jar");
                return null;
            }
            if(debug) System.out.println("Set icon " + url.getPath());
            gIcon = new ImageIcon(url);
        }
        return gIcon;
    }

    
    @Override
    public List<String> getParameters() {                
        return parameterNames;
    }


    @Override
    public ExportFileTypes useExportFileType() {
        // Asks for CSV channel-value export; generateDerivedParameterCSVFile rejects a .fcs sample
        // file, so the merge path depends on this choice.
        return ExportFileTypes.CSV_CHANNEL;        
    }


    @Override
    public SElement getElement() {
                
        // Builds the persisted element: selected parameters as Parameters/P children in list
        // order, then each setting under its name joined to runID, e.g. n_inliers with runID AB12
        // is stored under n_inliersAB12. setElement reads the same keys, so renaming a key on one
        // side only loses that value.
        SElement result = new SElement(getName());
        if (!parameterNames.isEmpty()) {
            SElement elem = new SElement("Parameters");
            result.addContent(elem);
            parameterNames.stream().map(pName -> {
                SElement e1 = new SElement("P");
                e1.setString("name", pName);
                return e1;
            }).forEachOrdered(e1 -> {
                elem.addContent(e1);
            });
        }                
        
        /*Plugin Specific*/       
        result.setString("runID", runID);
        result.setString("outputFile"+runID, outputFile);
        result.setBool("debug"+runID, debug);
        result.setString("distance"+runID, distance);
        result.setString("dataFile"+runID, dataFile);
        result.setInt("n_inliers"+runID, n_inliers); 
        result.setInt("n_outliers"+runID,  n_outliers); 
        result.setInt("n_random"+runID, n_random); 
        result.setInt("weight_adj"+runID,  weight_adj);         
        result.setString("random_state"+runID,  random_state);
        result.setBool("angular"+runID, angular);
        result.setDouble("min_dist"+runID, min_dist);
        result.setInt("local_connectivity"+runID, local_connectivity);
        result.setBool("verbose"+runID, verbose);
        result.setBool("SG_PLOT_VIOLIN_HEATMAP"+runID, SG_PLOT_VIOLIN_HEATMAP);
        result.setBool("showOutput"+runID, showOutput);
        result.setBool("runAgain"+runID, runAgain);
        result.setBool("runFinish"+runID, runFinish);
        result.setBool("nameSet"+runID, nameSet);
        result.setString("pluginName"+runID, pluginName);
        result.setBool("runQC"+runID, runQC);
        result.setBool("runCellQC"+runID, runCellQC);
        result.setBool("runGeneQC"+runID, runGeneQC);
        result.setBool("normalizeData"+runID, normalizeData);
        result.setBool("saveRdaObject"+runID, saveRdaObject);
        result.setBool("librarySizeFilter"+runID, librarySizeFilter);
        // trimap_perplexity is stored under the tSNE_Perplexity key, and setElement reads it back
        // from that same key.
        result.setInt("tSNE_Perplexity"+runID, trimap_perplexity);  
        result.setInt("levelsFound"+runID, levelsFound);  
        result.setString("deMethod"+runID, deMethod); 
        result.setDouble("meanExpressionFilter"+runID, meanExpressionFilter);
        result.setDouble("numCellsExpressionFilter"+runID, numCellsExpressionFilter);
        result.setDouble("qValThreshold"+runID, qValThreshold);               
        result.addContent(selementer);  
        // invokeFlag has no runID suffix, so it is found whatever runID is current when the
        // element is read back.
        result.setBool("invokeFlag", invFlag);
        result.addContent(sampleElement);
        if(selectedOutputFilePath != null)result.setString("selectedOutputFile"+runID, selectedOutputFilePath);        
        
        // Runs once after each successful invokeAlgorithm; the flag is cleared before submission,
        // so later calls skip removal. The work goes to a single-thread pool so getElement returns
        // without waiting. The sample is captured now, while theNode is read when the task
        // actually runs.
        if(invFlag){
            ExecutorService threadPool = Executors.newFixedThreadPool(1);
            // The sample is looked up from the element just built, which already carries
            // sampleElement as a child.
            Sample sample = FJPluginHelper.getSample(result);            
            invFlag = false;            
            // Remove the TriMap parameter nodes on a separate thread
            try {
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() { 
                        UtilitiesIJT.UniParameterSelector.removePInode("TriMap_X_"+runID, "TriMap_Y_"+runID, sample, theNode);
                    }
                });
            } catch(Exception ex) {
                             
                System.out.println(ex);
            }
            threadPool.shutdown();
        }        
        return result;
    }


    @Override
    public void setElement(SElement element) {
        // Restores what getElement wrote. runID is taken from the element when it has that key,
        // otherwise the current static runID is kept. Every suffixed key below is read with it, so
        // it must be resolved first.
        runID = element.getString("runID", runID);
        nameSet = element.getBool("nameSet"+runID, nameSet);
        pluginName = element.getString("pluginName"+runID, pluginName);
        debug = element.getBool("debug"+runID, debug);
        SElement params = element.getChild("Parameters");
        // An element without a Parameters child leaves the current list untouched; with one, the
        // list is rebuilt in the children's order.
        if (params != null) {
            parameterNames.clear();
            params.getChildren().forEach(elem -> {
                parameterNames.add(elem.getString("name"));
            });            
        }               
        
        /*Plugin Specific*/       
        outputFile = element.getString("outputFile"+runID, outputFile);
        distance = element.getString("distance"+runID, distance);
        dataFile = element.getString("dataFile"+runID, dataFile);
        n_inliers = element.getInt("n_inliers"+runID, n_inliers); 
        n_outliers = element.getInt("n_outliers"+runID, n_outliers); 
        n_random = element.getInt("n_random"+runID, n_random); 
        weight_adj = element.getInt("weight_adj"+runID, weight_adj); 
        random_state = element.getString("random_state"+runID, random_state);
        angular = element.getBool("angular"+runID, angular);
        min_dist = element.getDouble("min_dist"+runID, min_dist);
        local_connectivity = element.getInt("local_connectivity"+runID, local_connectivity);
        verbose = element.getBool("verbose"+runID, verbose);
        // This key and several below are read with no fallback argument, so a missing key yields
        // SElement's own default rather than keeping the current field value.
        SG_PLOT_VIOLIN_HEATMAP = element.getBool("SG_PLOT_VIOLIN_HEATMAP"+runID);
        selectedOutputFilePath = element.getString("selectedOutputFile"+runID, selectedOutputFilePath);
        deMethod = element.getString("deMethod"+runID, deMethod); 
        showOutput = element.getBool("showOutput"+runID);
        runAgain = element.getBool("runAgain"+runID); 
        runFinish = element.getBool("runFinish"+runID);
        runQC = element.getBool("runQC"+runID);  
        runCellQC = element.getBool("runCellQC"+runID);  
        runGeneQC = element.getBool("runGeneQC"+runID);   
        normalizeData = element.getBool("normalizeData"+runID); 
        saveRdaObject = element.getBool("saveRdaObject"+runID); 
        librarySizeFilter = element.getBool("librarySizeFilter"+runID);     
        trimap_perplexity = element.getInt("tSNE_Perplexity"+runID);  
        levelsFound = element.getInt("levelsFound"+runID); 
        meanExpressionFilter = element.getDouble("meanExpressionFilter"+runID, meanExpressionFilter);
        numCellsExpressionFilter = element.getDouble("numCellsExpressionFilter"+runID, numCellsExpressionFilter);
        qValThreshold = element.getDouble("qValThreshold"+runID, qValThreshold);
        // These three are static and unsuffixed, so reading one element overwrites state shared by
        // every instance.
        invFlag = element.getBool("invokeFlag");
        selementer = element.getChild("selementer");  
        sampleElement = element.getChild("Sample");
    }

    @Override
    public boolean promptForOptions(SElement fcmlQueryElement, List<String> pNames) {                           
            // Chooses the dialog by host application: under SeqGeq a parameter-set panel,
            // elsewhere the UniParameterSelector list.
            if(isSeqGeq()){               
                return promptForOptionsSeqGeq(fcmlQueryElement, pNames);
            }else{                
                return promptForOptionsFlowJo(fcmlQueryElement, pNames);
            }            
        }
        
   
    public boolean promptForOptionsFlowJo(SElement fcmlQueryElement, List<String> pNames) {
        // A finished run that has not been re-requested shows no dialog and returns false.
        if(!runAgain && runFinish){
            if(debug)System.out.println("Run again false and run finshed, true, show gene values.");
            return false;
        }
        
        // The host's list becomes the working list; the selector is seeded from it, and on OK the
        // list is replaced by the selector's result.
        parameterNames = pNames;
        List<Object> guiObjects = new ArrayList<>();
        
        FJLabel explainTextFJLabel = new FJLabel();
        String textToDisplay = "<html><body>";
        textToDisplay += "<h2>"+"<center>" + "TriMap Plugin" + "<center>" + "</h2>";
        textToDisplay += "<br/>&nbsp;"+ "- Select Parameters for Embedding";
        textToDisplay += "<br/>&nbsp;"+ "- Adjust Settings for TriMap Fine-tuning";       
        textToDisplay += "<br/>&nbsp; ";
        textToDisplay += "</body></html>";
        explainTextFJLabel.setText(textToDisplay);
        guiObjects.add(explainTextFJLabel);
        
        UtilitiesIJT.UniParameterSelector selector = new UtilitiesIJT.UniParameterSelector(fcmlQueryElement, parameterNames);
        guiObjects = selector.addParameterSelector(guiObjects);  
        
        /* TriMap Settings */        
        String[] distFunctions = {"euclidean", "manhattan", "angular", "hamming"}; 
        FJComboBox distanceMetricComboBox = new FJComboBox(distFunctions);
        
        /*Distance Metric ComboBox*/
        JLabel spaceLabel = new JLabel(UtilitiesIJT.makeHTMPar("<br/>&nbsp;", 2, 9, "left", false));
        guiObjects.add(spaceLabel); 
        JLabel distFnLable = new JLabel(UtilitiesIJT.makeHTMPar("Distance Function:", 2, 8, "right", false)); 
        distFnLable.setHorizontalAlignment(SwingConstants.RIGHT);   
        
        FJPanel distanceMetricPanel = new FJPanel();
        distanceMetricComboBox.setName("DistanceMetricComboBox");       
        distanceMetricComboBox.setToolTipText("Metric to calculate distances");        
        HBox hboxParameterCB1 = new HBox(Box.createHorizontalGlue(), distanceMetricComboBox, Box.createHorizontalGlue());
        distanceMetricPanel.add(hboxParameterCB1);         
        
        HBox hboxPanels = new HBox(Box.createHorizontalGlue(), distanceMetricPanel, Box.createHorizontalGlue());
        
        HBox hHbox = new HBox(Box.createHorizontalGlue(), distFnLable, hboxPanels, Box.createHorizontalGlue()); 
        guiObjects.add(hHbox);   
                
        //Nearest neighbors
        FJLabel n_inliersLabel = new FJLabel("Nearest Neighbors: ");
        String n_inliersLabelTooltip = "The number of neighbors to use.\n" +
                "Larger numbers here tend to increase the size of islands in embeded space,\n" +
                "but can miss finer details, smaller values will exaggerate small\n" +
                "differences between events, ignoring the larger effects on embeded space.";
        n_inliersLabel.setToolTipText(n_inliersLabelTooltip);
        // Both count fields accept 0 to 99 and start from the current values, so the last
        // confirmed settings reappear the next time the dialog opens.
        RangedIntegerTextField n_inliersField = new RangedIntegerTextField(0, 99); 
        n_inliersField.setInt(n_inliers);       
        n_inliersField.setToolTipText(n_inliersLabelTooltip);
        GuiFactory.setSizes(n_inliersField, new Dimension(50,25));
        HBox n_inliersBox  = new HBox(Box.createHorizontalGlue(), n_inliersLabel, n_inliersField, Box.createHorizontalGlue());
        guiObjects.add(n_inliersBox); 
        
        //Number of outliers
        FJLabel n_outliersLabel = new FJLabel("Number of Outliers: ");
        String n_outliersLabelTooltip = "The number of outliers to consider.\n" +
                "Larger values will push islands together.\n" +
                "Smaller values will tend to pull islands appart.\n";
        n_outliersLabel.setToolTipText(n_outliersLabelTooltip);
        RangedIntegerTextField n_outliersField = new RangedIntegerTextField(0, 99); 
        n_outliersField.setInt(n_outliers);      
        n_outliersField.setToolTipText(n_outliersLabelTooltip);
        GuiFactory.setSizes(n_outliersField, new Dimension(50,25));
        HBox n_outliersBox  = new HBox(Box.createHorizontalGlue(), n_outliersLabel, n_outliersField, Box.createHorizontalGlue());
        guiObjects.add(n_outliersBox); 
         
        JCheckBox changeOutputFolder = new JCheckBox("Change Output Directory");
        changeOutputFolder.setSelected(false);
        changeOutputFolder.setToolTipText("Checking will re-direct output folder, leave as default, unless you have permissions issues.");        
        HBox createGatesBox = new HBox(Box.createHorizontalGlue(), changeOutputFolder, Box.createHorizontalGlue());       
        guiObjects.add(createGatesBox);
        
        //CITATION LINK
        FJLabel citationFJLabel = new FJLabel();        
        guiObjects.add(citationFJLabel);
        String textToDisplay11 = "<html><body>";
        textToDisplay11 += "<b> Citation </b><br>";
        textToDisplay11 += "The TriMap algorithm has been developed by Amid E, and Warmuth M.K., <br>"
                + "TriMap: Large-scale Dimensionality Reduction Using Triplets <br>"
                + "ArXiv e-prints 1910.00204, 2019: <br>";
        textToDisplay11 += "</body></html>";
        citationFJLabel.setText(textToDisplay11); 
        
        FJLabel citeLink = UtilitiesIJT.makeCLink(citationLink, citationFJLabel);
        guiObjects.add(citeLink);
        
        FJLabel citationFJLabel2 = new FJLabel();        
        guiObjects.add(citationFJLabel2);
        String textToDisplay12 = "<html><body>";
        textToDisplay12 += "<br/>&nbsp;";
        textToDisplay12 += "Copyright (c) 2019, Ehsan Amid\n <br>All rights reserved.<br>";        
        textToDisplay12 += "</body></html>";
        citationFJLabel2.setText(textToDisplay12);        
        
        // Blocks until the dialog closes. Closing the window is handled like Cancel.
        int option = JOptionPane.showConfirmDialog(null, guiObjects.toArray(), "TriMap plugin "+gVersion, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
                
        if (option == JOptionPane.OK_OPTION) {
            parameterNames.clear();
            // On OK the selection, distance and counts are committed and runAgain is set; this is
            // the only path in this class that sets runAgain, which invokeAlgorithm requires
            // before it runs.
            parameterNames = selector.getParametersFromSelector(guiObjects);
            
            runAgain = true;            
            
            // Lower-cased with a fixed locale so the text does not depend on the default locale,
            // for example the Turkish dotless i.
            distance = distanceMetricComboBox.getSelectedItem().toString().toLowerCase(Locale.US);
            n_outliers = n_outliersField.getInt();
            n_inliers = n_inliersField.getInt();
                                   
            // With the folder option checked, a second dialog decides the result. OK stores the
            // chosen absolute path and returns true. Cancel or closing clears the path, shows a
            // warning and returns false.
            if(changeOutputFolder.isSelected()){
                List<Object> guiObjects2 = new ArrayList<>();  
                JFileChooser panel = new JFileChooser();
                guiObjects2.add(panel);
                
                int option1 = JOptionPane.showConfirmDialog(null, guiObjects2.toArray(), "Select Directory", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(hiResSplat));  
                if(option1 == JOptionPane.OK_OPTION) {
                    selectedOutputFilePath = panel.getSelection().getAbsolutePath();                    
                    return true;
                }else if (option1 == JOptionPane.CANCEL_OPTION || option1 == JOptionPane.CLOSED_OPTION){
                    selectedOutputFilePath = null;                     
                    JOptionPane.showMessageDialog(null, "Directory was not selected, uncheck select directory for automatic selection by SeqGeq");                    
                    return false;
                }                
            }   
            
            return true;
        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {            
            return false;
        }
        return false;
    }
    
    public boolean promptForOptionsSeqGeq(SElement fcmlQueryElement, List<String> pNames) {
        if(!runAgain && runFinish){
            if(debug)System.out.println("Run again false and run finshed, true, show gene values.");
            return false;
        }
        
        // Same flow as promptForOptionsFlowJo, except that parameters come from the host's
        // parameter-set manager; without a manager no dialog is shown and false is returned.
        parameterNames = pNames;
        List<Object> guiObjects = new ArrayList<>();
        
        FJLabel explainTextFJLabel = new FJLabel();
        String textToDisplay = "<html><body>";
        textToDisplay += "<h2>"+"<center>" + "TriMap Plugin" + "<center>" + "</h2>";
        textToDisplay += "<br/>&nbsp;"+ "- Select Parameters for Embedding";
        textToDisplay += "<br/>&nbsp;"+ "- Adjust Settings for TriMap Fine-tuning";       
        textToDisplay += "<br/>&nbsp; ";
        textToDisplay += "</body></html>";
        explainTextFJLabel.setText(textToDisplay);
        guiObjects.add(explainTextFJLabel);
        
        FJComboBox distanceMetricComboBox = null;
        ParameterSelectionPanel pane = null;
        ParameterSetMgrInterface mgr = PluginHelper.getParameterSetMgr(fcmlQueryElement);
        if(mgr == null){
            System.out.println("Parameter manager interface is null");
            return false;
        }
                
        pane = new ParameterSelectionPanel(mgr, ParameterSelectionPanel.eParameterSelectionMode.WithSetsAndParameters,
                true, false, false, true);
        Dimension dim = new Dimension(300, 300);
        pane.setMaximumSize(dim);
        pane.setMinimumSize(dim);
        pane.setPreferredSize(dim);
        // The panel is seeded with the previous selection before the working list is emptied; on
        // OK the list is refilled from the panel.
        pane.setSelectedParameters(parameterNames);
        parameterNames.clear();
        
        guiObjects.add(pane);
        
        String[] distFunctions = {"euclidean", "manhattan", "angular", "hamming"};        
                
        /*Distance Metric ComboBox*/
        JLabel spaceLabel = new JLabel(UtilitiesIJT.makeHTMPar("<br/>&nbsp;", 2, 9, "left", false));
        guiObjects.add(spaceLabel); 
        JLabel distFnLable = new JLabel(UtilitiesIJT.makeHTMPar("Distance Function:", 2, 8, "right", false)); 
        distFnLable.setHorizontalAlignment(SwingConstants.RIGHT);   
        
        distanceMetricComboBox = new FJComboBox(distFunctions);
        FJPanel distanceMetricPanel = new FJPanel();
        distanceMetricComboBox.setName("DistanceMetricComboBox");       
        distanceMetricComboBox.setToolTipText("Metric to calculate distances");        
        HBox hboxParameterCB1 = new HBox(Box.createHorizontalGlue(), distanceMetricComboBox, Box.createHorizontalGlue());
        distanceMetricPanel.add(hboxParameterCB1);         
        
        HBox hboxPanels = new HBox(Box.createHorizontalGlue(), distanceMetricPanel, Box.createHorizontalGlue());
        
        HBox hHbox = new HBox(Box.createHorizontalGlue(), distFnLable, hboxPanels, Box.createHorizontalGlue()); 
        guiObjects.add(hHbox);   
                
        //Nearest neighbors
        FJLabel n_inliersLabel = new FJLabel("Nearest Neighbors: ");
        String n_inliersLabelTooltip = "The number of neighbors to use.\n" +
                "Larger numbers here tend to increase the size of islands in embedded space,\n" +
                "but can miss finer details, smaller values will exaggerate small\n" +
                "differences between events, ignoring the larger effects on embedded space.";
        n_inliersLabel.setToolTipText(n_inliersLabelTooltip);
        RangedIntegerTextField n_inliersField = new RangedIntegerTextField(0, 99); 
        n_inliersField.setInt(n_inliers);       
        n_inliersField.setToolTipText(n_inliersLabelTooltip);
        GuiFactory.setSizes(n_inliersField, new Dimension(50,25));
        HBox n_inliersBox  = new HBox(Box.createHorizontalGlue(), n_inliersLabel, n_inliersField, Box.createHorizontalGlue());
        guiObjects.add(n_inliersBox); 
        
        FJLabel n_outliersLabel = new FJLabel("Number of Outliers: ");
        String n_outliersLabelTooltip = "The number of outliers to consider.\n" +
                "Larger values will push islands together.\n" +
                "Smaller values will pull islands apart.\n";
        n_outliersLabel.setToolTipText(n_outliersLabelTooltip);
        RangedIntegerTextField n_outliersField = new RangedIntegerTextField(0, 99); 
        n_outliersField.setInt(n_outliers);      
        n_outliersField.setToolTipText(n_outliersLabelTooltip);
        GuiFactory.setSizes(n_outliersField, new Dimension(50,25));
        HBox n_outliersBox  = new HBox(Box.createHorizontalGlue(), n_outliersLabel, n_outliersField, Box.createHorizontalGlue());
        guiObjects.add(n_outliersBox); 
                
        JCheckBox selectAllParams = new JCheckBox("Select all parameters");
        selectAllParams.setSelected(false);
        selectAllParams.setToolTipText("Select all parameters without having to select below.");
        HBox createGatesBox1 = new HBox(Box.createHorizontalGlue(), selectAllParams, Box.createHorizontalGlue());
        guiObjects.add(createGatesBox1);
        
        /*modify outputfolder checkbox*/
        JCheckBox changeOutputFolder = new JCheckBox("Change Output Directory");
        changeOutputFolder.setSelected(false);
        changeOutputFolder.setToolTipText("Checking will re-direct output folder, leave as default, unless you have permissions issues.");        
        HBox createGatesBox = new HBox(Box.createHorizontalGlue(), changeOutputFolder, Box.createHorizontalGlue());       
        guiObjects.add(createGatesBox);              
        //CITATION LINK
        FJLabel citationFJLabel = new FJLabel();        
        guiObjects.add(citationFJLabel);
        String textToDisplay11 = "<html><body>";
        textToDisplay11 += "<b> Citation </b><br>";
        textToDisplay11 += "The TriMap algorithm has been developed by Amid E, and Warmuth M.K., <br>"
                + "TriMap: Large-scale Dimensionality Reduction Using Triplets <br>"
                + "ArXiv e-prints 1910.00204, 2019: <br>";
        textToDisplay11 += "</body></html>";
        citationFJLabel.setText(textToDisplay11); 
        
        FJLabel citeLink = UtilitiesIJT.makeCLink(citationLink, citationFJLabel);
        guiObjects.add(citeLink);
        
        FJLabel citationFJLabel2 = new FJLabel();        
        guiObjects.add(citationFJLabel2);
        String textToDisplay12 = "<html><body>";
        textToDisplay12 += "<br/>&nbsp;";
        textToDisplay12 += "Copyright (c) 2019, Ehsan Amid\n <br>All rights reserved.<br>";        
        textToDisplay12 += "</body></html>";
        citationFJLabel2.setText(textToDisplay12);        
        
        int option = JOptionPane.showConfirmDialog(null, guiObjects.toArray(), "TriMap plugin "+gVersion, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, new ImageIcon(hiResSplat));
                        
        if (option == JOptionPane.OK_OPTION) {
            parameterNames.clear();            
            if (!selectAllParams.isSelected()) {            
                parameterNames.addAll(pane.getParameterSelection());                            
            } else {
                parameterNames.addAll(pane.getAllParameters());                            
            }            
            // CellId is added on every confirmed run so it is among the requested parameters.
            // getCellIDs and replaceCellIDColumn find their rows by a CellId header in the first
            // column.
            if(!parameterNames.contains("CellId")) parameterNames.add("CellId");
            
            if(debug){
                for(String parameterName : parameterNames){
                    System.out.println(parameterName);                
                }    
            }                       
            
            runAgain = true;            
            
            distance = distanceMetricComboBox.getSelectedItem().toString().toLowerCase(Locale.US);
            n_outliers = n_outliersField.getInt();
            n_inliers = n_inliersField.getInt();                                   
                        
            // Same second-dialog outcome as in promptForOptionsFlowJo: OK keeps the path and
            // returns true, while Cancel or closing clears it and returns false.
            if(changeOutputFolder.isSelected()){
                List<Object> guiObjects2 = new ArrayList<>();  
                JFileChooser panel = new JFileChooser();
                guiObjects2.add(panel);
                
                int option1 = JOptionPane.showConfirmDialog(null, guiObjects2.toArray(), "Select Directory", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null);  
                if(option1 == JOptionPane.OK_OPTION) {
                    selectedOutputFilePath = panel.getSelection().getAbsolutePath();                    
                    return true;
                }else if (option1 == JOptionPane.CANCEL_OPTION || option1 == JOptionPane.CLOSED_OPTION){
                    selectedOutputFilePath = null;                     
                    JOptionPane.showMessageDialog(null, "Directory was not selected, uncheck select directory for automatic selection by SeqGeq");                    
                    return false;
                }                
            }            
           
            return true;
            
        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {            
            return false;
        }
        return false;
    }
    
    
    public static boolean isSeqGeq() {                
        // True only when an application instance exists, has a name, and that name contains seqgeq
        // in any letter case; any missing piece yields false.
        if (FJApplication.getInstance() != null){
            if(FJApplication.getInstance().getAppName() != null){
                if(FJApplication.getInstance().getAppName().toLowerCase().contains("seqgeq")){
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public ExternalAlgorithmResults invokeAlgorithm(SElement fcmlQueryElement, File sampleFile, File outputFolder) {
        // Runs only after a confirmed dialog has set runAgain, and never once runFinish is set;
        // both refusals return an empty result.
        if(!runAgain){
            System.out.println("Blocked run again, can only be invoked by opening plugin node.");
            return new ExternalAlgorithmResults();
        }    
        
        if(runFinish) return new ExternalAlgorithmResults();
        if(selectedOutputFilePath != null) outputFolder = new File(selectedOutputFilePath);
                
        // The results path is fixed per runID, e.g. runID AB12 gives Results_TriMap_AB12.csv in
        // the output folder. Its existence after the script exits is the only success test.
        File trimapResults = new File(outputFolder, "Results_TriMap_" + runID + ".csv");
        outputFile = trimapResults.getAbsolutePath();
        dataFile = sampleFile.getAbsolutePath();
        
        // Must come before getArguments: it swaps the cell IDs for interim ones, writes a copy and
        // points dataFile at that copy, so --input names the rewritten file.
        List<String> cellIds = getCellIDs(sampleFile);
                
        List<String> args = getArguments();
        File scriptFile = getTriMapScriptDriver(outputFolder);     
        
        // When the system is neither UNIX nor Windows nothing is executed, the results file never
        // appears, and the error dialog below is shown.
        if(CMLFlowCalculator.isUNIX()){            
            executeTriMapUNIX(scriptFile, args);
        } else if (CMLFlowCalculator.isWindows()){            
            executeTriMapWindows(scriptFile, args);
        } 

        if (trimapResults.exists()) {
            // The exported sample file is deleted only when debug is off; the script file is
            // deleted in either case.
            if (!debug) sampleFile.delete();
            scriptFile.delete();

            ExternalAlgorithmResults results = new ExternalAlgorithmResults();
            // The flags change before the results are post-processed, which blocks further runs of
            // this instance from here on.
            runFinish = true;
            runAgain = false;
            results.setWorkspaceString("TriMap Finalized");   
            
            // Original cell IDs are written back into a .new.csv copy of the results; that copy,
            // not the script's own file, is what is returned or merged.
            trimapResults = replaceCellIDInFile(cellIds, trimapResults);
            Sample sample = FJPluginHelper.getSample(fcmlQueryElement); 
            // Uses the query element's parent population node when it has one, otherwise the
            // sample's node; the later node-removal task targets this node.
            theNode = FJPluginHelper.getParentPopNode(fcmlQueryElement) == null? sample.getSampleNode(): FJPluginHelper.getParentPopNode(fcmlQueryElement);
            sampleElement = sample.getElement();
                        
            // Under SeqGeq the ID-restored CSV is handed over as is. invFlag makes the next
            // getElement schedule removal of the TriMap_X and TriMap_Y parameters.
            if(isSeqGeq()){                               
                results.setCSVFile(trimapResults);                
                runAgain = false;
                invFlag = true;
                return results;
            } 
            
            //Merge CSV for flow jo and return 
            mergeCSVFile(fcmlQueryElement, results, trimapResults, sampleFile, outputFolder);
                      
            runAgain = false;
            invFlag = true;
            return results;
        } else {
            JOptionPane.showMessageDialog(null, "Error in calculating TriMap contact Technical Support.");
            return new ExternalAlgorithmResults();
        }    
    }
    
    
    private List<String> getCellIDs(File dataFile){
        // Reads the whole CSV and, after the first row whose first cell is CellId in any case,
        // replaces each row's first cell with Interim_0, Interim_1 and so on, keeping the
        // originals in order. For example, IDs AAC and GTT become Interim_0 and Interim_1, and the
        // list is [AAC, GTT]. Rows before the header stay as they are, and a file without that
        // header yields an empty list.
        List<String> cellIds = new ArrayList<>();
        try (CSVReader reader = new CSVReader(new FileReader(dataFile))) {                        
            List<String[]> data = reader.readAll();
            
            int count = 0;
            boolean start = false;
            for(String[] row : data){                
                if(row[0].equalsIgnoreCase("CellId")){
                    start = true;
                    continue;
                }                                
                if(start){
                    cellIds.add(row[0]);
                    row[0] = "Interim_"+count;
                    count++;
                }                
            }                       
            
            File newDataFile = new File(dataFile.getAbsolutePath()+".new.csv");
            // dataFile is redirected to the rewritten copy beside the original. If reading throws,
            // dataFile keeps its previous path and the returned list may be empty.
            this.dataFile = writeCSV(data, newDataFile).getAbsolutePath();
            
        } catch (FileNotFoundException ex) {                
            ex.printStackTrace();
        } catch (IOException ex) {                
            ex.printStackTrace();
        }        
        return cellIds;
    }
    
    private File writeCSV(List<String[]> data, File csvFile){
        // Writes with comma separators, a NUL quote character so that opencsv quotes no field, a
        // double-quote escape character and bare newline line ends. Returns the file when it
        // exists after writing; an IOException is swallowed and yields null.
        try (Writer writer = new FileWriter(csvFile)) {          
            try (CSVWriter csvWriter = new CSVWriter(writer, ',', '\0', '"', "\n")){
                csvWriter.writeAll(data);
                if(csvFile.exists())return csvFile;  
            }
        } catch (IOException ex) {}
        return null;
    }
    
    /**
     * Works in two stages: generateDerivedParameterCSVFile aligns the results to event numbers,
     * then CMLFlowCalculator.generateDerivedParameterCSVFile takes that file with the total
     * event count and sample name. The file it returns is registered on results as the plugin
     * cluster parameter. Each stage's IOException is swallowed, leaving that stage's output null.
     */
    private void mergeCSVFile(SElement fcmlQueryElement, ExternalAlgorithmResults results, File trimapResults, File sampleFile, File outputFolder){
        File restFile = null;
        try {
            restFile = generateDerivedParameterCSVFile(fcmlQueryElement, results, trimapResults, sampleFile, getName(), outputFolder.getAbsolutePath(), 0);
        } catch (IOException ex) {}
        
        FJFileRef csvFile = null;
        try {
            csvFile = FJFileRefFactory.make(restFile.getAbsolutePath()); 
        } catch (IOException ex) {}
        
        int numExport =  FJPluginHelper.getNumTotalEvents(fcmlQueryElement);
        String sampleName = FJPluginHelper.getSampleName(fcmlQueryElement);
        CMLFlowCalculator cal = new CMLFlowCalculator();
        FJFileRef retFile = null;
        try {
            retFile = cal.generateDerivedParameterCSVFile(csvFile, numExport, sampleName, outputFolder.getAbsolutePath());
        } catch (IOException ex) {}
        PluginHelper.createClusterParameter(results, "plugin", retFile.getLocalFile());
    }
    
    /**
     * Reads the results with opencsv, restores the original IDs by position and writes them to a
     * .new.csv copy. A read failure leaves the data empty, so an empty copy is written. Null is
     * returned only when writeCSV returns null.
     */
    private File replaceCellIDInFile(List<String> cellIds, File replaceFile){
        List<String[]> data = new ArrayList<>();
        try (au.com.bytecode.opencsv.CSVReader readerReplace = new au.com.bytecode.opencsv.CSVReader(new FileReader(replaceFile))) {            
            data = readerReplace.readAll();             
            data = replaceCellIDColumn(cellIds, data); 
        } catch (FileNotFoundException ex) {                
            ex.printStackTrace();
        } catch (IOException ex) {                
            ex.printStackTrace();
        }              
        File replaceFileNew = new File(replaceFile.getAbsolutePath()+".new.csv");
        return writeCSV(data, replaceFileNew);
    }
    
    /**
     * Positional and in place: the nth row after the CellId header gets cellIds[n], so the results
     * must keep the input's row order and count. With IDs [AAC, GTT], rows Interim_0 and Interim_1
     * become AAC and GTT. A third data row would make cellIds.get throw IndexOutOfBoundsException.
     * A file without a CellId header is returned unchanged.
     */
    private List<String[]> replaceCellIDColumn(List<String> cellIds, List<String[]> data){
        int count = 0;
        boolean start = false;
        for(String[] row : data){                
            if(row[0].equalsIgnoreCase("CellId")){
                start = true;
                continue;
            }                                
            if(start){                                         
                row[0] = cellIds.get(count);
                count++;
            }                
        }         
        return data;
    }
    
    
    /**
     * Produces a CSV with one row per event: each plugin row is prefixed with its event number,
     * and gaps before, between and after those events are filled with rows of noVal. Returns null
     * without writing when either input file is missing, when the sample file is .fcs (after
     * setting an error message), or when the query has no external population node.
     */
    private static File generateDerivedParameterCSVFile(SElement fcmlElem, ExternalAlgorithmResults algorithmResults, File pluginCSVFile, File sampleCSVFile, String pluginName, String outputFolder, double noVal) throws IOException {        
        if (!pluginCSVFile.exists() || !sampleCSVFile.exists()) return null;
        if (sampleCSVFile.getName().endsWith(".fcs")) {
            algorithmResults.setErrorMessage("The Population Plugin must specify CSV for the useExportType to create cluster parameters.");
            return null;
        }
                       
        SElement externalPopNodeElement = PluginHelper.getExternalPopNodeElement(fcmlElem);        
        if (externalPopNodeElement == null) return null;
        
        int numEvents = PluginHelper.getNumTotalEvents(fcmlElem);
        
        // Allow for EventNumberDP column to be at any location in the CSV. Read the file to find the location. It will
        // be used later.
        BufferedReader sampleCSVFileReader = new BufferedReader(new FileReader(sampleCSVFile));
        String sampleCSVLine = sampleCSVFileReader.readLine();

        // Stays -1 when no header token contains EventNumberDP. Matching is by substring, so when
        // several headers contain it, the last one wins.
        int eventNumColumnIndex = -1;
        int colCt = 0;
        StringTokenizer tokenizer = new StringTokenizer(sampleCSVLine, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.contains("EventNumberDP")) eventNumColumnIndex = colCt;            
            colCt++;
        }
        
        BufferedReader pluginCSVFileReader = new BufferedReader(new FileReader(pluginCSVFile));        
        String pluginCSVLine = pluginCSVFileReader.readLine(); // Header line from the plug-in
        colCt = 0;
        tokenizer = new StringTokenizer(pluginCSVLine, ",");
        // create the No event line
        String noEventLine = " " + noVal + ",";
        while (tokenizer.hasMoreTokens()) {
            noEventLine += noVal + ",";
            tokenizer.nextToken();
            colCt++;
        }
        // Remove trailing comma
        if (noEventLine.endsWith(",")) noEventLine = noEventLine.substring(0, noEventLine.length() - 1);
        
        noEventLine += "\n";
        String pathString = externalPopNodeElement.getString("path");
        List<String> paths = StringUtil.stringToPath(pathString);
        paths = new ArrayList<>(paths);
        // The last path element is dropped when there is more than one, and each remaining element
        // is followed by a dot. For example, path A, B, C gives a leading space and then A.B. as
        // the prefix.
        if (paths.size() > 1) paths.remove(paths.size() - 1);
        pathString = " ";
        for (String p : paths) {
            pathString += p + ".";
        }
        String sampleName = FJPluginHelper.getSampleName(fcmlElem);        
        
        if (sampleName.endsWith(".fcs")) sampleName = sampleName.substring(0, sampleName.length() - ".fcs".length());
        // .csv and .txt have the same length, so one substring length handles both suffixes.
        if(sampleName.endsWith(".csv") ||  sampleName.endsWith(".txt")) sampleName = sampleName.substring(0, sampleName.length() - ".csv".length());        
        
        // For example, prefix A.B. and sample S1.csv give a file named with a leading space
        // followed by A.B.S1.EPA.csv, inside the output folder.
        String outFileName = pathString + sampleName + ".EPA" +  ".csv";
        File outFile = new File(outputFolder, outFileName);

        Writer output = new BufferedWriter(new FileWriter(outFile));
        int ct = 0;
        int eventNum = 0;
        output.write("EventNumberDP" + "," + pluginCSVLine + "\n");
        // Sample and plugin rows are consumed in step, and the loop ends when either file runs
        // out. The sample row supplies the event number and the plugin row supplies the values.
        while ((sampleCSVLine = sampleCSVFileReader.readLine()) != null && (pluginCSVLine = pluginCSVFileReader.readLine()) != null) {
            // Break the sampleCSVLine and look for the line that specifies 
            // the EventNumberDP so that we can determine if we need to write out 
            // a filler line.
            tokenizer = new StringTokenizer(sampleCSVLine, ",");
            colCt = 0;            
            String line = " ";

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (colCt == eventNumColumnIndex) {
                    // The token is parsed as a double and truncated to an int, so 3.0 becomes
                    // event 3.
                    eventNum = (int) ParseUtil.getDouble(token);
                    line += eventNum + ",";
                }
                colCt++;
            }
            // A negative event number stops the merge; unread rows are then covered by the
            // trailing filler.
            if (eventNum < 0) break;          

            // Event numbers are 1-based: with ct 0 and event 3, two filler rows stand in for
            // events 1 and 2, and the data row becomes row 3. Filler never takes ct past
            // numEvents.
            while (ct < eventNum - 1 && ct < numEvents) {
                output.write(noEventLine);
                ct++;
            }            
            line += pluginCSVLine;
            output.write(line);
            output.write("\n");
            ct++;
        }
        // Pads the output to numEvents rows when the data ended early. If more data rows than
        // numEvents were written, nothing is removed.
        while (ct < numEvents) {
            output.write(noEventLine);
            ct++;
        }                        
        pluginCSVFileReader.close();
        sampleCSVFileReader.close();
        output.close();
        return outFile;
    }
          
      
    /**
     * Builds the script's command-line options. dataFile and outputFile must already hold the
     * paths set by invokeAlgorithm and getCellIDs. -s is added only under SeqGeq, and -v always.
     */
    private List<String> getArguments(){        
        List<String> args = new ArrayList<>();
        
        args.add("--input="+dataFile);
        args.add("--output="+outputFile);
        args.add("--runID="+runID);  
        
        args.add("--n_inliers="+n_inliers);          
        args.add("--distance="+distance.toLowerCase());
        args.add("--n_outliers="+n_outliers);          
        
        if(isSeqGeq()){
            args.add("-s");          
        }
               
        args.add("-v");                  
        
        return args;
    }
    
        
    private File getTriMapScriptDriver(File outputFolder){
        File scriptFile = null;
        
        // UNIX takes the resource without an extension, and other systems take the .exe resource.
        // Any failure is swallowed and leaves the returned file null.
        if (CMLFlowCalculator.isUNIX()) {
            try {
                scriptFile = getTriMapScript(trimapExeLocation, trimapExe, outputFolder);                                                                                                                                                                                    
            } catch (Exception ex) {}
        } else {
            try {
                scriptFile = getTriMapScript(trimapScriptLocation, trimapScript, outputFolder);                                                                                                                                                                                    
            } catch (Exception ex) {}
        }
        
        return scriptFile;
    }
    
    
    /**
     * Copies a classpath resource into outputFolder under newName in 4096-byte chunks, replacing
     * any existing file of that name, then marks it executable. A missing resource throws. Both
     * streams are closed in finally even when copying fails, and the exception is rethrown after a
     * message.
     */
    private File getTriMapScript(String resourceName, String newName, File outputFolder) throws Exception {
        InputStream stream = null;
        OutputStream resStreamOut = null;
        File outFile = null;
        
        try {
            stream = TriMap.class.getResourceAsStream(resourceName);
            if(stream == null) throw new Exception("Jar did not contain resource");                       
            
            int readBytes;
            byte[] buffer = new byte[4096];
            outFile = new File(outputFolder, newName);
            resStreamOut = new FileOutputStream(outFile);            
            
            while ((readBytes = stream.read(buffer)) > 0) {
                resStreamOut.write(buffer, 0, readBytes);
            }
        } catch (Exception ex) {
            System.out.println("Exception at getting TriMap");
            throw ex;
        } finally {
            if(resStreamOut != null) resStreamOut.close();
            if(stream != null) stream.close();                
        }   
        
        if(debug)System.out.println("Wrote TriMap script: "+outFile);        
        outFile.setExecutable(true);    
        return outFile;
    }
    
    
    /**
     * Launches the script from an argument array, so no shell is involved and each argument is
     * passed whole, then blocks until the process exits. Its stderr joins its stdout, which debug
     * mode echoes to its end before waitFor is called, and which is discarded otherwise. Returns
     * false on IOException or interruption, otherwise true.
     */
    private boolean executeTriMapWindows(File scriptFile, List<String> arguments){        
        try{                        
            String[] cmd = buildCommand(scriptFile, arguments);     
                        
            if(debug){
                for (int i = 0; i < cmd.length; i++) {
                    System.out.print(cmd[i] + " ");
                }
                System.out.println();
                System.out.println("Initiate script");                
            }   

            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(debug ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD).start();      
                        
            if(debug){                
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = null;   
                while ((s = stdInput.readLine()) != null) System.out.println(s);                            
            }
            
            p.waitFor();            
                
        } catch(IOException | InterruptedException e){
            System.err.println("Error in calculating TriMap");
            System.out.println(e); 
            return false;
        }
        return true;
    }
    
    
    /**
     * Launches and waits like executeTriMapWindows, but errors are only printed, and outside debug
     * mode the extracted executable is deleted afterwards. The returned File points at dataFile's
     * path.
     */
    private File executeTriMapUNIX(File trimapFile, List<String> arguments) {        
        BufferedReader br = null;
        try {         
            String[] cmd = buildCommand(trimapFile, arguments);
            
            if(debug){
                for(int i = 0; i < cmd.length; i++){
                    System.out.print(cmd[i]+" ");
                }                
                System.out.println(" ");
                System.out.println("Start executing script");
            }   
                       
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(debug ? ProcessBuilder.Redirect.PIPE : ProcessBuilder.Redirect.DISCARD).start();           
                      
            if(debug){                
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = null;
                while((s = stdInput.readLine()) != null) System.out.println(s);              
            }  
            
            p.waitFor();

        } catch (IOException | InterruptedException e) {            
            System.err.println("Exception when executing TriMap Unix Executable");
            System.out.println(e);
        }finally{
            try {
                if(br != null) br.close();
            } catch (IOException ex) {}
        }
        
        if(debug){
            System.out.println("End Executing script");         
        } else{
            trimapFile.delete();
        }        
        return new File(dataFile);
    }       
    
    /**
     * Puts the executable's absolute path first, then the arguments in order; for example, three
     * arguments give a four-element array.
     */
    private static String[] buildCommand(File executable, List<String> arguments) {
        String[] cmd = new String[arguments.size() + 1];
        cmd[0] = executable.getAbsolutePath();
        for (int i = 0; i < arguments.size(); i++) {
            cmd[i + 1] = arguments.get(i);
        }
        return cmd;
    }
}
