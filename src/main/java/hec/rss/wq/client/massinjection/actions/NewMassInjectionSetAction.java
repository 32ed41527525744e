/*
 * Creates a new mass injection set through the shared new-manager dialog, saved with the
 * .massInjection extension under the wq folder. The accessory panel adds a mover panel below the
 * base controls. Picking a geometry in the combo fills the mover panel with the master sites that
 * FindSitesForGeometry matches to that geometry. The dialog accepts only when at least one site is
 * selected. Before the manager is saved, the selected sites are copied into a new
 * WQMassInjectionSet whose site data carry the sub-domain or junction reference the finder found.
 */
package hec.rss.wq.client.massinjection.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.gui.MoverPanel;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.actions.AbstractNewManagerAction;
import hec.rss.wq.client.massinjection.FindSitesForGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.ui.NameDialog;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;

/**
 *
 * This class is responsible for creating a new mass injection set and saving it.
 */

public class NewMassInjectionSetAction extends AbstractNewManagerAction {

  /**
   * Set up by createAccessoryPanel and its combo listener, and read by beforeManagerSave and
   * isValidSelection. siteFinder is replaced on each geometry selection, so its matches belong to
   * the geometry picked last.
   */
  private JComboBox<ManagerProxy> managerCombo;
  private MoverPanel moverPanel;
  private FindSitesForGeometry siteFinder;

  public NewMassInjectionSetAction(Dialog parent) {
    super(parent);
  }

  @Override
  protected String getManagerTypeName() {
    return MassInjectionSetManager.class.getName();
  }

  @Override
  protected String getFileExtension() {
    return ".massInjection";
  }

  @Override
  protected String getFolderName() {
    return "wq/";
  }

  public MassInjectionSetManager createManager() {
    // The localized title text is passed as the type argument, together with the manager class
    // name.
    String type = WqI18n.create("MI.MassInjectionEditor.Title.New").getText();
    return (MassInjectionSetManager) createManager(type, MassInjectionSetManager.class.getName());
  }

  @Override
  protected Dimension getDialogSize() {
    return new Dimension(550, 350);
  }

  @Override
  protected boolean isResizable() {
    return false;
  }

  @Override
  protected void beforeManagerSave(Manager manager, String name, String description) {
    WQMassInjectionSet set = new WQMassInjectionSet();
    Vector selectedSites = moverPanel.getSelectedObjectsVector();
    set.setMassInjectionSiteList(selectedSites);
    // Each selected site gets the place the finder matched it to: a SubDomain sets the sub-domain
    // ref, a SubDomainJunction sets the junction ref, and any other match leaves both unset.
    for (int i = 0; i < selectedSites.size(); ++i) {
      MassInjectionSite site = (MassInjectionSite) selectedSites.get(i);
      WQMassInjectionSiteData siteData = set.getMassInjectionSiteData(site);
      Object match = this.siteFinder.getMatchFor(site);
      if (match instanceof SubDomain) {
        SubDomain subDomain = (SubDomain) match;
        siteData.setSubDomainRef(subDomain.getRef());
      } else if (match instanceof SubDomainJunction) {
        SubDomainJunction subDomainJunction = (SubDomainJunction) match;
        siteData.setSubDomainJunctionRef(subDomainJunction.getRef());
      }
    }
    set.setName(name);
    set.setDescription(description);
    ((MassInjectionSetManager) manager).setSet(set);
  }

  @Override
  protected JPanel createAccessoryPanel() {
    JPanel panel = super.createAccessoryPanel();
    JComboBox<ManagerProxy> combo = getGeometryCombo();
    if (combo != null) {
      managerCombo = combo;
      // Acts only on SELECTED events, since changing the combo also fires DESELECTED for the
      // previous item.
      combo.addItemListener((ItemEvent e) -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // The listener is added before moverPanel is created below, so until then it does
          // nothing.
          if (moverPanel != null) {
            NewMassInjectionSetAction.this.moverPanel.clearForm();
            var mode = ClientApp.frame().getCurrentMode();
            if (mode instanceof WaterQualityMode) {
              var wqMode = (WaterQualityMode) mode;
              var obj = NewMassInjectionSetAction.this.managerCombo.getSelectedItem();
              if (obj instanceof ManagerProxy) {
                ManagerProxy proxy = (ManagerProxy) obj;
                // Loads the geometry manager behind the chosen proxy so sites can be matched
                // against it.
                WqGeometry geometry = (WqGeometry) proxy.loadManager(null, null);
                MassInjectionManager master = wqMode.getMassInjectionManager();
                if (master != null) {
                  List allSites = master.getMassInjectionSites();
                  NewMassInjectionSetAction.this.siteFinder = new FindSitesForGeometry();
                  List rightList = NewMassInjectionSetAction.this.siteFinder.findSites(geometry, allSites, wqMode.getStreamAlignment());
                  // Every matched site goes into the second list, which
                  // SelectMassInjectionSitesAction uses as the selected side, and the first list
                  // is left empty.
                  NewMassInjectionSetAction.this.moverPanel.setData(new ArrayList(), rightList);
                }
              }
            }
          }
        }
      });
    }

    this.moverPanel = new MoverPanel();
    this.moverPanel.setMoveUpDownVisible(false);
    this.moverPanel.setDescVisible(false);
    String text = WqI18n.create("MI.NewMassInjection.Title.Available").getText();
    this.moverPanel.setAvailableListLabel(text);
    text = WqI18n.create("MI.NewMassInjectionn.Title.Selected").getText();
    this.moverPanel.setSelectedListLabel(text);
    GridBagConstraints gbcGeneral2 = new GridBagConstraints();
    gbcGeneral2.gridx = GridBagConstraints.RELATIVE;
    gbcGeneral2.gridy = GridBagConstraints.RELATIVE;
    // REMAINDER puts the mover panel on a row of its own, and weighty 2.0 gives it more of the
    // extra height than rows with smaller weights.
    gbcGeneral2.gridwidth = GridBagConstraints.REMAINDER;
    gbcGeneral2.weightx = 1.0;
    gbcGeneral2.weighty = 2.0;
    gbcGeneral2.anchor = GridBagConstraints.NORTHWEST;
    gbcGeneral2.fill = GridBagConstraints.BOTH;
    gbcGeneral2.insets = RmaInsets.INSETS5505;
    panel.add(this.moverPanel, gbcGeneral2);
    return panel;
  }

  @Override
  protected boolean isValidSelection(NameDialog nameDialog) {
    // The base checks run first, and then at least one site must be selected; otherwise an
    // information message is shown and the dialog stays open.
    if (!super.isValidSelection(nameDialog)) {
      return false;
    } else {
      Vector selectedSites = this.moverPanel.getSelectedObjectsVector();
      if (selectedSites != null && !selectedSites.isEmpty()) {
        return true;
      } else {
        JOptionPane.showMessageDialog(nameDialog, WqI18n.create("MI.New.Msg.NoSitesSelected").getText(), WqI18n.create("MI.New.Msg.NoSitesSelected.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
    }
  }
}
