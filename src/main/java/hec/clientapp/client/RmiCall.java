package hec.clientapp.client;

import hec.clientapp.rmi.csinterface.RmiApp;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.Identifier;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * A call a progress display runs: opening a watershed on a server, reporting to the display.
 */
public class RmiCall implements Runnable
{
	private final RmiProgressImpl _progress;
	private Identifier _id;
	private String _bindingSite;
	private boolean _local;
	private RmiApp _server;
	private RemoteWrapper _wrapper;
	private RmiWorkspace _result;

	public RmiCall(RmiProgressImpl progress)
	{
		_progress = progress;
	}

	/**
	 * @param local   true to keep the workspace local, false to bind it at the binding site
	 * @param wrapper the wrapper of the progress the server reports to
	 */
	public void setOpenWorkspace(Identifier id, String bindingSite, boolean local, RmiApp server, RemoteWrapper wrapper)
	{
		_id = id;
		_bindingSite = bindingSite;
		_local = local;
		_server = server;
		_wrapper = wrapper;
	}

	/** The workspace opened, null before the call ran or when it failed. */
	public RmiWorkspace getResult()
	{
		return _result;
	}

	public void run()
	{
		try
		{
			_progress.printMessage("Opening " + _id.getPath());
			_result = _server.openWorkspace(ClientApp.app().getUser(), _id, _local ? null : _bindingSite, _wrapper);
			if (_result == null)
			{
				_progress.printErrorMessage("Failed to open " + _id.getPath());
			}
			_progress.runComplete(_result);
		}
		catch (Exception e)
		{
			try
			{
				_progress.printErrorMessage("Failed to open " + _id.getPath() + ": " + e);
				_progress.runComplete(null);
			}
			catch (java.rmi.RemoteException ex)
			{
				System.out.println("RmiCall: " + ex);
			}
		}
	}
}
