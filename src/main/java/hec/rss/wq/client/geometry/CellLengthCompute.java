/*
 * Strategy for the cell length to use for a given network element.
 */
package hec.rss.wq.client.geometry;

import hec.rss.model.Element;

interface CellLengthCompute
{
	double getCellLength(Element element);
}
