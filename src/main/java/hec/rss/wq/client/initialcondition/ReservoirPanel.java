/*
 * Shows read-only initial condition profiles for one reservoir. For each constituent id in the
 * initial condition set, fillPanel finds the reservoir's source selection through the set's
 * reservoir sources map. It then plots either DSS paired data or user-entered paired data. Each
 * plot adds a name label and a G2dPanel to a scrolling grid, one per row. Axis labels, and
 * sometimes axis direction, are adjusted on the event queue after each plot is built. savePanel
 * and validateData do nothing.
 */
package hec.rss.wq.client.initialcondition;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.geometry.Axis;
import hec.geometry.AxisProp;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DssDataType;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.client.TimeSeriesDataSourcePlotUtil;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.pairedData.PairedCurveDataSource;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.initialCondition.InitialConditionsSourceSelection;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;
import hec.wqengineimpl.initialCondition.WQMap;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import mil.army.usace.hec.metadata.UnitUtil;

import rma.swing.RmaInsets;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.util.RMAConst;

public class ReservoirPanel extends RmaJPanel{
	private static final FluentLogger	logger		= FluentLogger.forEnclosingClass();

	/**
	 * Holds the stacked label and plot rows. Nothing in this class clears it, so a second
	 * fillPanel call appends below the earlier plots.
	 */
	private JComponent _plotsPanel;

	/**
	 * Creates new ReservoirPanel
	 */
	public ReservoirPanel() {
		super(new GridBagLayout());
		initComponents();
	}
	
	private void initComponents() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row at each added component, which stacks the separator and the
		// scroll pane vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		this.add(new JSeparator(), gbc);
		_plotsPanel = new RmaJPanel(new GridBagLayout());
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		// The scroll pane takes all extra vertical space, while the separator above keeps weighty
		// 0.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane scrollPane = new JScrollPane(_plotsPanel);
        // The preferred size is taken while the panel holds only the separator.
        scrollPane.setPreferredSize(this.getPreferredSize());
		this.add(scrollPane, gbc);

		addListeners();
	}
	
	/**
	 * Hook for subclasses. The base panel registers no listeners.
	 */
	protected void addListeners(){
		// add action listeners where needed
	}
	
	public void fillPanel(SubDomainRef res, WQInitialConditionSet2 icSets, WQConstituentSet constituentSet) {
		// A null set plots nothing but still clears the modified flag at the end.
		if(icSets != null){
			Set<Integer> constituentIds = icSets.getConstituentIds();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.INSETS5505;
			// The unit system is read once and used as the elevation units for every user-entered
			// profile in this call.
			int unitSystem = ClientApp.Workspace().getUnitSystem();
			for (Integer constituentId: constituentIds){
				// The map and layout are created per constituent, so each DSS plot receives only
				// its own containers.
				Map<String,List<DataContainer>> pldcs = new LinkedHashMap<String,List<DataContainer>>();
				PlotLayout currentPlotLayout = new PlotLayout();
				// Ids with no matching constituent in the constituent set are skipped.
				Constituent constituent = constituentSet.getConstituent(constituentId);
				if(constituent != null){
					WQMap wqMap = null;
					// The lookup goes reservoir sources map, then constituent id, then reservoir.
					// A gap at any level leaves the selection null, and a null source is passed to
					// createDataSource.
					WQMap reservoirWQMap = icSets.getReservoirSourcesMap();
					if(reservoirWQMap != null){
						wqMap = (WQMap)reservoirWQMap.get(constituentId);
					}
					InitialConditionsSourceSelection initialConditionsSourceSelection = null;
					if(wqMap != null){
						initialConditionsSourceSelection = (InitialConditionsSourceSelection)wqMap.get(res);
					}
					Data selectedSource = null;
					String selectionMethod = null;
					if(initialConditionsSourceSelection != null){
						selectedSource = (Data)initialConditionsSourceSelection.getSelected();
						selectionMethod = initialConditionsSourceSelection.getSelectedKey();
					}
					DataSource dataSource = DataSourceFactory.createDataSource(selectedSource);
					// Calling equalsIgnoreCase on the constant lets a null selectionMethod fall
					// through to the user-entered branch.
					if(ReservoirConstituentPanel.DSS.equalsIgnoreCase(selectionMethod)){
						plotDssData(gbc, pldcs, currentPlotLayout, constituent, dataSource);
					}else{
						plotUserEnteredData(constituent, dataSource, res, selectionMethod, selectedSource, unitSystem, gbc);
					}
				}
			}
		}
		// Building the plots must not leave the panel marked modified.
		setModified(false);
	}

	private void plotDssData(GridBagConstraints gbc, Map<String, List<DataContainer>> pldcs, PlotLayout currentPlotLayout, Constituent constituent, DataSource dataSource) {
		// Builds a profile DssData that points at the source's file and pathname, so
		// TimeSeriesDataSourcePlotUtil can resolve matching DSS data sources.
		DssData dssData = new DssData();
		PairedDataContainer pairedDataContainer = ((PairedCurveDataSource)dataSource).getPairedData(null);
		dssData.setDssFilePath(pairedDataContainer.fileName);
		dssData.setDssPath(pairedDataContainer.getFullName());
		dssData.setIsProfile(true);
		List<DataContainer> dataList = new ArrayList<DataContainer>();
		// The list is registered under the display name first, and the lambdas below fill it in
		// place.
		pldcs.put(constituent.getDisplayName(), dataList);
		ClientMode currentMode = ClientApp.frame().getCurrentMode();
		TimeWindow timeWindow = null;
		// The simulation time window exists only in RSimSimulationMode. In other modes the data is
		// read without a window.
		if (currentMode instanceof RSimSimulationMode) {
		    timeWindow = ((RSimSimulationMode) currentMode).getSimTimeWindow();
		}
		if(timeWindow != null){
			ParameterMap parameterMap = new ParameterMap();
			parameterMap.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
			List dataSourceList = TimeSeriesDataSourcePlotUtil.getDssDataSources(dssData);
			dataSourceList.forEach((item) -> {
				dataList.add((DataContainer)((DssDataSource)item).getPairedData(parameterMap));
			});
		}else{
			List dataSourceList = TimeSeriesDataSourcePlotUtil.getDssDataSources(dssData);
			dataSourceList.forEach((item)-> {
				dataList.add((DataContainer)((DssDataSource)item).readPairedData());
			});
		}
		// The plot panel is built from the first container only. plotDataContainers then receives
		// the whole map for this constituent.
		if(!dataList.isEmpty()){
			PairedDataContainer pairedDataContainerOut = (PairedDataContainer)dataList.get(0);
			Integer curveIndex = ((PairedDataDataSource)dataSource).getCurve(null);
			RmaJLabel nameLabel = new RmaJLabel(constituent.getDisplayName());
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_plotsPanel.add(nameLabel,gbc);
			G2dPanel plotPanel = createPlotPanel(pairedDataContainerOut, curveIndex);
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			_plotsPanel.add(plotPanel, gbc);
			TimeSeriesDataSourcePlotUtil.plotDataContainers(plotPanel, currentPlotLayout, pldcs);
		}
	}

	private void plotUserEnteredData(Constituent constituent, DataSource dataSource, SubDomainRef res, String selectionMethod, Data selectedSource, int unitSystem, GridBagConstraints gbc) {
		PairedDataContainer pairedDataContainer;
		// Any other kind of data source adds no label or plot.
		if(dataSource instanceof PairedDataDataSource){
			PairedDataDataSource pairedDataDataSource = (PairedDataDataSource)dataSource;
			RmaJLabel nameLabel = new RmaJLabel(constituent.getDisplayName());
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_plotsPanel.add(nameLabel,gbc);
			ParameterMap parameterMap = null;
			ClientMode currentMode = ClientApp.frame().getCurrentMode();
			TimeWindow timeWindow;
			if (currentMode instanceof RSimSimulationMode) {
				timeWindow = ((RSimSimulationMode) currentMode).getSimTimeWindow();
				if(timeWindow != null){
					parameterMap = new ParameterMap();
					parameterMap.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
				}
			}
			// The parameter map stays null outside simulation mode or when no window is set.
			pairedDataContainer = pairedDataDataSource.getPairedData(parameterMap);
			Integer curveIndex = pairedDataDataSource.getCurve(null);
			if(pairedDataContainer == null){
				logger.atFine().log("Not plotting the PairedDataContainer for constituent: %s at %s with method %s because the returned pdc was null. Data: %s, DataSource: %s", 
						constituent.getDisplayName(), res, selectionMethod, selectedSource, dataSource);
				return;
			}
			String elevationString = WqI18n.create("ReservoirPanel.Label.Elevation").getText();
			// A container with no pathname gets its metadata filled in. For reservoir "Lake",
			// constituent "DO" and elevation label "Elevation", fullName becomes
			// "//Lake/Elevation-DO////". Y units go through UnitUtil.getBestMatch only when the
			// parameter name contains "temp" in any case.
			if(pairedDataContainer.fullName == null || pairedDataContainer.fullName.isEmpty()){
				pairedDataContainer.location = ((WQSubDomainRef)res).getName();
				pairedDataContainer.fullName = "//"+pairedDataContainer.location+"/"+elevationString+"-"+constituent.getDisplayName()+"////";
				pairedDataContainer.yparameter = constituent.getDisplayName();
				pairedDataContainer.yunits = constituent.getUnit();
				if(pairedDataContainer.yparameter.toLowerCase().contains("temp")){
					pairedDataContainer.yunits = UnitUtil.getBestMatch(constituent.getUnit());
				}
				pairedDataContainer.labelsUsed = false;
				pairedDataContainer.xparameter = elevationString;
				pairedDataContainer.xunits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem);
				pairedDataContainer.ytype = DssDataType.INST_VAL.toString();
			}
			// The flag is set before createPlotPanel wraps the container in a PairedDataSet.
			pairedDataContainer.switchXyAxis = true;
			G2dPanel plotPanel = createPlotPanel(pairedDataContainer, curveIndex);
			// Axis reversal is turned off only when the x parameter is not the elevation label,
			// that is, when the container arrived with its own pathname.
			if(!elevationString.equals(pairedDataContainer.xparameter)){
				EventQueue.invokeLater(()->{
					configureAxis(plotPanel);
				});
			}
			// Deferred so the labels are rewritten after the plot panel has built its own. The
			// result reads, for example, "Elevation (ft)".
			EventQueue.invokeLater(() -> {
				fixAxisLabels(plotPanel, pairedDataContainer);
			});						
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			_plotsPanel.add(plotPanel, gbc);
		}
	}

	private void fixAxisLabels(G2dPanel plotPanel, PairedDataContainer pairedDataContainer) {
		Viewport[] viewports = plotPanel.getViewports();
		
		// Axis label slot 2 of the first viewport takes the x text and slot 0 the y text. Both the
		// label text and its draw properties are set.
		AxisLabel xLabel = plotPanel.getViewportAxisLabel(viewports[0], 2);
		xLabel.setText(pairedDataContainer.xparameter+" ("+pairedDataContainer.xunits+")");				
		G2dLabelDrawProp xProps = xLabel.getProperties();
		xProps.text = pairedDataContainer.xparameter+" ("+pairedDataContainer.xunits+")";
		xLabel.setProperties(xProps);
		
		AxisLabel yLabel = plotPanel.getViewportAxisLabel(viewports[0], 0);
		yLabel.setText(pairedDataContainer.yparameter+" ("+pairedDataContainer.yunits+")");				
		G2dLabelDrawProp yProps = yLabel.getProperties();
		yProps.text = pairedDataContainer.yparameter+" ("+pairedDataContainer.yunits+")";
		yLabel.setProperties(yProps);
	
		// Marks the panel dirty, then relays it out and repaints so the new labels appear.
		plotPanel.setDirty();
		plotPanel.invalidate();
		plotPanel.doLayout();
		plotPanel.paintGfx();
	}

	private void configureAxis(G2dPanel panel) {
		Viewport[] viewports = panel.getViewports();
		// Axis slot 2 is set unreversed both on the axis and on its property object, which is
		// written back.
		Axis yAxis = panel.getViewportAxis(viewports[0], 2);
		yAxis.setReversed(false);
		AxisProp yAxisProp = yAxis.getAxisProp();
		yAxisProp.setReversed(false);
		yAxis.setAxisProp(yAxisProp);
		panel.setDirty();
		panel.invalidate();
		panel.doLayout();
		panel.paintGfx();

	}

	private static G2dPanel createPlotPanel(PairedDataContainer data, Integer currentCurveIndex){
		PairedDataSet pairedDataSet = new PairedDataSet(data);
		// A null or negative index draws every curve. Otherwise all curves are hidden and only the
		// chosen one is shown. For example, with 3 curves and index 1, only curve 1 is drawn.
		if(currentCurveIndex != null && currentCurveIndex >= 0){
			int curveCount = pairedDataSet.getCurveCount();
			for(int i = 0; i < curveCount; ++i){
				pairedDataSet.setCurveDrawn(i, false);
			}
			pairedDataSet.setCurveDrawn(currentCurveIndex, true);
		}
		G2dPanel plotPanel = new G2dPanel();
		Dimension minimumSize = plotPanel.getMinimumSize();
		// The panel keeps its minimum width, and 200 is added to its minimum height. The result
		// serves as both minimum and preferred size.
		Dimension desiredSize = new Dimension(minimumSize.width, minimumSize.height+200);
		plotPanel.setMinimumSize(desiredSize);
		plotPanel.setPreferredSize(desiredSize);

		ArrayList dataSets = new ArrayList<>();
		dataSets.add(pairedDataSet);

		// A title is drawn only when the data set has a non-empty name.
		boolean plotTitle = pairedDataSet.getName() != null && !pairedDataSet.getName().isEmpty();
		
		List<Object> lines = new ArrayList<>();
		
		// without a specific curve, count the first curve's values
		int countedCurve = currentCurveIndex != null && currentCurveIndex >= 0 ? currentCurveIndex : 0;
		int validCellCount = countValidValues(data, countedCurve);
		// With zero or one valid y values there is no segment to draw, so a points-only style is
		// used. For example, ordinates holding one valid value and the rest invalid give a count
		// of 1, which draws a single point.
		if(validCellCount <= 1){
			G2dLineProperties prop = new G2dLineProperties();
			prop.setDrawPoints(true);
			prop.setDrawLine(false);
			lines.add(prop);
		}else{
			// Two or more valid values use the first default line colour.
			lines.add(G2dPanel.getLineColors()[0]);
		}
		
		plotPanel.buildComponents(dataSets,lines,true, plotTitle);
		return plotPanel;
	}

	/**
	 * Counts the entries of yOrdinates[index] that pass RMAConst.isValidValue. The result is 0 for
	 * a null container, null ordinates, an index past the last row, or a null row.
	 */
	private static int countValidValues(PairedDataContainer paired, int index){
		int count = 0;
		
		if(paired != null && paired.yOrdinates != null && paired.yOrdinates.length > index){
			double[] yOrdinates = paired.yOrdinates[index];
			if(yOrdinates != null){
				for(double yValue : yOrdinates){
					if(RMAConst.isValidValue(yValue)){
						++count;
					}
				}
			}
		}
		
		return count;
	}

	/**
	 * The panel only displays data, so there is nothing to save.
	 */
	public void savePanel() throws IOException{
	}

	/**
	 * The panel holds no editable input, so there is nothing to check.
	 */
	public void validateData(){
	}
	

}
