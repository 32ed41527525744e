/*
 * Renames a parameter set through the inherited renameManager2 and casts the result to
 * ParameterSetManager. It supplies the dialog title, the error titles and the messages, which
 * embed the new file name. It also supplies the ".wqParameters" extension and the "wq/" folder,
 * the same values NewParameterSetAction uses.
 */
package hec.rss.wq.client.wqParameters.actions;

import hec.rss.wq.client.actions.AbstractRenameManagerAction;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

public class RenameParameterSetAction extends AbstractRenameManagerAction {
    public RenameParameterSetAction(Dialog owner) {
        super(owner);
    }

    public ParameterSetManager renameParameterSet(ParameterSetManager paramSet, String description) {
        String title = WqI18n.create("Param.ParamSetEditor.Rename.Title").getText();
        return (ParameterSetManager) this.renameManager2(paramSet, description, title, ParameterSetManager.class.getName());
    }

    @Override
    protected String getRenameFailedTitle() {
        return WqI18n.create("Param.ParamSetEditor.Rename.Error.Title").getText();
    }

    @Override
    protected String getRenameFailedMessage(String newFile) {
        return WqI18n.create("Param.ParamSetEditor.Rename.Msg.Open").format(newFile);
    }

    @Override
    protected String getFileExistsTitle() {
        // Uses the same title as the rename-failed error, so both errors share one heading.
        return WqI18n.create("Param.ParamSetEditor.Rename.Error.Title").getText();
    }

    @Override
    protected String getFileExistsMessage(String newFile) {
        return WqI18n.create("Param.ParamSetEditor.Rename.Msg.Exists").format(newFile);
    }

    @Override
    protected String getFileExtension() {
        return ".wqParameters";
    }

    @Override
    protected String getFolderName() {
        return "wq/";
    }
}
