// Stand-in for the maker's UI library: number field that parses and formats doubles, checks them against
// a minimum and maximum when focus leaves, and shows a parameter's value in the display unit system.
package rma.swing;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.HecDouble;
import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;

public class RmaJDecimalField extends RmaJTextField implements UnitsComponent {
    private int _paramId = -1;
    private int _dataUnitSystem = -1;
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
    private int _precision = -1;
    private double _minValue = Double.NEGATIVE_INFINITY;
    private double _maxValue = Double.POSITIVE_INFINITY;
    private DecimalFormat _decimalFormat;
    private boolean _useDecimalFormatForParameters;
    private String _previousText = "";

    public RmaJDecimalField() {
        super(0);
        init();
    }

    public RmaJDecimalField(int paramId) {
        super(0);
        init();
        _paramId = paramId;
    }

    public RmaJDecimalField(double value, int columns) {
        super(columns);
        init();
        setValue(value);
    }

    /** A parameter's field with optional bounds (null for none). */
    public RmaJDecimalField(int paramId, Double minValue, Double maxValue, int columns) {
        super(columns);
        init();
        _paramId = paramId;
        if (minValue != null) {
            _minValue = minValue;
        }
        if (maxValue != null) {
            _maxValue = maxValue;
        }
    }

    private void init() {
        setHorizontalAlignment(RIGHT);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                _previousText = getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                RmaJDecimalField.this.focusLost(e);
            }
        });
        addActionListener(e -> commit());
    }

    /** Focus leaving the field saves the current value. */
    public void focusLost(FocusEvent e) {
        commit();
    }

    /** Whether the text reads as a number. */
    public boolean isValidValue(String text) {
        return text != null && !text.trim().isEmpty() && !Double.isNaN(parse(text.trim()));
    }

    /** Checks the typed text; bad or out-of-range text goes back to what it was. */
    private void commit() {
        String text = getText().trim();
        if (text.equals(_previousText.trim())) {
            return;
        }
        double v = text.isEmpty() ? Double.NEGATIVE_INFINITY : parse(text);
        boolean bad = text.isEmpty() ? !isEmptyOk() : Double.isNaN(v) || v < _minValue || v > _maxValue;
        if (bad) {
            Toolkit.getDefaultToolkit().beep();
            setText(_previousText);
            return;
        }
        String old = _previousText;
        if (!text.isEmpty()) {
            setText(format(v));
        }
        _previousText = getText();
        firePropertyChangeEvent(new PropertyChangeEvent(this, "value", old, _previousText));
    }

    /** Tells the property listeners the value changed. */
    public void firePropertyChangeEvent(PropertyChangeEvent pce) {
        firePropertyChange(pce.getPropertyName(), pce.getOldValue(), pce.getNewValue());
    }

    private double parse(String text) {
        try {
            if (_decimalFormat != null) {
                return _decimalFormat.parse(text).doubleValue();
            }
            return Double.parseDouble(text.replace(",", ""));
        } catch (ParseException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String format(double v) {
        if (_decimalFormat != null && (_paramId < 0 || _useDecimalFormatForParameters)) {
            return _decimalFormat.format(v);
        }
        if (_precision >= 0) {
            return String.format("%." + _precision + "f", v);
        }
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            return String.valueOf((long) v);
        }
        return String.valueOf(v);
    }

    private double displayed() {
        String text = getText().trim();
        return text.isEmpty() ? Double.NEGATIVE_INFINITY : parse(text);
    }

    /** The value, 0 when the field is empty or not a number. */
    public double getValue() {
        double v = getValueUndefined();
        return Double.isInfinite(v) || Double.isNaN(v) ? 0 : v;
    }

    /** The value in the data's unit system, negative infinity when the field is empty or not a number. */
    public double getValueUndefined() {
        double v = displayed();
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return Double.NEGATIVE_INFINITY;
        }
        return toData(v);
    }

    public double getValueUndefined(double undefined) {
        double v = getValueUndefined();
        return v == Double.NEGATIVE_INFINITY ? undefined : v;
    }

    public HecDouble getHecDouble() {
        return new HecDouble(getValueUndefined());
    }

    /** The value as a parameter value in the data's unit system. */
    public ParamDouble getParamValue() {
        ParamDouble pd = new ParamDouble();
        pd.setParameterId(_paramId);
        pd.setUnitSystem(dataUnitSystem());
        if (_precision >= 0) {
            pd.setPrecision(_precision);
        }
        pd.setValue(getValueUndefined());
        return pd;
    }

    public void setValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            setText("");
        } else {
            setText(format(toDisplay(value)));
        }
        _previousText = getText();
    }

    public void setValue(float value) {
        setValue(value == Float.NEGATIVE_INFINITY ? Double.NEGATIVE_INFINITY : (double) value);
    }

    public void setValue(int value) {
        setValue((double) value);
    }

    /** Shows a parameter value; the field takes its parameter, unit system and precision. */
    public void setValue(ParamDouble pd) {
        if (pd == null) {
            setText("");
            return;
        }
        _paramId = pd.getParameterId();
        _dataUnitSystem = pd.getUnitSystem();
        if (pd.getPrecision() >= 0) {
            _precision = pd.getPrecision();
        }
        setValue(pd.getValue());
        repaintLabels();
    }

    private int dataUnitSystem() {
        return _dataUnitSystem > 0 ? _dataUnitSystem : _displayUnitSystem;
    }

    private double toDisplay(double v) {
        if (_paramId < 0 || dataUnitSystem() == _displayUnitSystem) {
            return v;
        }
        return convert(v, dataUnitSystem(), _displayUnitSystem);
    }

    private double toData(double v) {
        if (_paramId < 0 || dataUnitSystem() == _displayUnitSystem) {
            return v;
        }
        return convert(v, _displayUnitSystem, dataUnitSystem());
    }

    /** The value in the other unit system (unchanged when the units can't be converted). */
    private double convert(double v, int from, int to) {
        try {
            return Units.convertUnits(v, _paramId, from, to);
        } catch (Exception e) {
            return v;
        }
    }

    int getParameterId() {
        return _paramId;
    }

    int getDisplayUnitsSystem() {
        return _displayUnitSystem;
    }

    @Override
    public void setDisplayUnitsSystem(int unitSystem) {
        double v = getValueUndefined();
        _displayUnitSystem = unitSystem;
        setValue(v);
        repaintLabels();
    }

    @Override
    public String getDisplayUnitsString(int unitSystem) {
        return _paramId < 0 ? "" : Parameter.getUnitsStringForSystem(_paramId, unitSystem);
    }

    private void repaintLabels() {
        if (getParent() != null) {
            getParent().repaint();
        }
    }

    public void setPrecision(int precision) {
        double v = getValueUndefined();
        _precision = precision;
        if (!getText().trim().isEmpty()) {
            setValue(v);
        }
    }

    public void setPrecision(Integer precision) {
        setPrecision(precision == null ? -1 : precision.intValue());
    }

    public void setMinValue(double min) {
        _minValue = min;
    }

    public void setMinValue(int min) {
        _minValue = min;
    }

    public double getMinValue() {
        return _minValue;
    }

    public void setMaxValue(double max) {
        _maxValue = max;
    }

    public void setMaxValue(int max) {
        _maxValue = max;
    }

    public double getMaxValue() {
        return _maxValue;
    }

    public void setDecimalFormat(DecimalFormat format) {
        _decimalFormat = format;
    }

    public DecimalFormat getDecimalFormatter() {
        if (_decimalFormat != null) {
            return _decimalFormat;
        }
        return new DecimalFormat(_precision > 0 ? "0." + "0".repeat(_precision) : "0.########");
    }

    public void setUseDecimalFormatForParameters(boolean use) {
        _useDecimalFormatForParameters = use;
    }

    /** The text the field had before the current edit. */
    public String getPreviousText() {
        return _previousText;
    }

    public void setPreviousText(String text) {
        _previousText = text == null ? "" : text;
    }

    @Override
    public void clearPerformed() {
        super.clearPerformed();
        _previousText = "";
    }
}
