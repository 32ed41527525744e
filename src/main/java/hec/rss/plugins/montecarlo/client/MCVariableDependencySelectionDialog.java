/*
 * Shows a dialog with a single-selection table of input variables and reports which one the user
 * picked. Rows whose variable name is "Rating Curve" are left out, as is the row whose short name
 * matches the first element of the current-variable vector. Selecting a row enables OK. OK copies
 * the row's short name out of a parallel list that the table build fills in the same order.
 * Callers construct the dialog, show it, and then read isCanceled, isRemoved and getVariableName.
 * getEffectiveVariables applies the same filter to a plain list, so its indexes line up with the
 * table rows.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class MCVariableDependencySelectionDialog extends RmaJDialog implements ButtonCmdPanelListener
{
	// Private objects
	private RmaJTable _variableTable;

	ButtonCmdPanel cmdPanel;

	/**
	 * True after Cancel, after a window close, or after OK with no selected row. It is set false
	 * only when OK succeeds.
	 */
	private boolean _canceled;
	/**
	 * Short name chosen on OK; stays null unless saveForm succeeds.
	 */
	private String _paramEqualString;
	private boolean _remove = false;
	/**
	 * Parallel to the table rows: entry i is the short name for row i, because buildTable appends
	 * both together.
	 */
	private List<String> _variableNameList = new ArrayList<String>();
	
	public MCVariableDependencySelectionDialog(Dialog dialog, boolean modal, 
		List<MCInputVariableImpl> variables, Vector<String> currentVariable, 
		boolean removable)
	{
		super(dialog, modal);
		// Apply (the OK button), cancel and remove buttons
		cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.REMOVE_BUTTON);
		
		// buildControls adds cmdPanel to the content pane, so the button panel has to be created
		// before this call.
		buildControls(variables, currentVariable);
		
		cmdPanel.setButtonEnable(ButtonCmdPanel.REMOVE_BUTTON, removable);
		// OK starts disabled and is only turned on by the table's selection listener.
		cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, false);
	}

	private void buildControls(List<MCInputVariableImpl> variables, Vector<String> currentVariable)
	{
		// The table is built first because its scroll pane is added to the content pane below.
		buildTable(variables, currentVariable);
		
		setSize(350, 280);
		setTitle("Variable Dependency");

		getContentPane().setLayout(new GridBagLayout());
		// The table goes in row 0 and grows both ways. The button panel goes in row 1 with no
		// vertical weight, so it only stretches horizontally.
		RmaGridBagConstraints constraints = 
			new RmaGridBagConstraints(
					0,
					0,
					1,
					1,
					1.0,
					1.0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5),
					0,
					0);

		_variableTable.setCellRenderer();
		getContentPane().add(_variableTable.getScrollPane(), constraints);
		
		RmaGridBagConstraints constraints1 =
			new RmaGridBagConstraints(
				0,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0,
				0);

		getContentPane().add(cmdPanel, constraints1);

		setPrintLocations(true);

		cmdPanel.addCmdPanelListener(this);
		
		// Closing the window marks the dialog canceled and disposes it. No
		// variable name is stored.
		addWindowListener(
			new java.awt.event.WindowAdapter()
			{
				private boolean closed;
	
				public void windowClosing(WindowEvent e)
				{
					Object sender = e.getSource();
					if (sender == MCVariableDependencySelectionDialog.this)
					{
						_canceled = true;
						MCVariableDependencySelectionDialog.this.dispose();
						closed = true;
					}
				}
			});
	
		setLocation();		
	}

	private void buildTable(List<MCInputVariableImpl> variables, Vector<String> currentVariable)
	{
		// Build UI pieces
		_variableTable = new RmaJTable(this, new String[] {"Type", "Location", "Parameter"});

		// Select the rows of the table
		_variableTable.setColumnSelectionAllowed(false);
		_variableTable.setCellSelectionEnabled(false);
		_variableTable.setRowSelectionAllowed(true);
		// Single selection means getSelectedRow identifies the one chosen variable.
		_variableTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_variableTable.setAddRemoveEnabled(false);

		// Clear the table of any remaining elements
		_variableTable.clearSelection();
		_variableTable.setNumRows(0);
		_variableTable.deleteCells();
		
		// Add the row elements to the table, skipping Rating Curves and the current variable
		for(int i=0; i<variables.size(); i++)
		{
			// Cells follow the three column headers: variable name, location, parameter.
			Vector newColumn = new Vector();
			newColumn.add(variables.get(i).getVariableName());
			newColumn.add(variables.get(i).getLocation());
			newColumn.add(variables.get(i).getParameter());
			// currentVariable must hold at least one element, because get(0) is read for every
			// variable. For example, with currentVariable ["X"], a variable with short name "X" is
			// skipped, and so is any variable named "Rating Curve".
			if (!(newColumn.get(0).equals("Rating Curve")) && 
				!(variables.get(i).getShortName().equals(currentVariable.get(0))))
			{
				_variableTable.appendRow(newColumn);
				_variableNameList.add(variables.get(i).getShortName());
				_variableTable.setRowEnabled(false, _variableTable.getRowCount() - 1);
			}
		}
		
		_variableTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener()
				{

					public void valueChanged(ListSelectionEvent e)
					{
						// OK is enabled when the event's first index is at least 0 and its last
						// index is below variables.size().
						cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON,
								e.getFirstIndex() >= 0 &&
								e.getLastIndex() < variables.size());
					}			
				});
	}


	/**
	 * Applies the same two exclusions as buildTable and keeps the input order. When name equals
	 * currentVariable.get(0), index i of the result matches table row i. Empty input gives an
	 * empty list.
	 */
	public static List<MCInputVariableImpl> getEffectiveVariables(List<MCInputVariableImpl> variables, String name)
	{
		List<MCInputVariableImpl> effectiveVariables = new ArrayList<MCInputVariableImpl>();
		for(int i=0; i<variables.size(); i++)
		{
			if (!(variables.get(i).getVariableName().equals("Rating Curve")) && 
				!(variables.get(i).getShortName().equals(name)))
			{
				effectiveVariables.add(variables.get(i));
			}
		}
		return effectiveVariables;
	}

	/**
	 * Dispatches on the event ID compared with the button constants. Any other ID is ignored.
	 */
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			cmdOK_Action();
			return;
		}
		if (e.getID() == ButtonCmdPanel.REMOVE_BUTTON)
		{
			cmdRemove_Action();
			return;
		}
		if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
			cmdCancel_Action();
			return;
		}		
	}
	
	public void cmdOK_Action()
	{ 
		// With no selected row, OK behaves like Cancel and marks the dialog canceled.
		if(!saveForm()) 
		{
			_canceled = true;
			dispose();
			return;
		}

		_canceled = false;
		setModified(true);
		setVisible(false);
		dispose();
	}
	
	public void cmdRemove_Action()
	{
		// Remove does not touch _canceled, so callers must check isRemoved as well.
		setRemoved(true);
		dispose();
	}	

	private boolean saveForm()
	{
		// An empty string is the signal from getCurrentVariableName that no row is selected.
		if (!getCurrentVariableName().equals(""))
		{
			_paramEqualString = getCurrentVariableName();
			return true;
		}
		return false;
	}
	
	String getCurrentVariableName()
	{
		// getSelectedRow returns -1 when nothing is selected, which falls through to "". Otherwise
		// the row index is used directly in _variableNameList.
		if (_variableTable.getSelectedRow() >= 0 &&
			_variableTable.getSelectedRow() <= _variableTable.getNumRows())
		{
			return _variableNameList.get(_variableTable.getSelectedRow());
		}
		return "";
	}

	public void cmdCancel_Action()
	{
		_canceled = true;
		setVisible(false);
		dispose();
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	public String getVariableName()
	{
		return _paramEqualString;
	}

	public boolean isRemoved()
	{
		return _remove;
	}

	public void setRemoved(boolean remove)
	{
		_remove = remove;
	}
}
