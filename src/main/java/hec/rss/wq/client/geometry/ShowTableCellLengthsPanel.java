/*
 * Shows a read-only two-column table of cross-section cells for the reach picked in the owning
 * dialog: a "reach - cell" label and the cell length in workspace units. fillPanel clears the
 * table, then adds either one reach (and zooms the map to it) or every reach after the first
 * selector item. For each reach, the model maps the geometry's cross-section shapes to stationed
 * cells. When nothing is found and the table is empty, it overlays a notice label instead.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.map.aishape.AiShapeMap;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.ConnectionMap;
import hec.rss.plugins.waterquality.model.ConnectionSet;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.plugins.waterquality.model.StationedCell;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.client.geometry.ShowTableCellLengthsDlg.SubDomainWrapper;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;

public class ShowTableCellLengthsPanel extends AbstractEditorPanel {

	RmaJTable _cellsTable;
	private ShowTableCellLengthsDlg _parent;
	WqGeometry _selectedGeo;
	JLabel _noCrossSectionsLabel;

	String[] _headers;

	private CellLengthTableModel _tableModel;

	public ShowTableCellLengthsPanel(ShowTableCellLengthsDlg parent) {
		super(new GridBagLayout());
		_parent = parent;
		buildControls();
	}

	protected void buildControls() {
		// The same header array is used for the table model's column names and as the bound for
		// column indexes in getValueAt.
		_headers = new String[] { WqI18n.create("Geo.ShowTablesPanel.Table.ReachXsection").getText(), WqI18n.create("Geo.ShowTablesPanel.Length").getText() };
		_cellsTable = new RmaJTable(this, _headers);
		_tableModel = new CellLengthTableModel();
		_cellsTable.setModel(_tableModel);
		// Column 0 carries no parameter (-1). Column 1 is a length, which matches
		// getColumnParameter in the model.
		_cellsTable.setColumnParameters(new int[] { -1, Parameter.PARAMID_LENGTH });
		_cellsTable.setUnitsHeaderRenderer();
		_cellsTable.setDoubleCellEditor(1);
		_cellsTable.setColumnWidths(new int[] { 420, 130 });

		GridBagConstraints panelC = new GridBagConstraints();
		panelC.gridx = GridBagConstraints.RELATIVE;
		panelC.gridy = GridBagConstraints.RELATIVE;
		panelC.gridwidth = GridBagConstraints.REMAINDER;
		panelC.weightx = 1;
		panelC.weighty = 1;
		panelC.anchor = GridBagConstraints.NORTHWEST;
		panelC.fill = GridBagConstraints.BOTH;
		panelC.insets = RmaInsets.INSETS5505;
		add(_cellsTable.getScrollPane(), panelC);
		
		_noCrossSectionsLabel = new JLabel("No Cross Section Information available");
		// The label is only prepared here. addSubDomain attaches it to the table when there are no
		// rows to show.
		_noCrossSectionsLabel.setSize(_noCrossSectionsLabel.getPreferredSize());

	}

	@Override
	public String getTabname() {
		return WqI18n.create("Geo.ShowTablesPanel.TabName").getText();
	}

	public void fillPanel(NamedType selectedObject) {
		// Any other selection type is ignored and the table keeps its current contents.
		if (selectedObject instanceof SubDomainWrapper) {
			// Both the table cells and the model rows are cleared before each fill, so entries
			// from the previous selection never remain.
			_cellsTable.deleteCells();
			_tableModel.clearAll();
			SubDomain subDomain = ((SubDomainWrapper) selectedObject).getSubDomain();
			// Id -1 is the "All Reaches" entry created by the dialog. That path adds every reach
			// and does no map zoom.
			if (subDomain.getId() == -1) {
				fillAllReaches();
				return;
			}
			addSubDomainToTable(subDomain);
			WqUiUtils.zoomToSubDomain(subDomain, _selectedGeo);
		}
	}

	private void addSubDomainToTable(SubDomain subDomain) {
		this._tableModel.addSubDomain(subDomain);
	}

	/**
	 * Returns null when the element with the subdomain's element id is not a ReachElement.
	 */
	public ReachElement getReachElement(RssSystem rssSystem, WQGeoSubDomain geo) {
		int elementId = geo.getElementId();
		ReachElement reachElement = null;
		Element element = rssSystem.getElement(elementId);
		if (element instanceof ReachElement) {
			reachElement = (ReachElement) element;
		}
		return reachElement;
	}

	private void fillAllReaches() {
		// the selector panel already contains the wrapper for all reaches
		List selectorItems = _parent.getSelectorPanel().getSelectorItems();
		// skip the first item in this list, because that is the "ALL REACHES" wrapper
		for (int i=1; i<selectorItems.size(); i++) {
			SubDomainWrapper wrapper = (SubDomainWrapper) selectorItems.get(i);
			SubDomain subDomain = wrapper.getSubDomain();
			addSubDomainToTable(subDomain);
		}
	}


	@Override
	public boolean savePanel(NamedType selectedObject) {
		// Nothing is editable, so saving always succeeds.
		return true;
	}

	public void setGeometry(WqGeometry newGeo) {
		_selectedGeo = newGeo;
	}

	/**
	 * Holds one row per stationed cell as a [label, length] list and formats lengths through a
	 * single shared ParamDouble.
	 */
	public class CellLengthTableModel extends AbstractRmaTableModel {

		private ParamDouble _paramDouble;
		private List<List<Object>> _rowData = new ArrayList<List<Object>>();

		public CellLengthTableModel() {
			super();
			m_columnNames = _headers;
			int unitSystem = ClientApp.Workspace().getUnitSystem();
			// The initial value is only a placeholder, since getValueAt sets the value before each
			// use. Precision is 3 and the unit system comes from the workspace.
			_paramDouble = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_LENGTH, unitSystem, 3);
		}

		/**
		 * Appends the rows for one reach; it is called once per reach when "All Reaches" is shown.
		 * A connection map is built from the cross-section manager's river, reach and station
		 * columns and its shape map. It is rebuilt on every call.
		 */
		public void addSubDomain(SubDomain subDomain) {
			WQGeoSubDomain geo = (WQGeoSubDomain) subDomain;
			RssWQGeometry rssWQGeometry = (RssWQGeometry) geo.getGeometry();

			CrossSectionManager xSectionManager = _selectedGeo.getCrossSectionManager();
			AiShapeMap shapeMap = xSectionManager.getShapeMap();
			ConnectionMap connectionMap = new ConnectionMap(xSectionManager.getRiverColumn(), xSectionManager.getReachColumn(), xSectionManager.getStationColumn());
			connectionMap.initialize(shapeMap);
			ConnectionSet connectionSet = rssWQGeometry.getConnectionSet();
			RssSystem rssSystem = _selectedGeo.getNetwork();
			ReachElement reachElement = getReachElement(rssSystem, geo);
			List<StationedCell> rasStationedCells;
			try {
				rasStationedCells = connectionMap.getRasStationedCells(connectionSet, (WQGeoSubDomain)subDomain, reachElement, rssSystem);
			} catch (Exception e) {
				System.out.println("addSubDomainToTable:exception calculating RAS cross section info for " + subDomain + " " + e);
				rasStationedCells = Collections.EMPTY_LIST;
			}
			
			// The notice is shown only when this reach gives no cells and no earlier reach added
			// rows. The parent check keeps the label from being added twice.
			if (rasStationedCells.isEmpty() && getRowCount() == 0) {
				if (_noCrossSectionsLabel.getParent() == null) {
					_cellsTable.add(_noCrossSectionsLabel);
					_cellsTable.setFillsViewportHeight(true);
				}
			} else {
				for (int i = 0; i < rasStationedCells.size(); i++) {
					// Any notice shown for an earlier empty reach is removed as soon as a later
					// reach adds cells.
					_cellsTable.remove(_noCrossSectionsLabel);
					_cellsTable.setFillsViewportHeight(false);
					StationedCell cell = rasStationedCells.get(i);
					List<Object> list = new ArrayList<Object>(2);
					// For example, reach "R1" gives the row label "R1 - " followed by the cell's
					// own text.
					list.add(subDomain.getName().concat(" - ").concat(cell.toString()));
					list.add(cell.getLength());
					_rowData.add(list);
				}
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return _rowData.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			Object o = null;
			// Indexes outside the row list or the header count return null.
			if (row >= 0 && row < _rowData.size() && col >= 0 && col < _headers.length) {
				List<Object> list = _rowData.get(row);
				if (col == 0) {
					o = list.get(0);
				} else if (col == 1) {
					Double d = (Double) list.get(1);
					double doubleValue = d.doubleValue();
					// The shared ParamDouble is set and then cloned, so each returned value stays
					// fixed even when later calls change the shared one.
					_paramDouble.setValue(doubleValue);
					_paramDouble.setPrecision(3);
					try {
						return _paramDouble.clone();
					} catch (CloneNotSupportedException e1) {
						// If cloning is not supported, the raw length is returned as a Double.
						return Double.valueOf(doubleValue);
					}
				} else {
					o = null;
				}
			}
			return o;
		}

		public void clearAll() {
			_rowData.clear();
			fireTableDataChanged();
		}

		@Override
		public int getColumnParameter(int col) {
			int paramId;
			if (col == 0) {
				paramId = -1;
			} else {
				paramId = Parameter.PARAMID_LENGTH;
			}
			return paramId;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is read-only.
			return false;
		}
	}
}
