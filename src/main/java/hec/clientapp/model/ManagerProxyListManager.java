package hec.clientapp.model;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.DataList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * A manager that holds managers of its own (a simulation holds copies of alternatives and the
 * runs): one proxy list per model, kept in its file as "ManagerProxyBegin" blocks with a
 * "Model=" line. Their files are in this manager's folder; the workspaces of the models, their file
 * managers and data lists are the watershed's.
 */
public abstract class ManagerProxyListManager extends Manager implements ManagerProxyListContainer
{
	private static final long serialVersionUID = 1L;
	protected transient Map<String, ManagerProxyList> _lists = new LinkedHashMap<>();

	/** The container this manager belongs to: that of its own proxy list. */
	protected ManagerProxyListContainer getParentContainer()
	{
		return _proxyList == null ? null : _proxyList.getContainer();
	}

	public RmiWorkspace getChildWorkspace(String model)
	{
		ManagerProxyListContainer parent = getParentContainer();
		return parent == null ? null : parent.getChildWorkspace(model);
	}

	public synchronized ManagerProxyList getManagerProxyList(String model)
	{
		String key = model == null ? "" : model.toLowerCase();
		ManagerProxyList list = _lists.get(key);
		if (list == null)
		{
			list = new ManagerProxyList(getChildWorkspace(key), key, this);
			_lists.put(key, list);
		}
		else if (list.getWorkspace() == null)
		{
			list.setWorkspace(getChildWorkspace(key));
		}
		return list;
	}

	public Vector<ManagerProxy> getManagerProxyList(String model, String className)
	{
		return getManagerProxyList(model).getManagerProxyList(className);
	}

	public ManagerProxy getManagerProxy(String model, String className, long index)
	{
		return getManagerProxyList(model).getManagerProxy(className, index);
	}

	public Vector<Identifier> getManagerIDList(String model, String className)
	{
		return getManagerProxyList(model).getManagerIDList(className);
	}

	/**
	 * An identifier for a new manager's file in this manager's folder: "folder/model/name.ext",
	 * the name made a file name; the identifier keeps the name as given.
	 */
	public Identifier getManagerIdentifier(String model, String className, String name, String extension)
	{
		String ext = extension == null || extension.isEmpty() ? "." : extension.charAt(0) == '.' ? extension : "." + extension;
		Identifier id = new Identifier(getWorkspacePath() + "/" + model + "/" + RMAIO.userNameToFileName(name.trim()) + ext);
		id.setName(name);
		id.setClassName(className);
		return id;
	}

	public Manager newManager(String model, String className)
	{
		return getManagerProxyList(model).newManager(className);
	}

	/** Opens the manager of that class and index of the named model's list; null when none. */
	public Manager openManager(String model, String className, long index)
	{
		ManagerProxyList list = getManagerProxyList(model);
		return list == null ? null : list.openManager(className, index);
	}

	public Manager openManager(String model, Identifier id)
	{
		return getManagerProxyList(model).openManager(id);
	}

	/** Takes the manager out of the model's list and, when deleteFile, deletes its file. */
	public boolean deleteManager(String model, Identifier id, boolean deleteFile)
	{
		ManagerProxyList list = getManagerProxyList(model);
		ManagerProxy mp = list.getManagerProxy(id);
		if (mp == null)
		{
			return false;
		}
		if (deleteFile)
		{
			return mp.deleteManager();
		}
		mp.dropManager();
		list.removeProxy(mp);
		return true;
	}

	public boolean saveManager(String model, Manager manager)
	{
		boolean ok = getManagerProxyList(model).saveManager(UserId.getUserId(), manager);
		setModified(ok || isModified());
		return ok;
	}

	public boolean saveManagerAs(String model, Manager manager, Identifier newId)
	{
		boolean ok = getManagerProxyList(model).saveManagerAs(model, manager, newId);
		setModified(ok || isModified());
		return ok;
	}

	public boolean unloadManager(String model, Identifier id)
	{
		return getManagerProxyList(model).unloadManager(id);
	}

	public DataList getCommonDataList(String objClass, String model)
	{
		ManagerProxyListContainer parent = getParentContainer();
		return parent == null ? null : parent.getCommonDataList(objClass, model);
	}

	@Override
	public int getUnitSystem()
	{
		ManagerProxyListContainer parent = getParentContainer();
		return parent == null ? super.getUnitSystem() : parent.getUnitSystem();
	}

	/** This manager's folder. */
	@Override
	public String getWorkspacePath()
	{
		String p = getPath();
		if (p == null)
		{
			return super.getWorkspacePath();
		}
		File parent = new File(p).getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.getPath().replace('\\', '/');
	}

	@Override
	public String makeAbsolutePath(String relativePath)
	{
		if (relativePath == null || relativePath.isEmpty() || new File(relativePath).isAbsolute() || relativePath.startsWith("/"))
		{
			return relativePath;
		}
		return getWorkspacePath() + "/" + relativePath;
	}

	@Override
	public String getRelativePath(String path)
	{
		String base = getWorkspacePath();
		if (path == null || base == null)
		{
			return path;
		}
		String p = path.replace('\\', '/');
		return p.startsWith(base + "/") ? p.substring(base.length() + 1) : p;
	}

	/** Reads every manager held that is loaded again from its file, into the same object (those holding it see the file's data). */
	public void reloadManagers()
	{
		for (ManagerProxyList list : _lists.values())
		{
			for (ManagerProxy mp : list)
			{
				if (mp.isLoaded())
				{
					mp.getManager().reLoadFile();
				}
			}
		}
	}

	/** Writes the proxy blocks of the lists. */
	protected void writeProxies(BufferedWriter w) throws IOException
	{
		for (Map.Entry<String, ManagerProxyList> e : _lists.entrySet())
		{
			for (ManagerProxy mp : e.getValue())
			{
				RMAIO.fout(w, "Model=" + e.getKey());
				mp.write(w);
			}
		}
	}

	/** Reads a proxy block (after its "ManagerProxyBegin" line) into the list of model. */
	protected void readProxy(String model, BufferedReader reader) throws IOException
	{
		String name = null;
		String description = null;
		String path = null;
		String className = null;
		int index = -1;
		String line;
		while ((line = reader.readLine()) != null && line.indexOf("ManagerProxyEnd") < 0)
		{
			String type = RMAIO.getType(line.trim(), "=");
			String param = RMAIO.getParam(line.trim(), "=");
			switch (type)
			{
				case "Name": name = param; break;
				case "Description": description = param.replace('|', '\n'); break;
				case "Path": path = param; break;
				case "Class": className = param; break;
				case "Index": index = RMAIO.parseInt(param, -1); break;
				default: break;
			}
		}
		if (path == null || path.isEmpty())
		{
			return;
		}
		ManagerProxyList list = getManagerProxyList(model);
		Identifier id = new Identifier(makeAbsolutePath(path));
		id.setName(name);
		id.setDescription(description);
		ManagerProxy mp = new ManagerProxy(className, id);
		mp.setIndex(index);
		mp.setProxyList(list);
		list.add(mp);
	}
}
