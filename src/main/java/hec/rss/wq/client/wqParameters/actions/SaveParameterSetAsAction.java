/*
 * Copies a parameter set under a new name and description. Pending changes are saved first. A
 * NameDialog then asks for the name, and an identifier and a remote file are prepared for the new
 * path. A new manager is created, filled through saveManagerAs, and saved along with the
 * workspace. The method returns null when the input is null, the dialog is cancelled, the name is
 * empty, no proxy is found or the manager cannot be created.
 */
package hec.rss.wq.client.wqParameters.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.gui.NameDialog;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.wqParameters.ParameterSetEditor;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SaveParameterSetAsAction {
    /**
     * The logger is named after ParameterSetEditor, so these warnings appear under that editor's
     * logger.
     */
    private static final Logger logger = Logger.getLogger(ParameterSetEditor.class.getName());
    private Dialog owner;

    public SaveParameterSetAsAction(Dialog owner) {
        this.owner = owner;
    }

    public ParameterSetManager saveAs(ParameterSetManager paramSet, String newDescription) {
        if (paramSet == null) {
            return null;
        } else {
            // Unsaved changes are written first, so the stored source is current before it is
            // copied.
            if (paramSet.isModified()) {
                ClientApp.Workspace().saveManager("rss", paramSet);
            }

            String title = WqI18n.create("Param.ParamSetEditor.SaveAs.Title").format(paramSet.getName());
            NameDialog saveAsDialog = new NameDialog(this.owner, title, true, NameDialog.DESCRIPTION);
            saveAsDialog.setName(paramSet.getName());
            saveAsDialog.setDescription(newDescription);
            saveAsDialog.setLocationRelativeTo(ClientApp.frame());
            // Passes the names of existing parameter sets to the dialog.
            WaterQualityMode.addExistingNames(saveAsDialog, ParameterSetManager.class.getName());
            saveAsDialog.setVisible(true);
            if (saveAsDialog.isCanceled()) {
                return null;
            } else {
                ClientWorkspace workspace = ClientApp.Workspace();
                String description = saveAsDialog.getDescription();
                String name;
                // Only an empty name is refused; it shows a message and returns null before
                // anything is created.
                if ((name = saveAsDialog.getName()).length() == 0) {
                    JOptionPane.showMessageDialog(this.owner, WqI18n.create("Param.ParamSetEditor.SaveAs.Msg.Name").getText());
                    return null;
                } else {
                    Identifier newIdentifier = workspace.getManagerIdentifier("rss", ParameterSetManager.class.getName(), name, ".wqParameters");
                    // Replaces the path from getManagerIdentifier with the "wq/" path built for
                    // the name and extension.
                    newIdentifier.setPath(WaterQualityMode.getManagerPath(name, "wq/", ".wqParameters"));
                    Identifier fileIdentifier;
                    // When newRemoteFileID returns null, the existing file at that path is opened
                    // instead.
                    if ((fileIdentifier = workspace.newRemoteFileID(new Identifier(newIdentifier.getPath()))) == null) {
                        fileIdentifier = workspace.openRemoteFileID(new Identifier(newIdentifier.getPath()));
                    }

                    // The file comes from either the new or the opened remote file identifier.
                    newIdentifier.setFile(fileIdentifier.getFile());
                    newIdentifier.setDescription(description);
                    ManagerProxy paramSetMgrProxyFrom;
                    // If no proxy is found for the source's index, a warning is logged and null is
                    // returned before any new manager is created.
                    if ((paramSetMgrProxyFrom = workspace.getManagerProxy("rss", ParameterSetManager.class.getName(), paramSet.getIndex())) == null) {
                        logger.log(Level.WARNING, "saveAs: failed to find ManagerProxy for {0}", paramSet.getName());
                        return null;
                    } else {
                        ParameterSetManager paramSetTo;
                        if ((paramSetTo = (ParameterSetManager) workspace.newManager("rss", ParameterSetManager.class.getName())) == null) {
                            JOptionPane.showMessageDialog(this.owner, "Failed to create new Parameter Set", "Error", JOptionPane.ERROR_MESSAGE);
                            return null;
                        } else {
                            // The index, identifier, name and description are applied both before
                            // and after saveManagerAs. Whatever that call leaves in them, the new
                            // set ends up with its own index and the new name and description.
                            int index = paramSetTo.getIndex();
                            paramSetTo.setIdentifier(newIdentifier);
                            paramSetTo.setName(newIdentifier.getName());
                            paramSetTo.setDescription(newIdentifier.getDescription());
                            workspace.saveManagerAs("rss", paramSet, paramSetTo);
                            paramSetTo.setIndex(index);
                            paramSetTo.setIdentifier(newIdentifier);
                            paramSetTo.setName(newIdentifier.getName());
                            paramSetTo.setDescription(newIdentifier.getDescription());
                            // A failed save is only logged; the workspace is still saved and the
                            // new manager is still returned.
                            if (!workspace.saveManager("rss", paramSetTo)) {
                                logger.log(Level.WARNING, "saveAs: Failed to save new Parameter Set:{0}", paramSetTo.getName());
                            }

                            workspace.saveWorkspace();
                            return paramSetTo;
                        }
                    }
                }
            }
        }
    }
}
