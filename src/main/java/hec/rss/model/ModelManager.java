/*
 * A manager bound to a remote workspace that builds a list of manager proxies from a text block.
 * readManagerProxy collects the Name, Path, Description and Class lines up to ManagerProxyEnd,
 * then opens the file through the workspace's file manager. It then adds a proxy for that file to
 * the shared list.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.util.RMAIO;

public class ModelManager extends Manager
{
	private RmiWorkspace _workspace = null;

	/**
	 * Default Constructor
	 */
	public ModelManager()
	{
		super();

		// Here the workspace is still null, so readManagerProxy returns without reading anything.
		_proxyList = new ManagerProxyList(_workspace);
	}

	/**
	 * Constructor
	 * @param workspace
	 * @param name
	 */
	public ModelManager(RmiWorkspace workspace, String name)
	{
		super(name);

		_workspace = workspace;

		_proxyList = new ManagerProxyList(_workspace);
	}

	/**
	 * Initialization hook; does nothing here.
	 */
	public void init()
	{
	}

	/**
	 * reads the model manager class info.
	 * @param in
	 * @throws IOException
	 */
	protected void readManagerProxy(BufferedReader in)
	throws IOException
	{
		// Without a workspace, no lines are consumed from the reader.
		if(_workspace == null) return;

		String inString;
		String type;
		String param;
		String name = null;
		String description = null;
		String filePath = null;
		String theClass = null;
		ManagerProxy mp;

		inString = in.readLine();

		// Unknown keys are ignored, and if a key repeats, the last value wins.
		while(inString.indexOf("ManagerProxyEnd") < 0)
		{
			type = RMAIO.getType(inString, "=");
			param = RMAIO.getParam(inString, "=");

			if(type.compareTo("Name") == 0)
				name = param;
			else if(type.compareTo("Path") == 0)
				filePath = param;
			else if(type.compareTo("Description") == 0)
				description = param;
			else if(type.compareTo("Class") == 0)
				theClass = param;

			inString = in.readLine();
		}

		Identifier managerID = new Identifier(filePath);
		try
		{
			// The file is opened under the workspace's lock owner. If this remote call fails, the
			// identifier built from the path is kept, so a proxy is still added.
			managerID = _workspace.getFileManager().openFile(_workspace.getLockedBy(),
					managerID);
		}
		catch (RemoteException e)
		{
			System.out.println("Error retrieving the Manager Proxy data file  " + e);
			e.printStackTrace();
		}

		if(managerID != null)
		{
			managerID.setName(name);

			managerID.setDescription(description);

			// The proxy gets the workspace wrapper and a link to the shared list before it is
			// appended to that list.
			mp = new ManagerProxy(theClass, managerID);
			mp.setWorkspace(new RemoteWrapper(_workspace));
			mp.setProxyList(_proxyList);
			_proxyList.addElement(mp);

		}
	}

}
