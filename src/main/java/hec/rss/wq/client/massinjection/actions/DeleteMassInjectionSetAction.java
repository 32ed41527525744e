/*
 * Deletes a mass injection set after a confirmation dialog, then tells the water quality mode
 * about the proxy of the removed set.
 */
package hec.rss.wq.client.massinjection.actions;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.actions.DeleteAction;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class DeleteMassInjectionSetAction extends DeleteAction {

  public DeleteMassInjectionSetAction(Dialog parent) {
    super(parent);
  }

  public Identifier delete(Identifier id) {
    String msg = WqI18n.create("MI.MassInjectionEditor.Msg.Delete").format(id.getName());
    String title = WqI18n.create("MI.MassInjectionEditor.Msg.Delete.Title").getText();

    // The proxy is looked up before confirmAndDelete. The mode is told only when that call returns
    // a non-null id, and that id is then returned.
    ManagerProxy managerProxy = ClientApp.Workspace().getManagerProxy("rss", id);
    id = confirmAndDelete(id, msg, title);
    if(id != null) {
      WaterQualityMode clientMode = (WaterQualityMode) ClientApp.frame().getCurrentMode();
      clientMode.massInjectionSetDeleted(managerProxy);
    }

    return id;
  }
}
