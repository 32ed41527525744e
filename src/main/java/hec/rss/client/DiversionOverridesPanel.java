/*
 * Shows and edits diversion overrides for one RssRun through a single OverridesPanel that fills
 * the rest of the grid below the controls the superclass builds. initPanel must run first: it
 * hands the run and its diversion overrides to that panel and refills the inherited _elementCombo
 * with the system's diversion names, while fillForm returns early until a run is set. fillForm
 * then points the panel at the named diversion. Both overrides-panel getters return the same
 * panel, and savePanel delegates to it.
 */
package hec.rss.client;

import hec.rss.model.DiversionElement;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import rma.swing.RmaInsets;

/**
 * Sets diversion overrides for an rssRun
 *
 */
public class DiversionOverridesPanel extends AbstractElementOverridesPanel {

	private OverridesPanel _releasePanel;
	private RssRun _rssRun;

	public DiversionOverridesPanel(RssSpecifyOverridesDialog dialog) {
		super(new GridBagLayout(), dialog);
		buildControls();
	}

	private void buildControls() {
		super.buildControls("Diversion", 'D');

		_releasePanel = new OverridesPanel(this);
		_releasePanel.setUseAltResultsPanelVisible(true);
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(_releasePanel, gbc);
		

	}

	public void initPanel(RssRun rssRun) {

		_rssRun = rssRun;
		_releasePanel.setRun(_rssRun);
		System.out.println("setting diversion Overrides");
		_releasePanel.setReleaseOverrides(_rssRun.getDiversionOverrides());

		// get the diversion names
		RssSystem system = _rssRun.getAlternative().getSystem();
		String[] names = system.getDiversionNames();
		// With no names the combo keeps its old items and its listener stays attached.
		if (names == null)
			return;

		// The panel's own item listener is detached while the combo is cleared, refilled and
		// selected, so those changes do not reach it; each path below reattaches it.
		super._elementCombo.removeItemListener(this);

		if (super._elementCombo.getItemCount() > 0)
			super._elementCombo.removeAllItems();

		int nr = names.length;
		for (int i = 0; i < nr; i++)
			super._elementCombo.addItem(names[i]);

		if (super._elementCombo.getItemCount() <= 0) {
			super._elementCombo.addItemListener(this);
			return;
		}

		super._elementCombo.setSelectedIndex(0);
		String name = super._elementCombo.getItemAt(0);
		super._elementCombo.addItemListener(this);

		if (_releasePanel != null)
			_releasePanel.setModified(false);

	}

	@Override
	public void fillForm(String diversionName) {

		if (_rssRun == null)
			return;

		if (diversionName == null || (diversionName.length() <= 0))
			return;

		// get the diversion
		RssSystem system = _rssRun.getAlternative().getSystem();
		DiversionElement element = system.findDiversion(diversionName);

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Forwarding of modified events is off while the panel loads the diversion, so loading
		// alone is not passed on as an edit, and setModified(false) then clears the flag.
		setFowardModifiedEvents(false);
		_releasePanel.setDiversion(element);

		setFowardModifiedEvents(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		setModified(false);

	}

	@Override
	public void savePanel() {
		if (_releasePanel != null)
			_releasePanel.savePanel();
	}

	@Override
	protected OverridesPanel getSelectedOverridesPanel() {
		return _releasePanel;
	}

	@Override
	protected OverridesPanel getReleasePanel() {
		return _releasePanel;
	}

	@Override
	public void setEnsemblePrefix(String ensembleGagePrefix) {
		_releasePanel.setEnsemblePrefix(ensembleGagePrefix);
	}

	public void setUseAltResultsPanelVisible(boolean useAltResultsPanelVisible) {
		_releasePanel.setUseAltResultsPanelVisible(useAltResultsPanelVisible);
	}
}
