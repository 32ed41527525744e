/*
 * Lets the user pick one model variable of an operation-support tab by name, loads its settings
 * into the form, and writes edits back through Apply or OK. setTabConfig must run first: it lists
 * the tab's variable names, and most handlers return early while _tabConfig is null. fillForm
 * clears the form with the item listeners detached, then fills the element type, the filtered
 * element and type lists, the matching card panel, the numeric fields and the supporting time
 * series table. While the user edits, itemStateChanged refills the dependent lists and marks the
 * dialog modified. handleApplyAction checks the components and then copies the form into _osmv.
 * The table model edits clones of the variable's time series references and copies of the line
 * styles, and writes them back only on store.
 */
package hec.rss.plugins.opsupport.client;

import hec.gfx2d.G2dLineProperties;
import hec.rss.client.IndependentVariableDialog;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.opsupport.model.OSVariableTSRef;
import hec.rss.plugins.opsupport.model.OpSupportConfig;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.ClosableDialog;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.RmaNavigationPanel;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

/**
 * Dialog for editing the model variables of an operation support tab.
 */

public class OpSupportVariableEditor extends RmaJDialog
	implements ItemListener, ButtonCmdPanelListener, ClosableDialog
{
	/** Name Panel, name label, choice of variables */
	private JPanel _namePanel;
	private JLabel _nameLabel;
	private RmaJComboBox<String> _variableChoice;
	/**
	 * Navigation buttons bound to _variableChoice through fillForm in buildControls, so stepping
	 * through them changes the selected variable name.
	 */
	private RmaNavigationPanel _navPanel;
	private RmaJDescriptionField _descriptionTxt;

	/** Panel to collect the variable contents */
	private JPanel _contentPanel;

	/** Command Button panel */
	private ButtonCmdPanel _cmdPanel;

	/** Currently selected model variable */
	OpSupportModelVariable _osmv;

	/** configuration object for this tab */
	OpSupportTabConfig _tabConfig;

	/** elements in subcomponents */
	private RmaJComboBox<String> _typeChoice;
	/**
	 * Parent frame, kept as the owner of the modal independent-variable dialogs opened by
	 * editIndependentVariable.
	 */
	private Frame _myFrame;
	private RmaJTextField _minTsTextfld;
	private RmaJTextField _maxTsTextfld;
	private RmaJTextField _offsetTextfld;
	private RmaJTextField _viewportTextfld;
	private RmaJComboBox<String> _elemTypeChoice;
	/**
	 * Holds only the system elements whose class matches the selected element type;
	 * fillElementChoice rebuilds it.
	 */
	private RmaJComboBox<Element> _elemChoice;
	/**
	 * CardLayout container with a "blank" card plus one card per variable type, keyed by the type
	 * display strings.
	 */
	private RmaJPanel _typeContentPanel;
	private OVLocalFlowPanel _localFlowCardPanel;
	private OVReleasePanel _releaseCardPanel;
	private OVElevTargetPanel _elevTargetCardPanel;
	private OVComputedPanel _computedCardPanel;
	private OVDiversionPanel _divCardPanel;
	private RmaJPanel _blankCardPanel;
	private OVSupportingTSPanel _supportingTSPanel;
	/**
	 * Set by handleCancelAction and cleared on every setVisible(true), so a caller reads
	 * isCanceled after the modal dialog returns.
	 */
	private boolean _isCanceled;


	/**
	 * Creates the editor dialog.
	 */
	public OpSupportVariableEditor(Frame parentFrame, boolean modal) {
		super(parentFrame, modal);
		_myFrame = parentFrame;

		// Controls are built and packed before positioning, so setLocationRelativeTo centres the
		// final packed size.
		buildControls();

		setLocationRelativeTo(getParent());

	}

	/**
	 * buildControls
	 */
	private void buildControls() {
		// Base title; setTabConfig replaces it with one that adds the tab name.
		setTitle("OSI Variable Editor");
		// Create container
		getContentPane().setLayout(new GridBagLayout());

		this.setSize(480, 480);

		// Create insets
		Insets bigIn = new Insets(0, 5, 5, 5);
		Insets lblIn = new Insets(0, 5, 0, 0);
		Insets nameIn = new Insets(0, 0, 5, 5);
		Insets noLblIn = new Insets(5, 5, 0, 5);
		Insets genIn = new Insets(5, 5, 5, 5);

		_namePanel = new JPanel(new GridBagLayout());
		getContentPane().add(_namePanel,
			new RmaGridBagConstraints(0, 0, 1, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			genIn, 0, 0));

		_nameLabel = new RmaJLabel("Name");
		_nameLabel.setDisplayedMnemonic('N');
		_namePanel.add(_nameLabel,
			new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				lblIn, 0, 0));

		// Filled with variable names by setTabConfig; a change of selection loads that variable
		// through variableChoiceStateChange.
		_variableChoice = new RmaJComboBox<String>();
		_variableChoice.setModifiable( false );
		_nameLabel.setLabelFor(_variableChoice);
		_namePanel.add(_variableChoice,
			new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				noLblIn, 0, 0));

		_navPanel = new RmaNavigationPanel();
		// Binds the navigation buttons to this combo so they step through its entries.
		_navPanel.fillForm(_variableChoice);
		_namePanel.add(_navPanel,
			new RmaGridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				noLblIn, 0, 0));

		JLabel descLabel = new JLabel("Description");
		descLabel.setDisplayedMnemonic('D');
		_namePanel.add(descLabel,
			new RmaGridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				noLblIn, 0, 0));

		_descriptionTxt = new RmaJDescriptionField();
		descLabel.setLabelFor(_descriptionTxt);
		_descriptionTxt.setMargin(new Insets(0, 0, 0, 0));
		_descriptionTxt.setLineWrap(true);
		_descriptionTxt.setWrapStyleWord(true);

		_namePanel.add(_descriptionTxt,
			new RmaGridBagConstraints(1, 1, 2, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				noLblIn, 200, 0));

		_contentPanel = new JPanel(new GridBagLayout());

		RmaJLabel elemTypeLabel = new RmaJLabel("Element Type:");
		_contentPanel.add(elemTypeLabel,
			new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));

		// Position in this array is the element type id: storeForm saves the selected index, and
		// the same index picks the class name from ELEM_TYPE_CLASSSTR.
		String[] elemTypes = OpSupportModelVariable.ELEM_TYPE_STRARRAY;
		_elemTypeChoice = new RmaJComboBox<String>(elemTypes);
		_elemTypeChoice.setModifiable( false );
		elemTypeLabel.setLabelFor(_elemTypeChoice);
		_contentPanel.add(_elemTypeChoice,
			new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));

		RmaJLabel elemLabel = new RmaJLabel("Element:");
		_contentPanel.add(elemLabel,
			new RmaGridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));

		_elemChoice = new RmaJComboBox<Element>();
		_elemChoice.setModifiable( false );
		elemLabel.setLabelFor(_elemChoice);
		_contentPanel.add(_elemChoice,
			new RmaGridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));

		RmaJLabel typeLabel = new RmaJLabel("Type:");
		_contentPanel.add(typeLabel,
			new RmaGridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				bigIn, 0, 0));

		// Starts with every type string; fillTypeChoice later narrows the list to the types valid
		// for the element type.
		String[] varTypes = OpSupportModelVariable.OPVAR_TYPE_STRARRAY;
		_typeChoice = new RmaJComboBox<String>(varTypes);
		_typeChoice.setModifiable( false );
		typeLabel.setLabelFor(_typeChoice);
		_contentPanel.add(_typeChoice,
			new RmaGridBagConstraints(1, 2, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));

		_typeContentPanel = new RmaJPanel();
		_typeContentPanel.setLayout(new CardLayout());
		_blankCardPanel = new RmaJPanel();
		_typeContentPanel.add( _blankCardPanel, "blank");
		_localFlowCardPanel = new OVLocalFlowPanel();
		// Each card is keyed by the exact type string shown in _typeChoice, because
		// typeChoiceStateChange switches cards by that string. The OPVAR_TYPE_* indices used here
		// are the same values the storeForm and fillForm switches use as type ids. The headwater
		// and external time-series types have no card and leave the blank one showing.
		_typeContentPanel.add(_localFlowCardPanel, OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_LOCAL]);
		_releaseCardPanel = new OVReleasePanel();
		_typeContentPanel.add(_releaseCardPanel, OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_RELEASE]);
		_elevTargetCardPanel = new OVElevTargetPanel();
		_typeContentPanel.add(_elevTargetCardPanel, OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_ELEVTAR]);
		_computedCardPanel = new OVComputedPanel();
		_typeContentPanel.add(_computedCardPanel, OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_COMPUTED]);
		_divCardPanel = new OVDiversionPanel();
		_typeContentPanel.add(_divCardPanel, OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_DIVERSION]);

		// The card container spans both columns, so each card lays out its own labels and fields.
		_contentPanel.add(_typeContentPanel,
			new RmaGridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		RmaJLabel minTargetLabel = new RmaJLabel("Min Target:");
		_contentPanel.add(minTargetLabel,
			new RmaGridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));
		// Parsed as a double in storeForm; fillForm writes the stored minimum back here.
		_minTsTextfld = new RmaJTextField();
		_contentPanel.add(_minTsTextfld,
			new RmaGridBagConstraints(1, 4, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				nameIn, 0, 0));

		RmaJLabel maxTargetLabel = new RmaJLabel("Max Target:");
		_contentPanel.add(maxTargetLabel,
			new RmaGridBagConstraints(0, 5, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));
		// Parsed as a double in storeForm, like the minimum field.
		_maxTsTextfld = new RmaJTextField();
		_contentPanel.add(_maxTsTextfld,
			new RmaGridBagConstraints(1, 5, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				nameIn, 0, 0));

		RmaJLabel timeShiftLabel = new RmaJLabel("Time Shift:");
		_contentPanel.add(timeShiftLabel,
			new RmaGridBagConstraints(0, 6, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));
		// Parsed as an int in storeForm, so text such as "1.5" falls back to the default.
		_offsetTextfld = new RmaJTextField();
		_contentPanel.add(_offsetTextfld,
			new RmaGridBagConstraints(1, 6, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				nameIn, 0, 0));

		JPanel viewportPanel = new JPanel(new GridBagLayout());
		viewportPanel.add(new RmaJLabel("Viewport for Graphical Display:"),
				new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				bigIn, 0, 0));
		// Parsed as an int in storeForm; blank or non-integer text stores 0.
		_viewportTextfld = new RmaJTextField();
		viewportPanel.add(_viewportTextfld,
				new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				nameIn, 0, 0));

		_contentPanel.add(viewportPanel,
			new RmaGridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// add supporting time series panel at the bottom
		_supportingTSPanel = new OVSupportingTSPanel();
		// A weighty of 1 makes the supporting table the part that grows when the dialog is
		// resized.
		_contentPanel.add(_supportingTSPanel,
			new RmaGridBagConstraints(0, 8, 2, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				genIn, 0, 0));

		// content panel grows with the dialog
		getContentPane().add(_contentPanel,
			new RmaGridBagConstraints(0, 1, 1, 1, 2, 2,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				genIn, 0, 0));

		// Buttons: OK, Cancel and Apply
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		// A gridheight of 0 is GridBagConstraints.REMAINDER, so the button row takes the remaining
		// rows at the bottom.
		getContentPane().add(_cmdPanel,
			new RmaGridBagConstraints(0, 3, 1, 0, 1.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				genIn, 0, 0));

		pack();

		// Routes the window close button to dialogClosing, so closing with X behaves like Cancel
		// and can ask to save.
		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener( aSymWindow );

		// Listeners are attached only after the combos have their initial items, so building them
		// fires no state-change handlers.
		_elemTypeChoice.addItemListener( this );
		_elemChoice.addItemListener( this );
		_typeChoice.addItemListener( this );
		_variableChoice.addItemListener( this );

		_cmdPanel.addCmdPanelListener(this);

	}

	/**
	 * editIndependentVariable
	 * creates an OSModelVariableDlg to edit an IndependentVariable
	 * @param iv variable to edit, or null for a new one
	 * @return the edited variable, or null if the dialog was canceled
	 */
	protected IndependentVariable editIndependentVariable(IndependentVariable iv)
	{
		// Modal, so setVisible below blocks until the user closes the dialog.
		IndependentVariableDialog ivDlg = new OSModelVariableDlg(_myFrame, true, 3, "Operation Support Model Variable");
		// Needs _tabConfig to be set; the dialog resolves element references against the tab's RSS
		// system.
		ivDlg.setNetwork(_tabConfig.getOsConfig().getRssSystem());
		// A null argument opens the dialog for a new variable; callers pass a clone when editing
		// an existing one.
		ivDlg.setIndependentVariable(iv);
		ivDlg.setVisible(true);

		IndependentVariable retiv=null;

		// A cancel returns null, and every caller treats null as "keep what was there".
		if(!ivDlg.isCanceled()) {
			retiv = ivDlg.getIndependentVariable();
		}
		return retiv;
	}

	/** {@inheritDoc} */
	@Override
	public void setVisible(boolean visible) {
		// The cancel flag is reset on each show, so a cancel from an earlier session does not leak
		// into this one.
		if (visible)
		{
			_isCanceled = false;
		}

		super.setVisible(visible);
	}

	/**
	 * isCanceled
	 * @return - true means user selected Cancel Button
	 */
	public boolean isCanceled()
	{
		// True when the last close came from Cancel or the X button without a YES answer to the
		// save prompt.
		return _isCanceled;
	}

	/** Allows user to cancel by clicking the "X" button.
	 * @param event WindowEvent
	 */
	void dialogClosing(WindowEvent event) {
		// Called by SymWindow on windowClosing, so the X button follows the same modified-check
		// path as Cancel.
		handleCancelAction();
	}

	/**{@inheritDoc}
	 * set the dialog Not visible
	 */
	public boolean closeDialog()
	{
		// Reports that the close was accepted.
		setVisible(false);
		return true;
	}

	/** Add actionPerformed( ActionEvent e ) method to handle
	 *  Ok, Cancel, Apply button activities
	 *  @param event ActionEvent contains Button ID.
	 */
	public void buttonCmdActionPerformed(ActionEvent event)
	{
		// The event id carries the ButtonCmdPanel constant of the pressed button.
		if(event.getID() == ButtonCmdPanel.OK_BUTTON) // OK
		{
			handleOkAction();
		}
		else if( event.getID() == ButtonCmdPanel.CANCEL_BUTTON ) // Cancel
		{
			handleCancelAction();
		}
		else if( event.getID() == ButtonCmdPanel.APPLY_BUTTON ) // Apply
		{
			handleApplyAction();
		}
	}

	/** Return true if successfully applied all changes */
	boolean handleApplyAction()
	{
		// check that everything's set up properly
		if (validateComponents())
		{
			// storeForm runs only after validation passes, so a failed check leaves _osmv
			// unchanged and makes OK keep the dialog open.
			boolean retVal = storeForm();

			return retVal;
		}
		else
		{
			// A false result tells handleOkAction not to close.
			return false;
		}
	}

	/** Applies data modifications in GUI to model vars, then returns the success
	 * 		true if successfully applied changes to _osmv
	 */
	private boolean storeForm()
	{
		// can only change modified state when controls are filled out
		if (_osmv == null)
		{
			// With no variable loaded there is nothing to copy; reporting success lets OK close an
			// empty editor.
			setModified(false);
			return true;
		}

		// The index of the element type combo is stored as the element type id; with no selection
		// it is -1.
		_osmv.setElementType(_elemTypeChoice.getSelectedIndex());

		// Null when no element is selected.
		_osmv.setElement( (Element) _elemChoice.getSelectedItem() );
		String typeName = (String) _typeChoice.getSelectedItem();
		// The type is looked up by name because _typeChoice holds a filtered list: for a reservoir
		// it holds Release, Elevation Target and Computed, so its index does not match the
		// OPVAR_TYPE_* id.
		int typeID = OpSupportModelVariable.getTypeIDbyName(typeName);
		_osmv.setVarType(typeID);

		// Only the card of the chosen type writes its fields into the variable; fields of other
		// types stay as they were. Types without a card fall into default.
		switch (typeID)
		{
			case OpSupportModelVariable.OPVAR_TYPE_LOCAL:
				_localFlowCardPanel.storeForm(_osmv);
				break;
			case OpSupportModelVariable.OPVAR_TYPE_RELEASE:
				_releaseCardPanel.storeForm(_osmv);
				break;
			case OpSupportModelVariable.OPVAR_TYPE_COMPUTED:
				_computedCardPanel.storeForm(_osmv);
				break;
			case OpSupportModelVariable.OPVAR_TYPE_ELEVTAR:
				_elevTargetCardPanel.storeForm(_osmv);
				break;
			case OpSupportModelVariable.OPVAR_TYPE_DIVERSION:
				_divCardPanel.storeForm(_osmv);
				break;
			default:
				break;
		}

		// Supporting time series are saved for every variable type.
		_supportingTSPanel.storeForm( _osmv );

		// min/max target values
		// use a default of -infinity
		try {
			// Example: "12.5" stores 12.5, while blank or non-numeric text throws and goes to the
			// catch branch.
			double maxAsymptote = Double.parseDouble(_maxTsTextfld.getText());
			_osmv.setMaxLimit( maxAsymptote );
		} catch(Exception e) {
			_osmv.setMaxLimit( Double.NEGATIVE_INFINITY);
		}

		try {
			// Same pattern for the minimum: text that does not parse stores
			// Double.NEGATIVE_INFINITY.
			double minAsymptote = Double.parseDouble( _minTsTextfld.getText());
			_osmv.setMinLimit( minAsymptote );
		} catch(Exception e) {
			_osmv.setMinLimit(Double.NEGATIVE_INFINITY);
		}

		// time shift
		// use a default of 0
		try {
			// Example: "3" stores 3; "" or "1.5" makes parseInt throw, and 0 is stored.
			int timeshift = Integer.parseInt(_offsetTextfld.getText());
			_osmv.setTimeShift( timeshift );
		} catch(Exception e) {
			_osmv.setTimeShift(0);
		}

		// viewport
		// use a default of 0
		try {
			// Example: "2" stores viewport 2; blank text stores 0.
			int viewport = Integer.parseInt(_viewportTextfld.getText());
			_osmv.setViewport( viewport );
		} catch(Exception e) {
			_osmv.setViewport(0);
		}

		// Cleared after storing, so a following Cancel or variable switch does not ask to save
		// again.
		setModified(false);

		return true;
	}

	/** handle Ok ButtonCmdPanelEvent.
	 */
	void handleOkAction()
	{
		// Closes only when apply succeeded; on failure the dialog stays up so the user can correct
		// the fields.
		if (handleApplyAction())
		{
			// if successfully applied, close the dialog
			setVisible(false);  // set the dialog Not visible
		}
		else
		{
			// if unsuccessfully applied, keep the dialog visible for fixes
			setVisible(true);
		}
	}

	/** handle Cancel ButtonCmdPanelEvent.
	 */
	public void handleCancelAction()
	{
		// Set before the prompt; only a YES answer clears it again, since the changes are then
		// saved.
		_isCanceled = true;

		// Asks only when something changed, the dialog is on screen and a variable is loaded;
		// otherwise it just hides.
		if (isModified() && isVisible() && _osmv != null)
		{
			//User has changed the model variable.  Does the user want to save changes?
			String msg = "Model Variable " + _osmv.getName() + " has changed.  Save Changes?";
			String title = "Save Changes to Model Variable";
			// Three choices: YES saves and closes, NO closes without saving, and anything else,
			// such as Cancel or closing the prompt, keeps the editor open.
			int result = JOptionPane.showConfirmDialog(
				this,
				msg,
				title,
				JOptionPane.YES_NO_CANCEL_OPTION);

			// Apply runs before hiding; its result is not checked, so the dialog hides even if
			// validation failed.
			if( result == JOptionPane.YES_OPTION)
			{
				_isCanceled = false;

				// Store modifications, then close
				handleApplyAction();
			}
			else if( result != JOptionPane.NO_OPTION )
			{
				// Leaves the editor open; _isCanceled stays true until the next setVisible(true).
				return;
			}
			//If NO, close without saving
		}


		// If user chooses not to apply changes (NO Option), OR there has been
		// no change to current object, the Dialog is just canceled/closed.
		// set the dialog Not visible
		setVisible(false);
	}

	/** Intercept selections in the choice menus
	 * Call the appropriate processing method.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		// stateChange is not filtered, so one combo change that deselects one item and selects
		// another runs the matching handler once for each event. Events from the release card's
		// combo also arrive here and match no branch.
		Object source = event.getSource();

		if( source == _variableChoice)
		{
			variableChoiceStateChange();
		}
		else if (source == _elemTypeChoice)
		{
			elemTypeChoiceStateChange();
		}
		else if (source == _elemChoice)
		{
			elementChoiceStateChange();
		}
		else if (source == _typeChoice)
		{
			typeChoiceStateChange();
		}
	}

	/**
	 * elementChoiceStateChange
	 */
	private void elementChoiceStateChange()
	{
		// Without a selected type there is no card to refresh.
		int type_i = _typeChoice.getSelectedIndex();

		if (type_i < 0)
		{
			return;
		}

		String typeName = _typeChoice.getSelectedItem().toString();
		// May be null; each card's elemChoiceChanged then clears its lists because null fails the
		// instanceof test.
		Element rssElem = (Element) _elemChoice.getSelectedItem();

		// fill appropriate card panel
		if (typeName.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_LOCAL]))
		{
			_localFlowCardPanel.elemChoiceChanged( rssElem );
		}
		else if (typeName.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_RELEASE]))
		{
			_releaseCardPanel.elemChoiceChanged(rssElem);
		}
		else if (typeName.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_ELEVTAR]))
		{
			_elevTargetCardPanel.elemChoiceChanged(rssElem);
		}
		else if (typeName.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_COMPUTED]))
		{
			// computed
			_computedCardPanel.elemChoiceChanged(rssElem);
		}
		else if (typeName.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_DIVERSION]))
		{
			// diversion
			_divCardPanel.elemChoiceChanged(rssElem);
		}

		// Marks the edit even when no card handled the type.
		setModified(true);
	}

	/**
	 * elemTypeChoiceStateChange
	 * update the _elemChoice and _typeChoice based on _elemTypeChoice
	 */
	private void elemTypeChoiceStateChange()
	{
		// Handlers can fire before a tab is set; the element list needs the tab's RSS system.
		if (_tabConfig == null)
		{
			return;
		}

		// -1 after the selection has been cleared; there is no class to filter by then.
		int index = _elemTypeChoice.getSelectedIndex();
		if (index < 0)
		{
			return;
		}

		String selStr = (String) _elemTypeChoice.getSelectedItem();

		// add only specific types to elem choice and panel items depending on selected type
		String className = OpSupportModelVariable.ELEM_TYPE_CLASSSTR[index];
		// The class name at the same index as the display string filters the system's elements.
		fillElementChoice(className);

		// The display string picks the allowed variable types, for example "Junction" gives Local
		// Flow and Computed.
		fillTypeChoice( selStr );

		// Both dependent selections are cleared, so the user has to choose an element and a type
		// that fit the new element type.
		_elemChoice.setSelectedIndex(-1);
		_typeChoice.setSelectedIndex(-1);

		setModified(true);
	}

	/**
	 * typeChoiceStateChange
	 */
	private void typeChoiceStateChange()
	{
		// Needs a tab, like the other handlers; fillForm calls this directly after setting a type.
		if (_tabConfig == null)
		{
			return;
		}

		// Null while the type list is empty or has no selection.
		String selType = (String) _typeChoice.getSelectedItem();
		if (selType == null)
		{
			return;
		}

		Element rssElem = (Element) _elemChoice.getSelectedItem();

		// fill appropriate card panel and switch card
		if (selType.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_LOCAL]))
		{
			_localFlowCardPanel.elemChoiceChanged(rssElem);
		}
		else if (selType.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_RELEASE]))
		{
			_releaseCardPanel.elemChoiceChanged(rssElem);
		}
		else if (selType.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_ELEVTAR]))
		{
			_elevTargetCardPanel.elemChoiceChanged(rssElem);
		}
		else if (selType.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_COMPUTED]))
		{
			_computedCardPanel.elemChoiceChanged(rssElem);
		}
		else if (selType.equals(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_DIVERSION]))
		{
			_divCardPanel.elemChoiceChanged(rssElem);
		}

		((CardLayout)_typeContentPanel.getLayout()).show(_typeContentPanel, selType);

		// fillForm calls this method too, then undoes the flag with setModified(false) at its end.
		setModified(true);
	}

	private void fillElementChoice(String className)
	{
		// Requires _tabConfig; callers check it before calling.
		RssSystem rssSys = _tabConfig.getOsConfig().getRssSystem();
		List eVec = rssSys.getElementVectorByClass(className);
		// Cleared first, so a class with no elements (null list) leaves an empty choice.
		_elemChoice.removeAllItems();
		if( eVec!=null )
		{
			for(Object obj:eVec) {
				// The raw list is cast item by item to Element.
				_elemChoice.addItem((Element) obj);
			}
		}
	}

	private void fillTypeChoice( String selStr )
	{
		// Rebuilt from scratch; the case labels must match the ELEM_TYPE_STRARRAY display strings
		// exactly, or the element type gets only Computed.
		_typeChoice.removeAllItems();
		// Example: "Reservoir" gives [Release, Elevation Target, Computed]; an element type
		// without a case gives [Computed].
		switch (selStr)
		{
			case "Junction":
				_typeChoice.addItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_LOCAL]);
				break;
			case "Reservoir":
				_typeChoice.addItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_RELEASE]);
				_typeChoice.addItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_ELEVTAR]);
				break;
			case "Diversion":
				_typeChoice.addItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_DIVERSION]);
				break;
		}
		// Computed is valid for every element type and is appended last.
		_typeChoice.addItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[OpSupportModelVariable.OPVAR_TYPE_COMPUTED]);
	}

	/**
	 * variableChoiceStateChange
	 */
	private void variableChoiceStateChange()
	{
		// confirm changes before switching
		if (isModified() && isVisible() && _osmv != null)
		{
            //User has changed the model variable.  Does the user want to save changes?
            String msg = "Model Variable " + _osmv.getName() + " has changed.  Save Changes?";
            String title = "Save Changes to Model Variable";
            int result = JOptionPane.showConfirmDialog(
                this,
                msg,
                title,
                JOptionPane.YES_NO_OPTION);

            // Saves into the old _osmv before it is replaced below.
            if( result == JOptionPane.YES_OPTION)
            {
                // Store modifications
                handleApplyAction();
            }
		}

		String selVarName = _variableChoice.getSelectedItem().toString();
		if (selVarName == null)
		{
			return;
		}

		if (_tabConfig == null)
		{
			return;
		}

		// Found by name, so the first variable with this name in the tab is loaded; null leaves
		// the form cleared.
		_osmv = _tabConfig.getModelVariable(selVarName);

		clearForm();

		// fill the form with the selected variable
		if (_osmv != null)
		{
			fillForm(_osmv);
		}
	}

	/**
	 * clearForm
	 */
	public void clearForm()
	{
		// Listeners are detached so resetting the combos does not run the handlers, which would
		// refill lists and mark the dialog modified. _variableChoice stays attached.
		_elemTypeChoice.removeItemListener( this );
		_elemChoice.removeItemListener( this );
		_typeChoice.removeItemListener( this );

		_descriptionTxt.setText("");
		_elemTypeChoice.setSelectedIndex(-1);
		_elemChoice.removeAllItems();
		_typeChoice.removeAllItems();

		// Each card resets its own fields; the elevation target and diversion cards have nothing
		// to reset.
		_localFlowCardPanel.clearForm();
		_releaseCardPanel.clearForm();
		_elevTargetCardPanel.clearForm();
		_computedCardPanel.clearForm();
		_divCardPanel.clearForm();
		_supportingTSPanel.clearForm();

		// clear type content card panel
		((CardLayout)_typeContentPanel.getLayout()).show(_typeContentPanel, "blank");

		// clear time shift and target fields
		_offsetTextfld.setText("");
		_maxTsTextfld.setText("");
		_minTsTextfld.setText("");

		// Reattached in the same order they were removed.
		_elemTypeChoice.addItemListener( this );
		_elemChoice.addItemListener( this );
		_typeChoice.addItemListener( this );
	}

	/**
	 * fillForm
	 * fill the form with the fields of a model variable
	 * @param osmv
	 */
	public void fillForm(OpSupportModelVariable osmv)
	{
		// clearForm reattaches the listeners when it ends, which is why they are detached again
		// below.
		clearForm();

		// Set before the null check, so a null argument leaves no variable loaded and storeForm
		// then returns early.
		_osmv = osmv;

		if (osmv == null)
		{
			setModified(false);
			return;
		}

		// Detached for the rest of the fill; typeChoiceStateChange is called directly instead of
		// through an event.
		_elemTypeChoice.removeItemListener( this );
		_elemChoice.removeItemListener( this );
		_typeChoice.removeItemListener( this );

		// Only the description is set here; storeForm does not read this field back.
		_descriptionTxt.setText(osmv.getDescription());

		// set elem and type accordingly; set card panels accordingly
		int elemType = osmv.getElementType();
		// The element type id doubles as the combo index; -1 leaves it unselected.
		_elemTypeChoice.setSelectedIndex( elemType );

		// With no element type the lists stay empty and the numeric fields stay blank.
		if (elemType >= 0)
		{
			// set class string and add items to elem choice and panel accordingly
			String elemClass = OpSupportModelVariable.ELEM_TYPE_CLASSSTR[elemType];

			// filter _elemChoice and card panel items on selected ov type
			fillElementChoice(elemClass);

			// set options in the type combo box
			String typeStr = OpSupportModelVariable.ELEM_TYPE_STRARRAY[elemType];
			// Uses the display string at the element type index, which is what the switch in
			// fillTypeChoice compares against.
			fillTypeChoice( typeStr );

			// set selected item as found in the filtered combo box list
			Element elemRef = osmv.getElement();
			// The type and cards are filled only when an element is stored, because the card lists
			// depend on it.
			if (elemRef != null)
			{
				// Selects the stored Element from the freshly filtered list.
				_elemChoice.setSelectedItem( elemRef );

				// fill type combo box with items appropriate to selected element
				int colIndex = osmv.getVarType();
				// colIndex is the stored type id; the type combo is filtered, so the id is turned
				// into its display string to select it.
				if (colIndex >= 0)
				{
					// Selecting by string works whatever position the type has in the filtered
					// list.
					_typeChoice.setSelectedItem(OpSupportModelVariable.OPVAR_TYPE_STRARRAY[colIndex]);

					// Called directly because the listeners are detached; it refreshes the card's
					// lists for the element and shows the card before the stored values are loaded
					// below.
					typeChoiceStateChange();
				}
				else
				{
					_typeChoice.setSelectedIndex(-1);
				}

				// fill the element details card for the selected element type
				switch (colIndex)
				{
					case OpSupportModelVariable.OPVAR_TYPE_LOCAL:
						_localFlowCardPanel.fillForm(_osmv);
						break;
					case OpSupportModelVariable.OPVAR_TYPE_RELEASE:
						_releaseCardPanel.fillForm(_osmv);
						break;
					case OpSupportModelVariable.OPVAR_TYPE_COMPUTED:
						_computedCardPanel.fillForm(_osmv);
						break;
					case OpSupportModelVariable.OPVAR_TYPE_ELEVTAR:
						_elevTargetCardPanel.fillForm(_osmv);
						break;
					case OpSupportModelVariable.OPVAR_TYPE_DIVERSION:
						_divCardPanel.fillForm(_osmv);
						break;
					default:
						break;
				}

				// The supporting table is loaded only when an element is stored.
				_supportingTSPanel.fillForm( _osmv );
			}
			else
			{
				// A variable with an element type but no element shows no element and no type.
				_elemChoice.setSelectedIndex( -1);
				_typeChoice.setSelectedIndex( -1);
			}

			// min/max target values
			String strVal = RMAIO.setPrecision2(_osmv.getMinLimit(), 3);
			// Limits are formatted through RMAIO.setPrecision2 for display; storeForm parses this
			// text back.
			_minTsTextfld.setText( strVal );

			strVal = RMAIO.setPrecision2(_osmv.getMaxLimit(), 3);
			_maxTsTextfld.setText( strVal );

			// time shift
			strVal = Integer.toString(_osmv.getTimeShift());
			_offsetTextfld.setText(strVal);

			// viewport
			strVal = Integer.toString(_osmv.getViewport());
			_viewportTextfld.setText(strVal);

		}

		// Listeners come back only after every control holds the variable's values.
		_elemTypeChoice.addItemListener( this );
		_elemChoice.addItemListener( this );
		_typeChoice.addItemListener( this );

		// set modified false after everything is valid and loaded up.
		setModified(false);
	}

	/**
	 * setTabConfig
	 * @param opstc
	 */
	public void setTabConfig(OpSupportTabConfig opstc)
	{
		// Stored first, because the handlers and later fills read _tabConfig.
		_tabConfig = opstc;
		// Detached so rebuilding the name list does not fire variableChoiceStateChange and its
		// save prompt.
		_variableChoice.removeItemListener(this);
		_variableChoice.removeAllItems();

		if (_tabConfig == null)
		{
			// A null tab leaves the name list empty and the base title.
			setTitle("OSI Variable Editor");
		}
		else
		{
			setTitle("OSI Variable Editor" + " - Tab: " + _tabConfig.getName());

			// Names are added in tab order and null entries are skipped; this method does not load
			// a form, which is left to selectVariable.
			int numVars = _tabConfig.getNumModelVariables();
			for (int ind = 0; ind < numVars; ++ind)
			{
				OpSupportModelVariable osmv = _tabConfig.getModelVariable(ind);
				if (osmv != null)
				{
					_variableChoice.addItem(osmv.getName());
				}
			}
		}
		// Reattached so user selections load variables again.
		_variableChoice.addItemListener(this);
	}

	/**
	 * selectVariable
	 * select a model variable in the tab config and fill the form
	 * @param selOV
	 */
	public void selectVariable( OpSupportModelVariable selOV)
	{
		// With no tab or no variables the form is cleared; a given variable is still selected
		// below, but a null one has no first variable to fall back to.
		if( _tabConfig==null || _tabConfig.getNumModelVariables()<=0 ) {
			clearForm();
			// no variable to fall back to
			if( selOV==null ) {
				return;
			}
		}

		if( selOV==null ) {
			// With no variable given, the first one of the tab is used.
			selOV = _tabConfig.getModelVariable(0);
		}

		// With the listener attached this may fire variableChoiceStateChange, which can prompt to
		// save and loads the form; no event fires if the name is already selected.
		_variableChoice.setSelectedItem(selOV.getName());

		// Loads selOV itself in every case, so the form shows this object even when the name
		// matched no event or another variable.
		fillForm(selOV);
	}

	/**
	 * main method
	 */
	public static void main(String[] args) {
		// Runs without a parent and without a tab config, so the dialog opens with empty choices.
		OpSupportVariableEditor osVarEditor = new OpSupportVariableEditor(null, false);
		osVarEditor.setLocation(250, 250);
		osVarEditor.setVisible(true);
	}

	// Local Flow Panel Inner Class ---------------------------------------
	private class OVLocalFlowPanel extends RmaJPanel
	{
		/**
		 * Lists the local flow names of the selected junction; storeForm saves the selected name.
		 */
		RmaJComboBox<String> _localFlowChoice;
		RmaJComboBox<String> _recessionChoice;
		RmaJTextField _recessionTextFld;
		private RmaJTextField _maxPeriodTextFld;

		OVLocalFlowPanel()
		{
			buildControls();
		}

		/**
		 * Any non-junction element, including null, empties the flow list without marking the
		 * dialog modified.
		 */
		public void elemChoiceChanged(Element elem)
		{
			if (!(elem instanceof JunctionElement))
			{
				// clear entries
				_localFlowChoice.removeAllItems();
				return;
			}

			fillLocalFlowChoice((JunctionElement)elem);

			// Calls the outer dialog's setModified, since this panel is an inner class.
			setModified(true);
		}

		void buildControls()
		{
			setLayout(new GridBagLayout());

			add(new JLabel("Local Flow:"),
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));

			_localFlowChoice = new RmaJComboBox<String>();
			_localFlowChoice.setModifiable( true );
			add(_localFlowChoice,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

			add(new JLabel("Recession Method:"),
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));

			// Option index is stored as the recession method in storeForm.
			_recessionChoice = new RmaJComboBox<String>(OpSupportModelVariable.RECESS_OPT_STRARRAY);
			_recessionChoice.setModifiable( true );
			add(_recessionChoice,
					new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

			add(new JLabel("Recession Constant:"),
					new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));

			_recessionTextFld = new RmaJTextField();
			add(_recessionTextFld,
					new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

			add(new JLabel("Max Recession Period (days):"),
					new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));

			_maxPeriodTextFld = new RmaJTextField();
			add(_maxPeriodTextFld,
					new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		}

		/**
		 * Called from the editor's fillForm after typeChoiceStateChange has already filled the
		 * flow list; filling again here is harmless because the list is rebuilt each time.
		 */
		void fillForm(OpSupportModelVariable osmv)
		{
			if (osmv == null)
			{
				return;
			}

			Element elemRef = osmv.getElement();
			// Variables whose element is not a junction leave the cleared fields as they are.
			if (!(elemRef instanceof JunctionElement))
			{
				return;
			}

			fillLocalFlowChoice( (JunctionElement)elemRef );

			// set local flow name
			String strVal = osmv.getLocalFlowName();
			_localFlowChoice.setSelectedItem( strVal );

			// set equation method
			_recessionChoice.setSelectedIndex(osmv.getRecessionMethod());

			// set constant
			strVal = RMAIO.setPrecision2(osmv.getRecessionConst(), 3);
			_recessionTextFld.setText(strVal);

			// set max period (days)
			strVal = RMAIO.setPrecision2(osmv.getMaxRecessionPeriod(), 3);
			_maxPeriodTextFld.setText(strVal);
		}

		void storeForm(OpSupportModelVariable osmv)
		{
			// local flow
			String strVal = (String) _localFlowChoice.getSelectedItem();
			// Null is stored when no local flow is selected.
			osmv.setLocalFlowName(strVal);

			// -1 is stored when no method is selected.
			osmv.setRecessionMethod(_recessionChoice.getSelectedIndex());

			try
			{
				// Example: constant "0.9" with blank period stores 0.9 and negative infinity;
				// constant "abc" throws at once, sets the constant to negative infinity and leaves
				// the period untouched.
				double recVal = Double.parseDouble(_recessionTextFld.getText());
				osmv.setRecessionConst(recVal);
				// a blank max recession period (days) is stored as negative infinity
				strVal = _maxPeriodTextFld.getText();
				if (strVal == null || strVal.isEmpty())
				{
					osmv.setMaxRecessionPeriod(Double.NEGATIVE_INFINITY);
				}
				else
				{
					osmv.setMaxRecessionPeriod(Double.parseDouble(_maxPeriodTextFld.getText()));
				}
			}
			catch(Exception e )
			{
				osmv.setRecessionConst(Double.NEGATIVE_INFINITY);  // set as N/A
			}
		}

		/**
		 * fillLocalFlowChoice
		 * @param junctElem
		 */
		private void fillLocalFlowChoice(JunctionElement junctElem )
		{
			// Emptied first, so a null junction or one without local flows leaves nothing to
			// choose.
			_localFlowChoice.removeAllItems();

			if( junctElem == null )
			{
				return;
			}

			List lfVec = junctElem.getLocalFlowVector();
			if( lfVec==null )
			{
				return;
			}

			// each entry is a String[] whose first item is the local flow name
			for(Object obj:lfVec)
			{
				// Each entry is cast to String[] and only its name is shown.
				String[] lfStr=(String[])obj;
				_localFlowChoice.addItem( lfStr[0] );
			}
		}

		public void clearForm()
		{
			_localFlowChoice.removeAllItems();
			_recessionChoice.setSelectedIndex(-1);
			_recessionTextFld.setText( "" );
		}

	}

	// Release Panel Inner Class ---------------------------------------
	private class OVReleasePanel extends RmaJPanel
	{
		/**
		 * Shows display names, while _nameVec holds the key string at the same index.
		 */
		RmaJComboBox<String> _releaseChoice;
		// list of key strings matching the entries of _releaseChoice
		List<String> _nameVec;

		OVReleasePanel()
		{
			buildControls();
		}

		void buildControls()
		{
			setLayout(new GridBagLayout());

			add(new JLabel("Reservoir Release from:"),
					new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));

			_releaseChoice = new RmaJComboBox<String>();
			_releaseChoice.setModifiable( true );
			add(_releaseChoice,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

			// The outer editor receives these events, but itemStateChanged has no branch for this
			// combo.
			_releaseChoice.addItemListener( OpSupportVariableEditor.this );
		}

		public void elemChoiceChanged(Element elem)
		{
			// A non-reservoir or null element empties the list and does not mark the dialog
			// modified.
			if (!(elem instanceof ReservoirElement))
			{
				// clear entries
				_releaseChoice.removeAllItems();
				return;
			}

			fillReleaseChoice( (ReservoirElement)elem );

			setModified(true);
		}

		void fillForm(OpSupportModelVariable osmv)
		{
			if (osmv == null)
			{
				return;
			}

			Element elemRef = osmv.getElement();
			if (!(elemRef instanceof ReservoirElement))
			{
				return;
			}

			// Rebuilds both lists so that the stored key can be found by position.
			fillReleaseChoice((ReservoirElement)elemRef );

			// select the entry matching the release name
			String strVal = osmv.getReleaseName();
			// Defaults to 0, the reservoir storage entry, when the stored name is null or not in
			// the list.
			int selInd = 0;
			if( _nameVec!=null )
			{
				for( int i=0; i<_nameVec.size(); ++i )
				{
					String key = _nameVec.get(i);
					// Example: a stored name equal to _nameVec.get(2) selects the third display
					// name.
					if( strVal!=null && strVal.equals(key ))
					{
						selInd = i;
						break;
					}
				}
			}

			_releaseChoice.setSelectedIndex( selInd );
		}

		void storeForm(OpSupportModelVariable osmv)
		{
			// With no release targets listed, the release name is cleared to null.
			if( _nameVec==null || _nameVec.isEmpty() )
			{
				osmv.setReleaseName(null);
				return;
			}

			int selInd = _releaseChoice.getSelectedIndex();
			// No selection leaves the stored release name as it was.
			if( selInd >= 0 ) {
				String keyStr=_nameVec.get(selInd);
				osmv.setReleaseName(keyStr);
			}
		}

		/**
		 * fillReleaseChoice
		 * @param resElem
		 */
		private void fillReleaseChoice( ReservoirElement resElem )
		{
			// Display entries are cleared here; _nameVec is replaced only once a reservoir is
			// given.
			_releaseChoice.removeAllItems();

			if( resElem==null )
			{
				return;
			}

			// Collects child elements of every class; filtering by function happens in the loop.
			Vector childElems = resElem.getElementsByClass(Element.class,null);
			int count = childElems.size();

			RssSystem rssSys = resElem.getSystem();
			// A new key list each fill; a key and its display name are always appended together,
			// so index i matches in both lists.
			_nameVec = new Vector<>();

			// The storage entry is added without an emptiness check, so it is always first.
			String keyStr  = resElem.getKeyStringForObject(resElem.getStorageFunction());
			String nameStr = rssSys.getNameForKeyString(keyStr);

			// first entry is the reservoir storage
			_nameVec.add(keyStr);
			_releaseChoice.addItem(nameStr);

			for( int i=0; i<count; ++i )
			{
				Element childElem = (Element)childElems.elementAt(i);

				// Children with no function are kept; a child with a function is kept only if that
				// function is an AdjustableFlow.
				if( childElem.getFunction() != null &&
					!(childElem.getFunction() instanceof AdjustableFlow) )
				{
					continue;
				}

				hec.rss.model.RssNode downstreamElem = childElem.getDownstreamNode();
				// The release target is the child's downstream node, identified by its key string.
				keyStr  = childElem.getKeyStringForObject(downstreamElem);
				nameStr = rssSys.getNameForKeyString(keyStr);

				// Entries with an empty key or name are skipped, so the two lists never get out of
				// step.
				if( keyStr!=null && keyStr.length()>0  &&
					nameStr!=null && nameStr.length()>0 )
				{
					_nameVec.add(keyStr);
					_releaseChoice.addItem(nameStr);
				}
			}
		}

		public void clearForm()
		{
			// Only the display list is emptied; _nameVec keeps its keys until the next fill.
			_releaseChoice.removeAllItems();
		}

	}

	// Elev Target Override Panel Inner Class ---------------------------------------
	private class OVElevTargetPanel extends RmaJPanel
	{
		OVElevTargetPanel()
		{
			buildControls();
		}

		void buildControls()
		{
			setLayout(new GridBagLayout());

			add(new JLabel("Elevation Target Override"),
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));
		}

		/**
		 * The elevation target card shows only a label, so its element, fill, store and clear
		 * hooks do nothing.
		 */
		public void elemChoiceChanged(Element elem)
		{
		}

		void fillForm(OpSupportModelVariable osmv)
		{
		}

		void storeForm(OpSupportModelVariable osmv)
		{
		}

		public void clearForm()
		{
		}
	}

	// Computed Time Series Panel Inner Class ---------------------------------------
	private class OVComputedPanel extends RmaJPanel
	{
		/**
		 * Shows the function string of _ovcIV; storeForm reads _ovcIV, not this text.
		 */
		RmaJTextField _ovcTsTextFld;
		RmaJButton _ovcSelectButton;

		// computed operation
		IndependentVariable _ovcIV;

		OVComputedPanel()
		{
			buildControls();
		}

		void buildControls()
		{
			setLayout(new GridBagLayout());

			add(new RmaJLabel("Computed Time Series:"),
					new RmaGridBagConstraints(0, 1, 1, 1, 0, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

			_ovcTsTextFld = new RmaJTextField();
			add(_ovcTsTextFld,
					new RmaGridBagConstraints(1, 1, 1, 1, 1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

			_ovcSelectButton = new RmaJButton("Select");
			// The Select button edits the computed variable through the shared
			// independent-variable dialog.
			_ovcSelectButton.addActionListener( new AbstractAction("SelectOVCTS") {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// select an independent variable
					if (_tabConfig == null)
					{
						// The dialog needs the tab's RSS system, so nothing happens without a tab.
						return;
					}

					IndependentVariable iv = null;
					if (_ovcIV != null)
					{
						// Edits a clone, so canceling the dialog leaves _ovcIV as it was.
						iv = (IndependentVariable)_ovcIV.clone();
					}
					IndependentVariable ivtmp = editIndependentVariable(iv);

					if (ivtmp != null)
					{
						_ovcIV = ivtmp;
						// The text is rebuilt from the new variable against the tab's RSS system.
						_ovcTsTextFld.setText(_ovcIV.buildFunctionOfString(_tabConfig.getOsConfig().getRssSystem()));
						setModified(true);
					}
				}
			});
			add(_ovcSelectButton,
					new RmaGridBagConstraints(2, 1, 1, 1, 0, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 5), 0, 0));

		}

		/**
		 * No list depends on the element, so this hook is empty.
		 */
		public void elemChoiceChanged(Element elem)
		{
		}

		/**
		 * Loads the stored independent variable and its text name using the same index 2 that
		 * storeForm writes with.
		 */
		void fillForm(OpSupportModelVariable osmv)
		{
			_ovcIV = _osmv.getAsIndependentVariable(2);
			_ovcTsTextFld.setText(osmv.getTSTextName(2));
		}

		void storeForm(OpSupportModelVariable osmv)
		{
			// Stores the current _ovcIV, which is null after clearForm unless the user selected
			// one.
			osmv.setByIndependentVariable(2, _ovcIV);
		}

		public void clearForm()
		{
			// Reset so a cleared form does not store the previous variable's computation.
			_ovcIV = null;
			_ovcTsTextFld.setText("");
		}
	}

	// Diversion Panel Inner Class ---------------------------------------
	private class OVDiversionPanel extends RmaJPanel
	{
		private List<String> _nameVec;

 		OVDiversionPanel()
		{
			buildControls();
		}

		void buildControls()
		{
			setLayout(new GridBagLayout());

			add(new JLabel("Diversion Override"),
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, 0,
						new Insets(5, 5, 5, 5), 0, 0));
		}

		/**
		 * The diversion card shows only a label, so these hooks are empty.
		 */
		public void elemChoiceChanged(Element elem)
		{
		}

		void fillForm(OpSupportModelVariable osmv)
		{
		}

		void storeForm(OpSupportModelVariable osmv)
		{
		}

		public void clearForm()
		{
		}
	}

	/**
	 * Supporting Time Series Table Inner Class
 	 */
   private class OVSupportingTSPanel extends RmaJPanel
   {
   	/**
   	 * Backed by _tableModel, which initTable creates and assigns.
   	 */
   	RmaJTable _table;
		OVSupportingTSTableModel _tableModel;
   	private String[] _headers;
		/**
		 * Variable whose references are shown; set by fillForm and storeForm, and add and edit do
		 * nothing while it is null.
		 */
		private OpSupportModelVariable _myOsmv;

		OVSupportingTSPanel()
   	{
   		buildControls();
   	}

   	void buildControls() {
   		setLayout(new GridBagLayout());

   		JLabel tsTableLabel = new JLabel("Additional Time Series Displayed in Plot");
   		add(tsTableLabel,
   				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		// Column order must match the switch in the model's getValueAt and setValueAt: name,
   		// viewport, line style.
   		_headers = new String[] { "Time Series", "Viewport", "Line Style" };

   		// Preferred viewport height is six rows, so the table opens with six visible rows and
   		// scrolls beyond them.
   		_table = new RmaJTable(OVSupportingTSPanel.this, _headers) {
   			@Override
   			public Dimension getPreferredScrollableViewportSize() {
   				Dimension d = super.getPreferredScrollableViewportSize();
   				d.height = getRowHeight() * 6;
   				return d;
   			}
   		};
   		JPopupMenu contextMenu = new JPopupMenu();
   	   // The context menu offers only resetting a row's line style.
   	   contextMenu.add(new JMenuItem(new ResetToDefaultAction()));
   	   _table.setPopupMenu(contextMenu);
   		// Needs _headers and _table to exist, because the model takes the headers and the column
   		// setup uses the table.
   		initTable();

   		// Spans two rows so the up and down buttons sit beside it.
   		add(_table.getScrollPane(),
   				new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
   						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
   						new Insets(5, 5, 5, 5), 0, 0));

   		RmaJButton upButton = new RmaJButton("^");
   		upButton.addActionListener( new AbstractAction("MoveUpTSRef")
   		{
   			@Override
   			public void actionPerformed(ActionEvent e)
   			{
   				moveUpTSRef();
   			}
   		});
   		add(upButton,
   				new GridBagConstraints(1, 1, 1, 1, 0, 0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		RmaJButton downButton = new RmaJButton("v");
   		downButton.addActionListener( new AbstractAction("MoveDownTSRef")
   		{
   			@Override
   			public void actionPerformed(ActionEvent e)
   			{
   				moveDownTSRef();
   			}
   		});
   		add(downButton,
   				new GridBagConstraints(1, 2, 1, 1, 0, 0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		RmaJPanel buttonPanel = new RmaJPanel();
   		buttonPanel.setLayout(new GridBagLayout());
   		//button opens the Independent Variable Dialog instance to add new reference
   		RmaJButton addButton = new RmaJButton("Add");
   		addButton.addActionListener( new AbstractAction("AddTSRef")
   		{
   			@Override
   			public void actionPerformed(ActionEvent e)
   			{
   				addTSRef();
   			}
   		});
   		buttonPanel.add(addButton,
   				new GridBagConstraints(0, 0, 1, 1, 0, 0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		RmaJButton editButton = new RmaJButton("Edit");
   		editButton.addActionListener( new AbstractAction("EditTSRef")
   		{
   			@Override
   			public void actionPerformed(ActionEvent e)
   			{
   				editTSRef();
   			}
   		});
   		buttonPanel.add(editButton,
   				new GridBagConstraints(1, 0, 1, 1, 0, 0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		RmaJButton deleteButton = new RmaJButton("Delete");
   		deleteButton.addActionListener( new AbstractAction("DeleteTSRef")
   		{
   			@Override
   			public void actionPerformed(ActionEvent e)
   			{
   				deleteTSRef();
   			}
   		});
   		buttonPanel.add(deleteButton,
   				new GridBagConstraints(2, 0, 1, 1, 1, 0,
   						GridBagConstraints.NORTHWEST, 0,
   						new Insets(5, 5, 5, 5), 0, 0));

   		add(buttonPanel,
   				new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
   						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
   						new Insets(5, 5, 5, 5), 0, 0));
   	}

		/**
		 * deleteTSRef
		 */
		protected void deleteTSRef()
		{
			// The selected row index is used directly as the index into the model's list.
			int selInd = _table.getSelectedRow();
			if( selInd<0 )
			{
				return;
			}

			OSVariableTSRef tsRef = _tableModel.getTSRefList().get( selInd);
			if (tsRef == null)
			{
				return;
			}

			// Confirms with the reference's name before removing it.
			int result = JOptionPane.showConfirmDialog(this.getTopLevelAncestor(),
											"Delete Supporting Time Series \"" + tsRef.getName() + "\"?",
											"Delete Supporting Time Series",
											JOptionPane.OK_CANCEL_OPTION);

			if (result == JOptionPane.OK_OPTION)
			{
				// Removes from the table's copy only; the variable's list changes when storeForm
				// saves.
				_tableModel.getTSRefList().remove(selInd);
				_tableModel.fireTableDataChanged();
			}
		}

		/**
		 * editTSRef
		 */
		protected void editTSRef()
		{
			// Needs the tab's RSS system to convert the reference, and a loaded variable.
			if (_tabConfig == null || _myOsmv == null)
			{
				return;
			}

			int selInd = _table.getSelectedRow();
			if( selInd<0 )
			{
				return;
			}

			OSVariableTSRef tsRef = _tableModel.getTSRefList().get( selInd);
			if (tsRef == null)
			{
				return;
			}

			IndependentVariable iv;
			// Converted to an independent variable so the shared dialog can edit it.
			iv = tsRef.getAsIndependentVariable(_tabConfig.getOsConfig().getRssSystem());
			IndependentVariable ivtmp = editIndependentVariable(iv);
			if (ivtmp != null)
			{
				// Updates the clone held in the table's list in place.
				tsRef.setByIndependentVariable(ivtmp);

				// set name to ts text
				tsRef.setName(tsRef.getTSTextName(_tabConfig.getOsConfig().getRssSystem()));
				// set the ts type
				tsRef.setTSType(5);

				// Line styles are keyed by reference name, so after the rename the row shows
				// whatever style is stored under the new name.
				setModified(true);

				_tableModel.fireTableDataChanged();
			}
		}

		/**
		 * addTSRef
		 */
		protected void addTSRef()
		{
			// New references need an owning variable.
			if (_myOsmv == null)
			{
				return;
			}

			IndependentVariable iv = null;
			// A null variable makes the dialog start a blank one.
			IndependentVariable ivtmp = editIndependentVariable(iv);
			if (ivtmp != null)
			{
				// The placeholder name is replaced at once with the time series text name.
				OSVariableTSRef tsRef = new OSVariableTSRef(_myOsmv, "Supporting TS", 5);
				tsRef.setByIndependentVariable(ivtmp);

				// set name to ts text
				tsRef.setName(tsRef.getTSTextName(_tabConfig.getOsConfig().getRssSystem()));

				// add ts ref to the list in the table model
				_tableModel.getTSRefList().add(tsRef);

				// The table's list gets the new reference; the variable sees it only after
				// storeForm.
				setModified(true);

				// update the table
				_tableModel.fireTableDataChanged();
			}
		}

		/**
		 * moveDownTSRef
		 */
		protected void moveDownTSRef()
		{
			// -1 means no row is selected.
			int selInd = _table.getSelectedRow();
			if (selInd < 0)
			{
				return;
			}

   		// Example: with 4 rows, row 3 is the last and stays; row 1 moves to index 2.
   		if (selInd >= _tableModel.getTSRefList().size() - 1)
   		{
   			// already at bottom
   			return;
   		}

   		// remove the selected item and insert at index below selected
   		OSVariableTSRef tsRef = _tableModel.getTSRefList().remove(selInd);
   		_tableModel.getTSRefList().add(selInd + 1, tsRef);
   		_tableModel.fireTableDataChanged();
   		// Selection follows the moved row, so repeated clicks keep moving the same entry.
   		_table.updateSelection(selInd + 1, 0, false, false);
		}

		/**
		 * moveUpTSRef
		 */
		protected void moveUpTSRef()
		{
			int selInd = _table.getSelectedRow();
			// Row 0 cannot move up, and -1 means no selection.
			if (selInd <= 0)
			{
   			// already at top
				return;
			}
			// Guards against a selection past the end of the list.
			if (selInd >= _tableModel.getTSRefList().size())
			{
				return;
			}

			// remove the selected item and insert at index above selected
			OSVariableTSRef tsRef = _tableModel.getTSRefList().remove(selInd);
			// Example: row 2 is removed and reinserted at index 1, swapping it with the row above.
			_tableModel.getTSRefList().add(selInd - 1, tsRef);
			_tableModel.fireTableDataChanged();
			_table.updateSelection(selInd - 1, 0, false, false);
		}

   	private void initTable() {
   		// The model takes the same headers as the table; columns must exist before the renderer
   		// and editor are set on column 2.
   		_tableModel = new OVSupportingTSTableModel(_headers);
   		_table.setModel(_tableModel);
   		// Column 2 holds G2dLineProperties values, drawn and edited by the line style renderer and
   		// editor.
   		_table.getColumnModel().getColumn(2).setCellRenderer(new LineStyleTableCellRenderer());
   		_table.getColumnModel().getColumn(2).setCellEditor(new LineStyleTableCellEditor());
   		_table.setColumnWidths(new int[] { 250, 30, 30});
   	}

   	void fillForm(OpSupportModelVariable osmv) {
   		// Recorded even when null, which disables add and edit.
   		_myOsmv = osmv;
   		if (osmv == null)
   		{
   			return;
   		}
   		// Requires _tabConfig; line styles come from the tab's operation-support configuration.
   		OpSupportConfig osCon = _tabConfig.getOsConfig();
   		Map<String, G2dLineProperties> linePropertiesMap = osCon.getLinePropertiesMap();
   		// setData copies both the list and the styles, so table edits do not touch the variable
   		// until storeForm.
   		_tableModel.setData(osmv.getSupportingTSRefList(), linePropertiesMap);
   	}

		void storeForm(OpSupportModelVariable osmv)
		{
			// Records the target variable before saving into it.
			_myOsmv = osmv;
			if (osmv == null)
			{
				return;
			}
			// Commits an open cell edit first, so a value still being typed is included in the
			// save.
			_table.commitEdit(true);
			OpSupportConfig osCon = _tabConfig.getOsConfig();
			if (osCon != null)
			{
				Map<String, G2dLineProperties> linePropertiesMap = osCon.getLinePropertiesMap();
				// Replaces the variable's list with clones of the table rows and merges the styles
				// into the map.
				_tableModel.saveData(osmv.getSupportingTSRefList(), linePropertiesMap);
				// Each merged entry is also written through setLineProperties, so the
				// configuration receives the values whether or not the map it returned is its own.
				for (Map.Entry<String, G2dLineProperties> entry: linePropertiesMap.entrySet())
				{
					osCon.setLineProperties(entry.getKey(), entry.getValue());
				}
			}
			else
			{
				System.out.println("OpSupportVariableEditor.storeForm: OpSupportConfig is null in TabConfig: " + _tabConfig.getName());
			}
		}

		public void clearForm()
   	{
   		// With a null list setData returns early, leaving an empty list before it touches the
   		// styles map.
   		_tableModel.setData(null, null);
   		_tableModel.clearAll();
   	}

   	private class ResetToDefaultAction extends AbstractAction {
   		ResetToDefaultAction() {
   			super();
   			putValue(AbstractAction.NAME, "Reset To Default");
   		}

   		@Override
   		public void actionPerformed(ActionEvent e) {
   			// Uses the row under the point where the menu opened, not the selected row.
   			Point selectedPoint = _table.getPopupPoint();

   			int row = _table.rowAtPoint(selectedPoint);
   			if( row<0)
   			{
   				return;
   			}

   			// Commits a pending edit first, so it cannot overwrite the reset afterwards.
   			_table.commitEdit(true);
   			// Stores null for the row's style, which saveData later turns into removal from the
   			// map.
   			_tableModel.setRowToDefaultLineStyle(row);
   			setModified(true);
   		}
   	}
	}

   private class OVSupportingTSTableModel extends AbstractRmaTableModel
   {
   	/**
   	 * The table's own copies of the references; created lazily by getTSRefList or replaced by
   	 * setData.
   	 */
   	private List<OSVariableTSRef> _tsRefList;
   	/**
   	 * Line styles keyed by reference name; a null value means "reset to default" and is removed on
   	 * save.
   	 */
   	private Map<String, G2dLineProperties> _properties = new HashMap<String, G2dLineProperties>();

   	OVSupportingTSTableModel(String[] colHeaders) {
   		// m_columnNames is the header array the AbstractRmaTableModel base class reads.
   		m_columnNames = colHeaders;
   	}

   	List<OSVariableTSRef> getTSRefList() {
   		// Created on demand, so add, move and getRowCount work before setData is called.
   		if (_tsRefList == null) {
   			_tsRefList = new ArrayList<OSVariableTSRef>();
   		}
   		return _tsRefList;
   	}

		public void setRowToDefaultLineStyle(int row)
		{
			// Out-of-range rows are ignored.
			if (row >= 0 && row < getRowCount()) {
				OSVariableTSRef ref = _tsRefList.get(row);
				if (ref == null)
				{
					return;
				}
				// Example: resetting the row named "Inflow" puts ("Inflow", null) into the map.
				_properties.put(ref.getName(), null);
				fireTableRowsUpdated(row, row);
			}
		}

		@SuppressWarnings("deprecation")
		void setData(List<OSVariableTSRef> newTsRefList, Map<String, G2dLineProperties> linePropertiesMap) {
   		// A new list on every call, so earlier rows never remain.
   		_tsRefList = new ArrayList<OSVariableTSRef>();
   		if (newTsRefList == null)
   		{
   			return;
   		}
   		for(Object obj:newTsRefList) {
   			OSVariableTSRef ref=(OSVariableTSRef)obj;
   			// Rows are clones; edits in the table do not reach the variable until saveData.
   			_tsRefList.add(ref.clone());
   		}

   		// Reached only when a list was given; it needs a non-null map whose values are all
   		// non-null, because each value is cloned.
   		_properties.clear();
   		for (Map.Entry<String, G2dLineProperties> entry: linePropertiesMap.entrySet()) {
   			_properties.put(entry.getKey(), (G2dLineProperties)entry.getValue().clone());
			}

   		// Refreshes every row after the reload.
   		fireTableDataChanged();
   	}

		@SuppressWarnings("deprecation")
		boolean saveData(List<OSVariableTSRef> newTsRefList, Map<String, G2dLineProperties> linePropertiesMap) {
			// Nothing is saved if either list is missing.
			if (newTsRefList == null || _tsRefList == null)
			{
				return false;
			}
			// clear existing list
			newTsRefList.clear();
			// add tsrefs from table list
   		for(Object obj:_tsRefList) {
   			OSVariableTSRef ref=(OSVariableTSRef)obj;
   			newTsRefList.add(ref.clone());
   		}
   		// add lineproperties from table list;
   		// entries reset to default (null) are removed from the map
   		Iterator it = _properties.entrySet().iterator();
   		while (it.hasNext()) {
   			Map.Entry<String, G2dLineProperties> entry = (Map.Entry<String, G2dLineProperties>)it.next();
   			if (entry.getValue() == null)
   			{
   				linePropertiesMap.remove(entry.getKey());
   			}
   			else
   			{
   				linePropertiesMap.put(entry.getKey(), (G2dLineProperties)entry.getValue().clone());
   			}
			}
   		return true;
   	}

   	@SuppressWarnings("rawtypes")
		@Override
		public Class getColumnClass(int col)
		{
			// Column 1 is typed Integer so the table can edit it as a number, and column 2 uses
			// the line style class.
			if (col == 0) {
				return String.class;
			}
			else if (col == 1) {
				return Integer.class;
			}
			else if (col == 2) {
				return G2dLineProperties.class;
			}
			return Object.class;
		}

   	@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Names are read-only because they come from the time series text; viewport and style
			// are editable.
			if( columnIndex==0 )
			{
				return false;
			}
			return true;
		}

   	public void refreshData() {
   		// Redraws every row from the current list.
   		fireTableDataChanged();
   	}

   	public int getRowCount()
   	{
   		// getTSRefList creates the list if needed, so the row count is never taken from null.
   		List tsRefList = getTSRefList();
   		if (tsRefList == null) {
   			return 0;
   		}
   		return tsRefList.size();
   	}

   	public Object getValueAt(int row, int col) {
   		// Rows outside the list yield null.
   		if (_tsRefList == null || row < 0 || row >= _tsRefList.size()) {
   			return null;
   		}

   		OSVariableTSRef ref = _tsRefList.get(row);
   		if (ref == null)
   		{
   			return null;
   		}

   		Object ret = null;

   		switch (col) {
   		case 0:
   			ret = ref.getName();
   			break;
   		case 1:
   			ret = ref.getViewport();
   			break;
   		case 2:
   			// Looked up by name; null when the reference has no stored style.
   			ret = _properties.get(ref.getName());
   			break;
   		}

   		return ret;
   	}

   	public void setValueAt(Object val, int row, int col) {
   		// The name column is ignored, matching isCellEditable.
   		if (_tsRefList == null || col == 0) {
   			return;
   		}

   		OSVariableTSRef ref = _tsRefList.get(row);
   		if (ref == null)
   		{
   			return;
   		}

   		if (col == 1) {
   			try {
   				// Accepts an Integer or a numeric String; other value types change nothing.
   				if (val instanceof Integer) {
   					ref.setViewport((Integer) val);
   				} else if (val instanceof String) {
   					ref.setViewport(Integer.parseInt((String) val));
   				}
   			} catch (NumberFormatException ex) {
   				// A non-numeric string is printed and the viewport stays as it was.
   				System.out.println(ex.toString());
   			}
   		}
   		else if (col == 2)
   		{
   			// Stores the style under the reference name, the key used by getValueAt and saveData.
   			_properties.put(ref.getName(), (G2dLineProperties)val);
   		}

   		// Fires even when the value was rejected, so the cell shows the unchanged value again.
   		fireTableCellUpdated(row, col);
   	}


   	private Map<String, G2dLineProperties> getLinPropertiesMaps() {
   		return _properties;
   	}
   }

	// Window listener ---------------------------------------

	class SymWindow extends java.awt.event.WindowAdapter
	{
		/**
		 * The editor whose close events are forwarded.
		 */
		private OpSupportVariableEditor editor;

		SymWindow(OpSupportVariableEditor editor) {
			this.editor = editor;
		}

		@Override
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Forwards only closes of its own editor.
			if (object == editor)
			{
				editor.dialogClosing(event);
			}
		}
	}

	/**
	 * runProgram
	 */
	public static void runProgram() {
	}

}
