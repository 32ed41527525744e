package hec.rss.model.dependencies;

/**
 * Time reference to the previous timestep's value: an offset of one step, with no period.
 */
public class PrevValRef implements TimeRef {

    public static final String NAME = "previous";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Integer getOffset() {
        return 1;
    }

    @Override
    public Integer getPeriod() {
        return null;
    }

    @Override
    public String toString() {
        return ".getPreviousValue(currentRuntimestep)";
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return 11;
    }
}
