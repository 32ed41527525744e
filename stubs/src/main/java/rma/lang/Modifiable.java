// Stand-in for the maker's rma.lang.Modifiable: something that knows whether it has unsaved changes.
package rma.lang;

public interface Modifiable {
    boolean isModified();

    void setModified(boolean modified);
}
