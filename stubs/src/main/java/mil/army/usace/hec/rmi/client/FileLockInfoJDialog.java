// Stand-in for the maker's mil.army.usace.hec.rmi.client.FileLockInfoJDialog: who holds a file locked, and a way to release their locks.
package mil.army.usace.hec.rmi.client;

import hec.io.FileLock;
import hec.io.Identifier;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaJDialog;

/**
 * Lists the locks held on a file; Unlock releases them (for a user who left a lock behind).
 */
public class FileLockInfoJDialog extends RmaJDialog
{
	private RmiFileManager _fileManager;
	private String _userId;
	private Identifier _id;
	private Vector _lockers = new Vector();
	private boolean _unlocked;
	private final JLabel _fileLabel = new JLabel(" ");
	private final DefaultListModel<Object> _model = new DefaultListModel<>();

	public FileLockInfoJDialog(Frame parent)
	{
		super(parent, "File Locks", true);
		buildControls();
	}

	public FileLockInfoJDialog(Dialog parent)
	{
		super(parent, "File Locks", true);
		buildControls();
	}

	private void buildControls()
	{
		JButton unlock = new JButton("Unlock");
		unlock.addActionListener(e -> unlock());
		JButton close = new JButton("Close");
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(unlock);
		buttons.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_fileLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList<>(_model)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void setFileManager(RmiFileManager fileManager)
	{
		_fileManager = fileManager;
	}

	public void setUserId(String userId)
	{
		_userId = userId;
	}

	/** Shows the file's lockers (FileLock). */
	public void fillForm(Identifier id, Vector lockers)
	{
		_id = id;
		_lockers = lockers == null ? new Vector() : lockers;
		_unlocked = false;
		_fileLabel.setText(id == null ? " " : id.getPath());
		_model.clear();
		for (Object o : _lockers)
		{
			_model.addElement(o instanceof FileLock ? "Locked by " + ((FileLock) o).getUser() : o);
		}
	}

	private void unlock()
	{
		if (_fileManager == null || _id == null)
		{
			return;
		}
		try
		{
			for (Object o : _lockers)
			{
				if (o instanceof FileLock)
				{
					_unlocked |= _fileManager.unlockFile(_id, (FileLock) o);
				}
			}
			fillForm(_id, _fileManager.getLockers(_id));
		}
		catch (RemoteException e)
		{
			_fileLabel.setText("Unlock failed: " + e.getMessage());
		}
	}

	/** True when locks were released here. */
	public boolean wasUnlocked()
	{
		return _unlocked;
	}
}
