// Stand-in for the maker's plot library: panel editing a marker line's properties (its value and label, color, width and style).
package hec.gfx2d;

import java.awt.GridBagLayout;

import javax.swing.JTextField;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJDecimalField;

public class G2dLineMarkerPropertiesPanel extends DefaultJPanel {
    private G2dMarkerProperties _props = new G2dMarkerProperties();
    private final RmaJDecimalField _value = new RmaJDecimalField();
    private final JTextField _label = new JTextField();
    private final LinePanelSupport _line;
    private final javax.swing.JLabel _valueLabel = new javax.swing.JLabel("Value:");

    public G2dLineMarkerPropertiesPanel() {
        super(new GridBagLayout());
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(5, 5, 0, 5);
        add(_valueLabel, c);
        c = (java.awt.GridBagConstraints) c.clone();
        c.gridx = 1;
        c.weightx = 1;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(_value, c);
        LinePanelSupport.row(this, 1, "Label:", _label);
        _line = LinePanelSupport.addTo(this, 2);
    }

    public void setData(G2dMarkerProperties props) {
        _props = props == null ? new G2dMarkerProperties() : props;
    }

    public G2dMarkerProperties getData() {
        return _props;
    }

    /** Whether the marker's value can be edited here. */
    public void setMarkerValuePanelVisible(boolean visible) {
        _valueLabel.setVisible(visible);
        _value.setVisible(visible);
    }

    public void fillPanel() {
        _value.setValue(_props.markerValue);
        _label.setText(_props.markerLabel);
        _line.fill(_props);
        setModified(false);
    }

    @Override
    public boolean savePanel() {
        if (_value.isVisible()) {
            _props.markerValue = _value.getValue();
        }
        _props.markerLabel = _label.getText();
        _line.save(_props);
        setModified(false);
        return true;
    }
}
