/*
 * Draws the time series of one constituent at every network and local inflow boundary in a single
 * plot panel. setData flattens the junction map into a boundary list, stores it with the set
 * manager, and calls showConstituent, which reads both. showConstituent first finds a common time
 * window, then loads each boundary condition's data sources through DataSourceFactory. Finally it
 * groups the curves by unit, with one viewport per unit.
 */
package hec.rss.wq.client.boundarycondition;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.JunctionElement;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class ConstituentPlotPanel extends JPanel {
    private G2dPanel _plotPanel;
    private List<SubDomainBoundary> _boundaries;
    private BoundaryConditionSetManager _bcSetManager;
    public ConstituentPlotPanel() {
        super();
        initControls();
    }
    
    private void initControls() {
		setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(
                    0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(5, 5, 5, 5), 0, 0);
        _plotPanel = new G2dPanel();
        add(_plotPanel, gbc);
	}

    
    /**
     * For each junction, adds its network inflow boundary if there is one and then its local
     * inflows, in the map's iteration order.
     */
    private List<SubDomainBoundary> getAllBoundariesFromMap(Map<JunctionElement, List<SubDomainBoundary>> boundaryMap) {
    	List<SubDomainBoundary> boundaries = new ArrayList<SubDomainBoundary>();
    	for (Map.Entry<JunctionElement, List<SubDomainBoundary>> boundaryEntry : boundaryMap.entrySet()) {
    		List<SubDomainBoundary> boundaryList = boundaryEntry.getValue();
            SubDomainBoundary networkInflowBoundary = BoundaryConditionUtilities.findNetworkInflowBoundary(boundaryList);
            if(networkInflowBoundary!=null){
                boundaries.add(networkInflowBoundary);
            }
    		List<SubDomainBoundary> localInflow = BoundaryConditionUtilities.filterLocalInflows(boundaryList);
            boundaries.addAll(localInflow);
    	}
    	return boundaries;
    }
    /**
     * Set the data for the plot
     *
     * @param bcSetManager  manager of the boundary condition set
     * @param boundaryMap  boundaries at each junction
     * @param parameter  constituent to plot
     */
    public void setData(BoundaryConditionSetManager bcSetManager,  Map<JunctionElement, List<SubDomainBoundary>> boundaryMap, Constituent parameter) {
    	_boundaries = getAllBoundariesFromMap(boundaryMap);
    	_bcSetManager = bcSetManager;
        showConstituent(parameter);
    }
    
    private void showConstituent(Constituent parameter) {
        // The plot is hidden while it is cleared and rebuilt, and made visible again on every
        // path, including the empty plot for a null constituent.
        _plotPanel.setVisible(false);
        _plotPanel.clearPanel();
        if (parameter == null) {
            _plotPanel.setVisible(true);
            return;
        }
        // First pass: plotWindow is widened to cover every time window the sources report, so
        // windows from day 1 to 10 and day 5 to 20 give day 1 to 20. Sources are only looked at
        // when the condition has a selected source, and sources reporting no window are skipped.
        TimeWindow plotWindow = null;
        for (SubDomainBoundary boundary : _boundaries) {
        	BoundaryCondition bc = _bcSetManager.getSet().getBoundaryCondition(parameter, boundary);
        	if (bc != null) {
				List<Data> dataSourceList = bc.getDataSources();
				for (Data jobConfig : dataSourceList) {
					BoundaryCondition jc = bc;
					if (jc.getSelectedDataSource() != null) {
						DataSource ds = DataSourceFactory.createDataSource(jobConfig);
						if (ds instanceof TimeSeriesDataSource) {
							TimeWindow tw = ((TimeSeriesDataSource) ds).getTimeWindow();
							if (tw == null) {
								continue;
							} else if (plotWindow == null) {
								plotWindow = tw;
							} else {
								if (tw.getStartDate().before(plotWindow.getStartDate())) {
									plotWindow.setStartDate(tw.getStartDate());
								}
								if (tw.getEndDate().after(plotWindow.getEndDate())) {
									plotWindow.setEndDate(tw.getEndDate());
								}
							}
						}
					}
				}
            }
        }
        
        // When the application is in a simulation mode that has a time window, that window
        // replaces the one found from the data.
        ClientMode clientMode = ClientApp.frame().getCurrentMode();
        if (clientMode instanceof RSimSimulationMode) {
            TimeWindow jobWindow = ((RSimSimulationMode) clientMode).getSimTimeWindow();
            if (jobWindow != null) {
                plotWindow = jobWindow;
            }
        }
        
        // Second pass: every data source of each condition is read, whether or not one is
        // selected, limited to plotWindow when there is one. Each series is named boundary name -
        // source name.
        List<TimeSeriesDataSet> dataSets = new ArrayList<TimeSeriesDataSet>();
        Map<String, List<TimeSeriesDataSet>> groups = new HashMap<String, List<TimeSeriesDataSet>>();
        List<String> varNames = new ArrayList<String>();
        for (SubDomainBoundary boundary : _boundaries) {
        	BoundaryCondition bc = _bcSetManager.getSet().getBoundaryCondition(parameter, boundary);
        	if (bc != null) {
				List<Data> dataSourceList = bc.getDataSources();
				for (Data jobConfig : dataSourceList) {
					DataSource ds = DataSourceFactory.createDataSource(jobConfig);
					if (ds instanceof TimeSeriesDataSource) {
						List<TimeSeriesContainer> list = null;
						if (plotWindow != null) {
							ParameterMap map = new ParameterMap();
							map.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, plotWindow);
							list = ((TimeSeriesDataSource) ds).getTimeSeries(map);
						} else {
							list = ((TimeSeriesDataSource) ds).getTimeSeries();
						}
						for (TimeSeriesContainer tsc : list) {
							TimeSeriesDataSet tsds = new TimeSeriesDataSet(tsc);
							String varName = tsds.getData().getUnits();
							if (!varNames.contains(varName)) {
								varNames.add(varName);
							}
							String name = boundary.getName() + " - " + ds.getName();
							tsds.setName(name);
							dataSets.add(tsds);
						}
					}
				}
            }
        }
        PlotLayout layout = new PlotLayout();
        // one viewport per unit
        for (TimeSeriesDataSet tsds : dataSets) {
            String varName = tsds.getData().getUnits();
            if (groups.containsKey(varName)) {
                groups.get(varName).add(tsds);
            } else {
                List<TimeSeriesDataSet> datasets = new ArrayList<TimeSeriesDataSet>();
                datasets.add(tsds);
                groups.put(varName, datasets);
            }
        }

        // Viewports come out in HashMap order, not data order; curves in mg/L, mg/L and deg C give
        // two viewports, one holding two curves.
        for (Map.Entry<String, List<TimeSeriesDataSet>> group : groups.entrySet()) {
            ViewportLayout port = layout.addViewport();
            for (TimeSeriesDataSet tsds : group.getValue()) {
                port.addCurve("Y1", tsds);
            }
            // Each axis label is the constituent name with the unit in parentheses on a second
            // line.
            port.setAxisLabel("Y1", parameter.getDisplayName() + "\n(" + group.getKey() + ")");
        }
        
        // The new layout replaces the cleared one, and revalidate has the container lay it out
        // again after the visibility change.
        _plotPanel.buildComponents(layout);
        _plotPanel.setVisible(true);
        _plotPanel.revalidate();
    }
}
