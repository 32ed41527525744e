package hec.watershed.client;

import hec.clientapp.client.ClientApp;
import hec.model.DataList;
import hec.watershed.model.Condition;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The manager chooser of the watershed's modes (see hec.clientapp.client.ManagerChooser). A new
 * manager is made for one of the watershed's configurations, picked here when it has any.
 */
public class ManagerChooser extends hec.clientapp.client.ManagerChooser
{
	private static final long serialVersionUID = 1L;

	private final JComboBox<Object> _configurations = new JComboBox<>();

	public ManagerChooser(Component parent, boolean modal)
	{
		super(parent, modal);
		addConfigurations();
	}

	public ManagerChooser(Component parent, boolean modal, int mode, long options)
	{
		super(parent, modal, mode, options);
		addConfigurations();
	}

	private void addConfigurations()
	{
		DataList list = ClientApp.Workspace() == null ? null
				: ClientApp.Workspace().getDataListContainer().getDataList(Condition.class.getName());
		for (Object c : list == null ? new Object[0] : list.getObjects())
		{
			if (!((Condition) c).isStudyCondition())
			{
				_configurations.addItem(c);
			}
		}
		if (_configurations.getItemCount() == 0)
		{
			return;
		}
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(new JLabel("Configuration:"), BorderLayout.WEST);
		panel.add(_configurations, BorderLayout.CENTER);
		setAccessoryPanel(panel);
	}

	/** The configuration chosen, null when the watershed has none. */
	public Condition getConfiguration()
	{
		return (Condition) _configurations.getSelectedItem();
	}
}
