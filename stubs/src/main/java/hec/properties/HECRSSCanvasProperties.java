// Stand-in for the maker's hec.properties.HECRSSCanvasProperties: the map canvas settings of the reservoir client.
package hec.properties;

public class HECRSSCanvasProperties extends HECProperties
{
	public HECRSSCanvasProperties(String fileName)
	{
		super(fileName);
	}
}
