package hec.rss.wq.client.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.gui.NameDialog;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;

import java.awt.Dialog;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

/**
 * Renames manager with dialog box input for new name and description. Use
 * existing names to cross check to see if the user is naming it anything
 * already existing. Also returns the rename manager if succeeded.
 * 
 * 
 */
public abstract class AbstractRenameManagerAction
{
  private static final Logger LOGGER = Logger.getLogger(AbstractRenameManagerAction.class.getName());

  private Dialog              parentDialog;

  public AbstractRenameManagerAction(Dialog parentDialog)
  {
    this.parentDialog = parentDialog;
  }

 

  /**
   * Rename the manager. Brings up rename options for the user to use to set the
   * new manager name.
   * 
   * @param mgr The manager to rename.
   * @param description The description shown in the dialog.
   * @param title The dialog title.
   * @param clazzName Class name of the manager type.
   * 
   * @return Manager object if it succeeded, otherwise null.
   */
  public Manager renameManager2(Manager mgr, String description, String title, String clazzName)
  {
    Manager renamedManager = null;
    if(mgr != null)
    {
      // If it's been modified then save before rename.
      if(mgr.isModified())
      {
        ClientApp.Workspace().saveManager("rss", mgr);
      }

      NameDialog nd = new NameDialog(parentDialog, title, true, NameDialog.DESCRIPTION);

      // Existing names let the dialog flag duplicates. The current name and given description are
      // filled in.
      WaterQualityMode.addExistingNames(nd, clazzName);
      nd.setName(mgr.getName());
      nd.setDescription(description);
      nd.setShowWarningForEmptyName(true);

      nd.setVisible(true);

      if(!nd.isCanceled())
      {
        // Null is returned when the user cancels or the rename fails.
        Manager mgrOut = applyRename(mgr, nd.getName(), nd.getDescription(), clazzName);
        if(mgrOut != null)
        {
          renamedManager = mgrOut;
        }
      }
    }

    return renamedManager;
  }

  /**
   * Back end method that does the renaming of the manager object and the
   * associated file.
   * 
   * @param mgr The manager to rename.
   * @param newName The new name.
   * @param newDescription The new description.
   * @param clazzName Class name of the manager type.
   * 
   * @return Manager if it worked. Null if it didn't.
   */
  private Manager applyRename(Manager mgr, String newName, String newDescription, String clazzName)
  {
    Manager renamedManager = null;

    // The new identifier is built for the typed name. Its path comes from the subclass's folder
    // name and file extension.
    Identifier id = ClientApp.Workspace().getManagerIdentifier("rss", clazzName, newName,getFileExtension());
    id.setDescription(newDescription);
    id.setPath(WaterQualityMode.getManagerPath(newName, getFolderName(),getFileExtension()));
    Identifier newID = null;

    // Do the actual renaming.
    RmiFileManager fileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote(); 
    
      try
      {
        // The remote newFile returning null means no file was created. An existing file gets its
        // own message, and any other failure gets the general one.
        if((newID = fileManager.newFile(ClientApp.app().getUser(), id)) == null)
        {
          if(fileManager.fileExists(id.getPath()))
          {
            String failureMessage = getFileExistsMessage(id.getPath());
            String failureTitle = getFileExistsTitle();

            // File already exists.
            JOptionPane.showMessageDialog(parentDialog, failureMessage, failureTitle, JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            // Failed to rename manager. A general failure message.
            String failureMessage = getRenameFailedMessage(id.getPath());
            String failureTitle = getRenameFailedTitle();
            JOptionPane.showMessageDialog(parentDialog, failureMessage, failureTitle, JOptionPane.ERROR_MESSAGE);
          }
          return null;
        }
      }
      catch(RemoteException ex)
      {
        // A remote failure is only logged. The user sees no message.
        LOGGER.log(Level.WARNING, "rename: RemoteException ", ex);
        return null;
      }
    boolean isRenamed = false;   
    // The manager takes its name from the identifier the file manager returned, not the typed
    // text. Name and description are changed before renameManager runs, so they stay changed even
    // when it returns false.
    mgr.setName(newID.getName());
    mgr.setDescription(newDescription);
    ClientWorkspace ws = ClientApp.Workspace();
    if (ws.renameManager("rss",mgr,newID))
    {
      isRenamed = true;
    }
    
    if(isRenamed)
    {
      renamedManager = mgr;
    }

    return renamedManager;
  }
  
  /**
   * Title of the general failure message shown when the rename operation failed.
   * @return The title.
   */
  protected abstract String getRenameFailedTitle();
  
  /**
   * Message to display when the rename operation failed.
   * @param path
   * @return The message.
   */
  protected abstract String getRenameFailedMessage(String path);
  
  /**
   * Return the title for the message shown when the file already exists.
   * @return The title.
   */
  protected abstract String getFileExistsTitle();

  /**
   * Message to display when a file already exist.
   * @param path
   * @return The message.
   */
  protected abstract String getFileExistsMessage(String path);
  
  /**
   * Returns the file extension for this manager.
   * @return The file extension.
   */
  protected abstract String getFileExtension();
  /**
   * Returns the folder name for this manager.
   * @return The folder name.
   */
  protected abstract String getFolderName();
}
