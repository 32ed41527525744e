package hec.rss.wq.client.results;

import hec.clientapp.client.HecG2dDialog;

import java.awt.Frame;

import javax.swing.JMenuBar;

/**
 * A plot dialog of water quality results read from the run's output, with a menu bar that the
 * dialogs add their constituent menus to.
 */
public abstract class AbstractTimeSeriesResultsDialog extends HecG2dDialog {

	public AbstractTimeSeriesResultsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		if (getJMenuBar() == null) {
			setJMenuBar(new JMenuBar());
		}
	}
}
