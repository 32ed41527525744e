/*
 * Sets up renaming for mass injection set managers. It passes a localized title to the base rename
 * and casts the result back to the set manager type. It also gives the file extension and folder
 * that locate the set files.
 */
package hec.rss.wq.client.massinjection.actions;

import hec.rss.wq.client.actions.AbstractRenameManagerAction;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class RenameMassInjectionSetAction extends AbstractRenameManagerAction {

  public RenameMassInjectionSetAction(Dialog parent) {
    super(parent);
  }

  /**
   * The localized title is passed to renameManager2, and the result is cast back to the set
   * manager type.
   */
  public MassInjectionSetManager renameSet(MassInjectionSetManager mgr, String description) {
    String title = WqI18n.create("MI.MassInjectionEditor.Title.Rename").getText();
    return (MassInjectionSetManager) super.renameManager2(mgr, description, title, MassInjectionSetManager.class.getName());
  }

  /**
   * Each of the four failure and file-exists hooks returns null, so this class supplies no
   * set-specific text.
   */
  @Override
  protected String getRenameFailedTitle() {
    return null;
  }

  @Override
  protected String getRenameFailedMessage(String newName) {
    return null;
  }

  @Override
  protected String getFileExistsTitle() {
    return null;
  }

  @Override
  protected String getFileExistsMessage(String str) {
    return null;
  }

  /**
   * The extension and folder match the ones used when a new mass injection set is created.
   */
  @Override
  protected String getFileExtension() {
    return ".massInjection";
  }

  @Override
  protected String getFolderName() {
    return "wq/";
  }
}
