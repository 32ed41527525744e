/*
 * Builds the link network of a reservoir group, starting from one hub. Each hub keeps the links
 * that enter and leave it. Every new link is also added to the owning group's link list, which
 * buildLinks scans afterwards.
 */
package hec.rss.model;

import java.util.ArrayList;
import java.util.List;

// class containing hub link structure
class ReservoirSystemGroup$Hub {
	private Element element;
	List<ReservoirSystemGroup$Link> outLinks;
	List<ReservoirSystemGroup$Link> inLinks;
	final ReservoirSystemGroup group;

	ReservoirSystemGroup$Hub(ReservoirSystemGroup g, ReservoirSystemGroup$Link inLink, Element element) {
		this.group = g;
		this.outLinks = new ArrayList<ReservoirSystemGroup$Link>();
		this.inLinks = new ArrayList<ReservoirSystemGroup$Link>();
		if (inLink != null) {
			this.inLinks.add(inLink);
		}
		this.element = element;
	}

	// creates a link for each node of the element with direction 1
	final void addLinks(Element[] elements, boolean UseLossCoeffsAndMinLags) {
		// A hub without an element creates no links, so it ends its branch of the network.
		if (element == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Integer> dirVec = (List<Integer>) element.getNodeDirVector();
		int size = dirVec.size();
		for (int n = 0; n < size; ++n) {
			Integer dirInt = dirVec.get(n);
			// Node n's direction entry and element.getNode(n) share one index, so each node with
			// direction 1 gets exactly one outgoing link.
			if (dirInt.intValue() == 1) {
				RssNode node = element.getNode(n);
				ReservoirSystemGroup$Link link = new ReservoirSystemGroup$Link(group, this, node);
				this.outLinks.add(link);
				this.group.links.add(link);
				link.traverse(elements, UseLossCoeffsAndMinLags);
			}
		}
	}
}
