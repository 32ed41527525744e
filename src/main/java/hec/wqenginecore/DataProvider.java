package hec.wqenginecore;

import hec.io.DSSIdentifier;
import hec.wqenginecore.dataSource.Data;

import javax.annotation.Nonnull;

/**
 * Data Provider interface
 * Retrieve data for the run
 *
 */
public interface DataProvider {
	/**
	 * Get the array of data values
	 * @param data - the data definition data
	 * @param wqRTW - the Run Time Window
	 * @param locationName - the location name 
	 * @param parameterName - the name of the parameter 
	 * @return array of doubles
	 */
	double[] getDataValues(Data data, WQTime wqRTW, String locationName, String parameterName);

	/**
	 * Overload for location keys that are not strings. The key's toString() becomes the location
	 * name, so locationName must not be null.
	 */
	default double[] getDataValues(Data data, WQTime wqRTW, @Nonnull Object locationName, String parameterName) {
		return getDataValues(data, wqRTW, locationName.toString(), parameterName);
	}

	/**
	 * Gets the location file and path.
	 * @param data - the data definition data
	 * @param locationName - the location name
	 * @param parameterName - the name of the parameter
	 * @return DSSIdentifier that identifies the data
	 */
	default DSSIdentifier getLocationFileAndPath(Data data, String locationName, String parameterName) { return null; }
}
