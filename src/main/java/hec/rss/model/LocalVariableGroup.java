package hec.rss.model;

import hec.io.TimeSeriesContainer;
import hec.model.LocalTSRecord;
import hec.model.TSRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is not persisted.
 * For in memory list of model variable arrays.
 *
 *
 */
public class LocalVariableGroup
{
	/**
	 * Maps record name to a LocalTSRecordImpl.
	 */
	private Map records;
	/**
	 * Default constructor
	 */
	public LocalVariableGroup()
	{
		records = new HashMap();
	}

	/**
	 * gets the record by name
	 * @param name
	 * @return
	 */
	public LocalTSRecord getRecord(String name)
	{
		if(name==null) return null;

		LocalTSRecord aRecord = (LocalTSRecord)records.get(name);
		return aRecord;
	}

	/**
	 * creates a new TSRecord with the given
	 * name, default value and time size.
	 * @param name
	 * @param defaultVal
	 * @param timeSize
	 * @return
	 */
	public LocalTSRecord createRecord(String name, double defaultVal, int timeSize)
	{
		// A null name or negative size is rejected. Reusing a name replaces the earlier record.
		if(name==null || timeSize < 0 ) return null;

		LocalTSRecordImpl aRecord = new LocalTSRecordImpl(timeSize, defaultVal);
		records.put(name, aRecord);

		return aRecord;
	}

	public TSRecord createRecordFromContainer(String name, TimeSeriesContainer tsc) {

		if (name == null || tsc == null) return null;

		// A container with no values still yields a record, which is left empty.
		LocalTSRecordImpl aRecord = new LocalTSRecordImpl(tsc);

		records.put(name, aRecord);

		return aRecord;
	}

	/**
	 * returns the number of records/TimeSeries in this group
	 * @return
	 */
	public int size()
	{
		return records.size();
	}

	/**
	 * removes all records and returns the number of records left.
	 * @return
	 */
	public int clear()
	{
		// Returns the size after clearing, which is always 0.
		size();
		records.clear();
		return size();
	}


	/**
	 * gets a list of string record names.
	 * @return
	 */
	public List<String> getRecordNames()
	{
		// Order follows HashMap iteration, not insertion order.
		List<String> keyList = new ArrayList<String>();
		if(records == null) return keyList;

		Set keys;
		Iterator keyIt;

		keys = records.keySet();

		for(keyIt = keys.iterator(); keyIt.hasNext();) {
			String key = (String) keyIt.next();
			keyList.add(key);
		}
		return keyList;

	}
	
	/**
	 * Builds a new list on each call, so callers may change it freely.
	 */
	public List<TSRecord> getRecordList() {
		Collection values = records.values();
		ArrayList<TSRecord> list = new ArrayList<TSRecord>();
		list.addAll(values);
		
		return list;
	}

	public boolean containsRecord(String name) {
		return records.containsKey(name);
	}
}
