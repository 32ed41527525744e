package hec.rss.wq.client.geometry;

import hec.wqenginecore.Extent;
import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Extent wrapper that groups multiple extents together
 * and treats them as a single extent.
 *
 */
public class ExtentGroup implements Extent {
	/**
	 * Held by reference, not copied, so later changes to the collection change the group.
	 */
	private final Collection<Extent> extents;

	/**
	 * Constructor that creates an extent that groups
	 * the specified extents together.
	 * @param extents the extents to group
	 */
	public ExtentGroup(final Collection<Extent> extents) {
		this.extents = extents;
	}

	/**
	 * {@inheritDoc} This implementation returns all the
	 * elements of all the extents in their natural order.
	 */
	@Override
	public Collection<SubDomainRef> getElements() {
		// The TreeSet drops duplicates across extents. SubDomainRef must be Comparable, or adding
		// throws ClassCastException.
		final Collection<SubDomainRef> elements = new TreeSet<>();
		for ( final Extent extent : extents ) {
			elements.addAll(extent.getElements());
		}
		return elements;
	}

	/**
	 * {@inheritDoc} This implementation returns true if the
	 * node is in any of the extents.
	 */
	@Override
	public boolean contains(SubDomainRef node) {
		for ( final Extent extent : extents ) {
			if ( extent.contains(node) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc} This implementation adds the specified
	 * element to the first extent if there is one.
	 */
	@Override
	public void add(SubDomainRef node) {
		// Returns after the first pass, so only the first extent in iteration order gets the
		// element. With no extents, nothing happens.
		for (final Extent extent : extents) {
			extent.add(node);
			return;
		}
	}

	/**
	 * {@inheritDoc} This implementation removes the
	 * specified element from the first extent if there is
	 * one.
	 */
	@Override
	public void remove(SubDomainRef node) {
		// Only the first extent in iteration order is changed, and nothing happens when there are
		// no extents.
		for (final Extent extent : extents) {
			extent.remove(node);
			return;
		}
	}
}
