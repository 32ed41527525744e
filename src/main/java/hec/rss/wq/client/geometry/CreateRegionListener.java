/*
 * Creates a new region from the Create New Region dialog. The panel's chosen subdomains are mapped
 * to refs through the map built in GeometryMapGlyph.createRegion and taken out of every
 * non-default region. They are then placed in a region made with the panel's name and description,
 * after which the glyph's selection is cleared and the geometry flagged modified.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class CreateRegionListener implements PropertyChangeListener {
	
	private CreateNewRegionPanel panel;
	private Map subDomainRefMap ;
	private WQRegionSet regionSet;
	private WqGeometry geometry;
	private GeometryMapGlyph glyph;
	
	CreateRegionListener(GeometryMapGlyph glyph, CreateNewRegionPanel panel, Map subDomainRefMap, WQRegionSet regionSet, WqGeometry geometry) {
		super();
		this.glyph = glyph;
		this.panel = panel;
		this.subDomainRefMap = subDomainRefMap;
		this.regionSet = regionSet;
		this.geometry = geometry;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
		// The listener is registered without a property name, so it hears every property change of
		// the dialog and must pick out ReturnStatus itself.
		if (evt.getPropertyName().equals("ReturnStatus") == false) {
				return;
			}
			
		if (evt.getNewValue().equals(0)) {
				return;
			}

			String name = panel.getName();
						
			String description = panel.getDescription();
			
			List<SubDomain> subDomains = panel.getSelectedItems();
			
			List<SubDomainRef> elementRefs = subDomains
					.stream()
					.map(obj -> (SubDomainRef) subDomainRefMap.get(obj))
					.collect(Collectors.toList());
			
			regionSet.getRegions()
				.stream()
				.filter(prpt -> prpt != regionSet.getDefaultRegion())
				.forEach(prpt -> prpt.removeAll(elementRefs));
			
			regionSet.getRegions();
			
			WQRegion region = regionSet.createRegion(name, description);

			region.addAll(elementRefs);
					
			glyph.clearSelection();
			
			geometry.setModified(true);

		
	}

	
}
