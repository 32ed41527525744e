/*
 * Lets the user edit a reservoir element's physical components. A tree of the element's parts sits
 * on the left, and a card area on the right shows a name label, a description field and a
 * CardLayout stack. Selecting a node first saves the outgoing card if it is modified; a rejected
 * save puts the selection back. It then looks up or lazily builds the card registered under the
 * node's label, fills it from the reservoir element and node, and updates its unit display.
 * createControls must run before fillPanel or any selection, and fillPanel rebuilds the tree and
 * selects its first row. savePanel sends the save to the current card and then copies the
 * description field onto that card's node element.
 */
package hec.rss.client;

import hec.rss.model.Dam;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.Storage;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import rma.services.ServiceLookup;
import rma.services.units.UnitsDisplayService;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.util.RMAIO;

/**
 * Description: This class inherits from DefaultJPanel and is used to edit
 * ReservoirElement objects.
 */
public class JPhysicalPanel extends DefaultJPanel implements TreeSelectionListener
{
    /**
     * Each constant serves three roles: it is compared with a tree node's label, it is the key
     * into _cardTable, and it is the card's name in the CardLayout. The empty string names the
     * blank card that is registered first and so shown until a node is selected.
     */
    public final static String EMPTYPANEL = "";
    public final static String STORAGEPANEL = "StoragePanel";
    public final static String OUTLETPANEL = "OutletPanel";
    public final static String SPILLPANEL = "SpillPanel";
    public final static String DAMPANEL = "DamPanel";
    public final static String TAILWATERPANEL = "TailwaterPanel";
    public final static String EVAPPANEL = "EvapPanel";
    public final static String SEEPPANEL = "SeepPanel";
    public final static String LEAKPANEL = "LeakPanel";
    public final static String POWERPANEL = "PowerPanel";
    public final static String TAILELEVPANEL = "TailElevPanel";
    public final static String FOREBAYHLPANEL = "ForebayHLPanel";
    public final static String RESERVOIRPANEL = "ReservoirPanel";
    public final static String OUTLETGROUPPANEL = "OutletGroupPanel";
    public final static String ROUTINGPANEL = "RoutingPanel";
    public final static String PUMPPANEL = "PumpPanel";
    public final static String REVERSIBLE_PUMP = "ReversiblePump";
    public final static String WATERCONTROLDEVICEPANEL = "WaterControlDevicePanel";

	/**
	 * Passed to the tree and to every card, and receives menu updates through setPhysicalMenu; set
	 * it before createControls, because the tree is built with it.
	 */
	ReservoirJFrame _parent = null;
	
    JSplitPane          _jSplitPane;
    ResPhysicalJTree    _tree;
    ResPhysicalTreeModel _treeModel;
    JLabel              _cardPanelLabel;
    RmaJDescriptionField _cardPanelDescFld;
    JPanel              _cardPanel;
    /**
     * The card currently being edited; it stays null until the first selection or after
     * clearSelectedPanel, and savePanel returns false while it is null.
     */
    PhysicalTreeCardPanel _currentCardPanel;
    
    /**
     * Lets createControls, setVisible and fillPanel build the components at most once.
     */
    boolean _controlsCreated = false;

    RssSystem _system;
    ReservoirElement _resElem;
    Dam _dam;
    Storage _storage;
    
    JPanel _currentPanel;
    /**
     * Built eagerly, unlike the other cards, because createControls registers it as the default
     * card.
     */
    PhysicalTreeCardPanel jPanelEmpty = new PhysicalTreeCardPanel();
    /**
     * Each of these card fields stays null until createCardPanel builds that card type;
     * jPanelRouting is also read by setAlternative.
     */
    JStorageCardPanel jPanelStorage;
    JDamCardPanel jPanelDam;
    JControllerCardPanel jPanelCntrlOutlets;
    JSpillwayCardPanel jPanelUnCntrlOutlets;
    JEvaporationCardPanel jPanelEvap;
    JSeepageCardPanel jPanelSeep;
    JLeakageCardPanel jPanelLeak;
    JPowerPlantCardPanel jPanelPower;
    JTailElevCardPanel jPanelTailElev;
    JForebayHLCardPanel jPanelForebayHL;
    JReservoirCardPanel jPanelReservoir;
    JOutletGroupCardPanel jPanelOutletGroup;
    JRoutingCardPanel jPanelRouting;
    JPumpCardPanel jPanelPump;
    WaterControlDevicePanelContainer jPanelWaterControlDevice;
    JReversiblePlantCardPanel jPanelRevPump;

    /**
     * Maps a panel key to its card, so each card type is created once and reused by every tree
     * node that has that label.
     */
    HashMap _cardTable = new HashMap();
	
    /**
     * Handed to the routing card when that card is created and again whenever setAlternative is
     * called.
     */
    private RssAlt _alternative;

    /**
     * Constructs JPhysicalPanel object.
     */
    public JPhysicalPanel()
    {
    }

    public void setParent(ReservoirJFrame p)
    {
		_parent = p;
    }
    
    public boolean areControlsCreated()
    {
        return _controlsCreated;
    }

    /**
     * Builds the whole layout once. Rows 0 and 1 of the card side hold name and description, and
     * row 2 holds the card stack. One GridBagConstraints is reused, so unset values carry over:
     * gridwidth REMAINDER from the description row also applies to the card stack and to the split
     * pane.
     */
    public void createControls()
    {
        if (areControlsCreated()) return;

        this.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // Set up the tree model
		_tree = new ResPhysicalJTree(_parent);
        ResTreeCellRenderer treeCellRenderer = new ResTreeCellRenderer();
        _tree.setCellRenderer(treeCellRenderer);
        TreeSelectionModel tsm = _tree.getSelectionModel();
        // Single selection means the new lead path is the only selected node, which valueChanged
        // relies on.
        tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        JScrollPane jscrollPaneTree = new JScrollPane(_tree);
        jscrollPaneTree.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jscrollPaneTree.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Set up the card panel panel
        JPanel jPanelCards = new JPanel();
        jPanelCards.setLayout(new GridBagLayout());
        JLabel cardName = new JLabel("Name:");

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jPanelCards.add(cardName, gridBagConstraints);

        _cardPanelLabel = new JLabel("Name of Card Panel");
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jPanelCards.add(_cardPanelLabel, gridBagConstraints);

        JLabel cardDescription = new JLabel("Description:");

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jPanelCards.add(cardDescription, gridBagConstraints);

        _cardPanelDescFld = new RmaJDescriptionField("   ");
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5555;
        jPanelCards.add(_cardPanelDescFld, gridBagConstraints);

        // Create the card panel
        _cardPanel = new JPanel();
        CardLayout cl = new CardLayout();
        _cardPanel.setLayout(cl);
        _cardPanel.setBorder(new EtchedBorder());

        // Add empty panel as default panel
        _cardTable.put(EMPTYPANEL, jPanelEmpty);
        _cardPanel.add(EMPTYPANEL, jPanelEmpty);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Insets are reset to zero so the bordered card stack fills its cell flush; the split pane
        // below inherits these zero insets.
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        jPanelCards.add(_cardPanel, gridBagConstraints);

        // Add split pane to this panel
        _jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        _jSplitPane.setLeftComponent(jscrollPaneTree);
        _jSplitPane.setRightComponent(jPanelCards);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        add(_jSplitPane, gridBagConstraints);

        // The listener is attached only after every component it touches exists.
        _tree.addTreeSelectionListener(this);
        jPanelEmpty.setParent(_parent);   //no controls needed here!
        _controlsCreated = true;
	}

    /**
     * Creates controls lazily on first show and resets the divider to 200 pixels on every show.
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            if (!areControlsCreated()) createControls();
            _jSplitPane.setDividerLocation(200);
        }
    }

    /**
     * Only stores references; unlike fillPanel it neither builds controls nor rebuilds the tree.
     */
    @Deprecated
    public void setData(RssSystem system, ReservoirElement resElem, Dam dam, 
                        Storage storage)
    {
        _system = system;
        _resElem = resElem;
        _dam = dam;
        _storage = storage;
	}
	
    /**
     * The fields are assigned before the null check, so a failed call still replaces the stored
     * system and element. The listener is removed while the new model is installed so that
     * rebuilding does not run valueChanged mid-change. It is re-added before row 0 is selected, so
     * that selection does fire valueChanged and loads the first card.
     */
    public void fillPanel(RssSystem system, ReservoirElement resElem) 
    {
        _system = system;
        _resElem = resElem;
        
        if (!_controlsCreated) createControls();

        if (system == null || _resElem == null)
        {
            RMAIO.postError(this, "Data Error!  NULL Dam or Storage or System object");
            return;
        }
		
        _tree.removeTreeSelectionListener(this);
		_treeModel = new ResPhysicalTreeModel();
		_treeModel.setElement(resElem);

        /* Call the following to construct the tree */
        _tree.setResPhysicalModel(_treeModel);

        _tree.addTreeSelectionListener(this);
        if (_tree.getRowCount() > 0)
            _tree.setSelectionPath(_tree.getPathForRow(0));
        _tree.expandAllTreeNodes();
    }

    /** This function saves card panel data to whatever element is set for _currentCardPanel */
    @Override
    public boolean savePanel()
	{
        // No card has been shown yet, or the selection was cleared; there is nothing to save.
        if (_currentCardPanel == null) return false;

        // first see if card panel is ok with values
        if (!_currentCardPanel.savePanel())
            return false;
		 
        //description for card doesn't have its own panel so have to do this here
        saveCardPanelDescription();

		return true;
    }

    /** Determine what Element is associated with the last SelectedItem
     * and build a popup menu list
     */
    void updateDialogMenu()
    {
        // Rebuilds the menu from the tree's current selection; with nothing selected the menu is
        // left as it is.
        TreePath path = _tree.getSelectionPath();
        if (path == null)
            return;
        RSimTreeNode node = (RSimTreeNode) path.getLastPathComponent();
        updateDialogMenu(node);
    }

    void updateDialogMenu(RSimTreeNode node)
    {
        // Assure that menu reflects the current item
        Vector menuVector = _tree.getMenusFor( node );
        String key = node.getDetail();

        // A menu is installed only when both a menu list and a detail key exist; otherwise the
        // parent gets an empty key and a null list.
        if(menuVector != null  && key != null)
           _parent.setPhysicalMenu(key, menuVector);
        else
           _parent.setPhysicalMenu("", null);
    }

    /**
     * This function saves existing card panel to reservoir object
     * passes reservoir object to new card panel
     */
    @Override
    public void valueChanged(TreeSelectionEvent event)
    {
        // Fires with a null new path when the selection is cleared; there is no card to load then.
        if (event.getNewLeadSelectionPath() == null)
            return;	//no selection

        // Get node object and test type
        TreePath path = event.getNewLeadSelectionPath();
        RSimTreeNode node = (RSimTreeNode)path.getLastPathComponent();
        if(node == null) return;
        
        updateDialogMenu(node);

        // Update card title and get panel
        String title = _tree.getFullNameForPath(path);
        _cardPanelLabel.setText(title);
        
        //now update panel
        String panelName = node.getLabel();
        // The card is chosen by the node's label, not its type, so two nodes with label "DamPanel"
        // share one card that is refilled on each selection.
        PhysicalTreeCardPanel pnl = (PhysicalTreeCardPanel) _cardTable.get(panelName);
        if (pnl == null)   //panel isn't in cardTable
            pnl = createCardPanel(panelName);

        //save existing panel out if modified - need to do this BEFORE assigning a new _currentCardPanel
        // and before card panel description data is loaded
        if (_currentCardPanel != null &&
            _currentCardPanel instanceof PhysicalTreeCardPanel)
        {
            // Only a modified card is saved; an unmodified card still has its description saved
            // below.
            if (_currentCardPanel.isModified())
            {
                PhysicalTreeCardPanel tcp = _currentCardPanel;
                if (!tcp.savePanel())
                {
                    // card rejected its values; keep it and put the selection back on its node
                    TreePath oldPath = event.getOldLeadSelectionPath();
                    _tree.removeTreeSelectionListener(this);
                    _tree.setSelectionPath(oldPath);
                    _tree.addTreeSelectionListener(this);
                    if (oldPath != null)
                    {
                        _cardPanelLabel.setText(_tree.getFullNameForPath(oldPath));
                        updateDialogMenu();
                    }
                    // The routing card's own menus replace the ones updateDialogMenu installed for
                    // the rejected node.
                    if (_currentCardPanel instanceof JRoutingCardPanel)
                        _parent.setPhysicalMenu("Routing", ((JRoutingCardPanel)_currentCardPanel).getPanelMenus());
                    return;
                }
            }

            // Must come before the field is overwritten at the next step: the field still holds
            // the outgoing node's text, and the card still points at the outgoing node.
            saveCardPanelDescription();
        }

        //fill description fld from tree description
		String description = _tree.getDescriptionForPath(path);
        _cardPanelDescFld.setText(description);

        isModified();

        //now load up specific data from selected node
        _currentCardPanel = pnl;
        if (_currentCardPanel != null)
        {
            if(_currentCardPanel instanceof JRoutingCardPanel)
            {
                // Then get the menu vector
                Vector vtr = ((JRoutingCardPanel)_currentCardPanel).getPanelMenus();
                _parent.setPhysicalMenu("Routing", vtr);
            }
            // Modified events are ignored during filling so that loading values does not mark the
            // card as edited.
            _currentCardPanel.setIgnoreModifiedEvents(true);
			_currentCardPanel.fillPanel(_resElem, node);
            _currentCardPanel.setIgnoreModifiedEvents(false);
            
            Window window=SwingUtilities.windowForComponent(this);
            // Dialog hosts update units through the shared units service; any other host window is
            // cast to RmaJFrame.
            if(window instanceof RmaJDialog)
            {
               UnitsDisplayService udb=ServiceLookup.getUnitsDisplayService();
               udb.updateUnitSystem(_currentCardPanel);
            }
            else
            {
               ((RmaJFrame)window).updateUnitSystem(_currentCardPanel);
            }
        }

        // CardLayout brings the card registered under panelName to the front; for a name that was
        // never registered, show does nothing.
        CardLayout cl = (CardLayout) _cardPanel.getLayout();
        cl.show(_cardPanel, panelName);
        // Clears the modified flag when isModified reports false.
        if (!isModified())
            setModified(false);
        
    }
    
    /** used privately to save description associated with card panel */
    private void saveCardPanelDescription()
    {
        RSimTreeNode node = _currentCardPanel.getCurrentNode();
        if (node == null) return;

        Element element = node.getElement();
        if (element == null) return;
        
	    element.setDescription( _cardPanelDescFld.getText() );
    }

    /**
     * Builds, registers and returns the card for a key, or returns null for an unknown key without
     * registering anything. Each branch adds the card to both _cardTable and _cardPanel under the
     * same key, so later selections reuse it. The wait cursor is restored in finally even if a
     * card constructor throws.
     */
    PhysicalTreeCardPanel createCardPanel(String panelName)
    {
        Cursor oldCursor = this.getCursor();
        try
        {
            this.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
            PhysicalTreeCardPanel newPanel = null;
            if (STORAGEPANEL.equals(panelName))
            {
                jPanelStorage = new JStorageCardPanel();
                // Of all the branches, only the storage and dam cards have createControls called
                // here.
                jPanelStorage.createControls();
                _cardTable.put(STORAGEPANEL, jPanelStorage);
                _cardPanel.add(STORAGEPANEL, jPanelStorage);
                jPanelStorage.setParent(_parent);
                newPanel = jPanelStorage;
            }
            else if (DAMPANEL.equals(panelName))
            {
                jPanelDam = new JDamCardPanel();
                jPanelDam.createControls();
                _cardTable.put(DAMPANEL, jPanelDam);
                _cardPanel.add(DAMPANEL, jPanelDam);
                jPanelDam.setParent(_parent);
                newPanel = jPanelDam;
            }
            else if (OUTLETPANEL.equals(panelName))
            {
                jPanelCntrlOutlets = new JControllerCardPanel();
                _cardTable.put(OUTLETPANEL, jPanelCntrlOutlets);
                _cardPanel.add(OUTLETPANEL, jPanelCntrlOutlets);
                jPanelCntrlOutlets.setParent(_parent);
                newPanel = jPanelCntrlOutlets;
            }
            else if (SPILLPANEL.equals(panelName))
            {
                jPanelUnCntrlOutlets = new JSpillwayCardPanel();
                _cardTable.put(SPILLPANEL, jPanelUnCntrlOutlets);
                _cardPanel.add(SPILLPANEL, jPanelUnCntrlOutlets);
                jPanelUnCntrlOutlets.setParent(_parent);
                newPanel = jPanelUnCntrlOutlets;
            }
            else if (EVAPPANEL.equals(panelName))
            {
                jPanelEvap = new JEvaporationCardPanel();
                _cardTable.put(EVAPPANEL, jPanelEvap);
                _cardPanel.add(EVAPPANEL, jPanelEvap);
                jPanelEvap.setParent(_parent);
                newPanel = jPanelEvap;
            }
            else if (SEEPPANEL.equals(panelName))
            {
                jPanelSeep = new JSeepageCardPanel();
                _cardTable.put(SEEPPANEL, jPanelSeep);
                _cardPanel.add(SEEPPANEL, jPanelSeep);
                jPanelSeep.setParent(_parent);
                newPanel = jPanelSeep;
            }        
            else if (LEAKPANEL.equals(panelName))
            {
                jPanelLeak = new JLeakageCardPanel();
                _cardTable.put(LEAKPANEL, jPanelLeak);
                _cardPanel.add(LEAKPANEL, jPanelLeak);
                jPanelLeak.setParent(_parent);
                newPanel = jPanelLeak;
            }        
            else if (POWERPANEL.equals(panelName))
            {
                jPanelPower = new JPowerPlantCardPanel();
                _cardTable.put(POWERPANEL, jPanelPower);
                _cardPanel.add(POWERPANEL, jPanelPower);
                jPanelPower.setParent(_parent);
                newPanel = jPanelPower;
            }        
            else if (TAILELEVPANEL.equals(panelName)) 
            {
                jPanelTailElev = new JTailElevCardPanel();
                _cardTable.put(TAILELEVPANEL, jPanelTailElev);
                _cardPanel.add(TAILELEVPANEL, jPanelTailElev);
                jPanelTailElev.setParent(_parent);
                newPanel = jPanelTailElev;
            }
            else if (FOREBAYHLPANEL.equals(panelName)) 
            {
                jPanelForebayHL = new JForebayHLCardPanel();
                _cardTable.put(FOREBAYHLPANEL, jPanelForebayHL);
                _cardPanel.add(FOREBAYHLPANEL, jPanelForebayHL);
                jPanelForebayHL.setParent(_parent);
                newPanel = jPanelForebayHL;
            }
            else if (WATERCONTROLDEVICEPANEL.equals(panelName)) 
            {
                jPanelWaterControlDevice = new WaterControlDevicePanelContainer();
                _cardTable.put(WATERCONTROLDEVICEPANEL, jPanelWaterControlDevice);
                _cardPanel.add(WATERCONTROLDEVICEPANEL, jPanelWaterControlDevice);
                jPanelWaterControlDevice.setParent(_parent);
                newPanel = jPanelWaterControlDevice;
            }
            else if (RESERVOIRPANEL.equals(panelName)) 
            {
                jPanelReservoir = new JReservoirCardPanel();
                _cardTable.put(RESERVOIRPANEL, jPanelReservoir);
                _cardPanel.add(RESERVOIRPANEL, jPanelReservoir);
                jPanelReservoir.setParent(_parent);
                newPanel = jPanelReservoir;
            }
            else if (OUTLETGROUPPANEL.equals(panelName)) 
            {
                jPanelOutletGroup = new JOutletGroupCardPanel();
                _cardTable.put(OUTLETGROUPPANEL, jPanelOutletGroup);
                _cardPanel.add(OUTLETGROUPPANEL, jPanelOutletGroup);
                jPanelOutletGroup.setParent(_parent);
                newPanel = jPanelOutletGroup;
            }
            else if (ROUTINGPANEL.equals(panelName)) 
            {
                jPanelRouting = new JRoutingCardPanel();
                // The routing card gets the alternative before registration, since setAlternative
                // only reaches it once jPanelRouting is set.
                jPanelRouting.setAlternative(_alternative);
                _cardTable.put(ROUTINGPANEL, jPanelRouting);
                _cardPanel.add(ROUTINGPANEL, jPanelRouting);
                jPanelRouting.setParent(_parent);
                newPanel = jPanelRouting;
            }
            else if (PUMPPANEL.equals(panelName)) 
            {
                jPanelPump = new JPumpCardPanel();
                _cardTable.put(PUMPPANEL, jPanelPump);
                _cardPanel.add(PUMPPANEL, jPanelPump);
                jPanelPump.setParent(_parent);
                newPanel = jPanelPump;
            }
            else if (REVERSIBLE_PUMP.equals(panelName)) 
            {
                jPanelRevPump = new JReversiblePlantCardPanel();
                _cardTable.put(REVERSIBLE_PUMP, jPanelRevPump);
                _cardPanel.add(REVERSIBLE_PUMP, jPanelRevPump);
                jPanelRevPump.setParent(_parent);
                newPanel = jPanelRevPump;
            }
            return newPanel;
        }
        finally
        {
            this.setCursor( oldCursor );
        }
    }
    /**
     * Clears the currently selected card panel
     */
    public void clearSelectedPanel()
    {
        // The next selection change then skips saving the previous card, and savePanel returns
        // false until a new node is selected.
        _currentCardPanel = null;
    }

    public void setAlternative(RssAlt alternative)
    {
        _alternative = alternative;
        // If the routing card is not built yet, the value is only stored and createCardPanel
        // applies it later.
        if (jPanelRouting != null)
            jPanelRouting.setAlternative(_alternative);
    }
}
