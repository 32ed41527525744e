/*
 * Static helpers for water quality. One decides whether a compute should include water quality;
 * the other maps an integer interval code to a DSS interval string. The first reaches the remote
 * RSS workspace through the manager. When the child workspace is a HecRmiWorkspace, it switches to
 * the "rss" child of that workspace's base. It then requires both that the advanced options report
 * water quality and that the alternative's options ask for a run. Remote failures are printed,
 * reported through the manager, and answered with false.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.wq.model.AltWaterQualityOptions;

import java.rmi.RemoteException;

import mil.army.usace.hec.metadata.IntervalFactory;

/**
 * Provides utility methods for water quality components.
 */
public final class WQUtilities {

    /**
     * Throwing here also stops creation through reflection, not just through ordinary calls.
     */
    private WQUtilities() { throw new AssertionError("Utility class should not be instantiated"); }


    /**
     * Method identifies if water quality should be run
     * @param manager app manager
     * @param wqOptions options
     * @return true if should compute water quality
     */
    public static boolean shouldComputeWaterQuality(Manager manager, AltWaterQualityOptions wqOptions) {

        // Missing inputs mean no water quality compute rather than an exception.
        if (manager == null || wqOptions == null)
            return false;

        RssRmiWorkspace rssWksp = (RssRmiWorkspace) manager.getWorkspace().getRemote();
        boolean waterQualityEnabled = false;

        try {
            RmiWorkspace wksp = rssWksp.getChildWorkspace("");

            // Otherwise rssWksp stays the manager's own remote workspace, and its options are read
            // directly.
            if (wksp instanceof HecRmiWorkspace) {
                HecRmiWorkspace heclibWorkspace = (HecRmiWorkspace) wksp;
                wksp = heclibWorkspace.getBaseWorkspace();

                rssWksp = (RssRmiWorkspace) wksp.getChildWorkspace("rss");
            }

        } catch (RemoteException e) {
            System.out.println("shouldComputeWaterQuality:exception getting base wksp options" + e);
            manager.printErrorMessage("Failed to get PriroVan Base Workspace to determine Water Quality Compute");
            return false;
        }


        RssAdvancedOptions opt = null;

        try {
            // A null workspace leaves opt null, so the result is false.
            if (rssWksp != null) {
                opt = rssWksp.getRssAdvancedOptions();
            }
        } catch (RemoteException e) {
            System.out.println("shouldComputeWaterQuality:exception getting advanced options" + e);
            manager.printErrorMessage("Failed to get PriroVan Advanced Options to determine Water Quality Compute");
            return false;
        }

        if ((opt != null) && (opt.hasWaterQuality()))
            waterQualityEnabled = true;

       // When the advanced options lack water quality or could not be read, shouldRunWq is never
       // consulted.
       return waterQualityEnabled &&  wqOptions.shouldRunWq();
    }

    /**
     * DSS interval string from time series interval int code
     * @param intervalCode interval code (1 minute, 2 hour, 3 day, otherwise irregular)
     * @return DSS Interval string
     */
    public static String getDSSInterval(int intervalCode) {

        String interval;

        // Example: code 2 yields the regular one-hour interval string, while 0, 4 or any negative
        // code falls through to irregular.
        switch (intervalCode) {
            case 1:
                interval = IntervalFactory.regular1Minute().getInterval();
                break;
            case 2:
                interval = IntervalFactory.regular1Hour().getInterval();
                break;
            case 3:
                interval = IntervalFactory.regular1Day().getInterval();
                break;
            default:
                interval = IntervalFactory.irregular().getInterval();
        }

        return interval;
    }
}
