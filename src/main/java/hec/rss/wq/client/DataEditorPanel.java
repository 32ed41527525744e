/*
 * Shows a list of time-series data sources in a combo box, displays the selected source's own
 * editor in a card area, and plots that source's data (or every listed source's data) underneath.
 * A combo selection drives the rest: the item listener moves a shared property-change listener
 * from the old source to the new one, and the action listener swaps the editor card and replots.
 * Every editor that has been shown is recorded in componentMap, and validateData and savePanel
 * walk that map. fillPanel rebuilds the list from a boundary condition's data and restores its
 * selected source by name. Plots use a time window that the running simulation's window overrides.
 */
package hec.rss.wq.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.io.DataContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.client.metstation.MetVariableDataSource;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.constant.ConstantDataSource;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.dataSources.elevation.ElevationDataSource;
import hec.rss.wq.dataSources.excel.ExcelDataSource;
import hec.rss.wq.dataSources.latlong.LatLongDataSource;
import hec.rss.wq.dataSources.obs.ComputedCloudinessDataSource;
import hec.rss.wq.dataSources.table.TableDataSource;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.model.CloudinessUtils;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.metstation.MetStation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.list.RmaListModel;

public class DataEditorPanel extends RmaJPanel {
    /**
     * One listener instance is shared by all sources, so only the source currently selected is
     * subscribed to it.
     */
    private DataEditorPanel.TimeSeriesPropertyListener tsPropertyListener;
    /**
     * Placeholder card shown when the combo has no selection. It is registered under the fallback
     * name used in jComboBox1ActionPerformed.
     */
    private static final JPanel noEditorPanel = new JPanel();
    private ButtonGroup buttonGroup1;
    private RmaJComboBox<TimeSeriesDataSource> jComboBox1;
    private JLabel jLabel1;
    private JRadioButton jRadioButton1;
    private JPanel mDataSourceEditorPanel;
    private JRadioButton mPlotAllDataSourcesRadioButton;
    private JPanel mPlotAreaPanel;
    G2dPanel mPlotPanel;
    ComboBoxModel<TimeSeriesDataSource> mDataSourceListModel;
    /**
     * Written only by the combo action handler. The radio buttons and the property listener replot
     * whatever this holds, and it is null until a first selection.
     */
    TimeSeriesDataSource _selectedDataSource;
    /**
     * Key under which all plotted containers are grouped. setParameterLabel keeps it non-null.
     */
    String _parameterLabel;
    /**
     * Read only when plotting, to give computed cloudiness sources their station's lat/long. It
     * stays null with the one-argument constructor.
     */
    private DataSource _parentDataSource;
    /**
     * Holds each source whose editor has been added as a card. A source that was never selected is
     * neither validated nor saved.
     */
    Map<DataSource, JComponent> componentMap;

    /**
     * Order matters here: initComponents creates jComboBox1 before the model is set. The plot
     * panel and the single-source radio button are in place before index 0 is selected, because
     * that selection fires the listeners that add the first card and plot it.
     */
    public DataEditorPanel(List<TimeSeriesDataSource> dataSources) {
        this.tsPropertyListener = new DataEditorPanel.TimeSeriesPropertyListener(this);
        this.mPlotPanel = new G2dPanel();
        this._selectedDataSource = null;
        this._parameterLabel = "";
        this.componentMap = new HashMap();
        // A null list fails at once; an empty list is allowed and leaves only the placeholder card
        // showing.
        Objects.requireNonNull(dataSources, "Null Data Source List in MetDataEditorPanel. Please use an empty list if there are no data sources.");
        this.initComponents();
        this.mDataSourceListModel = new RmaListModel(false, dataSources);
        this.jComboBox1.setModel(this.mDataSourceListModel);
        this.jComboBox1.setRenderer(new DataEditorPanel.DataSourceCellRenderer());
        this.mDataSourceEditorPanel.add(noEditorPanel, "NoEditorPanel");
        this.jComboBox1.setModifiable(true);
        // The plot panel replaces the GroupLayout that initComponents gave mPlotAreaPanel. From
        // here on that area is a BorderLayout holding only the plot.
        this.mPlotPanel = new G2dPanel();
        this.mPlotAreaPanel.setLayout(new BorderLayout());
        this.mPlotAreaPanel.add(this.mPlotPanel, "Center");
        this.jRadioButton1.setSelected(true);
        // Index 0 is selected only when the list has items, so an empty list leaves nothing
        // selected and nothing plotted.
        if (!dataSources.isEmpty()) {
            this.jComboBox1.setSelectedIndex(0);
        }
    }

    /**
     * The parent is stored after the delegated constructor has already selected and plotted the
     * first source. It is therefore seen only by plots made after construction.
     */
    public DataEditorPanel(List<TimeSeriesDataSource> dataSources, DataSource parent) {
        this(dataSources);
        this._parentDataSource = parent;
    }

    /**
     * Only sources in componentMap are checked, in HashMap order. The first IOException stops the
     * loop and propagates, so later sources go unchecked.
     */
    public void validateData() throws IOException {

        for (DataSource dataSource : componentMap.keySet()) {
            dataSource.validateData();
        }
    }


    /**
     * Saves only sources whose editor has been shown. A failing save stops the loop, and sources
     * not yet reached are not saved.
     */
    public void savePanel() throws IOException {
        for (DataSource dataSource : componentMap.keySet()) {
            dataSource.save();

        }
    }

    /**
     * Returns an empty string rather than null when nothing is selected.
     */
    public String getSelectedDataSourceName() {
        String dsName = "";
        TimeSeriesDataSource ds = (TimeSeriesDataSource)this.jComboBox1.getSelectedItem();
        if (ds != null) {
            dsName = ds.getName();
        }

        return dsName;
    }

    /**
     * Matches names case-insensitively, and the first match wins. With no match the selection is
     * unchanged. dsName must be non-null whenever the model has items.
     */
    public void setSelectedDataSourceName(String dsName) {
        ComboBoxModel<TimeSeriesDataSource> model = this.mDataSourceListModel;

        for(int i = 0; i < model.getSize(); ++i) {
            TimeSeriesDataSource dataSource = model.getElementAt(i);
            if (dataSource != null && dsName.equalsIgnoreCase(dataSource.getName())) {
                this.jComboBox1.setSelectedItem(dataSource);
                break;
            }
        }

    }

    /**
     * Null is turned into an empty string so the plot map key is never null.
     */
    public void setParameterLabel(String label) {
        this._parameterLabel = label != null ? label : "";
    }

    /**
     * Both radio buttons share buttonGroup1, so exactly one plot mode is selected at any time.
     */
    private void initComponents() {
        this.buttonGroup1 = new ButtonGroup();
        this.jComboBox1 = new RmaJComboBox();
        this.jRadioButton1 = new JRadioButton();
        this.mPlotAllDataSourcesRadioButton = new JRadioButton();
        this.mDataSourceEditorPanel = new JPanel();
        this.mPlotAreaPanel = new JPanel();
        this.jLabel1 = new JLabel();
        // JComboBox fires item events (deselect the old item, then select the new one) before the
        // action event. The property listener is therefore attached before the action handler
        // plots.
        this.jComboBox1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                DataEditorPanel.this.jComboBox1ItemStateChanged(evt);
            }
        });
        this.jComboBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DataEditorPanel.this.jComboBox1ActionPerformed(evt);
            }
        });
        this.buttonGroup1.add(this.jRadioButton1);
        this.jRadioButton1.setText("Plot only the selected Data Source");
        this.jRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DataEditorPanel.this.jRadioButton1ActionPerformed(evt);
            }
        });
        this.buttonGroup1.add(this.mPlotAllDataSourcesRadioButton);
        this.mPlotAllDataSourcesRadioButton.setText("Plot All defined Data Sources");
        this.mPlotAllDataSourcesRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DataEditorPanel.this.mPlotAllDataSourcesRadioButtonActionPerformed(evt);
            }
        });
        this.mDataSourceEditorPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // Each source's editor becomes a card keyed by the source name, and only one card is
        // visible at a time.
        this.mDataSourceEditorPanel.setLayout(new CardLayout());
        this.mPlotAreaPanel.setMinimumSize(new Dimension(600, 375));
        this.mPlotAreaPanel.setPreferredSize(new Dimension(600, 375));
        GroupLayout mPlotAreaPanelLayout = new GroupLayout(this.mPlotAreaPanel);
        this.mPlotAreaPanel.setLayout(mPlotAreaPanelLayout);
        // A maximum of Short.MAX_VALUE lets the empty gap stretch with the panel.
        mPlotAreaPanelLayout.setHorizontalGroup(mPlotAreaPanelLayout.createParallelGroup(Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        mPlotAreaPanelLayout.setVerticalGroup(mPlotAreaPanelLayout.createParallelGroup(Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        this.jLabel1.setText("Data Source:");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The plot area and editor area stretch horizontally. The combo starts at its default
        // size, with 219 as its preferred width, and can grow.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.mPlotAreaPanel, GroupLayout.DEFAULT_SIZE, 675, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(this.jLabel1).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jComboBox1, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jRadioButton1).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.mPlotAllDataSourcesRadioButton)).addComponent(this.mDataSourceEditorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // The header row is baseline-aligned. The editor area is fixed at 170 pixels high and the
        // plot area at 330.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jRadioButton1).addComponent(this.mPlotAllDataSourcesRadioButton).addComponent(this.jLabel1)).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.mDataSourceEditorPanel, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.mPlotAreaPanel, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE).addContainerGap()));
    }

    /**
     * Both radio handlers make the same call. plotSelectedDataSource reads which button is
     * selected to choose between single and all-source plotting.
     */
    final void mPlotAllDataSourcesRadioButtonActionPerformed(ActionEvent evt) {
        this.plotSelectedDataSource(this._selectedDataSource);
    }

    /**
     * With a selection, the source's editor is added as a card the first time it is seen, and the
     * source is recorded in componentMap. The card is then shown under the source name and the
     * source is plotted. With no selection, the placeholder card is shown and the plot call does
     * nothing.
     */
    final void jComboBox1ActionPerformed(ActionEvent evt) {
        TimeSeriesDataSource ds = (TimeSeriesDataSource) this.mDataSourceListModel.getSelectedItem();
        String panelName = "NoEditorPanel";
        if (ds != null) {
            panelName = ds.getName();
            List<Component> currentComponents = Arrays.asList(this.mDataSourceEditorPanel.getComponents());
            JComponent currentComponent = ds.getComponent();
            // The contains check against the current children stops the same editor from being
            // added as a card twice on repeated selections.
            if (!currentComponents.contains(currentComponent)) {
                this.mDataSourceEditorPanel.add(currentComponent, panelName);
                componentMap.put(ds, currentComponent);

            }

            // The editor's component name becomes the area's title. Without a name, the area falls
            // back to a plain black line border.
            if (currentComponent.getName() != null && !currentComponent.getName().isEmpty()) {
                this.mDataSourceEditorPanel.setBorder(new TitledBorder(currentComponent.getName()));
            } else {
                this.mDataSourceEditorPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
            }
        }

        // This is stored before plotting so that later replots from the radio buttons and the
        // property listener use this source.
        this._selectedDataSource = ds;
        CardLayout cardLayout = (CardLayout)this.mDataSourceEditorPanel.getLayout();
        cardLayout.show(this.mDataSourceEditorPanel, panelName);
        this.plotSelectedDataSource(ds);
    }

    final void jComboBox1ItemStateChanged(ItemEvent evt) {
        // The item is cast unchecked; the model holds only TimeSeriesDataSource values.
        TimeSeriesDataSource source = (TimeSeriesDataSource) evt.getItem();
        // The listener is removed so a source that is no longer selected stops triggering
        // replots. Any other state change adds it.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            source.removePropertyChangeListener(this.tsPropertyListener);
        } else {
            source.addPropertyChangeListener(this.tsPropertyListener);
            JComponent component = source.getComponent();
            // replot whenever the DSS panel reports a change
            if (component instanceof BaseDssPanel)
                ((BaseDssPanel) component).setDssChangeListener(() -> {
                    this.plotSelectedDataSource(source);
                });
        }

    }

    final void jRadioButton1ActionPerformed(ActionEvent evt) {
        this.plotSelectedDataSource(this._selectedDataSource);
    }

    /**
     * A null source does nothing. Otherwise the plot is cleared, data is collected from the plot
     * sources over one time window, and all the data is drawn as one labelled group.
     */
    final void plotSelectedDataSource(TimeSeriesDataSource dataSource) {
        if (dataSource != null) {
            // A LinkedHashSet keeps sources in plotting order and drops any container already
            // collected.
            Set<Object> dataContainers = new LinkedHashSet();
            this.mPlotPanel.setVisible(false);
            this.mPlotPanel.clearPanel();
            PlotLayout layout = new PlotLayout();
            // The result is copied because the default getPlotSources returns an immutable
            // singleton list, and all-source mode appends to it.
            List<TimeSeriesDataSource> plotSources = new ArrayList<>(this.getPlotSources(dataSource));
            Map<String, List<DataContainer>> dataSourceList = new LinkedHashMap();
            TimeWindow timeWindow = dataSource.getTimeWindow();
            // In all-source mode every other source is added, and the window widens to the
            // earliest start and latest end. For example, days 5–20 for the selected source and
            // days 1–10 for another give a window of days 1–20.
            if (this.mPlotAllDataSourcesRadioButton.isSelected()) {
                ComboBoxModel<TimeSeriesDataSource> model = this.mDataSourceListModel;
                int nElements = model.getSize();

                for(int i = 0; i < nElements; ++i) {
                    TimeSeriesDataSource elementAt = model.getElementAt(i);
                    // The identity check keeps the selected source, already in plotSources, from
                    // being added again.
                    if (elementAt != dataSource) {
                        plotSources.add(elementAt);
                        TimeWindow elementTimeWindow = elementAt.getTimeWindow();
                        if (elementTimeWindow != null) {
                            // The selected source may have no window. In that case the first
                            // element window found becomes the starting window.
                            if (timeWindow == null) {
                                timeWindow = elementTimeWindow;
                            }

                            if (elementTimeWindow.getStartDate().before(timeWindow.getStartDate())) {
                                timeWindow.setStartDate(elementTimeWindow.getStartDate());
                            }

                            if (elementTimeWindow.getEndDate().after(timeWindow.getEndDate())) {
                                timeWindow.setEndDate(elementTimeWindow.getEndDate());
                            }
                        }
                    }
                }
            }

            // the simulation's time window takes precedence over the data sources' windows
            ClientMode mode = ClientApp.frame().getCurrentMode();
            if (mode instanceof RSimSimulationMode) {
                RSimSimulationMode simMode = (RSimSimulationMode)mode;
                TimeWindow simTimeWindow = simMode.getSimTimeWindow();
                if (simTimeWindow != null) {
                    timeWindow = simTimeWindow;
                }
            }

            // For each source: with a window, a ParameterMap carries that window, and DSS profile
            // data is read as paired data while all other sources supply time series. Without a
            // window, the same split is made using reads that take no parameters.
            Iterator sourceIterator = plotSources.iterator();

            // The outer loop runs once. The inner loop drains the iterator, the collected data is
            // plotted, and break leaves.
            while(true) {
                while(sourceIterator.hasNext()) {
                    TimeSeriesDataSource source = (TimeSeriesDataSource)sourceIterator.next();
                    if (timeWindow != null) {
                        ParameterMap p = new ParameterMap();
                        p.putParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
                        // Both tests must hold. Otherwise a cloudiness source gets the time window
                        // but no lat/long parameter.
                        if (source instanceof ComputedCloudinessDataSource && this._parentDataSource instanceof MetVariableDataSource) {
                            MetStation station = ((MetVariableDataSource)this._parentDataSource).getStation();
                            LatLongData latLong = CloudinessUtils.getLatLongData(station);
                            p.putParameter(ComputedCloudinessDataSource.LAT_LONG_PARAMETER, latLong);
                        }

                        // The null check on getDssData comes before isProfileData, so a DSS source
                        // without data takes the time-series path.
                        if (source instanceof DssDataSource && ((DssDataSource)source).getDssData() != null && ((DssDataSource)source).getDssData().isProfileData()) {
                            dataContainers.add(((DssDataSource)source).getPairedData(p));
                        } else {
                            dataContainers.addAll(source.getTimeSeries(p));
                        }
                    } else if (!(source instanceof DssDataSource) || ((DssDataSource)source).getDssData() == null || !((DssDataSource)source).getDssData().isProfileData()) {
                        dataContainers.addAll(source.getTimeSeries());
                    } else {
                        dataContainers.add(((DssDataSource)source).readPairedData());
                    }
                }

                // All collected containers form a single entry under the parameter label, so they
                // are plotted together.
                dataSourceList.put(this._parameterLabel, new ArrayList(dataContainers));
                TimeSeriesDataSourcePlotUtil.plotDataContainers(this.mPlotPanel, layout, dataSourceList);
                break;
            }
        }

    }

    /**
     * The default returns only the given source. Subclasses may return more, and the caller copies
     * the result before adding to it.
     */
    protected List<TimeSeriesDataSource> getPlotSources(TimeSeriesDataSource dataSource) {
        return Collections.singletonList(dataSource);
    }

    /**
     * Returns null before the first combo action event or when the selection is cleared.
     */
    public TimeSeriesDataSource getSelectedDataSource() {
        return this._selectedDataSource;
    }

    /**
     * Only DssData, ConstantData and AmbientData entries become combo items. A null data list
     * gives an empty combo. Each kept entry is limited to the constituent's unit and wrapped by
     * DataSourceFactory, whose result must be a TimeSeriesDataSource or the cast fails.
     */
    public void fillPanel(BoundaryCondition bc, Constituent constituent) {
        List<TimeSeriesDataSource> dataSourceList = new ArrayList();
        List<Data> dataSources;
        if ((dataSources = bc.getDataSources()) != null) {
            List<Data> filteredSources = (List) dataSources.stream().filter((data) -> {
                return data instanceof DssData || data instanceof ConstantData|| data instanceof AmbientData;
            }).collect(Collectors.toList());
            Iterator dataIterator = filteredSources.iterator();

            while(dataIterator.hasNext()) {
                Data data = (Data) dataIterator.next();
                if (data instanceof TableData) {
                    ((TableData) data).setVariableName(constituent.getDisplayName());
                }

                // Limits the unit choice to the constituent's single unit.
                data.setAvailableUnits(new String[]{constituent.getUnit()});
                TimeSeriesDataSource child = (TimeSeriesDataSource) DataSourceFactory.createDataSource(data);
                dataSourceList.add(child);
            }
        }

        // A fresh model replaces the old one. Selecting index 0 then fires the listeners that show
        // and plot that source.
        this.mDataSourceListModel = new RmaListModel(false, dataSourceList);
        this.jComboBox1.setModel(this.mDataSourceListModel);
        if (!dataSourceList.isEmpty()) {
            this.jComboBox1.setSelectedIndex(0);
        }

        // The label is set after index 0 has been selected and plotted, so it applies to plots
        // made from here on.
        this.setParameterLabel(constituent.getDisplayName());
        // The boundary condition's selected source is matched by name, case-insensitively. Without
        // a match, the first item stays selected.
        Data selectedSource = bc.getSelectedDataSource();
        if (selectedSource != null) {
            this.setSelectedDataSourceName(selectedSource.getName());
        }

    }

    /**
     * After visibility changes, each visible editor card is sent a "closing" property change, on
     * both show and hide. CardLayout keeps every other card invisible, so normally only the card
     * on display gets it.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        Component[] components = this.mDataSourceEditorPanel.getComponents();

        for(int i = 0; i < components.length; ++i) {
            if (components[i].isVisible()) {
                // The old and new values differ (0 and 1), so listeners are notified. Equal values
                // would be suppressed.
                components[i].firePropertyChange("closing", 0L, 1L);
            }
        }

    }

    /**
     * Standalone demo that opens the panel with one source of each kind, each built from an empty
     * data object. A look-and-feel failure is logged and the demo goes on with the default look.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, e);
        } catch (InstantiationException e) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, e);
        } catch (IllegalAccessException e) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, e);
        } catch (UnsupportedLookAndFeelException e) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, e);
        }

        List<TimeSeriesDataSource> list = new ArrayList();
        list.add(new ConstantDataSource(new ConstantData()));
        list.add(new ExcelDataSource(new ExcelData()));
        list.add(new DssDataSource(new DssData()));
        list.add(new TableDataSource(new TableData()));
        list.add(new ElevationDataSource(new ElevationData()));
        list.add(new ComputedCloudinessDataSource(new ObservedData()));
        list.add(new LatLongDataSource(new LatLongData()));
        // No parent is passed, so the cloudiness source gets no lat/long parameter when plotted.
        DataEditorPanel timeSeriesSourceEditorPanel = new DataEditorPanel(list);
        JFrame frame = new JFrame();
        frame.getContentPane().add(timeSeriesSourceEditorPanel, "Center");
        frame.setLocation(500, 500);
        frame.setSize(750, 400);
        frame.setVisible(true);
    }

    private class TimeSeriesPropertyListener implements PropertyChangeListener {
        private Object lastSource;
        /**
         * The enclosing panel is passed in explicitly, and propertyChange replots through this
         * reference.
         */
        private DataEditorPanel panel;

        TimeSeriesPropertyListener(DataEditorPanel panel) {
            this.panel = panel;
            this.lastSource = null;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Every "TimeSeriesProperty" event replots the selected source. lastSource is updated
            // on every event, whatever its property name.
            if ("TimeSeriesProperty".equals(evt.getPropertyName())) {
                Logger.getLogger(DataEditorPanel.TimeSeriesPropertyListener.class.getName()).log(Level.FINE, "PropertyChange: " + evt.getPropertyName());
                this.panel.plotSelectedDataSource(this.panel._selectedDataSource);
            }

            this.lastSource = evt.getSource();
        }
    }

    /**
     * Shows each source by its name, with null as an empty string. The look comes from
     * DefaultListCellRenderer.
     */
    private class DataSourceCellRenderer implements ListCellRenderer {

        private ListCellRenderer defaultRenderer;

        DataSourceCellRenderer() {
            this.defaultRenderer = new DefaultListCellRenderer();
        }

        public Component renderCell(JList<? extends TimeSeriesDataSource> list, TimeSeriesDataSource value, int index, boolean isSelected, boolean cellHasFocus) {
            String sourceName = value != null ? value.getName() : "";
            return this.defaultRenderer.getListCellRendererComponent(list, sourceName, index, isSelected, cellHasFocus);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cast relies on the combo model holding only TimeSeriesDataSource values. Any
            // other value would throw ClassCastException.
            return this.renderCell(list, (TimeSeriesDataSource) value, index, isSelected, cellHasFocus);
        }
    }
}
