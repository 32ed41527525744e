package hec.rss.wq.client.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.model.ConstituentManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.GeometryManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.ui.NameDialog;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

/**
 * This class contains step needed to create a new Water Quality manager.
 * The user can overrider any step within this process and custom manager
 * desired.
 * 
 * 
 */
public abstract class AbstractNewManagerAction
{
  /**
   * The two flags are set by createManager and read by createAccessoryPanel, and they persist
   * between calls on one instance. The combos are cleared by each createManager call and replaced
   * when a new accessory panel is built.
   */
  private Dialog                                                 parentDialog;
  protected RmaJComboBox<ManagerProxy> geometryCombo;
  private boolean                                                geometryEnabled;
  private boolean                                                constituentEnabled;
  private RmaJComboBox                                           constituentCombo;

  public AbstractNewManagerAction(Dialog parentDialog)
  {
    this.parentDialog = parentDialog;
  }

  /**
   * Creates a new rss manager of the selected name and type.
   * 
   * @param dialogTitle Title of the dialog containing the name and
   *          description text box.
   * @param managerClassName Class name of the manager to create..
   * 
   * @return The newly created manager, null if it failed.
   */
  public Manager createManager(String dialogTitle, String managerClassName)
  {
    // The base checks run first. The combo check runs only if they pass, so the user sees at most
    // one message per attempt.
    NameDialog nd = new NameDialog(parentDialog, dialogTitle, true, NameDialog.DESCRIPTION)
    {
      @Override
      protected boolean isValidData()
      {
        if(!super.isValidData())
        {
          return false;
        }

        // Check combo input.
        return isValidSelection(this);
      }
    };

    // Check if this manager type.
    try
    {
      // Both flags must be set before createAccessoryPanel, which builds a combo only for each
      // flag that is true. An unknown class name leaves the previous value.
      Class managerClass = Class.forName(managerClassName);
      geometryEnabled = GeometryManager.class.isAssignableFrom(managerClass);
    }
    catch(ClassNotFoundException e)
    {
      // Unknown class: leave the flag unchanged.
    }

    try
    {
      Class managerClass = Class.forName(managerClassName);
      constituentEnabled = ConstituentManager.class.isAssignableFrom(managerClass);
    }
    catch(ClassNotFoundException e)
    {
      // Unknown class: leave the flag unchanged.
    }

    // Create the accessory panel.
    geometryCombo = null;
    constituentCombo = null;
    if(constituentEnabled || geometryEnabled)
    {
      nd.setAccessoryPanel(createAccessoryPanel());
    }

    // The names already in use go to the dialog so it can flag duplicates while the user types.
    WaterQualityMode wqmode = (WaterQualityMode)ClientApp.frame().getModeByClass(WaterQualityMode.class);
    nd.setExistingNames(wqmode.getExistingNames(managerClassName));

    // Set warning for empty name.
    nd.setShowWarningForEmptyName(true);
    Dimension dlgSize = getDialogSize();
    if(dlgSize != null)
    {
      nd.setSize(dlgSize);
    }
    nd.setResizable(isResizable());
    nd.setVisible(true);
    // The dialog's results are read as soon as setVisible returns. Cancel creates nothing.
    if(nd.isCanceled())
    {
      return null;
    }

    String name = nd.getName();
    String description = nd.getDescription();

    // Check if this name is duplicate. Final exit chance.
    if(wqmode.hasManagerWithName(name, managerClassName))
    {
      return null;
    }

    // Manager to return.
    ClientWorkspace ws = ClientApp.Workspace();
    
    // Create the manager of the target type.
    Manager mgr = ws.newManager("rss", managerClassName);
    mgr.setName(name);
    mgr.setDescription(description);

    // This is our last chance to make any modifications.
    beforeManagerSave(mgr, name, description);

    if(geometryCombo != null)
    {
      ManagerProxy geometryProxy = (ManagerProxy)geometryCombo.getSelectedItem();
      if(geometryProxy != null)
      {
        // An id is applied only when the combo exists, has a selection, and the manager implements
        // the matching interface. It is taken from the proxy's index.
        if(mgr instanceof GeometryManager)
        {
          ((GeometryManager)mgr).setGeometryId(geometryProxy.getIndex());
        }
      }
    }

    if(constituentCombo != null)
    {
      ManagerProxy constituentProxy = (ManagerProxy)constituentCombo.getSelectedItem();
      if(constituentProxy != null)
      {
        if(mgr instanceof ConstituentManager)
        {
          ((ConstituentManager)mgr).setConstituentSetId(constituentProxy.getIndex());
        }
      }
    }

    // Set path for file.
    Identifier id = mgr.getIdentifier();
    // The identifier and file path are built from the manager's current name and description, so
    // changes made in beforeManagerSave are kept.
    id.setName(mgr.getName());
    id.setDescription(mgr.getDescription());
    String path = WaterQualityMode.getManagerPath(mgr.getName(), getFolderName(), getFileExtension());
    id.setPath(path);

    // Let sub-classes act on the manager once its identifier is set.
    afterManagerSave(mgr, name, description);
    
    boolean saveSuccess;
    // Save the new manager.
    saveSuccess = ClientApp.Workspace().saveManagerAs("rss", mgr, id);
    // On failure the user gets a message built from getManagerTypeName() and null is returned. On
    // success the whole workspace is saved too.
    if(!saveSuccess)
    {
      String failureFormat = getManagerTypeName();
      String failureMessage = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(failureFormat);
      String failureTitle = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();

      // Failed to created manager.
      JOptionPane.showMessageDialog(parentDialog, failureMessage, failureTitle, JOptionPane.ERROR_MESSAGE);
      return null;
    }
    else
    {
      ClientApp.Workspace().saveWorkspace();
    }
    return mgr;
  }

  /**
   * Supply the size of the dialog that allows a name and description
   * be entered.
   * @return The dialog size, or null to keep the default size.
   */
  protected Dimension getDialogSize()
  {
    return null;
  }

  /**
   * Can the dialog be resized by the user.
   * @return True if the dialog can be resized.
   */
  protected boolean isResizable()
  {
    // Default is yes, can be resized.
    return true;
  }

  /**
   * Checks that an item is selected in each shown combo and tells the user
   * if one is missing.
   * 
   * @param nd The dialog to show the message over.
   * @return True if the selections are valid.
   */
  protected boolean isValidSelection(NameDialog nd)
  {
    // Geometry is checked before constituent, so only the first missing selection is reported.
    if(geometryCombo != null)
    {
      Object item = geometryCombo.getSelectedItem();
      if(item == null)
      {
        JOptionPane.showMessageDialog(nd, WqI18n.create("NewMgr.Msg.MustSelectGeometry").getText(),
            WqI18n.create("NewMgr.Msg.MustSelectGeometry.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
    }

    if(constituentCombo != null)
    {
      Object item = constituentCombo.getSelectedItem();
      if(item == null)
      {
        JOptionPane.showMessageDialog(nd, WqI18n.create("NewMgr.Msg.MustSelectConstituent").getText(),
            WqI18n.create("NewMgr.Msg.MustSelectConstituent.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
   * Create accessory panel to allow other parameters. If you pass in a manger
   * class then the combos are enabled. Otherwise not available.
   * 
   * @return Completed panel.
   */
  protected JPanel createAccessoryPanel()
  {
    // Create the initial panel and set the gap
    JPanel panel = new JPanel(new GridBagLayout());

    // Check if constituent combo is turned on.
    if(constituentEnabled)
    {
      // Build label first in order to use Consituent string.
      JLabel label = WqI18n.create("Param.ParamSetPanel.Label.Constituent").createJLabel();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      panel.add(label, gbc);

      constituentCombo = new RmaJComboBox();
      label.setLabelFor(constituentCombo);
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = .001;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      panel.add(constituentCombo, gbc);

      // Fill the combo with the existing constituent set managers.
      String typeClassName = ConstituentSetManager.class.getName();
      // The combo lists the constituent set managers that exist when the panel is built. An empty
      // list leaves no selection, so isValidSelection rejects the dialog.
      Vector mgrs = ClientApp.Workspace().getManagerProxyList("rss", typeClassName);
      RmaListModel model = new RmaListModel(true, mgrs);
      constituentCombo.setModel(model);
    }

    // Check if this type of manager has geometry enabled.
    if(geometryEnabled)
    {
      JLabel label = WqI18n.create("Param.ParameterSetEditor.Label.Geometry").createJLabel();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      panel.add(label, gbc);

      geometryCombo = new RmaJComboBox();
      label.setLabelFor(geometryCombo);
      gbc.gridx = GridBagConstraints.RELATIVE;
      gbc.gridy = GridBagConstraints.RELATIVE;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = .001;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      panel.add(geometryCombo, gbc);

      // Fill the combo with the existing geometry managers.
      String mgrType = WqGeometry.class.getName();
      // The combo lists the geometry managers that exist when the panel is built. An empty list
      // leaves no selection, so isValidSelection rejects the dialog.
      Vector mgrs = ClientApp.Workspace().getManagerProxyList("rss", mgrType);
      RmaListModel model = new RmaListModel(true, mgrs);
      geometryCombo.setModel(model);
    }
    return panel;
  }

  /**
   * Return the combo associated with managed proxies of geometry type.
   * Sub-classes can use this as a convenience rather then getting the manager
   * directly.
   * 
   * @return The geometry combo, null if not created.
   */
  public JComboBox<ManagerProxy> getGeometryCombo()
  {
    // This is null until a panel has been built for a geometry manager type.
    return geometryCombo;
  }

  /**
   * The name of the manager that this new manager is being created for. Used
   * for error messages and such.
   * 
   * @return The manager type name.
   */
  protected abstract String getManagerTypeName();

  /**
   * Returns the file extension for this manager.
   * 
   * @return The file extension.
   */
  protected abstract String getFileExtension();

  /**
   * Returns the folder name for this manager.
   * 
   * @return The folder name.
   */
  protected abstract String getFolderName();

  /**
   * This method gets called right after the manager has been created and
   * named, before the combo selections and the identifier are applied.
   * Useful if you want to modify the manager.
   * 
   * @param mgr
   * @param name
   * @param description
   */
  protected void beforeManagerSave(Manager mgr, String name, String description)
  {}

  /**
   * This method gets called after the manager's identifier has been set,
   * right before the call to saveManagerAs(). If you have some information
   * that really needs to be kept track of per-instance then this is the time.
   * 
   * @param mgr
   * @param name
   * @param description
   */
  protected void afterManagerSave(Manager mgr, String name, String description)
  {}

}
