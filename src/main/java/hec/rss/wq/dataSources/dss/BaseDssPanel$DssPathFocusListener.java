/*
 * One instance watches all six DSS pathname part fields; on focus loss it reports the assembled
 * pathname against the last recorded one, may run the change action, and then moves the baseline.
 */
package hec.rss.wq.dataSources.dss;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class BaseDssPanel$DssPathFocusListener implements FocusListener{
	private BaseDssPanel panel;
	
	BaseDssPanel$DssPathFocusListener(BaseDssPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent event) {
		this.panel.firePropertyChange(this.panel.getPropertyChangeName(), this.panel._oldDssPath, this.panel.getDssPath());
		// A null baseline counts as a change, so the first focus loss before any baseline is
		// recorded always runs the attached action.
		if (this.panel._dssChangeAction != null && (this.panel._oldDssPath == null || !this.panel._oldDssPath.equals(this.panel.getDssPath()))) {
			this.panel._dssChangeAction.run();
		}
		this.panel._oldDssPath = this.panel.getDssPath();
	}
}
