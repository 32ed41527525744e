// Stand-in for the maker's hec.model.LogicalOperator: joins a conditional row to the one before it.
package hec.model;

import java.io.Serializable;

/** 0 none, 1 AND, 2 OR. */
public class LogicalOperator implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String[] NAMES = {"", "AND", "OR"};

    private final int _operator;

    public LogicalOperator(int operator) {
        _operator = operator;
    }

    public int getOperator() {
        return _operator;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogicalOperator && ((LogicalOperator) o)._operator == _operator;
    }

    @Override
    public int hashCode() {
        return _operator;
    }

    @Override
    public String toString() {
        return _operator >= 0 && _operator < NAMES.length ? NAMES[_operator] : "";
    }
}
