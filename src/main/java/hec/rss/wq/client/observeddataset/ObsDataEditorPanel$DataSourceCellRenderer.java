/*
 * Draws each data source in the combo box list by passing its name, not the object itself, to a
 * standard list cell renderer, so the label text is the source's name.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.ui.TimeSeriesDataSource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ObsDataEditorPanel$DataSourceCellRenderer implements ListCellRenderer {
	private ListCellRenderer defaultRenderer = new DefaultListCellRenderer();

	public Component renderDataSource(JList<? extends TimeSeriesDataSource> list,
			TimeSeriesDataSource data,
			int index, boolean isSelected,
			boolean cellHasFocus) {

		// A null value, as when nothing is selected, is shown as an empty label.
		return defaultRenderer.getListCellRendererComponent(list,
				(data != null ? data.getName() : ""),
				index,
				isSelected,
				cellHasFocus);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) {
		// Raw-typed entry point required by ListCellRenderer; the cast expects every list item to
		// be a TimeSeriesDataSource.
		return renderDataSource(list, (TimeSeriesDataSource) value, index, isSelected, cellHasFocus);
	}
}
