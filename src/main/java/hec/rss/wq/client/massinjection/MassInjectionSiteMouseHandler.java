/*
 * Builds and shows the right-click menu for a mass injection site on the map. The entries depend
 * on the client mode's state: edit when the active set already holds the site, and add when it
 * does not but the site lies on the set's geometry. Rename and delete appear when a mass injection
 * manager exists. Each action looks its manager up again when clicked, changes the site or set,
 * marks the manager modified and repaints the map. An open mass injection editor is told about
 * renames and successful deletions.
 */
package hec.rss.wq.client.massinjection;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.gui.RenameDlg;
import hec.map.LocalPt;
import hec.rss.wq.client.WqClientMode;
import hec.rss.wq.map.MassInjectionManagerGlyph;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;

public class MassInjectionSiteMouseHandler {

    /**
     * Supplies the managers, the editor launcher and the editor display; it is read when the menu
     * is built and again inside each action.
     */
    private WqClientMode clientMode;
    
    public MassInjectionSiteMouseHandler(WqClientMode mode) {
        clientMode = mode;
    }
    
    /**
     * Returns true in every case, whether or not any action item was added.
     */
    public boolean showSiteMenu(final WQMassInjectionSite site, LocalPt point) {
        
        // Localized word for the site type, used to build the rename and delete item texts.
        final String name = WqI18n.create("MI.Site.Type").getText();
        
        JPopupMenu siteMenu = new JPopupMenu(site.getName());
        
        RmaJMenuLabel label = new RmaJMenuLabel(site.getName());
        siteMenu.add(label);
        siteMenu.addSeparator();

        final MassInjectionSetManager miManager = clientMode.getMassInjectionSetManager();
        
        // The edit entry appears only when the active set holds this site's id, and it is shown in
        // bold.
        if (miManager != null && miManager.getSet().hasMassInjectionSite(site.getId()))
        {
            JMenuItem jmiEditSite = WqI18n.create("MI.MouseHandler.EditSite").createMenuItem();
            Font menuFont = jmiEditSite.getFont();
            jmiEditSite.setFont(new Font(menuFont.getName(), Font.BOLD, menuFont.getSize()));
            jmiEditSite.setName(site.getName());
            jmiEditSite.addActionListener(( e ) -> {
                clientMode.displayMassInjectionEditor(site);
            });
            siteMenu.add(jmiEditSite);
            siteMenu.addSeparator();
        }

        // For a site outside the set, the add entry appears only if FindSitesForGeometry returns a
        // match for it on the set's geometry. The first stream alignment manager, or null when
        // there is none, is passed to that search.
        if (miManager != null && !miManager.getSet().hasMassInjectionSite(site.getId()))
        {
            FindSitesForGeometry finder = new FindSitesForGeometry();
            Vector strMgrs = ClientApp.Workspace().getManagerProxyList("", StreamAlignment.class.getName());
            StreamAlignment streamMgr = strMgrs.size() > 0 ? (StreamAlignment) ((ManagerProxy) strMgrs.get(0)).loadManager(null, null) : null;
            
            List<WQMassInjectionSite> sitesToAdd = new ArrayList<WQMassInjectionSite>();
            sitesToAdd.add(site);
            List<WQMassInjectionSite> matches = finder.findSites(miManager.getGeometry(), sitesToAdd, streamMgr);           
            if (matches.size() > 0) {
                // The set manager is cast to JsonManager only to show its name in the item text.
                String menuText = "Add " + site.getName() + " to " + ((JsonManager)miManager).getName();
                JMenuItem jmiAddSite = new JMenuItem(menuText);
                jmiAddSite.setName(site.getName());
                jmiAddSite.addActionListener(ev -> {
                    WQMassInjectionSite _site = site;
                    MassInjectionSiteMouseHandler _parent = this;
                    // The set manager is fetched again at click time, so the site goes to
                    // whichever set is active then; the set is marked modified and the map
                    // repainted only when addMassInjectionSite reports success.
                    MassInjectionSetManager localmiManager = clientMode.getMassInjectionSetManager();
                    
                    if (_site != null && localmiManager != null)
                    {
                        if (localmiManager.addMassInjectionSite( _site ))
                        {
                            localmiManager.setModified(true);
                            ClientApp.frame().getMapPanel().paintMap();
                        }
                    }
                        
                });
                siteMenu.add(jmiAddSite);
                siteMenu.addSeparator();
            } 
        }
       
        // Rename and delete are offered only while the client mode has a mass injection manager,
        // and they act on that manager rather than on the set manager.
        if (clientMode.getMassInjectionMgr() != null) {
            String menuText = "Rename " + name + "...";
            JMenuItem jmiRename = new JMenuItem(menuText);
            jmiRename.setName(site.getName());
            jmiRename.addActionListener( (e) -> {

                WQMassInjectionSite _site = site;
                MassInjectionSiteMouseHandler _parent = this;
                
                MassInjectionManager wqMgr = clientMode.getMassInjectionMgr();
                
                if (wqMgr != null)
                {
                    String title = WqI18n.create("MI.RenameSite.Title").getText();
                    RenameDlg dlg = new RenameDlg(ClientApp.frame(), title, true);
                    dlg.setName(_site.getName());
                    dlg.setExistingNames(wqMgr.getMassInjectionSiteNames());
                    dlg.setFileNameVisible(false);
                    dlg.setVisible(true);
                    // When the dialog is not canceled, the name and description change on the site
                    // object itself, the manager is marked modified, the map is repainted, and an
                    // open editor refreshes that site's node.
                    if (!dlg.getCanceled())
                    {
                        String name1 = dlg.getName();
                        String desc = dlg.getDescription();
                        _site.setName(name1);
                        _site.setDescription(desc);
                        wqMgr.setModified(true);
                        ClientApp.frame().getMapPanel().paintMap();
                        if (_parent.clientMode.getEditorLaucher().getMassInjectionEditor() != null)
                            _parent.clientMode.getEditorLaucher().getMassInjectionEditor().siteNodeChanged(_site);
                    }
                }
            } );

            siteMenu.add(jmiRename);

            menuText = "Delete " + name;
            JMenuItem jmiDelete = new JMenuItem(menuText);
            jmiDelete.setName(site.getName());
            jmiDelete.addActionListener(( e ) -> {
                WQMassInjectionSite _site = site;
                MassInjectionSiteMouseHandler _parent = this;
                MassInjectionManager wqMgr =  clientMode.getMassInjectionMgr();
                if (wqMgr != null)
                {
                    // The message shows the site through its string form.
                    String msg = "Do you want to delete Mass Injection Site " + _site;
                    int option = JOptionPane.showConfirmDialog(ClientApp.frame(),
                                    msg, "Confirm Delete", JOptionPane.YES_NO_OPTION);
                    if (option == JOptionPane.YES_OPTION)
                    {
                        // The open editor removes the site only when the manager reports the
                        // delete succeeded; the glyph selection is cleared and the map repainted
                        // after any Yes answer.
                        if (wqMgr.deleteMassInjectionSite(_site))
                        {
                            MassInjectionEditor miEd = _parent.clientMode.getEditorLaucher().getMassInjectionEditor();
                            if (miEd != null)
                                miEd.removeMassInjectionSite(_site);
                        }
                        MassInjectionManagerGlyph glyph = (MassInjectionManagerGlyph) ClientApp.frame()
                                        .getMapPanel().findGlyphOfClass( MassInjectionManagerGlyph.class.getName()  );
                        if (glyph != null)
                            glyph.clearSelection();
                        ClientApp.frame().getMapPanel().paintMap();
                    }
                }
            });
            siteMenu.add(jmiDelete);
        }
        
        // Shows the menu at the clicked point in the map panel's viewport.
        if (siteMenu.getComponentCount() > 0)
        {
            siteMenu.show(ClientApp.frame().getMapPanel().viewport(), point.x, point.y);
        }
        
        return true;
    }
}
