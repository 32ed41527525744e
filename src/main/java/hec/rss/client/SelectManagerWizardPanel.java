/*
 * Lets a wizard user pick one manager from those a client workspace lists for a given child
 * workspace and manager class. The constructor keeps the class name, child workspace and type
 * label, then builds a title, a read-only watershed field and a single-selection two-column table.
 * setWorkspace() refills the table and stores each Identifier itself in the first column;
 * getSelectedIdentifier() reads that object back from the selected row. isValidPanel() lets the
 * wizard move on only once a row is selected.
 */
package hec.rss.client;

import hec.clientapp.client.ClientWorkspace;
import hec.gui.WizardPanel;
import hec.io.Identifier;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

/**
 * Manager selection panel that lists the managers by their Identifier.
 */
public class SelectManagerWizardPanel extends WizardPanel
{
	public static final String PANEL_NAME = "SelectManager";

	private String _mgrClassname;

	private String _mgrType;

	private String _mgrChildWksp;

	private RmaJTextField _watershedNameTxt;

	private RmaJTable _managerTable;

	private JLabel _panelTitle;

	public SelectManagerWizardPanel(String managerClassname, String mgrChildWksp, String mgrType)
	{
		super(new GridBagLayout());
		// The fields are assigned before buildControls() because the table label is built from
		// _mgrType.
		_mgrClassname = managerClassname;
		_mgrType = mgrType;
		_mgrChildWksp = mgrChildWksp;
		buildControls();
	}

	protected void buildControls()
	{
		GridBagConstraints gbc;

		_panelTitle = new JLabel("Select Manager");
		Font font = _panelTitle.getFont();
		font = new Font(font.getName(), Font.BOLD, font.getSize());
		_panelTitle.setFont(font);
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		add(_panelTitle, gbc);

		JLabel label;
		label = new JLabel("Watershed:");
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		// RELATIVE keeps the label on the same row as the text field, which ends the row with
		// REMAINDER.
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(label, gbc);
		_watershedNameTxt = new RmaJTextField();
		_watershedNameTxt.setEditable(false);

		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_watershedNameTxt, gbc);

		label = new JLabel("Available " + _mgrType);
		// Together with setLabelFor below, the mnemonic moves focus to the table when the label's
		// key is used.
		label.setDisplayedMnemonic('A');
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(label, gbc);
		_managerTable = new RmaJTable(this, new String[]
			{"Name", "Description"})
		{
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension dim = super.getPreferredScrollableViewportSize();
				// Only the height is fixed, at 100 pixels. The width still comes from the table's
				// own preferred size.
				dim.height = 100;
				return dim;
			}
		};
		label.setLabelFor(_managerTable);
		// Single selection, so getSelectedIdentifier() sees at most one row.
		_managerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_managerTable.setEditable(false);
		_managerTable.setCellSelectionEnabled(false);
		_managerTable.setRowSelectionAllowed(true);
		gbc = new GridBagConstraints();
		// A weighty of 1 makes the table the only component that grows vertically when the panel
		// is resized.
		gbc.weighty = 1.0D;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_managerTable.getScrollPane(), gbc);
	}

	public void setWorkspace(ClientWorkspace wksp)
	{
		// The table is emptied first, so a null workspace leaves no rows, though the watershed
		// field keeps its earlier text.
		_managerTable.deleteCells();
		if (wksp != null)
		{
			_watershedNameTxt.setText(wksp.getTitleName());
			Vector mgrIds = wksp.getManagerIDList(_mgrChildWksp, _mgrClassname);
			for (int i = 0; i < mgrIds.size(); ++i)
			{
				Identifier id = (Identifier)mgrIds.get(i);
				Vector rowData = new Vector(2);
				// The Identifier object, not a string, goes in column 0 so that
				// getSelectedIdentifier() can cast it back.
				rowData.add(id);
				rowData.add(id.getDescription());
				_managerTable.appendRow(rowData);
			}
		}
	}

	public Identifier getSelectedIdentifier()
	{
		int managerRow = _managerTable.getSelectedRow();
		// getSelectedRow() returns -1 when nothing is selected, and that case maps to null here.
		if (managerRow != -1)
		{
			return (Identifier)_managerTable.getValueAt(managerRow, 0);
		}
		return null;
	}

	public String getPanelName()
	{
		return PANEL_NAME;
	}

	public boolean isValidPanel()
	{
		return (getSelectedIdentifier() != null);
	}


	/**
	 * Set the main title for this wizard panel.
	 */
	public void setPanelTitle(String title)
	{
		// Replaces the default "Select Manager" text set in buildControls().
		_panelTitle.setText(title);
	}


}
