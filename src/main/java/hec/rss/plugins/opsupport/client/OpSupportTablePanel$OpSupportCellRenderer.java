/*
 * Renders cells for the op-support data table and its row header, setting background, foreground,
 * font, border and, for header cells, the displayed text. When the table is an RmaJTable, colors
 * and fonts come from that table's per-cell getters and its alternating-row setting. For any other
 * JTable, the renderer's own stored colors are used. The selected cell, if it is editable, gets
 * the focus highlight.
 */
package hec.rss.plugins.opsupport.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import rma.swing.RmaJTable;
import rma.swing.table.AlignTableCellRenderer;

class OpSupportTablePanel$OpSupportCellRenderer extends AlignTableCellRenderer {


	/**
	 * Even-row color used when alternating backgrounds are on but the table supplies no alternate
	 * color.
	 */
	private Color _alternateRowBackground = Color.LIGHT_GRAY;
	/**
	 * Padding applied to every cell that is not an editable selected cell, so all unhighlighted
	 * cells keep the same inset.
	 */
	private Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);
	final OpSupportTablePanel _panel;

	public OpSupportTablePanel$OpSupportCellRenderer(OpSupportTablePanel panel, int align) {
		super(align);
		_panel= panel;
	}

	protected Component renderCellComponent(JTable table, Object value,
			boolean isSelected, int row, int col) {

		if (table instanceof RmaJTable) {
			RmaJTable rmaTable = (RmaJTable) table;
			if (rmaTable.getAlternatingReportBackground()) {
				// Only even rows take the alternate color: row 4 gets it, while row 3 falls
				// through to the table's plain background.
				if(row % 2 == 0) {
					if(rmaTable.getAlternatingReportBackgroundColor() != null) {
						component.setBackground(rmaTable.getAlternatingReportBackgroundColor());
					}
					else {
						component.setBackground(_alternateRowBackground);
					}
				}
				else {
					component.setBackground(rmaTable.getBackground());
				}
			}
			else {
				component.setBackground(rmaTable.getCellBackground(row, col));
			}
			component.setForeground(rmaTable.getCellForeground(row, col));
			
			//Note there are two getCellFont methods.  Which one is used depends on
			//what table class is instantiated.
			Font f = rmaTable.getCellFont(row, col);
			// A null font leaves the component's current font unchanged.
			if(f != null) {
				component.setFont(f);
			}
			
			// Row-header cells return early, so they skip the selection border and the read-only
			// shading below.
			if (rmaTable.getRowHeaderEnabled() && col == 0) {
				if (table.isEnabled() && table.isCellEditable(row, col)) {
					component.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				}
				if (((RmaJTable) table).getAutoRowHeaders() ) {
					// The label is the row index plus the table's offset: row 0 with offset 1
					// shows "1".
					this.value.setValue(Integer.toString(row+rmaTable.getAutoRowHeaderOffset()));
					if(component instanceof JLabel) {
						((JLabel)component).setHorizontalAlignment(JLabel.CENTER);
					}
				}
				else {
					this.value.setValue(value);
					if(component instanceof JLabel) {
						((JLabel)component).setHorizontalAlignment(JLabel.LEFT);
					}
				}
				return component;
			} else {
				if (isSelected) {
					if (table.isCellEditable(row, col)) {
						component.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
						component.setBackground(UIManager.getColor("Table.focusCellBackground"));
					} else {
						component.setBorder(noFocusBorder);
					}
				} else {
					component.setBorder(noFocusBorder);
				}
			}

			if (rmaTable.isEditable()) {
				// In an editable table without alternating stripes, read-only cells get the
				// alternate color if one is set, otherwise their per-cell background.
				if (!table.isCellEditable(row, col) && !rmaTable.getAlternatingReportBackground()) {
					if(rmaTable.getAlternatingReportBackgroundColor() != null) {
						component.setBackground(rmaTable.getAlternatingReportBackgroundColor());
					}
					else {
						component.setBackground(rmaTable.getCellBackground(row, col));
					}
				}
			}
		} 
		else {
			// A plain JTable has no per-cell getters, so the renderer's own stored colors apply.
			component.setBackground(backgroundColor);
			component.setForeground(foregroundColor);
			if (isSelected) {
				if (table.isCellEditable(row, col)) {
					component.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
					component.setForeground(UIManager.getColor("Table.focusCellForeground"));
					component.setBackground(UIManager.getColor("Table.focusCellBackground"));
				} else {
					component.setBorder(noFocusBorder);
				}
			} else {
				component.setBorder(noFocusBorder);
			}
		}
		return component;
	}

}
