// Stand-in for the maker's hec.appInterface.AppDaddy: where libraries find the running application and its frame.
package hec.appInterface;

import hec.clientapp.client.ClientApp;

public class AppDaddy
{
	private static ApplicationFrame _frame;
	private static ClientApp _app;

	/** The application's main window (a Frame that is the ApplicationFrame). */
	@SuppressWarnings("unchecked")
	public static <F extends java.awt.Frame & ApplicationFrame> F getFrame()
	{
		return (F) _frame;
	}

	public static void setFrame(ApplicationFrame frame)
	{
		_frame = frame;
	}

	public static ClientApp getApp()
	{
		return _app;
	}

	public static void setApp(ClientApp app)
	{
		_app = app;
	}
}
