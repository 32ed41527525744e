package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;
import hec.lang.NamedType;
import hec.rss.model.Junction;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJList;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;

/**
 * Wizard panel (2nd) for use with model variable - Location
 *
 */
public class MCVarRatingCurveLocWizPanel extends WizardPanel
{

	/**
	 * panel name
	 */
	public static final String PANEL_NAME = "Rating Curve Location";

	/**
	 * field w/ variable name
	 */
	RmaJTextField _variableNameField;

	/**
	 * list with junctions
	 */
	RmaJList _locList;	
	
	/**
	 * the rss system
	 */
	private RssSystem _system;

	/**
	 * This holds the last Junction that was selected. It is not reset when the selection becomes
	 * empty or holds a non-Junction, and it is null until a first selection.
	 */
	Junction _selectedJunction = null;

	/**
	 * ctor
	 */
	public MCVarRatingCurveLocWizPanel()
	{
		super(new GridBagLayout());
		buildPanel();
	}

	/**
	 * builds the panel
	 */
	private void buildPanel()
	{
		JLabel label=new JLabel("Rating Curve Location");
		Font labelFont=label.getFont();
		label.setFont(new Font(labelFont.getName(), Font.BOLD, labelFont.getSize()));

		GridBagConstraints c=new GridBagConstraints();
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(5, 5, 0, 0);
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		add(label, c);

		JPanel nameP=new JPanel(new GridBagLayout());
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
		c.weightx=1.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		add(nameP, c);

		label=new JLabel("Variable");
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(5, 5, 0, 0);
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.NORTHWEST;
		nameP.add(label, c);

		_variableNameField=new RmaJTextField();
		c=new GridBagConstraints();
		c.gridx=1;
		c.gridy=0;
		c.weightx=1.0;
		c.insets=new Insets(5, 5, 0, 5);
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		nameP.add(_variableNameField, c);
		_variableNameField.setEnabled(false);
		
		label = new JLabel("Rating Curves");
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=2;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.fill=GridBagConstraints.NONE;
		c.insets=RmaInsets.INSETS5500;
		add(label, c);


		_locList=new RmaJList();
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=2;
		c.weighty=1;
		c.weightx=1;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.fill=GridBagConstraints.BOTH;
		c.insets=RmaInsets.INSETS5500;
		add(new JScrollPane(_locList), c);

		_locList.getSelectionModel()
			.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent evt)
				{
					Object selObj=_locList.getSelectedValue();
					if(selObj instanceof Junction)
					{
						_selectedJunction = (Junction)selObj;
					}
					// This runs even when selObj is null or not a Junction. With nothing selected,
					// the text reads "Rating Curve - null".
					_variableNameField.setText("Rating Curve - " + selObj);
					Logger.getLogger(MCVarRatingCurveLocWizPanel.class.getName())
						.log(Level.FINE, "selected " + selObj);
				}
			});

		// Single selection keeps the name field and _selectedJunction tied to one junction.
		_locList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		

	}

	/**
	 * set the variable name field
	 *
	 * @param variableName the variable name
	 */
	public void setVariableName(String variableName)
	{
		_variableNameField.setText(variableName);
	}

	/**
	 * get the variable name
	 *
	 * @return the variable name text value
	 */
	public String getVariableName()
	{
		return _variableNameField.getText();
	}

	/**
	 * get the panel name
	 *
	 * @return the panel name
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * whether panel content is valid
	 *
	 * @return true
	 */
	public boolean isValidPanel()
	{
		return true;
	}

	/**
	 * fill the panel with the variable storage
	 *
	 * @param storage (the RssAlt)
	 */
	public void fillPanel(NamedType storage)
	{
		// not used
	}

	/**
	 * fill the panel
	 *
	 * @param alt the alt object to fill from
	 */
	public void fillPanel(RssAlt alt)
	{

		RssSystem system=alt.getSystem();
		// A null system returns before anything is cleared, so the previous list model and
		// selection stay.
		if(system == null)
		{
			return;
		}

		// clear selection
		_locList.clearSelection();

		// fill the list
		if(system != null)
		{
			// Only junctions returned by getJunctionsWithRatingCurves are listed.
			fillList(MCInputRatingCurveVariable.getJunctionsWithRatingCurves(system));
		}
	}
	
	// fill the list with the junctions that have rating curves
	private void fillList(List<Junction> junctions)
	{
		RmaListModel lm=new RmaListModel(false, junctions);
		_locList.setModel(lm);
		// Selecting the first entry fires the listener, which sets _selectedJunction and the name
		// field. An empty list selects nothing and keeps the earlier junction.
		if(lm.getSize() > 0)
		{
			_locList.setSelectedIndex(0);
		}
	}	

	/**
	 * for the edit wizard
	 *
	 * @param variable the variable being edited
	 */
	public void fillEditPanel(MCInputVariable variable)
	{
		// Only type 3 variables set the name, and any other type leaves the field unchanged.
		if(variable.getType()==3)
		{
			_variableNameField.setText(variable.getParameterEqualString());
		}
	}

	/**
	 * This returns null if no Junction has been selected since construction.
	 */
	public Junction getSelectedJunction()
	{
		return _selectedJunction;
	}
}
