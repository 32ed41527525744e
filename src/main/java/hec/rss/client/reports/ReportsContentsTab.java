package hec.rss.client.reports;

import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.lang.Modifiable;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;

/**
 * This class contains a JTable which holds the report blocks for a specific report. It also has a statistics table to
 * choose which statistics will be included in the report block's column summary (if the report's block count is more
 * than 1).
 * 
 */
public class ReportsContentsTab extends CutCopyPastePanel
{

	/** Table which holds the report blocks for the selected report */
	RmaJTable _blocksTable;

	/** Checkbox to enable the statistics table used for the report's column summary */
	private RmaJCheckBox _showStatsCheck;

	/** Table used to pick values to display for the column summary of a report */
	RmaJTable _statsTable;

	/** Delete button on the panel */
	private JButton _deleteButton;

	/** Move up button on the panel */
	private JButton _moveUpButton;

	/** Move down button on the panel */
	private JButton _moveDownButton;

	/** Table model that supports the _blocksTable */
	private ReportBlocksTableModel _blockTableModel;

	/** Table model that supports the _statsTable */
	private StatsTableModel _statsTableModel;

	/** Current report being edited on this panel */
	private UserReport _selectedReport;
	/**
	 * Action methods are bound to their controls by name in buildControls, so renaming
	 * addReportBlockAction or its siblings means changing the matching string there as well.
	 */
	private ReflectMultiListener _listener;

	/** Editor used for configuring the report blocks on this tab. */
	private ReportBlockColumnEditor _blockEditor;

	/** User chosen simulation run. This needs to be set thru the setRun(...) method */
	private RssRun _run;

	/** User chosen network in the Simulation. This needs to be set thru the setNetwork(...) method */
	private RssSystem _network;

	public ReportsContentsTab()
	{
		buildControls();
	}

	protected void buildControls()
	{
		JPanel blocksPanel;
		setLayout(new GridBagLayout());
		_listener = new ReflectMultiListener();

		blocksPanel = new JPanel(new GridBagLayout());
		blocksPanel.setBorder(BorderFactory.createTitledBorder("Report Blocks"));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0d;
		constraints.weighty = 1.0d;
		constraints.insets = RmaInsets.insets(5, 5, 0, 5);
		add(blocksPanel, constraints);

		// The viewport is sized to five rows; with the 20 pixel row height set below, that is 100
		// pixels.
		_blocksTable = new RmaJTable(this)
		{
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension ret = super.getPreferredScrollableViewportSize();
				ret.height = this.getRowHeight() * 5;
				return ret;
			}
		};

		_blockTableModel = new ReportBlocksTableModel(this);
		_blocksTable.setModel(_blockTableModel);
		// Column indices follow ReportBlocksTableModel: 3 is the Stats Only check box and 4 is the
		// Edit button column.
		_blocksTable.setCheckBoxCellEditor(3);
		_blocksTable.setRowHeight(20);
		_blocksTable.setHorizontalAlignment(SwingConstants.CENTER, 0);
		_blocksTable.setHorizontalAlignment(SwingConstants.CENTER, 4);
		_blocksTable.setAddRemoveEnabled(false);
		JButton editButton = _blocksTable.setButtonCellEditor(4);

		_blocksTable.setColumnWidths(new int[] { 35, 74, 210, 80, 75 });

		// The same constraints object is reused throughout, so every field changed for the
		// previous component must be reset before the next add.
		constraints.gridwidth = 1;
		JScrollPane pane = _blocksTable.getScrollPane();
		blocksPanel.add(pane, constraints);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.0d;
		constraints.weightx = 1.0d;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		blocksPanel.add(buttonPanel, constraints);

		JButton addButton = new JButton("Add");
		addButton.setMnemonic('A');
		// The button panel has its own grid, so the coordinates start again at 0,0.
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		buttonPanel.add(addButton, constraints);

		_deleteButton = new JButton("Delete");
		_deleteButton.setMnemonic('D');
		_deleteButton.setEnabled(false);
		constraints.gridx = 1;
		buttonPanel.add(_deleteButton, constraints);

		_moveUpButton = new JButton("Move Up");
		_moveUpButton.setMnemonic('U');
		_moveUpButton.setEnabled(false);
		constraints.gridx = 2;
		buttonPanel.add(_moveUpButton, constraints);

		_moveDownButton = new JButton("Move Down");
		_moveDownButton.setMnemonic('M');
		_moveDownButton.setEnabled(false);
		constraints.gridx = 3;
		buttonPanel.add(_moveDownButton, constraints);

		_showStatsCheck = new RmaJCheckBox("Show Report Summary Statistics");
		_showStatsCheck.setMnemonic('S');
		_showStatsCheck.setEnabled(false);
		_showStatsCheck.setModifiable(false);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(_showStatsCheck, constraints);

		_statsTable = new RmaJTable(this)
		{
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension ret = super.getPreferredScrollableViewportSize();
				// Shifting left by 2 gives four rows, e.g. a 16 pixel row height yields 64 pixels.
				ret.height = this.getRowHeight() << 2;
				ret.width = 300;
				return ret;
			}
		};

		_statsTableModel = new StatsTableModel(this);
		_statsTable.setModel(_statsTableModel);
		_statsTable.setHorizontalAlignment(SwingConstants.CENTER, 0);

		_statsTable.setCheckBoxCellEditor(1);
		_statsTable.setCheckBoxCellEditor(2);
		_statsTable.setCheckBoxCellEditor(3);
		_statsTable.setCheckBoxCellEditor(4);
		_statsTable.setCheckBoxCellEditor(5);
		_statsTable.setColumnWidths(new int[] { 70, 45, 45, 45, 45, 45 });

		constraints.gridx = 1;
		constraints.weightx = .5d;
		constraints.weighty = .5d;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.INSETS5555;
		pane = _statsTable.getScrollPane();
		add(pane, constraints);

		addButton.addActionListener(_listener.add(this, addButton, "addReportBlockAction"));
		_deleteButton.addActionListener(_listener.add(this, _deleteButton, "deleteReportBlockAction"));
		_moveUpButton.addActionListener(_listener.add(this, _moveUpButton, "moveReportBlockUpAction"));
		_moveDownButton.addActionListener(_listener.add(this, _moveDownButton, "moveReportBlockDownAction"));
		editButton.addActionListener(_listener.add(this, editButton, "editReportBlockAction"));
		_showStatsCheck.addActionListener(_listener.add(this, _showStatsCheck, "showReportSummaryStatsAction"));

		// Adjusting events are skipped so button states update once, after a drag selection
		// settles.
		_blocksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent evt)
			{
				if (evt.getValueIsAdjusting()) 
					return;
				blockTableRowSelectedAction();
			}
		});

	}

	/**
	 * Gets the user selected report block and uses the ReportBlockColumnEditor to get user modifications and saves it
	 * in the actual table.
	 */
	public void editReportBlockAction()
	{
		int row;
		// The Edit button is a cell editor, so the row being edited is the row whose button was
		// pressed; nothing happens when no edit is in progress.
		if ((row = _blocksTable.getEditingRow()) < 0) return;
		// The editor is created once and reused; the enclosing window must be a UserReportEditor
		// that also implements Modifiable, or the casts fail.
		if (_blockEditor == null) {
			_blockEditor = new ReportBlockColumnEditor((UserReportEditor)SwingUtilities.windowForComponent(this));
			_blockEditor.setParentModifiable((Modifiable) SwingUtilities.windowForComponent(this));
		}
		UserReportBlock block = _blockTableModel.getReportBlockAt(row);

		String label = ((String) _blocksTable.getValueAt(row, 0));
		_blockEditor.fillForm(block, label);
		_blockEditor.setNetwork(_network, _run);
		_blockEditor.setVisible(true);
		// A canceled edit leaves the block in the table unchanged.
		if (_blockEditor.isCanceled()) return;

		block = _blockEditor.saveFormAction();
		_blockTableModel.setReportBlockAt(row, block);

		blockTableRowSelectedAction();
	}

	/**
	 * Method is called when a table row is selected on the blocks table. The purpose of this method is to determine if
	 * buttons should be enabled/disabled.
	 */
	public void blockTableRowSelectedAction()
	{
		int row = _blocksTable.getSelectedRow();
		int numBlocks = _blocksTable.getRowCount();
		boolean isRowSelected = row != -1;

		if (row == -1) {
			_deleteButton.setEnabled(false);
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(false);
			return;
		}
		_deleteButton.setEnabled(isRowSelected);

		_moveUpButton.setEnabled(isRowSelected && numBlocks > 1);
		_moveDownButton.setEnabled(isRowSelected && numBlocks > 1);

		// Move Up is never enabled on the first row and Move Down never on the last; a single
		// block has both disabled.
		if (row == 0) _moveUpButton.setEnabled(false);
		else if (row == numBlocks - 1) _moveDownButton.setEnabled(false);

	}

	/**
	 * Enable/disable the column summary statistics table based on if user selected or de-selected the _showStatsCheck
	 * check box.
	 */
	public void showReportSummaryStatsAction()
	{
		_statsTable.setEnabled(_showStatsCheck.isSelected());
		_statsTable.repaint();
	}

	/**
	 * Enables/refreshes the statistics summary panel.
	 */
	protected void fillSummaryPanel()
	{
		int numBlocks = _blocksTable.getRowCount();
		System.out.println("fillSummaryPanel:numBlocks=" + numBlocks);
		// Fewer than two blocks turns off the summary controls but leaves the check box selection
		// as it was.
		if (numBlocks < 2) {
			_showStatsCheck.setEnabled(false);
			_statsTable.setEnabled(false);
			return;
		}
		_showStatsCheck.setEnabled(true);
		UserReportBlock block;
		int blocksCol = 0;

		// One stats row is kept per column of the widest block, e.g. blocks with 3 and 5 columns
		// give 5 stats rows.
		for (int i = 0; i < numBlocks; i++) {
			block = _blockTableModel.getReportBlockAt(i);
			blocksCol = Math.max(block.getColumns().size(), blocksCol);
		}
		int statsCol = _statsTableModel._data.size();
		if (blocksCol < statsCol) {
			// Rows are trimmed from the end, so existing choices for the remaining columns are
			// kept and indices stay valid while removing.
			for (int i = statsCol - 1; i >= blocksCol; i--)
				_statsTableModel._data.remove(i);
			_statsTableModel.fireTableDataChanged();
			return;
		}
		else if (blocksCol > statsCol) {
			for (int i = statsCol; i < blocksCol; i++)
				_statsTableModel._data.add(new UserReportColumnStats());
			_statsTableModel.fireTableDataChanged();
		}

	}

	/**
	 * Adds a new report block to the end of the _blocksTable.
	 */
	public void addReportBlockAction()
	{
		UserReportBlock block = new UserReportBlock();
		_blockTableModel.addBlock(block);
		fillSummaryPanel();
	}

	/**
	 * Deletes the user selected report block(s) from the blocks table.
	 */
	public void deleteReportBlockAction()
	{
		int selection[];
		selection = _blocksTable.getSelectedRows();
		if (selection.length == 0) return;
		// Column 0 holds the 1-based row number, so the dialog lists block numbers.
		StringBuffer buf = new StringBuffer("<html>Confirm deletion of the following Report Blocks:<br>");
		for (int i = 0; i < selection.length; i++) {
			buf.append("<b>");
			buf.append(_blocksTable.getValueAt(selection[i], 0));
			buf.append("</b><br>");
		}
		buf.append("Ok to delete Blocks?");

		int result = JOptionPane.showConfirmDialog(this, buf.toString(), "Confirm Deletion", JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION) return;

		_blocksTable.deleteRow();
		fillSummaryPanel();
	}

	/**
	 * Moves the selected report blocks up one in the blocks table.
	 */
	public void moveReportBlockUpAction()
	{
		int selection[];
		selection = _blocksTable.getSelectedRows();
		// The move is refused as a whole when the topmost selected row is already first; rows are
		// handled top down so each moves into the slot just freed above it, e.g. rows 2 and 3
		// become 1 and 2.
		if ((selection.length == 0) || (selection[0] == 0)) return;
		int curRow;
		for (int i = 0; i < selection.length; i++) {
			curRow = selection[i];
			swapTableRow(curRow, curRow - 1);
			selection[i] = selection[i] - 1;
		}

		_blocksTable.clearSelection();
		for (int i = 0; i < selection.length; i++)
			_blocksTable.updateSelection(selection[i], 0, true, true);

		_blockTableModel.fireTableDataChanged();
		setModified(true);
	}

	/**
	 * Moves the selected report blocks down one in the block table.
	 */
	public void moveReportBlockDownAction()
	{
		int selectedRows[];
		selectedRows = _blocksTable.getSelectedRows();
		if ((selectedRows.length == 0) || (selectedRows[selectedRows.length - 1] == _blocksTable.getRowCount() - 1)) return;

		int swapping;
		// Rows are handled bottom up so a lower row is moved before the row above it takes its
		// place.
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			swapping = selectedRows[i];
			swapTableRow(swapping, swapping + 1);
			selectedRows[i] = selectedRows[i] + 1;
		}
		_blockTableModel.fireTableDataChanged();
		// Reselection is queued to run after fireTableDataChanged has been handled, so the moved
		// rows end up selected at their new indices.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				ListSelectionModel listModel = _blocksTable.getSelectionModel();
				_blocksTable.getColumnModel().getSelectionModel();
				listModel.clearSelection();
				listModel.setLeadSelectionIndex(selectedRows[0]);
				for (int i = 1; i < selectedRows.length; i++)
					listModel.addSelectionInterval(selectedRows[i], selectedRows[i]);
				_blocksTable.repaint();

			}
		});
		setModified(true);
	}

	/**
	 * Move a table row up or down in the _blocksTable;
	 */
	protected void swapTableRow(int start, int dest)
	{
		// The model list is edited directly with no table event; callers fire the change
		// afterwards. For adjacent rows remove then insert acts as a swap, e.g. [A,B,C] with start
		// 2 and dest 1 gives [A,C,B].
		List data = _blockTableModel._blockList;
		Object temp = data.remove(start);
		data.add(dest, temp);
	}

	/**
	 * Fill UI forms with the passed in report
	 */
	public void fillPanel(UserReport report)
	{
		_selectedReport = report;
		// A null report leaves the tables showing their previous contents; savePanel then clears
		// the blocks table.
		if (_selectedReport == null) return;

		// The model copies the list entries but shares the block objects, so cell edits change the
		// report's blocks directly while order, additions and deletions only reach the report in
		// savePanel.
		_blockTableModel.setData(report.getBlockList());

		UserReportColumnSummary summary = _selectedReport.getColumnSummary();
		_statsTableModel.setData(summary.getStats());

		_showStatsCheck.setSelected(summary.isShowColumnSummary());
		showReportSummaryStatsAction();
		fillSummaryPanel();
		// While the table is not editable, StatsTableModel.isCellEditable rejects every cell.
		_statsTable.setEditable(true);
		_statsTable.setColumnBackground(0, UIManager.getColor("TextField.inactiveBackground"));

	}

	/**
	 * Sets the _run field
	 */
	public void setRun(RssRun run)
	{
		_run = run;
	}

	/**
	 * Sets the _network field
	 */
	public void setNetwork(RssSystem network)
	{
		_network = network;
	}

	/**
	 * Save UI forms to the _selectedReport
	 */
	@Override
	public boolean savePanel()
	{
		// With no report selected there is nothing to save into; the blocks table is emptied and
		// the save counts as successful.
		if (_selectedReport == null) {
			_blockTableModel.clearAll();
			return true;
		}
		// getData returns the model's internal list itself.
		List blocks = _blockTableModel.getData();
		_selectedReport.setBlockList(blocks);

		_blocksTable.commitEdit(true);
		_statsTable.commitEdit(true);

		UserReportColumnSummary summary = _selectedReport.getColumnSummary();
		summary.setShowColumnSummary(_showStatsCheck.isSelected());
		summary.setStats(_statsTableModel._data);
		return true;
	}

	/**
	 * Copy report blocks contained in the _blocksTable
	 */
	@Override
	public void copy()
	{

		Window w = SwingUtilities.windowForComponent(this);
		Component comp = w.getFocusOwner();
		if (comp == null) return;

		// Only the blocks table is handled here: the selected blocks are cloned first and then
		// appended, so appending cannot shift the selected indices while they are read.
		if (comp == _blocksTable) {
			int selection[] = _blocksTable.getSelectedRows();
			List copied = new ArrayList(selection.length);
			for (int i = 0; i < selection.length; i++)
				copied.add(_blockTableModel.getReportBlockAt(selection[i]).clone());
			for (int i = 0; i < copied.size(); i++)
				_blockTableModel.addBlock((UserReportBlock) copied.get(i));
		}
		else {
			super.copy();
		}
	}

}
