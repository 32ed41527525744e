/*
 * Saves a mass injection set manager under a new name through the shared save-as flow, using the
 * .massInjection extension in the wq subdirectory.
 */
package hec.rss.wq.client.massinjection.actions;

import hec.rss.wq.client.actions.AbstractSaveManagerAsAction;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;

import java.awt.Dialog;

public class SaveMassInjectionSetAsAction extends AbstractSaveManagerAsAction {

  public SaveMassInjectionSetAsAction(Dialog parent) {
    super(parent);
  }

  public MassInjectionSetManager saveSetAs(MassInjectionSetManager mgr, String defaultName) {
    // Returns the base saveAs result cast to the set manager type.
    return (MassInjectionSetManager) super.saveAs(mgr, defaultName);
  }

  @Override
  protected String getFileExtension() {
    return ".massInjection";
  }

  @Override
  protected String getSubDirectory() {
    return "wq/";
  }

  @Override
  protected String getTypeName() {
    return MassInjectionSetManager.class.getName();
  }
}
