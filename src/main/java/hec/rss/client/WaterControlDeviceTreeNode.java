package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.WaterControlDevice;

import javax.swing.tree.TreeNode;

/**
 * Water control device tree node
 */
public class WaterControlDeviceTreeNode extends RSimTreeNode
{

    /**
     * Construct a new WaterControlDeviceTreeNode
     */
    public WaterControlDeviceTreeNode()
    {
        super();

    }

    /**
     * Construct a new WaterControlDeviceTreeNode for the given parent and element
     */
    public WaterControlDeviceTreeNode(TreeNode parent, Element element)
    {
        super(parent, element);

    }


    /**
     * Returns the string representation of this object
     * @return the name
     */
    @Override
    public String toString()
    {
        // Shows the device name, or an empty string when the element has no device.
        WaterControlDevice waterControlDevice = element == null ? null : element.getWaterControlDevice();
        if(waterControlDevice != null)
        {
            return waterControlDevice.getName();
        }
        else
        {
            return "";
        }
    }

	/**
	 * @see RSimTreeNode#updateNameAndDescription
	 */
	@Override
	public boolean updateNameAndDescription(String name, String description)
	{
		// Returns false when there is no element or no device, since nothing was renamed. Only the
		// name is applied and the description is not stored.
		if(element == null)
		{
			return false;
		}
		WaterControlDevice waterControlDevice = element.getWaterControlDevice();
		if(waterControlDevice == null)
		{
			return false;
		}
		waterControlDevice.setName(name);
		return true;
	}
    
    /**
     * Gets the label associated with this water control device node
     * @return "WaterControlDevicePanel"
     */
    @Override
    public String getLabel()
	{
		return "WaterControlDevicePanel";
	}

    /**
     * Gets the detailed label (toString())
     * @return the detailed label
     */
    @Override
    public String getDetail()
	{
		// Same text as toString, so the detail follows renames.
		return this.toString();
	}

}
