/*
 * Edits one reservoir's run overrides through tabs for elevation target, release, capacity and
 * storage, plus a gate overrides panel that is loaded and saved with the others. initPanel must
 * run first: it stores the run, hands each panel the run's override sets and refills the name
 * combo with the system's reservoir names. fillForm then points every panel at the reservoir found
 * by name, and savePanel asks each panel to save. getSelectedOverridesPanel and getReleasePanel
 * expose the current tab and the release panel.
 */
package hec.rss.client;

import hec.rss.model.ReservoirElement;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTabbedPane;

import rma.swing.RmaInsets;

public class ReservoirOverridesPanel extends AbstractElementOverridesPanel
{
  private RssSpecifyOverridesDialog _editor;
  private OverridesPanel _elevationPanel;
  private OverridesPanel _releasePanel;
  private OverridesPanel _gatesPanel;
  private OverridesPanel _capacityPanel;
  private StorElevOverridesPanel _storagePanel;
  private JTabbedPane _tabbedPane;
  private RssRun _rssRun; 

  
  public ReservoirOverridesPanel(RssSpecifyOverridesDialog editor)
  {
    // The base class receives the layout and the editor before buildControls adds to the panel.
    super(new GridBagLayout(), editor);
    this._editor = editor;
    buildControls();
  }
  
  private void buildControls()   
  {
    super.buildControls("Reservoir:", 'R');
 
    _elevationPanel = new OverridesPanel(this);
    _releasePanel = new OverridesPanel(this);
    // Only the release panel shows the alternative-results option; setUseAltResultsPanelVisible
    // changes it later.
    _releasePanel.setUseAltResultsPanelVisible(true);
    _gatesPanel = new OverridesPanel(this);
    _capacityPanel = new OverridesPanel(this);
    _storagePanel = new StorElevOverridesPanel(this);
    
    _tabbedPane = new JTabbedPane();
    
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = GridBagConstraints.RELATIVE ;
    gbc.gridy = GridBagConstraints.RELATIVE;
    // REMAINDER width, both weights at 1 and BOTH fill let the tabbed pane take the rest of its
    // row and grow with the panel.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets=RmaInsets.INSETS5505;
    add(_tabbedPane,gbc);
    
    _tabbedPane.add("Elevation Target", _elevationPanel);
    _tabbedPane.add("Release", _releasePanel);
    _tabbedPane.add("Capacity", _capacityPanel);
    _tabbedPane.add("Storage", _storagePanel);

    // Index 1 is the Release tab, given the order of the adds above.
    _tabbedPane.setSelectedIndex(1);
    
  }
  
  public void setUseAltResultsPanelVisible(boolean visible)
  {
      _releasePanel.setUseAltResultsPanelVisible(visible);
  }

  public void initPanel(RssRun run)
  {
      _rssRun = run;
      _releasePanel.setRun(_rssRun);
      _elevationPanel.setRun(_rssRun);
      _gatesPanel.setRun(_rssRun);
      _capacityPanel.setRun(_rssRun);
      ((OverridesPanel)_storagePanel).setRun(_rssRun);

      System.out.println("setting release Overrides");
      _releasePanel.setReleaseOverrides(_rssRun.getReleaseOverrides());
      
      System.out.println("setting elevation Overrides");
      _elevationPanel.setReleaseOverrides(_rssRun.getElevationOverrides()); 
      
      System.out.println("setting gate overrides");
      _gatesPanel.setReleaseOverrides(_rssRun.getGateOverrides());
      
      System.out.println("setting capacity overrides");
      _capacityPanel.setReleaseOverrides(_rssRun.getCapacityOverrides());
      
      // The storage panel takes two sets: storage overrides and elevation-storage overrides.
      _storagePanel.setReleaseOverrides(_rssRun.getStorageOverrides(), _rssRun.getElevationStorageOverrides());
     
      RssSystem system = _rssRun.getAlternative().getSystem(); 
      String[] names=system.getReservoirNames();
      if (names == null)
      {
          // With no reservoir names, the combo keeps its previous items and the modified flags are
          // left as they were.
          return;
      }
  
      // The item listener is detached while the combo is cleared, refilled and set to index 0, so
      // those changes do not notify this panel. It is reattached only when at least one name was
      // added.
      _elementCombo.removeItemListener( this );
      if ( _elementCombo.getItemCount() > 0 )
      {
          _elementCombo.removeAllItems();
      }
      
      for(int i=0;i<names.length;i++)
      {
          _elementCombo.addItem(names[i]);
      }
      if ( _elementCombo.getItemCount() <= 0 )
      {
          return;
      }
      _elementCombo.setSelectedIndex( 0 );
      _elementCombo.addItemListener( this );
      
      // After loading, every sub-panel and this panel are marked unmodified, so the fresh data
      // does not count as an edit.
      if (this._releasePanel != null)
      {
        this._releasePanel.setModified( false );
      }
      if (this._elevationPanel != null)
      {
        this._elevationPanel.setModified( false );
      }
      if (this._gatesPanel != null)
      {
        this._gatesPanel.setModified( false );
      }
      if (this._capacityPanel != null)
      {
        this._capacityPanel.setModified( false );
      }   
      if (this._storagePanel != null)
      {
        this._storagePanel.setModified( false );
      }                  
      this.setModified( false );
      
  }

  
  
  @Override
  public void fillForm(String name)
  {
      // Does nothing until initPanel has set the run, and does nothing for a null or empty name.
      if ( _rssRun == null )
      {
          return;
      }
      if (name == null || name.length() <= 0) 
      {
        return;
      }
          
      RssSystem system = _rssRun.getAlternative().getSystem();       
      ReservoirElement res=system.findReservoir( name );
      this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      // Modified-event forwarding is switched off while the panels load the reservoir and then
      // back on, and the flag is cleared afterwards, so loading alone does not leave the panel
      // modified.
      super.setFowardModifiedEvents( false );
      _releasePanel.setReservoir( res );
      _elevationPanel.setReservoir( res );    
      _gatesPanel.setReservoir( res );
      _capacityPanel.setReservoir( res );   
      ((OverridesPanel)_storagePanel).setReservoir( res );
      super.setFowardModifiedEvents( true );
      this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
      
      this.setModified( false );
   
  }
  
  @Override
  public void savePanel()
  {
      if (_releasePanel != null)
      {
          this._releasePanel.savePanel();         
      }
      if (_elevationPanel != null)
      {
          this._elevationPanel.savePanel();       
      }
      if (_gatesPanel != null)
      {
          this._gatesPanel.savePanel();       
      }
      if (_capacityPanel != null)
      {
          this._capacityPanel.savePanel();           
      }
      if(_storagePanel!=null)
      {
          _storagePanel.savePanel();
      }
      
  }

  @Override
  protected OverridesPanel getSelectedOverridesPanel()
  {
    // Returns null when there is no tabbed pane or the selected tab is not an OverridesPanel.
    if ( this._tabbedPane != null && this._tabbedPane.getSelectedComponent() instanceof OverridesPanel)
    {
      return (OverridesPanel)this._tabbedPane.getSelectedComponent();
    }
    return null;  
      
  }
  
  @Override
  protected OverridesPanel getReleasePanel()
  {
    return this._releasePanel;
  }
  
  /**
   * Passes the ensemble prefix on to each of the overrides panels.
   * 
   * @param ensemblePrefix the ensemble prefix
   */
  @Override
  public void setEnsemblePrefix(String ensemblePrefix)
  {
    // Every panel gets the same prefix, including the gates panel, which has no tab.
    this._elevationPanel.setEnsemblePrefix(ensemblePrefix);
    this._releasePanel.setEnsemblePrefix(ensemblePrefix);
    this._gatesPanel.setEnsemblePrefix(ensemblePrefix);
    this._capacityPanel.setEnsemblePrefix(ensemblePrefix);    
    ((OverridesPanel)this._storagePanel).setEnsemblePrefix(ensemblePrefix);
  }
  

}
