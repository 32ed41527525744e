// Stand-in for the maker's mil.army.usace.hec.rmi.client.RmiFileChooserField: a file path field whose "..." button picks a file of the file server (this machine).
package mil.army.usace.hec.rmi.client;

import hec.gui.AbstractFileChooserField;
import hec.io.Identifier;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Picks files (or folders, setOpenDirectory) through an RmiFileDialog; filters may be patterns
 * ("*.wksp") or file filters.
 */
public class RmiFileChooserField extends AbstractFileChooserField
{
	private boolean _directories;
	private String _currentDirectoryPath;

	@Override
	public void setOpenDirectory()
	{
		super.setOpenDirectory();
		_directories = true;
	}

	/** Picks a file (the default). */
	public void setOpenFile()
	{
		_directories = false;
	}

	/** The folder the chooser opens in; a subclass may resolve it, e.g. against a model's folder. */
	public void setCurrentDirectoryPath(String path)
	{
		_currentDirectoryPath = path;
	}

	/** Also tells listeners of the rma.swing kind when a file is picked. */
	public void addFileSelectedListener(rma.swing.event.FileSelectedListener l)
	{
		addFileSelectedListener((hec.event.FileSelectedListener) e -> l.fileSelectedEvent(new rma.swing.event.FileSelectedEvent(this, getPath())));
	}

	/** Empties the field. */
	public void clearPerformed()
	{
		setText("");
		setModified(true);
	}

	@Override
	public boolean displayFileChooserDialog()
	{
		if (!isEditable() || !isEnabled())
		{
			return false;
		}
		String path = getPath();
		File start = path.isEmpty() ? (getDefaultPath() == null ? null : new File(getDefaultPath())) : new File(path);
		setCurrentDirectoryPath(start == null ? null : start.isDirectory() ? start.getPath() : start.getParent());
		RmiFileDialog dialog = new RmiFileDialog(SwingUtilities.windowForComponent(this), true, _currentDirectoryPath, getFilters());
		if (_directories)
		{
			dialog.setOpenDirectory();
		}
		else
		{
			dialog.setOpenTitle();
		}
		if (getChooserTitle() != null)
		{
			dialog.setTitle(getChooserTitle());
		}
		dialog.setVisible(true);
		Identifier id = dialog.isCanceled() ? null : dialog.getIdentifier();
		if (id == null)
		{
			return false;
		}
		setText(id.getPath());
		setModified(true);
		fireFileChosen();
		return true;
	}
}
