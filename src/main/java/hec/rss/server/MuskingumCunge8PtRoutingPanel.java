/*
 * Edits a Muskingum-Cunge routing function whose channel is an eight-point cross section: channel
 * length, slope, three Manning's n values, a reference flow, a timestep subinterval count and an
 * eight-row station/elevation table that is drawn in a plot panel held by the parent RoutingPanel.
 * fillPanel copies a function's values into the widgets, savePanel writes the widget values back
 * into the passed function's EightPointChannel, and clearPanel blanks them. The table and the plot
 * share the series object _8ptArray, which is re-bound to the table after each fill, each save and
 * each committed cell edit. The parent panel must be set before any widget is built, because
 * building writes into its shared undefined value and its plot panel field.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.ParamDoubleTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Channel;
import hec.rss.model.ChannelType;
import hec.rss.model.EightPointChannel;
import hec.rss.model.Function;
import hec.rss.model.MuskingumCunge8ptRouting;
import hec.rss.model.MuskingumCungeRouting;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.NumberFormat;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Swing panel that acts as the routing editor for one function type; it listens to its own table's
 * cell editor so the plot follows edits, and it takes unit-system changes so it can relabel the
 * slope field.
 */
class MuskingumCunge8PtRoutingPanel extends javax.swing.JPanel implements RoutingPanel$IRoutingPanel<MuskingumCungeRouting>, CellEditorListener, UnitsComponent {

    /**
     * Plot series read from table columns 1 (station, x) and 2 (elevation, y);
     * plotcrossSectionTable re-binds it to the table's current cells.
     */
    private SimpleJTableData _8ptArray = new SimpleJTableData();
    private RmaJDecimalField _channelLengthText;
    private JPanel _mcStabilityFactors8pt;
    private RmaJDecimalField _refQ8ptDf;
    private RmaJDecimalField _leftOverBank;
    private RmaJDecimalField _mainChannel;
    private RmaJDecimalField _rightOverbank;
    private RmaJDecimalField _m8pchannelSlope;
    private RmaJComboBox _subIntervals8pt;
    private RmaJTable _crossSectionTable;
    private JLabel _jLabel4;
    private JPanel _mannings;
    /**
     * Starts as a blank MuskingumCungeRouting from the constructor and is replaced by fillPanel;
     * savePanel writes into its argument rather than into this field.
     */
    MuskingumCungeRouting _function;
    /**
     * Parent panel that supplies the shared undefined length value, the subinterval options, the
     * disabled column colour and the plot panel this class creates.
     */
    final RoutingPanel routingPanel;

    /**
     * Creates new form MuskingumCunge8PtRoutingPanel
     */
    public MuskingumCunge8PtRoutingPanel(RoutingPanel parentPanel) {
        super();
        // Assigned before initComponents, which dereferences the parent to set its undefined value
        // and to store the new plot panel on it.
        routingPanel = parentPanel;
        initComponents();
        _function = new MuskingumCungeRouting();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        setLayout(new java.awt.GridBagLayout());

        RmaJLabel jLabel2 = new RmaJLabel("Channel Length (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 0);
        add(jLabel2, gridBagConstraints);

        _channelLengthText = new RmaJDecimalField();
        _channelLengthText.setMargin(RmaInsets.INSETS0000);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS0505;
        add(_channelLengthText, gridBagConstraints);
        jLabel2.setLabelFor(_channelLengthText);
        // Mutates the parent's shared undefined value so it carries the length parameter id;
        // clearPanel later reuses the same object to reset this field.
        routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _channelLengthText.setValue(routingPanel._undefParamDouble);

        // Stability panel sits at grid row 5, under the Manning's panel at row 4, and spans three
        // columns.
        _mcStabilityFactors8pt = new JPanel(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(8, 0, 3, 0);
        add(_mcStabilityFactors8pt, gridBagConstraints);

        JLabel jLabel15 = new RmaJLabel("Default Reference Flow (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 10);
        _mcStabilityFactors8pt.add(jLabel15, gridBagConstraints);

        _refQ8ptDf = new RmaJDecimalField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 0);
        gridBagConstraints.ipadx = 70;
        _mcStabilityFactors8pt.add(_refQ8ptDf, gridBagConstraints);
        jLabel15.setLabelFor(_refQ8ptDf);

        RmaJLabel jLabel21 = new RmaJLabel("Routing Timestep Subintervals");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 10);
        _mcStabilityFactors8pt.add(jLabel21, gridBagConstraints);

        // Items come from RoutingPanel.hourOptions; savePanel parses the selected item as an
        // integer and fillPanel selects by the string form of the count.
        _subIntervals8pt = new RmaJComboBox(RoutingPanel.hourOptions);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 0);
        _mcStabilityFactors8pt.add(_subIntervals8pt, gridBagConstraints);

        // Manning's panel: left overbank, main channel and right overbank sit in columns 0, 1 and
        // 2, matching indices 0, 1 and 2 of the n-value array read and written by fillPanel and
        // savePanel.
        _mannings = new JPanel(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5000;
        add(_mannings, gridBagConstraints);

        RmaJLabel jLabel8 = new RmaJLabel("Left Overbank");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 2);
        _mannings.add(jLabel8, gridBagConstraints);

        RmaJLabel jLabel9 = new RmaJLabel("Right Overbank");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 2);
        _mannings.add(jLabel9, gridBagConstraints);

        RmaJLabel jLabel11 = new RmaJLabel("Main Channel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 2);
        _mannings.add(jLabel11, gridBagConstraints);

        _leftOverBank = new RmaJDecimalField();
        // A maximum of 1.0 is set on each of the three n-value fields.
        _leftOverBank.setMaxValue(1.0);
        _leftOverBank.setMargin(RmaInsets.INSETS0000);
        _leftOverBank.setAutoscrolls(false);
        _leftOverBank.setSelectionColor(new java.awt.Color(0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(2, 10, 0, 0);
        _mannings.add(_leftOverBank, gridBagConstraints);

        _mainChannel = new RmaJDecimalField();
        _mainChannel.setMaxValue(1.0);
        _mainChannel.setMargin(RmaInsets.INSETS0000);
        _mainChannel.setAutoscrolls(false);
        _mainChannel.setSelectionColor(new java.awt.Color(0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(2, 10, 0, 0);
        _mannings.add(_mainChannel, gridBagConstraints);

        _rightOverbank = new RmaJDecimalField();
        _rightOverbank.setMaxValue(1.0);
        _rightOverbank.setMargin(RmaInsets.INSETS0000);
        _rightOverbank.setAutoscrolls(false);
        _rightOverbank.setSelectionColor(new java.awt.Color(0));
        _rightOverbank.setAlignmentX(0.0F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(2, 10, 0, 10);
        _mannings.add(_rightOverbank, gridBagConstraints);

        // Container placed in column 2 across grid rows 0 to 3, holding the cross-section image
        // above the plot.
        JPanel jPanel1 = new JPanel(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS0000;
        add(jPanel1, gridBagConstraints);

        String m1image = "Images/rss/xsec.gif";
        ImageIcon m1icon = RmaImage.getImageIcon(m1image);
        RmaJLabel jLabel22 = new RmaJLabel(m1icon);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 5, 10);
        jPanel1.add(jLabel22, gridBagConstraints);

        // The plot panel is stored on the parent so that the parent's configurePlotPanel_8pt call
        // below and its own code reach the same instance.
        routingPanel._g2dpanel8pt = new RoutingPanel$MyG2dPanel(routingPanel);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(2, 2, 0, 2);
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.ipady = 100;
        jPanel1.add(routingPanel._g2dpanel8pt, gridBagConstraints);

        RmaJLabel jLabel17 = new RmaJLabel("Cross Section Table");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(3, 10, 0, 0);
        add(jLabel17, gridBagConstraints);

        String[] columnNames =
        {
            "", "Station\n(%S)", "Elevation\n(%S)"
        };
        // Exactly eight rows, numbered 1 to 8 with blank station and elevation, matching the eight
        // coordinates an EightPointChannel holds.
        String[][] data =
        {
            {
                "1", "", ""
            },
            {
                "2", "", ""
            },
            {
                "3", "", ""
            },
            {
                "4", "", ""
            },
            {
                "5", "", ""
            },
            {
                "6", "", ""
            },
            {
                "7", "", ""
            },
            {
                "8", "", ""
            }
        };

        _crossSectionTable = new RmaJTable(this);
        // Column 0 has no parameter id (-1) and is not editable; columns 1 and 2 are editable
        // length and elevation values.
        ParamDoubleTableModel dm = new ParamDoubleTableModel(columnNames,
                new int[]
                {
                    -1, Parameter.PARAMID_LENGTH, Parameter.PARAMID_ELEV
                },
                new boolean[]
                {
                    false, true, true
                });
        dm.setData(data);
        dm.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        _crossSectionTable.setModel(dm);
        _crossSectionTable.setUnitsHeaderRenderer();
        _crossSectionTable.setBackground(Color.white);
        _crossSectionTable.setHorizontalAlignment(JLabel.RIGHT);
        // Double editors are set on the station and elevation columns only; column 0 stays a
        // read-only row number.
        _crossSectionTable.setDoubleCellEditor(1);
        _crossSectionTable.setDoubleCellEditor(2);
        _crossSectionTable.setPrecision(1);
        // Registers this panel so editingStopped re-binds the plot after each committed cell.
        _crossSectionTable.addCellEditorListener(this);
        _crossSectionTable.setColumnBackground(0, RoutingPanel.disabledBackgroundColor);
        _crossSectionTable.setHorizontalAlignment(0, JLabel.CENTER);
        // Adding and removing rows is disabled so the table keeps its eight rows.
        _crossSectionTable.setAddRemoveEnabled(false);
        _crossSectionTable.setRowHeight(20);
        _crossSectionTable.setColumnWidths(new int[]
                {
                    25, 100, 100
                });
        _crossSectionTable.setAutoRowHeaders(true, 1);

        // Configures the plot, then binds the series to table columns 1 and 2 before handing it to
        // the plot as its only object.
        routingPanel.configurePlotPanel_8pt(routingPanel._g2dpanel8pt);
        _8ptArray.setXAxisType(0);
        _8ptArray.setXAxisType(0);
        _8ptArray.addToPairedDataContainerReveresed(false);
        _8ptArray.xunits = "Station (%S)";
        _8ptArray.yunits = "Elev (%S)";
        _8ptArray.setData(_crossSectionTable, 1, 2);
        java.util.Vector recs = new java.util.Vector();
        recs.addElement(_8ptArray);
        routingPanel._g2dpanel8pt.setPlotObjects(recs);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(3, 3, 3, 3);
        add(_crossSectionTable.getScrollPane(), gridBagConstraints);

        // Kept as a field because setDisplayUnitsSystem rewrites its text when the unit system
        // changes.
        _jLabel4 = new RmaJLabel("Channel Slope (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 10, 0, 0);
        add(_jLabel4, gridBagConstraints);

        _m8pchannelSlope = new RmaJDecimalField();
        _m8pchannelSlope.setMargin(RmaInsets.INSETS0000);
        _m8pchannelSlope.setAutoscrolls(false);
        _m8pchannelSlope.setSelectionColor(new java.awt.Color(0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS0555;
        add(_m8pchannelSlope, gridBagConstraints);

        _mannings.setBorder(BorderFactory.createTitledBorder("Mannings n Values"));
        _mcStabilityFactors8pt.setBorder(BorderFactory.createTitledBorder("Muskingum-Cunge Stability Control"));
    }

    /**
     * Returns an empty string for every units type.
     */
    public String getDisplayUnitsString(int unitsType) {
        return "";
    }

    /**
     * Does nothing; the scale factor is ignored.
     */
    public void setDisplayScaleFactor(int unitsType, double scaleFactor) {
    }

    /**
     * A unit system of 1 labels the slope in ft/ft and any other value in m/m; the label is
     * invalidated and repainted, then the units display service is told to update this component.
     */
    public void setDisplayUnitsSystem(int unitSystem) {
        if (unitSystem == 1) {
            _jLabel4.setText("Channel Slope (ft/ft)");
        } else {
            _jLabel4.setText("Channel Slope (m/m)");
        }
        _jLabel4.invalidate();
        _jLabel4.repaint();
        ServiceLookup.getUnitsDisplayService().updateUnitSystem(this);
    }

    @Override
    public boolean canHandleFunction(Function function) {
        // Compares exact classes, so an instance of any subclass of MuskingumCungeRouting is
        // rejected.
        return function.getClass().equals(MuskingumCungeRouting.class);
    }

    @Override
    public void savePanel(MuskingumCungeRouting function) {
        // Casts the channel to EightPointChannel; a function built with another channel type would
        // throw ClassCastException here.
        EightPointChannel tempChannel = (EightPointChannel) function.getChannel();
        tempChannel.setchannelLength(_channelLengthText.getParamValue());
        tempChannel.setSlope(_m8pchannelSlope.getValue());

        function.setMaximumExpectedFlow(_refQ8ptDf.getValue());

        // Only a String selection is parsed, and a count of zero or less leaves the function's
        // current subinterval count unchanged.
        Object selected = _subIntervals8pt.getSelectedItem();
        if (selected instanceof String) {
            int n = RMAIO.parseInt(selected);
            if (n > 0) {
                function.setNumberOfTimestepSubintervals(n);
            }
        }

        // Store Mannings n's
        double[] nValues = new double[3];
        // The three n values are parsed from the field text in left, main, right order, matching
        // the order fillPanel reads them back.
        nValues[0] = RMAIO.parseDouble(_leftOverBank.getText());
        nValues[1] = RMAIO.parseDouble(_mainChannel.getText());
        nValues[2] = RMAIO.parseDouble(_rightOverbank.getText());
        tempChannel.setManningsN(nValues);

        // Stops any active cell edit first so a value still in the editor is committed to the
        // table before getCells reads it.
        CellEditor ed;
        if ((ed = _crossSectionTable.getCellEditor()) != null) {
            ed.stopCellEditing();
        }

        // At most eight rows are read. Each array starts zero-filled, so a skipped row leaves 0.0
        // at its index; for example, if only row 3 is skipped, distance8pt[2] and elev8pt[2] stay
        // 0.0 while the other seven rows carry the parsed values.
        Vector rows = _crossSectionTable.getCells();
        double[] distance8pt = new double[8];
        double[] elev8pt = new double[8];
        int len = rows.size();
        if (len > 8) {
            len = 8;
        }
        for (int col, row = 0; row < len; row++) {
            // if no data, continue
            if (((Vector) rows.elementAt(row)).size() < 3 || rows.elementAt(row) == null) {
                continue;
            }
            col = 1;
            double dist = RMAIO.parseDouble(((Vector) rows.elementAt(row)).elementAt(col));
            col = 2;
            double elev = RMAIO.parseDouble(((Vector) rows.elementAt(row)).elementAt(col));
            // Only a row where both cells parse to NEGATIVE_INFINITY is skipped; if just one does,
            // that value is stored as is.
            if (dist == Double.NEGATIVE_INFINITY && elev == Double.NEGATIVE_INFINITY) {
                continue;
            }
            distance8pt[row] = dist;
            elev8pt[row] = elev;
        }
        tempChannel.setXCoordinates(distance8pt);
        tempChannel.setYCoordinates(elev8pt);

        // The plot is refreshed and the reference flow checked after everything has been written,
        // so the warning for a missing or non-positive flow does not stop the save.
        plotcrossSectionTable();
        double dval = _refQ8ptDf.getValue();
        if (!RMAConst.isValidValue(dval) || dval <= 0) {
            JOptionPane.showMessageDialog(this,
                    "Default Reference Flow value missing, or less than or equal to zero",
                    "Incomplete Form", JOptionPane.WARNING_MESSAGE);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters the table listener when the panel is finalized.
        super.finalize();
        // Remove this panel as a cell editor listener
        _crossSectionTable.removeCellEditorListener(this);
    }

    /**
     * Re-binds the series to the table's station and elevation columns so the plot shows its
     * current cells.
     */
    private void plotcrossSectionTable() {
        _8ptArray.setData(_crossSectionTable, 1, 2);
    }

    @Override
    public MuskingumCungeRouting getFunction() {
        return _function;
    }

    @Override
    public void fillPanel(MuskingumCungeRouting function) {
        // Keeps the function so getFunction returns it, then casts its channel to
        // EightPointChannel for the n values and coordinates.
        _function = function;

        ParamDouble pd = new ParamDouble();
        Channel tempChannel = function.getChannel();
        EightPointChannel c8pt = (EightPointChannel) tempChannel;

        tempChannel.getLength(pd);
        // Length is shown with 2 decimals, slope with 6 and n values with 3.
        pd.setPrecision(2);
        _channelLengthText.setValue(pd);

        _m8pchannelSlope.setPrecision(6);
        _m8pchannelSlope.setValue(tempChannel.getSlope());

        double[] nValues = c8pt.getManningsN();
        _leftOverBank.setPrecision(3);
        _mainChannel.setPrecision(3);
        _rightOverbank.setPrecision(3);
        // Reads indices 0 to 2, so the channel's n array must hold at least three values.
        _leftOverBank.setValue(nValues[0]);
        _mainChannel.setValue(nValues[1]);
        _rightOverbank.setValue(nValues[2]);

        function.getMaximumExpectedFlow(pd);
        _refQ8ptDf.setValue(pd);

        // The count is turned into a string so it can match the combo's string items.
        int factor = function.getNumberOfTimestepSubintervals();
        String temp = RMAIO.toString(factor);
        _subIntervals8pt.setSelectedItem(temp);

        ((ParamDoubleTableModel) _crossSectionTable.getModel()).setUnitSystem(function.getUnitSystem());
        // The two new inner arrays are replaced by the channel's own coordinate arrays; the loop
        // reads eight entries, so each must hold at least eight values.
        double data[][] = new double[2][8];
        data[0] = c8pt.getXCoordinates();
        data[1] = c8pt.getYCoordinates();
        Vector rows = new Vector();
        for (int row = 0; row < 8; row++) {
            // ParamDouble
            ParamDouble pd1 = new ParamDouble(data[0][row], Parameter.PARAMID_LENGTH, function.getUnitSystem(), 1);
            // ParamDouble
            ParamDouble pd2 = new ParamDouble(data[1][row], Parameter.PARAMID_ELEV, function.getUnitSystem(), 1);
            Vector rowData = new Vector();
            // Column 0 holds the 1-based row number, for example 1 for the first coordinate pair.
            rowData.addElement(new Integer(row + 1));
            rowData.addElement(pd1);
            rowData.addElement(pd2);
            rows.addElement(rowData);
        }
        ((ParamDoubleTableModel) _crossSectionTable.getModel()).setData(rows);
        // Fixes the row count at eight, then re-binds the plot to the newly loaded cells.
        _crossSectionTable.setNumRows(8);
        plotcrossSectionTable();
    }

    /**
     * Overload for a MuskingumCunge8ptRouting: it sets _function to a new MuskingumCungeRouting
     * with the parent element and an eight-point channel, while the widgets are filled from the
     * argument; the reference flow and subinterval widgets are not touched.
     */
    public void fillPanel(MuskingumCunge8ptRouting MuskingumCunge8ptRouting) {

        //create a new Muskingum-Cunge 8pt function
        _function = new MuskingumCungeRouting(routingPanel._parentElement, ChannelType.EIGHT_POINT);

        ParamDouble pd = new ParamDouble();
        MuskingumCunge8ptRouting.getchannelLength(pd);
        pd.setPrecision(2);  // displays 2 decimal places
        _channelLengthText.setValue(pd);

        // Only the first element of the slope array is shown, formatted with six decimals as text.
        double[] temp = MuskingumCunge8ptRouting.getchannelSlope();
        _m8pchannelSlope.setText(new NumberFormat("%.6f").form(temp[0]));

        // The n values are written as three-decimal text in left, main, right order.
        double[] nArray = MuskingumCunge8ptRouting.getxsManningsN();
        _leftOverBank.setText(new NumberFormat("%.3f").form(nArray[0]));
        _mainChannel.setText(new NumberFormat("%.3f").form(nArray[1]));
        _rightOverbank.setText(new NumberFormat("%.3f").form(nArray[2]));

        ((ParamDoubleTableModel) _crossSectionTable.getModel()).setUnitSystem(MuskingumCunge8ptRouting.getUnitSystem());

        double data[][] = new double[2][8];

        // Station and elevation arrays come from the argument and must each hold at least eight
        // values for the loop below.
        data[0] = MuskingumCunge8ptRouting.getxsDistance();
        data[1] = MuskingumCunge8ptRouting.getxsElevation();

        Vector rows = new Vector();

        // Builds the same eight rows as the other fillPanel, using the argument's unit system for
        // both the model and each value.
        for (int row = 0; row < 8; row++) {
            // ParamDouble
            ParamDouble pd1 = new ParamDouble(
                    data[0][row], Parameter.PARAMID_LENGTH, MuskingumCunge8ptRouting.getUnitSystem(), 1);

            // ParamDouble
            ParamDouble pd2 = new ParamDouble(
                    data[1][row], Parameter.PARAMID_ELEV, MuskingumCunge8ptRouting.getUnitSystem(), 1);

            Vector rowData = new Vector();
            rowData.addElement(new Integer(row + 1));
            rowData.addElement(pd1);
            rowData.addElement(pd2);
            rows.addElement(rowData);
        }
        ((ParamDoubleTableModel) _crossSectionTable.getModel()).setData(rows);
        // Fixes the row count at eight and re-binds the plot to the loaded rows.
        _crossSectionTable.setNumRows(8);
        plotcrossSectionTable();
    }

    @Override
    public void clearPanel() {
        // Resets length to the parent's shared undefined value and blanks the other fields; the
        // combo returns to its first option.
        _channelLengthText.setValue(routingPanel._undefParamDouble);
        _m8pchannelSlope.setText("");
        _leftOverBank.setText("");
        _mainChannel.setText("");
        _rightOverbank.setText("");
        _refQ8ptDf.setText("");
        _subIntervals8pt.setSelectedIndex(0);
        // Restores the eight numbered blank rows; the plot series is not re-bound here, so the
        // plot changes only on the next edit, fill or save.
        String[][] data =
        {
            {
                "1", "", ""
            },
            {
                "2", "", ""
            },
            {
                "3", "", ""
            },
            {
                "4", "", ""
            },
            {
                "5", "", ""
            },
            {
                "6", "", ""
            },
            {
                "7", "", ""
            },
            {
                "8", "", ""
            }
        };

        ((ParamDoubleTableModel) _crossSectionTable.getModel()).setData(data);
    }

    // sets the title for printing
    private void setPrintTitle(PageText title) {
        // Passes the title through to the table's printing.
        _crossSectionTable.setPrintTitle(title);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        plotcrossSectionTable();
    }

    /**
     * A cancelled edit leaves the table unchanged, so nothing is replotted.
     */
    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
