/*
 * Refreshes the Met Dataset menu each time it opens. Delete, Select Active and Save As are enabled
 * only when the dialog has selected met data; New is left untouched.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.model.MetData;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MetStationSetDialog$MenuListenerImpl implements MenuListener {

    private MetStationSetDialog dialog;

    MetStationSetDialog$MenuListenerImpl(MetStationSetDialog d) {
        dialog = d;
    }

    /**
     * Runs on each menu open, so the enabled state always reflects the current selection.
     */
    @Override
    public void menuSelected(MenuEvent e) {
        MetData selectedMetData = dialog.getSelectedMetData();
        boolean isSeletectData = selectedMetData != null;
        // These items exist only in water quality mode, which is also the only mode where this
        // listener is attached.
        dialog.deleteStationSetMenuItem.setEnabled(isSeletectData);
        dialog.selectActiveStationsMenuItem.setEnabled(isSeletectData);
        dialog.saveAsStationSetMenuItem.setEnabled(isSeletectData);
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

}
