/*
 * Presents a wizard step where the user ticks rows of a location and parameter table, and keeps a
 * read-only variable name field in step with those ticks. buildPanel creates the name field and a
 * table whose first column is a checkbox, and fillPanel has the subclass fill the rows through
 * fillCurrentPanel. Each mouse release on the table runs isSelectedCheckBox, which counts ticked
 * rows, enforces a single tick when multi-selection is off, and names the variable after one row
 * or as a numbered group. It also sets _isValid, which isValidPanel reports. buildPanel must run
 * before the other methods, because it creates the table and the field they use.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

public abstract class MCVariableLocationWizardPanelImpl extends WizardPanel {
	public static String PANEL_NAME = "TS Multiplier Location and Parameter";
	protected RmaJTextField _variableNameField;
	protected RmaJTable _variableTable;
	/**
	 * Label shown above the table and the prefix of every generated name; set by buildPanel.
	 */
	protected String panelTypeName;
	protected MCInputPanel _inputPanel;
	/**
	 * Cleared when nothing is ticked in multi-selection mode or when setSelection finds an empty
	 * table.
	 */
	protected boolean _isValid=true;
	/**
	 * Editor of the Select column; its selected state is set alongside each tick the code changes.
	 */
	protected JCheckBox _selectedCheckBox;
	/**
	 * When false, ticking one row unticks the others; read on every click.
	 */
	protected boolean _multiSelection=true;
	MCVariableWizardDialog _parent;

	public MCVariableLocationWizardPanelImpl(MCInputPanel panel, MCVariableWizardDialog parent)  {
		super(new GridBagLayout());
		_inputPanel = panel;
		_parent = parent;
	}
	
	
	/**
	 * Puts the heading and the name field into the given panel, and the type label and the table
	 * into this panel, then attaches the mouse listener. A leading Select column is prepended, so
	 * {"Location","Parameter"} becomes {"Select","Location","Parameter"} and each data column
	 * moves right by one.
	 */
	protected void buildPanel(WizardPanel panel, final String typeName, String[] columnNames) {
		panelTypeName = typeName;
		JLabel selectLocationLabel = new JLabel("Select Location and Parameter");
		selectLocationLabel.setFont(
			new Font(
				selectLocationLabel.getFont().getName(),
				Font.BOLD,
				selectLocationLabel.getFont().getSize()));
		GridBagConstraints gbConst = new GridBagConstraints();

		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.insets = new Insets(5, 5, 0, 0);
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		panel.add(selectLocationLabel, gbConst);

		JPanel variablePanel = new JPanel(new GridBagLayout());

		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		gbConst.gridwidth = 2;
		gbConst.weightx = 1.0;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		panel.add(variablePanel, gbConst);

		JLabel variableLabel = new JLabel("Variable");

		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.insets = new Insets(5, 5, 0, 0);
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.anchor = GridBagConstraints.WEST;
		variablePanel.add(variableLabel, gbConst);

		_variableNameField = new RmaJTextField();

		gbConst = new GridBagConstraints();
		gbConst.gridx = 1;
		gbConst.gridy = 0;
		gbConst.weightx = 1.0;
		gbConst.insets = new Insets(5, 5, 0, 5);
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		variablePanel.add(_variableNameField, gbConst);
		_variableNameField.setEnabled(false);

		JLabel locationsLabel = new JLabel(typeName);
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = RmaInsets.INSETS5500;
		add(locationsLabel, gbConst);

		String[] newColumnNames = new String[columnNames.length + 1];		
		newColumnNames[0]="Select";
		for (int i = 1; i < newColumnNames.length; i++)
			newColumnNames[i]=columnNames[i-1]; 
		_variableTable = new RmaJTable(this, newColumnNames);
		// Column 0 holds Booleans edited through this checkbox; every later cast to Boolean relies
		// on that.
		_selectedCheckBox = _variableTable.setCheckBoxCellEditor(0);
		_selectedCheckBox.setEnabled(true);
		_variableTable.setColumnSelectionAllowed(false);
		_variableTable.setCellSelectionEnabled(false);
		_variableTable.setRowSelectionAllowed(true);
		_variableTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_variableTable.setAddRemoveEnabled(false);

		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 3;
		gbConst.gridwidth = 2;
		gbConst.weighty = 1.0;
		gbConst.weightx = 1.0;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.fill = GridBagConstraints.BOTH;
		gbConst.insets = RmaInsets.INSETS5500;
		add(_variableTable.getScrollPane(), gbConst);
		addListeners();
	}

	/**
	 * A click in the Select column flips the highlighted row's tick. The ticks are then checked
	 * with a non-null event, so rows are compared against the highlighted row. In multi-selection
	 * mode, if any row disagrees, the highlighted row's tick is flipped once more.
	 */
	protected void addListeners() {
		_variableTable.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
				if(_variableTable.getColumnModel()
					.getSelectionModel()
					.getMinSelectionIndex()==0){
					boolean checkbox = !((Boolean) _variableTable.getValueAt(_variableTable.getSelectedRow(), 0)).booleanValue();
					_variableTable.setValueAt(checkbox, _variableTable.getSelectedRow(), 0);					
				}
				int selected=isSelectedCheckBox(new ActionEvent(new Object(),0, ""));
				if(_multiSelection && selected>0){
					boolean checkbox = !((Boolean) _variableTable.getValueAt(_variableTable.getSelectedRow(), 0)).booleanValue();
					_variableTable.setValueAt(checkbox, _variableTable.getSelectedRow(), 0);
				}
			}

			public void mousePressed(MouseEvent arg0) {
			}

			public void mouseExited(MouseEvent arg0) {
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseClicked(MouseEvent arg0) {
				
			}
		});
	}
	
	
	/**
	 * With a null event, counts the ticked rows. With an event, counts the rows whose tick
	 * disagrees with being the highlighted row. In single-selection mode, a ticked row that is not
	 * highlighted is unticked and the highlighted row is ticked, and that row is not counted. A
	 * count above one gives a group name. A count of zero in multi-selection mode unticks the
	 * highlighted row and marks the panel invalid. Otherwise the name comes from the first row
	 * that the same test finds.
	 */
	protected int isSelectedCheckBox(ActionEvent e) {
		_isValid=true;
		_parent.setValidPanelControlsNextButton(true);
		int selectedCheckBoxes=0;
		for(int i=0; i<_variableTable.getModel().getRowCount();i++){
			if(e==null){
				if(!((Boolean) _variableTable.getValueAt(i, 0)).booleanValue()){
					continue;
				}
			}else if(((Boolean) _variableTable.getValueAt(i, 0)).booleanValue()==(_variableTable.getSelectedRow()==i)){
				continue;
			}else if(!_multiSelection && _variableTable.getSelectedRow()!=i){
				_variableTable.setValueAt(Boolean.FALSE, i, 0);
				_selectedCheckBox.setSelected(false);
				_variableTable.setValueAt(Boolean.TRUE, _variableTable.getSelectedRow(), 0);
				_selectedCheckBox.setSelected(true);
				continue;
			}
			selectedCheckBoxes++;
		}
		if(selectedCheckBoxes>1){
			// An existing name is kept if its text contains "-Group:".
			if(!_variableNameField.getText().contains("-Group:"))
				_variableNameField.setText(panelTypeName+" - Group:"+getAvailableGroupNumber());
			return selectedCheckBoxes;		
		}else if(selectedCheckBoxes==0 && _multiSelection){
			_variableTable.setValueAt(Boolean.FALSE, _variableTable.getSelectedRow(), 0);
			_selectedCheckBox.setSelected(false);
			_isValid=false;
			_parent.setValidPanelControlsNextButton(true);
			return selectedCheckBoxes;
		}		
		int selectedIndex=0;
		while(selectedIndex< _variableTable.getModel().getRowCount() && 			
				(e==null?(((Boolean) _variableTable.getValueAt(selectedIndex, 0)).booleanValue()==false)
                        :(!_multiSelection? ((Boolean) _variableTable.getValueAt(selectedIndex, 0)).booleanValue()==false
						:((Boolean) _variableTable.getValueAt(selectedIndex, 0)).booleanValue()
						==(_variableTable.getSelectedRow()==selectedIndex)))){
			selectedIndex++;
		}		
		
		String temp=getCurrentVariableName(selectedIndex);	
		_variableNameField.setText(temp);
		return selectedCheckBoxes;
	}
	
	/**
	 * Joins the String cells of a row with colons after the type prefix, skipping the Boolean
	 * cell. For example, type "Reservoir" and cells true, "A", "FLOW" give "Reservoir - A:FLOW".
	 */
	String getCurrentVariableName(int row) {
		String[] Cells;
        String temp=panelTypeName+" - ";
        Cells=new String[_variableTable.getModel().getColumnCount()];
        for(int j=0; j<Cells.length;j++){
            Object o=_variableTable.getValueAt(row,j);
            if (o instanceof String) {
                Cells[j] = (String) o;
                if(j==Cells.length-1) temp=temp.concat(Cells[j]);
                else temp=temp.concat(Cells[j]+":");
            }      
        }
        return temp;	
	}
	
	/**
	 * Returns the first ticked row, or null when no row is ticked.
	 */
	public Vector<?> getCurrentVariableVector() {
		Vector<?> v=null;
		for(int j=0; j<_variableTable.getNumRows(); j++){			
			if((Boolean)_variableTable.getValueAt(j, 0)){
				v=_variableTable.getRow(j);
				break;
			}
		}		
		return v;
	}

	public void setVariableName(String name) {
		_variableNameField.setText(name);
	}

	public String getVariableName() {
		return _variableNameField.getText();
	}

	/**
	 * Gives one name per ticked row, in table order; the list is empty when nothing is ticked.
	 */
	public List<String> getVariableNames() {
		List<String> newNames = new ArrayList<String>();
		for(int j=0; j<_variableTable.getNumRows(); j++){			
			if((Boolean)_variableTable.getValueAt(j, 0)){
				newNames.add(getCurrentVariableName(j));
			}
		}		
		return newNames;
	}

	/**
	 * Returns the String cells of the highlighted row; the Boolean cell is dropped.
	 */
	public String[] getSelectedVariable() {
		int index = _variableTable.getSelectedRow();
		Vector row = _variableTable.getRow(index);
		ArrayList<String> rowList = new ArrayList<String>();
		for (int i = 0; i < row.size(); i++)
			if (row.get(i) != null && row.get(i) instanceof String)	
				rowList.add((String) row.get(i));
		String[] rowArray = new String[rowList.size()];
		rowArray = rowList.toArray(rowArray);
		return rowArray;
	}	
	public abstract Double[] getDefaultValue();
	public abstract Double[] getDefaultValue(String location,String paramater);
	public String getPanelName() {
		return PANEL_NAME;
	}

	public boolean isValidPanel() {
		return _isValid;
	}
	
	/**
	 * If no row is ticked, ticks and highlights row 0, so a non-empty table always ends with a
	 * ticked row and a valid panel.
	 */
	public void setSelection() {
		if(_variableTable.getRowCount()==0){
			setValidity(false);
			return;
		}
		
		isSelectedCheckBox(null);
		if(isSelectedCheckBox(null)==0){
			setSelectedIndex(0);
		}
		setValidity(true);
	}

	/**
	 * Does nothing on an empty table.
	 */
	protected void setSelectedIndex(int index) {
		if(_variableTable.getRowCount()>0){ 
			_variableTable.setSelectedIndices(new int[] {index});
			_variableTable.setValueAt(Boolean.TRUE, index, 0);
			_selectedCheckBox.setSelected(true);
			setVariableName(getCurrentVariableName(index));
		}
	}	

	private void setValidity(boolean b) {
		_isValid=b;
	}

	/**
	 * After the subclass fills the rows, only the Select column is editable. Row 0 is ticked and
	 * highlighted when no variables were passed or when the subclass reports that it found a
	 * location.
	 */
	public void fillPanel(RssAlt rssAlt, MCInputVariableImpl[] variables) {
		boolean hasLocation=fillCurrentPanel(rssAlt, variables);
		if (_variableTable.getModel().getRowCount()>0){
			_variableTable.setColumnEnabled(true,0);
			for (int i=1; i<_variableTable.getModel().getColumnCount(); i++)
				_variableTable.setColumnEnabled(false,i);
			if(variables==null || hasLocation){
				if (_variableTable.getModel().getColumnCount()>1) {
					_variableTable.setSelectedIndices(new int[]{0});	
					_variableTable.setValueAt(Boolean.TRUE, _variableTable.getSelectedRow(), 0);
					_selectedCheckBox.setSelected(true);
				}
			}
		}
	
	}	

	protected abstract boolean fillCurrentPanel(RssAlt rssAlt, MCInputVariableImpl[] variables);	


	public abstract String getCurrentVariableLocation();	

	public abstract String getCurrentVariableParameter();
	
	/**
	 * Matches on type (column 1), name (column 2) and distribution (column 3) in the input panel's
	 * table. The distribution is compared only up to its first colon, so "Normal:x" matches
	 * "Normal".
	 */
	public boolean existsInTable(int type, String variableName,  String distributionName) {
		boolean exists=false;
		final TableModel model = _inputPanel.getTableModel();
		for(int i=0; i<model.getRowCount();i++){
			int currentType=MCInputPanel.getVariableType((String) model.getValueAt(i,1));
			String currentVariableName=(String)model.getValueAt(i,2);
			String currentDistributionName=(String)model.getValueAt(i,3);
			if(currentDistributionName.contains(":")) currentDistributionName=currentDistributionName.substring(0, currentDistributionName.indexOf(":"));
			if(currentType==type && currentVariableName.equals(variableName) && currentDistributionName.equals(distributionName)){
				exists=true;
				break;
			}
		}
		return exists;
	}	
	
	/**
	 * Reuses the non-zero group number of the variable being edited. Otherwise it gathers the
	 * numbers in column 7 that are not "None". With 1, 2 and 4 in use the result is 3; with none
	 * in use it is 1.
	 */
	public int getAvailableGroupNumber(){
		if(_parent._variable==null || _parent._variable.getGroupNumber()==0){
			List<Integer> groupNumbers=new ArrayList<Integer>();
			TableModel model = _inputPanel.getTableModel();
			for (int i = 0; i < model.getRowCount(); i++)
	            if(!model.getValueAt(i, 7).equals("None"))
	            	groupNumbers.add((Integer)model.getValueAt(i, 7));
	        // lowest group number not yet in use
	        for (int i=0; i<groupNumbers.size()+1; i++)
                if (!groupNumbers.contains(i+1))
                      return i+1;
	        return groupNumbers.size()+1;
		}
		return _parent._variable.getGroupNumber();
	}
	
	public void enableMultiSelection(boolean b){
		_multiSelection=b;
	}
	/**
	 * Returns the row count when no row's built name matches, so callers must check the range.
	 */
	public int getIndexByName(String name) {
		int index=0;
		while(index< _variableTable.getModel().getRowCount() && (!name.equals(getCurrentVariableName(index))))
			index++;
		return index;
	}
}
