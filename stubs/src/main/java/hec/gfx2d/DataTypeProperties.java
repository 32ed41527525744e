// Stand-in for the maker's plot library: the settings of a plot data type (parameter, DSS type, axis defaults, viewport weight).
package hec.gfx2d;

import java.io.BufferedWriter;
import java.io.IOException;

public class DataTypeProperties implements java.io.Serializable {
    String _name = "";
    String _parameter = "";
    String _dssType = "";
    boolean _yAxisReversed;
    boolean _hasDefaultMaxAxisValue;
    double _defaultMaxAxisValue;
    boolean _hasDefaultMinAxisValue;
    double _defaultMinAxisValue;
    boolean _hasViewportWeight;
    double _viewportWeight = 1;

    /** Writes the settings as indented "key=value" lines, as the line styles file holds them. */
    public void writeProperties(BufferedWriter w) throws IOException {
        PropertiesSerializer.incrementRecursion();
        String indent = PropertiesSerializer.getIndent();
        write(w, indent, "name", _name);
        write(w, indent, "parameter", _parameter);
        write(w, indent, "dssType", _dssType);
        write(w, indent, "yAxisReversed", _yAxisReversed);
        if (_hasDefaultMaxAxisValue) {
            write(w, indent, "defaultMaxAxisValue", _defaultMaxAxisValue);
        }
        if (_hasDefaultMinAxisValue) {
            write(w, indent, "defaultMinAxisValue", _defaultMinAxisValue);
        }
        if (_hasViewportWeight) {
            write(w, indent, "viewportWeight", _viewportWeight);
        }
        PropertiesSerializer.decrementRecursion();
    }

    private static void write(BufferedWriter w, String indent, String key, Object value) throws IOException {
        w.write(indent + key + "=" + value);
        w.newLine();
    }
}
