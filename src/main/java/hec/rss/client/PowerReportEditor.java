/*
 * Builds a modal dialog where the user picks an element, a report type and a time step, and for
 * the declaration report also enters a target value, footnotes and a list of report variables. The
 * report-type combo box drives a CardLayout that swaps among three titled panels, and only the
 * weekly (declaration) panel holds controls. The "Edit Variable List" button opens a MoverDialog
 * that splits the weekly variables between an available and a selected array. OK copies the target
 * field into _target and Cancel sets _canceled; both hide the dialog, and callers then read the
 * results through the getters.
 */
package hec.rss.client;

import hec.gui.MoverDialog;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJList;

public class PowerReportEditor extends RmaJDialog
	implements ItemListener, ButtonCmdPanelListener
{

	/**
	 * button and command panel
	 */
	private ButtonCmdPanel		   _okCancelPanel;
	private JPanel				   _centerPanel;

	private RmaJComboBox		   _elementChooser;
	private RmaJComboBox		   _reportTypeChooser;
	private RmaJComboBox		   _timeStepChooser;
	private static final String[]  reportTypeNames					= new String[] {
		"Power Summary",
		"Power Declaration",
		"Power Projection"
		};
	private static final String[]		timeStepNames = new String[] {
		"Every Timestep",
		"Daily",
		"Weekly"};

	private RmaJDecimalField	   _targetField;
	private JTextArea _footNoteField;
	private JButton				   _editListButton;
	private RmaJList _variableList;

	private JPanel _10WeekPanel;
	private JPanel _weeklyPanel;
	private JPanel _SummaryPanel;

	/**
	 * Starts false and changes only in the command-panel listener, so callers should check it
	 * after the dialog hides and before trusting getTarget.
	 */
	boolean						_canceled		= false;
	//list of available variables

	public static final String POOL_ELEV = "Pool Elevation";
	public static final String GUIDE_CURVE = "Guide Curve";
	public static final String STARTING_STORAGE = "Starting Storage";
	public static final String LOCAL_INFLOW = "Local Inflow";
	public static final String TOTAL_INFLOW = "Total Inflow";
	public static final String POWER_FLOW = "Power Flow";
	public static final String SPILL = "Spill";
	public static final String ENERGY_GENERATED = "Energy Generated";
	public static final String PUMP = "Pump";
	public static final String ENDING_STORAGE = "Ending Storage";
	public static final String ENDING_POOL = "Ending Pool";
	public static final String CONS_1	  = "Conservation Zone 1";
	public static final String CONS_2	  ="Conservation Zone 2";
	public static final String CONS_3	  ="Conservation Zone 3";
	public static final String TOTAL_OUTFLOW = "Total Outflow";
	public static final String GEN_POWER = "General Power";
	public static final String HOURS_PUMPED = "Houirs Pumped";
	public static final String SOP_PERC_CONS_ZONE = "SOP % of Conservation Used";
	public static final String SOP_PERC_FLD_ZONE = "SOP % of Flood Zone Used";
	public static final String REL_TO_GC = "Relative to Guide Curve";
	public static final String QI = "Qi";
	public static final String PRO = "PRO";
	public static final String CON = "CON";
	public static final String POWER_REQD = "Power Required";
	public static final String POWER_CAP = "Power Capability";
	public static final String POWER_SHORT = "Power Short";

	/**
	 * Holds the weekly variables not yet chosen; weeklyChooserDialog replaces this array and
	 * _weeklyVarListSelected together, so each name is in one of the two after an accepted edit.
	 */
	private String[] _weeklyVarListAvailable = new String[] { POOL_ELEV,
		GUIDE_CURVE, STARTING_STORAGE, LOCAL_INFLOW, TOTAL_INFLOW,
		POWER_FLOW, SPILL, ENERGY_GENERATED, PUMP, ENDING_STORAGE, ENDING_POOL };

	//list of selected variables
	private String[] _weeklyVarListSelected = new String[] {
	};
	/**
	 * Fixed 17-name list that no code in this class edits; get10WeekVarList hands out this same
	 * array.
	 */
	private String[] _10WeekVarList = new String[] { POOL_ELEV,
		GUIDE_CURVE, CONS_1, CONS_2, CONS_3, STARTING_STORAGE, LOCAL_INFLOW, TOTAL_OUTFLOW,
		GEN_POWER, ENDING_STORAGE, ENDING_POOL, SOP_PERC_CONS_ZONE,SOP_PERC_FLD_ZONE, REL_TO_GC, QI, PRO, CON};


	/**
	 * Keeps 0 until the user presses OK, because the target field is read only then.
	 */
	private double					_target	   = 0.;

	/**
	 * Constructs the dialog
	 * 
	 * @param parent the parent frame
	 */

	public PowerReportEditor( Frame parent)
	{
			super( parent, "Power Report Editor", true);

			// Must run before fill(), which reads _reportTypeChooser and the CardLayout of
			// _centerPanel that buildControls creates.
			buildControls();
			fill();

	}

	private void buildControls()
	{
		// The content pane holds three rows: the chooser panel at row 0, the card panel at row 1
		// and the OK/Cancel panel at row 2.
		getContentPane().setLayout(new GridBagLayout());

		JLabel label;

		JPanel dataPanel;
		dataPanel = new JPanel( new GridBagLayout());
		GridBagConstraints gbc;
		// One GridBagConstraints is reused for every add; GridBagLayout copies the constraints
		// when a component is added, so each block resets all fields before its own add.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		getContentPane().add( dataPanel, gbc);

		label = new JLabel("Element Type:");
		label.setDisplayedMnemonic( 'E');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5);
		dataPanel.add( label, gbc);

		label = new JLabel("Report Type:");
		label.setDisplayedMnemonic( 'R');
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 5, 5, 5);
		dataPanel.add( label, gbc);

		label = new JLabel("Time Step:");
		label.setDisplayedMnemonic( 'T');
		// Time Step sits in columns 2 and 3 of row 0, beside the element chooser, so the chooser
		// panel is four columns wide while Report Type uses only columns 0 and 1.
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		dataPanel.add( label, gbc);

		_elementChooser = new RmaJComboBox();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		dataPanel.add( _elementChooser, gbc);

		// Listeners are added after each combo is built, so the initial selection raises no event;
		// fill() shows the first card instead.
		_elementChooser.addItemListener( this);

		_reportTypeChooser = new RmaJComboBox( reportTypeNames );
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 0, 5, 5);
		dataPanel.add( _reportTypeChooser, gbc);

		_reportTypeChooser.addItemListener( this);

		_timeStepChooser = new RmaJComboBox( timeStepNames );
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		dataPanel.add( _timeStepChooser, gbc);

		_timeStepChooser.addItemListener( this);


		// Card names "Weekly", "10Week" and "Summary" given to add below must match the strings in
		// reportChooser_StateChange, or CardLayout.show finds no card and changes nothing.
		_centerPanel = new JPanel(new CardLayout());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		// weighty 1 gives this row all the extra height when the dialog grows, while the chooser
		// and command rows keep their preferred heights.
		gbc.weighty = 1;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		getContentPane().add( _centerPanel, gbc);

		//----------------------------
		//
		// weekly panel
		//
		//
		_weeklyPanel = new JPanel( new GridBagLayout());
		// Registered as the "Weekly" card, which reportChooser_StateChange shows for report index
		// 1, the "Power Declaration" entry.
		_weeklyPanel.setBorder(BorderFactory.createTitledBorder("Declaration Report"));
		JPanel weeklyPanel = _weeklyPanel;
		_centerPanel.add(weeklyPanel,	"Weekly");

		JPanel typePanel;
		typePanel = new JPanel( new GridBagLayout());

		label = new JLabel("Target:");
		label.setDisplayedMnemonic( 'a');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5);
		typePanel.add( label, gbc);

		// Its value is copied into _target only when OK is pressed; edits followed by Cancel leave
		// _target unchanged.
		_targetField = new RmaJDecimalField();
		RmaJDecimalField targetField = _targetField;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5);
		typePanel.add(targetField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		weeklyPanel.add( typePanel, gbc);


		JPanel varPanel;
		varPanel = new JPanel( new GridBagLayout());

		label = new JLabel("Report Variables:");
		label.setDisplayedMnemonic( 'V');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		varPanel.add( label, gbc);

		// Built from the selected array, which starts empty, so the list shows nothing until the
		// user accepts a selection in the mover dialog.
		_variableList = new RmaJList( _weeklyVarListSelected )
		{

			// Pins the preferred width at 100 pixels so long variable names do not widen the
			// panel; the height still comes from the superclass.
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension  size	= super.getPreferredScrollableViewportSize();
				size.width = 100;
				return size;

			}
		};
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		varPanel.add( _variableList, gbc);

		_editListButton = new JButton("Edit Variable List");
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		varPanel.add( _editListButton, gbc);
		// Opens the mover dialog; once it returns accepted, the list shown here is refreshed from
		// its result.
		_editListButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					weeklyChooserDialog();
				}

			});

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		weeklyPanel.add( varPanel, gbc);

		JPanel otherPanel;
		otherPanel = new JPanel( new GridBagLayout());

		label = new JLabel("Foot Notes:");
		label.setDisplayedMnemonic( 'F');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		otherPanel.add( label, gbc);

		_footNoteField = new JTextArea();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 5);
		otherPanel.add( _footNoteField, gbc);

		// The footnote panel takes column 1 over both rows, beside the target and variable panels,
		// and its weights of 1 give it the extra space inside the weekly card.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		weeklyPanel.add( otherPanel, gbc);


		//----------------------------
		//
		// 10 week projection panel
		//
		//
		_10WeekPanel = new JPanel( new GridBagLayout());
		_10WeekPanel.setBorder(BorderFactory.createTitledBorder("10 Week Power Projection Report"));
		// This card and the summary card carry only a titled border and hold no controls.
		_centerPanel.add(_10WeekPanel,	"10Week");

		//------------------------------
		//
		// summary panel
		//
		//------------------------------
		_SummaryPanel = new JPanel( new GridBagLayout());
		_SummaryPanel.setBorder(BorderFactory.createTitledBorder("Power Summary Report"));
		_centerPanel.add(_SummaryPanel,	"Summary");

		/*
		     COMMAND PANEL
		     */

		_okCancelPanel = new ButtonCmdPanel(
					12);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0);
		getContentPane().add( _okCancelPanel, gbc);
		// This listener is the only place _canceled changes: Cancel sets it and OK clears it. Both
		// hide the dialog.
		_okCancelPanel.addCmdPanelListener(
			new ButtonCmdPanelListener()
			{
				public void buttonCmdActionPerformed(ActionEvent ev)
				{
					switch (ev.getID())
					{
					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						setVisible(false);
						break;
					case ButtonCmdPanel.OK_BUTTON:
						// Reads the field at the moment OK is pressed; Cancel skips this line, so
						// _target keeps the value from the last OK or its initial 0.
						_target = _targetField.getValue();
						_canceled = false;
						setVisible(false);
						break;
					default:
						break;
					}
				}

			});

		// Sets a fixed 400 by 350 size instead of packing to the components' preferred sizes.
		setSize( 400, 350);
	}

	public boolean isCanceled()
	{
			return _canceled;
	}

	/**
	 * Returns the combo index, which follows the order of reportTypeNames: 0 summary, 1
	 * declaration, 2 projection.
	 */
	public int getReportType()
	{
			return _reportTypeChooser.getSelectedIndex();
	}

	/**
	 * Dispatches on the event source; a combo change can deliver both a deselect and a select
	 * event, and because the handlers read the current selection, running twice gives the same
	 * result.
	 */
	public void itemStateChanged( ItemEvent ev)
	{
			Object source = ev.getSource();

			if( source == _elementChooser )
			{
				elementChooser_StateChange();
			}
			else if( source == _reportTypeChooser )
			{
				reportChooser_StateChange();
			}
			else if( source == _timeStepChooser )
			{
				timeStepChooser_stateChange();
			}
	}

	//------------------------------------------------------------
	// private functions
	//------------------------------------------------------------

	//-----------------------------------------------------------------
	//
	//  table and combo box functions
	//

	private void fill()
	{
			// show the panel of the selected report type
			reportChooser_StateChange();

	}

	private void elementChooser_StateChange()
	{

	}

	/**
	 * Maps the selected index to a card: for example index 2 ("Power Projection") shows "10Week".
	 * Any other index, such as -1 when nothing is selected, leaves the current card showing.
	 */
	private void reportChooser_StateChange()
	{
			int index = _reportTypeChooser.getSelectedIndex();
			CardLayout layout = (CardLayout) _centerPanel.getLayout();
			if (index == 0)
				layout.show( _centerPanel, "Summary");
			else if (index == 1)
					layout.show( _centerPanel, "Weekly");
			else if (index == 2)
					layout.show( _centerPanel, "10Week");
	}

	private void timeStepChooser_stateChange()
	{
	}

	/**
	 * Reads the text area directly, so it returns whatever is typed there whether the dialog ended
	 * with OK or Cancel.
	 */
	public String getFootNotes()
	{
		return _footNoteField.getText();
	}

	public String[] get10WeekVarList()
	{
		return _10WeekVarList;
	}

	/**
	 * Returns the selected array itself; it reflects the last accepted mover-dialog edit even when
	 * the outer dialog was then canceled.
	 */
	public String[] getVariableList()
	{
		return _weeklyVarListSelected;
	}

	public double getTarget()
	{
		return _target;
	}

	/**
	 * Rebuilds Vectors from both arrays so the mover dialog starts from the last accepted split.
	 * Example: at first available holds 11 names and selected holds none; moving Spill and Pump
	 * across and pressing OK leaves 9 available and 2 selected.
	 */
	final void weeklyChooserDialog()
	{
			MoverDialog dlg = new MoverDialog(this, true,
						"Weekly Power Report Variables");

			Vector available = new Vector();

			Vector selected = new Vector();

			//fill the dialog with the current available and selected variables
			for (int i = 0; i < _weeklyVarListAvailable.length; i++)
				available.add( _weeklyVarListAvailable[i]);

			for (int i = 0; i < _weeklyVarListSelected.length; i++)
				selected.add( _weeklyVarListSelected[i]);

			dlg.setData( available, selected);
			// The results are read right after this call, so this depends on the dialog being
			// modal and blocking until it closes.
			dlg.setVisible(true);

			// On cancel both arrays and the displayed list keep their previous contents.
			if (dlg.isCanceled())
				return;

			Object[] userSelected = dlg.getSelectedObjects();
			Object[] userAvailable = dlg.getAvailableObjects();
			// Both arrays are replaced, not appended to, so a name moved back to available leaves
			// the selected list. The String casts hold because only Strings were put into the
			// Vectors.
			_weeklyVarListSelected = new String[userSelected.length];
			_weeklyVarListAvailable = new String[userAvailable.length];
			for (int i = 0; i < userSelected.length; i++)
				_weeklyVarListSelected[i] = (String) userSelected[i];

			for (int i = 0; i < userAvailable.length; i++)
				_weeklyVarListAvailable[i] = (String) userAvailable[i];

			// Updates the visible list; without this the panel would keep showing the old
			// selection even though the arrays changed.
			_variableList.setListData( userSelected );
	}

	/**
		this gets called if the user selects a command button on the dialog
	 */
	public void buttonCmdActionPerformed( ActionEvent ev)
	{
			int button = ev.getID();
			if (button == ButtonCmdPanel.OK_BUTTON)
			  cmdOK_Action();
			else if (button == ButtonCmdPanel.CANCEL_BUTTON)
					 cmdCancel_Action();
	}

	public void cmdOK_Action()
	{
			setVisible(false);
	}

	public void cmdCancel_Action()
	{
			setVisible(false);
	}

}
