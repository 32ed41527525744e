// Stands in for the NCSA HDF5 Java wrapper's group info: the number of links in a group.
package ncsa.hdf.hdf5lib.structs;

public class H5G_info_t {
    public long nlinks;
}
