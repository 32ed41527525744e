// Stand-in for the maker's mil.army.usace.hec.rmi.client.RmiFileDialog: picks a file (or folder) of the file server, here this machine.
package mil.army.usace.hec.rmi.client;

import hec.io.DSSIdentifier;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import rma.swing.RmaJDialog;

/**
 * A file chooser in a dialog, for opening or saving, files or folders, with filters given as
 * patterns ("*.dss") or file filters.
 */
public class RmiFileDialog extends RmaJDialog
{
	private final JFileChooser _chooser = new JFileChooser();
	private boolean _canceled = true;

	public RmiFileDialog(Window parent, boolean modal)
	{
		super(parent, modal);
		_chooser.addActionListener(e ->
		{
			_canceled = !JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) || _chooser.getSelectedFile() == null;
			setVisible(false);
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_chooser, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parent);
	}

	/** @param filters the patterns (e.g. "*.dss") or FileFilters of the files offered */
	public RmiFileDialog(Window parent, boolean modal, String directory, List filters)
	{
		this(parent, modal);
		if (directory != null)
		{
			_chooser.setCurrentDirectory(new File(directory));
		}
		setFilters(_chooser, filters);
	}

	/** Offers the filters (patterns or FileFilters) in the chooser. */
	static void setFilters(JFileChooser chooser, List filters)
	{
		if (filters == null)
		{
			return;
		}
		for (Object f : filters)
		{
			if (f instanceof FileFilter)
			{
				chooser.addChoosableFileFilter((FileFilter) f);
			}
			else if (f != null && !"*.*".equals(f.toString()) && !"*".equals(f.toString()))
			{
				String pattern = f.toString();
				java.nio.file.PathMatcher m = java.nio.file.FileSystems.getDefault().getPathMatcher("glob:" + pattern);
				chooser.addChoosableFileFilter(new FileFilter()
				{
					@Override
					public boolean accept(File file)
					{
						return file.isDirectory() || m.matches(file.toPath().getFileName());
					}

					@Override
					public String getDescription()
					{
						return pattern;
					}
				});
			}
		}
		if (chooser.getChoosableFileFilters().length > 1)
		{
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
		}
	}

	public void setOpenTitle()
	{
		_chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		setTitle("Open");
	}

	public void setSaveTitle()
	{
		_chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		setTitle("Save");
	}

	/** Picks a folder. */
	public void setOpenDirectory()
	{
		_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		setOpenTitle();
	}

	/** The name a saved file is offered. */
	public void setDefaultFilename(String name)
	{
		_chooser.setSelectedFile(new File(_chooser.getCurrentDirectory(), name));
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			_canceled = true;
		}
		super.setVisible(visible);
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/** The file picked, null when none was. */
	public DSSIdentifier getIdentifier()
	{
		File f = _canceled ? null : _chooser.getSelectedFile();
		if (f == null)
		{
			return null;
		}
		DSSIdentifier id = new DSSIdentifier(f.getAbsolutePath().replace('\\', '/'));
		id.setName(f.getName());
		return id;
	}
}
