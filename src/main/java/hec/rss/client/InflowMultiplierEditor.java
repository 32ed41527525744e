/*
 * Edits the inflow multiplier settings of one RssAlt in a modal dialog: a check box that turns
 * multipliers on, a choice between one global multiplier and a table of multipliers for each
 * junction local flow, and OK/Cancel buttons. fillForm builds one table row for every local flow
 * of every junction in the alternative's system, sets each to 1.0, then overlays the factors
 * stored on the alternative; saveForm writes the check, the mode, the global value and every row
 * back. Which fields are enabled and which cells are editable follow the check box and radio
 * buttons, and are recomputed by radioSelectionChangedAction and useInflowCheckAction. A non-modal
 * products window reads the same table live to show each local flow's factor times its multiplier,
 * and is repainted whenever the table or the global field changes.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.InflowLocationFactor;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class InflowMultiplierEditor extends RmaJDialog
{
	/**
	 * Title without the modified marker; setModified appends "*" to it, so the title reads "Inflow
	 * Multipliers*" while there are unsaved edits.
	 */
	private static String baseTitle = "Inflow Multipliers";
	
	RssAlt _alt;
	RmaJCheckBox _useInflowMultiplierCheck;
	RmaJRadioButton _globalRadio;
	RmaJDecimalField _globalMultiFld;
	RmaJRadioButton _multiLocationRadio; 
	RmaJTable _locationTable;
	ButtonCmdPanel _cmdPanel;
	/**
	 * Set to false by OK and true by Cancel, and read back through isCanceled once the modal
	 * dialog is hidden.
	 */
	protected boolean _canceled;
	
	private EnabledJPanel _compPanel;
	
	/**
	 * The dialog that opened this one; OK marks it modified when this editor reports changes.
	 */
	RmaJDialog _altEditor;
	private JButton _restoreDefaultBtn;
	private JButton _showProductBtn;
	/**
	 * The most recently opened products window, or null before Show Product is first pressed;
	 * repaintProductWindow checks it for null and visibility.
	 */
	private ShowProductsWindow _spw;

	
	public InflowMultiplierEditor(RmaJDialog parent, RssAlt alt)
	{
		// The final true makes the dialog modal.
		super(parent, baseTitle, true);
		
		_alt = alt;
		_altEditor = parent;
		
		// Controls must exist before listeners are attached, and listeners before fillForm, so the
		// values loaded from the alternative go through the same change handling as user input.
		buildControls();
		addListeners();
		
		fillForm();
		
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void buildControls()
	{
		JLabel label;
		getContentPane().setLayout(new GridBagLayout());
		
		label = new JLabel("The Inflow Multiplier(s) will be applied to each inflow time series to increase or decrease the entering flows");
    	GridBagConstraints c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0.;
    	c.weighty = 0.;
    	c.gridwidth = 2;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	getContentPane().add(label,c);
    	
    	_useInflowMultiplierCheck = new RmaJCheckBox("Use Inflow Multipliers");
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 1;
    	c.weightx = 1.;
    	c.weighty = 0.;
    	c.gridwidth = 1;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	getContentPane().add(_useInflowMultiplierCheck,c);
    	
    	_compPanel = new EnabledJPanel(new GridBagLayout());
    	_compPanel.setBorder(BorderFactory.createTitledBorder(""));
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 2;
    	c.weightx = 1.;
    	c.weighty = 1.;
    	c.gridwidth = 2;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.BOTH;
    	c.insets = RmaInsets.INSETS5505;
    	getContentPane().add(_compPanel,c);
    	
    	//GLOBAL
    	JPanel panel = new JPanel(new GridBagLayout());
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 1;
    	c.weightx = 1.;
    	c.weighty = 0.;
    	c.gridwidth = 1;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = RmaInsets.INSETS5505;
    	_compPanel.add(panel,c);
    	
    	_globalRadio = new RmaJRadioButton("Global Multiplier");
    	_globalRadio.setMnemonic('G');
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	panel.add(_globalRadio,c);
    	
    	_globalMultiFld = new RmaJDecimalField();
    	_globalMultiFld.setValue(1.);
    	c = new GridBagConstraints();
    	c.gridx = 1;
    	c.gridy = 0;
    	c.weightx = 1.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = RmaInsets.INSETS5505;
    	panel.add(_globalMultiFld,c);
    	//END GLOBAL
    	
    	// BY LOCATION
    	panel = new JPanel(new GridBagLayout());
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 2;
    	c.weightx = 1.;
    	c.weighty = 1.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.BOTH;
    	c.insets = RmaInsets.INSETS5505;
    	_compPanel.add(panel,c);
    	
    	_multiLocationRadio = new RmaJRadioButton("Multipliers by Location");
    	_multiLocationRadio.setMnemonic('m');
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	panel.add(_multiLocationRadio,c);
    	
    	// Columns are 0 junction element, 1 LocalFlow wrapper, 2 multiplier; the rest of the class
    	// reads cells by these indices.
    	_locationTable = new RmaJTable(this, new String[]{"Junction", "Local Flow Name", "Multiplier" })
    	{
    		public boolean isCellEditable(int row, int col)
    		{
    			// Only the multiplier column is editable, and only while multipliers are in use
    			// and the by-location radio is chosen; under the global mode the per-row values
    			// are shown but frozen.
    			if( !_useInflowMultiplierCheck.isSelected())
    				return false;
    			
    			if( !_multiLocationRadio.isSelected())
    				return false;
    			
    			if (col == 2)
    				return true;

    			return false;
    		}
    		
    		// Calls to setEnabled have no effect on the table, so its look is left alone; whether
    		// a cell can change is decided in isCellEditable instead.
    		public void setEnabled(boolean enabled) { }
    		
    		public Dimension getPreferredScrollableViewportSize()
    		{
    			Dimension preferredSize = super.getPreferredScrollableViewportSize();
    			// Fixes the visible height at ten rows whatever the row count; with a row height
    			// of 16 this asks for a 160-pixel viewport.
    			preferredSize.height = 10 * _locationTable.getRowHeight();
    			return preferredSize;
    		}
    		
    		//tool tip
            public String getToolTipText(MouseEvent e) 
            {
                 java.awt.Point p = e.getPoint();
                 int rowIndex = rowAtPoint(p);
                 // rowAtPoint gives -1 below the last row, where the default tooltip is used.
                 if (rowIndex == -1) return super.getToolTipText(e);
                 
                 int col = columnAtPoint(p);

                 // Hovering a junction cell shows that junction's description, converted to HTML.
                 if( col == 0)
                 {
                	 JunctionElement elem = (JunctionElement)this.getValueAt(rowIndex, 0);
                	 return RMAIO.toHtmlString(elem.getDescription());
                 }

                 return super.getToolTipText(e);
            }
    		//end tool tip
    	};
    	
    	RmaTableModel model = (RmaTableModel) _locationTable.getModel();
    	// Columns 0 and 1 hold objects that are not Comparable, so the row sorter orders them by
    	// their toString text; column 2 is declared Double so it sorts numerically.
    	model.setColumnClass(0, Object.class);
		model.setColumnClass(1, Object.class);
		model.setColumnClass(2, Double.class);
		
		// table sorting
    	TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
    	_locationTable.setRowSorter(sorter);
    	
    	// Rows are fixed by the junctions in the system, so the user may not add or remove them.
    	_locationTable.setAddRemoveEnabled( false);
    	_locationTable.setDoubleCellEditor(2);
		
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 1;
    	c.weightx = 1.;
    	c.weighty = 1.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.BOTH;
    	c.insets = RmaInsets.INSETS5505;
    	panel.add(_locationTable.getScrollPane(),c);
    	//END LOCATION
    	
    	JPanel leftButtonPanel = new JPanel(new GridBagLayout());
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 10;
    	c.weightx = 1.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = RmaInsets.INSETS5555;
    	getContentPane().add(leftButtonPanel,c);
		
    	_restoreDefaultBtn = new JButton("Restore Defaults");
    	_restoreDefaultBtn.setMnemonic('R');
    	c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	leftButtonPanel.add(_restoreDefaultBtn,c);
    	
    	_showProductBtn = new JButton("Show Product");
    	c = new GridBagConstraints();
    	c.gridx = 1;
    	c.gridy = 0;
    	c.weightx = 0.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = RmaInsets.INSETS5505;
    	leftButtonPanel.add(_showProductBtn,c);
		
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    	c = new GridBagConstraints();
    	c.gridx = 1;
    	c.gridy = 10;
    	c.weightx = 1.;
    	c.weighty = 0.;
    	c.anchor = GridBagConstraints.SOUTHWEST;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = RmaInsets.INSETS5555;
    	getContentPane().add(_cmdPanel,c);
    	
    	// The group makes the two radios mutually exclusive; at this point neither is selected
    	// until fillForm picks one.
    	ButtonGroup group = new ButtonGroup();
    	group.add(_globalRadio);
    	group.add(_multiLocationRadio);
    	
    	// The options panel starts disabled, and the following call disables the global field
    	// because no radio is selected yet.
    	_compPanel.setEnabled(false);
    	radioSelectionChangedAction();
	}
	
	private void addListeners()
	{
		// One listener serves both radios, since either change needs the same recomputation of
		// enabled state.
		ActionListener al = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				radioSelectionChangedAction();
			}
        };
        _globalRadio.addActionListener(al);
        _multiLocationRadio.addActionListener(al);
        
        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			@Override
			public void buttonCmdActionPerformed(ActionEvent evt)
			{
				switch(evt.getID())
				{
					case ButtonCmdPanel.OK_BUTTON:					
						_canceled = false;

						// If the user cancels the defaults warning, false comes back and the
						// dialog stays open for further editing.
						boolean resp = userEnteredValues();
						if( resp)
						{
							// Only the parent editor is flagged here; writing the values into the
							// alternative is left to saveForm.
							if( isModified() && _alt != null)
							{
								// changes must have been made to the editor
								_altEditor.setModified( true );
							}

							setVisible(false);
						}
						break;
							
					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						
						// Reloading from the alternative throws away every edit made since the
						// dialog was filled, so a later saveForm would write the original values.
						fillForm(); // restores the original values
						setModified(false);
						
						setVisible(false);
						break;
				}
			}
		});
        
        _useInflowMultiplierCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				useInflowCheckAction();				
			}
		});
        
        _showProductBtn.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showProductsAction();				
			}
		});
        
        _restoreDefaultBtn.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				restoreDefaultsAction();				
			}
		});
        
        _locationTable.getModel().addTableModelListener(new TableModelListener()
        {

			@Override
			public void tableChanged(TableModelEvent e)
			{
				repaintProductWindow();
			}
        });
        
        // Each keystroke in the global field inserts or removes text, so the products window is
        // repainted as the value is typed.
        _globalMultiFld.getDocument().addDocumentListener(new DocumentListener()
		{	
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				repaintProductWindow();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				repaintProductWindow();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {  }
		});
	}
	
	/**
	 * The products table computes its cells on demand from the location table and global field, so
	 * a repaint is enough to show new products.
	 */
	protected void repaintProductWindow()
	{
		if( _spw != null && _spw.isVisible() )
			_spw._productsTable.repaint();
	}

	// opens a window showing, for each local flow, its factor times the multiplier
	protected void showProductsAction()
	{
		// Commits a cell still being edited so the products window sees the typed value.
		_locationTable.commitEdit(true);
		
		// A new window is built on each press, replacing the reference kept in _spw.
		_spw = new ShowProductsWindow(this, _locationTable);
		_spw.setVisible(true);
	}

	/**
	 * Resets every per-location multiplier to 1.0; the global field is left as it is.
	 */
	protected void restoreDefaultsAction()
	{
		int count = _locationTable.getRowCount();
		
		// The open edit is committed first so it cannot be written back over the reset value
		// afterwards.
		_locationTable.commitEdit(true);
		for( int i=0; i<count; i++)
		{
			_locationTable.setValueAt(1., i, 2);
		}
	}

	/**
	 * Called when the check box is toggled and from fillForm; the global field is enabled only
	 * when the check is on and the global radio is chosen.
	 */
	protected void useInflowCheckAction()
	{	
		_compPanel.setEnabled(_useInflowMultiplierCheck.isSelected());
		
		boolean globalOn = _globalRadio.isSelected();
		if( !_useInflowMultiplierCheck.isSelected() )
			globalOn = false;
		
		_globalMultiFld.setEnabled(globalOn);
		_locationTable.repaint();
		
		repaintProductWindow();
	}

	// this may fire a Warning message to the user.
	// returns false only if the user cancels the warning about default values.
	protected boolean userEnteredValues()
	{
		// Commits a pending cell edit so the check below sees the value the user typed.
		_locationTable.commitEdit(true);
		
		boolean defaultsOnly = true;
		// Only the values of the active mode are checked: in location mode, rows 1.0, 1.0, 1.25
		// break out at the third row as non-default; in global mode, a field of 1.0 counts as
		// defaults only whatever the table holds.
		if( !_globalRadio.isSelected())
		{
			int rowCount = this._locationTable.getRowCount();
			for( int row=0; row < rowCount; row++)
			{
				double mult = RMAIO.parseDouble( _locationTable.getValueAt(row, 2));
				if( mult != 1.)
				{
					defaultsOnly = false;
					break;
				}
			}
		}
		else
		{
			if(_globalMultiFld.getValue() != 1.)
				defaultsOnly = false;
		}
		
		// The warning is raised only when the check is on and every active value is 1.0.
		if( defaultsOnly && _useInflowMultiplierCheck.isSelected())
		{
			int resp =  JOptionPane.showConfirmDialog(InflowMultiplierEditor.this, 
					"<html>The <b>" + _useInflowMultiplierCheck.getText() +
					"</b> is selected but only default values are entered.<br>" +
					"Continuing will unselect " + _useInflowMultiplierCheck.getText(),
					"Defaults Specified",
					JOptionPane.OK_CANCEL_OPTION);
			
			if( resp != JOptionPane.OK_OPTION)
				return false;
			
			// uncheck the use multipliers
			_useInflowMultiplierCheck.doClick(0);
		}
		return true;
	}
	
	/**
	 * Commits a pending edit first, so switching to global mode does not lose a value typed into a
	 * cell that is about to become non-editable.
	 */
	protected void radioSelectionChangedAction()
	{
		_locationTable.commitEdit(true);
		
		boolean globalOn = _globalRadio.isSelected();
		if( !_useInflowMultiplierCheck.isSelected() )
			globalOn = false;
		
		_globalMultiFld.setEnabled(globalOn);
		_locationTable.repaint();
		
		repaintProductWindow();
	}
	
	/**
	 * Writes all editor values to the alternative; nothing is written when there is no
	 * alternative.
	 */
	public void saveForm()
	{
		if( _alt == null)
			return;
		
		// fillForm selects global for any type other than by location.
		_alt.setUsingInflowFactors(_useInflowMultiplierCheck.isSelected());
		
		if( _globalRadio.isSelected())
		{
			_alt.setInflowFactorType(RssAlt.INFLOW_FACTOR_GLOBAL);
		}
		else
		{
			_alt.setInflowFactorType(RssAlt.INFLOW_FACTOR_LOCATION);
		}
		
		// The global value and every table row are stored whichever mode is chosen, so switching
		// modes later keeps both sets.
		_alt.setGlobalInflowFactor(_globalMultiFld.getValue());
		
		int count = _locationTable.getRowCount();
		List<InflowLocationFactor> ifList = new ArrayList<InflowLocationFactor>();
		for( int row=0; row < count; row++)
		{
			JunctionElement elem = (JunctionElement) _locationTable.getValueAt(row, 0);
			// Junctions are stored by the system's key string, the same key fillForm matches on
			// when reloading.
			String elemId = elem.getSystem().getKeyStringForObject(elem);
			LocalFlow lFlow = (LocalFlow) _locationTable.getValueAt(row, 1);
			
			Object obj = _locationTable.getValueAt(row, 2);
			double multiplier = 1.;
			// A cell edited through the double editor holds a Double; any other content is parsed
			// with RMAIO.parseDouble.
			if( obj instanceof Double)
				multiplier = (double) obj;
			else
				multiplier = RMAIO.parseDouble(obj);
			
			InflowLocationFactor ilf = new InflowLocationFactor( elemId, lFlow.toString(), multiplier);
			ifList.add(ilf);
		}
		
		_alt.setLocationInflowFactors(ifList);
		// The alternative is flagged as changed, while this dialog's own modified flag and title
		// marker are cleared.
		_alt.setModified(true);	
		setModified(false);
	}
	
	final void fillForm()
	{
		// Clears the old rows first, so filling the form again, as Cancel does, does not duplicate
		// them.
		_locationTable.deleteCells();
		
		if( _alt == null)
			return;
		
		RssSystem system = _alt.getSystem();
		// Binds the system to this alternative before its junctions and their local flows are
		// read.
		system.setAlternative(_alt);
		List<JunctionElement> elemList = system.getElementVectorByClass(JunctionElement.class);
		for( Element elem : elemList)
		{
			JunctionElement jElem = (JunctionElement) elem;
			Vector lFlowVec = jElem.getLocalFlowVector();
			int count = lFlowVec.size();
			// Junctions with no local flows add no rows.
			if( count == 0)
				continue;
			
			for( int row=0; row < count; row++)
			{
				String[] lFlow = (String[]) lFlowVec.get(row);
				Vector<Object> vec = new Vector<Object>(3);
				vec.add(jElem);
				vec.add(new LocalFlow(this, lFlow) );
				// Every row starts at the default of 1.0; stored factors are applied further down.
				double mult = 1.;
				vec.add(mult);
				_locationTable.appendRow(vec);
			}
		}
		
		_useInflowMultiplierCheck.setSelected(_alt.isUsingInflowFactors());
		
		int multType = _alt.getInflowFactorType();
		// Any stored type other than by-location selects the global radio.
		if( multType == RssAlt.INFLOW_FACTOR_LOCATION)
		{
			_multiLocationRadio.setSelected(true);
		}
		else
		{
			_globalRadio.setSelected(true);
		}
		
		// setSelected on the check box and radios fires no action listeners, so the two handlers
		// are called directly to bring enabled state in line with the loaded values.
		radioSelectionChangedAction();
		useInflowCheckAction();
		
		double mult = _alt.getGlobalInflowFactor();
		_globalMultiFld.setValue(mult);
		
		List<InflowLocationFactor> ifList = _alt.getLocationInflowFactors();
		
		int rowcount = _locationTable.getRowCount();
		int listcount = ifList.size();
		// Each stored factor is matched to rows by junction key and by local flow name ignoring
		// case; a stored entry with no matching row is skipped, a row with no stored entry keeps
		// 1.0, and if several entries match one row the last one wins.
		for( int i=0; i<listcount; i++)
		{
			InflowLocationFactor ilf = ifList.get(i);
			if( ilf == null)
				continue;
			
			for( int row=0; row < rowcount; row++)
			{
				JunctionElement elem = (JunctionElement) _locationTable.getValueAt(row, 0);
				String elemId = elem.getSystem().getKeyStringForObject(elem);
				if( elemId.equals(ilf.getJunctionId()))
				{
					LocalFlow lf = (LocalFlow) _locationTable.getValueAt(row, 1);
					String lfFlow = lf.toString();
					if( lfFlow.equalsIgnoreCase(ilf.getLocalFlowName()))
					{
						double factor = ilf.getFactor();
						_locationTable.setValueAt(factor, row, 2);
					}	
				}
			}
		}
		
		// Loading the form is not a user edit, so the modified flag and title marker are cleared
		// last.
		setModified( false);
	}
	
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	/**
	 * Wraps one local flow record from a junction: entry 0 is the name shown in the table and used
	 * for matching and saving, and entry 1 is parsed as the flow's factor by the products window.
	 */
	public static class LocalFlow
	{
		String[] fields;
		
		public LocalFlow( InflowMultiplierEditor parent, String[] lflow)
		{
			fields = lflow;
		}
		
		public String toString()
		{
			return fields[0];
		}
	}

	/**
	 * Reports only whether the use-multipliers check box is selected.
	 */
	public boolean hasDefaultInflows()
	{
		if( _useInflowMultiplierCheck.isSelected())
			return true;
		
		return false;
	}
	
	@Override
	public void setModified(boolean modified)
	{
		super.setModified(modified);
		if( modified)
		{
			setTitle(baseTitle + "*");
			return;
		}
		setTitle(baseTitle);
	}
	
	/**
	 * Non-modal window listing, for each row of the location table, the local flow's factor, the
	 * multiplier in effect and their product; it keeps no data of its own and reads everything
	 * live from the editor.
	 */
	class ShowProductsWindow  extends JDialog
	{
		RmaJTable _productsTable;
		
		public ShowProductsWindow( InflowMultiplierEditor parent, RmaJTable locationTable)
		{
			super(parent, "Inflow Products", false);
			// Points at the editor's location table, which fillForm has already populated.
			_locationTable = locationTable; // all information in the location table has been filled in at this point.
						
			buildControls();
			addListeners();
			
			pack();
			setLocationRelativeTo(parent);
		}
		
		protected void buildControls()
		{
			getContentPane().setLayout(new GridBagLayout());
			
			String[] colNames = new String[] {"Junction", "Local Flow Name", "Factor", "Multiplier", "Product"};
			_productsTable = new RmaJTable(this, colNames)
			{
				// Columns 0 and 1 come straight from the location table; the rest are computed.
				// The multiplier is the global field when the global radio is chosen, otherwise
				// the row's own cell, whether or not the check is on: a factor of 0.5 with global
				// 1.2 gives 0.5, 1.2 and a product of 0.6, each passed through RMAIO.setPrecision
				// with 5.
				public Object getValueAt(int row, int col)
				{
					if( col == 0 || col == 1)
					{
						return _locationTable.getValueAt(row, col);
					}
					else
					{
						// compute
						JunctionElement elem = (JunctionElement)_locationTable.getValueAt(row, 0);
						LocalFlow lf = (LocalFlow)_locationTable.getValueAt(row, 1);

						
						double mult = 1.;
						if( _globalRadio.isSelected() )
							mult = _globalMultiFld.getValue();
						else
						{
							Object obj = _locationTable.getValueAt(row, 2);
							mult = RMAIO.parseDouble(obj);
						}

						if( col == 2)
						{
							double factor = 1.;
							
							factor = RMAIO.parseDouble(lf.fields[1]);
							return RMAIO.setPrecision(factor, 5);
						}
						else if( col == 3)
						{
							return RMAIO.setPrecision(mult, 5);
						}
						else if( col == 4)
						{
							double val = RMAIO.parseDouble(lf.fields[1]);
							double product =  val * mult;
							return RMAIO.setPrecision(product, 5);
						}
					}
					return null;
				}
				
				public Dimension getPreferredScrollableViewportSize()
				{
					Dimension preferredSize = super.getPreferredScrollableViewportSize();
					preferredSize.height = 10 * this.getRowHeight();
					return preferredSize;
				}
				
				// The row count follows the location table, so both tables always show the same
				// rows.
				public int getRowCount()
				{
					return _locationTable.getRowCount();
				}
				
				// Every cell is read-only because the values are derived from the editor.
				public boolean isCellEditable(int row, int col) 
				{
					return false;
				}
				
				//tool tip
	            public String getToolTipText(MouseEvent e) 
	            {
	                 java.awt.Point p = e.getPoint();
	                 int rowIndex = rowAtPoint(p);
	                 if (rowIndex == -1) return super.getToolTipText(e);
	                 
	                 int col = columnAtPoint(p);

	                 // Column 0 shows the junction description; column 4 shows the unrounded sum
	                 // behind the product, such as "0.5*1.2".
	                 if( col == 0)
	                 {
	                	 JunctionElement elem = (JunctionElement)_locationTable.getValueAt(rowIndex, 0);
	                	 return RMAIO.toHtmlString(elem.getDescription());
	                 }
	                 else if( col == 4)
	                 {
	                	 JunctionElement elem = (JunctionElement)_locationTable.getValueAt(rowIndex, 0);
	                	 LocalFlow lf = (LocalFlow)_locationTable.getValueAt(rowIndex, 1);
	                	 
	                	 double mult = 1.;
	                	 if( _globalRadio.isSelected() )
	                	 {
	                		 mult = _globalMultiFld.getValue();
	                	 }
	                	 else
	                	 {
	                		 mult = RMAIO.parseDouble( _locationTable.getValueAt(rowIndex, 2));
	                 	 }
	                	 return lf.fields[1] + "*" + mult;
	                 }

	                 return super.getToolTipText(e);
	            }
	    		//end tool tip
			};
			
			// Assigns the double cell editor to the numeric columns, though isCellEditable keeps
			// every cell from being edited.
			_productsTable.setDoubleCellEditor(2);
			_productsTable.setDoubleCellEditor(3);
			_productsTable.setDoubleCellEditor(4);

			_productsTable.setAddRemoveEnabled( false);
			
			GridBagConstraints c = new GridBagConstraints();
	    	c.gridx = 0;
	    	c.gridy = 0;
	    	c.weightx = 1.;
	    	c.weighty = 1.;
	    	c.anchor = GridBagConstraints.NORTHWEST;
	    	c.fill = GridBagConstraints.BOTH;
	    	c.insets = RmaInsets.INSETS5505;
			getContentPane().add(_productsTable.getScrollPane(),c);
			
			JPanel panel = new JPanel();
			c = new GridBagConstraints();
	    	c.gridx = 0;
	    	c.gridy = 10;
	    	c.weightx = 1.;
	    	c.weighty = 0.;
	    	c.anchor = GridBagConstraints.SOUTHEAST;
	    	c.fill = GridBagConstraints.HORIZONTAL;
	    	c.insets = RmaInsets.INSETS5505;
			getContentPane().add(panel,c);
			
			// Chosen once when the window is built, so the footer reflects the check box state at
			// the moment Show Product was pressed; when the check is off, a note explains the
			// products are not used.
			if( _useInflowMultiplierCheck.isSelected())
			{
				_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
		    	c = new GridBagConstraints();
		    	c.gridx = 0;
		    	c.gridy = 0;
		    	c.weightx = 1.;
		    	c.weighty = 0.;
		    	c.anchor = GridBagConstraints.SOUTHWEST;
		    	c.fill = GridBagConstraints.HORIZONTAL;
		    	c.insets = RmaInsets.INSETS5505;
		    	panel.add(_cmdPanel,c);
			}
			else
			{
				JLabel label = new JLabel("* Product only used in computation if  \"Use Inflow Multipliers\" is checked");
		    	GridBagConstraints c2 = new GridBagConstraints();
		    	c2.gridx = 0;
		    	c2.gridy = 0;
		    	c2.weightx = 1.;
		    	c2.weighty = 0.;
		    	c2.anchor = GridBagConstraints.SOUTHEAST;
		    	c2.fill = GridBagConstraints.HORIZONTAL;
		    	c2.insets = RmaInsets.INSETS5505;
		    	panel.add(label, c2);

				_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
		    	c2 = new GridBagConstraints();
		    	c2.gridx = 1;
		    	c2.gridy = 0;
		    	c2.weightx = 1.;
		    	c2.weighty = 0.;
		    	c2.anchor = GridBagConstraints.SOUTHWEST;
		    	c2.fill = GridBagConstraints.HORIZONTAL;
		    	c2.insets = RmaInsets.INSETS5505;
		    	panel.add(_cmdPanel,c2);
			}
		}
		
		protected void addListeners()
		{
			_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
			{
				@Override
				public void buttonCmdActionPerformed(ActionEvent evt)
				{
					switch(evt.getID())
					{
						case ButtonCmdPanel.CLOSE_BUTTON:					
							// Close only hides the window; it can be reopened by pressing Show
							// Product again, which builds a new one.
							ShowProductsWindow.this.setVisible(false);
							break;
					}
				}
			});
		}
	}
}
