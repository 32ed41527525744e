package hec.rss.model.dependencies;

import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.RssSystem;

import java.util.Collection;
import java.util.Objects;

/**
 * Define a single dependency between an object in an algorithm or state variable.
 */
public class Dependency  implements Cloneable {

    /**
     * True if the point is active.  False means it is inactive and can be updated
     * with a new value.  Otherwise, it is active, should participate in
     * the calculation, and should not be updated directly.
     */
    protected boolean active = true;

    /**
     * Type of dependency.
     */
    private DependencyType type;

    /**
     * Reference to the dependency.
     */
    private TsValRef ref;

    /**
     * active stays true unless the three-argument constructor is used.
     */
    public Dependency(TsValRef ref, DependencyType type) {
        this.type = type;
        this.ref = ref;
    }

    public Dependency(TsValRef ref, DependencyType type, boolean active) {
        this.type = type;
        this.ref = ref;
        this.active = active;
    }

    /**
     * Convert the dependency into source text that can be incorporated into an algorithm python file.
     */
    public String toSourceText() {
        String retval = null;
        // A null type throws NullPointerException here, and IO leaves the result null.
        switch (type) {
            case INPUT:
                retval = ref.toString();
                break;

            case OUTPUT:
                // replace the last get with set in the text representation
                String txt = ref.toString();
                // Only the last ").get" becomes ").set". Example: "a.get(x).getValue(t)" becomes
                // "a.get(x).setValue(t)". Text without ").get" comes back unchanged.
                String[] substrings = txt.split("\\)\\.get");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < substrings.length; i++) {
                    String substring = substrings[i];
                    if (i == 0) {
                        builder.append(substring);
                    } else if (i < (substrings.length -1)) {
                        builder.append(").get").append(substring);
                    } else {
                        builder.append(").set").append(substring);
                    }
                }
                retval = builder.toString();
                break;
        }
        return retval;
    }

    /**
     * Find the dependency that matches text.
     *
     */
    public static Dependency find(DependencyFinder finder,  String text) {
        // Returns null for a null finder, for no match, or on DependencyException, which is
        // printed rather than thrown. Only the first dependency found is used.
        Dependency dep = null;
        if (null != finder) {
            try {
                Collection<Dependency> deps = finder.findDependencies(text);
                if (null != deps && !deps.isEmpty()) {
                    dep = deps.iterator().next();
                }
            } catch (DependencyException ex) {
                ex.printStackTrace();
            }
        }
        return dep;
    }

    /**
     * @return a text representation of the dependency object.
     */
    @Override
    public String toString() {
        return "Dependency(t:" + type + ",  ref:" + ref + ")";
    }

    public DependencyType getType() {
        return type;
    }

    public void setType(DependencyType type) {
        this.type = type;
    }

    public TsValRef getRef() {
        return ref;
    }

    public void setRef(TsValRef ref) {
        this.ref = ref;
    }

    /**
     * @param model The container of state variables, algorithms, timeseries, etc.  See {@link RssSystem}.
     * @return Get the proxy RRS object representing the dependency contained with {@link this}.
     */
    public TSRecordProxy getRecordProxy(RssSystem model) {
        TsRef tsRef = ref.getTsRef();
        return tsRef.getTsRecordProxy(model);
    }

    /**
     * @return Get the lag as a value >= 0 representing the number of time steps this dependency
     * has it's own value in the past.
     */
    public int getLag() {
        // The previous value gives 1, a lagged value gives its offset, and any other time
        // reference gives 0.
        int retval = 0;
        TimeRef tRef = ref.getTimeRef();
        if (tRef instanceof PrevValRef) {
            retval = 1;
        }
        else if (tRef instanceof LaggedValRef) {
            LaggedValRef lvr = (LaggedValRef) tRef;
            retval = lvr.getOffset();
        }
        return retval;
    }

    /**
     * @param o object to compare against.
     * @return True if this dependency looks substantially similar
     * to o.  In other words, if the attributes (DependencyType, TsValRef, etc.)
     * are all equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dependency)) return false;
        Dependency that = (Dependency) o;
        // active is not part of equals or hashCode, so active and inactive copies of one
        // dependency are the same element in a set.
        return Objects.equals(getRef(), that.getRef()) && getType() == that.getType();
    }

    /**
     * @return a copy of this dependency.
     */
    public Dependency cloneDependency() throws CloneNotSupportedException {
        // The clone keeps active and type, and gets its own ref from ref.copy().
        Dependency clone = (Dependency) super.clone();
        clone.ref = this.ref.copy();
        // the type can be shared as a singleton
        return clone;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getRef(), getType());
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneDependency();
    }

    /**
     * Simple enum to allow cataloging of input and output dependency types.
     */
    public enum DependencyType {
        INPUT,
        OUTPUT,

        IO
    }
}
