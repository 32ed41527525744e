/*
 * Swing panel that displays and edits one ExcelData: its file path, worksheet range, units and
 * description. The worksheet name, both column letters and the row bounds live in package fields
 * rather than in text components: fillPanel loads them from the data, the Set Excel Data dialog
 * replaces them, and savePanel writes them back. fillPanel has to run first, because _data stays
 * null until then and both saving and the dialog return early without it. A units action or an
 * accepted dialog fires TIMESERIES_DATA_PROPERTY so that listeners can re-read the series.
 */
package hec.rss.wq.dataSources.excel;

import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.OkCancelDialog;
import hec.wqenginecore.dataSource.excel.ExcelData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;
import rma.util.RMAUtil;

public class ExcelDataSourcePanel extends RmaJPanel implements DataSourcePanel<ExcelData> {

    /**
     * Property name fired on this panel when the units or the worksheet range change; the old
     * value is null and the new value an empty string, so every firing is delivered.
     */
    public static final String TIMESERIES_DATA_PROPERTY = "TimeSeriesData";
    /**
     * Staged copies of the range settings, shown only through _excelRangeTxt; they may be null
     * when the data holds none.
     */
    String worksheetName;
    String timeColumn;
    String valueColumn;
    int topRow;
    int bottomRow;
    /**
     * Pattern for the read-only range summary; for worksheet Sheet1, columns A and B and rows 2 to
     * 10 it reads "Sheet1" time col:"A" value col:"B" rows: 2 - 10.
     */
    MessageFormat rangeFormat = new MessageFormat("\"{0}\" time col:\"{1}\" value col:\"{2}\" rows: {3} - {4}");
    /**
     * The data object being edited; null until fillPanel is called with a non-null value.
     */
    ExcelData _data;
    private RmaJDescriptionField _excelDataDescriptionTxt;
    RmaJTextField _excelFileNameTxt;
    RmaJTextField _excelRangeTxt;
    private RmaJComboBox<String> _excelUnitsComboBox;
    private JButton _setExcelDataButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;

    public ExcelDataSourcePanel() {
        initComponents();
        // Every action on the units box signals a data change, because ExcelDataSource takes its
        // units from this panel when it builds the series.
        _excelUnitsComboBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(TIMESERIES_DATA_PROPERTY, null, "");

            }
        });
    }

    @Override
    public void fillPanel(ExcelData data) {
        // The field is assigned before clearing, so a null argument leaves an empty panel and
        // turns saving and the dialog into no-ops.
        _data = data;
        clearPanel();
        if( _data == null)
            return;
        
        _excelFileNameTxt.setText(_data.getExcelFilePath());
        _excelDataDescriptionTxt.setText(_data.getDescription());
        // The combo lists exactly the units the data reports as available.
        String[] gradeUnits = data.getAvailableUnits();
        _excelUnitsComboBox.setModel(new DefaultComboBoxModel<String>(gradeUnits));
        String units = data.getUnits();
        // Null units become empty, and empty units then select the first available unit, or no
        // selection (-1) when the list is empty.
        units = (units != null) ? units : "";
        _excelUnitsComboBox.setSelectedItem(units);
        if (units == null || units.isEmpty()) {
            _excelUnitsComboBox.setSelectedIndex(gradeUnits.length > 0 ? 0 : -1);
        } else {
            _excelUnitsComboBox.setSelectedItem(units);
        }

        worksheetName = _data.getWorksheetName();
        this.timeColumn = _data.getTimeColumn();
        this.valueColumn = _data.getValueColumn();
        this.topRow = _data.getTopRow();
        this.bottomRow = _data.getBottomRow();
        // These locals shadow the fields so that a null shows as an empty string in the summary,
        // while the fields keep the null for savePanel.
        String worksheetName = this.worksheetName != null ? this.worksheetName : "";
        String timeColumn = this.timeColumn != null ? this.timeColumn : "";
        String valueColumn = this.valueColumn != null ? this.valueColumn : "";
        Object[] args = new Object[] {worksheetName, timeColumn, valueColumn, Integer.toString(topRow), Integer.toString(bottomRow)};

        _excelRangeTxt.setText(rangeFormat.format(args));
    }

    /**
     * Makes no checks and returns normally in every state.
     */
    public void validatePanel() throws IOException {
    }

    public String getUnits() {
        // Returns an empty string when nothing is selected, never null.
        Object selectedItem = _excelUnitsComboBox.getSelectedItem();
        return selectedItem != null ? selectedItem.toString() : "";
    }

    public void savePanel() {
        if( _data == null)
            return;
        // RMAUtil.isChildrenModified gates the write-back; accepting the dialog marks the range
        // field modified, so a new range counts as a change.
        if (!RMAUtil.isChildrenModified(this)) {
            return;
        }

        Object selectedItem = _excelUnitsComboBox.getSelectedItem();
        // Units, file path and description come from the components, while the range values come
        // from the staged fields.
        _data.setUnits(selectedItem != null ? selectedItem.toString() : "");
        _data.setExcelFilePath(_excelFileNameTxt.getText());
        _data.setWorksheetName(this.worksheetName);
        _data.setTopRow(this.topRow);
        _data.setBottomRow(this.bottomRow);
        _data.setTimeColumn(this.timeColumn);
        _data.setValueColumn(this.valueColumn);
        _data.setDescription(_excelDataDescriptionTxt.getText());

    }
    
    private void clearPanel() {
        // Replacing the model empties the unit list; fillPanel supplies a new one.
        _excelUnitsComboBox.setModel(new DefaultComboBoxModel<>());
        _excelFileNameTxt.setText("");
        _excelDataDescriptionTxt.setText("");
        _excelRangeTxt.setText("");
    }


    /**
     * Creates the components, sets their text and fixed sizes, wires the button to the dialog
     * handler and lays everything out with GroupLayout.
     */
    private void initComponents() {
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jLabel3 = new JLabel();
        this._excelFileNameTxt = new RmaJTextField();
        this._excelRangeTxt = new RmaJTextField();
        this._excelUnitsComboBox = new RmaJComboBox();
        this.jLabel4 = new JLabel();
        this._setExcelDataButton = new JButton();
        this._excelDataDescriptionTxt = new RmaJDescriptionField();

        this.jLabel1.setText("Excel File:");


        this.jLabel2.setText("Worksheet Range:");

        this.jLabel3.setText("Description:");

        // The file path and range cannot be typed in; they change only through the Set Excel Data
        // dialog.
        this._excelFileNameTxt.setEditable(false);

        this._excelRangeTxt.setEditable(false);

        this._excelUnitsComboBox.setMinimumSize(new Dimension(100, 20));
        this._excelUnitsComboBox.setPreferredSize(new Dimension(100, 20));

        this.jLabel4.setText("Units:");


        this._setExcelDataButton.setText("Set Excel Data...");
        this._setExcelDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _setExcelDataButtonActionPerformed(evt);
            }
        });


        this._excelDataDescriptionTxt.setColumns(20);
        this._excelDataDescriptionTxt.setRows(5);


        // The labels form the left column; the file and range fields stretch in the middle with
        // the units box and button to their right, and the description spans the width below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // A component with a maximum of Short.MAX_VALUE stretches with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(this.jLabel1)
                                        .addComponent(this.jLabel2)
                                        .addComponent(this.jLabel3)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(this._excelFileNameTxt, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
                                                        .addComponent(this._excelRangeTxt)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(this.jLabel4)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this._excelUnitsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                        .addComponent(this._setExcelDataButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                )
                                        )
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(2, 2, 2)
                                                .addComponent(this._excelDataDescriptionTxt, GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        // Three baseline-aligned rows; the gap above the description row can grow, pushing that
        // row to the bottom when the panel is taller.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.jLabel1)
                                        .addComponent(this._excelFileNameTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this._excelUnitsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.jLabel4)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.jLabel2)
                                        .addComponent(this._excelRangeTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this._setExcelDataButton)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(this._excelDataDescriptionTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.jLabel3)
                                )
                                .addContainerGap()
                        )
        );

    }

    /**
     * Does nothing until fillPanel has supplied data.
     */
    final void _setExcelDataButtonActionPerformed(ActionEvent evt) {
        if( _data == null)
            return;
        final ExcelWorksheetPanel panel = new ExcelWorksheetPanel();
        // The dialog is seeded from _data rather than from the staged fields; after fillPanel or
        // an accepted dialog the two hold the same values.
        panel.setExcelFileNameText(this._data.getExcelFilePath());
        panel.setWorksheetNameText(this._data.getWorksheetName());
        panel.setTimeColumn(this._data.getTimeColumn());
        panel.setValueColumn(this._data.getValueColumn());
        panel.setTopRow(this._data.getTopRow());
        panel.setBottomRow(this._data.getBottomRow());

        // APPLICATION_MODAL makes setVisible(true) block until the dialog closes; the listener is
        // added before that call so it sees the return status.
        final OkCancelDialog dialog = new OkCancelDialog(SwingUtilities.windowForComponent(this), panel, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.pack();
        dialog.setLocationRelativeTo(SwingUtilities.windowForComponent(this));
        dialog.addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                if(evt.getPropertyName().equals("ReturnStatus")){
                    // A return status of 1 counts as acceptance; any other status leaves both the
                    // fields and _data unchanged.
                    if(dialog.getReturnStatus() == 1){
                        // The file name goes into the visible field and the range into the staged
                        // fields, and the summary is then rebuilt the same way fillPanel builds
                        // it.
                        _excelFileNameTxt.setText(panel.getExcelFileNameText());
                        worksheetName = panel.getWorksheetNameText();
                        timeColumn = panel.getTimeColumn();
                        valueColumn = panel.getValueColumn();
                        topRow = panel.getTopRow();
                        bottomRow = panel.getBottomRow();
                        String worksheetName = ExcelDataSourcePanel.this.worksheetName != null ? ExcelDataSourcePanel.this.worksheetName: "";
                        String timeColumn = ExcelDataSourcePanel.this.timeColumn != null ? ExcelDataSourcePanel.this.timeColumn : "";
                        String valueColumn = ExcelDataSourcePanel.this.valueColumn != null ? ExcelDataSourcePanel.this.valueColumn : "";
                        Object[] args = new Object[] {worksheetName, timeColumn, valueColumn, Integer.toString(topRow), Integer.toString(bottomRow)};

                        _excelRangeTxt.setText(rangeFormat.format(args));
                        // Marks the range as edited so that the modification check in savePanel
                        // passes.
                        _excelRangeTxt.setModified(true);

                        // Unlike the units, the range and file path are written to _data at once,
                        // before savePanel, so a following getTimeSeries reads the new range.
                        _data.setExcelFilePath(panel.getExcelFileNameText());
                        _data.setWorksheetName(panel.getWorksheetNameText());
                        _data.setTimeColumn(panel.getTimeColumn());
                        _data.setValueColumn(panel.getValueColumn());
                        _data.setTopRow(panel.getTopRow());
                        _data.setBottomRow(panel.getBottomRow());
                        // ExcelDataSource.getPanel forwards this event to the source's own
                        // listeners.
                        firePropertyChange(TIMESERIES_DATA_PROPERTY, null, "");
                    }
                }
            }
        });
        dialog.setTitle("Excel Worksheet and Data Range");
        dialog.setVisible(true);

    }
}
