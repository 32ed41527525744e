/*
 * Reports a cell length of 0.0 for any element.
 */
package hec.rss.wq.client.geometry;

import hec.rss.model.Element;

class ReachCellLengthCompute implements CellLengthCompute {

	@Override
	public double getCellLength(Element element) {
		
		double cellLength = 0.0d;
				
		return cellLength;
	}

}
