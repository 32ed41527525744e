/*
 * Holds a named array of doubles. Equality and hashing use only the name, so vars with equal names
 * and different values are equal, which is how list lookups such as RSVarList.indexOf find them.
 */
package hec.rss.model.rs4engine;

public class RSVar {

    private String name;
    private double[] values;

    public RSVar(final String name, final double[] values) {
        this.setName(name);
        this.setValues(values);
    }

    public RSVar(final String name) {
        // Leaves values null, so allocate or setValues must come before any value access or count.
        this(name, null);
    }

    public RSVar(final String name, final int length) {
        this.setName(name);
        this.allocate(length);
    }

    public void allocate(final int size) {
        // A new zero-filled array replaces any earlier one rather than resizing it.
        this.setValues(new double[size]);
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public double[] getValues() {
        return this.values;
    }

    public int getValueCount() {
        return values.length;
    }

    public void setValues(final double[] values) {
        this.values = values;
    }

    public double getValue(final int index) {
        return this.values[index];
    }

    public void setValue(final int index,
                         final double value) {
        this.values[index] = value;
    }

    /**
     * Two null names count as equal; values are never compared.
     */
    @Override
    public boolean equals(final Object that) {
        if (that instanceof RSVar) {
            final String thatName =  ((RSVar) that).getName();
            if  (thatName == null) {
                return this.getName() == null;
            } else {
                return thatName.equals(this.getName());
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getName() == null ? 0 : this.getName().hashCode();
    }
}
