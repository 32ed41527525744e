/*
 * Provides a checkbox tied to a list of curves. When clicked, it unticks itself and shows a
 * message if none of those curves has data. After any click it asks the first curve in the list to
 * notify that the selection changed.
 */
package hec.rss.client;

import java.util.List;

import javax.swing.JOptionPane;

import rma.swing.RmaJCheckBox;

/**
 * Checkbox that can contain multiple curves.
 */
class WaterAccountMultipleCurveCheckbox extends RmaJCheckBox {

    /**
     * The list may be null or empty, and both cases count as having no valid curves.
     */
    private List<WaterAccountCurveBase> _curves;

    WaterAccountMultipleCurveCheckbox(List<WaterAccountCurveBase> curves, String text, boolean selected) {
        super(text);
        _curves = curves;
        setSelected(selected);
        addActionListener(e -> checkboxSelectedAction());
    }

    List<WaterAccountCurveBase> getCurves() {
        return _curves;
    }

    void setCurves(List<WaterAccountCurveBase> curves) {
        _curves = curves;
    }

    private boolean areAllCurvesInvalid(List<WaterAccountCurveBase> curves) {
        if (curves == null) {
            // A null list is treated as all-invalid, and an empty list also ends up true because
            // the loop never runs.
            return true;
        }

        boolean allInvalid = true;
        for (WaterAccountCurveBase curve : curves) {
            // One curve with data is enough, so [no data, has data] gives false.
            if (curve.hasData()) {
                allInvalid = false;
                break;
            }
        }
        return allInvalid;
    }

    private void checkboxSelectedAction() {
        if (areAllCurvesInvalid(_curves)) {
            displayNoDataMessage();
            // Unticking happens only after the modal message closes, and the notification below
            // still runs.
            setSelected(false);
        }

        if (_curves != null && !_curves.isEmpty()) {
            // Only the first curve notifies, so one click gives a single notification however many
            // curves the list holds.
            _curves.get(0).notifySelectionChanged();
        }
    }

    /**
     * Display message for when a curve has no data for the associated checkbox in the Water Account Plot.
     */
    private void displayNoDataMessage() {
        // Only the first curve's data set name appears in the message, even when the list holds
        // several curves.
        JOptionPane.showMessageDialog(this,
                _curves == null || _curves.isEmpty() ? "No data found."
                        : "No data found for:\n" + _curves.get(0).getDataSet().getName(),
                "No Data",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Ensure the curves associated with this class have valid data.
     */
    boolean areCurvesValid() {
        // This forces the checkbox off without any message, unlike a user click.
        if (areAllCurvesInvalid(_curves)) {
            setSelected(false);
            return false;
        }
        return true;
    }
}
