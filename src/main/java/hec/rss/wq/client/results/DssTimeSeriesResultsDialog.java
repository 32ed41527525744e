package hec.rss.wq.client.results;

import hec.clientapp.model.TSDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;
import hec.model.ModelVariable;
import hec.model.TSRecord;
import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssRun;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Plots the water quality computed at a junction, read from each run's DSS output: for every run,
 * the junction's flow record and, at the same pathname with the C part of each constituent of the
 * run's constituent set, the constituent's record. Records a run did not write are left out.
 */
public class DssTimeSeriesResultsDialog extends AbstractTimeSeriesResultsDialog
{
	/** The model variable of the flow out of a junction, the variable of its default plot. */
	public static final int VID_NODE_FLOW = 110;
	private final List<TimeSeriesContainer> _plotted = new ArrayList<>();

	public DssTimeSeriesResultsDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
	}

	/**
	 * Reads and plots the junction's records of each run.
	 *
	 * @throws IOException when no run has a flow record for the junction
	 */
	public void setData(Vector<RssRun> runs, JunctionElement junction) throws IOException
	{
		_plotted.clear();
		if (runs == null || junction == null)
		{
			throw new IOException("No runs or junction to plot");
		}
		ModelVariable flowVar = new ModelVariable(VID_NODE_FLOW, "", "", null, 0, 0);
		for (RssRun run : runs)
		{
			if (run == null)
			{
				continue;
			}
			TSDataSet output = run.getOutputTSData();
			if (output == null)
			{
				continue;
			}
			Vector proxies = new Vector();
			junction.getTSRecords(flowVar, proxies);
			for (Object o : proxies)
			{
				if (!(o instanceof TSRecordProxy))
				{
					continue;
				}
				TSRecordProxy proxy = (TSRecordProxy) o;
				TSRecord rec = output.getTSRecord(proxy.getName(), proxy.getVariableId());
				if (rec == null)
				{
					continue;
				}
				rec.initialize(run.getRunTimeWindow());
				if (!rec.loadTSData())
				{
					continue;
				}
				TimeSeriesContainer flow = rec.getTimeSeriesContainer();
				if (flow == null)
				{
					continue;
				}
				_plotted.add(flow);
				RssAlt alt = run.getAlternative();
				for (ModelVariable mv : run.getNetwork().addWQModelVariables(alt.getWaterQualityOptions().getConstituentSetManager(alt).getSet().getConstituentList()))
				{
					String cPart = RssModelVariableSet.getParamName(mv.getType());
					TimeSeriesContainer tsc = readCompanion(flow, cPart);
					if (tsc != null)
					{
						_plotted.add(tsc);
					}
				}
			}
		}
		if (_plotted.isEmpty())
		{
			throw new IOException("No results found for junction " + junction.getName());
		}
		Vector objs = new Vector();
		for (TimeSeriesContainer tsc : _plotted)
		{
			objs.add(new TimeSeriesDataSet(tsc));
		}
		_plotObjs = objs;
		_gfxPanel.buildComponents(objs, null, true, false);
	}

	/** The containers plotted by the last setData. */
	public List<TimeSeriesContainer> getPlottedData()
	{
		return new ArrayList<>(_plotted);
	}

	/**
	 * The record in the same DSS file at the flow's pathname with the given C part, or null when
	 * the file has no such record.
	 */
	private static TimeSeriesContainer readCompanion(TimeSeriesContainer flow, String cPart)
	{
		if (flow.fullName == null || flow.fileName == null)
		{
			return null;
		}
		DSSPathname path = new DSSPathname(flow.fullName);
		path.setCPart(cPart);
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.fileName = flow.fileName;
		tsc.fullName = path.toString();
		HecTimeSeries reader = new HecTimeSeries();
		reader.setRetrieveAllTimes(true);
		int status = reader.read(tsc, true);
		if (status <= -2 || tsc.numberValues <= 0)
		{
			return null;
		}
		return tsc;
	}
}
