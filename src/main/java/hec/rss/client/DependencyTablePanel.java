/*
 * Shows a DependencySet in two tables with separate models: the primary dependencies above and the
 * secondary ones below. fillPanel loads both models and the tree. The user then changes the lower
 * table by dragging statements from the tree, editing cells or deleting rows. savePanel builds a
 * new set from both models' current rows. Dropped text goes through addStatement, which asks the
 * shared finder for the dependencies the statement names. Cell editors are built anew on each edit
 * from the models' combo choices.
 */
package hec.rss.client;

import hec.rss.model.RssSystem;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.DependencyException;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.dnd.DropTarget;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import rma.swing.RmaInsets;

/**
 * The dependencies of a script: above, those the script's code was found to have; below, the
 * ones added to it by hand, which a statement dragged from the tree of script functions on the
 * left adds to.
 */
public class DependencyTablePanel extends JPanel
{
	private static final Logger LOGGER = Logger.getLogger(DependencyTablePanel.class.getName());

	private final DependencyFinder _finder;
	private final DependencyTableModel _codeModel;
	private final DependencyTableModel _userModel;
	private final JTree _tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));

	public DependencyTablePanel(RssSystem system, DependencyFinder finder)
	{
		super(new BorderLayout());
		_finder = finder;
		_codeModel = new DependencyTableModel(system);
		_userModel = new DependencyTableModel(system, true);

		JTable codeTable = createTable(_codeModel);
		JTable userTable = createTable(_userModel);
		// Only the lower table takes drops. Each dropped statement is passed to addStatement, and
		// its result is returned as the acceptance answer.
		new DropTarget(userTable, new DependencyTablePanelDropListener()
		{
			@Override
			public boolean isAcceptable(String statement)
			{
				return addStatement(statement);
			}
		});

		JButton deleteBtn = new JButton("Delete Row");
		deleteBtn.addActionListener(e ->
		{
			// The selected row is a view index. Because the row sorter is on, it is converted to a
			// model index before deleting; otherwise a sorted table would lose the wrong
			// dependency.
			int row = userTable.getSelectedRow();
			if (row >= 0)
				_userModel.deleteRow(userTable.convertRowIndexToModel(row));
		});

		JPanel tables = new JPanel(new GridBagLayout());
		// RELATIVE gridy stacks each added component below the previous one. The weighty and fill
		// switches below give spare height only to the two tables, while the labels and button
		// keep their preferred height.
		GridBagConstraints c = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		tables.add(new JLabel("Dependencies found in the script"), c);
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		tables.add(new JScrollPane(codeTable), c);
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		tables.add(new JLabel("Additional dependencies (drag a statement here from the tree)"), c);
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		tables.add(new JScrollPane(userTable), c);
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		tables.add(deleteBtn, c);

		_tree.setRootVisible(false);
		_tree.setDragEnabled(true);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_tree), tables), BorderLayout.CENTER);
	}

	private static JTable createTable(DependencyTableModel model)
	{
		JTable table = new JTable(model)
		{
			@Override
			public TableCellEditor getCellEditor(int row, int column)
			{
				// The name column gets the choices for its own row, and other columns one list per
				// column. With no choices the default editor is used, and only the name combo
				// accepts typed text.
				String name = getColumnName(column);
				List<String> choices = DependencyTableModel.NAME.equals(name)
						? model.getComboOptions(convertRowIndexToModel(row), name) : model.getComboOptions(name);
				if (choices.isEmpty())
					return super.getCellEditor(row, column);
				JComboBox<String> combo = new JComboBox<>(choices.toArray(new String[0]));
				combo.setEditable(DependencyTableModel.NAME.equals(name));
				return new DefaultCellEditor(combo);
			}
		};
		table.setAutoCreateRowSorter(true);
		return table;
	}

	/**
	 * Adds the dependencies the finder reads from the statement to the additional ones.
	 *
	 * @return false when the statement names no dependency
	 */
	boolean addStatement(String statement)
	{
		try
		{
			// An empty result returns false before the model is touched, so nothing is added.
			Collection<Dependency> found = _finder.findDependencies(statement);
			if (found.isEmpty())
				return false;
			_userModel.addDependencies(found);
			// The found dependencies are also registered as combo choices of the lower table.
			_userModel.addChoices(found);
			return true;
		}
		catch (DependencyException ex)
		{
			// A statement the finder cannot parse is logged at INFO and treated like one that
			// names no dependency.
			LOGGER.log(Level.INFO, "No dependency in " + statement, ex);
			return false;
		}
	}

	/**
	 * Shows the set's dependencies; the tree offers the script functions that can be dragged in.
	 */
	public void fillPanel(DependencySet set, TreeModel availableScriptDependencyTree)
	{
		// A null tree model keeps the tree shown before.
		if (availableScriptDependencyTree != null)
			_tree.setModel(availableScriptDependencyTree);
		// A null set passes null to both models and adds no choices.
		_codeModel.setDependencies(set == null ? null : set.getDependencies());
		_userModel.setDependencies(set == null ? null : set.getSecondaryDependencies());
		if (set != null)
		{
			_codeModel.addChoices(set.getDependencies());
			// The lower table is also offered the choices of the dependencies found in the code,
			// while the upper table gets only its own.
			_userModel.addChoices(set.getDependencies());
			_userModel.addChoices(set.getSecondaryDependencies());
		}
		// Cleared after loading so that filling the tables does not count as a user change.
		_codeModel.setModified(false);
		_userModel.setModified(false);
	}

	public DependencySet savePanel()
	{
		// Builds a new set from the rows now in both tables, including rows added by drops and
		// minus deleted ones.
		return new DependencySet(_codeModel.getDependencies(), _userModel.getDependencies());
	}
}
