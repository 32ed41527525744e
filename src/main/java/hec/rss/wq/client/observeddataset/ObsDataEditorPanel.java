/*
 * Shows a list of time-series data sources in a combo box, the chosen source's editor in a card
 * panel, and a plot of series below. Choosing a source fires item events, which move a shared
 * property listener onto the new selection, and an action event. The action event adds the
 * source's editor as a card on first use, records it in componentMap and replots. The plot groups
 * series by units into one viewport each, optionally adding every other listed source.
 * validateData and save reach only sources whose editors were added as cards.
 */
package hec.rss.wq.client.observeddataset;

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
import java.awt.event.ItemEvent;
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
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import rma.swing.list.RmaListModel;

public class ObsDataEditorPanel extends javax.swing.JPanel {
    
    /**
     * Graph component placed in the centre of mPlotAreaPanel; it is cleared and rebuilt on every
     * replot.
     */
    private G2dPanel _plotPanel;
    /**
     * Model behind jComboBox1; both the current selection and the plot-all loop read sources from
     * it.
     */
    private ComboBoxModel<TimeSeriesDataSource> _dataSourceListModel;
    /**
     * Source whose editor card is showing; package-visible so the property listener can replot it.
     * Null when nothing is selected.
     */
    TimeSeriesDataSource _selectedDataSource = null;
    /**
     * First argument of the y-axis label; setParameterLabel keeps it non-null.
     */
    private String _parameterLabel = "";
    /**
     * Builds each viewport's y-axis label; for example parameter Temperature with units C gives
     * Temperature (C).
     */
    private MessageFormat _yaxisFormat = new MessageFormat("{0} ({1})");
    /**
     * Sources whose editor was added as a card, mapped to that editor; validateData and save walk
     * this key set.
     */
    Map<DataSource, JComponent> componentMap = new HashMap<>();
    /**
     * Card shown under the name NoEditorPanel when the combo box has no selection.
     */
    private static final JPanel emptyEditorPanel = new JPanel();

    
    /**
     * Creates new form ObsDataEditorPanel
     */
    private ObsDataEditorPanel(List<TimeSeriesDataSource> list) {
        // A null list is rejected at once; an empty list gives a panel with no selection and the
        // empty editor card.
        Objects.requireNonNull(list, "Null Data Source List in MetDataEditorPanel. Please use an empty list if there are no data sources.");
        initComponents();
        // The model is built from the given list; the combo box and the plot-all loop both read
        // it.
        _dataSourceListModel = new RmaListModel(false, list);
        jComboBox1.setModel(_dataSourceListModel);
        jComboBox1.setRenderer(new ObsDataEditorPanel$DataSourceCellRenderer());
        // Added before any source editor, so CardLayout shows this empty card until a source is
        // chosen.
        mDataSourceEditorPanel.add(emptyEditorPanel, "NoEditorPanel");
        _plotPanel = new G2dPanel();
        // Replaces the GroupLayout set by initComponents so the plot panel fills the whole plot
        // area.
        mPlotAreaPanel.setLayout(new BorderLayout());
        mPlotAreaPanel.add(_plotPanel,BorderLayout.CENTER);
        // Chosen before the first selection so the first plot shows only the selected source.
        jRadioButton1.setSelected(true);
        // Selecting index 0 fires the item and action events, which attach the property listener,
        // show the first editor and draw the first plot.
        if(!list.isEmpty())
            jComboBox1.setSelectedIndex(0);
    }
    
    public void setParameterLabel(String label){
        // Null becomes an empty string, because MessageFormat would otherwise print the word null
        // in the axis label. The new label appears at the next replot.
        _parameterLabel = label != null ? label : "";
    }    
    
    public void validateData() throws IOException{
        // Only sources whose editor was added as a card are checked; the first IOException stops
        // the loop and reaches the caller.
        Set<DataSource> keySet = componentMap.keySet();
        for(DataSource ds : keySet){
            ds.validateData();
        }    
    }
    
    public void save() throws IOException{
        // As in validateData, only sources with an added editor are saved, and an IOException
        // stops the remaining saves.
        Set<DataSource> keySet = componentMap.keySet();
        for(DataSource ds : keySet){
            ds.save();
        }        
    }
    
    public String getSelectedDataSourceName(){
        // Reads the combo box rather than _selectedDataSource; an empty string means nothing is
        // selected.
        TimeSeriesDataSource source = (TimeSeriesDataSource) jComboBox1.getSelectedItem();
        if(source != null){
            return source.getName();
        }
        return "";
    }
    
    public void setSelectedDataSourceName(String name){
        // Linear, case-insensitive search; the first match is selected, which fires the usual item
        // and action events. With no match, or a null name, the selection stays as it was.
        for(int i =0; i < _dataSourceListModel.getSize(); i++){
            TimeSeriesDataSource source = _dataSourceListModel.getElementAt(i);
            if(source.getName().equalsIgnoreCase(name)){
                jComboBox1.setSelectedItem(source);
                return;
            }
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jComboBox1 = new javax.swing.JComboBox<TimeSeriesDataSource>();
        jRadioButton1 = new javax.swing.JRadioButton();
        mPlotAllDataSourcesRadioButton = new javax.swing.JRadioButton();
        mDataSourceEditorPanel = new javax.swing.JPanel();
        mPlotAreaPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        // Both listeners are needed: item events move the property listener between sources, and
        // action events switch the editor card and replot.
        jComboBox1.addItemListener(new ObsDataEditorPanel$1(this));
        jComboBox1.addActionListener(new ObsDataEditorPanel$2(this));

        // Both radio buttons share buttonGroup1, so at most one plot mode is selected at a time.
        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText("Plot Selected Data Source");
        jRadioButton1.addActionListener(new ObsDataEditorPanel$3(this));

        buttonGroup1.add(mPlotAllDataSourcesRadioButton);
        mPlotAllDataSourcesRadioButton.setText("Plot All Defined Data Sources");
        mPlotAllDataSourcesRadioButton.addActionListener(new ObsDataEditorPanel$4(this));

        mDataSourceEditorPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // CardLayout lets this panel hold the editor of every shown source and display one of
        // them, found by source name.
        mDataSourceEditorPanel.setLayout(new java.awt.CardLayout());

        mPlotAreaPanel.setMinimumSize(new java.awt.Dimension(600, 375));
        mPlotAreaPanel.setPreferredSize(new java.awt.Dimension(600, 375));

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
                    .addComponent(mPlotAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox1, 0, 219, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mPlotAllDataSourcesRadioButton))
                    .addComponent(mDataSourceEditorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButton1)
                    .addComponent(mPlotAllDataSourcesRadioButton)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mDataSourceEditorPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mPlotAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Replots the current source; plotSelectedDataSource itself reads this button's state to
     * decide whether to add the other sources.
     */
    final void mPlotAllDataSourcesRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mPlotAllDataSourcesRadioButtonActionPerformed
        plotSelectedDataSource(_selectedDataSource);
    }//GEN-LAST:event_mPlotAllDataSourcesRadioButtonActionPerformed

    final void jComboBox1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBox1ActionPerformed
        // Reads the model's selection, which may be null, for example when the list is empty.
        TimeSeriesDataSource selected = (TimeSeriesDataSource) _dataSourceListModel.getSelectedItem();
        String componentName = "NoEditorPanel";
        if(selected != null){
            // The source name is also the card name, so the show call below finds this editor.
            componentName = selected.getName();
            Component[] components = mDataSourceEditorPanel.getComponents();
            List<Component> comps = Arrays.asList(components);
            JComponent component = selected.getComponent();
            // Adds each editor to the card panel only once; a repeat selection just shows the
            // existing card.
            if(!comps.contains(component)){
                mDataSourceEditorPanel.add(component, componentName);
                componentMap.put(selected, component);
            }
        }
        // Stored before plotting so the radio buttons and the property listener later replot this
        // same source.
        _selectedDataSource = selected;
        CardLayout cl = (CardLayout) mDataSourceEditorPanel.getLayout();
        // Shows the chosen editor, or the empty card when nothing is selected.
        cl.show(mDataSourceEditorPanel, componentName);
        plotSelectedDataSource(selected);
        
    }//GEN-LAST:event_jComboBox1ActionPerformed

    final void jComboBox1ItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBox1ItemStateChanged
        // JComboBox reports the old item as DESELECTED and the new one as SELECTED, so only the
        // current source keeps tsPropertyListener attached.
        TimeSeriesDataSource toChange = (TimeSeriesDataSource) evt.getItem();
        if(evt.getStateChange() == ItemEvent.DESELECTED)
            toChange.removePropertyChangeListener(tsPropertyListener);
        else
            toChange.addPropertyChangeListener(tsPropertyListener);
    }//GEN-LAST:event_jComboBox1ItemStateChanged

    final void jRadioButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButton1ActionPerformed
        // Replots with only the current source, since the plot-all button is now off.
        plotSelectedDataSource(_selectedDataSource);
    }//GEN-LAST:event_jRadioButton1ActionPerformed

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor's first selection fires item events.
     */
    private ObsDataEditorPanel$TimeSeriesPropertyListener tsPropertyListener = new ObsDataEditorPanel$TimeSeriesPropertyListener(this);
    
    /**
     * Groups curves by units, one viewport per units value, each curve named after its source.
     * Example: the selected source has series in C and F, plot-all is on, and another source has
     * one in C; this gives two viewports labelled with the parameter and C or F, the C one holding
     * two curves. A null source leaves the current plot unchanged.
     */
    final void plotSelectedDataSource(TimeSeriesDataSource source){
        if(source == null)
            return;
        List<TimeSeriesContainer> tsList = source.getTimeSeries();
        // The plot panel stays hidden while it is cleared and rebuilt, and is shown again at the
        // end.
        _plotPanel.setVisible(false);
        _plotPanel.clearPanel();
        PlotLayout plotLayout = new hec.gfx2d.PlotLayout();
        Map<String, List<TimeSeriesContainer>> maps = new HashMap<>();
        // Keyed by object identity so each series keeps its own source name even if two containers
        // compare equal.
        Map<TimeSeriesContainer, String> curveNames = new IdentityHashMap<>();
        for(TimeSeriesContainer t : tsList){
            curveNames.put(t, source.getName());
            // Series with null units are grouped with series whose units are empty.
            String units = t.units != null ? t.units : "";
            List<TimeSeriesContainer> l = maps.get(units);
            if(l == null){
                l = new ArrayList<>();
                maps.put(units, l);
            }
            l.add(t);
        }
        if(mPlotAllDataSourcesRadioButton.isSelected()){
            int size = _dataSourceListModel.getSize();
            for(int i = 0; i < size; i++){
                TimeSeriesDataSource s = _dataSourceListModel.getElementAt(i);
                // Identity check skips the selected source, whose series were already added above.
                if(s != source){
                    List<TimeSeriesContainer> inputTS = s.getTimeSeries();
                    for(TimeSeriesContainer t : inputTS){
                        curveNames.put(t, s.getName());
                        String units = t.units != null ? t.units : "";
                        List<TimeSeriesContainer> l = maps.get(units);
                        if(l == null){
                            l = new ArrayList<>();
                            maps.put(units, l);
                        }//end maps.get 
                        l.add(t);
                    }//end inputTS                    
                }//end if source is not selected source
            }//end for size
        }// end mAllDataSources selected
        // HashMap iteration order, so viewports follow no fixed order by units.
        Iterator<Map.Entry<String, List<TimeSeriesContainer>>> iterator = maps.entrySet().iterator();
        while(iterator.hasNext()){
             ViewportLayout currentViewport = plotLayout.addViewport();
             Map.Entry<String, List<TimeSeriesContainer>> next = iterator.next();
             // With empty units the label still carries the brackets; for example parameter Flow
             // with no units gives Flow ().
             currentViewport.setAxisLabel("Y1", _yaxisFormat.format(new String[]{_parameterLabel, next.getKey()}));
             Iterator<TimeSeriesContainer> j = next.getValue().iterator();
             while(j.hasNext()){
                 TimeSeriesContainer tsc = j.next();
                 TimeSeriesDataSet tds = new TimeSeriesDataSet(tsc);
                 // Every curve takes the name of the source it came from.
                 tds.setName(curveNames.get(tsc));
                 currentViewport.addCurve("Y1", tds);
             }
        }        
        // Labels exist only after buildComponents, so the font pass must come after this call.
        _plotPanel.buildComponents(plotLayout);
                
        List<G2dLabel> labels = collectLabels(_plotPanel);
        for (G2dLabel label : labels) {
            G2dLabelDrawProp props = label.getProperties();
            // Setting max, current and min size all to 12 pins every label at size 12.
            props.setMaxFontSize(12);
            props.setFontSize(12);
            props.setMinFontSize(12);
            label.setProperties(props);
        }
        _plotPanel.setVisible(true);
        _plotPanel.revalidate();
    }
    
    /**
     * Depth-first search of the component tree in child order; a G2dLabel is collected but its
     * children are not searched.
     */
    private List<G2dLabel> collectLabels(Container cont) {
        List<G2dLabel> labels = new ArrayList<>();
        Component[] components = cont.getComponents();
        for (Component curr: components) {
            if (curr instanceof G2dLabel) {
                G2dLabel l = (G2dLabel) curr;
                labels.add(l);
            } else if ( curr instanceof Container) {
                labels.addAll(collectLabels((Container) curr));
            }
        }

        return labels;
    }    

    /**
     * Standalone demo that shows one instance of each listed data source type in a frame. A
     * look-and-feel failure is only logged, and the default look is kept.
     */
    public static void main(String[] args) {
        try{
            UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | UnsupportedLookAndFeelException | IllegalAccessException | InstantiationException ex) {
            Logger.getLogger(ObsDataEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        ObsDataEditorPanel panel = new ObsDataEditorPanel(Arrays.asList(new ConstantDataSource(new ConstantData()),
                new ExcelDataSource(new ExcelData()), new TableDataSource(new TableData()), 
                new ElevationDataSource(new ElevationData()),
                new ComputedCloudinessDataSource(new ObservedData()), new LatLongDataSource(new LatLongData())));
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setLocation(500, 500);
        frame.setSize(750, 400);
        frame.setVisible(true);
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JComboBox<TimeSeriesDataSource> jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton jRadioButton1;
    /**
     * Card panel holding the empty card and the editor of each source shown so far.
     */
    private javax.swing.JPanel mDataSourceEditorPanel;
    private javax.swing.JRadioButton mPlotAllDataSourcesRadioButton;
    private javax.swing.JPanel mPlotAreaPanel;
    // End of variables declaration//GEN-END:variables
}
