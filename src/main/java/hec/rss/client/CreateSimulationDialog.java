/*
 * Shows a dialog where the user defines a simulation period and reads the choices back from it.
 * The settings are a name, start, lookback and end date-times, a time step, a new-extract flag,
 * two compute options and a checked list of RSS simulation runs. A caller fills the form with
 * fillForm() for a new period, which starts at the current hour and has a name built from the
 * start time. Or it calls fillForm(simulation) to edit an existing period. After OK or Cancel
 * hides the dialog, the caller checks isCanceled() and reads the getters. The field m_simulation
 * being null is what marks new mode, which changes how validForm checks the form.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.Manager;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.rss.model.RssSimRun;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimeGroup;
import rma.swing.RmaInsets;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class CreateSimulationDialog extends hec.clientapp.client.CreateSimulationDialog {	
	/**
	 * A cell of the Name column: the alternative's name, shown as the name the user knows it by.
	 */
	public static class AltName
	{
		/**
		 * Internal run name; getSelectedRuns returns this, not the displayed text.
		 */
		private final String _name;
		private final String _userName;

		public AltName(String name, String userName)
		{
			_name = name;
			// With no user name, the internal name is also what is displayed.
			_userName = userName == null ? name : userName;
		}

		public String getName()
		{
			return _name;
		}

		public String getUserName()
		{
			return _userName;
		}

		@Override
		public String toString()
		{
			// The table renders the cell through toString, so the user sees the user name while
			// selection still works on _name.
			return _userName;
		}
	}

	/**
	 * Lower-case three-letter month abbreviations.
	 */
	String months[] = {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};

	/**
	 * Plain JPanel that takes the GridBagLayout it is given; it holds the date, time and time-step
	 * rows.
	 */
	class SimulationTimePanel extends JPanel 
	{
		SimulationTimePanel(GridBagLayout gridBag1) {
			super(gridBag1);
		}
	}  
	
	/**
	 * Null while creating a new period; set by fillForm(simulation) for editing. validForm checks
	 * the name and directory only while this is null.
	 */
	SimulationPeriod m_simulation = null;
	
	JLabel jLabelStartDate;
	JLabel jLabelStartTime;
	RmaJ24HourTimeField jTFStartTime;
	RmaJCalendarField jTFStartDate;
	/**
	 * Pairs the start date and time fields so they can be read or set as one HecTimeArray; callers
	 * read element 0.
	 */
	DateTimeGroup m_StartDateGroup;

	JLabel jLabelLookbackDate;
	JLabel jLabelLookbackTime;
	RmaJ24HourTimeField jTFLookbackTime;
	RmaJCalendarField jTFLookbackDate;
	DateTimeGroup m_lookbackDateGroup;

	JLabel jLabelEndTime;
	JLabel jLabelEndDate;
	RmaJ24HourTimeField jTFEndTime;
	RmaJCalendarField jTFEndDate;
	DateTimeGroup m_endDateGroup;

	RmaJCheckBox computeUnRegFlowCheck;
	RmaJCheckBox computeResHoldoutsCheck;

	JLabel jLabelName;
	JLabel jLTimeStep;
	RmaJTextField jTFName;
	RmaJComboBox jCBTimeStep;
	RmaJCheckBox runNewExtractCB;

	ButtonCmdPanel cmdPanel;

	RmaJTable alternativeTable;
	
	/**
	 * Set by the OK and Cancel handlers just before hiding, so isCanceled reflects the last way
	 * the dialog was closed.
	 */
	private boolean _canceled = false;
	
	public CreateSimulationDialog(Frame frame, boolean modal)
	{
		super(frame, modal);
		setTitle("Simulation Period");
		
		// Content pane rows: name at gridy 0, time panel at 2, alternatives at 3 and buttons at 4;
		// gridy 1 is left empty.
		getContentPane().setLayout(new GridBagLayout());		

		jLabelName = new JLabel("Name");
		jLabelName.setDisplayedMnemonic('N');

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(jLabelName, gbc);

		jTFName = new RmaJTextField();
		jLabelName.setLabelFor(jTFName);

		gbc = new GridBagConstraints();		
		gbc.gridx = 1;
		gbc.gridy = 0;
		// Only the text field gets horizontal weight, so it takes the extra width beside the
		// fixed-size label.
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(jTFName, gbc);

		SimulationTimePanel timePanel;
		GridBagLayout gridbag = new GridBagLayout();

		timePanel = new SimulationTimePanel(gridbag);
		timePanel.setBorder(new TitledBorder("Simulation Times"));
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Spans both content columns so the time panel lines up under the label and the name
		// field.
		gbc.gridy = 2; 
		gbc.weightx = 1.0;
		gbc.weighty = 0;

		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);

		getContentPane().add(timePanel, gbc);

		jLabelStartDate = new JLabel("Start Date");
		jLabelStartDate.setDisplayedMnemonic('S');

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Inside the time panel, rows are start at gridy 0, lookback at 2, end at 3 and time step
		// at 4.
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jLabelStartDate, gbc);

		// Date field in DDMMMYYYY format, starting empty until fillForm sets it.
		jTFStartDate = new RmaJCalendarField("DDMMMYYYY", "");
		jLabelStartDate.setLabelFor(jTFStartDate);
		
		gbc = new GridBagConstraints();		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jTFStartDate, gbc);

		jLabelStartTime = new JLabel("Time");
		jLabelStartTime.setDisplayedMnemonic('i');

		gbc = new GridBagConstraints();		
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jLabelStartTime, gbc);

		jTFStartTime = new RmaJ24HourTimeField();
		jTFStartTime.setColumns(5);
		jLabelStartTime.setLabelFor(jTFStartTime);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		timePanel.add(jTFStartTime, gbc);
		// The group is built after both fields exist, since it wraps them.
		m_StartDateGroup = new DateTimeGroup(jTFStartDate, jTFStartTime);

		jLabelLookbackDate = new JLabel("Lookback Date");
		jLabelLookbackDate.setDisplayedMnemonic('L');

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jLabelLookbackDate, gbc);

		jTFLookbackDate = new RmaJCalendarField("DDMMMYYYY", "");
		jLabelLookbackDate.setLabelFor(jTFLookbackDate);
		
		gbc = new GridBagConstraints();		
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jTFLookbackDate, gbc);

		jLabelLookbackTime = new JLabel("Time");
		jLabelLookbackTime.setDisplayedMnemonic('m');

		gbc = new GridBagConstraints();		
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5, 0, 0);
		timePanel.add(jLabelLookbackTime, gbc);

		jTFLookbackTime = new RmaJ24HourTimeField();
		jTFLookbackTime.setColumns(5);
		jLabelLookbackTime.setLabelFor(jTFLookbackTime);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		timePanel.add(jTFLookbackTime, gbc);
		m_lookbackDateGroup = new DateTimeGroup(jTFLookbackDate, jTFLookbackTime);

		jLabelEndDate = new JLabel("End Date");
		jLabelEndDate.setDisplayedMnemonic('E');

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		// The end row has a bottom inset of 5 where the rows above have 0, which leaves a gap
		// before the time-step row.
		gbc.insets = RmaInsets.insets(5, 5, 5, 0);
		timePanel.add(jLabelEndDate, gbc);

		jTFEndDate = new RmaJCalendarField("DDMMMYYYY", "");
		jLabelEndDate.setLabelFor(jTFEndDate);
		
		gbc = new GridBagConstraints();		
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 0);
		timePanel.add(jTFEndDate, gbc);

		jLabelEndTime = new JLabel("Time");
		jLabelEndTime.setDisplayedMnemonic('e');

		gbc = new GridBagConstraints();		
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 5, 0);
		timePanel.add(jLabelEndTime, gbc);

		jTFEndTime = new RmaJ24HourTimeField();
		jTFEndTime.setColumns(5);
		jLabelEndTime.setLabelFor(jTFEndTime);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		timePanel.add(jTFEndTime, gbc);
		m_endDateGroup = new DateTimeGroup(jTFEndDate, jTFEndTime);

		jLTimeStep = new JLabel("Time Step");
		jLTimeStep.setDisplayedMnemonic('T');
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		timePanel.add(jLTimeStep, gbc);

		// Each entry is "<number> <unit>". getTimestep and getTimeStepType split it at the first
		// space, and fillForm(simulation) rebuilds the same text to select an entry, so these
		// labels must keep that shape.
		String[] timestepList = {"15 Minute", "30 Minute", "1 Hour", "3 Hours", "6 Hours", "12 Hours", "1 Day"};
		jCBTimeStep = new RmaJComboBox(timestepList);
		jLTimeStep.setLabelFor(jCBTimeStep);
		
		// Gives the combo the same border as text fields.
		jCBTimeStep.setBorder(UIManager.getBorder("TextField.border"));

		gbc = new GridBagConstraints();
		
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		timePanel.add(jCBTimeStep, gbc);
		
		// Whether this is checked and enabled is set by setEditMode.
		runNewExtractCB = new RmaJCheckBox("Run New Extract");
		runNewExtractCB.setMnemonic('r');
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		
		timePanel.add(runNewExtractCB, gbc);

		JPanel computeOptionsPanel = new JPanel(new GridBagLayout());
		computeOptionsPanel.setBorder(new TitledBorder("Default Compute Options"));
		
		// Read back through computeUnRegulatedFlow.
		computeUnRegFlowCheck = new RmaJCheckBox("Compute Unregulated Flow");
		computeUnRegFlowCheck.setMnemonic('u');
		computeUnRegFlowCheck.setMargin(RmaInsets.insets(0, 0, 0, 0));
		computeOptionsPanel.add(computeUnRegFlowCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(0, 5, 5, 5), 0, 0));
		
		// Read back through computeReservoirHoldouts.
		computeResHoldoutsCheck = new RmaJCheckBox("Compute Reservoir Holdouts");
		computeResHoldoutsCheck.setMnemonic('R');
		computeResHoldoutsCheck.setMargin(RmaInsets.insets(0, 0, 0, 0));
		computeOptionsPanel.add(computeResHoldoutsCheck, new GridBagConstraints(0, 1, 1, 1, 0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(0, 5, 5, 5), 0, 0));
		
		JPanel alternativesPanel = new JPanel(new GridBagLayout());
		alternativesPanel.setBorder(new TitledBorder("Alternatives"));
		
		GridBagConstraints gbc2 = new GridBagConstraints();
		
		gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 3;
		gbc2.weightx = 1.0;
		gbc2.weighty = 1.0;
		gbc2.gridwidth = 2;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(alternativesPanel, gbc2);

		// Called during construction, so a subclass override supplies the table used by the addRow
		// and getSelectedRuns methods.
		alternativeTable = createSimulationTable();
		gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.weightx = 1.0;
		gbc2.weighty = 1.0;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.insets = RmaInsets.insets(0, 5, 5, 5);
		alternativesPanel.add(alternativeTable.getScrollPane(), gbc2);

		// Only OK and Cancel buttons; the listener below dispatches on their ids.
		cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);

		getContentPane().add(cmdPanel, gbc);
		 
		registerEnterKey(true);
		registerEscapeKey(true);
		
		// add button action listener
		cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			// this method responses button actions
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				// The event id carries the ButtonCmdPanel constant of the pressed button.
				switch(e.getID())
				{
				case ButtonCmdPanel.OK_BUTTON:
					jBOK_actionPerformed();
					break;
				case ButtonCmdPanel.CANCEL_BUTTON:
					jBCancel_actionPerformed();                  
					break;
				default:                                  
					break;
				} // end of switch          
			} // end of buttonCmdActionPerformed(ActionEvent e)
		}); // end of ButtonCmdPanelListener()    

		// Closing the window counts as Cancel, so _canceled is set however the user dismisses the
		// dialog.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				jBCancel_actionPerformed();
			}
		});

		// register enter key. allows code to be executed off of <Enter> 
		((JComponent)this.getContentPane()).registerKeyboardAction(new ActionListener() {
			// Bound to the Enter key release while any descendant of the content pane has focus.
			public void actionPerformed(ActionEvent e) {
				enterPressed();
			}
		},
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// If there is a change in the Start Date or Start Time update the
		// scenario name to be compatible with the Simulation Hierarchy
		jTFStartTime.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e)
			{
			}

			public void focusLost(FocusEvent e)
			{
				// Temporary focus losses, such as switching to another window, are ignored so the
				// checks run only when focus really moves to another component.
				if (e.isTemporary())
					return;

				String startTime = jTFStartTime.getText();
				if (startTime.equals(""))
				{
					// A blank start time shows an error and takes focus back, which keeps the user
					// in the field until it is filled.
					RMAIO.postError(CreateSimulationDialog.this, "Cannot have a blank Simulation Start Time!");
					jTFStartTime.requestFocus();
				}
				else if (!jTFName.isModified())
				{
					// When the user has not edited the name, the name is regenerated from the
					// start date-time; a name the user typed is left alone.
					HecTimeArray dateTime = m_StartDateGroup.getDateTime();
					HecTime ht = dateTime.element(0);
					buildSimulationtDir(ht.date(4) + ", " + ht.time());
				}
			}
		});
		
		jTFStartDate.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e)
			{
			}

			public void focusLost(FocusEvent e)
			{
				if (e.isTemporary())
					return;

				// Holds the start date text despite its name.
				String startTime = jTFStartDate.getText();
				if (startTime.equals(""))
				{
					RMAIO.postError(CreateSimulationDialog.this, "Cannot have a blank Simulation Start Date!");
					jTFStartDate.requestFocus();
				}
				else if (!jTFName.isModified())
				{
					HecTimeArray dateTime = m_StartDateGroup.getDateTime();
					HecTime ht = dateTime.element(0);
					buildSimulationtDir(ht.date(4) + ", " + ht.time());
				}
			}
		});
		// Sizes the dialog to its preferred layout; setVisible relies on this size when centring.
		pack();
	}
	/**
	 * Same as the two-argument constructor, but the given title replaces "Simulation Period".
	 */
	public CreateSimulationDialog(Frame parent, boolean modal, String title) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Same as the previous constructor with the argument order swapped.
	 */
	public CreateSimulationDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Modeless dialog with no parent and an empty title.
	 */
	public CreateSimulationDialog() {
		this(null, "", false);
	}

	/** Centers the dialog on its parent when shown. */
	public void setVisible(boolean b) 
	{
		if(b)
		{
			// Centres on the parent: for a parent at x 100 with width 800 and a dialog 400 wide, x
			// = 100 + (800 - 400) / 2 = 300, and y is worked out the same way.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}
		else
		{
			// Clearing the modified flag on hide means that the next time the dialog opens, the
			// name again follows the start date until the user types in it.
			jTFName.setModified(false);
		}
		super.setVisible(b);
	}

	public String getStartDate()
	{
		HecTimeArray dateTime = m_StartDateGroup.getDateTime();
		// Style-4 date text, a comma with no space, then the time with its colons removed, so a
		// time of 13:00 gives 1300.
		return dateTime.element(0).date(4) + "," + RMAIO.removeChar(dateTime.element(0).time(), ':');
	
	}

	public String getEndDate()
	{
		HecTimeArray dateTime = m_endDateGroup.getDateTime();
		return dateTime.element(0).date(4) + "," + RMAIO.removeChar(dateTime.element(0).time(), ':');
	}
	
	public String getLookbackDate()
	{
		HecTimeArray dateTime = m_lookbackDateGroup.getDateTime();
		return dateTime.element(0).date(4) + "," + RMAIO.removeChar(dateTime.element(0).time(), ':');
	}
	
	/**
	 * The table of alternatives: a Select check box, the name and the description, only the check
	 * box editable. Subclasses add columns (their addRow fills them).
	 */
	protected RmaJTable createSimulationTable()
	{
		RmaJTable alternativeTable;
		alternativeTable = new RmaJTable(this, new String[] {"Select", "Name", "Description"})
		{
			public Dimension getPreferredScrollableViewportSize() 
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				// The height is fixed at 150 pixels, which shows about seven rows at the row
				// height of 20 set below.
				d.height = 150;
				return d;
			}
		}; 
		// Column 0 is edited as a check box; Name and Description are made read-only, so checking
		// is the only edit a user can make.
		alternativeTable.setCheckBoxCellEditor(0);
		alternativeTable.setAddRemoveEnabled(false);
		alternativeTable.setColumnEnabled(false, 1);
		alternativeTable.setColumnEnabled(false, 2);
		alternativeTable.setRowHeight(20);
		// Widths of the Select, Name and Description columns, in that order.
		alternativeTable.setColumnWidths(new int[]{57, 171, 153});
		alternativeTable.setCellSelectionEnabled(false);
		alternativeTable.setColumnSelectionAllowed(false);
		alternativeTable.setRowSelectionAllowed(true);
		return alternativeTable;
	}

	/**
	 * Appends the row of a simulation run given by its proxy: checked or not, its name and its
	 * description. Runs that can't be opened add no row.
	 */
	protected void addRow(boolean checked, ManagerProxy mp)
	{
		if (mp == null)
		{
			return;
		}
		// Loads the run behind the proxy. A null result or one that is not a SimulationRun fails
		// the instanceof test, and no row is added.
		Manager m = mp.loadManager(null, null);
		if (!(m instanceof SimulationRun))
		{
			return;
		}
		addRow(checked, (SimulationRun) m);
	}

	/**
	 * Appends the row of a simulation run: checked or not, its name and its description.
	 */
	protected void addRow(boolean checked, SimulationRun sr)
	{
		if (sr == null)
		{
			return;
		}
		// Column order is Boolean, AltName, description; getSelectedRuns reads positions 0 and 1,
		// so this order must match it.
		Vector row = new Vector(3);
		row.addElement(Boolean.valueOf(checked));
		// Stores the run's internal name next to the name shown to the user, so selection works
		// even when the two differ.
		row.addElement(new AltName(sr.getName(), getUserName(sr.getName())));
		row.addElement(sr.getDescription());
		alternativeTable.appendRow(row);
	}

	/**
	 * Fills the table with every RSS simulation run of the watershed, checking those named.
	 */
	protected void fillRows(String[] checkedRuns)
	{
		// Clears existing rows first so that repeated fillForm calls do not stack duplicate rows.
		alternativeTable.setNumRows(0);
		// Asks the workspace for the "rss" proxies of the RssSimRun class; a null list leaves the
		// table empty.
		Vector<ManagerProxy> proxies = ClientApp.Workspace().getManagerProxyList("rss", RssSimRun.class.getName());
		if (proxies == null)
		{
			return;
		}
		for (ManagerProxy mp : proxies)
		{
			boolean checked = false;
			// Exact, case-sensitive name match. A null checkedRuns array checks nothing, and null
			// entries are skipped; for example, with {"A", null}, only the proxy named "A" is
			// checked.
			for (int j = 0; checkedRuns != null && j < checkedRuns.length; j++)
			{
				if (checkedRuns[j] != null && checkedRuns[j].equals(mp.getName()))
				{
					checked = true;
					break;
				}
			}
			addRow(checked, mp);
		}
	}

	public void fillForm(SimulationPeriod simulation){

		if (simulation == null)
			return;
		// Switches the dialog into edit mode, which makes validForm skip the name and directory
		// checks.
		m_simulation = simulation;
		jTFName.setText(simulation.getName());
			
		RunTimeWindow rite = simulation.getRunTimeWindow();
		// All three times are set with the period's own GMT offset, not the workspace's.
		m_StartDateGroup.setDateTime(rite.getStartTime(), simulation.getGmtOffset());
		m_endDateGroup.setDateTime(rite.getEndTime(), simulation.getGmtOffset());
		m_lookbackDateGroup.setDateTime(rite.getLookbackTime(), simulation.getGmtOffset());

		// Rows are appended only for runs that open; a row is checked when its run is one of the
		// period's alternatives.
		fillRows(simulation.getAlternatives());
		if (alternativeTable.getRowCount() == 0)
		{
			// With no alternatives the time step combo keeps its previous selection.
			return;
		}

		// Builds the combo text from the stored values: timestep 6 with type 2 gives "6 Hours",
		// and 15 with type 1 gives "15 Minute". An unlisted type keeps "Hour".
		int timestep = simulation.getTimestep();
		String timeunit = "Hour";
		// 1 = minutes, 2 = hours, 3 = days
		switch (simulation.getTimeIncrementType())
		{
		case 1:
			timeunit = "Minute"; 
			break;
		case 2:	
			timeunit = timestep == 1 ? "Hour" : "Hours";
			break;
		case 3:
			timeunit = "Day";
			break;
		}
		// The built text must equal one of the combo's entries to correspond to an item.
		jCBTimeStep.setSelectedItem(timestep + " " + timeunit);
		return;
	}						
	
	/**
	 * Prepares the form for a new period: all three times start at the current hour, the name is
	 * derived from that time, and every run is listed.
	 */
	public void fillForm(){		
		// set simulation to null
		m_simulation = null;

		// Reads the current local time from the default calendar; MONTH is zero-based, hence the +
		// 1.
		Calendar cal = new GregorianCalendar();
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hr = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		
		String strMon = String.valueOf(mon);					
		String strDay = String.valueOf(day);
		String strHr = String.valueOf(hr);
		String strMin = String.valueOf(min);				
		
		// Hour, minute, month and day are zero-padded to two digits, so hour 9 and minute 5 give
		// the time text 0905.
		if ( strHr.length() == 1)
			strHr = "0" + strHr;
		if ( strMin.length() == 1)
			strMin = "0" + strMin;
		String timeStr = strHr + strMin;
			
		// setting date format - MM/DD/YYYY
		if ( strMon.length() == 1)
			strMon = "0" + strMon;
		strDay = day < 10 ? "0" + strDay : strDay;
		
		// Gives MM/DD/YYYY followed by ", hhmm", which HecTime parses below.
		String dateStr = strMon + "/" + strDay + "/" + String.valueOf(year);
		String dateTimeStr = dateStr + ", " +  timeStr;
		HecTime ht = new HecTime(dateTimeStr);
	
		String dateOnly = ht.date(4);
		String timeOnly = ht.time();
		// Keeps the first two characters of the time and appends 00, which drops the minutes; 0905
		// becomes 0900.
		timeOnly = timeOnly.substring(0, 2) + "00";
		
		// The workspace offset is multiplied by 60 before HecTime takes it, turning hours into
		// minutes.
		int gmtOffset = ClientApp.Workspace().getGmtOffset() * 60;
		int tzOffset = ClientApp.app().getClientTimeZone().getRawOffset() / 60000; // milliseconds to minutes
		// Converts the hour-aligned time to a java Date with offset 0, then builds a HecTime from
		// that Date with the workspace offset in minutes.
		Date d = new HecTime(dateOnly + ", " + timeOnly).getJavaDate(0);
		HecTime st = new HecTime(d, gmtOffset);
	
		// Start, lookback and end all get the same instant; the user adjusts lookback and end from
		// there.
		m_StartDateGroup.setDateTime(st, ClientApp.Workspace().getTimeZone());
		m_lookbackDateGroup.setDateTime(st, ClientApp.Workspace().getTimeZone());
		m_endDateGroup.setDateTime(st, ClientApp.Workspace().getTimeZone());
				
		// The fields display times in the client's time zone.
		m_StartDateGroup.setDisplayTimeZone(ClientApp.app().getClientTimeZone());
		m_lookbackDateGroup.setDisplayTimeZone(ClientApp.app().getClientTimeZone());
		m_endDateGroup.setDisplayTimeZone(ClientApp.app().getClientTimeZone());
						
		buildSimulationtDir(st.date(4) + ", " + st.time());
		
		// every run listed, none checked
		fillRows(null);
	}

	final void buildSimulationtDir(String datePart){		
		
		// Derives the name from the parsed time. isoTime is divided by 100 to drop seconds and
		// padded to four digits, and dots go in at positions 4 and 7. For isoDate 19990114 and
		// isoTime 130000, "19990114-1300" becomes "1999.01.14-1300". An isoTime of 90000 gives
		// 900, which is padded to 0900.
		HecTime ht = new HecTime(datePart);
		String iDate = Integer.toString(ht.isoDate());
		String iTime = Integer.toString(ht.isoTime()/100);
		int len = iTime.length();
		for(int i = 0; i < 4 -len; i++) iTime = "0" + iTime;
		StringBuffer sb = new StringBuffer(iDate + "-" 
											  + iTime);
		sb.insert(4, ".");
		sb.insert(7, ".");
		
		jTFName.setText(sb.toString());
	}

	private boolean validSimulationDate(String simDate)
	{	
		int i, j;
		String msg = "Simulation Date must be the format 'ddMMMCCYY'(14Jan1999)";

		if ((simDate != null) && (!simDate.equals("")) && (simDate.length() == 9))
		{
			
			for (i = 0; i < simDate.length(); i++)
			{
				char letter = simDate.charAt(i);
				switch(i){
					case 0:	case 1:	case 5:	case 6:	case 7:	case 8:
						if (!Character.isDigit(letter))
						{
							JOptionPane.showMessageDialog(ClientApp.frame(), msg + 1, "Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
						break;
					default: //case 2, 3, 4:
						String substr = simDate.substring(2, 5);
						for(j = 0; j < months.length; j++){
							if(substr.equalsIgnoreCase(months[j]))
								return true;
						}
						JOptionPane.showMessageDialog(ClientApp.frame(), msg + 2, "Error", JOptionPane.ERROR_MESSAGE);
						return false;
				}
			}
			return true;
	    }
		else
		{
			JOptionPane.showMessageDialog(ClientApp.frame(), msg + 0, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private boolean validSimulationTime(String time, String context)

	{
		String msg1 = context + " time must be the format 'hhmm'(1300) and end on the hour";
		String msg2 = context + " time must be between 0000 and 2400";

		if ((time != null) && (!time.equals("")) && (time.length() >= 4))
		{
			int timeInt;
			try
			{
				timeInt = (new Integer(time)).intValue();
			}
			catch(NumberFormatException e)
			{
				JOptionPane.showMessageDialog(ClientApp.frame(), msg1, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (timeInt < 0 || timeInt > 2400)
			{
				JOptionPane.showMessageDialog(ClientApp.frame(), msg2, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (timeInt % 100 != 0)
			{
				JOptionPane.showMessageDialog(ClientApp.frame(), msg1, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		else
		{
			JOptionPane.showMessageDialog(ClientApp.frame(), msg1, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	final void enterPressed()
	{
		// Enter acts as a click on the root pane's default button and does nothing when no default
		// button is set.
		JButton defaultButton = getRootPane().getDefaultButton();
		if(defaultButton == null)
			return;
		defaultButton.doClick();
	}
	
	public void jBOK_actionPerformed()
	{
		// A failed validation leaves the dialog open with its error shown, so the caller only
		// resumes after a valid OK or a cancel.
		if (validForm())
		{
			_canceled = false;
			setVisible(false);
		}
	}

	public void jBCancel_actionPerformed()
	{
		_canceled = true;
		setVisible(false);
	}
	
	private boolean validForm()
	{
		// Only a new period is checked; in edit mode every form passes.
		if (m_simulation == null)
		{
			String simName = jTFName.getText();
			// An empty name is rejected, because it would yield no simulation directory.
			if (simName == null || simName.equals(""))
			{
				RMAIO.postError(this, "Invalid Simulation Name");
				return false;
			}
			String wsRoot = ClientApp.Workspace().getWorkspacePath();
			// Path is workspace path, "/", app type, "/", then the name run through
			// RMAIO.userNameToFileName; for example, workspace "/ws" with app type "rss" gives
			// "/ws/rss/" followed by the converted name.
			String thePath = wsRoot.concat("/").concat(ClientApp.app().getAppType()).concat("/").concat(RMAIO.userNameToFileName(getSimulationDirectory()));			
			Identifier simID = new Identifier(thePath);
			// Marks the identifier as a directory before the existence check on the remote file
			// manager.
			simID._directory = true;
			
			RmiFileManager theFileMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			try
			{
				boolean exists = theFileMgr.fileExists(simID);
				if (exists)
				{
					// A directory that already exists is refused, with a warning that points the
					// user to Simulation Open.
					JOptionPane.showMessageDialog(this, "Directory Structure\n\n" + thePath + "\n\nfor Simulation " + getName() + 
									" already exists.\n\nUse Simulation Open if you want use this Simulation date/time again.", "New Simulation Error", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			catch (RemoteException e)
			{
				System.out.println("validForm: RMI Error checking existance of directory " + simID);
				// If the remote check itself throws, the error is printed and the form is
				// accepted.
				return true;
			}
		}
		return true;
	}

	
	private String getSimulationDirectory()
	{
		return jTFName.getText();
	}
	
	public boolean isCanceled()
	{
		// Read by the caller after the dialog hides: true after Cancel or closing the window,
		// false after a valid OK.
		return _canceled;
	}
	
	public String getName()
	{
		// Overrides Component.getName, so the dialog's component name is always the current
		// simulation name text.
		return jTFName.getText();	
	}
	
	public int getTimestep()
	{
		// Takes the number before the first space: "15 Minute" gives 15 and "1 Day" gives 1. With
		// no selection, no space or unparseable text, RMAIO.parseInt is given 1 as the fallback.
		String theSelection = (String)jCBTimeStep.getSelectedItem();
		int spaceLoc;
		int timeStep = 1;
		if(theSelection != null)
		{
			if( (spaceLoc = theSelection.indexOf(' ')) >= 0)
			{
				String timeStepStr = theSelection.substring(0, spaceLoc);
				timeStep = RMAIO.parseInt(timeStepStr, timeStep);
			}
		}
		return timeStep;
	}
	
	// 0 = seconds, 1 = minutes, 2 = hours, 3 = days
	public int getTimeStepType()
	{
		// Hours is the default when there is no selection, no space or an unrecognised unit.
		int timeStepType = 2;
		String theSelection = (String)jCBTimeStep.getSelectedItem();
		int spaceLoc;
		if(theSelection != null)
		{
			if( (spaceLoc = theSelection.indexOf(' ')) >= 0)
			{
				// The unit is the trimmed text after the first space, so "3 Hours" gives 2, "30
				// Minute" gives 1 and "1 Day" gives 3.
				String timeTypeStr = theSelection.substring(spaceLoc).trim();
				
				if (timeTypeStr.equalsIgnoreCase("Hour"))
					timeStepType = 2;
				else if (timeTypeStr.equalsIgnoreCase("Hours"))
					timeStepType = 2;
				else if (timeTypeStr.equalsIgnoreCase("Minute"))
					timeStepType = 1;
				else if (timeTypeStr.equalsIgnoreCase("Minutes"))
					timeStepType = 1;
				else if (timeTypeStr.equalsIgnoreCase("Day"))
					timeStepType = 3;
				else if (timeTypeStr.equalsIgnoreCase("Second"))
					timeStepType = 0;
			}
		}
		return timeStepType;
	}
	
	public boolean computeReservoirHoldouts()
	{
		return computeResHoldoutsCheck.isSelected();
	}

	public boolean computeUnRegulatedFlow()
	{
		return computeUnRegFlowCheck.isSelected();
	}
	
	public String[] getSelectedRuns()
	{
		// Rows come in table order, so the returned names keep the table's order.
		Vector rows = alternativeTable.getCells();
		Vector rThis = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			Object name = row.elementAt(0);
			// Column 0 counts as checked when its text equals "true", ignoring case.
			if (name.toString().equalsIgnoreCase("true"))
			{
				name = row.elementAt(1);
				if (name instanceof AltName)
				{
					// Uses the internal run name, not the displayed user name, so the result
					// matches the names fillRows compares against.
					name = ((AltName) name).getName();
				}
				// Name cells that are neither an AltName nor a String are left out.
				if (name instanceof String)
				{
					String altrun = (String)name;
					rThis.addElement(altrun); // add selected run name to vector
					System.out.println("selected alt is " + altrun);
				}
			}
		}
		// now we have selected runs vector
		rThis.trimToSize();
		// Copies the collected names into an array, which is empty when nothing is checked.
		String[] altRuns = new String[rThis.size()];
		rThis.copyInto(altRuns); // convert from vector to string[]
		return altRuns;	
	}
	
	public void setEditMode(int mode)
	{
		// Any mode other than the two inherited constants is reported and treated as a new
		// simulation.
		if (mode != CreateSimulationDialog.NEW_SIMULATION && mode != CreateSimulationDialog.EDIT_SIMULATION)
		{
			System.out.println("Invalide Edit Mode (" + mode + ") Defaulting to NEW SIMULATION MODE");
			mode = CreateSimulationDialog.NEW_SIMULATION;
		}
		
		if (mode == CreateSimulationDialog.NEW_SIMULATION)
		{
			// A new period always runs an extract, so the box is checked and locked.
			runNewExtractCB.setSelected(true);
			runNewExtractCB.setEnabled(false);
		}
		else
		{
			// When editing, the extract starts off unchecked and the user may turn it on.
			runNewExtractCB.setSelected(false);
			runNewExtractCB.setEnabled(true);
		}	
	}

	public boolean runSimulationExtract()
	{
		// Reports the extract check box as left by setEditMode and the user.
		return runNewExtractCB.isSelected();
	}
	
	
}
