/*
 * Provides a geometry-editor tab that chooses between RAS cell spacing and adjusted cell lengths,
 * with buttons wired to actions for cell lengths, reservoir layer heights and a cell-length table.
 * fillPanel loads the WqGeometry behind a ManagerProxyWrapper into _currentGeo and selects a radio
 * from its ReachCellLengthDefinition type. savePanel writes the RAS type back only when that radio
 * is selected. The edit-lengths button state is set by cellsRadioAction, which is rerun after
 * every selection or enabled change because setSelected does not fire the radios' listeners.
 * tabChanged calls the show-table action's closeDialog.
 */
package hec.rss.wq.client.geometry;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.plugins.waterquality.model.ReachCellLengthDefinition;
import hec.rss.plugins.waterquality.model.ReachCellLengthDefinitionType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.geometry.actions.AdjustCellsLengthAction;
import hec.rss.wq.client.geometry.actions.ReservoirLayerHeightAction;
import hec.rss.wq.client.geometry.actions.ShowTableCellLengthAction;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.RmaInsets;

/**
 * Panel for managing WQ cell definitions.
 *
 */
public class CellsPanel extends AbstractEditorPanel implements GeometryEditorTab {

    /**
     * Localized tab title, read once in buildControls.
     */
    private String _tabName;
    private JRadioButton _rasCellSpacingRadio;
    private JRadioButton _adjustCellSpacingRadio;
    private JButton _editLayersBtn;
    private JButton _showTableBtn;
    private JButton _editLengthsBtn;
    /**
     * Kept in a field so that tabChanged can call closeDialog on it.
     */
    private ShowTableCellLengthAction _showTableAction;
    /**
     * Parent editor, passed only to the show-table action.
     */
    private GeometryEditor _editor;
    /**
     * Geometry from the last fillPanel call that received a ManagerProxyWrapper; it stays null
     * until then and is what getGeometry returns.
     */
    private WqGeometry _currentGeo;
    
    
    /**
     * Constructor.
     * 
     * @param editor is the parent editor.
     */
    public CellsPanel(GeometryEditor editor) {
        super(new GridBagLayout());
        _editor = editor;
        // Controls are built before any listeners are added to the radios.
        buildControls();
        addListeners();
    }
    
    /**
     * Builds the GUI controls.
     */
    private void buildControls() {
        _tabName = WqI18n.create("Geo.Cells.TabName").getText();
        JPanel cellsPanel = new JPanel(new GridBagLayout());
        cellsPanel.setBorder(BorderFactory.createTitledBorder(WqI18n.create("Geo.Cells.Border.Cells").getText()));
        
        //add cell spacing panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.001;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        add(cellsPanel, c);
        
        // An empty spacer label that sits on its own row below the cells border panel and fills
        // horizontally.
        JLabel gutterLbl = new JLabel();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.001;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        add(gutterLbl, c);        
        
        //add ras cell spacing
        _rasCellSpacingRadio = WqI18n.create("Geo.Cells.Radio.RasCell").createJRadioButton();
        _rasCellSpacingRadio.setSelected(true);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        cellsPanel.add(_rasCellSpacingRadio, c);
        
        //add adjust cell spacing
        _adjustCellSpacingRadio = WqI18n.create("Geo.Cells.Radio.Adjust").createJRadioButton();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        // A width of 1 leaves the rest of the row to the edit-lengths button beside it.
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5555;
        cellsPanel.add(_adjustCellSpacingRadio, c);

        //add edit cells length button
        _editLengthsBtn = WqI18n.create("Geo.Cells.Button.Edit").createJButton();
        AdjustCellsLengthAction editLengthsAction = new AdjustCellsLengthAction(this);
        _editLengthsBtn.setAction(editLengthsAction);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5555;
        cellsPanel.add(_editLengthsBtn, c);
        
        //add layers panel
        JPanel layerPanel = new JPanel(new GridBagLayout());
        layerPanel.setBorder(BorderFactory.createTitledBorder(WqI18n.create("Geo.Cells.Border.Layers").getText()));
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        // A width of 1 lets the following empty label fill the rest of this row beside the layers
        // panel.
        c.gridwidth = 1;
        c.weightx = 0.001;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        add(layerPanel, c);
        
        gutterLbl = new JLabel();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.001;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;        
        add(gutterLbl, c);
        
        //add edit height button
        _editLayersBtn = WqI18n.create("Geo.Cells.Button.Edit").createJButton();
        ReservoirLayerHeightAction editLayersAction = new ReservoirLayerHeightAction(this);
        _editLayersBtn.setAction(editLayersAction);        
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.001;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5555;
        layerPanel.add(_editLayersBtn, c);  
        
        //add show tables button
        _showTableBtn = WqI18n.create("Geo.Cells.Button.ShowTable").createJButton();
        _showTableAction = new ShowTableCellLengthAction(_editor);
        _showTableBtn.setAction(_showTableAction);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0;
        // This is the only nonzero vertical weight in this panel, so this last row absorbs extra
        // height while the NORTHWEST anchor keeps the rows above at the top.
        c.weighty = 0.001;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;        
        add(_showTableBtn, c);        
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(_rasCellSpacingRadio);
        bg.add(_adjustCellSpacingRadio);
        // Run once so the edit-lengths button starts disabled, since RAS spacing is selected at
        // first.
        cellsRadioAction();
    }
    
    private void addListeners() {
        // Both radios share this handler, and the ButtonGroup has already changed the selection
        // when it runs.
        _rasCellSpacingRadio.addActionListener(event ->
            cellsRadioAction()
        );
        _adjustCellSpacingRadio.addActionListener(event ->
            cellsRadioAction()
        );  
    }
    
    /**
     * Called from buildControls, both radio listeners, setEnabled and fillPanel, so the button
     * state follows every change.
     */
    private void cellsRadioAction() {
        // Cell lengths can be edited only in adjust mode, on an enabled panel.
        _editLengthsBtn.setEnabled(isEnabled() && _adjustCellSpacingRadio.isSelected());
    }
    
    /**
     * Returns the title of the tab.
     * 
     * @return title of tab.
     */
    @Override
    public String getTabname() {
        return _tabName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled() inside cellsRadioAction sees the new state;
        // disabling the panel therefore always disables the edit-lengths button.
        super.setEnabled(enabled);
        cellsRadioAction();
    }
    
    /**
     * Fills the panel from the given item.
     * 
     * @param item
     */
    public void fillPanel(NamedType item) {
        // Any other item type keeps the previously loaded geometry; loadManager is called with two
        // null arguments.
        if(item instanceof ManagerProxyWrapper) {
            ManagerProxyWrapper mpw = (ManagerProxyWrapper)item;
            _currentGeo = (WqGeometry)mpw.getManagerProxy().loadManager(null, null);        
        }
        if(_currentGeo != null) {        
            RssWQGeometry geo = _currentGeo.getRssWqGeometry();            
            if(geo != null) {
                ReachCellLengthDefinition def = geo.getReachLengthDefinition();
                ReachCellLengthDefinitionType type = def.getType();
                // Only the RAS type selects the RAS radio; any other type, including the Global
                // and SubDomain types set by CellLengthEditorPanel, shows as adjust.
                if(ReachCellLengthDefinitionType.RAS == type) {
                    _rasCellSpacingRadio.setSelected(true);
                }
                else {
                   _adjustCellSpacingRadio.setSelected(true); 
                }
            }
            // setSelected does not fire the radios' action listeners, so the button state is
            // updated explicitly here.
            cellsRadioAction();
        }
    }
    
    /**
     * Saves the cell spacing selection to the geometry.
     * 
     * @param item
     * @return always true.
     */
    @Override
    public boolean savePanel(NamedType item) {    
        WqGeometry geo = _currentGeo;
        // A WqGeometry passed in takes precedence over the geometry loaded by fillPanel.
        if(item instanceof WqGeometry) {
            geo = (WqGeometry)item;
        }
        if(geo == null) {
            return true;
        }
        if(geo != null) {
            RssWQGeometry rssGeo = geo.getRssWqGeometry();
            ReachCellLengthDefinition def = rssGeo.getReachLengthDefinition();  
            // Only the RAS choice is written here; with adjust selected, the definition's type is
            // left as it is, which keeps the Global or SubDomain type that
            // CellLengthEditorPanel.savePanel sets.
            if(_rasCellSpacingRadio.isSelected()) {
                def.setType(ReachCellLengthDefinitionType.RAS);
            }
        }
        return true;
    } 
    
    /**
     * Returns a mnemonic.
     * 
     * @return A mnemonic value.
     */
    public int getTabMnemonic() {
        // Uses the same key as the tab title, so the mnemonic matches the title text.
        return WqI18n.create("Geo.Cells.TabName").getMnemonic();
    }
    
    /**
     * Returns the geometry from the last fillPanel call, or null if none has been loaded.
     */
    public WqGeometry getGeometry() {
        return _currentGeo;
    }

    @Override
    public void tabChanged() {
        _showTableAction.closeDialog();
    }
}
