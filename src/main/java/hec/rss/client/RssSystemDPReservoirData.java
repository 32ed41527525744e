package hec.rss.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rma.util.RMAIO;
import rma.util.RMAUtil;

/**
 * Reservoir display settings for one map scale. Instances made through createDPData or loadProps
 * share the static scaleDataList, whose last entry is treated as the default.
 */
public class RssSystemDPReservoirData extends RssSystemDPData implements
		Serializable, Cloneable {

	// array of data holders for each DP scale value
	protected static List scaleDataList = new ArrayList();

	static {
		// static call to set up list of scales and defaults
		new RssSystemDPReservoirData();
	}

	// reservoir instance variables
	public Font nameFont;
	/**
	 * Public fields; RssSystemDPReservoir reads and writes them directly.
	 */
	public Color fillColor;
	public Color outlineColor;
	public Color drawColor;
	public Color conFillColor;
	public Color conOutlineColor;
	public boolean drawName;
	public boolean drawRPolygon;
	public int minDrawWidth;
	public int conWidth;
	public int reachWidth;

	// default constructor - loads properties
	protected RssSystemDPReservoirData() {
		load();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Leaves every display field unset; createDPData calls setDefaults right after.
	 */
	protected RssSystemDPReservoirData(int scale) {
		this._mapScale = scale;
	}

	// fill all the fields by getting props set previously and placing them in
	// the DP data object
	@Override
	protected void loadProps(RssSystemDPData data, String scalePart) {
		// data must be a RssSystemDPReservoirData, otherwise the cast throws ClassCastException.
		RssSystemDPReservoirData dd = (RssSystemDPReservoirData) data;
		// Keys are prefix, scalePart and field name, the same form getProperties writes with its
		// suffix. Colors are stored as the decimal getRGB int, which Color.decode reads back. The
		// alpha byte is dropped there, so a translucent color reloads opaque. A malformed stored
		// value makes Color.decode throw NumberFormatException.
		dd.fillColor = Color.decode(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".fillColor", "-16711681"));
		dd.outlineColor = Color.decode(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".outlineColor", "-16776961"));
		dd.conFillColor = Color.decode(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".conFillColor", "-16711681"));
		dd.conOutlineColor = Color.decode(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".conOutlineColor", "-16776961"));
		dd.drawColor = Color.decode(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".drawColor", "-16776961"));
		// Boolean.valueOf treats any text other than "true", ignoring case, as false.
		dd.drawName = Boolean.valueOf(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".drawName", "true")).booleanValue();
		dd.drawRPolygon = Boolean.valueOf(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".drawRPolygon", "true")).booleanValue();
		dd.minDrawWidth = RMAIO.parseInt(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".minDrawWidth", "10"));
		dd.conWidth = RMAIO.parseInt(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".conWidth", "8"));
		dd.reachWidth = RMAIO.parseInt(props.getProp("RssSystemDPReservoirData"
				+ scalePart + ".reachWidth", "10"));
		String fontString = props.getProp("RssSystemDPReservoirData" + scalePart
				+ ".nameFont", "SansSerif-0-10");
		// Falls back to plain 10-point SansSerif if no string comes back.
		if (fontString != null)
			dd.nameFont = Font.decode(fontString);
		else
			dd.nameFont = new Font("SansSerif", Font.PLAIN, 10);
		// contains uses equals, so reloading an object already in the list does not add it twice.
		if (!scaleDataList.contains(dd))
			scaleDataList.add(dd);
	}

	/**
	 * Return the last object in the list as the default data.
	 */
	public static RssSystemDPReservoirData getDefaultData() {
		// The default is the last entry; an empty list makes get(-1) throw.
		int i = scaleDataList.size();
		Object dd = scaleDataList.get(i - 1);
		return (RssSystemDPReservoirData) dd;
	}

	/**
	 * For the scale specified, get the reservoir data, or null if doesn't exist.
	 */
	public static RssSystemDPReservoirData getDataForScale(int scale) {
		// A scale of 0 or less means the default.
		if (scale <= 0)
			return getDefaultData();
		int n = scaleDataList.size();
		for (int i = 0; i < n; i++) {
			RssSystemDPData dataForScale = ((RssSystemDPData) scaleDataList
					.get(i));
			// Exact match only; null is returned when no entry has this scale.
			if (dataForScale._mapScale == scale)
				return (RssSystemDPReservoirData) dataForScale;
		}
		return null;
	}

	/**
	 * For the scale specified, get the reservoir data of the last entry whose
	 * scale is at or above it, or the default data if there is none.
	 */
	public static RssSystemDPReservoirData getDataAtOrAboveScale(int scale) {
		if (scale <= 0)
			return getDefaultData();
		RssSystemDPReservoirData dataForScale = null;
		int n = scaleDataList.size();
		// A single entry is returned whatever its scale.
		if (n == 1)
			return (RssSystemDPReservoirData) scaleDataList.get(0);
		// Every entry at or above the scale overwrites the previous match, so list order decides.
		// With entries for 100000 then 24000, a request for 20000 returns the 24000 entry.
		for (int i = 0; i < n; i++) {
			RssSystemDPReservoirData rData = (RssSystemDPReservoirData) scaleDataList
					.get(i);
			if (rData._mapScale >= scale)
				dataForScale = rData;
		}
		// When no entry reaches the scale, the default is used.
		if (dataForScale == null)
			dataForScale = (RssSystemDPReservoirData) scaleDataList.get(n - 1);
		if (DebugOn)
			System.out
					.println("getReservoirData:asked for data for scale="
							+ scale + " returning scale="
							+ dataForScale._mapScale);
		return dataForScale;
	}

	/**
	 * Puts the properties for this object into the Rss Properties Manager.
	 */
	public void saveProperties() {
		// Without a property manager nothing is saved.
		if (props == null)
			return;
		props.addProperties(getProperties());
	}

	/**
	 * Puts the properties of the given data into the properties table.
	 */
	@Override
	protected void getProperties(Hashtable hashtable, RssSystemDPData data,
			String suffix) {
		// Each key matches the one loadProps reads, so saved values reload under the same scale.
		// All color fields must be non-null here, since getRGB is called on each.
		RssSystemDPReservoirData dd = (RssSystemDPReservoirData) data;
		_properties.put("RssSystemDPReservoirData" + suffix + ".fillColor",
				String.valueOf(dd.fillColor.getRGB()));
		_properties.put("RssSystemDPReservoirData" + suffix + ".outlineColor",
				String.valueOf(dd.outlineColor.getRGB()));
		_properties.put("RssSystemDPReservoirData" + suffix + ".conFillColor",
				String.valueOf(dd.conFillColor.getRGB()));
		_properties
				.put("RssSystemDPReservoirData" + suffix + ".conOutlineColor",
						String.valueOf(dd.conOutlineColor.getRGB()));
		_properties.put("RssSystemDPReservoirData" + suffix + ".drawColor",
				String.valueOf(dd.drawColor.getRGB()));
		_properties.put("RssSystemDPReservoirData" + suffix + ".drawName",
				String.valueOf(dd.drawName));
		_properties.put("RssSystemDPReservoirData" + suffix + ".drawRPolygon",
				String.valueOf(dd.drawRPolygon));
		_properties.put("RssSystemDPReservoirData" + suffix + ".minDrawWidth",
				String.valueOf(dd.minDrawWidth));
		_properties.put("RssSystemDPReservoirData" + suffix + ".conWidth",
				String.valueOf(dd.conWidth));
		_properties.put("RssSystemDPReservoirData" + suffix + ".nameFont",
				RMAUtil.getFontString(dd.nameFont));
		_properties.put("RssSystemDPReservoirData" + suffix + ".reachWidth",
				String.valueOf(dd.reachWidth));
	}

	@Override
	public void setDefaults() {

		fillColor = Color.cyan;
		outlineColor = Color.blue;
		conFillColor = Color.cyan;
		conOutlineColor = Color.blue;
		drawColor = Color.blue;
		drawName = true;
		drawRPolygon = true;
		reachWidth = 10;
		minDrawWidth = 10;
		conWidth = 8;
		nameFont = new Font("SansSerif", Font.PLAIN, 10);

	}

	/**
	 * This is used to set the defaults for data, based on the system defined
	 * defaults
	 */
	public void setDefaults(RssSystemDPReservoirData dp) {
		// Copying from null or from this object does nothing. Colors and the font are shared, not
		// copied.
		if (dp == null || dp == this)
			return;
		this.fillColor = dp.fillColor;
		this.outlineColor = dp.outlineColor;
		this.conFillColor = dp.conFillColor;
		this.conOutlineColor = dp.conOutlineColor;
		this.drawColor = dp.drawColor;
		this.drawName = dp.drawName;
		this.drawRPolygon = dp.drawRPolygon;
		this.minDrawWidth = dp.minDrawWidth;
		this.conWidth = dp.conWidth;
		this.nameFont = dp.nameFont;
	}

	// _____ implemented methods __________

	@Override
	public String getPropPrefix() {
		return "RssSystemDPReservoirData";
	}

	@Override
	protected RssSystemDPData createDPData(int scale) {
		// The new entry starts from the built-in values before it is added to the list.
		RssSystemDPReservoirData dd = new RssSystemDPReservoirData(scale);
		dd.setDefaults();
		addToList(dd, scaleDataList);
		return dd;
	}

	@Override
	public int getNumberOfScales() {
		return scaleDataList.size();
	}

	@Override
	public List getScaleList() {
		return scaleDataList;
	}

	/**
	 * Names run "Default" first, then the scales of every entry but the last. Entries at 24000 and
	 * 100000 plus the default give ["Default", "24000", "100000"]. An empty list still yields
	 * ["Default"].
	 */
	public static List getScaleNames() {
		int n = scaleDataList.size();
		List names = new ArrayList(n);
		// the default is the last entry of the list; it is named first
		for (int i = 0; i < n - 1; i++) {
			names.add(String.valueOf(((RssSystemDPReservoirData) scaleDataList
					.get(i))._mapScale));
		}
		names.add(0, "Default");
		return names;
	}

	/**
	 * Unlike getScaleNames, the default sits last here as 0, which getDataForScale maps back to
	 * the default. The same list gives [24000, 100000, 0], and an empty list gives an empty array.
	 */
	public static int[] getScales() {
		int n = scaleDataList.size();
		int[] list = new int[n];
		// the default is the last entry of the list; its slot stays 0
		for (int i = 0; i < n - 1; i++) {
			list[i] = ((RssSystemDPData) (scaleDataList.get(i)))._mapScale;
		}
		return list;
	}

	// _____ public methods __________

	/**
	 * Return an instance of RssSystemDPReservoirData.
	 */
	public static RssSystemDPReservoirData createData() {
		// Runs the no-argument constructor, which calls load().
		return new RssSystemDPReservoirData();
	}

}
