/*
 * Edits an alternative's lookback (hindcast) settings in a four-column table of location,
 * variable, type and value. setSystem builds one row per system hindcast entry. fillPanel then
 * overlays the alternative's stored types and values, matching rows by object key and variable id.
 * savePanel clones each system entry, applies the type and value shown in its row, and hands the
 * list to the alternative. A type chosen in a combo reaches hindcastComboChanged through
 * TypeComboItemListener. That method toggles the value cell and either pairs rows of one object
 * or, for the elevation-function type, asks for confirmation on a later event before forcing the
 * reservoir's other outlets to constant 0.0. Table row i is read as system entry i, so setSystem
 * must run before fillPanel and savePanel.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.model.ModelVariable;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ControlStructure;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.HindcastData;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.table.ComboBoxRenderer;
import rma.swing.table.RmaCellEditor;

@SuppressWarnings( "serial" )
public class AltHindcastPanel extends AbstractEditorPanel implements
        AlternativePanel
{
    /**
     * Look-and-feel colour for disabled text fields, painted on value cells that cannot be edited
     * and on the two read-only columns.
     */
    private static Color disabledBackground = UIManager
            .getColor( "TextField.disabledBackground" );

    /**
     * The four option tooltips below are chosen by getOptionTooltip and shown both in the open
     * dropdown and on the table's type cell.
     */
    protected static final String outletOptionTooltip = "<html>" + //
            "The <b>" + HindcastData.elevationFunctionTypeName + "</b> option may only be applied to one controlled outlet of a reservoir.  It will<br>" + //
            "use the lookback reservoir elevation (or storage) along with the known inflows to calculate the<br>" + //
            "total lookback release for each timestep of the lookback period and apply these releases to <i>this</i><br>" + //
            "outlet only.  The lookback release for all other outlets will be set to Constant with a value of 0.0<br>" + //
            " and the fields will be disabled.<br>" + //
            "To reenable the lookback release options for the other outlets, select a different lookback option<br>" + //
            "for this outlet.</html>";

    protected static final String constantOptionTooltip = "<html>"
            + "Sets the first value of the of lookback reservoir elevation/storage<br>" +
            "with the constant, and calculates the rest of the time series based<br>" +
            "on the mass balance of net inflow and total release.</html>";

    protected static final String guideCurveOptionTooltip = "<html>"
            + "Sets the first value of the of lookback reservoir elevation/storage<br>" +
            "with the value from the reservoir guide curve and calculates the rest of<br>" +
            "the timeseries based on the mass balance of net inflow and total release.</html>";

    protected static final String timeSeriesOptionTooltip = "<html>"
            + "Sets the first value of the of lookback reservoir elevation/storage<br>" +
            "with a value from an input time series and calculates the rest of the<br>" +
            "lookback based on the mass balance of net inflow and total release.</html>";
    
    
    /**
     * MessageFormat pattern filled by confirmLookbackElev: {0} is the reservoir name, {1} the
     * outlet name and {2} an HTML list of the reservoir's other rows.
     */
    protected static final String reservoirLookbackTooltip = "<html>The <b>"+HindcastData.elevationFunctionTypeName+"</b> lookback option uses the mass balance"
            +" equation, the Lookback Elevation,<br>and Known Inflow to compute the total reservoir release for "
            +"Reservoir: <b>{0}</b> for each<br>timestep of the lookback period.  That total release will be applied to "
             +"Outlet: <b>{1}</b>.  All<br>other outlets will be set to Constant: 0.0.  These include:{2}</html>";

    RssAlt                    m_alternative;

    RssSystem                 m_system;

    /**
     * Column 2 holds the type name and column 3 the value; the code addresses both by these fixed
     * indexes.
     */
    RmaJTable                 _hindcastTable       = new HindcastTable(this,this,
                                                         new String[]
                                                                 { "Location",
                                                                         "Variable",
                                                                         "Type",
                                                                         "Value" } );

	/**
	 * Boolean.getBoolean is true only when the system property DEBUG is set to "true", ignoring
	 * case.
	 */
	private boolean DEBUG = Boolean.getBoolean( "DEBUG" );

    /**
     * System list; table row i corresponds to entry i. It stays null until setSystem finds a list,
     * and savePanel treats null as nothing to save.
     */
    private List<HindcastData> _systemHindcastVec    = null;
    private List<HindcastData> _altHindcastVec       = null;


    private boolean            _updatingOutlets;
    /**
     * True from when a lookback-elevation confirmation is scheduled until its dialog is handled.
     * While it is set, HindcastTable.setValueAt skips the outlet check for column 2.
     */
    boolean _confirmingLookbackElev;


    /**
     * A failure in jbInit is printed, and the panel is still constructed with whatever layout was
     * built.
     */
    public AltHindcastPanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every row with the new system's entries, so any rows filled from an alternative are
     * lost.
     */
    public void setSystem( RssSystem sys )
    {
        m_system = sys;
        this.initializeTable();
    }

	public void setPanelEnabled(boolean val) {
	}

	public String getTabname() {
		return "Lookback";
	}

	
	public boolean savePanel(RssAlt alt) {
		this.m_alternative = alt;
		return savePanel();
	}

	public boolean savePanel(NamedType alt) {
		if (alt instanceof RssAlt) {
			return savePanel((RssAlt)alt);
		}
		return false;
	}

	/**
	 * Returns true without touching the alternative when there is no alternative or no system
	 * list.
	 */
	public boolean savePanel() {

        if ( m_alternative == null )
        {
            return true;
        }
        if ( _systemHindcastVec == null )
        {
            return true;
        }
        
        // save all the editing
        this._hindcastTable.commitEdit(true);

        Vector vec = new Vector();
        // The loop is bounded by both the table rows and the system list, so rows beyond either
        // are dropped. Cloning the system entry means the object key and variable id come from the
        // system, not from the table text.
        for ( int row = 0; row < _hindcastTable.getNumRows()
                && row < _systemHindcastVec.size(); row++ )
        {
            HindcastData sysHd = _systemHindcastVec.get( row );
            HindcastData hd = (HindcastData)sysHd.clone();
            String hindcastType = (String)_hindcastTable.getCell( row, 2 );
            // Any other type name (including computed) is stored as computed. Only constant and
            // release-start constant take a value from column 3: a ParamDouble is stored as its
            // number, anything else as its text.
            if ( hindcastType.equals( HindcastData.constantTypeName ) )
            {
                hd.setType(HindcastData.CONSTANT_TYPE_ID);
                Object tableObject = _hindcastTable.getCell( row, 3 );
                if ( tableObject instanceof ParamDouble )
                {
                    hd.setValue( ( (ParamDouble)tableObject ).getValue() );
                }
                else if ( tableObject != null )
                {
                    // A value that is not a ParamDouble is stored as text, for example the value
                    // string initializeTable put there when fillPanel installed no ParamDouble. A
                    // null cell keeps the clone's value.
                    hd.setValue( tableObject.toString() );
                }
            }
            else if ( HindcastData.timeSeriesTypeName.equals( hindcastType ) )
            {
                hd.setType(HindcastData.TIME_SERIES_TYPE_ID);
            }
            else if ( HindcastData.guideCurveTypeName.equals( hindcastType ) )
            {
                hd.setType(HindcastData.GUIDE_CURVE_ID);
            }
            else if ( HindcastData.elevationFunctionTypeName.equals( hindcastType ) )
            {
                hd.setType(HindcastData.LOOKBACK_ELEV_ID);
            }
            else if ( HindcastData.releaseStartConstantTypeName.equals( hindcastType ))
            {
                hd.setType(HindcastData.LOOKBACK_RELEASE_CONST_ID);
                Object tableObject = _hindcastTable.getCell( row, 3 );
                if ( tableObject instanceof ParamDouble )
                {
                    hd.setValue( ( (ParamDouble)tableObject ).getValue() );
                }
                else if ( tableObject != null )
                {
                    hd.setValue( tableObject.toString() );
                }
            }
            else if ( HindcastData.releaseStartTimeSeriesTypeName.equals( hindcastType ))
            {
                hd.setType(HindcastData.LOOKBACK_RELEASE_TS_ID);
            }
            else if ( HindcastData.releaseStartGuideCurveTypeName.equals( hindcastType ))
            {
                hd.setType(HindcastData.LOOKBACK_RELEASE_GC_ID);
            }
            else
            {
                hd.setType(HindcastData.COMPUTED_TYPE_ID);
            }
            vec.add( hd );
        }
        // The alternative is marked modified and the panel unmodified, so the same edits are not
        // reported twice.
        m_alternative.setHindcastData( vec );
        m_alternative.setModified(true);
        setModified(false);
        return true;
    }

	public void fillPanel(NamedType object) {
        // Right-aligns the value column.
        this._hindcastTable.setHorizontalAlignment(SwingConstants.RIGHT,3);
        if ( !( object instanceof RssAlt ) )
        {
            if ( DEBUG )
            {
	            System.out.println( "Error occurred in "
	                    + this.getClass().getName() + ".fillPanel()! "
	                    + "Recieved an object\nthat is not of type "
	                    + "hec.rss.model.RssAlt" );
            }
            return;
        }
        m_alternative = (RssAlt)object;
        // Set the ComboBox cell editors and values from the alternative's hindcast data
        _altHindcastVec = m_alternative.getHindcastData();
        // With no stored data, rows keep the system values from initializeTable.
        if ( _altHindcastVec == null || _altHindcastVec.size() == 0 )
        {
            this.setIgnoreModifiedEvents(false);
            return;
        }
        // Every row starts unmatched, and rows that an alternative entry matches are removed. Rows
        // left over are then filled from the system entry.
        Set<Integer> unmatchedRows = new HashSet();
        for (int sysRow = 0; sysRow < _hindcastTable.getNumRows(); sysRow++ )
        {
            unmatchedRows.add(sysRow);
        }
        for ( int altRow = 0; altRow < _altHindcastVec.size(); altRow++ )
        {
            HindcastData altHd = _altHindcastVec.get( altRow );
            // If two alternative entries match the same row, the later one wins.
            for(int sysRow = 0; sysRow < _hindcastTable.getNumRows(); sysRow++ )
            {
                HindcastData sysHd = _systemHindcastVec.get( sysRow );
                if ( altHd.getObjectKey().equals( sysHd.getObjectKey() )
                        && ( altHd.getVariableId() == sysHd.getVariableId() ) )
                {
                    setComboBoxEditorForRow(altHd, sysHd, sysRow);
                    unmatchedRows.remove(sysRow);
                }
            }
        }
        // Set system variable values for unmatched rows
        for ( int sysRow : unmatchedRows )
        {
            HindcastData sysHd = _systemHindcastVec.get( sysRow );
            setComboBoxEditorForRow( sysHd, sysHd , sysRow) ;
        }
        
        // if there are any lookback_elev, need to disable other outlet remaining rows
        for(int sysRow = 0; sysRow < _hindcastTable.getNumRows(); sysRow++ )
        {
            String sysType = (String)this._hindcastTable.getValueAt(sysRow, 2);
            if(HindcastData.elevationFunctionTypeName.equals(sysType))
            {
                this.checkReservoirOutlets(sysType, sysRow);
            }
        }
        setModified(false);
    }
    
    /**
     * Takes the type and value from altHd, but the variable id and its ModelVariable from sysHd.
     * With no ModelVariable, the value is written as its raw string and no per-row editor is
     * installed.
     */
    protected void setComboBoxEditorForRow(HindcastData altHd,
            HindcastData sysHd, int sysRow)
    {
        String altType = altHd.getTypeName();
        int variableId = sysHd.getVariableId();
        ModelVariable mp = RssModelVariableSet.getModelVariable(variableId);
        // populate enabled rows
        _hindcastTable.setCell( altType, sysRow, 2 );
        if ( mp == null )
        {
            _hindcastTable.setCell( altHd.getValueString(), sysRow, 3 );
        }
        else
        {
            // Every list starts with constant and time series. Ids 14 and 15 add guide curve and
            // the three release-start options, 41 adds the elevation function and 195 adds
            // computed. Other ids get no per-row editor.
            Vector vec = new Vector();
            vec.add(HindcastData.constantTypeName);
            vec.add(HindcastData.timeSeriesTypeName);
            RmaJComboBox combo = null;
            if(variableId == 14 
                    || variableId == 15 )
            {
                vec.add(HindcastData.guideCurveTypeName);
                vec.add( HindcastData.releaseStartConstantTypeName );
                vec.add( HindcastData.releaseStartTimeSeriesTypeName );
                vec.add( HindcastData.releaseStartGuideCurveTypeName );
                combo = getComboBoxForTable(vec);
                _hindcastTable.setComboBoxCellEditor(sysRow, 2, combo);
            }
            else if ( variableId == 41 )
            {
                vec.add(HindcastData.elevationFunctionTypeName);
                combo = getComboBoxForTable(vec);
                _hindcastTable.setComboBoxCellEditor(sysRow, 2, combo);
            }
            else if ( variableId == 195 )
            {
                vec.add(HindcastData.computedTypeName);
                combo = getComboBoxForTable(vec);
                _hindcastTable.setComboBoxCellEditor(sysRow, 2, combo);
            }
            // The value is wrapped with the variable's parameter id and the alternative's unit
            // system, so savePanel can read the number back through getValue.
            ParamDouble pValue = new ParamDouble(altHd.getValue(), mp.getParamId(),
                    m_alternative.getUnitSystem());
            _hindcastTable.setCell( pValue, sysRow, 3 );
        }
        // Only constant and release-start constant rows have an editable value;
        // hindcastComboChanged and initializeTable apply the same rule.
        if (altHd.getType()==HindcastData.CONSTANT_TYPE_ID || altHd.getType()==HindcastData.LOOKBACK_RELEASE_CONST_ID)
        {
            _hindcastTable.setCellEnabled( true, sysRow, 3 );
            // Column 2 is re-enabled only here, which undoes a disable that checkReservoirOutlets
            // left on this row. The else branch leaves it unchanged.
            _hindcastTable.setCellEnabled( true, sysRow, 2 );
            _hindcastTable.setCellBackground( sysRow, 3, Color.white );
        }
        else
        {
            _hindcastTable.setCellEnabled( false, sysRow, 3 );
            _hindcastTable.setCellBackground( sysRow, 3, disabledBackground );
        }
    }
    public void clearPanel(boolean commit)
    {
        // With commit, a pending edit is finished before the cells are deleted. Without commit,
        // the rows are rebuilt from the system list.
        if(commit)
        {
        	_hindcastTable.commitEdit(true);
            _hindcastTable.deleteCells();
            _hindcastTable.commitEdit(false);
        }
        else
        {
            initializeTable();
        }
    }
    
    public void clearPanel()
    {}


    /**
     * Receives the new selection for the row being edited. The elevation-function type is not
     * applied straight away but goes through confirmLookbackElev, while every other type goes to
     * updateHindcastComboChange.
     */
    final void hindcastComboChanged(String selection, int row)
    {
        if ( HindcastData.constantTypeName.equals( selection ) ||
        		HindcastData.releaseStartConstantTypeName.equals(selection))
        {
            _hindcastTable.setCellEnabled( true, row, 3 );
            _hindcastTable.setCellBackground( row, 3, Color.white );
        }
        else
        {
            _hindcastTable.setCellEnabled( false, row, 3 );
            _hindcastTable.setCellBackground( row, 3, disabledBackground );
        }

        if ( HindcastData.elevationFunctionTypeName.equals( selection ))
        {
        	confirmLookbackElev();
        }
        else
        {
        	updateHindcastComboChange(selection, row);
        }
    }

    /**
     * Keeps the 14 and 15 rows of one object paired. Changing either row sets the first matching
     * partner row of the same object key to computed, with its value cell disabled. For example,
     * choosing time series on object A's 14 row turns A's 15 row to computed. Rows with other ids
     * are only repainted.
     */
    private void updateHindcastComboChange(String selection, int row)
    {
        if ( _systemHindcastVec != null )
        {
            HindcastData hd = _systemHindcastVec.get( row );
            if (hd != null)
            {
                if(hd.getVariableId() == 14)
                {
                    for (int r = 0, rs = _systemHindcastVec.size(); r < rs; r++)
                    {
                        HindcastData nextHd = _systemHindcastVec.get(r);
                        if ( nextHd.getObjectKey().equals( hd.getObjectKey() ) 
                            && nextHd.getVariableId() == 15 )
                        {
                            this._hindcastTable.setCell(HindcastData.computedTypeName, r, 2);
                            _hindcastTable.setCellEnabled(false, r, 3);
                            _hindcastTable.setCellBackground(r, 3, disabledBackground);
                            _hindcastTable.repaint();
                            return;
                        } 
                    }
                }
                else if(hd.getVariableId() == 15)
                {
                    for (int r = 0, rs = _systemHindcastVec.size(); r < rs; r++ )
                    {
                        HindcastData nextHd = _systemHindcastVec.get(r);
                        if (nextHd.getObjectKey().equals(hd.getObjectKey())
                                && nextHd.getVariableId() == 14)
                        {
                            this._hindcastTable.setCell(HindcastData.computedTypeName, r, 2);
                            _hindcastTable.setCellEnabled(false, r, 3);
                            _hindcastTable.setCellBackground(r, 3, disabledBackground);
                            break;
                        }
                    }                
                }
            }
        }
        _hindcastTable.repaint();
    }

    /**
     * Builds a column-wide editor for column 2 with only constant and time series. Rows without a
     * per-row editor use it, and one click starts editing.
     */
    void jbInit() throws Exception
    {
        this.setLayout( new GridBagLayout() );
        Vector vec = new Vector();
        vec.add( HindcastData.constantTypeName );
        vec.add( HindcastData.timeSeriesTypeName );
        RmaJComboBox combo = getComboBoxForTable(vec);

        RmaCellEditor editor = new RmaCellEditor( combo );
        editor.setClickCountToStart( 1 );
        combo.setBorder( null );

        _hindcastTable.getColumnModel().getColumn( 2 ).setCellEditor( editor );
        _hindcastTable.getColumnModel().getColumn( 2 )
                .setCellRenderer( new ComboBoxRenderer() );
        _hindcastTable.setDoubleCellEditor( 3, true );
        _hindcastTable.setPrecision( 2 );
        // Paste, add/remove and the row-editing and sum popup options are turned off, so the row
        // count stays that of the system list.
        _hindcastTable.setPasteAddsRows( false );
        // Widths in pixels for location, variable, type and value.
        _hindcastTable.setColumnWidths( new int[]
            { 192, 150, 210, 85 } );
        _hindcastTable.setUnitsHeaderRenderer();
        combo.setSelectedItem( HindcastData.constantTypeName );
        _hindcastTable.setColumnEnabled( false, 0 );
        _hindcastTable.setColumnEnabled( false, 1 );
        _hindcastTable.setColumnBackground( 0, disabledBackground );
        _hindcastTable.setColumnBackground( 1, disabledBackground );

        this.add( _hindcastTable
                .getScrollPane(), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                RmaInsets.insets( 5, 5, 5, 5 ), 0, 0 ) );
        _hindcastTable.setAddRemoveEnabled( false );

        _hindcastTable.setRowHeight( _hindcastTable.getRowHeight() + 5 );

        _hindcastTable.removePopupMenuSumOptions();
        _hindcastTable.removePopupMenuRowEditingOptions();
    }
    
	/**
	 * Captures the selected row and the type column 2 holds now, which the cancel path writes
	 * back. The dialog is deferred with invokeLater so it opens after the current combo event has
	 * finished. The flag is cleared in the deferred call's finally block.
	 */
	public void confirmLookbackElev()
    {
    	_confirmingLookbackElev=true;
    	final int selectedRow = _hindcastTable.getSelectedRow();
    	final String previousType=(String) _hindcastTable.getValueAt(selectedRow, 2);
    	EventQueue.invokeLater(() -> {confirmLookbackElev(selectedRow,previousType);});
    }

	/**
	 * Resolves names for the dialog. An AdjustableFlow is replaced by its element, whose name
	 * becomes the outlet name. The parent walk stops at the first ReservoirElement ancestor,
	 * leaving parent on it. If the chain ends without one, parent is null and the name stays
	 * "unknown".
	 */
	private void confirmLookbackElev(int selectedRow, String previousType) {
		try {
			HindcastData hindcastData = this._systemHindcastVec.get(selectedRow);
			String objectKey=hindcastData.getObjectKey();
			NamedType namedType=m_system.getObjectForKeyString(objectKey);
			
			String reservoirName="unknown";
			String outletName="unknown";
			
			if(namedType instanceof AdjustableFlow)
			{
				namedType=((AdjustableFlow)namedType).getElement();
				outletName =namedType.getName();
			}
			if(namedType instanceof Element)
			{
				Element element=(Element) namedType;
				Element parent=null;
				while ( (parent = element.getParent()) != null)
				{
					element=parent;
					if (element instanceof ReservoirElement)
					{
						break;
					}
				}
				if(parent instanceof ReservoirElement)
				{
					reservoirName=((ReservoirElement)parent).getName();
				}
			}
			
			
			// Lists column 0 of every other row whose reservoir, found by
			// findReservoirForHindcastData, has the same name as this one.
			int hindcastSize=this._systemHindcastVec.size();
			
			StringBuilder outletsListBuilder= new StringBuilder();
			outletsListBuilder.append("<ul>");
			for (int jj=0; jj<hindcastSize; ++jj)
			{
				if (jj==selectedRow)
				{
					continue;
				}
				
				HindcastData hindcastData2 = this._systemHindcastVec.get(jj);
				ReservoirElement reservoirElement=findReservoirForHindcastData(hindcastData2);
				if(reservoirElement !=null &&reservoirElement.getName().equals(reservoirName))
				{
					outletsListBuilder.append("<li>");
					outletsListBuilder.append(_hindcastTable.getValueAt(jj, 0));
					outletsListBuilder.append("</li>");
				}
			}
			outletsListBuilder.append("</ul>");
			
			

			// Option 0 is "Continue". Closing the dialog returns CLOSED_OPTION (-1), which takes
			// the cancel path.
			int selection = JOptionPane.showOptionDialog(this, MessageFormat.format(reservoirLookbackTooltip,reservoirName,outletName,outletsListBuilder.toString()),
					"Confirm Selection",JOptionPane.YES_NO_OPTION ,JOptionPane.PLAIN_MESSAGE,null,new Object[] {"Continue","Cancel"},"Continue");
			if (selection==0)
			{

				// On confirmation, the pairing update runs first, then the reservoir's other
				// outlets are set to constant 0.0 and disabled.
				updateHindcastComboChange(HindcastData.elevationFunctionTypeName,selectedRow);
				this.checkReservoirOutlets(HindcastData.elevationFunctionTypeName,selectedRow);
			}
			else
			{
				// On cancel, the captured type is written back and hindcastComboChanged runs
				// again, so the value cell's state matches the restored type.
				_hindcastTable.setValueAt(previousType, selectedRow, 2);
				hindcastComboChanged(previousType, selectedRow);
			}
		}
		finally
		{
			_confirmingLookbackElev=false;
		}
	}

	/**
	 * The overridden setSelectedItem sets the model's selection directly. It calls
	 * selectedItemChanged, which sends the item events TypeComboItemListener handles, only when
	 * the model's selected object changes. It fires an action event on every call, including a
	 * repeat of the current item.
	 */
	private RmaJComboBox<String> getComboBoxForTable(Vector vec) {
		RmaJComboBox<String> combo = new RmaJComboBox<String>(vec)
		{
			@Override
			public void setSelectedItem(Object anObject)
			{
				 if (selectedItemReminder == null || !selectedItemReminder.equals(anObject))
		            {
		                dataModel.setSelectedItem(anObject);

		                Object selectedItem = dataModel.getSelectedItem();
						if ( selectedItemReminder != selectedItem)
		                {
		                    selectedItemChanged();
		                }
		            }
		            fireActionEvent();
			}
		};
		// Wraps the combo's own renderer so each dropdown option carries its tooltip. The non-null
		// combo tooltip registers the combo with Swing's ToolTipManager.
		ListCellRenderer r = combo.getRenderer();
		combo.setRenderer( new TypeComboListCellRenderer(r) );
		combo.setToolTipText(" ");
		combo.addItemListener( new TypeComboItemListener() );
		return combo;
	}
	

	/**
	 * Resolves only ControlStructure objects. It walks from the function's element, checking that
	 * element itself first, then up through its parents, and returns the first ReservoirElement
	 * found. Any other object, or a chain without a reservoir, gives null.
	 */
	public ReservoirElement findReservoirForHindcastData(HindcastData hcd)
	{

		String objectKey=hcd.getObjectKey();
		
		NamedType namedType=m_system.getObjectForKeyString(objectKey);
		
		if(namedType instanceof ControlStructure)
		{
			Function function=(Function) namedType;
			Element element=function.getElement();
			while(element!=null)

			{
				if(element instanceof ReservoirElement)
				{
					return (ReservoirElement)element;
				}
				element=element.getParent();
			}			
		}
		return null;
	}



	/**
	 * Ignores the deselection half of each change. It also ignores selections made while the table
	 * is not editing, when getEditingRow is -1.
	 */
	public class TypeComboItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.DESELECTED)
			{
				return;
			}
			JComboBox combo = (JComboBox) e.getSource();
			String selection = (String) combo.getSelectedItem();
			int row = _hindcastTable.getEditingRow();
			if ( row == -1 )
			{
				return;
			}
			hindcastComboChanged( selection, row );
		}
	}
	
	/**
	 * Empties the table, then appends one row per non-null system entry: object name, variable
	 * name, type name and value text. A null system or list leaves the table empty.
	 */
	private void initializeTable()
	{
        _hindcastTable.setNumRows( 0 );
        _hindcastTable.deleteCells();
		if ( m_system == null )
		{
			return;
		}
		_systemHindcastVec = m_system.getHindcastDataList();
		if ( _systemHindcastVec == null )
		{
			_hindcastTable.setNumRows( 0 );
			return;
		}
		
		int hindcastSize=this._systemHindcastVec.size();
		for (int ii=0; ii<hindcastSize; ++ii)
		{
			HindcastData hd = _systemHindcastVec.get( ii );
			if ( hd == null )
			{
				continue;
			}
			Vector rowData = new Vector();
			// In order to look up in the object map, we need to use 
			// the key just as we have it.  Do not parse the
			// object key.  Just leave it intact with its \n and 
			// hex numbers so that it matches the Map's Hashcode.  
			String systemObjectName = m_system.getNameForKeyString( hd
					.getObjectKey() );
			rowData.addElement( systemObjectName );
			rowData.addElement( RssModelVariableSet.getVariableName( hd
					.getVariableId() ) );
			rowData.addElement( hd.getTypeName() );
			rowData.addElement( hd.getValueString() );

			_hindcastTable.appendRow( rowData);
			
                // The value cell is enabled only for constant and release-start constant.
                if (hd.getType() == HindcastData.CONSTANT_TYPE_ID || hd.getType() == HindcastData.LOOKBACK_RELEASE_CONST_ID)
                {
                    _hindcastTable.setCellEnabled( true, ii, 3 );
                    _hindcastTable.setCellBackground( ii, 3, Color.white );
                }
                else
                {
                    _hindcastTable.setCellEnabled( false, ii, 3 );
                    _hindcastTable.setCellBackground( ii, 3,
                            disabledBackground );
                }
                
		}		
	}

	   /**
     * this method notes anything with an elevation function and disables all other hindcast rows associated with that reservoir
     * Re-entrant calls are ignored while an update is in progress.
     */
    public void checkReservoirOutlets(Object sysType, int sysRow)
    {
        if(_updatingOutlets)
        {
            return;
        }
        _updatingOutlets=true;
        try
        {

        	ReservoirElement selectedReservoir=findReservoirForHindcastData(_systemHindcastVec.get(sysRow));
        	// Compares reservoirs by identity. Other rows under the same reservoir are set to
        	// constant 0.0 and disabled when sysType is the elevation function. Any other type
        	// re-enables both of their cells without changing values. For example, switching
        	// outlet A from elevation function to time series re-enables outlet B. Rows with no
        	// reservoir are untouched.
        	boolean rowsEnabled=!HindcastData.elevationFunctionTypeName.equals(sysType);

        	
        	if(selectedReservoir !=null)
        	{
        		int rowCount=_hindcastTable.getRowCount();
        		for(int row=0;row<rowCount;++row)
        		{
        			if(row==sysRow)
        			{
        				continue;
        			}
        			
        			ReservoirElement reservoir=findReservoirForHindcastData(_systemHindcastVec.get(row));
        			if(reservoir!=selectedReservoir)
        			{
        				continue;
        			}
    				if(!rowsEnabled)
    				{
    					// These writes go back through HindcastTable.setValueAt, whose call to
    					// this method returns at the _updatingOutlets guard.
    					_hindcastTable.setValueAt(HindcastData.constantTypeName, row, 2);
    					_hindcastTable.setValueAt(0.0,row,3);
    				}

    				_hindcastTable.setCellEnabled(rowsEnabled, row, 2);
    				_hindcastTable.setCellEnabled(rowsEnabled, row, 3);        				
    			
        		}
        	}
        }
	    finally
		{
	    	_updatingOutlets=false;
		}
    }
    

    /**
     * Delegates drawing to the combo's original renderer and only adds a per-option tooltip. A
     * null tooltip clears any text left on the reused component.
     */
    class TypeComboListCellRenderer extends DefaultListCellRenderer
    {
    	private ListCellRenderer _defaultRenderer;
    	
    	public TypeComboListCellRenderer(ListCellRenderer r)
    	{
    		_defaultRenderer=r;
    	}
		/* (non-Javadoc)
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList<?> list,
				Object option, int index, boolean isSelected,
				boolean cellHasFocus) {
	    	
	    	
			Component c=_defaultRenderer.getListCellRendererComponent(list, option, index, isSelected, cellHasFocus);
	    	if (option instanceof String)
			{
				String optionText=(String)option;
				String tooltip=getOptionTooltip(optionText);
				((JComponent)c).setToolTipText(tooltip);        			
			}

	    	return c;
		
		}
    }

	/**
	 * Shared by the dropdown renderer and HindcastTable.getToolTipText. Constant, time series,
	 * guide curve, computed and any other text give null, and the callers then clear the tooltip
	 * or fall back to the default.
	 */
	static String getOptionTooltip(String option)
	{
		if(HindcastData.elevationFunctionTypeName.equals(option))
		{
			return outletOptionTooltip;     			
		}
		else if(HindcastData.releaseStartConstantTypeName.equals(option))
		{
			return constantOptionTooltip;
		}
		else if(HindcastData.releaseStartGuideCurveTypeName.equals(option))
		{
			return guideCurveOptionTooltip;
		}
		else if(HindcastData.releaseStartTimeSeriesTypeName.equals(option))
		{
			return timeSeriesOptionTooltip;
		}
		else
		{
			return null;
		}
	}    

    
}
