// Stand-in for the maker's map library: a row of the map's layer list: a check box that shows or hides the
// layer, its name, an optional extra panel and an options dialog.
package hec.map;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ManagerGlyphSelection extends JPanel implements AttributeChangedListener {
    protected JLayerSelectionParent _parent;
    protected JFrame _parentFrame;
    protected MapPanel _mapPanel;
    protected MapGlyph _glyph;
    protected JCheckBox _layerShown = new JCheckBox();
    protected JLabel _layerName = new JLabel();
    protected JPanel _extraPanel = new JPanel();
    protected ModelDrawingAttributeSet _modelDas;

    public ManagerGlyphSelection(JLayerSelectionParent parent, JFrame parentFrame, MapPanel mapPanel, MapGlyph glyph,
            JComponent extra) {
        super(new BorderLayout());
        _parent = parent;
        _parentFrame = parentFrame;
        _mapPanel = mapPanel;
        _glyph = glyph;
        _layerShown.setSelected(glyph == null || glyph.isShown());
        _layerName.setText(glyph == null ? "" : glyph.getName());
        _layerShown.addActionListener(e -> {
            if (_glyph != null) {
                _glyph.setShown(_layerShown.isSelected());
            }
            if (_modelDas != null) {
                _modelDas.setShown(_layerShown.isSelected());
            }
            if (_mapPanel != null) {
                _mapPanel.paintMap();
            }
        });
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        row.add(_layerShown);
        row.add(_layerName);
        add(row, BorderLayout.NORTH);
        if (extra != null) {
            _extraPanel.add(extra);
        }
        add(_extraPanel, BorderLayout.CENTER);
    }

    /** Keeps the check box in step with the model's "shown" attribute. */
    @Override
    public void attributeChanged(String modelName, String attribute, boolean value) {
        if ("shown".equals(attribute) && _layerShown.isSelected() != value) {
            _layerShown.setSelected(value);
        }
    }

    public boolean hasLegend() {
        return false;
    }

    public boolean hasOptionDialog() {
        return false;
    }

    public boolean isMovableInList() {
        return true;
    }

    public void showOptionDialog() {
    }

    public void closeOptionDialog() {
    }
}
