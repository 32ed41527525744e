/*
 * Swing panel that shows one junction's stream, station, tributaries, optional CP index, label
 * position and fill color, and copies them to and from a JunctionElementData. Callers load it with
 * fillForm, read it back with storeForm and reset it with clearForm. The isM flag is cleared by
 * each of those three and set through JnctInfo$SymKey when a key is typed in the station field.
 * Whether the station can be edited depends on the junction's lock id, setAllowJunctionMovement
 * and whether the enclosing dialog is editable.
 */
package hec.rss.server;

import hec.map.MapLabelItem;
import hec.model.StreamElement;
import hec.model.StreamNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJList;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;

/**
 * Class used for viewing/editing a junction.
 */
public class JnctInfo extends JPanel 
{
	
	/**
	 * Places labels in column 0 beside their fields in column 1, one GridBag row per property,
	 * then registers the station key listener.
	 */
	public JnctInfo()
	{
		//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		setSize(405,305);
		Insets insets = new Insets(5,5,5,5);

		cpIndexLabel = new RmaJLabel("CP Index");
		cpIndexLabel.setDisplayedMnemonic('C');
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(cpIndexLabel, gbc);

		_cpIndexTxt = new RmaJIntegerField();
		cpIndexLabel.setLabelFor(_cpIndexTxt);
		_cpIndexTxt.setMargin(new Insets(0, 0, 0, 0));
		_cpIndexTxt.setEditable(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.ipadx = 40;
		gbc.insets = insets;
		add(_cpIndexTxt, gbc);
		// The CP index row starts hidden, and showCPIndex toggles it. storeForm and fillForm touch
		// cpIndex only while the field is visible.
		_cpIndexTxt.setVisible(false);
		cpIndexLabel.setVisible(false);

		streamLabel = new RmaJLabel("Stream");
		streamLabel.setDisplayedMnemonic('S');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(streamLabel, gbc);

		_streamTxt = new RmaJTextField();
		_streamTxt.setModifiable(false);
		streamLabel.setLabelFor(_streamTxt);
		_streamTxt.setMargin(new Insets(0, 0, 0, 0));
		_streamTxt.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = insets;
		add(_streamTxt, gbc);

		stationLabel = new RmaJLabel("Stream Station");
		stationLabel.setDisplayedMnemonic('r');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(stationLabel, gbc);

		_stationTxt = new RmaJDecimalField();
		stationLabel.setLabelFor(_stationTxt);
		_stationTxt.setPrecision(2);
		_stationTxt.setMargin(new Insets(0, 0, 0, 0));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.ipadx = 100;
		gbc.insets = insets;
		add(_stationTxt, gbc);

		triLabel = new RmaJLabel("Tributaries");
		triLabel.setDisplayedMnemonic('T');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		// Only the tributary row has vertical weight, so any extra height goes to the tributary
		// list.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(triLabel, gbc);

		
		// fillForm appends names to this list's model and clearForm empties it, so calling
		// fillForm alone keeps any earlier entries.
		triList = new RmaJList(new RmaListModel(false));
		triLabel.setLabelFor(triList);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = insets;
		add(new JScrollPane(triList), gbc);

		knownFlowCheckBox = new JCheckBox("Outflow known during hindcast.");
		knownFlowCheckBox.setMnemonic('O');
		knownFlowCheckBox.setEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;

		_labelPositionLabel = new RmaJLabel("Label Position");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(_labelPositionLabel, gbc);
		
		// Entries come from MapLabelItem.POSITION_STRINGS. The selected index, not the text, is
		// stored as labelPosition and restored by index.
		_labelPositionCombo = new RmaJComboBox(MapLabelItem.POSITION_STRINGS);
		_labelPositionCombo.setModifiable(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets;
		add(_labelPositionCombo, gbc);
		
		JLabel fillColorLabel = new JLabel("Junction Fill Color:");
		// This reuses the previous row's constraints object, so every field is set again.
		// GridBagLayout copies the constraints on add, so earlier rows are not affected.
		gbc.gridx 		= 0;
		gbc.gridy 		= 7;
		gbc.gridwidth 		= 1;
		gbc.weightx 		= 0;
		gbc.weighty 		= 0;
		gbc.anchor 		= GridBagConstraints.WEST;
		gbc.fill 		= GridBagConstraints.NONE;
		gbc.insets 		= RmaInsets.INSETS5505;
		add(fillColorLabel, gbc);
		
		_fillColorCombo = new RmaJColorComboBox();
		_fillColorCombo.setModifiable(true);
		// Sentinel entry for the default color. storeForm turns the name "Default" into a null
		// fillColorName, and fillForm selects this entry when fillColorName is null.
		_defaultFillColor = new Object[] {Color.WHITE, "Default"};
		_fillColorCombo.addItem(_defaultFillColor);
		gbc.gridx 		= 1;
		gbc.gridy 		= 7;
		gbc.gridwidth 		= GridBagConstraints.REMAINDER;
		gbc.weightx 		= 0.5;
		gbc.weighty 		= 0;
		gbc.anchor 		= GridBagConstraints.WEST;
		gbc.fill 		= GridBagConstraints.NONE;
		gbc.insets 		= RmaInsets.INSETS5505;
		add(_fillColorCombo, gbc);

		//}}
		JnctInfo$SymKey key = new JnctInfo$SymKey(this);
		// Typing in the station field sets isM through JnctInfo$SymKey. No other control in this
		// constructor is wired to mark the form modified.
		_stationTxt.addKeyListener(key);
	}
	
	public boolean isModified()
	{
		// Reports isM, which is set by station keystrokes and cleared by clearForm, storeForm and
		// fillForm.
		return isM;
	}
	
	/**
	 *	Once, after the peer has been created, grows the panel by its
	 *	insets and moves all components down and right by the
	 *	top and left insets.
	 */
	@Override
	public void addNotify()
	{
		// The size is taken before the peer exists. With the 405x305 preset size and 5-pixel
		// insets on every side, the panel becomes 415x315.
		java.awt.Dimension size = getSize();
	
		// Let the panel create its peer
		super.addNotify();
	
		// Only do the following code once!
		if (fComponentsAdjusted)
			return;
	
		// Adjust the size of the panel based on the insets.
		Insets insets = getInsets();
	
		setSize(
			insets.left + insets.right + size.width, 
			insets().top + insets.bottom + size.height);
		
		// Adjust the location of the components based on the
		// insets size.
		java.awt.Component components[] = getComponents();
		// Each component moves by the left and top insets; for example, a component at (0,0) moves
		// to (5,5) with 5-pixel insets.
		for (int i = 0; i < components.length; i++)
		{
			java.awt.Point p;
			p = components[i].getLocation();
			p.translate(getInsets().left,getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	
	/**
	 * clear all form fields
	 */
	public void clearForm()
	{
		// Empties the stream, station, tributary and CP index fields. The label-position and
		// fill-color combos keep their last selection.
		_streamTxt.setText("");
		_stationTxt.setText("");
		RmaListModel triListModel = (RmaListModel)triList.getModel();
		triListModel.removeAllElements();
		_cpIndexTxt.setText("");
		isM = false;
	}
	
	/**
	 * collect values from form and put into a junction object
	 */
	public JunctionElementData storeForm(JunctionElementData junction)
	{
		// Writes into the passed object and returns that same instance. It leaves name,
		// description, stream, knownFlow, lockedId and localFlows untouched.
		isM = false;
		junction.station = _stationTxt.getValue();
		RmaListModel tempListModel = (RmaListModel)triList.getModel();
		String[] temp = new String[tempListModel.size()];
		// The tributary array is a new copy of the list model, so later edits to the list do not
		// change the stored array.
		tempListModel.copyInto(temp);
		junction.tributaries = temp;	
		junction.labelPosition = _labelPositionCombo.getSelectedIndex();
		String fillColorName = _fillColorCombo.getSelectedColorName();
		if ("Default".equals(fillColorName))
			fillColorName = null;
		junction.fillColorName = fillColorName;	// null means default
		if (_cpIndexTxt.isVisible())
		{
			junction.cpIndex = _cpIndexTxt.getValue();
		}
		return junction;
	}
	
	/**
	 * fill junction information form with values from an junction object
	 */    
	public void fillForm(JunctionElementData jnct)
	{
		// The modified flag is reset before loading, so loading values never counts as an edit.
		isM = false;
		_streamTxt.setText(jnct.stream);
		_stationTxt.setValue(jnct.station);
		if (jnct.tributaries != null)
		{
			for(int i = 0; i < jnct.tributaries.length; i++)
			{
				RmaListModel triListModel = (RmaListModel)triList.getModel();
				triListModel.addElement(jnct.tributaries[i]);
			} 
		} 
		_labelPositionCombo.setSelectedIndex(jnct.labelPosition);
		String fillColorName = jnct.fillColorName;
		if (fillColorName == null)
		{
			_fillColorCombo.setSelectedItem(_defaultFillColor);			
		}
		else
		{
			_fillColorCombo.setSelectedColorName(fillColorName);			
		}		
		if (_cpIndexTxt.isVisible())
		{
			// A cpIndex of 0 or less leaves the field's current text as it is, for example the
			// empty text set by clearForm.
			if (jnct.cpIndex > 0)
			{
				_cpIndexTxt.setValue(jnct.cpIndex);
			}
		}
		
		// A positive lockedId marks the junction as locked, which makes the station read-only. The
		// default of -1, and also 0, go to the other branch.
		if(jnct.lockedId>0)
		{
			// The junction has already been locked.
			// So, set it's fields to uneditable.
			_stationTxt.setEditable(false);
		} 
		else 
		{
			// When movement is not allowed, the station field keeps whatever editable state it
			// already had.
			if(_allowsJunctionMovement)
			{
				Window w = SwingUtilities.windowForComponent(this);
			
				// The window is looked up at call time. If the panel is not yet inside a window, w
				// is null and the station becomes editable.
				if ( w instanceof RmaJDialog && (! ( (RmaJDialog) w).isEditable() )) 
				{
					;
					//don't enable if the dialog is set to be read only
				}
				else
				{
					_stationTxt.setEditable(true);					
				}
			}
			
			
		}
	} 
	
	/**
	 * fill junction information form with values from an junction object
	 * station properties gotten from an associated stream element
	 */    
	public void fillForm(JunctionElementData jnct, StreamElement strm)
	{
		// This must run first, because the range below is applied only if this call left the
		// station editable.
		fillForm(jnct);
		
		if (strm != null)
		{
			StreamNode us = strm.getUpstreamNode();
			StreamNode ds = strm.getDownstreamNode();
			
			if (_stationTxt.isEditable())
			{
				// The upstream node's station becomes the maximum and the downstream node's the
				// minimum; for example, 120.5 and 80.0 limit the field to the range 80.0 through
				// 120.5.
				_stationTxt.setMaxValue(us.getStation());
				_stationTxt.setMinValue(ds.getStation());
			}				
		}
	} 
	
	/**
	 * Shows or hides the cp index field
	 * @param show
	 */
	public void showCPIndex(boolean show)
	{
		_cpIndexTxt.setVisible(show);
		cpIndexLabel.setVisible(show);
	}
	
	
	void jTextArea1_keyTyped(KeyEvent event)
	{
		isM = true;
	}
	
	
	
	void StationTxt_keyTyped(KeyEvent event)
	{
		isM = true;
	}

	public void setAllowJunctionMovement( boolean flag ) 
	{
		// fillForm reads this on its next load. Changing it does not alter the station field's
		// current editable state.
		_allowsJunctionMovement = flag ;
	}
	
	//{{DECLARE_CONTROLS
	boolean fComponentsAdjusted = false;
	JLabel descriptionLabel;
	JLabel streamLabel;
	RmaJTextField _streamTxt;
	JLabel stationLabel;
	RmaJDecimalField _stationTxt;
	JLabel triLabel;
	JList triList;
	JCheckBox knownFlowCheckBox;
	RmaJIntegerField _cpIndexTxt;
	JLabel cpIndexLabel;
	RmaJLabel _labelPositionLabel;
	RmaJComboBox _labelPositionCombo;
	private final RmaJColorComboBox _fillColorCombo;
	private final Object[] _defaultFillColor;
	
	
	//}}
	
	boolean isM = false;
	
	/**
	 * Defaults to true, so an unlocked junction gets an editable station unless the enclosing
	 * dialog is read-only.
	 */
	private boolean _allowsJunctionMovement = true ;
}
