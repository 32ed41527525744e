/*
 * Shows and edits a reservoir's properties: a composite release capacity table (elevation against
 * controlled, uncontrolled and total flow), a native vertical datum editor and a label-position
 * combo. Controls are built lazily, on the first setVisible(true) or the first fillPanel, and
 * createControls guards itself so either path can run first. fillPanel loads datum settings, label
 * position and the release curve into the controls and clears the modified flag. savePanel writes
 * the label position and datum settings back to the inherited _currentReservoir.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.map.MapLabelItem;
import hec.model.PairedValuesExt;
import hec.rss.client.datum.VerticalDatumPanel;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.VerticalDatumSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

/**
 * Card panel to show the properties of a physical reservoir.
 */
public class JReservoirCardPanel extends PhysicalTreeCardPanel {
    /**
     * Columns are elevation, then controlled, uncontrolled and total flow; the parameter ID array
     * follows the same order, with one elevation ID and three flow IDs. Besides its table, this
     * panel also hosts the nested datum and label panel built in createControls.
     */
    PairedValuesExtPanel _compositeReleasePanel = new PairedValuesExtPanel(new String[] { "Elevation (%S)", "Controlled (%S)",
            "Uncontrolled (%S)", "Total (%S)" }, new String[] { "Elevation (%S)", "Flow (%S)", "Flow (%S)", "Flow (%S)" }, new int[] { Parameter.PARAMID_ELEV,
            Parameter.PARAMID_FLOW, Parameter.PARAMID_FLOW, Parameter.PARAMID_FLOW }, true);
    /**
     * Filled from MapLabelItem.POSITION_STRINGS; the selected index, not the text, is what
     * fillPanel reads from and savePanel writes to the reservoir's label position.
     */
    protected RmaJComboBox _labelCombo;
    VerticalDatumPanel _verticalDatumPanel;

    @Override
    public void createControls() {
        // The guard lets both setVisible and fillPanel call this without adding a second set of
        // components.
        if (areControlsCreated()) {
            return;
        }

        setLayout(new GridBagLayout());

        _compositeReleasePanel.setBorder(BorderFactory.createTitledBorder("Composite Release Capacity"));

        int yval = 1;
        JPanel panel = null;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // This inner panel puts the datum panel on row 0 across two columns and the label caption
        // and combo on row 1. It goes inside the composite release panel at cell (1,1), not onto
        // the card itself.
        panel = new JPanel(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        _compositeReleasePanel.add(panel, gridBagConstraints);

        _verticalDatumPanel = new VerticalDatumPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        _verticalDatumPanel.setBorder(BorderFactory.createTitledBorder("Native Vertical Datum"));
        // GridBagLayout falls back to minimum sizes when space runs short, so pinning the minimum
        // to the preferred size keeps the datum panel from shrinking.
        _verticalDatumPanel.setMinimumSize(_verticalDatumPanel.getPreferredSize());
        panel.add(_verticalDatumPanel, gridBagConstraints);
        // Boolean.getBoolean reads a system property, not a value. The panel is shown only when
        // PriroVan.UsesVerticalDatum is set to "true". If the property is absent or has any other
        // value, the panel is hidden.
        _verticalDatumPanel.setVisible(Boolean.getBoolean("PriroVan.UsesVerticalDatum"));

        JLabel midpointCurvesLabel = new JLabel("Label Position:");
        midpointCurvesLabel.setDisplayedMnemonic('L');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 8, 5);
        panel.add(midpointCurvesLabel, gridBagConstraints);
        _labelCombo = new RmaJComboBox(MapLabelItem.POSITION_STRINGS);
        _labelCombo.setModifiable(true);
        midpointCurvesLabel.setLabelFor(_labelCombo);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
        panel.add(_labelCombo, gridBagConstraints);

        // The composite release panel is the card's only direct child, placed at row 1.
        add(_compositeReleasePanel, new RmaGridBagConstraints(0, yval++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0, 0));

        _controlsCreated = true;
        setModified(false);
    }

    @Override
    public boolean areControlsCreated() {
        return _controlsCreated;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Only a build triggered here asks the enclosing window to update this panel's unit
        // system. If fillPanel built the controls first, this branch is skipped.
        if (visible && !areControlsCreated()) {
            createControls();
            Window mainFrame = SwingUtilities.windowForComponent(this);
            if (mainFrame instanceof RmaJDialog) {
                ((RmaJDialog) mainFrame).updateUnitSystem(this);
            }
            else
                ((RmaJFrame) mainFrame).updateUnitSystem(this);
        }
    }

    /**
     * Item events are ignored; the label combo's choice is read only when savePanel runs.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
    }

    // ////////////////////////////////////////////////
    // / Computation functions to build the tables and graphs
    // ////////////////////////////////////////////////

    @Override
    public void fillPanel(ReservoirElement reservoir, RSimTreeNode currentTreeNode) {
        // The superclass call runs even for a null node; controls are built next so the fields
        // below exist before they are filled.
        super.fillPanel(reservoir, currentTreeNode);

        if (_controlsCreated == false) {
            createControls();
        }
        if (currentTreeNode == null) {
            return;
        }

        // The instanceof test also rejects a null element. Datum settings and label position come
        // from the reservoir argument, while the release curve comes from the tree node's element.
        Element element = currentTreeNode.getElement();
        if (element != null && element instanceof ReservoirElement) {
            VerticalDatumSettings verticalDatumSettings = reservoir.getVerticalDatumSettings();
            _verticalDatumPanel.fillPanel(verticalDatumSettings);
            // update the labels of the series
            // The default has to be overiden so that the labels show up on the
            // actual plot
            String[] legendNames = { "Controlled Release Capacity", "Uncontrolled Release Capacity", "Total Release Capacity" };
            // One legend name for each flow column after elevation, in the table's controlled,
            // uncontrolled, total order.
            _compositeReleasePanel.setPopupPlotLegendNames(legendNames);
            _compositeReleasePanel.setPopupPlotTitle("Release Capacity: " + reservoir.getName());
            PairedValuesExt pv = null;
            ReservoirElement res = (ReservoirElement) element;
            pv = res.getCompositeRelease();

            _compositeReleasePanel.fillForm(pv);

            // combo box for plot label option
            _labelCombo.setSelectedIndex(reservoir.getLabelPosition());
            // The table is disabled and shown to one decimal place, so the curve is display-only
            // here. Clearing the modified flag keeps loading from counting as an edit.
            _compositeReleasePanel.setEnabled(false);
            RmaJTable table = _compositeReleasePanel.getTable();
            table.setPrecision(1);
            RmaTableModel model = (RmaTableModel) table.getModel();
            setModified(false);
        }
    }

    public void clearPanel() {
    }

    /**
     * Saves the label position and the vertical datum settings to the current reservoir
     */
    @Override
    public boolean savePanel() {
        if (areControlsCreated() == false) // the gui is not created so there is
            // nothing to save
            return true;

        // The stored label position is the combo index.
        _currentReservoir.setLabelPosition(_labelCombo.getSelectedIndex());

        // vertical datum panel saves the Vertical Datum Settings itself
        VerticalDatumSettings vds = _verticalDatumPanel.savePanel();
        int unitSystem = _currentReservoir.getUnitSystem();
        // The datum settings take the elevation units string for the reservoir's unit system
        // before being stored, so their units follow the reservoir.
        vds.setUnits(Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem));
        _currentReservoir.setVerticalDatumSettings(vds);
        // The composite release curve is never written back.
        return true;
    } // end of the savePanel method
}
