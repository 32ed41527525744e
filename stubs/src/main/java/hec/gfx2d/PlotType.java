// Stand-in for the maker's plot library: a saved plot layout (panel properties and the variables plotted), kept in a ".plotType" text file.
package hec.gfx2d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Vector;

import hec.io.HecFile;
import hec.io.Identifier;

public class PlotType implements Serializable {
    private static final String BEGIN = "PlotType Begin";
    private static final String END = "PlotType End";
    private String _name = "";
    private G2dPanelProp _panelProperties;
    private Vector _plotVariables = new Vector();

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public G2dPanelProp getPanelProperties() {
        return _panelProperties;
    }

    public void setPanelProperties(G2dPanelProp props) {
        _panelProperties = props;
    }

    /** The variables plotted (serializable objects, such as model variables). */
    public Vector getPlotVariables() {
        return _plotVariables;
    }

    public void setPlotVariables(Vector variables) {
        _plotVariables = variables == null ? new Vector() : variables;
    }

    public boolean readFile(Identifier id) throws IOException {
        HecFile f = id == null ? null : id.getFile();
        BufferedReader r = f == null ? null : f.getBufferedReader();
        if (r == null) {
            return false;
        }
        try {
            return readFile(r);
        } finally {
            r.close();
        }
    }

    /** Reads the lines written by writeFile; false when there is no plot type in them. */
    public boolean readFile(BufferedReader r) throws IOException {
        String line;
        boolean in = false;
        Vector vars = new Vector();
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.equals(BEGIN)) {
                in = true;
                continue;
            }
            if (!in) {
                continue;
            }
            if (line.equals(END)) {
                _plotVariables = vars;
                return _panelProperties != null;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (key.equals("name")) {
                _name = value;
            } else if (key.equals("panelProperties")) {
                _panelProperties = (G2dPanelProp) decode(value);
            } else if (key.equals("plotVariable")) {
                vars.add(decode(value));
            }
        }
        return false;
    }

    public boolean writeFile(Identifier id) throws IOException {
        HecFile f = id == null ? null : id.getFile();
        BufferedWriter w = f == null ? null : f.getBufferedWriter();
        if (w == null) {
            return false;
        }
        try {
            w.write(BEGIN);
            w.newLine();
            w.write("name=" + _name);
            w.newLine();
            if (_panelProperties != null) {
                w.write("panelProperties=" + encode(_panelProperties));
                w.newLine();
            }
            for (Object v : _plotVariables) {
                w.write("plotVariable=" + encode(v));
                w.newLine();
            }
            w.write(END);
            w.newLine();
        } finally {
            w.close();
        }
        return true;
    }

    private static String encode(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Object decode(String s) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException("Unreadable plot type entry", e);
        }
    }

    @Override
    public String toString() {
        return _name;
    }
}
