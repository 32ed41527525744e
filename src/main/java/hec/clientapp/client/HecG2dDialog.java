package hec.clientapp.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.TimeWindowPlotData;
import hec.geometry.WorldRect;
import hec.heclib.dss.DataReference;
import hec.heclib.dss.Group;
import hec.io.Identifier;
import hec.model.RunTimeWindow;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSData;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSDataFactory;

/**
 * A plot of the client program: plots DSS records of the workspace in a time window (e.g. those
 * of a group of data references), marks a run's time window, and reads and writes its files
 * (plot types) through the workspace's file manager.
 */
public class HecG2dDialog extends G2dDialog
{
	private static final long serialVersionUID = 1L;

	/** The time window of the data plotted ("start, end"). */
	protected String _timewindow;

	public HecG2dDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	/** A plot of the data of the group, in its time window. */
	public HecG2dDialog(Frame owner, String title, boolean modal, Group group)
	{
		this(owner, title, modal, group, null);
	}

	/** As HecG2dDialog(owner, title, modal, group), the data of each reference drawn in the line style named. */
	public HecG2dDialog(Frame owner, String title, boolean modal, Group group, Vector styleNames)
	{
		this(owner, title, modal);
		setTimeWindow(group.getTimeWindow());
		Vector refs = group.getDataReferences();
		Vector data = new Vector();
		for (int i = 0; refs != null && i < refs.size(); i++)
		{
			Vector one = new Vector();
			one.add(refs.get(i));
			for (Object d : readDssList(one, _timewindow))
			{
				if (styleNames != null && i < styleNames.size() && styleNames.get(i) != null)
				{
					((SimpleDSSData) d).lineStyleName = styleNames.get(i).toString();
				}
				data.add(d);
			}
		}
		_plotObjs = data;
		_gfxPanel.buildComponents(data);
	}

	public void setTimeWindow(String timeWindow)
	{
		_timewindow = timeWindow;
	}

	/** The data of the references (DataReference), read in the time window; those with none are left out. */
	public Vector getDssList(Vector refs, String timeWindow)
	{
		return readDssList(refs, timeWindow);
	}

	/** As getDssList, which a plot may override to read only references of its own kind. */
	private Vector readDssList(Vector refs, String timeWindow)
	{
		Vector list = new Vector();
		DSSManager dssManager;
		try
		{
			dssManager = (DSSManager) ClientApp.Workspace().getData().getDSSFileManager().getRemote();
		}
		catch (RemoteException | RuntimeException e)
		{
			return list;
		}
		SimpleDSSDataFactory factory = new SimpleDSSDataFactory(dssManager);
		for (Object o : refs == null ? new Vector() : refs)
		{
			DataReference ref = (DataReference) o;
			SimpleDSSData data = factory.newSimpleDSSData(ref.getFilename(), ref.getPath(), timeWindow);
			if (data != null && data.size() > 0)
			{
				data.setGmtOffset(ref.getGmtOffset());
				list.add(data);
			}
		}
		return list;
	}

	/** Marks the run's time window (start to end, in the time zone of gmtOffset) on the plot. */
	public void plotTimeWindow(RunTimeWindow window, int gmtOffset, String windowName)
	{
		if (window == null || window.getStartTime() == null || window.getEndTime() == null)
		{
			return;
		}
		TimeWindowPlotData data = new TimeWindowPlotData();
		data.name = windowName;
		data.setGmtOffset(gmtOffset);
		data.bounds = new WorldRect(window.getStartTime().value(), 0, window.getEndTime().value(), 0);
		_gfxPanel.plotTimeWindow(data);
	}

	/**
	 * The identifier of the file to read (or, with create, to write) through the file manager;
	 * the extension is added when the path lacks it.
	 *
	 * @return null when the file can't be opened (or made)
	 */
	public Identifier getOpenIdentifier(Identifier id, String extension, boolean create)
	{
		if (id == null || id.getPath() == null)
		{
			return null;
		}
		Identifier path = new Identifier(extension != null && !id.getPath().endsWith(extension) ? id.getPath() + extension : id.getPath());
		path.setName(id.getName());
		RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try
		{
			Identifier opened = fm.openFile(ClientApp.app().getUser(), path);
			if (opened == null && create)
			{
				opened = fm.newFile(ClientApp.app().getUser(), path);
			}
			return opened;
		}
		catch (RemoteException e)
		{
			System.out.println("HecG2dDialog.getOpenIdentifier: " + e);
			return null;
		}
	}
}
