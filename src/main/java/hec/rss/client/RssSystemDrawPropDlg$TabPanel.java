/*
 * Edits the drawing settings for one map scale and hosts the outer dialog's tab for that scale.
 * The constructor builds a scale field and four inner tabs, for reservoir, junction, reach and
 * diversion, and then fillForm loads the four data objects for _mapScale into those sub-panels.
 * saveForm pulls the edits back and then lets updateScaleName apply a changed scale number to the
 * outer tab title, the four data objects and the dialog's rebuild flag. fillFormFrom and
 * setToDefaults overwrite the data objects and reload the sub-panels. A scale of 0 marks the
 * default tab, whose scale field is hidden.
 */
package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTabbedPane;
import rma.util.RMAConst;

class RssSystemDrawPropDlg$TabPanel extends JPanel implements ChangeListener
{
 /**
  * Scale denominator this tab edits; 0 means the default settings, and updateScaleName keeps it in
  * step with the four data objects.
  */
 private int _mapScale;

    private JLabel _useScalelabel;
    private RmaJIntegerField _mapScaleFld;

    
    private RmaJTabbedPane _tabbedPanel;
    private RssSystemDPReach _dpReachPanel=new RssSystemDPReach();
    private RssSystemDPJunction _dpJunctionPanel=new RssSystemDPJunction();
    private RssSystemDPDiversion _dpDiversionPanel=new RssSystemDPDiversion();
    private RssSystemDPReservoir _dpReservoirPanel=new RssSystemDPReservoir();

    private RssSystemDPReachData _reachData;
    private RssSystemDPJunctionData _junctionData;
    private RssSystemDPReservoirData _reservoirData;
    private RssSystemDPDiversionData _diversionData;
    final RssSystemDrawPropDlg dialog;

    /**
     * buildControls must run before the visibility check below because it creates the label and
     * field; it also calls fillForm, so _mapScale has to be assigned first.
     */
    RssSystemDrawPropDlg$TabPanel(RssSystemDrawPropDlg dialog,int mapScale)
    {
        super(new GridBagLayout());
        this.dialog=dialog;
        _mapScale=mapScale;
        buildControls();

        // Hiding the field on the default tab means its scale can't be renamed, so updateScaleName
        // always reads back 0 there and returns early.
        if(_mapScale==0){
            _useScalelabel.setVisible(false);
            _mapScaleFld.setVisible(false);
        }
    }

    /**
     * The sub-panel getters run before updateScaleName so edits land in the data objects before
     * any new scale is stamped on them; their return values are not used here.
     */
    public void saveForm()
    {
        _dpJunctionPanel.getJunctionData();
        _dpReachPanel.getReachData();
        _dpReservoirPanel.getReservoirData();
        _dpDiversionPanel.getDiversionData();
        updateScaleName();
    }
    protected void buildControls()
    {
     // Overall layout is one panel with a GridBagLayout.
        _useScalelabel=new JLabel("Use Below Scale 1:");
        _useScalelabel.setDisplayedMnemonic('U');
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.weightx=0;
        con.weighty=0;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        add(_useScalelabel, con);

        _mapScaleFld=new RmaJIntegerField(_mapScale,20);
        _useScalelabel.setLabelFor(_mapScaleFld);
        con = new GridBagConstraints();
        con.gridx = 1;
        con.gridy = 0;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.anchor=GridBagConstraints.NORTHWEST;
        con.fill=GridBagConstraints.HORIZONTAL;
        con.weightx=1;
        con.weighty=0;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        add(_mapScaleFld, con);
        
        _tabbedPanel=new RmaJTabbedPane();
        con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 1;
        con.gridheight = 1;
        con.gridwidth = 2;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.BOTH;
        con.weightx = 1;
        con.weighty = 1;
        con.insets=RmaInsets.insets(5, 5, 0, 5);
        add(_tabbedPanel, con);
        _tabbedPanel.addTab("Reservoir", null, _dpReservoirPanel);
        _tabbedPanel.addTab("Junction", null, _dpJunctionPanel);
        _tabbedPanel.addTab("Reach", null, _dpReachPanel);
        _tabbedPanel.addTab("Diversion", null, _dpDiversionPanel);
        _tabbedPanel.addChangeListener(this);
    // fillForm runs last so all four sub-panels exist before they receive data.
    fillForm();
    
}
void fillForm()
{
    // Each data kind is looked up through its own static method; only a null reach result is
    // reported, and the others go to their panels unchecked.
    _reachData=RssSystemDPReachData.getReachDataForScale(_mapScale);
    _junctionData=RssSystemDPJunctionData.getJunctionDataForScale(_mapScale);  
    _reservoirData=RssSystemDPReservoirData.getDataForScale(_mapScale);
    _diversionData=RssSystemDPDiversionData.findDataForExactScale(_mapScale);
    if(_reachData==null){
        System.out.println("fillForm:failed to find reach data for "+_mapScale);
    }
    _dpReachPanel.setReachData(_reachData);    
    _dpReservoirPanel.setReservoirData(_reservoirData);
    _dpJunctionPanel.setJunctionData(_junctionData);
    _dpDiversionPanel.setDiversionData(_diversionData);
}
/**
 * Copies every setting from another tab's data objects into this tab's, then reloads the
 * sub-panels; addTabAction uses it to seed a new scale from the selected tab, so fillForm must
 * already have set all four fields.
 */
void fillFormFrom(RssSystemDrawPropDlg$TabPanel fromPanel)
{
    _reachData.setDefaults(fromPanel._reachData);
    _junctionData.setDefaults(fromPanel._junctionData);
    _reservoirData.setDefaults(fromPanel._reservoirData);
    _diversionData.setDefaults(fromPanel._diversionData);
    
    _dpReachPanel.setReachData(_reachData);    
    _dpReservoirPanel.setReservoirData(_reservoirData);
    _dpJunctionPanel.setJunctionData(_junctionData);
    _dpDiversionPanel.setDiversionData(_diversionData);
}
/**
 * Resets all four data objects and reloads the panels so the display matches the reset values.
 */
public void setToDefaults()
{
    _reachData.setDefaults();
    _junctionData.setDefaults();
    _reservoirData.setDefaults();
    _diversionData.setDefaults();
          
    _dpReachPanel.setReachData(_reachData);    
    _dpReservoirPanel.setReservoirData(_reservoirData);
    _dpJunctionPanel.setJunctionData(_junctionData);
    _dpDiversionPanel.setDiversionData(_diversionData);        
}
/* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
public void stateChanged(ChangeEvent e) {
    // nothing to do when the inner tab changes
}
/**
 * An undefined entry restores the old scale and an unchanged one does nothing; otherwise, e.g. tab
 * "5000" edited to 10000, the tab title becomes "10000", all four data objects get scale 10000 and
 * the dialog is flagged so Apply rebuilds the tabs.
 */
void updateScaleName()
{
    int newScale=_mapScaleFld.getValueUndefined();
    if(RMAConst.isUndefinedValue(newScale)){
        _mapScaleFld.setValue(_mapScale);
        return;
    }
    if(newScale==_mapScale){
        return;
    }
    // Relies on this panel being a direct tab of the dialog's outer tabbed pane.
    int tabIdx=dialog._scaleTabbedPanel.indexOfComponent(this);
    dialog._scaleTabbedPanel.setTitleAt(tabIdx, String.valueOf(newScale));
    _mapScale=newScale;
    _reachData._mapScale=newScale;
    _reservoirData._mapScale=newScale;
    _diversionData._mapScale=newScale;
    _junctionData._mapScale=newScale;
    dialog._needToRebuildPanels=true;
}
public int getMapScale()
{
    return _mapScale;
}
}
