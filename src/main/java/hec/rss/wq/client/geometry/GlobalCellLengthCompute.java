/*
 * Gives every element the same cell length, fixed when the object is built.
 */
package hec.rss.wq.client.geometry;

import hec.rss.model.Element;

class GlobalCellLengthCompute implements CellLengthCompute{
	
	final private double _cellX;

	public GlobalCellLengthCompute(GeometryMapGlyph geometryMapGlyph, double cellX) {
		_cellX = cellX;
	}

	@Override
	public double getCellLength(Element element) {
		return _cellX ;
	}

	
}
