package hec.rss.client;

import hec.rss.model.RssAlt;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import rma.swing.RmaJButton;
import rma.swing.RmaJIntegerField;

/**
 * Base class for the yield analysis panel.  Contains the max iterations field
 * and the panel that holds the demands tables.
 */
abstract class YieldAnalysisPanelBase extends JPanel
{

	AlternativeEditor _editor;
	RssAlt _alternative;

	
    RmaJIntegerField _maxIterationFld;
	RmaJButton _clearAll = new RmaJButton("Clear All");
	/**
	 * True means the next press clears the checkboxes; the button label always names what the next
	 * press will do.
	 */
	private boolean _isClearAll = true;
	
	/**
	 * Panel holding the demand tables.
	 */
	YieldDemandPanelBase _demPanel;
	
	
	
	/**
	 * Creates the panel for the given alternative editor.
	 */
	YieldAnalysisPanelBase(AlternativeEditor editor)
	{
		super( new GridBagLayout());
		_editor = editor;
		_clearAll.setToolTipText("Unselects/selects all the 'Satisfy' checkboxes.");
	}

	/**
	 * Switches the label of the clearAll button
	 */
	private void switchClearAllButton()
	{
		if (_isClearAll)
		{
			_isClearAll = false;
			_clearAll.setText("Select All");
		}
		else
		{
			_isClearAll = true;
			_clearAll.setText("Clear All");
		}
	}
	
	/**
	 * Clears/selects all the demands for this dialog control
	 */
	private void selectAll()
	{
		// The flag is passed before it flips, so the first press sends true and relabels the
		// button "Select All". _demPanel must be set by then.
		_demPanel.clearAllSatisfyCheckboxes(_isClearAll);
		this.switchClearAllButton();
	}

	/**
	 * Adds an action listener so we know when to select all the items.
	 */
	void addClearAllActionListener()
	{
		// Each call adds another listener, and two listeners would flip the state twice per press,
		// so call this only once.
		if ( _clearAll != null ){
			_clearAll.addActionListener((e) -> {selectAll();});
		}
	}

	/** Loads the analysis of the alternative into the panel. */
	public abstract void fillPanel(hec.lang.NamedType alternative);

	/** Saves the panel into the alternative's analysis; false if it could not be saved. */
	public abstract boolean savePanel(RssAlt alternative);

	/** Resets the panel to its defaults. */
	public abstract void clearPanel();
}
