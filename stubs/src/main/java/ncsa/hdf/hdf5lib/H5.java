// Stands in for the NCSA HDF5 Java wrapper (ncsa.hdf.hdf5lib.H5): hands each call on to Debian's libhdf5-java (hdf.hdf5lib.H5), keeping its int identifiers as handles of the library's 64-bit ids.
package ncsa.hdf.hdf5lib;

import java.util.HashMap;
import java.util.Map;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;
import ncsa.hdf.hdf5lib.structs.H5A_info_t;
import ncsa.hdf.hdf5lib.structs.H5G_info_t;

public final class H5 {
    /**
     * Unlike the real wrapper, whose int ids are the library's own, this stub gives each positive
     * 64-bit library id an int handle, counted up from 1 in order of first sight. The two maps
     * hold that pairing both ways.
     */
    private static final Map<Integer, Long> IDS = new HashMap<>();
    private static final Map<Long, Integer> HANDLES = new HashMap<>();
    private static int _nextHandle = 1;

    private H5() {
    }

    /** The int handle of a library id; 0 (default, all) and negative values (failure) stay as they are. */
    static synchronized int handle(long id) {
        if (id <= 0) {
            return (int) id;
        }
        // A library id seen again gives back its old handle. For example, if the first file opened
        // is handle 1, a dataset opened next is handle 2.
        return HANDLES.computeIfAbsent(id, k -> {
            IDS.put(_nextHandle, k);
            return _nextHandle++;
        });
    }

    private static synchronized long id(int handle) {
        if (handle <= 0) {
            return handle;
        }
        Long id = IDS.get(handle);
        // A handle that was never given out, or was already released, becomes -1 here, where the
        // real wrapper would pass the int on unchanged.
        return id == null ? -1 : id;
    }

    /**
     * The pairing is dropped only after the library's close returns, since a failing close throws
     * before this runs. The released handle number is not given out again, because the counter
     * only goes up.
     */
    private static synchronized int release(int handle, int status) {
        Long id = IDS.remove(handle);
        if (id != null) {
            HANDLES.remove(id);
        }
        return status;
    }

    private interface Call {
        long run() throws hdf.hdf5lib.exceptions.HDF5Exception;
    }

    /** A call that can fail only inside the library. */
    private static long lib(Call call) throws HDF5LibraryException {
        try {
            return call.run();
        } catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw new HDF5LibraryException(e.getMessage());
        }
    }

    /** A call that can also fail on its Java arguments. */
    private static long any(Call call) throws HDF5Exception {
        try {
            return call.run();
        } catch (hdf.hdf5lib.exceptions.HDF5LibraryException e) {
            throw new HDF5LibraryException(e.getMessage());
        } catch (hdf.hdf5lib.exceptions.HDF5Exception e) {
            throw new HDF5Exception(e.getMessage());
        }
    }

    // files

    public static int H5Fcreate(String name, int flags, int createPlist, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Fcreate(name, flags, id(createPlist), id(accessPlist))));
    }

    public static int H5Fopen(String name, int flags, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Fopen(name, flags, id(accessPlist))));
    }

    public static int H5Fflush(int objectId, int scope) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Fflush(id(objectId), scope));
    }

    public static int H5Fget_obj_count(int fileId, int types) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Fget_obj_count(id(fileId), types));
    }

    public static int H5Fget_obj_ids(int fileId, int types, int max, int[] objectIds) throws HDF5LibraryException {
        long[] ids = new long[objectIds.length];
        // Ids the library returns that this stub has not seen yet get new handles, which stay
        // paired until they are closed through this class.
        int count = (int) lib(() -> hdf.hdf5lib.H5.H5Fget_obj_ids(id(fileId), types, max, ids));
        for (int i = 0; i < count && i < objectIds.length; i++) {
            objectIds[i] = handle(ids[i]);
        }
        return count;
    }

    public static int H5Fclose(int fileId) throws HDF5LibraryException {
        return release(fileId, (int) lib(() -> hdf.hdf5lib.H5.H5Fclose(id(fileId))));
    }

    // groups

    public static int H5Gcreate(int locationId, String name, int linkPlist, int createPlist, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Gcreate(id(locationId), name, id(linkPlist), id(createPlist), id(accessPlist))));
    }

    public static int H5Gopen(int locationId, String name, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Gopen(id(locationId), name, id(accessPlist))));
    }

    public static H5G_info_t H5Gget_info(int groupId) throws HDF5LibraryException {
        H5G_info_t info = new H5G_info_t();
        // This stub fills only nlinks, while the real call fills every field of the group info.
        info.nlinks = lib(() -> hdf.hdf5lib.H5.H5Gget_info(id(groupId)).nlinks);
        return info;
    }

    public static long H5Gn_members(int locationId, String name) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Gn_members(id(locationId), name));
    }

    public static int H5Gget_obj_info_all(int locationId, String name, String[] objectNames, int[] objectTypes,
            int[] linkTypes, long[] references, int indexType) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Gget_obj_info_all(id(locationId), name, objectNames, objectTypes,
                linkTypes, references, indexType));
    }

    public static int H5Gclose(int groupId) throws HDF5LibraryException {
        return release(groupId, (int) lib(() -> hdf.hdf5lib.H5.H5Gclose(id(groupId))));
    }

    // datasets

    public static int H5Dcreate(int locationId, String name, int typeId, int spaceId, int linkPlist, int createPlist,
            int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dcreate(id(locationId), name, id(typeId), id(spaceId), id(linkPlist),
                id(createPlist), id(accessPlist))));
    }

    public static int H5Dopen(int locationId, String name, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dopen(id(locationId), name, id(accessPlist))));
    }

    public static int H5Dget_space(int datasetId) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dget_space(id(datasetId))));
    }

    public static int H5Dget_type(int datasetId) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Dget_type(id(datasetId))));
    }

    public static int H5Dread(int datasetId, int memTypeId, int memSpaceId, int fileSpaceId, int transferPlist, byte[] buffer)
            throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Dread(id(datasetId), id(memTypeId), id(memSpaceId), id(fileSpaceId),
                id(transferPlist), buffer));
    }

    public static int H5Dread(int datasetId, int memTypeId, int memSpaceId, int fileSpaceId, int transferPlist, Object buffer)
            throws HDF5Exception {
        return (int) any(() -> hdf.hdf5lib.H5.H5Dread(id(datasetId), id(memTypeId), id(memSpaceId), id(fileSpaceId),
                id(transferPlist), buffer));
    }

    public static int H5Dread_string(int datasetId, int memTypeId, int memSpaceId, int fileSpaceId, int transferPlist,
            String[] buffer) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Dread_string(id(datasetId), id(memTypeId), id(memSpaceId), id(fileSpaceId),
                id(transferPlist), buffer));
    }

    public static int H5Dwrite(int datasetId, int memTypeId, int memSpaceId, int fileSpaceId, int transferPlist, Object buffer)
            throws HDF5Exception {
        return (int) any(() -> hdf.hdf5lib.H5.H5Dwrite(id(datasetId), id(memTypeId), id(memSpaceId), id(fileSpaceId),
                id(transferPlist), buffer));
    }

    public static int H5Dclose(int datasetId) throws HDF5LibraryException {
        return release(datasetId, (int) lib(() -> hdf.hdf5lib.H5.H5Dclose(id(datasetId))));
    }

    // attributes

    public static int H5Acreate(int locationId, String name, int typeId, int spaceId, int createPlist, int accessPlist)
            throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Acreate(id(locationId), name, id(typeId), id(spaceId), id(createPlist),
                id(accessPlist))));
    }

    public static int H5Aopen(int objectId, String name, int accessPlist) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Aopen(id(objectId), name, id(accessPlist))));
    }

    public static int H5Aget_type(int attributeId) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Aget_type(id(attributeId))));
    }

    public static long H5Aget_storage_size(int attributeId) throws HDF5LibraryException {
        return lib(() -> hdf.hdf5lib.H5.H5Aget_storage_size(id(attributeId)));
    }

    public static H5A_info_t H5Aget_info(int attributeId) throws HDF5LibraryException {
        H5A_info_t info = new H5A_info_t();
        // This stub fills only data_size, while the real call fills every field of the attribute
        // info.
        info.data_size = lib(() -> hdf.hdf5lib.H5.H5Aget_info(id(attributeId)).data_size);
        return info;
    }

    public static int H5Aread(int attributeId, int memTypeId, byte[] buffer) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Aread(id(attributeId), id(memTypeId), buffer));
    }

    public static int H5Aread(int attributeId, int memTypeId, Object buffer) throws HDF5Exception {
        return (int) any(() -> hdf.hdf5lib.H5.H5Aread(id(attributeId), id(memTypeId), buffer));
    }

    public static int H5Awrite(int attributeId, int memTypeId, byte[] buffer) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Awrite(id(attributeId), id(memTypeId), buffer));
    }

    public static int H5Awrite(int attributeId, int memTypeId, Object buffer) throws HDF5Exception {
        return (int) any(() -> hdf.hdf5lib.H5.H5Awrite(id(attributeId), id(memTypeId), buffer));
    }

    public static int H5Aclose(int attributeId) throws HDF5LibraryException {
        return release(attributeId, (int) lib(() -> hdf.hdf5lib.H5.H5Aclose(id(attributeId))));
    }

    // dataspaces

    public static int H5Screate_simple(int rank, long[] dims, long[] maxDims) throws HDF5Exception {
        return handle(any(() -> hdf.hdf5lib.H5.H5Screate_simple(rank, dims, maxDims)));
    }

    public static int H5Sget_simple_extent_ndims(int spaceId) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Sget_simple_extent_ndims(id(spaceId)));
    }

    public static int H5Sget_simple_extent_dims(int spaceId, long[] dims, long[] maxDims) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Sget_simple_extent_dims(id(spaceId), dims, maxDims));
    }

    public static int H5Sselect_hyperslab(int spaceId, int operation, long[] start, long[] stride, long[] count, long[] block)
            throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Sselect_hyperslab(id(spaceId), operation, start, stride, count, block));
    }

    public static int H5Sclose(int spaceId) throws HDF5LibraryException {
        return release(spaceId, (int) lib(() -> hdf.hdf5lib.H5.H5Sclose(id(spaceId))));
    }

    // datatypes

    public static int H5Tcopy(int typeId) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Tcopy(id(typeId))));
    }

    public static int H5Tget_size(int typeId) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Tget_size(id(typeId)));
    }

    public static int H5Tset_size(int typeId, int size) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Tset_size(id(typeId), size));
    }

    public static int H5Tset_order(int typeId, int order) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Tset_order(id(typeId), order));
    }

    public static int H5Tclose(int typeId) throws HDF5LibraryException {
        return release(typeId, (int) lib(() -> hdf.hdf5lib.H5.H5Tclose(id(typeId))));
    }

    // property lists and identifiers

    public static int H5Pcreate(int classId) throws HDF5LibraryException {
        return handle(lib(() -> hdf.hdf5lib.H5.H5Pcreate(id(classId))));
    }

    public static int H5Pset_deflate(int plist, int level) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Pset_deflate(id(plist), level));
    }

    public static int H5Pset_chunk(int plist, int rank, long[] dims) throws HDF5Exception {
        return (int) any(() -> hdf.hdf5lib.H5.H5Pset_chunk(id(plist), rank, dims));
    }

    public static int H5Pclose(int plist) throws HDF5LibraryException {
        return release(plist, (int) lib(() -> hdf.hdf5lib.H5.H5Pclose(id(plist))));
    }

    public static int H5Iget_type(int objectId) throws HDF5LibraryException {
        return (int) lib(() -> hdf.hdf5lib.H5.H5Iget_type(id(objectId)));
    }
}
