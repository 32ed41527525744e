/*
 * Reuses the time-series panel unchanged except for its name, which comes from the localized
 * shortwave-radiation title.
 */
package hec.rss.wq.dataSources.obs;

import hec.rss.wq.dataSources.timeSeries.TimeSeriesPanel;
import hec.rss.wq.util.WqI18n;

public class ComputedCloudinessDataSourcePanel extends TimeSeriesPanel {

    @Override
    public String getName() {
        return WqI18n.create("ObsData.ShortwaveRadiation.Title").getText();
    }
}
