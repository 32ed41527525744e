/*
 * Implements Extent over a caller-supplied list of subdomain references. It keeps that list
 * itself, so additions and removals here change the caller's list, and the reverse.
 */
package hec.rss.wq.client.geometry;

import hec.wqenginecore.Extent;
import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Collection;
import java.util.List;

public class SubDomainListExtent implements Extent {

	private final List<SubDomainRef> subDomainRefs;

	public SubDomainListExtent(List<SubDomainRef> subDomainRefs) {
		this.subDomainRefs = subDomainRefs;
	}

	@Override
	public Collection<SubDomainRef> getElements() {
		return subDomainRefs;
	}

	@Override
	public boolean contains(SubDomainRef ref) {
		return subDomainRefs.contains(ref);
	}

	@Override
	public void add(SubDomainRef ref) {
		// Duplicates are not checked, so the same reference can be added more than once.
		subDomainRefs.add(ref);
	}

	@Override
	public void remove(SubDomainRef ref) {
		// List.remove removes only the first equal reference.
		subDomainRefs.remove(ref);
	}

}
