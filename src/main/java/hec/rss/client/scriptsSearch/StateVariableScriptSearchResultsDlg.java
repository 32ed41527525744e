/*
 * Lists state variable script search hits in a read-only table and takes the user to a chosen hit
 * in the owning StateVariableDialog. fillForm loads one row per result in the column order State
 * Variable, Script, Line Number, Line Matched, and gotoLocation reads those same column indices
 * back, so the two must change together. The Goto button, the Enter key and a double click all
 * lead to gotoLocation, which selects the state variable, then its script tab, then the line. Goto
 * is enabled only while a row is selected, and every way of closing only hides the dialog.
 */
package hec.rss.client.scriptsSearch;

import hec.rss.client.StateVariableDialog;
import hec.rss.model.StateVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class StateVariableScriptSearchResultsDlg extends RmaJDialog {
	private RmaJTable _resultsTable;
	private JLabel _matchCountLabel;
	private ButtonCmdPanel _cmdPanel;
	private StateVariableDialog _svDialog;
	private JLabel _searchTextLabel;

	public StateVariableScriptSearchResultsDlg(StateVariableDialog svDialog, List<StateVariableScriptSearchResult> results, String searchText)
	{
		super(svDialog, false);
		// Kept so gotoLocation can move the owning dialog to a hit.
		_svDialog = svDialog;
		buildControls();
		addListeners();
		// fillForm writes to the table and labels, so it must follow buildControls.
		fillForm(results,searchText);
        pack();
        // Set after pack, so the window opens at 600x300 whatever the table's preferred size.
        setSize(600,300);
        setLocationRelativeTo(getParent());		
        Point location = getLocation();
        // After centering on the parent, the dialog is shifted 100 pixels right and down so it
        // sits offset from the parent's center rather than directly over it.
        location.x += 100;
        location.y += 100;
        setLocation(location);
	}
	protected void buildControls() {
        setTitle("Search Results");
        // The title-bar close is left to the windowClosing listener, which only hides the dialog,
        // just like the Close button.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout( new GridBagLayout() );

        _searchTextLabel = new JLabel();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 0.0;
        constraints.weighty      = 0.0;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.NONE;
        constraints.insets       = RmaInsets.INSETS5505;
        getContentPane().add( _searchTextLabel, constraints );
        
        String[] columnTitles = {"State Variable", "Script","Line Number","Line Matched",};
        _resultsTable = new RmaJTable(this, columnTitles) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only; the table is used only for selecting and navigating.
                return false;
            }
        };
        _resultsTable.removePopuMenuFillOptions();
        _resultsTable.removePopupMenuInsertAppendOnly();        
        _resultsTable.removePopupMenuSumOptions();        
        // Column 2 holds the line number as an Integer, which gotoLocation unboxes.
        _resultsTable.setIntegerCellEditor(2);
        // Single selection means gotoLocation acts on one row.
        _resultsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);        
        // Widths follow the columnTitles order.
        int [] columnWidths={150,70,90,275};
        _resultsTable.setColumnWidths(columnWidths);
        _resultsTable.setCellSelectionEnabled(false);
        _resultsTable.setRowSelectionAllowed(true);
        _resultsTable.setRowHeight(_resultsTable.getRowHeight()+5);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 1.0;
        constraints.weighty      = 1.0;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.BOTH;
        constraints.insets       = RmaInsets.INSETS5505;
        getContentPane().add( _resultsTable.getScrollPane(), constraints );

        JPanel bottomPanel = new JPanel(new GridBagLayout());
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 1.0;
        constraints.weighty      = 0.0;
        constraints.anchor       = GridBagConstraints.SOUTHWEST;
        constraints.fill         = GridBagConstraints.HORIZONTAL;
        constraints.insets       = RmaInsets.INSETS0000;
        getContentPane().add( bottomPanel, constraints );
     
        _matchCountLabel = new JLabel();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = 1;
        constraints.weightx      = 0.0;
        constraints.weighty      = 0.0;
        constraints.anchor       = GridBagConstraints.WEST;
        constraints.fill         = GridBagConstraints.NONE;
        constraints.insets       = RmaInsets.INSETS5555;
        bottomPanel.add( _matchCountLabel, constraints );
        
		// cmd panel: goto (the OK button) and close buttons
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CLOSE_BUTTON);
		// OK_BUTTON is the Goto id that the listener switch and tableRowSelected also use.
		JButton btn = _cmdPanel.getButton(ButtonCmdPanel.OK_BUTTON);
		btn.setText("Goto");
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = GridBagConstraints.RELATIVE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = RmaInsets.INSETS5555;
		bottomPanel.add(_cmdPanel, constraints);
		getRootPane().setDefaultButton(btn);
		
		// <enter> anywhere in the dialog clicks the Goto button
		InputMap im = getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke("ENTER"), "enterPressed");
		ActionMap am = getRootPane().getActionMap();
		am.put("enterPressed", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Clicks through the button's own action path, so Enter behaves the same as
				// pressing Goto.
				btn.doClick(0);
			}
		});
		
		// keep the table from handling <enter> itself
		InputMap tableInputmap = _resultsTable
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// JTable normally binds Enter to moving to the next row; mapping it to "none" keeps the
		// table from taking the key, so the window-wide binding above fires Goto.
		tableInputmap.put(KeyStroke.getKeyStroke("ENTER"), "none");
		// Sets the initial Goto state to disabled, since no row is selected yet.
		tableRowSelected();
	}
	private void addListeners() {
        _resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {	
			@Override
			public void valueChanged(ListSelectionEvent event) {
				tableRowSelected();
			}
		});        
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent event) {
				// The event id is the button flag, OK_BUTTON for Goto and CLOSE_BUTTON for Close, as
				// passed to the ButtonCmdPanel.
				switch (event.getID()) {
				case ButtonCmdPanel.OK_BUTTON: {
					gotoLocation();
					break;
				}
				case ButtonCmdPanel.CLOSE_BUTTON: {
					setVisible(false);
					break;
				}
				}
			}
		});
		_resultsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click navigates; a single click only selects the row, which enables
				// Goto through the selection listener.
				if (e.getClickCount() == 2) {
					gotoLocation();
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}
	private void tableRowSelected(){
        int row = _resultsTable.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, which disables Goto.
        boolean enabled = row >= 0;
        _cmdPanel.getButton(ButtonCmdPanel.OK_BUTTON).setEnabled (enabled);		
	}
	protected void gotoLocation()
	{
		int row = _resultsTable.getSelectedRow();		
		// Handles Enter or a double click when no row is selected.
		if (row == -1) {
			return;
		}
		// The casts here and below rely on fillForm's column order: 0 is the StateVariable, 1 the
		// script type, 2 the Integer line number.
		StateVariable sv = (StateVariable) _resultsTable.getValueAt(row, 0);
		_svDialog.setSelectedStateVariable(sv);
		StateVariableScriptType type = (StateVariableScriptType) _resultsTable.getValueAt(row, 1);
		
		// Each of the three script types opens its own tab.
		switch (type)
		{
			case Init:
			{
				_svDialog.selectInitTab();
				break;
			}
			case Main:
			{
				_svDialog.selectMainTab();
				break;
			}
			case Cleanup:
			{
				_svDialog.selectCleanupTab();
				break;
			}
		}
		int line = (int) _resultsTable.getValueAt(row, 2);
		line--;
		_svDialog.gotoLineNumber(line);
	}
	public void fillForm( List<StateVariableScriptSearchResult> results, String searchText)
	{
		// Old rows are cleared first, so calling fillForm again replaces the results rather than
		// appending to them.
		_resultsTable.deleteCells();
		for (int i = 0; i < results.size(); i++)
		{
			StateVariableScriptSearchResult result = results.get(i);
			// Values are added in column order, which gotoLocation depends on.
			Vector<Object> rowData = new Vector<Object>(4);
			rowData.add(result.getStateVariable());
			rowData.add(result.getScriptType());
			rowData.add(result.getLineNumber());
			rowData.add(result.getMatchedLine());
			_resultsTable.appendRow(rowData);
		}
        // The sorter is created after the rows are loaded, so clicking a column title sorts the
        // current rows.
        _resultsTable.setRowSorter(new TableRowSorter<TableModel>(_resultsTable.getModel()));
        // E.g. three results give "Found 3 matches"; an empty list gives "Found 0 matches".
        _matchCountLabel.setText("Found "+results.size()+" matches");
        _searchTextLabel.setText("Searched for \""+searchText+"\"");
	}
}
