// Stand-in for the maker's map library: the column of map tool buttons; selecting one makes its mouse tool
// (made from the button's adapter class) the map's current tool.
package hec.map;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import rma.swing.RmaImage;

public class MapToolPanel extends JPanel {
    private final MapPanel _mapPanel;
    private final ButtonGroup _group = new ButtonGroup();
    private final List<JToggleButton> _buttons = new ArrayList<>();
    private final java.util.Map<JToggleButton, ButtonGifStrings> _strings = new java.util.HashMap<>();

    public MapToolPanel(MapPanel mapPanel) {
        super(new GridBagLayout());
        _mapPanel = mapPanel;
    }

    public void addToolButton(JToggleButton button, ButtonGifStrings strings, GridBagConstraints c) {
        ImageIcon up = RmaImage.getImageIcon(strings.up);
        if (up != null) {
            button.setIcon(up);
            ImageIcon on = RmaImage.getImageIcon(strings.on);
            if (on != null) {
                button.setSelectedIcon(on);
            }
            ImageIcon over = RmaImage.getImageIcon(strings.over);
            if (over != null) {
                button.setRolloverIcon(over);
            }
        } else if (button.getText() == null || button.getText().isEmpty()) {
            String tip = strings.toolTipText == null ? "Tool" : strings.toolTipText;
            button.setText(tip.replace(" Tool", "").substring(0, Math.min(4, tip.length())));
        }
        button.setToolTipText(strings.toolTipText);
        button.setBorderPainted(strings.borderPainted);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.addItemListener(e -> {
            if (button.isSelected()) {
                apply(strings);
            }
        });
        _strings.put(button, strings);
        _group.add(button);
        _buttons.add(button);
        add(button, c);
        if (_buttons.size() == 1) {
            button.setSelected(true);
        }
    }

    private void apply(ButtonGifStrings strings) {
        MapMouseAdapter tool = makeTool(strings);
        _mapPanel.viewport().setMapTool(tool);
        if (tool != null && strings.cursorType != Cursor.DEFAULT_CURSOR) {
            _mapPanel.viewport().setCursor(Cursor.getPredefinedCursor(strings.cursorType));
        }
    }

    private MapMouseAdapter makeTool(ButtonGifStrings strings) {
        if (strings.adapter == null) {
            return null;
        }
        try {
            return (MapMouseAdapter) _mapPanel.findToolClass(strings.adapter).getConstructor(MapPanel.class, MapCanvas.class)
                    .newInstance(_mapPanel, _mapPanel.viewport());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the map tool " + strings.adapter, e);
        }
    }

    /** Makes the selected button's tool the map's current tool again. */
    void activate() {
        for (JToggleButton b : _buttons) {
            if (b.isSelected()) {
                apply(_strings.get(b));
                return;
            }
        }
    }

    /** Selects the index-th button and makes its tool current even when it was selected already. */
    public void forceSelectButton(int index) {
        if (index >= 0 && index < _buttons.size()) {
            JToggleButton b = _buttons.get(index);
            if (b.isSelected()) {
                apply(_strings.get(b));
            } else {
                b.setSelected(true);
            }
        }
    }

    /** Selects the index-th button. */
    public void selectButton(int index) {
        if (index >= 0 && index < _buttons.size()) {
            _buttons.get(index).setSelected(true);
        }
    }
}
