// Stand-in for the maker's plot library: panel editing a data line's properties (line color, width and style; points, their symbol and size).
package hec.gfx2d;

import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJColorComboBox;

public class G2dLinePropertiesPanel extends DefaultJPanel {
    private static final String[] SYMBOLS = {"None", "Square", "Circle", "Triangle", "Diamond", "Cross", "X",
        "Star", "Down Triangle"};
    private G2dLineProperties _props = new G2dLineProperties();
    private final JCheckBox _drawLine = new JCheckBox("Draw Line");
    private final LinePanelSupport _line;
    private final JCheckBox _drawPoints = new JCheckBox("Draw Points");
    private final JComboBox<String> _symbol = new JComboBox<>(SYMBOLS);
    private final JSpinner _symbolSize = new JSpinner(new SpinnerNumberModel(6.0, 1.0, 40.0, 1.0));
    private final RmaJColorComboBox _pointColor = new RmaJColorComboBox();

    public G2dLinePropertiesPanel() {
        super(new GridBagLayout());
        LinePanelSupport.row(this, 0, "", _drawLine);
        _line = LinePanelSupport.addTo(this, 1);
        LinePanelSupport.row(this, 4, "", _drawPoints);
        LinePanelSupport.row(this, 5, "Symbol:", _symbol);
        LinePanelSupport.row(this, 6, "Size:", _symbolSize);
        LinePanelSupport.row(this, 7, "Point Color:", _pointColor);
    }

    /** The properties edited (changed by savePanel). */
    public void setData(G2dLineProperties props) {
        _props = props == null ? new G2dLineProperties() : props;
    }

    public G2dLineProperties getData() {
        return _props;
    }

    /** Shows the properties. */
    public void fillPanel() {
        _drawLine.setSelected(_props._drawLine);
        _line.fill(_props);
        _drawPoints.setSelected(_props._drawPoints);
        _symbol.setSelectedIndex(Math.max(0, Math.min(SYMBOLS.length - 1, _props._symbolType)));
        _symbolSize.setValue((double) _props._symbolSize);
        _pointColor.setSelectedColor(_props._pointLineColor);
        setModified(false);
    }

    /** Writes the fields into the properties. */
    @Override
    public boolean savePanel() {
        _props._drawLine = _drawLine.isSelected();
        _line.save(_props);
        _props._drawPoints = _drawPoints.isSelected();
        _props._symbolType = _symbol.getSelectedIndex();
        _props._symbolSize = ((Number) _symbolSize.getValue()).floatValue();
        if (_pointColor.getSelectedColor() != null) {
            _props._pointLineColor = _pointColor.getSelectedColor();
            _props._pointFillColor = _pointColor.getSelectedColor();
        }
        setModified(false);
        return true;
    }
}
