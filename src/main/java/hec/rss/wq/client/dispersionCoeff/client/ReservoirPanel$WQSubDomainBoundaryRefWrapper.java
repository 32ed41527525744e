/*
 * Wraps a subdomain boundary reference so that any component showing an object by its toString
 * shows the boundary's name, while the reference itself stays reachable.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

class ReservoirPanel$WQSubDomainBoundaryRefWrapper
{
	private final WQSubDomainBoundaryRef boundaryRef;

	ReservoirPanel$WQSubDomainBoundaryRefWrapper(WQSubDomainBoundaryRef boundaryRef)
	{
		this.boundaryRef = boundaryRef;
	}

	@Override
	public String toString()
	{
		return boundaryRef.getName();
	}

	final WQSubDomainBoundaryRef getBoundaryRef()
	{
		return boundaryRef;
	}
}
