/*
 * Pairs a boxed initial-condition value with a flag recording whether it came from interpolation.
 * The value can be replaced later, but the flag is fixed at construction.
 */
package hec.wqenginecore;

public final class InterpICValue {
    Double _value;
    boolean _isInterp;

    public InterpICValue(Double value, boolean isInterp) {
        this._value = value;
        this._isInterp = isInterp;
    }

    public Double getValue() {
        return _value;
    }

    public void setValue(Double value) {
        this._value = value;
    }

    public boolean isInterp() {
        return _isInterp;
    }

}
