package hec.rss.wq.ui;

import hec.io.PairedDataContainer;
import hec.wqenginecore.dataSource.pairedData.SelectionType;

/**
 * A data source that supplies paired data (for instance a profile of values by elevation).
 */
public interface PairedDataDataSource extends DataSource {

    public PairedDataContainer getPairedData(ParameterMap parameters);

    /**
     * Reads the given DSS file and path instead of the source's own.
     */
    public PairedDataContainer getPairedData(ParameterMap parameters, String dssFilePath, String dssPath);

    /**
     * The curve of the paired data to use, or null when there is no choice.
     */
    public Integer getCurve(ParameterMap parameters);

    public SelectionType getSelectionType(ParameterMap parameters);
}
