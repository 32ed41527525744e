/*
 * Builds and runs a modal-style Swing dialog that defines what an independent variable is a
 * function of, and converts between that form and an IndependentVariable. The dialog kind is given
 * as a DIALOG_TYPE_* code or as fixed flags. It must be set before buildControls runs, because
 * buildControls reads the flags to choose the combo's function list and to decide whether a
 * two-variable card exists. Each entry in the combo names a card in a CardLayout panel, so
 * choosing an entry shows the matching editor panel. setNetwork and setIndependentVariable fill
 * the panels. The OK button validates the active panel before hiding the dialog; the caller then
 * reads isCanceled and getIndependentVariable.
 */
package hec.rss.client;

import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.globalvariable.GlobalVariable;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTableSorter;
import rma.swing.list.RmaListModel;

/**
 * Callers show the dialog, wait for it to hide, check isCanceled, and only then call
 * getIndependentVariable.
 */
public class IndependentVariableDialog extends RmaJDialog
{

    public static final String DATE_FUNCTION_TYPE = "Date";
    public static final String DATE_TIME_FUNCTION_TYPE = "Date and Time";

    public static final String MODEL_VARIABLE_FUNCTION_TYPE = "Model Variable";
    public static final String TIME_SERIES_FUNCTION_TYPE = "External Variable";
    public static final String STATE_VARIABLE_TYPE = "State Variable";
    public static final String TWO_VARIABLE_TYPE = "Two Variable";
    public static final String GLOBAL_VARIABLE_TYPE = "Global Variable";
    
    public static final int DIALOG_TYPE_RELEASE = 0;
    public static final int DIALOG_TYPE_ZONE = 1;
    public static final int DIALOG_TYPE_STAGE = 2;
    public static final int DIALOG_TYPE_OPSUPPORT = 3;
    public static final int DIALOG_TYPE_INDUCEDSURCHARGE = 4;
    

    /**
     * Default function list, used when no kind flag is set. Array order is the combo order, and
     * index 0 is what setNetwork selects. It is also the list that setAllowableSelections filters
     * against.
     */
    protected static String[] functionTypes = {
        DATE_FUNCTION_TYPE,
        DATE_TIME_FUNCTION_TYPE,
        MODEL_VARIABLE_FUNCTION_TYPE,
        STATE_VARIABLE_TYPE,
        GLOBAL_VARIABLE_TYPE,
        TIME_SERIES_FUNCTION_TYPE
    };
    /**
     * Storage-zone list, the only list that offers both the date types and Two Variable.
     */
    protected static String[] storageZoneFunctionTypes = {
        DATE_FUNCTION_TYPE,
        DATE_TIME_FUNCTION_TYPE,
        MODEL_VARIABLE_FUNCTION_TYPE,
        STATE_VARIABLE_TYPE,
        TWO_VARIABLE_TYPE,
        GLOBAL_VARIABLE_TYPE,
        TIME_SERIES_FUNCTION_TYPE
    };
    /**
     * Stage list: no date types, so the combo opens on Model Variable instead of Date.
     */
    protected static String[] stageFunctionTypes = {
        MODEL_VARIABLE_FUNCTION_TYPE,
        STATE_VARIABLE_TYPE,
        GLOBAL_VARIABLE_TYPE,
        TWO_VARIABLE_TYPE,
        TIME_SERIES_FUNCTION_TYPE        
    };
    protected static String[] opSupportFunctionTypes = {
        MODEL_VARIABLE_FUNCTION_TYPE,
        STATE_VARIABLE_TYPE,
        GLOBAL_VARIABLE_TYPE,
        TIME_SERIES_FUNCTION_TYPE
    };

    /**
     * Induced-surcharge list, limited to the model-variable and external-variable cards.
     */
    protected static final String[] inducedSurchargeFunctionTypes = {
        MODEL_VARIABLE_FUNCTION_TYPE,
        TIME_SERIES_FUNCTION_TYPE
     };

    /**
     * Holds the chosen function type. Its string items double as CardLayout card names, so the two
     * must stay identical.
     */
    protected RmaJComboBox<String> _releaseFunctionCombo;

    private ButtonCmdPanel _cmdPanel;
    protected IndependentVariableDialog$ModelVariablePanel _modelVariablePanel;
    protected IndependentVariableDialog$TimeSeriesPanel _timeSeriesPanel;
    protected IndependentVariableDialog$StateVariablePanel _stateVariablePanel;
    protected IndependentVariableDialog$GlobalVariablePanel _globalVariablePanel;
    /**
     * Created only when _isStorageZone or _isStage is set at build time and null otherwise, so
     * each use of it is guarded by the same test.
     */
    TwoVariablePanel _twoVariablePanel;
    private JPanel _cardPanel;
    private JLabel _variableTypeLabel;
    /**
     * Optional panel placed above the normal controls by buildControls(RmaJPanel); when present,
     * it is saved on a validated OK.
     */
    RmaJPanel _extraPanel = null;

    /**
     * Starts false. Cancel or the window close box set it to true; only a validated OK sets it
     * back to false.
     */
    boolean _canceled;
    RssSystem _network;
    /**
     * Subject word used in the label text; with the default "Release" the label reads "Release is
     * a Function of :".
     */
    private String _ivFunctionType = "Release";

    private boolean _isStorageZone = false;
    boolean _isStage = false;
    private boolean _isOpSupport = false;
    private boolean _isInducedSurcharge = false;
    /**
     * Makes setIndependentVariable handle the external-variable "define with time series"
     * checkbox. Only DIALOG_TYPE_ZONE or the isTimeSeries constructor argument turn it on.
     */
    boolean _isTimeSeries = false;
    /**
     * Set by setIndependentVariable from the loaded variable and read back by
     * getIndependentVariable and isTimeSeriesChecked.
     */
    boolean _isTimeSeriesChecked = false;

    /**
     * Next free GridBag row. The extra panel, label/combo row, card panel and buttons each take
     * the row it points at, then advance it.
     */
    private int _yPosition = 0;
    
    /**
     * Static, so every instance shares one table. Each constructor replaces it with a new table
     * filled from RssModelVariableSet for the same five ids, so the most recently built dialog's
     * table is the one in use.
     */
    static Hashtable<Integer, ModelVariable> modelVariableCache;

    /**
     * Sets the kind flags but builds no controls; the caller must follow with buildControls, for
     * example buildControls(extraPanel), before using the dialog.
     */
    public IndependentVariableDialog(Dialog d, int dialogType)
    {
        super(d);
        modelVariableCache = new Hashtable<>();
        modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
        modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
        modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
        modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
        modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
        getContentPane().setLayout(new GridBagLayout());
        setDialogType(dialogType);
    }

    /**
     * Leaves every kind flag false, so the default functionTypes list and the "Release" label are
     * used.
     */
    public IndependentVariableDialog(Frame f, boolean modal)
    {
        super(f, modal);
        modelVariableCache = new Hashtable<>();
        modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
        modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
        modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
        modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
        modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
        getContentPane().setLayout(new GridBagLayout());
        buildControls();
    }

    /**
     * constructor
     *
     * @param d
     * @param modal
     */
    public IndependentVariableDialog(Dialog d, boolean modal)
    {
        super(d, modal);
        modelVariableCache = new Hashtable<>();
        modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
        modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
        modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
        modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
        modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
        getContentPane().setLayout(new GridBagLayout());
        buildControls();
    }

    /**
     * Always builds a storage-zone dialog; isTimeSeries decides whether the external-variable
     * checkbox handling applies.
     */
    public IndependentVariableDialog(Dialog d, boolean modal, boolean isTimeSeries, String ivFunctionType)
    {
       super(d, modal);
       modelVariableCache = new Hashtable<>();
       modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
       modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
       modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
       modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
       modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
       _isStorageZone = true;
       _isStage = false;
       _isTimeSeries = isTimeSeries;
       _ivFunctionType = ivFunctionType;
       getContentPane().setLayout(new GridBagLayout());
       buildControls();
    }

    /**
     * setDialogType runs before buildControls so that the function list and the two-variable card
     * match the requested kind.
     */
    public IndependentVariableDialog(Frame f, boolean modal, int dialogType, String ivFunctionType)
    {
       super(f, modal);
       modelVariableCache = new Hashtable<>();
       modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
       modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
       modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
       modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
       modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
       setDialogType(dialogType);
       _ivFunctionType = ivFunctionType;
       getContentPane().setLayout(new GridBagLayout());
       buildControls();
    }

    public IndependentVariableDialog(Dialog d, boolean modal, int dialogType, String ivFunctionType)
    {
       super(d, modal);
       modelVariableCache = new Hashtable<>();
       modelVariableCache.put(112, RssModelVariableSet.getModelVariable(112));
       modelVariableCache.put(86, RssModelVariableSet.getModelVariable(86));
       modelVariableCache.put(102, RssModelVariableSet.getModelVariable(102));
       modelVariableCache.put(16, RssModelVariableSet.getModelVariable(16));
       modelVariableCache.put(47, RssModelVariableSet.getModelVariable(47));
       setDialogType(dialogType);
       _ivFunctionType = ivFunctionType;
       getContentPane().setLayout(new GridBagLayout());
       buildControls();
    }

    /**
     * Set flags according to the dialog type requested
     * @param dialogType
     */
    protected void setDialogType(int dialogType){
        // Every branch assigns all five flags, so calling this again fully replaces the earlier
        // kind. Unknown codes fall through to the release settings, and only the zone kind turns
        // _isTimeSeries on.
        switch(dialogType){
            case DIALOG_TYPE_ZONE:
                _isStorageZone = true;
                _isStage = false;
                _isOpSupport = false;
                _isTimeSeries = true;
                _isInducedSurcharge = false;
                break;
            case DIALOG_TYPE_STAGE:
                _isStorageZone = false;
                _isStage = true;
                _isOpSupport = false;
                _isInducedSurcharge = false;
                _isTimeSeries = false;
                break;
            case DIALOG_TYPE_OPSUPPORT:
                _isStorageZone = false;
                _isStage = false;
                _isOpSupport = true;
                _isTimeSeries = false;
                _isInducedSurcharge = false;
                break;
            case DIALOG_TYPE_INDUCEDSURCHARGE:
                _isStorageZone = false;
                _isStage = false;
                _isOpSupport = false;
                _isInducedSurcharge = true;
                _isTimeSeries = false;
                break;
            case DIALOG_TYPE_RELEASE:
            default:
                _isStorageZone = false;
                _isStage = false;
                _isOpSupport = false;
                _isTimeSeries = false;
                _isInducedSurcharge = false;
                break;
        }
    }

    // adds the extra panel above the regular controls
    protected void buildControls(RmaJPanel extraPanel) 
    {
        // Takes row _yPosition (0 on a fresh dialog) across four columns, then advances so that
        // buildControls() starts its label row below it.
        _extraPanel = extraPanel;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = _yPosition;
        gbc.gridwidth = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        getContentPane().add(_extraPanel, gbc);
        _yPosition++;

        buildControls();
    }



    /**
     * Lays out one row each for the label and combo, then the card panel, then the OK/Cancel
     * buttons. It creates every editor panel, registers each as a card, and wires the listeners.
     * It must run only once per dialog: a second call would rebuild the components and overwrite
     * the fields.
     */
    protected void buildControls()
    {
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        setTitle("Independent Variable Definition");

        _variableTypeLabel = new JLabel(_ivFunctionType + " is a Function of :");
        _variableTypeLabel.setDisplayedMnemonic('R');

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = _yPosition;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        this.getContentPane().add(_variableTypeLabel, gbc);

        // set of functions
        String[] functionSet = IndependentVariableDialog.functionTypes;
        // The first matching flag wins, so if several flags were set the storage-zone list takes
        // precedence, then stage, then op-support, then induced surcharge.
        if (_isStorageZone)
        {
            functionSet = storageZoneFunctionTypes;
        }
        else if (_isStage)
        {
            functionSet = stageFunctionTypes;
        }
        else if(_isOpSupport)
        {
            functionSet = opSupportFunctionTypes;
        }
        else if (_isInducedSurcharge)
        {
            functionSet = inducedSurchargeFunctionTypes;
        }

        _releaseFunctionCombo = new RmaJComboBox(functionSet);
        _variableTypeLabel.setLabelFor(_releaseFunctionCombo);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = _yPosition;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_releaseFunctionCombo, gbc);

        _yPosition++;

        _cardPanel = new JPanel(new CardLayout());
        _cardPanel.setBorder(BorderFactory.createEtchedBorder());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = _yPosition;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_cardPanel, gbc);

        // buttons
        _yPosition++;
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = _yPosition;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        getContentPane().add(_cmdPanel, gbc);
        

        // components
        _modelVariablePanel = new IndependentVariableDialog$ModelVariablePanel(this);
        _timeSeriesPanel = new IndependentVariableDialog$TimeSeriesPanel(this);
        _stateVariablePanel = new IndependentVariableDialog$StateVariablePanel(this);
        _globalVariablePanel = new IndependentVariableDialog$GlobalVariablePanel(this);

        // The date types need no input, so their cards are empty panels that show only the border.
        _cardPanel.add(DATE_FUNCTION_TYPE, new JPanel());
        _cardPanel.add(DATE_TIME_FUNCTION_TYPE, new JPanel());
        _cardPanel.add(MODEL_VARIABLE_FUNCTION_TYPE, _modelVariablePanel);
        _cardPanel.add(TIME_SERIES_FUNCTION_TYPE, _timeSeriesPanel);
        _cardPanel.add(STATE_VARIABLE_TYPE, _stateVariablePanel);
        _cardPanel.add(GLOBAL_VARIABLE_TYPE, _globalVariablePanel);
        if (_isStorageZone || _isStage)
        {
            _twoVariablePanel = new TwoVariablePanel(this);
            _cardPanel.add(TWO_VARIABLE_TYPE, _twoVariablePanel);
        }

        // listeners
        _releaseFunctionCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // A change of selection fires a DESELECTED event for the old item and a SELECTED
                // event for the new one. Returning early means the card switch runs once, for the
                // new item.
                if (e.getStateChange() == ItemEvent.DESELECTED)
                {
                    return;
                }
                releasefunctionComboChanged();
            }
        });

        // add buttons action listeners
        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
        {
            @Override
            public void buttonCmdActionPerformed(ActionEvent event)
            {
                switch(event.getID())
                {
                    case ButtonCmdPanel.OK_BUTTON:
                        // When validation fails the dialog stays open and _canceled keeps its
                        // value; a panel's own check or isValidDialog shows the message.
                        if (isValidDialog())
                        {
                            _canceled = false;
                            // The extra panel is saved only after validation passes, so a rejected
                            // OK leaves it unsaved.
                            if (_extraPanel != null)
                                _extraPanel.save();
                            setVisible(false);
                        }
                        break;
                    case ButtonCmdPanel.CANCEL_BUTTON:
                        // Cancel hides the dialog without reading any panel, so values already in
                        // the panels stay as they are for the next showing.
                        _canceled = true;
                        setVisible(false);
                        break;
                }
            }
        });

        // pack sizes the dialog from the finished layout before it is positioned.
        pack();
        setLocation();
        registerEnterKey(false);
        registerEscapeKey(false);
        // With no default button, pressing Enter in a field does not trigger OK through the root
        // pane.
        getRootPane().setDefaultButton(null);

        // Together with DO_NOTHING_ON_CLOSE, this handler makes the close box act as Cancel: it
        // only hides the dialog and does not dispose it.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                _canceled = true;
                setVisible(false);
            }
        });
    }

    /**
    *  this is for all TimeSeriesOptionFunction tabs
    */
    protected void setTSOptionVisible(boolean visible)
    {
        // Each panel is null until buildControls runs, so the call skips any panel not yet
        // created.
        if (_modelVariablePanel != null)
        {
            _modelVariablePanel.setTSOptionVisible(visible);
        }
        if(_stateVariablePanel != null)
        {
            _stateVariablePanel.setTSOptionVisible(visible);
        }
        if(_globalVariablePanel != null)
        {
            _globalVariablePanel.setTSOptionVisible(visible);
        }
        if(_timeSeriesPanel != null)
        {
            _timeSeriesPanel.setTSOptionVisible(visible);
        }
    }

    /**
     * Card names equal the combo strings, so the selected string is passed straight to
     * CardLayout.show. With no selection the first functionTypes entry ("Date") is shown.
     */
    protected void releasefunctionComboChanged()
    {
        String item = (String)_releaseFunctionCombo.getSelectedItem();
        if (item == null)
        {
            item = functionTypes[0];
        }

        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, item);
    }

    /**
     * Resets every panel and selects combo index 0 before loading, so a null network leaves a
     * cleared dialog showing the first function type. The external-variable panel is cleared but
     * receives no network.
     */
    public void setNetwork(RssSystem network)
    {
        _modelVariablePanel.clearPanel();
        _timeSeriesPanel.clearPanel();
        _stateVariablePanel.clearPanel();
        _globalVariablePanel.clearPanel();
        _releaseFunctionCombo.setSelectedIndex(0);
        if (_isStorageZone || _isStage) 
        {
            _twoVariablePanel.clearPanel();
        }
        if (network == null)
        {
            return;
        }
        _modelVariablePanel.setNetwork(network);
        _stateVariablePanel.setNetwork(network);
        _globalVariablePanel.setNetwork(network);
        if (_isStorageZone || _isStage)
        {
            _twoVariablePanel.setNetwork(network);
        }
    }

    /**
     * Only the model-variable panel uses an element; the other panels are unaffected.
     */
    public void setElement(Element element)
    {
        _modelVariablePanel.setElement(element);
    }

    /**
     * Rebuilds the combo from the requested names matched case-insensitively against
     * functionTypes, stored in canonical spelling and in the caller's order. For example, {"global
     * variable","date"} gives ["Global Variable","Date"]. Names not in functionTypes, including
     * "Two Variable", are dropped, and a repeated name is added twice. Null or empty input keeps
     * the current list.
     */
    public void setAllowableSelections( String[] choices)
    {
        if( choices == null || choices.length == 0 ) 
            return;
        
        RmaListModel model = new RmaListModel(false);
        for (int i = 0; i < choices.length; ++i)
        {
            for (int j=0; j<functionTypes.length; j++)
            {
                if (choices[i].equalsIgnoreCase(functionTypes[j]))
                {
                    model.addElement(functionTypes[j]);
                }
            }
        }
        _releaseFunctionCombo.setModel(model);
    }

    /**
     * Fixes the external-variable name and makes the field read-only, so the user can only set the
     * options around it.
     */
    public void setExternalVariableName( String name ) 
    {
        _timeSeriesPanel._nameTxt.setText(name);
        _timeSeriesPanel._nameTxt.setEditable(false);
    }

    /**
     * Replaces the text built from _ivFunctionType; the mnemonic should be a character in the new
     * text.
     */
    public void setVariableTypeLabel( String label, char mnemonic )
    {
        _variableTypeLabel.setText( label );
        _variableTypeLabel.setDisplayedMnemonic(mnemonic);
    }

    // maps the selected combo item to the IndependentVariable type code
    private int getIndependentVariableType()
    {
        String model = (String)_releaseFunctionCombo.getSelectedItem();

        if (DATE_FUNCTION_TYPE.equals(model))
        {
            return IndependentVariable.DATE_TYPE;
        }
        else if (DATE_TIME_FUNCTION_TYPE.equals(model))
        {
            return IndependentVariable.DATE_TIME_TYPE;
        }
        else if (MODEL_VARIABLE_FUNCTION_TYPE.equals(model))
        {
            return IndependentVariable.MODEL_VARIABLE_TYPE;
        }
        else if (TIME_SERIES_FUNCTION_TYPE.equals(model))
        {
            return IndependentVariable.TIME_SERIES_TYPE;
        }
        else if (STATE_VARIABLE_TYPE.equals(model))
        {
            return IndependentVariable.STATE_VARIABLE_TYPE;
        }
        else if (TWO_VARIABLE_TYPE.equals(model))
        {
            return IndependentVariable.TWO_VARIABLE_TYPE;
        }
        else if (GLOBAL_VARIABLE_TYPE.equals(model))
        {
            return IndependentVariable.GLOBAL_VARIABLE_TYPE;
        }
        else
        {
            // No selection, or a string outside the known types, gives -1. getIndependentVariable
            // passes that value to the IndependentVariable constructor unchanged.
            return -1;
        }
    }

    /**
     * Selects the combo item for the variable's type and loads that type's panel. It ends with an
     * explicit card switch, because setSelectedItem fires no event when the item is already
     * selected. A null variable selects Date; an unknown type changes nothing but the shown card.
     */
    public void setIndependentVariable(IndependentVariable var)
    {
        if (var == null)
        {
            _releaseFunctionCombo.setSelectedItem(DATE_FUNCTION_TYPE);
            return;
        }
        TSRecordProxy modelProxy = null;
        Element element = null;
        StateVariable stateVariable = null;
        GlobalVariable globalVariable = null;

        switch(var.getType())
        {
            case IndependentVariable.DATE_TYPE: // date
                _releaseFunctionCombo.setSelectedItem(DATE_FUNCTION_TYPE);
                
                break;
            case IndependentVariable.DATE_TIME_TYPE: // date and time
                _releaseFunctionCombo.setSelectedItem(DATE_TIME_FUNCTION_TYPE);
                
                break;
            case IndependentVariable.MODEL_VARIABLE_TYPE: // model variable
                _releaseFunctionCombo.setSelectedItem(MODEL_VARIABLE_FUNCTION_TYPE);
                // Without a network, a null proxy and element are passed to the panel; the model
                // variable and options are still loaded.
                if (_network != null)
                {
                    modelProxy = _network.getTSRecordProxy(var.getTSProxyName(),
                        var.getModelVariableId());
                    element = _network.getElement(var.getElementId());
                }
                else
                    System.out.print("IndependentVariableDialog.setIndependentVariable: RssSystem not set yet");
                _modelVariablePanel.setSelectedTSProxy(modelProxy, element);
                _modelVariablePanel.setSelectedModelVariable(RssModelVariableSet.getModelVariable(var.getModelVariableId()));
                _modelVariablePanel.setTimeSeriesOptions(var.getTimeSeriesFunction(), var.getTimeSeriesLag(),
                    var.getTimeSeriesPeriod());
                _modelVariablePanel.setSelectedValueTxt();
                break;
            case IndependentVariable.TIME_SERIES_TYPE: // external variable
                _releaseFunctionCombo.setSelectedItem(TIME_SERIES_FUNCTION_TYPE);
                // Reset first so that a variable loaded earlier cannot leave the flag set.
                _isTimeSeriesChecked = false;
                _timeSeriesPanel.setTimeSeriesName(var.getTimeSeriesName());
                _timeSeriesPanel.setTimeSeriesOptions(var.getTimeSeriesFunction(), var.getTimeSeriesLag(),
                    var.getTimeSeriesPeriod());
                if (_isTimeSeries)
                {
                    // A checked variable forces the function to TS_FUNCTION_STRINGS[0], keeps the
                    // lag and period, and locks the option fields. This holds only when the dialog
                    // has _isTimeSeries set.
                    if (var.isTSOptChecked())
                    {
                        _isTimeSeriesChecked = true;
                        _timeSeriesPanel.setTimeSeriesOptions(IndependentVariable.TS_FUNCTION_STRINGS[0],var.getTimeSeriesLag(),
                            var.getTimeSeriesPeriod());
                        _timeSeriesPanel._tsOptionsPanel.disableAllFields();
                    }
                    else
                    {
                        // fields left disabled by a checked variable shown before
                        _timeSeriesPanel.disableAllFields(false);
                    }
                    _timeSeriesPanel.jDefineZoneWithTimeSeriesCheck.setSelected(var.isTSOptChecked());
                }
                break;
            case IndependentVariable.STATE_VARIABLE_TYPE: // state variable
                _releaseFunctionCombo.setSelectedItem(STATE_VARIABLE_TYPE);
                stateVariable = _network.getStateVariable(var.getStateVariableId());
                _stateVariablePanel.setSelectedStateVariable(stateVariable);
                _stateVariablePanel.setTimeSeriesOptions(var.getTimeSeriesFunction(), var.getTimeSeriesLag(),
                    var.getTimeSeriesPeriod());
                break;
            case IndependentVariable.TWO_VARIABLE_TYPE: // two variable
                _releaseFunctionCombo.setSelectedItem(TWO_VARIABLE_TYPE);
                if (_network != null)
                {
                    modelProxy = _network.getTSRecordProxy(var.getTSProxyName(),
                        var.getModelVariableId());
                    element = _network.getElement(var.getElementId());
                }
                else
                    System.out.print("IndependentVariableDialog.setIndependentVariable: RssSystem not set yet");
                // The row and column sub-variables are handed to the two-variable panel, which
                // fills its own editors from them.
                _twoVariablePanel.setRowIndependentVariable(var.getRowVariable());
                _twoVariablePanel.setColIndependentVariable(var.getColVariable());
                
                break;
            case IndependentVariable.GLOBAL_VARIABLE_TYPE: // global variable
                _releaseFunctionCombo.setSelectedItem(GLOBAL_VARIABLE_TYPE);
                globalVariable = _network.getGlobalVariable(var.getGlobalVariableId());
                _globalVariablePanel.setSelectedGlobalVariable(globalVariable);
                _globalVariablePanel.setTimeSeriesOptions(var.getTimeSeriesFunction(), var.getTimeSeriesLag(),
                    var.getTimeSeriesPeriod());
                
                break;
            default:
                break;
        }
        releasefunctionComboChanged();
    }

    /**
     * Builds a new IndependentVariable from the combo's current type and the active panel only.
     * Panels for other types are not read, and date types carry only the type code.
     */
    public IndependentVariable getIndependentVariable()
    {
        int type = getIndependentVariableType();
        IndependentVariable var = new IndependentVariable(type);

        switch(type)
        {
            case IndependentVariable.DATE_TYPE: // date
                break;
            case IndependentVariable.DATE_TIME_TYPE: // date and time
                break;
            case IndependentVariable.MODEL_VARIABLE_TYPE: // model variable
                var.setModalVariableInfo(_modelVariablePanel.getSelectedTSProxy(),
                    _modelVariablePanel.getSelectedElement(),
                    _modelVariablePanel.getSelectedModelVariable());
                var.setTimeSeriesOptions(
                    _modelVariablePanel.getTimeSeriesOptionFunction(),
                    _modelVariablePanel.getTimeSeriesOptionLag(),
                    _modelVariablePanel.getTimeSeriesOptionPeriod());
                break;
            case IndependentVariable.STATE_VARIABLE_TYPE: // state variable
                var.setStateVariable(_stateVariablePanel.getSelectedStateVariable());
                var.setTimeSeriesOptions(
                    _stateVariablePanel.getTimeSeriesOptionFunction(),
                    _stateVariablePanel.getTimeSeriesOptionLag(),
                    _stateVariablePanel.getTimeSeriesOptionPeriod());
                break;
            case IndependentVariable.TWO_VARIABLE_TYPE: // two variable
                var.setTwoVariableRule(_twoVariablePanel.getTwoVariableRowItem(), _twoVariablePanel.getTwoVariableColItem());
                break;
            case IndependentVariable.GLOBAL_VARIABLE_TYPE: // global variable
                var.setGlobalVariable(_globalVariablePanel.getSelectedGlobalVariable());
                var.setTimeSeriesOptions(
                    _globalVariablePanel.getTimeSeriesOptionFunction(),
                    _globalVariablePanel.getTimeSeriesOptionLag(),
                    _globalVariablePanel.getTimeSeriesOptionPeriod());
                break;
            case IndependentVariable.TIME_SERIES_TYPE: // external variable
                // The checked flag is applied before the name and options, so those later calls
                // set the name and the lag and period.
                if (_isTimeSeriesChecked)
                {
                    var.setTimeSeriesOptions(true);
                }
                var.setTimeSeriesName( _timeSeriesPanel.getTimeSeriesName() );
                var.setTimeSeriesOptions(
                    _timeSeriesPanel.getTimeSeriesOptionFunction(),
                    _timeSeriesPanel.getTimeSeriesOptionLag(),
                    _timeSeriesPanel.getTimeSeriesOptionPeriod());
                break;
            default:
                break;
        }
        return var;
    }

    /**
     * True after Cancel or the close box, false after a validated OK.
     */
    public boolean isCanceled()
    {
        return _canceled;
    }

    /**
     * checks if time-series is checked
     * @return
     */
    public boolean isTimeSeriesChecked()
    {
        return _isTimeSeriesChecked;
    }

    /**
     * Checks only the card matching the current combo item. Date and Date and Time always pass,
     * and each other type defers to its panel's isValidForm. Only an empty or unknown selection
     * shows a message here.
     */
    protected boolean isValidDialog()
    {
        String model = (String)_releaseFunctionCombo.getSelectedItem();

        if (DATE_FUNCTION_TYPE.equals(model))
        {
            return true;
        }
        else if (DATE_TIME_FUNCTION_TYPE.equals(model))
        {
            return true;
        }
        else if (MODEL_VARIABLE_FUNCTION_TYPE.equals(model))
        {
            return _modelVariablePanel.isValidForm();
        }
        else if (TIME_SERIES_FUNCTION_TYPE.equals(model))
        {
            return _timeSeriesPanel.isValidForm();
        }
        else if (STATE_VARIABLE_TYPE.equals(model))
        {
            return _stateVariablePanel.isValidForm();
        }
        else if (TWO_VARIABLE_TYPE.equals(model))
        {
            return _twoVariablePanel.isValidForm();
        }
        else if (GLOBAL_VARIABLE_TYPE.equals(model))
        {
            return _globalVariablePanel.isValidForm();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "No Release Function is selected", "Incomplete Form",
                JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
    }

    /**
     * Requires a dialog built as storage zone or stage, the only kinds that create
     * _twoVariablePanel.
     */
    public void showTwoVariableEditColumn(boolean visible)
    {
        _twoVariablePanel.showEditColumn(visible);
    }

    /**
     * The row at which a table shown through a sorter displays the given model row.
     */
    static int viewRow(JTable table, int modelRow)
    {
        // The table's model must be an RmaJTableSorter. The method scans view rows in order until
        // one maps to modelRow, in time linear in the row count. If nothing matches, modelRow is
        // returned unchanged. With the mapping view 0→2, 1→0, 2→1, modelRow 0 gives view row 1.
        RmaJTableSorter sorter = (RmaJTableSorter)table.getModel();
        for (int row = 0; row < sorter.getRowCount(); row++)
            if (sorter.getMappedRow(row) == modelRow)
                return row;
        return modelRow;
    }
}
