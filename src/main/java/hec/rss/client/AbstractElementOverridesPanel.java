/*
 * Abstract Swing panel that lays out a label, an element combo box and a navigation panel, and
 * refills its override form whenever another element is selected. Subclasses supply the form
 * filling, the saving, and the overrides panel that receives imported DSS paths. Selecting an
 * element first calls the owning dialog's checkSaveChanges and then fillForm. Importing opens one
 * DSS list selector held in _selectFrame, which is reused until closing disposes it. The
 * selector's listener sends accepted paths back through setDSSPathname, and buildControls must run
 * before any method that reads _elementCombo.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.dssgui.DSSListSelector;
import hec.heclib.dss.DataReference;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaNavigationPanel;
import rma.swing.list.RmaListModel;
import rma.util.RMAUtil;

abstract public class AbstractElementOverridesPanel
	extends RmaJPanel
	implements ItemListener
{
	protected RmaJComboBox<String> _elementCombo;
	private RmaNavigationPanel _elementNavPanel;
	protected RssSpecifyOverridesDialog _editor;
	/**
	 * Package-private field, created lazily by importOverridesAction, replaceable through
	 * setDssListSelector, and cleared by closing.
	 */
	DSSListSelector _selectFrame;
	
	public AbstractElementOverridesPanel(
		LayoutManager layout,
		RssSpecifyOverridesDialog editor)
	{
		super(layout);
		_editor = editor;
	}

	public void buildControls(String labelText, char mnemonic)
	{
		JLabel labelElement = new JLabel(labelText);
		labelElement.setDisplayedMnemonic(mnemonic);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		add(labelElement, c);

		_elementCombo = new RmaJComboBox<String>(new RmaListModel<String>(true));
		_elementCombo.setModifiable(false);
		labelElement.setLabelFor(_elementCombo);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(_elementCombo, c);

		_elementNavPanel = new RmaNavigationPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row, so the label, combo and navigation panel share one line.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		add(_elementNavPanel, c);
		// The navigation panel is linked to the combo only after both components have been added.
		_elementNavPanel.fillForm(_elementCombo);
		
	}

	public void itemStateChanged(ItemEvent e)
	{
		// A combo change fires DESELECTED for the old item and SELECTED for the new one, and only
		// SELECTED refills the form; a hidden panel ignores all changes.
		if (e.DESELECTED == e.getStateChange())
		{
			return;
		}
		if (!isVisible())
		{
			return;
		}
		Object trigger = e.getSource();
		if (trigger == _elementCombo)
		{
			int stateChange = e.getStateChange();
			if (stateChange == ItemEvent.SELECTED)
			{
				elementCombo_StateChange();
			}
		}
	}

	void elementCombo_StateChange()
	{
		// Called before the form is refilled for the newly selected element.
		_editor.checkSaveChanges();
		String elementName = (String)_elementCombo.getSelectedItem();
		if (elementName == null)
		{
			return;
		}
		fillForm(elementName);
	}

	abstract protected void fillForm(String elementName);
	abstract public void savePanel();
	
	abstract protected OverridesPanel getSelectedOverridesPanel();
	
	public void fillPanel()
	{
		//fill the form with the first element in _elementCombo
		if (_elementCombo.getItemCount() > 0)
		{
			String elementName = _elementCombo.getItemAt(0);
			fillForm(elementName);
		}
	}
	
	/**
	 * Falls back to the first combo entry when nothing is selected; an empty combo leaves the form
	 * as it is.
	 */
	public void fillPanelWithSelectedElement()
	{
		String elementName = (String)_elementCombo.getSelectedItem();
		if (elementName != null)
		{
			fillForm(elementName);
			return;
		}
		fillPanel();
	}
	
	public void setDSSPathname(Vector<DataReference> pathsVector)
	{
		if (pathsVector.size() == 0)
		{
			return;
		}
		// Paths go to whichever overrides panel the subclass reports as selected, and are dropped
		// if it reports none.
		OverridesPanel releasePanel = getSelectedOverridesPanel();
		if (releasePanel != null)
		{
			releasePanel.setDSSPathname(pathsVector);
		}
	}

	protected abstract OverridesPanel getReleasePanel();
	

	public void importOverridesAction()
	{
		try {
			// The wait cursor covers building the selector, and the finally block restores the
			// default cursor even if construction throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			boolean networked = ClientApp.app().networked;
			// An existing selector is reused, so a second import shows the same window again.
			if (_selectFrame == null) {
				_selectFrame = new DSSListSelector(
					new AbstractElementOverridesPanel$DssPathSelectionListener(this),
					"Import Overrides Time Series",
					1,
					false,
					networked);
			}
			if (_selectFrame == null) {
				return;
			}
			_selectFrame.setVisible(true);
			RMAUtil.setWindowAlwaysOnTop(_selectFrame, true);
		}
		finally
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void setDssListSelector(DSSListSelector dssListSelector)
	{
		_selectFrame = dssListSelector;
	}
	
	public DSSListSelector getDssListSelector()
	{
		return _selectFrame;
	}
	
	public void closing()
	{
		// Nulling the field after dispose makes the next import build a fresh selector.
		if (_selectFrame != null) {
			_selectFrame.setVisible(false);
			_selectFrame.dispose();
			_selectFrame = null;
		}
	}

	public RssSpecifyOverridesDialog getEditor()
	{
		return _editor;
	}
	
	public String getSelectedElementName()
	{
		return (String)_elementCombo.getSelectedItem();
	}
	
	public abstract void setEnsemblePrefix(String ePrefix);

	/**
	 * Loads the run's elements into the combo box and their overrides into the form.
	 */
	public abstract void initPanel(hec.rss.model.RssRun run);
}
