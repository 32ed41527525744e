/*
 * Edits a working R&D routing as a two-column table of storage and outflow, plus a Muskingum X
 * field and a subreach count, with a plot of the table beside them. initComponents builds the
 * table, the plot panel and the fields, and binds the plot data to table columns 0 and 1.
 * fillPanel copies a routing's values into the widgets, and savePanel validates the table and
 * writes it back as records. Edits that finish in the table trigger editingStopped, which replots.
 * The plot panel is created here but stored on the parent RoutingPanel, so both classes share it.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.ParamDoubleTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Function;
import hec.rss.model.PulsChannelRoutingWithLosses;
import hec.rss.model.PulsRecord;
import hec.rss.model.WorkingRDRouting;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.NumberFormat;
import rma.util.RMAIO;

/**
 * Registers itself as a listener on its own table's cell editor, so finished edits redraw the
 * plot.
 */
class WorkingRDPanel extends javax.swing.JPanel implements RoutingPanel$IRoutingPanel<WorkingRDRouting>, javax.swing.event.CellEditorListener {

    private RmaJTable _workingRDTable;
    private RmaJIntegerField _wRDnumberOfReaches;
    private SimpleJTableData _workingRDArray = new SimpleJTableData();
    private RmaJDecimalField _wRDmuskingumX;
    /**
     * Created empty in the constructor and returned by getFunction; fillPanel and savePanel work
     * on their argument rather than this field.
     */
    WorkingRDRouting _function;
    /**
     * Parent panel that supplies table setup, the subreach maximum and plot configuration, and
     * receives the plot panel built here.
     */
    final RoutingPanel routingPanel;

    public WorkingRDPanel(RoutingPanel panel) {
        super();
        routingPanel = panel;
        initComponents();
        // Set only after initComponents, so nothing called during layout can rely on this field.
        this._function = new WorkingRDRouting();
    }
    
    @Override
    public JComponent getComponent(){
        return this;
    }

    @Override
    public boolean canHandleFunction( Function function ){
        // Requires an exact class match, so a subclass of WorkingRDRouting is rejected.
        return function.getClass().equals( WorkingRDRouting.class );
    }

    private void initComponents() {
        this.setLayout(new GridBagLayout());
        String[] workingRDUnits = {"Storage\n(%S)", "Outflow\n(%S)"};

        // WORKING R&D TABLE
        _workingRDTable = new RmaJTable(this);
        ParamDoubleTableModel workingRDModel = new ParamDoubleTableModel(
                        workingRDUnits,
                        new int[]{Parameter.PARAMID_STOR, Parameter.PARAMID_FLOW},
                        new boolean[]{true, true});

        workingRDModel.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        _workingRDTable.setModel(workingRDModel);
        _workingRDTable.setPrecision(2);
        RmaJDecimalField field;
        // Both columns get a decimal editor with a floor of 0; the null check skips a column whose
        // editor was not returned.
        for (int i = 0; i < 2; i++) {
            field = _workingRDTable.setDoubleCellEditor(i, true);
            if (field != null) 
                field.setMinValue(0.);
        }
        _workingRDTable.addCellEditorListener(this);

        _workingRDTable.setUnitsHeaderRenderer();
        GridBagConstraints workingRDTableConstraint = new GridBagConstraints();
        workingRDTableConstraint.gridx = 0;
        workingRDTableConstraint.gridy = 0;
        workingRDTableConstraint.gridwidth = 1;
        workingRDTableConstraint.weighty = 1;
        workingRDTableConstraint.anchor = java.awt.GridBagConstraints.WEST;
        workingRDTableConstraint.fill = java.awt.GridBagConstraints.BOTH;
        workingRDTableConstraint.insets = RmaInsets.INSETS5555;

        this.add(_workingRDTable.getScrollPane(), workingRDTableConstraint);

        // G2D PANEL
        JPanel flow = new JPanel( new GridBagLayout() );
        this.add( flow, new GridBagConstraints( 2, 0, 1, 2, 1.0, 1.0, 
                GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                RmaInsets.insets( 0, 0, 0, 0), 0, 0));
        
        // Stored on the parent, not here, so the parent's configurePlotPanel and this panel's
        // setup both act on the same plot.
        routingPanel._g2dpanelWorkingRDFlow = new RoutingPanel$MyG2dPanel(routingPanel);
        flow.add( routingPanel._g2dpanelWorkingRDFlow, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, 
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                RmaInsets.insets( 0, 0, 0, 0), 100, 100));

        routingPanel.configurePlotPanel(routingPanel._g2dpanelWorkingRDFlow);

        // GRID BAG FOR MUSKINGUM X
        JPanel kThetaPanelWorkingRD = new JPanel(new GridBagLayout());
        GridBagConstraints kThetaPanelConstraintWorkingRD = new GridBagConstraints();
        kThetaPanelConstraintWorkingRD.gridx = 0;
        kThetaPanelConstraintWorkingRD.gridy = 1;
        kThetaPanelConstraintWorkingRD.weightx = 2;
        kThetaPanelConstraintWorkingRD.weighty = 1;

        kThetaPanelConstraintWorkingRD.gridwidth = 1;
        kThetaPanelConstraintWorkingRD.gridheight = 3;

        kThetaPanelConstraintWorkingRD.anchor = java.awt.GridBagConstraints.WEST;
        kThetaPanelConstraintWorkingRD.fill = java.awt.GridBagConstraints.BOTH;
        kThetaPanelConstraintWorkingRD.insets = RmaInsets.INSETS5555;
        this.add(kThetaPanelWorkingRD, kThetaPanelConstraintWorkingRD);

        // MUSKINGUM X
        RmaJLabel myJLabel = new RmaJLabel("Muskingum X");
        GridBagConstraints myJLabelConstraints = new GridBagConstraints();
        myJLabelConstraints.gridx = 0;
        myJLabelConstraints.gridy = 0;

        myJLabelConstraints.anchor = java.awt.GridBagConstraints.WEST;
        myJLabelConstraints.fill = java.awt.GridBagConstraints.NONE;
        myJLabelConstraints.insets = RmaInsets.INSETS0005;
        kThetaPanelWorkingRD.add(myJLabel, myJLabelConstraints);

        _wRDmuskingumX = new RmaJDecimalField();
        _wRDmuskingumX.setColumns(15);
        _wRDmuskingumX.setMinValue(0.);
        // Muskingum X is limited to the range 0 to 0.5.
        _wRDmuskingumX.setMaxValue(.5);
        _wRDmuskingumX.setMargin(RmaInsets.INSETS0000);
        _wRDmuskingumX.setSelectionColor(new Color(0));
        GridBagConstraints rmaJDecimalFieldConstraints = new GridBagConstraints();
        rmaJDecimalFieldConstraints.gridx = 1;
        rmaJDecimalFieldConstraints.gridy = 0;
        rmaJDecimalFieldConstraints.weightx = 1;
        
        rmaJDecimalFieldConstraints.anchor = java.awt.GridBagConstraints.WEST;
        rmaJDecimalFieldConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rmaJDecimalFieldConstraints.insets = RmaInsets.INSETS0005;
        kThetaPanelWorkingRD.add(_wRDmuskingumX, rmaJDecimalFieldConstraints);

        //Number of subreaches
        RmaJLabel myJLabel2 = new RmaJLabel("Number of Subreaches");
        GridBagConstraints myJLabelConstraints2 = new GridBagConstraints();
        myJLabelConstraints2.gridx = 0;
        myJLabelConstraints2.gridy = 1;

        myJLabelConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        myJLabelConstraints2.fill = java.awt.GridBagConstraints.NONE;
        myJLabelConstraints2.insets = RmaInsets.INSETS0005;
        kThetaPanelWorkingRD.add(myJLabel2, myJLabelConstraints2);

        // The subreach field starts at 1 and its upper bound comes from the parent, read once when
        // the panel is built.
        int maxNumberOfReaches = routingPanel.getMaxNumberSubReaches();
        _wRDnumberOfReaches = new RmaJIntegerField();
        _wRDnumberOfReaches.setColumns(15);
        _wRDnumberOfReaches.setMinValue(1);
        _wRDnumberOfReaches.setValue(1);
        _wRDnumberOfReaches.setMaxValue(maxNumberOfReaches);
        _wRDnumberOfReaches.setMargin(RmaInsets.INSETS0000);
        GridBagConstraints rmaJIntegerFieldConstraints = new GridBagConstraints();
        rmaJIntegerFieldConstraints.gridx = 1;
        rmaJIntegerFieldConstraints.gridy = 1;
        rmaJIntegerFieldConstraints.weightx = 1;
        rmaJIntegerFieldConstraints.weighty = 1;

        rmaJIntegerFieldConstraints.anchor = java.awt.GridBagConstraints.WEST;
        rmaJIntegerFieldConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rmaJIntegerFieldConstraints.insets = RmaInsets.INSETS0005;
        kThetaPanelWorkingRD.add(_wRDnumberOfReaches, rmaJIntegerFieldConstraints);

        // HAS TO BE HERE AFTER TABLE MODEL IS SET.
        _workingRDArray.xunits = "Storage (%S)";
        _workingRDArray.yunits = "Outflow (%S)";
        // Plots storage from column 0 on the x axis against outflow from column 1 on the y axis.
        _workingRDArray.addToPairedDataContainerReveresed(false);
        _workingRDArray.setData(_workingRDTable, 0, 1);
        Vector plotObjects = new Vector();
        plotObjects.addElement(_workingRDArray);
        routingPanel._g2dpanelWorkingRDFlow.setPlotObjects(plotObjects);
        routingPanel._g2dpanelWorkingRDFlow.paintGfx();
        // Starts the table with 5 rows; fillPanel and clearPanel later reset it to 10.
        initWorkingRDTable(5);
    }

    public void initWorkingRDTable(int rowNumber) {
        // The parent sizes and prepares the two-column table, and the plot is then re-read so it
        // matches the emptied table.
        routingPanel.initParamDoubleTable(rowNumber, 2, _workingRDTable);
        plotWorkingRDTable();
    }

    public void plotWorkingRDTable() {
        // Re-reads columns 0 and 1 into the plot data; callers invoke it after any change to the
        // table contents.
        _workingRDArray.setData(_workingRDTable, 0, 1);
    }

    private void setTablePrintHeaders(PageText pgTxt) {
        _workingRDTable.setPrintTitle(pgTxt);
    }

    @Override
    public WorkingRDRouting getFunction(){
        return this._function;
    }
    
    @Override
    public void fillPanel(WorkingRDRouting rt)  {
        // Resets the table to 10 rows before copying, so rows left from an earlier routing are
        // cleared.
        initWorkingRDTable(10);
        // set the muskingum x parameter
        double muskX = ((PulsChannelRoutingWithLosses)rt).getMuskingumX();
        // Shown with four decimals, so 0.2 appears as "0.2000".
        _wRDmuskingumX.setText(new NumberFormat("%.4f").form(muskX));
        // set the number of reaches
        _wRDnumberOfReaches.setValue(((PulsChannelRoutingWithLosses)rt).getnumberReaches());
        // copy data to tables
        Vector pulsVec = ((PulsChannelRoutingWithLosses)rt).getPulsVector();
        pulsVec.trimToSize();
        // Record i fills row i; a null record leaves its row as initialised.
        for (int i=0;i<pulsVec.size();i++){
            PulsRecord pulsRec = (PulsRecord)pulsVec.elementAt(i);
            if (pulsRec != null) {
                ParamDoubleTableModel tableModel = (ParamDoubleTableModel)_workingRDTable.getModel();
                tableModel.setValueAt(new ParamDouble(pulsRec.stor,Parameter.PARAMID_STOR, rt.getUnitSystem()), i, 0);
                tableModel.setValueAt(new ParamDouble(pulsRec.outflow,Parameter.PARAMID_FLOW, rt.getUnitSystem()), i, 1);
            }
        }
        // Pads to at least 10 rows, or adds 2 spare rows when there are 10 or more: 7 rows gain 3
        // and end at 10, while 12 rows gain 2 and end at 14.
        if (_workingRDTable.getRowCount()<10){
            int diff = 10 - _workingRDTable.getRowCount();
            _workingRDTable.appendRows(diff);
        } else 
            _workingRDTable.appendRows(2);
        plotWorkingRDTable();
    }

    @Override
    public void savePanel(WorkingRDRouting rt)
    {
        ((PulsChannelRoutingWithLosses)rt).setMuskingumX(RMAIO.parseDouble(_wRDmuskingumX.getText(),0));
        ((PulsChannelRoutingWithLosses)rt).setnumberReaches(RMAIO.parseInt(_wRDnumberOfReaches.getText(),1));

        // Stopping an active edit commits the value still in the editor, so the cells read next
        // include it.
        CellEditor e = _workingRDTable.getCellEditor();
        if (e!=null) {
            e.stopCellEditing();
        }
                
        Vector dataVec = _workingRDTable.getCells();
        dataVec.trimToSize();
        int dataLength = dataVec.size();
        double stor,flow;
        // The -1 starting values are never compared, because the check below applies only from the
        // second row on.
        double maxStor = -1;
        double maxFlow = -1;
        Vector rowVec;

        ((PulsChannelRoutingWithLosses)rt).emptyPulsVector();

        for (int i=0;i<dataLength;i++){
            rowVec = (Vector)(dataVec.elementAt(i));
            // Rows that are null or have fewer than two cells are skipped, but the index still
            // advances.
            if ((rowVec!=null) && (rowVec.size() >= 2)) {
                stor = RMAIO.parseDouble(rowVec.elementAt(0));
                flow = RMAIO.parseDouble(rowVec.elementAt(1));
                // A storage value of negative infinity ends the read, and every row after it is
                // ignored.
                if (stor==Double.NEGATIVE_INFINITY){
                    break;
                }
                // Both columns must rise strictly from row to row: with rows (0,0), (10,5) and
                // (10,8) the third row fails because 10 is not above 10. The first row is accepted
                // whatever its values.
                if ((i > 0) && ((stor <= maxStor) || (flow <= maxFlow ))) {
                    JOptionPane.showMessageDialog(this, "Storage and Outflow values of your function must be a continuously increasing sequence.", "Modified Puls Error", JOptionPane.WARNING_MESSAGE);
                    return;
                }// not a new data set and not a continuous sequence
                // Each record is built with 0 as its third value.
                PulsRecord pulsRec = new PulsRecord(stor,flow,0.);
                // The last accepted values become the bounds the next row must exceed.
                maxStor = stor;// array is guaranteed to be continuously increasing.
                maxFlow = flow;
                ((PulsChannelRoutingWithLosses)rt).addPulsRecord(pulsRec);
            }
        }
    }

    @Override
    public void editingStopped(javax.swing.event.ChangeEvent e) {
        // Replots after each finished cell edit, so the graph follows the table.
        plotWorkingRDTable();
    }

    @Override
    public void editingCanceled(javax.swing.event.ChangeEvent e) {
    }

    @Override
    public void clearPanel() {
        // Resets the table to 10 rows and blanks both fields.
        initWorkingRDTable(10);
        _wRDnumberOfReaches.setText("");
        _wRDmuskingumX.setText("");
    }
    
}
