/*
 * Shows one met station's location fields, its nearest standard meridian, and a card area that
 * switches between a summary table and stacked time-series plots. fillPanel stores the station,
 * clears and refills the fields, replaces the table model and redraws the plot; savePanel writes
 * the fields back into a WQMetStation and then queues the same table and plot refresh on the event
 * thread. The combo box holds the rows of meridianZones, and indexMap maps each row's degree key
 * back to its row, so the station's integer meridian is selected by a string lookup. Plotting
 * merges the time windows of the selected time-series sources, lets an active simulation window
 * replace them, and gives each source that returns series its own viewport.
 */
package hec.rss.wq.client.metstation;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;
import rma.util.RMAIO;

public class MetStationEditorPanel
  extends JPanel
{
  /**
   * Read-only table with one row per met variable; its model is replaced on every fillSummaryTable
   * call.
   */
  JTable summaryTable;
  JPanel summaryTablePanel;
  /**
   * Card used for the plot view; fillPanel empties it and puts a new scroll pane around _g2dPanel
   * each time.
   */
  JPanel summaryPlotPanel;
  /**
   * Makes the summary and stacked-plot radio buttons mutually exclusive.
   */
  ButtonGroup buttonGroup = new ButtonGroup();
  /**
   * A single plot component reused across stations; plotTimeSeries rebuilds its contents from a
   * fresh PlotLayout.
   */
  G2dPanel _g2dPanel;
  
  /**
   * initComponents must run first, because the rest of the constructor configures the combo box,
   * card panel, fields and buttons it creates.
   */
  public MetStationEditorPanel()
  {
    initComponents();
    _g2dPanel = new G2dPanel();
    
    // Keys each zone by its degree string, such as "-120", so that fillPanel can find the row from
    // Integer.toString of the station's meridian.
    for (String[] meridianZone : meridianZones) {
      indexMap.put(meridianZone[0], meridianZone);
    }
    // The model holds the same array objects that indexMap stores, so a row fetched from indexMap
    // matches a model entry even though arrays compare by identity.
    DefaultComboBoxModel model = new DefaultComboBoxModel(meridianZones);
    _meridianComboBox.setModel(model);
    // Without this renderer the list would show each array's default toString instead of the zone
    // text.
    _meridianComboBox.setRenderer(new MeridianCellRenderer());
    
    summaryTable = new RmaJTable();
    summaryTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
    JScrollPane pane = new JScrollPane(summaryTable);
    // The meridian, elevation, latitude and longitude controls start disabled; savePanel still
    // reads whatever they hold.
    _meridianComboBox.setEnabled(false);
    pane.setPreferredSize(new Dimension(650, 150));
    pane.setMinimumSize(new Dimension(650, 150));
    
    summaryTablePanel = new JPanel();
    summaryTablePanel.setLayout(new BorderLayout());
    summaryTablePanel.add(pane, "Center");
    
    summaryPlotPanel = new JPanel();
    
    // These card names must match the strings passed to CardLayout.show in the two radio handlers.
    // CardLayout shows the first card added, SUMMARY, until a handler switches to the other card.
    _cardPanel.add(summaryTablePanel, "SUMMARY");
    _cardPanel.add(summaryPlotPanel, "PLOT");
    
    buttonGroup.add(_stackedPlotRadioButton);
    buttonGroup.add(_summaryRadioButton);
    
    // Only the stacked-plot button's listener is attached here; the summary button's listener is
    // attached in initComponents.
    _stackedPlotRadioButton.setSelected(true);
    _stackedPlotRadioButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        stackedPlotRadioButtonActionPerformed();
      }
    });
    
    _referenceElevationDecimalField.setEnabled(false);
    _latitudeText.setEnabled(false);
    _longitudeText.setEnabled(false);
  }
  
  private JLabel refElevationLabel;
  
  private JLabel jLabel2;
  
  private JLabel jLabel3;
  
  private JLabel jLabel4;
  
  private JPanel jPanel2;
  
  /**
   * The station currently displayed. It is null until fillPanel receives a station, and while it
   * is null plotTimeSeries returns without drawing.
   */
  MetStation _selectedStation;
  
  /**
   * Lookup from a meridian degree string to its row in meridianZones, filled once in the
   * constructor.
   */
  Map<String, String[]> indexMap = new HashMap();
  // Pairs of standard meridian (degrees) and display text
  private static final String[][] meridianZones = { { "-165", "165W Zone X (-11 hours)" }, { "-150", "150W Zone W (-10 hours) " }, { "-135", "135W Zone V (-9 hours)" }, { "-120", "120W Zone U (-8 hours) Example Center, Springfield" }, { "-105", "105W Zone T (-7 hours)" }, { "-90", " 90W Zone S (-6 hours)" }, { "-75", " 75W Zone R (-5 hours)" }, { "-60", " 60W Zone Q (-4 hours)" }, { "-45", " 45W Zone P (-3 hours)" }, { "-30", " 30W Zone O (-2 hours)" }, { "-15", " 15W Zone N (-1 hours)" }, { "0", "  0W Zone Z (0 hours) Greenwich Mean Time" }, { "15", " 15E Zone A (1 hours)" }, { "30", " 30E Zone B (2 hours)" }, { "45", " 45E Zone C (3 hours)" }, { "60", " 60E Zone D (4 hours)" }, { "75", " 75E Zone E (5 hours) Karachi" }, { "90", " 90E Zone F (6 hours) Dhaka" }, { "105", "105E Zone G (7 hours) Bangkok" }, { "120", "120E Zone H (8 hours) Hong Kong" }, { "135", "135E Zone I (9 hours) Tokyo" }, { "150", "150E Zone K (10 hours) AU Eastern Standard" }, { "165", "165E Zone L (11 hours)" }, { "180", "180E Zone M (12 hours) Wellington" } };
  
  private JComboBox<String[]> _meridianComboBox;
  
  private RmaJDecimalField _referenceElevationDecimalField;
  
  private JRadioButton _stackedPlotRadioButton;
  
  private JPanel _cardPanel;
  private RmaJDecimalField _latitudeText;
  private RmaJDecimalField _longitudeText;
  private JRadioButton _summaryRadioButton;
  
  /**
   * Creates the labels, fields, combo box, card panel and radio buttons, then lays them out with
   * GroupLayout: the labels form one column beside the three numeric fields, followed by the
   * meridian combo, the button row and the card panel, which stretches to fill the remaining
   * space.
   */
  private void initComponents()
  {
    refElevationLabel = new RmaJLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    _longitudeText = new RmaJDecimalField();
    _latitudeText = new RmaJDecimalField();
    _referenceElevationDecimalField = new RmaJDecimalField();
    // The elevation field displays its values in the application's client unit system.
    _referenceElevationDecimalField.setDisplayUnitsSystem(AppDaddy.getApp().getClientUnitSystem());
    _meridianComboBox = new JComboBox();
    _cardPanel = new JPanel();
    jPanel2 = new JPanel();
    _summaryRadioButton = new JRadioButton();
    _stackedPlotRadioButton = new JRadioButton();
    
    refElevationLabel.setText("Reference Elevation (%S):");
    refElevationLabel.setLabelFor(_referenceElevationDecimalField);
    jLabel2.setText("Latitude (fractional degrees):");
    jLabel3.setText("Longitude (fractional degrees):");
    jLabel4.setText("Nearest Standard Meridian:");
    // These placeholder texts are replaced when fillPanel runs, because it calls clearPanel first.
    _longitudeText.setText("rmaJDecimalField1");
    _latitudeText.setText("rmaJDecimalField2");
    _referenceElevationDecimalField.setText("rmaJDecimalField3");
    
    _cardPanel.setLayout(new CardLayout());
    
    _summaryRadioButton.setText("Summary");
    _summaryRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        MetStationEditorPanel.this._summaryRadioButtonActionPerformed(event);
      }
    });
    _stackedPlotRadioButton.setText("Stacked Plot");
    
    // Places the two radio buttons side by side with no leading gap.
    GroupLayout buttonLayout = new GroupLayout(jPanel2);
    jPanel2.setLayout(buttonLayout);
    buttonLayout.setHorizontalGroup(buttonLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(buttonLayout
      .createSequentialGroup()
      .addGap(0, 0, 0)
      .addComponent(_summaryRadioButton)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(_stackedPlotRadioButton)
      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    
    buttonLayout.setVerticalGroup(buttonLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(buttonLayout
      .createSequentialGroup()
      .addGap(0, 0, 0)
      .addGroup(buttonLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(_summaryRadioButton)
      .addComponent(_stackedPlotRadioButton))
      .addGap(0, 0, Short.MAX_VALUE)));
    
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout
      .createSequentialGroup()
      .addContainerGap()
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(jLabel3)
      .addComponent(jLabel4)
      .addComponent(jLabel2)
      .addComponent(refElevationLabel))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(_longitudeText, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
      .addComponent(_latitudeText, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
      .addComponent(_referenceElevationDecimalField, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
      .addContainerGap(94, Short.MAX_VALUE))
      .addGroup(layout
      .createSequentialGroup()
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout
      .createSequentialGroup()
      .addGap(163, 163, 163)
      .addComponent(_meridianComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      .addGroup(layout
      .createSequentialGroup()
      .addGap(10, 10, 10)
      .addComponent(_cardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      .addGroup(layout
      .createSequentialGroup()
      .addGap(10, 10, 10)
      .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
      .addGap(10, 10, 10)));
    
    // Gives the three numeric fields one shared horizontal size, the largest of their preferred
    // widths.
    layout.linkSize(0, new Component[] { _latitudeText, _longitudeText, _referenceElevationDecimalField });
    
    layout.setVerticalGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout
      .createSequentialGroup()
      .addContainerGap()
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(refElevationLabel)
      .addComponent(_referenceElevationDecimalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(jLabel2)
      .addComponent(_latitudeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(jLabel3)
      .addComponent(_longitudeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(jLabel4)
      .addComponent(_meridianComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addGap(7, 7, 7)
      .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(_cardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGap(8, 8, 8)));
  }
  
  /**
   * Shows the summary-table card.
   */
  final void _summaryRadioButtonActionPerformed(ActionEvent event)
  {
    ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, "SUMMARY");
  }
  
  /**
   * Shows the plot card.
   */
  final void stackedPlotRadioButtonActionPerformed()
  {
    ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, "PLOT");
  }
  
  /**
   * Always clears the fields first, so a null station leaves them empty and a meridian missing
   * from the table leaves the combo unselected. Example: a meridian of -75 looks up "-75" and
   * selects the 75W zone row, while a meridian of 7 finds no row and the combo stays at index -1.
   */
  public void fillPanel(MetStation station)
  {
    _selectedStation = station;
    clearPanel();
    if (_selectedStation == null) {
      return;
    }
    
    // Latitude and longitude are shown as Double.toString text, for example 38.5.
    String text = Double.toString(station.getLatitude());
    _latitudeText.setText(text);
    
    text = Double.toString(station.getLongitude());
    _longitudeText.setText(text);
    
    // The elevation is wrapped with its parameter id and the workspace unit system so the field
    // can convert it for display.
    ParamDouble elevation = new ParamDouble(station.getReferenceElevation(), Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem());
    _referenceElevationDecimalField.setValue(elevation);
    
    int nearestMeridian = station.getNearestMeridian();
    String[] zone = indexMap.get(Integer.toString(nearestMeridian));
    if (zone != null) {
      _meridianComboBox.setSelectedItem(zone);
    }
    // Selecting a button in code fires no action event, so this marks the button but leaves the
    // shown card unchanged.
    _summaryRadioButton.setSelected(true);
    
    // The plot card is rebuilt each time. Wrapping _g2dPanel in a new scroll pane moves it out of
    // any earlier one, because a component can have only one parent.
    summaryPlotPanel.removeAll();
    summaryPlotPanel.setLayout(new BorderLayout());
    
    JScrollPane pane = new JScrollPane(_g2dPanel);
    summaryPlotPanel.add(pane, "Center");
    
    fillSummaryTable(_selectedStation);
    
    plotTimeSeries(_selectedStation);
  }
  
  /**
   * Replots each time the panel is shown, so the plot follows the current station and, when a
   * simulation is active, its time window.
   */
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      plotTimeSeries(_selectedStation);
    }
    super.setVisible(visible);
  }
  
  /**
   * Empties the fields and deselects the meridian so that values from a previous station never
   * remain.
   */
  private void clearPanel()
  {
    _longitudeText.setText("");
    _latitudeText.setText("");
    _referenceElevationDecimalField.setText("");
    _meridianComboBox.setSelectedIndex(-1);
  }
  
  public void validatePanel()
    throws IOException
  {}
  
  /**
   * Writes the fields back only when the station is a WQMetStation. Other station types are left
   * unchanged, but the table and plot are still refreshed.
   */
  public void savePanel()
    throws IOException
  {
    if ((_selectedStation instanceof WQMetStation))
    {
      WQMetStation station = (WQMetStation)_selectedStation;
      
      station.setReferenceElevation(_referenceElevationDecimalField.getValue());
      
      // Both coordinates are parsed with 0.0 supplied as the default value.
      station.setLongitude(RMAIO.parseDouble(_longitudeText.getText(), 0.0D));
      
      station.setLatitude(RMAIO.parseDouble(_latitudeText.getText(), 0.0D));
      
      // The selected row's first element is its degree key, so the 120W row yields -120. With no
      // selection the stored meridian is 0.
      String[] selectedItem = (String[])_meridianComboBox.getSelectedItem();
      if (selectedItem != null) {
        station.setNearestMeridian(RMAIO.parseInt(selectedItem[0], 0));
      } else {
        station.setNearestMeridian(0);
      }
    }
    
    // The refresh is queued to run on the event thread after the current event finishes, and it
    // reads _selectedStation at that time.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        fillSummaryTable(_selectedStation);
        plotTimeSeries(_selectedStation);
      }
    });
  }
  
  /**
   * Replaces the table's model with a fresh one bound to the station. The model needs a non-null
   * station once the table asks it for rows.
   */
  final void fillSummaryTable(MetStation station)
  {
    MetStationEditorSummaryTableModel model = new MetStationEditorSummaryTableModel();
    model.setMetStation(station);
    summaryTable.setModel(model);
  }
  
  /**
   * Hides the plot while it is rebuilt; a null station returns early and leaves it hidden.
   * Otherwise two passes run over the same selected sources: the first finds the time window, the
   * second fetches and plots the series within it.
   */
  final void plotTimeSeries(MetStation station)
  {
    _g2dPanel.setVisible(false);
    PlotLayout plotLayout = new PlotLayout();
    
    if (station == null) {
      return;
    }
    
    // Axis text is the variable type, a line break, then the units in parentheses; for example,
    // type Wind with units mph gives "Wind" above "(mph)".
    MessageFormat format = new MessageFormat("{0}\n({1})");
    
    List variables = station.getVariables();
    TimeWindow window = null;
    
    // Widen the window to cover every selected time-series source
    for (Iterator iterator = variables.iterator(); iterator.hasNext();) { MetVariable variable = (MetVariable)iterator.next();
      
      List dataSources = variable.getDataSources();
      for (Iterator sourceIterator = dataSources.iterator(); sourceIterator.hasNext();) { Data data = (Data)sourceIterator.next();
        
        DataSource source;
        // A source counts only when its name equals the variable's selected source name and the
        // factory builds a TimeSeriesDataSource from it.
        if ((data.getName().equals(variable.getSelectedDataSourceName())) && ((source = hec.rss.wq.dataSources.DataSourceFactory.createDataSource(data)) instanceof TimeSeriesDataSource)) {
          TimeWindow timeWindow;
          if ((timeWindow = ((TimeSeriesDataSource)source).getTimeWindow()) != null) {
            // The first window found becomes the running window, and later windows widen it.
            // Example: sources spanning days 1 to 10 and days 5 to 20 give a window of days 1 to
            // 20.
            if (window == null) {
              window = timeWindow;
            }
            else {
              if (timeWindow.getStartDate().before(window.getStartDate())) {
                window.setStartDate(timeWindow.getStartDate());
              }
              if (timeWindow.getEndDate().after(window.getEndDate())) {
                window.setEndDate(timeWindow.getEndDate());
              }
            }
          }
        }
      }
    }
    // A simulation's own time window takes precedence
    ClientMode currentMode;
    if (((currentMode = ClientApp.frame().getCurrentMode()) instanceof RSimSimulationMode)) {
      TimeWindow simTimeWindow;
      // With no simulation window, the merged window is kept, or null if no source supplied one.
      if ((simTimeWindow = ((RSimSimulationMode)currentMode).getSimTimeWindow()) != null) {
        window = simTimeWindow;
      }
    }
    // The second pass applies the same filter as the first pass to choose the sources to plot.
    for (Iterator iterator = variables.iterator(); iterator.hasNext();) { MetVariable variable = (MetVariable)iterator.next();
      
      List dataSources = variable.getDataSources();
      for (Iterator sourceIterator = dataSources.iterator(); sourceIterator.hasNext();) { Data data = (Data)sourceIterator.next();
        
        DataSource source;
        List timeSeries; if ((data.getName().equals(variable.getSelectedDataSourceName())) && ((source = hec.rss.wq.dataSources.DataSourceFactory.createDataSource(data)) instanceof TimeSeriesDataSource)) { ParameterMap map;
          // With a window, the series are requested for that range through a ParameterMap; without
          // one, each source returns its default series.
          if (window != null) {
            (map = new ParameterMap()).put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, window);
            timeSeries = ((TimeSeriesDataSource)source).getTimeSeries(map);
          } else {
            timeSeries = ((TimeSeriesDataSource)source).getTimeSeries();
          }
          // Each source that returns series gets its own viewport, so the stacked plot has one
          // panel per source, and all of that source's series share the Y1 axis. For example, two
          // variables that each have a selected series source yield two stacked viewports.
          if (!timeSeries.isEmpty()) {
            ViewportLayout viewport = plotLayout.addViewport();
            
            for (TimeSeriesContainer container : (List<TimeSeriesContainer>)timeSeries) {
              TimeSeriesDataSet dataSet = new TimeSeriesDataSet(container);
              
              dataSet.setName(source.getName());
              // The curve name joins the variable type and the source name, for example "Wind -
              // Gauge A".
              dataSet.setName(variable.getType() + " - " + source.getName());
              
              // The Y1 label and name are set for each series, so the axis shows the units of the
              // last series added.
              viewport.setAxisLabel("Y1", format.format(new String[] { variable.getType(), container.units }));
              viewport.addCurve("Y1", dataSet);
              viewport.setAxisName("Y1", format.format(new String[] { variable.getType(), container.units }));
            }
          }
        } }
    }
    // Labels are gathered after buildComponents, so the search covers the components the panel
    // holds once this layout is built.
    _g2dPanel.buildComponents(plotLayout);
    
    List<G2dLabel> labels = collectLabels(_g2dPanel);
    // Setting the maximum, current and minimum font sizes all to 12 fixes every collected label at
    // size 12.
    for (G2dLabel label : labels) {
      G2dLabelDrawProp properties;
      (properties = label.getProperties()).setMaxFontSize(12);
      properties.setFontSize(12);
      properties.setMinFontSize(12);
      label.setProperties(properties);
    }
    // The plot is shown and revalidated only after the rebuild, so its layout is recomputed for
    // the new contents.
    _g2dPanel.setVisible(true);
    _g2dPanel.revalidate();
  }
  
  /**
   * Searches the component tree depth-first. A G2dLabel is collected without searching its own
   * children, and any other container is searched recursively.
   */
  private List<G2dLabel> collectLabels(Container container)
  {
    ArrayList labels = new ArrayList();
    
    for (Component component : container.getComponents()) {
      if ((component instanceof G2dLabel)) {
        labels.add((G2dLabel)component);
      } else if ((component instanceof Container)) {
        labels.addAll(collectLabels((Container)component));
      }
    }
    return labels;
  }
}
