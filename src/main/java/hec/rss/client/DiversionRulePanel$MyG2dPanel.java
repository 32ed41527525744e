/*
 * Plot panel that keeps its owning rule panel. showPopupPlot opens a dialog only when a rule is
 * loaded and createPopupPlot returns one, and titles that dialog with the rule name.
 */
package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.rss.model.Rule;

// plot panel whose popup plot is titled with the rule name
class DiversionRulePanel$MyG2dPanel extends G2dPanel
{
  final DiversionRulePanel owner;

  DiversionRulePanel$MyG2dPanel(DiversionRulePanel diversionRulePanel)
  {
    super();
    owner = diversionRulePanel;
  }

	public void showPopupPlot()
  {
  	if(owner._rule == null)
  	{
  		return;
  	}
  	
  	G2dDialog dlg;
  	
  	if((dlg = createPopupPlot()) == null)
  	{
  	  return;
  	}
  	
  	Rule rule = owner._rule;
  	rule.getSystem().getNameForKeyString(rule.getController().getName());
  	
  	dlg.setTitle("Diversion Function:    " + rule.getName() );
  	dlg.setVisible(true);
  }
}
