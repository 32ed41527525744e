/*
 * Shows a user report for one or more runs in a top-level window. The frame keeps its own list of
 * the runs, and a frame that is closed or hidden is disposed.
 */
package hec.rss.client.reports;

import hec.rss.model.RssRun;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

import rma.swing.RmaJFrame;

public class UserReportViewerFrame extends RmaJFrame {
	
	private UserReportViewerPanel _reportPanel;
	private UserReport _report;
	private List<RssRun> _runs = new ArrayList<>();

	public UserReportViewerFrame(UserReport report, List<RssRun> runs) {
		_report = report;
		// Copies the elements into the frame's own list, so later changes to the caller's list do
		// not reach the panel.
		_runs.addAll(runs);
		buildControls();
	}
	
	public UserReportViewerFrame(UserReport report, RssRun run) {
		_report = report;
		_runs.add(run);
		buildControls();
	}	

	protected void buildControls() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		setTitle("User Report - "+_report.getName());
		
		// The panel is given the frame's own list, so the runs passed to the constructor are what
		// it displays.
		_reportPanel = new UserReportViewerPanel(_report, _runs);
		getContentPane().add(_reportPanel, BorderLayout.CENTER);
		setJMenuBar(_reportPanel.getMenuBar());
		
		pack();
		setLocation();
		// Listeners are added and the panel positions the window only after pack() has given the
		// frame its size.
		_reportPanel.addTableListeners();
		_reportPanel.positionWindow(this);
	}
	
	public UserReportViewerPanel getReportPanel() {
		return _reportPanel;
	}
	
	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		
		// Hiding the frame disposes it, so a frame that has been hidden should be rebuilt rather
		// than shown again.
		if (!isVisible)
			dispose();
	}
}
