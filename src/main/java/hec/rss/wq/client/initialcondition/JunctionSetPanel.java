/*
 * Shows a read-only table with one row per unique junction boundary and one column per
 * constituent. fillPanel takes the constituents from the constituent set and the boundaries of the
 * given types from the geometry, and sorts both. It fills each cell with the constituent's
 * override value or, if there is none, its interpolated value from the initial-condition set. The
 * constructor lays out the table once; each fillPanel call replaces the table model.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMASort;

public class JunctionSetPanel extends EnabledJPanel {
	private RmaJTable _junctionSetTable;
	private WQGeometry _wqGeo;
	private WQConstituentSet _constinuentSet;

	public JunctionSetPanel(WQGeometry wqGeo,
			WQConstituentSet constinuentSet) {
		super(new GridBagLayout());
		_wqGeo = wqGeo;
		_constinuentSet = constinuentSet;
		initComponents();
	}

	private void initComponents() {
		// Cells are never editable here, whatever editors fillPanel installs later.
		_junctionSetTable = new RmaJTable(this) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		_junctionSetTable.removePopuMenuFillOptions();
		_junctionSetTable.removePopupMenuInsertAppendOnly();
		_junctionSetTable.removePopupMenuRowEditingOptions();
		_junctionSetTable.removePopupMenuSumOptions();
		_junctionSetTable.setRowHeight(_junctionSetTable.getRowHeight() + 5);

		Font defTtipFont = UIManager.getFont("ToolTip.font");
		Font font = _junctionSetTable.getFont();

		// Takes the font family of the look-and-feel tooltip font but keeps the table's own style
		// and size.
		Font defFont = new Font(defTtipFont.getName(), font.getStyle(),
				font.getSize());
		_junctionSetTable.setFont(defFont);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// RELATIVE places the scroll pane after any earlier component.
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.weighty = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5555;
		add(_junctionSetTable.getScrollPane(), gridBagConstraints);

	}

	private WQGeometry getCurrentGeometry()
	{
		return _wqGeo;
	}

	public void fillPanel(InitialConditionSet initialConditionsSet, List<BoundaryType> junctionTypes)
	{

		List<Constituent> constituentList = _constinuentSet
				.getConstituentList();

		List<Constituent> constituents = new ArrayList<Constituent>(
				constituentList);
		RMASort.quickSort(constituents);
		Object[] constituentObjects = constituents.toArray();

		Vector<Object> columns = new Vector<Object>();
		columns.add(WqI18n.create("IC.JunctionSetPanel.Header.Junctions").getText());

		for (int i = 0; i < constituents.size(); i++) {

			Constituent constituent = constituents.get(i);
			columns.add(constituent.getDisplayName().concat(" (")
					.concat(constituent.getUnit()).concat(")"));

		}

		WQGeometry currentGeometry = getCurrentGeometry();

		List<SubDomainBoundary> boundariesUnique = currentGeometry.getBoundariesUnique(junctionTypes);
		RMASort.quickSort(boundariesUnique);

		Vector<Object> initialConditionValues = new Vector<Object>();

		for (SubDomainBoundary b : boundariesUnique) {
			WQSubDomainBoundaryRef boundaryRef = _wqGeo.buildRef(b);

			// Check if this junction has Initial Condition
			Collection<? extends InitialCondition> sourceList = null;

			sourceList = initialConditionsSet.getConditions(boundaryRef);

			Vector<Object> rowData = new Vector<Object>();

			// Pads the row to one blank cell per column, so constituents with no initial condition
			// at this junction show empty. Column 0 is then overwritten with the boundary itself.
			while (rowData.size() < constituentObjects.length + 1)
			{
				rowData.add("");
			}

			rowData.set(0, b);

			for (InitialCondition initialCondition : sourceList) {
				int constituentId = initialCondition.getConstituentId();

				// Get IC Value
				// If override not set, check for interpolates values
				Double value = initialCondition.getOverride();

				// An override takes precedence. If there is no override and no interpolated value
				// either, value stays null, and the cell holds null instead of a blank.
				if (value == null) {
					// interpolated IC
					InterpICValue interpICValue = initialConditionsSet
							.getInterpolatedIC(constituentId, boundaryRef);
					if (interpICValue != null)
						value = interpICValue.getValue();
				}

				// Get index for the data using the array of columns
				int cId = constituentId;
				List<Constituent> constituentsRef = constituents;
				int idx = -1;
				{
					// Finds the constituent's position in the sorted list, not its id. For
					// example, with sorted constituents [id 7, id 3], id 3 gives idx 1.
					int index = 0;
					for (Constituent c : constituents) {
						if (cId == c.getId()) {
							idx = index;
							break;
						}
						++index;
					}
				}

				int index = idx;
				// Shifts past the junction column, so idx 1 lands in column 2. Initial conditions
				// for constituents that are not in the sorted list keep idx -1 and are skipped.
				if (idx >= 0) {
					++index;
					rowData.set(index, value);
				}
			}

			initialConditionValues.add(rowData);
		}

		Vector<Object> flags = new Vector<Object>();

		for (int i = 0; i < columns.size(); i++)
			flags.add(Boolean.FALSE);

		RmaTableModel jTableModel = new RmaTableModel(columns,
				initialConditionValues, flags);

		_junctionSetTable.setModel(jTableModel);
		// Columns 1 to the last hold constituent values. Column 0 keeps the boundary, so it gets
		// neither the double editor nor the 4-digit precision.
		_junctionSetTable.setDoubleCellEditor(1, columns.size() - 1);

		for (int i = 1; i < columns.size(); i++)
			_junctionSetTable.setColumnPrecision(i, 4);

		// The font is applied again after the new model is set, using the same rule as in
		// initComponents.
		Font defTtipFont = UIManager.getFont("ToolTip.font");
		Font font = _junctionSetTable.getFont();

		Font defFont = new Font(defTtipFont.getName(), font.getStyle(),
				font.getSize());
		_junctionSetTable.setFont(defFont);

		InitialConditionsTabPanel.getTableLayoutValue(_junctionSetTable);

	}
}
