/*
 * Shows a dialog where the user picks one time step for a new routing, offering only the defined
 * time steps that are not already used. The constructor builds the layout first and then wires the
 * OK and Cancel buttons. OK records the press, fires an AddRouting property change carrying the
 * selected step, and then hides and disposes the dialog. Callers must register their listener for
 * that property before showing the dialog, and can query isOkPressed afterwards.
 */
package hec.rss.server.routing;

import hec.rss.model.TimeStepUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;

/**
 * Displays a small dialog to allow the user to select the
 * Time Step of a Routing.
 * 
 *
 */
public class AddRoutingDialog extends RmaJDialog {

	/**
	 * Name of the property change fired on OK; listeners read the chosen TimeStepUtil from the
	 * event's new value, and the old value is always null.
	 */
	public final static String ADD_ROUTING_PROPERTY = "AddRouting";
	private RmaJPanel _panel;
	private RmaJComboBox<TimeStepUtil> _timeStepCombo;
	private ButtonCmdPanel _commandPanel;
	/**
	 * Stays false when the dialog is cancelled or closed any other way, because only okAction sets
	 * it.
	 */
	private boolean _okPressed = false;

	/**
	 * Displays the dialog to add a new routing.  Uses the title from
	 * the parameters or defaults to <i>New Routing</i> if none is
	 * supplied.
	 * @param parent
	 * @param title
	 * @param modal
	 */
	public AddRoutingDialog( Window parent, String title, boolean modal, List<TimeStepUtil> usedTimeSteps ) {
		super( parent, title != null ? title : "New Routing", modal );
		// The GUI is built before listeners are added so that _commandPanel already exists when
		// addListeners registers on it.
		buildGui( usedTimeSteps );
		addListeners();
	}

	private void addListeners() {
		_commandPanel.addCmdPanelListener( e -> {
			// Button IDs other than OK and Cancel are ignored.
			switch( e.getID() ) {
				case ButtonCmdPanel.OK_BUTTON :
					okAction();
					break;
				case ButtonCmdPanel.CANCEL_BUTTON :
					closeDialog();
					break;
			}
		} );
	}

	private void okAction() {
		_okPressed = true;
		// Passing null as the old value makes the event fire on every OK press, because property
		// change support only suppresses events whose old and new values are equal and non-null.
		firePropertyChange( ADD_ROUTING_PROPERTY, null, (TimeStepUtil) _timeStepCombo.getSelectedItem() );

		// Listeners are called synchronously by firePropertyChange, so they have already handled
		// the selection before the dialog is hidden and disposed.
		closeDialog();
	}

	private void closeDialog() {
		setVisible( false );
		dispose();
	}

	private void buildGui( List<TimeStepUtil> usedTimeSteps ) {
		this.setMinimumSize( new Dimension( 200, 100 ) );
		// Order matters: the dialog's layout is set before anything is added to it, and _panel
		// must exist before the empty panel, label and combo are added to it.
		buildGridBagLayout();
		buildPanel();
		buildEmptyPanel();
		buildTimeStepControls(usedTimeSteps);
		buildButtonCommandPanel();
	}

	private void buildPanel() {
		_panel = new RmaJPanel();
		_panel.setLayout( new GridBagLayout() );
		_panel.setBorder( new TitledBorder( "Routing Options" ) );
		_panel.setSize( new Dimension( 200, 100 ) );
		_panel.setMinimumSize( new Dimension( 200, 100 ) );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
		add( _panel, gbc );
	}

	/**
	 * Fills row 1 of the options panel across both columns with full weight, so the label and
	 * combo in row 0 are pushed to the top-left instead of being centred.
	 */
	private void buildEmptyPanel() {
		RmaJPanel emptyPanel = new RmaJPanel();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
		_panel.add( emptyPanel, gbc );
	}
	

	
	private void buildTimeStepControls(List<TimeStepUtil> usedTimeSteps) {
		buildTimeStepCombo(buildTimeStepLabel(),usedTimeSteps);
	}


	private JLabel buildTimeStepLabel() {
		JLabel timeStepLabel = new JLabel("Time Step:");
		timeStepLabel.setDisplayedMnemonic('T');
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 10, 0, 0 );
		_panel.add(timeStepLabel,gbc);
		return timeStepLabel;
	}

	private void buildTimeStepCombo(JLabel timeStepLabel, List<TimeStepUtil> usedTimeSteps) {				
    	// The combo lists only the steps left over by getAvailableTimeSteps, in their defined
    	// order.
    	_timeStepCombo = new RmaJComboBox<TimeStepUtil>(getAvailableTimeSteps(usedTimeSteps));
    	_timeStepCombo.setModifiable( true );
		timeStepLabel.setLabelFor(_timeStepCombo );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx=1;
		gbc.gridy=0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 0 );
		_panel.add(_timeStepCombo,gbc);
	}

	
	/**
	 * Starts from every defined time step and removes each one that equals an entry in
	 * usedTimeSteps. For example, with five defined steps and two used, the combo offers the other
	 * three. An empty list leaves all of them, and a null list makes removeAll throw.
	 */
	private TimeStepUtil[] getAvailableTimeSteps(List<TimeStepUtil> usedTimeSteps) {
		List<TimeStepUtil> availableTimeSteps = new ArrayList<TimeStepUtil>(Arrays.asList(TimeStepUtil.getDefinedValues()));

		availableTimeSteps.removeAll(usedTimeSteps);
		return availableTimeSteps.toArray(new TimeStepUtil[0]);
	}

	private void buildButtonCommandPanel() {
		_commandPanel = new ButtonCmdPanel( ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 5, 5, 5, 5 );
		// Goes in row 1 of the dialog, below the options panel, with zero vertical weight so that
		// any extra height goes to the options panel.
		getContentPane().add( _commandPanel, gbc );
	}

	private void buildGridBagLayout() {
		this.setLayout( new GridBagLayout() );
	}


	/**
	 * Returns <code>true</code> when user click the ok button, otherwise
	 * <code>false</code> is returned.
	 *
	 * @return
	 */
	public boolean isOkPressed() {
		return _okPressed;
	}
}
