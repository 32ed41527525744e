/*
 * Swing panel for the alternative editor's Ensemble tab, editing an alternative's
 * EnsembleAltPluginData through a member set text field and a multithreaded-compute check box.
 * fillPanel copies stored data into the controls. savePanel copies the controls back and creates
 * and attaches the data object if the alternative lacks one; both look it up by the ENSEMBLE key.
 * The member text is also echoed to the editor's time-series panel on focus loss, enable and fill.
 * That echo happens only inside an AlternativeEditor window and only when the Ensemble.UpdateTsTab
 * system property is true.
 */
package hec.rss.plugins.ensemble.client;

import hec.clientapp.model.ModelAlt;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.model.AltItem;
import hec.rss.client.AltTimeSeriesContainerPanel;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.PriroVanPluginModelPanel;
import hec.rss.plugins.ensemble.model.EnsembleAltPluginData;
import hec.rss.plugins.factories.AltPluginDataFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJIntegerSetField;

public class EnsemblePanel extends AbstractEditorPanel implements AlternativePanel, PriroVanPluginModelPanel
{
	private RssSystem _system;
	private ModelAlt _modelAlt;
	RmaJIntegerSetField _useEnsembleNumbersField;
	private RmaJCheckBox _useMultithreadedComputeCheck;
	
	public EnsemblePanel()
	{
		super(new GridBagLayout());
		buildControls();
		addListeners();
		
	}
	
	protected void buildControls()
	{
		setBorder(BorderFactory.createTitledBorder("Ensemble"));

		// Two-column grid: row is post-incremented as each full row is placed, and col stays 0 as
		// the left column.
		int row = 0;
		int col = 0;
		GridBagConstraints gbc = null;

		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row++;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;

		JLabel label = new JLabel("Use Ensemble Members*:");
		add(label, gbc);
		_useEnsembleNumbersField = new RmaJIntegerSetField();
		gbc = new GridBagConstraints();
		gbc.gridx = col + 1;
		// row was already advanced when the label was placed, so row - 1 puts the field beside its
		// label on the same row.
		gbc.gridy = row - 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(_useEnsembleNumbersField, gbc);
		
		_useEnsembleNumbersField.setChooserDialogTitle("Enter Ensemble Members");
		
		JLabel infoLabel = new JLabel("*Ensemble Members are 6 numeric characters long.");
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row++;
		// The info lines span both columns so their long text is not squeezed into the label
		// column.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5505;
		add(infoLabel, gbc);

		JLabel infoLabel1 = new JLabel(" To use all Ensemble members in a collection enter the star, *, character. ");
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridy = row++;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5505;
		add(infoLabel1, gbc);
		
		_useMultithreadedComputeCheck = new RmaJCheckBox("Use Multithreaded Compute");
		_useMultithreadedComputeCheck.setToolTipText("<html>Check to use a Multithreaded PriroVan computational engine.<br>"
				+ "By default the Ensemble Compute uses a single-threaded computational engine</html>");
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.weightx = 1;
		// The last row takes all extra vertical space, so with the NORTHWEST anchor the controls
		// stay packed at the top of the panel.
		gbc.weighty = 1;
		gbc.gridy = row++;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5505;
		add(_useMultithreadedComputeCheck, gbc);
		
	}
	
	private void addListeners()
	{
		_useEnsembleNumbersField.addFocusListener(new FocusAdapter()
				{

					@Override
					public void focusLost(FocusEvent e) {
						// Echoes the field's current, possibly unsaved, text as soon as focus
						// leaves it.
						updateTimeSeriesTabText("Ensemble Members: " + _useEnsembleNumbersField.getText());
					}
					
				});
	}
	
	protected void updateTimeSeriesTabText(String text) {
		// windowForComponent gives null before the panel is in a window; instanceof is false for
		// null, so the call then does nothing.
		Window window = SwingUtilities.windowForComponent(this);
		if(window instanceof AlternativeEditor)
		{
			// Boolean.getBoolean reads a system property, so the text changes only when
			// Ensemble.UpdateTsTab is set to "true".
			if(Boolean.getBoolean("Ensemble.UpdateTsTab"))
			{
				AlternativeEditor editor = (AlternativeEditor)window;
				AltTimeSeriesContainerPanel pnl = editor.getTimeSeriesPanel();
				pnl.setTextInInflowPanel(text);
			}
		}
	}
	
	public String getTabname() {
		return "Ensemble";
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		// Enabling shows the current member text on the time-series panel, and disabling clears
		// that text.
		Window window = SwingUtilities.windowForComponent(this);
		if(window instanceof AlternativeEditor)
		{
			AlternativeEditor editor = (AlternativeEditor)window;
			AltTimeSeriesContainerPanel pnl = editor.getTimeSeriesPanel();
			if(enable)
				updateTimeSeriesTabText("Ensemble Members: " + _useEnsembleNumbersField.getText());
			else
				updateTimeSeriesTabText("");
		}
	}
	
	public void setSystem(RssSystem system) {
		_system = system;
	}


	@Override
	public void clearPanel() {
		// Empties the member field and its echoed text, then marks the panel unmodified so the
		// cleared state does not count as an edit.
		_useEnsembleNumbersField.clearPerformed();
		updateTimeSeriesTabText("");
		setModified(false);
	}

	@Override
	public boolean createPluginAlternative(RssAlt alt) {
		return true;
	}

	@Override
	public void deleteAltManager(RssAlt alt) {
		// there isn't any data to clean up
		
	}

	@Override
	public boolean updateAltItemList(Vector<AltItem> list) {
		return false;
	}

	@Override
	public void fillPanel(NamedType alt) {
		// A non-RssAlt, or an alternative with no ensemble data, leaves the controls as they were.
		if(!(alt instanceof RssAlt))
			return;
		RssAlt a = (RssAlt)alt;
		EnsembleAltPluginData pluginData = (EnsembleAltPluginData)a.getAltPluginData(AltPluginDataFactory.ENSEMBLE);
		if(pluginData == null)
			return;
		updateTimeSeriesTabText("Ensemble Members: " + pluginData.getEnsembleMembersString());
		_useEnsembleNumbersField.setText(pluginData.getEnsembleMembersString());
		_useMultithreadedComputeCheck.setSelected(pluginData.useMultithreadedCompute());
	}

	@Override
	public boolean savePanel(NamedType namedType)
	{
		// Anything other than an RssAlt has nothing to save and is reported as success.
		if(namedType instanceof RssAlt)
			return savePanel((RssAlt)namedType);
		else
			return true;
	}
	
	/* (non-Javadoc)
	 * @see hec.rss.plugins.PriroVanPluginModelPanel#savePanel(hec.rss.model.RssAlt)
	 */
	@Override
	public boolean savePanel(RssAlt alt)
	{
		// Missing data is created and attached here, so the values below are always saved
		// somewhere.
		EnsembleAltPluginData pluginData = (EnsembleAltPluginData)alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE);
		if(pluginData == null)
		{
			pluginData = new EnsembleAltPluginData();
			alt.addAltPluginData(pluginData);
		}
		/*
		 * do the switch to/from the compute engine here
		 */
		Window window = SwingUtilities.windowForComponent(this);
		if(window instanceof AlternativeEditor)
		{
			AlternativeEditor editor = (AlternativeEditor)window;
			// The use-compute flag follows the ENSEMBLE radio button in the run control panel;
			// outside an AlternativeEditor the flag keeps its prior value.
			boolean selected = editor.getRunControlPanel().isPluginRadioSelected(AltPluginDataFactory.ENSEMBLE);
			pluginData.setUseCompute(selected);
		}
		// Both the raw text and its parsed integer set are stored: fillPanel restores the text,
		// and the set carries the parsed members.
		pluginData.setEnsembleMembersString(_useEnsembleNumbersField.getText());
		pluginData.setEnsembleArray(_useEnsembleNumbersField.getIntegerSet());
		pluginData.setUseMultithreadedCompute(_useMultithreadedComputeCheck.isSelected());
		// Clears the modified flag only after all values are copied.
		setModified(false);
		return true;
	}
	

}
