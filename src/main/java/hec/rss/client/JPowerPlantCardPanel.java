package hec.rss.client;

import hec.gui.PanelSelector;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.PowerPlant;
import hec.rss.model.ReservoirElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTabbedPane;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;

/**
 * This class is the card panel which the user edits when a hydroelectric plant
 * is selected.
 */


public class JPowerPlantCardPanel extends PhysicalTreeCardPanel
{
	/**
         * The controller window for the powerplant
         */
	JControllerCardPanel     _outletPanel;

	/**
         * The powerplant capacity window
         */
	PlantCapacityPanel     _capacityPanel;

	/**
         * The powerplant efficiency window.
         */
	PlantEfficiencyPanel    _efficiencyPanel;

	/**
         * The powerplant StationUse window
         */
	PlantStationUsePanel     _stationUsePanel;

	/**
         * The powerplant hydraulic losses window
         */
	PlantHydLossesPanel     _hydLossesPanel;

	/**
         * The powerplant operating limits window
         */
	OperatingLimitsPanel    _opLimitsPanel;

	/**
         * The panel selector.
         */
	PanelSelector           _panelSelector;

	/**
         * The plant data to show.
         */
	PowerPlant      _powerPlant;

	/**
         * The tabbed pane to contain the subpanels.
         */
	JTabbedPane     _tabbedPane;


	/**
         * Default Constructor
         */
	public JPowerPlantCardPanel()
	{
		// Builds every subpanel up front and sets _controlsCreated, so for panels made here
		// fillPanel never calls createControls.
		buildComponents();
	}

	/**
     * fills the panel.
     * @param selNode The selected node; its element's function should hold a powerplant.
         */
	@Override
	public void fillPanel(ReservoirElement rootElement, RSimTreeNode selNode)
	{
		super.fillPanel(rootElement, selNode);

		// Makes sure the subpanels exist before the overload below fills them.
		if (!super._controlsCreated)
			createControls();

		Element elem = selNode.getElement();
		// The casts require an element whose function is an AdjustableFlow and whose top parent is
		// a ReservoirElement; any other node throws ClassCastException.
		AdjustableFlow aflow = (AdjustableFlow)elem.getFunction();
		PowerPlant plant = aflow.getPowerPlant();
		ReservoirElement reservoir = (ReservoirElement)elem.getTopParent();

		fillPanel(plant, reservoir, selNode);
	}

	protected void fillPanel(PowerPlant plant, ReservoirElement res, RSimTreeNode selNode)
	{
		String name = getFullName();
		_powerPlant = plant;

		// The outlet panel works from the reservoir and tree node; all other subpanels edit the
		// same PowerPlant.
		_outletPanel.fillPanel(res, selNode);
		_capacityPanel.fillPanel(_powerPlant);
		_efficiencyPanel.fillPanel(_powerPlant, name);
		_stationUsePanel.fillPanel(_powerPlant, name);
		_hydLossesPanel.fillPanel(_powerPlant, name);
		_opLimitsPanel.fillPanel(_powerPlant);
	}


	/**
     * Saves the data of all subpanels.
         */
	@Override
	public boolean savePanel()
	{
		// Before the controls exist there is nothing to save, and true is returned so the caller
		// carries on.
		if (!areControlsCreated())
			return true;

		_outletPanel.savePanel();
		_capacityPanel.savePanel();

		_efficiencyPanel.savePanel();
		_stationUsePanel.savePanel();
		_hydLossesPanel.savePanel();
		_opLimitsPanel.savePanel();

		// Always reports success, whatever the subpanel saves return.
		return true;
	}

	void buildComponents()
	{
		setLayout(new GridBagLayout());

		_outletPanel = new JControllerCardPanel();
		_capacityPanel = new PlantCapacityPanel();
		_efficiencyPanel = new PlantEfficiencyPanel();
		_stationUsePanel = new PlantStationUsePanel();
		_hydLossesPanel = new PlantHydLossesPanel();
		_opLimitsPanel = new OperatingLimitsPanel();

		_tabbedPane = new JTabbedPane();
		// Tabs appear in the order they are added here.
		_tabbedPane.add(_outletPanel.getTabname(), _outletPanel);
		_tabbedPane.add(_capacityPanel.getTabname(), _capacityPanel);
		_tabbedPane.add(_efficiencyPanel.getTabname(), _efficiencyPanel);
		_tabbedPane.add(_stationUsePanel.getTabname(), _stationUsePanel);
		_tabbedPane.add(_hydLossesPanel.getTabname(), _hydLossesPanel);
		_tabbedPane.add(_opLimitsPanel.getTabname(), _opLimitsPanel);
		add(_tabbedPane, new RmaGridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,INSETS5555,0,0));
		
		// Marking the controls created keeps fillPanel from building them again;
		// setModified(false) stops the layout work from counting as a user edit.
		super._controlsCreated = true;
		setModified(false);
	}

	/**
	 * Sets the parent RmaJDialog and passes it on to the outlet panel.
	 * @param parent RmaJDialog.
	 */
	@Override
	public void setParent(RmaJDialog parent)
	{
		super.setParent(parent);
		// Must follow super.setParent, which sets the _parent handed on here.
		_outletPanel.setParent(super._parent);
	}

}
