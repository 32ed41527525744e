/*
 * Deletes a parameter set after confirmation. It builds a localized message that contains the
 * set's name and a title, then returns whatever the inherited confirmAndDelete returns.
 */
package hec.rss.wq.client.wqParameters.actions;

import hec.io.Identifier;
import hec.rss.wq.client.actions.DeleteAction;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class DeleteParameterSetAction extends DeleteAction {
    public DeleteParameterSetAction(Dialog owner) {
        super(owner);
    }

    public Identifier confirmDelete(Identifier id) {
        String message = WqI18n.create("Param.Parameter.Delete").format(id.getName());
        String title = WqI18n.create("Param.Parameter.Delete.Title").getText();
        return this.confirmAndDelete(id, message, title);
    }
}
