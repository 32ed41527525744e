/*
 * Builds a find dialog with an editable combo of past search texts, a Match Case check box, and
 * Find and Close buttons. Each Find press is sent to the registered ScriptsSearchListener objects
 * as a ScriptSearchOptions. The constructor builds the controls before wiring their listeners.
 * buildLeftPanel calls the overridable addOptionalPanel, and findAction calls the overridable
 * createSearchOptions, so a subclass can add controls and send richer options without changing the
 * flow. The combo's model is one static list, so search texts are shared by every instance of this
 * dialog and its subclasses.
 */
package hec.rss.client.scriptsSearch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;

public class SearchScriptDialog extends RmaJDialog {
	/**
	 * Static, so there is one history for the whole program: a text entered in any dialog appears
	 * in the drop-down of every other dialog, including ones created later.
	 */
	private static RmaListModel<String> searchHistory = new RmaListModel<String>();

	private RmaJComboBox<String> _findCombo;
	protected JPanel _leftPanel;
	private RmaJCheckBox _matchCaseCheck;
	protected JPanel _rightPanel;

	private JButton _findButton;
	private JButton _closeButton;
	private List<ScriptsSearchListener> _listeners;
	public SearchScriptDialog(Window parentFrame)
	{
		super(parentFrame);
		// buildControls must run first because it creates _listeners and every control that
		// addListeners attaches to.
		buildControls();
		addListeners();
        setSize(400,300);
        // pack resizes the window to its preferred layout size, so the final size comes from the
        // layout, not from the 400x300 set just before.
        pack();
        setLocationRelativeTo(getParent());
	}
	protected void buildControls(){
        setTitle("Search in Scripts");
        _listeners = new ArrayList<ScriptsSearchListener>();
        getContentPane().setLayout( new GridBagLayout() );

        //  Left Panel
        _leftPanel = new JPanel( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = 1;
        constraints.weightx      = 1.0;
        constraints.weighty      = 1.0;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.BOTH;
        constraints.insets       = RmaInsets.INSETS5505;
        // The left panel spans one cell and the right panel ends the row, so the two sit side by
        // side and share any extra width.
        getContentPane().add( _leftPanel, constraints );
        buildLeftPanel();

        // right panel
        _rightPanel = new JPanel( new GridBagLayout() );
        constraints.gridx   = GridBagConstraints.RELATIVE;
        constraints.gridy   = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 1.0;
        constraints.weighty      = 1.0;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.BOTH;
        constraints.insets       = RmaInsets.INSETS5505;
        getContentPane().add( _rightPanel, constraints );
        buildrightPanel();
	}
	protected void buildLeftPanel()
	{
        JLabel label ;
        label = new JLabel( "Find What:" );
        label.setDisplayedMnemonic( 'F' );

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth   = 1;
        constraints.weightx     = 1.0;
        constraints.weighty     = 0.0;
        constraints.anchor       = GridBagConstraints.WEST;
        constraints.fill         = GridBagConstraints.NONE;
        constraints.insets       = RmaInsets.INSETS5505;
        _leftPanel.add( label, constraints );

        // Every instance uses searchHistory as its model, so the choices come prefilled from
        // earlier searches.
        _findCombo = new RmaJComboBox<String>( searchHistory );

        _findCombo.setEditable( true );
        label.setLabelFor( _findCombo );

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx   = 1.0;
        constraints.weighty   = 0.0;
        constraints.anchor    = GridBagConstraints.WEST;
        constraints.fill      = GridBagConstraints.HORIZONTAL;
        constraints.insets    = RmaInsets.INSETS5505;
        _leftPanel.add( _findCombo, constraints );

        // Hook placed between the search text row and the Match Case row; a subclass adds its rows
        // here, and this runs during the superclass constructor.
        addOptionalPanel();

        _matchCaseCheck = new RmaJCheckBox( "Match Case" );
        _matchCaseCheck.setMnemonic('M');
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx   = 0.0;
        constraints.weighty   = 0.0;
        constraints.anchor    = GridBagConstraints.NORTHWEST;
        constraints.fill      = GridBagConstraints.HORIZONTAL;
        constraints.insets    = RmaInsets.INSETS5505;
        _leftPanel.add( _matchCaseCheck, constraints );
	}

	private void buildrightPanel()
	{
        _findButton = new JButton( "Find..." );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 0.0;
        constraints.weighty      = 0.0;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.HORIZONTAL;
        constraints.insets       = RmaInsets.INSETS5505;
        _rightPanel.add( _findButton, constraints );

        _closeButton = new JButton( "Close" );
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth    = GridBagConstraints.REMAINDER;
        constraints.weightx      = 0.0;
        // This is the only non-zero vertical weight in the panel, so extra height goes below Close
        // and both buttons stay together at the top.
        constraints.weighty      = 0.001;
        constraints.anchor       = GridBagConstraints.NORTHWEST;
        constraints.fill         = GridBagConstraints.HORIZONTAL;
        constraints.insets       = RmaInsets.INSETS5505;
        _rightPanel.add( _closeButton, constraints );
        getRootPane().setDefaultButton( _findButton );		
	}
	protected void addOptionalPanel(){}
    private void addListeners() {
        _findCombo.addItemListener(event -> findItemSelected(event));

        _findButton.addActionListener(event -> findAction());

        // Close only hides the dialog, so it can be shown again with its listeners and check box
        // states intact.
        _closeButton.addActionListener(event -> setVisible(false));
	}
    private void findItemSelected( ItemEvent event )
    {
        // Deselection events are ignored, so the button state follows only the newly selected
        // item.
        if( ItemEvent.DESELECTED == event.getStateChange() )
        {
	        return;
        }
        _findButton.setEnabled( _findCombo.getSelectedItem() != null );	
	}
    protected void findAction()
    {
    	// The options are captured first; if the selection is null, nothing is fired and nothing
    	// is added to the history.
    	ScriptSearchOptions options = createSearchOptions();
		String selectedText = (String)_findCombo.getSelectedItem();
		if( selectedText == null )
		{
			return;
		}
		// A new text goes to the top of the shared history, e.g. searching "flow" and then "stage"
		// lists "stage" first; a text already present keeps its place, so no duplicates build up.
		if( !((RmaListModel)_findCombo.getModel()).contains(selectedText) )
	    {
			_findCombo.insertItemAt( selectedText, 0 );
	    }
		
		//  now fire the listeners
        fireListeners(options);
    }
    private void fireListeners(ScriptSearchOptions options) {
        // Walks from the last-added listener to the first, so later registrations are notified
        // first, and a listener that removes itself during search does not shift the indices still
        // to be visited.
        for (int i =_listeners.size()-1; i >= 0; i--)
            _listeners.get(i).search(options);
	}
    /**
     * Overridable factory; findAction passes whatever this returns to every listener unchanged.
     */
    protected ScriptSearchOptions createSearchOptions()
    {
		return new ScriptSearchOptions(getSearchText(), shouldMatchCase());
    }
    public void addSearchListener(ScriptsSearchListener listener) 
    {
        // Null is ignored, but the same listener added twice stays in the list twice and is called
        // twice per search.
        if (listener != null) {
            _listeners.add(listener);
        }
	}
    public boolean removeSearchListener(ScriptsSearchListener listener) 
    {
        // Removes one occurrence and reports whether the listener was registered.
        return _listeners.remove(listener);
	}
	 public boolean shouldMatchCase() 
	 {
	 	return _matchCaseCheck.isSelected();
	 }
	 @Override
	 public void setVisible( boolean flag )
	 {
	 	if( flag )
	 	{
	 		// Clears the selection each time the dialog is shown, so the field starts empty
	 		// instead of showing the last search.
	 		_findCombo.setSelectedIndex( -1 );
	 	}
        super.setVisible(flag);
	 }
	public String getSearchText()
	{
		// Null when nothing is selected.
		return (String)_findCombo.getSelectedItem();
	}		
}
