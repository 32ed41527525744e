/*
 * Shows a read-only table of an initial condition set for every reservoir, with one row per
 * reservoir and depth. Each row has a reservoir name column, an elevation column, and one column
 * per constituent holding that condition's override value. The constructor stores the geometry and
 * constituent set. Each fillPanel call rebuilds the rows from the given set and installs a fresh
 * ReservoirSetTableModel on the table. Constituent columns follow ConstituentComparator order and
 * reservoirs are sorted before rows are built, so column and row order come from those
 * comparisons, not from the order the sets return.
 */
package hec.rss.wq.client.initialcondition;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeometry;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.UIManager;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;
import rma.util.RMASort;

public class ReservoirSetPanel extends EnabledJPanel {
	private RmaJTable _resSetTable;
	private WQGeometry _wqGeo;
	private WQConstituentSet _cSet;
	
	public ReservoirSetPanel(WQGeometry wqGeo, WQConstituentSet cSet) {
		super();
		initComponents();
		_wqGeo = wqGeo;
		_cSet = cSet;
	}
	private void initComponents(){
		setLayout(new GridBagLayout());
		// Both this override and the model's isCellEditable return false, so no cell can be edited
		// from the table.
		_resSetTable = new RmaJTable(this){
			public boolean isCellEditable(int row, int col){
				return false;
			}
		};
		//set the font type
		Font toolTipFont = UIManager.getFont("ToolTip.font");
		Font defFont = _resSetTable.getFont();
		// Keeps the table's own style and size but takes the font family from the look-and-feel
		// tooltip font.
		Font newFont = new Font(toolTipFont.getName(), defFont.getStyle(), defFont.getSize());
		_resSetTable.setFont(newFont);
		_resSetTable.removePopuMenuFillOptions();
		_resSetTable.removePopupMenuInsertAppendOnly();
		_resSetTable.removePopupMenuRowEditingOptions();
		_resSetTable.removePopupMenuSumOptions();

		int height = _resSetTable.getRowHeight();
		_resSetTable.setRowHeight(height + 5);


		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5555;
		add(_resSetTable.getScrollPane(),gbc);
		
	}
	private WQGeometry getCurrentGeometry(){
		return _wqGeo;
	}
	
	public void fillPanel(InitialConditionSet icSet){
		List<Constituent> cons = _cSet.getConstituentList();
		// Sorting a copy leaves the constituent set's own list in its original order.
		final List<Constituent> cs = new ArrayList<Constituent>(cons);
		int i = 0;
		// The two leading columns (reservoir and elevation) come before the constituents, so three
		// constituents give an array of five titles.
		String[] columnTitles = new String[cs.size()+2];
		columnTitles[i++] = WqI18n.create("IC.ReservoirSummaryPanel.Header.Reservoir").getText();
		columnTitles[i++] = WqI18n.create("IC.ReservoirSummaryPanel.Header.Elevation").getText();
		
		//sort constituents
		Collections.sort(cs, new ConstituentComparator());
		
		
		for(int j=0;j<cs.size();j++){
			Constituent c = cs.get(j);
			// A constituent shown as Temperature with unit C gets the title "Temperature (C)".
			String title = c.getDisplayName().concat(" (").concat(c.getUnit()).concat(")");
			columnTitles[2+j] = title;
		}
		
		//sort reservoirs
		WQGeometry wqGeometry = getCurrentGeometry();
		Collection<SubDomain> reservoirs = wqGeometry.getReservoirs();		
		RMASort.quickSort((List<SubDomain>) reservoirs);
		
		List<List<Object>> rows = new ArrayList<List<Object>>();
		//iterate through initial condition set
		ClientApp.Workspace().getUnitSystem();
		for(SubDomain res : reservoirs){
			Set<Double> depths = icSet.getDepths(res);
			List<Double> depthLst = new ArrayList<Double>(depths);
			RMASort.quickSort(depthLst, false); //sort by descending depth
			
			for(Double depth : depthLst){				
				Collection<InitialCondition> ics = icSet.getConditions(res.getRef(), depth);
				List<Object> row = new ArrayList<Object>();
				// Padding with empty strings sizes the row to the column count, so the set calls
				// below stay in range and constituents without a condition show blank.
				while(row.size()<columnTitles.length){
					row.add("");
				}
				row.set(0, res.getName());
				row.set(1, depth);
				for(InitialCondition ic : ics){
					int constituentId = ic.getConstituentId();
					Double exportedOverride = ic.getOverride();
					int id = constituentId;
					
					int cInd = -1;
					// A linear search maps the condition's constituent id to its column. With
					// sorted constituents [A, B] and a condition for B, cInd is 1 and the override
					// goes to column 3. Ids not in the set leave cInd at -1 and the condition is
					// dropped.
					for(int ci=0;ci<cs.size();ci++){
						Constituent con = cs.get(ci);
						int cid = con.getId();
						if(id==cid){
							cInd = ci;
							break;
						}
					}
					
					if(cInd>=0){
						int ind = cInd + 2;// 2 is for reservoir and depth columns
						row.set(ind, exportedOverride);
					}					
					
				}
				
				rows.add(row);
			}
		}
		
		ReservoirSetTableModel model = new ReservoirSetTableModel(columnTitles, rows);
		_resSetTable.setModel(model);
		_resSetTable.setUnitsHeaderRenderer();
		
		InitialConditionsTabPanel.getTableLayoutValue(_resSetTable);
		_resSetTable.setDoubleCellEditor(1, _resSetTable.getColumnCount()-1);
	}
	public void validateData() throws IOException {
		
	}
	public void save() throws IOException {
		
	}

	/**
	 * Serves the prebuilt row lists. Column 1 is returned as an elevation ParamDouble rounded to
	 * two decimals, using the workspace unit system in effect when the model was created.
	 */
	public class ReservoirSetTableModel extends AbstractRmaTableModel {
		private List<List<Object>> _data;
		private ParamDouble _paramDouble;
		public ReservoirSetTableModel(String[] colTitles, List<List<Object>> data) {
			super();
			this.m_columnNames = colTitles;
			_data = data;
			int unitSystem = ClientApp.Workspace().getUnitSystem();
			_paramDouble = new ParamDouble(0d,Parameter.PARAMID_ELEV,unitSystem);
			_paramDouble.setPrecision(2);
		}
		public boolean isCellEditable(int r, int c) {
			return false;
		}

		public int getRowCount() {
			return _data.size();
		}

		public Object getValueAt(int r, int c) {
			// Out-of-range indices yield null instead of throwing.
			if (r < 0 || r >= _data.size() || c < 0 || c >= getColumnCount()) {
				return null;
			}
			List<Object> row = _data.get(r);
			if(1 == c){
				double depth = RMAIO.parseDouble(row.get(1));
				_paramDouble.setValue(depth);
				_paramDouble.setPrecision(2);
				// A clone is returned because the one ParamDouble is reused for every row, and
				// returning it directly would let later calls change values already handed out. If
				// cloning fails, the plain double is returned instead.
				try{
					return _paramDouble.clone();
				}catch(CloneNotSupportedException ex){
					//do nothing
				}
				return depth;
			}
			return row.get(c);
		}

		public int getColumnParameter(int col) {
			// Only the elevation column reports a parameter id; -1 marks every other column as
			// having none.
			if (col == 1) {
				return Parameter.PARAMID_ELEV;
			}
			return -1;
		}	
	}
}
