// Stand-in for the maker's mil.army.usace.hec.rmi.client.PreferencesChooserDialog: picks (or names, to save) a settings file of a folder of the user's preferences.
package mil.army.usace.hec.rmi.client;

import hec.io.Identifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaJDialog;

/**
 * Lists the files of the sub directory of the user's preferences folder (PreferencesManager) that match the filters (and showIdentifier);
 * an OPEN dialog returns the one picked, a SAVE dialog the name typed, in that folder.
 */
public class PreferencesChooserDialog extends RmaJDialog
{
	public static final int OPEN = 0;
	public static final int SAVE = 1;

	protected boolean _showFileExtensions = true;
	private final int _dialogType;
	private RmiFileManager _fileManager;
	private String _subDirectory = "";
	private Vector _filters = new Vector();
	private boolean _canceled = true;
	private final DefaultListModel<Identifier> _model = new DefaultListModel<>();
	private final JList<Identifier> _list = new JList<>(_model);
	private final JTextField _nameField = new JTextField(25);

	public PreferencesChooserDialog(Frame parent, boolean modal, int dialogType)
	{
		super(parent, modal);
		_dialogType = dialogType;
		_list.addListSelectionListener(e ->
		{
			if (_list.getSelectedValue() != null)
			{
				_nameField.setText(_list.getSelectedValue().getName());
			}
		});
		JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			_canceled = getIdentifier() == null;
			if (!_canceled)
			{
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel south = new JPanel(new BorderLayout());
		_nameField.setEditable(dialogType == SAVE);
		south.add(_nameField, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(350, 300);
		setLocationRelativeTo(parent);
	}

	public void setFileManager(RmiFileManager fileManager)
	{
		_fileManager = fileManager;
	}

	/** The folder of the user's preferences folder the files are in. */
	public void setSubDirectory(String subDirectory)
	{
		_subDirectory = subDirectory == null ? "" : subDirectory;
	}

	/** The patterns (e.g. "*.plotType") of the files listed. */
	public void setFileFilters(Vector filters)
	{
		_filters = filters == null ? new Vector() : filters;
	}

	public void setShowFileExtensions(boolean show)
	{
		_showFileExtensions = show;
	}

	/** Whether the file is listed; all are here. */
	public boolean showIdentifier(Identifier id)
	{
		return true;
	}

	/** Sets the name the file is listed by; its file name here. */
	protected void fixIdentifierName(Identifier id)
	{
	}

	private String folder()
	{
		return mil.army.usace.hec.rmi.model.PreferencesManager.getDirectoryForLocation(mil.army.usace.hec.rmi.model.PreferencesManager.USER_LOCATION) + _subDirectory;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			_canceled = true;
			_model.clear();
			for (Object pattern : _filters.isEmpty() ? java.util.List.of("*") : _filters)
			{
				try
				{
					for (String name : _fileManager == null ? new String[0] : _fileManager.list(folder(), pattern.toString()))
					{
						Identifier id = new Identifier(new java.io.File(folder(), name).getPath());
						id.setName(name);
						if (showIdentifier(id))
						{
							fixIdentifierName(id);
							_model.addElement(id);
						}
					}
				}
				catch (RemoteException e)
				{
					System.out.println("PreferencesChooserDialog: can't list " + folder() + " " + e);
				}
			}
		}
		super.setVisible(visible);
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/** The file picked (OPEN) or named (SAVE); null when there is none. */
	public Identifier getIdentifier()
	{
		if (_dialogType == SAVE)
		{
			String name = _nameField.getText().trim();
			if (name.isEmpty())
			{
				return null;
			}
			Identifier id = new Identifier(folder() + "/" + name);
			id.setName(name);
			return id;
		}
		return _list.getSelectedValue();
	}
}
