/*
 * Wraps one MetStationSet as a DataSource. It supplies the set's name, a shared empty icon, and a
 * summary panel that is created on first request. Validation and saving go to that panel, so both
 * do nothing until getComponent has been called.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.metstation.MetStationSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

public class MetStationSetDataSource implements DataSource {
	private static final Icon emptyIcon = RmaImage.getImageIcon("Images/rss/wq/emptyImage.png");

	
	MetStationSet metStationSet;
	
	/**
	 * Created lazily by getComponent and reused afterwards.
	 */
	private MetStationSetSummaryPanel summaryPanel;

	/**
	 * Listeners are stored here, but nothing in this class fires property changes through it.
	 */
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public MetStationSetDataSource(MetStationSet metStationSet) {
		this.metStationSet = metStationSet;
	}

	@Override
	public String getName() {
		return metStationSet.getName();
	}

	@Override
	public JComponent getComponent() {
		if (summaryPanel == null) {
			summaryPanel = new MetStationSetSummaryPanel();
			summaryPanel.setMetStationSet(metStationSet);
		}
		return summaryPanel;
	}

	/**
	 * Silently succeeds when the panel was never built. Otherwise the panel's IOException passes
	 * through to the caller.
	 */
	@Override
	public void validateData() throws IOException {
		if (summaryPanel != null) {
			summaryPanel.validateData();
		}
	}

	@Override
	public void save() throws IOException {
		if (summaryPanel != null) {
			summaryPanel.save();
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);

	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);

	}

	@Override
	public Icon getIcon() {
		return emptyIcon;
	}

}
