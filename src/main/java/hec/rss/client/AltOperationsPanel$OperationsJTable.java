package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RowCellEditor;

    /*
     * An extension for the operations Rma jtable components.
     */
    class OperationsJTable extends RmaJTable {

        private JComboBox _combo;

        /**
         *
         * @param component
         */
        public OperationsJTable(Component component) {
            super(component);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            Dimension d = super.getPreferredScrollableViewportSize();
            // Every operations table asks for a fixed 100-pixel viewport height. The system table
            // overrides this with two rows.
            d.height = 100;
            return d;
        }

        public void setOpsComboBox(JComboBox combo) {
            _combo = combo;
        }

        /**
         * Paste an operation set by name into the operation set column.
         *
         * @param clip - name of the operations set.
         * @param row
         * @param column
         * @return 0 if pasted, 1 if no operation set has that name
         */
        @Override
        protected int pasteCell(String clip, int row, int column) {
            // A paste into the operation set column is matched by displayed text against that
            // row's own combo items.
            if (column == 1) {

                // find the value in the operations set.
                Object op = findOp(clip, row, column);
                if (op == null) {
                    // 1 means no item had that text, and the cell is left unchanged.
                    return 1;
                }
                // set the value in the combo box
                setComboValue(op, row, column);
                // set the model value
                setValueAt(op, row, column);
                return 0;
            } else {
                return super.pasteCell(clip, row, column);
            }
        }

        /*
         * Find the value in operations combo.
         * @param value
         * @param row
         * @param column
         * @return 
         */
        private Object findOp(String value, int row, int column) {
            // A null or empty clip never matches.
            if (value == null || value.isEmpty()) {
                return null;
            }

            JComboBox combo = getComboBox(row, column);
            if (combo != null) {
                int size = combo.getItemCount();
                for (int i = 0; i < size; ++i) {
                    Object op = combo.getItemAt(i);
                    // The first item whose toString equals the clip wins. The match is exact and
                    // case-sensitive.
                    if (op != null && value.equals(op.toString())) {
                        return op;
                    }
                }
            }
            return null;
        }

        /*
         * Set the value of the combo box
         * @param value
         * @param row
         * @param column
         */
        private void setComboValue(Object value, int row, int column) {
            if (isEditing() && getEditingRow() != row && getEditingColumn() != column) {
                // row/column is being edited. break to edit.
                return;
            }

            // If there is no combo do nothing.
            JComboBox combo = getComboBox(row, column);
            if (combo != null) {
                // start editing the cell
                editCellAt(row, column);
                // set the selected item.
                combo.setSelectedItem(value);
                // commit the change to the table 
                commitEdit(true);
            }
        }

        public JComboBox getComboBox(int row, int column) {
            TableColumnModel model = getColumnModel();
            TableColumn col = model.getColumn(column);
            TableCellEditor e = col.getCellEditor();
            // Per-row editors are unwrapped, so each row's own list is searched.
            if (e instanceof RowCellEditor) {
                e = ((RowCellEditor) e).getCellEditor(row);
            }
            if (e instanceof RmaCellEditor) {
                Component c = ((RmaCellEditor) e).getComponent();
                if (c instanceof JComboBox) {
                    return (JComboBox) c;
                } else {
                    return null;
                }
            } else {
                // Null when the editor is not an RmaCellEditor holding a combo box. Pasting then
                // fails with 1.
                return null;
            }

        }
    }
