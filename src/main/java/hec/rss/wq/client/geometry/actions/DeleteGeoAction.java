/*
 * Deletes the geometry selected in the geometry editor after a yes/no confirmation. Only when the
 * workspace reports the delete succeeded does it tell the editor and the current water quality
 * mode, which both get the geometry's manager proxy.
 */
package hec.rss.wq.client.geometry.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class DeleteGeoAction extends AbstractAction
{

    private GeometryEditor _editor;

    public DeleteGeoAction(GeometryEditor ge)
    {
        super();
        this._editor = ge;
        WqI18n i18n = WqI18n.create("Geo.Editor.MenuItem.Delete");
        i18n.configureAction(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        deleteGeometryAction();
    }

    public void deleteGeometryAction()
    {
        WqGeometry geo = _editor.getSelectedGeometry();
        // Nothing selected means no dialog and no change.
        if (geo == null)
        {
            return;
        }
        
        String msg = WqI18n.create("Geo.NewGeoDlg.Msg.DeleteGeo").format(geo.getName());
        String title = WqI18n.create("Geo.NewGeoDlg.Msg.DeleteGeo.Title").format(geo.getName());
        int res = JOptionPane.showConfirmDialog(_editor, msg, title, JOptionPane.YES_NO_OPTION);
        // OK_OPTION has the same value as YES_OPTION, so this branch runs when the user answers
        // Yes.
        if (res == JOptionPane.OK_OPTION)
        {
            // Looked up before deleting, while the geometry is still registered, so this same
            // proxy can be passed to the editor and the mode afterwards.
            ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", geo.getIdentifier());
            boolean deleted = deleteGeometry(geo);
            if (deleted)
            {
                ManagerProxyWrapper deletedProxyWrapper = new ManagerProxyWrapper(proxy);
                _editor.geometryDeleted(deletedProxyWrapper);
                // Assumes the current mode is a WaterQualityMode, or the cast throws.
                WaterQualityMode waterQualityMode = (WaterQualityMode) ClientApp.frame().getCurrentMode();
                waterQualityMode.geometryDeleted(proxy);
            }
        }
    }

    /**
     * Removes the manager from the workspace's rss section by its identifier and returns whether
     * that succeeded.
     */
    public boolean deleteGeometry(WqGeometry geometry)
    {
        boolean deleted = ClientApp.Workspace().deleteManager("rss", geometry.getIdentifier(), true);
        return deleted;
    }

}
