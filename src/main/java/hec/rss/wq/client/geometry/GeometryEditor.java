/*
 * Edits water-quality geometries in a dialog. A selector lists the workspace's geometry proxies,
 * and picking one loads its geometry in fillForm. That fills the network and cross-section fields,
 * the steady-flow path and five tab panels. fillForm(ManagerProxyListContainer) must run first,
 * since it sets the workspace that most lookups and saves dereference without a null check. Saving
 * writes the steady-flow path, recomputes boundaries and junctions, rebuilds xRAS from the
 * cross-section shape map, then recomputes each reach's cell faces from the geometry's cell-length
 * definition. Save As backs the geometry up to a temporary file and restores it afterwards unless
 * the user chose to keep the edits.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.map.aishape.AiShapeMap;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.ConnectionMap;
import hec.rss.plugins.waterquality.model.ReachCellLengthDefinition;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.geometry.actions.DeleteGeoAction;
import hec.rss.wq.client.geometry.actions.NewGeoAction;
import hec.rss.wq.client.geometry.actions.RenameGeoAction;
import hec.rss.wq.client.geometry.actions.SaveGeoAsAction;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.ui.FileChooserField;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;
import rma.util.RMAFilenameFilter;

/**
 * The superclass supplies the selector, tabbed pane and fill/save cycle; this class keeps the
 * loaded geometry in _selectedGeo and fills its own fields around those inherited parts.
 */
public class GeometryEditor extends SelectorPanelEditor {
   public static final Logger logger = Logger.getLogger(GeometryEditor.class.getName());
   
   protected boolean _canceled;

   private ExtentsPanel _extentsPanel;
   private ConnectionsPanel _connectionsPanel;
   private CellsPanel _cellsPanel;
   private RegionsPanel _regionsPanel;
   private MetStationsPanel _metStationsPanel;
   
   private NewGeoAction _newAction;
   private RenameGeoAction _renameAction;
   private DeleteGeoAction _deleteAction;

   // Network row
   private RmaJTextField _networkFld;

   // Cross Section row
   private RmaJTextField _rasGeoFld;

   private FileChooserField _rasSteadyFlowFld;
   
   private String _title;

   /**
    * Geometry loaded from the selected proxy by fillForm. It is null when nothing loadable is
    * selected or after the selected geometry is deleted. Save, update and shape-map lookups all
    * read it.
    */
   private WqGeometry _selectedGeo;

   private JMenu _wqMenu;

   /**
    * Set only by fillForm(ManagerProxyListContainer). Proxy lookups and saveManager calls use it
    * unguarded, so that call must precede any selection being filled.
    */
   private ManagerProxyListContainer _wksp;
   
   /**
    * The tab showing before the current one; tabChanged notifies it when the user leaves it.
    */
   private GeometryEditorTab _selectedTab;
   
   private JButton _updateButton;
   
   /**
    * Becomes true once the selection list has been filled; setSelectedGeometry refreshes the form
    * only after that.
    */
   private boolean _initialized = false;

   private JPanel _msgPanel;

   private RmaJTextField _msgText;
   
   /**
    * createControls must run before addListeners, which attaches to the update button built there.
    * The packed size becomes the minimum size, so the dialog cannot shrink below its initial
    * layout.
    */
   public GeometryEditor(Frame parent)
   {
      super(parent, false);
      
      createControls();
      createMenus();
      addListeners();
      pack();
      setMinimumSize(getSize());
      setLocationRelativeTo(parent);
   }
   
   private void createControls()
   {
      // Kept in a field because setModified rebuilds the title from it, adding or dropping the
      // trailing asterisk.
      _title = WqI18n.create("Geo.Editor.Title").getText();
      setTitle(_title);
      
      GridBagConstraints gbc;
      
      // The top panel sits at row 1 of the content pane; the message panel is placed at row 7
      // below the tabs.
      JPanel topPanel = new JPanel(new GridBagLayout());
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      getContentPane().add(topPanel, gbc);

      //  Network panel
      JPanel netPanel = new JPanel(new GridBagLayout());
      // The same constraints object is reused for every add, so each field is reset each time to
      // stop settings leaking from the previous component.
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS0000;
      topPanel.add(netPanel, gbc);

      //  NETWORK row:  Label, Text, Update Button
      JLabel netLbl = WqI18n.create("Geo.Editor.Label.Network").createJLabel();

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      netPanel.add(netLbl, gbc);

      // read-only field
      _networkFld = new RmaJTextField();
      // Read-only because fillForm derives its text from the geometry's network id.
      _networkFld.setEditable(false);

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      netPanel.add(_networkFld, gbc);

      // Wired in addListeners to updateGeometryFromNetwork.
      _updateButton = WqI18n.create("Geo.Editor.Button.UpdateGeometry").createJButton();

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5555;
      netPanel.add(_updateButton, gbc);

      // REF GEOMETRY SUBHEADER panel includes: RAS GEOMETRY FILE
      JPanel rasPanel = new JPanel(new GridBagLayout());
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS0000;
      topPanel.add(rasPanel, gbc);

      // RAS GEOMETRY FILE row:  Label, Text
      JLabel rasFileLbl = WqI18n.create("Geo.Editor.Label.RasGeometry").createJLabel();
      
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      rasPanel.add(rasFileLbl, gbc);
      
      // read-only field
      _rasGeoFld = new RmaJTextField();
      _rasGeoFld.setEditable(false);

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      rasPanel.add(_rasGeoFld, gbc);

      // RAS STEADY FLOW FILE row:  Label, file chooser field
      JLabel rasSteadyFlowLbl = WqI18n.create("Geo.Editor.Label.RasSteadyFlow").createJLabel();
      
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      // This label and the chooser after it are added to the top panel directly, not to the RAS
      // panel, so they form their own row beneath it.
      topPanel.add(rasSteadyFlowLbl, gbc);
      _rasSteadyFlowFld = new FileChooserField();
      // With the accept-all filter turned off, the chooser offers only the filters passed to
      // setFilters below.
      _rasSteadyFlowFld.setHasAcceptAllFilter(false);
      List filters = new ArrayList<>();
      ArrayList<String> patterns = new ArrayList<>();
      patterns.add(".*.u[0-9][0-9]");
      String rasFilter = WqI18n.create("Geo.Editor.Filter.RasProfile").getText();
      RMAFilenameFilter rasProfileFilter = new RMAFilenameFilter("txt", rasFilter);
      // Directories are accepted alongside matching files so folders still appear in the chooser.
      rasProfileFilter.setAcceptDirectories(true);
      filters.add(rasProfileFilter);
      _rasSteadyFlowFld.setFilters(filters);

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      topPanel.add(_rasSteadyFlowFld, gbc);
      
      //  the tabs
      _extentsPanel = new ExtentsPanel(this);
      addPanel(_extentsPanel);

      _connectionsPanel = new ConnectionsPanel(this);
      addPanel(_connectionsPanel);
      getTabbedPane().setMnemonicAt(0, _extentsPanel.getTabMnemonic());
      getTabbedPane().setMnemonicAt(1, _connectionsPanel.getTabMnemonic());

      _cellsPanel = new CellsPanel(this);
      addPanel(_cellsPanel);
      getTabbedPane().setMnemonicAt(2, _cellsPanel.getTabMnemonic());

      _regionsPanel = new RegionsPanel(this);
      addPanel(_regionsPanel);
      getTabbedPane().setMnemonicAt(3, _regionsPanel.getTabMnemonic());
      
      _metStationsPanel = new MetStationsPanel(this);
      addPanel(_metStationsPanel);
      getTabbedPane().setMnemonicAt(4, _metStationsPanel.getTabMnemonic());
      

      // Hidden or shown by setErrorMessage and setMessage depending on whether a message is given.
      _msgPanel = new JPanel(new GridBagLayout());
      gbc.gridx = 0;
      gbc.gridy = 7;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.insets(5, 5, 0, 5);
      gbc.weightx = 1;
      gbc.weighty = 0;
      getContentPane().add(_msgPanel, gbc);

      _msgText = new RmaJTextField();
      _msgText.setEditable(false);
      // Non-editable and borderless so the message reads as a status line rather than an input.
      _msgText.setBorder(null);

      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS0000;
      _msgPanel.add(_msgText, gbc);
         
      // Tabs start disabled; fillForm enables them only once a geometry has loaded.
      setPanelsEnabled(false);
   }

   /**
    * Builds the Geometry menu. fillForm(ManagerProxyListContainer) later hides the whole menu when
    * the workspace is not a client workspace.
    */
   private void createMenus()
   {
	  JMenuBar menubar = new JMenuBar();
      _wqMenu = WqI18n.create("Geo.Editor.Menu.Geometry").createMenu();
      menubar.add(_wqMenu);
      
      _newAction = new NewGeoAction(this);
      _wqMenu.add(new JMenuItem(_newAction));

      JMenuItem saveAsItem = WqI18n.create("Geo.Editor.MenuItem.SaveAs").createMenuItem();
      saveAsItem.addActionListener(e -> saveGeometryAsAction());

      _wqMenu.add(saveAsItem);
      
      _renameAction = new RenameGeoAction(this);
      // Boolean.getBoolean reads a JVM system property, so rename appears only when
      // WqEditors.HasRename is set to true; if it is absent, the action is built but never added.
      boolean hasRename = Boolean.getBoolean("WqEditors.HasRename");
      if(hasRename)
         _wqMenu.add(new JMenuItem(_renameAction));
      _deleteAction = new DeleteGeoAction(this);
      _wqMenu.add(new JMenuItem(_deleteAction));

      setJMenuBar(menubar);
   }

   /**
    * Copies the selected geometry into a new one. The current geometry is backed up to a temp file
    * first; if the user did not answer Yes to saving, the finally block reads that backup back in,
    * so edits land only in the copy. A return before the try block skips the finally block.
    */
   private void saveGeometryAsAction()
   {
      ManagerProxyWrapper proxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
      if(proxyWrapper == null)
         return;
      ManagerProxy proxy = proxyWrapper.getManagerProxy();
      
      // Loaded only to decide whether to ask about saving and to name it in that prompt.
      WqGeometry managedGeometry = (WqGeometry) proxy.loadManager(null, null);
      
      //create a temp file
      Identifier fullIdentifer = _selectedGeo.getIdentifier();
      String fileLoc = fullIdentifer.getPath();
      String temfileName = fileLoc.concat(".temp");
      RmiFileManager fileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
      Identifier newFileId = new Identifier(temfileName);
      Identifier destination = null;
      try
      {
         // A null from newFile falls back to openFile on the same identifier. A remote failure
         // leaves destination null, which skips the backup step below.
         destination = fileManager.newFile(UserId.getUserId(),newFileId);
         if(destination == null)
            destination = fileManager.openFile(UserId.getUserId(),newFileId);
      }
      catch(RemoteException e)
      {
         e.printStackTrace();
      }
      
      // Captured before anything is saved, because super.saveForm and setModified below change the
      // flag; later branches need the state as the user left it.
      boolean isModified = isModified();
      // Refers to the same object as _selectedGeo; the finally block reloads this object from the
      // backup.
      JsonManager originalGeometry = _selectedGeo;
      if(destination != null)
      {
         // back up the current geometry into the temp file
         ((JsonManager)_selectedGeo).writeFile(destination);
         if(isModified())
         {
            if(!super.saveForm())
               return;
            else
               _selectedGeo.setModified(true);
         }
      }
      boolean saved = false;
      try
      {
         if(isModified)
         {
            if(managedGeometry != null)
            {
               String message = WqI18n.create("Geo.Editor.Msg.SaveMgr").format(managedGeometry);
               String title = WqI18n.create("Geo.Editor.Msg.SaveMgr.Title").getText();
               // Option 0 is YES_OPTION. Yes sets saved, so the edits are kept in both geometries.
               // No leaves saved false, so the copy gets the edits and the original is reverted
               // from the backup. Cancel returns, but the finally block still reverts and deletes
               // the temp file.
               int option = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
               if(option == 0)
                  saved = true;
               else if(JOptionPane.CANCEL_OPTION == option)
                  return;
            }
         }
         
         SaveGeoAsAction saveAsAction = new SaveGeoAsAction(this);
         WqGeometry output = saveAsAction.saveGeometryAs(_selectedGeo, getSelectorPanel().getDescription());
         if(output != null)
         {
            // The wait cursor is reset in the finally block.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(isModified)
               _wksp.saveManager("rss", _selectedGeo);
            
            // readFile replaces output's contents with the source geometry's file, so the copy's
            // own name, description and index are kept aside and put back afterwards.
            String temName = ((JsonManager)output).getName();
            String discription = ((JsonManager)output).getDescription();
            int index = ((JsonManager)output).getIndex();
            ((JsonManager)output).readFile(_selectedGeo.getIdentifier());
            output.setName(temName);
            output.setDescription(discription);
            output.setIndex(index);
            _wksp.saveManager("rss", output);
            // The copy has just been saved, so the editor no longer counts as modified; this also
            // drops the asterisk from the title.
            this.setModified(false);
            
            // The new geometry's proxy is fetched from the workspace and added to the selector, so
            // the copy appears in the list.
            ManagerProxy outputProxy = ClientApp.Workspace().getManagerProxy("rss", output.getIdentifier());
            ManagerProxyWrapper wrapper = new ManagerProxyWrapper(outputProxy);
            getSelectorPanel().addSelectionItem(wrapper, true);
            NewGeoAction.showGeometryInModule(output);
         }
      }
      finally
      {
         // When the copy was declined or the geometry was unmodified, the original is reloaded
         // from the backup and saved. In the unmodified case this rewrites the same content.
         if(!saved)
         {
            // restore the original geometry from the temp file
            originalGeometry.readFile(destination);
            _wksp.saveManager("rss", originalGeometry);
         }
         // The temp file is removed on every path that reaches finally; a remote failure is only
         // logged.
         try
         {
            fileManager.deleteFile(destination.getPath());
         }
         catch(RemoteException e)
         {
            logger.log(Level.WARNING, "saveGeometryAsAction: exception deleting file " + destination.getPath() + " error:" + e);
         }
         // Queued on the event thread so the cursor resets after events already pending from this
         // action.
         EventQueue.invokeLater(() -> setCursor(Cursor.getDefaultCursor()));
      }
   }

   
   private void addListeners()
   {
      getTabbedPane().addChangeListener(e -> tabChanged());
      _updateButton.addActionListener(e -> updateGeometryFromNetwork());

   }

   private void updateGeometryFromNetwork()
   {
      // Checks _selectedGeo first because getSystem dereferences it; a missing network is already
      // logged by getSystem, so the update returns silently.
      RssSystem network = _selectedGeo == null ? null : getSystem();
      if (_selectedGeo == null || network == null)
      {
         return;
      }
      
      int ans = JOptionPane.showConfirmDialog(this,
         "<html>Confirm updating Geometry <b>" + ((JsonManager)_selectedGeo).getName() +
         "</b> from the Network <b>" + network.getName() + "</b>?</html>",
         "Confirm Update", JOptionPane.YES_NO_OPTION);

      if (ans != JOptionPane.YES_OPTION)
      {
         return;
      }
      
      GeometryUpdater updater = new GeometryUpdater(_selectedGeo, network, this);
      // The actual rebuild is delegated to GeometryUpdater, which gets the workspace so it can
      // save through it.
      updater.update(_wksp);
   }
   

   
   /**
    * Notifies the tab being left before recording the new one; on the first change there is no
    * previous tab. The cast requires every tab component to be a GeometryEditorTab.
    */
   private void tabChanged()
   {
      if (_selectedTab != null)
         _selectedTab.tabChanged();
      
      _selectedTab = (GeometryEditorTab) getTabbedPane().getSelectedComponent();
      
   }
   
   /**
    * Enables or disables every tab component; the constructor passes false, and fillForm passes
    * whether a geometry loaded.
    */
   private void setPanelsEnabled(boolean bOn)
   {
      // enable / disable all the tabs
      int tabCount = getTabbedPane().getTabCount();
      for (int i = 0; i < tabCount; i++)
         getTabbedPane().getComponentAt(i).setEnabled(bOn);
   }
   
   /***
    * sets the selected Geometry into the selector panel.
    * 
    * @param geometry
    */
   public void setSelectedGeometry(WqGeometry geometry)
   {
      // A fresh wrapper is built around the geometry's own proxy and handed to the selector.
      ManagerProxy managerProxy = geometry.getProxyList().getManagerProxy(geometry.getIdentifier());
      ManagerProxyWrapper wrapper = new ManagerProxyWrapper(managerProxy);
      selectorPanel.setSelectedItem(wrapper);
      
      // Before initialization the selection list and workspace are not set, so refreshing would
      // fail.
      if(_initialized)
         refresh();
   }

   @Override
   public void fillForm(NamedType entity)
   {
      WqGeometry geometry = null;
      boolean bEnable = false;
      if (entity instanceof ManagerProxyWrapper)
      {
         ManagerProxy proxy = ((ManagerProxyWrapper)entity).getManagerProxy();
         geometry = (WqGeometry)proxy.loadManager(null, null);
         if (geometry != null)
            bEnable = true;
      }
      
      // Set before super.fillForm so anything it reaches through getSelectedGeometry sees the new
      // geometry.
      _selectedGeo = geometry;
      super.fillForm(entity);
      setPanelsEnabled(bEnable);
      
      if (geometry != null)
      {
         // Network row
         int id = geometry.getNetworkId();
         // The network proxy is found by id. If it is not found, the field is blanked and a red
         // error naming the geometry is shown.
         ManagerProxy proxy = _wksp.getManagerProxy("rss", RssSystem.class.getName(), id);
         if (proxy != null)
         {
            _networkFld.setText(proxy.getName());
            _networkFld.setToolTipText(proxy.getDescription());
            setErrorMessage(null);
         }
         else
         {
            _networkFld.setText("");
            _networkFld.setToolTipText(null);
            String errorMsg = WqI18n.create("Geo.Editor.Msg.FailedToFindNetwork").format(((JsonManager)geometry).getName());
            setErrorMessage(errorMsg);
         }
         
         // Cleared first so a geometry with no cross section (id -1) or a missing cross-section
         // proxy shows an empty field.
         _rasGeoFld.setText("");
         _rasGeoFld.setToolTipText(null);
         int crossSectionId = geometry.getCrossSectionManagerId();
         if (crossSectionId != -1)
         {
            proxy = _wksp.getManagerProxy("rss", CrossSectionManager.class.getName(), crossSectionId);
            if (proxy != null)
            {
               _rasGeoFld.setText(proxy.getName());
               _rasGeoFld.setToolTipText(proxy.getDescription());
               // Copied to an effectively final local so the lambda can capture it.
               ManagerProxy finalProxy = proxy;
               // Deferred with invokeLater so the check, which may open a dialog, runs after this
               // fill finishes.
               EventQueue.invokeLater(() -> checkForMissingCrossSectionFile(finalProxy));
            }
         }
         // The connections tab is enabled only when a shape map is available; the deferred file
         // check may change this again.
         _connectionsPanel.setEnabled(hasAiShapeMap());
         
         Path steadyFlowPath = geometry.getSteadyFlowPath();
         // If the geometry has no steady-flow path, the chooser is reset instead of keeping the
         // previous geometry's path.
         if(steadyFlowPath != null)
            _rasSteadyFlowFld.setText(steadyFlowPath.toString());
         else
            _rasSteadyFlowFld.clearPerformed();
         
         ClientMode mode = ClientApp.frame().getCurrentMode();
         // The map is updated only while the editor is visible in water-quality mode; setVisible
         // syncs it through checkGeometryInMapWindow when the dialog is shown later.
         if(this.isVisible() && mode instanceof WaterQualityMode)
         {
            WaterQualityMode wqMode = (WaterQualityMode)mode;
            wqMode.setGeometry(geometry);
         }
      }
   }
   
   /**
    * Loads the cross-section manager through getAiShapeMap on each call, so the result tracks the
    * current geometry.
    */
   public boolean hasAiShapeMap()
   {

      AiShapeMap map = getAiShapeMap();
      if(map != null)
         return true;
      else
         return false;
   }
   /**
    * Returns null when no geometry is selected, the cross-section id is -1, no proxy exists, or
    * the loaded manager is not a CrossSectionManager.
    */
   public AiShapeMap getAiShapeMap()
   {
      AiShapeMap shapeMap = null;
      ManagerProxy proxy = null;
      
      // get the manager from the manager proxy where its stored
      if (_selectedGeo != null)
      {
         int id = _selectedGeo.getCrossSectionManagerId();
         if (id != -1)
         {
            proxy = _wksp.getManagerProxy(
                  "rss", CrossSectionManager.class.getName(), id);
            if (proxy != null)
            {
               Manager man = proxy.loadManager(null, null);
               if (man instanceof CrossSectionManager)
               {
                  CrossSectionManager crossSectionMan = (CrossSectionManager)man;
                  shapeMap = crossSectionMan.getShapeMap();
               }
            }
         }
      }
      return shapeMap;
   }
   
   /***
    * Checks whether the cross section shape file of the given manager proxy
    * exists. If it is missing the user is asked for a replacement; when none
    * is chosen the tabs are disabled and the field is flagged in error.
    * 
    * @param proxy
    */
   private void checkForMissingCrossSectionFile(ManagerProxy proxy)
   {
      Color color = null;
      if (proxy == null)
      {
         _connectionsPanel.setEnabled(false);
         _cellsPanel.setEnabled(false);
         color = Color.RED;
         _rasGeoFld.setForeground(color);
         return;
      }
      
      // The cast requires the proxy to load a CrossSectionManager.
      CrossSectionManager manager = (CrossSectionManager)proxy.loadManager(null, null);
      String rasFile = manager.getRasFile();

      RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();

      // If the remote existence check throws, the exception is swallowed and the code falls
      // through to the found-file branch, enabling the tabs.
      try
      {
         if (fm.fileExists(rasFile) == false)
         {
            // file not there, prompt user
            if (selectMissingCrossSectionFile(manager, rasFile))
            {
               // file selected, refresh the connections table
               _connectionsPanel.fillPanel((NamedType)selectorPanel.getSelectedItem());
            }
            else
            {
               // no file selected, disable tabs and flag the field
               _connectionsPanel.setEnabled(false);
               _cellsPanel.setEnabled(false);
               color = Color.RED;

               _rasGeoFld.setForeground(color);
               String tip = "<html>Missing Cross Section Shape File:<br>" + rasFile;
               _rasGeoFld.setToolTipText(tip);
               return;
            }
         }
      }
      catch(RemoteException ex)
      {
         // ignore
      }
      
      // file fine, enable tabs              
      _connectionsPanel.setEnabled(true);
      _cellsPanel.setEnabled(true);
      String tip = "<html>Using Cross Section Shape File:<br>" + rasFile;
      _rasGeoFld.setToolTipText(tip);
      color = UIManager.getColor("TextField.foreground");
      _rasGeoFld.setForeground(color);
   }

   
   /**
    * Returns false if the dialog is canceled. Otherwise it stores the chosen file's absolute path
    * and the three column names on the manager, marks it modified and saves it, so the choice
    * persists.
    */
   private boolean selectMissingCrossSectionFile(CrossSectionManager manager, String rasFile)
   {
      MissingCrossSectionFileDialog dlg = new MissingCrossSectionFileDialog(this, rasFile,
         manager.getRiverColumn(), manager.getReachColumn(), manager.getStationColumn());
      dlg.setWorkspace(_wksp);
      dlg.setVisible(true);
      
      if (dlg.isCanceled())
         return false;
      
      File file = dlg.getShapeFilePath();
      manager.setRasFile(file.getAbsolutePath());
      manager.setRiverColumn(dlg.getRiverColumnName());
      manager.setReachColumn(dlg.getReachColumnName());
      manager.setStationColumn(dlg.getStreamStationColumnName());
      manager.setModified(true);
      _wksp.saveManager("rss", manager);
      return true;
   }

   @Override
   public boolean saveForm(NamedType entity)
   {
      WqGeometry geometry = _selectedGeo;
      if (entity instanceof ManagerProxyWrapper)
      {
         ManagerProxyWrapper proxyWrapper = (ManagerProxyWrapper)entity;
         ManagerProxy proxy = proxyWrapper.getManagerProxy();
         geometry = (WqGeometry)proxy.loadManager(null, null);
      }

      if(geometry == null)
      {
         return true;
      }
      RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
      try
      {
         geometry.updateSteadyFlowPath(new File(_rasSteadyFlowFld.getPath()).toPath(),
            ClientApp.Workspace().getUnitSystem());
      }
      catch(WQException e)
      {
         logger.log(Level.WARNING, "Exception updating RAS steady flow file " + e.getMessage());
         JOptionPane.showMessageDialog(this, "Exception updating RAS steady flow file " + e.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
         return false;
      }
      geometry.setModified(true);
      // Boundaries and junctions are brought in line with the geometry's extent before the cell
      // rebuild.
      rssWqGeometry.updateBoundariesForExtent();
      rssWqGeometry.updateWQJunctionsForExtent();
      
      CrossSectionManager crossSectionManager = geometry.getCrossSectionManager();
      if(crossSectionManager != null)
      {
         AiShapeMap shapeMap = crossSectionManager.getShapeMap();
         // xRAS is rebuilt before updateCells so reaches using the RAS cell-length type compute
         // faces from current cross sections; updateXRAS writes into _selectedGeo.
         updateXRAS(crossSectionManager, shapeMap);
         
         try
         {
            updateCells(rssWqGeometry);
         }
         catch(WQException e)
         {
            String message = WqI18n.create("Geo.Editor.Msg.WQ.UpdateCellsError").getText();
            String title = WqI18n.create("Geo.Editor.Title.WQ.UpdateCellsError").getText();
            logger.log(Level.WARNING, () -> message + " " + e.getMessage());
            JOptionPane.showMessageDialog(this, message + " " + e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }
      
      // The superclass save runs last, after the derived data has been recomputed.
      return super.saveForm(entity);
   }
   @Override
   public boolean saveForm()
   {
      boolean bSaved = super.saveForm();
      if (_selectedGeo != null)
      {
         RssWQGeometry rssWqGeometry = _selectedGeo.getRssWqGeometry();
         _selectedGeo.setSteadyFlowPath(new File(_rasSteadyFlowFld.getPath()).toPath());
         _selectedGeo.setModified(true);
         rssWqGeometry.updateBoundariesForExtent();
         rssWqGeometry.updateWQJunctionsForExtent();
         
         CrossSectionManager crossSectionManager = _selectedGeo.getCrossSectionManager();
         if(crossSectionManager != null)
         {
            AiShapeMap shapeMap = crossSectionManager.getShapeMap();
            updateXRAS(crossSectionManager, shapeMap);
            
            try
            {
               updateCells(rssWqGeometry);
            }
            catch(WQException e)
            {
               String message = WqI18n.create("Geo.Editor.Msg.WQ.UpdateCellsError").getText();
               String title = WqI18n.create("Geo.Editor.Title.WQ.UpdateCellsError").getText();
               logger.log(Level.WARNING, () -> message + " " + e.getMessage());
               JOptionPane.showMessageDialog(this, message + " " + e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
      }
      return bSaved;
   }
   
   /**
    * Only reaches that are WQGeoSubDomain are rebuilt. If the network is missing, getReachElement
    * returns null for every reach, so none change.
    */
   public void updateCells(RssWQGeometry rssWqGeometry) throws WQException
   {
      RssSystem network = getSystem();
      ReachCellLengthDefinition cellDefinition = rssWqGeometry.getReachLengthDefinition();
      for(SubDomain sub : rssWqGeometry.getReaches())
      {
         if(sub instanceof WQGeoSubDomain)
         {
            updateCellsForReach(network, cellDefinition, (WQGeoSubDomain)sub);
         }
      }
   }

   /**
    * Computes cell-face positions for one reach by the definition's type. Global adjusts the
    * reach's current cell lengths against global min and max. SubDomain does the same with the min
    * and max for this reach's ref. RAS derives faces from the reach's xRAS. Any other type only
    * logs.
    */
   public void updateCellsForReach(RssSystem network, ReachCellLengthDefinition cellDefinition, WQGeoSubDomain reach)
      throws WQException
   {
      ReachElement reachElement = getReachElement(network, reach);
      if (reachElement == null)
      {
         return;
      }
      // Computed before the switch and used only when a usable face array results.
      double reachElemLength = ConnectionMap.getReachElemLength(reachElement, network);
      double[] xFaces = null;
      switch(cellDefinition.getType())
      {
         case Global:
            Double globalMax = cellDefinition.getGlobalMaximum();
            Double globalMin = cellDefinition.getGlobalMinimum();
            ArrayList<Double> lengths = DoubleStream.of(reach.getCellLength())
                                                    .boxed()
                                                    .collect(Collectors.toCollection(ArrayList::new));
            List<Double> modifiedLengths = ConnectionMap.adjustLengths(lengths, globalMin, globalMax);
            List<Double> xFacesLst = ConnectionMap.lengthsToBoundaryRatios(modifiedLengths);
            xFaces = xFacesLst.stream().mapToDouble(Double::doubleValue).toArray();
         break;
         case RAS:
            xFaces = ConnectionMap.findXFace(reach.getXRAS());
         break;
         case SubDomain:
            Double localMax = cellDefinition.getMaximum(reach.getRef());
            Double localMin = cellDefinition.getMinimum(reach.getRef());
            ArrayList<Double> lengthsSubdomain = DoubleStream.of(reach.getCellLength())
                                    .boxed()
                                    .collect(Collectors.toCollection(ArrayList::new));
         List<Double> modifiedLengthsSubdomain = ConnectionMap.adjustLengths(lengthsSubdomain, localMin, localMax);
         List<Double> xFacesLstSubdomain = ConnectionMap.lengthsToBoundaryRatios(modifiedLengthsSubdomain);
            xFaces = xFacesLstSubdomain.stream().mapToDouble(Double::doubleValue).toArray();
         break;
         default:
            logger.warning("Unrecognized reach type:" + cellDefinition.getType());
      }

      // The face array is applied only if it has more than two entries; a null array, or one with
      // two or fewer, is logged and the reach is left unchanged.
      if(xFaces != null && xFaces.length > 2)
      {
         ConnectionMap.updateCellDetails(reach, reachElemLength, ConnectionMap.getWorldLine(reachElement), xFaces);
      }
      else if(xFaces == null)
      {
         logger.warning("null xFace array was generated for reach:" + reach.getName());
      }
      else if(xFaces.length <= 2)
      {
         logger.warning("Invalid xFace array with length <= 2 :" + Arrays.toString(xFaces) + " was generated for reach:"
            + reach.getName());
      }
   }

   /**
    * Builds a ConnectionMap from the manager's river, reach and station column names, initializes
    * it from the shape map and writes xRAS into _selectedGeo; a null map only logs.
    */
   public void updateXRAS(CrossSectionManager crossSectionManager, AiShapeMap shapeMap)
   {
      if(shapeMap != null)
      {
         ConnectionMap cMap = new ConnectionMap(crossSectionManager.getRiverColumn(),
            crossSectionManager.getReachColumn(), crossSectionManager.getStationColumn());
         cMap.initialize(shapeMap);
         
         cMap.updateXRAS(_selectedGeo);
      }
      else
      {
         logger.warning("Supplied a null AiShapeMap, xRAS unchanged");
      }
   }

   /**
    * Returns null if the network is null or the reach's element id does not resolve to a
    * ReachElement.
    */
   public ReachElement getReachElement(RssSystem network, WQGeoSubDomain reach)
   {
      int reachElement = reach.getElementId();
      ReachElement element = null;
      if(network != null)
      {
         Element elem = network.getElement(reachElement);
         if(elem instanceof ReachElement)
         {
            element = (ReachElement)elem;
         }
      }
      
      return element;
   }
   
   /**
    * Requires _selectedGeo to be non-null. A missing network is logged with its id and returned as
    * null for callers to handle.
    */
   private RssSystem getSystem()
   {
      RssSystem network = _selectedGeo.getNetwork();
      if(network == null)
      {
         logger.log(Level.WARNING, "Failed to find Reservoir Network for ID " + _selectedGeo.getNetworkId());
      }
      return network;
   }

   /**
    * Mirrors the modified flag in the title: a title T becomes T* while modified and returns to T
    * when cleared.
    */
   @Override
   public void setModified(boolean bOn)
   {
      super.setModified(bOn);
      if (bOn)
         setTitle(_title.concat("*"));
      else
         setTitle(_title);
   }   

   public WqGeometry getSelectedGeometry()
   {
   	return _selectedGeo;
   }

   /**
    * Stores the workspace, shows the Geometry menu only for a client workspace and wraps each
    * geometry proxy under "rss" for the selector. It marks the editor initialized so
    * setSelectedGeometry starts refreshing.
    */
   public void fillForm(ManagerProxyListContainer wksp)
   {
      _wksp = wksp;   	
      boolean bVisible = wksp instanceof ClientWorkspace;
      _wqMenu.setVisible(bVisible);
      
      List<ManagerProxy> list = wksp.getManagerProxyList("rss", WqGeometry.class.getName());
      List<ManagerProxyWrapper> wrapperList = list.stream()
                                          .map(proxy -> new ManagerProxyWrapper(proxy))
                                          .collect(Collectors.toList());
      getSelectorPanel().setSelectionList(wrapperList);
      
      _initialized = true;
   }
    
   public ManagerProxyListContainer getWorkSpace()
   {
      return _wksp;
   }

   /**
    * Compares by identity with the loaded manager. If the deleted geometry is the one shown, the
    * selection is cleared and the form emptied before the item leaves the selector.
    */
   public void geometryDeleted(ManagerProxyWrapper proxyWrapper)
   {
      // first check selected
      Manager man = proxyWrapper.getManagerProxy().loadManager(null, null);
      if (man == _selectedGeo)
      {
         _selectedGeo = null;
         clearForm();
      }
      
      getSelectorPanel().removeSelectionItem(proxyWrapper);
   }
   
   @Override
   public void setVisible(boolean bOn)
   {
      if (bOn)
      {
         Object selectedItem = getSelectorPanel().getSelectedItem();
         if (selectedItem == null && getSelectorPanel().getSelectorItems().size() > 0)
         {
            getSelectorPanel().setSelectedIndex(0);
         }
         
         // check that our geometry and the Map are the same
         checkGeometryInMapWindow();
      }
      
      // call the super
      super.setVisible(bOn);
   }

   /**
    * If the map has no geometry glyph, mapGeo stays null and differs from _selectedGeo, so
    * water-quality mode is given the selected geometry.
    */
   private void checkGeometryInMapWindow()
   {
      if (_selectedGeo == null)
         return;
      
      ClientMode mode = ClientApp.frame().getCurrentMode();
      if (mode instanceof WaterQualityMode)
      {
         WaterQualityMode wqMode = (WaterQualityMode)mode;
         GeometryMapGlyph glyph = (GeometryMapGlyph)
               ClientApp.frame().getMapPanel().findGlyphOfClass(GeometryMapGlyph.class.getName());
         WqGeometry mapGeo = null;
         if (glyph != null)
            mapGeo = (WqGeometry)glyph.getMap();
         if (mapGeo != _selectedGeo)
            wqMode.setGeometry(_selectedGeo);
      }
   }
   
   
   public void showRegionPanel()
   {
      getTabbedPane().setSelectedComponent(_regionsPanel);
   }

   public void selectDefaultCrossSections()
   {
      _connectionsPanel.selectDefaultCrossSections();
   }
   
   public void selectMetDataSet(ManagerProxy metProxy)
   {
	  _metStationsPanel.selectMetStationSet(metProxy);  	
   }
   /**
    * Only a NamedType selection is refilled; anything else is ignored.
    */
   private void refresh()
   {
      // refill the form from the item currently selected in the selector
      Object selected = getSelectorPanel().getSelectedItem();
      if(!(selected instanceof NamedType))
         return;
      
      NamedType type = (NamedType)selected;
   
      this.fillForm(type);
   }
   
   /**
    * Null hides the message panel and clears the text; any other message is shown in red and
    * logged as a warning. It shares one field with setMessage, so the latest call replaces the
    * previous message.
    */
   public void setErrorMessage(String msg)
   {
      _msgPanel.setVisible(msg != null);
      if(msg != null)
      {
         _msgText.setText(msg);
         logger.warning(msg);
         _msgText.setForeground(Color.RED);
      }
      else
      {
         _msgText.setText("");
      }
   }
   
   /**
    * Like setErrorMessage, but logs at info level and uses the normal text colour.
    */
   public void setMessage(String msg)
   {
      _msgPanel.setVisible(msg != null);
      if(msg != null)
      {
         _msgText.setText(msg);
         logger.info(msg);
         _msgText.setForeground(UIManager.getColor("TextField.foreground"));
      }
      else
      {
         _msgText.setText("");
      }
   }
   
}
