/*
 * Edits one outlet capacity outage: an outlet, a start and end date, a capacity factor from 0 to
 * 1, an optional repeat interval and a note. A caller loads the choices with setOutlets, fills the
 * fields with setCapacityOutage and setSelectedOutlet, and calls setVisible(true). After that it
 * checks isCanceled and reads the result with getCapacityOutage and getSelectedOutlet. OK closes
 * the dialog only when isValidForm passes, while Cancel and the window close box mark it canceled.
 * The Repeat button opens a shared RepeatDialog and keeps the chosen interval as the button's
 * object, which getCapacityOutage later copies into the outage.
 */
package hec.rss.client;

import hec.client.RepeatDialog;
import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.model.NoRepeatInterval;
import hec.model.RepeatInterval;
import hec.rss.model.CapacityOutage;
import hec.rss.model.Element;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimePanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJObjectButton;
import rma.swing.list.RmaListModel;

public class CapacityScheduleDialog extends RmaJDialog
{
	private RmaJComboBox _outletCombo;
	private DateTimePanel _startDateTime;
	private DateTimePanel _endDateTime;
	private RmaJDecimalField _capacityFactor;
	private RmaJDescriptionField _notesField;
	private RmaJObjectButton _repeatButton;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Set true by Cancel and by the window close box, and set false only by an OK that passes
	 * validation.
	 */
	boolean _canceled;
	/**
	 * Created on the first Repeat click and reused for every later click.
	 */
	private RepeatDialog _repeatDialog;
	/**
	 * The outage passed to setCapacityOutage, which getCapacityOutage updates in place; clearForm
	 * sets it to null, so the next read builds a new CapacityOutage.
	 */
	private CapacityOutage _outage;

	/**
	 * Both constructors build the full layout at once, so the setters can be called as soon as the
	 * dialog exists.
	 */
	public CapacityScheduleDialog(Dialog p, boolean modal)
	{
		super(p, modal);
		buildControls();
	}

	public CapacityScheduleDialog(Frame p, boolean modal)
	{
		super(p, modal);
		buildControls();
	}

	protected void buildControls()
	{
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		this.setTitle("Outlet Capacity Schedule Entry");

		// a single constraints object is reused; values not set below carry over
		JPanel outletPan = new JPanel(new GridBagLayout());
		{
			// This is the only constraints object created; every later block changes its fields.
			// In the nested panels, gridx and gridy count cells within that panel, not the content
			// pane.
			gbc = new GridBagConstraints();
			{
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.gridwidth = 3;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = RmaInsets.insets(0, 0, 10, 0);
			}
			this.getContentPane().add(outletPan, gbc);
		}

		{
			JLabel whatLbl = new JLabel("Outlet");
			{

				whatLbl.setDisplayedMnemonic('O');
				{
					gbc.gridx = 0;
					gbc.gridy = 0;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(6, 5, 0, 5);
				}
				outletPan.add(whatLbl, gbc);
			}

			_outletCombo = new RmaJComboBox();
			{
				whatLbl.setLabelFor(_outletCombo);
				_outletCombo.setModifiable(true);
				whatLbl.setLabelFor(_outletCombo);

				{
					gbc.gridx = 1;
					gbc.gridy = 0;
					gbc.gridwidth = 3;
					gbc.weightx = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				outletPan.add(_outletCombo, gbc);
			}
		}

		JPanel startEndPanel = new JPanel(new GridBagLayout());
		{
			{
				// weightx is not set here, so the value 1 left by the outlet combo step also
				// applies to this panel.
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.gridwidth = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.insets = RmaInsets.insets(0, 0, 0, 0);
			}
			this.getContentPane().add(startEndPanel, gbc);
		}

		{
			JLabel dateLbl = new JLabel("Date");
			{
				{
					gbc.gridx = 1;
					gbc.gridy = 1;
					gbc.gridwidth = 1;
					gbc.weightx = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				startEndPanel.add(dateLbl, gbc);
			}

			JLabel timeLbl = new JLabel("Time");
			{
				{
					gbc.gridx = 2;
					gbc.gridy = 1;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 15);
				}
				startEndPanel.add(timeLbl, gbc);
			}

			JLabel startLbl = new JLabel("Start");
			{
				startLbl.setDisplayedMnemonic('S');
				{
					// weightx is not reset, so the value 0 left by the Time label applies to the
					// Start label.
					gbc.gridx = 0;
					gbc.gridy = 2;
					gbc.gridwidth = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				startEndPanel.add(startLbl, gbc);
			}

			ClientApp.app();
			// The workspace time zone is read once, at build time, as the data time zone of both
			// date panels. The display time zone is set again on each show in setVisible.
			TimeZone tz = ClientApp.Workspace().getTimeZone();

			_startDateTime = new DateTimePanel(1, null, null, "DDMMMYYYY");
			{
				// Only the start panel is told to show its time as the beginning of the day.
				_startDateTime.showTimeAsBeginningOfDay(true);
				_startDateTime.setDataTimeZone(tz);
				startLbl.setLabelFor(_startDateTime);

				{
					gbc.gridx = 1;
					gbc.gridy = 2;
					gbc.gridwidth = 2;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.weightx = 1;
					gbc.insets = RmaInsets.insets(5, 0, 0, 5);
				}
				startEndPanel.add(_startDateTime, gbc);
			}

			JLabel endLbl = new JLabel("End");
			{
				endLbl.setDisplayedMnemonic('E');
				{
					gbc.gridx = 0;
					gbc.gridy = 3;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				startEndPanel.add(endLbl, gbc);
			}

			_endDateTime = new DateTimePanel(1, null, null, "DDMMMYYYY");
			{
				_endDateTime.setDataTimeZone(tz);
				endLbl.setLabelFor(_endDateTime);
				{
					gbc.gridx = 1;
					gbc.gridy = 3;
					gbc.gridwidth = 2;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.weightx = 1;
					gbc.insets = RmaInsets.insets(5, 0, 0, 5);
				}
				startEndPanel.add(_endDateTime, gbc);
			}
		}

		{
			JLabel factorLbl = new JLabel("Capacity Factor");
			{
				factorLbl.setDisplayedMnemonic('C');
				{
					gbc.gridx = 0;
					gbc.gridy = 4;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(20, 5, 0, 5);
				}
				this.getContentPane().add(factorLbl, gbc);
			}

			_capacityFactor = new RmaJDecimalField();
			{
				factorLbl.setLabelFor(_capacityFactor);
				// Limits the factor to the range 0 to 1.
				_capacityFactor.setMinValue(0);
				_capacityFactor.setMaxValue(1);

				{
					gbc.gridx = 1;
					gbc.gridy = 4;
					gbc.gridwidth = 1;
					gbc.weightx = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = RmaInsets.insets(20, 5, 0, 5);
				}
				this.getContentPane().add(_capacityFactor, gbc);
			}

			JLabel repeatLbl = new JLabel("Repeat");
			{
				repeatLbl.setDisplayedMnemonic('R');
				{
					gbc.gridx = 0;
					gbc.gridy = 5;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				this.getContentPane().add(repeatLbl, gbc);
			}

			// The button starts with no repeat object and the text "None", which
			// getRepeatingString reports as "No".
			_repeatButton = new RmaJObjectButton(null, "None");
			{
				repeatLbl.setLabelFor(_repeatButton);

				{
					// weightx stays at 0 from the Repeat label, so the button keeps its preferred
					// width.
					gbc.gridx = 1;
					gbc.gridy = 5;
					gbc.gridwidth = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(5, 5, 0, 5);
				}
				this.getContentPane().add(_repeatButton, gbc);
			}
		}

		JPanel notePan = new JPanel(new GridBagLayout());
		{
			{
				gbc.gridx = 0;
				gbc.gridy = 6;
				gbc.gridwidth = 3;
				gbc.weightx = 1;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = RmaInsets.insets(5, 5, 0, 5);
			}
			this.getContentPane().add(notePan, gbc);
		}

		{
			JLabel noteLbl = new JLabel("Note:");
			{
				noteLbl.setDisplayedMnemonic('N');
				{
					gbc.gridx = 0;
					gbc.gridy = 6;
					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets = RmaInsets.insets(15, 5, 0, 5);
				}
				notePan.add(noteLbl, gbc);
			}

			_notesField = new RmaJDescriptionField();
			{
				noteLbl.setLabelFor(_notesField);

				{
					gbc.gridx = 1;
					gbc.gridy = 6;
					gbc.gridwidth = 2;
					gbc.weightx = 1;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = RmaInsets.insets(15, 5, 0, 5);
				}
				notePan.add(_notesField, gbc);
			}
		}

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		{
			{
				gbc.gridx = 0;
				gbc.gridy = 7;
				gbc.gridwidth = 3;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = RmaInsets.insets(5, 5, 5, 5);
			}
			this.getContentPane().add(_cmdPanel, gbc);
		}

		// Closing the window with its close box counts as a cancel.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				_canceled = true;
			}
		});

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				switch (e.getID())
				{
					// OK
					case ButtonCmdPanel.OK_BUTTON:
						// If a required field is missing, the dialog stays open with a warning,
						// and _canceled keeps its earlier value.
						if (isValidForm() == true)
						{
							_canceled = false;
							CapacityScheduleDialog.this.setVisible(false);
						}
						break;

					// Cancel
					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						CapacityScheduleDialog.this.setVisible(false);

					default:
						break;

				}
			}
		});

		_repeatButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayRepeatDialog();
			}
		});

		// pack runs after every component is added, so the dialog is sized to fit all rows before
		// it is centered on its parent.
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * Besides the base clearing, this drops the outage being edited, removes the repeat object and
	 * unlocks the outlet combo that setSelectedOutlet may have disabled.
	 */
	public void clearForm()
	{
		super.clearForm();
		_outage = null;
		_repeatButton.setObject(null);
		_outletCombo.setEnabled(true);
	}

	/**
	 * The repeat dialog is modal, so setVisible(true) blocks until the user closes it. Cancel
	 * there keeps the previous interval; otherwise the new interval replaces the button's object.
	 * The current interval may be null when no repeat is set.
	 */
	protected void displayRepeatDialog()
	{
		if (_repeatDialog == null)
		{
			_repeatDialog = new RepeatDialog(this, true);
		}

		_repeatDialog.clearForm();
		_repeatDialog.setRepeatInterval((RepeatInterval) _repeatButton.getObject());
		_repeatDialog.setVisible(true);

		if (_repeatDialog.isCanceled())
		{
			return;
		}

		_repeatButton.setObject(_repeatDialog.getRepeatInterval());
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * A null argument only clears the selection and leaves the combo's enabled state as it is. A
	 * non-null argument selects that outlet and locks the combo so the user can't change it.
	 */
	public void setSelectedOutlet(Element selected)
	{
		if (selected == null)
		{
			_outletCombo.setSelectedIndex(-1);
		}
		else
		{
			_outletCombo.setSelectedItem(selected);
			_outletCombo.setEnabled(false);
		}
	}

	public void setRepeatValue(String repeat)
	{
	}

	public void setCapacityFactor(double factor)
	{
		_capacityFactor.setValue(factor);
	}

	/**
	 * A null time leaves the field unchanged. Otherwise the time is shown using the workspace time
	 * zone.
	 */
	public void setStartDateTime(HecTime time)
	{
		if (time == null)
		{
			return;
		}

		_startDateTime.setDateTime(time, ClientApp.app().Workspace().getTimeZone());
		return;
	}

	/**
	 * A null time leaves the field unchanged, and an undefined time empties it, so an open-ended
	 * outage shows a blank End.
	 */
	public void setEndDateTime(HecTime time)
	{
		if (time == null)
		{
			return;
		}

		if (time.isDefined() == false)
		{
			_endDateTime.clear();
		}
		else
		{
			_endDateTime.setDateTime(time, ClientApp.app().Workspace().getTimeZone());
		}

		return;
	}

	/**
	 * A new model replaces the old one, so a selection made before this call does not carry over.
	 * Call this before setSelectedOutlet.
	 */
	public void setOutlets(List outlets)
	{
		RmaListModel model = new RmaListModel(false, outlets);
		_outletCombo.setModel(model);
	}

	/**
	 * The panel returns an array, and only its first element is used. It may be undefined when the
	 * field is blank.
	 */
	public HecTime getStartDateTime()
	{
		HecTimeArray start = _startDateTime.getDateTime();
		return start.element(0);
	}

	public HecTime getEndDateTime()
	{
		HecTimeArray end = _endDateTime.getDateTime();
		return end.element(0);
	}

	/**
	 * clearForm runs first, so a null outage gives an empty form with nothing to update. It also
	 * unlocks the outlet combo, so call setSelectedOutlet after this method, not before. The
	 * outlet is not set here.
	 */
	public void setCapacityOutage(CapacityOutage outage)
	{
		this.clearForm();

		if (outage == null)
		{
			return;
		}

		_outage = outage;

		setCapacityFactor(_outage.getFactor());
		setStartDateTime(_outage.getStartTime());
		setEndDateTime(_outage.getEndTime());
		setNote(_outage.getDescription());
		_repeatButton.setObject(_outage.getRepeatInterval());
	}

	/**
	 * The outage passed to setCapacityOutage is changed in place and returned, so the caller's
	 * object holds the edited values. The outlet is not stored on it. A missing repeat becomes a
	 * NoRepeatInterval, so the result never holds a null repeat interval.
	 */
	public CapacityOutage getCapacityOutage()
	{
		if (_outage == null)
		{
			_outage = new CapacityOutage();
		}

		_outage.setStartTime(getStartDateTime());
		_outage.setEndTime(getEndDateTime());
		_outage.setFactor(getCapacityFactor());
		_outage.setDescription(getNote());
		_outage.setRepeatInterval((RepeatInterval) _repeatButton.getObject());

		if (_outage.getRepeatInterval() == null)
		{
			_outage.setRepeatInterval(new NoRepeatInterval());
		}

		return _outage;
	}

	public void setNote(String note)
	{
		if (note == null)
		{
			_notesField.setText("");
		}
		else
		{
			_notesField.setText(note);
		}
	}

	public String getNote()
	{
		return _notesField.getText();
	}

	public double getCapacityFactor()
	{
		return _capacityFactor.getValue();
	}

	/**
	 * Returns "No" when no repeat is set, otherwise the repeat button text
	 * @return
	 */
	public String getRepeatingString()
	{
		// For example, the text "None" in any letter case gives "No", and any other text is
		// returned unchanged.
		if (_repeatButton.getText().equalsIgnoreCase("None"))
		{
			return "No";
		}
		return _repeatButton.getText();
	}

	/**
	 * Returns true if all required fields are filled in; otherwise warns
	 * the user and focuses the first missing field
	 * @return
	 */
	protected boolean isValidForm()
	{
		String msg = null;
		Component field = null;

		// The checks run in order, so only the first missing field is reported and given focus.
		// The order of start and end dates is not checked.
		if (_outletCombo.getSelectedItem() == null)
		{
			msg = "Please select an Outlet";
			field = _outletCombo;
		}
		else if (_capacityFactor.getValueUndefined() == Double.NEGATIVE_INFINITY)
		{
			msg = "Please enter a Capacity Factor";
			field = _capacityFactor;
		}
		else if (_startDateTime.getDateTime().element(0).isDefined() == false)
		{
			msg = "Please enter a Start date";
			field = _startDateTime;
		}
		else if (_endDateTime.getDateTime().element(0).isDefined() == false)
		{
			msg = "Please enter an End date";
			field = _endDateTime;
		}

		if (msg != null)
		{
			JOptionPane.showMessageDialog(this, msg, "Incomplete Form",
					JOptionPane.WARNING_MESSAGE);
			field.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * The cast assumes the list passed to setOutlets holds Element objects.
	 */
	public Element getSelectedOutlet()
	{
		return (Element) _outletCombo.getSelectedItem();
	}

	public void setVisible(boolean b)
	{
		// On each show, both date panels display in the dialog's current time zone, while their
		// data time zone stays the one set at build time.
		if (b)
		{
			_startDateTime.setDisplayTimeZone(this.getTimeZone());
			_endDateTime.setDisplayTimeZone(this.getTimeZone());
		}

		super.setVisible(b);
	}
}
