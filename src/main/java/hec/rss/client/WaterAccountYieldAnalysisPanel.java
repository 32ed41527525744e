/*
 * Editor panel for an alternative's water account yield analysis settings: the chosen water
 * account, the tolerance, the maximum iterations and the demand variation limit, plus per-account
 * demands kept in a child YieldDemandWAcountPanel. fillPanel loads an RssAlt into the controls.
 * savePanel builds a new WaterAccountYieldAnalysis from them and stores it on the alternative in
 * place of the earlier one. Choosing an account in the combo clears the demand table and refills
 * it for that account. When the alternative's selected yield analysis is the water account type,
 * saving also checks each reservoir's selected operation set for the account's rules and warns
 * about any that are missing, without stopping the save.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.lang.NamedType;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.StorageZone;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountSet;
import hec.rss.model.WaterAccountYieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;
import hec.rss.model.YieldAnalysisType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.list.RmaListModel;

public class WaterAccountYieldAnalysisPanel extends JPanel
{
    /**
     * Child panel that owns the demand table; it is filled from the alternative and the analysis,
     * and writes its part into the analysis on save.
     */
    private YieldDemandWAcountPanel _demPanel;
    private RmaJIntegerField _maxIterationFld;
    private AlternativeEditor _editor;
    private RmaJComboBox<WaterAccount> _waterAccountCombo;
    private RmaJDecimalField _accountToleranceField;
    private RmaJIntegerField _demandVarLimitFld;
    private RmaJCheckBox _useDemandVarLimitCheck;

    WaterAccountYieldAnalysisPanel(AlternativeEditor editor)
    {
        super(new GridBagLayout());
        this._editor = editor;

        buildControls();
        // Must follow buildControls, which creates the check box this attaches listeners to.
        addListeners();
    }

    private void buildControls()
    {
        
        
        // Top row spanning every column, holding the account combo and tolerance field; the demand
        // panel and the iteration and limit row sit below it in this panel.
        JPanel tmpPanel = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc;
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0; 
        gbc.gridy = 0; 
        gbc.weightx = 1.0; 
        gbc.weighty = 0; 
        gbc.anchor = GridBagConstraints.NORTHWEST; 
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
        this.add( tmpPanel, gbc );
        
        JLabel lbl;
        
        lbl = new JLabel( "Water Account:" );
        gbc = new GridBagConstraints();
        gbc.gridx = 0; 
        gbc.gridy = 0; 
        gbc.weightx = 0; 
        gbc.weighty = 0;    
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.fill = GridBagConstraints.NONE; 
        gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
        tmpPanel.add( lbl, gbc );    
        
        this._waterAccountCombo = new RmaJComboBox<>();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
        tmpPanel.add( this._waterAccountCombo, gbc );
        // Programmatic selections also reach this handler; it returns early unless a WaterAccount
        // is selected, so clearing the selection leaves the demand table unchanged.
        _waterAccountCombo.addActionListener( e-> waterAccountComboAction());

        RmaJLabel lbl2;
        
        lbl2 = new RmaJLabel( "Tolerance (%S):" );
        gbc = new GridBagConstraints();
        gbc.gridx = 2; 
        gbc.gridy = 0; 
        gbc.weightx = 0; 
        gbc.weighty = 0;    
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.fill = GridBagConstraints.NONE; 
        gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
        tmpPanel.add( lbl2, gbc );    
        
        this._accountToleranceField = new RmaJDecimalField();
        // The tolerance is shown in the client's unit system.
        this._accountToleranceField.setDisplayUnitsSystem(ClientApp.app().getClientUnitSystem());
        lbl2.setLabelFor(this._accountToleranceField);
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
        tmpPanel.add( this._accountToleranceField, gbc );
        
        // Weighty 1 with fill BOTH lets the demand panel take all extra height, so it grows when
        // the panel is resized.
        _demPanel = new YieldDemandWAcountPanel(_editor);
        gbc = new GridBagConstraints();
        gbc.gridx = 0; 
        gbc.gridy = 1; 
        gbc.weightx = 1.0; 
        gbc.weighty = 1.0; 
        gbc.anchor = GridBagConstraints.NORTHWEST; 
        gbc.fill = GridBagConstraints.BOTH; 
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
        this.add( _demPanel, gbc );
        
        
        lbl = new JLabel( "Maximum Iterations:" );
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
        this.add( lbl, gbc );

        this._maxIterationFld = new RmaJIntegerField();
        // Negative iteration counts are refused; zero is allowed.
        this._maxIterationFld.setMinValue( 0 );
        lbl.setLabelFor( _maxIterationFld );
        // gbc is reused from the label, but every field it uses is set again here, so nothing
        // carries over.
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
        this.add( _maxIterationFld, gbc );
        
        _useDemandVarLimitCheck = new RmaJCheckBox("Demand Variation Limit:");
        _useDemandVarLimitCheck.setToolTipText("<html>When selected, demand will be varied within +/- this percent of the original demand rule<br>values to find the water account firm yield.");

        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        this.add( _useDemandVarLimitCheck, gbc );

        _demandVarLimitFld = new RmaJIntegerField();
        // The variation limit, a percent of the original demand per the tool tip, must be at least
        // 1.
        _demandVarLimitFld.setMinValue(1);
        lbl.setLabelFor( _demandVarLimitFld );
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
        this.add( _demandVarLimitFld, gbc );
        
        // Syncs the limit field with the check box, which starts unselected, so the field starts
        // disabled.
        useDemandLimitCheckAction();

    }

    private void addListeners()
    {
        
        _useDemandVarLimitCheck.addActionListener(e-> useDemandLimitCheckAction());

    }

    /**
     * Called after every programmatic setSelected because setSelected does not fire action
     * listeners, so the field's enabled state would otherwise lag behind the box.
     */
    private void useDemandLimitCheckAction()
    {
        _demandVarLimitFld.setEnabled(_useDemandVarLimitCheck.isSelected()==true);
    }
    
    
    /**
     * Ignores anything that is not an RssAlt. Order of loading: account list, demands with no
     * analysis, then, only if an analysis exists, the limit controls, the account selection, the
     * tolerance, the analysis demands and the iteration count.
     */
    public void fillPanel( NamedType rec )
    {
        if ( !( rec instanceof RssAlt ) )
        {
            return;
        }

        RssAlt alt = (RssAlt) rec;

        // Without a water account set the combo keeps whatever list it held before.
        if (alt.getWaterAccountSet() != null)
        {
            fillAccountCombo(alt.getWaterAccountSet());
        }
        
        // fill the demands for water account
        _demPanel.fillPanel(null, alt);
        
        
        // With no water account yield analysis, the tolerance shows 100 and nothing else is loaded.
        if ( alt.getWaterAccountYieldAnalysis() == null )
        {
            // This default uses the frame's display unit system, while a loaded tolerance below
            // uses the alternative's unit system.
            _accountToleranceField.setValue(new ParamDouble(100., Parameter.PARAMID_STOR, ClientApp.frame().getDisplayUnitSystem()));
            return;
        }
        
        WaterAccountYieldAnalysis wtrAnalysis = alt.getWaterAccountYieldAnalysis();
        
        if (wtrAnalysis == null)
        {
            return;
        }
        
        _useDemandVarLimitCheck.setSelected(wtrAnalysis.isUseDemandVarLimit());

        // A stored limit of zero or less, for example 0 or -5, is given to the field as
        // Integer.MIN_VALUE instead of the stored number; values of 1 and up go in unchanged.
        int demLimit = wtrAnalysis.getDemandVarLimit();
        
        if(demLimit <= 0 )
        {
            demLimit = Integer.MIN_VALUE;
        }
        
        _demandVarLimitFld.setValue(demLimit);
        
        // The check box was set programmatically above, so the enabled state must be synced by
        // hand.
        useDemandLimitCheckAction();

        
        // An account index of Integer.MIN_VALUE stops loading here, so the tolerance, iterations
        // and analysis demands keep whatever the controls held before.
        if (wtrAnalysis.getWaterAccountIndex() == Integer.MIN_VALUE)
        {
            return;
        }
        //reselect the water account and find the demands.
        if (alt.getWaterAccountSet() == null)
        {
            return;
        }
    
        // fillAccountCombo has already run and cleared the selection; if no account matches the
        // index the combo stays empty, but the tolerance, demands and iterations are still loaded.
        WaterAccount wtrAcct = alt.getWaterAccountSet().getWaterAccountSet(wtrAnalysis.getWaterAccountIndex());
        if (wtrAcct != null)
        {
            // Selecting fires waterAccountComboAction, which refills the demand table from the
            // account; the demand panel's fillPanel below runs afterwards, so the saved analysis
            // values are the ones left showing.
            _waterAccountCombo.setSelectedItem(wtrAcct);
        }
        
        _accountToleranceField.setValue(new ParamDouble(wtrAnalysis.getTolerance3(), Parameter.PARAMID_STOR, alt.getUnitSystem()));
        _demPanel.fillPanel(wtrAnalysis, alt);
        _maxIterationFld.setValue(wtrAnalysis.getMaxIterations());      
             
    }
    
	/**
	 * The table is cleared first and then filled with the newly selected account's demands.
	 */
	private void waterAccountComboAction()
	{
		if (!(_waterAccountCombo.getSelectedItem() instanceof WaterAccount))
		{	
			return;
		}
		
		WaterAccount waterAccount = (WaterAccount) _waterAccountCombo.getSelectedItem();
		_demPanel.clearPanel();
		_demPanel.fillTable(waterAccount);
	}
	
    
    /**
     * Rebuilds the combo model from the set's accounts and skips null entries, so [A, null, B]
     * becomes [A, B]; a null set or an absent or empty list gives an empty model. In every case
     * the selection is cleared, so callers must reselect.
     */
    void fillAccountCombo(WaterAccountSet model)
    {
    	List<WaterAccount> accountList = new ArrayList<WaterAccount>();


    	if (model == null || model.getWaterAccounts() == null|| model.getWaterAccounts().isEmpty())
        {
    	    _waterAccountCombo.setModel( new RmaListModel<WaterAccount>(false, accountList ));
            _waterAccountCombo.setSelectedIndex(-1);
            return;
    	}

    	for ( int r=0; r < model.getWaterAccounts().size(); r++ )
        {
            if (model.getWaterAccounts().get(r) == null)
            {
                continue;
            }
            accountList.add(model.getWaterAccounts().get(r));
        }

    	
        _waterAccountCombo.setModel( new RmaListModel<WaterAccount>( false, accountList ) );
        _waterAccountCombo.setSelectedIndex( -1 );
    }

    /**
     * A new analysis is always built, so nothing on the previous analysis is carried over unless
     * it is set here or by the demand panel. The method always returns true, even after the
     * missing-rule warning.
     */
    public boolean savePanel( RssAlt alt )
    {
       
        WaterAccountYieldAnalysis wtrYieldAnalyis = new WaterAccountYieldAnalysis();
        
        wtrYieldAnalyis.setMaxIterations(_maxIterationFld.getValue());
        wtrYieldAnalyis.setUseDemandVarLimit(this._useDemandVarLimitCheck.isSelected());
        // The limit value is saved even when the check box is off and the field is disabled.
        wtrYieldAnalyis.setDemandVarLimit(_demandVarLimitFld.getValue());
        wtrYieldAnalyis.setTolerance(_accountToleranceField.getValue());

        // With no account selected, the account index is not set and no rule check runs.
        if (_waterAccountCombo.getSelectedItem() instanceof WaterAccount)
        {
            WaterAccount waterAccount = (WaterAccount) _waterAccountCombo.getSelectedItem();
            YieldAnalysisType yieldAnalysisType = alt.getSelectedYieldAnalysis();
         
            // Rules are checked only when water account yield is the alternative's selected
            // analysis type.
            if (yieldAnalysisType == YieldAnalysisType.WATER_ACCOUNT)
            {
                validateOpSet(alt);
            }
            wtrYieldAnalyis.setWaterAccountIndex(waterAccount.getIndex());
        }
        
        _demPanel.savePanel(wtrYieldAnalyis);
        
        alt.setWaterAccountYieldAnalysis(wtrYieldAnalyis);

        return true;
    }

   

	/**
	 * For each reservoir zone reference of the account's set, takes the reservoir's operation set
	 * selected in the alternative and looks for each of the account's rules in all of that set's
	 * storage zones, matching by name. Rules that are not found are collected and shown in a
	 * warning dialog.
	 */
	private void validateOpSet( RssAlt alt)
	{
		
		WaterAccount waterAccount = (WaterAccount) _waterAccountCombo.getSelectedItem();
		if (waterAccount == null)
		{
			return;
		}

		List<YieldAnalysisRuleRef> ruleRefs = waterAccount.getRuleRefs();

		// The set is looked up in the system by the account's own set index, not taken from the
		// alternative.
		WaterAccountSet waterAccountSet = alt.getSystem().getWaterAccountSet(waterAccount.getWaterAccountSetIndex());
		if (waterAccountSet == null)
		{
			return;
		}

		List<StorageZoneRef> resZoneRefs = waterAccountSet.getResZoneRefs();
		List<MissingInfo> missingRules = new ArrayList<MissingInfo>();
		for (int i = 0; i < resZoneRefs.size(); i++)
		{

			StorageZoneRef zoneRef = resZoneRefs.get(i);
			int reservoirIndex = zoneRef.getReservoirIndex();

			Element element = alt.getSystem().getElement(reservoirIndex);

			if (element instanceof ReservoirElement)
			{
				ReservoirElement reservoirElem = (ReservoirElement) element;
				// The operation set index comes from the alternative's per-reservoir selection, so
				// the check follows what this alternative will run.
				int opSetIndex = alt.getResOpSetSelection(reservoirElem.getIndex());

				OpSet opSet = reservoirElem.getReservoirOp().getOperationSet(opSetIndex);
				if (opSet != null)
				{
					Vector<StorageZone> zoneVector = opSet.getZoneVector();
					for (int j = 0; j < ruleRefs.size(); j++)
					{
						YieldAnalysisRuleRef yieldAnalysisRuleRef = ruleRefs.get(j);
						RssTSLocationObject missingRule = yieldAnalysisRuleRef.getRule();
						// Rule references with no rule object are skipped, not reported.
						if (missingRule == null)
						{
							continue;
						}

						// A rule counts as present if any non-null rule in any zone has the same
						// name; for account rules R1 and R2 against zones holding only R1, only R2
						// is reported.
						boolean ruleFound = false;
						for (int k = 0; k < zoneVector.size(); k++)
						{
							StorageZone zone = zoneVector.get(k);
							List<OpRule> rules = zone.getRules(null);
							for (int m = 0; m < rules.size(); m++)
							{
								OpRule rule = rules.get(m);
								if (rule == null)
								{
									continue;
								}
								// The name comparison is exact and case sensitive.
								if (missingRule.getName().equals(rule.getName()))
								{
									ruleFound = true;
								}

							}
						}

						if (!ruleFound)
						{
							// The report uses the reference's location and rule names, while
							// matching above used the rule object's name.
							missingRules.add(
									new MissingInfo(this, reservoirElem.getName(), yieldAnalysisRuleRef.getLocationName(), opSet.getName(), yieldAnalysisRuleRef.getRuleName()));
						}

					}

				}

				if (missingRules.size() > 0)
				{
					// Builds one HTML line per collected missing rule.
					StringBuilder sb = new StringBuilder();
					sb.append("<html>The following Water Supply Rules are missing from the Operation Set for Reservoir<br><br>");
					for (int j = 0; j < missingRules.size(); j++)
					{
						MissingInfo missingInfo = missingRules.get(j);
						sb.append("<b>  Reservoir:</b>").append(missingInfo.reservoirName);
						sb.append("<b>  Operation Set:</b>").append(missingInfo.operationSetName);
						sb.append("<b>  Location:</b>").append(missingInfo.locationName);
						sb.append("<b>  Rule:</b>").append(missingInfo.ruleName).append("<br> ");
					}

					// The warning is modal but does not stop savePanel from storing the analysis.
					JOptionPane.showMessageDialog(this, sb.toString(), "Missing Water Supply Rules", JOptionPane.WARNING_MESSAGE);

				}

			}
		}

	}

    /**
     * Resets the panel to fixed defaults: tolerance 0 in the frame's display units, 25 iterations,
     * no account, and the limit box off with its field cleared.
     */
    public void clearPanel()
    {
        this._demPanel.clearPanel();
        this._accountToleranceField.setValue(new ParamDouble(0, Parameter.PARAMID_STOR, ClientApp.frame().getDisplayUnitSystem()));
        this._maxIterationFld.setValue( 25 );
    	// The combo handler ignores a null selection, so this does not refill the demand table
    	// that was just cleared.
    	_waterAccountCombo.setSelectedIndex( -1 );
        _useDemandVarLimitCheck.setSelected(false);
        _demandVarLimitFld.clearPerformed();
        // setSelected does not fire action listeners, so the limit field is disabled here by hand.
        useDemandLimitCheckAction();    
    }
}
