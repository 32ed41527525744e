/*
 * Edits a time series as a two-column Swing table of date strings and numbers. setData loads
 * parallel date and value arrays into the model and appends ten blank rows for new entries.
 * validateData checks that the entered dates never go backwards, and saveData reads the rows back
 * as two arrays. Both readers call commitEdit first so a cell still being typed in is counted, and
 * both skip rows whose date cell is null or empty.
 */
package hec.rss.wq.dataSources.table;

import java.awt.BorderLayout;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import rma.swing.RmaJDateTimeField;
import rma.swing.table.AccessTable;
import rma.swing.table.MleHeadRenderer;
import rma.swing.table.RmaTableModel;
import rma.swing.text.DateTimeDocument;
import rma.util.RMAIO;

public class TableDataEntryPanel extends JPanel {

  AccessTable _table;
  RmaTableModel _tableModel;
  private RmaJDateTimeField _dateTimeFiled;
  private DateTimeDocument _dateTimeDocument;

  public TableDataEntryPanel() {
    initComponents();
  }
  private void initComponents() {
    setLayout(new BorderLayout());
    _table = new AccessTable();
    add(_table.getScrollPane(), BorderLayout.CENTER);
    
    // Every cell is editable, including the date column.
    _tableModel = new RmaTableModel(new String[]{"Date", "Variable"}) {

      @Override
      public boolean isCellEditable(int row,int column){
	        return true;
      }
    };
    _table.setModel(_tableModel);

    
    _dateTimeDocument = new DateTimeDocument();
    // Column 0 gets a date-time editor whose field is given its own DateTimeDocument, and column 1
    // gets a numeric editor.
    _dateTimeFiled = _table.setDateTimeCellEditor(0);
    _dateTimeFiled.setDocument(_dateTimeDocument);

    _table.setDoubleCellEditor(1, true);
    _table.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
  }

  
  /**
   * Parses consecutive non-empty dates with the pattern ddMMMyyyy HHmm and throws IOException at
   * the first pair where the earlier row is later; equal dates pass. For example, 01JAN2020 1200
   * followed by 01JAN2020 0600 fails at i = 1. The i in the message counts only rows that have a
   * date, because blank rows were dropped first. A string that doesn't fit the pattern is reported
   * as an IOException carrying the parse message.
   */
  public void validateData() throws IOException {
    
    _table.commitEdit(true);
    
    int rowCount = _tableModel.getRowCount();
    List dates = new ArrayList();
    
    for(int i=0; i< rowCount; i++){
      Object valAt;
      if( (valAt = _tableModel.getValueAt(i, 0)) != null && !valAt.toString().isEmpty()){
        dates.add(valAt.toString());
      }
    }
    

    
    DateTimeDocument dateTextEditor = _dateTimeDocument;
    
    DateFormat formatter = new SimpleDateFormat("ddMMMyyyy HHmm");
    
    
    for(int i=1; i< dates.size(); i++){
      try {
        Date previousDate = formatter.parse((String)dates.get(i-1)) ;
        Date date = formatter.parse((String)dates.get(i)) ;
        
        if(previousDate.after(date)){
          String msg = "There is an invalid date on row "+i+". The date occurs after the date on the previous row.";

          throw new IOException(msg);
        }
      } catch (ParseException ex) {
        throw new IOException("Exception formating date\n"+ ex.getMessage());

      }
      
      
    }
  
  }
  
  public void setData (String[] dates,double[] values,String variableName, String units){
    // The column 1 header takes the variable name. The date and number editors are installed again
    // after the structure change and again after setModel, so both columns keep them.
    _tableModel.setColumnName(1, variableName);
    _tableModel.fireTableStructureChanged();
    _table.setDateTimeCellEditor(0);
    _table.setDoubleCellEditor(1, true);
    
    
    // Runs to the length of the longer array, so when the lengths differ the shorter one leaves
    // its remaining cells unset.
    for(int i=0; i<Math.max(dates.length,values.length); i++){
      if(i< dates.length){
        _tableModel.setValueAt(dates[i], i, 0);
      }
      if(i< values.length){
        _tableModel.setValueAt(RMAIO.toTable(values[i]), i, 1);
      }
    }


    // Append empty rows for new entries
    for(int i=0; i< 10; i++){
      Vector data = new Vector();
      // Each blank row gets one empty string per column, so saveData later skips it because its
      // date is empty.
      for(int j=0; j< _tableModel.getColumnCount(); j++){
        data.addElement("");
      }
      _tableModel.addRow(data); 

    }

    _table.setModel(_tableModel);
    _table.setDateTimeCellEditor(0);
    _table.setDoubleCellEditor(1, true);
  }
  
  public List saveData(){
    _table.commitEdit(true);
    
    int rowCount = _tableModel.getRowCount();
    List <String>dates = new ArrayList();
    List <Double>values = new ArrayList();
    
    for(int i=0; i< rowCount; i++){
      Object valAt1 = _tableModel.getValueAt(i, 0);
      // The value is parsed for every row but kept only when the date cell is filled, so a number
      // typed on a row with no date is dropped.
      double valAt2 = RMAIO.parseDouble(_table.getValueAt(i, 1));
      if( valAt1 != null && !valAt1.toString().isEmpty()){
        dates.add(valAt1.toString());
        values.add(valAt2);
      }
    }

    String[] datesArray = new String[dates.size()];
    Double[] valuesArray = new Double[dates.size()];
    datesArray =  dates.toArray(datesArray);
    valuesArray =  values.toArray(valuesArray);
    
    // Element 0 is the String[] of dates and element 1 the Double[] of values, both in row order;
    // callers cast by these positions.
    List returnValue = new ArrayList();
    returnValue.add(datesArray);
    returnValue.add(valuesArray);
    
    return returnValue;
  }
  
}
