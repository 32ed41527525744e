/*
 * Editing dialog for the water account sets of an RssSystem and for the water accounts inside the
 * selected set. A selector panel at the top picks the current set, and its item listener saves the
 * outgoing set when it has changed. The listener then calls fillWaterSet, which pushes the
 * selected set into a zone tab and a water account tab. Menu items reach the public action methods
 * by the method names passed to ReflectMultiListener in buildMenus. OK and Apply call saveForm,
 * which writes the set list back to the system only when both panels save; Cancel disposes without
 * saving.
 */
package hec.rss.client;

import hec.gui.NameDialog;
import hec.gui.RenameDlg;
import hec.gui.SelectorPanel;
import hec.rss.model.RssSystem;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountSet;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.event.ReflectMultiListener;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class WaterAccountSetEditor extends RmaJDialog implements
  ActionListener, ItemListener, ButtonCmdPanelListener {
  /**
   * Created in buildControls and used by buildMenus to register each menu item, so buildControls
   * must run first or buildMenus would dereference null.
   */
  private ReflectMultiListener _listener;

  private JMenuItem _newSetMenuItem;

  private JMenuItem _renameSetMenuItem;

  private JMenuItem _deleteSetMenuItem;

  private JMenuItem _newAccountMenuItem;

  protected SelectorPanel _selectorPanel;

  private RssSystem _system;

  /**
   * Assigned only in fillWaterSet and null until a set is shown; most actions below post an error
   * or return while it is null.
   */
  public WaterAccountSet _currentWaterSet;

  /**
   * The list shown in the selector by fillForm and handed back to the system by saveForm.
   */
  private List<WaterAccountSet> _sets = new ArrayList<WaterAccountSet>();

  protected JTabbedPane _tabPane;

  private JMenuItem _renameAccountMenuItem;

  private JMenuItem _deleteAccountMenuItem;

  private WaterAccountZonePanel _zonePanel;

  /**
   * Refreshed from the account panel at the start of askToSave, renameWaterAccount and
   * deleteWaterAccount, and set from the tree in valueChanged.
   */
  private WaterAccount _currentWaterAccount;

  protected WaterAccountPanel _waterAccountPanel;

  public WaterAccountSetEditor(Frame owner, boolean modal, RssSystem system) {
    super(owner, modal);
    _system = system;
    // Runs before buildControls, so the zone and account panels are created after the rule
    // references have been prepared.
    initialize();
    setTitle("Water Account Set Editor");

    // Must come before buildMenus, which registers menu actions through the _listener created in
    // buildControls.
    buildControls();
    buildMenus();
    setSize(640, 480);
    setDefaultSize(640, 480);
    setLocation();
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /**
   * Initializes the data of every YieldAnalysisRuleRef that is not yet
   * initialized or has neither a rule nor a rule owner, so that no null
   * references remain while the water account sets are edited.
   */
  private void initialize() {
    List<WaterAccountSet> saveSets = null;
    List<WaterAccount> wal = null;
    List<YieldAnalysisRuleRef> yrl = null;
    YieldAnalysisRuleRef rref = null;
    WaterAccountSet was = null;
    WaterAccount wa = null;
    saveSets = _system.getWaterAccountSetList();

    // A system without a set list leaves nothing to prepare.
    if (saveSets == null) {
      return;
    }

    for (int i = 0; i < saveSets.size(); i++) {
      was = saveSets.get(i);

      wal = was.getWaterAccounts();
      if (wal != null) {
        for (int j = 0; j < wal.size(); j++) {
          wa = wal.get(j);
          yrl = wa.getRuleRefs();
          if (yrl != null) {
            for (int k = 0; k < yrl.size(); k++) {
              rref = yrl.get(k);
              if (rref != null) {
                // Because && binds tighter than ||, this reads !initialized || (no rule && no
                // owner): a reference that is initialized but has only one of rule or owner is
                // left alone.
                if (!rref.isInitialized()
                  || rref.getRule() == null && rref.getRuleOwner() == null) {
                  rref.initializeData(_system);
                }
              }
            }
          }
        }
      }
    }
  }

  private void buildControls() {

    _zonePanel = new WaterAccountZonePanel(this, _system);
    _waterAccountPanel = new WaterAccountPanel(this, _system);

    _listener = new ReflectMultiListener();

    this.setLayout(new GridBagLayout());

    GridBagConstraints gbc = null;
    //
    // Water Account Set Selector Panel
    //
    _selectorPanel = new SelectorPanel(1);
    _selectorPanel.setNameLabel("Name:");
    _selectorPanel.setNameLabelMnemonic('N');
    _selectorPanel.setDescriptionLabel("Description:");
    _selectorPanel.setDescriptionLabelMnemonic('D');

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    gbc.weightx = 1.0;
    add(_selectorPanel, gbc);

    // Every item event ends in fillWaterSet with the panel's current selection; on a deselection,
    // the set being left is saved first if modified.
    _selectorPanel.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        WaterAccountSet was;
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          // saveForm runs while _currentWaterSet still points at the outgoing set, so its edits
          // are written to that set before fillWaterSet replaces it.
          if (isModified()) {
            saveForm();
          }
        }
        if ((was = (WaterAccountSet) _selectorPanel.getSelectedItem()) != null) {
          _selectorPanel.setDescription(was.getDescription());
        }
        // was is null when nothing is selected, and that null is passed on to both tabs.
        fillWaterSet(was);
      }
    });
    //
    // Zone Reservoirs and Yield Analysis Alernatives
    //
    _tabPane = new JTabbedPane() {
    };

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(0, 0, 0, 0);
    add(_tabPane, gbc);
    // The zone tab is added first, so it is the tab shown when the dialog opens.
    _tabPane.add(_zonePanel.getTabname(), _zonePanel);
    _tabPane.add(_waterAccountPanel.getTabname(), _waterAccountPanel);

    //
    // Buttons (OK, Cancel and Apply)
    //
    ButtonCmdPanel btnPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(5, 5, 5, 5);
    add(btnPanel, gbc);
    // Button presses arrive in buttonCmdActionPerformed, which dispatches on the event id.
    btnPanel.addCmdPanelListener(this);
  }

  /**
   * The account panel is cleared before both tabs are refilled, so no account from the previous
   * set stays visible; was may be null.
   */
  public void fillWaterSet(WaterAccountSet was) {

    _currentWaterSet = was;

    _waterAccountPanel.clearPanel();

    _zonePanel.fillPanel(_currentWaterSet);
    _waterAccountPanel.fillWaterSetPanel(_currentWaterSet);

  }

  protected void buildMenus() {
    JMenuBar mb = new JMenuBar();
    //
    // Sets Menu
    //
    JMenu menu = new JMenu("Sets");
    menu.setMnemonic('A');
    mb.add(menu);

    // New
    _newSetMenuItem = new JMenuItem("New", KeyEvent.VK_N);
    _newSetMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
      ActionEvent.CTRL_MASK));
    // The string matches the name of the public method newWaterAccountSet below; renaming that
    // method without changing the string detaches the menu item.
    _newSetMenuItem.addActionListener(_listener.add(this, _newSetMenuItem,
      "newWaterAccountSet"));
    menu.add(_newSetMenuItem);

    // Rename
    _renameSetMenuItem = new JMenuItem("Rename", KeyEvent.VK_R);
    _renameSetMenuItem.addActionListener(_listener.add(this,
      _renameSetMenuItem, "renameWaterAccountSet"));
    menu.add(_renameSetMenuItem);

    // Delete
    _deleteSetMenuItem = new JMenuItem("Delete", KeyEvent.VK_D);
    _deleteSetMenuItem.addActionListener(_listener.add(this, _deleteSetMenuItem,
      "deleteWaterAccountSet"));
    menu.add(_deleteSetMenuItem);
    //
    // Accounts Menu
    //
    JMenu accountMenu = new JMenu("Accounts");
    accountMenu.setMnemonic('A');
    mb.add(accountMenu);
    // New Account
    _newAccountMenuItem = new JMenuItem("New", KeyEvent.VK_N);
    _newAccountMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
      ActionEvent.CTRL_MASK));
    _newAccountMenuItem.addActionListener(_listener.add(this,
      _newAccountMenuItem, "newWaterAccount"));
    accountMenu.add(_newAccountMenuItem);

    // Rename Account
    _renameAccountMenuItem = new JMenuItem("Rename", KeyEvent.VK_R);
    _renameAccountMenuItem.addActionListener(_listener.add(this,
      _renameAccountMenuItem, "renameWaterAccount"));
    accountMenu.add(_renameAccountMenuItem);

    // Delete Account
    _deleteAccountMenuItem = new JMenuItem("Delete", KeyEvent.VK_D);
    _deleteAccountMenuItem.addActionListener(_listener.add(this,
      _deleteAccountMenuItem, "deleteWaterAccount"));
    accountMenu.add(_deleteAccountMenuItem);

    setJMenuBar(mb);
  }

  /**
   * On a duplicate name it posts an error and calls itself to reopen the dialog, so each repeated
   * duplicate adds one level of recursion until the user cancels or gives a new name.
   */
  public void newWaterAccountSet() {
    NameDialog dlg = new NameDialog(this, "New Water Account Set", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }
    String name = dlg.getName();
    String description = dlg.getDescription();
    if (name.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }
    // The null check on the list keeps getWaterAccountSet from being called before the system has
    // any sets.
    if ((_system.getWaterAccountSetList() != null)
      && (_system.getWaterAccountSet(name) != null)) {
      RMAIO.postError(this, "Another Water Account Set already exists with that name.");
      newWaterAccountSet();
      return;
    }

    // The new set starts from the zone panel's default zone list and takes the system's next set
    // index.
    WaterAccountSet was = new WaterAccountSet(name, description,
      _zonePanel._defaultZoneList, _system.nextWaterAccountSetIndex());
    if (_sets == null) {
      _sets = new ArrayList<WaterAccountSet>();
    }
    _selectorPanel.addSelectionItem(was, true);
    _selectorPanel.setDescription(description);
    _sets.add(_currentWaterSet);
    // Marks the dialog as changed, so a later deselection of this set or OK/Apply saves it.
    setModified(true);
  }

  public void renameWaterAccountSet() {
    if (_currentWaterSet == null) {
      JOptionPane.showMessageDialog(this,
        "No Water Account Set available to rename",
        "Rename Water Account Set", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (_system == null) {
      return;
    }
    RenameDlg dlg = new RenameDlg(this, "Rename Water Account Set", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());
    dlg.removeFileComponents();
    dlg.setName(_currentWaterSet.getName());
    dlg.setDescription(_currentWaterSet.getDescription());
    dlg.setVisible(true);
    if (dlg.getCanceled()) {
      return;
    }

    // The system looks the set up by its old name, so this call must precede setName on the set
    // below.
    _system.renameWaterAccountSet(_currentWaterSet.getName(), dlg.getName());

    _selectorPanel.getComboBox().repaint();

    // nodesc is true when the dialog returns the description already shown in the selector, e.g.
    // "Base" and "Base"; only that case calls setModified(true).
    boolean nodesc = (_selectorPanel.getDescription().equals(dlg
      .getDescription())) ? true : false;

    _selectorPanel.setDescription(dlg.getDescription());
    _currentWaterSet.setDescription(dlg.getDescription());

    _currentWaterSet.setName(dlg.getName());
    _waterAccountPanel.fillWaterSetPanel(_currentWaterSet);

    if (nodesc) {
      setModified(nodesc);
    }
  }

  public void deleteWaterAccountSet() {
    if (_currentWaterSet == null) {
      JOptionPane.showMessageDialog(this,
        "No Water Account Set available to delete",
        "Delete Water Account Set", JOptionPane.ERROR_MESSAGE);
      return;
    }
    int response = JOptionPane
      .showConfirmDialog(
        this,
        "Deleting a Water Account Set will also delete it from any Alternatives that reference it.  \nWould you still like to delete the Water Account Set - "
          + _currentWaterSet.getName() + "?", "Delete Water Account Set",
        JOptionPane.YES_NO_OPTION);
    if (response != JOptionPane.YES_OPTION) {
      return;
    }
    // The set is removed from the system first, then its entry is removed from the selector and
    // the description field is blanked.
    _system.deleteWaterAccountSet(_currentWaterSet);
    _selectorPanel.removeSelectionItem(_currentWaterSet);
    _selectorPanel.setDescription("");
  }

  public void newWaterAccount() {

    if (_currentWaterSet == null) {
      RMAIO.postError(this,
        "A Water Account Set must be created before a Water Account.");
      return;
    }

    // Accounts need at least one active reservoir in the zone tab; with an empty list this posts
    // an error and nothing is created.
    if (_zonePanel._activeReservoirs.size() <= 0) {
      RMAIO
        .postError(this,
          "At least one reservoir must be active before creating a Water Account.");
      return;
    }

    NameDialog dlg = new NameDialog(this, "New Water Account", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());
    dlg.setVisible(true);
    if (dlg.isCanceled()) {
      return;
    }
    String name = dlg.getName();
    String description = dlg.getDescription();
    if (name.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }
    if (_currentWaterSet.getWaterAccount(name) != null) {
      RMAIO.postError(this, "Another Water Account already exists with that name.");
      // A duplicate name reopens the dialog recursively, as in newWaterAccountSet.
      newWaterAccount();
      return;
    }
    // The account is created in the current set and given the set's own index.
    WaterAccount wa = _currentWaterSet.createNewWaterAccount(name, description,
      _currentWaterSet.getIndex());
    // The account open in the account panel is saved before the panel is refilled, so its unsaved
    // edits are written out before the tree is rebuilt.
    _currentWaterAccount = _waterAccountPanel.getCurrentWaterAccount();
    if (_currentWaterAccount != null) {
      _waterAccountPanel.saveWaterAccount();

    }
    _currentWaterAccount = wa;
    _waterAccountPanel.fillWaterSetPanel(_currentWaterSet);
    // Selects the last row of the rebuilt tree; with three rows the selected row is 2.
    int lastRowIndex = _waterAccountPanel._tree.getRowCount() - 1;
    _waterAccountPanel._tree.setSelectionRow(lastRowIndex);

    if (!this.isEnabled()) {
      this.setEditable(true);
    }
    setModified(true);
  }

  /**
   * Returns true when it is fine to move on: nothing modified, no open account, a No answer, or a
   * Yes answer followed by a successful save. Cancel, closing the prompt or a failed save return
   * false.
   */
  protected boolean askToSave() {

    _currentWaterAccount = _waterAccountPanel.getCurrentWaterAccount();

    if (isModified() && _currentWaterAccount != null) {
      int response = JOptionPane.showConfirmDialog(this,
        _currentWaterAccount.getName() + " has changed. Save Changes?", "Save",
        JOptionPane.YES_NO_CANCEL_OPTION);
      if (response == JOptionPane.YES_OPTION) {
        return _waterAccountPanel.saveWaterAccount();
      }
      else if (response == JOptionPane.NO_OPTION) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Returns silently when there is no set, no system or no account open in the account panel.
   */
  public void renameWaterAccount() {

    _currentWaterAccount = _waterAccountPanel.getCurrentWaterAccount();
    if (_currentWaterSet == null) {
      return;
    }
    if (_system == null) {
      return;
    }
    if (_currentWaterAccount == null) {
      return;
    }
    RenameDlg dlg = new RenameDlg(this, "Rename Water Account", true);
    dlg.setNameFieldDocument(new DssPathnamePartDocument());
    dlg.removeFileComponents();
    dlg.setName(_currentWaterAccount.getName());
    dlg.setDescription(_currentWaterAccount.getDescription());
    dlg.setVisible(true);
    if (dlg.getCanceled()) {
      return;
    }

    // The set finds the account by its old name, which is read before the account's description is
    // changed.
    _currentWaterSet.renameWaterAccount(_currentWaterAccount.getName(), dlg
      .getName());

    // Despite its name, this flag is true when the description changed; only then is the dialog
    // marked modified.
    boolean nameChangeEvent = !_currentWaterAccount.getDescription().equals(
      dlg.getDescription());

    _currentWaterAccount.setDescription(dlg.getDescription());

    if (nameChangeEvent) {
      setModified(true);
    }

    _waterAccountPanel.setDescription(dlg.getDescription());

    // The tree is rebuilt so the renamed account appears under its new name.
    _waterAccountPanel.fillWaterSetPanel(_currentWaterSet);

  }

  public void deleteWaterAccount() {

    // The account to delete is whatever the account panel currently shows.
    _currentWaterAccount = _waterAccountPanel.getCurrentWaterAccount();

    if (_currentWaterAccount == null) {
      JOptionPane.showMessageDialog(this,
        "No Water Account Selected to delete", "Delete Water Account",
        JOptionPane.ERROR_MESSAGE);
      return;
    }
    int response = JOptionPane.showConfirmDialog(this,
      "Delete Water Account - " + _currentWaterAccount.getName(),
      "Delete Water Account", JOptionPane.YES_NO_OPTION);
    if (response != JOptionPane.YES_OPTION) {
      return;
    }
    _currentWaterSet.deleteWaterAccount(_currentWaterAccount);
    // After the set drops the account, the tree is rebuilt from the set.
    _waterAccountPanel.fillWaterSetPanel(_currentWaterSet);
  }

  public void setSystem(RssSystem system) {
    _system = system;
  }

  /**
   * The given list becomes both the selector's contents and the list saveForm later stores in the
   * system; a non-null was always selects index 0, whichever set was is.
   */
  public void fillForm(List<WaterAccountSet> sets, WaterAccountSet was) {
    _sets = sets;
    _selectorPanel.setSelectionList(_sets);

    if (was != null) {
      _selectorPanel.setSelectedIndex(0);
    }
  }

  /**
   * With no current set it reports success without saving. Otherwise the zone panel saves before
   * the account panel, and && skips the account save when the zone save fails. The system's set
   * list is replaced only when both saves succeed.
   */
  public boolean saveForm() {
    if (_currentWaterSet == null) {
      return true;
    }
    _currentWaterSet.setDescription(_selectorPanel.getDescription());

    if (_zonePanel.savePanel() && _waterAccountPanel.saveWaterAccount()) {
      _system.setWaterAccountSetList(_sets);
      return true;
    }
    return false;
  }

  @Override
  public void buttonCmdActionPerformed(ActionEvent e) {
    // 8 = OK, 4 = Cancel, 2 = Apply
    if (e.getID() == ButtonCmdPanel.OK_BUTTON) {
      cmdOK_Action();
    }
    else if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON) {
      cmdCancel_Action();
    }
    else if (e.getID() == ButtonCmdPanel.APPLY_BUTTON) {
      cmdApply_Action();
    }
  }

  /**
   * A failed save keeps the dialog open so the user can correct it.
   */
  private void cmdOK_Action() {

    if (!saveForm()) {
      return;
    }
    setVisible(false);
    dispose();
  }

  private void cmdCancel_Action() {
    setVisible(false);
    dispose();
  }

  /**
   * Unlike OK, Apply keeps the dialog open and clears the modified flag only after a successful
   * save.
   */
  private void cmdApply_Action() {
    if (!saveForm()) {
      return;
    }
    setModified(false);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  /**
   * Only nodes at level 1, the children of the root, are water accounts; selecting the root or any
   * deeper node leaves the current account unchanged.
   */
  public void valueChanged(TreeSelectionEvent e) {
    TreePath newPath;
    DefaultMutableTreeNode lastNode;

    if (_currentWaterSet == null) {
      return;
    }

    if ((newPath = e.getNewLeadSelectionPath()) == null) {
      return;
    }
    if ((lastNode = (DefaultMutableTreeNode) newPath.getLastPathComponent()) != null) {
      // determine if the last node is a water account:
      if (lastNode.getLevel() == 1) {
        _currentWaterAccount = (WaterAccount) lastNode.getUserObject();
        _waterAccountPanel.fillPanel(_currentWaterAccount);
      }
    }
  }
}
