/*
 * Edits the lower and upper clipping limits of a ClipDist through two stacked groups, each made of
 * a checkbox, a value field and a read-only probability field. fillPanel or updateDistParams
 * stores the distribution in the inherited _dist and then runs updateActions. That pushes the
 * checkbox states and limit values into the distribution's ClipData and reads the clipped
 * probabilities back. After that, ticking a checkbox toggles its clip flag and its value field,
 * and leaving a value field recomputes that side's probability. Each ClipData write is skipped
 * while _dist or its ClipData is null.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.ParamDouble;
import hec.statistics.ClipData;
import hec.statistics.ClipDist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;

public class ClipByValuePanel extends ClipPanelImpl
{
	/**
	 * Their selection states mirror the min and max clip flags of the ClipData, and each also
	 * decides whether its value field is editable.
	 */
	private RmaJCheckBox _clipMinCheckbox, _clipMaxCheckbox;
	/**
	 * The probability fields are disabled when built and never re-enabled here, so they only
	 * display results computed by the ClipData.
	 */
	private RmaJDecimalField _minValueField, _minProbField;
	private RmaJDecimalField _maxValueField, _maxProbField;
	
	public ClipByValuePanel() {
		super();
		setBorder( BorderFactory.createTitledBorder("Distribution Clipping") );
		buildPanel();
		// Listeners are attached only after buildPanel because they reference the components it
		// creates; in the other order the calls would hit null fields.
		addListeners();
	}
	
	private void buildPanel() {
		GridBagConstraints c;
		c = new GridBagConstraints();
		// One constraints object is reused for every add, so each block below sets all of its
		// fields again rather than relying on values left by the previous block.
		c.insets = RmaInsets.INSETS0555; 
		
		RmaJPanel minPanel = new RmaJPanel( new GridBagLayout() );
		_clipMinCheckbox = new RmaJCheckBox( "Clip Min Value" );
		c.gridx       = 0;
		c.gridy       = 0;
		c.gridwidth   = 2;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		minPanel.add( _clipMinCheckbox, c );
		
		RmaJLabel minValueLabel = new RmaJLabel("Min Value (%S)");
		minValueLabel.setDisplayUnitsSystem(1);
		c.gridx       = 0;
		c.gridy       = 1;
		c.gridwidth   = 1;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		minPanel.add( minValueLabel, c );
		
		_minValueField = new RmaJDecimalField();
		minValueLabel.setLabelFor( _minValueField );
		_minValueField.setPrecision(2);
		c.gridx       = 1;
		c.gridy       = 1;
		c.gridwidth   = 1;
		c.weightx      = 1;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		minPanel.add( _minValueField, c );
		_minValueField.setEnabled(false);
		
		RmaJLabel minProbLabel = new RmaJLabel("Prob < Min");	
		c.gridx       = 0;
		c.gridy       = 2;
		c.gridwidth   = 1;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		minPanel.add( minProbLabel, c );

		_minProbField = new RmaJDecimalField();
		_minProbField.setPrecision(2);
		c.gridx       = 1;
		c.gridy       = 2;
		c.gridwidth   = 1;
		c.weightx      = 1;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		minPanel.add( _minProbField, c );
		_minProbField.setEnabled(false);
		
		c.gridx       = 0;
		c.gridy       = 0;
		c.gridwidth   = 1;
		c.weightx      = 1;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		// The min group goes in row 0 of this panel, and the max group is placed below it in row
		// 2.
		add( minPanel, c );

		RmaJPanel maxPanel = new RmaJPanel( new GridBagLayout() );
		_clipMaxCheckbox = new RmaJCheckBox( "Clip Max Value" );
		c.gridx       = 0;
		c.gridy       = 0;
		c.gridwidth   = 2;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		maxPanel.add( _clipMaxCheckbox, c );
		
		RmaJLabel maxValueLabel = new RmaJLabel("Max Value (%S)");
		maxValueLabel.setDisplayUnitsSystem(1);
		c.gridx       = 0;
		c.gridy       = 1;
		c.gridwidth   = 1;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		maxPanel.add( maxValueLabel, c );
		
		_maxValueField = new RmaJDecimalField();
		maxValueLabel.setLabelFor( _maxValueField );
		_maxValueField.setPrecision(2);
		c.gridx       = 1;
		c.gridy       = 1;
		c.gridwidth   = 1;
		c.weightx      = 1;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		maxPanel.add( _maxValueField, c );
		_maxValueField.setEnabled(false);
		
		RmaJLabel maxProbLabel = new RmaJLabel("Prob > Max");	
		c.gridx       = 0;
		c.gridy       = 2;
		c.gridwidth   = 1;
		c.weightx      = 0;
		c.weighty      = 0;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		maxPanel.add( maxProbLabel, c );

		_maxProbField = new RmaJDecimalField();
		_maxProbField.setPrecision(2);
		c.gridx       = 1;
		c.gridy       = 2;
		c.gridwidth   = 1;
		c.weightx      = 1;
		c.weighty      = 1;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		maxPanel.add( _maxProbField, c );
		_maxProbField.setEnabled(false);
		
		c.gridx       = 0;
		c.gridy       = 2;
		c.gridwidth   = 1;
		c.weightx      = 1;
		// A weighty of 1 on the max group, and on its last field, lets it take the spare height,
		// which together with the NORTHWEST anchor keeps both groups at the top.
		c.weighty      = 1;
		c.anchor      = GridBagConstraints.NORTHWEST;
		c.fill        = GridBagConstraints.HORIZONTAL;
		add( maxPanel, c );

	}
	
	private void addListeners() {
		_clipMinCheckbox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				updateMinCheckboxAction();
			}
		});
		_clipMaxCheckbox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae ) {
				updateMaxCheckboxAction();
			}
		});
		// Limits are committed on focus loss, not on each keystroke, so a typed value reaches the
		// ClipData only when the user leaves the field.
		_minValueField.addFocusListener( new FocusListener() {
			public void focusGained( FocusEvent e ) {				
			}

			public void focusLost( FocusEvent e ) {
				updateMinProbAction();			
			}			
		} );
		
		_maxValueField.addFocusListener( new FocusListener() {
			public void focusGained( FocusEvent e ) {	
			}

			public void focusLost( FocusEvent e ) {
				updateMaxProbAction();
			}			
		} );
	}

	/**
	 * Copies the checkbox state into the ClipData's min clip flag and enables the min value field
	 * to match; the field is enabled or disabled even when no distribution is set, and the
	 * probability is not recomputed here.
	 */
	final void updateMinCheckboxAction() {
		boolean clip = _clipMinCheckbox.isSelected();
		if ( _dist != null ) {
			if ( _dist.getClipData() != null ) {
				_dist.getClipData().setMinClip(clip);
			}
		}
		_minValueField.setEnabled(clip);
	}
	
	final void updateMaxCheckboxAction() {
		boolean clip = _clipMaxCheckbox.isSelected();
		if ( _dist != null ) {
			if ( _dist.getClipData() != null ) {
				_dist.getClipData().setMaxClip(clip);
			}
		}
		_maxValueField.setEnabled(clip);
	}
		
	/**
	 * Treats NEGATIVE_INFINITY from getValueUndefined as an empty field. With both fields filled
	 * it keeps min below max by lowering min to max minus 0.1, so min 5.0 with max 3.0 becomes
	 * 2.9. It then stores min in the ClipData and shows the probability below it.
	 */
	final void updateMinProbAction() {
		//check for valid distribution and value
		if ( _minValueField.getValueUndefined() != Double.NEGATIVE_INFINITY && _dist != null
				&& _dist.getClipData() != null ) {
			//make sure Min value is less than Max value
			if ( _maxValueField.getValueUndefined() != Double.NEGATIVE_INFINITY ) {
				if ( _minValueField.getValue() >= _maxValueField.getValue() ) {
					_minValueField.setValue( _maxValueField.getValue() - .1 );
				}
			}
			_dist.getClipData().setMinVal( _minValueField.getValue() );
			_minProbField.setValue( _dist.getClipData().getMinProb() );
		} else {
			// With no usable value or distribution, the probability display is set to
			// NEGATIVE_INFINITY and any lower bound on the max field is cleared.
			_minProbField.setValue( Double.NEGATIVE_INFINITY );
			_maxValueField.setMinValue( Double.NEGATIVE_INFINITY );
		}
	}
	
	/**
	 * Mirrors updateMinProbAction: when max is not above min, max is raised to min plus 0.1, so
	 * min 5.0 with max 4.0 gives max 5.1.
	 */
	final void updateMaxProbAction() {
		//check for valid distribution and value
		if ( _maxValueField.getValueUndefined() != Double.NEGATIVE_INFINITY && _dist!= null
				&& _dist.getClipData() != null ) {
			//make sure Max value is greater than Min value
			if ( _minValueField.getValueUndefined() != Double.NEGATIVE_INFINITY ) {
				if ( _maxValueField.getValue() <= _minValueField.getValue() ) {
					_maxValueField.setValue(_minValueField.getValue() + .1 );
				}
			}
			_dist.getClipData().setMaxVal( _maxValueField.getValue() );
			// The field shows the probability above the limit, so getMaxProb is subtracted from 1;
			// a getMaxProb of 0.95 displays 0.05.
			_maxProbField.setValue(1. - _dist.getClipData().getMaxProb());
		} else {
			_maxProbField.setValue( Double.NEGATIVE_INFINITY );
			_minValueField.setMaxValue( Double.NEGATIVE_INFINITY );
		}
	}

	/**
	 * Checkbox updates run first, so the clip flags and enabled states are set before the limits
	 * are pushed. Min runs before max, so the max check compares against an already corrected min.
	 */
	public void updateActions() {
		updateMinCheckboxAction();
		updateMaxCheckboxAction();
		updateMinProbAction();
		updateMaxProbAction();		
	}

	public void fillPanel( ClipDist dist, int unitSystem) {
		// The distribution is stored even when null, so later listener calls see that and skip
		// their ClipData writes.
		_dist = dist;
		if ( _dist != null ) {
			ClipData clip = _dist.getClipData();
			if ( clip != null ) {
				_clipMinCheckbox.setSelected( clip.hasMinClip() );
				//reset the field before setting the clip value
				_minValueField.setValue( new ParamDouble( 0.,unitSystem,1,2) );
				_minValueField.setValue( new ParamDouble(clip.getMinVal(),unitSystem,1,2) );
				
				_clipMaxCheckbox.setSelected( clip.hasMaxClip() );
				_maxValueField.setValue(new ParamDouble(clip.getMaxVal(),unitSystem,1,2) );
				// updateActions writes the displayed flags and limits back into the ClipData,
				// applies the min/max ordering correction and refreshes both probabilities.
				updateActions();
			}
		}
	}
	
	/**
	 * Return the two clip checkboxes
	 * @return as indicated
	 */
	@Override
	protected RmaJCheckBox[] getClipCheckboxes() {
		
		// A new array is built on each call, in min-then-max order.
		return new RmaJCheckBox[] {_clipMinCheckbox,_clipMaxCheckbox};
	}
}
