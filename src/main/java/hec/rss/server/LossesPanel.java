package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaValidComponent;
import rma.swing.print.PageText;

/**
 * Panel to edit Losses parameters
 */
public class LossesPanel extends JPanel implements RmaValidComponent {

    // Members
    SimpleJTableData _seepData;
    Element _element;

    /**
     * Read once from the current look and feel when the class loads; used to grey the table while
     * another seepage type is selected.
     */
    static final
    Color disabledBackground = UIManager.getColor("TextField.disabledBackground");

    /**
     * The name of this tab
     */
    public static final String TABNAME = "Losses";

    RmaJRadioButton constSeepRadio;  // constant seepage
    JRadioButton ratioRadio;          // return ratio
    JRadioButton reFuncSeepRadio;    // rating curves
    RmaJDecimalField constSeepText;  // contains constant seepage, %S
    RmaJDecimalField ratioText;      // contains Return Ratio, from 0.0 to 1.0

    RmaJTable reSeepTable;            // contains rating curve for seepage
    MyG2dPanel reSeepPlot;

    /**
     * Constructor
     */
    public LossesPanel() {
        super();

        setLayout(new GridBagLayout());
        // The seepage data must exist before the panel is built, because the build step hands it
        // to the plot.
        _seepData = getSeepData();
        buildSeepagePanel(this);
    }

    /**
     * Check if the panel has valid entries
     * @param showMessage whether to display the error message
     * @return true if valid
     */
    @Override
    public boolean isValid(boolean showMessage){
        // Checks no field, so it always reports valid whatever the entries hold.
        return true;
    }

    /**
     * Add the components and define their layout on panel
     * @param p the panel to which components are to be added
     */
    void buildSeepagePanel(JPanel p) {
       JPanel panel;
       GridBagConstraints gbc;

       // seepage type panel; labels, text fields, buttons
       panel = new JPanel();
       panel.setLayout(new GridBagLayout());

       // add panel for radio buttons and text fields
       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 0;
       gbc.gridwidth = 1;
       gbc.weightx = 0.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.insets = RmaInsets.insets(0, 0, 0, 0);
       p.add(panel, gbc);

       ratioRadio = new RmaJRadioButton("Return Ratio (0.0-1.0)");

       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 0;
       gbc.gridwidth = 1;
       gbc.weightx = 0.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.NONE;
       gbc.insets = RmaInsets.insets(0, 5, 0, 0);
       panel.add(ratioRadio, gbc);

       ratioText = new RmaJDecimalField();
       gbc = new GridBagConstraints();
       gbc.gridx = 1;
       gbc.gridy = 0;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.insets = RmaInsets.insets(5, 5, 0, 0);
       panel.add(ratioText, gbc);

       constSeepRadio = new RmaJRadioButton("Constant Seepage (%S)");
       constSeepRadio.setMnemonic('C');

       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 1;
       gbc.gridwidth = 1;
       gbc.weightx = 0.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.NONE;
       gbc.insets = RmaInsets.insets(0, 5, 0, 0);
       panel.add(constSeepRadio, gbc);

       // Create a text field for constant seepage
       constSeepText = new RmaJDecimalField();
       gbc = new GridBagConstraints();
       gbc.gridx = 1;
       gbc.gridy = 1;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.insets = RmaInsets.insets(5, 1, 0, 0);
       panel.add(constSeepText, gbc);
       constSeepRadio.setLabelFor(constSeepText);

       reFuncSeepRadio = new RmaJRadioButton("Seepage as a function of Flow");
       reFuncSeepRadio.setMnemonic('S');

       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 1;
       gbc.gridwidth = 2;
       gbc.weightx = 1.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.NONE;
       gbc.insets = RmaInsets.insets(0, 5, 0, 0);
       p.add(reFuncSeepRadio, gbc);


       // seepage data table
       String [] columnHeaders = new String[] {"Flow(%S)", "Seepage(%S)"};
       reSeepTable = new RmaJTable(p);
       reSeepTable.setModel(new PairedValuesTableModel(columnHeaders, new boolean[]{true, true}));
       ((PairedValuesTableModel)reSeepTable.getModel()).setShouldAddBlankRows(true);
       // The table opens with ten rows; blank rows are added as the user fills them.
       reSeepTable.setNumRows(10);
       reSeepTable.clearColors();
       reSeepTable.setDoubleCellEditor();
       reSeepTable.setUnitsHeaderRenderer();

       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 2;
       gbc.gridwidth = 1;
       gbc.gridheight = 1;
       gbc.weightx = 1.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.BOTH;
       gbc.insets = RmaInsets.insets(0, 30, 0, 0);
       p.add(reSeepTable.getScrollPane(), gbc);

       RmaJLabel dummyLabel = new RmaJLabel("  ");

       gbc = new GridBagConstraints();
       gbc.gridx = 0;
       gbc.gridy = 3;
       gbc.gridwidth = 1;
       gbc.gridheight = 1;
       gbc.weightx = 1.0;
       gbc.weighty = 1.0;
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.NONE;
       gbc.insets = RmaInsets.insets( 5, 5, 0, 0);
       p.add(dummyLabel, gbc);

       // seepage plot
       reSeepPlot = new MyG2dPanel();

       gbc = new GridBagConstraints();
       gbc.gridx = 1;
       gbc.gridy = 2;
       gbc.gridwidth = 1;
       gbc.gridheight = 1;
       gbc.weightx = 0.;
       gbc.weighty = 0.;
       gbc.ipadx = 100;
       gbc.ipady = 100;
       gbc.anchor = GridBagConstraints.NORTH;
       gbc.fill = GridBagConstraints.BOTH;
       gbc.insets = RmaInsets.insets( 5, 10, 0, 10);
       p.add(reSeepPlot, gbc);
       configureSeepPlot(reSeepPlot);

       Vector plotObjs = new Vector();

       plotObjs.addElement(_seepData);
       reSeepPlot.setPlotObjects(plotObjs);

       // plot button; it is not added to the panel
       JButton replot;

       replot = new JButton("Plot");
       replot.setMnemonic('P');

       gbc = new GridBagConstraints();
       gbc.gridx = 1;
       gbc.gridy = 3;
       gbc.gridwidth = 1;
       gbc.gridheight = 1;
       gbc.weightx = 0.;
       gbc.weighty = 1.0;
       gbc.anchor = GridBagConstraints.NORTH;
       gbc.fill = GridBagConstraints.NONE;
       gbc.insets = RmaInsets.insets( 5, 5, 5, 5);


       // Connect the buttons
       ButtonGroup radioGroup = new ButtonGroup();
       // The group keeps exactly one seepage type selected, and savePanel relies on that.
       radioGroup.add(constSeepRadio);
       radioGroup.add(ratioRadio);
       radioGroup.add(reFuncSeepRadio);

       // Each listener enables only the controls of its own type and disables the others.
       constSeepRadio.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if (constSeepRadio.isSelected()) {
                   constSeepText.setEnabled(true);
                   ratioText.setEnabled(false);
                   reSeepTable.setEnabled(false);
                   reSeepTable.setBackground(disabledBackground);
                   reSeepPlot.setEnabled(false);
               }
           }
       });

       ratioRadio.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if (ratioRadio.isSelected()) {
                   constSeepText.setEnabled(false);
                   ratioText.setEnabled(true);
                   reSeepTable.setEnabled(false);
                   reSeepTable.setBackground(disabledBackground);
                   reSeepPlot.setEnabled(false);
               }
           }
       });

       reFuncSeepRadio.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if (reFuncSeepRadio.isSelected()) {
                   constSeepText.setEnabled(false);
                   ratioText.setEnabled(false);
                   reSeepTable.setEnabled(true);
                   reSeepTable.setBackground(Color.white);
                   reSeepPlot.setEnabled(true);
               }
           }
       });

       // Keep the seepage data in sync with the table each time the user finishes an edit.
       reSeepTable.addCellEditorListener(new CellEditorListener(){
           public void editingCanceled(ChangeEvent e){ }
           public void editingStopped(ChangeEvent e){
                // Copies columns 0 (flow) and 1 (seepage) into the plotted data after each edit,
                // so a popup plot matches the table.
                _seepData.setData( reSeepTable, 0, 1);
           }
           });

       replot.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               seepReplot();
           }
       });

       // do initial plotting
       constSeepRadio.doClick();
   }

   /**
    * Returns the name of this tab
    * @return {@link #TABNAME}
    */
   public String getTabname() {
       return TABNAME;
   }

   final void seepReplot() {
       Vector plotsVector = new Vector();

       // Re-reads the table before plotting, so edits that have not yet reached the seepage data
       // are still shown.
       _seepData.setData(reSeepTable, 0, 1);
       _seepData.name = "Seepage";
       plotsVector.addElement(_seepData);
       // A fresh vector is passed each time so the plot takes the updated object list.
       reSeepPlot.setPlotObjects(plotsVector);
   }

    /**
     * Save changes made to this panel to the specified diversion element
     * @param divrElem the diversion element to save changes to
     */
    public void savePanel(DiversionElement divrElem) {
        if(divrElem == null)
            return;

        // save information about seepage: 1 = rating, 2 = return ratio, 0 = constant
        if (reFuncSeepRadio.isSelected()) {
            // Type codes are 0 for constant, 1 for rating and 2 for return ratio; fillPanel reads
            // the same codes back.
            divrElem.setSeepageType(1);
        }
        else if (ratioRadio.isSelected()){
            divrElem.setSeepageType(2);
        }
        else {
            divrElem.setSeepageType(0);
        }

        // The table, constant and ratio are all saved whatever type is selected, so switching
        // types does not lose the other values.
        divrElem.setSeepageValues(saveTable(new PairedValues()));

        divrElem.setConstSeepage( constSeepText.getParamValue());
        divrElem.setReturnRatio( ratioText.getValue());
    }

    /**
     * Save changes made to this panel to the specified diverted outlet element
     * @param opElem the diverted outlet element to save changes to
     */
    public void savePanel(DivertedOutletElement opElem){
        if(opElem == null)
            return;

        // save information about seepage: 1 = rating, 2 = return ratio, 0 = constant
        if (reFuncSeepRadio.isSelected()) {
            opElem.setSeepageType(1);
        }
        else if (ratioRadio.isSelected()){
            opElem.setSeepageType(2);
        }
        else {
            opElem.setSeepageType(0);
        }
        opElem.setSeepageValues(saveTable(new PairedValues()));
        opElem.setConstSeepage( constSeepText.getParamValue());
        opElem.setReturnRatio( ratioText.getValue());
    }

    /**
     * Save changes made to this panel to the specified reach element
     * @param rchElem the reach element to save changes to
     */
    public void savePanel(ReachElement rchElem) {
        // A null element is left alone and nothing is saved.
        if(rchElem == null)
            return;

        // save information about seepage: 1 = rating, 0 = constant
        if (reFuncSeepRadio.isSelected()) {
            // Reaches only know types 0 and 1, so any selection other than the rating curve saves
            // as constant.
            rchElem.setSeepageType(1);
        }
        // We won't have any return ratio losses for reaches.
        else {
            rchElem.setSeepageType(0);
        }

        rchElem.setSeepageValues(saveTable(new PairedValues()));
        rchElem.setConstSeepage( constSeepText.getParamValue());
    }

   /**
    * Save changes made to this panel to the specified paired values container.
    * @param dataOut container with changes from the panel copied to it
    * @return the paired values container with the changes copied from the GUI.
    */
    public PairedValues saveTable(PairedValues dataOut) {
        // Ensure this components changes have been commited to the table model.
        reSeepTable.commitEdit(true);
        ((PairedValuesTableModel)reSeepTable.getModel()).storeData(dataOut);
        return dataOut;
    }

    /**
     * Fill this panel to the state of the specified diversion element.
     * @param divrElem diversion element to fill panel to
     */
    public void fillPanel(DiversionElement divrElem) {

      // Resets the table and constant field and selects constant seepage before the element's
      // values are loaded.
      clearPanel();

      if(divrElem == null){
        seepReplot();
        return;
      }
      // The panel is reused across element types and the reach fill hides these, so they are shown
      // again here.
      ratioRadio.setVisible(true);
      ratioText.setVisible(true);

      int seepType = divrElem.getSeepageType();

      // Kept so the popup plot title can show the element's name.
      _element = divrElem;

      PairedValues dataIn = divrElem.getSeepageValues();
      ParamDouble constSeep = new ParamDouble();
      divrElem.getConstSeepage(constSeep);
      double retRatio = divrElem.getReturnRatio();

      fillPanel(seepType, dataIn, constSeep, retRatio);

      // The panel must already sit in an RmaJDialog or RmaJFrame; any other window type fails the
      // cast in the else branch.
      Window w = SwingUtilities.windowForComponent(this);

      if(w instanceof RmaJDialog){
          ((RmaJDialog)w).updateUnitSystem(this);
      }else{
          ((RmaJFrame)w).updateUnitSystem(this);
      }
    }

    /**
     * Fill this panel to the state of the specified diverted outlet element.
     * @param opElem diverted outlet element to fill panel to
     */
    public void fillPanel(DivertedOutletElement opElem) {

      if(opElem == null) {
        seepReplot();
        return;
      }

      ratioRadio.setVisible(true);
      ratioText.setVisible(true);

      int seepType = opElem.getSeepageType();

      _element = opElem;

      PairedValues dataIn = opElem.getSeepageValues();
      ParamDouble constSeep = new ParamDouble();

      opElem.getConstSeepage(constSeep);
      double retRatio = opElem.getReturnRatio();

      fillPanel(seepType, dataIn, constSeep, retRatio);

      Window w = SwingUtilities.windowForComponent(this);

      if(w instanceof RmaJDialog){
          ((RmaJDialog)w).updateUnitSystem(this);
      }else{
          ((RmaJFrame)w).updateUnitSystem(this);
      }
    }

    /**
     * Fill this panel to the state of the specified reach element.
     * @param rchElem reach element to fill panel to
     */
    public void fillPanel(ReachElement rchElem) {

        // If we don't have data get out.
        if(rchElem == null) {
          seepReplot();
          return;
        }

        int seepType = rchElem.getSeepageType();

        _element = rchElem;

        PairedValues dataIn = rchElem.getSeepageValues();
        ParamDouble constSeep = new ParamDouble();
        rchElem.getConstSeepage(constSeep);

        // Reaches have no return ratio.
        double retRatio = 0.0;
        // The return ratio is passed as 0.0 only to fill the field; the ratio controls are hidden
        // straight after.
        fillPanel( seepType, dataIn, constSeep, retRatio);

        // We won't have any return ratio losses for reaches.
        ratioRadio.setVisible( false);
        ratioText.setVisible( false);

        Window w = SwingUtilities.windowForComponent(this);

        if(w instanceof RmaJDialog){
            ((RmaJDialog)w).updateUnitSystem(this);
        }
        else {
            ((RmaJFrame)w).updateUnitSystem(this);
        }
    }

   /**
    * Fill this panel to the specified state
    * @param seepType seepage type to fill to (1 = rating, 0 = constant, 2 = return ratio)
    * @param dataIn paired values to fill rating curve table to
    * @param constSeepage constant seepage value to fill to
    * @param retRatio return ratio value to fill to
    */
   private void fillPanel( int seepType,
                           PairedValues dataIn,
                           ParamDouble constSeepage,
                           double retRatio){
      // A null curve leaves the table as it was.
      if ( dataIn != null )
      {
         fillSeepTable( dataIn);
      }
      if (seepType == 1) {
         // Clicking rather than calling setSelected fires the action listeners, so the matching
         // fields get enabled.
         reFuncSeepRadio.doClick();
      }
      else if (seepType == 0) {
         constSeepRadio.doClick();
      }
      else if (seepType == 2) {
        ratioRadio.doClick();
      }
      else {
         // An unknown code is reported and the panel falls back to constant seepage; the constant
         // and ratio fields are still filled below.
         System.out.println( "unknown seepage type " + seepType );
         this.clearPanel();
      }

      // Values are set after the click, because clearPanel on an unknown type would otherwise
      // blank the constant field.
      constSeepText.setValue( constSeepage);
      ratioText.setValue(retRatio);
      seepReplot();
   }

    /**
     * Sets the parameters used to propagate the seepage data into the table's page headers when it gets printed.
     * @param rssSys rss system which has paired data to print
     * @param reachElem reach element which has seepage loss data to print
     */
   public void setTablePrintHeaders(RssSystem rssSys, ReachElement reachElem){

        ClientApp.app();
        // Each segment after the first starts with a newline, so the printed header shows one item
        // per line.
        String text = new String("Workspace: " + ClientApp.Workspace().getTitleName());
        text += "\n PriroVan System: " + rssSys.getName();
        text += "\n Reach: " + reachElem.getName();
        text += "\n Seepage Losses \n ";
        PageText headerText = new PageText(text, 0);
        reSeepTable.setPrintTitle( headerText);
   }

   /**
    * Assigns the specified paired values to the seepage table's model and replots.
    * @param dataIn paired values to show in the table
    */
   private void fillSeepTable( PairedValues dataIn){
      // Fill the table with values
      ((PairedValuesTableModel)reSeepTable.getModel()).setPairedValues(dataIn);

      seepReplot();
   }

   /**
    * Clear the panel
    */
   public void clearPanel() {
       // Leaves the ratio field and the plot unchanged; callers replot when they need to.
       reSeepTable.clearCells();
       constSeepText.setText("");
       // A click rather than setSelected runs the listener, which enables the constant field and
       // greys the table.
       constSeepRadio.doClick();
   }

   /**
    * Configures the specified plot, sets the plot axis label text.
    * @param plot the G2d plot object to configure
    */
   private void configureSeepPlot( G2dPanel plot){

        // Set default plot props to hot plot defaults while we
        // configure the plot
        PlotDefaults oldDefaults = PlotDefaultsManager.getDefaults();
        // The plot defaults are global, so the hot plot defaults are set only while this panel is
        // configured.
        PlotDefaultsManager.setDefaults( new HotPlotDefaults());

        // Set the properties of the panel
        G2dPanelProp gpp = new G2dPanelProp();
        gpp.hasTitle = false;
        gpp.hasToolbar = false;
        gpp.hasLegend = false;

        // Set the properties of the plot
        G2dPlotProp gpplot = new G2dPlotProp();
        gpplot.hasXScroll = false;
        gpplot.hasYScroll = false;

        gpplot.x1AxisProp.name = "Flow(%S)";

        gpplot.y1AxisProp.name = "Seepage(%S)";
        // Seepage values increase downward on the plot.
        gpplot.y1AxisProp.isReversed = true;
        gpp.addPlotProp( gpplot);
        plot.configurePanel( gpp);

        // Restore the previous defaults
        PlotDefaultsManager.setDefaults( oldDefaults);
   }

   /**
    * Creates a new simple j table data object and initializes it.
    * @return the new simple j table data.
    */
   private SimpleJTableData getSeepData(){
        SimpleJTableData simpleJtableData;

        simpleJtableData = new SimpleJTableData();
        simpleJtableData.xunits = "Flow(%S)";
        simpleJtableData.yunits = "Seepage(%S)";
        // Starts with no table bound (column indexes -1), so the plot is empty until data is
        // copied in.
        simpleJtableData.setData( null, -1, -1);
        simpleJtableData.addToPairedDataContainerReveresed(false);

        return simpleJtableData;
   }

   /**
    * Changes the state of this panel for use with RssLp: the return ratio is selected and the radio buttons
    * for setting the constant seepage and using a seepage ratings function are disabled.
    */
    public void setupForRssLp() {
        // The ratio button is selected while it is still enabled and is left enabled; only the
        // other two are disabled afterwards.
        ratioRadio.doClick();
        constSeepRadio.setEnabled( false);
        reFuncSeepRadio.setEnabled( false);
    }
   /**
    * Plot panel whose popup plot is titled with the current element's name.
    */
    class MyG2dPanel extends G2dPanel{

        MyG2dPanel(){super();}

        public void showPopupPlot(){
            // The title falls back to just "Seepage: " when no element has been filled yet.
            G2dDialog d = createPopupPlot();
            String title = "Seepage: ";
            if(_element != null)
                title += _element.getName();
            d.setTitle( title);
            d.setVisible( true);
        }
    }
}
