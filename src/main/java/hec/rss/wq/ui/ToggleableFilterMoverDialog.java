package hec.rss.wq.ui;

import hec.clientapp.gui.MoverDialog2;

import javax.swing.JDialog;

/**
 * A MoverDialog2 with an option to toggle visibility of the "Available" and
 * "Selected" filter bars.
 * 
 */
@SuppressWarnings("serial")
public final class ToggleableFilterMoverDialog<T> extends MoverDialog2<T> {
  
  /**
   * Constructor.
   * 
   * @param dialog Parent dialog.
   * @param modal Whether or not the dialog is modal.
   * @param filterBarsVisible Whether or not to initialize the filter bars as visible. 
   */
  public ToggleableFilterMoverDialog(JDialog dialog, boolean modal, boolean filterBarsVisible) {
    super(dialog, modal);
    // Applied after the superclass constructor, which creates both filter text fields.
    setFiltersVisible(filterBarsVisible);
  }
  
  /**
   * Toggles whether or not the "Available" and "Selected" filter bars should
   * be visible.
   * 
   * @param visible Whether the filter bars should be visible or not.
   */
  public final void setFiltersVisible(final boolean visible) {
    // Both bars always share one visibility setting.
    _filterAvailableTxt.setVisible(visible);
    _filterSelectedTxt.setVisible(visible);
  }

}
