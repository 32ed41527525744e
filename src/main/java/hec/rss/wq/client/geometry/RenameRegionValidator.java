/*
 * Checks the Rename Region panel in order: a region must be chosen, the new name must be
 * non-empty, and no region may already carry it. The first failure throws an IOException with its
 * message.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.ui.OkCancelDialog.Validator;
import hec.wqenginecore.Region;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

class RenameRegionValidator implements Validator {

    private RenameRegionPanel panel;
    private WQRegionSet regionSet;

    RenameRegionValidator(RenameRegionPanel panel, WQRegionSet regionSet) {
        this.panel = panel;
        this.regionSet = regionSet;
    }

    @Override
    public void validate() throws IOException {
        Region selectedRegion = panel.getSelectedRegion();

        if (selectedRegion == null) {
            throw new IOException("Please select a region to rename");
        }

        String name = panel.getName();
        if (name == null || name.isEmpty()) {
            throw new IOException("Region Name cannot be empty");
        }

        // Every region is compared, the default and the one being renamed included, so re-entering
        // a region's current name fails. String.equals makes the test case-sensitive.
        List<WQRegion> regions = regionSet.getRegions().stream()
                .filter(
                    region -> region.getName().equals(name)).collect(Collectors.toList());

        if (regions.isEmpty() == false) {
            throw new IOException("Region already exists with the name: " + name);
        }

    }

}
