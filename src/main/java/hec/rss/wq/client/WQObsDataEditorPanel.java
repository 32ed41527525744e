/*
 * Editor panel for observed water quality data. When asked which sources to plot, a DSS source
 * holding profile data expands into one source per DSS path that TimeSeriesDataSourcePlotUtil
 * finds; any other source, or one without DSS data, plots as itself alone.
 */
package hec.rss.wq.client;

import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;

import java.util.Collections;
import java.util.List;

public final class WQObsDataEditorPanel extends DataEditorPanel {
  
  public WQObsDataEditorPanel(List<TimeSeriesDataSource> dataSources) {
    super(dataSources);
  }
  
  @Override
  protected final List<TimeSeriesDataSource> getPlotSources(TimeSeriesDataSource source) { 
    
    boolean isProfile = (source instanceof DssDataSource
            && ((DssDataSource) source).getDssData() != null
            && ((DssDataSource) source).getDssData().isProfileData());
    
    List<TimeSeriesDataSource> result = isProfile 
            ? TimeSeriesDataSourcePlotUtil.getDssDataSources(((DssDataSource) source).getDssData()) 
            : Collections.singletonList(source);
    return result;
  }
}
