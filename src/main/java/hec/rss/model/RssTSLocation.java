package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSLocation;

/**
 * A time-series location that provides time-series record proxies.
 */
public interface RssTSLocation extends TSLocation
{      
	/**
	 * Returns the record proxy selected by num.
	 */
	public TSRecordProxy getTSRecordProxy(int num);
}
