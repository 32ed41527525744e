/*
 * Swing panel for picking a time-series record from a DSS file, built on BaseDssPanel. When the
 * selector returns, setDataContainer takes the first container, clears its D part and reads it
 * again, then records the file, pathname, units and type in the panel. It fires a "TimeSeries"
 * change that DssDataSource's panel listener picks up to refresh its paths.
 */
package hec.rss.wq.dataSources.timeSeries;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.util.WqI18n;

import java.util.List;

import rma.util.RMAUtil;

/**
 * GUI Panel for inputting information required to pull a time series from a DSS
 * file.
 */
public class TimeSeriesPanel extends BaseDssPanel {

    public TimeSeriesPanel(boolean isunits) {
        super(isunits);
    }

    /**
     * The no-argument form passes true for the units flag.
     */
    public TimeSeriesPanel() {
        super(true);
    }

    public TimeSeriesPanel(boolean hasProfileInfo, boolean isunits) {
        super(hasProfileInfo, isunits);
    }

    @Override
    protected String getSelectorTitle() {
        return WqI18n.create("TimeSeriesPanel.ListSelection.Title").getText();
    }

    @Override
    protected void setDataContainer(List[] clist) {
        TimeSeriesContainer tsc = null;
        Object obj;
        // Only the first entry of the first list is used; an empty list or a value that is not a
        // time series leaves the panel unchanged.
        if (clist[0] != null && clist[0].size() > 0) {
            obj = clist[0].get(0);
            if (obj instanceof TimeSeriesContainer) {
                tsc = (TimeSeriesContainer) obj;
                DSSPathname p = new DSSPathname(tsc.fullName);
                // Blanking the D part, which in a DSS pathname holds the block date, makes the
                // pathname name the series without a single block.
                p.setDPart("");
                tsc.fullName = p.toString();
                HecTimeSeries hts = new HecTimeSeries();
                int status = hts.read(tsc, false);
                // Any status other than 0 returns before anything is set, so the selector stays
                // open and no event fires.
                if (status != 0) {
                    return;
                }
                // The fields are set before the event fires, because the listener reads the file
                // path and pathname back from this panel.
                this.setLastSelectedFile(tsc.fileName);
                this.setPathName(tsc.fullName);
                this.setFileName(tsc.fileName);
                this.setUnits(tsc.units);
                this.setDataType(tsc.type);
                firePropertyChange(this.getPropertyChangeName(), null, tsc.fullName);
                RMAUtil.setParentModified(this);
                closeSelectorFrame();
                setInterpUnits(interpretUnits(tsc.units));
            }
        }        
    }

    @Override
    protected String getPropertyChangeName() {
        return "TimeSeries";
    }
}
