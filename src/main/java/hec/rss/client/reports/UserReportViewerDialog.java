/*
 * Shows a single run's user report inside a dialog with the plot turned off. The dialog is modal
 * when its parent is, and the parent must not be null because its isModal() is called.
 */
package hec.rss.client.reports;

import hec.rss.model.RssRun;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;

import rma.swing.RmaJDialog;

public class UserReportViewerDialog extends RmaJDialog {
	
	private UserReportViewerPanel _reportPanel;
	private UserReport _report;
	private RssRun _run;
	

	public UserReportViewerDialog(Dialog parent, UserReport report, RssRun run) {
		super(parent, parent.isModal());
		_report = report;
		_run = run; 
		buildControls();
	}
	
	/**
	 * Runs in this order: build the panel, take its menu bar, pack so the window has a size, then
	 * attach the table listeners and let the panel place the window.
	 */
	protected void buildControls() {
		getContentPane().setLayout(new BorderLayout());
		setTitle("User Report - "+_report.getName());
		
		ArrayList runs = new ArrayList(1);
		runs.add(_run);
		_reportPanel = new UserReportViewerPanel(_report, runs);
		_reportPanel.setPlotEnabled(false);
		getContentPane().add(_reportPanel, BorderLayout.CENTER);
		setJMenuBar(_reportPanel.getMenuBar());
		
		pack();
		setLocationRelativeTo(getParent());		
		_reportPanel.addTableListeners();
		_reportPanel.positionWindow(this);
	}
}
