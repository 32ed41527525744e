/*
 * Modal dialog that lists one reservoir's layer elevations in a single-column table, where Add
 * appends an empty row and Remove deletes the selected one. The validator registered with the
 * OkCancelDialog base both checks the rows and delivers them: each row is parsed to a double in
 * table order, and the callback gets the list only when every row parses to a finite number. The
 * incoming list is read only to fill the rows.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * Edits the layer boundary elevations of one reservoir with variable layer spacing, from the
 * bottom up. OK hands the elevations to the given consumer.
 */
public class ReservoirLayerVariableHeightsEditor extends OkCancelDialog {

    public ReservoirLayerVariableHeightsEditor(RmaJDialog parent, String reservoirName, List<Double> heights,
        Consumer<List<Double>> onUpdate) {
        // The payload holds the table in the center and the buttons below it.
        super(parent, new JPanel(new BorderLayout()), ModalityType.APPLICATION_MODAL);
        setTitle(reservoirName);
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Elevation"}, 0);
        for (Double height : heights) {
            model.addRow(new Object[] {height});
        }
        JTable table = new JTable(model);
        JButton add = new JButton("Add");
        JButton remove = new JButton("Remove");
        // The new row holds null, so it must be filled in before OK can pass validation.
        add.addActionListener(e -> model.addRow(new Object[] {null}));
        remove.addActionListener(e -> {
            // With no row selected this is -1, and Remove does nothing.
            int row = table.getSelectedRow();
            if (row >= 0) {
                model.removeRow(row);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        getPayload().add(new JScrollPane(table), BorderLayout.CENTER);
        getPayload().add(buttons, BorderLayout.SOUTH);
        addValidator(() -> {
            // Commits a cell still being typed in, so its value is in the model before the rows
            // are read.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            List<Double> elevations = new ArrayList<>();
            for (int i = 0; i < model.getRowCount(); i++) {
                double elevation = RMAIO.parseDouble(model.getValueAt(i, 0));
                // Any row that does not parse to a finite number stops validation with a 1-based
                // row number; an empty third row gives "Row 3 has no elevation", and onUpdate is
                // not called.
                if (!Double.isFinite(elevation)) {
                    throw new IOException("Row " + (i + 1) + " has no elevation");
                }
                elevations.add(elevation);
            }
            // Reached only after every row passed; the list keeps table order and is neither
            // sorted nor checked for duplicates.
            onUpdate.accept(elevations);
        });
        pack();
        setLocationRelativeTo(parent);
    }
}
