/*
 * Provides the dialog for creating, copying, deleting and editing mass injection sets, and shows
 * which geometry and constituent set the selected set uses. fillForm(ManagerProxyListContainer)
 * must be called first: it stores the workspace in _wksp, fills the selector with wrapped set
 * proxies and selects the first one. fillForm(NamedType) then loads that set into _miMgr and
 * reports any missing geometry, network or constituent set in the bottom message bar. The menu
 * actions hand their work to the action classes, then update the selector and pass any new set to
 * the current WaterQualityMode. The public site methods forward to the embedded
 * MassInjectionPanel.
 */
package hec.rss.wq.client.massinjection;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.massinjection.actions.DeleteMassInjectionSetAction;
import hec.rss.wq.client.massinjection.actions.NewMassInjectionSetAction;
import hec.rss.wq.client.massinjection.actions.RenameMassInjectionSetAction;
import hec.rss.wq.client.massinjection.actions.SaveMassInjectionSetAsAction;
import hec.rss.wq.client.massinjection.actions.SelectMassInjectionSitesAction;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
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

/**
 * Selector-based dialog whose menu actions and form state share _miMgr, the manager for the
 * current selection, and _wksp, the workspace given to fillForm(ManagerProxyListContainer).
 */
public class MassInjectionEditor extends SelectorPanelEditor
{
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    private String _title;
    private RmaJTextField _wqConstituentNameText, _geometryNameTxt;
    private JMenu _wqSetMenu;
    private JMenuItem _menuItemNew;
    private JMenuItem _menuItemSaveAs;
    private JMenuItem _menuItemDelete;
    /**
     * Workspace stored by fillForm(ManagerProxyListContainer); save-as writes managers through it,
     * so it stays null until that call.
     */
    private ManagerProxyListContainer _wksp;
    /**
     * Manager loaded from the selected proxy by fillForm(NamedType); it is null before the first
     * load or when loading fails.
     */
    private MassInjectionSetManager _miMgr;
    private MassInjectionPanel _massInjectionPanel;
    private JMenuItem _menuItemSetActiveSites;
    private JPanel _messagesPanel;
    private RmaJTextField _msgText;

    public MassInjectionEditor(JFrame parent)
    {
        super(parent, false);
        // Controls and menu items must exist before addListeners attaches handlers to them, or
        // that call would hit null menu items.
        createControls();
        addListeners();
        setSize(730, 530);
        setLocationRelativeTo(parent);
    }

    private void createControls()
    {
        _title = WqI18n.create("MI.MassInjectionEditor.Title").getText();
        setTitle(_title);
        buildMenubar();

        GridBagConstraints gbc;
        // The outer panel spans the selector panel's full width; the read-only detail fields below
        // are stacked inside it.
        JPanel topPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        getSelectorPanel().add(topPanel, gbc);

        JPanel detailPanel = new JPanel(new GridBagLayout());
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        topPanel.add(detailPanel, gbc);

        JLabel icLabel = WqI18n.create("IC.InitialConditionsEditor.Label.ConstituentSet").createJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        detailPanel.add(icLabel, gbc);

        // Read-only; only fillForm(NamedType) writes the constituent set name here.
        _wqConstituentNameText = new RmaJTextField();
        _wqConstituentNameText.setEditable(false);
        icLabel.setLabelFor(_wqConstituentNameText);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        detailPanel.add(_wqConstituentNameText, gbc);

        JLabel geoLabel = WqI18n.create("IC.InitialConditionsEditor.Label.Geometry").createJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        detailPanel.add(geoLabel, gbc);

        // REMAINDER ends the row, so the constituent label and field and the geometry label and
        // field share one line.
        _geometryNameTxt = new RmaJTextField();
        _geometryNameTxt.setEditable(false);
        geoLabel.setLabelFor(_geometryNameTxt);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        detailPanel.add(_geometryNameTxt, gbc);

        // Site display and editing live in this panel; setSelectedMassInjectionSite,
        // siteNodeChanged, removeMassInjectionSite, setSites and getSiteNodes all forward to it.
        _massInjectionPanel = new MassInjectionPanel();
        addPanel(_massInjectionPanel);

        // The message bar in the bottom panel stays hidden until setErrorMessage or setMessage
        // receives non-null text.
        _messagesPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcs = new GridBagConstraints();
        gbcs.gridx = 0;
        gbcs.gridy = 0;
        gbcs.anchor = GridBagConstraints.SOUTHWEST;
        gbcs.fill = GridBagConstraints.HORIZONTAL;
        gbcs.insets = RmaInsets.insets(5, 5, 5, 5);
        gbcs.weightx = 1.0;
        gbcs.weighty = 0.0;
        getBottomPanel().add(_messagesPanel, gbcs);
        _msgText = new RmaJTextField();
        _msgText.setEditable(false);
        // Without a border the read-only message field looks like a status label, not an input.
        _msgText.setBorder(null);
        gbcs.gridx = GridBagConstraints.RELATIVE;
        gbcs.gridy = GridBagConstraints.RELATIVE;
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.weightx = 1;
        gbcs.weighty = 0;
        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.fill = GridBagConstraints.HORIZONTAL;
        gbcs.insets = RmaInsets.INSETS0000;
        _messagesPanel.add(_msgText, gbcs);
        _messagesPanel.setVisible(false);
    }

    private void buildMenubar()
    {
        JMenuBar mb = new JMenuBar();
        // Menu order is New, separator, Set Active Sites, separator, Save As, Delete;
        // fillForm(ManagerProxyListContainer) hides every entry except Set Active Sites outside a
        // ClientWorkspace.
        _wqSetMenu = WqI18n.create("MI.MassInjectionEditor.Menu.MassInjection").createMenu();
        _menuItemNew = WqI18n.create("Dispersion.Editor.Menu.New").createMenuItem();
        _wqSetMenu.add(_menuItemNew);
        _wqSetMenu.addSeparator();
        _menuItemSetActiveSites = WqI18n.create("MI.MassInjectionEditor.Menu.SetActiveSites").createMenuItem();
        _wqSetMenu.add(_menuItemSetActiveSites);
        _wqSetMenu.addSeparator();
        _menuItemSaveAs = WqI18n.create("Dispersion.Editor.Menu.SaveAs").createMenuItem();
        _wqSetMenu.add(_menuItemSaveAs);
        _menuItemDelete = WqI18n.create("Dispersion.Editor.Menu.Delete").createMenuItem();
        _wqSetMenu.add(_menuItemDelete);
        mb.add(_wqSetMenu);
        setJMenuBar(mb);
    }

    private void addListeners()
    {
        _menuItemNew.addActionListener(event -> newMassInjectionSetAction());
        _menuItemSaveAs.addActionListener(event -> saveMassInjectionSetAsAction());
        _menuItemDelete.addActionListener(event -> deleteMassInjectionSetAction());
        _menuItemSetActiveSites.addActionListener(event -> setActiveMassInjectionSitesAction());
    }

    /**
     * Opens site selection for the currently loaded manager _miMgr, not a freshly loaded copy.
     */
    private void setActiveMassInjectionSitesAction()
    {
        SelectMassInjectionSitesAction action = new SelectMassInjectionSitesAction(this, _miMgr);
        action.selectSites();
    }

    private void deleteMassInjectionSetAction()
    {
        ManagerProxyWrapper wrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
        if (wrapper == null)
            return;
        ManagerProxy proxy = wrapper.getManagerProxy();
        Identifier miId = proxy.getId();
        DeleteMassInjectionSetAction dm = new DeleteMassInjectionSetAction(this);
        // A null result leaves the selector and form untouched; only a non-null identifier lets
        // the set be removed from the combo box.
        Identifier id = dm.delete(miId);
        if (id != null)
        {
            setModified(false);
            getSelectorPanel().getComboBox().removeItem(wrapper);

            // The first remaining set is picked only when nothing is selected after the removal.
            // When no set is selected or left, the form is cleared, the menu items are disabled
            // and the modified flag is dropped.
            if (getSelectorPanel().getSelectedItem() == null && getSelectorPanel().getSelectorItems().size() > 0)
                getSelectorPanel().setSelectedIndex(0);
            else if (getSelectorPanel().getSelectedItem() == null)
            {
                clearForm();
                setDialogEnabled(false);
                setModified(false);
            }
        }
    }

    @Override
    public void clearForm()
    {
        // Hands the dialog itself to the inherited clearForm(Component) overload, which clears its
        // fields.
        clearForm(this);
    }

    private void renameMassInjectionSetAction()
    {
        ManagerProxyWrapper wrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
        if (wrapper == null)
            return;
        ManagerProxy proxy = wrapper.getManagerProxy();
        // Loads the manager from the selected proxy rather than using _miMgr, and passes it with
        // the selector's current description to the rename action.
        MassInjectionSetManager miMgr = (MassInjectionSetManager) proxy.loadManager(null, null);

        RenameMassInjectionSetAction m = new RenameMassInjectionSetAction(this);
        JsonManager set = m.renameSet(miMgr, getSelectorPanel().getDescription());
        if (set != null)
        {
            // On success the combo box is repainted so it shows the new name, and the description
            // field is refilled from the renamed set.
            getSelectorPanel().getComboBox().repaint();
            getSelectorPanel().setDescription(set.getDescription());
        }
    }

    private void saveMassInjectionSetAsAction()
    {
        ManagerProxyWrapper wrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
        if (wrapper == null)
            return;
        ManagerProxy proxy = wrapper.getManagerProxy();
        MassInjectionSetManager sourceMgr = (MassInjectionSetManager) proxy.loadManager(null, null);
        Identifier oldIdent = _miMgr.getIdentifier();
        String path = oldIdent.getPath();
        // The backup path is the current set's path plus ".temp"; for example "sets/a.json"
        // becomes "sets/a.json.temp".
        String tempPath = path.concat(".temp");
        RmiFileManager fileMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
        Identifier tempFileId = new Identifier(tempPath);
        Identifier tmpFid = null;
        try
        {
            tmpFid = fileMgr.newFile(UserId.getUserId(), tempFileId);
            if (tmpFid == null)
            {
                // A null result from newFile falls back to opening the existing file; a
                // RemoteException from either call leaves tmpFid null, so no backup is taken and
                // no restore happens later.
                tmpFid = fileMgr.openFile(UserId.getUserId(), tempFileId);
            }
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
        // temporarily write the current _miMgr to a file so it can be restored afterwards
        boolean hasBeenModified = isModified();
        JsonManager origMassInjectionSet = _miMgr;
        if (tmpFid != null)
        {
            // The unedited set is written to the backup first, and only then are the form edits
            // applied to _miMgr, so the backup holds the state before editing.
            origMassInjectionSet.writeFile(tmpFid);
            if (isModified())
            {
                boolean ok = super.saveForm();
                if (!ok)
                {
                    return;
                }
                _miMgr.setModified(true);
            }
        }
        boolean keepChanges = false;
        try
        {
            // The prompt appears only when there were edits. Yes keeps them in the original set,
            // No lets the finally block restore the backup, and Cancel returns, but the finally
            // block still restores the backup and deletes it.
            if (hasBeenModified && sourceMgr != null)
            {
                // ask user if they want to save changes
                int result
                        = JOptionPane.showConfirmDialog(this, WqI18n.create("MI.MassInjectionEditor.Msg.SaveMgr").format(sourceMgr),
                        WqI18n.create("MI.MassInjectionEditor.Msg.SaveMgr.Title").getText(),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION)
                {
                    keepChanges = true;
                } else if (JOptionPane.CANCEL_OPTION == result)
                {
                    return;
                }
            }

            {
                SaveMassInjectionSetAsAction sm = new SaveMassInjectionSetAsAction(this);
                // Returns the new manager, or null when the copy is not made; in that case only
                // the cleanup in the finally block runs.
                MassInjectionSetManager newSet = sm.saveSetAs(sourceMgr, getSelectorPanel().getDescription());
                if (newSet != null)
                {
                    // set hourglass
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (hasBeenModified)
                    {
                        // With edits, the edited original is saved so the new set can read the
                        // current contents from its file.
                        _wksp.saveManager("rss", _miMgr);
                    }
                    // readFile below overwrites the whole set, so the new set's name, description
                    // and index are kept here and put back afterwards; the copy gets the
                    // original's contents under its own identity.
                    String name = ((JsonManager) newSet).getName();
                    String desc = ((JsonManager) newSet).getDescription();
                    int index = ((JsonManager) newSet).getIndex();

                    ((JsonManager) newSet).readFile(_miMgr.getIdentifier());
                    newSet.setName(name);
                    newSet.setDescription(desc);
                    newSet.setIndex(index);
                    _wksp.saveManager("rss", newSet);

                    setModified(false);
                    ManagerProxy newProxy = ClientApp.Workspace().
                            getManagerProxy("rss", newSet.getIdentifier());
                    // The new set is added to the selector and selected, then made the active set
                    // of the water quality mode.
                    getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(newProxy), true);

                    applyMassInjectionSet(newSet);
                }
            }
        } finally
        {
            // Unless the user chose Yes, the original is reloaded from the backup and saved again.
            // With no edits this rewrites the same contents it already had.
            if (!keepChanges && tmpFid != null)
            {
                origMassInjectionSet.readFile(tmpFid);
                _wksp.saveManager("rss", origMassInjectionSet);
            }
            if (tmpFid != null)
            try
            {
                fileMgr.deleteFile(tmpFid.getPath());
            } catch (RemoteException e)
            {
                System.out.println("saveInitialConditionsSetAsAction: exception deleting file " + tmpFid.getPath() + " error:" + e);
            }
            // The cursor reset is queued on the event thread, so it runs after the current event
            // finishes.
            EventQueue.invokeLater(() -> setCursor(Cursor.getDefaultCursor()));
        }
    }

    private void newMassInjectionSetAction()
    {
        NewMassInjectionSetAction newAction = new NewMassInjectionSetAction(this);
        // A null manager means no set was created; nothing is added to the selector then.
        MassInjectionSetManager newMgr = newAction.createManager();
        if (newMgr != null)
        {
            // The new set's proxy is found in the client workspace by identifier; it is added to
            // the selector, selected, and applied to the mode.
            ManagerProxy proxy = ClientApp.Workspace().
                    getManagerProxy("rss", newMgr.getIdentifier());
            getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true);
            applyMassInjectionSet(newMgr);
        }
    }

    private static void applyMassInjectionSet(MassInjectionSetManager newMgr)
    {
        // The current module must be a WaterQualityMode, or this cast throws ClassCastException.
        WaterQualityMode mode = (WaterQualityMode) ClientApp.frame().getCurrentModule();
        mode.setMassInjectionSet(newMgr);
    }

    @Override
    public void fillForm(NamedType manager)
    {
        // The inherited fill runs first and any old message is cleared; only ManagerProxyWrapper
        // selections load a set.
        super.fillForm(manager);
        setErrorMessage(null);
        if (manager instanceof ManagerProxyWrapper)
        {
            ManagerProxyWrapper miProxy = (ManagerProxyWrapper) manager;
            _miMgr = (MassInjectionSetManager) miProxy.getManagerProxy().loadManager(null, null);
            // Delete, Save As and Set Active Sites are usable only when the set loaded.
            setDialogEnabled(_miMgr != null);
            if (_miMgr != null)
            {
                _miMgr.getSet();
                int geometryId = _miMgr.getGeometryId();
                // The geometry is found in the set's own proxy list under the "rss" key by class
                // name and the integer id stored in the set.
                ManagerProxy g = _miMgr.getProxyList().
                        getManagerProxy("rss", WqGeometry.class.getName(), geometryId);

                if (g != null)
                {
                    _geometryNameTxt.setText(g.getName());
                    // The normal foreground is set again because an earlier selection with a
                    // missing geometry left this field red.
                    _geometryNameTxt.setForeground(UIManager.getColor("TextField.foreground"));
                    WqGeometry wqGeo = (WqGeometry) g.loadManager(null, null);
                    if (wqGeo != null)
                    {
                        RssSystem net = wqGeo.getNetwork();
                        if (net == null)
                        {
                            // A geometry that loads but has no network is reported by the
                            // geometry's name.
                            String msg = WqI18n.create("Mi.MassInjectionEditor.Msg.FailedToFindNetwork").format(((JsonManager) wqGeo).getName());
                            setErrorMessage(msg);
                        }

                    }

                } else
                {
                    String msg = WqI18n.create("MI.MassInjectionEditor.Geo.NotFound").getText();
                    _geometryNameTxt.setText(msg);
                    _geometryNameTxt.setForeground(Color.RED);
                    msg = WqI18n.create("Mi.MassInjectionEditor.Msg.FailedToFindGeometry").format(_miMgr.getName());
                    setErrorMessage(msg);
                }

                // The constituent set lookup runs even after a geometry error. Each failure
                // replaces the message text, so with both missing only the constituent message
                // stays visible, while both are logged.
                int constituentSetId = _miMgr.getConstituentSetId();
                ManagerProxy constProxy = _miMgr.getProxyList().
                        getManagerProxy("rss", ConstituentSetManager.class.getName(), constituentSetId);
                if (constProxy != null)
                {
                    _wqConstituentNameText.setText(constProxy.getName());
                } else
                {
                    _wqConstituentNameText.setText("");
                    String msg = WqI18n.create("Mi.MassInjectionEditor.Msg.FailedToFindConstituentSet").format(_miMgr.getName());
                    setErrorMessage(msg);
                }
            }
            // Filling the fields leaves the dialog unmodified, so a freshly loaded set does not
            // count as edited.
            setModified(false);
        }
    }

    @Override
    public boolean saveForm(NamedType manager)
    {
        // The target is the argument when it is a MassInjectionSetManager, otherwise _miMgr; with
        // neither there is nothing to save and the call reports success.
        MassInjectionSetManager theMgr = _miMgr;
        if (manager instanceof MassInjectionSetManager)
            theMgr = (MassInjectionSetManager) manager;
        if (theMgr == null)
            return true;
        boolean isOk = super.saveForm(manager);
        if (isOk)
        {
            setModified(false);
            // After a successful save the dialog's flag is cleared and _miMgr, not the argument,
            // is flagged modified.
            _miMgr.setModified(true);
        }
        return isOk;
    }

    public void fillForm(ManagerProxyListContainer wksp)
    {
        _wksp = wksp;
        // Every menu entry other than Set Active Sites, separators included, is shown only for a
        // ClientWorkspace; for any other container only Set Active Sites stays visible.
        Component[] menuComponents = _wqSetMenu.getMenuComponents();
        for (int index = 0; index < menuComponents.length; index++)
        {
            if (menuComponents[index] != _menuItemSetActiveSites)
                menuComponents[index].setVisible(_wksp instanceof ClientWorkspace);
        }
        // Only proxies registered under "rss" with the MassInjectionSetManager class name are
        // listed, each wrapped for the selector.
        List<ManagerProxy> proxyList = wksp.getManagerProxyList("rss",
                MassInjectionSetManager.class.getName());
        List<ManagerProxyWrapper> wrappedProxies = proxyList.stream().map(
                ManagerProxyWrapper::new).collect(Collectors.toList());
        getSelectorPanel().setSelectionList(wrappedProxies);
        if (proxyList.isEmpty())
        {
            // With no sets, nothing is selected and the set-specific menu items are disabled;
            // otherwise the first set is selected.
            getSelectorPanel().setSelectedIndex(-1);
            setDialogEnabled(false);
        } else
            getSelectorPanel().setSelectedIndex(0);
    }

    /**
     * Toggles Delete, Save As and Set Active Sites together; New is never disabled, so a set can
     * be created even when none exist.
     */
    private void setDialogEnabled(boolean b)
    {
        _menuItemDelete.setEnabled(b);
        _menuItemSaveAs.setEnabled(b);
        _menuItemSetActiveSites.setEnabled(b);
    }

    public void setSelectedMassInjection(MassInjectionSetManager miS)
    {
        // A null set is ignored. Otherwise a new wrapper around the set's proxy, found by
        // identifier in the set's own proxy list, is passed to the selector.
        if (miS != null)
        {
            ManagerProxy proxy = miS.getProxyList().getManagerProxy(miS.getIdentifier());
            ManagerProxyWrapper wrap = new ManagerProxyWrapper(proxy);
            this.selectorPanel.setSelectedItem(wrap);
        }
    }

    public void setSelectedMassInjectionSite(WQMassInjectionSite site)
    {
        // Ignored when the site is null or no set is selected, so the panel only changes while a
        // set is shown.
        if (site != null && getSelectorPanel().getSelectedItem() != null)
            _massInjectionPanel.setSelectedMassInjectionSite(site);
    }

    public void siteNodeChanged(WQMassInjectionSite site)
    {
        // Uses the same guard as setSelectedMassInjectionSite: a null site or an empty selection
        // does nothing.
        if (site != null && getSelectorPanel().getSelectedItem() != null)
            _massInjectionPanel.siteNodeChanged(site);
    }

    public void removeMassInjectionSite(WQMassInjectionSite select)
    {
        // Forwards with no null or selection check, unlike the two methods above.
        _massInjectionPanel.removeMassInjectionSite(select);
    }

    public void setSites(List<MassInjectionSite> massInjectionSites)
    {
        _massInjectionPanel.setSites(massInjectionSites);
    }

    public List<MassInjectSiteTreeNode> getSiteNodes()
    {
        return _massInjectionPanel.getSiteNodes();
    }

    public void setErrorMessage(String msg)
    {
        // Null hides the bar and clears the text. Non-null text is shown in red and logged as a
        // warning.
        _messagesPanel.setVisible(msg != null);
        if (msg != null)
        {
            _msgText.setText(msg);
            logger.atWarning().log(msg);
            _msgText.setForeground(Color.RED);
        } else
            _msgText.setText("");
    }

    public void setMessage(String msg)
    {
        // Same as setErrorMessage, but the text is logged at info level and drawn in the normal
        // field color.
        _messagesPanel.setVisible(msg != null);
        if (msg != null)
        {
            _msgText.setText(msg);
            logger.atInfo().log(msg);
            _msgText.setForeground(UIManager.getColor("TextField.foreground"));
        } else
            _msgText.setText("");
    }

}
