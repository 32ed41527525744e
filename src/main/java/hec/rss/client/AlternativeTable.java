/*
 * Alternatives table for AbstractAlternativeEditor whose preferred viewport height follows its row
 * count and whose tooltips describe the alternative under the mouse, reading rows through the
 * editor's AlternativeTableModel.
 */
package hec.rss.client;

import hec.clientapp.model.Manager;
import hec.rss.model.RssAlt;
import hec.watershed.model.Condition;
import hec.watershed.model.ModelAlt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.RowSorter;

import rma.swing.RmaJTable;
import rma.util.LongVector;
import rma.util.RMAIO;

class AlternativeTable extends RmaJTable {

	AlternativeTable(AbstractAlternativeEditor editor_, Component p)
	{
		super(p);
		editor =editor_;
	}

	final AbstractAlternativeEditor editor;

	public Dimension getPreferredScrollableViewportSize() {

		Dimension size = super.getPreferredScrollableViewportSize();
		// Height is row count times row height, capped at 175 and at least 50 pixels; 10 rows of
		// 16 pixels give 160, 12 rows give 175, and no rows give 50.
		size.height = getRowCount() * getRowHeight();
		int max = 175;
		if (size.height > max) {
			size.height = max;
		}
		if (size.height <= 0) {
			size.height = 50;
		}
		return size;
	}

	public String getToolTipText(MouseEvent e) {

		Point p = e.getPoint();
		int column = editor.alternativeTable.columnAtPoint(p);

		if (column == 0) { // roll over name column

			int rr = editor.alternativeTable.rowAtPoint(p);
			if (rr < 0)
			{
				return super.getToolTipText(e);
			}

			// Converts the view row to a model row because the table may be sorted.
			RowSorter rowSorter = editor.alternativeTable.getRowSorter();
			if (rowSorter != null) {
				rr = rowSorter.convertRowIndexToModel(rr);
			}

			Manager altData = ((AbstractAlternativeEditor.AlternativeTableModel)editor.alternativeTable.getModel())
				.getAlternativeAt(rr);

			// With Ctrl held over a ModelAlt the tooltip shows its key; an RssAlt shows its name
			// and each configuration of its model alternative, opened through the editor's cache.
			if ((e.isControlDown()) && (altData instanceof ModelAlt)) {
				return "Key=" + ((ModelAlt)altData).getAltId();

			}
			else if ((altData instanceof RssAlt)) {

				StringBuilder toolTipText = new StringBuilder();
				toolTipText.append("<html><b>Name:</b>");
				toolTipText.append(altData.getName());

				ModelAlt alternative = editor.getModelAlt(altData.getIdentifier(),
					"rss");
				if (alternative != null) {

					LongVector v = alternative.getConfigurationIds();

					toolTipText.append("<br>");
					if (v == null || v.isEmpty()) {
						toolTipText.append("Belongs to no Configurations");
					}
					else {
						for (int ic = 0; ic < v.size(); ++ic) {
							Long configurationId = (Long)v
								.get(ic);
							Condition configuration = editor.getConfiguration(configurationId);
							toolTipText.append("<b>Configuration:</b>" + configuration);
						}
					}
				}
				return toolTipText.toString();
			}

		}
		else if (column == 1) {
			// The description column's tooltip is the cell text converted to HTML.
			int rr = editor.alternativeTable.rowAtPoint(p);
			String s = (String)editor.alternativeTable.getValueAt(rr, column);
			return RMAIO.toHtmlString(s);
		}

		return super.getToolTipText(e);
	}
}
