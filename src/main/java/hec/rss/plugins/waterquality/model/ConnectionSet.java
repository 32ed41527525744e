/*
 * Holds, for each reach of a geometry, the RAS cross section at its upstream end and the one at
 * its downstream end. The two ends are kept in two separate maps. Single lookups and changes go
 * through the get and set methods. Jackson reads and writes each map as a list of key/value
 * entries through the annotated entry accessors.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The RAS cross sections at the upstream and downstream ends of each reach of a geometry.
 */
public class ConnectionSet
{
	/**
	 * LinkedHashMap keeps the order in which reaches were added, so the entry lists come out in
	 * that same order.
	 */
	private final Map<WQSubDomainRef, Connection> _upstream = new LinkedHashMap<>();
	private final Map<WQSubDomainRef, Connection> _downstream = new LinkedHashMap<>();

	/**
	 * Lookup goes through the key's equals and hashCode. It returns null when the reach has no
	 * upstream connection.
	 */
	public Connection getUpstream(SubDomainRef ref)
	{
		return _upstream.get(ref);
	}

	/**
	 * A null connection clears the reach's upstream end.
	 */
	public void setUpstream(WQSubDomainRef ref, Connection connection)
	{
		put(_upstream, ref, connection);
	}

	public Connection getDownstream(SubDomainRef ref)
	{
		return _downstream.get(ref);
	}

	public void setDownstream(WQSubDomainRef ref, Connection connection)
	{
		put(_downstream, ref, connection);
	}

	/**
	 * A null value removes the key instead of storing null, so a cleared reach and a reach that
	 * was never set both read back as null.
	 */
	private static void put(Map<WQSubDomainRef, Connection> map, WQSubDomainRef ref, Connection connection)
	{
		if (connection == null)
		{
			map.remove(ref);
		}
		else
		{
			map.put(ref, connection);
		}
	}

	/**
	 * Jackson serializes the upstream map as this entry list, not as a JSON object.
	 */
	@JsonGetter
	public List<Entry<WQSubDomainRef, Connection>> getUpstreamEntries()
	{
		return Entry.fromMapEntries(_upstream.entrySet());
	}

	/**
	 * Jackson fills the upstream map from the deserialized entry list.
	 */
	@JsonSetter
	public void setUpstreamEntries(List<Entry<WQSubDomainRef, Connection>> entries)
	{
		Entry.setEntries(_upstream, entries);
	}

	@JsonGetter
	public List<Entry<WQSubDomainRef, Connection>> getDownstreamEntries()
	{
		return Entry.fromMapEntries(_downstream.entrySet());
	}

	@JsonSetter
	public void setDownstreamEntries(List<Entry<WQSubDomainRef, Connection>> entries)
	{
		Entry.setEntries(_downstream, entries);
	}
}
