// Stand-in for the maker's map library: a drawing attribute's name and icon, for legends.
package hec.map;

import javax.swing.Icon;

public class AttributeInfo {
    private final String _name;
    private final Icon _icon;

    public AttributeInfo(String name, Icon icon) {
        _name = name;
        _icon = icon;
    }

    public String getName() {
        return _name;
    }

    public Icon getIcon() {
        return _icon;
    }
}
