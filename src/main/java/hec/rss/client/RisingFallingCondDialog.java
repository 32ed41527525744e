/*
 * Edits the rising/falling condition settings of an OpRule in a dialog that shows a read-only rule
 * name, a condition and a parameter picked from combos, an averaging period in hours and a
 * tolerance. fillForm fills both combos and copies the rule's values into the controls, turning
 * the averaging period from seconds into hours and wrapping the tolerance in a ParamDouble keyed
 * to the parameter and the rule's unit system. OK runs saveForm, which maps combo names back to
 * OpRule codes and hours back to seconds, then sets the accepted flag and hides the dialog. Cancel
 * clears the flag and hides it. A listener on the parameter combo re-keys the tolerance field to
 * each newly selected parameter.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.rss.model.OpRule;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTextField;

public class RisingFallingCondDialog extends RmaJDialog implements ItemListener, ButtonCmdPanelListener {

  /**
   * OK and Cancel flags are OR-ed together here, and the same IDs are compared in
   * buttonCmdActionPerformed once this dialog is registered as listener in buildControls.
   */
  ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

  JLabel _ruleLabel        = new JLabel("Rule:");
  RmaJTextField _ruleName_TF = new RmaJTextField("rule name");

  JLabel _conditionLabel   = new JLabel("Condition:");
  RmaJComboBox  _conditionCombo = new RmaJComboBox();

  JLabel _parameterLabel   = new JLabel( "Parameter:");
  RmaJComboBox _parameterCombo = new RmaJComboBox();

  RmaJLabel       _toleranceLabel = new RmaJLabel("Tolerance (%S):");
  RmaJDecimalField _tolerance_DF   = new RmaJDecimalField();

  JLabel           _periodLabel       = new JLabel("Averaging Period (hrs):");
  RmaJDecimalField _avgPeriod_DF      = new RmaJDecimalField();


  /**
   * Rule being edited, set by fillForm. While it is null, saveForm returns false without writing
   * and the parameter combo listener does nothing.
   */
  OpRule _opRule;

  /**
   * isOk reports this flag: cmdOK_Action sets it true and cmdCancel_Action sets it false.
   */
  boolean _isOk = false;

  /**
   * Sets the order of the condition combo. fillForm and saveForm compare against these exact
   * strings, so an entry renamed here would no longer match there.
   */
  public final static String[] _conditionNames  = {"Rising", "Rising or Constant", "Falling or Constant", "Falling"};
  /**
   * Order of the parameter combo. The strings are also matched in fillForm, saveForm and,
   * case-sensitively, in the parameter combo listener.
   */
  public final static String[] _parameterNames = {"Pool Elevation", "Inflow"};

  /**
   * All controls are created and laid out here. The combos stay empty until fillForm adds their
   * items.
   */
  public RisingFallingCondDialog(Dialog parent, boolean modal) {
    super(parent, modal);

    buildControls();
  }


  /**
   * Both combos are filled before the null check, so a null rule still gives selectable items but
   * leaves every other control unset.
   */
  public void fillForm(OpRule opRule) {
    int paramType;
    int riseFallCondition;
    int primaryAveragingPeriod;
    double tolerance;

    _opRule = opRule;

    clearForm();

    for (int i=0; i < _conditionNames.length; ++i)  {
      _conditionCombo.addItem(_conditionNames[i]);
    }
    for (int i=0; i < _parameterNames.length; ++i) {
      _parameterCombo.addItem(_parameterNames[i]);
    }

    if (_opRule == null) {
      return;
    }

    _ruleName_TF.setText(_opRule.getName());

    riseFallCondition = _opRule.getRiseFallCondition();
    // Codes RISING to FALLING select the matching condition. NONE or any other code leaves the
    // combo empty, and saveForm writes that back as NONE.
    if (riseFallCondition != OpRule.NONE) {
      if (riseFallCondition == OpRule.RISING) {
        _conditionCombo.setSelectedItem("Rising");
      }
      else if (riseFallCondition == OpRule.RISING_OR_CONST) {
        _conditionCombo.setSelectedItem("Rising or Constant");
      }
      else if (riseFallCondition == OpRule.FALLING_OR_CONST) {
        _conditionCombo.setSelectedItem("Falling or Constant");
      }
      else if (riseFallCondition == OpRule.FALLING) {
        _conditionCombo.setSelectedItem("Falling");
      }
      else {
        _conditionCombo.setSelectedIndex(-1);
      }
    } else {
      _conditionCombo.setSelectedIndex(-1);
    }


    // Parameter codes other than POOL_ELEVATION and INFLOW leave no selection, which saveForm
    // stores as NONE.
    paramType = _opRule.getParameterType();

    if (paramType == OpRule.POOL_ELEVATION) {
      _parameterCombo.setSelectedItem("Pool Elevation");
    } else if (paramType == OpRule.INFLOW) {
      _parameterCombo.setSelectedItem("Inflow");
    } else {
      _parameterCombo.setSelectedIndex(-1);
    }

    primaryAveragingPeriod = _opRule.getAveragingPeriod();
    // Integer.MIN_VALUE marks an unset period. It is shown as negative infinity, and saveForm
    // turns that back into MIN_VALUE.
    if (primaryAveragingPeriod == Integer.MIN_VALUE) {
      _avgPeriod_DF.setValue(Double.NEGATIVE_INFINITY);
    } else {
      // Need to convert from seconds to hours
      double value = ((double) primaryAveragingPeriod) / ((double) 3600);
      // For example, 5400 seconds displays as 1.5 hours.
      _avgPeriod_DF.setValue(value);
    }


    tolerance = _opRule.getRiseFallTolerance();
    // An unrecognised parameter type leaves the id at -1, so the tolerance carries neither the
    // elevation nor the flow parameter.
    int paramId = -1;
    if (paramType == OpRule.POOL_ELEVATION) {
      paramId = hec.data.Parameter.PARAMID_ELEV;
    } else if (paramType == OpRule.INFLOW) {
      paramId = hec.data.Parameter.PARAMID_FLOW;
    }

    int unitsSystem = _opRule.getUnitSystem();
    // The raw tolerance from the rule is paired with the parameter id and the rule's unit system
    // before the field shows it.
    ParamDouble pd = new ParamDouble(tolerance, paramId, unitsSystem, 3);
    _tolerance_DF.setValue(pd);
    _toleranceLabel.setLabelFor(_tolerance_DF);
  }


  /**
   * Writes condition, parameter, averaging period and tolerance back into the rule and returns
   * true. The rule name is read-only and is not saved.
   */
  public boolean saveForm() {
    String selectedItem;

    if (_opRule == null) {
      return false;
    }

    int riseFallCondition = OpRule.NONE;

    // No selection saves as NONE. Names are compared ignoring case but must otherwise match
    // _conditionNames.
    if (_conditionCombo.getSelectedIndex() < 0) {
      riseFallCondition = OpRule.NONE;
    }
    else {
      // A selected item that matches none of the four names keeps the NONE code set above.
      selectedItem = (String) _conditionCombo.getSelectedItem();


      if (selectedItem.equalsIgnoreCase("Rising")) {
        riseFallCondition = OpRule.RISING;
      } else if (selectedItem.equalsIgnoreCase("Rising or Constant")) {
        riseFallCondition = OpRule.RISING_OR_CONST;
      } else if (selectedItem.equalsIgnoreCase("Falling or Constant")) {
        riseFallCondition = OpRule.FALLING_OR_CONST;
      } else if (selectedItem.equalsIgnoreCase("Falling")) {
        riseFallCondition = OpRule.FALLING;
      }
    }
    _opRule.setRiseFallCondition(riseFallCondition);


    int parameterType = OpRule.NONE;

    if (_parameterCombo.getSelectedIndex() <0) {
      parameterType = OpRule.NONE;
    } else {
      selectedItem = (String)_parameterCombo.getSelectedItem();
      if (selectedItem.equalsIgnoreCase("Pool Elevation")) {
          parameterType = OpRule.POOL_ELEVATION;
      } else if (selectedItem.equalsIgnoreCase("Inflow")) {
          parameterType = OpRule.INFLOW;
      }
    }
    _opRule.setParameterType(parameterType);

    // MIN_VALUE is the unset marker that fillForm turns back into negative infinity.
    int avgPeriod_s = Integer.MIN_VALUE;
    double value_h = _avgPeriod_DF.getValueUndefined();
    // The cast truncates toward zero: 0.25 h gives 900 s, while 1.0001 h gives 3600.36 and is
    // stored as 3600.
    if (value_h != Double.NEGATIVE_INFINITY) {
      // Need to convert from hours to seconds
      avgPeriod_s = (int) (value_h * 3600.0);
    }
    _opRule.setAveragingPeriod(avgPeriod_s);

    // The tolerance is stored exactly as the field returns it. No unit conversion happens in this
    // method.
    double tolerance = _tolerance_DF.getValueUndefined();
    _opRule.setRiseFallTolerance(tolerance);

    return true;
}


  /**
   * Has no body. fillForm calls it before adding the combo items.
   */
  public void clearForm() {
  }


  public void setOk(boolean isOk) {
    _isOk = isOk;
  }

  public boolean isOk() {
    return _isOk;
  }


  public void buttonCmdActionPerformed(java.awt.event.ActionEvent actionEvent) {
    // Only OK and Cancel are handled. Any other ID is ignored.
    if (actionEvent.getID() == ButtonCmdPanel.OK_BUTTON) {
      cmdOK_Action();
    } else if (actionEvent.getID() == ButtonCmdPanel.CANCEL_BUTTON) {
      cmdCancel_Action();
    }
  }


  /**
   * The result of saveForm is ignored, so the flag is set true and the dialog hidden even when no
   * rule was saved.
   */
  public void cmdOK_Action() {
    saveForm();
    setOk(true);
    this.setVisible(false);
  }

  public void cmdCancel_Action() {
    setOk(false);
    this.setVisible(false);
  }


  /**
   * This ItemListener implementation returns without doing anything for every event.
   */
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.DESELECTED) {
      return;
    }
  }


  private static Insets defaultInsets     = RmaInsets.INSETS5500;
  private static Insets defaultInsets53   = RmaInsets.INSETS5550;
  private static Insets defaultInsets35   = RmaInsets.INSETS5505;
  private static Insets defaultInsets1515 = RmaInsets.INSETS5555;

  /**
   * The content pane holds three rows. The first is the rule, condition and parameter panel. The
   * second is the period and tolerance panel, which takes the extra vertical space. The third is
   * the button panel.
   */
  private void buildControls() {
    getContentPane().setLayout(new GridBagLayout());
    setTitle("Rising / Falling Condition");
    setSize(280, 200);

    JPanel ratingSelection_Panel = new JPanel(new GridBagLayout());
    this.getContentPane().add(ratingSelection_Panel,
                            new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    ratingSelection_Panel.add(_ruleLabel,
                            new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, defaultInsets, 0, 0));
    ratingSelection_Panel.add(_ruleName_TF,
                            new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            defaultInsets, 0, 0));
    // saveForm never reads this field, so making it read-only keeps the display from suggesting
    // the name can be changed.
    _ruleName_TF.setEditable(false);

    ratingSelection_Panel.add(_conditionLabel,
                            new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, defaultInsets, 0, 0));
    ratingSelection_Panel.add(_conditionCombo,
                            new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            defaultInsets, 0, 0));
    ratingSelection_Panel.add(_parameterLabel,
                            new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, defaultInsets, 0, 0));
    ratingSelection_Panel.add(_parameterCombo,
                            new RmaGridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            defaultInsets, 0, 0));


    JPanel set_Panel = new JPanel(new GridBagLayout());
    this.getContentPane().add(set_Panel,
            new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    set_Panel.add(_periodLabel,
                            new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, defaultInsets, 0, 0));
    set_Panel.add(_avgPeriod_DF,
                            new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            defaultInsets, 0, 0));
    set_Panel.add(_toleranceLabel,
                            new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, defaultInsets, 0, 0));
    set_Panel.add(_tolerance_DF,
                            new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            defaultInsets, 0, 0));


    this.getContentPane().add(_buttonCmdPanel,
                            new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10, 10, 10, 10), 0, 0));

    _buttonCmdPanel.addCmdPanelListener(this);
    _toleranceLabel.setLabelFor(_tolerance_DF);

    setLocation();


    // Re-keys the tolerance field to the chosen parameter. Without this, the field would keep the
    // parameter id from fillForm after the user switches between elevation and inflow.
    _parameterCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        Object obj;
        String op;
        String overrideValueString;
        ParamDouble pd;
        int parameterId;

        if (evt.getStateChange() == ItemEvent.DESELECTED) {
          return;
        }

        if (_opRule == null) {
          return;
        }

        if ((obj = _parameterCombo.getSelectedItem()) == null) {
          return;
        }

        op = obj.toString();
        parameterId = -1;

        if (op.equals("Pool Elevation")) {
          parameterId = hec.data.Parameter.PARAMID_ELEV;
        } else if (op.equals("Inflow")) {
          parameterId = hec.data.Parameter.PARAMID_FLOW;
        } else {
          parameterId = -1;
        }


        int unitsSystem = _opRule.getUnitSystem();

        // The text is captured before setValue so that whatever the user typed can be put back
        // afterwards.
        if ((overrideValueString = _tolerance_DF.getText()) == null) {
          overrideValueString = "";
        }

        if (!overrideValueString.equals("")) {
          // If no parameter value can be read from the field, it is left unchanged.
          if ((pd = _tolerance_DF.getParamValue()) == null) {
            return;
          }
          pd.setParameterId(parameterId);
          _tolerance_DF.setValue(pd);
          _tolerance_DF.setText(overrideValueString); // push back out what user typed
          _tolerance_DF.setModified(true);
          // The label uses the dialog-wide unit system here, while the values built in this
          // listener use the rule's own unit system.
          _toleranceLabel.setDisplayUnitsSystem(RmaJDialog.getUnitSystem());
        } else {
          // An empty field gets an undefined value, negative infinity, under the new parameter id.
          pd = new ParamDouble(Double.NEGATIVE_INFINITY,
                               parameterId, unitsSystem, 3);
          _tolerance_DF.setValue(pd);
          _toleranceLabel.setDisplayUnitsSystem(RmaJDialog.getUnitSystem());
        }

      }  // end method
    });

  } // end method

}
