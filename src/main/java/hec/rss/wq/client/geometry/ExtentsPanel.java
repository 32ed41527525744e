/*
 * Editor tab that lists, read-only, the sub-domains lying in a geometry's extent, with name and
 * type columns. fillPanel takes the geometry from a manager proxy, rebuilds the rows and
 * reattaches a sorter; selecting a row zooms the map to that sub-domain in the geometry last
 * loaded. The tab keeps no edits, so saving always reports success.
 */
package hec.rss.wq.client.geometry;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

public class ExtentsPanel extends AbstractEditorPanel implements GeometryEditorTab {
	private String _tabName;
	private RmaJTable _elemTable;
	/**
	 * Geometry last loaded by fillPanel; it stays in place when fillPanel receives anything other
	 * than a ManagerProxyWrapper, so the table is then refilled from the earlier geometry.
	 */
	private WqGeometry _currentGeo;

	public ExtentsPanel(GeometryEditor geometryEditor) {
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	private void buildControls() {
		_tabName = WqI18n.create("Geo.Extents.TabName").getText();

		String[] names = new String[]{
			WqI18n.create("Geo.Extents.Table.ElemName").getText(),
			WqI18n.create("Geo.Extents.Table.ElemType").getText()
		};
		_elemTable = new RmaJTable(this, names) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		// Together with the non-editable cells, this leaves the popup with none of the fill,
		// row-editing or sum actions.
		_elemTable.removePopuMenuFillOptions();
		_elemTable.removePopupMenuRowEditingOptions();
		_elemTable.removePopupMenuSumOptions();
		_elemTable.setEditable(false);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add(_elemTable.getScrollPane(), gbc);
	}

	private void addListeners() {
		_elemTable.getSelectionModel().addListSelectionListener(e -> elemTableSelected());
	}

	private void elemTableSelected() {
		// The selected row is a view index and getValueAt also takes view indices, so the lookup
		// stays correct after the user sorts the table.
		int row = _elemTable.getSelectedRow();
		if ( row == -1 ) {
			return;
		}
		final Object value = _elemTable.getValueAt(row, 0);
		// Column 0 stores the SubDomain object itself rather than its name, so it can be handed
		// straight to the zoom call.
		if ( value instanceof SubDomain ) {
			final SubDomain subDomain = (SubDomain)value;
			WqUiUtils.zoomToSubDomain(subDomain, _currentGeo);
		}
	}

	@Override
	public String getTabname() {
		return _tabName;
	}

	public void fillPanel(NamedType namedType) {
		Vector data;
		RssWQGeometry rssGeo;

		// The sorter is removed before clearing and appending rows, and a new one is built over
		// the refilled model at the end.
		_elemTable.setRowSorter(null);
		_elemTable.deleteCells();

		if (namedType instanceof ManagerProxyWrapper) {
			Object obj = ((ManagerProxyWrapper) namedType).getManagerProxy().loadManager(null, null);
			_currentGeo = (WqGeometry)obj;
		}

		if ( _currentGeo != null ) {
			rssGeo = _currentGeo.getRssWqGeometry();
			if ( rssGeo != null ) {
				List subDomains = rssGeo.getSubDomainsInExtent();
				for ( int iDomain = 0; iDomain < subDomains.size(); ++iDomain ) {
					SubDomain subDomain = (SubDomain)subDomains.get(iDomain);
					data = new Vector(2);
					data.add(subDomain);
					data.add(subDomain.getType().toString());
					_elemTable.appendRow(data);
				}
			}
		}

		_elemTable.setRowSorter(new TableRowSorter(_elemTable.getModel()));
	}

	@Override
	public boolean savePanel(NamedType geometryManagerProxy) {
		return true;
	}

	public int getTabMnemonic() {
	    return WqI18n.create("Geo.Extents.TabName").getMnemonic();
	}
}
