package hec.clientapp.client;

import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;

import java.awt.Component;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.Document;

import rma.util.RMAIO;

/**
 * Chooses a manager of one class of the open watershed: lists the managers of that class in a
 * model, and in the SAVE_AS and NEW modes takes the name (and description) of a new one, whose
 * file is put in the model's folder with the manager type's extension.
 */
public class ManagerChooser extends ObjectChooser
{
	private static final long serialVersionUID = 1L;

	protected String _model = "";
	protected String _className;
	protected String _typeName = "";
	protected String _extension = "";
	private String _nameFilter;

	public ManagerChooser(Component parent, boolean modal)
	{
		super(parent, modal);
	}

	public ManagerChooser(Component parent, boolean modal, int mode, long options)
	{
		super(parent, modal, mode, options);
	}

	/** The managers of className in the model, named typeName for the user. */
	public void setManagerType(String model, String className, String typeName)
	{
		setManagerType(model, className, typeName, "");
	}

	/** As setManagerType(model, className, typeName), new files taking the extension. */
	public void setManagerType(String model, String className, String typeName, String extension)
	{
		_model = model;
		_className = className;
		_typeName = typeName;
		_extension = extension == null ? "" : extension;
		setTitleLabel(typeName + "s");
		Vector<ManagerProxy> proxies = ClientApp.Workspace() == null ? new Vector<>()
				: ClientApp.Workspace().getManagerProxyList(model, className);
		Vector<ManagerProxy> sorted = new Vector<>(proxies);
		Comparator<String> byName = getStringComparator();
		sorted.sort((a, b) -> byName.compare(String.valueOf(a.getName()), String.valueOf(b.getName())));
		setObjectList(sorted);
		managerTypeSelectionChanged();
	}

	/** The class of the managers chosen among. */
	public String getManagerTypeSelectedPath()
	{
		return _className;
	}

	/** Called when the type of manager chosen among changed. */
	protected void managerTypeSelectionChanged()
	{
	}

	/** Names typed must match this regular expression. */
	public void setNameFilter(String regex)
	{
		_nameFilter = regex;
	}

	public void setNameDocument(Document doc)
	{
		_nameField.setDocument(doc);
	}

	protected Comparator<String> getStringComparator()
	{
		return String.CASE_INSENSITIVE_ORDER;
	}

	protected boolean namesEqual(String name1, String name2)
	{
		return getStringComparator().compare(name1, name2) == 0;
	}

	/** The folder, in the watershed, of new managers (of a study): the model's. */
	protected String getFolder(String study)
	{
		return _model;
	}

	@Override
	protected boolean validateForm()
	{
		if ((_mode == SAVE_AS || _mode == NEW))
		{
			String name = getSelectedName();
			if (_nameFilter != null && !name.matches(_nameFilter))
			{
				JOptionPane.showMessageDialog(this, "\"" + name + "\" is not a valid name.", _typeName, JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (_mode == NEW && findProxy(name) != null)
			{
				JOptionPane.showMessageDialog(this, _typeName + " " + name + " already exists.", _typeName, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return super.validateForm();
	}

	private ManagerProxy findProxy(String name)
	{
		for (int i = 0; i < _listModel.size(); i++)
		{
			ManagerProxy mp = (ManagerProxy) _listModel.get(i);
			if (mp.getName() != null && namesEqual(mp.getName(), name))
			{
				return mp;
			}
		}
		return null;
	}

	/**
	 * The chosen manager's identifier, or for a new name one for its file in the model's folder;
	 * null when canceled.
	 */
	public Identifier getIdentifier()
	{
		if (!ok())
		{
			return null;
		}
		if (_mode == SAVE_AS || _mode == NEW)
		{
			String name = getSelectedName();
			ManagerProxy existing = findProxy(name);
			if (existing != null && _mode == SAVE_AS)
			{
				return existing.getId();
			}
			String ext = _extension.isEmpty() || _extension.startsWith(".") ? _extension : "." + _extension;
			Identifier id = new Identifier(ClientApp.Workspace().getWorkspacePath() + "/" + getFolder("") + "/"
					+ RMAIO.userNameToFileName(name) + ext);
			id.setName(name);
			id.setDescription(getSelectedDescription());
			id.setClassName(_className);
			return id;
		}
		Object o = getSelectedObject();
		return o instanceof ManagerProxy ? ((ManagerProxy) o).getId() : null;
	}

	public Vector<Identifier> getIdentifierList()
	{
		Vector<Identifier> ids = new Vector<>();
		for (Object o : getSelectedObjects())
		{
			if (o instanceof ManagerProxy)
			{
				ids.add(((ManagerProxy) o).getId());
			}
		}
		return ids;
	}
}
