/*
 * Editor tab that ties each reach of a geometry to the cross sections at its upstream and
 * downstream ends. `fillPanel` loads the geometry and builds a connection map from the shape map
 * of its cross-section set. It then lists one row per reach, with one combo box serving as the
 * editor for both end columns. `savePanel` writes the rows back into the geometry's connection set
 * by reach reference. `selectDefaultCrossSections` uses the connection map built by `fillPanel` to
 * fill empty rows. It then saves and asks the editor to rebuild RAS points and cells.
 */
package hec.rss.wq.client.geometry;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.map.aishape.AiShapeMap;
import hec.rss.model.ReachElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.Connection;
import hec.rss.plugins.waterquality.model.ConnectionMap;
import hec.rss.plugins.waterquality.model.ConnectionSet;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Geometry tab that ties each reach to the RAS cross sections at its upstream and downstream
 * ends, chosen from the cross sections of the geometry's cross-section set.
 */
public class ConnectionsPanel extends AbstractEditorPanel implements GeometryEditorTab {

	private static final int REACH_COLUMN = 0;
	private static final int UPSTREAM_COLUMN = 1;
	private static final int DOWNSTREAM_COLUMN = 2;

	private final GeometryEditor _editor;
	private final String _tabName;
	private final DefaultTableModel _model;
	private final JTable _table;
	private final JComboBox<Connection> _connectionCombo = new JComboBox<>();
	/**
	 * Parallel to the table rows, so row i belongs to reach i when saving and picking defaults.
	 */
	private final List<SubDomain> _reaches = new ArrayList<>();
	private WqGeometry _currentGeo;
	/**
	 * Null until `fillPanel` finds a shape map. Without it `selectDefaultCrossSections` does
	 * nothing.
	 */
	private ConnectionMap _connectionMap;

	public ConnectionsPanel(GeometryEditor editor) {
		super(new BorderLayout());
		_editor = editor;
		_tabName = WqI18n.create("Geo.Connections.TabName").getText();
		_model = new DefaultTableModel(new Object[] {WqI18n.create("Geo.Connections.Header.Reach").getText(),
			WqI18n.create("Geo.Connections.Header.Upstream").getText(),
			WqI18n.create("Geo.Connections.Header.Downstream").getText()}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return column != REACH_COLUMN;
			}
		};
		_table = new JTable(_model);
		_table.getColumnModel().getColumn(UPSTREAM_COLUMN).setCellEditor(new DefaultCellEditor(_connectionCombo));
		_table.getColumnModel().getColumn(DOWNSTREAM_COLUMN).setCellEditor(new DefaultCellEditor(_connectionCombo));
		// Fires on every change, including the row clearing and adding done by `fillPanel`. That
		// is why `fillPanel` and `savePanel` reset the flag at their end.
		_model.addTableModelListener(e -> setModified(true));
		add(new JScrollPane(_table), BorderLayout.CENTER);
	}

	@Override
	public String getTabname() {
		return _tabName;
	}

	public int getTabMnemonic() {
		return WqI18n.create("Geo.Connections.TabName").getMnemonic();
	}

	/**
	 * Lists the reaches of the geometry with their cross sections.
	 */
	@Override
	public void fillPanel(NamedType item) {
		if (item instanceof ManagerProxyWrapper) {
			// Any other item keeps the geometry loaded by the last call.
			_currentGeo = (WqGeometry) ((ManagerProxyWrapper) item).getManagerProxy().loadManager(null, null);
		}
		_model.setRowCount(0);
		_reaches.clear();
		_connectionCombo.removeAllItems();
		_connectionMap = null;
		if (_currentGeo == null) {
			return;
		}
		CrossSectionManager crossSections = _currentGeo.getCrossSectionManager();
		AiShapeMap shapeMap = crossSections != null ? crossSections.getShapeMap() : null;
		if (shapeMap != null) {
			_connectionMap = new ConnectionMap(crossSections.getRiverColumn(), crossSections.getReachColumn(), crossSections.getStationColumn());
			_connectionMap.initialize(shapeMap);
			// A leading null entry lets a row be set to no cross section.
			_connectionCombo.addItem(null);
			for (Connection connection : _connectionMap.getConnections()) {
				_connectionCombo.addItem(connection);
			}
		}
		RssWQGeometry geo = _currentGeo.getRssWqGeometry();
		ConnectionSet connectionSet = geo.getConnectionSet();
		for (SubDomain reach : geo.getReaches()) {
			_reaches.add(reach);
			_model.addRow(new Object[] {reach.getName(), connectionSet.getUpstream(reach.getRef()), connectionSet.getDownstream(reach.getRef())});
		}
		setModified(false);
	}

	@Override
	public boolean savePanel(NamedType item) {
		WqGeometry geometry = item instanceof WqGeometry ? (WqGeometry) item : _currentGeo;
		if (geometry == null) {
			// Nothing loaded means nothing to write, and it still counts as a success.
			return true;
		}
		if (_table.isEditing()) {
			// Commits a combo choice still being edited, so the loop below reads it from the
			// model.
			_table.getCellEditor().stopCellEditing();
		}
		ConnectionSet connectionSet = geometry.getRssWqGeometry().getConnectionSet();
		for (int row = 0; row < _reaches.size(); row++) {
			WQGeoSubDomain reach = (WQGeoSubDomain) _reaches.get(row);
			connectionSet.setUpstream(reach.getRef(), (Connection) _model.getValueAt(row, UPSTREAM_COLUMN));
			connectionSet.setDownstream(reach.getRef(), (Connection) _model.getValueAt(row, DOWNSTREAM_COLUMN));
		}
		setModified(false);
		return true;
	}

	/**
	 * For each reach with no cross sections yet, takes the cross sections that cross its stream
	 * nearest its upstream and downstream ends, and makes the reaches' RAS points and cells.
	 */
	public void selectDefaultCrossSections() {
		if (_connectionMap == null || _currentGeo == null) {
			return;
		}
		RssSystem network = _currentGeo.getNetwork();
		for (int row = 0; row < _reaches.size(); row++) {
			// Rows that already have either end set are kept as they are.
			if (_model.getValueAt(row, UPSTREAM_COLUMN) != null || _model.getValueAt(row, DOWNSTREAM_COLUMN) != null) {
				continue;
			}
			ReachElement reachElement = _editor.getReachElement(network, (WQGeoSubDomain) _reaches.get(row));
			if (reachElement == null) {
				continue;
			}
			double upStation = reachElement.getUpstreamNode().getStreamStation();
			double downStation = reachElement.getDownstreamNode().getStreamStation();
			Connection upstream = null;
			Connection downstream = null;
			double highest = Double.NEGATIVE_INFINITY;
			double lowest = Double.POSITIVE_INFINITY;
			for (Connection connection : _connectionMap.getConnections()) {
				Double station = _connectionMap.getStationOfIntersection(connection, reachElement);
				// Only intersections between the reach's two node stations count, whichever of the
				// two is larger.
				if (station == null || station < Math.min(upStation, downStation) || station > Math.max(upStation, downStation)) {
					continue;
				}
				// The highest station becomes the upstream end and the lowest the downstream end.
				// For example, with node stations 1200 and 300 and intersections at 1100, 800 and
				// 150, 150 is skipped; upstream is 1100 and downstream is 800. A single
				// intersection ends up at both ends, and none leaves both null.
				if (station > highest) {
					highest = station;
					upstream = connection;
				}
				if (station < lowest) {
					lowest = station;
					downstream = connection;
				}
			}
			_model.setValueAt(upstream, row, UPSTREAM_COLUMN);
			_model.setValueAt(downstream, row, DOWNSTREAM_COLUMN);
		}
		// Writes the picks into the geometry; this also clears the tab's modified flag.
		savePanel(_currentGeo);
		// the reaches' RAS points, and their cells, follow from these cross sections as the editor's save makes them
		CrossSectionManager crossSections = _currentGeo.getCrossSectionManager();
		_editor.updateXRAS(crossSections, crossSections.getShapeMap());
		try {
			_editor.updateCells(_currentGeo.getRssWqGeometry());
		} catch (WQException e) {
			// A cell update failure is reported in a dialog and not passed on.
			JOptionPane.showMessageDialog(this, WqI18n.create("Geo.Editor.Msg.WQ.UpdateCellsError").getText() + " " + e.getMessage(),
				WqI18n.create("Geo.Editor.Title.WQ.UpdateCellsError").getText(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
