/*
 * Installs the editor for the value cell, column 2, of one row in a scalar global variable table.
 * A selection list, when the variable uses one, decides the editor; otherwise the variable's data
 * type does. The class holds only this static method and can't be instantiated.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.ScalarDataType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;

import java.util.Arrays;
import java.util.Vector;

import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJTable;

final class AltGlobalScalarValueCellFactory {
    /**
     * Throws even when reached by reflection, so no instance ever exists.
     */
    private AltGlobalScalarValueCellFactory(){
        throw new AssertionError("Factory Util class. Don't instantiate");
    }
   
    static void applyCellEditor(ScalarGlobalVariable gv, RmaJTable table, int row){
        ScalarDataType type = gv.getDataType();
        Vector<Object> list = new Vector<>();
        // The selection list is copied on every call but used only when isSelectionList is true,
        // and then it decides the editor whatever the data type is.
        for(String value:gv.getSelectionList()){
            list.add(value);
        }
        if(gv.isSelectionList()){
            table.setComboBoxRowEditor(row, 2, list);
        } else {
            switch (type) {
                case INTEGER:
                    table.setIntegerEditorForCell(row, 2);
                    break;
                // Booleans get a two-item combo box of TRUE and FALSE instead of a text editor.
                case BOOLEAN:
                    list = new Vector<>();
                    list.add(Boolean.TRUE);
                    list.add(Boolean.FALSE);
                    table.setComboBoxRowEditor(row, 2, list);
                    break;
                case DOUBLE:
                    table.setDoubleEditorForCell(row, 2);
                    break;
                // Full dates use a day-month-year pattern; SEASONAL_DATE below uses day and month
                // only.
                case DATE:
                    table.setDateEditorForCell(row, 2, "ddMMMyyyy", true);
                    break;
                case TIME:
                    RmaJ24HourTimeField timeField = table.setTimeEditorForCell(row, 2);
                    timeField.setDisplayMsgInQueue(false);
                    break;
                case DATEANDTIME:
                    table.setDateTimeEditorForCell(row, 2);
                    break;
                case DAYOFWEEK:
                    table.setComboBoxRowEditor(row, 2, new Vector(Arrays.asList(AltGlobalVariablePanel.dayNames)));
                    break;
                case SEASONAL_DATE:
                    table.setDateEditorForCell(row, 2, "ddMMM", true);
                    break;
                case MONTHOFYEAR:
                    table.setComboBoxRowEditor(row, 2, new Vector(Arrays.asList(AltGlobalVariablePanel.monthNames)));
                    break;
                // Any other type leaves the cell's editor as it was.
                default:
                    break;
            }
        }
    }
}
