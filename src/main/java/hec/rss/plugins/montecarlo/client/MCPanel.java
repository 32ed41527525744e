package hec.rss.plugins.montecarlo.client;

/**
 * Notification hooks for panel switching, with no-op defaults so implementors override only what
 * they need.
 */
public interface MCPanel {
	
	public default void switchedTo() {
		//do nothing
	}
	
	public default void switchedFrom() {
		//do nothing	
	}
	
}
