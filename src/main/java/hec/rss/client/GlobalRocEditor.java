/*
 * Edits the rate of change (ROC) options held in the compute options of the "rss" child workspace.
 * A caller builds the dialog, which is modal, passes an RssComputeOptions to fill and then shows
 * it. On OK, getOptions fetches the options again through the workspace, and save copies every
 * control into them and marks the client workspace modified. Reset Default Values resets that
 * options object and refills the form. Both fill and itemStateChanged apply one enable rule: the
 * look-ahead fields and the iteration checkbox follow the consider-ROC checkbox, and the iteration
 * count and both tolerances need both checkboxes selected.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssComputeOptions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;

/**
 * Listens both to its own two checkboxes and to its button panel, so every user action comes back
 * through itemStateChanged or buttonCmdActionPerformed.
 */
public class GlobalRocEditor extends RmaJDialog implements ItemListener, ButtonCmdPanelListener
{
	/**
	 * The Remove button is relabelled Reset Default Values in buildControls, and its events reach
	 * the final else branch of buttonCmdActionPerformed.
	 */
	private ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.REMOVE_BUTTON);
	private RmaJCheckBox _considerROCCheckbox;
	private RmaJCheckBox _iterateNonConstCheckbox;
	private RmaJDecimalField _minLookAheadDaysField;
	private RmaJDecimalField _maxLookAheadDaysField;
	private RmaJIntegerField _maxInterNonConstROCField;
	private RmaJDecimalField _flowTolField;
	private RmaJDecimalField _storTolField;
	private Component _parent;
	
	/**
	 * Constructor
	 */
	public GlobalRocEditor(Component parent)
	{
		super();
		// buildControls must run before fill or any listener call, because those methods use the
		// controls it creates.
		buildControls();
		setTitle( "Global ROC Options Editor" );
		setModal(true);
		_parent = parent;
	}
	
	/**
	 * build controls for the dialog
	 */
	private void buildControls()
	{
		GridBagConstraints gbc;
		getContentPane().setLayout(new GridBagLayout());

		_considerROCCheckbox = new RmaJCheckBox("Consider  Rate of Change Constraints in Guide Curve Release Computations");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		getContentPane().add(_considerROCCheckbox, gbc);
		// Registered so toggling the box enables or disables the fields below. A setSelected call
		// in fill also fires this listener whenever it changes the box's state.
		_considerROCCheckbox.addItemListener(this);

		// the panel reuses the checkbox constraints, so it spans the same two columns
		JPanel rocPanel = new JPanel(new GridBagLayout());
		// The empty title makes the border draw a frame around the group with no caption.
		rocPanel.setBorder(new TitledBorder(""));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(0,5,0,5);
		getContentPane().add(rocPanel,gbc);

		JLabel label = new JLabel("Minimum Look Ahead (days):");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Rows inside rocPanel start at 3. GridBagLayout gives rows that hold no components no
		// height, so rows 3 to 8 appear as consecutive rows from the top of the panel.
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,6,0,5);
		rocPanel.add(label,gbc);
		_minLookAheadDaysField = new RmaJDecimalField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		rocPanel.add(_minLookAheadDaysField,gbc);

		label = new JLabel("Maximum Look Ahead (days):");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,6,0,5);
		rocPanel.add(label,gbc);
		_maxLookAheadDaysField = new RmaJDecimalField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		rocPanel.add(_maxLookAheadDaysField,gbc);

		_iterateNonConstCheckbox = new RmaJCheckBox("Allow Iterations for Variable ROC");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,3,0,5);
		rocPanel.add(_iterateNonConstCheckbox, gbc);
		_iterateNonConstCheckbox.addItemListener(this);

		label = new JLabel("Maximum Iterations:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		// A left inset of 30 for this label and the two tolerance labels, against 6 for the
		// look-ahead labels, sets these rows in under the iteration checkbox.
		gbc.insets = RmaInsets.insets(5,30,0,5);
		rocPanel.add(label,gbc);
		_maxInterNonConstROCField = new RmaJIntegerField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		rocPanel.add(_maxInterNonConstROCField,gbc);


		label = new JLabel("Flow Tolerance:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,30,0,5);
		rocPanel.add(label,gbc);
		_flowTolField = new RmaJDecimalField();
		// A tolerance must be at least 1.0e-15. The formatter is widened to 15 fraction digits so
		// that a value that small is shown in full instead of rounding to zero.
		_flowTolField.setMinValue(1.0e-15);
		DecimalFormat df = _flowTolField.getDecimalFormatter();
		df.setMaximumFractionDigits(15);
		_flowTolField.setDecimalFormat(df);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		rocPanel.add(_flowTolField,gbc);

		label = new JLabel("Storage Tolerance:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,30,0,5);
		rocPanel.add(label,gbc);
		_storTolField = new RmaJDecimalField();
		// Same lower limit and precision as the flow tolerance.
		_storTolField.setMinValue(1.0e-15);
		df = _storTolField.getDecimalFormatter();
		df.setMaximumFractionDigits(15);
		_storTolField.setDecimalFormat(df);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 8;
		// Only this cell carries weight. Extra width therefore goes to column 1, where the fields
		// stretch horizontally, and extra height goes below the last row, so the rows stay packed
		// at the top.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rocPanel.add(_storTolField,gbc);

		// Add the button command panel.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		getContentPane().add(_buttonCmdPanel, gbc);
		// The Remove button is reused as the reset button without changing its event ID.
		_buttonCmdPanel.getButton("Remove").setText("Reset Default Values");

		// Listen to the command panel.
		_buttonCmdPanel.addCmdPanelListener(this);

		// pack sizes the dialog only after every component has been added.
		this.pack();
		this.setLocationRelativeTo(_parent);
	}

	/**
	 * fill the gui with the specified compute options
	 * @param options compute options
	 */
	public void fill(RssComputeOptions options)
	{
		// Setting a checkbox fires itemStateChanged only when its state changes. The explicit
		// block below therefore applies the enable rule in every case, after all fields hold their
		// values.
		_considerROCCheckbox.setSelected(options.getConsiderROC());
		_iterateNonConstCheckbox.setSelected(options.getIterateNonConstantROC());
		
		_minLookAheadDaysField.setValue(options.getMinLookAheadDays());
		_maxLookAheadDaysField.setValue(options.getMaxLookAheadDays());
		_maxInterNonConstROCField.setValue(options.getMaxIterNonConstROC());
		_flowTolField.setValue(options.getFlowTol());
		_storTolField.setValue(options.getStorTol());

		// Same rule as itemStateChanged; change both together to keep them in step.
		if ( _considerROCCheckbox.isSelected() )
		{
			_maxLookAheadDaysField.setEnabled(true);
			_minLookAheadDaysField.setEnabled(true);
			_iterateNonConstCheckbox.setEnabled(true);
			if ( _iterateNonConstCheckbox.isSelected() )
			{
				_maxInterNonConstROCField.setEnabled(true);
				_flowTolField.setEnabled(true);
				_storTolField.setEnabled(true);
			}
			else
			{
				_maxInterNonConstROCField.setEnabled(false);
				_flowTolField.setEnabled(false);
				_storTolField.setEnabled(false);
			}
		}
		else
		{
			_maxLookAheadDaysField.setEnabled(false);
			_minLookAheadDaysField.setEnabled(false);
			_iterateNonConstCheckbox.setEnabled(false);
			_maxInterNonConstROCField.setEnabled(false);
			_flowTolField.setEnabled(false);
			_storTolField.setEnabled(false);
		}
	}


	/**
	 * Button command panel listener method
	 */
	@Override
	public void buttonCmdActionPerformed(ActionEvent cmdEvent)
	{
		// Update... save and close
		if ( cmdEvent.getID() == ButtonCmdPanel.OK_BUTTON )
		{
			// If getOptions yields null, save returns without writing, yet the dialog still
			// closes.
			save();
			setVisible(false);
			dispose();
		}
		// Cancel... close
		else if ( cmdEvent.getID() == ButtonCmdPanel.CANCEL_BUTTON )
		{
			// Cancel writes nothing back, so any edits in the fields are dropped.
			setVisible(false);
			dispose();
		}
		// Reset Defaults
		else
		{
			// Any ID other than Update or Cancel resets to defaults.
			this.resetDefaults();
		}
	}

	/**
	 * store the values of the form into the compute options and mark the workspace modified
	 */
	private void save()
	{
		// The options are fetched again here rather than kept from fill, so save writes into
		// whatever object getRssComputeOptions returns at this moment.
		RssComputeOptions options = this.getOptions();
		if ( options == null ) return;
				
		options.setConsiderROC(_considerROCCheckbox.isSelected());
		options.setIterateNonConstantROC(_iterateNonConstCheckbox.isSelected());
		options.setMinLookAheadDays(_minLookAheadDaysField.getValue());
		options.setMaxLookAheadDays(_maxLookAheadDaysField.getValue());
		options.setMaxIterNonConstROC(_maxInterNonConstROCField.getValue());
		options.setFlowTol(_flowTolField.getValue());
		options.setStorTol(_storTolField.getValue());	
		
		// Marking the workspace modified happens only after every setter has run; the early return
		// on null options skips it.
		ClientWorkspace wksp = ClientApp.Workspace();
		wksp.setModified(true);
	}
	
	private RssComputeOptions getOptions()
	{
		// Returns null with no message when there is no client workspace or no "rss" child. A
		// RemoteException shows an error dialog first and then also returns null. Every caller
		// treats null as nothing to do.
		ClientWorkspace wksp = ClientApp.Workspace();
		if ( wksp == null ) return null;
		// The child must be an RssRmiWorkspace; any other type throws ClassCastException here.
		RssRmiWorkspace rssWksp = (RssRmiWorkspace)wksp.getChildWorkspace("rss");
		if ( rssWksp == null ) return null;
		
		RssComputeOptions options;
		try
		{
			options = rssWksp.getRssComputeOptions();
		}
		catch (RemoteException e)
		{
            StringBuffer sb = new StringBuffer("An error occured while trying to get the " +
                    "PriroVan Compute Options to the server.\n");
            sb.append(e.getMessage());
            JOptionPane.showMessageDialog(this, sb.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return options;
	}
	
	private void resetDefaults()
	{
		RssComputeOptions options = this.getOptions();
		if ( options == null ) return;
		// resetROCDefaults changes the fetched options object itself, and fill then shows the new
		// values. Pressing OK afterwards copies the form back through save.
		options.resetROCDefaults();
		this.fill(options);
		this.repaint();
	}

	/**
	* Item state changed method.
	*/
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		Object obj = e.getSource();
		// Both checkboxes report here, and the event source decides which group of fields to
		// update.
		if ( obj == _considerROCCheckbox )
		{
			if ( _considerROCCheckbox.isSelected() )
			{
				_maxLookAheadDaysField.setEnabled(true);
				_minLookAheadDaysField.setEnabled(true);
				_iterateNonConstCheckbox.setEnabled(true);
				// Turning consider-ROC back on re-enables the count and tolerance fields only if
				// the iteration box is already selected.
				if ( _iterateNonConstCheckbox.isSelected() )
				{
					_maxInterNonConstROCField.setEnabled(true);
					_flowTolField.setEnabled(true);
					_storTolField.setEnabled(true);
				}
				else
				{
					_maxInterNonConstROCField.setEnabled(false);
					_flowTolField.setEnabled(false);
					_storTolField.setEnabled(false);
				}
			}
			else
			{
				_maxLookAheadDaysField.setEnabled(false);
				_minLookAheadDaysField.setEnabled(false);
				_iterateNonConstCheckbox.setEnabled(false);
				_maxInterNonConstROCField.setEnabled(false);
				_flowTolField.setEnabled(false);
				_storTolField.setEnabled(false);
			}
		}
		else if ( obj == _iterateNonConstCheckbox )
		{
			// A user can reach this branch only while consider-ROC is selected, since the box is
			// disabled otherwise. A setSelected call in fill can still fire it, and fill then
			// re-applies the full rule.
			if ( _iterateNonConstCheckbox.isSelected() )
			{
				_maxInterNonConstROCField.setEnabled(true);
				_flowTolField.setEnabled(true);
				_storTolField.setEnabled(true);
			}
			else
			{
				_maxInterNonConstROCField.setEnabled(false);
				_flowTolField.setEnabled(false);
				_storTolField.setEnabled(false);
			}
		}
	}
}
