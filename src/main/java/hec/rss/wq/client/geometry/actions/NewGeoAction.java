package hec.rss.wq.client.geometry.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.geometry.ImportShapefilePanel;
import hec.rss.wq.client.geometry.NewGeometryDialog;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WQProgress;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.ui.ProgressListener;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.exception.ExceptionUtils;

import rma.util.RMAIO;

/**
 * This is action to do all the necessary steps to create a new geometry.
 * 
 */
public class NewGeoAction extends AbstractAction
{
    private GeometryEditor _editor;

    public NewGeoAction(GeometryEditor ge)
    {
        super();
        this._editor = ge;
        WqI18n i18n = WqI18n.create("Geo.Editor.MenuItem.New");
        i18n.configureAction(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        newGeometryAction();
    }

    public WqGeometry newGeometryAction()
    {
        String title = WqI18n.create("Geo.NewGeoDlg.Title").getText();
        NewGeometryDialog dlg = new NewGeometryDialog(_editor, title, WqGeometry.class.getName());
        dlg.setVisible(true);
        if (dlg.isCanceled())
        {
            // Cancelling creates nothing and leaves the cursor unchanged.
            return null;
        }
        String name = dlg.getManagerName();
        String desc = dlg.getManagerDesc();
        
        _editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        WqGeometry newGeo = null; 
        try
        {
            // Collects every error and warning from the import, including ones made from
            // exceptions below.
            WQProgress progress = new WQProgress();
            // Turns the user's name into a file name. The geometry file becomes
            // <workspace>/rss/wq/geometry/<that name>.geometry.
            String fileName = RMAIO.userNameToFileName(name);
            File file = new File(ClientApp.Workspace().getWorkspacePath());
            file = new File(file, "rss");
            String geoDir = "wq/geometry";
            String ext = ".geometry";
            if (!geoDir.isEmpty())
            {
                file = new File(file, geoDir);
            }
            // Ensures the extension begins with a dot, so "geometry" would become ".geometry".
            if (ext.length() > 0 && ext.charAt(0) != '.')
            {
                ext = "." + ext;
            }
            file = new File(file, fileName + ext);
            String filePath = file.getAbsolutePath();
            // The identifier is keyed by the file's absolute path, and the same id is used for the
            // later save, proxy lookup and delete.
            Identifier id = new Identifier(filePath);
            id.setName(name);
            id.setClassName(WqGeometry.class.getName());
            id.setDescription(desc);
            

            WqGeometry retResult =
                (WqGeometry) ClientApp.Workspace().newManager("rss", WqGeometry.class.getName() );
            // When the workspace returns no manager, import is skipped and showGeometryInModule is
            // still called with null.
            if( retResult == null )
            {
                newGeo = null;
            }
            else
            {
                retResult.setIdentifier(id);
                retResult.setName(name);
                retResult.setDescription(desc);
                ClientWorkspace ws = ClientApp.Workspace();
                if( ws == null )
                {
                    newGeo = null;
                }
                else
                {
                    // Writes the new manager at the identifier's path. On failure, an error is
                    // posted and no import happens.
                    boolean saved = ClientApp.Workspace().saveManagerAs("rss", retResult, id);
                    if( !saved )
                    {
                        String msg = WqI18n.create("WqModule.Msg.FailedCreateMgr").format(WqI18n.create("Geometry.Type").getText());
                        String failTitle = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();

                        ClientApp.app().postError(msg, failTitle);
                        newGeo = null;
                    }
                    else
                    {
                        newGeo = retResult;
                    }
                }
            }
            
            
            if (newGeo != null)
            {
                // Import the selected network into the new geometry
                try
                {
                    RssSystem system = dlg.getSelectedNetwork();
                    int selectedCrossSectionManagerId = dlg.getCrossSectionManagerId();
                    // A shapefile of cross-section lines makes a new cross-section set, which the
                    // geometry takes in place of one chosen from the workspace.
                    File shapefile = dlg.getCrossSectionShapefile();
                    CrossSectionManager crossSections = shapefile == null ? null
                        : new NewCrossSectionManagerAction(shapefile).createCrossSectionManager();
                    // A set built from a shapefile is saved first, and its index replaces the id
                    // picked in the dialog.
                    if (crossSections != null)
                    {
                        ImportShapefilePanel columns = dlg.getShapefilePanel();
                        crossSections.setRiverColumn(columns.getRiverColumnName());
                        crossSections.setReachColumn(columns.getReachColumnName());
                        crossSections.setStationColumn(columns.getStreamStationColumnName());
                        ClientApp.Workspace().saveManager("rss", crossSections);
                        selectedCrossSectionManagerId = crossSections.getIndex();
                    }
                    String rasSteadyFile = dlg.getRasSteadyFlowFile();
                    if(rasSteadyFile != null)
                    {
                        // Only set when the dialog named a steady flow file.
                        newGeo.setSteadyFlowPath(new File(rasSteadyFile).toPath());
                    }
                    newGeo.setNetworkId(system.getIndex());
                    newGeo.setCrossSectionManagerId(selectedCrossSectionManagerId);
                    // Needs the network id and cross-section id set above. Problems are reported
                    // into progress rather than thrown.
                    newGeo.importSystem(system, progress);
                }
                catch(Exception exc)
                {
                    // Any exception in the import becomes an error message with its stack trace,
                    // so it takes the same delete path below.
                    progress.progress(WqI18n.create("Geo.ImportRasSteady.Msg.ImportException").format(ExceptionUtils.getStackTrace(exc)), ProgressListener.MessageType.ERROR);
                }
                // Errors undo the creation. The saved geometry is deleted and null is returned
                // without showing anything in the module.
                if (progress.hasErrors())
                {
                    List<String> messages = progress.getErrorMessages();
                    String messageString = messages.stream().collect(Collectors.joining(System.lineSeparator()));

                    title = WqI18n.create("Geo.NewGeoDlg.Msg.ImportFailed.Title").getText();
                    JOptionPane.showMessageDialog(_editor, messageString, title, JOptionPane.ERROR_MESSAGE);
                    
                    
                    ClientApp.Workspace().deleteManager("rss", newGeo.getIdentifier(), true);
                    return null;
                }
                else if(progress.hasWarnings())
                {
                    List<String> warningMessages = progress.getWarningMessages();
                    String messageString = warningMessages.stream().collect(Collectors.joining(System.lineSeparator()));
                    title = WqI18n.create("Geo.NewGeoDlg.Msg.ImportFailed.Title").getText();
                    JOptionPane.showMessageDialog(_editor, messageString, title, JOptionPane.WARNING_MESSAGE);
                }
                

                ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", newGeo.getIdentifier());
                // The proxy exists now that the geometry was saved under its identifier.
                _editor.getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(proxy), true); 
                _editor.selectDefaultCrossSections();
                // Saved again after import so the imported content is stored, then the workspace
                // itself is saved.
                ClientApp.Workspace().saveManager("rss", newGeo);
                ClientApp.Workspace().saveWorkspace();
            }

            showGeometryInModule(newGeo);
        }
        finally
        {
            _editor.setCursor(Cursor.getDefaultCursor());
        }

        return newGeo;
    }

    /**
     * Assumes the current module is a WaterQualityMode, or the cast throws. The geometry may be
     * null.
     */
    public static void showGeometryInModule(WqGeometry newGeo)
    {
        WaterQualityMode currentModule = (WaterQualityMode) ClientApp.frame().getCurrentModule();
        currentModule.setGeometry(newGeo);
    }

    /**
     * Names of all geometry managers in the workspace's rss section, skipping null proxies.
     */
    private List<String> getExistingGeometryNames()
    {
        Vector<ManagerProxy> managerList = ClientApp.Workspace().getManagerProxyList("rss", WqGeometry.class.getName());
        List<String> geoNames = new ArrayList<>();
        for (int i = 0; i < managerList.size(); i++)
        {
            ManagerProxy manager = managerList.get(i);
            if (manager != null)
            {
                geoNames.add(manager.getName());
            }
        }
        return geoNames;
    }

}
