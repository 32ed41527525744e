/*
 * Edits the list of watershed locations on the options dialog's Directories page. fillPanel copies
 * the application's current locations into a list model, and the Add and Remove buttons change
 * only that model. savePanel then hands a copy of the model back to the application. savePanel
 * writes back whatever the model holds, so calling it before fillPanel would replace the
 * application's locations with only what was added here.
 */
package hec.clientapp.client;

import hec.model.WatershedLocation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.DefaultJPanel;

/**
 * The Directories page of the options: the watershed locations, folders new watersheds are made
 * in and watersheds are looked for.
 */
public class OptionsDirectoryPanel extends DefaultJPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Working copy of the locations. The list below is built on it, so every add, remove or clear
	 * redraws the list at once.
	 */
	private final DefaultListModel<WatershedLocation> _locations = new DefaultListModel<>();
	private final JList<WatershedLocation> _list = new JList<>(_locations);

	public OptionsDirectoryPanel()
	{
		super(new BorderLayout(5, 5));
		setName("Directories");
		JButton add = new JButton("Add...");
		add.addActionListener(e -> addLocation());
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			// getSelectedIndex gives -1 when nothing is selected, so Remove then does nothing.
			int i = _list.getSelectedIndex();
			if (i >= 0)
			{
				_locations.remove(i);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		add(new JScrollPane(_list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Each row reads as the name, then the directory in parentheses, e.g. "Basin
		// (C:/data/basin)". A new default renderer is used for every cell so selection and focus
		// colors still apply.
		_list.setCellRenderer((l, value, index, sel, focus) -> new javax.swing.DefaultListCellRenderer()
				.getListCellRendererComponent(l, value.getName() + "  (" + value.getDirectory() + ")", index, sel, focus));
	}

	private void addLocation()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Watershed Location");
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		// Backslashes become forward slashes, so C:\data\basin is stored as C:/data/basin.
		String dir = chooser.getSelectedFile().getPath().replace('\\', '/');
		// The folder's own name is offered as the default. A cancelled prompt gives null and a
		// blank answer is rejected, so neither adds a location, and the name is stored trimmed.
		String name = JOptionPane.showInputDialog(this, "Name of the location:", chooser.getSelectedFile().getName());
		if (name != null && !name.trim().isEmpty())
		{
			_locations.addElement(new WatershedLocation(name.trim(), dir));
		}
	}

	/** Shows the locations set. */
	public void fillPanel()
	{
		_locations.clear();
		// Each element is cast to WatershedLocation, so any other type in the returned list fails
		// with a ClassCastException.
		for (Object o : ClientApp.app().getWatershedLocations(false))
		{
			_locations.addElement((WatershedLocation) o);
		}
	}

	@Override
	public boolean savePanel()
	{
		// The model is copied into a new Vector in list order. Returning true reports the page as
		// saved.
		Vector<WatershedLocation> v = new Vector<>();
		for (int i = 0; i < _locations.size(); i++)
		{
			v.add(_locations.get(i));
		}
		ClientApp.app().setWatershedLocations(v);
		return true;
	}
}
