// Stands in for the NCSA HDF5 Java wrapper's exception: a failed HDF5 call.
package ncsa.hdf.hdf5lib.exceptions;

public class HDF5Exception extends Exception {
    public HDF5Exception(String message) {
        super(message);
    }
}
