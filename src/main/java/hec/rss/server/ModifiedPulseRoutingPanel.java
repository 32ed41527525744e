/*
 * Provides a Swing editor for Modified Puls channel routing: the number of subreaches, an optional
 * channel-loss setup (percolation rate and invert elevation), and a storage–outflow–elevation
 * table with a live plot. One of the two fillPanel overloads loads a function into the widgets,
 * savePanel checks the table and writes it back, and plotmodPulsTable redraws the plot from the
 * table whenever an edit is committed or a radio button is chosen. The plot panels and paired-data
 * arrays are shared with the owning RoutingPanel, which also supplies the reusable undefined
 * ParamDouble and the table initialisation. Each fillPanel overload detaches this panel's
 * listeners while it sets values and attaches them again at the end.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.ParamDoubleTableModel;
import hec.model.ValuePair;
import hec.rss.model.Function;
import hec.rss.model.PulsChannelRouting;
import hec.rss.model.PulsChannelRoutingWithLosses;
import hec.rss.model.PulsRecord;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * GUI for the Modified Puls Channel Routing Method.
 */
class ModifiedPulseRoutingPanel extends JPanel implements RoutingPanel$IRoutingPanel<PulsChannelRoutingWithLosses>, ActionListener,
    CellEditorListener
{
    private JCheckBox _withChannelLosses;
    private RmaJLabel _perRate;
    private JLabel _invElevationLabel;
    private RmaJDecimalField _percolationRate;
    private RmaJDecimalField _invertElevation;
    /**
     * Accepts whole numbers from 1 up to the owning panel's maximum subreach count, as set in
     * initComponents.
     */
    private RmaJIntegerField _numOfReaches;
    /**
     * Uses a CardLayout with a flow card and an elevation card, keyed by RoutingPanel.FLOWTYPENAME
     * and RoutingPanel.ELEVTYPENAME.
     */
    private JPanel _plotContainer;
    private RmaJRadioButton _outflowRadioButton;
    private JRadioButton _elevationRadioButton;
    private JPanel _selectPanel;
    /**
     * Holds three ParamDouble columns in a fixed order: 0 storage, 1 outflow, 2 elevation.
     * savePanel and the plot bindings depend on this order.
     */
    private RmaJTable _modPulsTable;
    /**
     * Draws the storage–elevation card. The storage–outflow panel is kept on the owning
     * RoutingPanel instead.
     */
    private RoutingPanel$MyG2dPanel _g2dPanelModpulsElev;
    /**ButtonGroup for the radio buttons.
     */
    ButtonGroup _bGroup2;
    /**
     * The current pulsChannelRoutingWithLosses within which data is entered.
     */
    PulsChannelRoutingWithLosses _pulsChannelRoutingWithLosses;
    /**
     * Reference to the main routing panel (not returned by getComponent()).
     */
    final RoutingPanel routingPanel;

    /**
     * Initalize the GUI components.
     */
    public ModifiedPulseRoutingPanel(RoutingPanel p)
    {
        super();
        // The reference must be stored before initComponents runs, because that method reads and
        // writes several fields of the owning panel.
        routingPanel = p;
        initComponents();
        // Starts with an empty function, so getFunction and savePanel(null) have a target before
        // any fillPanel call.
        _pulsChannelRoutingWithLosses = new PulsChannelRoutingWithLosses();
    }

    public JComponent getComponent()
    {
        return this;
    }

    public void finalize()
    {
        // Detaches this panel from the table's cell-editor events, which initComponents
        // registered.
        _modPulsTable.removeCellEditorListener(this);
    }

    /**
     * Create a visual interface for the Modified Puls Channel Routing Method.
     */
    public void initComponents()
    {
        // Builds the widget tree. The method-specific panel has subreaches in row 0, the loss
        // check box in row 1, invert elevation in row 2 and percolation rate in row 3. The table
        // sits at the top left and the plot column on the right spans both rows.
        setLayout(new GridBagLayout());
        GridBagConstraints c;

        JPanel plotPanel;
        
        JPanel methodSpecificPanel = 
            new JPanel(new GridBagLayout());


        Vector pairedData;
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(10,10,10,10);
        add(methodSpecificPanel, c);
        

        _withChannelLosses = new RmaJCheckBox("With Channel Losses");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5,10,5,10);
        methodSpecificPanel.add(_withChannelLosses, c);
        

        _perRate = new RmaJLabel("Percolation Rate (%S)");
        c = new GridBagConstraints(0, 3, 2, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            RmaInsets.insets(5,10,5,10), 0, 0);
        methodSpecificPanel.add(_perRate, c);
  

        _invElevationLabel = new RmaJLabel("Invert Elevation (%S)");
        c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 2;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5,10,5,10);
        methodSpecificPanel.add(_invElevationLabel, c);
        

        _percolationRate = new RmaJDecimalField();
        _percolationRate.setMargin(RmaInsets.INSETS0000);
        _percolationRate.setAutoscrolls(false);
        _percolationRate.setSelectionColor(new Color(0));
        // Both loss fields are read-only and disabled here. Within this class nothing enables them
        // again; they only display values set by the fillPanel overloads.
        _percolationRate.setModifiable(false);
        c = new GridBagConstraints(2, 3, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            RmaInsets.insets(5, 10, 5, 10), 75, 0);
        methodSpecificPanel.add(_percolationRate, c);
        _perRate.setLabelFor(_percolationRate);
        // The shared undefined value is reused for both loss fields. Its parameter id is switched
        // to percolation rate before this setValue and to elevation before the next one, so each
        // field gets the matching unit type.
        routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_PERCRATE);
        _percolationRate.setValue(routingPanel._undefParamDouble);
        _percolationRate.setEnabled(false);
        
        _invertElevation = new RmaJDecimalField();
        _invertElevation.setMargin(RmaInsets.INSETS0000);
        _invertElevation.setAutoscrolls(false);
        _invertElevation.setSelectionColor(new Color(0));
        _invertElevation.setModifiable(false);
        c = new GridBagConstraints();
        c.gridx = 2; c.gridy = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5,10,5,10);
        c.ipadx = 75;
        methodSpecificPanel.add(_invertElevation, c);
        _invElevationLabel.setLabelFor(_invertElevation);
        routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_ELEV);
        _invertElevation.setValue(routingPanel._undefParamDouble);
        _invertElevation.setEnabled(false);
        
        RmaJLabel numrPanel = new RmaJLabel ("Number of Subreaches");
        c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5,10,5,10);
        methodSpecificPanel.add(numrPanel, c);
        
        int maxNumberSubReaches = routingPanel.getMaxNumberSubReaches();
        _numOfReaches = new RmaJIntegerField();
        _numOfReaches.setMinValue(1);
        // The upper bound comes from the owning panel, so the limit on subreaches is defined in
        // one place.
        _numOfReaches.setMaxValue(maxNumberSubReaches);
        _numOfReaches.setMargin(RmaInsets.INSETS0000);
        c = new GridBagConstraints(2, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            RmaInsets.insets(5, 10, 5, 10), 0, 0);
        methodSpecificPanel.add(_numOfReaches, c);

        ///////////////////////////////////////////////////////////////////////
        plotPanel = new JPanel(new GridBagLayout());
        add(plotPanel, new GridBagConstraints(
            2, 0, 1, 2, 0, 0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE
            ,RmaInsets.insets(0,0,0,0),
            0, 0) ) ;
        //show the main plot panel
        _plotContainer = new JPanel(new CardLayout());
        plotPanel.add(_plotContainer, new GridBagConstraints(
            0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE
            ,RmaInsets.insets(0,0,0,0),
            140, 140) ) ;
        // The flow plot panel is created here but stored on the owning RoutingPanel, which
        // configures it. The elevation panel below stays local to this class.
        routingPanel._g2dpanelModpulsFlow =
            new RoutingPanel$MyG2dPanel(
            routingPanel);
        routingPanel.configurePlotPanel(routingPanel._g2dpanelModpulsFlow);
        _plotContainer.add(
            RoutingPanel.FLOWTYPENAME, routingPanel._g2dpanelModpulsFlow);
        
        _g2dPanelModpulsElev =
            new RoutingPanel$MyG2dPanel(
             routingPanel);
        routingPanel.configurePlotPanel_modpuls_elev(_g2dPanelModpulsElev);
        _plotContainer.add(RoutingPanel.ELEVTYPENAME, _g2dPanelModpulsElev);
        //show the default panel
        ((CardLayout)_plotContainer.getLayout()).show(_plotContainer, RoutingPanel.FLOWTYPENAME);

        _selectPanel = new JPanel();
        _selectPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints(
            0, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            RmaInsets.insets(5,5,10,5), 30, 20);
        plotPanel.add(_selectPanel, c);

        _outflowRadioButton = new RmaJRadioButton ( "Storage vs. Outflow");
        _outflowRadioButton.setSelected(true);
        _outflowRadioButton.setModifiable(false);
        c = new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            RmaInsets.insets(0,5,0,0), 0, 0);
        _selectPanel.add(_outflowRadioButton, c);
        _elevationRadioButton = new RmaJRadioButton ("Storage vs. Elevation");
        c = new GridBagConstraints(
            0, 1, 1, 1, 1.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            RmaInsets.insets(0,5,0,0), 0, 0);
        _selectPanel.add(_elevationRadioButton, c);
        // Elevation plotting starts disabled. The fillPanel overloads enable it only when the
        // loaded function has channel losses.
        _elevationRadioButton.setEnabled(false);

        String[] modpuls_colnames = {
            "Storage\n(%S)",
            "Outflow\n(%S)",
            "Elevation\n(%S)"
        };

        _modPulsTable = new RmaJTable (this);
        _modPulsTable.setRowHeight(20);

        // The three flags mark all three columns as editable. Each column is tagged with its
        // parameter id so that values convert with the workspace unit system.
        ParamDoubleTableModel pdtm = new ParamDoubleTableModel (
            modpuls_colnames, new int[]{
                Parameter.PARAMID_STOR,
                Parameter.PARAMID_FLOW,
                Parameter.PARAMID_ELEV},
            new boolean[] { true,true,true} );
        pdtm.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        _modPulsTable.setModel(pdtm);
        _modPulsTable.setHorizontalAlignment(SwingConstants.RIGHT);
        _modPulsTable.setDoubleCellEditor(0, true);
        _modPulsTable.setDoubleCellEditor(1, true);
        _modPulsTable.setPrecision(2);
        // Sets a minimum of 0 on the editors for columns 1 and 2 (outflow and elevation). No
        // minimum is set here on the storage editor in column 0.
        for (int i = 1; i < 3; i++) {
            RmaJDecimalField df = _modPulsTable.setDoubleCellEditor(
                i, true);
            if (df != null) {
                df.setMinValue( 0 ) ;
            }
        }
        // Each committed edit triggers editingStopped, which redraws the plot.
        _modPulsTable.addCellEditorListener(this);
        _modPulsTable.setUnitsHeaderRenderer();

        c = new GridBagConstraints(0, 0, 2, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            RmaInsets.insets(10,10,10,10), 0, 0);
        add(_modPulsTable.getScrollPane(), c);


        routingPanel._storoutflowArray.xunits = "Storage (%S)";
        routingPanel._storoutflowArray.yunits = "Outflow (%S)";
        routingPanel._storoutflowArray.addToPairedDataContainerReveresed(false);

        // Binds the storage–outflow array to table columns 0 and 1, so the flow plot reads
        // straight from the table.
        routingPanel._storoutflowArray.setData(_modPulsTable, 0, 1);
        //Put on plot panel
        pairedData = new Vector();
        pairedData.addElement(routingPanel._storoutflowArray);
        routingPanel._g2dpanelModpulsFlow.setPlotObjects(pairedData);

        pairedData = new Vector();
        routingPanel._storelevArray.xunits = "Storage (%S)";
        routingPanel._storelevArray.yunits = "Elev (%S)";
        // Binds the storage–elevation array to columns 0 and 2 in the same way, for the elevation
        // card.
        routingPanel._storelevArray.setData( _modPulsTable, 0, 2);
        routingPanel._storelevArray.addToPairedDataContainerReveresed(false);

        pairedData.addElement(routingPanel._storelevArray);
        _g2dPanelModpulsElev.setPlotObjects(pairedData);
        _g2dPanelModpulsElev.paintGfx();

        _selectPanel.setBorder(BorderFactory.createTitledBorder("Select Plot"));

        // Grouping the two radio buttons makes them mutually exclusive, so exactly one plot type
        // is chosen.
        _bGroup2 = new ButtonGroup();
        _bGroup2.add(_outflowRadioButton);
        _bGroup2.add(_elevationRadioButton);

        // Finishes by resetting the table to 10 rows, which also redraws the plot.
        initModPulsTable (10);
    }


    public void savePanel(PulsChannelRoutingWithLosses p)
    {
        // A null argument means the panel's current function is written to.
        if (p == null)
            p= _pulsChannelRoutingWithLosses;

        // Switches the function to English units before the field values are stored.
        p.setIsSI( false );
        ParamDouble d ;

        d = _invertElevation.getParamValue();
        p.setinvertElevation( d );

        d = _percolationRate.getParamValue();
        p.setpercolationRate( d );

        int numberOfReaches = RMAIO.parseInt(_numOfReaches.getText());
        p.setnumberReaches( numberOfReaches );

        // Commits any cell still being edited, so getCells includes the value being typed.
        CellEditor ce = _modPulsTable.getCellEditor();
        if (ce != null)
            ce.stopCellEditing();

        Vector v = _modPulsTable.getCells();
        v.trimToSize();
        int numCurves = v.size();

        PulsRecord data = new PulsRecord();
        // Clears the existing records first, so the rows below replace the old table rather than
        // being appended to it.
        p.emptyPulsVector();
        double lastValue= -1.;
        double lastOut = -1.;
        // Rows with fewer than three cells are skipped. A storage of NEGATIVE_INFINITY stops the
        // loop, and no later rows are read.
        for (int i = 0; i < numCurves; i++)
        {
            Vector d2 = ( Vector ) v.elementAt( i );
            if ( d2 != null && d2.size() >= 3 )
            {

                // The scratch record only holds parsed values for checking. Each accepted row is
                // stored as a new PulsRecord, so stored records never share this object.
                data.stor = RMAIO.parseDouble( d2.elementAt( 0 ) );
                data.outflow = RMAIO.parseDouble( d2.elementAt( 1 ) );
                data.elev = RMAIO.parseDouble( d2.elementAt( 2 ) );

                if (data.stor == Double.NEGATIVE_INFINITY) {
                    //end of the line...
                    break;
                }
                else if ( i > 0 && (data.stor <= lastValue || data.outflow <= lastOut ))
                {
                    javax.swing.JOptionPane.
                        showMessageDialog(this,
                        "Storage and Outflow values of your function must be a continuously increasing sequence.",
                        "Modified Puls Error",
                        javax.swing.JOptionPane.WARNING_MESSAGE);
                    // On this early return the function keeps only the rows accepted before the
                    // failing one, and setHasChannelLosses is not called.
                    return;
                }
                lastValue = data.stor;
                lastOut = data.outflow;

                p.addPulsRecord(
                    new PulsRecord(data.stor, data.outflow, data.elev));
            }
        }

        p.setHasChannelLosses(_withChannelLosses.isSelected());
    }

    public boolean canHandleFunction(Function f)
    {
        // Requires an exact class match, so a subclass of PulsChannelRoutingWithLosses is not
        // accepted.
        return f.getClass().equals(PulsChannelRoutingWithLosses.class);
    }


    public void fillPanel(PulsChannelRouting pulsChannelRouting)
    {
        // Loads a plain Puls routing without losses into a fresh with-losses function. The loss
        // fields are set to undefined and the elevation column is filled with undefined values.
        _pulsChannelRoutingWithLosses = new PulsChannelRoutingWithLosses();
        //Remove the listeners so we don't react to the changes setting.
        _withChannelLosses.removeActionListener(this);
        _outflowRadioButton.removeActionListener(this);
        _modPulsTable.removeCellEditorListener(this);
        
        int rows = 10;
        // Clears the table to 10 blank rows before loading new data.
        initModPulsTable( rows);

        //The percolation rate and elevation are in stored in SI, but
        //our default panel is English, so convert to English...
        pulsChannelRouting.setIsSI(false);

        // Replaces the shared undefined value with one in the source's unit system at precision 2.
        // Its parameter id is then switched so the same value can fill both loss fields.
        routingPanel._undefParamDouble = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_ELEV,
            pulsChannelRouting.getUnitSystem(), 2);
        _invertElevation.setValue ( routingPanel._undefParamDouble );

        routingPanel._undefParamDouble.setParameterId(Parameter.PARAMID_PERCRATE);
        _percolationRate.setValue ( routingPanel._undefParamDouble );
    
        PairedValues pv = pulsChannelRouting.getstorOutflowTable();
        _numOfReaches.setText ("" + pulsChannelRouting.getnumberReaches());
        _withChannelLosses.setSelected(false);
        _outflowRadioButton.setSelected(true);
        _elevationRadioButton.setEnabled(false);
        Vector vall = pv.getDataVector();
        // Builds one row per stored pair: storage from x and outflow from y. Elevation is set to
        // NEGATIVE_INFINITY because this function type has no elevation.
        Object[][] cells = new Object[vall.size()][3];
        ((ParamDoubleTableModel)_modPulsTable.getModel()).setUnitSystem(pulsChannelRouting.getUnitSystem());
        for (int i = 0; i < vall.size(); i++) {
            ValuePair element = (ValuePair)vall.elementAt(i);
            if ( element != null) {
                cells[i][0] = new ParamDouble( element.xval,
                                               Parameter.PARAMID_STOR,
                                               pulsChannelRouting.getUnitSystem());
                cells[i][1] = new ParamDouble( element.yval,
                    Parameter.PARAMID_FLOW,
                    pulsChannelRouting.getUnitSystem());
                cells[i][2] = new ParamDouble( Double.NEGATIVE_INFINITY,
                    Parameter.PARAMID_ELEV,
                    pulsChannelRouting.getUnitSystem());
            }
        }
        ((ParamDoubleTableModel)_modPulsTable.getModel()).setData(cells);

        //Pad the table to a minimum of 10 rows
        if (_modPulsTable.getRowCount() < 10) {
            int toGo = 10 - _modPulsTable.getRowCount();
            _modPulsTable.appendRows(toGo);
        }
        else {
            _modPulsTable.appendRows(2);
        }
        plotmodPulsTable();

        //Restore the listeners now that we are done.
        _withChannelLosses.addActionListener(this);
        // Only the check box and the outflow radio button get their listeners back here. This
        // overload neither removes nor adds the elevation button's listener.
        _outflowRadioButton.addActionListener(this);
        _modPulsTable.addCellEditorListener(this);

    }

    public PulsChannelRoutingWithLosses getFunction()
    {
        return _pulsChannelRoutingWithLosses;
    }

    public void fillPanel(PulsChannelRoutingWithLosses p)
    {
        // Keeps the caller's object as the current function, so a later savePanel(null) writes
        // back into it.
        _pulsChannelRoutingWithLosses = p;
        //Remove the listeners so we don't react to the changes setting.
        _withChannelLosses.removeActionListener(this);
        _outflowRadioButton.removeActionListener(this);
        _elevationRadioButton.removeActionListener(this);
        _modPulsTable.removeCellEditorListener(this);
        
        int rows = 10;
        initModPulsTable( rows);

        ParamDouble d = new ParamDouble();
        p.setIsSI(false);
        // Shows the percolation rate to 4 decimals; the invert elevation below is filled into the
        // same holder and shown to 1 decimal.
        p.getpercolationRate(d);
        d.setPrecision(4);

        _percolationRate.setValue(d);

        _numOfReaches.setText("" + p.getnumberReaches());

        _withChannelLosses.setSelected(true);
        p.getinvertElevation(d);
        d.setPrecision(1);

        _invertElevation.setValue(d);
        
        Vector v = p.getPulsVector();
        v.trimToSize();

        // Copies each stored record into three ParamDouble cells in the function's unit system. A
        // null record leaves its row empty.
        Object[][] cells = new Object[v.size()][3];
        for (int i = 0; i < v.size(); i++)
        {
            PulsRecord d2 = (PulsRecord) v.elementAt(i);
            if ( d2 != null)
            {
                cells[i][0] = new ParamDouble(d2.stor,Parameter.PARAMID_STOR, p.getUnitSystem());
                cells[i][1] = new ParamDouble(d2.outflow,Parameter.PARAMID_FLOW, p.getUnitSystem());
                cells[i][2] = new ParamDouble(d2.elev,Parameter.PARAMID_ELEV, p.getUnitSystem());
            }
        }
        ((ParamDoubleTableModel)_modPulsTable.getModel()).setData(cells);

        //Pad the table to a minimum of 10 rows
        if (_modPulsTable.getRowCount() < 10) {
            int toGo = 10 - _modPulsTable.getRowCount();
            _modPulsTable.appendRows(toGo);
        }
        else {
            _modPulsTable.appendRows(2);
        }

        _modPulsTable.setCells(cells);

//Make all the changes to the _modPulsTable before adding the listeners again.
        if (p.getHasChannelLosses())
        {
            _withChannelLosses.setSelected(true);
            _elevationRadioButton.setEnabled(true);
            _outflowRadioButton.setSelected(true);
        }
        else
        {
            _withChannelLosses.setSelected(false);
            _outflowRadioButton.setSelected(true);
            _elevationRadioButton.setEnabled(false);
        }


        // Redraws once after all the changes, while listeners are still detached.
        plotmodPulsTable();

        //Restore the listeners now that we are done.
        _withChannelLosses.addActionListener(this);
        _outflowRadioButton.addActionListener(this);
        _elevationRadioButton.addActionListener(this);
        _modPulsTable.addCellEditorListener(this);
    }
    public void plotmodPulsTable( )
    {
        Vector pv = new Vector();
        // Draws the elevation plot only when both the elevation button and the loss check box are
        // selected. Otherwise the storage–outflow plot is drawn.
        if (_elevationRadioButton.isSelected() &&
            _withChannelLosses.isSelected())
        {
            pv.addElement(routingPanel._storelevArray);

            // Removes the shared array's observers, then rebinds it to table columns 0 and 2
            // before plotting.
            routingPanel._storelevArray.deleteObservers();
            routingPanel._storelevArray.setData(_modPulsTable, 0, 2);
            routingPanel._storelevArray.name = "Storage-Elevation";
            _g2dPanelModpulsElev.popupPlotTitle = "Modified Puls Storage-Elevation Table: ";
            // Adds the parent element's name to the popup title when there is one.
            if (routingPanel._parentElement != null)
                _g2dPanelModpulsElev.popupPlotTitle += routingPanel._parentElement.getName();
            // Hides the flow panel. Switching to the elevation card is done by actionPerformed.
            routingPanel._g2dpanelModpulsFlow.setVisible(false);

            _g2dPanelModpulsElev.setPlotObjects(pv);
            _g2dPanelModpulsElev.paintGfx();
            return;
        }
        //Actually, if it is not elevation...
        {
        
            pv.addElement(routingPanel._storoutflowArray);
            // Uses the same observer-clearing and rebinding on the outflow array, with columns 0
            // and 1.
            routingPanel._storoutflowArray.deleteObservers();

            routingPanel._storoutflowArray.setData(_modPulsTable, 0, 1);
            routingPanel._storoutflowArray.name = "Storage-Outflow";

            routingPanel._g2dpanelModpulsFlow.popupPlotTitle = "Modified Puls Storage-Outflow Table: ";
            if (routingPanel._parentElement != null)
                routingPanel._g2dpanelModpulsFlow.popupPlotTitle += routingPanel._parentElement.getName();
            ((CardLayout)_plotContainer.getLayout()).show(_plotContainer, RoutingPanel.FLOWTYPENAME);
            routingPanel._g2dpanelModpulsFlow.setPlotObjects( pv);
        }
    }


    public void clearPanel()
    {
        // Resets the table to 10 rows, clears the invert elevation text and sets subreaches to 1,
        // the field's minimum. The percolation rate and the check box are left as they are.
        initModPulsTable(10);
        _invertElevation.setText("");
        _numOfReaches.setText("1");
    }

    public void editingStopped(ChangeEvent e)
    {
        // Redraws the plot after each committed edit, so it follows the table.
        plotmodPulsTable( );
    }

    public void editingCanceled(ChangeEvent e)
    {
    }

    public void initModPulsTable(int nrow )
    {
        // Delegates to the owning panel to reset the table to the given number of rows in three
        // columns, then redraws.
        routingPanel.initParamDoubleTable(nrow, 3,
                                   _modPulsTable);

        plotmodPulsTable();

    }

    public void actionPerformed(ActionEvent e)
    {
        // Reacts only to the two radio buttons, and only when the source is selected. It switches
        // to the matching card, then replots. Events from the loss check box land here but change
        // nothing.
        if (e.getSource() == _outflowRadioButton
            && _outflowRadioButton.isSelected())

        {
            ((CardLayout)_plotContainer.getLayout()).show(_plotContainer, RoutingPanel.FLOWTYPENAME);
            plotmodPulsTable();
        }
        else if (e.getSource() == _elevationRadioButton
            && _elevationRadioButton.isSelected())
        {
            ((CardLayout)_plotContainer.getLayout()).show(_plotContainer, RoutingPanel.ELEVTYPENAME);
            plotmodPulsTable();
        }
    }

    private void setPrintTitle(PageText t)
    {
        // Forwards the print title to the table.
        _modPulsTable.setPrintTitle(t);
    }

}
