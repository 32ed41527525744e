/*
 * Serves station sets through the RMI data list, keeping each set as a JSON file ending in
 * "stationset" in the workspace's "study" folder. The constructor builds the inner storage, runs
 * init to scan that folder, and adds a default set named "StationSet" when nothing was loaded. The
 * storage keeps two maps, id to file and file to loaded data object. init fills both maps;
 * loadObject and getObjectList read files that are missing from the second map; writeObjectToDisk
 * picks the id and file before writing with Jackson. nextId follows the highest id seen so far, so
 * new ids come after it.
 */
package hec.watershed.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.clientapp.rmi.csinterface.RmiDataListContainer;
import hec.io.AbstractDataStorage;
import hec.io.DataStorage;
import hec.model.DataStruct;
import hec.watershed.model.StationSet;
import hec.watershed.model.StationSetDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAConst;

public class StationSetRmiDataListImpl extends AbstractRmiDataList
{
    // station set storage class
    transient DataStorage _datastorage;

    public StationSetRmiDataListImpl(RmiDataListContainer container, String stringClass) throws RemoteException
    {
        super(container);
        setObjectClass(stringClass);
        _datastorage = new GeoJSonDataStorage(this);
        _datastorage.init();

        // The count is of objects loaded by init, so an empty or missing folder, or one holding
        // only unreadable files, gets the default set; addNewObject writes it to disk at once and
        // gives it a new id if its id is unset.
        if (_datastorage.getObjectCount() == 0)
        {
            StationSet ss = new StationSet();
            ss.setName("StationSet");

            StationSetDataObject ssdobj = new StationSetDataObject();
            ssdobj.setStationSet(ss);
            ssdobj.setName(ss.getName());

            _datastorage.addNewObject(ssdobj);
        }

    }

    @Override
    public void workspaceClosing() throws RemoteException
    {
        super.workspaceClosing();
        _datastorage.workspaceClosing();
    }

    @Override
    public DataStorage getDataStorage()
    {
        return _datastorage;
    }

    public Object[] getObjects(long studyId) throws RemoteException
    {
        return _datastorage.getObjectList(getObjectClass());
    }

    private class GeoJSonDataStorage extends AbstractDataStorage
    {
        public static final String EXT = "stationset";
        String workspacePath;
        Map<File, StationSetDataObject> fileMap;
        Map<Long, File> stationSetDataObjectMap;
        /**
         * Starts at -1, so the first id handed out by ++nextId is 0.
         */
        long nextId = -1;
        
        public GeoJSonDataStorage(RmiDataList parent)
        {
            try
            {
                fileMap = new HashMap<>();
                stationSetDataObjectMap = new HashMap<>();
                workspacePath = parent.getWorkspace().getWorkspacePath();
                // Every file this storage reads or writes lives under this absolute "study"
                // folder.
                File studyPath = new File(workspacePath, "study");
                workspacePath = studyPath.getAbsolutePath();
            }
            catch (RemoteException re)
            {
                System.out.println("AsciiSplitDataStorage.<init>:failed to get workspace path " + re);
            }
        }

        @Override
        public boolean init()
        {
            File wkspPathF = new File(workspacePath);
            // listFiles returns null when the folder is missing or is not a directory, and then no
            // sets are loaded. The filter tests only the ending of the path, so a name ending in
            // "stationset" with no dot also matches.
            File[] listFiles = wkspPathF.listFiles(pathname -> pathname.getAbsolutePath().endsWith(EXT));
            if (listFiles != null)
            {
                for (File listFile : listFiles)
                {
                    StationSet stationset = readStationSet(listFile);
                    if (stationset != null)
                    {
                        // A set with id -1 gets the next id, and nextId is then raised to the
                        // largest id seen. Files are taken in listFiles order. For example, if a
                        // file with id 3 comes first, a later file with id -1 gets 4; if the -1
                        // file comes first, it gets 0. An id given here reaches the file only when
                        // the set is stored again.
                        if (stationset.getId() == -1)
                            stationset.setId(++nextId);
                        nextId = Math.max(nextId, stationset.getId());
                        StationSetDataObject ssDataObject = new StationSetDataObject();
                        ssDataObject.setId(stationset.getId());
                        ssDataObject.setStationSet(stationset);
                        ssDataObject.setName(stationset.getName());
                        ssDataObject.setDescription(stationset.getDescription());
                        fileMap.put(listFile, ssDataObject);
                        // If two files carry the same id, the later one takes that id in this map,
                        // while both stay in fileMap.
                        stationSetDataObjectMap.put(stationset.getId(), listFile);
                    }
                }
            }
            return true;
        }

        @Override
        public void workspaceClosing()
        {
            fileMap.clear();
            stationSetDataObjectMap.clear();
        }

        @Override
        public boolean reload()
        {
            // Only the loaded objects are dropped and the id-to-file map is kept, so loadObject
            // and getObjectList read each file again when it is next used.
            fileMap.clear();
            return true;
        }

        public boolean removeObject(long[] objId, String objClass)
        {
            for (long l : objId)
            {
                removeObject(l, objClass);
            }
            return true;
        }

        @Override
        public boolean removeObject(long objId, String objClass)
        {
            // Removes the id from both maps and deletes its file from disk; an unknown id changes
            // nothing. Both versions of removeObject return true either way.
            File objectFile = stationSetDataObjectMap.remove(objId);
            if (objectFile != null)
            {
                StationSetDataObject remove = fileMap.remove(objectFile);
                objectFile.delete();
            }
            return true;
        }

        @Override
        public boolean save()
        {
            // Rewrites every loaded object; a file known only by its id is not written.
            Set<Map.Entry<File, StationSetDataObject>> entrySet = fileMap.entrySet();
            for (Map.Entry<File, StationSetDataObject> entry : entrySet)
            {
                storeObject(entry.getValue());
            }
            return true;
        }

        @Override
        public long addNewObject(Object obj)
        {
            // Returns -1 for an object of another type or a failed write, and otherwise the
            // object's id, which may have just been assigned.
            if (!(obj instanceof StationSetDataObject))
                return -1;
            if (!storeObject(obj))
                return -1;
            return ((StationSetDataObject) obj).getId();
        }

        @Override
        public int getObjectCount()
        {
            // Counts loaded objects, not known files, so after reload this is 0 until objects are
            // loaded again.
            return fileMap.size();
        }

        public String getFilename()
        {
            return "";
        }

        @Override
        public Object loadObject(long id, String objClass)
        {
            // An id with no file returns null. A known file that is not loaded yet is read and
            // cached, and the id from the map replaces whatever id the file holds.
            File f = stationSetDataObjectMap.get(id);
            if (f == null) {
                return null;
            }
            StationSetDataObject ssDataObject = fileMap.get(f);
            if (ssDataObject == null) {
                ssDataObject = new StationSetDataObject();
                ssDataObject.setId(id);
                StationSet stationSet = readStationSet(f);
                ssDataObject.setStationSet(stationSet);
                ssDataObject.setName(stationSet.getName());
                ssDataObject.setDescription(stationSet.getDescription());
                fileMap.put(f, ssDataObject);
            }
            return ssDataObject;
        }
        
        @Override
        public boolean storeObject(Object obj)
        {
            return writeObjectToDisk(obj);
        }

        private boolean writeObjectToDisk(Object obj)
        {
            if (!(obj instanceof StationSetDataObject))
                return false;
            
            Logger.getLogger(GeoJSonDataStorage.class.getName()).log(Level.INFO, "message");

            StationSetDataObject ssDataObject = (StationSetDataObject) obj;
            // An id of -1, or the value RMAConst treats as undefined, is replaced by the next free
            // id.
            if (ssDataObject.getId() == -1 || RMAConst.isUndefinedValue(ssDataObject.getId()))
                ssDataObject.setId(++nextId);
            // A known id keeps its file, so a later rename does not rename the file. New ids use
            // name + ".stationset" in the study folder, with a number added to the name if another
            // set already uses that file.
            File outputFile = stationSetDataObjectMap.get(ssDataObject.getId());
            if (outputFile == null)
            {
                File studyDir = new File(workspacePath);
                outputFile = new File(studyDir, ssDataObject.getName() + "." + EXT);
                // containsValue checks only the files this storage knows of, not the files on
                // disk. For example, if A.stationset and A_1.stationset are both taken, the loop
                // ends with A_2.stationset.
                for (int i = 1; stationSetDataObjectMap.containsValue(outputFile); i++)
                {
                    outputFile = new File(studyDir, ssDataObject.getName() + "_" + i + "." + EXT);
                }
                stationSetDataObjectMap.put(ssDataObject.getId(), outputFile);
            }
            // Both maps are updated before the write, so a failed write still leaves the object
            // registered under its id and file.
            fileMap.put(outputFile, ssDataObject);

            // write geojson
            ObjectMapper mapper = new ObjectMapper();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);

            // Register modules to access geo
            List<com.fasterxml.jackson.databind.Module> findModules = ObjectMapper.findModules();
            // findModules loads each Jackson module found on the class path, so field types that
            // need a module can be written; readStationSet registers the same modules to read them
            // back.
            mapper.registerModules(findModules);

            ObjectWriter writerFor = mapper.writerFor(StationSet.class);

            StationSet stationSet = ssDataObject.getStationSet();
            // The set's own id is set to match the data object's id, so the file carries the id
            // that init reads back.
            stationSet.setId(ssDataObject.getId());
            File parent = outputFile.getParentFile();
            if (!(parent.exists()))
            {
                parent.mkdirs();
            }

            // FileOutputStream replaces any existing content. Any exception during the write is
            // logged and makes the method return false.
            try (OutputStream outputStream = new FileOutputStream(outputFile))
            {
                writerFor.writeValue(outputStream, stationSet);
            }
            catch (Exception e)
            {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error Writing stations set", e);
                return false;
            }
            return true;
        }

        @Override
        public Object[] getDataObjectIdList(String objClass)
        {
            try
            {
                // Checks only that the class name can be loaded; an unknown name returns null.
                // getObjectList does not filter by class.
                Class.forName(objClass);
            }
            catch (ClassNotFoundException cfe)
            {
                System.out.println("AsciiDataStorage.getDataObjectIdList: can't find class " + objClass + " " + cfe);
                return null;
            }

            return getObjectList(objClass);
        }

        @Override
        public DataStruct[] getObjectList(String objClass)
        {
            DataStruct[] dsArray = new DataStruct[stationSetDataObjectMap.size()];
            List<DataStruct> dsList = new ArrayList<>();
            Set<Map.Entry<Long, File>> entrySet = stationSetDataObjectMap.entrySet();
            for (Map.Entry<Long, File> entry : entrySet)
            {
                Long key = entry.getKey();
                File f = entry.getValue();
                // Ids mapped to no file are skipped.
                if (f == null) {
                    continue;
                }
                StationSetDataObject ssDataObject = fileMap.get(f);
                // An object that is already loaded is returned as it is, without reading its file
                // again.
                if (ssDataObject != null) {
                    dsList.add(ssDataObject);
                    continue;
                }
                StationSet stationset = readStationSet(f);
                // An unreadable file is skipped and not cached, so the next call tries it again.
                if (stationset == null)
                {
                    continue;
                }
                ssDataObject = new StationSetDataObject();
                ssDataObject.setId(key);
                ssDataObject.setStationSet(stationset);
                ssDataObject.setName(stationset.getName());
                ssDataObject.setDescription(stationset.getDescription());
                fileMap.put(f, ssDataObject);
                dsList.add(ssDataObject);
            }
            dsArray = new DataStruct[dsList.size()];
            // The order of the result follows HashMap iteration, not id or name.
            dsArray = dsList.toArray(dsArray);
            return dsArray;
        }
        
        /**
         * Builds a new mapper on each call, and returns null after logging a warning when the file
         * is missing or cannot be parsed.
         */
        private StationSet readStationSet(File f) {
            
            ObjectMapper mapper = new ObjectMapper();
            // Register modules to access geo
            List<com.fasterxml.jackson.databind.Module> findModules = ObjectMapper.findModules();
            mapper.registerModules(findModules);
            ObjectReader readerFor = mapper.readerFor(StationSet.class);
            try (InputStream inputStream = new FileInputStream(f)){
               StationSet stationSet = readerFor.readValue(inputStream);
               return stationSet;                 
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error Reading stations set", e);
                return null;
            }
        }
    }
}
