/*
 * Shows a stacked time-series plot of the boundary conditions at one sub-domain boundary, one
 * viewport per constituent. fillPanel hands the manager and boundary to plotTimeSeries.
 * plotTimeSeries first widens a time window over each constituent's selected time-series source,
 * and the simulation mode's window can then replace it. Each source is then read over that window
 * and its curves are added. Once the G2dPanel is rebuilt from the layout, every label found
 * anywhere in its component tree is pinned to one font size.
 */
package hec.rss.wq.client.boundarycondition;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaInsets;

public class JunctionSummaryPlotPanel extends JPanel
{

	/**
	 * Plot surface held in the scroll pane; created once in initComponents and rebuilt by each
	 * plotTimeSeries call.
	 */
	private G2dPanel _g2dPanel;

	/**
	 * Creates new form JunctionSummaryPlotPanel
	 */
	public JunctionSummaryPlotPanel()
	{
		initComponents();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		// A single cell with both weights at 1 and fill BOTH lets the scroll pane take all of the
		// panel's space as it resizes.
		setLayout(new GridBagLayout());
		_g2dPanel = new G2dPanel();
		JScrollPane scrollPane = new JScrollPane(_g2dPanel);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5505;
		add(scrollPane, gridBagConstraints);

	}

	/**
	 * Rebuilds the plot for one boundary from the manager's boundary condition set and constituent
	 * list.
	 */
	public void fillPanel(BoundaryConditionSetManager manager,
		SubDomainBoundary boundary)
	{

		plotTimeSeries(manager, boundary);
	}
	private void plotTimeSeries(BoundaryConditionSetManager _setManager,
		SubDomainBoundary subdomain)
	{

		// Hidden while the layout is rebuilt, and shown again after the labels are fixed.
		_g2dPanel.setVisible(false);
		PlotLayout plotLayout = new PlotLayout();
		ViewportLayout viewportLayout;

		// Y axis label pattern: the constituent name, then its units in parentheses on a second
		// line.
		MessageFormat format = new MessageFormat("{0}\n({1})");

		if (subdomain == null)
		{
			return;
		}
		// Stays null if no selected source reports a window; each source is then read over its own
		// full range in the second loop.
		TimeWindow timeWindow = null;
		BoundaryConditionSet bcSet = _setManager.getSet();
		// widen the time window to cover all selected time series sources
		for (Constituent constituent : _setManager.getConstituentSet().getSet()
			.getConstituentList())
		{
			BoundaryCondition bc = bcSet.getBoundaryCondition(constituent,
				subdomain);
			if (bc != null)
			{
				List<Data> dataSources = bc.getDataSources();
				for (Data dataSource : dataSources)
				{
					// Only the data source whose name matches the condition's selected source is
					// used; other entries in the list are skipped.
					if (bc.getSelectedDataSource() != null && dataSource
						.getName().equals(bc.getSelectedDataSource().getName()))
					{
						DataSource ds = DataSourceFactory
							.createDataSource(dataSource);
						if (ds instanceof TimeSeriesDataSource)
						{

							TimeWindow tw = ((TimeSeriesDataSource) ds)
								.getTimeWindow();
							if (tw != null)
							{
								if (timeWindow == null)
								{
									timeWindow = tw;
								}
								else
								{
									// The window only grows: its start moves earlier and its end
									// later. For example, days 5–10 merged with days 2–8 gives
									// days 2–10.
									if (tw.getStartDate()
										.before(timeWindow.getStartDate()))
									{
										timeWindow.setStartDate(
											tw.getStartDate());
									}
									if (tw.getEndDate()
										.after(timeWindow.getEndDate()))
									{
										timeWindow.setEndDate(tw.getEndDate());
									}
								}
							}
						}
					}

				}
			}
		}
		// A non-null window from an RSim simulation mode replaces the merged window entirely.
		ClientMode currentMode = ClientApp.frame().getCurrentMode();
		if (currentMode instanceof RSimSimulationMode)
		{
			TimeWindow shared = ((RSimSimulationMode) currentMode)
				.getSimTimeWindow();
			if (shared != null)
			{
				timeWindow = shared;
			}
		}
		for (Constituent constituent : _setManager.getConstituentSet().getSet()
			.getConstituentList())
		{
			//add each curve to the viewport
			BoundaryCondition bc = bcSet.getBoundaryCondition(constituent,
				subdomain);
			if (bc != null)
			{
				List<Data> dataSources = bc.getDataSources();
				for (Data dataSource : dataSources)
				{
					if (bc.getSelectedDataSource() != null && dataSource
						.getName().equals(bc.getSelectedDataSource().getName()))
					{
						DataSource ds = DataSourceFactory
							.createDataSource(dataSource);
						if (ds instanceof TimeSeriesDataSource)
						{

							List<TimeSeriesContainer> timeSeries = null;
							// With a window, the source is asked for just that span through a
							// ParameterMap; without one, it returns its default series.
							if (timeWindow != null)
							{
								ParameterMap pm = new ParameterMap();
								pm.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER,
									timeWindow);
								timeSeries = ((TimeSeriesDataSource) ds)
									.getTimeSeries(pm);
							}
							else
							{
								timeSeries = ((TimeSeriesDataSource) ds)
									.getTimeSeries();
							}

							if (!timeSeries.isEmpty())
							{
								// Each source that returns data gets its own viewport, so
								// constituents are stacked rather than overlaid.
								viewportLayout = plotLayout.addViewport();

								for (TimeSeriesContainer tsc : timeSeries)
								{
									TimeSeriesDataSet cffdataset = new TimeSeriesDataSet(
										tsc);
									cffdataset.setName(ds.getName());
									// The curve name joins constituent and source, e.g.
									// constituent A from source S becomes "A - S".
									cffdataset.setName(constituent.getDisplayName()
										+ " - " + ds.getName());
									// Set once per series, so when a source returns several series
									// the last one's units stay on the axis.
									viewportLayout.setAxisLabel("Y1", format.format(
										new String[]
										{constituent.getDisplayName(), tsc.units}));

									viewportLayout.addCurve("Y1", cffdataset);
								}
							}
						}
					}

				}
			}
		}
		// Labels exist only after buildComponents, so the font pass has to come after it.
		_g2dPanel.buildComponents(plotLayout);

		// use a fixed font size for all labels
		List<G2dLabel> labels = collectLabels(_g2dPanel);
		for (G2dLabel label : labels)
		{
			G2dLabelDrawProp prop = label.getProperties();
			// Max, current and min sizes are all set to the same value, leaving no range for the
			// label size to vary in.
			prop.setMaxFontSize(12);
			prop.setFontSize(12);
			prop.setMinFontSize(12);
			label.setProperties(prop);
		}
		_g2dPanel.setVisible(true);
		_g2dPanel.revalidate();
	}

	/**
	 * Depth-first walk of the component tree that returns every G2dLabel; the children of a label
	 * are not searched.
	 */
	private List<G2dLabel> collectLabels(Container cp)
	{
		List<G2dLabel> labels = new ArrayList<>();
		for (Component c : cp.getComponents())
		{
			if (c instanceof G2dLabel)
			{
				labels.add((G2dLabel) c);
			}
			else if (c instanceof Container)
			{
				labels.addAll(collectLabels((Container) c));
			}
		}
		return labels;
	}
}
