package hec.rss.client;

import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.SwingConstants;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTextField;

/**
 *
 * ScriptPanel holds a script builder panel along with fields showing the
 * selected function syntax, the character count and the cursor position.
 *
 */
public class ScriptPanel extends EnabledJPanel
{
	//the script builder panel
	protected ScriptBuilderPanel _scriptPanel;

	protected RmaJTextField _functionSyntaxTxt;
	protected RmaJTextField _lineColTxt;
	private RmaJIntegerField _charCntFld;
	private String _initialScript;

/**
 * Construct an ScriptPanel.
 */
	public ScriptPanel()
	{
		// buildControls must run before addListeners so the fields exist when listeners are
		// attached; subclasses that override either method rely on this order.
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	/**
	 * Build the script panel gui
	 */
	protected void buildControls()
	{
		// The builder panel is given this panel as its owner; it is created before the row 1
		// fields, which are still null at this point.
		_scriptPanel = new ScriptBuilderPanel(this);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(5,5,0,5);
		// Row 0 takes all extra height (weighty 1), while the row 1 fields keep weighty 0 and stay
		// at their preferred height along the bottom.
		c.weightx = 1;
		c.weighty = 1;
		add(_scriptPanel, c);

		//shows the function signature of the selected tree node
		_functionSyntaxTxt = new RmaJTextField();
		_functionSyntaxTxt.setToolTipText("This is the method " +
		    "signature for the selected leaf node in the tree");
		_functionSyntaxTxt.setEditable(false);
		_functionSyntaxTxt.setModifiable(false);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5,5,0,5);
		// Extra width in row 1 is split 1 : 0.1 : 0.2 across syntax, count and cursor fields; for
		// example, 130 extra pixels give 100, 10 and 20.
		c.weightx = 1;
		c.weighty = 0.0;
		add(_functionSyntaxTxt, c);

		//shows the character count of the script
		_charCntFld = new RmaJIntegerField();
		_charCntFld.setColumns(10);
		_charCntFld.setHorizontalAlignment(SwingConstants.CENTER);
		_charCntFld.setToolTipText("The character count in the script");
		_charCntFld.setEditable(false);
		_charCntFld.setModifiable(false);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5,5,0,5);
		c.weightx = 0.1;
		c.weighty = 0.0;
		add(_charCntFld, c);

		//display the line col at the cursor
		_lineColTxt = new RmaJTextField(10);
		_lineColTxt.setHorizontalAlignment(SwingConstants.CENTER);
		_lineColTxt.setToolTipText("The row,column at the cursor");
		_lineColTxt.setEditable(false);
		_lineColTxt.setModifiable(false);
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5,5,0,5);
		c.weightx = 0.2;
		c.weighty = 0.0;
		add(_lineColTxt, c);
	}

	/**
	 * Get a reference to the script panel
	 * @return the script builder panel
	 */
	public ScriptBuilderPanel getScriptPanel()
	{

		return _scriptPanel;
	}

	/**
	 * Get a reference to the rmaTextField that shows the caret postion line/col
	 * @return caret pos
	 */
	public RmaJTextField getLineColTxt()
	{
		return _lineColTxt;
	}

	/**
	 * get a ref to the character count field
	 * @return the character count field
	 */
	public RmaJTextField getCharLengthText()
	{
		return _charCntFld;
	}

	/**
	 * Get a reference to the rmaJTextField that has the
	 * selected methods function syntax
	 * @return the function syntax field
	 */
	public RmaJTextField getFunctionSyntaxTxt()
	{
		return _functionSyntaxTxt;
	}

	/**
	 * Method to fill the panel with the info for the system.
	 * @param sys The rss system that we are dealing with.
	 */
	public void fillPanel(RssSystem sys)
	{
		_scriptPanel.fillPanel(sys);
	}

	/**
	 * Clear the script text.
	 */
	public void clearPanel()
	{
		_scriptPanel.clearScriptText();
	}

	/**
	 * Add capabilities to the various components of this panel.
	 */
	protected void addListeners()
	{
	}

	/**
	 * Record the initial script when editing so we can compare
	 * to see if it should be saved or not.
	 * @param script
	 */
	public void setInitialScript(String script)
	{
		_initialScript = script;
	}

	/**
	 * Return true if the current script is not empty and
	 * differs from the initial script.
	 * @return whether the script should be saved
	 */
	public boolean shouldSaveScript()
	{
		// Letter case matters, so a script that differs from the initial one only in case is
		// saved; with no initial script set, any non-empty script is saved.
		String script = ((AbstractScriptBuilderPanel)_scriptPanel).getScriptText();
		if(script.length()==0)
		{
			return false; //an empty script is not saved
		}
		if(script.equals(_initialScript))
		{
			return false; //no need to save since its the same as the initial
		}
		return true;
	}
}
