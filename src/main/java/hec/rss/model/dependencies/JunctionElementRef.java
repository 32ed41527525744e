/*
 * Names a junction by its string and looks it up in whichever RssSystem is passed to resolve.
 * Equality and hashing use only the name.
 */
package hec.rss.model.dependencies;

import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;

import java.util.Objects;

public class JunctionElementRef {
    
    private final String junctionName;

    public JunctionElementRef(String junction) {
        junctionName = junction;
    }

    /**
     * The lookup is delegated to the system on every call, and system must be non-null.
     */
    public JunctionElement resolve(RssSystem system) {
        return system.findJunction(junctionName);
    }

    public String getJunctionName() {
        return junctionName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final JunctionElementRef other = (JunctionElementRef) obj;
        return Objects.equals(this.getJunctionName(), other.getJunctionName());
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(getJunctionName());
        return hash;
    }

    @Override
    public String toString() {

        // Renders the Python expression form, for example network.findJunction("J1").
        return "network.findJunction(\"" + this.junctionName + "\")";
    }
}
