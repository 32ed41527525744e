/*
 * Shows one outer tab per stored map scale, each a TabPanel, with scale 0 titled "Default" and
 * placed first. The Scale menu adds a scale seeded from the selected tab, deletes the selected
 * scale or resets it to defaults. Apply saves every tab, gathers the stored properties into
 * HecRssDrawProperties, saves them, repaints the map, and rebuilds the tabs if a scale was
 * renamed. While visible the dialog observes the map panel and keeps the "Current Scale" text in
 * step with zooming. OK marks acceptance, hides the dialog and then applies.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.HecClientFrame;
import hec.gui.NameDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTabbedPane;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.swing.text.IntegerDocument;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * This dialog sets properties for how we want to draw reservoirs, reaches and junctions at each
 * map scale
 * 
 */
public class RssSystemDrawPropDlg extends RmaJDialog implements Observer, ChangeListener
{
    /**
     * Set true only by OK; reset each time the dialog is shown, and read when hiding to decide
     * whether to repaint the map.
     */
    boolean _isOK = false;
    /**
     * Found lazily on the first show, by the search in setVisible.
     */
    RssGlyph _glyph = null;
    private RmaJTextField _currentScaleTxt;
    RmaJTabbedPane _scaleTabbedPanel;
    private JMenuItem _deleteMenuItem;
    private ButtonCmdPanel _buttonPanel;
    private ReflectMultiListener _listener;
    /**
     * Cleared at the start of Apply and set by a tab's updateScaleName when its scale number
     * changes.
     */
    boolean _needToRebuildPanels=false;

    public RssSystemDrawPropDlg(Frame owner, String title, boolean modal)
    {
        this(owner, modal);
        setTitle(title);
    }

    public RssSystemDrawPropDlg(Frame owner, boolean modal)
    {
        super(owner, modal);

        setTitle("PriroVan System Draw Properties");

        buildControls();
    }

    protected void buildControls()
    {
        // Overall layout is one panel with a GridBagLayout.
        getContentPane().setLayout(new GridBagLayout());
        setSize(430, 400);

        // A read-only, borderless text field used as a label whose text updateCurrentScale
        // rewrites.
        _currentScaleTxt=new RmaJTextField("Current Scale 1:");
        _currentScaleTxt.setEditable(false);
        _currentScaleTxt.setBorder(null);
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_currentScaleTxt, con);

        _scaleTabbedPanel=new RmaJTabbedPane();
        con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 1;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.BOTH;
        con.weightx = 1;
        con.weighty = 1;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_scaleTabbedPanel, con);

        // build the button panel (OK, Apply and Cancel)
        _buttonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
        _buttonPanel.setApplyAlwaysOn(true);

        con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 2;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 1;
        con.weighty = 0;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_buttonPanel, con);

        // Menus must exist before any tab change event reaches stateChanged, which enables or
        // disables _deleteMenuItem.
        buildMenus();
        
        // listeners
        RssSystemDrawPropDlg$SymWindow aSymWindow = new RssSystemDrawPropDlg$SymWindow(this);
        this.addWindowListener(aSymWindow);
        registerEnterKey(true);
        registerEscapeKey(true);

        _scaleTabbedPanel.addChangeListener(this);

        // The button panel reports which button fired through the event id, matched here against
        // its button constants.
        _buttonPanel.addCmdPanelListener(new ButtonCmdPanelListener()
        {
            public void buttonCmdActionPerformed(ActionEvent e)
            {
                int id = e.getID();
                if (id == ButtonCmdPanel.OK_BUTTON)
                {
                    okButtonAction(e);
                }
                else if (id == ButtonCmdPanel.APPLY_BUTTON)
                {
                    applyButtonAction(e);
                }
                else if (id == ButtonCmdPanel.CANCEL_BUTTON)
                {
                    cancelButtonAction(e);
                }
            }
        });
        updateCurrentScale();
        // Runs after the change listener is registered, so the events fired by removeAll and
        // addTab already update the Delete item.
        buildPanels();
        pack();

    }
    protected void buildMenus()
    {
       
        // Each item is wired by giving the name of a public method of this dialog, so these
        // strings must stay in step with the method names below.
        _listener=new ReflectMultiListener();
        
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Scale");
        menu.setMnemonic('S');
        menuBar.add(menu);
        
        JMenuItem item = new JMenuItem("New",KeyEvent.VK_N);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        item.addActionListener(_listener.add(this,item,"addTabAction"));
        menu.add(item);

        _deleteMenuItem = new JMenuItem("Delete",KeyEvent.VK_D);
        // Starts disabled because the first selected tab is the Default one at index 0.
        _deleteMenuItem.setEnabled(false);
        _deleteMenuItem.addActionListener(_listener.add(this,_deleteMenuItem,"deleteTabAction"));
        menu.add(_deleteMenuItem);

        menu.addSeparator();
        item = new JMenuItem("Set to Defaults",KeyEvent.VK_S);
        item.addActionListener(_listener.add(this,item,"setToDefaultsAction"));        
        menu.add(item);

        setJMenuBar(menuBar);

    }


    /**
     * Rebuilds every tab from the stored scales: 0 is inserted at index 0 as "Default", and others
     * are appended in the order getScales returns, e.g. {5000, 0, 1000} gives Default, 5000, 1000.
     */
    protected void buildPanels()
    {
        int[] scales=RssSystemDPReservoirData.getScales();
        _scaleTabbedPanel.removeAll();
        for(int i=0;i<scales.length;i++){
            int scale=scales[i];
            if(scale==0){
                _scaleTabbedPanel.insertTab("Default", null, new RssSystemDrawPropDlg$TabPanel(this, scale), null, 0);
            }else{
                String scaleName=String.valueOf(scale);
                RssSystemDrawPropDlg$TabPanel tabPanel=new RssSystemDrawPropDlg$TabPanel(this, scale);
                _scaleTabbedPanel.addTab(scaleName,tabPanel);
            }
        }
    }

    public void setToDefaultsAction(){
        RssSystemDrawPropDlg$TabPanel currentPanel=(RssSystemDrawPropDlg$TabPanel)_scaleTabbedPanel.getSelectedComponent();
        currentPanel.setToDefaults();
    }

    /**
     * The integer document's minimum of 1 keeps users from entering 0, which is reserved for the
     * default tab; createScales stores data for the new scale before the new TabPanel looks it up
     * in fillForm.
     */
    public void addTabAction(){
        NameDialog dlg=new NameDialog(this,"Create new Scale",true);
        dlg.setNameLabel("Scale:");
        IntegerDocument iDoc=new IntegerDocument();
        iDoc.setMin(1);
        dlg.setNameFieldDocument(iDoc);
        dlg.setDescriptionVisible(false);
        dlg.setVisible(true);
        if(dlg.isCanceled()){
            return;
        }
        String scaleStr=dlg.getName();
        int scale=RMAIO.parseInt(scaleStr);
        if(RMAConst.isUndefinedValue(scale)){
            return;
        }
        RssSystemDPData.createScales(scale);
        RssSystemDrawPropDlg$TabPanel currentPanel=(RssSystemDrawPropDlg$TabPanel)_scaleTabbedPanel.getSelectedComponent();
        RssSystemDrawPropDlg$TabPanel newTab=new RssSystemDrawPropDlg$TabPanel(this, scale);
        newTab.fillFormFrom(currentPanel);    

        scaleStr=String.valueOf(scale);
        int count=_scaleTabbedPanel.getTabCount();
        // Starts at 1 to skip the Default tab and inserts before the first smaller scale, keeping
        // descending order, e.g. with Default, 50000, 10000, a new 20000 goes at index 2; if none
        // is smaller it is appended.
        for(int i=1;i<count;i++){
            RssSystemDrawPropDlg$TabPanel panel=(RssSystemDrawPropDlg$TabPanel)_scaleTabbedPanel.getComponentAt(i);
            int otherScale=panel.getMapScale();
            if(scale>otherScale){
                _scaleTabbedPanel.insertTab(scaleStr, null, newTab, null, i);                            
                return;
            }
        }
        _scaleTabbedPanel.addTab(scaleStr, newTab);        
    }

    public void deleteTabAction(){
        RssSystemDrawPropDlg$TabPanel currentPanel=(RssSystemDrawPropDlg$TabPanel)_scaleTabbedPanel.getSelectedComponent();
        int scale=currentPanel.getMapScale();
        String message="OK to delete PriroVan Properties for scale <b>1:"+scale+"</b>";
        message="<html>"+message+"</html>";
        int response = JOptionPane.showConfirmDialog(this,message,
                "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        // JOptionPane's OK_OPTION equals YES_OPTION, so this is true exactly when Yes was chosen.
        boolean doDelete=(response==JOptionPane.OK_OPTION);
        if(!doDelete){
            return;
        }
        // Removes the scale from the store, repaints the map without it, then rebuilds the tabs
        // from the remaining scales.
        RssSystemDPData.removeScale(scale);
        ClientApp.frame().getMapPanel().paintMap();
        buildPanels();
    }
    public void setVisible(boolean visible)
    {
        HecClientFrame hecFrame = ClientApp.frame();
        // The search order for the glyph is the system glyph on the map, then a class named by
        // string, then a system glyph inside a simulation run glyph.
        if (visible && _glyph == null)
        {
            _glyph = (RssGlyph) hecFrame.getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());
            // look for the alternative also
            if (_glyph == null)
            {
                _glyph = (RssGlyph) hecFrame.getMapPanel().findGlyphOfClass("wcds.cavi.client.ForecastAltGlyph");
            }
            
            if (_glyph == null)
            {
                //look inside SimulationRunGlyph, if present
                SimulationRunGlyph simRunGlyph = (SimulationRunGlyph) hecFrame.getMapPanel()
                    .findGlyphOfClass(SimulationRunGlyph.class.getName());  
                if (simRunGlyph != null)
                {
                    _glyph = (RssGlyph) simRunGlyph.findGlyphOfClass(RssSystemGlyph.class.getName());  
                }
            }
            setGlyph(_glyph);
        }
        if (visible)
        {
            setLocation();
            _isOK = false;
            // The dialog observes the map panel only while visible; hiding removes it again.
            ClientApp.frame().getMapPanel().addObserver(this);
        }
        else
        {
            if (_isOK)
            {
                hecFrame.getMapPanel().paintMap();
            }
            ClientApp.frame().getMapPanel().deleteObserver(this);
        }
        super.setVisible(visible);
    }

    void Dialog1_WindowClosing(WindowEvent e)
    {
        // Closing the window goes through setVisible(false), so the observer is removed and the
        // map is repainted if OK was hit.
        setVisible(false); // hide the Dialog
    }

    void okButtonAction(ActionEvent e)
    {
        // Set before hiding so setVisible(false) repaints the map; applyButtonAction then saves
        // and repaints once more.
        _isOK = true;
        setVisible(false); // hide the dialog
        applyButtonAction(e);
    }


    void applyButtonAction(ActionEvent e)
    {
        
        int count=_scaleTabbedPanel.getTabCount();
        // Cleared before the saves because each tab's saveForm may set it again.
        _needToRebuildPanels=false;
        for(int i=0;i<count;i++){
            RssSystemDrawPropDlg$TabPanel tpanel=(RssSystemDrawPropDlg$TabPanel)_scaleTabbedPanel.getComponentAt(i);
            tpanel.saveForm();
        }
        
        // Reservoir and diversion properties come from the default data and reach and junction
        // properties from the latest data, and they are saved together as one property set.
        HecRssDrawProperties dProps=new HecRssDrawProperties();
        dProps.clearProperties();
        dProps.addProperties(RssSystemDPReservoirData.getDefaultData().getProperties());
        dProps.addProperties(RssSystemDPDiversionData.getDefaultData().getProperties());
        dProps.addProperties(RssSystemDPReachData.getLatest().getProperties());
        dProps.addProperties(RssSystemDPJunctionData.getLatest().getProperties());
        dProps.saveProperties(0);

        ClientApp.frame().getMapPanel().paintMap();
        // Rebuilding regenerates the tab list from the stored scales so renamed tabs get fresh
        // titles and a fresh order.
        if(_needToRebuildPanels){
            buildPanels();            
        }
    }

    /**
     * Hide the dialog without accepting the changes
     * 
     * @param e
     */
    void cancelButtonAction(ActionEvent e)
    {
        setVisible(false);
        _isOK = false;
    }

    /**
     * See if OK was hit
     * 
     * @return True if OK was hit, false otherwise
     */
    public boolean isOK()
    {
        return _isOK;
    }

    /**
     * @param glyph
     */
    public void setGlyph(RssGlyph glyph)
    {
        _glyph = glyph;
    }
    /**
     * update any scale changes
     * from either zoom or scale
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable o, Object arg)
    {
        // Only these three map notifications refresh the scale text; all other arguments are
        // ignored.
        if("zoomIn".equals(arg)||
           "zoomByFactor".equals(arg)||
           "showAll".equals(arg)
           ){
            updateCurrentScale();
        }        
    }
    private void updateCurrentScale()
    {
        double scale=ClientApp.frame().getMapPanel().viewport().computeMapScale();
        // The fractional scale is truncated for display, e.g. 24999.7 shows as "Current Scale
        // 1:24999".
        _currentScaleTxt.setText("Current Scale 1:"+(int)scale);
    }

    /**
     * The default tab can't be deleted
     */
    public void stateChanged(ChangeEvent e)
    {
        int selectedIndex=_scaleTabbedPanel.getSelectedIndex();
        // Index 0 is the Default tab once buildPanels has run; while no tab is selected the index
        // is -1, which leaves Delete enabled.
        _deleteMenuItem.setEnabled(selectedIndex!=0);
    }
}
