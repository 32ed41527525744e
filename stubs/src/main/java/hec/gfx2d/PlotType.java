// Stand-in for the maker's plot library: a saved plot layout (panel properties and the variables plotted), kept in a ".plotType" text file.
package hec.gfx2d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.Vector;

import hec.io.HecFile;
import hec.io.Identifier;
import hec.model.ModelVariable;

/**
 * The file holds blocks of key=value lines, as the line styles files do:
 * <pre>
 * PlotType Begin
 *   name=default
 *   title=...                     (panel properties that differ from a new panel's)
 *   Viewport Begin                (one a viewport, from the top)
 *     y1AxisProp.name=Elevation   (its properties that differ from a new viewport's)
 *   Viewport End
 *   Button Begin ... Button End   (toolbar buttons)
 *   Variable Begin                (one a plotted model variable)
 *     type=10
 *     objectType=Reservoir
 *     name=Elevation
 *     paramId=1
 *     viewportIndex=0
 *   Variable End
 * PlotType End
 * </pre>
 */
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

    /** The model variables plotted. */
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
        G2dPanelProp panel = null;
        Object block = null;
        Vector<String[]> variable = null;
        Vector vars = new Vector();
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.equals(BEGIN)) {
                panel = new G2dPanelProp();
                continue;
            }
            if (panel == null) {
                continue;
            }
            if (line.equals(END)) {
                _panelProperties = panel;
                _plotVariables = vars;
                return true;
            }
            int eq = line.indexOf('=');
            if (eq > 0) {
                String key = line.substring(0, eq).trim();
                String value = unescape(line.substring(eq + 1));
                if (variable != null) {
                    variable.add(new String[] {key, value});
                } else if (block != null) {
                    setField(block, key, value);
                } else if (key.equals("name")) {
                    _name = value;
                } else {
                    setField(panel, key, value);
                }
            } else if (line.equals("Viewport Begin")) {
                G2dPlotProp pp = new G2dPlotProp();
                panel.addPlotProp(pp);
                block = pp;
            } else if (line.equals("Button Begin")) {
                ToolbarButtonProp b = new ToolbarButtonProp();
                panel.toolbarProp.addButtonProp(b);
                block = b;
            } else if (line.equals("Variable Begin")) {
                variable = new Vector<>();
            } else if (line.equals("Variable End")) {
                vars.add(modelVariable(variable));
                variable = null;
            } else if (line.endsWith(" End")) {
                block = null;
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
            PropertiesSerializer.incrementRecursion();
            String in = PropertiesSerializer.getIndent();
            line(w, in, "name", _name);
            if (_panelProperties != null) {
                writeFields(w, in, "", _panelProperties);
                for (G2dPlotProp pp : _panelProperties.plotProps()) {
                    writeBlock(w, in, "Viewport", pp);
                }
                if (_panelProperties.toolbarProp != null) {
                    for (ToolbarButtonProp b : _panelProperties.toolbarProp.buttons()) {
                        writeBlock(w, in, "Button", b);
                    }
                }
            }
            for (Object o : _plotVariables) {
                ModelVariable v = (ModelVariable) o;
                w.write(in + "Variable Begin");
                w.newLine();
                String vin = in + "  ";
                line(w, vin, "type", v.getType());
                line(w, vin, "objectType", v.getObjectType());
                line(w, vin, "name", v.getName());
                line(w, vin, "nameQualifier", v.getNameQualifier());
                line(w, vin, "paramId", v.getParamId());
                line(w, vin, "dataSetId", v.getDataSetId());
                line(w, vin, "units", v.getUnitString());
                line(w, vin, "unitsType", v.getUnitTypeString());
                line(w, vin, "viewportIndex", v.getViewportIndex());
                line(w, vin, "scaleIndex", v.getScaleIndex());
                w.write(in + "Variable End");
                w.newLine();
            }
            PropertiesSerializer.decrementRecursion();
            w.write(END);
            w.newLine();
        } finally {
            w.close();
        }
        return true;
    }

    /** The model variable of a Variable block's keys; a key left out keeps the constructor's default. */
    private static ModelVariable modelVariable(Vector<String[]> keys) {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        for (String[] kv : keys) {
            m.put(kv[0], kv[1]);
        }
        ModelVariable v = new ModelVariable(Integer.parseInt(m.getOrDefault("type", "-1")), m.get("objectType"),
                m.get("name"), m.get("nameQualifier"), Integer.parseInt(m.getOrDefault("paramId", "-1")),
                Integer.parseInt(m.getOrDefault("dataSetId", "0")), true, m.get("units"), m.get("unitsType"));
        v.setViewportIndex(Integer.parseInt(m.getOrDefault("viewportIndex", "0")));
        v.setScaleIndex(Integer.parseInt(m.getOrDefault("scaleIndex", "0")));
        return v;
    }

    private static void writeBlock(BufferedWriter w, String in, String block, Object o) throws IOException {
        w.write(in + block + " Begin");
        w.newLine();
        writeFields(w, in + "  ", "", o);
        w.write(in + block + " End");
        w.newLine();
    }

    /** Writes the public fields that differ from a new object's, those of a nested property object as "field.name". */
    private static void writeFields(BufferedWriter w, String in, String prefix, Object o) throws IOException {
        Object fresh;
        try {
            fresh = o.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            fresh = null;
        }
        writeFields(w, in, prefix, o, fresh);
    }

    private static void writeFields(BufferedWriter w, String in, String prefix, Object o, Object fresh) throws IOException {
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object v = get(f, o);
            Object d = fresh == null ? null : get(f, fresh);
            if (v != null && !isValue(f.getType())) {
                writeFields(w, in, prefix + f.getName() + ".", v, d);
            } else if (v != null && !Objects.equals(v, d)) {
                line(w, in, prefix + f.getName(), v);
            }
        }
    }

    /** Sets the public field the key names ("field" or "field.nested"), made from the text. */
    private static void setField(Object o, String key, String value) {
        int dot = key.indexOf('.');
        try {
            Field f = o.getClass().getField(dot < 0 ? key : key.substring(0, dot));
            Class<?> t = f.getType();
            if (dot >= 0) {
                Object nested = f.get(o);
                if (nested == null) {
                    nested = t.getDeclaredConstructor().newInstance();
                    f.set(o, nested);
                }
                setField(nested, key.substring(dot + 1), value);
            } else if (t == String.class) {
                f.set(o, value);
            } else if (t == boolean.class) {
                f.setBoolean(o, Boolean.parseBoolean(value));
            } else if (t == int.class) {
                f.setInt(o, Integer.parseInt(value));
            } else if (t == double.class) {
                f.setDouble(o, Double.parseDouble(value));
            } else if (t == float.class) {
                f.setFloat(o, Float.parseFloat(value));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("PlotType: skipped " + key + "=" + value + " (" + e + ")");
        }
    }

    private static boolean isValue(Class<?> t) {
        return t.isPrimitive() || t == String.class;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static void line(BufferedWriter w, String in, String key, Object value) throws IOException {
        if (value != null) {
            w.write(in + key + "=" + value.toString().replace("\\", "\\\\").replace("\n", "\\n"));
            w.newLine();
        }
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i) == 'n' ? '\n' : s.charAt(i);
            }
            b.append(c);
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return _name;
    }
}
