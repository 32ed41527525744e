package hec.rss.client;

import hec.clientapp.client.ClientApp;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * RSS variant of the create-simulation dialog. Rows come from RssSimRun objects, and the time step
 * controls are hidden.
 */
public class SimulationDialog extends CreateSimulationDialog
{

	/**
	 * Cache of opened Model Alts keyed by identifier path. Hashtable rejects null keys, which
	 * getModelAlt guards against.
	 */
	protected Hashtable m_modelAltTable = new Hashtable();

	/**
	 * Constructs a new instance of this dialog with the time step controls hidden.
	 *
	 * @param parentFrame parent frame
	 * @param modal       whether the dialog is modal
	 */
	public SimulationDialog(Frame parentFrame, boolean modal)
	{
		super(parentFrame, modal);
		jLTimeStep.setVisible(false);
		jCBTimeStep.setVisible(false);
	}

	protected RmaJTable createSimulationTable()
	{
		// Five columns. Column 0 is the checkbox; widths total 49 + 90 + 137 + 85 + 90 = 451.
		RmaJTable alternativeTable = new SimulationTable(this, this, new String[]
			{
				"Select", "Name", "Description", "Time Step", "Network"
			});
		alternativeTable.setCheckBoxCellEditor(0);
		alternativeTable.setAddRemoveEnabled(false);
		alternativeTable.setRowHeight(20);

		alternativeTable.setColumnWidths(new int[]
			{
				49, 90, 137, 85, 90
			});
		// disable cell and column selection.
		alternativeTable.setCellSelectionEnabled(false);
		alternativeTable.setColumnSelectionAllowed(false);
		alternativeTable.setRowSelectionAllowed(true);
		alternativeTable.setToolTipText("");

		return alternativeTable;
	}


	/**
	 * No row is added when the simulation run or its RssAlt cannot be loaded. When no system proxy
	 * is found, the Network cell is omitted and the row has four cells.
	 */
	protected void addRow(boolean checked, ManagerProxy mp)
	{
		Vector row = new Vector(5);
		if (checked)
		{
			row.addElement(Boolean.TRUE);
		}
		else
		{
			row.addElement(Boolean.FALSE);
		}
		RssSimRun sr = (RssSimRun) mp.loadManager(null, null);

		if (sr == null)
		{
			return;
		}

		RssAlt rssAlt = sr.getRssAlt();
		if (rssAlt == null)
		{
			return;
		}

		row.addElement(new AltName(mp.getName(), getUserName(mp.getName())));
		// Drops the "(Simulation Run)" marker from the displayed description.
		row.addElement(RMAIO.replace(mp.getDescription(), "(Simulation Run)", ""));
		row.addElement(rssAlt.getTimeStepString());

		int systemIndex = rssAlt.getSystemIndex();
		ManagerProxy modelProxy = null;
		// -1 means no system index. The lookup then falls back to the alt's system path.
		if (systemIndex != -1)
		{
			modelProxy = mp.getProxyList().getManagerProxy("rss", RssSystem.class.getName(), systemIndex);
		}
		if (systemIndex == -1 || modelProxy == null)
		{
			// get the path
			Identifier id = new Identifier(rssAlt.getSystemPath());
			try
			{
				modelProxy = mp.getProxyList().getManagerProxy(RssSystem.class.getName(), id);
			}
			catch (RemoteException re)
			{
				System.out.println("RemoteException " + re);
			}
		}

		if (modelProxy != null)
		{
			row.addElement(modelProxy.getName());
		}

		this.alternativeTable.appendRow(row);
	}

	@Override
	protected void addRow(boolean checked, SimulationRun sr)
	{
		super.addRow(checked, sr);
	}

	/**
	 * Returns the Model Alt for the identifier, opening and caching it when it is not cached yet.
	 *
	 * @param id       identifier whose path locates the Model Alt
	 * @param userName user name used to open the manager
	 * @return the Model Alt, or null
	 */
	protected ModelAlt getModelAlt(Identifier id, String userName)
	{
		// The .malt path is built as the identifier's directory + "/" + its file name without
		// extension + ".malt". Failed opens are not cached, so they are retried on the next call.
		if (id != null && id.getPath() != null)
		{

			ModelAlt alt = (ModelAlt) m_modelAltTable.get(id.getPath());
			if (alt == null)
			{
				String file = RMAIO.getFileNameNoExtension(id.getPath());
				String dir = RMAIO.getDirectoryFromPath(id.getPath());
				String maltStr = dir.concat("/").concat(file).concat(".malt");
				Identifier maltId = new Identifier(maltStr);
				// get id for model alt
				alt = (ModelAlt) ClientApp.Workspace().openManager(userName, maltId);

				if (alt != null)
				{
					m_modelAltTable.put(id.getPath(), alt);
				}
			}
			return alt;
		}
		return null;
	}
}
