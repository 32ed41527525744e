// Stand-in for the maker's map library: a selected map element described by name, type, source program
// and alternative, so other views can select the same element.
package hec.map.selection;

public class GraphicElementSelection implements java.io.Serializable {
    private String _name;
    private String _type;
    private String _src;
    private String _altName;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getSrc() {
        return _src;
    }

    public void setSrc(String src) {
        _src = src;
    }

    public String getAltName() {
        return _altName;
    }

    public void setAltName(String altName) {
        _altName = altName;
    }
}
