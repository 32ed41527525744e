/*
 * Modal dialog that edits a run's release decision report options: a reservoir, a time window
 * (either the simulation period or a user-specified start and end), and a collection record. The
 * constructor builds the controls, then fill() loads any options already stored on the run, then
 * the dialog is packed and centered on its parent. Collection records come from the alternative's
 * plugin data, looked up at the run's start time. On OK, checkData() checks the specified dates
 * against the run's time window, and only if they pass does save() replace the run's options.
 * Callers read isCanceled() once the modal dialog returns.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.rss.client.reports.ReleaseDecisionReportOptions;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.model.AltPluginData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimePanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;

public class ReleaseDecisionReportEditor extends RmaJDialog {

	private RmaJComboBox _reservoirCombo;
	private JRadioButton _simulationPeriodRadio;
	private JRadioButton _specifyDateRadio;
	private DateTimePanel _startTimePanel;
	private DateTimePanel _endTimePanel;
	private JPanel _collectionPanel;
	private RmaJComboBox _collectionCombo;
	private ButtonCmdPanel _cmdPanel;
	private RssRun _run;
	private RssSystem _system;
	private RssAlt _alt;
	/**
	 * Starts as an empty list so fill() and the combo setup can call isEmpty() without a null
	 * check; buildControls may replace it with the plugin's result.
	 */
	private List<String> _collections = new ArrayList<String>();

	public ReleaseDecisionReportEditor(JFrame parent, RssRun run, String reservoirName, RssSystem currentSystem, RssAlt alt) {
		super(parent, true);
		_run = run;
		_system = currentSystem;
		_alt = alt;
		// buildControls must run before fill, because fill sets selections on the combos, radios
		// and date panels that buildControls creates.
		buildControls();
		fill(reservoirName);
		// Packing after fill lets the size reflect the final layout, including a collection row
		// that fill may have hidden.
		pack();
		setLocationRelativeTo(getParent());
	}

	private void buildControls() {
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Release Decision Report Options");
		
		JPanel reservoirPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.gridwidth = 2;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(reservoirPanel,c);
		
		JLabel reservoirLabel = new JLabel("Reservoir:");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		reservoirPanel.add(reservoirLabel, c);
		
		// Offers every reservoir name of the system; the initial selection is made later by
		// fill().
		_reservoirCombo = new RmaJComboBox(_system.getReservoirNames());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		reservoirPanel.add(_reservoirCombo, c);
		
		JPanel timeWindowPanel = new JPanel(new GridBagLayout());
		timeWindowPanel.setBorder(new TitledBorder("Time Window"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5555;
		getContentPane().add(timeWindowPanel,c);
		
		_simulationPeriodRadio = new JRadioButton("Simulation Period");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		timeWindowPanel.add(_simulationPeriodRadio, c);
		
		_specifyDateRadio = new JRadioButton("Specify");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS0505;
		timeWindowPanel.add(_specifyDateRadio, c);
		
		// The shared group lets at most one time-window mode be selected; if the run has no stored
		// options, neither radio is selected.
		ButtonGroup waterYearGroup = new ButtonGroup();
		waterYearGroup.add(_specifyDateRadio);
		waterYearGroup.add(_simulationPeriodRadio);
		ActionListener timeWindowOptionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				timeWindowOptionAction();
			}
		};
		_specifyDateRadio.addActionListener(timeWindowOptionListener);
		_simulationPeriodRadio.addActionListener(timeWindowOptionListener);
		
		JPanel dateRangePanel = new JPanel(new GridBagLayout());
		// The constraints object from the Specify radio is reused here and for the date rows, so
		// each field that matters is set again before every add.
		c.gridx = 0;
		c.gridy = 2;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
	    c.weightx=0.0;
	    c.weighty=0.0;
		c.insets =RmaInsets.insets(5,5,5,5);
		timeWindowPanel.add(dateRangePanel, c);
		//StartDate label
		JLabel startDateLabel = new JLabel("Start Date:");
		startDateLabel.setDisplayedMnemonic('S');
		c.gridx = 0;
		c.gridy = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
	    c.weightx=0.0;
	    c.weighty=0.0;
		c.insets =RmaInsets.insets(5,5,0,5);
		dateRangePanel.add(startDateLabel, c);

		_startTimePanel = new DateTimePanel(1, "", "Time:", "DDMMMYYYY");
		startDateLabel.setLabelFor(_startTimePanel);
		// Times are shown in the client's time zone while values are handled in the workspace data
		// time zone; fill() also passes the workspace zone when loading stored times.
		_startTimePanel.setTimeZone(ClientApp.app().getClientTimeZone());
		_startTimePanel.setDataTimeZone(ClientApp.Workspace().getTimeZone());
		c.gridx = 1;
		c.gridy = 0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx=0.0;
	    c.weighty=0.0;
		c.insets =RmaInsets.insets(5,5,0,5);
		dateRangePanel.add(_startTimePanel, c);
		
		//EndDate label
		JLabel endDateLabel = new JLabel("End Date:");
		endDateLabel.setDisplayedMnemonic('E');
		c.gridx = 0;
		c.gridy = 1;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
	    c.weightx=0.0;
	    c.weighty=0.0;
		c.insets =RmaInsets.insets(5,5,0,5);
		dateRangePanel.add(endDateLabel, c);

		_endTimePanel = new DateTimePanel(1, "", "Time:", "DDMMMYYYY");
		endDateLabel.setLabelFor(_endTimePanel);
		_endTimePanel.setTimeZone(ClientApp.app().getClientTimeZone());
		_endTimePanel.setDataTimeZone(ClientApp.Workspace().getTimeZone());
		c.gridx = 1;
		c.gridy = 1;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx=0.0;
	    c.weighty=0.0;
		c.insets =RmaInsets.insets(5,5,0,5);
		dateRangePanel.add(_endTimePanel, c);
		
		_collectionPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		getContentPane().add(_collectionPanel,c);
		
		JLabel collectionLabel = new JLabel("Collection Record:");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		_collectionPanel.add(collectionLabel, c);
		
		//check the plugin data to see what collection records are available
		if(_alt != null && _alt.getPluginDataList() != null && !_alt.getPluginDataList().isEmpty() && !_alt.useYieldAnalysis())
		{
			// Reached only when the alternative exists, has non-empty plugin data and is not using
			// yield analysis; otherwise no collections are looked up and the list stays empty.
			List pluginDataList = _alt.getPluginDataList();
			for(int i = 0; i < pluginDataList.size(); i++)
			{
				AltPluginData data =  (AltPluginData) pluginDataList.get(i);
				// Only the first plugin data entry that is set to compute is asked; the break
				// stops the search there.
				if(data.useCompute())
				{
					//use the start time for the simulation
					_collections = data.getCollectionNumbers(_alt, _run.getRunTimeWindow().getStartTime());
					// A null result is turned back into an empty list so later isEmpty() and
					// toArray() calls still work.
					if(_collections == null)
						_collections = new ArrayList<String>();
					break;
				}
				
			}
		}
		
		if(!_collections.isEmpty())
		{
			_collectionCombo = new RmaJComboBox(_collections.toArray());
		}
		else
		{
			// With no collections the combo starts with no items.
			_collectionCombo = new RmaJComboBox();
		}
		
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		_collectionPanel.add(_collectionCombo, c);
		
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel,c);
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener(){

			public void buttonCmdActionPerformed(ActionEvent e) {
				switch(e.getID())
				{
					// cancel
					case ButtonCmdPanel.CANCEL_BUTTON:
						// Cancel marks the dialog canceled and hides it without saving anything.
						_canceled = true;
						setVisible(false);
						break;
					// OK
					case ButtonCmdPanel.OK_BUTTON:
						// If checkData fails it has already shown an error message, and the dialog
						// stays open with nothing saved.
						boolean isOK = checkData();
						if (isOK)
						{
							save();
							_canceled = false;
							setVisible(false);
							break;
						}
				}
				
			}
		});
	}
	/**
	 * Set only by the command buttons and read by the caller after the modal dialog returns.
	 */
	boolean _canceled = false;
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	/**Time window option has been selected*/
	final void timeWindowOptionAction()
	{
		// The date panels are disabled in simulation-period mode and enabled otherwise, including
		// when neither radio is selected.
		if(_simulationPeriodRadio.isSelected()){
			_startTimePanel.setEnabled(false);
			_endTimePanel.setEnabled(false);
		}
		else
		{
			_startTimePanel.setEnabled(true);
			_endTimePanel.setEnabled(true);
		}
	}
	
	final boolean checkData()
	{
		//if Specifed Date, check start and end dates
		if(_specifyDateRadio.isSelected())
		{
			// Each date panel's value is read as the first element it returns, the same value that
			// save() stores.
			HecTime start = _startTimePanel.getDateTime().element(0);
			HecTime end = _endTimePanel.getDateTime().element(0);
			
			// The start must lie inside the run's window and not after the end. For example, with
			// a run window of 01Jan to 31Jan, a start of 15Jan and an end of 10Jan fail this
			// check, because start is greater than end.
			if(start.lessThan(_run.getRunTimeWindow().getStartTime()) || start.greaterThan(_run.getRunTimeWindow().getEndTime()) || start.greaterThan(end))
			{
				JOptionPane.showMessageDialog(this, "Specified Start Time must fall within the actually Simulation Start and End Times.", "Start Time Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The end must lie inside the run's window and not before the start. With the same
			// 01Jan to 31Jan window, an end of 05Feb fails here.
			if(end.greaterThan(_run.getRunTimeWindow().getEndTime()) || end.lessThan(_run.getRunTimeWindow().getStartTime()) || end.lessThan(start))
			{
				JOptionPane.showMessageDialog(this, "Specified End Time must fall within the actually Simulation Start and End Times.", "Start Time Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		}
		
		// In simulation-period mode no dates are checked.
		return true;
	}
	private void fill(String reservoirName)
	{
		// The reservoir passed in by the caller is only a default; stored options override it just
		// below.
		_reservoirCombo.setSelectedItem(reservoirName);
		ReleaseDecisionReportOptions options = _run.getReleaseDecisionReportOptions();
		if(options != null)
		{
			_reservoirCombo.setSelectedItem(options.getReservoirName());
			if(options.getUseSimPeriod())
			{
				_simulationPeriodRadio.setSelected(true);
			}
			else
			{
				_specifyDateRadio.setSelected(true);
			}
			// Stored start and end times are loaded even in simulation-period mode, so switching
			// to Specify shows the last saved dates.
			_startTimePanel.setDateTime(options.getStartTime(), ClientApp.Workspace().getTimeZone());
			_endTimePanel.setDateTime(options.getEndTime(), ClientApp.Workspace().getTimeZone());
			
			if(_collections.isEmpty())
			{
				// With stored options but no collection records, the collection row is hidden and
				// the method returns at once.
				_collectionPanel.setVisible(false);
				return;
			}
			else
				_collectionCombo.setSelectedItem(options.getCollection());
		}
		
		//Gui init
		timeWindowOptionAction();
		
	}
	
	/**
	 * Builds a new options object from the controls and replaces whatever the run held before;
	 * dates are saved even when the simulation period is selected.
	 */
	public void save()
	{
		ReleaseDecisionReportOptions options = new ReleaseDecisionReportOptions();
		options.setReservoirName((String)_reservoirCombo.getSelectedItem());
		options.setUseSimPeriod(_simulationPeriodRadio.isSelected());
		options.setStartTime(_startTimePanel.getDateTime().element(0));
		options.setEndTime(_endTimePanel.getDateTime().element(0));
		options.setCollection((String)_collectionCombo.getSelectedItem());
		_run.setReleaseDecisionReportOptions(options);
	}
}
