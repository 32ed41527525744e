package hec.rss.wq.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;

import java.util.Collections;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * A water quality manager whose data come into the compute as time series records of the
 * alternative's water quality input data set. Each provider overrides one of the two
 * getActiveTSRecordProxies forms.
 */
public interface WQTSDataProvider {

    default List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet tsDataSet) {
        return getActiveTSRecordProxies(tsDataSet, null);
    }

    /**
     * The alternative being computed is handed to providers that need it; the default ignores it.
     */
    default List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet tsDataSet, RssAlt activeAlt) {
        return getActiveTSRecordProxies(tsDataSet);
    }

    /**
     * Readies the provider's data before a simulation extracts the window; returns warnings.
     */
    default List<String> prepareForExtract(RunTimeWindow runTimeWindow, RssAlt activeAlt, DSSManager dssManager) {
        return Collections.emptyList();
    }
}
