// Stand-in for the maker's plot library: a plot data type (a parameter and DSS type) with the lines its curves cycle through.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataType implements java.io.Serializable {
    private DataTypeProperties _properties;
    private final Vector<G2dLineProperties> _lines = new Vector<>();
    private final List<PlotProperties> _plotProperties = new ArrayList<>();
    private int _fileLocation;
    private boolean _modified;

    public DataType() {
        _properties = createProperties();
    }

    public DataType(String name) {
        this();
        setName(name);
        setParameter(name);
    }

    /** Makes the settings object (subclasses make their own kind). */
    protected DataTypeProperties createProperties() {
        return new DataTypeProperties();
    }

    public DataTypeProperties getProperties() {
        return _properties;
    }

    public String getName() {
        return _properties._name;
    }

    public void setName(String name) {
        _properties._name = name == null ? "" : name;
        _modified = true;
    }

    public String getParameter() {
        return _properties._parameter;
    }

    public void setParameter(String parameter) {
        _properties._parameter = parameter == null ? "" : parameter;
        _modified = true;
    }

    public String getDSSType() {
        return _properties._dssType;
    }

    public void setDSSType(String type) {
        _properties._dssType = type == null ? "" : type;
        _modified = true;
    }

    /** The lookup key: parameter and DSS type, upper case. */
    public String getKey() {
        return (getParameter() + getDSSType()).toUpperCase();
    }

    public void setYAxisReversed(boolean reversed) {
        _properties._yAxisReversed = reversed;
    }

    public void setHasDefaultMaxAxisValue(boolean has) {
        _properties._hasDefaultMaxAxisValue = has;
    }

    public void setDefaultMaxAxisValue(double v) {
        _properties._defaultMaxAxisValue = v;
    }

    public void setHasDefaultMinAxisValue(boolean has) {
        _properties._hasDefaultMinAxisValue = has;
    }

    public void setDefaultMinAxisValue(double v) {
        _properties._defaultMinAxisValue = v;
    }

    public void setHasViewportWeight(boolean has) {
        _properties._hasViewportWeight = has;
    }

    public void setViewportWeight(double weight) {
        _properties._viewportWeight = weight;
    }

    /** Where the type was read from (0 the bundled styles, 1 the user's file). */
    public int getFileLocation() {
        return _fileLocation;
    }

    public void setFileLocation(int location) {
        _fileLocation = location;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    /** The lines the type's curves take in turn. */
    public Vector getG2dLinesList() {
        return _lines;
    }

    public void addG2dLineProperties(G2dLineProperties props) {
        if (props != null) {
            _lines.add(props);
            _modified = true;
        }
    }

    /** Other things drawn with the type's data (marker lines). */
    public List getPlotProperties() {
        return _plotProperties;
    }

    public void addPlotProperties(PlotProperties props) {
        if (props != null) {
            _plotProperties.add(props);
            _modified = true;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
