package hec.clientapp.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A file chooser's list of shortcuts to folders (and files, when allowed), kept in the user's
 * preferences under the accessory's name. Picking a shortcut goes to it in the chooser.
 */
public class ShortcutsAccessory extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JFileChooser _chooser;
	private final Preferences _prefs;
	private final DefaultListModel<File> _model = new DefaultListModel<>();
	private final JList<File> _list = new JList<>(_model);
	private boolean _fileShortcutAllowed = true;

	public ShortcutsAccessory(JFileChooser chooser, String name)
	{
		super(new BorderLayout());
		_chooser = chooser;
		_prefs = Preferences.userNodeForPackage(ShortcutsAccessory.class).node("shortcuts").node(name);
		for (int i = 0; _prefs.get("Shortcut" + i, null) != null; i++)
		{
			_model.addElement(new File(_prefs.get("Shortcut" + i, null)));
		}
		setBorder(BorderFactory.createTitledBorder("Shortcuts"));
		setPreferredSize(new Dimension(180, 200));
		_list.addListSelectionListener(e ->
		{
			File f = _list.getSelectedValue();
			if (!e.getValueIsAdjusting() && f != null)
			{
				if (f.isDirectory())
				{
					_chooser.setCurrentDirectory(f);
				}
				else
				{
					_chooser.setSelectedFile(f);
				}
			}
		});
		JButton add = new JButton("Add");
		add.addActionListener(e -> add());
		JButton remove = new JButton("Remove");
		remove.addActionListener(e ->
		{
			if (_list.getSelectedIndex() >= 0)
			{
				_model.remove(_list.getSelectedIndex());
				store();
			}
		});
		JPanel buttons = new JPanel(new GridLayout(1, 2));
		buttons.add(add);
		buttons.add(remove);
		add(new JScrollPane(_list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Whether a file (not only a folder) can be made a shortcut. */
	public void setFileShortcutAllowed(boolean allowed)
	{
		_fileShortcutAllowed = allowed;
	}

	/** Adds the chooser's selection (its folder, when files are not allowed) as a shortcut. */
	private void add()
	{
		File f = _chooser.getSelectedFile();
		if (f == null || (!_fileShortcutAllowed && !f.isDirectory()))
		{
			f = _chooser.getCurrentDirectory();
		}
		if (f != null && !_model.contains(f))
		{
			_model.addElement(f);
			store();
		}
	}

	private void store()
	{
		try
		{
			_prefs.clear();
		}
		catch (java.util.prefs.BackingStoreException e)
		{
			// the entries are written again below
		}
		for (int i = 0; i < _model.size(); i++)
		{
			_prefs.put("Shortcut" + i, _model.get(i).getPath());
		}
	}
}
