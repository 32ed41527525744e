/*
 * Lays out a rule editor. The top panel holds text fields for the rule name, description and a
 * display-only type, plus combos for bound, location, variation and interpolation. The bottom
 * panel places a ten-row date/value table beside a plot. All the work happens in the constructor,
 * which builds the top grid and the table, then the plot through configurePlotPanel and
 * getValuePlotArray. The event handlers, fillPanel, clearPanel and refresh have empty bodies and
 * savePanel only returns true, so the panel neither loads nor stores rule data.
 */
package hec.rss.client;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableData;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

public class JRulePanel extends DefaultJPanel {

    /**
     * Each name spells its top, left, bottom and right values; INSETS5505, for example, is 5 top,
     * 5 left, 0 bottom and 5 right.
     */
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    Insets INSETS5555 = new Insets(5, 5, 5, 5);

    /**
     * Combo item labels. The bound combo adds them in minimum, maximum, goal order, so index 0 is
     * minimum; the variation combo's order is constant, monthly, seasonal, time series.
     */
    private static String minimumBoundItem = "Minimum (value >= rule)";
    private static String maximumBoundItem = "Maximum (value <= rule)";
    private static String goalBoundItem = "Goal (value = rule)";
    
    private static String constantVariationItem = "Constant";
    private static String monthlyVariationItem = "Monthly";
    private static String seasonalVariationItem = "Seasonal";
    private static String timeSeriesVariationItem = "Time Series";
    
    private static String linearInterpItem = "Linear";
    
    JLabel jRuleLabel = new JLabel("Rule");
    JLabel jDescriptionLabel = new JLabel("Description");
    JLabel jTypeLabel = new JLabel("Type");
    JLabel jBoundLabel = new JLabel("Bound");
    JLabel jLocationLabel = new JLabel("Location");
    JLabel jVariationLabel = new JLabel("Variation");
    JLabel jInterpLabel = new JLabel("Interpolation");
    
    /**
     * The top panel uses a four-column grid with labels in columns 0 and 2 and fields in 1 and 3.
     * Row 0 holds Rule and Type, row 1 holds Description spanning columns 1 to 3, row 2 holds
     * Bound and Variation, and row 3 holds Location and Interpolation.
     */
    JPanel jTopPanel = new JPanel();
    JPanel jBottomPanel = new JPanel();

    RmaJTextField jRuleTxt = new RmaJTextField();
    RmaJTextField jTypeTxt = new RmaJTextField();
    RmaJTextField jDescriptionTxt = new RmaJTextField(); 
        
    RmaJComboBox jBoundCombo = new RmaJComboBox();  // select the rule bound 
    /**
     * No items are ever added to this combo here, so it starts empty.
     */
    RmaJComboBox jLocationCombo = new RmaJComboBox();
    RmaJComboBox jVariationCombo = new RmaJComboBox();  // seasonal, constant, monthly, timeseries? 
    RmaJComboBox jInterpCombo = new RmaJComboBox();  // flow-flow? flow-elev? elev-elev? elev-flow?
       
    String[] colLabels = { "Date", "Rule(units)" };
    /**
     * The constructor gives the table 10 rows, a disabled gray date column with a DDMMM editor,
     * and a double editor for the value column.
     */
    RmaJTable jRuleTable = new RmaJTable(this, colLabels);
    
    G2dPanel jRulePlot = new G2dPanel();
    
    public JRulePanel() 
    {

        // Labels take the look-and-feel text field font so they match the inputs. Every panel and
        // label uses the light gray background, while the combos are white.
        Font labelFont = UIManager.getFont("TextField.font");
        Color backgroundColor = Color.lightGray;
        Color defaultForegroundColor = UIManager.getColor("textText");

        setLayout(new GridBagLayout());
        setBackground(backgroundColor);
        
        // Top Panel
        jTopPanel.setLayout(new GridBagLayout());
        jTopPanel.setBackground(backgroundColor);

        jRuleLabel.setBackground(backgroundColor);
        jRuleLabel.setFont(labelFont);
        jTopPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
        jTopPanel.add(jRuleTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
        
        jDescriptionLabel.setBackground(backgroundColor);
        jDescriptionLabel.setFont(labelFont);
        jTopPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
        jTopPanel.add(jDescriptionTxt, new RmaGridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
        
        jTypeLabel.setBackground(backgroundColor);
        jTypeLabel.setFont(labelFont);
        jTopPanel.add(jTypeLabel, new RmaGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
        jTypeTxt.setBackground(backgroundColor);
        // Disabled, so the type is display-only.
        jTypeTxt.setEnabled(false);
        jTopPanel.add(jTypeTxt, new RmaGridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));

        jBoundLabel.setFont(labelFont);
        jBoundLabel.setBackground(backgroundColor);
        jBoundCombo.setBackground(Color.white);
        jBoundCombo.setFont(labelFont);
        jBoundCombo.addItem(minimumBoundItem);
        jBoundCombo.addItem(maximumBoundItem);
        jBoundCombo.addItem(goalBoundItem);
        jBoundCombo.setModifiable(true);
        jTopPanel.add(jBoundLabel, new RmaGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
        jTopPanel.add(jBoundCombo, new RmaGridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));

        jLocationLabel.setFont(labelFont);
        jLocationLabel.setBackground(backgroundColor);
        jLocationCombo.setBackground(Color.white);
        jLocationCombo.setFont(labelFont);
        jLocationCombo.setModifiable(true);
        jTopPanel.add(jLocationLabel, new RmaGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
        jTopPanel.add(jLocationCombo, new RmaGridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
        
        jVariationLabel.setFont(labelFont);
        jVariationLabel.setBackground(backgroundColor);
        jVariationCombo.setBackground(Color.white);
        jVariationCombo.setFont(labelFont);
        jVariationCombo.setModifiable(true);
        jVariationCombo.addItem(constantVariationItem); 
        jVariationCombo.addItem(monthlyVariationItem);
        jVariationCombo.addItem(seasonalVariationItem); 
        jVariationCombo.addItem(timeSeriesVariationItem); 
        jTopPanel.add(jVariationLabel, new RmaGridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5550, 0, 0));
        jTopPanel.add(jVariationCombo, new RmaGridBagConstraints(3, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));

        jInterpLabel.setFont(labelFont);
        jInterpLabel.setBackground(backgroundColor);
        jInterpCombo.setBackground(Color.white);
        jInterpCombo.setFont(labelFont);
        // Interpolation offers only the Linear item and, unlike the other combos, is set not
        // modifiable.
        jInterpCombo.setModifiable(false);
        jInterpCombo.addItem(linearInterpItem);
        jTopPanel.add(jInterpLabel, new RmaGridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5550, 0, 0));
        jTopPanel.add(jInterpCombo, new RmaGridBagConstraints(3, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
        

        // The top panel gets vertical weight 0 with horizontal fill, so all extra height goes to
        // the bottom panel, which is added with vertical weight 1.
        add(jTopPanel, new RmaGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
      
        jBottomPanel.setLayout(new GridBagLayout());
        jBottomPanel.setBackground(backgroundColor);

// rule tables
        jRuleTable.setNumRows(10);
        jRuleTable.setColumnEnabled(false, 0);
        jRuleTable.setColumnBackground(0,Color.lightGray);
        jRuleTable.setDoubleCellEditor(1,true);
        jRuleTable.setDateCellEditor(0,"DDMMM");
        jRuleTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jRuleTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // The table's weightx of 2 against the plot's 1 splits spare width two to one; with 300
        // spare pixels the table gets 200 and the plot 100.
        jBottomPanel.add(jRuleTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5550, 0, 0));
        
        jRulePlot.setBackground(backgroundColor);
        // The plot is configured first and then given a single empty data object whose axis labels
        // match the names set in configurePlotPanel.
        configurePlotPanel(jRulePlot);
        Vector plotObjects = new Vector();
        plotObjects.addElement(getValuePlotArray());
        jRulePlot.setPlotObjects(plotObjects);
        jBottomPanel.add(jRulePlot, new RmaGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, INSETS5550, 0, 0));
        
        add(jBottomPanel, new RmaGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, INSETS5555, 0, 0));
        
    } // end constructor
   
    //================= DefaultJPanel methods =============
    @Override
    public void actionPerformed(ActionEvent e) {}
    @Override
    public void itemStateChanged(ItemEvent e) {}
    /**
     * These bodies are empty, so the controls keep their constructor state and user edits are
     * never copied anywhere.
     */
    public void fillPanel() {}
    public void clearPanel() {}
    public void refresh() {}
    /**
     * Always reports success, since no field is read.
     */
    @Override
    public boolean savePanel() { return true; }
    
    // plot parameters
    SimpleJTableData getValuePlotArray() 
    {
        // Builds a series with x units Date and y units Value (Units), and passes a null data
        // array to setData.
        SimpleJTableData ad = new SimpleJTableData();

        ad.xunits = "Date";;
        ad.yunits = "Value (Units)";
        ad.setXAxisType(0);
        ad.setData(null, -1, -1);
        return ad;
    }

    // plot properties
    void configurePlotPanel(G2dPanel gpanel) {
        // The global PlotDefaults are swapped for HotPlotDefaults only while the properties are
        // built and configurePanel runs. The saved defaults are restored afterwards so other plots
        // keep their settings, which means the restore must stay after configurePanel.
        PlotDefaults saveDefaults = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelprops = new G2dPanelProp();
        // No title, toolbar, legend or scroll bars.
        panelprops.hasTitle = false;
        panelprops.hasToolbar = false;
        panelprops.hasLegend = false;
        G2dPlotProp plotprops = new G2dPlotProp();
        plotprops.hasXScroll = false;
        plotprops.hasYScroll = false;
        plotprops.x1AxisProp.name = "Date";
        plotprops.y1AxisProp.name = "Value (Units)";
        // The y axis is reversed, so larger values are drawn lower.
        plotprops.y1AxisProp.isReversed = true;
        panelprops.addPlotProp(plotprops);
        gpanel.configurePanel(panelprops);
        PlotDefaultsManager.setDefaults(saveDefaults);
    } // end configurePlotPanel


} // end class
