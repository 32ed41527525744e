/*
 * Table model for the rule dialog, sized to the dialog's column names and built with a one-row
 * array that the dialog clears before use; it also tells whether a row's rule is in the dialog's
 * used list.
 */
package hec.rss.client;

import rma.swing.table.RmaTableModel;

class ExistingRuleDlg$TableModel extends RmaTableModel{
        final ExistingRuleDlg dialog;
         ExistingRuleDlg$TableModel(ExistingRuleDlg dlg){
             super(ExistingRuleDlg.columnNames,new Object[1][ExistingRuleDlg.columnNames.length],
               new boolean[ExistingRuleDlg.columnNames.length]);
             dialog = dlg;
             
         }
         
         @Override
         public Object getValueAt(int row, int column) {
             return super.getValueAt(row, column);
         }
         
         public Object getObjectAt(int row, int column) {
             return super.getValueAt(row, column);
         }
         
         
         /**
          * Checks the column-0 rule object against the used list with contains, and returns false
          * while no used list has been set.
          */
         public boolean isRuleUsed(int row){
             if(dialog._usedList==null){
                 return false;
             }
             return dialog._usedList.contains(getObjectAt(row,0));
         }
     }
