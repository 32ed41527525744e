/*
 * Creates a new parameter set through the inherited manager-creation flow. It supplies the
 * localized type name, the ".wqParameters" extension and the "wq/" folder, and casts the created
 * manager to ParameterSetManager. beforeManagerSave does nothing, so no extra step runs before the
 * save.
 */
package hec.rss.wq.client.wqParameters.actions;

import hec.clientapp.model.Manager;
import hec.rss.wq.client.actions.AbstractNewManagerAction;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class NewParameterSetAction extends AbstractNewManagerAction {

    public NewParameterSetAction(Dialog client) {
        super(client);
    }

    public ParameterSetManager createParameterSet() {
        String title = WqI18n.create("Param.ParamSetEditor.New.Title").getText();

        // The class name tells the inherited createManager which manager type to create.
        return (ParameterSetManager) this.createManager(title, ParameterSetManager.class.getName());
    }

    @Override
    protected String getManagerTypeName() {
        return WqI18n.create("Parameter.Type").getText();
    }

    @Override
    protected String getFileExtension() {
        return ".wqParameters";
    }

    @Override
    protected String getFolderName() {
        return "wq/";
    }

    @Override
    protected void beforeManagerSave(Manager manager, String description, String name) {
    }
}
