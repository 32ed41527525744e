/*
 * Builds the multiple-reservoir water account plot dialog, adding system-wide guide curve and
 * actual storage checkboxes to the inherited pool, flow and demand checkboxes. Each system curve
 * is made by summing, index by index, one series per active reservoir into a single series. Newly
 * loaded system curves are attached to their checkboxes and stored in the plot cache, and cached
 * loads restore them from there. fillDialog lets the base class fill the dialog first, then hooks
 * the water account combo and handles the current selection.
 */
package hec.rss.client;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;
import hec.rss.model.RssRun;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSeparator;

import rma.swing.CollapsableJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;

/**
 * Dialog for the 'Multiple Reservoirs' Water Account Plot.
 */
class WaterAccountMultipleReservoirsPlotDialog extends WaterAccountPlotBase {
    /**
     * Both checkboxes start ticked with a null curve, and a curve is attached only by
     * loadAdditionalTimeSeriesDataFromDSS or loadAdditionalCachedData.
     */
    private final WaterAccountCurveCheckbox _topOfSystemGuideCurveCheckbox = new WaterAccountCurveCheckbox(null, "Top of System Guide Curve", true);
    private final WaterAccountCurveCheckbox _actualSystemStorageCheckbox = new WaterAccountCurveCheckbox(null, "Actual System Storage", true);

    WaterAccountMultipleReservoirsPlotDialog() {
        super();
        setSize(1000, 800);
        setMinimumSize(new Dimension(875, 600));
        // Sizing is done before buildControls runs.
        buildControls();
    }

    @Override
    public void fillDialog(RssRun run) {
        // The base fill runs first, and then the listener is attached and waterAccountChanged is
        // called directly rather than waiting for a combo event.
        super.fillDialog(run);
        addWAComboActionListener();
        waterAccountChanged();
    }

    @Override
    CollapsableJPanel createCheckboxPanel() {
        RmaJPanel panel = new RmaJPanel(new GridBagLayout());
        // Storage-related checkboxes go above the separator, and the flow and demand checkboxes go
        // below it.
        addCheckbox(panel, _topOfGuideCurveCheckbox, 1);
        addCheckbox(panel, _topOfSystemGuideCurveCheckbox, 1);

        addCheckbox(panel, _poolActualStorageCheckbox, 0);
        addCheckbox(panel, _actualSystemStorageCheckbox, 1);
        addCheckbox(panel, _wAActualStorageCheckbox, 0);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER makes the separator end its row and span the remaining columns, so it draws as
        // a full-width divider with 5 units of side inset.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 5, 0, 5);
        panel.add(new JSeparator(), gbc);

        addCheckbox(panel, _poolFlowInCheckbox, 1);
        addCheckbox(panel, _poolFlowOutCheckbox, 1);
        addCheckbox(panel, _wAFlowInCheckbox, 0);

        addCheckbox(panel, _ruleDemandCheckbox, 1);
        addCheckbox(panel, _demandCheckbox, 0);

        return new CollapsableJPanel("Selected Plots", panel);
    }

    @Override
    void loadAdditionalTimeSeriesDataFromDSS(WaterAccountPlotCache cache) {
        // Each summed curve is both attached to its checkbox and stored in the cache, so
        // loadAdditionalCachedData can later restore the same objects.
        WaterAccountCurveSystemGuideCurve systemGuideCurve = new WaterAccountCurveSystemGuideCurve(this, getSystemGuideCurveTSDS());
        _topOfSystemGuideCurveCheckbox.setCurve(systemGuideCurve);
        cache.setGuideCurve(systemGuideCurve);

        WaterAccountCurveSystemActualStorage actualStorage = new WaterAccountCurveSystemActualStorage(this, getSystemActualStorageTSC());
        _actualSystemStorageCheckbox.setCurve(actualStorage);
        cache.setSystemActualStorage(actualStorage);
    }

    private List<TimeSeriesDataSet> getAllGuideCurves() {
        List<TimeSeriesDataSet> guideCurves = new ArrayList<>();
        // One series is read per active reservoir, in the order of _activeReservoirs.
        for (int reservoir : _activeReservoirs) {
            guideCurves.add(_dataReader.getGuideCurveTimeSeries(reservoir));
        }
        return guideCurves;
    }

    private List<TimeSeriesDataSet> getAllActualStorages() {
        List<TimeSeriesDataSet> actualStorages = new ArrayList<>();
        for (int reservoir : _activeReservoirs) {
            // Actual storage is read through getDifferenceTimeSeries, not through a dedicated
            // storage reader.
            actualStorages.add(_dataReader.getDifferenceTimeSeries(reservoir));
        }
        return actualStorages;
    }

    /**
     * Sum all time series values for all the reservoir guide curves
     */
    private TimeSeriesDataSet getSystemGuideCurveTSDS() {
        return sumTimeSeriesValues(getAllGuideCurves(), "System Guide Curve");
    }

    /**
     * Sum all time series values for all the reservoir actual storages.
     */
    private TimeSeriesDataSet getSystemActualStorageTSC() {
        return sumTimeSeriesValues(getAllActualStorages(), "System Actual Storage");
    }

    /**
     * Add all the values of every TS in the given list and store the values in a new TimeSeriesContainer.
     * Return the TS
     */
    private TimeSeriesDataSet sumTimeSeriesValues(List<TimeSeriesDataSet> tsList, String name) {
        // With no active reservoirs, the result is an empty container and not null.
        if (tsList.isEmpty()) {
            return new TimeSeriesDataSet(new TimeSeriesContainer());
        }

        // The first series supplies the times and the value count, and setValues is applied to its
        // clone rather than to the first reservoir's own container.
        TimeSeriesContainer firstTS = (TimeSeriesContainer) tsList.get(0)._timeSeries.clone();
        int numVals = firstTS.times.length;
        double[] averageVals = new double[numVals];

        for (int i = 0; i < numVals; ++i) {
            double valSum = 0;
            for (TimeSeriesDataSet ts : tsList) {
                // Every series must hold at least numVals values, so for example [10, 20] and [5,
                // 7] give [15, 27].
                valSum += ts._timeSeries.values[i];
            }
            averageVals[i] = valSum;
        }

        firstTS.setValues(averageVals);
        TimeSeriesDataSet avgTSDS = new TimeSeriesDataSet(firstTS);
        avgTSDS.setName(name);
        return avgTSDS;
    }

    @Override
    List<WaterAccountCurveBase> addAdditionalStorageCurves() {
        List<WaterAccountCurveBase> storageCurves = new ArrayList<>();
        // Only curves passing addCurveToListIfValid are returned, with the guide curve before the
        // actual storage curve.
        addCurveToListIfValid(storageCurves, _topOfSystemGuideCurveCheckbox);
        addCurveToListIfValid(storageCurves, _actualSystemStorageCheckbox);
        return storageCurves;
    }

    @Override
    void loadAdditionalCachedData(WaterAccountPlotCache cache) {
        // This restores the curves from the cache without re-reading or re-summing any reservoir
        // series.
        _topOfSystemGuideCurveCheckbox.setCurve(cache.getGuideCurve());
        _actualSystemStorageCheckbox.setCurve(cache.getSystemActualStorage());
    }
}
