/*
 * Edits the falling-pool settings of an InducedSurchargeOpRule in a dialog. setData stores the
 * rule, and fillForm copies the rule's threshold time, transition elevation, ratio, ratio period
 * and averaging period into the fields. fillForm also selects the radio that matches the rule's
 * falling-pool option. OK runs saveForm, which checks the required fields, writes every field back
 * into the same rule object and hides the dialog only on success; Cancel just hides it. Callers
 * then read isOk or getOkPressed to learn which button closed the dialog.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.InducedSurchargeOpRule;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;

/**
 * Acts as the ActionListener for its own OK and Cancel buttons.
 */
public class ISFallingPoolDialog extends RmaJDialog 
	implements ActionListener, ItemListener{
	

	/**
	 * Rule being edited, held by reference, so saveForm changes the caller's object directly.
	 * setData must supply it before OK is pressed, because saveForm writes to it without a null
	 * check.
	 */
	InducedSurchargeOpRule _rule = null;
	/**
	 * Set to true only after a successful OK and reset to false by Cancel; it starts false, so a
	 * dialog closed before any button press reads as not OK.
	 */
	private boolean _okPressed = false;
	JButton _ok_jB = new JButton("OK");
	JButton _cancel_jB = new JButton("Cancel"); 

	/**
	 * Option radios; fillForm and saveForm map each one, one to one, to a falling-pool option code
	 * of the rule.
	 */
	RmaJRadioButton jRadio_peakRelease = new RmaJRadioButton("Maintain Peak Release");
	RmaJRadioButton jRadio_peakGate = new RmaJRadioButton("Maintain Peak Gate Openings");
	RmaJRadioButton jRadio_ratioInflow = new RmaJRadioButton("Ratio of Inflow");
	RmaJRadioButton jRadio_avgInflowOutflow = new RmaJRadioButton("Avg of Inflow and Previous Release");
	
	RmaJTextField nameTxt = new RmaJTextField();
	/**
	 * Decimal inputs; saveForm treats a field whose getValueUndefined() returns
	 * Double.NEGATIVE_INFINITY as left blank.
	 */
	RmaJDecimalField jThresholdPeriodTxt = new RmaJDecimalField();
	RmaJDecimalField jTransitionElevTxt = new RmaJDecimalField();
	RmaJDecimalField jRatioValueTxt = new RmaJDecimalField();
	RmaJDecimalField jRatioPeriodTxt = new RmaJDecimalField();
	RmaJDecimalField jAvgPeriodTxt = new RmaJDecimalField();
	

	/**
	 * Labels placed around the ratio and averaging inputs so each row reads as a sentence, e.g.
	 * Release [ratio] times Inflow averaged over [period] hours.
	 */
	RmaJLabel jRatioValueLabel = new RmaJLabel("Release");
	RmaJLabel jRatioValueLabel2 = new RmaJLabel("times Inflow averaged over");
	RmaJLabel jRatioPeriodLabel = new RmaJLabel("hours");
	RmaJLabel jAvgPeriodLabel = new RmaJLabel("Inflow averaged over");
	RmaJLabel jAvgPeriodLabel2 = new RmaJLabel("hours");
	RmaJLabel jThresholdPeriodLabel = new RmaJLabel("Time for Pool Decrease (hrs)");
	RmaJLabel jTransitionElevLabel = new RmaJLabel("Falling Pool Transition Elev (%S):");
	
	
	/**
	 * Builds all controls at construction; the form holds no rule data until setData is called.
	 */
	public ISFallingPoolDialog(Dialog owner, boolean modal){
		super(owner, modal);
		buildControls();
	}
	
	private void buildControls(){
		// The content pane is a single column: the threshold panel goes in row 1, release options
		// in row 2 and OK/Cancel in row 3.
		getContentPane().setLayout(new GridBagLayout());
		setSize(400, 400);
		this.setTitle("Induced Surcharge - Falling Pool Options");
		
		Insets in5 = new Insets(5,5,5,5);
		Insets in550 = new Insets(5,5,0,5);
		Insets in050 = new Insets(0,5,0,5);
		Insets in520 = new Insets(2,5,2,5);
		Insets in000 = new Insets(0,0,0,0);
	
		GridBagConstraints gridbagConstraints3 = new GridBagConstraints();
		RmaInsets.insets(1, 5, 1, 0);
		RmaInsets.insets(0, 5, 0, 5);
		
		JPanel jP_ratio, jP_thresholdPeriod, jP_avg;
		
		//threshold panel - holds time and elev transition label and value
		jP_thresholdPeriod = new JPanel();
		jP_thresholdPeriod.setLayout(new GridBagLayout());
		
		jP_thresholdPeriod.add(jThresholdPeriodLabel, new RmaGridBagConstraints(0, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, in520, 0,0));
		jP_thresholdPeriod.add(jThresholdPeriodTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, in520, 20,0));
		
		jP_thresholdPeriod.add(this.jTransitionElevLabel, new RmaGridBagConstraints(0, 1, 1, 0, 0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in520, 0,0));
		jP_thresholdPeriod.add(this.jTransitionElevTxt, new RmaGridBagConstraints(1, 1, 1, 1, 1, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, in520, 20,0));
		
		// Links the label to the elevation field, so the label's mnemonic and accessibility
		// lookups point at that field.
		this.jTransitionElevLabel.setLabelFor(jTransitionElevTxt);
		
		getContentPane().add(jP_thresholdPeriod, new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5,5,2,5), 0, 0));

		//release options panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		
		JPanel jP_ReleaseOptions = new JPanel();
		jP_ReleaseOptions.setLayout(new GridBagLayout());

		// Radios sit on rows 0, 2, 4 and 5, and each radio's input sub-panel fills rows 1 and 3
		// below, so the inputs appear directly beneath the option they belong to.
		jP_ReleaseOptions.add(jRadio_ratioInflow, new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, in550, 0,0));
		jP_ReleaseOptions.add(jRadio_avgInflowOutflow, new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, in550, 0,0));
		jP_ReleaseOptions.add(jRadio_peakRelease, new RmaGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, in5, 0,0));
		jP_ReleaseOptions.add(jRadio_peakGate, new RmaGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, in5, 0,0));
		
			//	fill ratio panel with boxes
			jP_ratio = new JPanel();
			jP_ratio.setLayout(new GridBagLayout());
			jP_ratio.add(jRatioValueLabel, new RmaGridBagConstraints(0, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, in000, 0,0));
			jP_ratio.add(jRatioValueTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.HORIZONTAL, in050, 35,0));
			jP_ratio.add(jRatioValueLabel2, new RmaGridBagConstraints(2, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, in000, 0,0));
			jP_ratio.add(jRatioPeriodTxt, new RmaGridBagConstraints(3, 0, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.HORIZONTAL, in050, 35,0));
			jP_ratio.add(jRatioPeriodLabel, new RmaGridBagConstraints(4, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, in000, 0,0));
			// The left inset of 25 indents the ratio inputs under the Ratio of Inflow radio; the
			// averaging panel below uses the same indent.
			jP_ReleaseOptions.add(jP_ratio, new RmaGridBagConstraints(0, 1, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, new Insets(0,25,10,5), 0,0));
		
			//	fill average of inflow and outflow panel with boxes
			jP_avg = new JPanel();
			jP_avg.setLayout(new GridBagLayout());
			jP_avg.add(jAvgPeriodLabel, new RmaGridBagConstraints(0, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, in000, 0,0));
			jP_avg.add(jAvgPeriodTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.HORIZONTAL, in050, 35,0));
			jP_avg.add(jAvgPeriodLabel2, new RmaGridBagConstraints(2, 0, 1, 0, 0, 0.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, in000, 0,0));
			
			jP_ReleaseOptions.add(jP_avg, new RmaGridBagConstraints(0, 3, 1, 1, 1, 0.0, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE, new Insets(0,25,10,5), 0,0));

		getContentPane().add(jP_ReleaseOptions, new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, in520, 0,0));

		jP_ReleaseOptions.setBorder(new TitledBorder("Release Options"));
		
		//Options panel - OK Cancel
		JPanel jPanelOptions = new JPanel();
		getContentPane().add(jPanelOptions, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, in000, 0,0));

				jPanelOptions.add(_ok_jB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, in5, 20,0));
				jPanelOptions.add(_cancel_jB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, in5, 10,0));
				
		//radio button group
		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(jRadio_peakGate);
		buttonGroup2.add(jRadio_ratioInflow);
		buttonGroup2.add(jRadio_avgInflowOutflow);
		buttonGroup2.add(jRadio_peakRelease);
		// This is the default selection; fillForm replaces it for options RATIO_OF_INFLOW to
		// PEAK_RELEASE.
		jRadio_peakRelease.setSelected(true);
		
		// Both buttons route to actionPerformed, which tells them apart by event source.
		_ok_jB.addActionListener(this);
		_cancel_jB.addActionListener(this);
		
	    // Packs to the preferred size of the laid-out controls and records it as the default size,
	    // replacing the 400 by 400 size set at the start.
	    this.pack();
	    Dimension size = this.getPreferredSize();
		this.setSize(size.width, size.height);
		this.setDefaultSize(size.width, size.height);

	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(e.getStateChange() != ItemEvent.SELECTED){
			return;
		}
	}
	
	/**
	 * Dispatches by the identity of the event source; events from any other component fall through
	 * with no effect.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == _ok_jB) {
			ok_actionPerfomed();
			return;
		}
		if (source == _cancel_jB) {
			cancel_actionPerfomed();
			return;
		}
	}
	
	 /**
	  * Hides the dialog only when saveForm succeeds. On a validation failure saveForm has already
	  * shown an error, and the dialog stays open for correction.
	  */
	 void ok_actionPerfomed(){

		 boolean okPressed;
		 
		  if(okPressed = saveForm()){
			  this._okPressed = true;
			  this.setVisible(false);
		  }
		
		  return;
	}
	 
	 /**
	  * Hides the dialog without writing anything back, so the rule keeps the values it had when
	  * the dialog opened.
	  */
	 void cancel_actionPerfomed(){
			
		this._okPressed = false;
		this.setVisible(false);
	}
	
	/**
	 * With a modal owner, setVisible(true) blocks until OK or Cancel hides the dialog, so callers
	 * read this afterwards to decide whether to use the edited rule.
	 */
	public boolean isOk(){
			
		return _okPressed;
	}
	
	/**
	 * A null rule is ignored, leaving the previous rule and the form contents in place.
	 */
	public void setData (InducedSurchargeOpRule isOpRule){ //set data of the model and use it to fill the form
		if (isOpRule == null){
			return;
		}
		_rule = isOpRule;
		fillForm();
	}
	

	public void fillForm(){
		//When a rule is passed in, this method is responsible for filling in data in the form

		if(_rule == null){ return;}
		
		this.jThresholdPeriodTxt.setValue(_rule.getFallingPoolThresholdTime());
		ParamDouble v;
		// The transition elevation field is filled from the rule's top-of-flood-control-pool
		// value, wrapped as an elevation ParamDouble; saveForm writes the field back to that same
		// property.
		v = new ParamDouble(_rule.getTopOfFloodControlPool(), Parameter.PARAMID_ELEV, 1, 1);
		this.jTransitionElevTxt.setValue(v);
		this.jRatioValueTxt.setValue(_rule.getRatio());
		this.jRatioPeriodTxt.setValue(_rule.getRatioPeriod());
		jAvgPeriodTxt.setValue(_rule.getInflowAvgPeriod());
		
		// Any other option value leaves the current radio selection, which starts as peak release.
		int opt = _rule.getFallingPoolOption();
		if(opt == InducedSurchargeOpRule.RATIO_OF_INFLOW){
			this.jRadio_ratioInflow.setSelected(true);
		}else if (opt == InducedSurchargeOpRule.AVG_RELEASE_AND_INFLOW){
			this.jRadio_avgInflowOutflow.setSelected(true);
		}else if(opt == InducedSurchargeOpRule.PEAK_GATE_OPENING){
			this.jRadio_peakGate.setSelected(true);
		}else if(opt == InducedSurchargeOpRule.PEAK_RELEASE){
			this.jRadio_peakRelease.setSelected(true);
		}
		
		// Values just loaded count as unmodified, so only later user edits mark the form modified.
		setModified(false);
		return;
	}
	
	/**
	 * Checks run in order: threshold time, then transition elevation, then the inputs of the
	 * selected option. The first failure shows one error and returns false before any setter runs,
	 * so a rejected OK leaves the rule untouched. Example: with Ratio of Inflow selected and the
	 * ratio period blank, the first two checks pass and the third shows the ratio error.
	 */
	private boolean saveForm(){
		//When a user clicks the OK button on the dialog, this method is responsible for saving current display to the rule
		
		int opt = InducedSurchargeOpRule.UNDEF_OPTION;

		if(jThresholdPeriodTxt.getValueUndefined()== Double.NEGATIVE_INFINITY){
			JOptionPane.showMessageDialog(this, "The Time for Pool Decrease must be defined."
					, "Input Data Missing", JOptionPane.ERROR_MESSAGE );
				return false;
		}
	
		if(jTransitionElevTxt.getValueUndefined()== Double.NEGATIVE_INFINITY){
			JOptionPane.showMessageDialog(this, "The Falling Pool Transition Elevation must be defined."
					, "Input Data Missing", JOptionPane.ERROR_MESSAGE );
				return false;
		}
		
		if(jRadio_ratioInflow.isSelected()){
			if(jRatioValueTxt.getValueUndefined()== Double.NEGATIVE_INFINITY
					|| jRatioPeriodTxt.getValueUndefined() == Double.NEGATIVE_INFINITY){
				JOptionPane.showMessageDialog(this, "The Ratio of Inflow option must have all input fields defined."
						, "Input Data Missing", JOptionPane.ERROR_MESSAGE );
					return false;
			}
			opt = InducedSurchargeOpRule.RATIO_OF_INFLOW;
		}
			
		if(jRadio_avgInflowOutflow.isSelected()){
			if(jAvgPeriodTxt.getValueUndefined() == Double.NEGATIVE_INFINITY){
				JOptionPane.showMessageDialog(this, "The Average of Inflow option must the hours defined."
						, "Input Data Missing", JOptionPane.ERROR_MESSAGE );
					return false;
			}
			opt = InducedSurchargeOpRule.AVG_RELEASE_AND_INFLOW;
		}
		// The four radios share one ButtonGroup and one is selected at build time, so opt always
		// ends as one of RATIO_OF_INFLOW to PEAK_RELEASE.
		if(jRadio_peakGate.isSelected()){opt = InducedSurchargeOpRule.PEAK_GATE_OPENING;}
		if(jRadio_peakRelease.isSelected()){opt = InducedSurchargeOpRule.PEAK_RELEASE;}

		// All five values are written whatever option is chosen, so the inputs of unselected
		// options are stored too, including NEGATIVE_INFINITY for blank fields.
		_rule.setFallingPoolOption(opt);
		_rule.setFallingPoolThresholdTime(jThresholdPeriodTxt.getValueUndefined());
		_rule.setTopOfFloodControlPool(jTransitionElevTxt.getValueUndefined());
		
		_rule.setRatio(jRatioValueTxt.getValueUndefined());
		_rule.setRatioPeriod(jRatioPeriodTxt.getValueUndefined());
		_rule.setInflowAvgPeriod(jAvgPeriodTxt.getValueUndefined());
		
		setModified(false);
		return true;
		
	}
	
	/**
	 * Returns the same flag as isOk.
	 */
	public boolean getOkPressed ( ){
		return _okPressed;
	}

	/**
	 * Reports success without reading or writing the rule.
	 */
	boolean saveData(){

		return true; //default to verified and saved...
	}
	
	/**
	 * Positions the dialog with the inherited no-argument setLocation() each time it is shown;
	 * hiding skips the repositioning.
	 */
	public void setVisible(boolean bool){
		if (bool){
			setLocation();
		}
		super.setVisible(bool);
	}
	
	  /**
	   * Opens a non-modal, ownerless dialog for a sample rule with the averaging option, a 2.0
	   * averaging period and a 3.5 threshold time, so the Avg radio starts selected. A failure to
	   * set the Windows look and feel is swallowed, and the default look and feel stays.
	   */
	  public static void runDemo(String[] argv)
	  {
	    try {
	      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	    } catch (Exception e) {}
	
	    ISFallingPoolDialog isfd = new ISFallingPoolDialog((Dialog)null, false);
	    InducedSurchargeOpRule isRule = new InducedSurchargeOpRule();
	    isRule.setFallingPoolOption(InducedSurchargeOpRule.AVG_RELEASE_AND_INFLOW);
	    isRule.setInflowAvgPeriod(2.0);
	    isRule.setFallingPoolThresholdTime(3.5);
	    isfd.setData(isRule);
	    isfd.setVisible(true);
	    // The dialog is non-modal, so this runs at once; the null rule is ignored and the shown
	    // form keeps the sample values.
	    isfd.setData(null);
	  }
}
