/*
 * Wraps a met station, met station set, met variable, string or observed-data object in the
 * matching DataSource by checking its runtime type. The first matching branch wins, and null or
 * any unrecognized type yields null, so callers must check the result before use.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.client.observeddataset.ObsStationDataSource;
import hec.rss.wq.client.observeddataset.ObsStationSetDataSource;
import hec.rss.wq.client.observeddataset.ObsVariableDataSource;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqengineimpl.metstation.WQMetVariable;
import hec.wqengineimpl.observed.WQObsVariable;

import java.util.HashMap;

public class DataSourceFactory {

    static {
        new HashMap<>();
    }

    /**
     * For example, a String becomes a StringDataSource, while an Integer matches no branch and
     * returns null.
     */
    public static DataSource createDataSource(Object obj){

        DataSource source = null;
        if(obj instanceof MetStation){
            source = new MetStationDataSource((MetStation)obj);
        } else if ( obj instanceof MetStationSet){
            source = new MetStationSetDataSource((MetStationSet) obj);
        } else if ( obj instanceof WQMetVariable){
            source = new MetVariableDataSource((WQMetVariable)obj);
        } else if (obj instanceof String){
            source = new StringDataSource((String)obj);
        } else if ( obj instanceof ObsStationSet){
            source = new ObsStationSetDataSource((ObsStationSet)obj);
        } else if ( obj instanceof ObsStation) {
            source = new ObsStationDataSource((ObsStation) obj);
        } else if ( obj instanceof WQObsVariable) {
            source = new ObsVariableDataSource((WQObsVariable) obj);
        }
        return source;
    }

}
