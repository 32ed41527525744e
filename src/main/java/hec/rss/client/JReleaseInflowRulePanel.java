/*
 * Edits one release-as-a-function-of-inflow operation rule through a name and description header,
 * limit-type and interpolation combos, an inflow/release table, a small plot and a rising/falling
 * condition option. setRuleRef first saves any pending edits of the previous rule, then fillPanel
 * copies the new rule's fields into the widgets, and savePanel writes the widgets back to the rule
 * held by _currentRuleRef. Table edits and interpolation changes rebuild the plot from the table
 * contents, while combo and checkbox changes mark the panel modified. setParent must be called
 * before fillPanel or a rule-name focus loss, because both cast and dereference _parent.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ReleaseFunctionInflowOpRule;
import hec.rss.model.ReleaseInflowTableModel;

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
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * Reservoir operations release flow rule GUI panel
 *
 */
public class JReleaseInflowRulePanel extends DefaultJPanel
    implements ActionListener, FocusListener, ItemListener, CellEditorListener {

	/**
	 * Used as the y-axis name and y units when isInflowRatio returns true.
	 */
	public static final String INFLOW_RATIO = "Ratio";
	/**
	 * Doubles as the second table column header and as the y-axis name and y units when
	 * isInflowRatio returns false.
	 */
	public static final String INFLOW_CONSTANT = "Release";
    Insets INSETS5555 = new Insets( 5, 5, 5, 5 );
    Insets INSETS5500 = new Insets( 5, 5, 0, 0 );
    Insets INSETS5505 = new Insets( 5, 5, 0, 5 );
    Insets INSETS5550 = new Insets( 5, 5, 5, 0 );

    String xUnits = new String( "" );
    String yUnits = new String( "" );
    /**
     * Rule name as of the last fill or save, passed to treeDataChanged as the old name when the
     * name field loses focus.
     */
    String _oldRuleName = "";
    /**
     * Built during field initialization, before the constructor body runs, so the plot has an
     * empty data object from the start; releaseInflowReplot replaces it on every redraw.
     */
    SimplePairedValuesData _releaseInflowData = getReleaseInflowData();
    
    /**
     * Stays null until setRuleRef receives a non-null reference; fillPanel, savePanel and the
     * rising/falling button return early while it is null.
     */
    OpRuleRef _currentRuleRef = null;
    /**
     * Although declared as DefaultJPanel, setParent only stores a JOperationsPanel, and fillPanel
     * and focusLost cast it back to that type.
     */
    DefaultJPanel _parent = null;

    RmaJTextField jRuleTxt = new RmaJDssPathPartField();
    RmaJTextField jRuleDescTxt = new RmaJTextField();

    RmaJComboBox jLimitCombo = new RmaJComboBox();
    RmaJComboBox jInterpCombo = new RmaJComboBox();
    /**
     * The first label also names the plot's x axis and x units, so the three places should stay
     * consistent.
     */
    String[] colLabels = {"Inflow (%S)", INFLOW_CONSTANT};
    RmaJTable jReleaseInflowTable = new RmaJTable( this, colLabels );
    G2dPanel jReleaseInflowPlot = new G2dPanel();

    JLabel jLimitLabel = new JLabel( "Limit Type" );
    JLabel jInterpLabel = new JLabel( "Interpolate" );
    JLabel jInflowTypeLabel = new JLabel( "Inflow Type" );
    JLabel jRuleLabel = new JLabel( "Release as Function of Inflow" );
    JLabel jDescriptionLabel = new JLabel( "Description" );
    JPanel jNameDescPanel = new JPanel();
    JPanel jRisingFallingOptPanel = new JPanel();
    JCheckBox jRisingFallingCheck = new JCheckBox( "Apply Rising / Falling Cond" );
    JButton jRisingFallingButton = new JButton( "Edit" );
    //////////////////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////////////////

    public JReleaseInflowRulePanel() {
        setLayout( new GridBagLayout() );

        // The name field is set read-only here, but focusLost still handles blank or changed
        // names.
        jRuleTxt.setModifiable( false );
        jRuleTxt.setEditable( false );
        jNameDescPanel.setLayout( new GridBagLayout() );
        jNameDescPanel.add( jRuleLabel, new RmaGridBagConstraints( 0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jNameDescPanel.add( jDescriptionLabel, new RmaGridBagConstraints( 0, 1, 1, 1, 0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jNameDescPanel.add( jRuleTxt, new RmaGridBagConstraints( 2, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0 ) );
        // An empty label in column 4 takes horizontal weight, filling the space to the right of
        // the rule name.
        jNameDescPanel.add( new JLabel(), new RmaGridBagConstraints( 4, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );
        jNameDescPanel.add( jRuleDescTxt, new RmaGridBagConstraints( 1, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0 ) );
        this.add( jNameDescPanel, new RmaGridBagConstraints( 0, 0, 3, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        JPanel tmpPanel = new JPanel( new GridBagLayout() );
        this.add( tmpPanel, new RmaGridBagConstraints( 0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        tmpPanel.add( jLimitLabel, new RmaGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        jLimitCombo.addItem( "Minimum Flow" );		// comboBox item -1
        jLimitCombo.addItem( "Maximum Flow" );		// comboBox item 1 
        jLimitCombo.addItem( "Specified Flow" );	// comboBox item 0
        jLimitCombo.setModifiable( true );
        tmpPanel.add( jLimitCombo, new RmaGridBagConstraints( 1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );

        tmpPanel.add( jInterpLabel, new RmaGridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0 ) );
        for (int i = 0; i < PairedValues.INTERP_STRINGS.length; ++i)
        	jInterpCombo.addItem( PairedValues.INTERP_STRINGS[i] );
        jInterpCombo.setModifiable( true );
        tmpPanel.add( jInterpCombo, new RmaGridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0 ) );

        ReleaseInflowTableModel _releaseInflowModel = new ReleaseInflowTableModel( colLabels, new boolean[]{true, true} );
        jReleaseInflowTable.setModel( _releaseInflowModel );
        jReleaseInflowTable.setUnitsHeaderRenderer();
        jReleaseInflowTable.setDoubleCellEditor( 0 );
        jReleaseInflowTable.setDoubleCellEditor( 1, true );
        // The table starts with ten rows before any rule is loaded.
        jReleaseInflowTable.setNumRows( 10 );

        this.add( jReleaseInflowTable.getScrollPane(), new RmaGridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5550, 0, 0 ) );
        
        jRisingFallingOptPanel.setLayout( new GridBagLayout() );
        jRisingFallingOptPanel.add( jRisingFallingCheck, new RmaGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
                    GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        jRisingFallingOptPanel.add( jRisingFallingButton, new RmaGridBagConstraints( 1, 0, 1, 1, 1.0, 0, GridBagConstraints.SOUTHWEST,
                    GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 10, 0 ) );
        this.add( jRisingFallingOptPanel, new RmaGridBagConstraints( 0, 4, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );


        // The plot sits in column 1 beside the rows 1 to 3 controls; internal padding of 150 in
        // each direction enlarges it beyond its minimum size.
        this.add( jReleaseInflowPlot, new RmaGridBagConstraints( 1, 1, 1, 3, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 150, 150 ) );
        // Axis names and panel options must be configured before plot objects are set.
        configureFlowPlot( jReleaseInflowPlot );

        // Shows the empty data object created during field initialization until the first replot.
        Vector plotObjs = new Vector();
        plotObjs.addElement( _releaseInflowData );
        jReleaseInflowPlot.setPlotObjects( plotObjs );

        // add all the listeners
        jReleaseInflowTable.addCellEditorListener( this );
        // No item listener is added to the rising/falling checkbox here; fillPanel adds it, so
        // checkbox clicks are ignored until a rule has been filled.
        jInterpCombo.addItemListener( this );
        jLimitCombo.addItemListener( this );
        
        jRuleTxt.addFocusListener( this );
        jRisingFallingButton.addActionListener( this );
    }

    /**
     * editingCanceled
     *
     * @param ChangeEvent changeEvent
     */
    public void editingCanceled( ChangeEvent changeEvent ) {
        // nothing
    }

    /**
     * editingStopped - capture any time there in a change to the table
     *
     * @param ChangeEvent changeEvent
     */
    public void editingStopped( ChangeEvent changeEvent ) {
        // Only the plot is refreshed here; a table edit by itself does not call setModified.
        releaseInflowReplot();
    }

    public void actionPerformed( ActionEvent evt ) {
        Object source = evt.getSource();

        if( source == jRisingFallingButton ) {
            risingFallingButton_ActionPerformed();
        }
    }

    /**
     * risingFallingButton_ActionPerformed
     *
     */
    public void risingFallingButton_ActionPerformed() {
        // The dialog is opened only when this panel sits inside a ReservoirJFrame window and a
        // rule is loaded.
        Window parent = SwingUtilities.windowForComponent( this );

        if( !(parent instanceof ReservoirJFrame) ) {
            return;
        }

        if (_currentRuleRef == null)
        	return;

        // The second argument is true, so setVisible blocks until the dialog closes and isOk can
        // then be read.
        RisingFallingCondDialog risingFallingCondDlg = new RisingFallingCondDialog( (Dialog)parent, true );
        risingFallingCondDlg.fillForm( _currentRuleRef.getRule() );
        risingFallingCondDlg.setVisible( true );
                
        // Only an OK result marks the panel modified; a cancel leaves the modified state
        // unchanged.
        if( risingFallingCondDlg.isOk() ) {
            setModified( true );
        }
    }

    //////////////////////////////////////////////////////
    // JOperationsPanel Required Methods
    //////////////////////////////////////////////////////
    public void fillPanel() {
        if( _currentRuleRef == null )
            return;

        // Clears the table and plot first so no rows from the previous rule remain.
        clearPanel();

        // The cast requires the referenced rule to be a ReleaseFunctionInflowOpRule.
        ReleaseFunctionInflowOpRule rule = (ReleaseFunctionInflowOpRule)_currentRuleRef.getRule();
        _oldRuleName = rule.getName();
        jRuleTxt.setText( rule.getName() );
        jRuleDescTxt.setText( rule.getDescription() );

        // Limit types map to combo indexes as MIN to 0, MAX to 1, and any other value to 2
        // ("Specified Flow"). savePanel applies the reverse mapping, so these two blocks must stay
        // in step.
        if( rule.getLimitType() == ReleaseFunctionInflowOpRule.MIN ) {
            // The limit combo keeps its listener during these calls, so a changed selection marks
            // the panel modified; setModified(false) at the end of fillPanel clears that flag
            // again.
            jLimitCombo.setSelectedIndex( 0 );
        } else if( rule.getLimitType() == ReleaseFunctionInflowOpRule.MAX ) {
            jLimitCombo.setSelectedIndex( 1 );
        } else {
            jLimitCombo.setSelectedIndex( 2 );
        }

        // The listener is removed so selecting the rule's interpolation does not replot before the
        // table is loaded or mark the panel modified; the rule's interpolation type must be a
        // valid index into PairedValues.INTERP_STRINGS.
        jInterpCombo.removeItemListener( this );
        jInterpCombo.setSelectedIndex( rule.getInterpolationType() );
        jInterpCombo.addItemListener( this );

        PairedValues data = rule.getReleaseFunction();
        ReleaseInflowTableModel model = (ReleaseInflowTableModel)jReleaseInflowTable.getModel();
        model.setPairedValues( data, false );
        
        ClientApp.app();
    	// The print title needs _parent to be a JOperationsPanel whose reservoir and current
    	// operation set are set; otherwise these lines throw.
    	String text = "Workspace: " + ClientApp.Workspace().getTitleName();
    	text = text + "\n PriroVan System: " + ((Element) ((JOperationsPanel)_parent)._reservoir).getSystem().getName();
    	text = text + "\n Reservoir: " + ((JOperationsPanel)_parent)._reservoir.getName(); 
    	text = text + "\n Operation Set: " + ((JOperationsPanel)_parent)._currentOpSet.getName();
    	text = text + "\n Flow Release Rule: " + _currentRuleRef.getName() + " \n ";
    	PageText pt = new PageText(text, 0); 
    	jReleaseInflowTable.setPrintTitle(pt);
    	
        // Replots only after the table has been loaded, because the plot is built from the table
        // rows.
        releaseInflowReplot();

        // Removing and then adding the listener keeps exactly one registration across repeated
        // fills and stops the programmatic selection from marking the panel modified.
        jRisingFallingCheck.removeItemListener( this );
        jRisingFallingCheck.setSelected( ((OpRule)rule).getEnableRiseFallCondition() );
        jRisingFallingCheck.addItemListener(this);

        // Unit conversion is delegated to the enclosing window when it is an RmaJDialog or
        // RmaJFrame; inside any other window, no unit update is made.
        Window parent = SwingUtilities.windowForComponent( this );

        if( parent instanceof RmaJDialog ) {
            ((RmaJDialog)parent).updateUnitSystem( this );
        } else if( parent instanceof RmaJFrame ) {
            ((RmaJFrame)parent).updateUnitSystem( this );
        }
        
       // Clears any modified flag raised by the limit combo events above, so a freshly filled
       // panel counts as unmodified.
       setModified( false );
    }

    /**
     * itemStateChanged
     *
     * @param ItemEvent itemEvent
     */
    public void itemStateChanged( ItemEvent itemEvent ) {
    	// A combo selection change fires DESELECTED for the old item and SELECTED for the new one.
    	// Handling only SELECTED for the combos gives one replot and one modified mark per change.
    	if (itemEvent.getStateChange() == ItemEvent.DESELECTED && itemEvent.getSource() != jRisingFallingCheck)
    		return;
        Object source;

        source = itemEvent.getSource();

        // The plot's interpolation follows this combo, so a change redraws it.
        if( source == jInterpCombo ) {
            setModified( true );
            releaseInflowReplot();
        } else if( source == jLimitCombo ) {
            setModified( true );
        } else if( source == jRisingFallingCheck ) {
            setModified( true );
        }
    }

    public void refresh() {
    }

    public boolean savePanel() {
    	if (_currentRuleRef == null)
    		return false;
    	
        // An empty name returns false before setModified(false) is reached, so the panel stays
        // modified and the rule is left unchanged.
        if( jRuleTxt.getText().equals( "" ) ) {
            RMAIO.postError( this, "Cannot have an empty rule name!" );
            return false;
        }

        ReleaseFunctionInflowOpRule releaseFunction = null;
        releaseFunction = (ReleaseFunctionInflowOpRule)_currentRuleRef.getRule();

        if( releaseFunction == null )
            return false;

        // Both the rule and its reference get the new name so they show the same text.
        _currentRuleRef.getRule().setName( jRuleTxt.getText() );
        _currentRuleRef.setName(jRuleTxt.getText());
        // Later focus-loss renames report this saved name to the tree as the old name.
        _oldRuleName = jRuleTxt.getText();

        releaseFunction.setDescription( jRuleDescTxt.getText() );

        // This is the reverse of the mapping in fillPanel. Index 2 is stored as SPECIFIED, so any
        // limit type other than MIN or MAX becomes SPECIFIED after a save.
        if( jLimitCombo.getSelectedIndex() == 0 ) {
            releaseFunction.setLimitType( ReleaseFunctionInflowOpRule.MIN );
        } else if( jLimitCombo.getSelectedIndex() == 1 ) {
            releaseFunction.setLimitType( ReleaseFunctionInflowOpRule.MAX  );
        } else {
            releaseFunction.setLimitType( ReleaseFunctionInflowOpRule.SPECIFIED  );
        }
        
		// Commits any cell still being edited so its value is included in the stored data.
		jReleaseInflowTable.commitEdit( true );
		ReleaseInflowTableModel model = (ReleaseInflowTableModel)jReleaseInflowTable.getModel();
		boolean isRatio = isInflowRatio();

		// A new PairedValues object is filled from the table and handed to the rule on each save.
		PairedValues data = new PairedValues();
		model.storeData( data, isRatio );
		releaseFunction.setReleaseFunction( data, isRatio );
        releaseFunction.setInterpolationType( jInterpCombo.getSelectedIndex() );
        
        ((OpRule)releaseFunction).setEnableRiseFallCondition( jRisingFallingCheck.isSelected() );

        setModified( false );

        return true;
    }

    /**
     * Rebuilds the plot from the current table contents rather than from the rule, so unsaved
     * edits are shown.
     */
    private void releaseInflowReplot() {
        Vector plotObjs = new Vector();
        PairedValues pairedValues = new PairedValues();
        boolean isRatio = isInflowRatio();

        _releaseInflowData = getReleaseInflowData();

        ReleaseInflowTableModel model = (ReleaseInflowTableModel)jReleaseInflowTable.getModel();
		model.storeData( pairedValues, isRatio );

        // The plot takes the interpolation as the combo's item string, while savePanel stores the
        // combo's index on the rule.
        String interp = (String)jInterpCombo.getSelectedItem();
        _releaseInflowData.setInterpolationType( interp );
        _releaseInflowData.setData( pairedValues );
        // Plot arrays are calculated from the new data before the object is given to the panel and
        // painted.
        _releaseInflowData.calcPlotArrays();
        plotObjs.addElement( _releaseInflowData );

        jReleaseInflowPlot.setPlotObjects( plotObjs );
        jReleaseInflowPlot.paintGfx();
    }

    private void configureFlowPlot( G2dPanel g2dPanel ) {
        // Retrieve the existing defaults and store them in a temporary variable
        PlotDefaults existingDefaults = PlotDefaultsManager.getDefaults();

        // Set new defaults
        PlotDefaultsManager.setDefaults( new HotPlotDefaults() );

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;

        plotProp.x1AxisProp.name = new String( "Inflow (%S)" );
        
		if (isInflowRatio()) {
			plotProp.y1AxisProp.name = new String( INFLOW_RATIO ); 
		} else {
			plotProp.y1AxisProp.name = new String( INFLOW_CONSTANT );
		}
		
        // The y axis is drawn reversed.
        plotProp.y1AxisProp.isReversed = true;
        panelProp.addPlotProp( plotProp );
        g2dPanel.configurePanel( panelProp );

        //Return to the original defaults
        PlotDefaultsManager.setDefaults( existingDefaults );
    }

    /**
     * Returns an empty data object whose units match the axis names set in configureFlowPlot.
     */
    private SimplePairedValuesData getReleaseInflowData() {
        SimplePairedValuesData releaseInflow = new SimplePairedValuesData();

        releaseInflow.xunits = "Inflow (%S)";

        if (isInflowRatio())
        	releaseInflow.yunits = INFLOW_RATIO;
        else
        	releaseInflow.yunits = INFLOW_CONSTANT;

        PairedValues pairedValues = new PairedValues();
        pairedValues.setInterpolationType( 0 );
        releaseInflow.resetData();

        return releaseInflow;
    }

    /**
     * Setting an empty object list removes the curve; revalidate makes the layout recalculate.
     */
    public void clearPanel() {
    	jReleaseInflowTable.clearCells();

        Vector plotObjs = new Vector();
        jReleaseInflowPlot.setPlotObjects( plotObjs );
        jReleaseInflowPlot.paintGfx();
        jReleaseInflowPlot.revalidate();
    }

    /**
     * A null reference is ignored, so the panel keeps showing the current rule.
     */
    public void setRuleRef( OpRuleRef refRule ) {
    	if (refRule == null)
    		return;
        // Pending edits of the previous rule are saved before the switch; the result of savePanel
        // is not checked, so the switch happens even when it returns false.
        if( isModified() ) {
            savePanel();
        }

        _currentRuleRef = refRule;
        fillPanel();
    }

    public void setParent( JPanel parent ) {
        // Passing any panel that is not a JOperationsPanel throws a ClassCastException here.
        _parent = (JOperationsPanel)parent;
    }


    //////////////////////////////////////////////////////
    // FocusListener methods
    //////////////////////////////////////////////////////

    /**
     * focusGained - do nothing
     *
     * @param FocusEvent e - event from focus having been gained
     */
    public void focusGained( FocusEvent e ) {

    }

    /**
     * focusLost - capture event when focus is lost
     *
     * @param FocusEvent evt - event from focus being received
     */
    public void focusLost( FocusEvent evt ) {
        Object src = evt.getSource();

        if( src == jRuleTxt ) {
            // check to see that the text field is not empty
            if( jRuleTxt.getText().equals( "" ) ) {
                // A blank entry is replaced with the rule's current name and nothing is stored.
                jRuleTxt.setText( _currentRuleRef.getRule().getName() );
                RMAIO.postError( this, "Cannot have a blank Rule Name!" );
                return;
            }

            // store the rule name
            _currentRuleRef.getRule().setName( jRuleTxt.getText() );
            _currentRuleRef.setName(jRuleTxt.getText());
            ((JOperationsPanel)_parent).treeDataChanged( 0, _oldRuleName, jRuleTxt.getText() );
        }
    }

    /**
     * Saves only when something changed, so leaving an unmodified panel never writes to the rule.
     */
    public void deselectPanel() {
        if( isModified() ) {
            savePanel();
        }
    }
    
    /**
     * Always returns false, so table data is stored and saved with the ratio flag off and the plot
     * uses INFLOW_CONSTANT for its y axis.
     */
    public boolean isInflowRatio() {
    	return false;
    }

} // Class
