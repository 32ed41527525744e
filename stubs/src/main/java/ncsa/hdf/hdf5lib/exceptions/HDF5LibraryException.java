// Stands in for the NCSA HDF5 Java wrapper's library exception: an error reported by the HDF5 library itself.
package ncsa.hdf.hdf5lib.exceptions;

public class HDF5LibraryException extends HDF5Exception {
    public HDF5LibraryException(String message) {
        super(message);
    }
}
