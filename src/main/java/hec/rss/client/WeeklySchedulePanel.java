/*
 * Edits a weekly table of decision times: one column per day, Sunday first, with ten rows of
 * 24-hour time strings per column. fillForm spreads the schedule's array of seven vectors into the
 * columns, and saveForm packs each column's filled cells back into seven vectors. Two checks guard
 * the data. The table's isValid rejects a time that is earlier than the cell above it.
 * validateForm requires that each non-empty row is full across all seven days.
 */
package hec.rss.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;
import rma.swing.text.MilitaryTimeDocument;

/**
 * A panel for the decision interval option in which decisions are made
 * at given hours on each day of the week.
 */

class WeeklySchedulePanel extends JPanel {
  /**
   * Column k matches slot k of the schedule's array, so the array's order must also start at
   * Sunday.
   */
  private String [] _days = {"Sun","Mon","Tues","Wed","Thur","Fri","Sat"};
  private int _width = 50;
  private int [] _colWidth = {_width, _width, _width, _width, _width, _width, _width};
  /**
   * Times are compared as strings, which orders them correctly because every value has four
   * digits. For example, entering "0800" below "1000" compares negative, so the error dialog is
   * shown and the edit is refused. Row 0 has nothing above it and is never checked, and an empty
   * cell on either side is allowed.
   */
  RmaJTable weeklyTable = new RmaJTable() {
    public boolean isValid(boolean ignoreWarnings) {
      TableCellEditor cellEditor = getCellEditor();
      int currentRow = getEditingRow();
      int currentColumn = getEditingColumn();
      if ((currentRow != 0) && ( cellEditor != null)) {
        String currentString = (String) cellEditor.getCellEditorValue();
        String previousString = (String) weeklyTable.getCell(currentRow-1, currentColumn);
        if (currentString == null | previousString == null)
          return true;
        if (currentString.length() > 0 && previousString.length() > 0) {
          if (currentString.compareTo(previousString) < 0){
            decisionPanel.displayMsgDialog("Times must be listed in ascending order.",
                                           "Invalid Time Error",
                                           JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      return true;
    }
  };
  private ResWeeklyScheduleModel resWeeklyScheduleModel = new ResWeeklyScheduleModel();
  Vector [] dayVectors = new Vector [7];
  Vector hourVector = new Vector(10);
  final DecisionIntervalPanel decisionPanel;

  WeeklySchedulePanel(DecisionIntervalPanel panel) {
    super();
    decisionPanel = panel;
    createPanel();
    fillForm();
  }

  public void createPanel() {
    this.setLayout(new GridBagLayout());
    weeklyTable.setModel(resWeeklyScheduleModel);
    weeklyTable.setNumColumns(7);
    weeklyTable.setColumnLabels(_days);
    weeklyTable.setNumRows(10);
    TableColumnModel tcm = weeklyTable.getColumnModel();

    // Each column gets its own 24-hour time field with hour 2400 switched off, so entries run from
    // 0000 to 2359.
    for (int k = 0; k < 7; k++) {
      RmaJ24HourTimeField timeField = new RmaJ24HourTimeField();
      MilitaryTimeDocument doc = (MilitaryTimeDocument) timeField.getDocument();
      doc.setAllowsHour2400(false);
      RmaCellEditor cellEditor = new RmaCellEditor(timeField);
      tcm.getColumn(k).setCellEditor(cellEditor);
    }
    weeklyTable.setColumnWidths(_colWidth);
    Dimension size = weeklyTable.getPreferredSize();

    GridBagLayout scrollBarLayout = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    JLabel labelLabel = new JLabel("Hours of Decision");
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    this.add(labelLabel, gbc);
    // The table is shown 320 pixels wide, at the height of its preferred size once the columns are
    // set.
    weeklyTable.setPreferredScrollableViewportSize(new Dimension(320, size.height));

    gbc = new GridBagConstraints();
    JScrollPane scrollPane = new JScrollPane(weeklyTable);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    scrollPane.setSize(weeklyTable.getWidth(), weeklyTable.getHeight());

    this.add(scrollPane, gbc);
  }

  public void fillForm() {
    // The cells are cleared first so times from an earlier schedule do not remain where the new
    // one is shorter.
    weeklyTable.clearCells();
    Vector [] weeklySchedule = decisionPanel._decisionSch.getWeeklySchedule();
    if (weeklySchedule == null) {
      weeklyTable.setNumRows(10);
      return;
    }
    for (int i = 0; i < 7; i++) {
      if (weeklySchedule[i] == null)
        continue;
      else {
        int currentSize = weeklySchedule[i].size();
        for (int j = 0; j < currentSize; j++) {
          Object element = weeklySchedule[i].elementAt(j);
          // Element j of day i goes to row j, column i, so a day with three times fills rows 0 to
          // 2 of its column.
          weeklyTable.setCell(element, j, i);
        }
      }
    }
  }

  public void saveForm() {
    // A cell that is still being edited is committed first, so its value is included in the save.
    weeklyTable.commitEdit(true);
    Vector [] weeklyArray = new Vector [7];
    for (int k = 0; k < 7; k++) {
      Vector weeklyVector = new Vector();
      String stringValue;
      for (int L = 0; L < weeklyTable.getRowCount(); L++) {
        stringValue = (String)weeklyTable.getValueAt(L,k);
        // Empty or short cells are skipped. For example, 0600, blank, 1800 saves 0600 and 1800.
        if (stringValue == null || stringValue.length() < 4)
          continue;
        else {
          weeklyVector.add(stringValue);
        }
      }
      // Each of the seven days gets a vector, and a day with no times gets an empty one.
      weeklyArray[k] = weeklyVector;
    }
    decisionPanel._decisionSch.setWeeklySchedule(weeklyArray);
    decisionPanel._decisionSch.setCurrentDecisionInterval(decisionPanel._currentCardPanel);
  }

  public void clearForm() {
    weeklyTable.clearCells();
    decisionPanel._decisionSch.clearWeeklySchedule();
  }

  /**
   * For example, a full first row followed by an empty second row passes. A second row with only
   * three days filled fails, and so does an empty first row, because its count of 0 is below 7.
   */
  public boolean validateForm() {
    String timeString;
    int validCount;
    for (int rowIndex = 0; rowIndex < weeklyTable.getRowCount(); rowIndex++) {
      validCount = 0;
      for (int colIndex = 0; colIndex < 7; colIndex++) {
        timeString = (String)weeklyTable.getValueAt(rowIndex,colIndex);
        if (timeString == null || timeString.length() == 0)
          continue;
        validCount++;
      }
      // every row after the first may be empty; otherwise it must be full
      if (rowIndex > 0) {
        if (validCount == 0)
          continue;
      }
      if (validCount < 7)
        return false;
    }
    return true;
  }
}
