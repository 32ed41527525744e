// Stands in for the NCSA HDF5 Java wrapper's attribute info: the size of the attribute's data.
package ncsa.hdf.hdf5lib.structs;

public class H5A_info_t {
    public long data_size;
}
