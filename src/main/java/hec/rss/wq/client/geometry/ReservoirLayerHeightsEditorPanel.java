package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.ReservoirLayerHeightDefinition;
import hec.rss.plugins.waterquality.model.ReservoirLayerHeightDefinitionType;
import hec.rss.plugins.waterquality.model.ReservoirLayerSpacingType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import mil.army.usace.hec.metadata.Parameter;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaCellRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 *
 * Panel for editing height intervals between reservoir subdomain layers.
 *
 */
public class ReservoirLayerHeightsEditorPanel extends JPanel {

	/** Logging */
    public static final Logger logger = Logger.getLogger(ReservoirLayerHeightsEditorPanel.class.getName());

    /** Radio button to define all reservoir heights with one global height */
    private RmaJRadioButton _globalRadio;

    /** Decimal field for global height */
    private RmaJDecimalField _globalFld;

    /** Radio button to define heights for each reservoir */
    JRadioButton _valueByResRadio;

    /** Table containing configurations for each reservoir */
    private RmaJTable _resHeightTable;

    /** Reference to Reservoir Geometry */
    private WqGeometry _currentGeo;

    /** JDialog used for this panel */
    private RmaJDialog _parent;

    /** ComboBox used as an editor for the type column of the table */
    private JComboBox _typeCombo;

    /** Set of constant heights by reservoir */
    private Map<Integer, ParamDouble> _heightsConstantMap = new HashMap<>();

    /** Set of Variable Heights by reservoir */
    private Map<Integer, List<Double>> _heightsVariableMap = new HashMap<>();

    /** Button used to configure variable heights */
    RmaJButton _configureHeightsButton;

    /**
     * Constructor
     *
     * @param parent JDialog parent for this panel
     */
    public ReservoirLayerHeightsEditorPanel(RmaJDialog parent) {
        super(new GridBagLayout());

        _parent = parent;

        buildControls();
        addListeners();
    }

    /**
     * Builds and layouts the panel's controls
     */
    private void buildControls() {
    	GridBagConstraints gbc = null;

	    _globalRadio = (RmaJRadioButton) WqI18n.create("Geo.ResLayerHeightEditor.Radio.Global").createJRadioButton();
	    _globalRadio.setSelected(true);
	    _globalRadio.setParameterId(Parameter.PARAMID_ELEV);
	    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
	    		GridBagConstraints.WEST, GridBagConstraints.NONE,
	    		RmaInsets.INSETS5505, 0, 0);
        this.add(_globalRadio, gbc);

        _globalFld = new RmaJDecimalField();
    	gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1, 0,
    			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
    			RmaInsets.INSETS5505, 0, 0);
        this.add(_globalFld, gbc);

        _valueByResRadio = WqI18n.create("Geo.ResLayerHeightEditor.Radio.ValueByRes").createJRadioButton();
	    gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0, 0,
	    		GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
	    		RmaInsets.INSETS5505, 0, 0);
        this.add(_valueByResRadio, gbc);

        String columns[] = {
                WqI18n.create("Geo.ResLayerHeightEditor.Table.Reservoir").getText(),
                WqI18n.create("Geo.ResLayerHeightEditor.Table.HeightType").getText(),
                WqI18n.create("Geo.ResLayerHeightEditor.Table.Height").getText()};

        _resHeightTable = new RmaJTable(this, columns) {

			@Override
			public boolean isCellEditable(int row, int column) {
				// The reservoir column holds the SubDomain itself, which savePanel and
				// configureHeightsAction cast back from column 0.
				if (column == 0) { // do not allow editing reservoir names
					return false;
				}

				// Type and height cells are editable only while per-reservoir values are chosen.
				// heightRadioAction repaints the table so this takes effect.
				return _valueByResRadio.isSelected();
			}


			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				TableCellEditor editor = super.getCellEditor(row, column);
				// VARIABLE rows swap the numeric editor for the shared Configure Heights button.
				// Every other row keeps the table's double editor.
				if (column == 2 && getValueAt(row, 1) == ReservoirLayerSpacingType.VARIABLE) {
					editor = new HeightsButtonEditor();
				}

				return editor;
			}


			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				TableCellRenderer renderer = super.getCellRenderer(row, column);
				if (column == 2 && getValueAt(row, 1) == ReservoirLayerSpacingType.VARIABLE) {
					renderer = new HeightsButtonRenderer();
				}

				return renderer;
			}


			@Override
			public String getToolTipText(MouseEvent e) {
				String toolTip = super.getToolTipText(e);

				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				if (row < 0 || col != 2) {
					return toolTip;
				}

				// VARIABLE rows show no number, so the tooltip names the spacing type instead.
				if (getValueAt(row, 1) == ReservoirLayerSpacingType.VARIABLE) {
					toolTip = ReservoirLayerSpacingType.VARIABLE.toString();
				}

				return toolTip;
			}

        };

        _configureHeightsButton = new RmaJButton(WqI18n.create("Geo.ResLayerHeightEditor.Table.ConfigureHeights").getText());

        // create the table columns & cell editors
        _resHeightTable.setUnitsHeaderRenderer();
        _resHeightTable.setColumnParameters(new int[]{-1, -1, Parameter.PARAMID_ELEV});
        _typeCombo = _resHeightTable.setComboBoxEditor(1,
                ReservoirLayerSpacingType.values());
        _resHeightTable.setDoubleCellEditor(2);
        _resHeightTable.removePopupMenuSumOptions();
        _resHeightTable.removePopuMenuFillOptions();

        //build the reservoir table column
        gbc = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                RmaInsets.insets(5,10,0,5), 0, 0);
        this.add(_resHeightTable.getScrollPane(), gbc);

        ButtonGroup bg = new ButtonGroup();
        bg.add(_globalRadio);
        bg.add(_valueByResRadio);
        // Syncs the global field's enabled state with the initially selected global radio.
        heightRadioAction();
    }

    /**
     * Adds listeners to controls
     */
    private void addListeners() {
        _globalRadio.addActionListener((ActionEvent e) -> {
        	heightRadioAction();
        });

        _valueByResRadio.addActionListener((ActionEvent e) -> {
        	heightRadioAction();
        });

        _typeCombo.addActionListener(this::typeComboAction);

        _configureHeightsButton.addActionListener((ActionEvent e) -> {
        	configureHeightsAction();
        });
    }

    /**
     * Configure Heights button action performed
     */
    private void configureHeightsAction() {
    	int selRow = _resHeightTable.getSelectedRow();
    	// With no selected row the button does nothing, because the heights belong to the selected
    	// reservoir.
    	if (selRow >= 0) {
    		SubDomain subDomain = (SubDomain) _resHeightTable.getValueAt(selRow, 0);

    		// The list is stored in the map before the dialog opens. Any defaults added below stay
    		// in the map even if the callback never fires.
    		List<Double> resHeights = _heightsVariableMap.computeIfAbsent(selRow, row -> new ArrayList<>());

    		// An empty list starts at the reservoir's minimum and maximum elevations. If the
    		// geometry has no network, the list is handed to the dialog empty.
    		if (resHeights.isEmpty()) {
    			// default to the reservoir's minimum and maximum elevations
    			int elementId = subDomain.getElementId();
    	    	RssSystem rss = _currentGeo.getNetwork();
    	    	if (rss != null) {
    	    		ReservoirElement resElem = (ReservoirElement) rss.getElement(elementId);
    	    		resHeights.add(RssWQGeometry.getReservoirMinElevation(resElem));
    	    		resHeights.add(RssWQGeometry.getReservoirMaxElevation(resElem));
    	    	}
    		}

    		ReservoirLayerVariableHeightsEditor heightDialog = new ReservoirLayerVariableHeightsEditor(_parent,
    				subDomain.getName(), resHeights, updatedHeights -> updatedVariableHeights(selRow, updatedHeights) );
    		heightDialog.setVisible(true);
    	}
    }

    /**
     * Stored updated variable heights
     *
     * @param row Row associated with the updated variable heights
     * @param updatedHeights List of updated variable heights
     */
    private void updatedVariableHeights(int row, List<Double> updatedHeights) {
    	_heightsVariableMap.put(row, updatedHeights);
    }

    /**
     * Action performed when the type selection combo is pressed
     *
     * @param e ActionEvent
     */
    private void typeComboAction(ActionEvent e) {
    	// restore previous constant heights after switching back to constant spacing

    	int row = _resHeightTable.getSelectedRow();
    	if (row >= 0) {
    		// Switching to CONSTANT puts back the height cached for this row, if there is one. Any
    		// other selection caches the current ParamDouble so a later switch back can restore
    		// it.
    		if (e.getSource() instanceof RmaJComboBox
    				&& ((RmaJComboBox) e.getSource()).getSelectedItem() == ReservoirLayerSpacingType.CONSTANT) {
    			ParamDouble val = _heightsConstantMap.get(row);
    			if (val != null) {
    				_resHeightTable.setValueAt(val, row, 2);
    			}
    		} else {
    			Object obj =  _resHeightTable.getValueAt(row, 2);
    			if (obj instanceof ParamDouble) {
    				_heightsConstantMap.put(row, (ParamDouble) obj);
    			}
    		}
    	}

    	_resHeightTable.repaint();
    }

    /**
     * Action performed when height radio buttons are pressed
     */
    private void heightRadioAction() {
    	_globalFld.setEnabled(_globalRadio.isSelected());

    	_resHeightTable.repaint();
    }

    /**
     * Saves the settings defined in this panel
     *
     * @return TRUE for success
     * FALSE if there is a saving problem
     */
    protected boolean savePanel() {
    	// Commits an edit still in progress so the loop below reads the value the user last typed.
    	_resHeightTable.commitEdit(true); // if still editing, make sure change is saved

    	if (_currentGeo != null) {
    		RssWQGeometry rssWqGeo = _currentGeo.getRssWqGeometry();

    		// update the geometry's height definition
    		ReservoirLayerHeightDefinition heightDef = rssWqGeo.getReservoirHeightDefinition();
    		if (_globalRadio.isSelected()) {
    			heightDef.setType(ReservoirLayerHeightDefinitionType.Global);
    		} else {
    			heightDef.setType(ReservoirLayerHeightDefinitionType.SubDomain);
    		}

    		double globalHeight = _globalFld.getValueUndefined();
    		// A value that is not valid is stored as null. fillPanel turns null back into
    		// NEGATIVE_INFINITY.
    		heightDef.setGlobalHeight(RMAConst.isValidValue(globalHeight) ? globalHeight : null);

    		// iterate over reservoirs in table
    		int rows = _resHeightTable.getRowCount();
    		for (int i = 0; i < rows; ++i) {
				// store reservoir ref and type
				SubDomain reservoir = (SubDomain) _resHeightTable.getValueAt(i, 0);
    			ReservoirLayerSpacingType spacingType = (ReservoirLayerSpacingType) _resHeightTable.getValueAt(i, 1);
    			heightDef.setSpacingType((WQSubDomainRef) reservoir.getRef(), spacingType);

    			// store constant or variable spacing height(s)
    			if (spacingType == ReservoirLayerSpacingType.CONSTANT) {
    				Object cellVal = _resHeightTable.getValueAt(i, 2);
    				double height = RMAIO.parseDouble(cellVal);
    				heightDef.setConstantHeight((WQSubDomainRef) reservoir.getRef(),
    						RMAConst.isValidValue(height) ? height: null);
    			} else {
    				// This is null for a row whose heights were never loaded or configured, and it
    				// is passed on as null.
    				List<Double> heights = _heightsVariableMap.get(i);
    				heightDef.setVariableHeights((WQSubDomainRef) reservoir.getRef(), heights);
    			}
    		}

    		// now apply definition to the rss model
    		RssSystem rss = _currentGeo.getNetwork();
    		// heightDef has already been changed by this point. On failure only the apply step is
    		// skipped, and the caller is told with false.
    		try {
				_currentGeo.getRssWqGeometry().applyReservoirHeightDefinition(rss);
			} catch (WQException e) {
				logger.log(Level.WARNING, "Exception applying Reservoir Height Definition " + e.getMessage());
				JOptionPane.showMessageDialog(this, "Exception applying Reservoir Height Definition " + e, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
    	}

    	return true;
    }

    /**
     * Fills the fields of this panel with the available information
     *
     * @param waterQualityGeometry geometry whose reservoir heights are shown, or null
     */
    public void fillPanel(WqGeometry waterQualityGeometry) {
        // Heights are wrapped as elevation ParamDoubles in the workspace's current unit system.
        int unitSystem = ClientApp.Workspace().getUnitSystem();
        _currentGeo = waterQualityGeometry;
        _heightsConstantMap.clear();
        _heightsVariableMap.clear();

        // Rows are rebuilt in the order getReservoirs returns them.
        _resHeightTable.deleteCells();

        if (waterQualityGeometry != null) {
        	RssWQGeometry rssWQGeometry = waterQualityGeometry.getRssWqGeometry();

			// retrieve the height definition from the geometry
        	ReservoirLayerHeightDefinition heightDef = rssWQGeometry.getReservoirHeightDefinition();

        	ReservoirLayerHeightDefinitionType type = heightDef.getType();
    		// Any type other than Global selects per-reservoir values.
    		if (ReservoirLayerHeightDefinitionType.Global == type) {
    			_globalRadio.setSelected(true);
    		} else {
    			_valueByResRadio.setSelected(true);
    		}

    		heightRadioAction(); // enable/disable the global height field

    		// global height
			Double globalHeight = heightDef.getGlobalHeight();
			// A missing global height is shown as NEGATIVE_INFINITY rather than a number.
			double eleVal =  globalHeight != null ? globalHeight : Double.NEGATIVE_INFINITY;
			ParamDouble param = new ParamDouble(eleVal, Parameter.PARAMID_ELEV, unitSystem);

			_globalFld.setValue(param);

			Collection<SubDomain> reservoirs = rssWQGeometry.getReservoirs();

			for (SubDomain reservoir : reservoirs) {
				// create a row for each reservoir
				Vector v = new Vector(3);
				v.add(reservoir);
				ReservoirLayerSpacingType spacingType = heightDef.getSpacingType((WQSubDomainRef) reservoir.getRef());
				v.add(spacingType);
				// Only CONSTANT rows get a third cell. VARIABLE rows keep their heights in
				// _heightsVariableMap and render a button in that column.
				if (spacingType == ReservoirLayerSpacingType.CONSTANT) {
					Double constantHeight = heightDef.getConstantHeight((WQSubDomainRef) reservoir.getRef());
					double height = constantHeight != null ? constantHeight : Double.NEGATIVE_INFINITY;
					param = new ParamDouble(height, Parameter.PARAMID_ELEV, unitSystem, 3);
					v.add(param);
				} else {
					List<Double> variableHeights = heightDef.getVariableHeights((WQSubDomainRef) reservoir.getRef());
					// Variable heights are keyed by row index, not by reservoir. The row count
					// before appendRow is the index this reservoir's row will get. Any change to
					// row order would pair heights with the wrong reservoir.
					_heightsVariableMap.put(_resHeightTable.getRowCount(), variableHeights);
				}
				_resHeightTable.appendRow(v);
			}
        }

        // Loading values must not count as a user edit.
        _parent.setModified(false);
    }

    /**
     * Button editor for the height cell (edit button).
     *
     */
    class HeightsButtonEditor extends RmaCellEditor {

    	public HeightsButtonEditor() {
			super(_configureHeightsButton);
		}


		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Always returns the one shared button, whose listener opens the heights dialog for
			// the selected row.
			return _configureHeightsButton;
		}
    }

    /**
     * Button renderer for the height cell (edit button).
     *
     */
    class HeightsButtonRenderer extends RmaCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// A fresh button per paint only draws the cell; clicks go to the editor's shared
			// button.
			RmaJButton button = new RmaJButton(WqI18n.create("Geo.ResLayerHeightEditor.Table.ConfigureHeights").getText());
			return button;
		}
    }
}
