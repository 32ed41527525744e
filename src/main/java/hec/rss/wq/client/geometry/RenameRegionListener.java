/*
 * Renames the region picked in the Rename Region panel and sets its description once the dialog
 * returns a non-zero ReturnStatus.
 */
package hec.rss.wq.client.geometry;

import hec.wqengineimpl.region.WQRegion;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RenameRegionListener implements PropertyChangeListener {

    private RenameRegionPanel panel;

    RenameRegionListener(RenameRegionPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Needed because renameRegion adds this listener without a property name.
        if (evt.getPropertyName().equals("ReturnStatus") == false) {
            return;
        }

        if (evt.getNewValue().equals(0)) {
            return;
        }

        String newName = panel.getName();

        WQRegion selectedRegion = (WQRegion) panel.getSelectedRegion();

        String description = panel.getDescription();

        selectedRegion.setName(newName);

        // A null description is stored as an empty string.
        selectedRegion.setDescription(description == null ? "" : description);

    }

}
