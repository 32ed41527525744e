/*
 * Pairs a network element with the reservoir that owns it, so a table row shows as
 * "reservoir-element" while reporting the wrapped element's own type.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;

public class ResolveComputationPointsPanel$ReservoirChildElement
{
	private ReservoirElement reservoir;
	Element element;

	ResolveComputationPointsPanel$ReservoirChildElement(ReservoirElement parent, Element child)
	{
		reservoir = parent;
		element = child;
	}

	public String toString()
	{
		return reservoir.toString() + "-" + element.toString();
	}
	public String getElementType()
	{
		return element.getElementType();
	}
}
