// Stand-in for the maker's hec.model.IntToDoubleArrayContainer: an int key with a list of double values.
package hec.model;

import java.io.Serializable;

import rma.util.DoubleVector;

public class IntToDoubleArrayContainer implements Serializable, Cloneable {
    public int intValue;
    public DoubleVector doubleVector = new DoubleVector();

    public IntToDoubleArrayContainer(int intValue) {
        this.intValue = intValue;
    }

    @Override
    public IntToDoubleArrayContainer clone() {
        IntToDoubleArrayContainer c = new IntToDoubleArrayContainer(intValue);
        for (int i = 0; i < doubleVector.size(); i++) {
            c.doubleVector.add(doubleVector.get(i));
        }
        return c;
    }
}
