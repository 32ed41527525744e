/*
 * Lets matchers and value references treat different kinds of series alike, looking up names and
 * records against an RssSystem.
 */
package hec.rss.model.dependencies;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;
import hec.rss.model.RssSystem;

public interface TsRef {

    String getType();

    String getName();

    String getParamName(RssSystem rssSystem);

    TSRecord getTsRecord(RssSystem rssSystem);

    TSRecordProxy getTsRecordProxy(RssSystem rssSystem);
}
