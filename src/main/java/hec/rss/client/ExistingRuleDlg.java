/*
 * Lets the user pick an existing operation rule from a table that lists the unused rules first and
 * the already-used rules after them on a shaded background. Callers pass both lists with setRules
 * and a controller with setDefaultController, then show the dialog. Each setVisible(true) rebuilds
 * the table from those fields through fillForm and fillTable. A selection listener disables OK
 * while the selected row holds a used rule, and OK with no selection posts an error and leaves the
 * dialog open. After the dialog closes, isCanceled, getSelectedRule or getSelectedRules, and
 * addToAllZones report the result.
 */
package hec.rss.client;

import hec.rss.model.DownstreamOpRule;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleFactory;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.WaterQualityOpRule;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

/**
 * Dialog for selecting an existing operation rule from a table of rules.
 */
public class ExistingRuleDlg extends RmaJDialog
    implements ListSelectionListener, ButtonCmdPanelListener {
    /**
     * Header labels; the array's length sets the model's column count, and each row built in
     * fillTable fills at most these four positions in this order.
     */
    static String [] columnNames = {
        "Rule Name",
        "Operates\nRelease From",
        "Rule Type",
        "Downstream\nLocation"
    
    };
    /**
     * Starts false; OK sets it false, and Cancel or closing the window sets it true, which
     * isCanceled then reports.
     */
    private boolean _canceled = false;
    private Object[] _names = null;
    private List     _unusedList = null;
    /**
     * Package-visible because the table model reads it in isRuleUsed; rules in this list are drawn
     * shaded and block the OK button when selected.
     */
    List             _usedList = null; 
    /**
     * Must be set before the dialog is shown, because fillTable casts it to RssTSLocationObject to
     * reach the system and asks it for its operations element.
     */
    OpController _defaultController; 
    /**
     * Set only by the three-argument constructor; when true, createControls hides the
     * add-to-all-zones check box.
     */
    private boolean _isRuleParentConditionalNode = false;
    ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    /**
     * Disabled field that shows the name of the selected rule.
     */
    private RmaJTextField _selectNameTxt = new RmaJTextField();
    private JList _selectNameList = new JList();
    private JCheckBox _addRuleToAllZonesCheckBox = new JCheckBox("Add Rule To All Zones");
    RmaJTable _ruleTable;
    ExistingRuleDlg$TableModel _tableModel;
    private ExistingRuleDlg$TableModel _currentTableModel=null;
    //==========================================================================
    // Constructors
    //==========================================================================

    /**
     * construct the form
     */
    public ExistingRuleDlg() {
      this((Frame) null,false);
    }

    public ExistingRuleDlg(String title) {
        this();
        setTitle(title);
    }

    public ExistingRuleDlg(Frame parent, boolean modal) {
        super(parent, modal);

        createControls();
    }
    
    public ExistingRuleDlg(Dialog parent, boolean modal) {
        super(parent, modal);

        createControls();
    }

    public ExistingRuleDlg(Dialog parent, boolean modal, boolean isParentNodeAConditionalNode) {
        super(parent, modal);
        // The flag is stored before createControls runs because createControls reads it to decide
        // whether the check box is visible.
        _isRuleParentConditionalNode = isParentNodeAConditionalNode;
        createControls();
    }

    /**
     * calls on frame creation.
     */
    private void createControls() {
        getContentPane().setLayout(new GridBagLayout());
        setSize(640,270);
        setTitle("Select Existing Rule");
        _selectNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane selectNameSP = new JScrollPane(_selectNameList);
        selectNameSP.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        selectNameSP.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        // The viewport asks for a fixed height of 200 pixels and keeps the default preferred
        // width.
        _ruleTable = new RmaJTable(this) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension d = super.getPreferredScrollableViewportSize();
                d.height = 200;
                return d;
            }
        };
        _tableModel = new ExistingRuleDlg$TableModel(this);
        // Drops the placeholder row that came from the model's one-row constructor array, so the
        // table stays empty until fillForm appends rows.
        _tableModel.getDataVector().clear();
        _currentTableModel=_tableModel;
        
        _ruleTable.setModel(_tableModel);
        _ruleTable.setEditable(false);
        _ruleTable.setAddRemoveEnabled(false);
        _ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _ruleTable.setColumnSelectionAllowed(false);
        _ruleTable.setCellSelectionEnabled(false);
        _ruleTable.setRowSelectionAllowed(true);
        _ruleTable.setMlHeaderRenderer();
        _ruleTable.setProcessKeyEvents(false);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        // Grid row 0 holds the table's scroll pane, which takes extra space in both directions;
        // the text field, check box and buttons below it only stretch horizontally.
        getContentPane().add(_ruleTable.getScrollPane(),gbc);
            
        _selectNameTxt.setEnabled(false);
        getContentPane().add(_selectNameTxt, new RmaGridBagConstraints(
            0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0)
        );
            
        getContentPane().add(_addRuleToAllZonesCheckBox, new RmaGridBagConstraints(
                0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0)
            );
        // Hidden for a conditional parent node; setAddRuleToAllZonesChckbx can still make it
        // visible later.
        if (_isRuleParentConditionalNode) _addRuleToAllZonesCheckBox.setVisible(false);    
           
        getContentPane().add(_cmdPanel, new RmaGridBagConstraints(
            0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Closing the window goes through SymWindow to ExistingRuleDlg_WindowClosing, which marks
        // the dialog canceled.
        ExistingRuleDlg$SymWindow aSymWindow = new ExistingRuleDlg$SymWindow(this);
        this.addWindowListener(aSymWindow);
        // Disabling the OK button stops a rule from the used
        // list being chosen.
        _ruleTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // rules already in use cannot be chosen
                if(_tableModel.isRuleUsed(_ruleTable.getSelectedRow())){
                    // Example: with two unused rules and one used rule, rows 0 and 1 enable OK,
                    // and selecting row 2 disables it.
                    _cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, false);
                }else{
                    _cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, true);
                }
                
            }
        });
        _cmdPanel.addCmdPanelListener(this);
        registerEnterKey(true);
        registerEscapeKey(true);
        setLocation();
        
        // keep the table from consuming Enter and Escape so the dialog handles them
        KeyStroke enterKey = 
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        KeyStroke escapeKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(enterKey,"none");
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(enterKey,"none");
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(enterKey,"none");
        
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(escapeKey,"none");
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(escapeKey,"none");
        _ruleTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
        put(escapeKey,"none");
    }
    /**
     * Shows or hides the add-to-all-zones check box, overriding the hiding that createControls
     * does for a conditional parent.
     */
    public void setAddRuleToAllZonesChckbx(boolean b)
    {
    	_addRuleToAllZonesCheckBox.setVisible(b);
    }

    /**
     * Fills the table before the dialog is shown.
     */
    @Override
    public void setVisible(boolean b) {
        // Refills the table on every show so that it reflects the current lists and controller;
        // hiding leaves the rows as they are.
        if(b){
            fillForm();
        }
        super.setVisible(b);
    }


    /**
     * Handle control with window is closing.
     */
    void ExistingRuleDlg_WindowClosing(WindowEvent event) {
        // Hides and disposes the dialog, then sets the canceled flag, so a caller that reads
        // isCanceled after the window was closed gets true.
        this.setVisible(false);
        this.dispose();
        _canceled = true;
    }

    /**
     * Returns true if the rule should be added to all zones.
     * 
     * @return true if rule should be added to all zones
     */
    public boolean addToAllZones() {
    	// Reads the check box even while it is hidden, so a hidden box reports the state it last
    	// had, which is unselected unless it was changed.
    	return _addRuleToAllZonesCheckBox.isSelected();
    }
    
    //==========================================================================
    // Interface implementations
    //==========================================================================

    //<editor-fold defaultstate="collapsed" desc=" Event Handling Methods ">
    /**
     * Handle a list-selection state change event.
     *
     * @param event The list-selection event from a model.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Acts only when the event source is the rule table, and then passes the change to
        // mNameSelectionChanged.
        Object source = event.getSource();

        if(source == _ruleTable){
            mNameSelectionChanged();
        }
        
    }

    /**
     * Handle button command actions.
     *
     * @param event an action event caused by the cmd panel buttons.
     */
    @Override
    public void buttonCmdActionPerformed(ActionEvent event) {
        // The event id carries the button constant, so the same OK and Cancel constants used to
        // build the panel are the ids tested here.
        if (event.getID() == ButtonCmdPanel.OK_BUTTON) {
            cmdOk_Action();
        } else if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON) {
            cmdCancel_Action();
        }
    }

    //##########################################################################
    // Action handling
    //##########################################################################

    //**************************************************************************
    // User control changed
    //**************************************************************************

    /**
     * Handle User Name Selection changed action.
     */
    private void mNameSelectionChanged() {
        // Takes the rule object from column 0 of the selected row; when no row is selected or the
        // cell is empty, the text field is cleared instead.
        int row = _ruleTable.getSelectedRow();
        if(row>=0){
            OpRule aRule =(OpRule)_ruleTable.getValueAt(row,0);
            if(aRule!=null){
                _selectNameTxt.setText(aRule.getName());
                return;
            }
        }
        
        _selectNameTxt.setText("");
    }

    /**
     * Handle OK action.
     */
    private void cmdOk_Action() {
        // With no selection, posts an error and returns with the dialog still visible and the
        // canceled flag unchanged.
        int row = _ruleTable.getSelectedRow();
        if (row<0){
            RMAIO.postError(this, "Please make a selection");
            return;
        }
        _canceled = false; 
        this.setVisible(false);
    }

    /**
     * Handle cancel action.
     */
    private void cmdCancel_Action() {
        // Hides the dialog without clearing the selection, so getSelectedRule can still return a
        // rule after Cancel; isCanceled tells the two outcomes apart.
        _canceled = true;
        this.setVisible(false);
    }



    //</editor-fold>
    //==========================================================================
    // Properties
    //==========================================================================
    /**
     * true if the dialog was cancelled.
     */
    public boolean isCanceled() {
        return _canceled;
    }

    
    /**
     * Keeps the list references as given; the next setVisible(true) reads both lists, and
     * isRuleUsed reads the used list while the dialog is open.
     */
    public void setRules(List unUsed,List used){
        _unusedList = unUsed;
        _usedList = used;
        
    }
    
    /**
     * Switches the table and the name list to multi-interval selection, the mode that
     * getSelectedRules reads from.
     */
    public void setMultipleDelete(){
        _ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _selectNameList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    
    public void setDefaultController(OpController c){
        _defaultController = c;
    }
    
    /**
     * Clears every row, then appends the unused rules with the default background and the used
     * rules with the look-and-feel's disabled text-field background; a null or empty unused list
     * is skipped, and an empty used list adds no rows.
     */
    public void fillForm(){
        _tableModel.clearAll();

        if(_unusedList!=null && _unusedList.size()>0){
            fillTable(_unusedList, null);
        }
        if(_usedList!=null){
            fillTable(_usedList, 
                    UIManager.getColor("TextField.disabledBackground"));
        }
        
      
    }
    
    /**
     * Builds one row per rule: the rule, its controller and its type text, plus a fourth cell for
     * downstream or water-quality rules whose location node exists; all other rows end after three
     * cells.
     */
    private void fillTable(List list, Color color){
        int count = list.size();
        OpRule rule;
        RssNode locationaNode;
        RssSystem rssSystem =  
                    ((RssTSLocationObject)_defaultController).getSystem();
        
        
        // The type text from OpRuleFactory depends on whether the default controller's operations
        // element is a reservoir.
        boolean isFromTimeSeries = (_defaultController.getElementOp().getOperationsElement() instanceof ReservoirElement);
        for(int i =0;i< count;i++){
            rule = (OpRule)list.get(i);
            Vector vect = new Vector(4);
            vect.add(rule);
            vect.add(rule.getController());
            vect.add(OpRuleFactory.getRuleString(rule, isFromTimeSeries));
            // Both rule kinds look up their downstream control location ID among the system's
            // nodes and turn the node name into a display name with getNameForKeyString.
            if(rule instanceof DownstreamOpRule){
                locationaNode = rssSystem
                        .getNode(((DownstreamOpRule)rule)
                        .getDownstreamControlLocationID());
                if(locationaNode!=null){
                    vect.add(((RssTSLocationObject)_defaultController)
                        .getSystem().getNameForKeyString(
                            locationaNode.getName()));
                }
            }
            else if(rule instanceof WaterQualityOpRule){
                locationaNode = rssSystem
                .getNode(((WaterQualityOpRule)rule)
                .getDownstreamControlLocationID());
                if(locationaNode!=null){
                    vect.add(((RssTSLocationObject)_defaultController)
                        .getSystem().getNameForKeyString(
                            locationaNode.getName()));
                }   
            }
            _ruleTable.appendRow(vect);
            // A null color keeps the default background; otherwise the color goes to the row just
            // appended, which is the last row, at index rowCount-1.
            if(color!=null){
                _ruleTable.setRowBackground(_ruleTable.getRowCount()-1, color);
            }
            
        }
    }
    
    /**
     * Returns the column-0 rule of the selected row, or null when nothing is selected.
     */
    public OpRule getSelectedRule(){
        int row = _ruleTable.getSelectedRow();
        OpRule r= null;
        if(row>=0){
            r=    (OpRule)_ruleTable.getValueAt(row,0);
        }
        return r;
    }
    
    /**
     * Collects the column-0 rule of each selected row in the order getSelectedRows returns them
     * and skips negative indices; with nothing selected the list is empty.
     */
    public ArrayList<OpRule> getSelectedRules(){
        int[] rows = _ruleTable.getSelectedRows();
        ArrayList<OpRule> list = new ArrayList();
       for(int i =0; i<rows.length;i++){
           if(rows[i]>=0){
            list.add(   (OpRule)_ruleTable.getValueAt(rows[i],0));
           }
       }
       return list;
    }
}
