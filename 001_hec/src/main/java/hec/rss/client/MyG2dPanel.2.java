package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.rss.model.OpRule;

/**
 * Plot panel that can open a pop-up copy titled with the owning panel's controller and rule names.
 */
class MyG2dPanel extends G2dPanel
{
    final JVariableRateChangeFlowPanel owner;

    MyG2dPanel(JVariableRateChangeFlowPanel owner)
    {
        super();
        this.owner = owner;
    }

    public void showPopupPlot()
    {
        // Does nothing until the owner has a rule loaded.
        if (owner._currentRuleRef == null || owner._currentRuleRef.getRule() == null) {
            return;
        }
        G2dDialog dlg = createPopupPlot();
        OpRule rule = owner._currentRuleRef.getRule();
        String ctrlName = rule.getController().getName();
        // The controller name is passed through the system's key-string lookup before it goes into
        // the title.
        ctrlName = rule.getOperationsElement().getSystem().getNameForKeyString(ctrlName);
        String dialogTitle = "Flow Rate of Change Limit: " + ctrlName + "   " + owner.jRuleTxt.getText();
        dlg.setTitle(dialogTitle);
        dlg.setVisible(true);
    }
}
