/*
 * Shows and edits the name and description of a peaking-power time-series operating rule, with an
 * instruction label in place of any other inputs. setRuleRef first saves pending edits to the
 * previous rule and then fills the panel from the new one. savePanel rejects an empty name, then
 * writes the name to both the rule and its reference and the description to the rule. _oldRuleName
 * remembers the last loaded or saved name.
 */
package hec.rss.client;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.OpRuleRef;
import hec.rss.model.PeakingPowerTsOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class JPeakingPowerTSRulePanel
    extends DefaultJPanel
    implements ActionListener, FocusListener
{
  Insets INSETS5555 = new Insets(5, 5, 5, 5);
  Insets INSETS5500 = new Insets(5, 5, 0, 0);
  Insets INSETS5505 = new Insets(5, 5, 0, 5);
  Insets INSETS5550 = new Insets(5, 5, 5, 0);

  String xUnits = new String("");
  String yUnits = new String("");

  /**
   * Updated by fillPanel and savePanel so the name before a rename is still known.
   */
  String _oldRuleName = "";

  // current rule
  OpRuleRef _currentRuleRef = null;
  /**
   * setParent casts its argument to JOperationsPanel, so passing any other panel type throws
   * ClassCastException.
   */
  DefaultJPanel _parent = null;

  JLabel jRuleLabel = new JLabel("Hydropower - Time Series Requirement:");
  NameDescriptionPanel jNameDescPanel = new NameDescriptionPanel(8L);
  JLabel spacerLabel = new JLabel("");
  /**
   * The HTML wrapper lets the long instruction text wrap inside the label.
   */
  JLabel userInstructionLabel = new JLabel("<html>This Hydropower - Time Series Requirement Rule requires you to specify" +
      " a Time Series of Power Requirements to be used by PriroVan during the compute.  This Time Series must be specified from " +
      "the Time Series Tab of the Alternative Editor.</html>");

  public JPeakingPowerTSRulePanel()
  {
	   
	 setLayout(new GridBagLayout());
	 // The name cannot be typed here.
	 jNameDescPanel.setNameEditable(false);
	 jNameDescPanel.setNameDocument(new DssPathnamePartDocument());
	 jNameDescPanel.setNameLabel(jRuleLabel.getText());
	 add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	 add(userInstructionLabel, new RmaGridBagConstraints(0, 1, 4, 1, 1.0, 1.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(30, 15, 10, 15), 0, 0));
	 // An empty filler panel with weights 1.0 takes leftover space below the instructions.
	 add(new JPanel(new GridBagLayout()), new RmaGridBagConstraints(0, 2, 3, 1, 1.0, 1.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					  
  }


  /**
   * Does nothing without a current rule reference. The cast below throws ClassCastException if the
   * referenced rule is not a PeakingPowerTsOpRule.
   */
  public void fillPanel()
  {
	  if (_currentRuleRef == null) return;
	    clearPanel();
	    
	    PeakingPowerTsOpRule rule = (PeakingPowerTsOpRule) _currentRuleRef.getRule();
	    _oldRuleName = rule.getName();
	    jNameDescPanel.setName(rule.getName());
	    jNameDescPanel.setDescription(rule.getDescription());
	    setModified(false);
  }


  public void itemStateChanged(ItemEvent e)
  {
    if(e.getStateChange() == ItemEvent.DESELECTED) return;
    Object object = e.getSource();
   
  }

  public void refresh()
  {
 
  }

  /**
   * The empty-name check runs before anything is written, so a rejected save leaves the rule and
   * reference untouched. After a successful save the panel is marked unmodified.
   */
  public boolean savePanel()
  {
    if(_currentRuleRef == null) return(false);
    if(jNameDescPanel.getName().equals(""))
    {
      RMAIO.postError(this,"Cannot have an empty rule name!");
      return(false);
    }
    PeakingPowerTsOpRule rule = (PeakingPowerTsOpRule) _currentRuleRef.getRule();
    if(rule == null) return(false);
    _currentRuleRef.getRule().setName(jNameDescPanel.getName());
    _currentRuleRef.setName(jNameDescPanel.getName());
    _oldRuleName = jNameDescPanel.getName();
    rule.setDescription(jNameDescPanel.getDescription());
    setModified(false);
    return(true);
  }

  public void clearPanel()
  {
   }


  /**
   * A null reference is ignored and the current rule stays shown. Saving before the switch sends
   * pending edits to the old rule rather than the new one.
   */
  public void setRuleRef (OpRuleRef ruleRef)
  {
	  if (ruleRef == null) return;
	    if(isModified())
	    {
	      savePanel();
	    }
	    
	    _currentRuleRef = ruleRef;
	    fillPanel();
	   
  }

  public void setParent(JPanel parent)
  {
    _parent = (JOperationsPanel) parent;
  }

  // -------------------focus listener--------------------//
  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
    Object object = e.getSource();
    if(object == jNameDescPanel.getName())
    {
    	if(jNameDescPanel.getName().equals(""))
	    {
	      jNameDescPanel.setName(_currentRuleRef.getRule().getName());
	      RMAIO.postError(this,"Cannot have a blank Rule Name!");
	      return;
	    }
       _currentRuleRef.getRule().setName(jNameDescPanel.getName());
       _currentRuleRef.setName(jNameDescPanel.getName());
       ((JOperationsPanel)_parent).treeDataChanged(0,_oldRuleName,jNameDescPanel.getName());
    }
  }


  /**
   * Saves pending edits when the panel is left, so they are not lost on the next fillPanel.
   */
  public void deselectPanel()
  {
	if(isModified()) savePanel();

  }
}
