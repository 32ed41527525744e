/*
 * Edits the run-control settings of an RssAlt through three groups of controls: a time-step combo,
 * one exclusive set of alternative-type radios (Standard, Yield Analysis and any plugin radios
 * added at runtime), and four output-vertical-datum radios, with an RssRunOptionPanel nested
 * beside them. fillPanel copies an alternative into the controls and savePanel writes them back,
 * converting the combo item to a count and an increment code. When no time step is stored, one is
 * derived from the headwater data and flagged in yellow for the user to confirm. Radio changes go
 * through radioAction, which enables the matching editor tab and disables the other plugin tabs.
 * Plugin radios, their map keys and the editor tab titles are tied together only by equal text, so
 * addRadioButton must run before fillPanel or updatePlugins can restore a plugin choice.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.properties.HECProperties;
import hec.rss.model.OutputVerticalDatumType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TimeStepUtil;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AltPluginData;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.time.Duration;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import rma.swing.RmaColor;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJRadioButton;
import rma.util.RMAIO;

/**
 * Run Control tab of the AlternativeEditor; it holds the alternative last passed to fillPanel and
 * drives tab enabling in the editor it was built with.
 */
public class AltRunControlPanel
    extends AbstractEditorPanel
    implements AlternativePanel
{
    /**
     * Offers every TimeStepUtil value except the undefined and all entries; the selected item's
     * text is split into a count and a unit code by getTimestep and getTimeStepIncrement.
     */
    RmaJComboBox<TimeStepUtil> _timeStepCombo;
    /**
     * Nested run-option controls; fillPanel and savePanel delegate to it, and fillExplainationText
     * rewrites the tooltip of its default FCM radio.
     */
    private RssRunOptionPanel _runOptPanel;
    /**
     * Alternative last loaded by fillPanel and the target of savePanel() with no argument; null
     * until the first fill, a case updatePlugins checks for.
     */
    private RssAlt _alternative;
    private RssSystem _network;
    /**
     * Bold status line under the time-step row that holds the prompts set through setMsgLine.
     */
    private JLabel _msgLineLabel;
    private JLabel _explainationText;
    private AlternativeEditor _editor;
    
    private RmaJRadioButton _standardRadio;
    private RmaJRadioButton _firmYieldRadio;
    private RmaJRadioButton _yieldAnalysisRadio;
    /**
     * Makes Standard, Yield Analysis and every plugin radio mutually exclusive; findPluginRadio
     * and isPluginRadioSelected look buttons up here by their text.
     */
    private ButtonGroup _radioPluginBG;
    private JPanel _alternativeTypePanel;
    /**
     * Plugin panels keyed by tab name; the same string is the radio text and the editor tab title.
     * It is a HashMap, so the order of the loops over its keys is unspecified.
     */
    private Map<String, AlternativePanel> _pluginRadioMap = new HashMap<String, AlternativePanel>();
    /**
     * Shown only when the vertical-datum system property is true, but its radios are read by
     * savePanel either way.
     */
    private JPanel _outputVerticalDatumPanel;
    private RmaJRadioButton _asDefinedRadioButton;
    private RmaJRadioButton _navd88RadioButton;
    private RmaJRadioButton _ngvd29RadioButton;
    private RmaJRadioButton _unspecifiedRadioButton;
    private ButtonGroup _verticalDatumButtonGroup;
    
    
    /**
     * buildControls runs before addListeners, so setting the combo to no selection during the
     * build fires no timeStepComboAction.
     */
    public AltRunControlPanel(AlternativeEditor editor) 
    {
        super(new GridBagLayout());
        _editor = editor;
        buildControls();
        addListeners(); 
    }
    
    /**
     * Lays out a left column, an inner panel spanning two rows with the time step in row 0, the
     * message in row 1 and the options in row 2, beside a right column holding the Alternative
     * Type panel in row 0 and the datum panel in row 1.
     */
    protected void buildControls() {
        JPanel haveHeadwatePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();       
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight=2;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS0000;
        // gridheight 2 lets the left panel span both right-hand rows, the type panel and the datum
        // panel.
        add(haveHeadwatePanel,c);   
        
        JLabel timeStepLabel = new JLabel("Time Step:");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.;
        c.weighty = 0.;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5,10,0,5);
        haveHeadwatePanel.add(timeStepLabel,c);
        
        _timeStepCombo = new RmaJComboBox<TimeStepUtil>(TimeStepUtil.filterValues(new TimeStepUtil.Filter() {
            public boolean accept(TimeStepUtil timeStep) {
                if(timeStep != TimeStepUtil.TIME_STEP_UNDEFINED && timeStep != TimeStepUtil.TIME_STEP_ALL) {
                    return true;
                }
                return  false;
            }
        }));
        _timeStepCombo.setModifiable(true);
        _timeStepCombo.setToolTipText("<html>This is the compute interval that the Alternative uses.</html>");
        // Make sure the default selection is set before listener is added.
        _timeStepCombo.setSelectedIndex(-1);
                
        // c still carries the label's insets of 5,10,0,5, so the combo sits on the same baseline
        // spacing.
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        haveHeadwatePanel.add(_timeStepCombo,c);  
        
        // Spans both columns of row 2 under the message line, and its small weighty takes the
        // leftover height of the left column.
        JPanel optionsContainer = new JPanel(new GridBagLayout());
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.;
        c.weighty = .01;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        haveHeadwatePanel.add(optionsContainer,c);  
        
        _explainationText = new JLabel();
        _explainationText.setVerticalAlignment(SwingConstants.TOP);
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.weightx = 1.;
        c.weighty = .01;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 0, 0, 0);
        // The run-option panel is created inline here and must exist before fillExplainationText
        // runs at the end of this method, because that reads its default FCM radio.
        optionsContainer.add(_runOptPanel=new RssRunOptionPanel(_editor),c);  
        
        _msgLineLabel = new JLabel("");
        Font font = _msgLineLabel.getFont();
        _msgLineLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        // New constraints so nothing from the options container carries over; gridwidth 2 lets the
        // message run under both the label and the combo.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.weightx = 1.;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);

        haveHeadwatePanel.add(_msgLineLabel,c);
        
        // Boolean.getBoolean reads a JVM system property and is true only when it equals "true",
        // ignoring case; an absent property gives false and hides the datum panel.
        boolean useVerticalDatum = Boolean.getBoolean("PriroVan.UsesVerticalDatum");
        
        // Alternative Type
        _alternativeTypePanel = new JPanel(new GridBagLayout());
        _alternativeTypePanel.setBorder(BorderFactory.createTitledBorder("Alternative Type"));

        // c still has gridwidth 2 from the message-label constraints when the type panel is placed
        // in column 2.
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.1;
        // When the datum panel is visible its weighty of 1 should take the extra height, so the
        // type panel gets none; otherwise the type panel absorbs it.
        c.weighty = (useVerticalDatum ? 0.0 : 0.1);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;

        add(_alternativeTypePanel, c);
        
        // Build Standard Radio
        _standardRadio = new RmaJRadioButton("Standard");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        _alternativeTypePanel.add(_standardRadio, c);
        
        // Build Firm Yield Radio (not added to the panel)
        _firmYieldRadio = new RmaJRadioButton("Firm Yield");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS0505;

        // Build Yield Analysis Radio
        _yieldAnalysisRadio = new RmaJRadioButton("Yield Analysis");
        // Takes row 1 of the type panel, directly below Standard; plugin radios then fill the rows
        // after it.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS0505;
        _alternativeTypePanel.add(_yieldAnalysisRadio, c);

        // Build RadioGroup (Button Group)
        _radioPluginBG = new ButtonGroup();

        // addRadioButton later adds each plugin radio to this group, so at most one alternative
        // type is selected at a time.
        _radioPluginBG.add(_standardRadio);
        _radioPluginBG.add(_yieldAnalysisRadio);
        
        // Output Vertical Datum
        _outputVerticalDatumPanel = new JPanel(new GridBagLayout());
        _outputVerticalDatumPanel.setBorder(BorderFactory.createTitledBorder("Output Vertical Datum"));
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.;
        c.weighty = 1.;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5,5,5,5);

        add(_outputVerticalDatumPanel, c);
        
        // As Defined
        _asDefinedRadioButton = new RmaJRadioButton("As Defined");
        _asDefinedRadioButton.setToolTipText("<html>The time series output of elevation for each location will be written in its native<br>vertical datum as specified in the network.  In addition, the specified vertical datum<br>and its conversion offsets will be included in the Vertical Datum block of the<br>time series' Supplemental Information.</html>");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,5,0,5);

        _outputVerticalDatumPanel.add( _asDefinedRadioButton, c);
        
        // NAVD88
        _navd88RadioButton = new RmaJRadioButton("NAVD88");
        _navd88RadioButton.setToolTipText("<html>The time series output of elevation for each location will be written in NAVD 88  and will be<br>identified as such in the Vertical Datum block of the time series\u2019 Supplemental Information</html>");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,5,0,5);

        _outputVerticalDatumPanel.add( _navd88RadioButton, c);
        
        
        // NGVD29
        _ngvd29RadioButton = new RmaJRadioButton("NGVD29");
        _ngvd29RadioButton.setToolTipText("<html>The time series output of elevation for each location will be written in NGVD 29 and will be<br>identified as such in the Vertical Datum block of the time series' Supplemental Information.</html>");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,5,0,5);

        _outputVerticalDatumPanel.add( _ngvd29RadioButton, c);
        
        // Unspecified
        _unspecifiedRadioButton = new RmaJRadioButton("Unspecified");
        _unspecifiedRadioButton.setToolTipText("<html>If Unspecified is selected, the computed elevations will NOT be converted<br>to a specific vertical datum and a Vertical Datum information block will<br>NOT be included in the output records.</html>");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        // Only the last datum radio has weighty 1, which pushes all four to the top of their
        // panel.
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,5,5,5);

        _outputVerticalDatumPanel.add( _unspecifiedRadioButton, c);
        
        _verticalDatumButtonGroup = new ButtonGroup();
        _verticalDatumButtonGroup.add(_asDefinedRadioButton);
        _verticalDatumButtonGroup.add(_navd88RadioButton);
        _verticalDatumButtonGroup.add(_ngvd29RadioButton);
        _verticalDatumButtonGroup.add(_unspecifiedRadioButton);
        

        // The combo has no selection yet, so this installs the tooltip variant for an undetermined
        // time step.
        fillExplainationText();
        
        _outputVerticalDatumPanel.setVisible(useVerticalDatum);
    } 
    
    /**
     * Places the new radio in the row equal to the current component count; with Standard and
     * Yield Analysis already present, the first plugin lands in row 2 and the next in row 3. A
     * duplicate tab name overwrites the map entry but still adds a second radio.
     */
    public void addRadioButton(AlternativePanel altPanel){  
        GridBagConstraints c = new GridBagConstraints();
        
        RmaJRadioButton rb = new RmaJRadioButton(altPanel.getTabname());   

        c.gridx = 0;
        c.gridy = _alternativeTypePanel.getComponentCount();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS0505;
        _alternativeTypePanel.add(rb, c);

        // Plugin radios share radioAction, which enables the tab whose title equals the radio
        // text.
        rb.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent event) {
                radioAction(event);
            }
        });
        _radioPluginBG.add(rb);

        _pluginRadioMap.put(altPanel.getTabname(), altPanel);
    }
    
    
    /**
     * Scans the whole button group, so the answer is true only when the selected button's text
     * equals tabname. It is always false while no plugin has been registered.
     */
    public boolean isPluginRadioSelected(String tabname){
        
        if(!_pluginRadioMap.isEmpty()){
            
            Enumeration<AbstractButton> radios = _radioPluginBG.getElements();
            while (radios.hasMoreElements()){
                AbstractButton ab = radios.nextElement();
                if (ab.isSelected()){
                    if (ab.getText().equals(tabname)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Selecting a button makes the group clear the previous one and fires that radio's item
     * listener, so radioAction also runs. Names with no matching button, or an empty plugin map,
     * change nothing.
     */
    public void selectPluginRadioButton(String tabname) {
        if(!_pluginRadioMap.isEmpty()){
            
            Enumeration<AbstractButton> radios = _radioPluginBG.getElements();

            while (radios.hasMoreElements()){
                AbstractButton ab = radios.nextElement();
                if (ab.getText().equals(tabname)){
                        ab.setSelected(true);

                }
            }
        }
    }

    
    
    /**
     * Picks the tooltip for the default FCM radio from the combo state: with no time step selected
     * the rule is based on the headwater inflow intervals and a 3-hour limit, otherwise on the
     * selected step and a 2-hour limit. It runs after the build, on every time-step action and at
     * the end of fillPanel.
     */
    private void fillExplainationText()
    {
     
        RmaJRadioButton fcmProg = _runOptPanel.getDefaultFCMRadio();
        
        String flowComputationText = "<html><b>Time Step:</b> The compute interval.  Also, the output interval.<br><br><u><b>Flow Computation Method</b></u><br><b>Program Determined:</b> PriroVan will determine the FCM thus:<br>";
        if(_timeStepCombo.getSelectedIndex() == -1) {
            fcmProg.setToolTipText(
                "<html>" +
                "&#160&#160if any of the headwater inflow time-series data is of type period average, then<br>" +
                "&#160&#160&#160&#160FCM=period average<br>" +
                "&#160&#160else<br>" +
                "&#160&#160&#160&#160if the time step (E part) of the inflow time-series data is all > 3hour then<br>" +
                "&#160&#160&#160&#160&#160&#160FCM=period average<br>" +
                "&#160&#160&#160&#160else<br>" +
                "&#160&#160&#160&#160&#160&#160FCM=instantaneous.<br>" +
                "</html>");
        } else {
            fcmProg.setToolTipText(
                "<html>" +
                "&#160&#160if any of the inflow time-series data is of type period average, then<br>" +
                "&#160&#160&#160&#160FCM=period average<br>" +
                "&#160&#160else<br>" +
                "&#160&#160&#160&#160if time step > 2hr<br>" +
                "&#160&#160&#160&#160&#160&#160FCM=period average<br>" +
                "&#160&#160&#160&#160else<br>" +
                "&#160&#160&#160&#160&#160&#160FCM=instantaneous.<br>" +
                "</html>");
        }
    }
         
    /**
     * Wires the combo and the two built-in type radios; plugin radios get their listener in
     * addRadioButton.
     */
    private void addListeners()
    {
        _timeStepCombo.addItemListener(new ItemListener()
                {
            public void itemStateChanged(ItemEvent ev)
            {
                // A change of selection fires a DESELECTED event and then a SELECTED event;
                // returning on the first keeps the action to one run per change.
                if (ev.getStateChange() == ItemEvent.DESELECTED)
                    return;
                timeStepComboAction();
            }
        });
        // Swing fires no ItemEvent when the popup closes on the item that was already selected.
        // This listener covers that case: re-picking the same time step still runs
        // timeStepComboAction and marks the panel modified, which clears the yellow highlight set
        // on a PriroVan-chosen step.
        _timeStepCombo.addPopupMenuListener(new PopupMenuListener()
                {
            // Item that was selected when the popup opened, compared by identity when the popup
            // closes; a cancel clears it.
            private Object lastSelected;
            public void popupMenuCanceled(PopupMenuEvent ev)
            {
                lastSelected = null;
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
            {
                Object selectedItem = _timeStepCombo.getSelectedItem();
                // A different item already fired an ItemEvent handled above, so this branch covers
                // only the unchanged pick and the action never runs twice.
                if (selectedItem == lastSelected)
                {
                    timeStepComboAction();
                    setModified(true);
                }
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
            {
                lastSelected = _timeStepCombo.getSelectedItem();
            }
        });

        _standardRadio.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event) {
                radioAction(event);
            }
        });
        _yieldAnalysisRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged(ItemEvent event) {
                radioAction(event);
                
            }
        });
    }

    /**
     * Runs for both SELECTED and DESELECTED events; only the Yield Analysis branch checks which.
     * Standard and Yield Analysis events close every plugin tab, and the yield tab stays open only
     * while its radio is selected, with a hint text passed for the disabled state.
     */
    final void radioAction(ItemEvent event) {

        if (event.getItem() == _standardRadio) {
            _editor.setTabEnabled(_editor.getYieldAnalysisPanel(),false, "Enable by selecting "+ _yieldAnalysisRadio.getText() + " on the Run Control tab");
            setPluginTabEnabled(null);
        } else if (event.getItem() == _yieldAnalysisRadio) {
            if (_yieldAnalysisRadio.isSelected()){
                _editor.setTabEnabled(_editor.getYieldAnalysisPanel(),true, null);
                setPluginTabEnabled(null);
            } else {
                _editor.setTabEnabled(_editor.getYieldAnalysisPanel(),false, "Enable by selecting "+ _yieldAnalysisRadio.getText() + " on the Run Control tab");
                setPluginTabEnabled(null);
            }
        } else if(event.getItem() instanceof RmaJRadioButton) {
            setPluginTabEnabled(((RmaJRadioButton)event.getItem()).getText());
        }
        
        
    }
    
    /**
     * Acts only on the first tab whose title equals tabname; if that tab is showing, tab 0 is
     * selected instead, even when the tab is being enabled. An unknown title changes nothing.
     */
    private void setTabEnabled(String tabname, boolean enabled){
        int numPanes = _editor.getTabbedPane().getTabCount();
        for (int i=0; i<numPanes; i++){
            if (_editor.getTabbedPane().getTitleAt(i).equals(tabname)){
                _editor.getTabbedPane().setEnabledAt(i, enabled);
                if ( _editor.getTabbedPane().getSelectedIndex() == i) {
                    _editor.getTabbedPane().setSelectedIndex(0);
                }
                break;
            }
        }
    }
    
    /**
     * A null name disables every plugin tab. Otherwise the named tab is enabled and all the others
     * are disabled; for example, with plugins A and B, passing "B" disables A and enables B. A
     * name not in the map disables them all.
     */
    private void setPluginTabEnabled(String name){
        if(!_pluginRadioMap.isEmpty()){
            Object[] pluginNames = _pluginRadioMap.keySet().toArray();
            if (name==null){
                for(String key:_pluginRadioMap.keySet()){
                    setTabEnabled(key, false);
                }
                return;
            }
            for (int i = 0; i < pluginNames.length;i++){
                if (pluginNames[i] instanceof String){
                    String key=(String)pluginNames[i];
                    if (key.equals(name)){
                        setTabEnabled(key, true);
                    } else {
                        setTabEnabled(key, false);
                    }
                        
                }
            }
        }
    }


    /**
     * Clears the yellow flag and the prompt line left by fillPanel and refreshes the FCM tooltip
     * for the new step.
     */
    protected void timeStepComboAction()
    {
        resetTimeStepComboBackground();
        fillExplainationText();
        setMsgLine("");
    }

    protected void resetTimeStepComboBackground()
    {
        _timeStepCombo.setBackground(UIManager.getColor("ComboBox.background"));
    }
    
    /**
     * Objects that are not an RssAlt are ignored and leave the panel as it was.
     */
    @Override
    public void fillPanel(NamedType obj)
    {
        if (!( obj instanceof RssAlt))
            return;
        _alternative = (RssAlt)obj;
        
        OutputVerticalDatumType outputVerticalDatumType =_alternative.getOutputVerticalDatumType();
        // A datum type matching none of the four cases leaves the datum radios as they were.
        switch(outputVerticalDatumType){
            case NAVD88:
                _navd88RadioButton.setSelected(true);
                break;
            case NGVD29:
                _ngvd29RadioButton.setSelected(true);
                break;
            case AS_DEFINED:
                _asDefinedRadioButton.setSelected(true);
                break;
            case UNSPECIFIED:
                _unspecifiedRadioButton.setSelected(true);
                break;
        }
        
        int timeStep = _alternative.getTimestep();
        int increment = _alternative.getTimestepIncrement();
        
        boolean bPriroVanDefault = false;
        // A -1 in either field means no stored time step. bPriroVanDefault records that the value
        // came from the headwater data, so the combo is flagged for the user to confirm.
        if (timeStep == -1 || increment == -1) {
            bPriroVanDefault = true;
            // No time step defined, get a default TimeStep
            int[] timeStepIndex = RssAlt.getHeadwaterTimeStep(_alternative);
            timeStep = timeStepIndex[0];
            increment = timeStepIndex[1];
        }
        
        Duration tsDuration;
        // Increment codes are 0 seconds, 1 minutes, 2 hours and 3 days. Anything else, including
        // -1, falls back to the TIME_STEP_ALL duration.
        // For example, timeStep 6 with increment 2 gives six hours.
        switch(increment){
            case 0:
                tsDuration= Duration.ofSeconds(timeStep);
                break;
            case 1:
                tsDuration= Duration.ofMinutes(timeStep);
                break;
            case 2:
                tsDuration= Duration.ofHours(timeStep);
                break;
            case 3:
                tsDuration= Duration.ofDays(timeStep);
                break;
            default:
                tsDuration =TimeStepUtil.TIME_STEP_ALL.getDuration();
        }

        // The combo and message line change only when the alternative has an input data set;
        // otherwise the previous selection stays.
        if(_alternative.getInputTSDataSet() != null) {
            if(bPriroVanDefault && timeStep != -1)
            {
                // A derived step is selected, marked yellow and announced, and this tab is brought
                // forward; a pick in the combo clears the mark through timeStepComboAction.
                _timeStepCombo.setSelectedItem(TimeStepUtil.findByDuration(tsDuration));
                _timeStepCombo.setBackground(Color.YELLOW);
                setMsgLine(
                        "<html>" +
                        "Time Step was selected by PriroVan. <br>"+
                        "Please verify that the selected Time Step is correct." +
                        "</html>");
                selectTab();
            }
            else
            {
                // A stored step is shown with the normal background and the message is cleared.
                if(timeStep != -1) {
                    _timeStepCombo.setSelectedItem(TimeStepUtil.findByDuration(tsDuration));
                    _timeStepCombo.setBackground(UIManager.getColor("ComboBox.background"));
                    setMsgLine("");
                } else {
                    // Derivation failed, so the combo is cleared and flagged, and the user is
                    // prompted to pick a step.
                    _timeStepCombo.setBackground(Color.YELLOW);
                    _timeStepCombo.setSelectedIndex(-1);
                    setMsgLine("<html>" +
                            "PriroVan was unable to determine a default Time Step.<br> " +
                            "Please select the Time Step"+
                            "</html>");
                    selectTab();
                }
            }
        }
   
        
        // Yield analysis wins over plugins, and plugins win over Standard. When several plugins
        // have useCompute set, the last one in HashMap order stays selected. When none does,
        // Standard is selected.
        if(_alternative.useYieldAnalysis()){
            _yieldAnalysisRadio.setSelected(true);
            // Enables the yield panel component itself; setSelected fires radioAction, and so
            // updates the tabs, only when the radio state actually changes.
            _editor.getYieldAnalysisPanel().setEnabled(true);
            setPluginTabEnabled(null);
        } else if(!_pluginRadioMap.isEmpty()) {
            // Standard is selected and every plugin tab closed first, so Standard stays selected
            // when no plugin's data has useCompute set.
            _standardRadio.setSelected(true);
            setPluginTabEnabled(null);
            Object[] pluginNames = _pluginRadioMap.keySet().toArray();
            for (int i = 0; i < pluginNames.length;i++){
                if (pluginNames[i] instanceof String){
                    String key=(String)pluginNames[i];   
                    if (_alternative.getAltPluginData(key) != null){
                        AltPluginData data = _alternative.getAltPluginData(key);
                        if(data.useCompute()){
                            setPluginTabEnabled(key);
                            // Selecting the radio also fires radioAction for it, which enables the
                            // same tab again.
                            selectPluginRadioButton(key);
                        }
                    }
                }
            }
        } else {
            _standardRadio.setSelected(true);
            setPluginTabEnabled(null);
        }
        // Run options are filled after the radios, and the tooltip is refreshed last because the
        // combo selection may have changed above.
        _runOptPanel.fillPanel(_alternative);
         fillExplainationText();
    }
    
    /**
     * Re-syncs the tabs from the current alternative without reloading the time step or datum.
     * Unlike fillPanel, the first plugin found with useCompute set wins and only its tab is
     * enabled; its radio selection is not changed.
     */
    public void updatePlugins(boolean markDirty){
        // Modified events stay ignored until setIgnoreModifiedEvents(false); each of the four
        // return paths reaches that call.
        setIgnoreModifiedEvents(true);
        if (_alternative == null){
            _standardRadio.setSelected(true);
            setPluginTabEnabled(null);
            setIgnoreModifiedEvents(false);
            return;
        }
        if(_alternative.useYieldAnalysis()){
            _yieldAnalysisRadio.setSelected(true);
            setPluginTabEnabled(null);
        } else if(!_pluginRadioMap.isEmpty()) {
            Object[] pluginNames = _pluginRadioMap.keySet().toArray();
            for (int i = 0; i < pluginNames.length;i++){
                if (pluginNames[i] instanceof String){
                    String key=(String)pluginNames[i];   
                    if (_alternative.getAltPluginData(key) != null){
                        AltPluginData data = _alternative.getAltPluginData(key);
                        if(data.useCompute()){
                            setPluginTabEnabled(key);
                            setIgnoreModifiedEvents(false);
                            return;
                        }
                    }
                }
            }
            _standardRadio.setSelected(true);
            setPluginTabEnabled(null);

        }
          setIgnoreModifiedEvents(false);
    }
    
    /**
     * An empty string clears the line. When the application properties are available, the label
     * foreground is set to red before the text is set.
     */
    private void setMsgLine(String msg)
    {
        HECProperties props = ClientApp.app().getProperties();
        if (props != null)
        {
            String warningsColor = props.getProp("client.compute.warningColor", "yellow");
            RmaColor.parseColorString(warningsColor);
            _msgLineLabel.setForeground(Color.RED);
        }
        _msgLineLabel.setText(msg);
    }

    /**
     * Asks the editor to show this panel, so a time-step prompt is visible to the user.
     */
    protected void selectTab()
    {
          _editor.setSelectedTab(this);
    }
    
    public boolean isFirmYieldSelected(){
        return _firmYieldRadio.isSelected();
    }       
    
    public boolean isYieldAnalysisSelected(){
        return _yieldAnalysisRadio.isSelected();
    }

    @Override
    public String getTabname() {
         return "Run Control";
    }

    /**
     * _alternative has static type RssAlt, so this calls savePanel(RssAlt); while nothing has been
     * filled it returns true and saves nothing.
     */
    @Override
    public boolean savePanel() {
        return savePanel( _alternative);
    }

    /**
     * Objects that are not an RssAlt, null included, are skipped and reported as a successful
     * save.
     */
    @Override
    public boolean savePanel(NamedType obj)
    {
        if (obj instanceof RssAlt)
            return savePanel((RssAlt)obj);
        return true;
    }

    /**
     * Resets only the time step, its yellow flag and the message; the radios and run options keep
     * their state.
     */
    @Override
    public void clearPanel() 
    {
        _timeStepCombo.setSelectedIndex(-1);
        resetTimeStepComboBackground();
        _msgLineLabel.setText("");
    }
    
    /**
     * Returns the number before the first space of the selected item's text; for example, a text
     * of "15 Minutes" gives 15. No selection, no space or a non-numeric prefix gives 1, the
     * fallback passed to RMAIO.parseInt.
     */
    public int getTimestep()
    {
        TimeStepUtil timeStep = null;
        int index = _timeStepCombo.getSelectedIndex();
        if(index >= 0) {
            timeStep = _timeStepCombo.getItemAt(index);
        }
        int minutes = 1;
        if (timeStep != null)
        {
            String s = timeStep.toString();
            int pos = s.indexOf(' ');
            if (pos >= 0)
            {
                s = s.substring(0, pos);
                minutes = RMAIO.parseInt(s, 1);
            }
        }
        return(minutes);
    }

    /**
     * Maps the word after the first space to the codes fillPanel decodes: Second 0, Minute(s) 1,
     * Hour(s) 2, Day 3. Any other word, or no selection, gives 2. For example, "15 Minutes" gives
     * 1, and together with getTimestep that stores (15, 1), which fillPanel reads back as
     * Duration.ofMinutes(15).
     */
    public int getTimeStepIncrement(){
         TimeStepUtil timeStep = null;
        int index = _timeStepCombo.getSelectedIndex();
        if(index >= 0) {
            timeStep = _timeStepCombo.getItemAt(index);
        }
        int timeUnit=2; //hours
        if (timeStep != null)
        {
            String s = timeStep.toString();
            int pos = s.indexOf(' ');
            if (pos >= 0){
                s=s.substring(pos).trim();
                if("Hour".equalsIgnoreCase(s)||"Hours".equalsIgnoreCase(s)){
                    timeUnit=2;
                } else if("Minute".equalsIgnoreCase(s)||"Minutes".equalsIgnoreCase(s)) {
                    timeUnit=1;
                } else if(s.equalsIgnoreCase("Day")){
                    timeUnit=3;
                } else if(s.equalsIgnoreCase("Second")){
                    timeUnit=0;
                }
            }
            
        }
        return timeUnit;
    }
    
    /**
     * Saves the panel's settings to the given alternative, or to the
     * current alternative when null.
     * @return false if the user chose to go back and select a time step, otherwise true
     */
    @Override
    public boolean savePanel(RssAlt alt)
    {
        RssAlt targetAlt = alt;
        if( alt == null)
            targetAlt = _alternative;
        if(targetAlt == null)
            return true;
                
        // If no datum radio is selected, the alternative keeps its stored datum type.
        if(_navd88RadioButton.isSelected()){
            targetAlt.setOutputVerticalDatumType(OutputVerticalDatumType.NAVD88);
        } else if(_ngvd29RadioButton.isSelected()) {
            targetAlt.setOutputVerticalDatumType(OutputVerticalDatumType.NGVD29);
        } else if(_asDefinedRadioButton.isSelected()) {
            targetAlt.setOutputVerticalDatumType(OutputVerticalDatumType.AS_DEFINED);
        } else if(_unspecifiedRadioButton.isSelected()) {
            targetAlt.setOutputVerticalDatumType(OutputVerticalDatumType.UNSPECIFIED);
        }
        
        // Answering Yes returns false before the time step is written, but the datum type has
        // already been set. Answering No stores the fallback of 1 with code 2, that is one hour.
        if (_timeStepCombo.getSelectedItem() == null)
        {
            _editor.setSelectedTab(this);
            String msg = "No Time Step Selected.\nDo you want to select a time step?";
            int ret =JOptionPane.showConfirmDialog(this, msg, "No TimeStep", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (ret == JOptionPane.YES_OPTION)
                return false;
        }
        targetAlt.setTimeStep(getTimestep(), getTimeStepIncrement());
        
        
        targetAlt.setUseYieldAnalysis(_yieldAnalysisRadio.isSelected());
        // Every registered plugin ends up with data on the alternative, created through the
        // factory when missing, and useCompute is true only for the plugin whose radio is
        // selected.
        if(!_pluginRadioMap.isEmpty()){
            Object[] pluginNames = _pluginRadioMap.keySet().toArray();
            for (int i = 0; i < pluginNames.length;i++){
                if (pluginNames[i] instanceof String){
                    String pluginKey=(String)pluginNames[i];   
                    AltPluginData altPluginData = targetAlt.getAltPluginData(pluginKey);
                    if(altPluginData == null) {
                        altPluginData = AltPluginDataFactory.getFactory().getAltPluginData(pluginKey);
                        targetAlt.addAltPluginData(altPluginData);
                    }
                    altPluginData.setUseCompute(isPluginRadioSelected(pluginKey));
                }
            }
        }
        
        // Run options are saved last, after the type and the time step.
        _runOptPanel.savePanel(targetAlt);        
        
        return true;
    }
    
    /**
     * Associates a network with this alternative panel
     */
    @Override
    public void setSystem(RssSystem net)
    {
        _network = net;
    }    

    public void setWqVisible(boolean visible)
    {
        _runOptPanel.setWqVisible(visible);      
    }
    
    public boolean isWqSelected()
    {
        return _runOptPanel.isWqSelected();
    }
    
    /**
     * While water quality is computed, the radios labelled Ensemble and Monte Carlo are disabled.
     * Clearing the flag on a disabled panel returns early and leaves them as they were; radios
     * that are not present are skipped.
     */
    public void setComputingWaterQuality(boolean b) {
        if (!b && !isEnabled())
            return;
        JRadioButton jrb = findPluginRadio("Ensemble");
        if (jrb != null)
            jrb.setEnabled(!b);
        jrb = findPluginRadio("Monte Carlo");
        if (jrb != null)
            jrb.setEnabled(!b);
    }
    
    /**
     * Returns the first group button whose text equals pluginName, or null; each element is cast
     * to JRadioButton.
     */
    private JRadioButton findPluginRadio(String pluginName){
        Enumeration<AbstractButton> radios = _radioPluginBG.getElements();
        while (radios.hasMoreElements()){
            JRadioButton jrb = (JRadioButton)radios.nextElement();
            if (jrb.getText().equals(pluginName))
                return jrb;
        }
        return null;
    }

    /**
     * Null when no time step is selected, the case that savePanel prompts about.
     */
    public TimeStepUtil getSelectedTimeStep()
    {
        return (TimeStepUtil)_timeStepCombo.getSelectedItem();
    }

}
