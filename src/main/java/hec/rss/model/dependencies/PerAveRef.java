/*
 * Time reference for a period average, held as an offset and a period length that default to 0 and
 * 1. Both values take part in equals and hashCode through null-tolerant Objects calls, so null
 * values still compare.
 */
package hec.rss.model.dependencies;

import java.util.Objects;

public class PerAveRef implements TimeRef {

    public static final String NAME = "period ave";

    private Integer offset = 0;
    private Integer period = 1;

    public PerAveRef() {
    }

    /**
     * Either argument may be null, and the value is stored as given without a default.
     */
    public PerAveRef(Integer offset, Integer period) {
        this.offset = offset;
        this.period = period;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PerAveRef other = (PerAveRef) obj;

        if (!Objects.equals(this.offset, other.offset)) {
            return false;
        }

        return Objects.equals(this.period, other.period);
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(offset, period);
        return hash;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Integer getOffset() {
        return offset;
    }

    @Override
    public Integer getPeriod() {
        return period;
    }

    /**
     * Both setters change hashCode, so do not call them while the object is held in a hash-based
     * set or map.
     */
    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

}
