package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.InvalidWaterControlDeviceTypeException;
import hec.rss.model.WaterControlDevice;
import hec.rss.model.WaterControlDeviceType;

import java.awt.LayoutManager;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import rma.swing.RmaJPanel;

/**
 * Panel displaying information about a specified water control device (specified by device type)
 *
 * @param <T> the type of water control device shown on the panel
 */
public abstract class WaterControlDevicePanel<T extends WaterControlDevice> extends RmaJPanel
{
	/**
	 * Constructs a WaterControlDevicePanel
	 * @param layout the layout manager for the panel
	 */
	protected WaterControlDevicePanel(LayoutManager layout) {
		super(layout);
		// This runs during superclass construction, before subclass fields are set, so
		// getWaterControlDeviceType must not depend on instance state.
		setBorder(new TitledBorder(getWaterControlDeviceType().toString()));
	}



	/**
	 * Saves the panel.
	 */
	abstract boolean savePanel();


	/**
	 * Fills in the panel using the specified device.
	 * @param device the device.
	 */
	abstract void fillPanel(T device);

	/**
	 * resets the panel to a default state.
	 */
	abstract void resetPanel();

	/**
	 * Retrieves the water control device type.
	 * @return  the water control device type.
	 */
	abstract WaterControlDeviceType getWaterControlDeviceType();

	/**
	 * Initializes the water control device.
	 */
	abstract void initializeWaterControlDevice();

	/**
	 * Retrieves the water control device.
	 * @return the water control device.
	 */
	public T getWaterControlDevice() {
		return _device;
	}

	/**
	 * Fills the panel using the specified element.
	 * @param element the element.
	 */
	public final void fillPanel( Element element) {

		// An element without a device leaves the panel untouched.
		WaterControlDevice waterControlDevice = element.getWaterControlDevice();
		if(waterControlDevice  == null) {
			return;
		}
		// On a type mismatch the user sees a dialog and the panel's element, device and fields
		// stay as they were.
		try {
			validateDeviceType(waterControlDevice);
		} catch (InvalidWaterControlDeviceTypeException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Invalid Water Control Device Type", JOptionPane.ERROR_MESSAGE);
			return;
		}

		_element = element;
		// The unchecked cast relies on the type check above.
		_device = (T) waterControlDevice;
		// _element and _device are set first so the subclass overload can read them.
		fillPanel(_device);
	}

	/**
	 * Validates that the water control devices type and the panel's water control device are the same.
	 * @param waterControlDevice the device to test.
	 * @throws InvalidWaterControlDeviceTypeException if the device type differs from the panel's type
	 */
	private void validateDeviceType(WaterControlDevice waterControlDevice) throws InvalidWaterControlDeviceTypeException {
		// A null device passes without error.
		if(waterControlDevice == null) {
			return;
		}

		if(waterControlDevice.getType() != this.getWaterControlDeviceType()) {

			throw new InvalidWaterControlDeviceTypeException(
					this.getWaterControlDeviceType(), 
					waterControlDevice.getType());
		}		
	}
	
	/**
	 * Retrieves the element to be saved with the panel.
	 * @return the element.
	 */
	public Element getElement(){
		return _element;
	}
	
	
	/**
	 * Retrieves the device name associated with the panel.
	 * @return the device name.
	 */
	public String getDeviceName() {
		return _deviceName;
	}

	/**
	 * Resets the panel (and clears the water control device).
	 */
	public void reset(){
		// The device is cleared before resetPanel, so subclasses that create a device only when it
		// is missing get a new one.
		_device = null;
		resetPanel();
	}

	/////////////////////////////////////////////////////////////////////////
	// VARIABLE DECLARATIONS AND INITIALIZATION
	//////////////////////////////////////////////////////////////////////////
	/**
	 * The water control device.
	 */
	protected T _device;

	/**
	 * The element to be saved with the panel.
	 */
	Element _element;

	/**
	 * The device's name.
	 */
	private String _deviceName = "Water Control Device";
	////////////////////////////////////////////////////////////////////////////
	// SUPPORT METHODS FOR SETTING (NON-SERIALIZED) FIELDS
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the device's name.
	 * @param deviceName the device name.
	 */
	void setDeviceName(String deviceName) {
		_deviceName = deviceName;
	}
	
	/**
	 * Sets the element to be saved with the panel.
	 * @param element the element.
	 */
	void setElement(Element element) {
		_element = element;
	}

}
