/*
 * Lets a user edit a TimeOfDayMultiplier as a table of time-of-day ranges and their multipliers,
 * with a combo that picks the hour step. setData stores a clone of the caller's object.
 * setVisible(true) centres the dialog and calls fillForm, which builds the rows from that copy.
 * Picking a new step runs saveTable to read the current table into a new multiplier, sets the new
 * interval on it and refills the table. OK replaces the copy with the table contents and clears
 * _canceled, so callers should check isCanceled before calling getData once the dialog has closed.
 */
package hec.rss.client;

import hec.rss.model.TimeOfDayMultiplier;

import java.awt.Component;
import java.awt.Dialog;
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
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class TimeOfDayMultiplierJDialog extends RmaJDialog implements ItemListener, ButtonCmdPanelListener
{
	/**
	 * Starts true, so a dialog closed any way other than OK reports as canceled.
	 */
	boolean _canceled = true;

	TimeOfDayMultiplier _multiplier = null;
	/**
	 * Hour step that fillForm last built the rows for. saveTable reads the rows using this value,
	 * not the combo, because the combo may already show a different choice.
	 */
	int _currentInterval;
	
				// column labels
    String[]        colLabels = new String[] {"Time of Day", "Multiplier"};
	RmaJTable multiplierTable = new RmaJTable( this, colLabels);
	JLabel jTimeIntervalLabel = new JLabel("Time Interval");

	ButtonCmdPanel  cmdPanel = new
		ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
	/**
	 * Parallel to intervalStrings: combo index i means intervals[i] hours. Each value divides 24,
	 * giving 24, 12, 8, 6, 4 or 2 rows.
	 */
	int[] intervals = new int[]{1, 2, 3, 4, 6, 12};
	String[] intervalStrings = new String[]{"1 hour", "2 hours", "3 hours", "4 hours", "6 hours", "12 hours"};
	RmaJComboBox jTimeIntervalCombo = new RmaJComboBox(intervalStrings);
	
	/**
	 * Set once addNotify has grown the dialog by its insets, so a later addNotify does not grow it
	 * again.
	 */
	boolean fComponentsAdjusted = false;

	/**
	 * Created on first use by translateIntToHour.
	 */
	NumberFormat nf;

public TimeOfDayMultiplierJDialog(Frame parent, boolean modal) 
{
	super(parent,modal);
	createControls();
}

public TimeOfDayMultiplierJDialog(Dialog parent, boolean modal) 
{
	super(parent,modal);
	createControls();
}

public TimeOfDayMultiplierJDialog(Frame parent, String title, boolean modal) 
{
	this(parent, modal);
	setTitle(title);
}

public TimeOfDayMultiplierJDialog(Dialog parent, String title, boolean modal) 
{
	this(parent, modal);
	setTitle(title);
}

private void createControls() 
{
    // Size before insets; addNotify adds the frame insets to it.
    setSize(240, 280);
	setLayout(new GridBagLayout());

	// create time interval panel
	JPanel timeIntervalPanel = new JPanel();
	timeIntervalPanel.add(jTimeIntervalLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
									new Insets(5,5,5,5), 0, 0));
	timeIntervalPanel.add(jTimeIntervalCombo, new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
									GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
									new Insets(5,5,5,5), 0, 0));
	getContentPane().add(timeIntervalPanel, new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
									GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
									new Insets(5,5,5,5), 0, 0));


    // Only column 1 is edited, as doubles. Column 0 is disabled because fillForm works out its
    // labels from the interval.
    multiplierTable.setDoubleCellEditor(1);
    multiplierTable.setHorizontalAlignment(0, 0);
    multiplierTable.setHorizontalAlignment(4, 1);
    // Placeholder row count; fillForm resets it to 24/interval.
    multiplierTable.setNumRows(10);

    multiplierTable.setColumnEnabled(false, 0);

	multiplierTable.getScrollPane().
		setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
	multiplierTable.getScrollPane().
		setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );


	getContentPane().add(multiplierTable.getScrollPane(), new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
									GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
									new Insets(5,5,0,5), 0, 0));

	this.getContentPane().add(cmdPanel,new RmaGridBagConstraints(0,2,
								 1,1,1.0,0.0,
								 GridBagConstraints.SOUTHWEST,
								 GridBagConstraints.HORIZONTAL,
								 new Insets(5,5,5,5),0,0));

    setPrintLocations(true);

	cmdPanel.addCmdPanelListener(this);
	jTimeIntervalCombo.addItemListener(this);
	
	TimeOfDayMultiplierJDialog$SymWindow aSymWindow = new TimeOfDayMultiplierJDialog$SymWindow(this);
	this.addWindowListener(aSymWindow);

	registerEnterKey(true);
	registerEscapeKey( true );
	
}
/**
 * Once the dialog has a peer, grows it by its insets and shifts the
 * content pane's components by the top-left insets. Done only once.
 */
@Override
public void addNotify()
{
	// The size is read before super.addNotify because the insets are only known once the peer
	// exists.
	Dimension d = getSize();
	super.addNotify();

	if ( fComponentsAdjusted )
	{
		return;
	}

	Insets insets = getInsets();
	setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	Component components[] = getContentPane().getComponents();
	for ( int i=0; i< components.length; i++ )
	{
		Point p = components[i].getLocation();
		p.translate(insets.left, insets.top);
		components[i].setLocation(p);
	}

	fComponentsAdjusted = true;
}

public TimeOfDayMultiplierJDialog(String title) 
{
	this();
	setTitle(title);
}

public TimeOfDayMultiplierJDialog() 
{
	this((Frame)null, false);
}

public void setColumnLabels(String[] labels)
{
	if (labels == null || labels.length <= 0)       return;
	multiplierTable.setColumnLabels( labels );
}

@Override
public void setVisible(boolean b) 
{
	if (b) 
	{
		Dimension d1 = getSize();
		// Centres using the parent's size only. For example, a 800x600 parent and a 240x280 dialog
		// give the location (280,160).
		Dimension d2 = getParent().getSize();
		setLocation((d2.width - d1.width)/2, (d2.height -
			d1.height)/2);
		// Refilled on every show, so the table reflects the most recent setData.
		fillForm();
	}
	super.setVisible(b);
}
void TimeOfDayMultiplierJDialog_WindowClosing(WindowEvent event) {
	dispose();
	// Closing the window counts as a cancel.
	_canceled = true;
}
@Override
public void buttonCmdActionPerformed(ActionEvent e)
{
	if( e.getID() == ButtonCmdPanel.OK_BUTTON )
		cmdOK_Action();
	else if( e.getID() == ButtonCmdPanel.CANCEL_BUTTON )
		cmdCancel_Action();
}
public boolean isCanceled() {
	return _canceled;
}
public void cmdOK_Action() {
	
	// saveForm always returns true, so this branch never returns early.
	if( !saveForm() )
		return;		// invalid form
		
	_canceled = false;
	setVisible(false);
	dispose();
}
public void cmdCancel_Action()
{
	_canceled = true;
	setVisible(false);
	dispose();
}

@Override
public void itemStateChanged(ItemEvent e)
{
	// A combo change fires DESELECTED for the old item and SELECTED for the new one; only the
	// selection is acted on.
	if(e.getStateChange() == e.DESELECTED)
		return;
	Object obj = e.getSource();
	if( obj == jTimeIntervalCombo )
		intervalChanged();

}
private void intervalChanged()
{
	int selectedNdx;
	// -1 means nothing is selected.
	if ((selectedNdx = jTimeIntervalCombo.getSelectedIndex()) < 0)
		return;
	int newInterval = intervals[selectedNdx];

	// The table is read using the old _currentInterval, before the interval changes.
	TimeOfDayMultiplier newMultiplier = saveTable();
	newMultiplier.setInterval(newInterval);
	
	
	_multiplier = newMultiplier;
	// fillForm redraws only if the multiplier's array length equals 24 divided by the new
	// interval, so that depends on how setInterval resizes the values.
	fillForm();
}
private TimeOfDayMultiplier saveTable()
{
	// force any editor to commit, at least those
	// that can
	multiplierTable.commitEdit(true);
	// The validity check comes before the division by _currentInterval below. If the interval is
	// rejected, saveTable returns null.
	if (!TimeOfDayMultiplier.isValidInterval(_currentInterval))
		return null;
	TimeOfDayMultiplier multiplier = new TimeOfDayMultiplier();
	multiplier.setInterval(_currentInterval);
	// For example, an interval of 3 gives 8 rows.
	int expectedRows = 24/_currentInterval;
	
	int tableRows = multiplierTable.getNumRows();
	
	// the table may hold more rows than the current interval needs
	if (tableRows > expectedRows)
		tableRows = expectedRows;
	
	// If the table has fewer rows than expected, the remaining multipliers keep whatever a new
	// TimeOfDayMultiplier holds.
	for (int i=0; i< tableRows; i++)
	{
		Object o = multiplierTable.getCell(i, 1);
		multiplier.setMultiplier(i, RMAIO.parseDouble(o));
		
	}
	return multiplier;
}
public void setData (TimeOfDayMultiplier data)
{
	if (data == null)
		return;
	try
	{
		// Working on a clone means edits reach the caller only through getData. If the clone
		// throws, a message is printed and _multiplier keeps its previous value.
		_multiplier = (TimeOfDayMultiplier)data.clone();
	}
	catch (CloneNotSupportedException cnse)
	{
		System.out.println("TimeOfDayMultiplierJDialog.setData: CloneNotSupportedException ");
	}
}
private void fillForm()
{

	// A null multiplier, or one without a value array, is replaced by a new default one.
	if (_multiplier == null || _multiplier.getMultipliers() == null)
		_multiplier = new TimeOfDayMultiplier();
	double[] multipliers = _multiplier.getMultipliers();
	if (multipliers == null || multipliers.length <= 0)
		return;
	if (!TimeOfDayMultiplier.isValidInterval(_multiplier.getInterval()))
		return;

	int interval = _multiplier.getInterval();
	int rows = multipliers.length;
	// If the row count is not 24/interval, the table is left as it was.
	if (rows != 24/interval)
		return;
	
	multiplierTable.setNumRows(rows);
	for (int i=0; i< rows; i++)
	{
		// For example, with interval 6 and i=1 the row is labelled "0600-1200".
		int startHour = i*interval;
		int endHour = startHour + interval;
		String cell = translateIntToHour(startHour) +"-" +translateIntToHour(endHour);
		multiplierTable.setValueAt(cell, i, 0);
		multiplierTable.setCell(RMAIO.toTable(multipliers[i]), i, 1);
	}
	_currentInterval = interval;

	// select current interval in the combo

	jTimeIntervalCombo.removeItemListener(this);
	// Index 0 stays selected if the interval is not in the intervals list.
	jTimeIntervalCombo.setSelectedIndex(0);
	for (int i=0; i< intervals.length; i++)
	{
		if (intervals[i] == _currentInterval)
		{
			jTimeIntervalCombo.setSelectedIndex(i);
			break;
		}
	}
	jTimeIntervalCombo.addItemListener(this);
}
public String translateIntToHour(int intHour)
{
	// translates an hour 0-24 to a four digit string 0000 - 2400
	if (nf == null)
	{
		// Uses the default locale, at least four integer digits and no grouping: 7 becomes 700,
		// shown as "0700", and 24 becomes "2400".
		nf = NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(4);
		nf.setGroupingUsed(false);
	}
	return nf.format(intHour * 100);
}
private boolean saveForm()
{	
	// Stores whatever saveTable returns, including null.
	_multiplier = saveTable();
	return true;
}
public TimeOfDayMultiplier getData() 
{
	// Returns the dialog's own copy, which OK replaced with the table contents.
	return _multiplier;
}

public static void main(String[] args)
{
	// Shows the dialog on its own, filled with a default multiplier.
	TimeOfDayMultiplierJDialog dlg = new TimeOfDayMultiplierJDialog();
	dlg.setData(new TimeOfDayMultiplier());
	dlg.setVisible(true);
}

}
