/*
 * Table-cell wrapper for an Element whose shown text is looked up in the owning dialog's current
 * network by the element's display name.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.model.Element;

class ElementWrapper {

	final Element element;
	private ObsStationMappingSelectionDialog dialog;

	public ElementWrapper(ObsStationMappingSelectionDialog owner, Element element) {
		dialog = owner;
		this.element = element;
		
	}

	@Override
	public String toString() {
		return dialog._selectedNetwork.getNameForKeyString(element.getDisplayName());

	}

}
