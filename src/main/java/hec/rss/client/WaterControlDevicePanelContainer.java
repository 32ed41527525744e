package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.WaterControlDevice;
import hec.rss.model.WaterControlDeviceType;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.list.RmaListModel;

/**
 * A panel used to display which water control device will be displayed.
 */
public class WaterControlDevicePanelContainer extends PhysicalTreeCardPanel
{
	/**
	 * Constructs a WaterControlDevicePanelContainer
	 */
	public WaterControlDevicePanelContainer() {
		// Listeners are added after initComponents, so building the combo model does not trigger a
		// selection change.
		initComponents();
		addListeners();
	}
	
	/**
	 * Adds event listeners to components on the panel.
	 */
	private void addListeners() {
		
		_waterControlDeviceComboBox.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ae) {
				waterControlDeviceSelectionChange();
			}});		
	}

	/**
	 * Responds to change in the water control panel selection.
	 */
	private void waterControlDeviceSelectionChange() {
		
		WaterControlDeviceType selectedType = (WaterControlDeviceType) _waterControlDeviceComboBox.getSelectedItem();
		
		// A null selection changes no card.
		if(selectedType == null) {
			return;
		}
		
		CardLayout cardLayout = (CardLayout) _cardPanel.getLayout();
		// Card names are the enum's toString values, matching the names used when the cards are
		// added.
		cardLayout.show(_cardPanel, selectedType.toString());
		
		// Null if no card handles this type.
		_selectedPanel = getSelectedPanel(selectedType);
		
		// The name of the element's existing device carries over to the newly shown panel.
		if (_selectedPanel != null && _element != null) {
			if (_element.hasWaterControlDevice()) {
				_selectedPanel.setDeviceName(_element.getWaterControlDevice().getName());
			}
		}
		
	}


	@SuppressWarnings("unchecked")
	/**
	 * Retrieves the water control panel with the specified device type.
	 * @param type the water control device type.
	 * @return the water control device panel.
	 */
	private WaterControlDevicePanel<? extends WaterControlDevice> getSelectedPanel(
			WaterControlDeviceType type) {
		
		WaterControlDevicePanel<? extends WaterControlDevice> value = null;
		
		// Returns the first card whose type matches.
		for(Component c:_cardPanel.getComponents()) {
			
			if(!(c instanceof WaterControlDevicePanel)) {
				continue;
			}
			
			WaterControlDevicePanel<? extends WaterControlDevice> panel = (WaterControlDevicePanel<? extends WaterControlDevice>) c;
			
			if(panel.getWaterControlDeviceType() == type) {
				value = panel;
				break;
			}
		}
		
		return value;
	}

	/**
	 * Initialize the UI components.
	 */
	private void initComponents() {

		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		// The label takes the next-to-last cell, and the combo box ends the row with REMAINDER.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.00;
		c.weighty = 0.00;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		
		
		add(new JLabel("Water Control Device:"), c);
		
		
		_waterControlDeviceComboBox = new RmaJComboBox<WaterControlDeviceType>();
		_waterControlDeviceComboBox.setModifiable(true);
		// The prototype sets the combo box width from that entry.
		_waterControlDeviceComboBox.setPrototypeDisplayValue(WaterControlDeviceType.CONTINUOUS_INTAKE);
		RmaListModel<WaterControlDeviceType> model = new RmaListModel<WaterControlDeviceType>();
		model.addAll(WaterControlDeviceType.values());
		_waterControlDeviceComboBox.setModel(model);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 0.00;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		
		add(_waterControlDeviceComboBox, c);

		_cardPanel = new RmaJPanel(new CardLayout());
				
		// One card per device type, each named by the type's toString.
		for(WaterControlDeviceType key:WaterControlDeviceType.values()) {
			
			WaterControlDevicePanel<? extends WaterControlDevice> panel = WaterControlDeviceCardPanelFactory.createPanel(key);
			
			_cardPanel.add(panel, key.toString());			
		}
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		// Only the card panel has vertical weight and fills both ways, so it takes the extra
		// space.
		c.weighty = 0.001;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS0000;		

		this.add(_cardPanel, c);
	}

	/**
	 * Fill in the UI components using the specified reservoir element and tree node.
	 * @param reservoirElement the reservoir element.
	 * @param physicalNode the associated tree node.
	 */
	@Override
	public void fillPanel(ReservoirElement reservoirElement, RSimTreeNode physicalNode) {

		super.fillPanel(reservoirElement, physicalNode);

		if(physicalNode == null) {
			return;
		}
		
		Element element = physicalNode.getElement();
		
		_element = element;
		


		for(Component c:_cardPanel.getComponents()) {

			if(!(c instanceof WaterControlDevicePanel)) {

				continue;
			}

			WaterControlDevicePanel<?> panel = (WaterControlDevicePanel<?>) c;
			
			
			// Every card is reset, so cards for other types keep no data from a previous element.
			panel.reset();
		}
		
		// An element without a device has no card selected until a type is picked.
		if(element == null || !element.hasWaterControlDevice()) {
			_selectedPanel = null;
			return;
		}
		
		WaterControlDevice waterControlDevice = element.getWaterControlDevice();
		
		_waterControlDeviceComboBox.setSelectedItem(waterControlDevice.getType());
		// The explicit call keeps _selectedPanel matched to the device type whether or not the
		// combo box fired an event.
		waterControlDeviceSelectionChange();
		
		if(_selectedPanel != null) {
			// The panel's own fillPanel(Element) checks the device type again.
			_selectedPanel.fillPanel(element);
		}
	}

	@Override
	public boolean savePanel() {
		
		boolean value = true;
		
		if(_element == null) {
			return value;
		}
		
		if(_selectedPanel == null) {
			return value;
		}
		
		// A panel without a device, such as after a reset, gets a new one to save into.
		if(_selectedPanel.getWaterControlDevice() == null) {
			
			_selectedPanel.initializeWaterControlDevice();

		}	
		
		// The panel's default name is used unless the element already has a device, whose name
		// wins.
		String deviceName = _selectedPanel.getDeviceName();
		
		if(_element.hasWaterControlDevice()) {
			deviceName = _element.getWaterControlDevice().getName();
		}
		
		_selectedPanel.setElement(_element);
		// The device is set on the element even when the panel's save returns false.
		value = _selectedPanel.savePanel();
		WaterControlDevice waterControlDevice = _selectedPanel.getWaterControlDevice();
		waterControlDevice.setName(deviceName);
		_element.setWaterControlDevice(waterControlDevice);
			
		return value;
	}	
	
	/**
	 * A combo-box used to select the type of water control device.
	 */
	private RmaJComboBox<WaterControlDeviceType> _waterControlDeviceComboBox;
	/**
	 * The panel used to store the individual panels.
	 */
	private RmaJPanel _cardPanel;
	
	/**
	 * The card currently shown; null until a type is selected.
	 */
	private WaterControlDevicePanel<? extends WaterControlDevice> _selectedPanel;
	
	/**
	 * Set only by fillPanel from the node's element; savePanel does nothing while it
	 * is null.
	 */
	private Element _element;
}
