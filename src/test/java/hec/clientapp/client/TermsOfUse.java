package hec.clientapp.client;

import hec.tcu.AcknowledgeInterimTermsFileDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;

/**
 * For tests, which begin behind the terms of use: acts as the user who presses Acknowledge when
 * the terms dialog is shown.
 */
public final class TermsOfUse
{
	private TermsOfUse()
	{
	}

	/**
	 * Watches, in a thread of its own, for the terms dialog to show within the time and presses
	 * its Acknowledge button.
	 *
	 * @return set true once the button was pressed
	 */
	public static AtomicBoolean acknowledgeWhenAsked(long timeoutMillis)
	{
		AtomicBoolean pressed = new AtomicBoolean();
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + timeoutMillis;
			while (System.currentTimeMillis() < end)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof AcknowledgeInterimTermsFileDialog && w.isShowing())
					{
						AbstractButton b = findButton(w, "Acknowledge");
						if (b != null)
						{
							EventQueue.invokeLater(() -> {
								b.doClick();
								pressed.set(true);
							});
							return;
						}
					}
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, "acknowledge terms");
		t.setDaemon(true);
		t.start();
		return pressed;
	}

	static AbstractButton findButton(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
		{
			return (AbstractButton) c;
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				AbstractButton b = findButton(child, text);
				if (b != null)
				{
					return b;
				}
			}
		}
		return null;
	}
}
