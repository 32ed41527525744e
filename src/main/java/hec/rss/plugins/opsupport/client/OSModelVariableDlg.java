/*
 * Independent-variable dialog variant that, after the parent builds its controls, runs the
 * release-function combo change handler once and hides the time-series option.
 */
package hec.rss.plugins.opsupport.client;

import hec.rss.client.IndependentVariableDialog;

import java.awt.Frame;

import rma.swing.ButtonCmdPanel;

public class OSModelVariableDlg extends IndependentVariableDialog
{
  ButtonCmdPanel _cmdPanel;
  boolean _canceled;

  public OSModelVariableDlg(Frame frame, boolean modal)
  {
    super(frame, modal);
  }
  
  public OSModelVariableDlg(Frame frame, boolean modal, int valueType, String alternative)
  {
    super(frame, modal, valueType, alternative);
  }
  
  protected void buildControls()
  {
    super.buildControls();
    releasefunctionComboChanged();
    setTSOptionVisible(false);
  }
}
