package hec.rss.io;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.io.AsciiSplitFileNameFactory;
import hec.io.DataStorage;
import hec.model.DataObject;
import hec.model.DataObjectProxy;

import java.io.File;

public class AsciiSplitDataStorageConverter {
  public AsciiSplitDataStorageConverter() {
  }

	/**
	 * Moves every object from an existing split store into inDataStore, backs each one up to "bak"
	 * beside the metadata file (e.g. "/ws/data.txt" gives "/ws/bak"), then deletes the object
	 * files and the metadata file. When some object could not be loaded, the whole old store is
	 * backed up first, and nothing is deleted if that fails. When no metadata file exists nothing
	 * is done; true is returned unless a remote call throws.
	 */
	public static boolean convert(RmiDataList dataList, DataStorage inDataStore) throws java.rmi.RemoteException {
		String dataListType = dataList.getDataListType();
		String fileName = AsciiSplitFileNameFactory.getFileNameforClass(dataListType);
		String filePath = dataList.getWorkspace().getWorkspacePath()+"/"+fileName;
		File file = new File(filePath);
		if (file.exists() == true) {
			// open existing AsciiSplitDataStorage
			AsciiSplitDataStorage ssds = new AsciiSplitDataStorage(dataList, dataListType);
			ssds.init();
			String backupDir = filePath.substring(0,filePath.lastIndexOf("/"))+"/bak";
			Object[] objects = (Object[])ssds.getObjectList(dataListType);
			DataObject obj;
			boolean allLoaded = true;
			for (int i=0; i<objects.length; i++) {
				if (objects[i] instanceof DataObject) {
					obj = (DataObject)objects[i];
				} else {
					// is a proxy, need to load the object
					obj = (DataObject)ssds.loadObject(((DataObjectProxy)objects[i]).id,dataListType);
					// Proxies whose object can't be loaded are skipped and not stored; the whole old
					// store is backed up below.
					if (obj == null) {
						allLoaded = false;
						continue;
					}
				}
				inDataStore.storeObject(obj);
				ssds.backupData(backupDir, obj);
			}
			if (!allLoaded && !ssds.backupData(backupDir, null)) {
				return true;
			}
			// delete files
			String[] files = ssds.getProxyFilePaths();
			for(int i=0; i<files.length; i++) {
				// delete object file
				try {
					if (files[i] != null) {
						file = new File(files[i]);
						file.delete();
					}
				} catch (Exception e) {
					System.out.println("Error Deleting file: "+files[i]+" Error:"+e);
				}
			}
			file = new File(filePath);
			file.delete();
		}
		return true;
	}

}
