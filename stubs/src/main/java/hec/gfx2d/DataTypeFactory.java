// Stand-in for the maker's plot library: gives each curve its line properties from its parameter's data type, cycling through the type's lines.
package hec.gfx2d;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import hec.data.Parameter;

public class DataTypeFactory {
    private static DataTypeFactory _factory;
    private final Map<String, DataType> _types = new LinkedHashMap<>();
    private final List<LocationIndex> _lineIndices = new ArrayList<>();

    public static DataTypeFactory getFactory() {
        if (_factory == null) {
            _factory = new DataTypeFactory();
        }
        return _factory;
    }

    /** Starts every parameter's line cycle again. */
    public void reset() {
        _lineIndices.clear();
    }

    /** One set of line properties for each object (for its first curve). */
    public Vector getLineProperties(List objects) {
        return getLineProperties(objects, null);
    }

    public Vector getLineProperties(List objects, String paramOverride) {
        Vector v = new Vector();
        if (objects != null) {
            for (Object o : objects) {
                v.add(getLineProperties(o, paramOverride, true));
            }
        }
        return v;
    }

    /** The next line of the data's parameter (the override, else the one its name or y parameter gives), qualifiers aside. */
    public G2dLineProperties getLineProperties(Object data, String paramOverride, boolean useLineStyles) {
        String param = null;
        String name = "";
        if (paramOverride != null && !paramOverride.isEmpty()) {
            param = paramOverride.toUpperCase();
        }
        if (data instanceof G2dObject) {
            G2dObject g = (G2dObject) data;
            name = g.getName() == null ? "" : g.getName();
            if (param == null && g.getYParameterId() >= 0) {
                param = Parameter.getParamString(g.getYParameterId());
            }
            if (param == null || param.isEmpty()) {
                param = getParameter(g.getLineStyleName());
            }
        }
        if (param == null || param.isEmpty() || !useLineStyles) {
            param = "UNDEFINED";
        }
        param = param.toUpperCase();
        DataType type = dataType(param);
        // lines of one parameter ("FLOW", "FLOW-IN", "FLOW-OUT") take the next line each
        String base = param.split("-")[0];
        int count = 0;
        for (LocationIndex li : _lineIndices) {
            if (li.parameter.split("-")[0].equals(base)) {
                count++;
            }
        }
        Vector lines = type.getG2dLinesList();
        int index = count % lines.size();
        _lineIndices.add(new LocationIndex(name, param, index));
        return ((G2dLineProperties) lines.get(index)).clone();
    }

    /** The parameter a name starts with (a known one), else the whole name in upper case. */
    public String getParameter(String name) {
        if (name == null) {
            return null;
        }
        String upper = name.toUpperCase().trim();
        String best = null;
        for (String p : Parameter.getAvailableParameters()) {
            String up = p.toUpperCase();
            if (upper.startsWith(up) && (best == null || up.length() > best.length())) {
                best = up;
            }
        }
        return best != null ? best : upper;
    }

    /** The data types made so far. */
    Collection<DataType> dataTypes() {
        return _types.values();
    }

    /** The parameter's type; a new one cycles through the standard plot colors as solid lines. */
    private DataType dataType(String param) {
        DataType t = _types.get(param);
        if (t == null) {
            t = new DataType(param);
            for (Color c : G2dPanel.getLineColors()) {
                G2dLineProperties p = new G2dLineProperties();
                p.setLineColor(c);
                p._pointLineColor = c;
                p._pointFillColor = c;
                t.addG2dLineProperties(p);
            }
            t.setModified(false);
            _types.put(param, t);
        }
        return t;
    }
}
