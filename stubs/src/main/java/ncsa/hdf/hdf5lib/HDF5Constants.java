// Stands in for the NCSA HDF5 Java wrapper's constants: the values of Debian's libhdf5-java (hdf.hdf5lib.HDF5Constants), with its 64-bit ids as the int handles of ncsa.hdf.hdf5lib.H5.
package ncsa.hdf.hdf5lib;

public final class HDF5Constants {
    public static final int H5F_ACC_RDONLY = hdf.hdf5lib.HDF5Constants.H5F_ACC_RDONLY;
    public static final int H5F_ACC_TRUNC = hdf.hdf5lib.HDF5Constants.H5F_ACC_TRUNC;
    public static final int H5F_OBJ_ALL = hdf.hdf5lib.HDF5Constants.H5F_OBJ_ALL;
    public static final int H5F_SCOPE_GLOBAL = hdf.hdf5lib.HDF5Constants.H5F_SCOPE_GLOBAL;
    public static final int H5I_ATTR = hdf.hdf5lib.HDF5Constants.H5I_ATTR;
    public static final int H5I_DATASET = hdf.hdf5lib.HDF5Constants.H5I_DATASET;
    public static final int H5I_DATATYPE = hdf.hdf5lib.HDF5Constants.H5I_DATATYPE;
    public static final int H5I_GROUP = hdf.hdf5lib.HDF5Constants.H5I_GROUP;
    public static final int H5S_SELECT_SET = hdf.hdf5lib.HDF5Constants.H5S_SELECT_SET;
    public static final int H5T_ORDER_LE = hdf.hdf5lib.HDF5Constants.H5T_ORDER_LE;
    public static final int H5_INDEX_NAME = hdf.hdf5lib.HDF5Constants.H5_INDEX_NAME;
    /**
     * Unlike the real constants, these are H5 handles, not the library's own values, except that a
     * value of zero or below is kept as it is.
     */
    public static final int H5P_DEFAULT = H5.handle(hdf.hdf5lib.HDF5Constants.H5P_DEFAULT);
    public static final int H5S_ALL = H5.handle(hdf.hdf5lib.HDF5Constants.H5S_ALL);
    public static final int H5P_DATASET_CREATE = H5.handle(hdf.hdf5lib.HDF5Constants.H5P_DATASET_CREATE);
    public static final int H5T_C_S1 = H5.handle(hdf.hdf5lib.HDF5Constants.H5T_C_S1);
    public static final int H5T_FORTRAN_S1 = H5.handle(hdf.hdf5lib.HDF5Constants.H5T_FORTRAN_S1);
    public static final int H5T_NATIVE_DOUBLE = H5.handle(hdf.hdf5lib.HDF5Constants.H5T_NATIVE_DOUBLE);
    public static final int H5T_NATIVE_INT = H5.handle(hdf.hdf5lib.HDF5Constants.H5T_NATIVE_INT);

    private HDF5Constants() {
    }
}
