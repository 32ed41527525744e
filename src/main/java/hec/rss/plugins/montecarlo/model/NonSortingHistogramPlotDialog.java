/*
 * Histogram plot dialog that turns off sorting in the selector panel whenever the type combo
 * changes.
 */
package hec.rss.plugins.montecarlo.model;

import hec.client.HistogramPlotDialog;

import java.util.List;

class NonSortingHistogramPlotDialog extends HistogramPlotDialog {
    final MCAltPluginData owner;

    NonSortingHistogramPlotDialog(MCAltPluginData owner, List s){
        super(s);
        this.owner = owner;
    }

    @Override
    protected void typeComboChanged(){
        // Sorting is disabled before the base handler runs, so it is already off then.
        _selectorPanel.setSortingEnabled(false);
        super.typeComboChanged();
    }
}
