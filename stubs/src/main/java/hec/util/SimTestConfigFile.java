// Stand-in for the maker's hec.util.SimTestConfigFile: the file listing watersheds, simulations and alternatives to compute.
package hec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines "BaseDirectory=dir", "Watershed=path", "Simulation=path" and "Alternative=name", each
 * belonging to the watershed or simulation above it.
 */
public class SimTestConfigFile {
    /**
     * Reads and writes a key=value text file as a tree of watershed, simulation and alternative
     * entries. loadFile rebuilds the tree, skipping lines without '=' and simulations or
     * alternatives with no parent above; saveFile writes BaseDirectory, taken from the first
     * watershed when there is one, then the tree depth first.
     */
    private final String _fileName;
    private String _baseDirectory = "";
    private List<WatershedEntry> _watersheds = new ArrayList<>();

    public SimTestConfigFile(String fileName) {
        _fileName = fileName;
    }

    public String getBaseDirectory() {
        return _baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        _baseDirectory = baseDirectory == null ? "" : baseDirectory;
    }

    public List<WatershedEntry> getWatersheds() {
        return _watersheds;
    }

    public void setWatersheds(List<WatershedEntry> watersheds) {
        _watersheds = watersheds;
    }

    public boolean loadFile() {
        _watersheds = new ArrayList<>();
        WatershedEntry ws = null;
        SimulationEntry sim = null;
        try (BufferedReader r = new BufferedReader(new FileReader(_fileName))) {
            String line;
            while ((line = r.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("BaseDirectory")) {
                    _baseDirectory = value;
                } else if (key.equals("Watershed")) {
                    ws = new WatershedEntry(_baseDirectory);
                    ws.setPath(value);
                    _watersheds.add(ws);
                } else if (key.equals("Simulation") && ws != null) {
                    sim = new SimulationEntry(ws);
                    sim.setPath(value);
                    ws.addSimulation(sim);
                } else if (key.equals("Alternative") && sim != null) {
                    AlternativeEntry alt = new AlternativeEntry(sim);
                    alt.setName(value);
                    sim.addAlternative(alt);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the entries to the file, or to another when a name is given. */
    public boolean saveFile(String otherName) {
        File f = new File(otherName == null ? _fileName : otherName);
        try (BufferedWriter w = new BufferedWriter(new FileWriter(f))) {
            String base = _watersheds.isEmpty() ? _baseDirectory : _watersheds.get(0).getBaseDirectory();
            w.write("BaseDirectory=" + (base == null ? "" : base));
            w.newLine();
            for (WatershedEntry ws : _watersheds) {
                w.write("Watershed=" + ws.getPath());
                w.newLine();
                for (SimulationEntry sim : ws.getSimulations()) {
                    w.write("Simulation=" + sim.getPath());
                    w.newLine();
                    for (AlternativeEntry alt : sim.getAlternatives()) {
                        w.write("Alternative=" + alt.getName());
                        w.newLine();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
