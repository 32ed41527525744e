/*
 * Time reference for a value taken a fixed number of steps back. The lag is reported as the
 * offset, and there is no period. Equality and hashing use only the lag, which defaults to 0.
 */
package hec.rss.model.dependencies;

public class LaggedValRef implements TimeRef {

    public static final String NAME = "lagged";

    private int lag = 0;

    public LaggedValRef() {

    }

    public LaggedValRef(int lag) {
        this.lag = lag;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + this.lag;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LaggedValRef other = (LaggedValRef) obj;
        if (this.lag != other.lag) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("laggedValue")
                .append('(')
                .append(lag)
                .append(')');
        return b.toString();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Integer getOffset() {
        return lag;
    }

    /**
     * The lag feeds hashCode, so changing it while the object is a key in a hash-based set or map
     * leaves the entry unfindable.
     */
    public void setLag(int lag) {
        this.lag = lag;
    }

    /**
     * There is no averaging period, so the result is null, unlike PerAveRef.
     */
    @Override
    public Integer getPeriod() {
        return null;
    }
}
