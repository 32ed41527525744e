/*
 * Edits the routing method of a time-step routing element, with one method per time step. A
 * time-step combo and a method combo sit above a card panel, and each pair of time step and method
 * gets its own card. A card is named by a "TS=…, Routing=…" key and is built only when the method
 * combo reports a selection. fillPanel(TimeStepRoutingElement) must run first: it resets all
 * state, loads the element's defined time steps and picks one, which runs through
 * timeStepSelected, fillPanel(TimeStepUtil) and itemStateChanged to build and show a card.
 * savePanel and getSelectedFunction later copy card values back into Function objects, and isValid
 * checks every card built so far.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.ParamDoubleTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.ChannelType;
import hec.rss.model.CircularChannel;
import hec.rss.model.CoefRouting;
import hec.rss.model.EightPointChannel;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.LagAndKRouting;
import hec.rss.model.MuskingumCunge8ptRouting;
import hec.rss.model.MuskingumCungePrismRouting;
import hec.rss.model.MuskingumCungeRouting;
import hec.rss.model.MuskingumRouting;
import hec.rss.model.NullRouting;
import hec.rss.model.PulsChannelRoutingWithLosses;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.SsarrRouting;
import hec.rss.model.TimeStepRoutingElement;
import hec.rss.model.TimeStepUtil;
import hec.rss.model.TrapezoidalChannel;
import hec.rss.model.WorkingRDRouting;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaValidComponent;
import rma.swing.list.RmaListModel;
import rma.swing.print.PageText;

public class RoutingPanel extends RmaJPanel implements ActionListener, ItemListener, CellEditorListener, UnitsComponent, RmaValidComponent {
    static final Color disabledBackgroundColor = UIManager.getColor("TextField.disabledBackground");

    private int _samePlot = 0;
    /**
     * Property name fired by timeStepSelected, carrying the old and the new time step, whenever a
     * different step is picked.
     */
    public static final String TIME_STEP_PROPERTY = "TimeStepProperty";
    private RmaJComboBox<String> _routingCmb;
    SimpleJTableData _storoutflowArray = new SimpleJTableData();
    SimpleJTableData _storelevArray = new SimpleJTableData();
    SimpleJTableData _ssarrArray = new SimpleJTableData();
    RoutingPanel$MyG2dPanel _g2dpanel8pt;
    RoutingPanel$MyG2dPanel _g2dpanelModpulsFlow;
    RoutingPanel$MyG2dPanel _g2dPanelSsarr;
    RoutingPanel$MyG2dPanel _g2dpanelWorkingRDFlow;
    /**
     * Element being edited, set by fillPanel(TimeStepRoutingElement) and read by every function
     * lookup, so methods that touch it need that call first.
     */
    TimeStepRoutingElement _parentElement = null;
    /**
     * Time step now shown. fillPanel(TimeStepRoutingElement) resets it to null so that the next
     * selection always counts as a change.
     */
    private TimeStepUtil _selectedTimeStep = TimeStepUtil.TIME_STEP_ALL;
    /**
     * Shared value of negative infinity; clearPanel switches its parameter id from elevation to
     * length.
     */
    ParamDouble _undefParamDouble = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem(), 2);
    private ButtonGroup _bGroup2;
    private RssAlt _rssAlt;
    private JPanel _cardpanel1;
    private RmaJComboBox<TimeStepUtil> _timeStepCombo;
    private JTextField _factorTxt;

    /**
     * Prefix pattern of every card key; deleteRoutingTimeStep formats it alone to find all cards
     * of one time step by prefix.
     */
    String TS_PARAMETER_ITEM = "TS={0}";
    /**
     * Card key: a step whose text is T with method "Muskingum" gives "TS=T, Routing=Muskingum".
     * The same string names the card in the CardLayout and keys it in _tsRoutingMapToPanel.
     */
    MessageFormat _cardPanelKeyFormat = new MessageFormat(TS_PARAMETER_ITEM + ", Routing={1}");

    static String[] hourOptions = {"1", "2", "3", "4", "5", "6", "8", "10", "12"};

    public static final String TABNAME = "Routing";
    /**
     * These names serve as the method combo entries, as the method part of card keys and as the
     * case labels in buildRoutingPanel, so changing one changes all three.
     */
    public static final String NULL_ROUTING = "Null Routing";
    public static final String COEF_ROUTING = "Coef. Routing";
    public static final String MUSK_ROUTING = "Muskingum";
    public static final String MUSK8PT_ROUTING = "Muskingum-Cunge 8-pt Channel";
    public static final String MUSKPRISM_ROUTING = "Muskingum-Cunge Prismatic Channel";
    public static final String MODPULS_ROUTING = "Modified Puls";
    public static final String SSARR_ROUTING = "SSARR Routing";
    public static final String WORKINGRD_ROUTING = "Working R&D";
    public static final String VARLAGK_ROUTING = "Variable Lag & K";
    static String FLOWTYPENAME = "FLOW";
    static String ELEVTYPENAME = "ELEV";

    /**
     * Set while the time-step combo's model or items are rebuilt, so the action events this causes
     * do not run timeStepSelected.
     */
    boolean ignoreTimeStepChange = false;
    /**
     * Method name last chosen for each time step; savePanel iterates this map, so only steps
     * recorded here are written back.
     */
    Map<TimeStepUtil, String> _timeStepToPanelNameMap = new HashMap<>();
    /**
     * Built cards by card key. A card is registered after it is shown in itemStateChanged, and
     * isValid checks every entry.
     */
    Map<String, RoutingPanel$IRoutingPanel> _tsRoutingMapToPanel = new HashMap<>();

    /**
     * Creates new form
     */
    public RoutingPanel() {
        // Builds the components in a fixed order; no element is loaded until
        // fillPanel(TimeStepRoutingElement) is called.
        buildGui();
    }

    /**
     * Adds rows in this order: time-step row, method row, separator, then the card panel; the card
     * panel sets no gridy, so its place depends on being added last.
     */
    private void buildGui() {
        buildGridBagLayout();
        buildTimeStepControls();
        buildMethodControls();
        buildHorizontalLine();
        buildCardPanel();
        addListeners();
    }

    private void addListeners() {
        // Only the time-step combo gets an action listener here; the method combo's item listener
        // is added in buildRoutingCombo.
        addTimeStepComboListener();
    }

    private void addTimeStepComboListener() {
        _timeStepCombo.addActionListener(e -> timeStepSelected());
    }

    /**
     * Acts only when the step to delete is the one currently shown; any other step is ignored. It
     * removes the combo entry and nulls the element's function for that duration. It then drops
     * every card whose key starts with "TS=<step>" from both the card panel and
     * _tsRoutingMapToPanel, and finally forgets the recorded method.
     */
    public void deleteRoutingTimeStep(TimeStepUtil timeStepToDelete) {
        if (timeStepToDelete.equals(_selectedTimeStep)) {
            deleteSelectedTimeStepFromComboBox();
            deleteTimeStepFromModel(timeStepToDelete);

            // Matches are collected first and removed after the loop, because removing map entries
            // while iterating the entry set would break the iteration.
            List<Map.Entry<String, RoutingPanel$IRoutingPanel>> toRemoveList = new ArrayList<>();
            Set<Map.Entry<String, RoutingPanel$IRoutingPanel>> entrySet = _tsRoutingMapToPanel.entrySet();
            String prefix = MessageFormat.format(TS_PARAMETER_ITEM, timeStepToDelete.toString());
            for (Map.Entry<String, RoutingPanel$IRoutingPanel> entry : entrySet) {
                String key = entry.getKey();
                if (key.startsWith(prefix)) {
                    toRemoveList.add(entry);
                }
            }
            for (Map.Entry<String, RoutingPanel$IRoutingPanel> toRemove : toRemoveList) {
                _cardpanel1.remove((JComponent) toRemove.getValue());
                _tsRoutingMapToPanel.remove(toRemove.getKey());
            }
            _timeStepToPanelNameMap.remove(timeStepToDelete);
        }
    }

    /**
     * Adds the step and selects it, which fires the combo's action listener so that
     * timeStepSelected builds the card for it.
     */
    public void addRoutingTimeStep(TimeStepUtil timeStep) {
        _timeStepCombo.addItem(timeStep);
        _timeStepCombo.setSelectedItem(timeStep);
    }

    /**
     * Adds a time step preloaded with the given function. If the step is already in the combo, the
     * user must confirm overwriting it, and any answer but Yes returns with nothing changed.
     */
    public void addRoutingTimeStep(TimeStepUtil timeStepToAdd, Function function) {
        int size = _timeStepCombo.getModel().getSize();
        boolean exists = false;
        for (int index = 0; index < size; index++) {
            TimeStepUtil tsu = _timeStepCombo.getModel().getElementAt(index);
            if (tsu.equals(timeStepToAdd)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            _timeStepCombo.addItem(timeStepToAdd);
        } else {
            int returnVal = JOptionPane.showConfirmDialog(this, "There is already a routing method mapped to the time step: " + timeStepToAdd.toString() + ".\nWould you like to overwrite?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (returnVal != JOptionPane.YES_OPTION) {
                return;
            }
            // On overwrite the recorded method is dropped, so fillPanel reads the new function
            // and builds a fresh card for this time step.
            _timeStepToPanelNameMap.remove(timeStepToAdd);
        }

        //set function in the element so that when itemListener gets called from setting selected item of routing method combobox
        //we get appropriate of the populated function.
        Function previousFunction = _parentElement.getFunction(timeStepToAdd.getDuration(), null);
        // The new function is stored only around the selection below, so that the item listener
        // fills the new card from it. The last line restores the prior function (null for a new
        // step), leaving the element unchanged until savePanel writes the card back.
        _parentElement.putFunction(timeStepToAdd.getDuration(), function);
        // Clearing the method selection makes the later reselection a real change, so the item
        // listener fires even when the same method name was selected before.
        _routingCmb.setSelectedIndex(-1);
        // Selecting the step that is already selected fires nothing, so that case calls fillPanel
        // directly. Adding a different step fills the card through timeStepSelected instead.
        boolean reselect = timeStepToAdd.equals(_selectedTimeStep);
        _timeStepCombo.setSelectedItem(timeStepToAdd);
        if (reselect) {
            fillPanel(timeStepToAdd);
        }
        _parentElement.putFunction(timeStepToAdd.getDuration(), previousFunction);
    }

    private void deleteSelectedTimeStepFromComboBox() {
        // deleteRoutingTimeStep calls this only when the step to delete is the selected one, so
        // the selected index is that step's position.
        int selectedIndex = _timeStepCombo.getSelectedIndex();
        _timeStepCombo.removeItemAt(selectedIndex);
    }

    private void deleteTimeStepFromModel(TimeStepUtil timeStepToDelete) {
        // Storing null under the duration clears that step's function in the element.
        _parentElement.putFunction(timeStepToDelete.getDuration(), null);
    }

    /**
     * Runs on every action event of the time-step combo. A new step fires TIME_STEP_PROPERTY while
     * _selectedTimeStep still holds the old value, then updates it and fills the panel;
     * reselecting the same step does nothing. An empty selection clears and disables the method
     * combo.
     */
    private void timeStepSelected() {
        if (ignoreTimeStepChange)
            return;
        Object item = _timeStepCombo.getSelectedItem();
        if (item != null && item instanceof TimeStepUtil) {
            // Any real step re-enables the method combo, which an empty selection below disables.
            _routingCmb.setEnabled(true);
            TimeStepUtil timeStepSelected = (TimeStepUtil) item;
            if (!timeStepSelected.equals(_selectedTimeStep)) {
                firePropertyChange(TIME_STEP_PROPERTY, _selectedTimeStep, timeStepSelected);
                _selectedTimeStep = timeStepSelected;
                fillPanel(_selectedTimeStep);
            }
        } else if (item == null) {
            _routingCmb.setSelectedIndex(-1);
            _routingCmb.setEnabled(false);
        }
    }

    /**
     * Selects the method combo entry for a step, which makes itemStateChanged show or build the
     * card. A step seen before reuses its recorded method name, so a method chosen but not yet
     * saved is kept. Otherwise the name comes from the element's function, with NullRouting for a
     * step that has none, and is then recorded. Modified events stay off throughout and are turned
     * back on in finally.
     */
    private void fillPanel(TimeStepUtil timeStep) {
        setFowardModifiedEvents(false);
        try {
            String tmpFunctionName = _timeStepToPanelNameMap.get(timeStep);
            if (tmpFunctionName != null) {
                //deselect prior selected item and then select the correct one if this timestep was combo box selected previously.
                _routingCmb.setSelectedIndex(-1);
                _routingCmb.setSelectedItem(tmpFunctionName);
            } else {
                Function lookup = _parentElement.getFunction(timeStep.getDuration(), null);
                if (lookup == null) {
                    // may be a new time step
                    lookup = new NullRouting();
                }
                // The derived name must equal a method combo entry for the selection below to take
                // effect.
                String routingTypeName = getFunctionTypeName(lookup);
                //deselect prior selected item and then select the correct one
                _routingCmb.setSelectedIndex(-1);
                _routingCmb.setSelectedItem(routingTypeName);
                // Recording the name makes later visits to this step take the first branch instead
                // of reading the element again.
                _timeStepToPanelNameMap.put(timeStep, routingTypeName);
            }
        } finally {
            setFowardModifiedEvents(true);
        }
    }

    /**
     * Maps a function to its method combo entry. A MuskingumCungeRouting is told apart by channel
     * type: EIGHT_POINT gives the 8-pt entry, CIRCLE or TRAPEZOID give the prismatic entry, and
     * any other type gives plain Muskingum. Function types not listed give an empty name.
     */
    private String getFunctionTypeName(Function lookup) {
        if (lookup instanceof NullRouting) {
            return NULL_ROUTING;
        } else if (lookup instanceof CoefRouting) {
            return COEF_ROUTING;
        } else if (lookup instanceof MuskingumRouting) {
            return MUSK_ROUTING;
        } else if (lookup instanceof MuskingumCungeRouting) {
            if (((MuskingumCungeRouting) lookup).getChannelType() == ChannelType.EIGHT_POINT) {
                return MUSK8PT_ROUTING;
            } else if (((MuskingumCungeRouting) lookup).getChannelType() == ChannelType.CIRCLE || ((MuskingumCungeRouting) lookup).getChannelType() == ChannelType.TRAPEZOID) {
                return MUSKPRISM_ROUTING;
            } else {
                return MUSK_ROUTING;
            }
        } else if (lookup instanceof MuskingumCunge8ptRouting) {
            return MUSK8PT_ROUTING;
        } else if (lookup instanceof MuskingumCungePrismRouting) {
            return MUSKPRISM_ROUTING;
        } else if (lookup instanceof WorkingRDRouting) {
            return WORKINGRD_ROUTING;
        } else if (lookup instanceof PulsChannelRoutingWithLosses) {
            return MODPULS_ROUTING;
        } else if (lookup instanceof SsarrRouting) {
            return SSARR_ROUTING;
        } else if (lookup instanceof LagAndKRouting) {
            return VARLAGK_ROUTING;
        }
        return "";
    }

    public TimeStepUtil getSelectedTimeStep() {
        return _selectedTimeStep;
    }

    private void buildTimeStepControls() {
        JLabel timeStepLbl = buildTimeStepLabel();
        buildTimeStepCombo(timeStepLbl);
    }

    private void buildGridBagLayout() {
        setLayout(new GridBagLayout());
        setSize(510, 258);
    }

    private void buildMethodControls() {
        JLabel methodLbl = buildMethodLabel();
        buildRoutingCombo(methodLbl);
    }

    /**
     * Maps a method name to a newly built card; a name with no case here, such as an extra entry
     * passed to setAvailableRoutingMethods, gives null. Each build method is protected, so a
     * subclass can override it to supply a different card.
     */
    private RoutingPanel$IRoutingPanel buildRoutingPanel(String method) {
        switch (method) {
            case NULL_ROUTING:
                return buildNullRoutingPanel();
            case COEF_ROUTING:
                return buildCoefRoutingPanel();
            case MUSK_ROUTING:
                return buildMuskRoutingPanel();
            case MUSKPRISM_ROUTING:
                return buildPrismaticChannelPanel();
            case MUSK8PT_ROUTING:
                return build8PointChannelPanel();
            case MODPULS_ROUTING:
                return buildModifiedPulsPanel();
            case SSARR_ROUTING:
                return buildSSARRPanel();
            case WORKINGRD_ROUTING:
                return buildWorkingRDPanel();
            case VARLAGK_ROUTING:
                return buildVarLagKpanel();
            default:
                return null;
        }
    }

    /**
     * The card panel uses a CardLayout with no gaps and takes all spare space (weights 1, fill
     * BOTH); itemStateChanged adds the cards later.
     */
    private void buildCardPanel() {
        _cardpanel1 = new JPanel();
        _cardpanel1.setLayout(new java.awt.CardLayout(0, 0));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS0000;
        add(_cardpanel1, gridBagConstraints);
    }

    private void buildHorizontalLine() {
        JSeparator js1 = new JSeparator();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 10, 10);
        add(js1, gridBagConstraints);
    }

    private void buildTimeStepCombo(JLabel methodLbl) {
        _timeStepCombo = new RmaJComboBox<>();
        _timeStepCombo.setPreferredSize(new Dimension(100, 20));
        _timeStepCombo.setMinimumSize(new Dimension(100, 20));
        ComboBoxModel<TimeStepUtil> model = initTimeStepComboModel();
        _timeStepCombo.setModel(model);
        methodLbl.setLabelFor(_timeStepCombo);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 0, 0);
        add(_timeStepCombo, gridBagConstraints);
    }

    /**
     * Starting items only; fillPanel(TimeStepRoutingElement) replaces this model with the
     * element's defined time steps.
     */
    private ComboBoxModel<TimeStepUtil> initTimeStepComboModel() {
        DefaultComboBoxModel<TimeStepUtil> model = new DefaultComboBoxModel<>();
        model.addElement(TimeStepUtil.TIME_STEP_ALL);
        model.addElement(TimeStepUtil.TIME_STEP_1_HR);
        return model;
    }

    /**
     * Entries appear in the combo in the order added here. This combo alone gets the panel's item
     * listener, which is how itemStateChanged learns of method choices.
     */
    private void buildRoutingCombo(JLabel methodLbl) {
        RmaListModel<String> model = new RmaListModel<>(false);
        model.addElement(NULL_ROUTING);
        model.addElement(COEF_ROUTING);
        model.addElement(MUSK_ROUTING);
        model.addElement(MUSK8PT_ROUTING);
        model.addElement(MUSKPRISM_ROUTING);
        model.addElement(MODPULS_ROUTING);
        model.addElement(SSARR_ROUTING);
        // Working R&D is listed only when the system property PriroVan.HasWorkingRdRouting is
        // "true", in any case.
        boolean hasWorkingRdRouting = Boolean.getBoolean("PriroVan.HasWorkingRdRouting");
        if (hasWorkingRdRouting) {
            model.addElement(WORKINGRD_ROUTING);
        }
        model.addElement(VARLAGK_ROUTING);
        _routingCmb = new RmaJComboBox<>(model);
        _routingCmb.setModifiable(true);
        methodLbl.setLabelFor(_routingCmb);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = RmaInsets.insets(10, 10, 0, 0);
        add(_routingCmb, gridBagConstraints);
        _routingCmb.addItemListener(this);
    }

    private JLabel buildTimeStepLabel() {
        JLabel timeStepLbl = new JLabel("Time Step:");
        timeStepLbl.setDisplayedMnemonic('T');
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.anchor = java.awt.GridBagConstraints.WEST;
        gbc1.fill = java.awt.GridBagConstraints.NONE;
        gbc1.insets = RmaInsets.insets(10, 10, 0, 0);
        add(timeStepLbl, gbc1);
        return timeStepLbl;
    }

    private JLabel buildMethodLabel() {
        JLabel methodLbl = new JLabel("Method:");
        methodLbl.setDisplayedMnemonic('M');
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = java.awt.GridBagConstraints.WEST;
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(10, 10, 0, 0);
        add(methodLbl, gbc);
        return methodLbl;
    }

    public  void setTablePrintHeaders(RssSystem system, Element reach){
    // The header text builds up step by step: workspace title, then system name, then reach name,
    // each on a new line, and each method's header adds its own title line.
    String headerLine = new String("Workspace: " + ClientApp.Workspace().getTitleName());
        String headerLine2 = headerLine + "\n PriroVan System: " + system.getName();
        String headerLine3 = headerLine2 + "\n Reach: " + reach.getName();

       String headerMuskCunge8pt = new String
        (headerLine3 + "\n Muskingum-Cunge 8-pt Channel Cross Section \n ");
        PageText pageText8pt = new PageText(headerMuskCunge8pt,0);

        String headerModPuls = new String
        (headerLine3 + "\n Modified Puls \n ");
        PageText pageTextModPuls = new PageText(headerModPuls,0);
        
        String headerCoefRouting= new String (headerLine3 + "\n Coefficient Routing \n ");
        
        String headerWorkingRD = new String (headerLine3 + "\n Working R&D Routing \n ");
        PageText pageTextWorkingRD = new PageText(headerWorkingRD,0);
    }

    /**
     * Limits the method combo to the coefficient and Muskingum entries.
     */
    public void setupForRssLp() {
        String[] tempList = {"Coef. Routing", "Muskingum"};
        setAvailableRoutingMethods(tempList);
    }

    /**
     * Replaces all method entries with the given names in order; a name without a case in
     * buildRoutingPanel gets no card.
     */
    public void setAvailableRoutingMethods(String[] tempList) {
        if (_routingCmb.getItemCount() > 0) {
            _routingCmb.removeAllItems();
        }

        for (int i = 0; i < tempList.length; i++) {
            _routingCmb.addItem(tempList[i]);
        }
    }

    /**
     * The unit system argument is not read. The enclosing window is cast to RmaJDialog and asked
     * to refresh this panel, so the panel must sit in such a dialog.
     */
    public void setDisplayUnitsSystem(int unitSystem) {
        RmaJDialog dlg = (RmaJDialog) SwingUtilities.windowForComponent(this);
        dlg.updateUnitSystem(this);
    }

    public void setDisplayScaleFactor(int paramNumber, double paramScaleFactor) {
    }

    public String getTabname() {
        return TABNAME;
    }

    /**
     * Validates every card registered so far, for all time steps and not only the visible one;
     * with &= the loop still checks the remaining cards after a failure.
     */
    @Override
    public boolean isValid(boolean warn) {
        String item = (String) _routingCmb.getSelectedItem();
        boolean valid = true;
        Set<Map.Entry<String, RoutingPanel$IRoutingPanel>> entrySet = _tsRoutingMapToPanel.entrySet();
        for (Map.Entry<String, RoutingPanel$IRoutingPanel> entry : entrySet) {
            RoutingPanel$IRoutingPanel iRoutingPanel = entry.getValue();
            Container panel = iRoutingPanel.getComponent();
            valid &= validatePanel(panel);
        }
        return valid;
    }

    public String getDisplayUnitsString(int displayOptionNumber) {
        return "";
    }


    /**
     * Writes every recorded time step back into the element. For each step it builds the card key
     * from the step and its method, takes that card's function and attaches the parent element. It
     * then copies the card's fields into the function and stores it under the step's duration.
     * Each recorded pair needs a registered card, and the element must be a
     * TimeStepRoutingElement.
     */
    public void savePanel(Element element) {
        Set<Map.Entry<TimeStepUtil,String>> entrySet = _timeStepToPanelNameMap.entrySet();
        for(Map.Entry<TimeStepUtil,String> entry :  entrySet){
            String formatedKey = _cardPanelKeyFormat.format(new String[]{entry.getKey().toString(),entry.getValue()});
            RoutingPanel$IRoutingPanel rPanel = _tsRoutingMapToPanel.get(formatedKey);
            Function subcls = rPanel.getFunction();
            subcls.setElement(_parentElement);
            rPanel.savePanel(subcls);
            ((TimeStepRoutingElement) element).putFunction(entry.getKey().getDuration(), subcls);
        }
    }

    public void clearPanel() {
        // Only the cards are removed here; the two maps keep their entries until
        // fillPanel(TimeStepRoutingElement) clears them.
        _undefParamDouble.setParameterId(Parameter.PARAMID_LENGTH);
        _cardpanel1.removeAll(); //removes all the Cards in this panel if any
    }

    /**
     * Rebuilds everything for a new element. Maps, cards and combo items are cleared first;
     * ignoreTimeStepChange is set so clearing the combo does not run timeStepSelected. A null
     * element stops after this reset, leaving both combos empty.
     */
    public void fillPanel(TimeStepRoutingElement em) {
        setFowardModifiedEvents(false);
        try {
            _timeStepToPanelNameMap.clear();
            _tsRoutingMapToPanel.clear();
            _cardpanel1.removeAll(); //removes all the Cards in this panel if any
            ignoreTimeStepChange = true;
            _timeStepCombo.removeAllItems();
            _routingCmb.setSelectedIndex(-1);
            ignoreTimeStepChange = false;
            // With no step selected, the first selection below always differs and so fills the
            // panel.
            _selectedTimeStep = null;
            if (em == null) {
                System.out.println("NULL ELEMENT");
                return;
            }
            _parentElement = em;


            // how to determine which timeStep to select? and associate the panel with the timestep
            Duration[] durations = em.getDefinedTimeStepDurations();
            // sort the defined durations
            Arrays.sort(durations, new Comparator<Duration>() {
                @Override
                public int compare(Duration o1, Duration o2) {
                    return Long.compare(o1.toMillis(), o2.toMillis());
                }
            });
            List<Duration> timeStepsDef = new ArrayList<>(Arrays.asList(durations));

            ignoreTimeStepChange = true;
            RmaListModel<TimeStepUtil> model = new RmaListModel<>(false);
            // Each duration becomes a TimeStepUtil item through findByDuration, so the combo lists
            // steps shortest first.
            for (Duration duration : timeStepsDef) {
                model.addElement(TimeStepUtil.findByDuration(duration));
            }
            _timeStepCombo.setModel(model);
            ignoreTimeStepChange = false;
            // need to set the selected item after the model has been set so as to not fire the action listener prior to that happening
            for (Duration duration : timeStepsDef) {
                // The shortest step that has a function is selected first; since the listener is
                // active again, this selection builds its card.
                Function lookup = em.getFunction(duration, null);
                if (lookup != null) {
                    _timeStepCombo.setSelectedItem(TimeStepUtil.findByDuration(duration));
                    break;
                }
            }

            // If an alternative is set and its formatted time step matches an item's text,
            // ignoring case, that step is selected instead of the earlier pick; with no match the
            // earlier pick stays.
            if (_rssAlt != null) {
                String timeStep = formatTimeStep(_rssAlt.getTimestep(), _rssAlt.getTimestepIncrement());
                if (timeStep != null) {
                    // look for it in the model
                    int size = model.size();
                    for (int ii = 0; ii < size; ++ii) {
                        TimeStepUtil timeStepUtil = model.get(ii);
                        if (timeStep.equalsIgnoreCase(timeStepUtil.toString())) {
                            _timeStepCombo.setSelectedItem(timeStepUtil);
                            break;
                        }
                    }
                }
            }
        } finally {
            setFowardModifiedEvents(true);
        }
    }

    /**
     * Formats a time step for comparison with time-step item text. Increment 3 gives days, 1 gives
     * minutes and any other value gives hours, with "s" added only when the count is above 1. For
     * example (2, 3) gives "2 Days", (1, 1) gives "1 Minute", (6, 0) gives "6 Hours" and (0, 2)
     * gives "0 Hour".
     */
    public static String formatTimeStep(int timeStep, int increment) {

        switch (increment) {
            case 3:
                String d = String.valueOf(timeStep) + " Day";
                return timeStep > 1 ? d.concat("s") : d;

            case 1:
                String m = String.valueOf(timeStep) + " Minute";
                return timeStep > 1 ? m.concat("s") : m;

            default:
                String h = String.valueOf(timeStep) + " Hour";
                if (timeStep > 1) {
                    h = h.concat("s");
                }
                return h;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        Object source = evt.getSource();
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        if (source == _routingCmb) {
            TimeStepUtil timeStepUtil = (TimeStepUtil) _timeStepCombo.getSelectedItem();

            String temp = (String) ((JComboBox) source).getSelectedItem();// combobox item selected
            Function func = null;
            if (_parentElement != null && timeStepUtil != null) {
                func = _parentElement.getFunction(timeStepUtil.getDuration(), null);
            } else if (_parentElement != null && timeStepUtil == null) {
                func = ((Element) _parentElement).getFunction();
            }

            // Both names stay empty when the selected name matches none of the branches below.
            String timeStepName = "";
            String panelName = "";
            if (temp != null) {
                timeStepName = timeStepUtil != null ? timeStepUtil.toString() : "";
                if (temp.equals(NULL_ROUTING)) {
                    panelName = "Null Routing";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(COEF_ROUTING)) {
                    panelName = "Coef. Routing";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(MUSK_ROUTING)) {
                    panelName = "Muskingum";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(MUSK8PT_ROUTING)) {
                    panelName = "Muskingum-Cunge 8-pt Channel";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(MUSKPRISM_ROUTING)) {
                    panelName = "Muskingum-Cunge Prismatic Channel";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(MODPULS_ROUTING)) {
                    panelName = "Modified Puls";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(WORKINGRD_ROUTING)) {
                    panelName = "Working R&D";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(SSARR_ROUTING)) {
                    panelName = "SSARR Routing";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                } else if (temp.equals(VARLAGK_ROUTING)) {
                    panelName = "Variable Lag & K";
                    panelName = _cardPanelKeyFormat.format(new String[]{timeStepName, panelName});
                }

                // A new card is built when no method is recorded for this step, or when the method
                // changed and no card exists yet under the new key. A step recorded as Muskingum
                // that switches to Modified Puls for the first time gets a new card; switching
                // back finds the Muskingum card and only updates the record.
                String tmpFunctionName = _timeStepToPanelNameMap.get(timeStepUtil);
                if (tmpFunctionName == null || (!tmpFunctionName.equals(temp) && _tsRoutingMapToPanel.get(panelName) == null)) {
                    java.awt.CardLayout cardpanel = (java.awt.CardLayout) _cardpanel1.getLayout();
                    _timeStepToPanelNameMap.put(timeStepUtil, temp);
                    RoutingPanel$IRoutingPanel selectedPanel = buildRoutingPanel(temp);
                    if (temp.equals(MUSKPRISM_ROUTING) && _parentElement != null) {
                        //Check to see if the function is a MuskCungeRouting and a Trapezoidal or Circular Channel
                        if (func instanceof MuskingumCungeRouting && (((MuskingumCungeRouting) func).getChannel() instanceof TrapezoidalChannel || ((MuskingumCungeRouting) func).getChannel() instanceof CircularChannel)) {
                            //The Routing method in the diagram for the specified timeStepUtil is of the same type(MUSKPRISM_ROUTING),
                            //the on-screen 'card' will already be of the correct type and simply needs to be updated with the Routing Method from the diagram.
                            selectedPanel.fillPanel(func);
                        } else {
                            //The Routing method in the diagram for the specified timeStepUtil is not of the same type(MUSKPRISM_ROUTING),
                            //the on-screen 'card' won't be of the correct type and needs to be recreated
                            func = new MuskingumCungeRouting(_parentElement, ChannelType.TRAPEZOID);
                            selectedPanel.fillPanel(func);
                        }
                    } else if (temp.equals(MUSK8PT_ROUTING) && _parentElement != null) {
                        //Check if the function is a MuskCungeRouting with an 8-point Channel
                        if (func instanceof MuskingumCungeRouting && ((MuskingumCungeRouting) func).getChannel() instanceof EightPointChannel) {
                            selectedPanel.fillPanel(func);
                        } else {
                            // The 8-point card is seeded the same way as the prismatic one, with a
                            // new EIGHT_POINT MuskingumCungeRouting when the function has no
                            // EightPointChannel.
                            func = new MuskingumCungeRouting(_parentElement, ChannelType.EIGHT_POINT);
                            selectedPanel.fillPanel(func);
                        }
                    } else {

                        // if fill panel fails then the panel will throw at exception. we need to check for this case.
                        if (func != null && selectedPanel.canHandleFunction(func)) {
                            // this is for the case of switching between all methods that need copy of same data in different panels
                            selectedPanel.fillPanel(func);
                        }

                    }
                    // The card is added under its key, so CardLayout.show below finds it by the
                    // same string.
                    _cardpanel1.add((Component) selectedPanel, panelName);
                    // recursively set up the unit system
                    ServiceLookup.getUnitsDisplayService().updateUnitSystem(_cardpanel1);
                    _cardpanel1.revalidate();
                } else if (!tmpFunctionName.equals(temp)) {
                    _timeStepToPanelNameMap.put(timeStepUtil, temp);
                }
                ((CardLayout) _cardpanel1.getLayout()).show(_cardpanel1, panelName);
                _cardpanel1.revalidate();
                _cardpanel1.requestFocus();
                // After show, the only visible card is the one just shown, so the loop registers
                // that card under the key; a newly built card enters _tsRoutingMapToPanel here.
                int count = _cardpanel1.getComponentCount();
                for (int i = 0; i < count; i++) {
                    Component component = _cardpanel1.getComponent(i);
                    if (component.isVisible()) {
                        _tsRoutingMapToPanel.put(panelName, (RoutingPanel$IRoutingPanel) component);
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        //Nothing to do at this time.
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        //Nothing to do at this time.
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        String item = (String) _routingCmb.getSelectedItem();  //combobox item selected
        if (item == null) {
            return;
        }
    }

    /**
     * Depth-first check. The first RmaValidComponent that reports invalid (with warning on) ends
     * the walk with false. Valid components of that kind are not searched further, while other
     * containers are searched recursively. A null panel, or one with no components, counts as
     * valid.
     */
    public boolean validatePanel(Container panel) {
        if (panel == null)
            return true;
        boolean ret = true;
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof RmaValidComponent) {
                ret = ((RmaValidComponent) components[i]).isValid(true);
                if (!ret)
                    return false;
            } else if (components[i] instanceof Container) {
                ret = validatePanel((Container) components[i]);
                if (!ret)
                    return false;
            }

        }
        return ret;
    }

    protected RoutingPanel$NullRoutingPanel buildNullRoutingPanel() {
        return new RoutingPanel$NullRoutingPanel(this);
    }

    protected RoutingPanel$CoefRoutingPanel buildCoefRoutingPanel() {
        return new RoutingPanel$CoefRoutingPanel(this);
    }

    /**
     * Returns the visible card's settings as a new Function. The card's function is cloned, linked
     * to the parent element and filled from the card, so savePanel writes into the clone rather
     * than into the card's own object. Returns null when no card is visible or the card has no
     * function.
     */
    public Function getSelectedFunction() {
        Component[] components = _cardpanel1.getComponents();
        for (Component c : components) {
            if (c.isVisible()) {
                RssTSLocationObject fnc = ((RoutingPanel$IRoutingPanel) c).getFunction();
                if (fnc == null) {
                    return null;
                }
                Function functionFromPanel = (Function) fnc.clone();
                functionFromPanel.setElement(_parentElement);
                ((RoutingPanel$IRoutingPanel) c).savePanel(functionFromPanel);
                return functionFromPanel;
            }
        }
        return null;
    }

    public int getMaxNumberSubReaches() {
        // Reads the limit from the Integer system property "maximumSubreaches", falling back to
        // 10000 when it is unset or not a number.
        return Integer.getInteger("maximumSubreaches", 10000);
    }

    protected RoutingPanel$MuskingumRoutingPanel buildMuskRoutingPanel() {
        return new RoutingPanel$MuskingumRoutingPanel(this);
    }

    protected RoutingPanel$MuskingumCungePrismPanel buildPrismaticChannelPanel() {
        return new RoutingPanel$MuskingumCungePrismPanel(this);
    }

    protected MuskingumCunge8PtRoutingPanel build8PointChannelPanel() {
        return new MuskingumCunge8PtRoutingPanel(this);
    }

    protected ModifiedPulseRoutingPanel buildModifiedPulsPanel() {
        return new ModifiedPulseRoutingPanel(this);
    }

    protected RoutingPanel$SsarrRoutingPanel buildSSARRPanel() {
        return new RoutingPanel$SsarrRoutingPanel(this);
    }

    protected WorkingRDPanel buildWorkingRDPanel() {
        return new WorkingRDPanel(this);
    }

    protected RoutingPanel$LagKDPanel buildVarLagKpanel() {
        return new RoutingPanel$LagKDPanel(this);
    }

    /**
     * Sets up a lag plot with an inflow x axis and a reversed y axis, without title, toolbar,
     * legend or scroll bars. The global plot defaults are replaced by HotPlotDefaults only while
     * configurePanel runs and are put back afterwards.
     */
    final void configureLagPlot(G2dPanel mGPanel) {
        PlotDefaults oldPlotDefaults = PlotDefaultsManager.getDefaults();
        HotPlotDefaults pDefaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(pDefaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        //set up thru data plot
        G2dPlotProp plotProp;
        plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Inflow (%S)";
        plotProp.y1AxisProp.name = "Lag (hrs.)";
        plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp(plotProp);

        mGPanel.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(oldPlotDefaults);
    }

    /**
     * Same setup as configureLagPlot, plotting K against outflow.
     */
    final void configureKPlot(G2dPanel mGPanel) {
        PlotDefaults oldPlotDefaults = PlotDefaultsManager.getDefaults();
        HotPlotDefaults pDefaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(pDefaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        //set up thru data plot
        G2dPlotProp plotProp;
        plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Outflow (%S)";
        plotProp.y1AxisProp.name = "K (hrs.)";
        plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp(plotProp);

        mGPanel.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(oldPlotDefaults);
    }


    @Override
    protected void finalize() throws Throwable {
    }

    /**
     * Same pattern as configureLagPlot, with station on the x axis and elevation on the y axis.
     */
    void configurePlotPanel_8pt(G2dPanel _g2dpanel8pt) {
        PlotDefaults oldPlotDefaults = PlotDefaultsManager.getDefaults();
        HotPlotDefaults pDefaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(pDefaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        //set up thru data plot
        G2dPlotProp plotProp;
        plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Station (%S)";
        plotProp.y1AxisProp.name = "Elev (%S)";
        plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp(plotProp);

        _g2dpanel8pt.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(oldPlotDefaults);
    }

    /**
     * Same pattern as configureLagPlot, with storage on the x axis and outflow on the y axis.
     */
    void configurePlotPanel(G2dPanel _g2dpanelModpulsFlow) {
        PlotDefaults oldPlotDefaults = PlotDefaultsManager.getDefaults();
        HotPlotDefaults pDefaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(pDefaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        //set up thru data plot
        G2dPlotProp plotProp;
        plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Storage (%S)";
        plotProp.y1AxisProp.name = "Outflow (%S)";
        plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp(plotProp);

        _g2dpanelModpulsFlow.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(oldPlotDefaults);
    }

    /**
     * Same pattern as configureLagPlot, with storage on the x axis and elevation on the y axis.
     */
    void configurePlotPanel_modpuls_elev(G2dPanel _g2dPanelSsarr) {
        PlotDefaults oldPlotDefaults = PlotDefaultsManager.getDefaults();
        HotPlotDefaults pDefaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(pDefaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;

        //set up thru data plot
        G2dPlotProp plotProp;
        plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        plotProp.x1AxisProp.name = "Storage (%S)";
        plotProp.y1AxisProp.name = "Elev (%S)";
        plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp(plotProp);

        _g2dPanelSsarr.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(oldPlotDefaults);
    }


    /**
     * Resets a table to rowCount by colCount blank cells: 3 by 2 gives six empty strings, and zero
     * rows gives an empty table. The table's model must be a ParamDoubleTableModel.
     */
    final void initParamDoubleTable(int rowCount, int colCount, RmaJTable paramDoubleTbl) {
        String[][] paramDoubleData = new String[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                paramDoubleData[i][j] = "";
            }
        }

        ((ParamDoubleTableModel) paramDoubleTbl.getModel()).setData(paramDoubleData);
    }

    /**
     * Items in combo order, which after fillPanel(TimeStepRoutingElement) is shortest duration
     * first, followed by any steps added later.
     */
    public List<TimeStepUtil> getRoutingTimeSteps() {
        List<TimeStepUtil> routingTimeSteps = new ArrayList<TimeStepUtil>();
        int itemCount = _timeStepCombo.getItemCount();
        for (int ii = 0; ii < itemCount; ++ii) {
            routingTimeSteps.add(_timeStepCombo.getItemAt(ii));
        }
        return routingTimeSteps;
    }


    /**
     * Read only by fillPanel(TimeStepRoutingElement), so it must be set before that call to affect
     * which time step starts selected.
     */
    public void setAlternative(RssAlt rssAlt) {
        _rssAlt = rssAlt;
    }

}
