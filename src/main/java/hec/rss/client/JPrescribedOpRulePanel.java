/*
 * Swing editor for a prescribed release rule: a name and description sub-panel above an editable
 * table of PrescribedOpItem rows, with Append, Insert and Delete row buttons. setRuleRef saves any
 * pending edits and then fillPanel loads the rule's name, description, operator choices and item
 * list into a PrescribedTableModel. savePanel validates the rows and writes the name, description
 * and item copies back into the rule. The model reads _currentRuleRef for unit conversion and
 * calls back checkEndDateTime and shouldShowMessage, so warning dialogs depend on this panel's
 * window and clearing state.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.rss.model.OpRuleRef;
import hec.rss.model.PrescribedOpItem;
import hec.rss.model.PrescribedOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class JPrescribedOpRulePanel extends DefaultJPanel
	implements FocusListener, ItemListener {
	/**
	 * Package-visible because PrescribedTableModel reads the rule through it to find the system
	 * unit system; null until setRuleRef receives a non-null reference.
	 */
	OpRuleRef _currentRuleRef=null;
	private DefaultJPanel _parent = null;

	private RmaJTextField _jRuleTxt;
	private RmaJDescriptionField _jRuleDescTxt;
	private JLabel _jRuleLabel;
	private JPanel _jNameDescPanel;
	private RmaJTable _jRuleTable ;
	private JButton _jAddRowBtn;
	private JButton _jDeleteRowBtn;
	private PrescribedTableModel _jRuleTableModel;
	/**
	 * Name the rule had when last filled or saved; focusLost passes it to the parent tree as the
	 * old name.
	 */
	private String _oldRuleName = "";
	private String[] _headers;
	private JButton _jInsertRowBtn;
	/**
	 * True only while setRuleRef runs; savePanel then skips the per-row end-time check, so
	 * switching rules is not stopped by a missing-end dialog.
	 */
	private boolean _fillingPanel;
	/**
	 * Set only by the table's clearCells override; shouldShowMessage reads it to keep setValueAt
	 * warnings quiet while cells are wiped.
	 */
	boolean _clearingTable;


	/**
	 * Constructor
	 * 
	 */
	public JPrescribedOpRulePanel()
	{
		super(new GridBagLayout() );
		buildControls();
		addListeners();
		
	}
	
	/**
	 * Stacks three rows in this panel: the name/description sub-panel, the table's scroll pane
	 * (the only row with vertical weight, so it takes any extra height) and the button row.
	 */
	protected void buildControls(){
		GridBagConstraints gbc = new GridBagConstraints();
		_jNameDescPanel=new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		
		add (_jNameDescPanel,gbc);
		

		_jRuleLabel = new JLabel("Prescribed Release Rule");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		
		JLabel jRuleNamelab = new JLabel("Rule Name:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		
		_jNameDescPanel.add(jRuleNamelab,gbc);

		// setEditable(true) is ignored by this override, so after the false call below the name
		// field stays read-only.
		_jRuleTxt = new RmaJTextField()
		{
			public void setEditable(boolean b)
			{
				if(b)return;
				super.setEditable(b);
			}
		};

		_jRuleTxt.setEditable(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_jNameDescPanel.add(_jRuleTxt,gbc);

		JLabel jTempRuleDescLab = new JLabel("Description:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_jNameDescPanel.add(jTempRuleDescLab,gbc);

		_jRuleDescTxt = new RmaJDescriptionField();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_jNameDescPanel.add(_jRuleDescTxt,gbc);

		_headers =		new String[] { 
										"Index","Start Date/Time",
										"End Date/Time",
										"Operator",
										"Value",
										"Units"
										};

		_jRuleTable = 	new RmaJTable(this,_headers)
		{
			// Shows the operator description for the hovered cell via getTableToolTip, falling
			// back to the default tip when off a row or when no description applies.
			public String	getToolTipText(MouseEvent e) {
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				if(rowIndex == -1)return super.getToolTipText(e);
				int ndx = columnAtPoint(e.getPoint());
				String tip = getTableToolTip(rowIndex,ndx);
				if(tip != null)return tip;
				return super.getToolTipText(e);	
			}
			// Raises _clearingTable around the base clear so cell writes it causes pop no warning
			// dialogs; finally resets the flag even if clearing throws.
			public void clearCells()
			{
				_clearingTable = true;
				try{
					super.clearCells();
				}
				finally{_clearingTable = false;}
			}
		};

		_jRuleTable.setRowHeight(_jRuleTable.getRowHeight()+5);
		initTable();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(_jRuleTable.getScrollPane(),gbc);

		JPanel buttonPanel = new JPanel( new GridBagLayout() );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(buttonPanel,gbc);
		_jAddRowBtn = new JButton("Append Row");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		buttonPanel.add(_jAddRowBtn,gbc);
		_jInsertRowBtn = new JButton("Insert Row(s)");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		buttonPanel.add(_jInsertRowBtn,gbc);
		_jDeleteRowBtn = new JButton("Delete Row");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		buttonPanel.add(_jDeleteRowBtn,gbc);
		
		// Runs once with nothing selected, so Delete Row starts disabled.
		tableSelectedAction();
	}
	/**
	 * Installs a fresh empty model on each call, which is how clearPanel drops old rows and their
	 * remembered values. Column 3 gets an empty combo until fillPanel supplies the rule's
	 * operators; the six widths match the six headers.
	 */
	private void initTable()
	{
		_jRuleTableModel = new PrescribedTableModel(this, _headers);
		_jRuleTable.setModel(_jRuleTableModel);

		_jRuleTable.setHorizontalAlignment(0, SwingConstants.CENTER);

		_jRuleTable.setDateTimeCellEditor(1);
		_jRuleTable.setDateTimeCellEditor(2);
		_jRuleTable.setComboBoxEditor(3,new Object[]{});
		_jRuleTable.setDoubleCellEditor(4);

		_jRuleTable.setColumnWidths(new int[]
												{48, 110, 110, 100, 70, 70});
												

	}
	
	/**
	 * Returns a tooltip describing the operator in the given cell
	 * @param row row index
	 * @param col Column index
	 * @return tool tip for that cell if it applies
	 */
	final String getTableToolTip(int row, int col)
	{
		

		// Only the operator column has a tip; row is used directly as a model index, and a null
		// item gives no tip.
		if (col == 3 && _jRuleTableModel != null) // operator
		{
			PrescribedOpItem tsp = _jRuleTableModel.getData().get(row);

			if (tsp != null)
			{
				return tsp.getOpCodeDescription();
			}
		}

		return null;
	}

	private void addListeners(){
		_jRuleTxt.addFocusListener( this );
		_jAddRowBtn.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						addRowAction();
					}
				}
		);
		_jDeleteRowBtn.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						deleteRowAction();
					}
				}
		);
		_jInsertRowBtn.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						insertRowAction();
					}
				}
		);
		_jRuleTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener(){
					public void valueChanged(ListSelectionEvent evt)
					{
						tableSelectedAction();
					}
				}
		);

	}
	/**
	 * getSelectedRow is -1 with no selection, which disables Delete Row.
	 */
	protected void tableSelectedAction()
	{
		int num = _jRuleTable.getSelectedRow();
		_jDeleteRowBtn.setEnabled( (num >= 0));
	}
	protected void deleteRowAction()
	{
		

		int[] rows = _jRuleTable.getSelectedRows();

		// With no selection only the button state is resynced.
		if (rows == null || rows.length == 0)
		{
			tableSelectedAction();
			return;
		}
		// Nothing is removed unless the user answers Yes; the table's deleteRow then removes the
		// selection.
		int ans = JOptionPane.showConfirmDialog(this,"OK to delete the selected rows?","Confirm Delete",JOptionPane.YES_NO_OPTION);
		if(ans != JOptionPane.YES_OPTION) return;
		_jRuleTable.deleteRow();
		
	}
	protected void addRowAction(){
		_jRuleTable.appendRow();
	}
	protected void insertRowAction(){
		_jRuleTable.insertRow();
	}
	/**
	 * Does nothing without a current reference. Order matters: clearPanel installs a new model
	 * before the rule's operators become the combo choices and its items are handed to setData.
	 */
	public void fillPanel(){
		if(_currentRuleRef==null)return;
		clearPanel();

		PrescribedOpRule currentRule=(PrescribedOpRule)_currentRuleRef.getRule();
		
		_oldRuleName = currentRule.getName();
		String[] operators=currentRule.getOperators();
		_jRuleTable.setComboBoxEditor(3, operators);

		_jRuleTxt.setText(currentRule.getName());
		_jRuleDescTxt.setText( currentRule.getDescription());
				
		List<PrescribedOpItem> opItems = currentRule.getOpItemList();
		_jRuleTableModel.setData(opItems);
		// An empty rule still shows one row, so there is a row to type into.
		if(_jRuleTable.getRowCount() == 0)_jRuleTable.setNumRows(1);
		// A fresh load counts as unmodified, so deselectPanel will not write it straight back.
		setModified(false);
	}


	public void refresh()
	{
	}
	/**
	 * Dialogs appear only while the owning window is visible and cells are not being cleared; when
	 * this is false checkTableTimes passes without checking.
	 */
	final boolean shouldShowMessage()
	{
		Window w = SwingUtilities.windowForComponent(this);
		if(!w.isVisible() || _clearingTable)return false;
		return true;
	}
	
	/**
	 * Returns false without touching the rule when a row lacks a required end time (unless
	 * filling). Otherwise name, description and items are written to the rule, and the modified
	 * flag is cleared only when checkTableTimes passed.
	 */
	@Override
	public boolean savePanel(){
		// Commits any cell still being edited, so the checks below and the rule see the typed value.
		_jRuleTable.commitEdit(true);
		if(!_fillingPanel)
		{
			int n = _jRuleTableModel.getRowCount();
			for(int i=0;i<n;++i)
			{
				// checkEndDateTime returns null only after warning that a required end time is
				// missing.
				if(checkEndDateTime(_jRuleTable.getValueAt(i, 2),i) == null)return false;
			}
		}
		boolean ok = _jRuleTableModel.checkTableTimes(-1,true);


		PrescribedOpRule currentRule=(PrescribedOpRule)_currentRuleRef.getRule();
		if(currentRule==null)return false;
		// The name goes to both the rule and its reference and becomes the old name for later tree
		// renames.
		_currentRuleRef.getRule().setName( _jRuleTxt.getText() );
		_currentRuleRef.setName( _jRuleTxt.getText() );
		_oldRuleName = _jRuleTxt.getText();
		currentRule.setDescription( _jRuleDescTxt.getText() );
		// getData hands the rule a new list of cloned items rather than the model's own list.
		currentRule.setOpItemList(_jRuleTableModel.getData());
		if(ok)
		{
			setModified(false);
			return true;
		}
		return false;
	}

	public void clearPanel(){
		_jRuleLabel.setText("");
		_jRuleDescTxt.clearPerformed();
		initTable();
	}
	
	/**
	 * A null reference leaves the panel as it is. Edits to the previous rule are saved before the
	 * switch, and _fillingPanel is reset in finally even if loading throws.
	 */
	public void setRuleRef(OpRuleRef ruleRef){
		if(ruleRef==null)return;

		_fillingPanel = true;
		try {
			if (isModified())
			{
				savePanel();
			}

			_currentRuleRef=ruleRef;
			fillPanel();
		} finally {
			_fillingPanel = false;
		}
	}
	
	public void setParent(JPanel parent){_parent=(JOperationsPanel)parent;}

	@Override
	public void focusGained(FocusEvent evt){}

	@Override
	public void focusLost(FocusEvent evt){
		Object o = evt.getSource();
		if(o==_jRuleTxt){
			if(_jRuleTxt.getText().equals("")){
				_jRuleTxt.setText( _currentRuleRef.getRule().getName() );
				RMAIO.postError(this,"Cannot have a blank Rule Name!");
				return;
			}
			_currentRuleRef.getRule().setName( _jRuleTxt.getText() );
			_currentRuleRef.setName( _jRuleTxt.getText() );
			((JOperationsPanel)_parent).treeDataChanged(0, _oldRuleName, _jRuleTxt.getText());
		}
	}

	@Override
	public void deselectPanel(){
		// Leaving the panel saves only when something changed.
		if(isModified())savePanel();
	}

	/**
	 * Parses the cell value as a time, treating null as empty text; a defined time is returned at
	 * once. An undefined time is stored as the row's end time, and if that item requires an end
	 * time and dialogs are allowed, the user is warned and null is returned; otherwise the
	 * undefined time is returned.
	 */
	final HecTime checkEndDateTime(Object timeString, int row)
	{
		HecTime ht = new HecTime();
		if(timeString == null)timeString = "";
		ht.set(timeString.toString());
		if(ht.isDefined())return ht;
		PrescribedOpItem item = _jRuleTableModel.getPrescribedOpItem(row);
		item.setEndTime(ht);
		if(item.isEndTimeReqd() && shouldShowMessage())
		{
			JOptionPane.showMessageDialog(_parent,
					"End time is required for a Delta Elev or Target Elev prescription.\nIf left blank, the prescription will be ignored by the compute",
					"Missing End Time", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		return ht;

	}
}
