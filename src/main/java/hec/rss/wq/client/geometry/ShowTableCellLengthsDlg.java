/*
 * Lists the reaches of a geometry in a non-modal selector dialog whose editor panel shows
 * cross-section cell lengths for the chosen entry. setGeometry wraps each reach as a named
 * selector item, then inserts a synthetic "All Reaches" entry with id -1 at index 0. The panel
 * relies on both that id and that position.
 */
package hec.rss.wq.client.geometry;

import hec.gui.SelectorPanelEditor;
import hec.lang.NamedType;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ShowTableCellLengthsDlg extends SelectorPanelEditor {

	private ShowTableCellLengthsPanel _panel;
	private WqGeometry _selectedGeo;
	private WQGeoSubDomain _allReaches;

	public ShowTableCellLengthsDlg(GeometryEditor parent) {
		// The false argument is passed to the base class together with the parent editor.
		super(parent, false);
		this.setTitle(WqI18n.create("Geo.ShowTablesEditor.Title").getText());
		createControls();
		this.setSize(600, 400);
	}

	private void createControls() {
		_panel = new ShowTableCellLengthsPanel(this);
		addPanel(_panel);
	}

	protected int getButtonCmdPanelButtons() {
		return 256;
	}

	/**
	 * Every button press simply hides the dialog. The panel is read-only, so there is nothing to
	 * save.
	 */
	protected void handleButtonCmdActionPerformed(ActionEvent evt) {
		this.setVisible(false);
	}

	public void setGeometry(WqGeometry newGeo) {
		_selectedGeo = newGeo;
		// The panel gets the geometry first, because it reads it when an entry is selected.
		_panel.setGeometry(newGeo);
		if (_selectedGeo != null) {
			Collection<SubDomain> collection = _selectedGeo.getRssWqGeometry().getReaches();
			ArrayList<SubDomain> subdomainList = new ArrayList<SubDomain>(collection);
			List<SubDomainWrapper> collect = subdomainList.stream().map(s -> new SubDomainWrapper(s)).collect(Collectors.toList());
			setSelectionList(collect);
			// Id -1 marks this entry as "All Reaches" in ShowTableCellLengthsPanel.fillPanel. It
			// is inserted at index 0, which fillAllReaches skips.
			_allReaches = new WQGeoSubDomain(-1, "All Reaches", _selectedGeo.getRssWqGeometry(), -1);
			SubDomainWrapper e = new SubDomainWrapper(_allReaches);
			this.getSelectorPanel().addSelectionItem(e, true, 0);
		} else {
			// With no geometry, the selector is emptied.
			setSelectionList(new ArrayList<NamedType>());
		}
	}

	/**
	 * Adapts a SubDomain to NamedType so the selector shows the subdomain's own name.
	 */
	public class SubDomainWrapper extends NamedType {

		private SubDomain _subDomain;

		public SubDomainWrapper(SubDomain subDomain) {
			super(subDomain.getName());
			_subDomain = subDomain;
		}

		public SubDomain getSubDomain() {
			return _subDomain;
		}
	}
}
