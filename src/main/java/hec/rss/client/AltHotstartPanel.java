/*
 * Mirrors an RssAlt's HotstartOptions in a Swing editor tab with two titled groups. The first
 * creates a hotstart file: lookback hours, save at start, save at end, save at a fixed date/time,
 * or save at a repeating interval from a start date/time. The second reads a hotstart file saved
 * under another alternative's name. fillPanel copies the options into the controls and lists
 * alternative names from hotstart DSS files reached through the remote file manager. savePanel
 * validates the controls and writes them back into the same options object. Each check box enables
 * or disables its group through a *CheckAction method, and buildControls runs these once so the
 * starting enabled state matches the boxes.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gui.AbstractEditorPanel;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.rss.model.HotstartOptions;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.DateTimePanel;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/**
 * AltHotstartPanel is the alternative tab that allows for the editing of Hotstart options for the
 * currently selected RssAlt object.
 * 
 */
public class AltHotstartPanel extends AbstractEditorPanel implements AlternativePanel
{
	private JPanel _createPanel;
	private RmaJCheckBox _createHotstartCheck;
	private RmaJCheckBox _saveAtEndCheck;
	private RmaJCheckBox _saveAtIntervalCheck;
	private JLabel _intervalLabel;
	/**
	 * Backs _intervalCombo and is filled in the same order, so an index in this list is also a
	 * combo index; setInterval relies on this.
	 */
	private Vector < TimeStep > _intervals;
	private RmaJComboBox _intervalCombo;
	private RmaJDecimalField _timeStepSaveFld;
	private JPanel _loadPanel;
	private RmaJCheckBox _loadHotstartCheck;
	private RmaJComboBox _altNameCombo;
	private RssSystem _system;
	/**
	 * The alternative last given to fillPanel; savePanel() writes into it, and it becomes null
	 * when fillPanel gets a non-RssAlt.
	 */
	private RssAlt _rssAlt;	
	private EnabledJPanel _intervalPanel;
	private DateTimePanel _intervalDatePanel;
	private RmaJCheckBox _saveAtDateTimeCheck;
	private DateTimePanel _saveAtDatePanel;
	private RmaJCheckBox _saveAtLookbackCheck;
	/**
	 * Read only by isValidPanel, to skip checks while tabs change and to reselect this tab.
	 */
	private AlternativeEditor _editor;
	
	/** 
	 * Constructs the AltHotstartPanel for editing Hotstart options.
	 * 
	 */
	public AltHotstartPanel(AlternativeEditor editor)
	{
		super(new GridBagLayout());
		buildControls();
		addListeners();
		// _editor is assigned after the controls are built; this is fine because only isValidPanel
		// reads it, and that runs only on save.
		_editor = editor;
	}
		
	/**
	 * buildControls has the GUI interface controls inserted into the dialog.
	 */
	protected void buildControls()
	{	
		//
		//	Create panel.
		//
		
		_createPanel = new EnabledJPanel(new GridBagLayout());
		_createPanel.setBorder(BorderFactory.createTitledBorder("Create Hotstart File"));
		
		GridBagConstraints gbc = new GridBagConstraints();
					
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;		
		// The create group has weighty 0 and keeps its preferred height, while the load group
		// below has weighty 1 and takes all extra vertical space, so both groups stay pinned to
		// the top.
		add(_createPanel, gbc);
		buildCreatePanel();
		
		//
		//	Load panel
		//
		
		_loadPanel = new EnabledJPanel(new GridBagLayout());
		_loadPanel.setBorder(BorderFactory.createTitledBorder("Read Hotstart File"));
					
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;		
		add(_loadPanel, gbc);
		buildLoadPanel();
		
		// Applies each box's enabled state once at startup; createHotstartCheckAction runs after
		// the date/time action, so the whole create group follows the create box.
		saveAtDateTimeCheckAction();
		createHotstartCheckAction();
		saveAtIntervalCheckAction();
		loadHotstartCheckAction();
	}
	
	/**
	 * buildCreatePanel constructs the panel holding save options for the Hotstart file
	 */
	protected void buildCreatePanel()
	{
		// Marks the tab modified and re-applies the create group's enabled state; addListeners
		// also attaches an action listener that calls the same action.
		_createHotstartCheck = new RmaJCheckBox("Create Hotstart File")
		{			
			@Override
			public void valueChanged()
			{
				setModified(true);
				createHotstartCheckAction();
			}			
		};
		_createHotstartCheck.setMnemonic('C');
		
		GridBagConstraints gbc = new GridBagConstraints();
					
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 5, 0, 0);		
		_createPanel.add(_createHotstartCheck, gbc);
		
		// Spans two columns of the create group and holds the hours label, the field and a filler
		// in its own grid.
		JPanel lookbackPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		_createPanel.add(lookbackPanel, gbc);
		
		JLabel tslabel = new JLabel("Number of Hours to Save (for Rule Lookback):");
		tslabel.setDisplayedMnemonic('T');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(3, 5, 0, 5);		
		lookbackPanel.add(tslabel, gbc);

		_timeStepSaveFld = new RmaJDecimalField();
		// Rejects negative hours, but zero passes here; isValidPanel rejects zero when creation is
		// on.
		_timeStepSaveFld.setMinValue(0.0);
		_timeStepSaveFld.setPrecision(2);
		tslabel.setLabelFor(_timeStepSaveFld);		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(3, 5, 0, 5);
		lookbackPanel.add(_timeStepSaveFld, gbc);
		
		// Column 2 has weightx 1 like the field, so extra width is split between them instead of
		// stretching only the field.
		JLabel filler = new JLabel(" ");
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		lookbackPanel.add(filler, gbc);		
		
		JSeparator fillerSep = new JSeparator();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);
		_createPanel.add(fillerSep, gbc);	
		
		_saveAtLookbackCheck = new RmaJCheckBox("Save Hotstart File at Start of Simulation");
		_saveAtLookbackCheck.setMnemonic('L');
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);		
		_createPanel.add(_saveAtLookbackCheck, gbc);
		
		_saveAtEndCheck = new RmaJCheckBox("Save Hotstart File at End of Simulation");
		_saveAtEndCheck.setMnemonic('S');
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);		
		_createPanel.add(_saveAtEndCheck, gbc);
		
		_saveAtDateTimeCheck = new RmaJCheckBox("Save Hotstart File at Date/Time:");
		_saveAtDateTimeCheck.setMnemonic('v');
		
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);		
		_createPanel.add(_saveAtDateTimeCheck, gbc);
		
		JPanel saveAtDateTimePanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);
		_createPanel.add(saveAtDateTimePanel, gbc);
		
		// Shows date and time stacked, with the date in DDMMMYYYY format; savePanel reads it only
		// when both texts are non-empty.
		_saveAtDatePanel = new DateTimePanel(SwingConstants.VERTICAL, "Date:", "Time:", "DDMMMYYYY");
		_saveAtDatePanel.showTimeAsBeginningOfDay(false);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 20, 0, 5);		
		saveAtDateTimePanel.add(_saveAtDatePanel, gbc);
		
		filler = new JLabel(" ");
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0505;
		saveAtDateTimePanel.add(filler, gbc);		
		
		_saveAtIntervalCheck = new RmaJCheckBox("Save Hotstart File at Interval:");
		_saveAtIntervalCheck.setMnemonic('H');
		
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 20, 0, 5);		
		_createPanel.add(_saveAtIntervalCheck, gbc);
		
		// Holds the interval label, combo and start date/time; saveAtIntervalCheckAction enables
		// or disables this panel as a unit.
		_intervalPanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 20, 0, 0);
		_createPanel.add(_intervalPanel, gbc);
		
		_intervalLabel = new JLabel("Interval:");
		_intervalLabel.setDisplayedMnemonic('I');
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(3, 20, 0, 5);		
		_intervalPanel.add(_intervalLabel, gbc);
		
		_intervals = new Vector<TimeStep>();
		// Must run before the combo is built, because the combo is constructed from this list.
		fillIntervals();
		
		_intervalCombo = new RmaJComboBox(_intervals);
		_intervalLabel.setLabelFor(_intervalCombo);
		_intervalCombo.setModifiable(true);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(3, 5, 0, 5);
		_intervalPanel.add(_intervalCombo, gbc);

		_intervalDatePanel = new DateTimePanel(SwingConstants.VERTICAL, "Starting at Date:", "Time:", "DDMMMYYYY");
		_intervalDatePanel.showTimeAsBeginningOfDay(false);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(3, 5, 0, 5);		
		_intervalPanel.add(_intervalDatePanel, gbc);
	}
	
	
	/**
	 * Fills the interval combo box with seven different time intervals.
	 */
	private void fillIntervals()
	{
		// Each entry pairs a count with an increment code: code 2 for the hour labels and 3 for
		// the day label. setInterval matches on both numbers, so a stored (6, 2) selects "6
		// Hours".
		TimeStep thr = new TimeStep(1, 2, "1 Hour");
		_intervals.add(thr);
		
		TimeStep ttwohr = new TimeStep(2, 2, "2 Hours");
		_intervals.add(ttwohr);
		
		TimeStep tthrhr = new TimeStep(3, 2, "3 Hours");
		_intervals.add(tthrhr);
		
		TimeStep tfrhr = new TimeStep(4, 2, "4 Hours");
		_intervals.add(tfrhr);
		
		TimeStep ts6hr = new TimeStep(6, 2, "6 Hours");
		_intervals.add(ts6hr);
		
		TimeStep ttwlhr = new TimeStep(12, 2, "12 Hours");
		_intervals.add(ttwlhr);
		
		TimeStep td = new TimeStep(1, 3, "1 Day");
		_intervals.add(td);
	}
	
	/**
	 * buildLoadPanel constructs the panel holding options for loading Hotstart information.
	 */
	protected void buildLoadPanel()
	{
		// Same pattern as the create box: marks the tab modified and re-applies the load group's
		// enabled state.
		_loadHotstartCheck = new RmaJCheckBox("Load Hotstart File")
		{			
			@Override
			public void valueChanged()
			{
				setModified(true);
				loadHotstartCheckAction();
			}			
		};
		_loadHotstartCheck.setMnemonic('L');
		
		GridBagConstraints gbc = new GridBagConstraints();
					
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;		
		_loadPanel.add(_loadHotstartCheck, gbc);
		
		JLabel altnmlabel = new JLabel("Alternative Name:");
		altnmlabel.setDisplayedMnemonic('A');
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 20, 0, 5);		
		_loadPanel.add(altnmlabel, gbc);
		
		// Starts with no items; fillAltNameCombo replaces its model every time fillPanel runs.
		_altNameCombo = new RmaJComboBox();
		altnmlabel.setLabelFor(_altNameCombo);
		_altNameCombo.setModifiable(true);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		_loadPanel.add(_altNameCombo, gbc);				
	}
	
	/**
	 * Adds listeners to check boxes in this panel
	 */
	protected void addListeners()
	{		
		// Each listener re-applies the enabled state tied to its own check box when the user
		// clicks it.
		_saveAtIntervalCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAtIntervalCheckAction();
			}						
		});
		
		_loadHotstartCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadHotstartCheckAction();
			}						
		});
		
		_createHotstartCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createHotstartCheckAction();
			}						
		});
		
		_saveAtDateTimeCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAtDateTimeCheckAction();
			}
		});
	}
	
	/**
	 * Actions taken when "Save Hotstart at Date/Time" is selected
	 */
	protected void saveAtDateTimeCheckAction()
	{
		boolean enable = _saveAtDateTimeCheck.isSelected();
		_saveAtDatePanel.setEnabled(enable);	
	}
	
	/**
	 * Actions taken when "Create Hotstart" is selected
	 */
	protected void createHotstartCheckAction()
	{
		//	Enable/disable sub-options
		boolean enable = _createHotstartCheck.isSelected();
		// Disabling the whole group would also grey out the box that controls it, so the box is
		// enabled again on the next line and can still be checked.
		_createPanel.setEnabled(enable);		
		_createHotstartCheck.setEnabled(true);
		if (enable)
		{
			// The focus request is queued to run after the current event is handled, so the field
			// has its new enabled state when it takes focus.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					_timeStepSaveFld.requestFocus();
				}
			});
		}
	}
	
	/**
	 * Actions taken when "Load Hotstart File" is selected
	 */
	protected void loadHotstartCheckAction()
	{
		//	Enable/disable sub-options
		boolean enable = _loadHotstartCheck.isSelected();
		_loadPanel.setEnabled(enable);		
		// Keeps the controlling box usable after its group is disabled, as in
		// createHotstartCheckAction.
		_loadHotstartCheck.setEnabled(true);
	}
	
	/**
	 * Actions taken when "Save at Interval" is selected
	 */
	protected void saveAtIntervalCheckAction()
	{
		//	Enable/disable sub-options
		boolean enable = _saveAtIntervalCheck.isSelected();
		_intervalPanel.setEnabled(enable);		
	}
	
	/**
	 * savePanel gets all the information associated with the Hotstart tab and sets it in the data
	 * model.
	 * 
	 * @return	true if save was successful; false otherwise.
	 */	
	@Override
	public boolean savePanel()
	{
		// Uses the alternative from the last fillPanel; if that is null, nothing is written and
		// the result is true.
		return savePanel(_rssAlt);
	}
	
	/**
	 * savePanel gets all the information associated with the Hotstart tab and sets it in the
	 * RssAlt object passed in.
	 * 
	 * @param nt RssAtl object containing data
	 * @return true if save was successful, false otherwise
	 */
	@Override
	public boolean savePanel(NamedType nt)
	{
		// Any other type, including null, counts as nothing to save and returns true.
		if (nt instanceof RssAlt)
		{
			return savePanel((RssAlt)nt);
		}
		return true;
	}
	
	
	/**
	 * savePanel gets all the information associated with the Hotstart tab and sets it in the
	 * RssAlt object passed in.
	 * 
	 * @param rssalt RssAtl object containing data
	 * @return true if save was successful, false otherwise
	 */
	@Override
	public boolean savePanel(RssAlt rssalt)
	{
		// A null argument falls back to the filled alternative; if both are null there is nothing
		// to write, which counts as success.
		if (rssalt == null)
		{
			rssalt = _rssAlt;
		}
		
		if (rssalt == null)
		{
			return true;
		}
		
		// Returns false only when the user picks "Fix Hotstart Options" in the validation dialog.
		if (!isValidPanel())
		{
			return false;
		}
		
		// The options object returned by the alternative is changed in place; no new object is set
		// back on rssalt.
		HotstartOptions hotstart = rssalt.getHotstartOptions();
		hotstart.setCreateHotstart(_createHotstartCheck.isSelected());
		hotstart.setSaveAtEndofSim(_saveAtEndCheck.isSelected());
		hotstart.setSaveAtLookback(_saveAtLookbackCheck.isSelected());
		hotstart.setSaveAtInterval(_saveAtIntervalCheck.isSelected());
		// The interval start is written only when both date and time text are non-empty; otherwise
		// the stored value stays unchanged.
		if (!(_intervalDatePanel.getDateUnconverted().isEmpty() || _intervalDatePanel.getTimeUnconverted().isEmpty()))
		{
			hotstart.setIntervalDateTime(_intervalDatePanel.getDateTime().element(0));
		}
		
		// With no selection, the stored step and increment keep their previous values.
		TimeStep ts = (TimeStep) _intervalCombo.getSelectedItem();
		if (ts != null)
		{
			int iTimeStep = ts._timestep;
			int iTimeIncrement = ts._timeinc;
			hotstart.setTimeStep(iTimeStep);
			hotstart.setTimeIncrement(iTimeIncrement);
		}
		
		// The date/time value is written only when both fields have text; the overload below
		// always writes the on/off flag.
		if (!(_saveAtDatePanel.getDateUnconverted().isEmpty() || _saveAtDatePanel.getTimeUnconverted().isEmpty()))
		{
			hotstart.setSaveAtDateTime(_saveAtDatePanel.getDateTime().element(0));
		}
		hotstart.setSaveAtDateTime(_saveAtDateTimeCheck.isSelected());
		
		// If the user chose "Save Anyway", this can store zero hours.
		double hrssave = _timeStepSaveFld.getValue();		
		hotstart.setHoursToSave(hrssave);
		hotstart.setLoadHotstart(_loadHotstartCheck.isSelected());
		// Null when no name is selected.
		hotstart.setLoadAltName((String) _altNameCombo.getSelectedItem());
		// Cleared only after all fields are written, so a false return above leaves the tab marked
		// modified.
		setModified(false);
		return true;
	}
	
	
	
	/**
	 * Returns true right away while the editor is changing tabs. Otherwise the first failing check
	 * sets the message: hours above zero, a defined save date/time, then an interval and its start
	 * date/time, each only if its box is on. The alternative name check runs whether or not
	 * creation is enabled.
	 */
	private boolean isValidPanel()
	{
		String errorMsg = null;
		if (_editor.isChangingTabs())
		{
			return true;
		}
		
		if (_createHotstartCheck.isSelected())
		{
			double hrs = _timeStepSaveFld.getValue();
			// For example, an empty or 0 field with creation on gives the hours message, and the
			// later create checks are skipped.
			if (hrs <= 0)
			{
				errorMsg = "No Hotstart Hours to Save entered";
			}
		
			if (errorMsg == null)
			{
				if (_saveAtDateTimeCheck.isSelected())
				{
					// Uses the first entry of the panel's date/time result; an undefined value
					// means the date or time was not entered in a usable form.
					if (!_saveAtDatePanel.getDateTime().element(0).isDefined())
					{
						errorMsg = "No Hotstart Save At Date/Time entered.";
					}
				}
			}
			
			if (errorMsg == null)
			{
				if (_saveAtIntervalCheck.isSelected())
				{
					Object o = _intervalCombo.getSelectedItem();
					if (o == null)
					{
						errorMsg = "No Save At Hotstart Interval selected.";
					}
					else
					{
						if (!_intervalDatePanel.getDateTime().element(0).isDefined())
						{
							errorMsg = "No Hotstart Interval Date/Time specified";
						}
					}
				}
			}
		}
		
		if (errorMsg == null)
		{
			if (_loadHotstartCheck.isSelected())
			{
				if (_altNameCombo.getSelectedItem() == null)
				{
					errorMsg = "No Alternative Name specified to load Hotstart file from.";
				}
			}
		}
		
		if (errorMsg != null)
		{
			String[] msgs = {
					"Save Anyway",
					"Fix Hotstart Options"
					};
			
			// Option 0 is "Save Anyway" and 1 is "Fix Hotstart Options". Closing the dialog
			// returns JOptionPane.CLOSED_OPTION (-1), which is not 1, so it counts as saving
			// anyway.
			int ret = JOptionPane.showOptionDialog(this, errorMsg, "Invalid Hotstart Configuration", 
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, msgs, msgs[0]);
			if (ret == 1)
			{
				// Brings this tab forward so the user lands on the options to fix.
				_editor.setSelectedTab(this);
				return false;
			}
		}
		return true;
	}
	/**
	 * fillPanel sets all the controls in the Hotstart tab with data from the RssAlt object passed
	 * in.
	 * 
	 * @param nt RssAlt object holding the data.
	 */
	@Override
	public void fillPanel(NamedType nt)
	{
		// A non-RssAlt argument, including null, clears the stored alternative and leaves the
		// controls as they are.
		if (! (nt instanceof RssAlt))
		{
			_rssAlt = null;
			return;
		}
		
		_rssAlt = (RssAlt)nt;
		
		if (_rssAlt == null)
		{
			return;
		}
		
		HotstartOptions hotstart = _rssAlt.getHotstartOptions();
		_createHotstartCheck.setSelected(hotstart.shouldCreateHotstart());
		_saveAtEndCheck.setSelected(hotstart.shouldSaveAtEndofSim());
		_saveAtLookbackCheck.setSelected(hotstart.shouldSaveAtLookback());
		_saveAtIntervalCheck.setSelected(hotstart.shouldSaveAtInterval());
		// Selects the combo entry that matches both stored numbers, or clears the selection when
		// none match.
		setInterval(hotstart.getTimeStep(), hotstart.getTimeIncrement());
		double numHours = hotstart.getHoursToSave();
		// Shown with String.valueOf, so 24 hours appears as "24.0".
		_timeStepSaveFld.setText(String.valueOf(numHours));
		_loadHotstartCheck.setSelected(hotstart.shouldLoadHotstart());
		String altName = hotstart.getLoadAltName();
		// A missing name becomes "", which makes the selection code below clear the combo.
		if (altName == null)
		{
			altName = "";
		}
		
		_saveAtDateTimeCheck.setSelected(hotstart.shouldSaveAtDateTime());
		// Each stored date/time is passed with the workspace time zone, while both panels are set
		// to the client time zone.
		TimeZone tz = ClientApp.Workspace().getTimeZone();  
		TimeZone ctz = ClientApp.app().getClientTimeZone();
		_saveAtDatePanel.setTimeZone(ctz);
		_saveAtDatePanel.setDateTime(hotstart.getSaveAtDateTime(), tz);
		_intervalDatePanel.setTimeZone(ctz);
		_intervalDatePanel.setDateTime(hotstart.getIntervalDateTime(), tz);
				
		// The model is rebuilt before the stored name is selected, so the selection applies to the
		// fresh list.
		fillAltNameCombo();
		if (altName.length() > 0)
		{
			_altNameCombo.setSelectedItem(altName);
		}
		else
		{
			_altNameCombo.setSelectedIndex(-1);
		}
		// Queued so it runs after events already on the queue are handled, leaving the freshly
		// filled tab unmodified.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				setModified(false);
			}
		});
	}
	
	/**
	 * fillAltNameCombo fills the combo box with RssAlt names found in the rss hotstart directory
	 * for the workspace.
	 */
	private void fillAltNameCombo()
	{
		// Lists *.dss files for the current user under <workspace>/rss/hotstarts through the
		// remote file manager.
		String workspacePath = ClientApp.Workspace().getWorkspacePath();
		String hotstartpath = workspacePath.concat("/").concat("rss").concat("/").concat("hotstarts");
		RmiFileManager rfm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		RmaListModel combolist = new RmaListModel(true);
		try
		{
			Vector l = rfm.getRemoteFileIDList(ClientApp.app().getUser(), hotstartpath, "*.dss");
			// Keeps the text before the first dot of names with at least two dots whose first dot
			// is not at the start. "altA.run1.dss" gives "altA", "altA.dss" is skipped because its
			// first and last dot are the same, and ".x.dss" is skipped because its first dot is at
			// index 0. Duplicates are added once.
			for (int i=0; i<l.size(); i++)
			{
				Identifier id = (Identifier)l.get(i);
				String filename = RMAIO.getFileFromPath(id.getPath());
				int firstDot = filename.indexOf(".");
				int lastDot = filename.lastIndexOf(".");
				if (firstDot != lastDot)
				{
					if (firstDot > 0)
					{
						String altName = filename.substring(0, firstDot);
						if (!combolist.contains(altName))
						{
							combolist.addElement(altName);
						}
					}
				}
			}
			// The model is replaced only after the whole list is read; on RemoteException the
			// message goes to standard output and the old model stays.
			_altNameCombo.setModel(combolist);
		}
		catch (RemoteException e)
		{
			System.out.println("fillAltNameCombo: RemoteException " + e);
		}
	}
	
	/**
	 * Sets the interval combo based on the timestep and time increment passed in.
	 * 
	 * @param timestep value for timestep
	 * @param timeinc value for time step increment
	 */
	private void setInterval(int timestep, int timeinc)
	{
		// A linear search that needs both numbers to match; for example (1, 3) selects index 6, "1
		// Day", and no match clears the selection.
		for (int i=0; i<_intervals.size(); i++)
		{
			TimeStep ts = _intervals.get(i);
			if (timestep == ts._timestep)
			{
				if (timeinc == ts._timeinc)
				{
					_intervalCombo.setSelectedIndex(i);
					return;
				}
			}
		}
		_intervalCombo.setSelectedIndex(-1);
	}
	
	/**
	 * getTabName returns the name of this tab for display in the TabbedPane of the AlternativeEditor
	 * 
	 * @return Hotstart
	 */
	@Override
	public String getTabname()
	{
		return "Hotstart";
	}
	
	@Override
	public void setSystem(RssSystem sys)
	{
		_system = sys;
	}
	
	/**
	 * Clears the panel of any information
	 */
	@Override
	public void clearPanel()
	{
		// Resets the boxes, the two combos and the hours field; the date/time panels and the
		// lookback and date/time boxes are not changed here.
		_saveAtEndCheck.setSelected(false);
		_saveAtIntervalCheck.setSelected(false);
		_intervalCombo.setSelectedIndex(-1);
		_timeStepSaveFld.setText("");
		_loadHotstartCheck.setSelected(false);
		_altNameCombo.setSelectedIndex(-1);
		_createHotstartCheck.setSelected(false);
		// Re-applies enabled states after the boxes are cleared; the create action runs last, so
		// it sets the state of the whole create group, including the interval sub-panel.
		saveAtIntervalCheckAction();
		loadHotstartCheckAction();
		createHotstartCheckAction();
	}
	
	/**
	 * Pairs the two model numbers with a display label; toString returns the label, so the combo
	 * shows text such as "2 Hours".
	 */
	private class TimeStep
	{
		int _timeinc;
		int _timestep;
		String _label;
		
		public TimeStep(int timestep, int timeinc, String label)
		{
			_timeinc = timeinc;
			_timestep = timestep;
			_label = label;
		}
		
		public String toString()
		{
			return _label;
		}
	}
}
