package hec.rss.plugins.montecarlo.client;

import hec.statistics.ClipDist;

import java.awt.GridBagLayout;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJPanel;

/**
 * Distribution clipping panel implementation
 */
abstract public class ClipPanelImpl extends RmaJPanel
{
	/**
	 * Current distribution
	 */
	protected ClipDist _dist;
	
	/**
	 * Constructor
	 */
	public ClipPanelImpl()
	{
		super( new GridBagLayout() );
	}
	
	/**
	 * Update the distribution for this panel
	 */
	public void updateDistParams( ClipDist dist ) {
		// The panel's current field states are reapplied to the new distribution, so its clip data
		// takes the panel's values, not the reverse.
		_dist = dist;
		// Subclasses must tolerate a null distribution here.
		updateActions();
	}
	
	/**
	 * Update the panel and distribution from the current field states
	 */
	abstract protected void updateActions();
	
	/**
	 * Return the clip checkboxes
	 * @return as indicated
	 */
	abstract protected RmaJCheckBox[] getClipCheckboxes();
	
	/**
	 * Fill this panel from distribution clip data
	 * @param clip the distribution clip data to fill from
	 * @param unitSystem the current unit system
	 */
	abstract protected void fillPanel(ClipDist clip, int unitSystem);
	
	/**
	 * Return the distribution associated with this clip panel
	 * @return as indicated
	 */
	public ClipDist getDistribution()
	{
		return _dist;
	}
}
