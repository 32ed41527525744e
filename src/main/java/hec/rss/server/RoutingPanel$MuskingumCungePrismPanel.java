/*
 * Swing form for editing a Muskingum-Cunge routing reach: channel length, slope, Manning's n, a
 * prismatic (bottom width, side slope) or circular (diameter) shape, a default reference flow and
 * the number of timestep subintervals. initComponents builds the widgets once; fillPanel copies a
 * routing's values into the fields, and savePanel writes the fields back into a
 * MuskingumCungeRouting, using the selected radio button to pick the channel type. The two radio
 * buttons only switch which shape fields are enabled. The owning RoutingPanel's _undefParamDouble
 * is shared state: fillPanel replaces it, and initComponents and clearPanel re-tag it as a length
 * before using it to fill fields that have no value.
 */
package hec.rss.server;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.Channel;
import hec.rss.model.ChannelType;
import hec.rss.model.CircularChannel;
import hec.rss.model.Function;
import hec.rss.model.MuskingumCungePrismRouting;
import hec.rss.model.MuskingumCungeRouting;
import hec.rss.model.TrapezoidalChannel;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.util.NumberFormat;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Serves as the Muskingum-Cunge editor for its owning RoutingPanel, taking and producing
 * MuskingumCungeRouting objects, and also accepts unit-system changes as a units component.
 */
class RoutingPanel$MuskingumCungePrismPanel extends javax.swing.JPanel implements RoutingPanel$IRoutingPanel<MuskingumCungeRouting>, rma.services.units.UnitsComponent {
    private RmaJDecimalField _channelLength;
    private RmaJDecimalField _channelSlope;
    private RmaJDecimalField _refQDf;
    private javax.swing.JPanel _mcStabilityFactors;
    private RmaJLabel _channelSlopeLabel;
    private RmaJComboBox _subIntervals;

    private javax.swing.JPanel _channelShape;
    private RmaJDecimalField _bottomWidth;
    private RmaJDecimalField _sideSlope;
    private javax.swing.JRadioButton _prismaticRadioButton;
    private javax.swing.JRadioButton _circularRadioButton;		   // circular radio button
    private RmaJDecimalField _channelDiameter;           // channel diameter
    private RmaJDecimalField _manning;

    private javax.swing.JLabel _jLabel13;	      // bottom width label
    private javax.swing.JLabel _jLabel14;             // side slope label
    private javax.swing.JLabel _jLabel19;    // channel diameter label

    private javax.swing.ButtonGroup _bGroup1;	      // button group for channel shape

    /**
     * Starts as an empty routing made in the constructor and is replaced by each
     * fillPanel(MuskingumCungeRouting) call; getFunction returns it, and the prism overload of
     * fillPanel leaves it alone.
     */
    MuskingumCungeRouting _function;

    // owning routing panel, holds the shared undefined value
    final RoutingPanel _routingPanel;

    /**
     * The owning panel must be stored before initComponents runs, because building the fields
     * reads _routingPanel._undefParamDouble; reversing the two lines would throw a
     * NullPointerException.
     */
    RoutingPanel$MuskingumCungePrismPanel(RoutingPanel panel) {
        _routingPanel = panel;
        initComponents();
        _function = new MuskingumCungeRouting();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Main grid layout: rows 0 to 2 pair a label in columns 0-1 with a field in columns 2-3, the
     * shape panel starts at row 4 and spans three rows, and the stability panel sits at row 7; an
     * empty panel in column 4 with weightx 6 takes most of the spare width.
     */
    private void initComponents() {

        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;

        RmaJLabel jLabel1 = new RmaJLabel("Channel Length (%S)");
        jLabel1.setLabelFor(_channelLength);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 20, 0, 0);
        add(jLabel1, gridBagConstraints);

        _channelLength = new RmaJDecimalField();
        _channelLength.setMinValue(0.0);
        _channelLength.setMargin(RmaInsets.INSETS0000);
        _channelLength.setAutoscrolls(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5000;
        add(_channelLength, gridBagConstraints);
        jLabel1.setLabelFor(_channelLength);

        // The shared undefined value is tagged as a length before any field receives it, so the
        // length field gets a value with a length parameter id; the same tagging is repeated
        // before the bottom width and diameter fields are filled.
        _routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _channelLength.setValue(_routingPanel._undefParamDouble);

        _channelSlope = new RmaJDecimalField();
        _channelSlope.setMinValue(0.0);
        _channelSlope.setMargin(RmaInsets.INSETS0000);
        _channelSlope.setAutoscrolls(false);
        _channelSlope.setSelectionColor(new Color(0x00000000));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        // ipadx adds 100 pixels to the field's minimum width so the slope and Manning fields are
        // wider than their preferred size.
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5000;
        add(_channelSlope, gridBagConstraints);

        _manning = new RmaJDecimalField();
        // Manning's n has only an upper bound of 1.0, while length and slope have a lower bound of
        // 0.0.
        _manning.setMaxValue(1.0);
        _manning.setMargin(RmaInsets.INSETS0000);
        _manning.setAutoscrolls(false);
        _manning.setSelectionColor(new Color(0x00000000));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 0, 5, 0);
        add(_manning, gridBagConstraints);

        _channelSlopeLabel = new RmaJLabel("Channel Slope (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 20, 0, 0);
        add(_channelSlopeLabel, gridBagConstraints);

        RmaJLabel jLabel16 = new RmaJLabel("Manning's n");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 20, 5, 0);
        add(jLabel16, gridBagConstraints);

        // Nested panel spanning all four columns; its own grid holds two label/field rows,
        // reference flow at row 0 and subintervals at row 1.
        _mcStabilityFactors = new javax.swing.JPanel(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(8, 5, 5, 5);
        add(_mcStabilityFactors, gridBagConstraints);

        RmaJLabel jLabel7 = new RmaJLabel("Default Reference Flow (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 10);
        _mcStabilityFactors.add(jLabel7, gridBagConstraints);

        _refQDf = new RmaJDecimalField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 0);
        gridBagConstraints.ipadx = 70;
        _mcStabilityFactors.add(_refQDf, gridBagConstraints);
        jLabel7.setLabelFor(_refQDf);

        RmaJLabel jLabel8 = new RmaJLabel("Routing Timestep Subintervals");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 10);
        _mcStabilityFactors.add(jLabel8, gridBagConstraints);

        // Items come from RoutingPanel.hourOptions; savePanel parses the selected item as an int
        // only when it is a String, and fillPanel selects by the String form of the count.
        _subIntervals = new RmaJComboBox(RoutingPanel.hourOptions);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(0, 25, 3, 0);
        _mcStabilityFactors.add(_subIntervals, gridBagConstraints);

        // Nested shape panel: the radio buttons sit in column 0, labels in column 2 and fields in
        // column 3, with rows 4-5 for the prismatic fields and row 6 for the circular diameter.
        _channelShape = new javax.swing.JPanel(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 15, 0);
        add(_channelShape, gridBagConstraints);

        _jLabel13 = new RmaJLabel("Bottom Width (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(3, 10, 0, 10);
        _channelShape.add(_jLabel13, gridBagConstraints);

        _jLabel14 = new RmaJLabel("Side Slope (h/v)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 10, 0, 10);
        _channelShape.add(_jLabel14, gridBagConstraints);

        _bottomWidth = new RmaJDecimalField();
        _bottomWidth.setMargin(RmaInsets.INSETS0000);
        _bottomWidth.setAutoscrolls(false);
        _bottomWidth.setSelectionColor(new Color(0x00000000));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(3, 10, 0, 0);
        _jLabel13.setLabelFor(_bottomWidth);
        _channelShape.add(_bottomWidth, gridBagConstraints);

        _routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _bottomWidth.setValue(_routingPanel._undefParamDouble);

        _sideSlope = new RmaJDecimalField();
        _sideSlope.setMargin(RmaInsets.INSETS0000);
        _sideSlope.setAutoscrolls(false);
        _sideSlope.setSelectionColor(new Color(0x00000000));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 10, 0, 0);
        _channelShape.add(_sideSlope, gridBagConstraints);

        _prismaticRadioButton = new RmaJRadioButton("Prismatic");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(3, 20, 0, 0);
        _channelShape.add(_prismaticRadioButton, gridBagConstraints);

        _jLabel19 = new RmaJLabel("Channel Diameter (%S)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 0, 10);
        _channelShape.add(_jLabel19, gridBagConstraints);

        _channelDiameter = new RmaJDecimalField();
        _channelDiameter.setMargin(RmaInsets.INSETS0000);
        _channelDiameter.setAutoscrolls(false);
        _channelDiameter.setSelectionColor(new Color(0x00000000));
        _channelDiameter.setAlignmentX(0.0F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 0, 0);
        _jLabel19.setLabelFor(_channelDiameter);
        _channelShape.add(_channelDiameter, gridBagConstraints);

        _routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _channelDiameter.setValue(_routingPanel._undefParamDouble);

        _circularRadioButton = new RmaJRadioButton("Circular");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(10, 20, 0, 0);
        _channelShape.add(_circularRadioButton, gridBagConstraints);

        JPanel jPanel3 = new JPanel();
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 9;
        gridBagConstraints.weightx = 6.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS0000;
        add(jPanel3, gridBagConstraints);

        _channelShape.setBorder(javax.swing.BorderFactory
                .createTitledBorder("Channel Shape"));
        _mcStabilityFactors.setBorder(javax.swing.BorderFactory
                .createTitledBorder("Muskingum-Cunge Stability Control"));

        // The listeners only enable or disable fields; nothing reaches the routing until savePanel
        // reads the selected button.
        _circularRadioButton
                .addActionListener((java.awt.event.ActionEvent evt) -> {
                    selectCircularChannel();
                });

        _prismaticRadioButton
                .addActionListener((java.awt.event.ActionEvent evt) -> {
                    selectPrismaticChannel();
                });

        // Button group for the 2 channel shape radio buttons
        _bGroup1 = new javax.swing.ButtonGroup();
        // The group makes the two shape buttons mutually exclusive, so savePanel's isSelected
        // check sees exactly one chosen shape once a button is selected.
        _bGroup1.add(_circularRadioButton);
        _bGroup1.add(_prismaticRadioButton);

        // Select default channel shape radio button
        _prismaticRadioButton.setSelected(true);
    }

    /**
     * Enables the bottom width and side slope fields and their labels and disables the diameter
     * field and label; selectCircularChannel is the mirror image. Neither method clears any
     * values.
     */
    void selectPrismaticChannel() {
        _bottomWidth.setEnabled(true);
        _sideSlope.setEnabled(true);
        _channelDiameter.setEnabled(false);
        _jLabel13.setEnabled(true);
        _jLabel14.setEnabled(true);
        _jLabel19.setEnabled(false);
    }

    void selectCircularChannel() {
        _bottomWidth.setEnabled(false);
        _sideSlope.setEnabled(false);
        _channelDiameter.setEnabled(true);
        _jLabel13.setEnabled(false);
        _jLabel14.setEnabled(false);
        _jLabel19.setEnabled(true);
    }

    /**
     * Writes the form into the given routing. The channel type is set first, and the casts that
     * follow assume getChannel then returns the matching CircularChannel or TrapezoidalChannel; a
     * different subclass would throw ClassCastException. Unit-bearing values (diameter, bottom
     * width, length, reference flow) go through getParamValue, while Manning's n, side slope and
     * slope go through getValue as plain doubles.
     */
    @Override
    public void savePanel(MuskingumCungeRouting routing) {
        Channel chan;					      // channel object
        if (_circularRadioButton.isSelected()) {
            routing.setChannelType(ChannelType.CIRCLE);
            chan = routing.getChannel();
            ((CircularChannel)chan).setDiameter(_channelDiameter.getParamValue());
            ((CircularChannel)chan).setManningsN(_manning.getValue());
        } else {
            routing.setChannelType(ChannelType.TRAPEZOID);
            chan = routing.getChannel();
            ((TrapezoidalChannel)chan).setBottomWidth(_bottomWidth.getParamValue());
            ((TrapezoidalChannel)chan).setSideSlope(_sideSlope.getValue());
            ((TrapezoidalChannel)chan).setManningsN(_manning.getValue());
        }

        // Length and slope are written after the shape branch because both channel types share
        // them.
        chan.setchannelLength(_channelLength.getParamValue());
        chan.setSlope(_channelSlope.getValue());

        // save number of timestep subintervals
        Object obj = _subIntervals.getSelectedItem();
        // A non-String selection, or a parsed value of 0 or less, leaves the routing's existing
        // subinterval count unchanged; for example, "4" stores 4.
        int val;
        if (obj instanceof String) {
            val = RMAIO.parseInt(obj);     // parse string argument
            if (val > 0) {
                routing.setNumberOfTimestepSubintervals(val);
            }
        }

        // save stability factor reference
        routing.setMaximumExpectedFlow(_refQDf.getParamValue());
        double qr = _refQDf.getValue();
        // Example: a reference flow of 0 or -5, or any value RMAConst.isValidValue rejects, raises
        // a warning dialog. The dialog only informs the user: savePanel still returns normally and
        // the routing keeps every value written above.
        if (!RMAConst.isValidValue(qr) || qr <= 0.0) {
            JOptionPane.showMessageDialog(this,
                    "Default Reference Flow value missing, or less than or equal to zero",
                    "Incomplete Form", JOptionPane.WARNING_MESSAGE);

        }
    }

    /**
     * Exact class equality, so an instance of any subclass returns false, and a null argument
     * throws a NullPointerException.
     */
    @Override
    public boolean canHandleFunction(Function function) {
        return function.getClass().equals(MuskingumCungeRouting.class);
    }

    @Override
    public MuskingumCungeRouting getFunction() {
        return _function;
    }

    /**
     * One ParamDouble is reused as the output holder for length, reference flow and then bottom
     * width or diameter, so each value must be copied into its field before the next getter call.
     * If the channel is neither trapezoidal nor circular, the shape fields and radio buttons keep
     * whatever they showed before.
     */
    @Override
    public void fillPanel(MuskingumCungeRouting routing) {
        _function = routing;
        Channel chan = routing.getChannel(); // channel object
        ParamDouble pd = new ParamDouble();    // value of channel parameter
        // Rebuilt on every fill so fields set to the undefined value use this routing's unit
        // system. Its value is negative infinity with precision 2, and its parameter id is read
        // from pd while pd is still freshly constructed, before getLength writes into it.
        _routingPanel._undefParamDouble = new ParamDouble(Double.NEGATIVE_INFINITY, pd.getParameterId(), ((Function)routing).getUnitSystem(), 2);
        // fill channel length field
        chan.getLength(pd);
        pd.setPrecision(2);			// decimal precision = 2 places
        _channelLength.setValue(pd);
        // fill channel slope field
        _channelSlope.setPrecision(6);	// decimal precision = 6 places
        _channelSlope.setValue(chan.getSlope());

        // fill default reference flow fields
        routing.getMaximumExpectedFlow(pd);
        _refQDf.setValue(pd);

        // fill number of timestep subintervals
        String str = RMAIO.toString(routing.getNumberOfTimestepSubintervals());
        // The count is converted to a String to match the combo's String items, the same type
        // savePanel checks for when reading it back.
        _subIntervals.setSelectedItem(str);

        // fill channel specific panels
        if (chan instanceof TrapezoidalChannel) {
            _prismaticRadioButton.setSelected(true);
            TrapezoidalChannel trap = (TrapezoidalChannel) chan;
            _manning.setPrecision(3);
            _manning.setValue(trap.getManningsN());			      // mannings n
            _sideSlope.setPrecision(3);
            _sideSlope.setValue(trap.getSideSlope());							      // side slope
            trap.getBottomWidth(pd);
            _bottomWidth.setPrecision(2);
            _bottomWidth.setValue(pd);		      // bottom width
            // Setting the unused shape's field to the undefined value keeps a diameter from an
            // earlier routing from surviving into a trapezoidal one.
            _channelDiameter.setValue(_routingPanel._undefParamDouble);	      // channel diameter
            selectPrismaticChannel();					      // select prismatic channel panel
        } else if (chan instanceof CircularChannel) {
            _circularRadioButton.setSelected(true);
            CircularChannel circ = (CircularChannel) chan;
            _manning.setPrecision(3);
            _manning.setValue(circ.getManningsN());	      // mannings n
            circ.getDiameter(pd);
            _channelDiameter.setValue(pd);		      // channel diameter
            _bottomWidth.setValue(_routingPanel._undefParamDouble);	      // bottom width
            _sideSlope.setValue(_routingPanel._undefParamDouble);	      // side slope
            selectCircularChannel();			      // select circular channel panel
        }
    }

    /**
     * Loads a MuskingumCungePrismRouting, whose getters return arrays; only element 0 of slope,
     * Manning's n, side slope and channel type is read. Slope, Manning's n and side slope are
     * filled as formatted text, not as ParamDouble values. This overload changes neither _function
     * nor the reference flow and subinterval fields.
     */
    public void fillPanel(MuskingumCungePrismRouting routing) {
        routing.setIsSI(false);
        ParamDouble pd = new ParamDouble();    // value of channel parameter
        // fill channel length field
        routing.getchannelLength(pd);
        pd.setPrecision(2);			// decimal precision = 2 places
        _channelLength.setValue(pd);
        // fill channel slope field

        double[] slope = routing.getchannelSlope();
        NumberFormat nf = new NumberFormat("%.6f");
        // "%.6f" turns a slope of 0.00045 into the text "0.000450".
        _channelSlope.setText(nf.form(slope[0]));

        double[] nVal = routing.getmanningsN();	// mannings n
        nf = new NumberFormat("%.3f");
        _manning.setText(nf.form(nVal[0]));

        // fill channel shape fields
        char[] chType = routing.getchannelType(); // type of cross-section
        if (chType != null) {
            // 'P' or 'p' picks prismatic and 'C' or 'c' picks circular; a null array or any other
            // first character falls back to prismatic, so exactly one button is always selected
            // afterwards.
            if (chType[0] == 'P' || chType[0] == 'p') {
                _prismaticRadioButton.setSelected(true);
            } else if (chType[0] == 'C' || chType[0] == 'c') {
                _circularRadioButton.setSelected(true);
            } else {
                _prismaticRadioButton.setSelected(true);    // default
            } 
        } else {
            _prismaticRadioButton.setSelected(true);
        }

        routing.getbottomWidth(pd);
        // The undefined value here takes its parameter id from the bottom width just read, not
        // from a fresh ParamDouble as in the other fillPanel.
        _routingPanel._undefParamDouble = new ParamDouble(Double.NEGATIVE_INFINITY, pd.getParameterId(), ((Function)routing).getUnitSystem(), 2);

        // circular channel uses the bottom width as its diameter
        if (_circularRadioButton.isSelected()) {
            routing.getbottomWidth();
            _channelDiameter.setValue(pd);				  // channel diameter
            _bottomWidth.setValue(_routingPanel._undefParamDouble);	  // bottom width
            _sideSlope.setValue(_routingPanel._undefParamDouble);	  // side slope
            selectCircularChannel();
        } else if (_prismaticRadioButton.isSelected())
        {
            // Because one button is always selected by this point, this branch runs whenever the
            // circular branch does not.
            _bottomWidth.setValue(pd);	  // bottom width
            double[] arr = routing.getsideSlope();			  // side slope
            nf = new NumberFormat("%.3f");
            _sideSlope.setText(nf.form(arr[0]));		  // side slope
            _channelDiameter.setValue(_routingPanel._undefParamDouble); // channel diameter
            selectPrismaticChannel();
        }
    }

    /**
     * Resets the length field to the undefined value, re-tagged as a length, and empties slope,
     * side slope and Manning's n. Bottom width, diameter, reference flow, subintervals and the
     * shape selection are not touched.
     */
    @Override
    public void clearPanel() {
        _routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _channelLength.setValue(_routingPanel._undefParamDouble);
        _channelSlope.setText("");
        _sideSlope.setText("");
        _manning.setText("");
    }

    /**
     * Returns an empty string for every type, and setDisplayScaleFactor below ignores its
     * arguments.
     */
    public String getDisplayUnitsString(int type) {
        return "";
    }

    public void setDisplayScaleFactor(int type, double scale) {
    }

    /**
     * A units system of 1 selects the ft/ft slope label and any other value selects m/m. The label
     * is invalidated and repainted so the new text is laid out, and the units display service is
     * then told to update this component.
     */
    public void setDisplayUnitsSystem(int unitsys) {
        if (unitsys == 1) {
            _channelSlopeLabel.setText("Channel Slope (ft/ft)");
        } else {
            _channelSlopeLabel.setText("Channel Slope (m/m)");
        }
        _channelSlopeLabel.invalidate();
        _channelSlopeLabel.repaint();
        ServiceLookup.getUnitsDisplayService().updateUnitSystem(this);
    }
}
