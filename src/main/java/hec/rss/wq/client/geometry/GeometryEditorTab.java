package hec.rss.wq.client.geometry;

/**
 * Interface implemented by all of the editor tabs displayed in
 * the geometry editor dialog.
 */
public interface GeometryEditorTab {
	/**
	 * Method invoked on the geometry tab when it has been
	 * made visible.
	 * The default implementation of this method does nothing.
	 */
	public default void tabChanged() {}
}
