/*
 * Holds the editors for one map scale: five sub-tabs for stations, regions, extents, reach cells
 * and mass injection. Each sub-tab edits the drawing-property data instance returned by
 * getInstance for this panel's scale. The outer editor calls saveForm, setToDefaults, fillFormFrom
 * and getScale, and the first three pass through to all five sub-panels. At construction, a map
 * from selection class to sub-panel chooses which sub-tab is shown first.
 */
package hec.rss.wq.client;

import hec.map.ManagerGlyphSelection;
import hec.rss.wq.client.geometry.ExtentDrawPropData;
import hec.rss.wq.client.geometry.ExtentDrawPropDataPanel;
import hec.rss.wq.client.geometry.GeometryMapGlyphSelection;
import hec.rss.wq.client.geometry.ReachCellDrawDataPanel;
import hec.rss.wq.client.geometry.ReachCellsDrawPropData;
import hec.rss.wq.client.geometry.ReachCellsGlyphSelection;
import hec.rss.wq.client.geometry.RegionsDrawDataPanel;
import hec.rss.wq.client.geometry.RegionsDrawPropData;
import hec.rss.wq.client.massinjection.MassInjectionDrawPropData;
import hec.rss.wq.client.massinjection.MassInjectionDrawPropDataPanel;
import hec.rss.wq.client.massinjection.MassInjectionMapGlyphSelection;
import hec.rss.wq.client.metstation.MetStationMapGlyphSelection;
import hec.rss.wq.client.metstation.StationSetDrawPropData;
import hec.rss.wq.client.metstation.StationSetPropPanel;
import hec.rss.wq.client.observeddataset.ObsStationMapGlyphSelection;
import hec.rss.wq.util.WqI18n;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTabbedPane;

final class WaterQualityDrawingPropertiesTabPanel extends RmaJPanel {

    /**
     * Set once at construction; 0 marks the Default tab. It is the key used to fetch every
     * sub-panel's data and is reported to the editor through getScale.
     */
    private final int _scale;
    private RmaJTabbedPane _tabbedPane;
    private StationSetPropPanel _stationPanel;
    private RegionsDrawDataPanel _regionsPanel;
    private ExtentDrawPropDataPanel _extentsPanel;
    private ReachCellDrawDataPanel _reachCellPanel;
    private MassInjectionDrawPropDataPanel _miPanel;
    /**
     * Keys are exact classes, and the lookup uses getClass(), so a subclass of a listed selection
     * type does not match. Both station selection kinds share the station panel, and the extents
     * panel has no entry.
     */
    private final Map<Class<? extends ManagerGlyphSelection>, Component> _panelMapping = new HashMap<>();

    /**
     * buildControls must run before initializePanelMapping, because the mapping stores the
     * sub-panel fields, which are still null until buildControls creates them.
     */
    WaterQualityDrawingPropertiesTabPanel(int scale, ManagerGlyphSelection initialSelection) {
        _scale = scale;
        setLayout(new GridBagLayout());
        buildControls();
        initializePanelMapping();
        setActivePanelFromSelection(initialSelection);
    }

    private void initializePanelMapping() {
        _panelMapping.put(GeometryMapGlyphSelection.class, _regionsPanel);
        _panelMapping.put(ReachCellsGlyphSelection.class, _reachCellPanel);
        _panelMapping.put(MassInjectionMapGlyphSelection.class, _miPanel);
        _panelMapping.put(MetStationMapGlyphSelection.class, _stationPanel);
        _panelMapping.put(ObsStationMapGlyphSelection.class, _stationPanel);
    }

    private void setActivePanelFromSelection(ManagerGlyphSelection initSelection) {
        // A null selection, or one whose class has no entry, falls back to index 0, the station
        // sub-tab.
        if (initSelection != null && _panelMapping.containsKey(initSelection.getClass())) {
            _tabbedPane.setSelectedComponent(_panelMapping.get(initSelection.getClass()));
        } else {
            _tabbedPane.setSelectedIndex(0);
        }
    }

    private void buildControls() {
        _tabbedPane = new RmaJTabbedPane();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        gbc.weightx = 1.0;
        add(_tabbedPane, gbc);
        // Each sub-panel receives the data instance for this scale together with the scale itself,
        // so tabs for different scales edit separate data.
        _stationPanel = new StationSetPropPanel(getStationSetDrawPropData(), _scale);
        _extentsPanel = new ExtentDrawPropDataPanel(getExtentsDrawPropData(), _scale);
        _miPanel = new MassInjectionDrawPropDataPanel(getMassInjectionDrawPropData(), _scale);
        _regionsPanel = new RegionsDrawDataPanel(getRegionsDrawPropData(), _scale);
        _reachCellPanel = new ReachCellDrawDataPanel(getReachCellDrawPropData(), _scale);
        // The insertion order fixes the sub-tab order, and index 0 (stations) is the fallback used
        // by setActivePanelFromSelection.
        _tabbedPane.add(_stationPanel, WqI18n.create("WqDrawingPropertiesEditor.Tab.Station.Name").getText());
        _tabbedPane.add(_regionsPanel, WqI18n.create("WqDrawingPropertiesEditor.Tab.Region.Name").getText());
        _tabbedPane.add(_extentsPanel, WqI18n.create("WqDrawingPropertiesEditor.Tab.Extent.Name").getText());
        _tabbedPane.add(_reachCellPanel, WqI18n.create("WqDrawingPropertiesEditor.Tab.ReachCell.Name").getText());
        _tabbedPane.add(_miPanel, WqI18n.create("WqDrawingPropertiesEditor.Tab.MassInjection.Name").getText());
    }

    /**
     * 
     * @return {@link ReachCellsDrawPropData} instance matching current scale
     */
    private ReachCellsDrawPropData getReachCellDrawPropData() {
        return ReachCellsDrawPropData.getInstance(_scale);
    }

    /**
     * 
     * @return {@link StationSetDrawPropData} instance matching current scale
     */
    private StationSetDrawPropData getStationSetDrawPropData() {
		return StationSetDrawPropData.getInstance(_scale);
    }

    /**
     * 
     * @return {@link ExtentDrawPropData} instance matching current scale
     */
    private ExtentDrawPropData getExtentsDrawPropData() {
        return ExtentDrawPropData.getInstance(_scale);
    }

    /**
     * 
     * @return {@link MassInjectionDrawPropData} instance matching current scale
     */
    private MassInjectionDrawPropData getMassInjectionDrawPropData() {
        return MassInjectionDrawPropData.getInstance(_scale);
    }

    /**
     * 
     * @return {@link RegionsDrawPropData} instance matching current scale
     */
    private RegionsDrawPropData getRegionsDrawPropData() {
        return RegionsDrawPropData.getInstance(_scale);
    }

    /**
     * saves the form in the panels tabs
     */
    final void saveForm() {
        // Each of the five sub-panels saves its own form; the editor calls this for every scale
        // tab after storing the scale list.
        _stationPanel.savePanel();
        _extentsPanel.savePanel();
        _miPanel.savePanel();
        _regionsPanel.savePanel();
        _reachCellPanel.savePanel();
    }

    final int getScale() {
        return _scale;
    }

    /**
     * restores default properties values for this scale
     */
    final void setToDefaults() {
        // Resets all five sub-panels of this scale only; other scale tabs are not touched.
        _stationPanel.setToDefaults();
        _extentsPanel.setToDefaults();
        _miPanel.setToDefaults();
        _regionsPanel.setToDefaults();
        _reachCellPanel.setToDefaults();
    }

    /**
     * Each sub-panel is filled from the matching sub-panel of the source tab, with its data copied
     * for the given scale. Reading the source's private fields works because both objects are of
     * this class. addTabAction uses this to seed a new scale from the selected tab.
     */
    final void fillFormFrom(int scale, WaterQualityDrawingPropertiesTabPanel scaleTabPane) {
        _stationPanel.fillPanel(scaleTabPane._stationPanel.copyData(scale));
        _regionsPanel.fillPanel(scaleTabPane._regionsPanel.copyData(scale));
        _extentsPanel.fillPanel(scaleTabPane._extentsPanel.copyData(scale));
        _reachCellPanel.fillPanel(scaleTabPane._reachCellPanel.copyData(scale));
        _miPanel.fillPanel(scaleTabPane._miPanel.copyData(scale));
    }

}
