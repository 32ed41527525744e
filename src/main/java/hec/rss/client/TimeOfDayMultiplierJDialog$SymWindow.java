/*
 * Passes window-closing events from the multiplier dialog on to that dialog's own handler, and
 * ignores events raised by any other window.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TimeOfDayMultiplierJDialog$SymWindow extends WindowAdapter {
	private TimeOfDayMultiplierJDialog dialog;

	TimeOfDayMultiplierJDialog$SymWindow(TimeOfDayMultiplierJDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		Object object = event.getSource();
		if (object == dialog)
			dialog.TimeOfDayMultiplierJDialog_WindowClosing(event);
	}
}
