/*
 * Edits how a power plant's generating capacity is defined. A combo box picks one of five methods,
 * and a card panel shows the matching editor: either an overload factor field or a paired-value
 * table against elevation, storage, release or operating head. fillPanel copies one PowerPlant
 * into every editor and selects its stored method. savePanel writes every editor back into that
 * same plant, and itemStateChanged swaps the visible card. The installed capacity field sits above
 * the selector and is saved whatever method is chosen.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.gui.PanelSelectorCard;
import hec.model.PairedValues;
import hec.rss.model.PowerPlant;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;

/**
 *         RSS Power Plant Capacity attribute Panel
*/
public class PlantCapacityPanel extends DefaultJPanel implements PanelSelectorCard 
{
	//
	//
	//** Data Members **
	//
	//
	PowerPlant _powerPlant;

	//top level
	RmaJLabel _methodLabel = new RmaJLabel("Variable Capacity:");
	/**
	 * Item order is the stored capacity method. savePanel saves the selected index and fillPanel
	 * selects by that index, so inserting or reordering items changes what saved plants mean.
	 */
	RmaJComboBox _methodSelector = new RmaJComboBox();

	//constant
	RmaJLabel _constLabel = new RmaJLabel("Installed Capacity (MW)");
	RmaJDecimalField _constTxt = new RmaJDecimalField();

	//constant card
	JPanel _cardPanel = new JPanel();
	JPanel _constPanel = new JPanel();
	/**
	 * There is one table panel per function-based method, each pairing its independent parameter
	 * with power as the capacity column.
	 */
	PairedValuesPanel _byElevPanel = new PairedValuesPanel(
			new String[] {"Elevation (%S)","Capacity (%S)"},
			new int[] {Parameter.PARAMID_ELEV, Parameter.PARAMID_POWER});
	PairedValuesPanel _byStoragePanel = new PairedValuesPanel(
			new String[] {"Storage (%S)","Capacity (%S)"},
			new int[] {Parameter.PARAMID_STOR, Parameter.PARAMID_POWER});
	PairedValuesPanel _byReleasePanel = new PairedValuesPanel(
			new String[] {"Release (%S)","Capacity (%S)"},
			new int[] {Parameter.PARAMID_FLOW, Parameter.PARAMID_POWER}, false);
	PairedValuesPanel _byOpHeadPanel = new PairedValuesPanel(
			new String[] {"Head (%S)","Capacity (%S)"},
			new int[] {Parameter.PARAMID_STAGE, Parameter.PARAMID_POWER});
	RmaJLabel _capacityLabel = new RmaJLabel("Installed Capacity (MW)");
	RmaJDecimalField _capacityTxt = new RmaJDecimalField();
	RmaJLabel _overloadLabel = new RmaJLabel("Overload Factor");
	RmaJDecimalField _overloadTxt = new RmaJDecimalField();


	//
	//
	//** Methods **
	//
	//
	public PlantCapacityPanel() 
	{
		super();
		setLayout(new GridBagLayout());
		// These item strings must match the card names added below exactly, because
		// itemStateChanged shows a card by the selected item's text.
		_methodSelector.addItem("Installed Capacity with Overload Factor");
		_methodSelector.addItem("Function of Reservoir Elevation");
		_methodSelector.addItem("Function of Reservoir Storage");
		_methodSelector.addItem("Function of Release");
		_methodSelector.addItem("Function of Operating Head");
		_cardPanel.setBorder(BorderFactory.createEtchedBorder());
		_cardPanel.setLayout(new CardLayout());
		

		_constPanel.setLayout(new GridBagLayout());
		_constPanel.add(_overloadLabel,new RmaGridBagConstraints(
				0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,INSETS5550,0,0));
		_constPanel.add(_overloadTxt,new RmaGridBagConstraints(
				1,1,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		// Cards are added in the same order as the items. The first card CardLayout shows
		// therefore matches the first item, which the combo box selects as soon as it is filled.
		_cardPanel.add("Installed Capacity with Overload Factor",_constPanel);
		_cardPanel.add("Function of Reservoir Elevation",_byElevPanel);
		_cardPanel.add("Function of Reservoir Storage",_byStoragePanel);
		_cardPanel.add("Function of Release",_byReleasePanel);
		_cardPanel.add("Function of Operating Head",_byOpHeadPanel);

		// The installed capacity row sits at grid row 0, outside the cards; row 1 is left empty
		// and the selector goes in row 2.
		add(_constLabel,new RmaGridBagConstraints(
				0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				new Insets(5, 5, 15, 5),0,0));
		add(_constTxt,new RmaGridBagConstraints(
				1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		add(_methodLabel,new RmaGridBagConstraints(
				0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,INSETS5550,0,0));
		add(_methodSelector,new RmaGridBagConstraints(
				1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,INSETS5555,0,0));
		add(_cardPanel,new RmaGridBagConstraints(
				0,3,2,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,INSETS0000,0,0));
		_constLabel.setLabelFor(_constTxt);
		_methodSelector.addItemListener(this);
	}

	public String getTabname() 
	{
		return("Capacity");
	}

	public boolean savePanel() 
	{
		// Without a plant from fillPanel there is nothing to write into, so false tells the caller
		// nothing was saved.
		if(_powerPlant == null)
		{
			return false;
		}

		_powerPlant.setConstCapacity(_constTxt.getValue());
		_powerPlant.setOverload(_overloadTxt.getValue());
		// Every method's table is written back, not only the selected one, so values entered under
		// another method survive a switch. Each table is merged into the plant's current
		// PairedValues, and the object storeForm returns is what gets set back on the plant.
		PairedValues pv;
		pv = _powerPlant.getCapacityByElev();
		pv = _byElevPanel.storeForm(pv);
		_powerPlant.setCapacityByElev(pv);
		pv = _powerPlant.getCapacityByStorage();
		pv = _byStoragePanel.storeForm(pv);
		_powerPlant.setCapacityByStorage(pv);
		pv = _powerPlant.getCapacityByRelease();
		pv = _byReleasePanel.storeForm(pv);
		_powerPlant.setCapacityByRelease(pv);
		pv = _powerPlant.getCapacityByOpHead();
		pv = _byOpHeadPanel.storeForm(pv);
		_powerPlant.setCapacityByOpHead(pv);
		
		// The method is saved as the selector's index; see the item-order rule at the selector.
		_powerPlant.setCapacityMethod(_methodSelector.getSelectedIndex());
		return true;
	}

	public void fillPanel(PowerPlant pp) 
	{
		_powerPlant = pp;

		// A null plant is still kept, so a later savePanel returns false.
		if (_powerPlant == null) 
		{
			return;
		} 
		else 
		{
			String plantName;
			plantName = "temp name";
			_constTxt.setValue(_powerPlant.getConstCapacity());
			_byElevPanel.fillForm(_powerPlant.getCapacityByElev());
			_byStoragePanel.fillForm(_powerPlant.getCapacityByStorage());
			_byReleasePanel.fillForm(_powerPlant.getCapacityByRelease());
			_byOpHeadPanel.fillForm(_powerPlant.getCapacityByOpHead());

			_byElevPanel.setLineStyleName("Capacity");
			_byReleasePanel.setLineStyleName("Capacity");
			_byStoragePanel.setLineStyleName("Capacity");
			_byOpHeadPanel.setLineStyleName("Capacity");

			_byElevPanel.setPopupPlotLegendName("Capacity");
			_byReleasePanel.setPopupPlotLegendName("Capacity");
			_byOpHeadPanel.setPopupPlotLegendName("Capacity");

			_byElevPanel.setPopupPlotTitle("Power Plant Capacity: " + 
				plantName);
			_byStoragePanel.setPopupPlotTitle("Power Plant Capacity: " + 
					plantName);
			_byReleasePanel.setPopupPlotTitle("Power Plant Capacity: " + 
				plantName);
			_byOpHeadPanel.setPopupPlotTitle("Power Plant Capacity: " + 
				plantName);

			// When the stored index differs from the current one, this fires itemStateChanged
			// through the listener added in the constructor, which brings the matching card
			// forward.
			_methodSelector.setSelectedIndex(_powerPlant.getCapacityMethod());

			_capacityTxt.setValue(_powerPlant.getCapacity());
			_overloadTxt.setValue(_powerPlant.getOverload());
		}
	}


	public void itemStateChanged(ItemEvent ie)
	{
		// A combo box change sends a DESELECTED event for the old item and a SELECTED event for
		// the new one; only the latter is acted on, so the card switches once.
		if(ie.getStateChange() == ItemEvent.DESELECTED)
		{
			//ignore all the deselected events
			return;
		}
		if(ie.getSource() == _methodSelector)
		{
			//show different panels based on the users selection.
			CardLayout cl = (CardLayout)_cardPanel.getLayout();
			// The card is looked up by the item text; for example, picking "Function of Release"
			// shows _byReleasePanel.
			cl.show(_cardPanel, (String)_methodSelector.getSelectedItem());
		} 
	}
}
