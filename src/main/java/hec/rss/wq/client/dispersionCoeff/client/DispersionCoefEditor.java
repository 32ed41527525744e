/*
 * Dialog that edits the dispersion coefficient sets of a workspace. A selector chooses a set, and
 * reach and reservoir tabs edit it. A menu, shown only for a client workspace, creates, copies or
 * deletes sets. New and copied sets are looked up through ClientApp's workspace, wrapped, and
 * added to the selector as the selection. A red message line under the tabs shows errors, and the
 * title gets a trailing "*" while there are unsaved edits.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.rss.wq.client.actions.AbstractNewManagerAction;
import hec.rss.wq.client.actions.AbstractSaveManagerAsAction;
import hec.rss.wq.client.actions.DeleteAction;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import rma.swing.RmaJTextField;

/**
 * Editor of the dispersion coefficient sets: a selector of the sets, a tab for the reaches and one
 * for the reservoirs, and a menu to make, copy and delete sets.
 */
public class DispersionCoefEditor extends SelectorPanelEditor {

    private static final String EXT = DispersionSetManager.EXT;

    /**
     * The title without the "*" that setModified appends.
     */
    private final String _title;
    private ManagerProxyListContainer _wksp;
    private final JMenu _setMenu;
    private final RmaJTextField _msgText = new RmaJTextField();

    public DispersionCoefEditor(Frame parent) {
        super(parent, false);
        setAlwaysUseTabs(true);
        _title = WqI18n.create("Dispersion.Editor.Title").getText();
        setTitle(_title);
        addPanel(new ReachPanel(this));
        addPanel(new ReservoirPanel(this));

        _msgText.setEditable(false);
        _msgText.setBorder(null);
        _msgText.setForeground(Color.RED);
        _msgText.setVisible(false);
        // Hidden until setErrorMessage is given a non-null message.
        _panelContainer.add(_msgText, BorderLayout.SOUTH);

        JMenuBar menuBar = new JMenuBar();
        _setMenu = WqI18n.create("Dispersion.Editor.Menu.DispersionSet").createMenu();
        JMenuItem newItem = WqI18n.create("Dispersion.Editor.Menu.New").createMenuItem();
        JMenuItem saveAsItem = WqI18n.create("Dispersion.Editor.Menu.SaveAs").createMenuItem();
        JMenuItem deleteItem = WqI18n.create("Dispersion.Editor.Menu.Delete").createMenuItem();
        newItem.addActionListener(e -> newSet());
        saveAsItem.addActionListener(e -> saveSetAs());
        deleteItem.addActionListener(e -> deleteSet());
        _setMenu.add(newItem);
        _setMenu.add(saveAsItem);
        _setMenu.add(deleteItem);
        menuBar.add(_setMenu);
        setJMenuBar(menuBar);

        pack();
        // The size is fixed after pack and also becomes the minimum size.
        setSize(850, 600);
        setMinimumSize(getSize());
        setLocationRelativeTo(parent);
    }

    /**
     * Lists the workspace's dispersion sets and selects the first. Only a client workspace gets the
     * menu.
     */
    public void fillForm(ManagerProxyListContainer wksp) {
        _wksp = wksp;
        // Any container that is not a ClientWorkspace gets no menu, so sets can only be viewed and
        // edited there.
        _setMenu.setVisible(wksp instanceof ClientWorkspace);
        List<ManagerProxy> proxies = wksp.getManagerProxyList("rss", DispersionSetManager.class.getName());
        getSelectorPanel().setSelectionList(proxies.stream().map(ManagerProxyWrapper::new).collect(Collectors.toList()));
        // Index -1 leaves nothing selected when the workspace has no sets.
        getSelectorPanel().setSelectedIndex(proxies.isEmpty() ? -1 : 0);
    }

    public void setSelectedDispersionSet(DispersionSetManager manager) {
        // Finds the manager's proxy by its identifier and selects a wrapper of it.
        ManagerProxy proxy = manager.getProxyList().getManagerProxy(manager.getIdentifier());
        getSelectorPanel().setSelectedItem(new ManagerProxyWrapper(proxy));
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        // For example, a title of "Dispersion" becomes "Dispersion*" while edits are pending.
        setTitle(modified ? _title + "*" : _title);
    }

    /**
     * Shows a message under the tabs; null hides it.
     */
    public void setErrorMessage(String msg) {
        _msgText.setVisible(msg != null);
        // A null message hides the line and empties it.
        _msgText.setText(msg != null ? msg : "");
    }

    private void newSet() {
        // Supplies the type name, file extension and folder the action needs to create the file.
        AbstractNewManagerAction action = new AbstractNewManagerAction(this) {
            @Override
            protected String getManagerTypeName() {
                return WqI18n.create("Dispersion.Type").getText();
            }

            @Override
            protected String getFileExtension() {
                return EXT;
            }

            @Override
            protected String getFolderName() {
                return DispersionSetManager.SUBDIR;
            }

            @Override
            protected void beforeManagerSave(Manager manager, String name, String description) {
                ((DispersionSetManager) manager).setSet(new WQDispersionCoefSettings(name, description));
            }
        };
        Manager mgr = action.createManager(WqI18n.create("Dispersion.Editor.Menu.New").getText(), DispersionSetManager.class.getName());
        // A null manager means nothing was created, so the selector stays as it was.
        if (mgr != null) {
            ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", mgr.getIdentifier());
            getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true);
        }
    }

    private void saveSetAs() {
        // Does nothing when no set is selected.
        ManagerProxyWrapper wrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
        if (wrapper == null) {
            return;
        }
        Manager source = wrapper.getManagerProxy().loadManager(null, null);
        if (isModified()) {
            // Pending edits are saved before the copy is made.
            saveForm();
        }
        Manager copy = new AbstractSaveManagerAsAction(this) {
            @Override
            protected String getFileExtension() {
                return EXT;
            }

            @Override
            protected String getSubDirectory() {
                return DispersionSetManager.SUBDIR;
            }

            @Override
            protected String getTypeName() {
                return WqI18n.create("Dispersion.Type").getText();
            }

            // Gives access to the protected saveAs from outside the action. The description is
            // taken from the selector panel.
            Manager copy(Manager manager, String description) {
                return saveAs(manager, description);
            }
        }.copy(source, getSelectorPanel().getDescription());
        if (copy != null) {
            ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", copy.getIdentifier());
            getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true);
        }
    }

    private void deleteSet() {
        ManagerProxyWrapper wrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
        if (wrapper == null) {
            return;
        }
        Identifier id = wrapper.getManagerProxy().getId();
        // Exposes confirmAndDelete through a local subclass. A null identifier means nothing was
        // deleted, so the selector is left alone.
        Identifier deleted = new DeleteAction(this) {
            Identifier confirm() {
                return confirmAndDelete(id, WqI18n.create("Dispersion.Editor.Msg.Delete").format(id.getName()),
                    WqI18n.create("Dispersion.Editor.Menu.Delete").getText());
            }
        }.confirm();
        if (deleted != null) {
            // Edits to the deleted set are dropped before its entry is removed.
            setModified(false);
            getSelectorPanel().getComboBox().removeItem(wrapper);
            // With no sets left the form is cleared. Otherwise the first remaining set is
            // selected.
            if (getSelectorPanel().getSelectorItems().isEmpty()) {
                clearForm();
                setModified(false);
            } else {
                getSelectorPanel().setSelectedIndex(0);
            }
        }
    }
}
