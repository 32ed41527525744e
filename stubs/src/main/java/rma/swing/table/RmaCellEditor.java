// Stand-in for the maker's UI library: cell editor around any input component (text field, number field,
// combo box, check box, button, or a panel with getText/setText).
package rma.swing.table;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import hec.data.ParamDouble;
import rma.swing.RmaJDecimalField;

public class RmaCellEditor extends DefaultCellEditor {
    private int _scaleParam = -1;
    private double _scale = 1;

    public RmaCellEditor() {
        this(new JTextField());
    }

    public RmaCellEditor(JComponent component) {
        super(new JTextField());
        editorComponent = component;
        delegate = new ComponentDelegate(component);
        clickCountToStart = component instanceof JTextComponent ? 2 : 1;
        if (component instanceof JTextField) {
            ((JTextField) component).addActionListener(delegate);
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).addActionListener(delegate);
        } else if (component instanceof AbstractButton && !(component instanceof JButton)) {
            ((AbstractButton) component).addActionListener(delegate);
        }
    }

    public JComponent getEditorComponent() {
        return editorComponent;
    }

    /** A number field shows its values in this unit system. */
    public void setUnitSystem(int unitSystem) {
        if (editorComponent instanceof RmaJDecimalField) {
            ((RmaJDecimalField) editorComponent).setDisplayUnitsSystem(unitSystem);
        }
    }

    public void setDisplayUnitSystem(int unitSystem) {
        setUnitSystem(unitSystem);
    }

    /** Values of the parameter are shown multiplied by the scale. */
    public void setDisplayScaleFactor(int paramId, double scale) {
        _scaleParam = paramId;
        _scale = scale;
    }

    private class ComponentDelegate extends EditorDelegate {
        private final JComponent _c;
        private boolean _scaled;

        ComponentDelegate(JComponent c) {
            _c = c;
        }

        @Override
        public void setValue(Object v) {
            value = v;
            if (_c instanceof RmaJDecimalField) {
                RmaJDecimalField f = (RmaJDecimalField) _c;
                _scaled = v instanceof ParamDouble && _scaleParam >= 0
                        && ((ParamDouble) v).getParameterId() == _scaleParam;
                if (_scaled) {
                    f.setValue(((ParamDouble) v).getValue() * _scale);
                } else if (v instanceof ParamDouble) {
                    f.setValue((ParamDouble) v);
                } else if (v instanceof Number) {
                    f.setValue(((Number) v).doubleValue());
                } else {
                    f.setText(v == null ? "" : v.toString());
                }
            } else if (_c instanceof JTextComponent) {
                ((JTextComponent) _c).setText(v == null ? "" : v.toString());
            } else if (_c instanceof JComboBox) {
                ((JComboBox<?>) _c).setSelectedItem(v);
            } else if (_c instanceof JButton) {
                return;
            } else if (_c instanceof AbstractButton) {
                ((AbstractButton) _c).setSelected(Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(String.valueOf(v)));
            } else {
                invoke("setText", v == null ? "" : v.toString());
            }
        }

        @Override
        public Object getCellEditorValue() {
            if (_scaled) {
                double d = ((RmaJDecimalField) _c).getValueUndefined();
                return Double.isInfinite(d) ? "" : String.valueOf(d / _scale);
            }
            if (_c instanceof JTextComponent) {
                return ((JTextComponent) _c).getText();
            }
            if (_c instanceof JComboBox) {
                return ((JComboBox<?>) _c).getSelectedItem();
            }
            if (_c instanceof JButton) {
                return value;
            }
            if (_c instanceof AbstractButton) {
                return ((AbstractButton) _c).isSelected();
            }
            Object text = invoke("getText", null);
            return text != null ? text : value;
        }

        private Object invoke(String name, String arg) {
            try {
                Method m = arg == null ? _c.getClass().getMethod(name) : _c.getClass().getMethod(name, String.class);
                return arg == null ? m.invoke(_c) : m.invoke(_c, arg);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            RmaCellEditor.this.stopCellEditing();
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            RmaCellEditor.this.stopCellEditing();
        }
    }
}
