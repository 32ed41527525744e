/*
 * A checkbox tied to one water account curve. A click first checks that the curve has data, and
 * without data it shows an information message and unchecks itself. Otherwise it asks the curve to
 * notify its panel, and shouldCurveBePlotting repeats the data check, unchecking the box when the
 * data is gone.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import rma.swing.RmaJCheckBox;

/**
 * A checkbox that toggles plotting of a water account curve.
 */
class WaterAccountCurveCheckbox extends RmaJCheckBox
{

  private WaterAccountCurveBase _curve;  

  WaterAccountCurveCheckbox(final WaterAccountCurveBase curve, String label, boolean initSelected)
  {
    super(label);
    _curve = curve;
    setSelected(initSelected);
    // The lambda reads the _curve field when the event fires, so a curve swapped in by setCurve is
    // the one that gets checked.
    addActionListener(e -> checkboxSelectedAction(_curve));
  }
  
  WaterAccountCurveBase getCurve(){
    return _curve;
  }
  
  void setCurve(WaterAccountCurveBase curve){
    _curve = curve;
  }

  private void displayNullDataErrorMessage()
  {
    JOptionPane.showMessageDialog(this,
                                  "No data found for:\n" + getText(),
                                  "No Data",
                                  JOptionPane.INFORMATION_MESSAGE);
  }
  
  private void checkboxSelectedAction(WaterAccountCurveBase curve){
    if(!curve.hasData()){
      displayNullDataErrorMessage();
      // Calling setSelected from code fires no action event, so unchecking here does not call this
      // handler again.
      setSelected(false);
      return;
    }
    curve.notifySelectionChanged();
  }

  boolean shouldCurveBePlotting()
  {
    if(isSelected()){
      if(!_curve.hasData()){
        this.setSelected(false);
        return false;
      }
      return true;
    }
    return false;
  }

}
