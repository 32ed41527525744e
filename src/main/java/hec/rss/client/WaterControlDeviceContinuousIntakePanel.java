/*
 * Provides the editing form for a continuous intake water control device, in which two decimal
 * fields hold the device's min and max intake values, each paired with an elevation/depth radio
 * pair. The constructor builds the widgets, wires the radio listeners and creates a blank device.
 * fillPanel copies a device into the widgets, resetPanel blanks them, and savePanel checks the
 * entries against the reservoir's elevation range before writing them back. Choosing depth clamps
 * a field to be non-negative and choosing elevation lifts that bound, so the listeners must be
 * wired before fillPanel or resetPanel click the buttons.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.ContinuousIntakeControlDevice;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.WaterControlDeviceType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

public class WaterControlDeviceContinuousIntakePanel
   extends WaterControlDevicePanel<ContinuousIntakeControlDevice>
{

   /**
    * This field is bound to the device's min intake but shown under the "Highest Allowable Intake"
    * label; the field below it is bound to max intake under "Lowest Allowable Intake".
    */
   private RmaJDecimalField _intakeMinimumField;
   private RmaJDecimalField _intakeMaximumField;
   
   /**
    * Each pair shares a ButtonGroup built in buildIntakePanel, so the elevation button's
    * isSelected alone tells savePanel and validateEntries which mode a field is in.
    */
   private RmaJRadioButton _intakeMinElevRadioButton;
   private RmaJRadioButton _intakeMinDepthRadioButton;
   private RmaJRadioButton _intakeMaxElevRadioButton;
   private RmaJRadioButton _intakeMaxDepthRadioButton;
   

   /**
    * Creates new form WaterControlDeviceContinuousIntakePanel
    */
   public WaterControlDeviceContinuousIntakePanel()
   {
      super(new GridBagLayout());
      // Components must exist before addListeners attaches to the radio buttons, otherwise it
      // would dereference null fields.
      initComponents();
      addListeners();
      
      // Gives savePanel a non-null device even if fillPanel is never called.
      this.initializeWaterControlDevice();
   }
  
   
   private void addListeners()
   {
      // These listeners keep each field's lower bound in step with its mode; fillPanel and
      // resetPanel depend on them by using doClick rather than setSelected.
      _intakeMinDepthRadioButton.addActionListener(event -> intakeMinDepthRadioButtonClicked());
      _intakeMaxDepthRadioButton.addActionListener(event -> intakeMaxDepthRadioButtonClicked());
      _intakeMaxElevRadioButton.addActionListener(event -> intakeMaxElevRadioButtonClicked());
      _intakeMinElevRadioButton.addActionListener(event -> intakeMinElevRadioButtonClicked());

   }
   
   /**
    * Elevations may be negative, so the zero lower bound set by the depth handler is removed.
    */
   private void intakeMinElevRadioButtonClicked()
   {
      _intakeMinimumField.setMinValue(Double.NEGATIVE_INFINITY);
   }


   private void intakeMaxElevRadioButtonClicked()
   {
      _intakeMaximumField.setMinValue(Double.NEGATIVE_INFINITY);
   }
   
   
   private void intakeMaxDepthRadioButtonClicked()
   {
      // A depth cannot be negative, so a value below zero is replaced with 0.0 before the minimum
      // is raised to zero; for example, an entry of -12 becomes 0.
      if (_intakeMaximumField.getValue() < 0.0)
      {
         _intakeMaximumField.setValue(new ParamDouble(0.0, Parameter.PARAMID_ELEV,
            ClientApp.Workspace().getUnitSystem()));
      }
      
      _intakeMaximumField.setMinValue(0.0);
   }


   private void intakeMinDepthRadioButtonClicked()
   {
      // Same clamping as the max field: a negative value becomes 0.0, and the field then rejects
      // values below zero.
      if (_intakeMinimumField.getValue() < 0.0)
      {
         _intakeMinimumField.setValue(new ParamDouble(0.0, Parameter.PARAMID_ELEV,
            ClientApp.Workspace().getUnitSystem()));
      }
      
      _intakeMinimumField.setMinValue(0.0);
   }
  
  
   private void initComponents()
   {
      JLabel lblIntakeMinimum = new JLabel("Highest Allowable Intake:");
      _intakeMinimumField = new RmaJDecimalField();
      _intakeMinElevRadioButton = new RmaJRadioButton("Elev (%S)");
      _intakeMinElevRadioButton.setParameterId(mil.army.usace.hec.metadata.Parameter.PARAMID_ELEV);
      
      _intakeMinDepthRadioButton = new RmaJRadioButton("Depth (%S)");
      _intakeMinDepthRadioButton.setParameterId(mil.army.usace.hec.metadata.Parameter.PARAMID_ELEV);
   
      RmaJPanel intakeMinimumPanel = buildIntakePanel(_intakeMinimumField, _intakeMinElevRadioButton, _intakeMinDepthRadioButton);
     
      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      // The label uses RELATIVE width, so it sits next-to-last in its row, and the panel added
      // after it with REMAINDER closes the row, which stacks the two intake rows vertically. One
      // constraints object is reused because GridBagLayout keeps its own copy on add.
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = RmaInsets.INSETS5505;
      this.add(lblIntakeMinimum, gridBagConstraints);

      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      // The small weight lets the intake panel take the extra width while the label keeps its
      // preferred size.
      gridBagConstraints.weightx = 0.001;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = RmaInsets.INSETS0000;
      this.add(intakeMinimumPanel, gridBagConstraints);
      
      JLabel lblIntakeMaximum = new JLabel("Lowest Allowable Intake:");
      _intakeMaximumField = new RmaJDecimalField();
      _intakeMaxElevRadioButton = new RmaJRadioButton("Elev (%S)");
      _intakeMaxElevRadioButton.setParameterId(mil.army.usace.hec.metadata.Parameter.PARAMID_ELEV);
      
      _intakeMaxDepthRadioButton = new RmaJRadioButton("Depth (%S)");
      _intakeMaxDepthRadioButton.setParameterId(mil.army.usace.hec.metadata.Parameter.PARAMID_ELEV);
   
      RmaJPanel intakeMaximumPanel = buildIntakePanel(_intakeMaximumField, _intakeMaxElevRadioButton, _intakeMaxDepthRadioButton);
      
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = RmaInsets.INSETS5505;
      this.add(lblIntakeMaximum, gridBagConstraints);

      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.001;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = RmaInsets.INSETS0000;
      this.add(intakeMaximumPanel, gridBagConstraints);

      RmaJPanel emptyPanel = new RmaJPanel();

      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.001;
      // The empty filler is the only component with vertical weight, so it absorbs spare height
      // and keeps the intake rows at the top.
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = RmaInsets.INSETS0000;
      this.add(emptyPanel, gridBagConstraints);
   }

   
   private RmaJPanel buildIntakePanel(RmaJDecimalField decimalField, RmaJRadioButton minElevRadioButton, RmaJRadioButton minDepthRadioButton)
   {
      // Grouping makes the two buttons mutually exclusive, and elevation is preselected so a newly
      // built field starts in elevation mode.
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(minElevRadioButton);
      buttonGroup.add(minDepthRadioButton);
      buttonGroup.setSelected(minElevRadioButton.getModel(), true);
      
      RmaJPanel intakePanel = new RmaJPanel(new GridBagLayout());
      
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      // The decimal field takes all the spare width of its row; the radio buttons sit to its right
      // in their own sub-panel.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = RmaInsets.INSETS5505;
      intakePanel.add(decimalField, gridBagConstraints);
      
      RmaJPanel radioButtonPanel = new RmaJPanel(new GridBagLayout());
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = RmaInsets.INSETS5505;
      radioButtonPanel.add(minElevRadioButton, gridBagConstraints);
      
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.001;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = RmaInsets.INSETS5505;
      radioButtonPanel.add(minDepthRadioButton, gridBagConstraints);
      
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.001;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = RmaInsets.INSETS0000;
      intakePanel.add(radioButtonPanel, gridBagConstraints);
      
      return intakePanel;
   }


   @Override
   public boolean savePanel()
   {
      // Reports failure without touching anything when there is no device.
      if (this._device == null)
      {
         return false;
      }
      
      // Validation runs before any setter, so a rejected entry leaves the device unchanged.
      if (!validateEntries())
      {
        return false; 
      }

      _device.setMinIntake(_intakeMinimumField.getValue());
      _device.setMaxIntake(_intakeMaximumField.getValue());
      // Only the elevation buttons' state is stored; false means depth because each pair is
      // grouped.
      _device.setUseElevationForMinIntake(_intakeMinElevRadioButton.isSelected());
      _device.setUseElevationForMaxIntake(_intakeMaxElevRadioButton.isSelected());
      
      return true;
   }
   
   
   private boolean validateEntries()
   {
      // The reservoir's bottom and top elevations come from the element's top parent, and the
      // depth is the span between them; for example, 100 to 130 gives a depth of 30.
      Element element = getElement();
      ReservoirElement reservoir = (ReservoirElement) element.getTopParent();
      double minElevation = RssWQGeometry.getReservoirMinElevation(reservoir);
      double maxElevation = RssWQGeometry.getReservoirMaxElevation(reservoir);
      double depth = maxElevation - minElevation;
      
      boolean isHighestAllowableElev = _intakeMinElevRadioButton.isSelected();
      boolean isLowestAllowableElev = _intakeMaxElevRadioButton.isSelected();
      double maxAllowedIntake = _intakeMaximumField.getValue();
      double minAllowedIntake = _intakeMinimumField.getValue();
      
      // Each failing check overwrites the message, so only the last failing check is reported, but
      // any failure still blocks saving.
      String errorMessage = "";
      
      // When both fields are elevations, the max-intake field must not exceed the min-intake
      // field; when both are depths, the opposite holds. Mixed modes skip this comparison.
      if (isHighestAllowableElev && isLowestAllowableElev && maxAllowedIntake > minAllowedIntake)
      {
         errorMessage = "The lowest allowable intake elevation cannot be greater than the highest allowable intake elevation.";
      }
      
      if (!isHighestAllowableElev && !isLowestAllowableElev && maxAllowedIntake < minAllowedIntake)
      {
         errorMessage = "The lowest allowable intake elevation cannot be greater than the highest allowable intake elevation.";
      }
      
      // Only the min-intake field in elevation mode is compared to the reservoir top; for example,
      // with a top of 130 an entry of 131 fails.
      if (isHighestAllowableElev && minAllowedIntake > maxElevation)
      {
         errorMessage = "The highest allowable intake elevation cannot be greater than the maximum reservoir elevation.";
      }
      
      // The max-intake field is checked in both modes. In elevation mode it must be at or above
      // the reservoir bottom, and in depth mode it must not exceed the full depth; for example, 35
      // fails when the depth is 30.
      if (isLowestAllowableElev)
      {
         if (maxAllowedIntake < minElevation)
         {
            errorMessage = "The lowest allowable intake elevation cannot be less than the minimum reservoir elevation.";   
         }
      }
      else if (maxAllowedIntake > depth)
      {
         errorMessage = "The lowest allowable intake depth cannot be greater than the maximum reservoir depth.";
      }
      
      // An empty message means every check passed; otherwise the user sees an error dialog and
      // savePanel returns false.
      if (!errorMessage.isEmpty())
      {
       JOptionPane.showMessageDialog(this, errorMessage, "Invalid Water Control Device", JOptionPane.ERROR_MESSAGE);
       return false;
      }
      
      return true;
   }
   

   @Override
   public void fillPanel(ContinuousIntakeControlDevice device)
   {
      // Both values are wrapped as elevation parameters in the workspace unit system, whatever
      // mode is selected.
      int unitSystem = ClientApp.Workspace().getUnitSystem();
      _intakeMinimumField.setValue(new ParamDouble(device.getMinIntake(), Parameter.PARAMID_ELEV, unitSystem));
      _intakeMaximumField.setValue(new ParamDouble(device.getMaxIntake(), Parameter.PARAMID_ELEV, unitSystem));;
      
      // The value compared here is the same one resetPanel writes, and a device holding it is
      // shown with a blank field instead of the number.
      if (device.getMinIntake() == -3.4028234663852886E38)
      {
         _intakeMinimumField.setText("");
      }
      
      if (device.getMaxIntake() == -3.4028234663852886E38)
      {
         _intakeMaximumField.setText("");
      }
      
      // doClick(0) selects the button and fires its listener immediately, so each field's lower
      // bound follows the stored mode. Because the value was set first, a stored negative value in
      // depth mode is clamped to 0 here.
      if (device.useElevationForMinIntake())
      {
         _intakeMinElevRadioButton.doClick(0);
      }
      else
      {
        _intakeMinDepthRadioButton.doClick(0);
      }
      
      if (device.useElevationForMaxIntake())
      {
         _intakeMaxElevRadioButton.doClick(0);
      }
      else
      {
         _intakeMaxDepthRadioButton.doClick(0);
      }
   }


   @Override
   void resetPanel()
   {
      // Writes the value that fillPanel treats as blank, then clears the text so the user sees
      // empty fields.
      _intakeMinimumField.setValue(new ParamDouble(-3.4028234663852886E38, Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem()));
      _intakeMaximumField.setValue(new ParamDouble(-3.4028234663852886E38, Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem()));;
      
      _intakeMaximumField.setText("");
      _intakeMinimumField.setText("");
      
      // Returns both fields to elevation mode, and their listeners remove any zero lower bound a
      // depth mode had set.
      _intakeMinElevRadioButton.doClick(0);
      _intakeMaxElevRadioButton.doClick(0);
   }


   @Override
   WaterControlDeviceType getWaterControlDeviceType()
   {
      return WaterControlDeviceType.CONTINUOUS_INTAKE;
   }


   @Override
   void initializeWaterControlDevice()
   {
      // Replaces any current device with a new one; the constructor calls this.
      _device = new ContinuousIntakeControlDevice();
   }

}
