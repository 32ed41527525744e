/*
 * Lets the user pick a period-average period (None, Daily or Weekly, by combo index) and, for
 * Weekly only, a starting weekday, and opens a dialog to edit a power generation pattern
 * container. A caller sets the period, starting day and container, calls fillForm and shows the
 * dialog. OK copies the combo indices into _period and _startingDay and clears _canceled; Cancel
 * sets _canceled and hides. getPeriod and getStartingDay read the combos directly rather than the
 * saved fields, so after Cancel they return whatever the user left selected.
 */
package hec.rss.client;

import hec.rss.model.PowerGenerationPatternContainer;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;

public class PeriodAverageLimitDialog extends RmaJDialog
{
	
	public JComboBox _periodComboBox;
	public JComboBox _startingDayPeriodComboBox;

	private JLabel _periodLabel;
	private JLabel _startingDayPeriodLabel;	

	private ButtonCmdPanel _cmdPanel;

	boolean _canceled;
	private int _selectedDayNum;
	private int _selectedPeriod;
	
	/**
	 * Index into PERIOD_TYPE; 2 means Weekly.
	 */
	private int _period = 0;				//Period
	/**
	 * Index into the weekday list, where 0 is the entry built for Calendar.SUNDAY.
	 */
	private int _startingDay = 0;			//Starting Day Period;
	private PowerGenerationPatternContainer _patternContainer = null;
	private RmaListModel weekdays = new RmaListModel(false);
	private GregorianCalendar cal = new GregorianCalendar();
	
	/**
	 * Four or more E letters format the full day name in the default locale.
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat("EEEEEE");
	public static final String[] PERIOD_TYPE = {"None", "Daily", "Weekly"};
	
	public PeriodAverageLimitDialog(Dialog parent, boolean modal)
	{
		super(parent, modal);
		buildControls();
	}
	
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	public void setPeriod(int per)
	{
		_period = per;
		// Changing the selection fires the item listener, which enables or disables the
		// starting-day combo.
		_periodComboBox.setSelectedIndex(_period);
	}
	
	public void setStartingDay(int startDay)
	{
		_startingDay = startDay;
		_startingDayPeriodComboBox.setSelectedIndex(_startingDay);
	}
	
	public void setPatternContainer(PowerGenerationPatternContainer powGenPattern)
	{
		_patternContainer = powGenPattern;
	}
	
	public int getPeriod()
	{
		// Reads the combo, not the value stored by save.
		return _periodComboBox.getSelectedIndex();
	}
	
	public int getStartingDay()
	{
		return _startingDayPeriodComboBox.getSelectedIndex();
	}
	
	public void fillForm()
	{
		_startingDayPeriodComboBox.setSelectedIndex(_startingDay);
		_periodComboBox.setSelectedIndex(_period);
		// The enabled state is set here as well, because selecting the index that is already
		// selected fires no item event and so would not run PeriodComboChanged.
		if(_period == 2)
		{
			_startingDayPeriodComboBox.setEnabled(true);
		}
		else _startingDayPeriodComboBox.setEnabled(false);
	}
	
	public void save()
	{
		// Only the OK button calls this, so Cancel keeps the earlier stored values.
		_period = _periodComboBox.getSelectedIndex();
		_startingDay = _startingDayPeriodComboBox.getSelectedIndex();
	}
	
	private void buildControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Period Average Limit");
		GridBagConstraints gbc = new GridBagConstraints();
		
		_periodLabel = new JLabel("Period");
		_periodLabel.setDisplayedMnemonic('P');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(10, 10, 0, 0);
		getContentPane().add(_periodLabel, gbc);

		_startingDayPeriodLabel = new JLabel("Starting Day of Period ");
		_startingDayPeriodLabel.setDisplayedMnemonic('S');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 10, 0, 0);
		getContentPane().add(_startingDayPeriodLabel, gbc);

		_periodComboBox = new RmaJComboBox(PERIOD_TYPE);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(10, 5, 0, 10);
		getContentPane().add(_periodComboBox, gbc);
		_periodComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				// A selection change fires both a DESELECTED and a SELECTED event; returning on
				// DESELECTED handles each change once.
				if(ie.getStateChange() == ItemEvent.DESELECTED)
					return;
				PeriodComboChanged();
			}
		});
		    
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so seven names are added, moving the calendar to
		// each day of its current week and formatting the day name.
		for(int index = Calendar.SUNDAY; index < Calendar.SATURDAY+1; ++index)
		{
			cal.set(Calendar.DAY_OF_WEEK, index);
			Date date = cal.getTime();
			String longName = fmt.format(date);
			weekdays.addElement(longName);
		}
		
		_startingDayPeriodComboBox = new RmaJComboBox();
		_startingDayPeriodComboBox.setModel(weekdays);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 10);
		getContentPane().add(_startingDayPeriodComboBox, gbc);

		
		JButton dailyReleasePatternBut = new JButton("Daily Release Pattern...");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 10);
		getContentPane().add(dailyReleasePatternBut, gbc);
		dailyReleasePatternBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				showReleasePatternDlg();
			}
		});

		
		// build the button panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(10, 5, 10, 10);
		getContentPane().add(_cmdPanel, gbc);
		
		
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				switch (e.getID())
				{
				// The event ID carries the button flag, compared with the same constants passed to
				// the panel.
				case ButtonCmdPanel.OK_BUTTON:
					_canceled = false;
					save();
					setVisible(false);
					break;
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				default:
					break;
				}
			}
		});
		// The dialog is sized to its contents before it is positioned.
		pack();
		setLocation();
	}
	
	final void PeriodComboChanged()
	{
		// Index 2 is Weekly, the only period with a starting day.
		if(_periodComboBox.getSelectedIndex() == 2)
		{
			_startingDayPeriodComboBox.setEnabled(true);
		}
		else _startingDayPeriodComboBox.setEnabled(false);
	}
	
	protected void showReleasePatternDlg()
	{
		// The owner window chooses the PowerGenerationDialog constructor; any owner that is not a
		// JFrame is cast to JDialog.
		Window w = SwingUtilities.windowForComponent(this);
		PowerGenerationDialog dialog;
		if (w instanceof JFrame)
			dialog = new PowerGenerationDialog((JFrame)w, "Period Average Requirement Pattern", true);
		else
			dialog = new PowerGenerationDialog((JDialog)w, "Period Average Requirement Pattern", true);
		dialog.pack();
		dialog.setLocationRelativeTo(w);
		dialog.fillPanel(_patternContainer);
		dialog.setVisible(true);
		
		// A canceled pattern dialog leaves this dialog's modified state alone; only a reported
		// change marks it modified.
		if (dialog.isCanceled())
			return;
		
		if (dialog.isModified())
			setModified(true);
	}


}
