/*
 * Shows the regions of a water quality geometry as a read-only table. Each column is a region that
 * has elements, and each cell below it is one subdomain of that region, resolved through the
 * current geometry. fillPanel loads the geometry from a ManagerProxyWrapper, keeps it in
 * _currentGeo, and builds a RegionTableModel from its region set; both the model and the panel
 * read _currentGeo when they resolve cells. Hovering over a cell shows the subdomain's type and
 * name, and selecting a cell zooms to that subdomain in the current geometry. Nothing is edited
 * here, so savePanel always returns true.
 */
package hec.rss.wq.client.geometry;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.util.I18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.JTableHeader;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.ToolTipHeader;

/**
 * GUI screen used to display the regions on a WQ geometry.
 */
public class RegionsPanel extends AbstractEditorPanel implements GeometryEditorTab {

	private String _tabName;
	private RmaJTable _regionTable;
	private GeometryEditor _editor;
	/**
	 * Geometry last loaded by fillPanel. The selection zoom and RegionTableModel.getValueAt both
	 * read it, so it must be set before a model is installed.
	 */
	WqGeometry _currentGeo;

	public RegionsPanel(GeometryEditor editor) {
		super(new GridBagLayout());
		_editor = editor;
		buildControls();
		addListener();
	}

	private void buildControls() {
		I18n i18n = WqI18n.create("Geo.Regions.TabName");
		_tabName = i18n.getText();
		// Overrides getToolTipText so that each cell gets its own tip from getTableToolTip, rather
		// than one fixed tip for the whole table.
		_regionTable = new RmaJTable(this) {
			@Override
			public String getToolTipText(MouseEvent event) {
				Point point = event.getPoint();
				return getTableToolTip(point);
			}
		};
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		this.add(_regionTable.getScrollPane(), gbc);
	}

	/**
	 * Returns null, which means no tip, when the point is outside any row or column or the cell
	 * holds no SubDomain; the model gives null for rows past the end of a shorter region.
	 * Otherwise the tip is the subdomain type and name joined by " : ".
	 */
	protected String getTableToolTip(Point point) {
		String tip = null;
		int row = _regionTable.rowAtPoint(point);
		if (row == -1) {
			return tip;
		}
		int col = _regionTable.columnAtPoint(point);
		if (col == -1) {
			return tip;
		}
		Object obj = _regionTable.getValueAt(row, col);
		if (obj instanceof SubDomain) {
			SubDomain subdomain = (SubDomain) obj;
			tip = subdomain.getType().toString().concat(" : ").concat(subdomain.getName());
		}
		return tip;
	}

	private void addListener() {
		_regionTable.getSelectionModel().addListSelectionListener(e -> regionTableSelected());
	}

	/**
	 * Needs both a selected row and a selected column. A blank cell in a shorter column yields
	 * null and does nothing.
	 */
	private void regionTableSelected() {
		int selRow = _regionTable.getSelectedRow();
		int selColumn = _regionTable.getSelectedColumn();
		if (selRow == -1 || selColumn == -1) {
			return;
		}
		Object selObj = _regionTable.getValueAt(selRow, selColumn);
		if (selObj instanceof SubDomain) {
			SubDomain selSubdomain = (SubDomain) selObj;
			WqUiUtils.zoomToSubDomain(selSubdomain, _currentGeo);
		}
	}

	@Override
	public String getTabname() {
		return _tabName;
	}

	/**
	 * If namedType is not a ManagerProxyWrapper, _currentGeo keeps the geometry from the previous
	 * call and the table is rebuilt from it. Without a geometry or a region set, no new model is
	 * installed after deleteCells.
	 */
	public void fillPanel(NamedType namedType) {
		_regionTable.deleteCells();
		if (namedType instanceof ManagerProxyWrapper) {
			ManagerProxyWrapper proxy = (ManagerProxyWrapper) namedType;
			_currentGeo = (WqGeometry) proxy.getManagerProxy().loadManager(null, null);
		}
		if (_currentGeo != null) {
			RssWQGeometry rssWQGeometry = _currentGeo.getRssWqGeometry();
			if (rssWQGeometry != null) {
				WQRegionSet regionSet = rssWQGeometry.getRegionSet();
				fillTable(regionSet);
			}
		}
	}

	private void fillTable(WQRegionSet wqSet) {
		List<WQRegion> regions = wqSet.getRegions();
		RegionTableModel model = new RegionTableModel(regions);
		_regionTable.setModel(model);
		JTableHeader header = _regionTable.getTableHeader();
		// Header tips are set only when the table uses a ToolTipHeader; each tip reports how many
		// elements its region column holds.
		if (header instanceof ToolTipHeader) {
			ToolTipHeader toolTipHeader = (ToolTipHeader) header;
			toolTipHeader.setToolTipStrings(model.getHeaderToolTips());
		}
	}

	@Override
	public boolean savePanel(NamedType object) {
		return true;
	}

	/**
	 * Uses the same resource key as the tab name, so the mnemonic matches that label.
	 */
	public int getTabMnemonic() {
		I18n i18n = WqI18n.create("Geo.Regions.TabName");
		return i18n.getMnemonic();
	}

	/**
	 * Columns are the regions whose element collections are non-empty, in input order, and the row
	 * count is the largest element count. For example, regions A with 3 elements, B with none and
	 * C with 5 give two columns, A and C, and 5 rows; rows 3 and 4 of column A return null.
	 */
	public class RegionTableModel extends AbstractRmaTableModel {

		private WQRegion[] _headers;
		private int _rowCnt;
		private Map<WQRegion, Object[]> _regionMap = new HashMap<>();

		public RegionTableModel(Collection regions) {
			createHeaders(regions);
			fillModel();
		}

		/**
		 * Every header has an entry in _regionMap, because createHeaders keeps only regions with
		 * non-null elements and fillModel maps each of those. The lookup here therefore does not
		 * return null.
		 */
		public String[] getHeaderToolTips() {
			String[] tips = new String[getColumnCount()];
			I18n tooltip = WqI18n.create("Geo.Regions.Header.Tooltip");
			for (int i = 0; i < tips.length; i++) {
				WQRegion region = _headers[i];
				int size = _regionMap.get(region).length;
				tips[i] = tooltip.format(size);
			}
			return tips;
		}

		private void createHeaders(Collection<WQRegion> regions) {
			Iterator<WQRegion> itr = regions.iterator();
			List<WQRegion> filteredRegions = new ArrayList<>();
			while (itr.hasNext()) {
				WQRegion region = itr.next();
				Collection elementRefs = region.getElements();
				if (elementRefs != null && !elementRefs.isEmpty()) {
					filteredRegions.add(region);
				}
			}
			_headers = new WQRegion[filteredRegions.size()];
			filteredRegions.toArray(_headers);
		}

		/**
		 * Resets _rowCnt before recomputing it as the maximum element count over the headers. Each
		 * element collection is copied to an array so that getValueAt can index rows.
		 */
		public void fillModel() {
			_rowCnt = 0;
			for (int i = 0; i < _headers.length; i++) {
				WQRegion region = _headers[i];
				if (region != null) {
					Collection idsColl = region.getElements();
					if (idsColl != null) {
						_rowCnt = Math.max(idsColl.size(), _rowCnt);
						Object[] idArr = idsColl.toArray();
						_regionMap.put(region, idArr);
					}
				}
			}
		}

		public int getColumnCount() {
			return _headers.length;
		}

		public String getColumnName(int col) {
			return _headers[col].getName();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {
			return _rowCnt;
		}

		/**
		 * Each stored element is cast to SubDomainRef and resolved through the current geometry.
		 * Null is returned for out-of-range indices, for rows beyond this region's length, and for
		 * refs the geometry cannot resolve.
		 */
		public Object getValueAt(int row, int col) {
			if (row >= 0 && row < _rowCnt && col >= 0 && col < getColumnCount()) {
				WQRegion region = _headers[col];
				Object[] regionArr;
				if ((regionArr = _regionMap.get(region)) != null && row < regionArr.length) {
					SubDomainRef subDomainRef = (SubDomainRef) regionArr[row];
					SubDomain subdomain = null;
					RssWQGeometry rssWQGeometry = _currentGeo.getRssWqGeometry();
					if ((subdomain = rssWQGeometry.getSubDomain(subDomainRef)) != null) {
						return subdomain;
					}
				}
			}
			return null;
		}
	}
}
