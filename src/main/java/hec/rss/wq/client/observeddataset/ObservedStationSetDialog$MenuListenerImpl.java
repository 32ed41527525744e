/*
 * Each time the menu opens, this enables or disables the dialog's delete, select-active and
 * save-as items depending on whether an observed dataset is selected. Closing or cancelling the
 * menu does nothing.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ObservedStationSetDialog$MenuListenerImpl implements MenuListener {

  private ObservedStationSetDialog dialog;

  ObservedStationSetDialog$MenuListenerImpl(ObservedStationSetDialog observedStationSetDialog) {
    this.dialog = observedStationSetDialog;
  }

  @Override
  public void menuSelected(MenuEvent e) {
    ObsDatasetManager current = dialog.getSelectedObsData();
    boolean hasCurrent = current != null;
    dialog._deleteStationSetMenuItem.setEnabled(hasCurrent);
    dialog._selectActiveStationsMenuItem.setEnabled(hasCurrent);
    dialog._saveAsStationSetMenuItem.setEnabled(hasCurrent);
  }

  @Override
  public void menuDeselected(MenuEvent e) {
  }

  @Override
  public void menuCanceled(MenuEvent e) {
  }
}
