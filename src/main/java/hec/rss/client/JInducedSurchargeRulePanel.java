/*
 * Edits an induced surcharge operating rule: its name (shown read-only), its description, and
 * which of two input forms it uses, the induced surcharge function or user-specified ESRD curves.
 * Two radio buttons switch a CardLayout between the two sub-panels. setRuleRef saves any pending
 * edits, hands the same OpRuleRef to both sub-panels and refills everything. savePanel writes the
 * name and description, delegates to whichever sub-panel is showing, and records the radio choice
 * as the rule's user-defined curves flag. fillPanel expects the panel to sit inside an RmaJDialog,
 * because it casts the window to refresh units.
 */
package hec.rss.client;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpRuleRef;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class JInducedSurchargeRulePanel extends DefaultJPanel implements ActionListener, FocusListener,ItemListener
{
    JLabel jRuleLabel = new JLabel("Induced Surcharge Rule:");
    NameDescriptionPanel jNameDescPanel = new NameDescriptionPanel(8L);

    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    Insets INSETS0505 = new Insets(0, 5, 0, 5);
    Insets INSETS2500 = new Insets(2, 5, 0, 0);

    String xUnits = "";
    String yUnits = "";

    /**
     * Holds the name as last loaded or saved; focusLost passes it to the parent tree as the old
     * name when the name changes.
     */
    String _oldRuleName = "";

    /**
     * Null until setRuleRef is called; while it is null fillPanel does nothing and savePanel
     * returns false.
     */
    OpRuleRef _currentRuleRef = null;
    private InducedSurchargeFunctionPanel _inducedSurchageFunctionPanel;

    /**
     * Always holds a JOperationsPanel, because setParent casts to it.
     */
    DefaultJPanel _parent = null;
	private JPanel _cardPanel;
	private RmaJRadioButton _useInducedSurchargeRadio;
	private RmaJRadioButton _specifyESRDCurvesRadio;
	private ESRDCurvesPanel _esrdCurvesPanel;

    public JInducedSurchargeRulePanel()
    {
        buildControls();
    }

    protected void buildControls()
    {
        setLayout(new GridBagLayout());

        // The name cannot be typed into here, yet savePanel still copies the field's content back
        // to the rule and its reference.
        jNameDescPanel.setNameEditable(false);
        DssPathnamePartDocument ruleNameDoc = new DssPathnamePartDocument();
        jNameDescPanel.setNameDocument(ruleNameDoc);
        jNameDescPanel.setNameLabel(jRuleLabel.getText());
        add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1.0D, 0, 
                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // The radio row sits between the name panel (row 0) and the cards (row 2); only the card
        // panel has vertical weight, so it takes any extra height.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill =  GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(buttonPanel, gridBagConstraints);
        
        // The function radio starts selected, which matches the first card added, the one
        // CardLayout shows by default.
        _useInducedSurchargeRadio = new RmaJRadioButton("Use Induced Surcharge Function", true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill =  GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        buttonPanel.add(_useInducedSurchargeRadio, gridBagConstraints );
        
        _specifyESRDCurvesRadio = new RmaJRadioButton("Specify the ESRD Curves");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill =  GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        buttonPanel.add(_specifyESRDCurvesRadio, gridBagConstraints);
        
        _cardPanel = new JPanel(new CardLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill =  GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(_cardPanel, gridBagConstraints );
        
        _inducedSurchageFunctionPanel = new InducedSurchargeFunctionPanel();
        _esrdCurvesPanel = new ESRDCurvesPanel();
        // Cards are keyed by each sub-panel's getName(), and selectInputTypeAction shows them by
        // the same names, so the two names must differ.
        _cardPanel.add(_inducedSurchageFunctionPanel, _inducedSurchageFunctionPanel.getName());
        _cardPanel.add(_esrdCurvesPanel, _esrdCurvesPanel.getName());
        
        // The group makes the two radios mutually exclusive.
        ButtonGroup bgroup = new ButtonGroup();
        bgroup.add(_useInducedSurchargeRadio);
        bgroup.add(_specifyESRDCurvesRadio);
        
        // An action listener fires on clicks, including the doClick calls in fillPanel; the
        // class's own actionPerformed and itemStateChanged are empty.
        ActionListener selectInputTypeListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               selectInputTypeAction();
            }
        };
        _useInducedSurchargeRadio.addActionListener(selectInputTypeListener);
        _specifyESRDCurvesRadio.addActionListener(selectInputTypeListener);
        
    }
    
    protected void selectInputTypeAction()
    {
        if(_useInducedSurchargeRadio.isSelected())
        {
        	((CardLayout)_cardPanel.getLayout()).show(_cardPanel, _inducedSurchageFunctionPanel.getName());
        }
        else
        {
        	((CardLayout)_cardPanel.getLayout()).show(_cardPanel, _esrdCurvesPanel.getName());
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
    }


    public void fillPanel()
    {
        if(_currentRuleRef == null)
            return;

        clearPanel();

        // The reference must hold an InducedSurchargeOpRule, or this cast throws a
        // ClassCastException.
        InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();

        _oldRuleName = rule.getName();
        jNameDescPanel.setName(rule.getName());
        jNameDescPanel.setDescription(rule.getDescription());

        
        // Both sub-panels are filled whichever one is shown, so switching radios later shows data
        // already loaded.
        _inducedSurchageFunctionPanel.fillPanel();
        _esrdCurvesPanel.fillPanel();
        
        // doClick selects the radio and fires the listener, so the matching card appears at once;
        // for example, a rule whose user-defined flag is true clicks the ESRD radio and shows the
        // ESRD card.
        if(rule.getUseUserDefinedIsCurves())
        	_specifyESRDCurvesRadio.doClick(0);
        else
        	_useInducedSurchargeRadio.doClick(0);
        
        // The cast requires the panel to be displayed inside an RmaJDialog when filled.
        RmaJDialog parent = (RmaJDialog)SwingUtilities.windowForComponent(this);
        parent.updateUnitSystem(this);

        // Loading and the radio clicks are not user edits, so the modified flag is cleared last.
        setModified(false);
    }

    public void clearPanel()
    {
        // Only the function panel is cleared here; the ESRD panel is simply refilled by fillPanel.
        _inducedSurchageFunctionPanel.clearPanel();
    }

    public void itemStateChanged(ItemEvent e)
    {
    }

    public void refresh()
    {
    }

    public boolean savePanel()
    {
        if(_currentRuleRef == null)
            return false;

        // An empty name is rejected before anything is written to the rule.
        if(jNameDescPanel.getName().equals(""))
        {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }

        InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();
        if(rule == null)
            return false;

        // The name goes to both the rule and its reference so the tree entry and the rule agree.
        _currentRuleRef.getRule().setName(jNameDescPanel.getName());
        _currentRuleRef.setName(jNameDescPanel.getName());
        _oldRuleName = jNameDescPanel.getName();
        rule.setDescription(jNameDescPanel.getDescription());

        //only save function panel if shown
        if(_inducedSurchageFunctionPanel.isShowing())
        {
        	// isShowing is false for a hidden card, so only the chosen input is validated and
        	// stored; a failed sub-save returns false after the name and description were already
        	// written.
        	if(!_inducedSurchageFunctionPanel.savePanel())
        		return false;
        }
        
        //only save ESRD curves panel if shown
        if(_esrdCurvesPanel.isShowing())
        {
        	if(!_esrdCurvesPanel.savePanel())
        		return false;
        }

        // The flag is recorded only after the shown sub-panel saved; it is true when the ESRD
        // radio is selected.
        rule.setUseUserDefinedIsCurves(_specifyESRDCurvesRadio.isSelected());
        setModified(false);

        return true;
    }

    public void setRuleRef(OpRuleRef ruleRef)
    {
        if(ruleRef == null)
            return;

        // Pending edits go into the old rule before switching; the save result is not checked, so
        // the switch proceeds even if that save fails.
        if(isModified())
            savePanel();

       _currentRuleRef = ruleRef;
       // Both sub-panels share the same reference as this panel.
       _inducedSurchageFunctionPanel.setRuleRef(_currentRuleRef);
       _esrdCurvesPanel.setRuleRef(_currentRuleRef);
       fillPanel();
    }

    public void setParent(JPanel parent)
    {
        // The argument must be a JOperationsPanel or this cast throws, while the sub-panels
        // receive it uncast.
        _parent = (JOperationsPanel)parent;
        _inducedSurchageFunctionPanel.setParent(parent);
        _esrdCurvesPanel.setParent(parent);
    }

    public void focusGained(FocusEvent e)
    {
    }

    /**
     * When the name component loses focus, a non-blank name is pushed to the rule, its reference
     * and the parent tree; a blank one is reverted to the rule's stored name and an error is
     * posted.
     */
    public void focusLost(FocusEvent e)
    {
        Object obj = e.getSource();
        if(obj == jNameDescPanel.getName())
        {
            if (!jNameDescPanel.getName().equals(""))
            {
                _currentRuleRef.getRule().setName(jNameDescPanel.getName());
                _currentRuleRef.setName(jNameDescPanel.getName());

               ((JOperationsPanel)_parent).treeDataChanged(0, _oldRuleName, jNameDescPanel.getName());
            }
            else //blank name
            {
                jNameDescPanel.setName(_currentRuleRef.getRule().getName());
                RMAIO.postError(this, "Cannot have a blank Rule Name!");
            }
        }
        
    }

    public boolean deselectISPanel()
    {
        // Returns true without saving when nothing changed; otherwise it returns savePanel's
        // result, so false means a needed save failed.
        boolean retval = true;
        if(isModified())
            retval = savePanel();
        return retval;
    }
    
    public void deselectPanel()
    {
        // The save result is discarded here.
        deselectISPanel();
    }
}
