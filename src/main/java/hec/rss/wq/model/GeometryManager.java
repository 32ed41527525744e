package hec.rss.wq.model;

/**
 * 
 * interface for managers that have a geometry Id.
 * 
 * 
 *
 */
public interface GeometryManager {
	void setGeometryId(int id);
	int getGeometryId();
	/**
	 * The implementation shown returns null when no manager matches the stored id.
	 */
	public WqGeometry getGeometry();
}
