package hec.rss.wq.client.observeddataset;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.PopupMenuHandler;
import hec.clientapp.model.SimulationPeriod;
import hec.lang.NamedType;
import hec.map.LocalPt;
import hec.model.RunTimeWindow;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssRun;
import hec.rss.wq.client.results.ObservedTimeSeriesResultsDialog;
import hec.wqengineimpl.observed.WQObsStation;

import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;
import rma.util.RMAIO;

/**
 * The simulation mode's menu for an observed water quality station picked on the map: it plots
 * the station's observed data with what the active run computed there.
 */
public class ObservedStationSimulationPopupMenuHandler implements PopupMenuHandler
{
	private final RSimSimulationMode _mode;

	public ObservedStationSimulationPopupMenuHandler(RSimSimulationMode mode)
	{
		_mode = mode;
	}

	@Override
	public boolean objectPopupMenu(NamedType[] selectedObjs, LocalPt pt)
	{
		if (selectedObjs == null || selectedObjs.length == 0
				|| !(selectedObjs[0] instanceof ObservedStationNamedType))
		{
			return false;
		}
		final ObservedStationNamedType obs = (ObservedStationNamedType) selectedObjs[0];
		JPopupMenu menu = new JPopupMenu(obs.getName());
		menu.add(new RmaJMenuLabel(obs.getName()));
		menu.addSeparator();
		JMenuItem plot = new JMenuItem("Plot Observed vs. Computed...");
		final RssRun run = _mode.getRssRun();
		plot.setEnabled(run != null && obs.getObsStation() != null);
		plot.addActionListener(e -> displayObservedPlot(obs.getObsStation(), run, _mode.getSimulation()));
		menu.add(plot);
		menu.show(ClientApp.frame().getMapPanel().viewport(), pt.x, pt.y);
		return true;
	}

	/**
	 * Opens the observed time-series plot of the station for the run over the simulation's time
	 * window (the run's own window when there is no simulation).
	 */
	public static ObservedTimeSeriesResultsDialog displayObservedPlot(WQObsStation station, RssRun run,
			SimulationPeriod simulation)
	{
		if (station == null || run == null)
		{
			return null;
		}
		RunTimeWindow rtw = simulation != null && simulation.getRunTimeWindow() != null
				? simulation.getRunTimeWindow() : run.getRunTimeWindow();
		ObservedTimeSeriesResultsDialog dialog = new ObservedTimeSeriesResultsDialog(ClientApp.frame(),
				"Observed Data - " + station.getName(), false);
		try
		{
			dialog.setData(station, run, rtw);
		}
		catch (IOException e)
		{
			RMAIO.postError(ClientApp.frame(), e.getMessage());
			return null;
		}
		dialog.setLocationRelativeTo(ClientApp.frame());
		dialog.setSize(1500, 750);
		dialog.setVisible(true);
		return dialog;
	}
}
