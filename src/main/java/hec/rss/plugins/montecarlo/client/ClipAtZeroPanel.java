/*
 * Shows a single "Clip at zero" checkbox that writes a zero clip bound into a distribution's clip
 * data, plus a parameter value report button when the parent distribution panel is relative.
 * fillPanel stores the distribution in the inherited _dist field and syncs the checkbox to it.
 * Each later click calls updateActions, which rewrites that clip data in place.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.statistics.ClipData;
import hec.statistics.ClipDist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJPanel;

/**
 * Clip at zero panel for configuring a distribution panel.  The 
 * actual clip data can be implemented by the subclass for more flexibility in
 * how the clip data is configured.
 * @see MCInputStochasticVariableImpl
 */

public class ClipAtZeroPanel extends ClipPanelImpl
{
  protected RmaJCheckBox _clipZeroCheckbox;
  private RmaJButton _parameterValueReportButton;
  private RmaJPanel _buttonPanel;
  DistributionPanel _parent;
  


    
  /**
   * Builds the layout before adding listeners, because addListeners needs the checkbox that
   * buildPanel creates.
   */
  public ClipAtZeroPanel(DistributionPanel parent)
  {
      _parent=parent;
      buildPanel();
      addListeners();
    
  }
 
 
  /**
   * The titled clipping panel takes row 0 and stretches across; the button panel sits below it in
   * row 1.
   */
  private void buildPanel()
  {
    
    GridBagConstraints gbc=new GridBagConstraints();
    gbc.insets=RmaInsets.INSETS0555;
    RmaJPanel pan=new RmaJPanel(new GridBagLayout());
    //<editor-fold defaultstate="collapsed" desc="add panel to contain clipping stuff">
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.weightx=1.0;
    gbc.weighty=0.0;
    gbc.anchor=GridBagConstraints.NORTHWEST;
    gbc.fill=GridBagConstraints.HORIZONTAL;
    this.add(pan,gbc);
    pan.setBorder(BorderFactory.createTitledBorder("Distribution Clipping"));
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="clip at zero">
    _clipZeroCheckbox=new RmaJCheckBox("Clip at zero");
    gbc.gridx=0;
    gbc.gridy=0;
    gbc.weightx=1.0;
    gbc.weighty=0.0;
    gbc.anchor=GridBagConstraints.NORTHWEST;
    gbc.fill=GridBagConstraints.NONE;
    pan.add(_clipZeroCheckbox,gbc);
    //</editor-fold>
    _buttonPanel=new RmaJPanel();
    //<editor-fold defaultstate="collapsed" desc="panel to hold parameter value report button">
    GridBagConstraints gbc2=new GridBagConstraints();
    gbc2.gridx=0;
    gbc2.gridy=1;
    gbc2.gridwidth=1;
    gbc2.weightx=0.00;
    gbc2.weighty=0.00;
    gbc2.anchor=GridBagConstraints.NORTH;
    gbc2.fill=GridBagConstraints.NONE;
    this.add(_buttonPanel,gbc2);
    //</editor-fold>

    if(_parent.isRelative())
    {
    //<editor-fold defaultstate="collapsed" desc="parameter value report button">
    _parameterValueReportButton=new RmaJButton("Parameter Value Report");
    gbc2.gridx=0;
    gbc2.gridy=0;
    gbc2.weightx=1.0;
    gbc2.weighty=1.0;
    gbc2.anchor=GridBagConstraints.NORTH;
    gbc2.fill=GridBagConstraints.NONE;
    _buttonPanel.add(_parameterValueReportButton,gbc2);
    _parameterValueReportButton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        // Opens a report over the parent's input variables, which are cast to the Monte Carlo
        // implementation array.
        new ParameterValueReportDialog((MCInputStochasticVariableImpl[])_parent._parent.getInputVariable(),_parent._parent);
      }
    });
    //</editor-fold>
      
    }

  }
  
/**
 * The button exists only when the parent was relative at construction, so these two methods depend
 * on that.
 */
protected void disableReporting()
{
   _parameterValueReportButton.setEnabled(false);
}

protected void enableReporting()
{
  _parameterValueReportButton.setEnabled(true);
}

    private void addListeners()
    {
        _clipZeroCheckbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateActions();
            }
        });
    }

 /**
  * Both bounds are set to zero, and the clip data's minimum probability picks the side that is
  * clipped: at or below 0.5 the lower side is clipped when the box is checked, above 0.5 the upper
  * side. For example, minProb 0.3 with the box checked turns min clip on at 0 and max clip off,
  * while minProb 0.8 turns max clip on instead. Unchecking turns both off.
  */
 protected void updateActions()
 {
     boolean clip=_clipZeroCheckbox.isSelected();
     if(_dist==null || _dist.getClipData()==null)
         return;
     ClipData curData=_dist.getClipData();
     curData.setMinVal(0);
     curData.setMaxVal(0);
     if(curData.getMinProb()<=0.5)
     {
         curData.setMinClip(clip);
         curData.setMaxClip(false);
     }
     else
     {
             curData.setMinClip(false);
             curData.setMaxClip(clip);
     }
 }


 /**
  * Checks the box if either clip flag is set, then updateActions reduces the data to one side;
  * with both flags set and minProb 0.2, only min clip remains. Without clip data the checkbox is
  * left as it was.
  */
 public void fillPanel(ClipDist dist,int fillInd)
 {
         _dist=dist;
         if(_dist==null || _dist.getClipData()==null)
             return;
         ClipData curData=_dist.getClipData();
         _clipZeroCheckbox.setSelected(curData.hasMinClip()||curData.hasMaxClip());
         updateActions();
 }

  protected RmaJCheckBox[] getClipCheckboxes()
  {
   return new RmaJCheckBox[]{_clipZeroCheckbox};
  }
}
