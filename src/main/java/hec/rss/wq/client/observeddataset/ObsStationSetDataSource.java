/*
 * Presents one observed station set as a DataSource, giving its name, a fixed icon and an editable
 * summary panel. The panel is created only on the first getComponent call. That call picks the
 * running simulation as the lookup context when the frame is in simulation mode, and the workspace
 * otherwise. Saving goes through that panel.
 */
package hec.rss.wq.client.observeddataset;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.observed.ObsStationSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

public class ObsStationSetDataSource implements DataSource
{
	private static final Icon emptyImageIcon = RmaImage.getImageIcon("Images/rss/wq/emptyImage.png");

	private ObsStationSet obsStationSet;
	private ObsStationSetSummaryPanel summaryPanel;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


	public ObsStationSetDataSource(ObsStationSet obsStationSet)
	{
		this.obsStationSet = obsStationSet;
	}

	@Override
	public String getName()
	{
		return obsStationSet.getName();
	}

	@Override
	public JComponent getComponent()
	{
		// The context is chosen only here, so the panel keeps it even if the client mode changes
		// later.
		if (summaryPanel == null)
		{
			ClientMode currentMode = ClientApp.frame().getCurrentMode();
			ManagerProxyListContainer context = ClientApp.Workspace();
			if (currentMode instanceof RSimSimulationMode)
				context = ((RSimSimulationMode) currentMode).getSimulation();
			summaryPanel = new ObsStationSetSummaryPanel(context);
		}

		// Runs on every call, not just the first, so a reused panel is reloaded with this set.
		summaryPanel.setObsStationSet(obsStationSet);

		return summaryPanel;
	}

	@Override
	public void validateData() throws IOException
	{

	}

	@Override
	public void save() throws IOException
	{
		// If getComponent was never called, no panel exists and save does nothing.
		if (summaryPanel != null)
			summaryPanel.save();
	}

	final ObsStationSet getObsStationSet()
	{
		return obsStationSet;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public Icon getIcon()
	{
		return emptyImageIcon;
	}
}
