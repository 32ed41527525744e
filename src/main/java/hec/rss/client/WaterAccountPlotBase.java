/*
 * Plots the time series of one water account, chosen in a combo box, in a storage viewport and a
 * flow viewport. fillDialog must run first: it empties the per-entry cache, records the active
 * reservoirs, creates the data reader, loads the run's output records and fills the combo. When
 * the selection changes, the curves come from the cache or are read and then cached, and the plot
 * is rebuilt from the checkboxes' current state. Subclasses supply the checkbox panel and can add
 * curves through the hook methods. Before each rebuild, the line properties of the plotted glyphs
 * are copied back onto the matching curve objects.
 */
package hec.rss.client;

import hec.clientapp.model.TSDataSet;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssRun;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountCurveDataReader;
import hec.rss.model.WaterAccountSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import rma.services.ServiceLookup;
import rma.swing.CollapsableJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;

@SuppressWarnings("serial")
abstract class WaterAccountPlotBase extends G2dDialog implements WaterAccountCheckboxPanel {

  private RssRun _rssRun;
  private WaterAccountSet _waterAccountSet;
  /**
   * Keyed by combo entry. Each value holds the curve objects built for that entry. It is cleared
   * by fillDialog and by refreshData.
   */
  private final Map<WaterAccountPlotRowItem, WaterAccountPlotCache> _waterAccountCache;
  /**
   * Replaced by a new layout on every checkboxSelectionChanged, so viewports never pile up across
   * rebuilds.
   */
  private PlotLayout _plotLayout;

  private RmaJComboBox<WaterAccountPlotRowItem> _waterAccountCombo;

  WaterAccountMultipleCurveCheckbox _topOfGuideCurveCheckbox;
  WaterAccountMultipleCurveCheckbox _poolActualStorageCheckbox;
  WaterAccountMultipleCurveCheckbox _poolFlowInCheckbox;
  WaterAccountMultipleCurveCheckbox _poolFlowOutCheckbox;
  WaterAccountCurveCheckbox _wAActualStorageCheckbox;
  WaterAccountCurveCheckbox _wAFlowInCheckbox;
  WaterAccountCurveCheckbox _ruleDemandCheckbox;
  WaterAccountCurveCheckbox _demandCheckbox;
  
  /**
   * Labels of checkboxes whose curves had no usable data. Filled by both addCurveToListIfValid
   * overloads and cleared at the start of plotNewWaterAccount.
   */
  List<String> _failedToFindDataCurves;

  /**
   * Positions in the water account set's reservoir zone ref list whose ref is active. These
   * positions are passed to the data reader as reservoir indexes.
   */
  List<Integer> _activeReservoirs;

  WaterAccountCurveDataReader _dataReader;
  
  /**
   * The "Live Display..." item from makeMenus. refreshData does nothing unless this item is
   * checked.
   */
  private JCheckBoxMenuItem mRefreshMenuItem;
  
  /**
   * The checkboxes start with no curve. Curves are attached in loadCachedData or
   * loadTimeSeriesDataFromDSS, before any plotting reads them.
   */
  WaterAccountPlotBase() {
    _waterAccountCache = new HashMap<>();
    _plotLayout = new PlotLayout();

    _topOfGuideCurveCheckbox = new WaterAccountMultipleCurveCheckbox(null, "Top of Guide Curve",
        true);

    _poolActualStorageCheckbox = new WaterAccountMultipleCurveCheckbox(null, "Pool Actual Storage",
        true);
    _wAActualStorageCheckbox = new WaterAccountCurveCheckbox(null, "Water Account Actual Storage",
        true);

    _poolFlowInCheckbox = new WaterAccountMultipleCurveCheckbox(null, "Pool Inflow", true);
    _poolFlowOutCheckbox = new WaterAccountMultipleCurveCheckbox(null, "Pool Outflow", true);
    _wAFlowInCheckbox = new WaterAccountCurveCheckbox(null, "Water Account Inflow", true);
    _ruleDemandCheckbox = new WaterAccountCurveCheckbox(null, "Flow Rule Demand", true);
    _demandCheckbox = new WaterAccountCurveCheckbox(null, "Flow Demand", true);
 
    _failedToFindDataCurves = new ArrayList<>();
  }

  /**
   * Order matters here: the active reservoir list and the data reader must exist before the combo
   * is filled, because the combo's labels and default entries use both.
   */
  public void fillDialog(RssRun rssRun) {
    // Cleared so that curves read for an earlier run are never served from the cache for this run.
    _waterAccountCache.clear();
    _rssRun = rssRun;
    _waterAccountSet = rssRun.getAlternative().getWaterAccountSet();
    // determine which reservoirs are active
    loadActiveReservoirs();
    _dataReader = new WaterAccountCurveDataReader(_rssRun);
    initOutputTimeSeriesData();
    loadTheWACombobox();
  }

  @Override
  public void makeMenus() {
    super.makeMenus();
    _viewMenu.addSeparator();
    
    mRefreshMenuItem = new JCheckBoxMenuItem("Live Display...");
    _viewMenu.add(mRefreshMenuItem);
  }
  
  /**
   * Rebuilds the list from scratch. For example, refs [active, inactive, active] give [0, 2]. An
   * empty ref list gives no reservoirs.
   */
  private void loadActiveReservoirs() {
    _activeReservoirs = new ArrayList<>();
    List<StorageZoneRef> resZoneRefs = _waterAccountSet.getResZoneRefs();
    for (int i = 0; i < resZoneRefs.size(); i++) {
      if (resZoneRefs.get(i).isActive()) _activeReservoirs.add(i);
    }
  }
  
  void buildControls() {
    add(createTopPanel(), BorderLayout.NORTH);
  }

  /**
   * Puts the water account selector on the left and the subclass checkbox panel after it. The
   * checkbox panel ends the row and has the only nonzero weightx, so it takes the spare width. The
   * row is wrapped in BorderLayout.NORTH so it keeps its preferred height.
   */
  private RmaJPanel createTopPanel() {
    RmaJPanel topPanel = new RmaJPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(createWaterAccountPanel(), gbc);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.001d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    topPanel.add(createCheckboxPanel(), gbc);

    RmaJPanel theTopPanel = new RmaJPanel(new BorderLayout());
    theTopPanel.add(topPanel, BorderLayout.NORTH);
    return theTopPanel;
  }

  /**
   * A label, the combo, and then an empty filler panel on one row. The filler has weightx 1, so it
   * takes the extra width and keeps the label and combo against the left edge.
   */
  private RmaJPanel createWaterAccountPanel() {
    RmaJPanel waterAccountPanel = new RmaJPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 10, 5, 5);
    waterAccountPanel.add(new RmaJLabel("Water Account:"), gbc);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    _waterAccountCombo = new RmaJComboBox<>();
    waterAccountPanel.add(_waterAccountCombo, gbc);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    waterAccountPanel.add(new RmaJPanel(new GridBagLayout()), gbc);

    return waterAccountPanel;
  }

  abstract CollapsableJPanel createCheckboxPanel();

  /**
   * Adds the checkbox in the next free cell. Passing GridBagConstraints.REMAINDER as gridWidth
   * ends the row, so the next checkbox starts a new row.
   */
  void addCheckbox(RmaJPanel panel, RmaJCheckBox checkbox, int gridWidth) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = gridWidth;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(0, 5, 0, 5);
    panel.add(checkbox, gbc);
  }

  /**
   * Uses the cached curves when this entry was loaded before; otherwise it reads them and caches
   * them. Either way, the checkboxes then hold the entry's curves and plotNewWaterAccount redraws.
   */
  void waterAccountChanged() {
    getPlotpanel().clearPanel();

    WaterAccountPlotRowItem wa = getSelectedWaterAccount();

    if (_waterAccountCache.containsKey(wa)) {
      loadCachedData(_waterAccountCache.get(wa));
    } else {
      loadTimeSeriesDataFromDSS();
    }
    plotNewWaterAccount();
  }

  /**
   * Walks every glyph in every viewport and maps the glyph's data object to its line properties.
   * If there is no panel or no viewport, the map is empty and no curve is changed.
   */
  private void storeLineProperties() {
    Map<G2dObject, G2dLineProperties> props = new HashMap<>();
    G2dPanel plotpanel = getPlotpanel();
    if (plotpanel != null) {
      Viewport[] viewports = plotpanel.getViewports();
      if (viewports != null && viewports.length > 0) {
        for (Viewport viewport : viewports) {
          Vector glyphs = viewport.getGlyphVector();
          if (!glyphs.isEmpty()) {
            for (Object oGlyph : glyphs) {
              G2dGlyph glyph = (G2dGlyph) oGlyph;
              G2dLineProperties lp = glyph.getLine().getProperties();
              props.put(glyph.getG2dObject(), lp);
            }
          }
        }
      }
    }
    setLineProperties(props);
  }
  
  /**
   * Each curve takes the properties of the first map entry whose key equals its data set. Curves
   * with no matching glyph keep whatever properties they had. getAllCurves also runs the validity
   * check on every checkbox, so a checkbox without data is deselected and recorded here even if it
   * was not selected.
   */
  private void setLineProperties(Map<G2dObject, G2dLineProperties> props) {
    List<WaterAccountCurveBase> allCurves = getAllCurves();
    for (WaterAccountCurveBase curve : allCurves) {
      for (Map.Entry<G2dObject, G2dLineProperties> e : props.entrySet()) {
        G2dObject dataSet = e.getKey();
        if (curve.getDataSet().equals(dataSet)) {
          G2dLineProperties lp = e.getValue();
          curve.lineProperties = lp;
          break;
        }
      }
    }
  }

  /**
   * Clearing the failed list first means it only holds labels found during this redraw.
   */
  void plotNewWaterAccount() {    
    _failedToFindDataCurves.clear();
    
    storeLineProperties();
    
    checkboxSelectionChanged();
  }
  
  /**
   * Builds one line per failed label under a heading. Nothing is shown when the list is empty.
   */
  private void displayCurvesNotFoundDialog() {
    if (!_failedToFindDataCurves.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      sb.append("No data found for:\n");
      for (String s : _failedToFindDataCurves) {
        sb.append(s).append("\n");
      }
      JOptionPane.showMessageDialog(this, sb.toString(), "No Data", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns the non-state variable curves that the user has selected to be displayed
   * 
   * @return The data for the flow curves the user has selected
   */
  private List<WaterAccountCurveBase> getSelectedFlowsCurves() {
    // List order sets curve order in the viewport: pool inflow, pool outflow, account inflow, rule
    // demand, demand, then any subclass curves.
    List<WaterAccountCurveBase> curves = new ArrayList<>();
    
    if (_poolFlowInCheckbox.isSelected()) addCurveToListIfValid(curves, _poolFlowInCheckbox);
    if (_poolFlowOutCheckbox.isSelected()) addCurveToListIfValid(curves, _poolFlowOutCheckbox);
    if (_wAFlowInCheckbox.isSelected()) addCurveToListIfValid(curves, _wAFlowInCheckbox);
    if (_ruleDemandCheckbox.isSelected()) addCurveToListIfValid(curves, _ruleDemandCheckbox);
    if (_demandCheckbox.isSelected()) addCurveToListIfValid(curves, _demandCheckbox);
    
    curves.addAll(addAdditionalFLowCurves());

    return curves;
  }
  
  /**
   * Returns the non-state variable curves, regardless of whether or not the user has selected to
   * display them
   * 
   * @return The data for the flow curves
   */
  private List<WaterAccountCurveBase> getAllFlowsCurves() {
    // Every checkbox passes through the validity check, selected or not. A checkbox with no data
    // is therefore deselected and its label recorded.
    List<WaterAccountCurveBase> curves = new ArrayList<>();
    
    addCurveToListIfValid(curves, _poolFlowInCheckbox);
    addCurveToListIfValid(curves, _poolFlowOutCheckbox);
    addCurveToListIfValid(curves, _wAFlowInCheckbox);
    addCurveToListIfValid(curves, _ruleDemandCheckbox);
    addCurveToListIfValid(curves, _demandCheckbox);
    
    curves.addAll(addAdditionalFLowCurves());

    return curves;
  }
  
  /**
   * Returns any additional non-state variable curves that the user may have selected to be
   * displayed that are available for Flows from water accounts. If the water account type
   * supports it, this should be overridden in child classes.
   * 
   * @return The curves in the Flows plot viewport into which the user selected them
   */
  List<WaterAccountCurveBase> addAdditionalFLowCurves() {
    return new ArrayList<WaterAccountCurveBase>();
  }
  
  /**
   * Returns the state variable (storage) curves that the user has selected to be displayed
   * 
   * @return The data for the storage curves the user has selected
   */
  private List<WaterAccountCurveBase> getSelectedStorageCurves() {
    // Order: top of guide curve, pool actual storage, account actual storage, then any subclass
    // curves.
    List<WaterAccountCurveBase> curves = new ArrayList<>();

    if (_topOfGuideCurveCheckbox.isSelected()) addCurveToListIfValid(curves, _topOfGuideCurveCheckbox);
    if (_poolActualStorageCheckbox.isSelected()) addCurveToListIfValid(curves, _poolActualStorageCheckbox);
    if (_wAActualStorageCheckbox.isSelected()) addCurveToListIfValid(curves, _wAActualStorageCheckbox);
    
    curves.addAll(addAdditionalStorageCurves());

    return curves;
  }
  
  /**
  * Returns the state variable (storage) curves, regardless of whether or not the user has selected
  * to display them
  * 
  * @return The data for the storage curves
  */
  private List<WaterAccountCurveBase> getAllStorageCurves() {
    // Like getAllFlowsCurves, this deselects and records any storage checkbox whose curves are not
    // valid.
    List<WaterAccountCurveBase> curves = new ArrayList<>();

    addCurveToListIfValid(curves, _topOfGuideCurveCheckbox);
    addCurveToListIfValid(curves, _poolActualStorageCheckbox);
    addCurveToListIfValid(curves, _wAActualStorageCheckbox);
    
    curves.addAll(addAdditionalStorageCurves());

    return curves;
  }
  
  /**
   * Returns any additional state variable (storage) curves that the user may have selected to be
   * displayed that are available for Storage from water accounts. If the water account type
   * supports it, this should be overridden in child classes.
   * 
   * @return The curves in the Storage plot viewport into which the user selected them
   */
  List<WaterAccountCurveBase> addAdditionalStorageCurves() {
    return new ArrayList<WaterAccountCurveBase>();
  }

  /**
   * @param cachedInstance the cached plotting instance for a water account
   */
  private void loadCachedData(WaterAccountPlotCache cachedInstance) {
    // These are the curve objects created on the first read of this entry. Line properties saved
    // on them earlier are therefore kept when the entry is selected again.
    _topOfGuideCurveCheckbox.setCurves(cachedInstance.getTopOfGuideCurves());
    _poolActualStorageCheckbox.setCurves(cachedInstance.getPoolActualStorageCurves());
    _poolFlowInCheckbox.setCurves(cachedInstance.getPoolInflowCurves());
    _poolFlowOutCheckbox.setCurves(cachedInstance.getPoolOutflowCurves());
    _wAActualStorageCheckbox.setCurve(cachedInstance.getActualStorage());
    _wAFlowInCheckbox.setCurve(cachedInstance.getInflow());
    _ruleDemandCheckbox.setCurve(cachedInstance.getRuleDemand());
    _demandCheckbox.setCurve(cachedInstance.getDemand());
    
    loadAdditionalCachedData(cachedInstance);
  }
  
  /**
   * This will pull any additional data for any additional checkboxes from the cache
   * @param cachedInstance The cached plotting instance for the water account
   */
  void loadAdditionalCachedData(WaterAccountPlotCache cachedInstance) {
    // blank - for child classes that need it
  }

  /**
   * Reads the time series data from DSS for the selected water account
   * 
   */
  private void loadTimeSeriesDataFromDSS() {
    // Reads every curve for the selected entry, hands each curve to its checkbox and stores the
    // same objects in a new cache entry.
    WaterAccountPlotCache newInstance = new WaterAccountPlotCache();
    WaterAccountPlotRowItem wa = getSelectedWaterAccount();
    
    List<WaterAccountCurveBase> topOfGuideCurvesList = new ArrayList<>();
    List<WaterAccountCurveBase> poolActualStorageCurvesList = new ArrayList<>();
    List<WaterAccountCurveBase> poolInflowCurvesList = new ArrayList<>();
    List<WaterAccountCurveBase> poolOutflowCurvesList = new ArrayList<>();

    // An indexed entry is a reservoir "Default" row, so only that reservoir's pool curves are
    // read. Otherwise one curve per active reservoir goes into each list; for active reservoirs
    // [0, 2], each list gets two curves.
    if (wa.isIndexed()) {
      int index = wa.getIndex();
      topOfGuideCurvesList.add(new WaterAccountCurveGuideCurve(this, _dataReader.getGuideCurveTimeSeries(index)));
      poolActualStorageCurvesList.add(new WaterAccountCurvePoolActualStorage(this, _dataReader.getDifferenceTimeSeries(index)));
      poolInflowCurvesList.add(new WaterAccountCurvePoolInflow(this, _dataReader.readStorageTimeSeries(index, 12)));
      poolOutflowCurvesList.add(new WaterAccountCurvePoolOutflow(this, _dataReader.readStorageTimeSeries(index, 21)));
    } else {
      // setup all of the active reservoirs that the water account should be
      // looking at
      for (int index : _activeReservoirs) {
        topOfGuideCurvesList.add(new WaterAccountCurveGuideCurve(this, _dataReader.getGuideCurveTimeSeries(index)));
        poolActualStorageCurvesList.add(new WaterAccountCurvePoolActualStorage(this, _dataReader.getDifferenceTimeSeries(index)));
        poolInflowCurvesList.add(new WaterAccountCurvePoolInflow(this, _dataReader.readStorageTimeSeries(index, 12)));
        poolOutflowCurvesList.add(new WaterAccountCurvePoolOutflow(this, _dataReader.readStorageTimeSeries(index, 21)));    
      }
    }
    
    // The checkbox and the cache entry hold the same list object, so both see the same curves.
    _topOfGuideCurveCheckbox.setCurves(topOfGuideCurvesList);
    newInstance.setTopOfGuideCurves(topOfGuideCurvesList);
    _poolActualStorageCheckbox.setCurves(poolActualStorageCurvesList);
    newInstance.setPoolActualStorageCurves(poolActualStorageCurvesList);
    _poolFlowInCheckbox.setCurves(poolInflowCurvesList);  
    newInstance.setPoolInflowCurves(poolInflowCurvesList);
    _poolFlowOutCheckbox.setCurves(poolOutflowCurvesList);
    newInstance.setPoolOutflowCurves(poolOutflowCurvesList);

    // get water account data (actual storage, inflow, rule demand, & demand)
    TimeSeriesDataSet dataSet = _dataReader.readPlotRowTimeSeries(wa, 190);
    WaterAccountCurveActualStorage waActualStorageCurve = new WaterAccountCurveActualStorage(this, dataSet);
    newInstance.setActualStorage(waActualStorageCurve);
    _wAActualStorageCheckbox.setCurve(waActualStorageCurve);

    // Each account curve is read by a different plot row code for the same entry. A data set
    // without values is still wrapped in a curve and is later caught by the validity check.
    dataSet = _dataReader.readPlotRowTimeSeries(wa, 192);
    WaterAccountCurveInflow waInflowCurve = new WaterAccountCurveInflow(this, dataSet);
    newInstance.setInflow(waInflowCurve);
    _wAFlowInCheckbox.setCurve(waInflowCurve);

    dataSet = _dataReader.readPlotRowTimeSeries(wa, 194);
    WaterAccountCurveRuleDemand waRuleDemandCurve = new WaterAccountCurveRuleDemand(this, dataSet);
    newInstance.setRuleDemand(waRuleDemandCurve);
    _ruleDemandCheckbox.setCurve(waRuleDemandCurve);

    dataSet = _dataReader.readPlotRowTimeSeries(wa, 193);
    WaterAccountCurveDemand waDemandCurve = new WaterAccountCurveDemand(this, dataSet);
    newInstance.setDemand(waDemandCurve);
    _demandCheckbox.setCurve(waDemandCurve);

    // Runs before the entry is cached, so any data a subclass adds goes into the cached instance
    // too.
    loadAdditionalTimeSeriesDataFromDSS(newInstance);

    // Later selections of this entry use this instance until fillDialog or refreshData clears the
    // cache.
    _waterAccountCache.put(wa, newInstance);
  }

  /**
   * This will pull any additional data for any additional checkboxes needed for the water account
   * type from DSS
   * 
   * @param newInstance The WaterAccountCache instance that will need to store the data
   */
  void loadAdditionalTimeSeriesDataFromDSS(WaterAccountPlotCache newInstance) {
    // blank - for child classes that need it
  }

  /** load the combobox used to select which water account to graph */
  private void loadTheWACombobox() {
    // A fresh model drops the entries from any earlier run before the new ones are added.
    _waterAccountCombo.setModel(new DefaultComboBoxModel<WaterAccountPlotRowItem>());
    // Water accounts are listed first, then one indexed "Default" entry per active reservoir.
    for (WaterAccount wa : _waterAccountSet.getWaterAccounts()) {
      String label = _dataReader.buildCurveLabel(wa.getName(), false);
      WaterAccountPlotRowItem rowItem = new WaterAccountPlotRowItem(wa.getName(), label);
      _waterAccountCombo.addItem(rowItem);
    }

    for (int index : _activeReservoirs) {
      ReservoirElement re = _dataReader.getReservoirElement(index);
      String name = re.getName();
      String label = _dataReader.buildCurveLabel(name, true);

      // For a reservoir named "Lake", the entry is named "Lake - Default" and carries that
      // reservoir's index. This makes loadTimeSeriesDataFromDSS read only that reservoir.
      WaterAccountPlotRowItem rowItem = new WaterAccountPlotRowItem(name + " - Default", label, true, index);
      _waterAccountCombo.addItem(rowItem);
    }
  }

  void addWAComboActionListener() {
    _waterAccountCombo.addActionListener(new ActionListener() {
  
      @Override
      public void actionPerformed(ActionEvent e) {
        waterAccountChanged();
      }
    });
    
    // JComboBox fires the item events for a selection change before the action event. The outgoing
    // plot's line properties are therefore saved onto its curves before waterAccountChanged clears
    // the panel.
    _waterAccountCombo.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          storeLineProperties();
        }
      }
    });
  }
  
  /**
   * Initializes the run's output time series data for the run time window and loads its records.
   */
  private void initOutputTimeSeriesData() {
    TSDataSet regOutputTSData = _rssRun.getRegOutputTSData();
    regOutputTSData.initialize(_rssRun.getRunTimeWindow());
    // Done in fillDialog before the combo is filled, so the run's records are loaded before any
    // entry is read.
    regOutputTSData.loadTSRecords();
  }
  
  /**
   * Adds one viewport below any earlier ones in the current layout. A curve is skipped when its
   * container, values or times are null, so a viewport can end up with no curves.
   */
  private void createViewport(List<WaterAccountCurveBase> curves, String yLabel) {
    ViewportLayout vpl = _plotLayout.addViewport();
    vpl.setAxisLabel("Y1", yLabel);
    vpl.setAxisLabel("X1", "");
    for (WaterAccountCurveBase wavc : curves) {
      TimeSeriesDataSet tsDataSet = wavc.getDataSet();
      TimeSeriesContainer tsc = tsDataSet.getData();

      if (tsc != null && tsc.getValues() != null && tsc.getTimes() != null) {
        vpl.addCurve("Y1", tsDataSet, wavc.getLineProperties());
      }
    }
  }

  WaterAccountPlotRowItem getSelectedWaterAccount() {
    // Returns null when the combo has no entries.
    return (WaterAccountPlotRowItem) _waterAccountCombo.getSelectedItem();
  }
  
  /**
   * A selected but unusable single curve ends up unchecked, and its label is recorded for the "No
   * data" message.
   */
  void addCurveToListIfValid(List<WaterAccountCurveBase> plottingCurves, WaterAccountCurveCheckbox checkbox) {
    if (checkbox.shouldCurveBePlotting()) {
      plottingCurves.add(checkbox.getCurve());
    } else {
      // no usable data: deselect and remember the curve as not found
      checkbox.setSelected(false);
      _failedToFindDataCurves.add(checkbox.getText());
    }
  }
  
  /**
   * All or nothing: if areCurvesValid is false, no reservoir's curve from this checkbox is
   * plotted, and the whole checkbox is unchecked and recorded.
   */
  void addCurveToListIfValid(List<WaterAccountCurveBase> plottingCurves, WaterAccountMultipleCurveCheckbox checkbox) {
    if (checkbox.areCurvesValid()) {
      plottingCurves.addAll(checkbox.getCurves());
    } else {
      checkbox.setSelected(false);
      _failedToFindDataCurves.add(checkbox.getText());
    }
  }
  
  private List<WaterAccountCurveBase> getAllCurves() {
    // Flow curves first, then storage curves. Building this list has the same deselect-and-record
    // side effect as getAllFlowsCurves and getAllStorageCurves.
    List<WaterAccountCurveBase> allCurves = new ArrayList<>(getAllFlowsCurves());
    allCurves.addAll(getAllStorageCurves());
    return allCurves;
  }
  
  /**
   * Rebuilds the whole plot from a new layout: the storage viewport first, then the flow viewport,
   * and each only if at least one of its curves passed the check. With nothing selected, the
   * layout has no viewports.
   */
  @Override
  public void checkboxSelectionChanged() {
    getPlotpanel().clearPanel();
    _plotLayout = new PlotLayout();
    
    List<WaterAccountCurveBase> curves = getSelectedStorageCurves();
    if (!curves.isEmpty()) createViewport(curves, "Stor (%S)");

    curves = getSelectedFlowsCurves();
    if (!curves.isEmpty()) createViewport(curves, "Flow (%S)");

    G2dPanel plotpanel = getPlotpanel();
    // The panel stays hidden while its components are rebuilt and the unit system is applied, and
    // is shown again afterwards.
    plotpanel.setVisible(false);

    plotpanel.buildComponents(_plotLayout);
    
    // Applies the current display unit system to the dialog now that the new plot exists.
    ServiceLookup.getUnitsDisplayService().updateUnitSystem(this);

    plotpanel.setVisible(true);
  }
  
  /**
   * Only acts when "Live Display..." is checked. Clearing the whole cache makes the selected
   * entry, and any entry chosen later, be read again from the run output.
   */
  public void refreshData() {
    if (mRefreshMenuItem.isSelected()) {
      _waterAccountCache.clear();
      waterAccountChanged();
    }
  }
}
