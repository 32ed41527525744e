/*
 * Checks the Create New Region panel before the dialog accepts it. A name must be present, and no
 * existing region, the default one included, may already use it. Each failure is reported as an
 * IOException carrying the message.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.ui.OkCancelDialog.Validator;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

class CreateRegionValidator implements Validator{

	private CreateNewRegionPanel panel;
	private WQRegionSet regionSet;
	
	CreateRegionValidator(CreateNewRegionPanel panel, WQRegionSet regionSet) {
		this.panel = panel;
		this.regionSet = regionSet;
	}
	
	@Override
	public void validate() throws IOException {
		
		String name = panel.getName();
		
		if (name == null || name.isEmpty()) {
			throw new IOException("Region Name cannot be empty");
		}
		
		// String.equals is case-sensitive, so a name differing only in case passes.
		List<WQRegion> regions = regionSet.getRegions().stream().filter(region -> region.getName().equals(name)).collect(Collectors.toList());

		if (regions.isEmpty() == false) {
			throw new IOException("Region already exists with the name: " + panel.getName());
		}
		
	}

}
