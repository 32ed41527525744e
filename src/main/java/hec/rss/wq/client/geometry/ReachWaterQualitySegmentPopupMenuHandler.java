/*
 * Builds the map's right-click menu for a reach water quality segment and opens a time-series plot
 * of that segment's computed results. objectPopupMenu handles the click only when the first
 * selected object is a segment. It reads the active run once, when the menu is built, and wires
 * the single menu item to displaySegmentPlot. That static method finds the ".h5" output beside the
 * run's output file, narrows it to the segment's cell index and marks the simulation window on the
 * plot.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.PopupMenuHandler;
import hec.clientapp.model.SimulationPeriod;
import hec.lang.NamedType;
import hec.map.LocalPt;
import hec.model.RunTimeWindow;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssRun;
import hec.rss.wq.client.results.TimeSeriesResultsDialog;
import hec.rss.wq.client.results.TimeSeriesResultsDialog.SetFilter;
import hec.rss.wq.model.ReachWaterQualitySegment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;
import rma.util.RMAIO;

/**
 * The simulation mode's menu for a water quality segment of a reach picked on the map: it plots
 * the water quality computed in that segment's cell by the active run.
 */
public class ReachWaterQualitySegmentPopupMenuHandler implements PopupMenuHandler
{
	/**
	 * Supplies the active run when the menu is built and the simulation when the item is clicked.
	 */
	private final RSimSimulationMode _mode;

	public ReachWaterQualitySegmentPopupMenuHandler(RSimSimulationMode mode)
	{
		_mode = mode;
	}

	@Override
	public boolean objectPopupMenu(NamedType[] selectedObjs, LocalPt pt)
	{
		// Only the first selected object is examined; returning false reports that this handler
		// did not take the selection.
		if (selectedObjs == null || selectedObjs.length == 0
				|| !(selectedObjs[0] instanceof ReachWaterQualitySegment))
		{
			return false;
		}
		final ReachWaterQualitySegment segment = (ReachWaterQualitySegment) selectedObjs[0];
		JPopupMenu menu = new JPopupMenu(segment.getName());
		menu.add(new RmaJMenuLabel(segment.getReachName() + " : " + segment.getName()));
		menu.addSeparator();
		JMenuItem plot = new JMenuItem("Plot WQ Time Series...");
		// Captured once here, so a click plots this run even if the mode's run changes before the
		// item is chosen, while the simulation is read only at click time.
		final RssRun run = _mode.getRssRun();
		// With no active run the item stays disabled, matching the null check in
		// displaySegmentPlot.
		plot.setEnabled(run != null);
		plot.addActionListener(e -> displaySegmentPlot(segment, run, _mode.getSimulation()));
		menu.add(plot);
		menu.show(ClientApp.frame().getMapPanel().viewport(), pt.x, pt.y);
		return true;
	}

	/**
	 * Plots the water quality of the segment's cell from the run's water quality output (the
	 * run's ".h5" file beside its output file), over the simulation's time window.
	 */
	public static TimeSeriesResultsDialog displaySegmentPlot(ReachWaterQualitySegment segment, RssRun run,
			SimulationPeriod simulation)
	{
		if (segment == null || run == null)
		{
			return null;
		}
		String path = run.getOutputFile(false);
		String shortName = RMAIO.userNameToFileName(run.getName());
		// The results file sits in the output file's directory and takes the run name converted by
		// userNameToFileName plus ".h5"; for a run whose output lies in directory D, the file read
		// is D/<converted name>.h5.
		File f = new File(new File(path).getParentFile(), shortName + ".h5");

		// A one-element filter, so only the series for this segment's cell index is loaded from
		// the file.
		SetFilter<Integer> cellFilter = new SetFilter<>(Collections.singleton(segment.getSegmentIndex()));
		TimeSeriesResultsDialog dialog = new TimeSeriesResultsDialog(ClientApp.frame(),
				"Plot WQ Time Series - " + segment.getReachName(), false);
		try
		{
			dialog.setData(f, segment.getReachName(), cellFilter);
		}
		catch (IOException e)
		{
			// A read failure posts the message and returns null, so the dialog is never shown.
			RMAIO.postError(ClientApp.frame(), e.getMessage());
			return null;
		}
		// The simulation window is marked only when both the simulation and its window exist;
		// otherwise the plot opens without it.
		if (simulation != null)
		{
			RunTimeWindow rtw = simulation.getRunTimeWindow();
			if (rtw != null)
			{
				dialog.plotTimeWindow(rtw, simulation.getGmtOffset(), "Time of Simulation");
			}
		}
		dialog.setLocationRelativeTo(ClientApp.frame());
		dialog.setSize(1500, 750);
		dialog.setVisible(true);
		return dialog;
	}
}
