package hec.rss.model;


// link of the hub structure: runs upstream from a hub's inflow node to the next hub, or ends at a
// node where local inflow enters the group
class ReservoirSystemGroup$Link {
	final ReservoirSystemGroup group;
	final ReservoirSystemGroup$Hub upstreamHub;
	ReservoirSystemGroup$Hub downstreamHub;
	RssNode endNN;

	ReservoirSystemGroup$Link(ReservoirSystemGroup g, ReservoirSystemGroup$Hub hub, RssNode node) {
		this.group = g;
		this.upstreamHub = hub;
		this.endNN = node;
	}

	// follows the node to the element feeding it. A reservoir of the system or a missing element
	// ends the link at the node; any other element becomes the next hub, whose links are added in
	// turn.
	final void traverse(Element[] elements, boolean UseLossCoeffsAndMinLags) {
		Element upElement = (endNN == null) ? null : endNN.getUpstreamElement();
		if (upElement == null || !upElement.isActive()) {
			return;
		}
		Element top = upElement.getTopParent();
		if (!group.elements.contains(top)) {
			group.elements.add(top);
		}
		if (top instanceof ReservoirElement && contains(elements, top)) {
			return;
		}
		ReservoirSystemGroup$Hub hub = new ReservoirSystemGroup$Hub(group, this, top);
		downstreamHub = hub;
		group.hubs.add(hub);
		hub.addLinks(elements, UseLossCoeffsAndMinLags);
	}

	private static boolean contains(Element[] elements, Element e) {
		if (elements == null) {
			return false;
		}
		for (Element element : elements) {
			if (element == e) {
				return true;
			}
		}
		return false;
	}
}
