// Host example, part of the stand-in for the host program (the host can't be had here): loads the
// plug-in as the host does and drives it through one run on a sample read from a CSV.
// Usage: HostExample FlowJo|SeqGeq sample.csv [output folder]
package host;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.application.workspace.manager.FJApplication;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.flowjo.core.nodes.templating.ExternalPopNode;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.PopulationPluginInterface;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostExample {

    public static void main(String[] args) throws Exception {
        FJApplication.getInstance().setAppName(args[0]);
        boolean seqGeq = args[0].equalsIgnoreCase("SeqGeq");
        File csv = new File(args[1]);
        File outputFolder = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("trimap").toFile();
        outputFolder.mkdirs();

        List<String[]> rows;
        try (CSVReader reader = new CSVReader(new FileReader(csv))) {
            rows = reader.readAll();
        }
        List<String> header = Arrays.asList(rows.remove(0));

        PopulationPluginInterface plugin = (PopulationPluginInterface) Class.forName("logic.TriMap")
                .getDeclaredConstructor().newInstance();
        Workspace workspace = new Workspace("Host example");
        workspace.getJFrame().setVisible(true);
        Sample sample = new Sample(workspace, csv.getName(), rows.size());
        if (seqGeq) sample.setParameterSetMgr(() -> header);
        PopNode population = new PopNode("All", sample.getSampleNode());

        System.out.println("Name: " + plugin.getName());
        System.out.println("Version: " + plugin.getVersion());
        System.out.println("Icon: " + (plugin.getIcon() != null));
        ExternalPopNode pluginNode = new ExternalPopNode(plugin.getName(), population);
        SElement query = pluginNode.createQueryElement();
        if (!plugin.promptForOptions(query, new ArrayList<>(header))) {
            System.out.println("Options not confirmed");
            System.exit(0);
        }

        // The export: the chosen columns, then EventNumberDP in FlowJo mode; CellId first in SeqGeq mode
        List<String> columns = new ArrayList<>(plugin.getParameters());
        columns.remove("CellId");
        List<String[]> export = new ArrayList<>();
        List<String> exportHeader = new ArrayList<>(columns);
        if (seqGeq) exportHeader.add(0, "CellId"); else exportHeader.add("EventNumberDP");
        export.add(exportHeader.toArray(new String[0]));
        for (int event = 0; event < rows.size(); event++) {
            List<String> line = new ArrayList<>();
            for (String column : columns) line.add(rows.get(event)[header.indexOf(column)]);
            if (seqGeq) line.add(0, header.contains("CellId") ? rows.get(event)[header.indexOf("CellId")] : "Cell_" + (event + 1));
            else line.add(Integer.toString(event + 1));
            export.add(line.toArray(new String[0]));
        }
        File exported = new File(outputFolder, csv.getName() + ".export.csv");
        try (CSVWriter writer = new CSVWriter(new FileWriter(exported), ',', CSVWriter.NO_QUOTE_CHARACTER)) {
            writer.writeAll(export);
        }

        ExternalAlgorithmResults results = plugin.invokeAlgorithm(query, exported, outputFolder);
        System.out.println("CSV file: " + results.getCSVFile());
        System.out.println("Derived-parameter file: " + results.getDerivedParameterFile());
        System.out.println("Error message: " + results.getErrorMessage());
        plugin.getElement();

        // After a run, the plug-in removes its own node; wait for that before closing
        for (int i = 0; i < 100 && population.getChildren().contains(pluginNode); i++) Thread.sleep(100);
        System.out.println("Plug-in node removed: " + !population.getChildren().contains(pluginNode));
        System.exit(0);
    }
}
