package hec.rss.client.graph.hierarchical;

/**
 * A graph layout with nodes of type N.
 *
 * <p>
 * Actual layout algorithms should extend this class.
 * </p>
 */
public abstract class GraphLayout<N> {

    /**
     * Starts enabled; subclasses can only reach the flag through the final accessors.
     */
    private boolean enabled = true;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
