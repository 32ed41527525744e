package hec.rss.model.engine.UI;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Debug window of the event queue engine: the time series history it wrote, replayed in an
 * RSEngineTSViewerPanel.
 */
public class RSEngineTSViewerFrame extends JFrame
{
	public RSEngineTSViewerFrame(int iteration)
	{
		super("Engine Time Series, iteration " + iteration);
		RSEngineTSViewerPanel panel = new RSEngineTSViewerPanel();
		panel.setViewerFrame(this);
		getContentPane().add(panel, BorderLayout.CENTER);
		setSize(1000, 700);
	}
}
