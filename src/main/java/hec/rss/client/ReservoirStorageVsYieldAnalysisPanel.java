/*
 * An editor panel for an alternative's storage-vs-yield analysis. It has a demand-rule sub-panel
 * above a row of fields for the number of yield analyses, the maximum iterations per analysis, and
 * which analyses to write to DSS. fillPanel loads from the RssAlt's analysis, or uses the defaults
 * 25, 10 and "1-11" when there is none. savePanel builds a fresh analysis, lets the demand panel
 * fill it, and attaches it to the alternative only if that step returns non-null. clearPanel
 * resets the demand panel and the two numeric fields. The _maxIterationFld, _clearAll, _demPanel
 * and _alternative fields live in the base class.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.rss.model.ReservoirStorageVsYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJIntegerSetField;
import rma.swing.RmaJLabel;

public class ReservoirStorageVsYieldAnalysisPanel extends YieldAnalysisPanelBase
{
	private RmaJIntegerField _numberOfIntervalsFld ;
	private RmaJIntegerSetField _iterationsToWriteOutField;
	/**
	 * The layout is built before the clear-all listener is wired. createIterationsPanel places the
	 * base class's _clearAll button in the iterations row.
	 */
	ReservoirStorageVsYieldAnalysisPanel(AlternativeEditor editor)
	{
		super(editor);
		buildControls();
		addClearAllActionListener();
	}

	private void buildControls()
	{
		// Stored in the base-class field as the general type. fillPanel and savePanel cast it
		// back, so it must stay a ReservoirStorageVsYieldDemandRulePanel.
		super._demPanel = new ReservoirStorageVsYieldDemandRulePanel(_editor);
		GridBagConstraints c = new GridBagConstraints();    
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER; 
		c.weightx = 1;
		// The demand panel takes all spare height. The iterations row below uses weighty 0, so it
		// keeps its preferred height.
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;  	
		add(_demPanel, c);
		
		
    	c = new GridBagConstraints();    
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = GridBagConstraints.REMAINDER; 
    	c.weightx = 1;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;  	
		add(createIterationsPanel(), c);
	}
	
	/**
	 * Lays out two rows. The first is the count label and field, then the max-iterations label and
	 * field, which ends the row. The second is the output label, the integer-set field, and the
	 * clear-all button, which ends the row.
	 */
	@SuppressWarnings("deprecation")
	private JPanel createIterationsPanel()
    {
    	JPanel iterationPanel = new JPanel(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
    	
    	//number of iterations
    	JLabel numIterationLabel = new JLabel("Number of Yield Analyses:");
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.weightx = 0;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5005;
		iterationPanel.add(numIterationLabel, c);
		_numberOfIntervalsFld = new RmaJIntegerField(10,5);
		_numberOfIntervalsFld.setMinValue(0);
		numIterationLabel.setLabelFor(_numberOfIntervalsFld);
    	c = new GridBagConstraints();
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.weightx = 0.5;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		iterationPanel.add(_numberOfIntervalsFld, c);
		
	  	//max iteration 
    	JLabel maxIterationLabel = new JLabel("Max Iterations for each Yield Analysis:");
     	c = new GridBagConstraints();
     	c.gridx = GridBagConstraints.RELATIVE;
     	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.weightx = 0;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		iterationPanel.add(maxIterationLabel, c);
		_maxIterationFld = new RmaJIntegerField(10,5);
		_maxIterationFld.setMinValue(0);
		maxIterationLabel.setLabelFor(_maxIterationFld);
    	c = new GridBagConstraints();
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = GridBagConstraints.REMAINDER;  // end row
    	c.weightx = 0.5;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		iterationPanel.add(_maxIterationFld, c);
    	
    	c = new GridBagConstraints();
     	c.gridx = GridBagConstraints.RELATIVE;
     	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.weightx = 0;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		iterationPanel.add(new RmaJLabel("Yield Analyses to Output:"), c);
		_iterationsToWriteOutField = new RmaJIntegerSetField();
		// The same text fillPanel uses when the alternative has no analysis.
		_iterationsToWriteOutField.setText("1-11");
		_iterationsToWriteOutField.setToolTipText("Writes the specified yield analyses to DSS.");
		c = new GridBagConstraints();
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.weightx = 0.5;
    	c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		iterationPanel.add(_iterationsToWriteOutField, c);
		c = new GridBagConstraints();
	    c.gridx = GridBagConstraints.RELATIVE;
	    c.gridy = GridBagConstraints.RELATIVE;
	    c.gridwidth = GridBagConstraints.REMAINDER;  // end row
	    c.weightx = 0;
	    c.weighty = 0;
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = RmaInsets.insets(5, 5, 0, 0);
	    iterationPanel.add(_clearAll, c);
    	return iterationPanel;
    }
	
	@Override
	public void fillPanel(NamedType type)
	{
		// Anything that is not an RssAlt is ignored, and the fields keep their current values.
		if(!(type instanceof RssAlt))
		{
			return;
		}
		_alternative = (RssAlt) type;
		ReservoirStorageVsYieldAnalysis data = _alternative.getReservoirStorageVsYieldAnalysis();
		((ReservoirStorageVsYieldDemandRulePanel)_demPanel).fillPanel(data, _alternative);
		if(data == null)
		{
			_maxIterationFld.setValue(25);
			_numberOfIntervalsFld.setValue(10);
			_iterationsToWriteOutField.setText("1-11");
		}
		else
		{
			_maxIterationFld.setValue(data.getMaxIterations());
			int count = data.getIntervalCount();
			_numberOfIntervalsFld.setValue(count);
			String txt = data.getYieldAnalysesText();
			if(txt == null)
			{
				// With no stored text, every analysis is listed. For example, a count of 10 gives
				// "1-10".
				_iterationsToWriteOutField.setText("1-" + count);//default to all
			}
			else
			{
				//display the stored text as entered
				_iterationsToWriteOutField.setText(txt);
			}
		}
	}

	/**
	 * An empty or unparseable output set only triggers a warning when this analysis type is the
	 * alternative's selected one. Saving then continues with an empty set and empty text instead
	 * of stopping. For other selected types, the raw text is kept as entered. The method returns
	 * false only when the demand panel returns null, and then the alternative keeps its previous
	 * analysis.
	 */
	@Override
	public boolean savePanel(RssAlt alt)
	{
		int [] iterationsToWrite = _iterationsToWriteOutField.getIntegerSet(); 
		YieldAnalysisType selected_analysis = alt.getSelectedYieldAnalysis();
		String txt;
		if (selected_analysis == YieldAnalysisType.RESERVOIR_STORAGE_VS_YIELD_ANALYSIS && (iterationsToWrite == null || iterationsToWrite.length == 0))
		{
			String exp = "<html>The 'Yield Analyses to Output' text field has no valid integers. "
					+ "<br>This is likely because it is empty or it is not in a correct format."
					+ "<br> Example: 1,2,4-7";
			JOptionPane.showMessageDialog(this, exp, "Yield Analyses to Output Error", JOptionPane.WARNING_MESSAGE);
			iterationsToWrite = new int[0];
			txt = "";
		}
		else
		{
			txt = _iterationsToWriteOutField.getText();
		}
		ReservoirStorageVsYieldAnalysis data = new ReservoirStorageVsYieldAnalysis(alt);
		data.setMaxIterations(_maxIterationFld.getValue());
		data.setIntervalCount(_numberOfIntervalsFld.getValue());
		YieldAnalysis lf= ((ReservoirStorageVsYieldDemandRulePanel)_demPanel).savePanel(data);
		if(lf == null)
		{
			return false;
		}
		// Attached only after the demand panel succeeds. The output set and text are then written
		// into the same object the alternative now holds.
		alt.setReservoirStorageVsYieldAnalysis(data);
		data.setYieldAnalysesToOutput(iterationsToWrite);
		data.setYieldAnalysesText(txt);
		return true;
	}

	/**
	 * The yield-analyses-to-output field is not reset here, so it keeps its text.
	 */
	@Override
	public void clearPanel()
	{
		_demPanel.clearPanel();
		_maxIterationFld.setValue(25);
		_numberOfIntervalsFld.setValue(10);
	}

}
