/*
 * Edits the seepage settings of a Storage function chosen in the physical tree. The user picks
 * either one constant seepage value or a table of seepage against reservoir elevation, which is
 * also drawn as a curve. The constructor builds the controls, fillPanel copies the selected
 * storage into them, and savePanel writes the chosen mode and its data back into that same storage
 * object. The radio-button listeners enable the controls for the selected mode, and finishing a
 * table cell edit redraws the plot through the shared _seepData container. savePanel returns false
 * until fillPanel has set _storage.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Storage;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;

public class JSeepageCardPanel extends PhysicalTreeCardPanel {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    /**
     * Reference to the currently select storage object.
     */
    Storage _storage = null;

    /**
     * PairedData container for the reSeptage plot panel.
     */
    SimpleJTableData _seepData = getSeepData();

    /**
     * Radio button to select constant seepage.
     */
    RmaJRadioButton constSeepRadio;

    /**
     * Radio button to select reSeepage function.
     */
    RmaJRadioButton reFuncSeepRadio;

    /**
     * Text field for entry of constant seepage.
     */
    RmaJDecimalField constSeepText;

    /**
     * Table for editing the reSeepage vs. Elev parameters.
     */
    RmaJTable reSeepTable;

    /**
     * Plot panel for the seepage plot.
     */
    PhysicalG2dPanel reSeepPlot;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Constructs a new JSeepageCardPanel.
     */
    public JSeepageCardPanel() {
        super();
        // Field initializers, including _seepData, run after super() and before this call, so the
        // plot container already exists when the build hands it to the plot.
        buildSeepagePanel(this);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Build the seepage panel,
     * @param frame the panel to build on.
     */
    void buildSeepagePanel(JPanel frame) {
        // Grid on this panel: row 0 holds a nested panel with the constant radio and its field,
        // row 1 the function radio, row 2 the table (column 0) beside the plot (column 1), and row
        // 3 a spacer label.
        frame.setLayout(new GridBagLayout());

        JPanel seepPanel = new JPanel();
        seepPanel.setLayout(new GridBagLayout());

        GridBagConstraints seepPanelCons = new GridBagConstraints();

        seepPanelCons.gridx = 0;
        seepPanelCons.gridy = 0;
        seepPanelCons.gridwidth = 1;
        seepPanelCons.weightx = 0.0;
        seepPanelCons.anchor = GridBagConstraints.NORTHWEST;
        seepPanelCons.fill = GridBagConstraints.HORIZONTAL;
        seepPanelCons.insets = new Insets(0, 0, 0, 0);
        frame.add(seepPanel, seepPanelCons);

        constSeepRadio = new RmaJRadioButton("Constant Seepage (%S)");
        constSeepRadio.setMnemonic('C');

        GridBagConstraints gc_csr = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 0), 0, 0);
        seepPanel.add(constSeepRadio, gc_csr);

        constSeepText = new RmaJDecimalField();

        // The text field spans eleven columns with weightx 1.0, so it takes the spare width of the
        // nested panel, less a 75-pixel right inset.
        GridBagConstraints gc_cst = new GridBagConstraints(1, 0, 11, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 1, 0, 75), 0, 0);
        constSeepRadio.setLabelFor(constSeepText);
        seepPanel.add(constSeepText, gc_cst);

        reFuncSeepRadio = new RmaJRadioButton("Seepage as a function of Reservoir Elevation");
        reFuncSeepRadio.setMnemonic('S');

        GridBagConstraints seepFuncPanelCons = new GridBagConstraints();

        seepFuncPanelCons.gridx = 0;
        seepFuncPanelCons.gridy = 1;
        seepFuncPanelCons.gridwidth = 2;
        seepFuncPanelCons.weightx = 1.0;
        seepFuncPanelCons.anchor = GridBagConstraints.NORTHWEST;
        seepFuncPanelCons.fill = GridBagConstraints.NONE;
        seepFuncPanelCons.insets = new Insets(0, 5, 0, 0);
        frame.add(reFuncSeepRadio, seepFuncPanelCons);

        // create the reSeepage table
        String[] colNames = { "Elevation (%S)", "Seepage(%S)" };
        reSeepTable = new RmaJTable(frame);
        // Both columns are editable, and ten rows are shown at first; each column gets a double
        // cell editor.
        reSeepTable.setModel(new PairedValuesTableModel(colNames, new boolean[] { true, true }));
        ((PairedValuesTableModel) reSeepTable.getModel()).setShouldAddBlankRows(true);
        reSeepTable.setNumRows(10);
        reSeepTable.clearColors();
        reSeepTable.setDoubleCellEditor(0);
        reSeepTable.setDoubleCellEditor(1);
        reSeepTable.setUnitsHeaderRenderer();
        frame.add(reSeepTable.getScrollPane(),
            new RmaGridBagConstraints(0, 2, 1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 30, 0, 0), 0, 0));

        // This blank label and the table both have weighty 1.0, so extra height is shared between
        // them rather than going to the table alone.
        frame.add(new JLabel("  "),
            new RmaGridBagConstraints(0, 3, 1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                INSETS5500, 0, 0));

        // create the plot panel
        reSeepPlot = new PhysicalG2dPanel(this, "Seepage Curve: ");
        // Weightx 0 and fill NONE keep the plot at its preferred size, and the 100 by 100 internal
        // padding enlarges that size in each direction.
        frame.add(reSeepPlot,
            new RmaGridBagConstraints(1, 2, 1, 1, 0., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                INSETS5555, 100, 100));

        // configure the plot panel
        configureSeepPlot(reSeepPlot);

        // set the reSeepage plot data from the reSeepage table
        Vector seepageData = new Vector();
        // The plot starts with the empty container made by getSeepData; seepReplot later refills
        // this same object.
        seepageData.addElement(_seepData);
        reSeepPlot.setPlotObjects(seepageData);

        // The group makes the two radio buttons mutually exclusive, so selecting one deselects the
        // other and only one listener below reacts.
        ButtonGroup bGrp = new ButtonGroup();
        bGrp.add(constSeepRadio);
        bGrp.add(reFuncSeepRadio);

        // Each listener acts only when its own button becomes selected; constant mode disables the
        // table and plot and greys the table background.
        constSeepRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (constSeepRadio.isSelected()) {
                        constSeepText.setEnabled(true);
                        reSeepTable.setEnabled(false);
                        reSeepTable.setBackground(Color.lightGray);
                        reSeepPlot.setEnabled(false);
                    }
                }
            });

        reFuncSeepRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (reFuncSeepRadio.isSelected()) {
                        constSeepText.setEnabled(false);
                        reSeepTable.setEnabled(true);
                        reSeepTable.setBackground(Color.white);
                        reSeepPlot.setEnabled(true);
                    }
                }
            });

        // Only a completed edit redraws the curve; a cancelled edit leaves the plot unchanged.
        reSeepTable.addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                    seepReplot();
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });

        // doClick fires the listener above, giving the starting state of text field enabled and
        // table and plot disabled; the click runs while the button's modifiable flag is off.
        constSeepRadio.setModifiable(false);
        constSeepRadio.doClick();
        constSeepRadio.setModifiable(true);

        _controlsCreated = true;
        // Clears the modified flag after construction, so building the controls does not count as
        // a user change.
        setModified(false);
    }

    /**
     * Fill the panel with the data from the current reservoir.
     * @param rsElement root element being processed.
     * @param node not null tells page what to edit
     */
    public void fillPanel(ReservoirElement rsElement, RSimTreeNode node) {
        // Each guard returns early unless the node's element has a Storage function. _storage is
        // assigned before the reservoir check, so a null reservoir still changes which storage
        // savePanel would use.
        super.fillPanel(rsElement, node);
        if (!_controlsCreated) createControls();
        if (node == null) return;
        Element selElem = node.getElement();
        if (selElem == null) return;
        if (!(selElem.getFunction() instanceof Storage)) return;

        _storage = ((Storage) selElem.getFunction());
        if (_currentReservoir == null) return;
        // Finishes any pending cell edit before the table is refilled from the newly selected
        // storage.
        reSeepTable.commitEdit(true);

        ParamDouble param = new ParamDouble();
        _storage.getConstSeepage(param);

        // In constant mode the stored constant is shown and the table cleared. Otherwise the
        // reused param is set to negative infinity, and that value, not the stored constant, goes
        // to the text field.
        if (_storage.getSeepageType() == Storage.SEEPAGE_CONST) {
            constSeepRadio.setModifiable(false);
            constSeepRadio.doClick();
            constSeepRadio.setModifiable(true);
            constSeepText.setValue(param);
            reSeepTable.clearCells();
        } else {
            reFuncSeepRadio.setModifiable(false);
            reFuncSeepRadio.doClick();
            reFuncSeepRadio.setModifiable(true);
            param.setValue(Double.NEGATIVE_INFINITY);
            constSeepText.setValue(param);
        }

        ((PairedValuesTableModel) reSeepTable.getModel()).setPairedValues(_storage.getSeepageValues());
        seepReplot();
        System.out.println("Filled Seepage Panel");
    }

    /**
     * Update the current storage with the control data.
     *
     * @return true when successful
     *
     */
    public boolean savePanel() {
        // Returns true when the controls were never built, since there is nothing to save. It
        // returns false without a selected storage or reservoir.
        if (!areControlsCreated()) return true;
        if (_storage == null) return false;
        if (_currentReservoir == null) return false;

        // Function mode commits the open edit, then copies the table into a new PairedValues.
        // Constant mode stores only the text value, leaving the storage's seepage table as it was.
        if (reFuncSeepRadio.isSelected()) {
            _storage.setSeepageType(Storage.SEEPAGE_FUNC);
            reSeepTable.commitEdit(true);

            PairedValues pv = new PairedValues();
            ((PairedValuesTableModel) reSeepTable.getModel()).storeData(pv);
            _storage.setSeepageValues(pv);
        } else {
            _storage.setSeepageType(Storage.SEEPAGE_CONST);
            _storage.setConstSeepage(constSeepText.getParamValue());
        }
        return true;
    }

    /**
     * Configures the given plot panel.
     *
     * @param p panel to configure.
     */
    private void configureSeepPlot(G2dPanel p) {
        // get the currently set plot defaults
        PlotDefaults dfts = PlotDefaultsManager.getDefaults();

        // set the new plot defaults
        PlotDefaults newdfts = new HotPlotDefaults();
        // The global PlotDefaults are swapped for HotPlotDefaults only while this panel is
        // configured, and the previous defaults are restored at the end.
        PlotDefaultsManager.setDefaults(newdfts);

        G2dPanelProp pp = new G2dPanelProp();
        pp.hasTitle = false;
        pp.hasToolbar = false;
        pp.hasLegend = false;

        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;

        plotProp.x1AxisProp.name = "Seepage(%S)";
        plotProp.y1AxisProp.name = "Elev(%S)";
        // Elevation runs on the reversed y axis and seepage on the x axis, matching the column
        // order passed in seepReplot.
        plotProp.y1AxisProp.isReversed = true;

        pp.addPlotProp(plotProp);
        p.configurePanel(pp);

        // reset the set plot defaults
        PlotDefaultsManager.setDefaults(dfts);
    }

    /**
     * Update the reSeepage plot when changed.
     */
    final void seepReplot() {
        Vector v = new Vector();
        // Table column 1 (seepage) feeds x and column 0 (elevation) feeds y, reread from the table
        // on each call.
        _seepData.setData(reSeepTable, 1, 0);
        _seepData.name = "Seepage";
        _seepData.lineStyleName = "FLOW";
        v.addElement(_seepData);
        // A new Vector holding the same _seepData object replaces the plot's objects, then the
        // plot is repainted and its layout revalidated.
        reSeepPlot.setPlotObjects(v);
        reSeepPlot.paintGfx();
        reSeepPlot.revalidate();
    }

    /**
     * Get the data container for the reSeepage plot panel.
     * @return SimpleJTableData
     */
    private SimpleJTableData getSeepData() {
        SimpleJTableData s = new SimpleJTableData();
        s.xunits = "Seepage(%S)";
        s.yunits = "Elev(%S)";
        // The container starts with no table bound (columns -1) until seepReplot binds
        // reSeepTable.
        s.setData(null, -1, -1);
        return s;
    }
}
