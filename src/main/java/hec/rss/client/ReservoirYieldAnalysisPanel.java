/*
 * Edits an alternative's reservoir yield analysis settings. A demand rule subpanel fills the top,
 * and a row below holds the maximum iteration count, a demand variation limit checkbox and its
 * integer field. fillPanel copies an RssAlt's ReservoirYieldAnalysis into these controls,
 * savePanel builds a new ReservoirYieldAnalysis from them and sets it on the alternative, and
 * clearPanel restores defaults. Each of these, like the checkbox listener, ends by calling
 * useDemandLimitCheckAction, so the limit field is enabled only while the checkbox is selected.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.rss.model.ReservoirYieldAnalysis;
import hec.rss.model.RssAlt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJIntegerField;

/**
 * ReservoirYieldAnalysisPanel is the GUI object that handles the {@link ReservoirYieldAnalysis}
 * at the Alternative level.
 */

public class ReservoirYieldAnalysisPanel extends JPanel
{
	private YieldDemandRulePanel         _demPanel;
	private RmaJIntegerField             _maxIterationFld;
	private RmaJCheckBox                 _useDemandVarLimitCheck;
	private RmaJIntegerField             _demandVarLimitFld;

    private AlternativeEditor _editor;
	/**
	 * Constructor
	 */
	ReservoirYieldAnalysisPanel(AlternativeEditor editor) {
		super(new GridBagLayout());
        // _editor must be assigned before buildControls runs, because the demand subpanel is
        // constructed from it.
        _editor = editor;
		buildControls();
		addListeners();
	}
	
	/**
	 * Part of the constructor to build the GUI controls.
	 */
	private void buildControls() {
	    GridBagConstraints gbc = new GridBagConstraints();

	    _demPanel = new YieldDemandRulePanel(_editor);
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    // With weighty 1.0 and fill BOTH the subpanel takes all extra vertical space, while the
	    // settings row below (weighty 0) keeps its preferred height.
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = RmaInsets.INSETS5505;
	    add(_demPanel, gbc);
	    
	    
		JPanel panel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(panel, gbc);

		JLabel maxIterationLbl = new JLabel("Maximum Iterations:");
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add(maxIterationLbl, gbc);

		_maxIterationFld = new RmaJIntegerField();
		_maxIterationFld.setMinValue(0);
		maxIterationLbl.setLabelFor(_maxIterationFld);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		panel.add(_maxIterationFld, gbc);
		
	    _useDemandVarLimitCheck = new RmaJCheckBox("Demand Variation Limit:");
	    _useDemandVarLimitCheck.setToolTipText("<html>When selected, demand will be varied within +/- this percent of the original demand rule"
	        + "<br>values to find the reservoir firm yield.");
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(_useDemandVarLimitCheck, gbc);
	    
        _demandVarLimitFld = new RmaJIntegerField();
        _demandVarLimitFld.setMinValue(1);
        maxIterationLbl.setLabelFor(_demandVarLimitFld);
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(_demandVarLimitFld, gbc);
	    // Runs once at build time so the limit field's enabled state matches the checkbox before
	    // any data is loaded.
	    useDemandLimitCheckAction();
	}
	
	/**
	 * Adds listeners for this panel
	 */
	private void addListeners() {
	    _useDemandVarLimitCheck.addActionListener(e -> useDemandLimitCheckAction());
	}
	
	/**
	 * Sets the enabled state of the demand limit text field.
	 */
	private void useDemandLimitCheckAction() {
	    _demandVarLimitFld.setEnabled(_useDemandVarLimitCheck.isSelected());
	}

	/**
	 * Sets the data into the GUI data fields from the {@link NamedType} object passed in.
	 */
	public void fillPanel(NamedType nt)	{
		// Anything that is not an RssAlt, null included, returns at once and leaves every field as
		// it was.
		if (!(nt instanceof RssAlt)) return;
		RssAlt alt = (RssAlt) nt;
		ReservoirYieldAnalysis yAnal = alt.getReservoirYieldAnalysis();

		// The subpanel is called even when yAnal is null, so it receives the null analysis along
		// with the alternative.
		_demPanel.fillPanel(yAnal, alt);
		
		if (yAnal != null) {
		    _maxIterationFld.setValue(yAnal.getMaxIterations());
		    _useDemandVarLimitCheck.setSelected(yAnal.getUseDemandVarLimit());
		    int varLimit = yAnal.getDemandVarLimit();
		    // A stored limit of zero or less is shown as Integer.MIN_VALUE, for example 0 or -5
		    // both become Integer.MIN_VALUE, while 10 is shown as 10.
		    if (varLimit <= 0) varLimit = Integer.MIN_VALUE;
		    _demandVarLimitFld.setValue(varLimit);
		}
		// Called after the checkbox is set, so the field's enabled state follows the loaded value.
		useDemandLimitCheckAction();
	}

	/**
	 * Saves the data entered on the GUI panel to the {@link RssAlt} object passed in.
	 */
	public boolean savePanel(RssAlt alt) {

	    // A new object is built on every save, so it holds only what these controls and the
	    // subpanel write into it.
	    ReservoirYieldAnalysis yAnal = new ReservoirYieldAnalysis();
	    
	    yAnal.setMaxIterations(_maxIterationFld.getValue());
	    yAnal.setUseDemandVarLimit(_useDemandVarLimitCheck.isSelected());
	    // The limit value is saved whether or not the checkbox is selected.
	    yAnal.setDemandVarLimit(_demandVarLimitFld.getValue());

	    _demPanel.savePanel(yAnal);
	   
	    alt.setReservoirYieldAnalysis(yAnal);
		// Returns true on every path, since no value is checked here.
		return true;
	}

	/**
	 * Clears the data on the GUI panel and sets defaults.
	 */
	public void clearPanel()
	{
	    _demPanel.clearPanel();
	    _maxIterationFld.setValue(25);
	    _useDemandVarLimitCheck.setSelected(false);
	    _demandVarLimitFld.clearPerformed();
        useDemandLimitCheckAction();
	}
}
