package hec.rss.wq.dataSources.pairedData;

import com.google.common.flogger.FluentLogger;

import hec.data.TimeWindow;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.pairedData.PairedCurveData;
import hec.wqenginecore.dataSource.pairedData.SelectionType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * DataSource implementation for PairedCurveData. The PairedCurveData points to a DSS file by filename and inner DSS path, {@code dssPath}.
 */
public class PairedCurveDataSource implements PairedDataDataSource {
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private PairedCurveData pairedCurveData;

    /**
     * The wrapped data is kept by reference and never copied, so later edits to it show up in
     * every following read.
     */
    public PairedCurveDataSource(PairedCurveData pairedCurveData) {
        this.pairedCurveData = pairedCurveData;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return pairedCurveData.getName();
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public void validateData() throws IOException {
        // always valid
    }

    @Override
    public void save() throws IOException {
        // nothing to save
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public PairedDataContainer getPairedData(ParameterMap parameterMap) {
        // A null DSS path makes resolveDssPath fall back to the stored path and apply the stored
        // selection type.
        return getPairedData(parameterMap, getDssFilePath(), null); // use the stored file path and let the DSS path be resolved
    }

    
    @Override
    public PairedDataContainer getPairedData(ParameterMap parameterMap, String dssFilePath, String dssPath) {    	
        PairedDataContainer pairedDataContainer = null;
        HecPairedData hecPairedData = new HecPairedData();

        // True only for a non-null, non-empty file path.
        boolean hasDssFilePath = ((null==dssFilePath) || dssFilePath.isEmpty()) == false;
        // The time window is read only when a parameter map is given. Without one,
        // closest-to-start matching is skipped and the stored or given path is used as is.
        TimeWindow timeWindow = null!=parameterMap? parameterMap.getParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER) : null;
        String pathToUse      = resolveDssPath(timeWindow, dssFilePath, dssPath);
        // An empty path passed by the caller is kept as is, not replaced by the stored one, so it
        // lands in the warning branch below.
        boolean hasDssPath    = ((null==pathToUse)    ||  pathToUse.isEmpty()    ) ==  false;
        
        // Each branch that does not read leaves the result null, so callers must handle a null
        // container.
        if (hasDssFilePath==false && hasDssPath==false) {
        	logger.atFine().log( "Given empty PairedCurveData object");
        } else if (hasDssFilePath==false) {
        	logger.atWarning().log("No DSS file path specified. File path:" + dssFilePath
                               + " Dss path:" + pathToUse);
        } else if (hasDssPath==false) {
        	logger.atWarning().log("No DSS path specified."
                    + "File path:" + dssFilePath
                    + " Dss path:" + pathToUse);
        } else {  // File Path and DSS Path seem ready for reading
        	// Relative paths only produce a warning; reading is still attempted.
            Path dssFilePath2 = Path.of(dssFilePath);
            if (!dssFilePath2.isAbsolute()) {
            	logger.atWarning().log("Cannot handle relative paths at this time.");
            }
            hecPairedData.setDSSFileName(dssFilePath2.toString());
            hecPairedData.setPathname(pathToUse);
            pairedDataContainer = new PairedDataContainer();
            hecPairedData.read(pairedDataContainer);
        }

        return pairedDataContainer;
    }

    /**
     * Resolves the DSS path to read.
     * 
     * Start with the DSS Path:
     * 		1st choice the value supplied to getPairedData call
     * 		2nd choice the default Path of the PairedCurveData
     * Then if the {SelectionType} == UseClosestToStart then find the closest path to the time window's start.
     * @return the DSS path to read
     */
    public String resolveDssPath(TimeWindow timeWindow, String dssFilePathArg, String dssPathArg) {
        // Only a null argument falls back to the stored path; an empty string is kept.
        String dssFilePathToUse = (null==dssPathArg)? pairedCurveData.getDssPath() : dssPathArg;
        
        // The selection type always comes from the stored data, because the parameter map is
        // ignored by getSelectionType.
        if (SelectionType.UseClosestToStart.equals(getSelectionType(null))) {
            if (null!=timeWindow) {
                Date runStart = timeWindow.getStartDate();
                // The file path argument, not the stored one, is searched for candidate records.
                // If nothing matches, the path passed in comes back unchanged.
                dssFilePathToUse= SelectionTypeUtils.findClosestPath(dssFilePathArg, dssFilePathToUse, null != runStart ? runStart.toInstant() : null);
            }
        }
        
        return dssFilePathToUse;        
    }

    
    /**
     * Resolve a runtime specific DssPath using a specified {@link TimeWindow} and a specified {@code defaultDssPathTemplate}
     * @param timeWindow  Optional
     * @param filePath the DSS file to search
     * @param defaultDssPathTemplate Provided  or defaulted by the PairedCurveData instance
     * @param timeWindowSelectionType an enum value from the PairedCurveData instance. 
     * @return the DSS path to read
     */
    public static String resolveDssPath(TimeWindow timeWindow, String filePath, String defaultDssPathTemplate, SelectionType timeWindowSelectionType) {
        // Static form of the resolution above, for callers that have no data source. The template
        // is returned unchanged unless closest-to-start applies and a window is given.
        String dssFilePathToUse = defaultDssPathTemplate;
        
        if (SelectionType.UseClosestToStart.equals(timeWindowSelectionType)) {
            if (null!=timeWindow) {
                Date runStart = timeWindow.getStartDate();
                dssFilePathToUse= SelectionTypeUtils.findClosestPath(filePath, defaultDssPathTemplate, null != runStart ? runStart.toInstant() : null);
            }
        }
        
        return dssFilePathToUse;        
    }

    public String getDssFilePath() {
        return pairedCurveData.getDssFilePath();
    }

    @Override
    public Integer getCurve(ParameterMap parameterMap) {
        return pairedCurveData.getCurve();
    }

    @Override
    public SelectionType getSelectionType(ParameterMap parameterMap) {
        return pairedCurveData.getSelectionType();
    }

}
