package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.client.IdentifierTableModel;
import hec.gui.NameDescriptionPanel;
import hec.io.Identifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import rma.swing.RmaInsets;

/**
 * Names a new manager of one type: the managers of that type already in the workspace are listed
 * above the name and description fields of the new one.
 */
public class ManagerChooserPanel extends JPanel
{
	private final int _mode;
	private final NameDescriptionPanel _namePanel;
	private final JTable _table = new JTable();
	private final JLabel _typeLabel = new JLabel();
	private Vector _identifiers = new Vector();
	private String _appType;
	private String _className;
	private String _extension;

	/**
	 * @param mode the chooser mode of the identifier table
	 * @param nameFlags the flags of the name and description fields
	 */
	public ManagerChooserPanel(int mode, long nameFlags)
	{
		super(new GridBagLayout());
		_mode = mode;
		_namePanel = new NameDescriptionPanel(nameFlags);
		GridBagConstraints gbc = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(4, 4, 4, 4), 0, 0);
		add(_typeLabel, gbc);
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(_table), gbc);
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_namePanel, gbc);
		_table.setEnabled(false);
	}

	/**
	 * Lists the workspace's managers of the given class; extension is the file extension of a new
	 * one.
	 */
	public void setManagerType(String appType, String className, String typeName, String extension)
	{
		_appType = appType;
		_className = className;
		_extension = extension;
		_typeLabel.setText("Existing " + typeName + "s:");
		Vector ids = ClientApp.Workspace().getManagerIDList(appType, className);
		_identifiers = ids == null ? new Vector() : ids;
		_table.setModel(new IdentifierTableModel(_identifiers, _mode));
	}

	/** The identifiers of the existing managers. */
	public Vector getTableIdentifierList()
	{
		return _identifiers;
	}

	/** The identifier of the new manager, named as entered. */
	public Identifier getIdentifier()
	{
		String name = _namePanel.getName();
		Identifier id = _className == null ? new Identifier()
				: ClientApp.Workspace().getManagerIdentifier(_appType, _className, name, _extension);
		id.setName(name);
		id.setDescription(_namePanel.getDescription());
		return id;
	}

	@Override
	public void setName(String name)
	{
		_namePanel.setName(name);
	}

	public void setDescription(String description)
	{
		_namePanel.setDescription(description);
	}
}
