/*
 * Swing dialog for choosing a water quality parameter set from a selector and editing it across
 * tabs, with one ParameterSetPanel per constituent set. New, Save As and Delete work through
 * action helpers. fillForm(ManagerProxyListContainer) must run before the dialog is shown, because
 * it stores the workspace that buildPanels, the geometry lookup in fillForm(NamedType) and the
 * check in setVisible all read. For a selected wrapper, fillForm loads its ParameterSetManager and
 * shows the name of that set's geometry; if the geometry proxy is missing, it shows a red error at
 * the bottom instead. setModified adds an asterisk to the title while there are unsaved edits.
 */
package hec.rss.wq.client.wqParameters;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.rss.wq.client.ImageDlg;
import hec.rss.wq.client.wqParameters.actions.DeleteParameterSetAction;
import hec.rss.wq.client.wqParameters.actions.NewParameterSetAction;
import hec.rss.wq.client.wqParameters.actions.RenameParameterSetAction;
import hec.rss.wq.client.wqParameters.actions.SaveParameterSetAsAction;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.util.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJTabbedPane;
import rma.swing.RmaJTextField;

/**
 * Edits and creates WaterQuality Parameter Sets
 *
 *
 */
public class ParameterSetEditor extends SelectorPanelEditor {

  private static final FluentLogger logger = FluentLogger.forEnclosingClass();

  /**
   * showImageDialog passes both the text and the name of each label to ImageDlg; the three
   * schematic menu items differ only in which label they use.
   */
  private static final I18n sedimentImageLabel = WqI18n.create("Param.ParamSetEditor.Image.Nsm1Sediment");
  private static final I18n nutrientImageLabel = WqI18n.create("Param.ParamSetEditor.Image.Nsm1Nutrient");
  private static final I18n temperatureImageLabel = WqI18n.create("Param.ParamSetEditor.Image.Temp");

  /**
   * Holds the title without the asterisk, so setModified can rebuild the title from it each time.
   */
  private String _title;
  private JMenuItem _menuItemNew;
  private JMenuItem _menuItemSaveAs;
  private JMenuItem _menuItemDelete;
  private JMenuItem _menuItemSchTemp;
  private JMenuItem _menuItemSchNsm1Nutrient;
  private JMenuItem _menuItemSchNsm1Sediment;
  /**
   * Stays null until fillForm(ManagerProxyListContainer) stores it; buildPanels,
   * fillForm(NamedType) and checkForGeometryAndConstituentSet all dereference it.
   */
  private ManagerProxyListContainer _wksp;
  private JButton _restoreDefaultsBtn;
  private JMenu _wqSetMenu;
  /**
   * Read-only field that shows the geometry name of the selected set, or is empty when none was
   * found.
   */
  private RmaJTextField _geoFld;
  /**
   * Placed at the south of _panelContainer; it is hidden whenever setErrorMessage or setMessage
   * receives null.
   */
  private JPanel _msgPanel;
  private RmaJTextField _msgText;

  /**
   * Ctor
   *
   * @param parent
   *          for centering dialog
   */
  public ParameterSetEditor(Frame parent) {
    super(parent, false);
    setAlwaysUseTabs(true);

    // Controls and menu items must exist before addListeners runs, because it attaches handlers to
    // the menu items and the restore button created in these two steps.
    createControls();
    buildMenuBar();
    addListeners();
    pack();

    // The fixed 800x500 size is applied after pack and then made the minimum size, so the dialog
    // cannot be shrunk below it.
    setSize(800, 500);
    setMinimumSize(getSize());
    setLocationRelativeTo(parent);
  }

  private void createControls() {
    _title = WqI18n.create("Param.ParamSetEditor.Title").getText();
    setTitle(_title);

    // geometry panel
    JPanel geoPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = RmaInsets.INSETS0000;
    getSelectorPanel().add(geoPanel, c);

    // The single constraints object c is reused for every add, so each field is set again before
    // each add; otherwise values from the previous component would carry over.
    JLabel geoLbl = WqI18n.create("Param.ParamSetPanel.Label.Geometry").createJLabel();
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.INSETS5505;
    geoPanel.add(geoLbl, c);

    _geoFld = new RmaJTextField();
    _geoFld.setEditable(false);
    geoLbl.setLabelFor(_geoFld);
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = RmaInsets.INSETS5505;
    geoPanel.add(_geoFld, c);

    // err/warn message
    _msgPanel = new JPanel(new GridBagLayout());
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = RmaInsets.insets(5, 5, 0, 5);
    c.weightx = 1;
    c.weighty = 0;
    _panelContainer.add(_msgPanel, BorderLayout.SOUTH);
    // No border and not editable, so the field reads as a status line rather than an input.
    _msgText = new RmaJTextField();
    _msgText.setEditable(false);
    _msgText.setBorder(null);
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = RmaInsets.INSETS0000;
    _msgPanel.add(_msgText, c);

    // bottom panel only
    JPanel bottomPanel = getBottomPanel();
    _restoreDefaultsBtn = WqI18n.create("Param.ParamSetEditor.Button.RestoreDefaults").createJButton();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = RmaInsets.INSETS5505;
    bottomPanel.add(_restoreDefaultsBtn, c);
  }

  private void buildMenuBar() {
    JMenuBar menuBar = new JMenuBar();

    // Holds New, Save As and Delete; fillForm(ManagerProxyListContainer) hides this whole menu
    // unless the container is a ClientWorkspace.
    _wqSetMenu = WqI18n.create("Param.ParamSetEditor.Menu.ParamSet").createMenu();
    _menuItemNew = WqI18n.create("Constituent.Menu.New").createMenuItem();
    _wqSetMenu.add(_menuItemNew);
    _menuItemSaveAs = WqI18n.create("Constituent.Menu.SaveAs").createMenuItem();
    _wqSetMenu.add(_menuItemSaveAs);
    _menuItemDelete = WqI18n.create("Constituent.Menu.Delete").createMenuItem();
    _wqSetMenu.add(_menuItemDelete);
    menuBar.add(_wqSetMenu);

    JMenu schMenu = WqI18n.create("Param.ParamSetEditor.Menu.Schematics").createMenu();
    menuBar.add(schMenu);
    _menuItemSchTemp = WqI18n.create("Param.ParamSetEditor.Menu.Schematic.Temp").createMenuItem();
    schMenu.add(_menuItemSchTemp);
    _menuItemSchNsm1Nutrient = WqI18n.create("Param.ParamSetEditor.Menu.Schematic.Nsm1Nutrient").createMenuItem();
    schMenu.add(_menuItemSchNsm1Nutrient);

    // The sediment item is always created and given a listener. It is added to the menu only when
    // the system property WqParamEditor.HasNsm1Sediment is "true" (case ignored, as
    // Boolean.getBoolean reads it); otherwise no one can reach it.
    _menuItemSchNsm1Sediment = WqI18n.create("Param.ParamSetEditor.Menu.Schematic.Nsm1Sediment").createMenuItem();
    if (Boolean.getBoolean("WqParamEditor.HasNsm1Sediment")) {
      schMenu.add(_menuItemSchNsm1Sediment);
    }
    setJMenuBar(menuBar);
  }

  private void addListeners() {
    _menuItemNew.addActionListener(evt -> newParameterSetAction());
    _menuItemSaveAs.addActionListener(evt -> saveParameterSetAsAction());
    _menuItemDelete.addActionListener(evt -> deleteParameterSetAction());
    _menuItemSchTemp.addActionListener(evt -> showTemperatureSchematicAction());
    _menuItemSchNsm1Nutrient.addActionListener(evt -> showNsm1NutrientAction());
    _menuItemSchNsm1Sediment.addActionListener(evt -> showNsm1SedimentAction());
    _restoreDefaultsBtn.addActionListener(evt -> restoreDefaultsAction());
  }

  public void restoreDefaultsAction() {
    // Every tab is a ParameterSetPanel, because buildPanels adds only those; the call goes to the
    // panel of the selected tab.
    ParameterSetPanel parameterSetPanel = (ParameterSetPanel) getTabbedPane().getSelectedComponent();
    parameterSetPanel.restoreDefaultsAction();
  }

  private void showNsm1SedimentAction() {
    showImageDialog(sedimentImageLabel);
  }

  private void showNsm1NutrientAction() {
    showImageDialog(nutrientImageLabel);
  }

  private void showTemperatureSchematicAction() {
    showImageDialog(temperatureImageLabel);
  }

  private void showImageDialog(I18n iconLabel) {
    ImageDlg dlg = new ImageDlg(this, iconLabel.getText(), iconLabel.getName());
    dlg.setVisible(true);
  }

  private void deleteParameterSetAction() {
    ManagerProxyWrapper managerProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
    if (managerProxyWrapper == null) {
      return;
    }

    ManagerProxy managerProxy = managerProxyWrapper.getManagerProxy();
    Identifier id = managerProxy.getId();

    // When confirmDelete returns null, the selector is left as it was. Otherwise the modified flag
    // is cleared before the wrapper is removed from the combo box.
    DeleteParameterSetAction action = new DeleteParameterSetAction(this);
    Identifier identifier = action.confirmDelete(id);
    if (identifier != null) {
      setModified(false);
      getSelectorPanel().getComboBox().removeItem(managerProxyWrapper);
      // If the removal left nothing selected and items remain, the first item is selected. If
      // nothing is selected and no items remain, the form is cleared.
      if (getSelectorPanel().getSelectedItem() == null && getSelectorPanel().getSelectorItems().size() > 0) {
        getSelectorPanel().setSelectedIndex(0);
      } else if (getSelectorPanel().getSelectedItem() == null) {
        clearForm();
        setModified(false);
      }
    }
  }

  private void renameParameterSetAction() {
    ManagerProxyWrapper managerProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
    if (managerProxyWrapper == null) {
      return;
    }

    ManagerProxy managerProxy = managerProxyWrapper.getManagerProxy();

    ParameterSetManager parameterSetManager = (ParameterSetManager) managerProxy.loadManager(null, null);

    RenameParameterSetAction renameAction = new RenameParameterSetAction(this);
    JsonManager renamedParamSetMgr = renameAction.renameParameterSet(parameterSetManager, getSelectorPanel().getDescription());
    if (renamedParamSetMgr != null) {
      getSelectorPanel().getComboBox().repaint();
      getSelectorPanel().setDescription(renamedParamSetMgr.getDescription());
    }
  }

  private void saveParameterSetAsAction() {
    ManagerProxyWrapper managerProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
    if (managerProxyWrapper == null) {
      return;
    }

    ManagerProxy managerProxy = managerProxyWrapper.getManagerProxy();

    // loadManager may return null; in that case the save prompt is skipped and saveAs receives
    // null.
    ParameterSetManager parameterSetManager = (ParameterSetManager) managerProxy.loadManager(null, null);

    if (isModified() && parameterSetManager != null) {
      int choice = JOptionPane.showConfirmDialog(this, WqI18n.create("Param.ParamSetEditor.Msg.SaveMgr").format(parameterSetManager),
          WqI18n.create("Param.ParamSetEditor.Msg.SaveMgr.Title").getText(), JOptionPane.YES_NO_CANCEL_OPTION);
      // 0 is JOptionPane.YES_OPTION, which writes the current edits into the existing set before
      // Save As. No, or closing the prompt (-1), goes on without saving them; only Cancel stops
      // the action.
      if (0 == choice) {// yes
        saveForm();
      } else if (JOptionPane.CANCEL_OPTION == choice) {
        return;
      }
    }

    // When saveAs returns a manager, the form is written into that new manager and the modified
    // flag is cleared. The workspace proxy for its identifier is then wrapped and added to the
    // selector.
    SaveParameterSetAsAction saveAsAction = new SaveParameterSetAsAction(this);
    ParameterSetManager savedParamSetMgr = saveAsAction.saveAs(parameterSetManager, getSelectorPanel().getDescription());
    if (savedParamSetMgr != null) {
      saveForm(savedParamSetMgr);
      setModified(false);
      // new mgr proxy
      ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", savedParamSetMgr.getIdentifier());
      getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true);
    }
  }

  private void newParameterSetAction() {
    // If createParameterSet returns null, nothing changes. Otherwise the new set's proxy is looked
    // up under "rss" in the client workspace and added to the selector.
    NewParameterSetAction createNewPSAction = new NewParameterSetAction(this);
    ParameterSetManager newParamSetMgr = createNewPSAction.createParameterSet();
    if (newParamSetMgr != null) {
      // new mgr proxy
      ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", newParamSetMgr.getIdentifier());
      getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true);
    }
  }

  @Override
  public void setModified(boolean b) {
    super.setModified(b);
    String mt = _title;
    if (b) {
      mt = mt.concat("*");
    }
    setTitle(mt);
  }

  @Override
  public void fillForm(NamedType obj) {
    super.fillForm(obj);
    // Only a ManagerProxyWrapper with a loadable manager can fill the geometry field. The geometry
    // is looked up in _wksp by the set's geometry id; if found, its name is shown and the method
    // returns early. If not, a missing-geometry error naming the set is shown. Every other path
    // ends by clearing the field.
    if (obj instanceof ManagerProxyWrapper) {
      setEnabled(true);
      ManagerProxyWrapper managerProxyWrapper = (ManagerProxyWrapper) obj;
      ManagerProxy managerProxy = managerProxyWrapper.getManagerProxy();
      ParameterSetManager parameterSetManager = (ParameterSetManager) managerProxy.loadManager(null, null);
      if (parameterSetManager != null) {
        int geometryId = parameterSetManager.getGeometryId();
        ManagerProxy geometryProxy = _wksp.getManagerProxy("rss", WqGeometry.class.getName(), geometryId);
        if (geometryProxy != null) {
          _geoFld.setText(geometryProxy.getName());
          return;
        }
        setErrorMessage(WqI18n.create("Param.ParamSetEditor.Msg.MissingGeometry").format(((JsonManager) parameterSetManager).getName()));
      }
    }
    _geoFld.setText("");
  }

  public void fillForm(ManagerProxyListContainer manList) {
    // The container is stored and the tabs are built first. Each panel receives the workspace
    // before the selector list is set and an index chosen.
    _wksp = manList;
    buildPanels();

    RmaJTabbedPane tabs = getTabbedPane();
    if (tabs != null) {
      int tabCount = tabs.getTabCount();
      for (int i = 0; i < tabCount; i++) {
        // Tab index i is assumed to be component i, and each component is cast to
        // ParameterSetPanel, the only type buildPanels adds.
        ParameterSetPanel parameterPanel = (ParameterSetPanel) getTabbedPane().getComponent(i);
        parameterPanel.setWorkspace(manList);
      }
    }

    _wqSetMenu.setVisible(_wksp instanceof ClientWorkspace);

    List<ManagerProxy> proxies = manList.getManagerProxyList("rss", ParameterSetManager.class.getName());
    List<ManagerProxyWrapper> wrappers = proxies.stream().map(proxy -> new ManagerProxyWrapper(proxy)).collect(Collectors.toList());
    getSelectorPanel().setSelectionList(wrappers);
    // An empty list selects index -1, which means no set is selected; otherwise the first set is
    // selected.
    if (proxies.isEmpty()) {
      getSelectorPanel().setSelectedIndex(-1);
    } else {
      getSelectorPanel().setSelectedIndex(0);
    }
  }

  protected void buildPanels() {
    @SuppressWarnings("unchecked")
    List<ManagerProxy> managerProxyList = (List<ManagerProxy>) _wksp.getManagerProxyList("rss",
        ConstituentSetManager.class.getName());

    // Adds one panel per constituent set, in list order, and sets the tooltip of tab i, so panel i
    // must land at tab i. For a set named A with description B, the tooltip is "<html>", the
    // constituent label text, "A<br>B" and "</html>". Without a description, the "<br>" part is
    // left out.
    for (int i = 0; i < managerProxyList.size(); i++) {
      ParameterSetPanel parameterSetPanel = new ParameterSetPanel(this, managerProxyList.get(i));
      addPanel(parameterSetPanel);

      StringBuilder buffer = new StringBuilder();
      String desc = managerProxyList.get(i).getDescription();

      buffer.append("<html>");// need to specify html for html tool tips
      buffer.append(WqI18n.create("Param.ParamSetPanel.Label.Constituent").getText());
      buffer.append(managerProxyList.get(i).getName());
      if (desc != null && !desc.isEmpty()) {
        buffer.append("<br>");
        buffer.append(desc);
      }
      buffer.append("</html>");
      getTabbedPane().setToolTipTextAt(i, buffer.toString());
    }
  }

  public void setSelectedParameterSetManager(ParameterSetManager manager) {
    // A new wrapper is built around the manager's proxy and passed to the selector; it is not the
    // instance already held in the selector list.
    ManagerProxy proxy = manager.getProxyList().getManagerProxy(manager.getIdentifier());
    ManagerProxyWrapper wrapper = new ManagerProxyWrapper(proxy);
    selectorPanel.setSelectedItem(wrapper);
  }

  /**
   * selects the tab with the given constitituent set
   *
   * @param proxy
   */
  public void setSelectedConstitientSet(ManagerProxy proxy) {
    // Proxies are compared by reference, so the argument must be the same instance the tab was
    // built with. If no tab matches, the selection stays as it was.
    int tabCount = getTabbedPane().getTabCount();
    for (int i = 0; i < tabCount; i++) {
      ParameterSetPanel tabComponent = (ParameterSetPanel) getTabbedPane().getComponent(i);
      ManagerProxy tabProxy = tabComponent.getConstituentSetProxy();
      if (proxy == tabProxy) {
        getTabbedPane().setSelectedIndex(i);
        return;
      }
    }
  }

  @Override
  public void setVisible(boolean v) {
    // The check runs only when showing, and before super.setVisible.
    if (v) {
      checkForGeometryAndConstituentSet();
    }
    super.setVisible(v);
  }

  private void checkForGeometryAndConstituentSet() {
    List<ManagerProxy> geometryProxies = _wksp.getManagerProxyList("rss", WqGeometry.class.getName());
    List<ManagerProxy> constituentSetProxies = _wksp.getManagerProxyList("rss", ConstituentSetManager.class.getName());

    // Returns with no notice when at least one geometry and at least one constituent set exist.
    // Otherwise a hint is appended to the base message naming what is missing: both, the geometry
    // only, or the constituent set only.
    if (geometryProxies.isEmpty() == false && constituentSetProxies.isEmpty() == false)
      return;

    String msg = WqI18n.create("Param.ParamSetEditor.Msg.UnableToCreatePsMgr").getText();
    if (geometryProxies.isEmpty() && constituentSetProxies.isEmpty()) {
      msg = msg.concat(WqI18n.create("Param.ParamSetEditor.Msg.CreateGeoAndCsetMgr").getText());
    } else if (geometryProxies.isEmpty()) {
      msg = msg.concat(WqI18n.create("Param.ParamSetEditor.Msg.CreateGeoMgr").getText());
    } else if (constituentSetProxies.isEmpty()) {
      msg = msg.concat(WqI18n.create("Param.ParamSetEditor.Msg.CreateCsetMgr").getText());
    }
    // msg is reassigned above, so it is copied into the effectively final message that the lambda
    // can capture. The notice is queued with invokeLater rather than shown inside setVisible.
    String message = msg;
    String title = WqI18n.create("Param.ParamSetEditor.Msg.UnableToCreatePsMgr.Title").getText();
    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE));
  }

  public void setErrorMessage(String msg) {
    // null hides the panel and clears the text. A non-null message is shown in red and logged as a
    // warning.
    _msgPanel.setVisible(msg != null);
    if (msg != null) {
      _msgText.setText(msg);

      logger.atWarning().log(msg);
      _msgText.setForeground(Color.RED);
    } else {
      _msgText.setText("");
    }

  }

  public void setMessage(String msg) {
    // Same as setErrorMessage, but logged at info level and drawn in the look-and-feel
    // TextField.foreground color, which replaces any red left by an earlier error.
    _msgPanel.setVisible(msg != null);
    if (msg != null) {
      _msgText.setText(msg);

      logger.atInfo().log(msg);
      _msgText.setForeground(UIManager.getColor("TextField.foreground"));
    } else {
      _msgText.setText("");
    }
  }

}
