/*
 * Tests whether an object is a TSRecordProxy whose loaded TSRecord reports a vertical datum.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;

import java.util.function.Predicate;

class RssRun$TsRecordWithDatumPredicate implements Predicate<Object>
{

	@Override
	public boolean test(Object t)
	{
		// Any object that is not a TSRecordProxy throws ClassCastException here instead of testing
		// false, and the record must be a TSRecordImpl.
		TSRecordProxy tsProxy = (TSRecordProxy)t;
		TSRecord tsRecord = tsProxy.getTSRecord();
		if(tsRecord != null && ((TSRecordImpl)tsRecord).hasVerticalDatum())
		{
			return true;
		}
		return false;
	}
	
}
