/*
 * Edits and plots the time series data sources of one met station variable. The combo box holds
 * the sources. Choosing a source builds its editor the first time, files that editor as a card and
 * records it in componentMap, then redraws the plot. The plot groups series by their units, with
 * one viewport per unit, and shows either the selected source alone or every source, as set by the
 * radio buttons. The y-axis labels use the parameter label held when the plot is drawn, so a label
 * set later appears only after the next redraw.
 */
package hec.rss.wq.client.metstation;

import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.constant.ConstantDataSource;
import hec.rss.wq.dataSources.elevation.ElevationDataSource;
import hec.rss.wq.dataSources.excel.ExcelDataSource;
import hec.rss.wq.dataSources.latlong.LatLongDataSource;
import hec.rss.wq.dataSources.obs.ComputedCloudinessDataSource;
import hec.rss.wq.dataSources.table.TableDataSource;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.table.TableData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

/**
 * Editor Component for MetStation Time Series Data. This panel hosts the individual time series data
 * editors selected by the user and shown as a combobox. This Panel also hosts the plot of all
 * defined time series data. The parameter label is needed to set the y-axis label. Use setParameterLabel()
 * to establish the correct label.
 */
public class MetDataEditorPanel extends javax.swing.JPanel {

    /**
     * Replaced by a new instance in the constructor. Only the instance added to mPlotAreaPanel
     * there is ever shown; the plot of the source preselected before that goes to this first one.
     */
    G2dPanel _plotPanel = new G2dPanel();
    /**
     * Backs the combo box; it is scanned in index order when plotting all sources and when
     * matching a name in setSelectedDataSourceName.
     */
    ComboBoxModel<TimeSeriesDataSource> mDataSourceListModel;
    /**
     * Source last chosen in the combo box, or null; the radio buttons and the property listener
     * replot this one.
     */
    TimeSeriesDataSource _selectedDataSource = null;
    String _parameterLabel = "";
    /**
     * Y-axis label pattern: parameter label, then units in parentheses. For example "Air
     * Temperature" with units "C" gives "Air Temperature (C)", and missing units give "Air
     * Temperature ()".
     */
    MessageFormat _yaxisFormat = new MessageFormat("{0} ({1})");
    /**
     * Editors already built, keyed by source. A source appears here only after it has been
     * selected once, which limits validateData and save to the sources the user opened.
     */
    Map<DataSource, JComponent> componentMap = new HashMap<>();
    /**
     * Static placeholder, shown under the card name "NoEditorPanel" when the combo box has no
     * selection.
     */
    private static final JPanel noEditorPanel = new JPanel();
    /**
     * Replots the current selection when it receives a "TimeSeriesProperty" event.
     */
    private TimeSeriesPropertyListener tsPropertyListener = new TimeSeriesPropertyListener(this);

    public MetDataEditorPanel(List<TimeSeriesDataSource> dataSourceList) {
        // An empty list is accepted and leaves the combo box, the editor card area and the plot
        // empty.
        Objects.requireNonNull(dataSourceList,
                "Null Data Source List in MetDataEditorPanel. Please use an empty list if there are no data sources.");
        initComponents();
        jComboBox1.setModifiable(false);
        mDataSourceListModel = new RmaListModel(false, dataSourceList);
        jComboBox1.setModel(mDataSourceListModel);
        if (!dataSourceList.isEmpty()) {
            // Fires jComboBox1ActionPerformed, which builds the first source's editor card and
            // enters it in componentMap during construction.
            jComboBox1.setSelectedIndex(0);
        }
        jComboBox1.setRenderer(new DataSourceCellRenderer());
        // With an empty list this is the only card, so CardLayout shows it by default; otherwise
        // the first source's card, shown by the selection above, stays in front.
        mDataSourceEditorPanel.add(noEditorPanel, "NoEditorPanel");

        _plotPanel = new G2dPanel();
        // Replaces the GroupLayout set in initComponents so that the plot fills the area.
        mPlotAreaPanel.setLayout(new BorderLayout());
        mPlotAreaPanel.add(_plotPanel, BorderLayout.CENTER);

        // Set in code, so no action event fires and no replot happens. The first plot already ran
        // in single-source mode, because neither button was selected at that point.
        jRadioButton1.setSelected(true);
    }

    /**
     * Sets the Parameter Label for this Class. This is used in the Y-Axis Label.
     * @param parameterLabel the parameter label; null is treated as an empty label
     */
    public void setParameterLabel(String parameterLabel) {
        _parameterLabel = (parameterLabel == null) ? "" : parameterLabel;
    }

    /**
     * Validates only the sources in componentMap, in HashMap order; the first IOException stops
     * the loop and reaches the caller.
     */
    public void validateData() throws IOException {
        for (DataSource source : componentMap.keySet()) {
            source.validateData();
        }
    }

    /**
     * Saves only sources whose editors were built, so a source never selected is not saved. An
     * IOException from one source leaves the later ones unsaved.
     */
    public void save() throws IOException {
        for (DataSource source : componentMap.keySet()) {
            source.save();
        }
    }

    /**
     * Returns the name of the Data Source currently selected in the dropdown list.
     *
     * @return String the name of the selected Data Source or an
     * empty string
     */
    public String getSelectedDataSourceName() {
        String name = "";
        TimeSeriesDataSource dataSource = (TimeSeriesDataSource) jComboBox1.getSelectedItem();
        if (dataSource != null) {
            name = dataSource.getName();
        }
        return name;
    }

    /**
     * Selects the first source whose name matches ignoring case, which fires the combo action and
     * replots. With no match, or a null name, the selection stays as it was.
     */
    public void setSelectedDataSourceName(String name) {
        for (int index = 0; index < mDataSourceListModel.getSize(); ++index) {
            TimeSeriesDataSource dataSource = mDataSourceListModel.getElementAt(index);
            if (dataSource.getName().equalsIgnoreCase(name)) {
                jComboBox1.setSelectedItem(dataSource);
                break;
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jRadioButton1 = new javax.swing.JRadioButton();
        mPlotAllDataSourcesRadioButton = new javax.swing.JRadioButton();
        mDataSourceEditorPanel = new javax.swing.JPanel();
        mPlotAreaPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox1 = new RmaJComboBox();

        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBox1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText("Plot only the selected Data Source");
        jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButton1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(mPlotAllDataSourcesRadioButton);
        mPlotAllDataSourcesRadioButton.setText("Plot All defined Data Sources");
        mPlotAllDataSourcesRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mPlotAllDataSourcesRadioButtonActionPerformed(evt);
            }
        });

        mDataSourceEditorPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // CardLayout shows one editor at a time, and each card is named by its source's name.
        mDataSourceEditorPanel.setLayout(new java.awt.CardLayout());

        mPlotAreaPanel.setMinimumSize(new java.awt.Dimension(600, 375));
        mPlotAreaPanel.setPreferredSize(new java.awt.Dimension(600, 375));

        // Placeholder layout; the constructor replaces it with a BorderLayout holding the plot
        // panel.
        javax.swing.GroupLayout mPlotAreaPanelLayout = new javax.swing.GroupLayout(mPlotAreaPanel);
        mPlotAreaPanel.setLayout(mPlotAreaPanelLayout);
        mPlotAreaPanelLayout.setHorizontalGroup(
            mPlotAreaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        mPlotAreaPanelLayout.setVerticalGroup(
            mPlotAreaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 375, Short.MAX_VALUE)
        );

        jLabel1.setText("Data Source:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mPlotAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox1, javax.swing.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mPlotAllDataSourcesRadioButton))
                    .addComponent(mDataSourceEditorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the editor area is fixed at 109 pixels and the plot area takes all remaining
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButton1)
                    .addComponent(mPlotAllDataSourcesRadioButton)
                    .addComponent(jLabel1)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mDataSourceEditorPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mPlotAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the selected source's editor, added as a card under the source name the first time,
     * and plots the source.
     */
    final void jComboBox1ActionPerformed(java.awt.event.ActionEvent evt) {
        TimeSeriesDataSource dataSource = (TimeSeriesDataSource) jComboBox1.getSelectedItem();
        // A null selection, as with an empty model, falls back to the placeholder card.
        String panelName = "NoEditorPanel";
        if (dataSource != null) {
            panelName = dataSource.getName();
            // An editor is built once per source; later selections reuse the card already added
            // under that source's name.
            if (!componentMap.containsKey(dataSource)) {
                JComponent component = dataSource.getComponent();
                mDataSourceEditorPanel.add(component, panelName);
                componentMap.put(dataSource, component);
            }
        }
        // Stored before plotting so that the radio buttons and the property listener redraw this
        // same source.
        _selectedDataSource = dataSource;
        ((CardLayout) mDataSourceEditorPanel.getLayout()).show(mDataSourceEditorPanel, panelName);
        plotSelectedDataSource(dataSource);
    }

    final void mPlotAllDataSourcesRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mPlotAllDataSourcesRadioButtonActionPerformed
        // Both radio handlers replot the same source; plotSelectedDataSource reads which mode
        // button is selected.
        plotSelectedDataSource(_selectedDataSource);
    }//GEN-LAST:event_mPlotAllDataSourcesRadioButtonActionPerformed

    final void jRadioButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton1ActionPerformed
        // Same replot as the all-sources handler; only the selected button differs.
        plotSelectedDataSource(_selectedDataSource);
    }//GEN-LAST:event_jRadioButton1ActionPerformed

    /**
     * Rebuilds the whole plot. It always includes the given source's series, adds every other
     * source's series in all-sources mode, and groups them by units into one viewport each.
     */
    final void plotSelectedDataSource(TimeSeriesDataSource selectedDataSource) {
        if (selectedDataSource == null) {
            // A null source leaves the existing plot in place.
            return;
        }
        List<TimeSeriesContainer> plotList = selectedDataSource.getTimeSeries();
        // Hidden while cleared and rebuilt, then shown again at the end.
        _plotPanel.setVisible(false);
        _plotPanel.clearPanel();
        PlotLayout layout = new PlotLayout();

        // build a map with YAxis Label and list of timeseries for that axis
        Map<String, List<TimeSeriesContainer>> ysets = new HashMap<>();
        // Keyed by identity, so each container keeps the name of the source it came from even if
        // two containers compare equal.
        Map<TimeSeriesContainer, String> sourceNames = new IdentityHashMap<>();
        for (TimeSeriesContainer tsc : plotList) {
            // Null units share the "" group. For example, series in C, C and W/m2 give two groups,
            // with C holding two curves.
            String axis = (tsc.units != null) ? tsc.units : "";
            List<TimeSeriesContainer> list = ysets.get(axis);
            if (list == null) {
                list = new ArrayList<>();
                ysets.put(axis, list);
            }
            list.add(tsc);
            sourceNames.put(tsc, selectedDataSource.getName());
        }

        if (mPlotAllDataSourcesRadioButton.isSelected()) {
            int modelSize = mDataSourceListModel.getSize();
            for (int index = 0; index < modelSize; ++index) {
                TimeSeriesDataSource dataSource = mDataSourceListModel.getElementAt(index);
                // The identity check skips the selected source, whose series were added above, so
                // they are not plotted twice.
                if (dataSource == selectedDataSource) {
                    continue;
                }
                List<TimeSeriesContainer> loopPlotList = dataSource.getTimeSeries();
                for (TimeSeriesContainer tsc : loopPlotList) {
                    String axis = (tsc.units != null) ? tsc.units : "";
                    List<TimeSeriesContainer> list = ysets.get(axis);
                    if (list == null) {
                        list = new ArrayList<>();
                        ysets.put(axis, list);
                    }
                    list.add(tsc);
                    sourceNames.put(tsc, dataSource.getName());
                }
            }
        }

        // HashMap iteration, so the order of viewports is not tied to the order of sources or
        // units.
        for (Iterator mapIter = ysets.entrySet().iterator(); mapIter.hasNext();) {
            ViewportLayout viewport = layout.addViewport();
            Map.Entry<String, List<TimeSeriesContainer>> entry = (Map.Entry<String, List<TimeSeriesContainer>>) mapIter.next();
            viewport.setAxisLabel("Y1", _yaxisFormat.format(new String[]{_parameterLabel, entry.getKey()}));
            List<TimeSeriesContainer> list = entry.getValue();
            for (TimeSeriesContainer tsc : list) {
                TimeSeriesDataSet tsds = new TimeSeriesDataSet(tsc);
                // Each curve carries its source's name, which tells apart series that come from
                // different sources.
                tsds.setName(sourceNames.get(tsc));
                viewport.addCurve("Y1", tsds);
            }
        }

        _plotPanel.buildComponents(layout);

        List<G2dLabel> labelList = collectLabels(_plotPanel);
        // Every label found after building is pinned to size 12 by setting the maximum, current
        // and minimum font sizes alike, so the allowed range is just 12.
        for (G2dLabel label : labelList) {
            G2dLabelDrawProp prop = label.getProperties();
            prop.setMaxFontSize(12);
            prop.setFontSize(12);
            prop.setMinFontSize(12);
            label.setProperties(prop);
        }
        _plotPanel.setVisible(true);
        _plotPanel.revalidate();
    }

    /**
     * returns a List of Labels used in the passed Container. Labels are used
     * through out the PlotLayout
     *
     * @param container the host Container for Labels used in the Plot
     * @return List&lt;G2dLabel&gt;
     * @see hec.gfx2d.PlotLayout
     * @see hec.gfx2d.G2dLabel
     */
    private List<G2dLabel> collectLabels(Container container) {
        List<G2dLabel> labelList = new ArrayList<>();

        // Depth-first: a G2dLabel is taken as is and not searched further, and any other Container
        // is searched recursively.
        for (Component component : container.getComponents()) {
            if (component instanceof G2dLabel) {
                labelList.add((G2dLabel) component);
            } else if (component instanceof Container) {
                Container subContainer = (Container) component;
                labelList.addAll(collectLabels(subContainer));
            }
        }
        return labelList;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // <editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // If the system look and feel cannot be set, the failure is logged and the default one
            // stays.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MetDataEditorPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MetDataEditorPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MetDataEditorPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MetDataEditorPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>
        List<TimeSeriesDataSource> argList = Arrays.asList(
                new TimeSeriesDataSource[]{new ConstantDataSource(new ConstantData()),
                    new ExcelDataSource(new ExcelData()),
                    new TableDataSource(new TableData()),
                    new ElevationDataSource(new ElevationData()),
                    new ComputedCloudinessDataSource(new ObservedData()),
                    new LatLongDataSource(new LatLongData())});
        // Demo: one default-constructed source of each of six kinds, shown in a frame.
        final MetDataEditorPanel panel = new MetDataEditorPanel(argList);
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setLocation(500, 500);
        frame.setSize(750, 400);
        frame.setVisible(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private RmaJComboBox jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JPanel mDataSourceEditorPanel;
    private javax.swing.JRadioButton mPlotAllDataSourcesRadioButton;
    private javax.swing.JPanel mPlotAreaPanel;
    // End of variables declaration//GEN-END:variables
    static class DataSourceCellRenderer implements ListCellRenderer {

        private ListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        /**
         * Shows the source's name through a standard list renderer, or empty text for a null value
         * such as an empty combo box.
         */
        public Component renderCell(JList<? extends TimeSeriesDataSource> list, TimeSeriesDataSource dataSource,
                int index, boolean isSelected, boolean cellHasFocus) {
            String text = (dataSource != null) ? dataSource.getName() : "";
            return defaultRenderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Every value in the model is a TimeSeriesDataSource, so the cast holds for this combo
            // box.
            return renderCell(list, (TimeSeriesDataSource) value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Redraws the panel's current selection when a "TimeSeriesProperty" change arrives; other
     * property names are ignored.
     */
    static class TimeSeriesPropertyListener implements PropertyChangeListener {

        private MetDataEditorPanel panel;

        TimeSeriesPropertyListener(MetDataEditorPanel panel) {
            this.panel = panel;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("TimeSeriesProperty")) {
                Logger.getLogger(TimeSeriesPropertyListener.class.getName()).log(Level.FINE, "PropetyChange: " + evt.getPropertyName());
                panel.plotSelectedDataSource(panel._selectedDataSource);
            }
        }
    }
}
