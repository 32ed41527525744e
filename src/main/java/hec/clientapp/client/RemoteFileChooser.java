/*
 * Lets the user pick one file from a folder on the server. The caller sets the folder, name
 * pattern, workspace and file manager, calls fillDialog to list matching names through the remote
 * file manager, and shows the dialog. It then reads ok and getIdentifier. folder() joins the path
 * with the workspace path and is used both for listing and for building the returned identifier.
 */
package hec.clientapp.client;

import hec.io.Identifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.nio.file.Paths;
import java.rmi.RemoteException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaJDialog;

/**
 * Chooses a file of a folder of the server: the files of the folder (path) whose names match the
 * file pattern (e.g. "*.out") are listed.
 */
public class RemoteFileChooser extends RmaJDialog
{
	private static final long serialVersionUID = 1L;

	private String _path;
	/**
	 * Defaults to "*"; setFile turns null or empty back into it.
	 */
	private String _file = "*";
	private RmiFileManager _fileManager;
	private ClientWorkspace _workspace;
	private boolean _ok;
	private final JLabel _pathLabel = new JLabel(" ");
	private final DefaultListModel<String> _model = new DefaultListModel<>();
	private final JList<String> _list = new JList<>(_model);

	public RemoteFileChooser(Frame parent, boolean modal)
	{
		super(parent, modal);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			// Pressing OK with no row selected leaves the dialog open; Cancel or closing the
			// window leaves _ok false.
			_ok = _list.getSelectedValue() != null;
			if (_ok)
			{
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_pathLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 300);
		setLocationRelativeTo(parent);
	}

	/** The folder the files are in (relative to the workspace, or absolute). */
	public void setPath(String path)
	{
		_path = path;
	}

	/** The pattern of the names of the files listed. */
	public void setFile(String file)
	{
		_file = file == null || file.isEmpty() ? "*" : file;
	}

	public void setWorkspace(ClientWorkspace workspace)
	{
		_workspace = workspace;
	}

	public void setFileManager(RmiFileManager fileManager)
	{
		_fileManager = fileManager;
	}

	/**
	 * With no path, the workspace folder itself is used, or "" without a workspace. An absolute
	 * path is used as is, and a relative one is joined under the workspace, e.g. workspace /ws and
	 * path runs give /ws/runs.
	 */
	private String folder()
	{
		if (_path == null)
		{
			return _workspace == null ? "" : _workspace.getWorkspacePath();
		}
		return _workspace == null || Paths.get(_path).isAbsolute() ? _path : _workspace.getWorkspacePath() + "/" + _path;
	}

	/** Lists the files of the folder that match the pattern. */
	public void fillDialog()
	{
		// Clears the previous choice and list, so ok() is false until OK is pressed again. Without
		// a file manager, the list stays empty but the folder label is still shown.
		_ok = false;
		_model.clear();
		String folder = folder();
		_pathLabel.setText(folder);
		if (_fileManager == null)
		{
			return;
		}
		try
		{
			for (String path : _fileManager.list(folder, _file))
			{
				_model.addElement(path);
			}
		}
		catch (RemoteException e)
		{
			// A failed listing leaves the list empty and is only printed.
			System.out.println("RemoteFileChooser: can't list " + folder + " " + e);
		}
	}

	public boolean ok()
	{
		return _ok;
	}

	/** The file chosen. */
	public Identifier getIdentifier()
	{
		String name = _list.getSelectedValue();
		// Null when the dialog was cancelled or nothing is selected.
		if (!_ok || name == null)
		{
			return null;
		}
		// A listed name may be absolute or relative to the folder. A relative name like a.out
		// becomes folder/a.out, and the identifier's name is the last path element.
		Identifier id = new Identifier(Paths.get(name).isAbsolute() ? name : folder() + "/" + name);
		id.setName(Paths.get(name).getFileName().toString());
		return id;
	}
}
