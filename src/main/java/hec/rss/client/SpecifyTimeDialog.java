/*
 * Provides a small dialog that asks for one date and time, with OK and Cancel buttons. Callers may
 * set an initial value with setDateTime, show the dialog, then read isCanceled and, if it is
 * false, getTimeArray. Each show refills the date panel and sets the canceled flag, so only the OK
 * button clears it. Closing with Cancel or the window frame leaves the flag set.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.TimeZone;

import javax.swing.JFrame;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DateTimePanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class SpecifyTimeDialog extends RmaJDialog
{
	private DateTimePanel _datePanel;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Set true each time the dialog is shown, so closing the dialog other than by OK reads as canceled.
	 */
	boolean _canceled;
	
	public SpecifyTimeDialog(Frame frame, boolean modal)
	{
		super(frame, modal);
		buildControls();
	}

	public SpecifyTimeDialog(Dialog dialog, boolean modal)
	{
		super(dialog, modal);
		buildControls();
	}

	/**
	 * Both constructors share this builder, so frame and dialog owners get the same layout and
	 * listener.
	 */
	protected void buildControls()
	{

		this.getContentPane().setLayout(new GridBagLayout());

		_datePanel = new DateTimePanel(1, "Report Date:", 
			"Time:", "DDMMMYYYY");
		
		ClientApp app;
		ClientWorkspace workspace;
		
		// Without both an app and a workspace, the panel keeps its default time zone.
		if ((app = ClientApp.app()) != null && (workspace = ClientApp.Workspace()) != null)
		{
			TimeZone timeZone = workspace.getWatershedTimeZone();
			_datePanel.setTimeZone(timeZone);
		}
		
		GridBagConstraints gbc = 
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST,
		  		GridBagConstraints.HORIZONTAL, 
				RmaInsets.insets(5,5,0,5), 0, 0);
		
		this.getContentPane().add(_datePanel,gbc);		

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		gbc = new GridBagConstraints(0,1,1,1,1.0,0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5,5,0,5),0,0);

		this.getContentPane().add(_cmdPanel,gbc);
		
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				switch (e.getID())
				{
					case ButtonCmdPanel.OK_BUTTON:
						_canceled = false;
						setVisible(false);
						break;
					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						setVisible(false);
						break;
				}
			}
		});
		
		pack();
		setLocation();		
		
	}
	
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	/**
	 * Returns whatever the panel holds, whether or not the dialog was canceled, so callers check
	 * isCanceled first.
	 */
	public HecTimeArray getTimeArray()
	{
		return _datePanel.getDateTime();	
	}
	
	/**
	 * Overridden so each show starts from a freshly filled panel in the canceled state; hiding
	 * passes straight through.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			_datePanel.fillPanel();
			_canceled = true;
		}
		
		super.setVisible(visible);
	}
	
	public void setDateTime(HecTimeArray timeArray)
	{
		_datePanel.setDateTime(timeArray);
	}
	
	public void setDateTime(HecTime time, TimeZone timeZone)
	{
		_datePanel.setDateTime(time,timeZone);	
	}
	
	public static void main(String[] args)
	{
		// Opens the dialog non-modally on a bare frame so it can be tried on its own.
		new SpecifyTimeDialog(new JFrame(),false).setVisible(true);	
	}
}
