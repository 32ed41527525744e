/*
 * Holds drawing settings that can vary by map scale, kept as a list of per-scale entries plus a
 * default entry whose scale is zero or less. The first construction loads a shared
 * HecRssDrawProperties; load reads the scale count and names from it, has the subclass create and
 * fill an entry per scale, then fills this object, and getProperties writes the same keys back.
 * compareTo orders scales in descending order with the default last, which getProperties and
 * addToList depend on. Static createScales, removeScale and reset apply one change to the
 * reservoir, junction, reach and diversion data together.
 */
package hec.rss.client;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import rma.util.RMAIO;

public abstract class RssSystemDPData  implements Serializable, Comparable
{
	/**
	 * Reused table: each getProperties call clears and refills it, so a returned table changes on
	 * later calls.
	 */
	protected Hashtable _properties = new Hashtable();
	/**
	 * Map scale this entry applies to; zero or less marks the default entry.
	 */
	protected int _mapScale = -1;
	/**
	 * Shared by all instances; null means not yet loaded or the load failed.
	 */
	static HecRssDrawProperties props = null;
	protected static boolean DebugOn = false;

	protected RssSystemDPData() {
		// Re-read from the JVM system property on every construction, so the latest instance sets
		// it for all.
		DebugOn = Boolean.getBoolean("hec.rss.drawPropDebug");
		init();
	}
	private void init() {

		// Loads only once; after an exception props stays null, so later load calls return at
		// once, and setDefaults supplies values instead.
		if (props == null) {
			try {
				props = new HecRssDrawProperties();
				props.loadProperties();
			} catch (Exception e) {
				System.out.println("RssSystemDPData.load: exception " + e);
				props = null;
				setDefaults();
			}
		}
	}

	protected void load() {
		if (props == null) {
			return;
		}
		String type = getPropPrefix();

		// Reads keys "<prefix>.numberOfScales" and "<prefix>.scaleName0" onward; a missing count
		// reads as "0", so no scale entries are made.
		int cnt = RMAIO.parseInt(props.getProp(type + ".numberOfScales", "0"));
		RssSystemDPData rdata = null;
		for (int ii = 0; ii < cnt; ii++) {
			String scale = props.getProp(type + ".scaleName" + ii);
			if (scale == null) {
				System.out.println("load:no property found for " + type + ".scaleName" + ii);
			} else {
				rdata = createDPData(RMAIO.parseInt(scale));
				loadProps(rdata, "." + scale);
			}
		}

		// This object's own keys carry no scale suffix.
		loadProps(this, "");

		// Sorting puts larger scales first and the default entry last.
		Collections.sort(getScaleList());
		if (DebugOn) {
			for (int i = 0; i < getScaleList().size(); i++) {
				rdata = (RssSystemDPData)getScaleList().get(i);
				System.out.println("load:" + rdata.getClass().getName() + " " + i + " scale=" + rdata._mapScale);
			}
		}
	}
		
	public Hashtable getProperties() {

		_properties.clear();

 		String type = getPropPrefix();
		
		int cnt = getNumberOfScales();
		List list = getScaleList();
		RssSystemDPData rdata = null;

		// The count excludes the last list entry, so the loop writes only the first cnt-1 entries
		// under their scale keys.
		_properties.put(type + ".numberOfScales", String.valueOf(cnt-1));

		for (int ii = 0; ii < cnt-1; ii++)
		{
			rdata = (RssSystemDPData)list.get(ii);
			String scale = String.valueOf(rdata._mapScale);
			_properties.put(type + ".scaleName" + ii, scale);
			getProperties(_properties, rdata, "." + scale);
		}

		getProperties(_properties, this, "");

		return _properties;
	}
	protected abstract void getProperties(Hashtable properties, RssSystemDPData baseData, String extension);

	public abstract int getNumberOfScales();
	public abstract List getScaleList();

	protected abstract void loadProps(RssSystemDPData data, String ext);
	public abstract void setDefaults();
	public abstract String getPropPrefix();
	protected abstract RssSystemDPData createDPData(int scale);

	public static void createScales(int scale)
	{
		RssSystemDPReservoirData rdata = RssSystemDPReservoirData.getDefaultData();
		rdata.createDPData(scale);

		RssSystemDPJunctionData jdata = RssSystemDPJunctionData.getLatest();
		jdata.createDPData(scale);

		RssSystemDPReachData rchdata = RssSystemDPReachData.getLatest();
		rchdata.createDPData(scale);

		RssSystemDPDiversionData ddata = RssSystemDPDiversionData.getDefaultData();
		ddata.createDPData(scale);
	}
	/**
	 * Inserts before the first entry with a smaller scale; for example, adding 10000 to [20000,
	 * 5000, default] gives [20000, 10000, 5000, default].
	 */
	protected void addToList(RssSystemDPData data, List list) {
		if (data == null || list == null)
			return;

		if (data._mapScale <= 0) {
			list.add(data);
			return;
		} else {
			int size = list.size() - 1;
			if (size < 0)
				size = 0;
			RssSystemDPData rdata;
			for (int i = 0; i < size; i++) {
				rdata = (RssSystemDPData)list.get(i);
				if (rdata._mapScale < data._mapScale) {
					list.add(i, data);
					return;
				}
			}
			// With no smaller scale found, the entry goes just before the last element, keeping
			// the default at the end; an empty list gets it at index 0.
			list.add(size, data);
		}
	}
	/**
	 * comparison on map scale.  If scale is 0 or less, it is the default so it should
	 * be largest.
	 */
	@Override
	public int compareTo(Object o)
	{
		RssSystemDPData rdata = (RssSystemDPData)o;

		// Scales 20000 and 5000 compare as 20000-5000 > 0 for the 5000 entry, so it sorts after
		// 20000.
		if (rdata._mapScale <= 0)
			return -1;
		else if (_mapScale <= 0)
			return 1;
		else
			return rdata._mapScale - _mapScale;
	}
	/**
	 * Removes the first entry with the given scale from each of the four kinds' lists.
	 */
	public static void removeScale(int scale)
	{
		List list;
		RssSystemDPReservoirData rdata = RssSystemDPReservoirData.getDefaultData();
		list = rdata.getScaleList();

		removeScaleFrom(list, scale);

		RssSystemDPJunctionData jdata = RssSystemDPJunctionData.getLatest();
		list = jdata.getScaleList();

		removeScaleFrom(list, scale);

		RssSystemDPReachData rchdata = RssSystemDPReachData.getLatest();
		list = rchdata.getScaleList();

		removeScaleFrom(list, scale);

		RssSystemDPDiversionData divdata = RssSystemDPDiversionData.getDefaultData();
		list = divdata.getScaleList();

		removeScaleFrom(list, scale);
	}
	/**
	 * remove the map scale information from the list.
	 */
	private static void removeScaleFrom(List list, int scale) {
		// A scale of zero or less is ignored, so default entries are never removed here.
		if (list == null || scale <= 0)
			return;

		RssSystemDPData rdata = null;
		for (int i = 0; i < list.size(); i++) {
			rdata = (RssSystemDPData)list.get(i);
			if (rdata._mapScale == scale) {
				list.remove(rdata);
				return;
			}
		}
		return;
	}
	/**
	 * clear all scale lists and re-create the default data, which reloads
	 * the draw properties.
	 */
	public static void reset()
	{
		List list;
		RssSystemDPReservoirData rdata = RssSystemDPReservoirData.getDefaultData();
		list = rdata.getScaleList();
		list.clear();

		RssSystemDPJunctionData jdata = RssSystemDPJunctionData.getLatest();
		list = jdata.getScaleList();
		list.clear();

		RssSystemDPReachData rchdata = RssSystemDPReachData.getLatest();
		list = rchdata.getScaleList();
		list.clear();

		RssSystemDPDiversionData divdata = RssSystemDPDiversionData.getDefaultData();
		list = divdata.getScaleList();
		list.clear();

		// Clearing props before the constructors run makes init create and load a fresh properties
		// object.
		props = null;
		rdata = new RssSystemDPReservoirData();
		jdata = new RssSystemDPJunctionData();
		rchdata = new RssSystemDPReachData();
		divdata = new RssSystemDPDiversionData();
	}
}
