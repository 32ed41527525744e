/*
 * Deletes the region chosen in the Delete Region dialog once it reports a non-zero ReturnStatus.
 */
package hec.rss.wq.client.geometry;

import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DeleteRegionListener implements PropertyChangeListener {

	private DeleteRegionPanel panel;
	private WQRegionSet regionSet;
	
	DeleteRegionListener( DeleteRegionPanel panel, WQRegionSet regionSet) {
		super();
		this.panel = panel;
		this.regionSet = regionSet;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getNewValue().equals(0)) {
				return;
			}

			WQRegion selectedRegion = panel.getSelectedRegion(); 
			
			// A panel with no region chosen leaves the region set unchanged.
			if (selectedRegion != null) {
				regionSet.delete(selectedRegion);
			} 
				
	}

}
