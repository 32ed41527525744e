/*
 * Edits how a power plant's efficiency is defined. A combo box picks one of five methods, and a
 * card panel shows the matching editor: a constant percentage field, a paired-value table against
 * elevation, release or operating head, or a hill-curve editor. fillPanel loads all editors from
 * one PowerPlant and selects its stored method. savePanel writes all of them back to that same
 * plant, and itemStateChanged swaps the visible card and marks the panel modified. The elev string
 * passed to fillPanel appears only in the popup plot titles.
 */
package hec.rss.client;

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
 *         RSS Power Plant Efficiency attribute Panel
*/
public class PlantEfficiencyPanel extends DefaultJPanel implements PanelSelectorCard
{
	//
	//
	//** Data Members **
	//
	//
	PowerPlant _powerPlant;

	//top level
	RmaJLabel _methodLabel = new RmaJLabel("Efficiency Method");
	/**
	 * Item order is the stored efficiency method: index 0 is Constant and index 4 is Hill Curve.
	 * Reordering items changes how saved plants are read back.
	 */
	RmaJComboBox _methodSelector = new RmaJComboBox();

	//constant
	RmaJLabel _constLabel = new RmaJLabel("Constant Efficiency (%)");
	RmaJDecimalField _constTxt = new RmaJDecimalField();

	//constant card
	JPanel _cardPanel = new JPanel();
	JPanel _constPanel = new JPanel();
	PairedValuesPanel _byElevPanel = new PairedValuesPanel(
			new String[] {"Elevation (%S)","Efficiency (%S)"},
			new int[] {Parameter.PARAMID_ELEV, Parameter.PARAMID_PERCENT});
	PairedValuesPanel _byReleasePanel = new PairedValuesPanel(
			new String[] {"Release (%S)","Efficiency (%S)"},
			new int[] {Parameter.PARAMID_FLOW, Parameter.PARAMID_PERCENT}, false);
	PairedValuesPanel _byOpHeadPanel = new PairedValuesPanel(
			new String[] {"Head (%S)","Efficiency (%S)"},
			new int[] {Parameter.PARAMID_STAGE, Parameter.PARAMID_PERCENT});
	/**
	 * Unlike the tables, the hill-curve editor reads and writes the PowerPlant itself through its
	 * own fillPanel and savePanel.
	 */
	EfficiencyHillCurvePanel _byHillCurvePanel = new EfficiencyHillCurvePanel();
	

	//
	//
	//** Methods **
	//
	//
	public PlantEfficiencyPanel() 
	{
		super();
		setLayout(new GridBagLayout());
		// Each item string must equal the name of its card, because itemStateChanged shows a card
		// by the selected text.
		_methodSelector.addItem("Constant");
		_methodSelector.addItem("Function of Reservoir Elevation");
		_methodSelector.addItem("Function of Release");
		_methodSelector.addItem("Function of Operating Head");
		_methodSelector.addItem("Hill Curve");
		_cardPanel.setBorder(BorderFactory.createEtchedBorder());
		_cardPanel.setLayout(new CardLayout());
		

		_constPanel.setLayout(new GridBagLayout());
		_constPanel.add(_constLabel,new RmaGridBagConstraints(
				0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,INSETS5550,0,0));
		_constPanel.add(_constTxt,new RmaGridBagConstraints(
				1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		_cardPanel.add("Constant",_constPanel);
		_cardPanel.add("Function of Reservoir Elevation",_byElevPanel);
		_cardPanel.add("Function of Release",_byReleasePanel);
		_cardPanel.add("Function of Operating Head",_byOpHeadPanel);
		_cardPanel.add("Hill Curve",_byHillCurvePanel);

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
		return("Efficiency");
	}

	public boolean savePanel() 
	{
		// With no plant loaded there is nothing to write into, so the save is reported as not
		// done.
		if(_powerPlant == null)
		{
			return false;
		}

		// Every method's data is written back, not just the selected one, so switching methods
		// never drops values. Each table merges into the plant's current PairedValues, and the
		// returned object is set back on the plant.
		_powerPlant.setConstEfficiency(_constTxt.getValue());
		PairedValues pv;
		pv = _powerPlant.getEfficiencyByElev();
		pv = _byElevPanel.storeForm(pv);
		_powerPlant.setEfficiencyByElev(pv);
		pv = _powerPlant.getEfficiencyByRelease();
		pv = _byReleasePanel.storeForm(pv);
		_powerPlant.setEfficiencyByRelease(pv);
		pv = _powerPlant.getEfficiencyByOpHead();
		pv = _byOpHeadPanel.storeForm(pv);
		_powerPlant.setEfficiencyByOpHead(pv);
		
		// The hill curve stores straight into the plant, before the method index is recorded.
		_byHillCurvePanel.savePanel(_powerPlant);
		_powerPlant.setEfficiencyMethod(_methodSelector.getSelectedIndex());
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
			_constTxt.setValue(_powerPlant.getConstEfficiency());
			_byElevPanel.fillForm(_powerPlant.getEfficiencyByElev());
			_byReleasePanel.fillForm(_powerPlant.getEfficiencyByRelease());
			_byOpHeadPanel.fillForm(_powerPlant.getEfficiencyByOpHead());
			_byHillCurvePanel.fillPanel(_powerPlant);
			_byElevPanel.setLineStyleName("Efficiency");
			_byReleasePanel.setLineStyleName("Efficiency");
			_byOpHeadPanel.setLineStyleName("Efficiency");

			_byElevPanel.setPopupPlotLegendName("Efficiency");
			_byReleasePanel.setPopupPlotLegendName("Efficiency");
			_byOpHeadPanel.setPopupPlotLegendName("Efficiency");

			_byElevPanel.setPopupPlotTitle("Power Plant Efficiency: " + 
				elev);
			_byReleasePanel.setPopupPlotTitle("Power Plant Efficiency: " + 
					elev);
			_byOpHeadPanel.setPopupPlotTitle("Power Plant Efficiency: " + 
					elev);

			// If this changes the selection, the listener swaps the card and also calls
			// setModified(true), so loading a plant whose method differs from the current one
			// marks the panel modified.
			_methodSelector.setSelectedIndex(_powerPlant.getEfficiencyMethod());
		}
	}


	public void itemStateChanged(ItemEvent ie)
	{
		// A selection change sends DESELECTED for the old item and SELECTED for the new; acting
		// only on SELECTED keeps one card swap per change.
		if(ie.getStateChange() == ItemEvent.DESELECTED)
		{
			//ignore all the deselected events
			return;
		}
		if(ie.getSource() == _methodSelector)
		{
			//show different panels based on the users selection.
			CardLayout cl = (CardLayout)_cardPanel.getLayout();
			cl.show(_cardPanel, (String)_methodSelector.getSelectedItem());
			// Switching methods changes what savePanel will store, so the panel is flagged as
			// edited.
			setModified(true);
		} 
	}
}
