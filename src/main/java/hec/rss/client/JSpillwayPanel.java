/*
 * Swing panel that edits one reservoir spillway: dam length, outlet elevation, release location,
 * the spill function (a weir coefficient or an elevation-outflow table with a plot) and the
 * hindcast spill condition. setData must supply the spillway and reservoir before fillPanel copies
 * their values into the widgets, and savePanel writes the widget values back into the same
 * spillway. Radio-button changes reach itemStateChanged, which enables the input that matches each
 * choice. Finished table edits reach editingStopped, which redraws the plot. The plot data object
 * _elevationPlotArray is created once in the constructor and refreshed by replot.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.Spillway;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;
import rma.util.RMAUtil;

@Deprecated
public class JSpillwayPanel extends DefaultJPanel implements ItemListener,
        CellEditorListener
{

        /**
         * Read once from the look-and-feel. It greys the elevation table while the weir
         * coefficient is chosen, and white is restored when the table mode is chosen.
         */
        static private Color disabledBackground =
                UIManager.getColor("TextField.disabledBackground");


        /**
         * Insets are named by their top, left, bottom and right values; INSETS5500, for example,
         * pads only the top and left by 5 pixels.
         */
        Insets INSETS5555 = new Insets(5, 5, 5, 5);
        Insets INSETS5500 = new Insets(5, 5, 0, 0);
        Insets INSETS5550 = new Insets(5, 5, 5, 0);
        Insets INSETS5505 = new Insets(5, 5, 0, 5);
        /**
         * Plot data tied to the elevation table; replot refreshes it from the table's columns and
         * the plot panel draws it.
         */
        hec.rss.gfx2d.SimpleJTableData _elevationPlotArray;
        /**
         * Unit strings start as "%S" until setFlowUnits or setLenghtUnits replace them. The column
         * labels and axis names read whatever value is current when they are built.
         */
        String _flowUnits = "%S";
        String _lengthUnits = "%S";

        boolean test = true;

        /**
         * Both stay null until setData. fillPanel reports an error and stops on a null spillway,
         * but savePanel uses _spillway without a check, so setData must come before it.
         */
        Spillway _spillway = null;
        ReservoirElement _reservoir = null;

                RmaJLabel jLabelLength = new RmaJLabel("Length (%S)");
                RmaJLabel jLabelSpillwayElev = new RmaJLabel("Outlet Elevation (%S)");
                JLabel jLabelReleaseLoc = new JLabel("Release Location");
                JLabel jLabelSpill = new JLabel("Spill");

                JPanel jPanelHindcast = new JPanel(new GridBagLayout());
                JPanel jPanel = new JPanel(new GridBagLayout()); // all spillway specs

                RmaJDecimalField jLengthTxt = new RmaJDecimalField();
                RmaJDecimalField jSpillwayTxt = new RmaJDecimalField();
                RmaJDecimalField jWeirTxt = new RmaJDecimalField();
                RmaJDecimalField jConstantTxt = new RmaJDecimalField();
                RmaJComboBox jComboRelease = new RmaJComboBox();

                RmaJRadioButton jRadioWeirCoef =  new RmaJRadioButton("Weir Coef.");
                RmaJRadioButton jRadioElev  = new RmaJRadioButton("Elevation vs. Outflow");
                RmaJRadioButton jRadioTimeSeries = new RmaJRadioButton("Time Series");
                RmaJRadioButton jRadioConstant = new RmaJRadioButton("Constant");

                G2dPanel jElevationPlot = new G2dPanel();

                /**
                 * Column 0 holds elevation and column 1 holds outflow; replot and the table model
                 * both depend on this order.
                 */
                String[] colLabels = new String[]
                {"Elevation (" + _lengthUnits + ")","Outflow ("+_flowUnits+")"};

                RmaJTable jTableElevation = new RmaJTable(this);

        public JSpillwayPanel()
        {
                // The spec panel sits in column 0 with horizontal weight 2.0, so it takes the
                // extra width; the plot goes in column 1 with fixed internal padding and no
                // weight.
                this.setLayout(new GridBagLayout());
                this.add(jPanel, new RmaGridBagConstraints(0, 0, 1, 1, 2.0, 1.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5550, 0, 0));

                jPanel.add(jLabelLength, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
                jPanel.add(jLabelSpillwayElev, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
                jPanel.add(jLabelReleaseLoc, new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));


                jLengthTxt.setBackground(Color.white);
                jPanel.add(jLengthTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));


                jSpillwayTxt.setBackground(Color.white);
                jPanel.add(jSpillwayTxt, new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

                jComboRelease.setBackground(Color.white);
                jComboRelease.setModifiable(true);
                jPanel.add(jComboRelease, new RmaGridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

                jPanel.add(this.jRadioWeirCoef, new RmaGridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
                // Vertical weight 1.0 on row 4 lets the elevation table row take the spare height.
                jPanel.add(this.jRadioElev, new RmaGridBagConstraints(0, 4, 1, 1, 0.0, 1.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));

                jPanel.add(jWeirTxt, new RmaGridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
                // Both columns are editable, as set by the boolean array, and cells use the double
                // editor.
                jTableElevation.setModel(new PairedValuesTableModel(colLabels, new boolean[] {true, true}));
                jTableElevation.setUnitsHeaderRenderer();
                jTableElevation.setDoubleCellEditor();
                jPanel.add(jTableElevation.getScrollPane(), new RmaGridBagConstraints(1, 4, 1, 1, 1.0, 1.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0, 0));

                 /*
                    Construct HindCast GUI
                 */
                jPanelHindcast.setBorder(new TitledBorder("HindCast Condition"));
                jPanelHindcast.add(jLabelSpill, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
                jPanelHindcast.add(jRadioTimeSeries, new RmaGridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
                jPanelHindcast.add(jRadioConstant, new RmaGridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5550, 0, 0));
                jPanelHindcast.add(jConstantTxt, new RmaGridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
                jPanel.add(jPanelHindcast, new RmaGridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

                /*
                        Button groups and plot
                */
                jPanel.setBorder(new TitledBorder("Spillway Specifications"));
                // Each ButtonGroup makes its pair of radio buttons exclusive. The defaults set
                // below are time series, with the constant field disabled, and weir coefficient,
                // with the table disabled and grey. These match what the handlers would produce,
                // because the listeners are attached only further down and so are not fired here.
                ButtonGroup groupConstant = new ButtonGroup();
                groupConstant.add(this.jRadioConstant);
                groupConstant.add(this.jRadioTimeSeries);

                this.jRadioTimeSeries.setSelected(true);
                jConstantTxt.setEnabled(false);
                ButtonGroup groupCoeficient = new ButtonGroup();
                groupCoeficient.add(this.jRadioWeirCoef);
                groupCoeficient.add(this.jRadioElev);
                this.jRadioWeirCoef.setSelected(true);
                jTableElevation.setEnabled(false);
                jTableElevation.setBackground(disabledBackground);

                // Axes and panel properties are configured before the plot object is attached, so
                // the data draws on the prepared axes.
                this.configurePlotPanel(jElevationPlot);
                Vector vp = new Vector();
                this._elevationPlotArray = getElevationPlotArray();
                vp.addElement(this._elevationPlotArray);
                jElevationPlot.setPlotObjects(vp);



                this.add(jElevationPlot, new RmaGridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, INSETS5500, 100, 100));
                // Listeners are added after the default selections, so setting up the panel
                // triggers no state handlers.
                jRadioWeirCoef.addItemListener(this);
                jRadioElev.addItemListener(this);
                jRadioTimeSeries.addItemListener(this);
                jRadioConstant.addItemListener(this);

                jTableElevation.addCellEditorListener(this);

                /*
                        Mnemonics
                */
                jRadioWeirCoef.setMnemonic('W');
                jRadioElev.setMnemonic('O');
                jRadioTimeSeries.setMnemonic('T');
                jRadioConstant.setMnemonic('C');
                jLabelLength.setDisplayedMnemonic('L');
                jLabelSpillwayElev.setDisplayedMnemonic('O');
                jLabelReleaseLoc.setDisplayedMnemonic('a');
                jLabelLength.setLabelFor(jLengthTxt);
                jLabelSpillwayElev.setLabelFor(jSpillwayTxt);
                jLabelReleaseLoc.setLabelFor(jComboRelease);
        } // end of constructor

        /**
         * A ButtonGroup switch fires DESELECTED for the old button and SELECTED for the new one.
         * Ignoring DESELECTED means each switch is handled once, and the event is routed by which
         * pair the source belongs to.
         */
        public void itemStateChanged(ItemEvent e)
        {
                if(e.getStateChange() == ItemEvent.DESELECTED)
                {
                        return;
                }

                Object source = e.getSource();
                if(source == jRadioWeirCoef || source == jRadioElev)
                {
                        Coeficient_StateChange(e);
                } else if(source == jRadioTimeSeries || source == jRadioConstant)
                {
                        HindcastCondition_StateChage(e);
                }
        }

        /**
         * The weir field is enabled only when the weir button is selected, and the table the
         * reverse. commitEdit finishes any cell edit in progress before the table is disabled and
         * recoloured.
         */
        private void Coeficient_StateChange(java.awt.event.ItemEvent e)
        {
                jWeirTxt.setEnabled(jRadioWeirCoef.isSelected());
                jTableElevation.setEnabled(!jRadioWeirCoef.isSelected());
                jTableElevation.commitEdit(true);
                jTableElevation.setBackground(jRadioWeirCoef.isSelected()
                ? disabledBackground : Color.white);
        }

        /**
         * The constant-spill field is usable only while the time-series button is not selected,
         * that is, when the constant button is selected.
         */
        private void HindcastCondition_StateChage(java.awt.event.ItemEvent e)
        {
                jConstantTxt.setEnabled(!jRadioTimeSeries.isSelected());
        }

        public void editingCanceled(ChangeEvent e)
        {
        }

        /**
         * Called when a cell edit is committed, so the plot follows the table after every finished
         * edit; cancelled edits change nothing.
         */
        public void editingStopped(ChangeEvent e)
        {
                   replot();
        }

        /**
         * Loads the spillway into the widgets. The four radio buttons are made non-modifiable
         * while values load and modifiable again at the end, which brackets the doClick calls
         * below. RMAUtil.setChildrenUnmodified runs once all the widgets are filled.
         */
        public void fillPanel()
        {
                if(_spillway == null)
                {
                        RMAIO.postError(this, "Null Spillway Object");
                        return;
                }

                jRadioWeirCoef.setModifiable(false);
                jRadioElev.setModifiable(false);
                jRadioTimeSeries.setModifiable(false);
                jRadioConstant.setModifiable(false);

                // One ParamDouble is reused. Each getter fills it and setValue reads it before the
                // next getter overwrites it, so each get must stay paired with its set.
                ParamDouble pd = new ParamDouble();
                _spillway.getWidthOfDam(pd);
                jLengthTxt.setValue(pd);
                _spillway.getTopOfDam(pd);
                jSpillwayTxt.setValue(pd);

                // WEIR_COEF is weir coefficient and ELEV_VS_OUTFLOW is elevation vs. outflow. Any
                // other value clicks neither button, so the previous selection stays.
                int spillwayType = _spillway.getSpillFunctionType();
                if (spillwayType == Spillway.WEIR_COEF)
                { // weir coefficient

                        jWeirTxt.setText(RMAIO.toTable(_spillway.getWeirCoef()));
                        // doClick selects the button and fires itemStateChanged, so the weir field
                        // and the table get the matching enabled state.
                        jRadioWeirCoef.doClick();
                } // outflow-elevation pair
                else if (spillwayType == Spillway.ELEV_VS_OUTFLOW)
                {
                        jRadioElev.doClick();
                        // Builds the table's print title from the workspace title, the reservoir's
                        // system name and the reservoir name; _reservoir must be non-null on this
                        // path.
                        ClientApp.app();
                        String outletText = new String
                        ("Workspace: " + ClientApp.Workspace().getTitleName());
                        outletText += "\n PriroVan System: "+((Element) _reservoir).getSystem().getName();
                        outletText += "\n Reservoir: " + _reservoir.getName()
                        +"\n Uncontrolled Outlet: Spillway "+"\n ";

                        PageText pt = new PageText(outletText, 0);
                        this.jTableElevation.setPrintTitle(pt);
                }
                // The table is loaded whenever the spillway has paired values, whatever the
                // function type, and the plot is redrawn from it.
                PairedValues pv = _spillway.getElevOutflowValues();
                if (pv != null)
                {
                        ((PairedValuesTableModel) jTableElevation.getModel()).setPairedValues(pv);
                        this.replot();
                }
                // Hindcast Condition

                if (_spillway.getHindcastCondition() == Spillway.KNOWN_SPILL_TS)
                { // time series
                        // Only KNOWN_SPILL_TS picks time series and blanks the constant field; any
                        // other hindcast code selects constant and shows the initial spill.
                        jRadioTimeSeries.doClick();
                        jConstantTxt.setText("");

                } // constant
                else
                {
                        jRadioConstant.doClick();
                        jConstantTxt.setValue(_spillway.getInitialSpill());
                }

                // The combo box is cleared first, so calling fillPanel again does not duplicate
                // entries. "this reservoir" always comes first, followed by every non-null
                // junction name in the system.
                if (jComboRelease.getItemCount() > 0)
                {
                        jComboRelease.removeAllItems();
                }

                jComboRelease.addItem("this reservoir");
                Element el = ((Function) _spillway).getElement();

                RssSystem sys = el.getSystem();
                // If the element has no system, the combo box holds only "this reservoir".
                if (sys != null)
                {
                        Vector v = sys.getElementNameVector(JunctionElement.class.getName());
                        if (v != null)
                        {
                                for (int i = 0; i < v.size(); i++)
                                {
                                        Object o = v.elementAt(i);
                                        if (o != null)
                                        {

                                                jComboRelease.addItem(o);
                                        }
                                }
                        }
                        RssNode rn = el.getDownstreamNode();
                        Element elDownStrm = rn.getDownstreamElement();


                }
                RMAUtil.setChildrenUnmodified(this);
                jRadioWeirCoef.setModifiable(true);
                jRadioElev.setModifiable(true);
                jRadioTimeSeries.setModifiable(true);
                jRadioConstant.setModifiable(true);
        }

        /**
         * Replaces the plot's objects with an empty vector and repaints, so nothing is drawn.
         */
        public void clearPlot()
        {
               Vector newVp = new Vector();
               jElevationPlot.setPlotObjects(newVp);
               jElevationPlot.paintGfx();
        }

        public void refresh()
        {
        }

        /**
         * Writes the widgets back into _spillway and always returns true.
         */
        public boolean savePanel()
        {

                if (jRadioWeirCoef.isSelected())
                {
                        // In weir mode an empty PairedValues replaces the stored table, so any
                        // elevation-outflow data is dropped on save.
                        _spillway.setSpillFunctionType(Spillway.WEIR_COEF);
                        double val = jWeirTxt.getValue();
                        _spillway.setWeirCoef(val);
                        _spillway.setElevOutflowValues(new PairedValues());
                }
                else
                { // elevation outflow pair
                        PairedValues pv = new PairedValues();
                        // commitEdit runs first so that a cell still being edited is part of the
                        // pairs that storeData copies into pv.
                        jTableElevation.commitEdit(true);
                        _spillway.setSpillFunctionType(Spillway.ELEV_VS_OUTFLOW);
                        jTableElevation.getCells();
                        ((PairedValuesTableModel) jTableElevation.getModel()).storeData(pv);
                        _spillway.setElevOutflowValues(pv);
                }

                // ELEV - SAVE HINDCAST COND

                if (jRadioConstant.isSelected())
                { // constant radio button
                        // Hindcast code KNOWN_SPILL_CONSTANT is constant and KNOWN_SPILL_TS is time
                        // series, matching what fillPanel reads back.
                        _spillway.setHindcastCondition(Spillway.KNOWN_SPILL_CONSTANT);
                        // Only the constant mode stores an initial spill; the time-series branch
                        // leaves the stored value as it is.
                        _spillway.setInitialSpill(jConstantTxt.getValueUndefined());
                }
                else
                { // time series
                        _spillway.setHindcastCondition(Spillway.KNOWN_SPILL_TS);
                }

                // Length and outlet elevation are saved in both modes, from the fields' parameter
                // values.
                _spillway.setWidthOfDam(jLengthTxt.getParamValue());
                _spillway.setTopOfDam(jSpillwayTxt.getParamValue());
                String selection = (String) jComboRelease.getSelectedItem();

                Element el = ((Function) _spillway).getElement();
                RssSystem system = el.getSystem();
                RssNode rn = el.getDownstreamNode();
                Element elDownStrm = rn.getDownstreamElement();
                ReservoirElement res = _reservoir;
                return true;
        }

        public void setData(Spillway spillway, ReservoirElement res)
        {
                _spillway = spillway;
                _reservoir = res;
        }



        /*
        Update the  plot for data entered
        */
        private void replot()
        {
                // Passes the table with column 1 (outflow) and column 0 (elevation), which matches
                // the outflow x axis and the elevation y axis set up in configurePlotPanel and
                // getElevationPlotArray.
                _elevationPlotArray.setData(jTableElevation,1,0);
        }

        void configurePlotPanel(G2dPanel panel)
        { // sets x and y axis labels, and type of plot

                // The global plot defaults are swapped for HotPlotDefaults only while this panel
                // is configured, then restored. The restore has to follow configurePanel, or other
                // plots would keep the swapped defaults.
                PlotDefaults oldDefaults = PlotDefaultsManager.getDefaults();
                PlotDefaultsManager.setDefaults(new HotPlotDefaults());

                G2dPanelProp panelProp = new G2dPanelProp();
                panelProp.hasTitle = false;
                panelProp.hasToolbar = false;
                panelProp.hasLegend = false;

                G2dPlotProp plotProp = new G2dPlotProp();
                plotProp.hasXScroll = false;
                plotProp.hasYScroll = false;
                plotProp.x1AxisProp.name = "Outflow ("+_flowUnits+")";
                plotProp.y1AxisProp.name = "Elevation ("+_lengthUnits+")";
                plotProp.x1AxisProp.type = 0;
                // The elevation axis is drawn reversed, with outflow on the x axis.
                plotProp.y1AxisProp.isReversed = true;
                panelProp.addPlotProp(plotProp);

                panel.configurePanel(panelProp);

                PlotDefaultsManager.setDefaults(oldDefaults);
        }



        SimpleJTableData getElevationPlotArray()
        { // sets x and y axis labels, and type of plot
                // Starts with no table and column indexes of -1, so nothing is drawn until replot
                // binds the elevation table.
                SimpleJTableData dataArray = new SimpleJTableData();
                dataArray.xunits = "Outflow ("+_flowUnits+")";
                dataArray.yunits = "Elevation ("+_lengthUnits+")";
                dataArray.setXAxisType(0);
                dataArray.setData(null, -1, -1);
                return dataArray;
        }

        /**
        * set the flow units
        * @param units the default units symbol
        */
        public void setFlowUnits(String units)
        {
                // A null argument is ignored and the previous units symbol is kept.
                if ( units == null) return;
                _flowUnits = units;
        }

        /**
        * set the length units
        * @param units the default units symbol
        */
        public void setLenghtUnits(String units)
        {
                // As with flow units, null leaves the length symbol unchanged.
                if ( units == null) return;
                _lengthUnits = units;
        }
}
