// Stand-in for the maker's hec.model.ConditionalItem: one row of a conditional: value, comparison, value.
package hec.model;

import java.io.Serializable;

/** Two values compared by an operator, joined to the row before by a logical operator. */
public class ConditionalItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private ConditionalValue[] _values = new ConditionalValue[2];
    private ConditionalOperator _operator;
    private LogicalOperator _logicalOperator;

    public ConditionalValue getConditionalValue(int index) {
        return _values[index];
    }

    public void setConditionalValue(int index, ConditionalValue value) {
        _values[index] = value;
    }

    public ConditionalOperator getConditionalOperator() {
        return _operator;
    }

    public void setConditionalOperator(ConditionalOperator operator) {
        _operator = operator;
    }

    public LogicalOperator getLogicalOperator() {
        return _logicalOperator;
    }

    public void setLogicalOperator(LogicalOperator operator) {
        _logicalOperator = operator;
    }

    /** The type of the first value: 4 and 5 are parentheses. */
    int rowType() {
        return _values[0] == null ? -1 : _values[0].getType();
    }

    /** Whether the comparison holds at the step; false when it cannot be made. */
    boolean evaluate(RunTimeStep step) {
        ConditionalValue a = _values[0];
        ConditionalValue b = _values[1];
        if (a == null || b == null || _operator == null) {
            return false;
        }
        int cmp;
        if (a.getType() == 3 && a.getValue() instanceof TimeSeriesConditionalComparable) {
            TimeSeriesConditionalComparable ts = (TimeSeriesConditionalComparable) a.getValue();
            if (b.getType() == 3 && b.getValue() instanceof TimeSeriesConditionalComparable) {
                cmp = ts.compare(step, (TimeSeriesConditionalComparable) b.getValue());
            } else {
                double v = b.numberAt(step, a.getType());
                if (Double.isNaN(v)) {
                    return false;
                }
                cmp = ts.compare(step, v);
            }
        } else if (b.getType() == 3 && b.getValue() instanceof TimeSeriesConditionalComparable) {
            double v = a.numberAt(step, b.getType());
            if (Double.isNaN(v)) {
                return false;
            }
            cmp = -((TimeSeriesConditionalComparable) b.getValue()).compare(step, v);
        } else {
            double x = a.numberAt(step, b.getType());
            double y = b.numberAt(step, a.getType());
            if (Double.isNaN(x) || Double.isNaN(y)) {
                return false;
            }
            cmp = Double.compare(x, y);
        }
        return _operator.test(cmp);
    }

    @Override
    public Object clone() {
        try {
            ConditionalItem c = (ConditionalItem) super.clone();
            c._values = new ConditionalValue[2];
            for (int i = 0; i < 2; i++) {
                c._values[i] = _values[i] == null ? null : (ConditionalValue) _values[i].clone();
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
