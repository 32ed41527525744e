/*
 * Edits a power plant's hydraulic losses, choosing between one constant loss and a table of loss
 * against release. A combo box flips between the two cards that hold these editors. fillPanel
 * loads both editors from a PowerPlant and selects its stored method, and savePanel writes both
 * back and stores the selected index as the method.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.PanelSelectorCard;
import hec.model.PairedValues;
import hec.rss.model.PowerPlant;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;

/**
 * RSS Power plant authoring panel for Hydraulic Losses
 */
public class PlantHydLossesPanel extends DefaultJPanel implements PanelSelectorCard
{
	//
	//
	//** Data Members **
	//
	//
	PowerPlant _powerPlant;

	//top level
	RmaJLabel _methodLabel = new RmaJLabel("Hydraulic Losses Method");
	/**
	 * The selected index is what gets stored: 0 means Constant and 1 means Function of Release.
	 */
	RmaJComboBox _methodSelector = new RmaJComboBox();

	//constant
	RmaJLabel _constLabel = new RmaJLabel("Constant Hydraulic Loss (%S)");
	RmaJDecimalField _constTxt = new RmaJDecimalField();

	//constant card
	JPanel _cardPanel = new JPanel();
	JPanel _constPanel = new JPanel();
	/**
	 * The loss column uses the elevation parameter id, which matches the "Elev" line style set in
	 * fillPanel.
	 */
	PairedValuesPanel _byReleasePanel = new PairedValuesPanel(
			new String[] {"Release (%S)","Loss (%S)"},
			new int[] {Parameter.PARAMID_FLOW, Parameter.PARAMID_ELEV}, false);

	//
	//
	//** Methods **
	//
	//
	public PlantHydLossesPanel() 
	{
		super();
		setLayout(new GridBagLayout());
		// The item strings double as card names, since itemStateChanged shows a card by the
		// selected text.
		_methodSelector.addItem("Constant");
		_methodSelector.addItem("Function of Release");
		_cardPanel.setBorder(BorderFactory.createEtchedBorder());
		_cardPanel.setLayout(new CardLayout());
		

		_constPanel.setLayout(new GridBagLayout());
		_constPanel.add(_constLabel,new RmaGridBagConstraints(
				0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,INSETS5550,0,0));
		_constPanel.add(_constTxt,new RmaGridBagConstraints(
				1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		_cardPanel.add("Constant",_constPanel);
		_cardPanel.add("Function of Release",_byReleasePanel);

		add(_methodLabel,new RmaGridBagConstraints(
				0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,INSETS5550,0,0));
		add(_methodSelector,new RmaGridBagConstraints(
				1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		add(_cardPanel,new RmaGridBagConstraints(
				0,1,2,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,INSETS0000,0,0));
		_constLabel.setLabelFor(_constTxt);
		_methodSelector.addItemListener(this);
	}

	public String getTabname() 
	{
		return("Hyd. Losses");
	}

	public boolean savePanel() 
	{
		if(_powerPlant == null)
		{
			return false;
		}

		// The constant is passed as a ParamDouble from getParamValue rather than a plain double.
		_powerPlant.setConstHydLoss(_constTxt.getParamValue());
		PairedValues pv;
		pv = _powerPlant.getHydLossByRelease();
		// The release table is saved even when Constant is selected, merged into the plant's
		// existing PairedValues.
		pv = _byReleasePanel.storeForm(pv);
		_powerPlant.setHydLossByRelease(pv);
		
		_powerPlant.setHydLossMethod(_methodSelector.getSelectedIndex());
		return true;
	}

	public void fillPanel(PowerPlant pp, String elev) 
	{
		_powerPlant = pp;

		if (_powerPlant == null) 
		{
			return;
		} 
		else 
		{
			// The plant fills the supplied ParamDouble instead of returning one, so a fresh
			// instance is made for each load.
			ParamDouble pd = new ParamDouble();
			_powerPlant.getConstHydLoss(pd);
			_constTxt.setValue(pd);
			_byReleasePanel.fillForm(_powerPlant.getHydLossByRelease());
			_byReleasePanel.setLineStyleName("Elev");

			_byReleasePanel.setPopupPlotLegendName("Hydraulic Loss");

			_byReleasePanel.setPopupPlotTitle("Power Plant Hydraulic Loss: " + 
				elev);

			// A changed index fires itemStateChanged, which shows the card for the loaded method.
			_methodSelector.setSelectedIndex(_powerPlant.getHydLossMethod());
		}
	}


	public void itemStateChanged(ItemEvent ie)
	{
		// Only the SELECTED event of a change is handled, so the card switches once.
		if(ie.getStateChange() == ItemEvent.DESELECTED)
		{
			//ignore all the deselected events
			return;
		}
		if(ie.getSource() == _methodSelector)
		{
			//show different panels based on the users selection.
			CardLayout cl = (CardLayout)_cardPanel.getLayout();
			// For example, selecting "Function of Release" shows _byReleasePanel.
			cl.show(_cardPanel, (String)_methodSelector.getSelectedItem());
		} 
	}
}
