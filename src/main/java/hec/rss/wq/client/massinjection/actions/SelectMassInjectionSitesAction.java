/*
 * Lets the user change the sites of an open mass injection set in a modal mover dialog. The
 * available sites are those FindSitesForGeometry matches to the set's geometry, minus the ones the
 * editor already lists. On OK, the chosen sites get their sub-domain or junction references and
 * replace the editor's site list.
 */
package hec.rss.wq.client.massinjection.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.gui.MoverDialog2;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.massinjection.FindSitesForGeometry;
import hec.rss.wq.client.massinjection.MassInjectionEditor;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import rma.util.RMASort;

/**
 *
 * This class shows a mover dialog with sites available and
 * already selected and allows the user to add sites to a set
 */
public class SelectMassInjectionSitesAction {

  private MassInjectionSetManager manager;
  private MassInjectionEditor editor;

  /**
   * Show and update the sites of a set.
   * @param editor
   * @param manager
   */
  public SelectMassInjectionSitesAction(MassInjectionEditor editor, MassInjectionSetManager manager) {
    this.editor = editor;
    this.manager = manager;
  }

  public void selectSites() {
    ClientMode clientMode = ClientApp.frame().getCurrentMode();
    // Outside water quality mode, or without a master mass injection manager, no dialog is shown.
    if (!(clientMode instanceof WaterQualityMode)) {
      return;
    }
    WaterQualityMode wqMode = (WaterQualityMode) clientMode;
    MassInjectionManager miManager = wqMode.getMassInjectionManager();
    if (miManager == null) {
      return;
    }
    WqGeometry geometry = manager.getGeometry();
    List allSites = miManager.getMassInjectionSites();
    FindSitesForGeometry finder = new FindSitesForGeometry();
    List possibleSites = finder.findSites(geometry, allSites, wqMode.getStreamAlignment());
    // Both lists are sorted with RMASort so the dialog shows them in order.
    RMASort.quickSort(possibleSites);

    ArrayList otherSites = new ArrayList();
    otherSites.addAll(allSites);
    List sitesSet = (List)editor.getSiteNodes().stream().map(x -> x.getSite()).collect(Collectors.toList());
    RMASort.quickSort(sitesSet);

    String title = WqI18n.create("MI.SelectSitesAction.Title").getText();
    MoverDialog2 dialog = new MoverDialog2(editor, true, title);
    // Removing the editor's current sites keeps each site on only one side of the dialog.
    possibleSites.removeAll(sitesSet);
    dialog.setData(possibleSites, sitesSet);
    dialog.setAvailableListLabel(WqI18n.create("MI.SelectSitesAction.Title.AvailableSites").getText());
    dialog.setSelectedListLabel(WqI18n.create("MI.SelectSitesAction.Title.SelectedSites").getText());
    dialog.setDescVisible(false);
    dialog.setVisible(true);
    // Cancel leaves both the editor and the set unchanged.
    if (dialog.isCanceled()) {
      return;
    }

    List selectedSites = dialog.getSelectedObjectsList();
    // Each site in the final selection, old or new, gets its reference from this finder's match
    // for the set's geometry.
    for(int i=0; i<selectedSites.size(); ++i) {
      MassInjectionSite site = (MassInjectionSite) selectedSites.get(i);
      Object match = finder.getMatchFor(site);
      MassInjectionSiteData data = ((WQMassInjectionSet)manager.getSet()).getMassInjectionSiteData(site);
      if(match instanceof SubDomain) {
        SubDomain subDomain = (SubDomain)match;
        data.setSubDomainRef(subDomain.getRef());
      } else if(match instanceof SubDomainJunction) {
        SubDomainJunction junction = (SubDomainJunction)match;
        data.setSubDomainJunctionRef(junction.getRef());
      }
    }
    // The editor takes the whole selection as its new site list and is marked modified so the
    // change can be saved.
    editor.setSites(selectedSites);
    editor.setModified(true);
  }
}
