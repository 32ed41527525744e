package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.model.DataList;

import java.util.Vector;

/**
 * Holds the manager proxy lists of a workspace, one list per model (workspace type, e.g. "rss"),
 * and creates, opens, saves and unloads managers through them. The client workspace, the server
 * workspace and a simulation are containers.
 */
public interface ManagerProxyListContainer
{
	/** The proxy list of a model; the model name is matched ignoring case. */
	ManagerProxyList getManagerProxyList(String model);

	/** The proxies of one manager class in a model's list. */
	Vector<ManagerProxy> getManagerProxyList(String model, String className);

	ManagerProxy getManagerProxy(String model, String className, long index);

	/** The proxy of a manager file in a model's list; null when the model has no list. */
	default ManagerProxy getManagerProxy(String model, Identifier id)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.getManagerProxy(id);
	}

	Vector<Identifier> getManagerIDList(String model, String className);

	Manager newManager(String model, String className);

	Manager openManager(String model, Identifier id);

	boolean saveManager(String model, Manager manager);

	boolean saveManagerAs(String model, Manager manager, Identifier newId);

	boolean unloadManager(String model, Identifier id);

	/** The workspace of a model; "" gives the base workspace. */
	RmiWorkspace getChildWorkspace(String model);

	DataList getCommonDataList(String objClass, String model);

	int getUnitSystem();

	boolean isModified();

	void setModified(boolean modified);

	String makeAbsolutePath(String relativePath);

	String getRelativePath(String path);

	String getWorkspacePath();
}
