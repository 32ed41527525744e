/*
 * Edits one flow-limit operation rule in a Swing panel: its name, description, minimum or maximum
 * limit type, interpolation type, location (reservoir release or a downstream node), a seasonal
 * date/flow table with a plot of it, and a day-of-week multiplier. fillPanel copies the rule held
 * by _currentRuleRef into the widgets and then clears the modified flag. Listener callbacks set
 * the flag and redraw the plot, and savePanel writes the widgets back into that same rule.
 * setRuleRef and deselectPanel call savePanel first when edits are pending, so changes reach the
 * old rule before the panel is refilled or left. setParent must supply a JOperationsPanel before
 * fillPanel runs, since the print title and name changes go through it.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleSeasonalData;
import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.Element;
import hec.rss.model.FlowLimitOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RssNode;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.lang.Modifiable;
import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.util.RMAIO;

public class JFlowLimitRulePanel extends DefaultJPanel implements ActionListener, FocusListener, CellEditorListener, Modifiable
{
    /**
     * Insets named by their top, left, bottom and right values, reused by the grid-bag constraints
     * below.
     */
    Insets INSETS5505 = new Insets(5,5,0,5);
    Insets INSETS5500 = new Insets(5,5,0,0);
    Insets INSETS5550 = new Insets(5,5,5,0);
    Insets INSETS5555 = new Insets(5,5,5,5); 
    Insets INSETS0000 = new Insets(0,0,0,0);
    
    
    /**
     * Single plot series created once in the constructor and handed to the plot panel; plotRule
     * replaces its data in place rather than giving the panel a new object.
     */
    SimpleSeasonalData _storageZonePlotArray;
    OpRuleRef _currentRuleRef;
    /**
     * Rule name as of the last fillPanel or savePanel; focusLost reports it to the parent tree as
     * the old name.
     */
    String _oldRuleName = "";
	
	/////////////////////////////////////////////////////////////////////
	//   Parent
	DefaultJPanel _parent = null;

    //  Panel Labels
    JLabel jLocationLabel = new JLabel("Location");
    RmaJComboBox jLocationCombo = new RmaJComboBox();
    JLabel jLimitTypeLabel = new JLabel("Limit Type");
    RmaJComboBox jLimitTypeCombo = new RmaJComboBox();
    JLabel jInterpTypeLabel = new JLabel("Interpolation Type");
    RmaJComboBox jInterpTypeCombo = new RmaJComboBox();
    JLabel jStorageLabel = new JLabel("Flow Limit Rule");
    JLabel jDescriptionLabel = new JLabel("Description");
    JLabel jStartYearLabel = new JLabel("Starting Year");
    
	//  Top Panel Fields and buttons
	JPanel jNameDescPanel = new JPanel();
	JPanel jTablePanel = new JPanel();
	JPanel jBottomPanel = new JPanel();
    JCheckBox jMultiplierCheck = new JCheckBox("Day of Week Multiplier");
    JButton jMultiplierButton = new JButton("Edit");
    RmaJTextField jStorageZoneTxt = new RmaJDssPathPartField();
    RmaJTextField jDescriptionTxt = new RmaJTextField();
    RmaJCalendarField jStartYearTxt = new RmaJCalendarField("YYYY","");
    RmaJCheckBox jMultiYearCheck = new RmaJCheckBox("Allow Multi-year Seasonal Data");
	
	//  Strings for table headers
    String[] colLabels ={"Date", "Flow (%S)"};
               
	/**
	 * Seasonal table whose anonymous subclass adds a check that rejects dates spanning more than
	 * one year.
	 */
	RmaJTable jStorageZoneTable;
	
	//  Graphics Elements
	G2dPanel storageZonePlot = new G2dPanel();           //top right, right panel
	
	/**
	 * Builds three stacked sub-panels (name and description, table with combos and plot,
	 * multiplier row) and fills the combos. Listeners are registered only after that, so the items
	 * added here do not mark the panel modified.
	 */
	public JFlowLimitRulePanel()
	{
        
        setLayout(new GridBagLayout());
        // The rule name is shown read-only here; focusLost still guards against a blank name.
        jStorageZoneTxt.setModifiable(false);
        jStorageZoneTxt.setEditable(false);
        
        jNameDescPanel.setLayout(new GridBagLayout());
        jNameDescPanel.add(jStorageLabel, new RmaGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints( 0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jNameDescPanel.add(jStorageZoneTxt, new RmaGridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0 ) );
        jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints( 2, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );
        jNameDescPanel.add(jDescriptionTxt, new RmaGridBagConstraints( 1, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0 ) );
        
        
        jTablePanel.setLayout(new GridBagLayout());
        jTablePanel.add(jLimitTypeLabel, new RmaGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jTablePanel.add(jLimitTypeCombo, new RmaGridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );
        jTablePanel.add(jInterpTypeLabel, new RmaGridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jTablePanel.add(jInterpTypeCombo, new RmaGridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );
        jTablePanel.add(jLocationLabel, new RmaGridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jTablePanel.add(jLocationCombo, new RmaGridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );
		jStorageZoneTable = new RmaJTable(this)
        {
            // Walks the date column top to bottom with a year counter starting at 1900, comparing
            // day numbers from HecTime.datjul. A day number lower than the previous row's counts
            // as a rollover into the next year. After a rollover, a date beyond the first row's
            // date means more than one year, so an error is posted and false returned. Example:
            // rows 01Oct, 01Jan, 01Nov raise the counter to 1901 at 01Jan, and 01Nov then passes
            // 01Oct and fails.
            public boolean isValid(boolean showMessages)
            {
                // if this cell is currently being edited, we have to get the value from the editor, (because it is not yet stored in the table)
                Object editValue = null;
                
                //  Need to check for year rollover
                int row;
                // The assignment always runs, so row is -1 when nothing is being edited. When a
                // flow cell is being edited, row holds that row while editValue stays null, so
                // that row's date is skipped in the loop.
                if ( ((row = getEditingRow()) != -1) && (getEditingColumn() == 0) )
                {
                    // A date cell still open in the editor has not reached the model yet, so its
                    // pending value is used in place of getValueAt.
                    editValue = getCellEditor().getCellEditorValue();
                }
                String prevJulian = "";
                int year = 1900;
                int[] curJulian = new int[1];
                int[] firstJulian = new int[1];
                
                //  want to check to make sure there are no subsequent years, since only one year can be stored
                for(int i = 0; i < getNumRows(); i++)
                {
                     Object val;
                	 String str;
                     // Null or blank dates are skipped and do not update prevJulian.
                     if( ((val = i == row ? editValue : (getValueAt(i, 0)) ) != null) && !((str = val.toString()).equals("") ))
                     {
                         if(i==0)
                        {
                             prevJulian = str;
                             // Only the first row gets a year appended, giving the reference day
                             // number for the multi-year test.
                             HecTime.datjul(str+Integer.toString(year), firstJulian);
                        }
                        else
                        {
                            HecTime.datjul(str, curJulian);
                            int[] prevInt = new int[1];
                            HecTime.datjul(prevJulian, prevInt);
                            if( curJulian[0] < prevInt[0] ) year++;
                            prevJulian = str;
                            String date = str+Integer.toString(year);
							if( year - 1900 > 0 && (curJulian[0] > firstJulian[0]) )
							{
								RMAIO.postError(JFlowLimitRulePanel.this, "Cannot enter multi-year data!");
								return false;
							}
                        }
                    }
                }
                return true;
            }  
        };
    
        // Column 0 holds DDMMM dates and column 1 doubles; both columns are flagged editable, and
        // the first date cell is then disabled on its own below.
        jStorageZoneTable.setModel(new SeasonalRecordTableModel(new String[] {"Date", "Flow (%S)"}, new boolean[] {true, true}));
        jStorageZoneTable.setUnitsHeaderRenderer();
        jStorageZoneTable.setDoubleCellEditor(1);
        jStorageZoneTable.setDateCellEditor(0, "DDMMM");
        jStorageZoneTable.setHorizontalAlignment(SwingConstants.LEFT, 0);
        jStorageZoneTable.setHorizontalAlignment(SwingConstants.RIGHT, 1);
        // Ten rows are shown; blank rows are ignored by isValid.
        jStorageZoneTable.setNumRows(10);
        
        //  Set the first cell as not enabled
        jStorageZoneTable.setCellEnabled(false, 0, 0);
        
        //  Grey background for the disabled first cell
        jStorageZoneTable.setCellBackground(0,0, Color.lightGray);
        
        //  Vertical scrollbar always shown - the table was collapsing slightly otherwise
        jStorageZoneTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jStorageZoneTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // The table's scroll pane, not the table itself, goes into the grid, spanning the two
        // combo columns and taking all spare space.
        jTablePanel.add(jStorageZoneTable.getScrollPane(), new RmaGridBagConstraints( 0, 3, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5505, 0,0 ) );
        

        
        //  Now we go to the graphics
        storageZonePlot.setBackground(Color.lightGray);
        // Axes are configured before the series is attached; the empty series from
        // getStorageZonePlotArray then becomes the panel's only plot object.
        configurePlotPanel(storageZonePlot);
        Vector plotPanelArray = new Vector();
        _storageZonePlotArray = getStorageZonePlotArray();
        plotPanelArray.addElement(_storageZonePlotArray);
        storageZonePlot.setPlotObjects(plotPanelArray);
        // The plot sits in column 3 across all four rows with no fill, so the 150 pixel internal
        // padding sets its minimum size.
        jTablePanel.add(storageZonePlot, new RmaGridBagConstraints( 3, 0, 1, 4, 0, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, INSETS5555, 150,150));

		jBottomPanel.setLayout(new GridBagLayout());
        jBottomPanel.add(jMultiplierCheck, new RmaGridBagConstraints(0,0,1,1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, INSETS5550, 0,0));
        jBottomPanel.add(jMultiplierButton, new RmaGridBagConstraints(1,0,1,1, 1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, INSETS5555, 10, 0));        
		
        // Only the middle table panel gets vertical weight, so extra height goes to the table and
        // plot.
        add(jNameDescPanel, new RmaGridBagConstraints(0,0,1,1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS0000, 0,0));
        add(jTablePanel, new RmaGridBagConstraints(0,1,1,1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS0000, 0,0));
        add(jBottomPanel, new RmaGridBagConstraints(0,2,1,1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS0000, 0,0));
       
        //  Fill the combos
        jLimitTypeCombo.addItem("Minimum Flow");
        // Index 0 is Minimum Flow and index 1 is Maximum Flow; fillPanel and savePanel map MIN and
        // MAX to these positions.
        jLimitTypeCombo.addItem("Maximum Flow");
		
		
        // Default location entries until setDownstreamLocationComboModel installs another model;
        // savePanel stores -1 for any selection that is not an RssNode.
        jLocationCombo.addItem("Reservoir Release");
        jLocationCombo.addItem("Reservoir Tailwater");
		
		
        // Combo positions follow SeasonalRecord.INTERP_STRINGS, so the selected index is the
        // rule's interpolation type value.
        for(int i=0; i<SeasonalRecord.INTERP_STRINGS.length; i++)
        {
            jInterpTypeCombo.addItem(SeasonalRecord.INTERP_STRINGS[i]);
        }

        
        //  This gets us all the change events
        jStorageZoneTable.addCellEditorListener ( this );
        jMultiYearCheck.addActionListener(this);
        jLocationCombo.addItemListener(this);
        jLimitTypeCombo.addItemListener(this);
        jInterpTypeCombo.addItemListener(this);
        jStorageZoneTxt.addFocusListener(this);
        
        //  this is the multiplier button
        jMultiplierButton.addActionListener(this);
        // The multiplier check box has its own listener. Clicking it only re-syncs its state with
        // the rule's multiplier; editing goes through the Edit button.
        jMultiplierCheck.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    jMultiplierCheck_Action();
                }
            }
        );
		
	}
    
    
    /**
     * Replaces the location items. fillPanel expects index 0 to stand for reservoir release and
     * every later item to be an RssNode. The listener is detached meanwhile so the model swap does
     * not mark the panel modified.
     */
    public void setDownstreamLocationComboModel(Vector downstream)
    {
        jLocationCombo.removeItemListener(this);
        jLocationCombo.setModel(new DefaultComboBoxModel(downstream));
        jLocationCombo.addItemListener(this);
    }
    
    
    
    /*
     * -----------------------------------------------------------------
     * ItemListener Interface Methods
     * -----------------------------------------------------------------
     */
    
    public void itemStateChanged(ItemEvent e)
    {
        //  both the select and deselect will trigger this so throw
        //  out the one you don't want.
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
            // A selection change fires a DESELECTED and a SELECTED event; dropping the DESELECTED
            // one counts the change once.
            return;
        }
        Object obj = e.getSource();

        if(obj == jLocationCombo)
        {
            setModified(true);
        }
         if(obj == jLimitTypeCombo)
        {
            setModified(true);
        }
        else if(obj == jInterpTypeCombo)
        {
            // Only the interpolation type affects the plot, so only it triggers a redraw; location
            // and limit type just mark the panel modified.
            setModified(true);
            replot();
        }
    }

    public void editingCanceled(ChangeEvent e) {}

    /*
     * -----------------------------------------------------------------
     * CellEditor Listener Methods
     * -----------------------------------------------------------------
     */
    public void editingStopped ( ChangeEvent e )
    {
        // Every committed cell edit marks the panel modified and redraws the plot from the table's
        // current contents.
        setModified(true);
        
        replot();
    }


    /*
     * -----------------------------------------------------------------
     * ActionListener Methods
     * -----------------------------------------------------------------
     */
    public void actionPerformed(ActionEvent e)
    {
        // Handles the multi-year check and the Edit button; the multiplier check box is served by
        // its own listener.
        Object source = e.getSource();
        if(source == jMultiYearCheck)
        {
            MultiYearCheck_ActionPerformed();
        }
        else if(source == jMultiplierButton)
        {
            MultiplierButton_ActionPerformed();
        }
    }

    
    
    
    /**********************************************/
    /** Private Methods                          **/
    /**********************************************/
    
    final void jMultiplierCheck_Action()
	{
		// Forces the check box back to the rule's state: checked only when the rule has a
		// multiplier that is not all defaults, and unchecked when no rule is loaded. Clicking it
		// therefore never changes the rule.
		if (_currentRuleRef == null)
		{
			jMultiplierCheck.setSelected(false);
			return;
		}
		OpRule rule;
		DayOfWeekMultiplier multiplier;
		if ((rule = _currentRuleRef.getRule()) == null)
		{
			jMultiplierCheck.setSelected(false);
			return;
		}
		if ( (multiplier = ((FlowLimitOpRule)rule).getMultiplier()) == null || multiplier.isDefaults() )
			jMultiplierCheck.setSelected(false);
		else
			jMultiplierCheck.setSelected(true);
	}


    private void MultiplierButton_ActionPerformed()
    {
        Window window;
        // The multiplier editor opens only when this panel sits in a Dialog, which becomes the
        // editor's owner; in any other window the button does nothing.
        if ((window = SwingUtilities.windowForComponent(this)) instanceof Dialog)
        {
            DayOfWeekMultiplierJDialog dialog = new DayOfWeekMultiplierJDialog((Dialog)window, "Day of Week Multiplier", true);
			OpRule rule = (FlowLimitOpRule) _currentRuleRef.getRule();
			// A default multiplier is created and stored on the rule first, so the dialog always
			// receives the rule's own multiplier object.
			if ( rule.getMultiplier() == null)
				rule.setMultiplier(new DayOfWeekMultiplier());
            dialog.setData( rule.getMultiplier() );
            dialog.setVisible(true);
            // Cancel leaves the modified flag untouched; any other close marks the panel modified.
            if (!dialog.isCanceled())
            {
                setModified(true);
			}
			
			DayOfWeekMultiplier multiplier;
			// The check box is re-synced afterwards, so a multiplier edited back to defaults shows
			// as unchecked.
			if ( (multiplier = rule.getMultiplier()) == null || multiplier.isDefaults() )
				jMultiplierCheck.setSelected(false);
			else
				jMultiplierCheck.setSelected(true);
        }
    }

    private void MultiYearCheck_ActionPerformed()
    {
        if(jMultiYearCheck.isSelected())
        {
            jStartYearTxt.setEnabled(true);
        }
        else
        {
            jStartYearTxt.setEnabled(false);
        }
    }
    
    
    
    
    /*
     * -----------------------------------------------------------------
     *    R Q S    P a n e l    M e t h o d s    ( I n h e r i t e d )
     * -----------------------------------------------------------------
     */
    
	public void setRuleRef(OpRuleRef ruleRef)
	{
		// A null ref is ignored and the current rule stays loaded.
		if(ruleRef== null) return;
		
		// Pending edits must be saved before _currentRuleRef is replaced, or they would be written
		// into the newly selected rule. If savePanel refuses because the name is empty, the switch
		// still goes ahead.
		if (isModified()) savePanel();
        
		_currentRuleRef = ruleRef;
		fillPanel();
	}


    public void fillPanel()
    {
        if (_currentRuleRef == null) return;
        HecTime t;
        String waterYear = "";
        try
        {
            // Reads the water-year start from the rss child workspace over RMI; a RemoteException
            // is logged and filling continues with waterYear at its initial value.
            ClientWorkspace w = ClientApp.<ClientApp>app().Workspace();
            RssRmiWorkspace rss = (RssRmiWorkspace)(w.getChildWorkspace("rss"));
            t = rss.getStartOfWaterYear();
            String temp = t.date(104);
            // Keeps the day and month part, matching the DDMMM format of the date column.
            waterYear = temp.substring(0,5);    //Need to strip out the year (06Dec2001)
        }
        catch (RemoteException err)
        {
            System.out.println("Error Setting water year start - "+err.getMessage());
            System.out.println("Resuming as normal");
        }
        
        FlowLimitOpRule rule = (FlowLimitOpRule)_currentRuleRef.getRule();

		// Clears the previous rule's values before the new ones are set.
		clearPanel();
		
        
            //  Set the name and description
        jStorageZoneTxt.setText(rule.getName());
        jDescriptionTxt.setText(rule.getDescription());
        _oldRuleName = rule.getName();
        
            //  Set whether rule is min or max flow
        jLimitTypeCombo.removeItemListener(this);
        // MIN shows as Minimum Flow. Any other value shows as Maximum Flow, and savePanel writes it
        // back as MAX.
        if( rule.getLimitType() == FlowLimitOpRule.MIN ) jLimitTypeCombo.setSelectedIndex(0);
        else jLimitTypeCombo.setSelectedIndex(1);
        jLimitTypeCombo.addItemListener(this);
		
            //  Set the location
       jLocationCombo.removeItemListener(this);
       
       // -1 is reservoir release   
       int rssNodeIndex;
       // A node index of 0 or more names a downstream node, searched from combo position 1 since
       // position 0 is reservoir release. Example: index 7 with items release, node 3, node 7
       // selects position 2; with no match the loop ends at numItems and position 0 is chosen.
       if((rssNodeIndex = rule.getRssNodeIndex()) >= 0)
       {
           // Loop through items to find value
           int numItems = jLocationCombo.getItemCount();
           int i;
           for(i=1; i<numItems; i++)
           {
               RssNode node;
               if((node = (RssNode)jLocationCombo.getItemAt(i)).getIndex() == rssNodeIndex)
               {
                   // SetSelected Downstream item
                   jLocationCombo.setSelectedIndex(i);
                   break;
               }
           }
           // If we didn't find match then set to reservoir release
           if(i==numItems) jLocationCombo.setSelectedIndex(0);
       }
       else
       {
           jLocationCombo.setSelectedIndex(0);
       }
        jLocationCombo.addItemListener(this);
        
        
        //fill seasonal record
        SeasonalRecord sRec = rule.getSeasonalRecord();
        SeasonalRecordTableModel model = (SeasonalRecordTableModel)jStorageZoneTable.getModel();
        // The model receives the rule's own record together with the water-year start string.
        model.setSeasonalRecord(sRec, waterYear);
        
            //set interp type
        jInterpTypeCombo.removeItemListener(this);
        // Selected by index, matching the INTERP_STRINGS order used to fill the combo; the
        // listener is detached so loading does not mark the panel modified.
        jInterpTypeCombo.setSelectedIndex(rule.getInterpolationType());
        jInterpTypeCombo.addItemListener(this);

        // Set the RSS Print title
        ClientWorkspace w = ClientApp.<ClientApp>app().Workspace();
        String title = new String("Workspace: " + w.getTitleName());
        // _parent must be a JOperationsPanel whose reservoir and operation set are already set, so
        // setParent has to run before any rule is loaded.
        title = title + "\n PriroVan System: " + ((Element)((JOperationsPanel)_parent)._reservoir).getSystem().getName();
        title = title + "\n Reservoir: " + ((JOperationsPanel)_parent)._reservoir.getName();
        title = title +"\n Operation Set: " + ((JOperationsPanel)_parent)._currentOpSet.getName();
        title = title +"\n Flow Limit Rule: " + _currentRuleRef.getName() + " \n ";      
        PageText pt = new PageText(title, 0);
        jStorageZoneTable.setPrintTitle(pt);
        
        // Draws the plot from the table contents just loaded.
        replot();

        
        // Set the check box
        DayOfWeekMultiplier multiplier;
		if ( (multiplier = ((OpRule)rule).getMultiplier()) == null || multiplier.isDefaults() )
			jMultiplierCheck.setSelected(false);
		else
			jMultiplierCheck.setSelected(true);
        
        // Cleared last, after all widget updates, so loading a rule never counts as an edit.
        setModified(false);
    }

    public void refresh()
    {
    }


	/**
	 * Writes every widget back into the current rule and returns true; returns false without
	 * writing when no rule is loaded or the name is empty.
	 */
	public boolean savePanel()
	{
		if (_currentRuleRef == null)
			return false;
			
		if(jStorageZoneTxt.getText().equals(""))
		{
			RMAIO.postError(this, "Cannot have an empty rule name!");
			return false;
		}
		
		FlowLimitOpRule rule = (FlowLimitOpRule)_currentRuleRef.getRule();
		
        //  Save the name and description
        _currentRuleRef.getRule().setName(jStorageZoneTxt.getText());
        // The rule and its ref are renamed together, so the ref name used in the print title
        // matches the rule.
        _currentRuleRef.setName(jStorageZoneTxt.getText());
		// Becomes the old name given to the tree by the next focusLost.
		_oldRuleName = jStorageZoneTxt.getText();
        rule.setDescription(jDescriptionTxt.getText());
        
            //  Save the limit type
        if( jLimitTypeCombo.getSelectedIndex() == 0 ) rule.setLimitType(FlowLimitOpRule.MIN);
        else rule.setLimitType(FlowLimitOpRule.MAX);
        
            //  Save location
        Object obj;
        // Any selection that is not an RssNode, such as the reservoir release entry, is stored as
        // -1.
        if ((obj = jLocationCombo.getSelectedItem()) instanceof RssNode)
        {
            rule.setRssNodeIndex(((RssNode)obj).getIndex());
        }
        else rule.setRssNodeIndex(-1);
        
            //  Save interp type
        rule.setInterpolationType(jInterpTypeCombo.getSelectedIndex());

        //  Save the data
		jStorageZoneTable.commitEdit(true);
        SeasonalRecordTableModel model;
        model = (SeasonalRecordTableModel)jStorageZoneTable.getModel();
        // commitEdit runs first so a cell still open in the editor reaches the model before
        // storeData copies the table into the rule's seasonal record.
        model.storeData(rule.getSeasonalRecord());

		setModified(false);

		return true;
	}


    /**
     * Resets only the table, text fields and multi-year controls; the combos and the multiplier
     * check box are set by fillPanel.
     */
    public void clearPanel()
    {
        jStorageZoneTable.clearCells();

        jStorageZoneTxt.setText("");
        jDescriptionTxt.setText("");
        jMultiYearCheck.setSelected(false);
        jStartYearTxt.setEnabled(false);
    }



    /**
     * Starts the series empty with date and flow units; plotRule fills it later.
     */
    private SimpleSeasonalData getStorageZonePlotArray()
    {
        SimpleSeasonalData data = new SimpleSeasonalData();
        data.xunits = "Date";
        data.yunits = "Flow";
        data.setData(new int[0], new double[0]);
        return data;
        
    }
    
    /** Sets all the various properties for the passed in panel
    **/
    private void configurePlotPanel(G2dPanel panel) 
    {
        // The current global defaults are saved, HotPlotDefaults is installed for this
        // configuration, and the saved defaults are restored at the end, so other plots keep their
        // own defaults.
        PlotDefaults hotp = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        
        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle  = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        
        G2dPlotProp plotProp = new G2dPlotProp();
        
        plotProp.hasXScroll = false; 
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Minutes";
        plotProp.x1AxisProp.type = 2;
        plotProp.y1AxisProp.name = "Flow";
        plotProp.x1AxisProp.numTicLabelLayers = 1;
        plotProp.hasX1Label = false;
        plotProp.y1AxisProp.isReversed = true;
        
        plotProp.x1AxisProp.isDefaultLimits = false;
        plotProp.x1AxisProp.min = 0;
        // The axis is fixed at 0 to 525600 minutes, which is 365 days of 1440 minutes, so the x
        // range covers one year.
        plotProp.x1AxisProp.max = 525600;
        
        
        panelProp.addPlotProp(plotProp);
        
        panel.configurePanel(panelProp);
            
        PlotDefaultsManager.setDefaults(hotp);
    }
    
    
    
    /*
     * -----------------------------------------------------------------
     * Plot Methods
     * -----------------------------------------------------------------
     */

    public void replot()
    {
        plotRule();
    }

    
    /**
     * Copies the table into a throwaway SeasonalRecord, so the plot shows unsaved edits without
     * touching the rule's own record. It then gives that record and the selected interpolation
     * name to the shared series and repaints.
     */
    private void plotRule()
    {
    	Vector	vctRecords = new Vector();
    	SeasonalRecord	tmpRec	= new SeasonalRecord();
    	
    	SeasonalRecordTableModel model;
    	model = (SeasonalRecordTableModel)jStorageZoneTable.getModel();
    	model.storeData(tmpRec);
    	
    	vctRecords.addElement(tmpRec);

        Vector plotRecords = vctRecords;
       
        String interpType = (String)jInterpTypeCombo.getSelectedItem();

        // One year is plotted, in line with the single-year check in isValid.
        _storageZonePlotArray.setPlotYears(1);
        SeasonalRecord seasRec = (SeasonalRecord)plotRecords.elementAt(0);

	  _storageZonePlotArray.setInterpolationType(interpType);
	_storageZonePlotArray.setData(seasRec);
        storageZonePlot.paintGfx();

    }

    
    /*
     * -----------------------------------------------------------------
     * Other Methods
     * -----------------------------------------------------------------
     */
    public void setParent(JPanel jpanel)
    {
    	// The argument must be a JOperationsPanel; the cast throws ClassCastException otherwise.
    	_parent = (JOperationsPanel) jpanel;
    }

    
    
    /*
     * -----------------------------------------------------------------
     * FocusListener Implementation Methods
     * -----------------------------------------------------------------
     */
    
    public void focusGained(FocusEvent evt) {}
    
    /**
     * Only the name field is handled. A blank name is reverted to the rule's current name and an
     * error is posted. Otherwise the rule and its ref are renamed and the parent tree is told of
     * the change.
     */
    public void focusLost(FocusEvent evt)
    {
		Object obj;
        if ((obj = evt.getSource()) == jStorageZoneTxt)
        {
            if(jStorageZoneTxt.getText().equals(""))
            {
                jStorageZoneTxt.setText(_currentRuleRef.getRule().getName());
				RMAIO.postError(this, "Cannot have a blank Rule Name!");
				return;
			}
           // _oldRuleName is not updated here, so the tree is given the name from the last
           // fillPanel or savePanel as the old one.
           _currentRuleRef.getRule().setName(jStorageZoneTxt.getText());
            _currentRuleRef.setName(jStorageZoneTxt.getText());
    		((JOperationsPanel)_parent).treeDataChanged(0, _oldRuleName, jStorageZoneTxt.getText());
        }
    }
    
    
    /*
     * -----------------------------------------------------------------
     * RmaPanel Implementation Methods
     * -----------------------------------------------------------------
     */
    
	public void deselectPanel()
	{
		// Leaving the panel saves pending edits; a refused save (empty name) is not passed back to
		// the caller.
		if (isModified()) savePanel();
	}

}
