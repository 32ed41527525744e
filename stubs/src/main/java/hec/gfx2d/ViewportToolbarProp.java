// Stand-in for the maker's plot library: the buttons of a plot toolbar.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

public class ViewportToolbarProp implements java.io.Serializable {
    private final List<ToolbarButtonProp> _buttons = new ArrayList<>();

    public void addButtonProp(ToolbarButtonProp prop) {
        _buttons.add(prop);
    }

    List<ToolbarButtonProp> buttons() {
        return _buttons;
    }
}
