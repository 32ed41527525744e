/*
 * Marks a read of the current time step's value, with no offset or period. All instances are equal
 * and share hash 7, so it acts as a marker value; Dependency.getLag gives it lag 0.
 */
package hec.rss.model.dependencies;

public class CurrentValRef implements TimeRef {

    public static final String NAME = "current";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Integer getOffset() {
        return null;
    }

    @Override
    public Integer getPeriod() {
        return null;
    }

    @Override
    public String toString() {
        return ".getCurrentValue(currentRuntimestep)";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 7;
    }
}
