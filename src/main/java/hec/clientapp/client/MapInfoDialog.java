package hec.clientapp.client;

import hec.map.MapGlyph;
import hec.map.MapPanel;

import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import rma.swing.RmaJDialog;

/**
 * Lists the layers of the map: each one's name, class, whether it is shown and its extent. The
 * list is taken again each time the dialog is shown.
 */
public class MapInfoDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;

	private final MapPanel _mapPanel;
	private final DefaultTableModel _model = new DefaultTableModel(new Object[] {"Layer", "Class", "Shown", "Extent"}, 0);

	public MapInfoDialog(Frame parent, MapPanel mapPanel)
	{
		super(parent, "Map Layers", false);
		_mapPanel = mapPanel;
		JTable table = new JTable(_model);
		table.setEnabled(false);
		getContentPane().add(new JScrollPane(table));
		setSize(600, 300);
		setLocationRelativeTo(parent);
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			_model.setRowCount(0);
			for (MapGlyph g : _mapPanel.cloneCombinedGlyphList())
			{
				_model.addRow(new Object[] {g.getName(), g.getClass().getName(), g.isShown(), g.getBounds()});
			}
		}
		super.setVisible(visible);
	}
}
