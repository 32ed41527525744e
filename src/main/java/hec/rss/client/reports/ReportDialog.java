package hec.rss.client.reports;

import hec.clientapp.client.ClientApp;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * base report dialog that saves/loads its size and location to/from the
 * application properties
 *
 */
public abstract class ReportDialog extends RmaJDialog {

	/**
	 * ctor.
	 * 
	 * @param parent
	 *            application frame
	 * @param modal
	 *            modal if true
	 */
	public ReportDialog(Frame parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * ctor.
	 * 
	 * @param parent
	 *            parent dialog
	 * @param modal
	 *            modal if true
	 */
	public ReportDialog(Dialog parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * persist dialog size and location to application properties file
	 */
	protected void saveSizeAndLocation() {
		// Values are stored as "width,height" and "x,y", for example "640,480" and "100,50".
		String prefix = getPropPrefix();
		String size = String.valueOf(getWidth()) + ","	+ String.valueOf(getHeight());
		Point loc = getLocation();
		String location = String.valueOf(loc.x) + "," + String.valueOf(loc.y);
		ClientApp.app().putAppProp(prefix + ".windowSize", size);
		ClientApp.app().putAppProp(prefix + ".windowLocation", location);
	}


	/**
	 * retrieve persisted values for location and size and set them on this
	 * dialog
	 */
	protected void setSizeAndLocation() {
		String prefix = getPropPrefix();
		String size = ClientApp.app().getAppProp(prefix + ".windowSize");
		String loc = ClientApp.app().getAppProp(prefix + ".windowLocation");

		// These defaults to the current size are also used in the on-screen test below when no
		// size is stored.
		int w = getWidth();
		int h = getHeight();

		if (size != null) {
			// comma delimited
			String ww = RMAIO.getType(size, ",");
			String hh = RMAIO.getParam(size, ",");
			// Both halves must be non-empty. Each is parsed with the current dimension passed as
			// the fallback value.
			if (ww != null && hh != null && ww.length() > 0 && hh.length() > 0) {
				w = RMAIO.parseInt(ww, getWidth());
				h = RMAIO.parseInt(hh, getHeight());
				setSize(w, h);
			}
		}

		if (loc != null) {
			// Screen bounds come from the parent's graphics configuration, or from the application
			// frame's when there is no parent.
			GraphicsConfiguration gc = null;
			Container parent = getParent();
			if (parent != null)
				gc = parent.getGraphicsConfiguration();
			else {
				gc = ClientApp.frame().getGraphicsConfiguration();
			}

			// If the stored location cannot be split, the current location is tested instead.
			int x = getLocation().x;
			int y = getLocation().y;
			String xx = RMAIO.getType(loc, ",");
			String yy = RMAIO.getParam(loc, ",");
			if (xx != null && yy != null && xx.length() > 0 && yy.length() > 0) {
				x = RMAIO.parseInt(xx, getLocation().x);
				y = RMAIO.parseInt(yy, getLocation().y);
			}
			// A partial overlap is enough to restore. For example, a 400x300 window at 2000,100
			// misses a 0,0,1920x1080 screen, so the dialog keeps its current location.
			Rectangle screen = gc.getBounds();
			Rectangle window = new Rectangle(x, y, w, h);
			// only restore the location if the dialog stays on screen
			if (window.intersects(screen)) {
				setLocation(x, y);
				validate();
				invalidate();
				repaint();
			}
		}
	}

	/**
	 * get prefix for application property file settings of this class
	 * 
	 * @return prefix
	 */
	abstract public String getPropPrefix();
}
