// Stand-in for the maker's UI library: modified-state listener.
package hec.event;

public interface ModifiableListener {
    /** Told when the subject becomes modified or unmodified. */
    void modifiedStateChanged(rma.lang.Modifiable subject, boolean modified);
}
