/*
 * Creates and saves a cross-section manager named after a given shapefile. The action's text comes
 * from the i18n configuration, and a button press runs the same creation a direct caller of
 * createCrossSectionManager gets. The method builds an identifier for a file under the workspace's
 * rss/wq/geometry directory and asks the workspace for a new manager. It sets the name,
 * description and source path, then saves the manager and the workspace. It returns the manager,
 * or null when creation or saving fails.
 */
package hec.rss.wq.client.geometry.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.io.Identifier;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import rma.util.RMAIO;

public class NewCrossSectionManagerAction extends AbstractAction
{
    /**
     * Fixed at construction, so every call creates a manager from the same shapefile.
     */
    private File _shapeFile;
    public NewCrossSectionManagerAction(File shpFile)
    {
        super();
        WqI18n i18n = WqI18n.create("Geo.NewCrossSectionAction");
        i18n.configureAction(this);
        this._shapeFile = shpFile;
     }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The returned manager is dropped here; callers that need it call
        // createCrossSectionManager directly.
        createCrossSectionManager();
    }
    
    
    public CrossSectionManager createCrossSectionManager()
    {
        File shpFile = _shapeFile;
        String shpFileName = shpFile.getName();
        // The manager name is taken from the shapefile name, and a file-system form of it names
        // the saved file.
        String name = RMAIO.getFileNameNoExtension(shpFileName);
        String fileName = RMAIO.userNameToFileName(name);
        File file = new File(ClientApp.Workspace().getWorkspacePath());
        file = new File(file, "rss");

        String geoDir = "wq/geometry";
        String ext = ".crossSections";
        if (!geoDir.isEmpty())
        {
            file = new File(file, geoDir);
        }
        // The extension already starts with a dot, so no dot is added here.
        if (ext.length() > 0 && ext.charAt(0) != '.')
        {
            ext = "." + ext;
        }
        // The result is <workspace>/rss/wq/geometry/<fileName>.crossSections, the path stored in
        // the identifier.
        file = new File(file, fileName + ext);
        String filePath = file.getAbsolutePath();
        Identifier id = new Identifier(filePath);
        id.setName(name);
        id.setClassName(CrossSectionManager.class.getName());
        
        String msg = WqI18n.create("Geo.NewCrossSectionAction.MgrDesc").format(shpFileName);
        
        id.setDescription(msg);
        
        // If the workspace cannot create the manager, nothing is saved and null is returned below.
        CrossSectionManager manager =
            (CrossSectionManager) ClientApp.Workspace().newManager(
                "rss", CrossSectionManager.class
                    .getName());
        if( manager == null )
        {
            return null;
        }
        manager.setIdentifier(id);
        manager.setName(name);
        manager.setDescription(msg);

        // The manager keeps the absolute path of the shape file it was created from.
        manager.setRasFile(_shapeFile.getAbsolutePath());
        ClientWorkspace ws = ClientApp.Workspace();
        if( ws == null )
        {
            return null;
        }
        // The identifier built above decides where the manager is saved.
        boolean saved = ClientApp.Workspace().saveManagerAs("rss", manager, id);
        // On a failed save an error is posted, and the workspace itself is not saved.
        if( !saved )
        {
            String title = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();

            String localizedText =
                WqI18n.create("CrossSection.Type").getText();
            msg = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(
                localizedText );

            ClientApp.app().postError(msg, title);
            return null;
        }
        // The workspace is saved only after the manager has been saved successfully.
        ClientApp.Workspace().saveWorkspace();
        return manager;
        
    }

}
