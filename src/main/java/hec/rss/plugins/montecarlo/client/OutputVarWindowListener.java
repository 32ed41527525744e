package hec.rss.plugins.montecarlo.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * Class OutputVarWindowListener listens to events from the OutputVarWizardDialog window.  You can call the preventClose() method
 * to ignore window closing events.  You can override the closeDialog() method in any way you want.
 */
class OutputVarWindowListener extends WindowAdapter
{	
	/**
	 * Starts out allowing close, matching the dialog's default close behaviour until preventClose
	 * is called.
	 */
	private boolean _allowClose = true;	
	private OutputVarWizardDialog _dialog;	
	OutputVarWindowListener(OutputVarWizardDialog dialog)
	{
		super();	
		_dialog = dialog;		
	}
	
	public void windowClosing(WindowEvent e)
	{
		// While closing is prevented, the event is ignored and the dialog stays open because of
		// DO_NOTHING_ON_CLOSE.
		if(!_allowClose)
			return;
			
		Object src = e.getSource();
		
		// Only reacts to the dialog it was built for.
		if(src == _dialog) 
		{
			closeDialog();		
		}
	}

	public void preventClose() {
		_allowClose = false;
		_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
	/**
	 * HIDE_ON_CLOSE hides the dialog without disposing it.
	 */
	public void allowClose() {
		_allowClose = true;	
		_dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}
	/**
	 * The return value is not used by windowClosing; subclasses override this to act on close.
	 */
	public boolean closeDialog(){			
		return true;		
	}
}
