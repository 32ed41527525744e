/*
 * Pairs a series reference with an optional time reference, so that a read or write in a script
 * can be recorded, compared and printed as one unit.
 */
package hec.rss.model.dependencies;

import hec.rss.model.RssSystem;

import java.util.Objects;

/**
 * TsValRef contains the combination of an input/output TsRef and a TimeRef
 * (which can be null).
 */
public class TsValRef implements Cloneable {

    private TsRef tsRef;
    private TimeRef timeRef;

    public TsValRef(TsRef tsRef, TimeRef timeRef) {
        this.tsRef = tsRef;
        this.timeRef = timeRef;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same TsRef and TimeRef objects
     * with the original. setTimeRef on one does not affect the other, but changing a shared TsRef
     * shows in both.
     */
    public TsValRef copy() throws CloneNotSupportedException {
        return (TsValRef) super.clone();
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, to match equals, which needs equal series and equal time
        // references (two nulls count as equal).
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.tsRef);
        hash = 41 * hash + Objects.hashCode(this.timeRef);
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
        final TsValRef other = (TsValRef) obj;
        if (!Objects.equals(this.tsRef, other.tsRef)) {
            return false;
        }
        if (!Objects.equals(this.timeRef, other.timeRef)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        String string;
        // A missing time reference prints as a current-step read, for example
        // ref.getCurrentValue(currentRuntimestep).
        if (timeRef == null) {
            string = tsRef + ".getCurrentValue(currentRuntimestep)";
        } else {
            string = tsRef.toString() + timeRef.toString();
        }

        return string;
    }

    public TimeRef getTimeRef() {
        return timeRef;
    }

    public TsRef getTsRef() {
        return tsRef;
    }

    public String getParamName2(RssSystem rssSystem) {
        TsRef ref;
        return (ref = getTsRef()).getParamName(rssSystem);
    }

    public void setTimeRef(TimeRef timeRef) {
        this.timeRef = timeRef;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

}
