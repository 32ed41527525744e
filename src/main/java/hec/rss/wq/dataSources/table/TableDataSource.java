/*
 * Adapts a TableData to the TimeSeriesDataSource interface by turning its date strings and values
 * into one TimeSeriesContainer. getPanel creates the editing panel lazily, fills it from the
 * TableData and then registers a listener. When the panel reports a DssData change, the listener
 * copies the panel's units, dates and values into this object, drops the cached series and fires
 * TimeSeriesProperty to outside listeners. getTimeSeries prefers those copied fields and falls
 * back to the TableData until the panel has reported a change. validateData and save do nothing
 * until the panel exists.
 */
package hec.rss.wq.dataSources.table;

import hec.data.TimeWindow;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.table.TableData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class TableDataSource implements TimeSeriesDataSource{

  private final TableData tableData;
  /**
   * Built once by getTimeSeries and reused until the panel listener sets it back to null.
   */
  List<TimeSeriesContainer> cachedSeries = null;
  TableDataSourcePanel panel = null;
  PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );
  
  private TimeSeriesPanelPropertyChangeListener panelListener = new TimeSeriesPanelPropertyChangeListener(this);
  /**
   * These three stay null until the panel first reports a change.
   */
  String units = null;
  String[] dates = null;
  double[] values = null;
  public TableDataSource(TableData tableData) {
    this.tableData = tableData;
  }
  @Override
  public JComponent getComponent() {
    return getPanel();
  }

  @Override
  public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameterValues) {
    // The parameter map is not used; the same cached series is returned.
    return getTimeSeries();
  }

  @Override
  public List<TimeSeriesContainer> getTimeSeries() {
    
    if(cachedSeries != null){
      return cachedSeries;
    }
    
    TimeSeriesContainer container = new TimeSeriesContainer(); 
    // Units are chosen like dates and values: the panel's copy if there is one, otherwise the
    // TableData's.
    container.units = units !=null ? units: tableData.getUnits();
    String[] dates1 = dates !=null ? dates :tableData.getDates();
    
    // With no dates, the shared empty list is returned and nothing is cached, so the next call
    // checks again.
    if(dates1==null || dates1.length ==0){
      return Collections.EMPTY_LIST;
    }
    cachedSeries = new ArrayList<TimeSeriesContainer>();

    double[] values1 = values !=null ? values : tableData.getValues();
    
    

    
    container.numberValues = dates1 !=null ? dates1.length : 0;
    // HecTimeArray.set parses each date string into position i, and container.set then pairs the
    // values array with these times.
    HecTimeArray htArray = new HecTimeArray(container.numberValues);
    
    for (int i = 0; i<container.numberValues;i++){
        htArray.set(i, dates1[i]);
    }
        
    container.set(values1,htArray);

    cachedSeries.add(container);

    return cachedSeries;
    
  }

  @Override
  public TimeWindow getTimeWindow() {

    // Scans every time in every container for the earliest and latest, so the series does not have
    // to be sorted.
    List<TimeSeriesContainer> timeSeries = getTimeSeries();
    
    if(timeSeries.isEmpty())
      return null;
    
    HecTime startTime = null;
    HecTime endTime = null;

    for(TimeSeriesContainer container: timeSeries){
      HecTimeArray datesArray = container.getTimes();
      for(int i=0; i< datesArray.numberElements(); i++){
        if(startTime == null || startTime.greaterThan(datesArray.element(i))){
          startTime = datesArray.element(i);
        }
        
        if(endTime == null || endTime.lessThan(datesArray.element(i))){
          endTime = datesArray.element(i);
        }
      }
    }
    // The pattern has to match the text that dateAndTime(4) produces. If parsing fails, the stack
    // trace is printed and null is returned, the same result as having no data.
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy, HH:mm");
    try {
      
      return new TimeWindow(sdf.parse(startTime.dateAndTime(4)), true, sdf.parse(endTime.dateAndTime(4)), true);
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public TableData getTableData() {
    return tableData;
  }

  public TableDataSourcePanel getPanel() {
    // Built on first use so the TableData is read into the panel only once. The listener is added
    // after fillPanel, so events raised while filling are not seen here.
    if(panel == null){
      panel = new TableDataSourcePanel();
      panel.fillPanel(tableData);
      panel.addPropertyChangeListener(panelListener);
    }
    return panel;
  }


  @Override
  public Icon getIcon() {
    return null;
  }



  @Override
  public String getName() {
    return tableData.getName();
  }

  @Override
  public void validateData() throws IOException {
    // Without a panel nothing was edited, so there is nothing to check or save.
    if( panel != null ){
      panel.validateData();
    }
  }

  @Override
  public void save() throws IOException {
    if( panel != null ){
      panel.save();
    } 
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    changeSupport.addPropertyChangeListener( pcl );
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    changeSupport.removePropertyChangeListener(pcl);
  }

  @Override
  public DataSourcePanel getSourceComponent() {
    return getPanel();
  }

  @Override
  public Object getData() {
    return getTableData();
  }

  /**
   * Static nested class, so it keeps an explicit reference to the source whose fields it updates.
   */
  static class TimeSeriesPanelPropertyChangeListener implements PropertyChangeListener{

    private TableDataSource source;

    TimeSeriesPanelPropertyChangeListener(TableDataSource source) {
      this.source = source;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // The panel fires this name both when the units selection changes and when the table dialog
      // is accepted.
      if( evt.getPropertyName().equals(TableDataSourcePanel.DSS_DATA_PROPERTY)){
        source.cachedSeries = null; 
        source.units = source.panel.getUnits();
        source.dates = source.panel.getDates();
        source.values = source.panel.getValues();
        // An old value of null never equals the new value, so PropertyChangeSupport always
        // delivers this event.
        source.changeSupport.firePropertyChange("TimeSeriesProperty",null, "");
      }
    }
    
  }
}
