/*
 * Summary panel for one TableData, with a units combo box, a description field and a button that
 * opens the table editor. fillPanel copies the TableData's dates and values into working arrays,
 * and the editor dialog replaces those arrays when it is accepted. save writes the arrays, the
 * description and the units back to the TableData only if a child component is marked modified.
 * Changes to the units or to the table are announced by firing the DssData property, which
 * TableDataSource listens for. fillPanel has to run before the button does anything, because its
 * handler returns while no TableData is set.
 */
package hec.rss.wq.dataSources.table;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.OkCancelDialog;
import hec.wqenginecore.dataSource.table.TableData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.util.RMAUtil;

public class TableDataSourcePanel extends RmaJPanel implements DataSourcePanel<TableData>{

  /**
   * Matches the literal DssData used in this class's firePropertyChange calls, which is what lets
   * TableDataSource recognise them.
   */
  public final static String DSS_DATA_PROPERTY = "DssData";
  /**
   * Working copies, kept apart from the TableData's arrays until save.
   */
  String[] _dates = null;
  double[] _values = null;
  RmaJDescriptionField _descriptionText;
  private RmaJComboBox _unitsComboBox;
  private JButton jButton1;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel4;
  TableData _tableData = null;
  
  public TableDataSourcePanel() {
    initComponents();
    // Any action on the units combo announces a data change, including selections made from code.
    _unitsComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        firePropertyChange("DssData",null, "");
      }
    });
    
  }

  private void initComponents() {

    jLabel4 = new JLabel();
    jLabel1 = new JLabel();
    jButton1 = new JButton();
    jLabel2 = new JLabel();
    _descriptionText = new RmaJDescriptionField();
    _unitsComboBox = new RmaJComboBox();

    jLabel4.setText("Units:");

    jLabel1.setText("Table Data:");
    jLabel1.setMaximumSize(new Dimension(90, 14));
    jLabel1.setMinimumSize(new Dimension(90, 14));
    jLabel1.setPreferredSize(new Dimension(90, 14));

    jButton1.setText("Enter/Edit Table...");
    jButton1.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jLabel2.setText("Description:");

    _descriptionText.setColumns(20);
    _descriptionText.setRows(5);


    // Lets a unit be entered that is not in the recommended list.
    _unitsComboBox.setModifiable(true);


    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel2))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
            .addComponent(jLabel4)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(_unitsComboBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
          .addComponent(_descriptionText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
          .addComponent(_unitsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel4)
          .addComponent(jButton1)
          .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
        
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
          .addComponent(jLabel2)
          .addComponent(_descriptionText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
    );
  }

  /**
   * Opens a modeless dialog that holds a new TableDataEntryPanel, loads it from the working arrays
   * and titles it with the variable name. Because the dialog is modeless, setVisible does not
   * wait. The results are applied in the property listener when ReturnStatus becomes 1.
   */
  final void jButton1ActionPerformed(ActionEvent evt) {

    if(_tableData == null)
      return;
    final TableDataEntryPanel panel = new TableDataEntryPanel();
    Object selectedItem = _unitsComboBox.getSelectedItem();
    
    panel.setData(_dates, _values, _tableData.getVariableName(),selectedItem != null ? selectedItem.toString(): "");
    final OkCancelDialog dialog = new OkCancelDialog(SwingUtilities.windowForComponent(this), panel, Dialog.ModalityType.MODELESS);


    dialog.setTitle(_tableData.getVariableName());
    // The validator runs the entry panel's date-order check.
    dialog.addValidator(new PanelValidator(panel));

    dialog.pack();
    dialog.setLocationRelativeTo(this);
    
    dialog.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("ReturnStatus") && evt.getNewValue().equals(1)) {
          
          // saveData returns the dates at index 0 and the boxed values at index 1; the values are
          // unboxed into a new double array.
          List saveData = panel.saveData();
          Double[] vals = (Double[])saveData.get(1);
          double[] valsD = new double[vals.length];
          int i=0;
          for(Double d: vals){
            valsD[i++] = d;
          }
          _dates = (String[])saveData.get(0);
          _values = valsD;
          
          // save returns early unless a child component reports itself modified. Marking the
          // description here makes save write the new table even when the description text itself
          // was not edited.
          _descriptionText.setModified(true);
          RMAUtil.setParentModified(TableDataSourcePanel.this);
          firePropertyChange("DssData",null, "");
        }
      }
    });
    dialog.setVisible(true);
  }

  @Override
  public void save() {
    if(_tableData == null)
      return;
    
    // A panel with no modified children leaves the TableData untouched.
    if(!RMAUtil.isChildrenModified(this))
        return;
    
    _tableData.setTimeSeries(_dates, _values);

    _tableData.setDescription(_descriptionText.getText());
    // An empty selection is saved as an empty string.
    String selectedUnits = _unitsComboBox.getSelectedItem() !=null ?_unitsComboBox.getSelectedItem().toString(): "";
    _tableData.setUnits(selectedUnits);    
  }

  class PanelValidator implements OkCancelDialog.Validator{

    private final TableDataEntryPanel panel;

    public PanelValidator(TableDataEntryPanel panel) {
      this.panel = panel;
    }

    @Override
    public void validate() throws IOException {
      panel.validateData();
    }   
  }
  
  public void validateData() throws IOException {
    _tableData.getDates();

  }
  @Override
  public void fillPanel(TableData model) {
    // The previous unit selection is cleared before the new TableData is loaded.
    clearPanel();
    _tableData = model;

    // Starting from empty arrays means a null TableData, or null arrays inside it, leaves
    // zero-length working copies rather than null.
    _dates = new String[0];
    _values = new double[0];
    
    if(_tableData == null)
      return;

    String[] dates1 = _tableData.getDates();
    double[] values1 = _tableData.getValues();
    
    // Copies are made so that dialog edits do not reach the TableData's arrays before save.
    if(dates1 != null){
      _dates = new String[dates1.length];
      System.arraycopy(dates1, 0, _dates, 0, dates1.length);
    }

    if(values1 != null){
      _values = new double[values1.length];
      System.arraycopy(values1, 0, _values, 0, values1.length);
    }

    _descriptionText.setText(_tableData.getDescription());

    String[] unitRecommendations = _tableData.getAvailableUnits();
    _unitsComboBox.setModel(new DefaultComboBoxModel(unitRecommendations));
    String unit = _tableData.getUnits();
    // A stored unit takes priority. Otherwise the first recommendation is selected, or nothing
    // when the list is empty.
    if(unit != null && !unit.isEmpty()){
      _unitsComboBox.setSelectedItem(unit);
    }else{
      _unitsComboBox.setSelectedIndex(unitRecommendations.length > 0 ? 0 : -1);
    }

  }

  private void clearPanel() {
    _unitsComboBox.setSelectedIndex(-1);
  }

  /**
   * Returns an empty string rather than null when nothing is selected.
   */
  String getUnits() {
    Object selectedItem = _unitsComboBox.getSelectedItem();
    return selectedItem!=null ? selectedItem.toString() : "";
  }

  /**
   * Returns the working array itself rather than a copy, so TableDataSource holds the same array.
   */
  String[] getDates() {
    return _dates;
  }

  double[] getValues() {
    return _values;
  }

}
