package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.client.reports.UserReport;
import hec.rss.client.reports.UserReportViewerFrame;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

/**
 * Static helper that keeps one window per report kind in static fields. Later calls hide or refill
 * that window instead of stacking copies; the private constructor blocks instances.
 */
public class PriroVanReportsFactory
{
	private static RssSummaryJFrame _repResSumm;
	private static RssSummaryJFrame _repJctSumm;
	private static RssSummaryJFrame _powerReport;
	private static RssSummaryJFrame _gatesReport;
	private static RssSummaryJFrame _repStageSumm;
	
	private static ConnectivityDlg _connectivityDlg;
	
	private static ElementListReport _reservoirListReport;
	private static ElementListReport _reachListReport;
	private static ElementListReport _junctionListReport;
	private static ElementListReport _diversionListReport;
	
	private PriroVanReportsFactory()
	{
		
	}
	
	public static RssSummaryJFrame displayReservoirSummaryReport(AbstractSimulation am,Vector altSelected)
	{
		// Each summary kind passes its own report type code. The flow and simulation-flow entries
		// both use type 1 and share _repJctSumm, so opening one hides the other.
		_repResSumm = displaySummaryReport(am,altSelected,0,_repResSumm);
		return _repResSumm;
	}
	
	public static RssSummaryJFrame displayFlowSummaryReport(AbstractSimulation am,List<SimulationRun> runsToReport)
	{
		// This List overload takes the frame before the type code, which is how it differs from
		// the Vector overload with the same parameter count.
		_repJctSumm = displaySummaryReport(am, runsToReport, _repJctSumm, 1);
		return _repJctSumm;
	}

	
	public static RssSummaryJFrame displaySimFlowSummaryReport(AbstractSimulation am,Vector altSelected)
	{
		_repJctSumm = displaySummaryReport(am,altSelected,1,_repJctSumm);
		return _repJctSumm;
	}
	
	public static RssSummaryJFrame displayPowerSummaryReport(AbstractSimulation am,Vector altSelected)
	{
		_powerReport = displaySummaryReport(am,altSelected,4,_powerReport);
		return _powerReport;
	}
	
	public static RssSummaryJFrame displayGatesSummaryReport(AbstractSimulation am,Vector altSelected)
	{
		_gatesReport = displaySummaryReport(am,altSelected,7,_gatesReport);
		return _gatesReport;
	}
	
	public static RssSummaryJFrame displayStageSummaryReport(AbstractSimulation am,Vector altSelected)
	{
		_repStageSumm = displaySummaryReport(am,altSelected,2,_repStageSumm);
		return _repStageSumm;
	}
	
	public static ConnectivityDlg displayConnectivitySummaryReport(AbstractSimulation am, Vector altSelected,RssSystem rssSystem)
	{
		System.out.println("Opening Connectivity Table");
		if (rssSystem == null)
		{
			JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "You must open a Network before opening the Connectivity Table");
			return null;
		}
		
		try
		{
			ClientApp.frame().setWaitCursor();
			// The connectivity dialog is created once and refilled from the given network on every
			// call.
			if (_connectivityDlg == null)
			{
				_connectivityDlg = new ConnectivityDlg();
			}
			_connectivityDlg.fillForm(rssSystem);
			_connectivityDlg.setLocationRelativeTo(hec.clientapp.client.ClientApp.frame());
			_connectivityDlg.setVisible(true);
			return _connectivityDlg;
		}
		finally
		{
			// The finally block restores the cursor on every exit, including the early returns and
			// any exception from filling the form.
			ClientApp.frame().setDefaultCursor();
		}
	}
	
	public static ElementListReport displayReservoirList(RssSystem rssSystem, RssReportsTableListener tableListener)
	{
		_reservoirListReport = displayListReport(rssSystem,0,_reservoirListReport,tableListener);
		return _reservoirListReport;
	}
	
	public static ElementListReport displayReachList(RssSystem rssSystem, RssReportsTableListener tableListener)
	{
		_reachListReport = displayListReport(rssSystem,1,_reachListReport,tableListener);
		return _reachListReport;
	}
	
	public static ElementListReport displayJunctionList(RssSystem rssSystem, RssReportsTableListener tableListener)
	{
		_junctionListReport = displayListReport(rssSystem,2,_junctionListReport,tableListener);
		return _junctionListReport;
	}
	
	public static ElementListReport displayDiversionList(RssSystem rssSystem, RssReportsTableListener tableListener)
	{
		_diversionListReport = displayListReport(rssSystem,3,_diversionListReport,tableListener);
		return _diversionListReport;
	}

	/**
	 * Always builds a new frame; the previous one is only hidden, not reused. altSelected must not
	 * be null because size() is called on it.
	 */
	private static RssSummaryJFrame displaySummaryReport(AbstractSimulation am, Vector altSelected, int reportType, RssSummaryJFrame currentRepSummaryFrame )
	{
		if (am == null)
		{
			return null;
		}
		
		try
		{
			ClientApp.frame().setWaitCursor();
			RssSummaryJFrame rssSumm = null;
			rssSumm = currentRepSummaryFrame;
			// The previous frame is hidden before the empty-selection check. With nothing
			// selected, the old report still disappears and null is returned, which the caller
			// then stores in its field.
			if (rssSumm != null && rssSumm.isVisible())
			{
				rssSumm.setVisible(false);
			}

			if (altSelected.size() == 0)
			{
				JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Please select the Alternatives to be included in the report", "No Alternatives Selected", JOptionPane.INFORMATION_MESSAGE );
				return null;
			}
			rssSumm = new RssSummaryJFrame(altSelected,am.getSimulationPath(),reportType,am);
			rssSumm.setLocationRelativeTo(hec.clientapp.client.ClientApp.frame());
			rssSumm.setVisible(true);
			// Assigning the parameter has no effect outside this method; callers keep the frame
			// only through the return value.
			currentRepSummaryFrame = rssSumm;
			return currentRepSummaryFrame;
		}
		finally
		{
			ClientApp.frame().setDefaultCursor();
		}
	}
	
	private static RssSummaryJFrame displaySummaryReport(AbstractSimulation am, List<SimulationRun> runsToReport, RssSummaryJFrame currentRepSummaryFrame, int reportType )
	{
		if (am == null)
		{
			return null;
		}
		
		try
		{
			ClientApp.frame().setWaitCursor();
			RssSummaryJFrame rssSumm = null;
			rssSumm = currentRepSummaryFrame;
			if (rssSumm != null && rssSumm.isVisible())
			{
				rssSumm.setVisible(false);
			}

			if (runsToReport.size() == 0)
			{
				JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Please select the Alternatives to be included in the report", "No Alternatives Selected", JOptionPane.INFORMATION_MESSAGE );
				return null;
			}
			rssSumm = new RssSummaryJFrame(runsToReport,am.getSimulationPath(),am,reportType);
			rssSumm.setLocationRelativeTo(hec.clientapp.client.ClientApp.frame());
			rssSumm.setVisible(true);
			currentRepSummaryFrame = rssSumm;
			return currentRepSummaryFrame;
		}
		finally
		{
			ClientApp.frame().setDefaultCursor();
		}
	}
	
	/**
	 * The passed-in report is neither reused nor hidden; each call opens a new window and the
	 * caller's field is pointed at it.
	 */
	private static ElementListReport displayListReport(RssSystem rssSystem, int tableType, ElementListReport eListReport, RssReportsTableListener tableListener)
	{
		if (rssSystem == null)
		{
			JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Please select a Network", "No Network Selected", JOptionPane.INFORMATION_MESSAGE );
			return null;
		}

		try
		{
			ClientApp.frame().setWaitCursor();
			
			eListReport = new ElementListReport();
			
			// A null listener is allowed; the table then has no listener attached.
			if (tableListener != null)
			{
				eListReport.addReportsTableListener(tableListener);
			}
			eListReport.fillForm(rssSystem, tableType);
			
			eListReport.setLocationRelativeTo(hec.clientapp.client.ClientApp.frame());
			eListReport.setVisible(true);
			return eListReport;
		}
		finally
		{
			ClientApp.frame().setDefaultCursor();
		}
	}
	
	/**
	 * Display Modified Reports
	 * @param m_Simulation the current simulation
	 * @param m_activeRun the active simulation run
	 * @param m_activeRssRun the run to report on
	 * @param actionCommand The actionCommand contains the path of the user report
	 */
	public static UserReportViewerFrame displayUserReport(AbstractSimulation m_Simulation, SimulationRun m_activeRun, RssRun m_activeRssRun, String actionCommand)
	{
		return displayUserReport(m_Simulation,m_activeRun,m_activeRssRun,actionCommand,true);
	}
	
	/**
	 * Display Modified Reports
	 * @param m_Simulation the current simulation
	 * @param m_activeRun the active simulation run
	 * @param m_activeRssRun the run to report on
	 * @param actionCommand The actionCommand contains the path of the user report
	 * @param display whether to show the viewer frame
	 */
	public static UserReportViewerFrame displayUserReport(AbstractSimulation m_Simulation, SimulationRun m_activeRun, RssRun m_activeRssRun, String actionCommand, boolean display)
	{
		
		// A null run returns null without showing any message.
		if (m_activeRssRun == null)
		{
			return null;
		}
		
		List<RssRun> runs = new ArrayList<RssRun>();
		runs.add(m_activeRssRun);
		
		return displayUserReport(m_Simulation,m_activeRun,runs,actionCommand, display);
	}
	
	/**
	 * Display Modified Reports
	 * @param m_Simulation the current simulation
	 * @param m_activeRun the active simulation run
	 * @param runsToReport the runs to report on
	 * @param actionCommand The actionCommand contains the path of the user report
	 */
	public static UserReportViewerFrame displayUserReport(AbstractSimulation m_Simulation, SimulationRun m_activeRun, List<RssRun> runsToReport, String actionCommand)
	{
		return displayUserReport(m_Simulation, m_activeRun, runsToReport, actionCommand, true);
	}
	
	/**
	 * Display Modified Reports
	 * @param m_Simulation the current simulation
	 * @param m_activeRun the active simulation run
	 * @param runsToReport the runs to report on
	 * @param actionCommand The actionCommand contains the path of the user report
	 * @param display whether to show the viewer frame
	 */
	public static UserReportViewerFrame displayUserReport(AbstractSimulation m_Simulation, SimulationRun m_activeRun, List<RssRun> runsToReport, String actionCommand, boolean display)
	{
		UserReportViewerFrame urv = null;
		// An empty or null path returns silently, before the simulation and run checks, so no
		// dialog appears.
		if (actionCommand == null || actionCommand.length() == 0)
		{
			return null;
		}
		
		if (m_Simulation == null)
		{
			JOptionPane.showMessageDialog(ClientApp.frame(),"Please open a Simulation before attempting to display a report");	
			return urv;
		}
		
		if (m_activeRun == null)
		{
			JOptionPane.showMessageDialog(ClientApp.frame(),"Please set a Run active before attempting to display a report");
			return urv;
		}

		urv = displayUserReport(runsToReport, actionCommand, display);
		return urv;
	}
	
	/**
	 * Displays a user report.
	 * @param runsToReport the runs to report on; the first one is shown
	 * @param actionCommand - the absolute path to the report (report identifier path)
	 * @param display whether to show the viewer frame
	 * @return The user report viewer frame used to display the reports.
	 */
	public static UserReportViewerFrame displayUserReport(List<RssRun> runsToReport, String actionCommand, boolean display)
	{
		UserReportViewerFrame urv = null;
		Identifier fileID = new Identifier(actionCommand);
		Identifier openedID;
		
		//open the report
		RmiFileManager cl = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		
		try
		{
			// Everything after this point uses the identifier returned by openFile, not the
			// requested one. A null result means the open failed.
			openedID = cl.openFile(UserId.getUserId(), fileID);
			if (openedID == null)
			{
				System.out.println("displayUserReport:failed to open report file "+fileID.getPath());
				JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Failed to open Report file "+fileID.getPath());
				return null;
			}
		}
		catch (RemoteException e)
		{
			System.out.println("displayUserReport:RMI error opening UserReport "+fileID.getPath()+" Error:"+e);
			JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Communication error opening UserReport "+fileID.getPath(),"Error",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		//parse the report into UserReport object
		UserReport userReport = new UserReport();
		userReport.setIdentifer(openedID);
		BufferedReader bReader = null;
		
		try
		{
			bReader = openedID.getFile().getBufferedReader();
			userReport.readReport(bReader);
		}
		catch (Exception ioe)
		{
			System.out.println("displayUserReport: IOError reading Report "+openedID.getPath()+" Error:"+ioe);
			JOptionPane.showMessageDialog(hec.clientapp.client.ClientApp.frame(), "Error reading UserReport "+openedID.getPath(),"Error",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		finally
		{
			// The reader is closed on both success and failure; an error while closing is ignored
			// because the report is already parsed or abandoned.
			if (bReader != null)
			{
				try {bReader.close();}
				catch (IOException ioe){}
			}
		}
		
		// Only the first run is shown. An empty list returns null even though the file was opened
		// and parsed.
		if (runsToReport.size() > 0)
		{
			urv = new UserReportViewerFrame(userReport, runsToReport.get(0));
			if (display)
			{
				urv.setVisible(true);
			}
			return urv;
		}
		
		return null;
		
	}
	
	/**
	 * Rebuild the Reports Menu item
	 * @param modelPath Base Model Path for this Menu item.
	 * @param reportsMenu The Menu that should get this action
	 * @param ael ActionListener to have when selected.
	 */
	
	public static void buildUserReportMenu(String modelPath, JMenu reportsMenu, ActionListener ael)
	{
		// A null model path leaves the existing menu items untouched.
		if (modelPath == null)
		{
			return;
		}
		
		// Removes everything after the first two components, working from the end so indices stay
		// valid. For example, 5 components removes indices 4, 3, 2.
		for (int i = reportsMenu.getMenuComponentCount() - 1; i >= 2; i--)
		{
			reportsMenu.remove(i);
		}
		
		RmiFileManager cl = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		Vector fileNames = null;
		try
		{
			// If this call fails, the menu has already been cleared and is left with only its
			// first two entries.
			fileNames = cl.getRemoteFileIDList(UserId.getUserId(), modelPath, "*.*");
		}
		catch(RemoteException re)
		{
			System.out.println("buildUserReportMenu:RemoteException occurred "+re);
			return;
		}
		
		Identifier fID = null;
		for (int i = 0; i < fileNames.size(); i++)
		{
			fID = (Identifier)fileNames.get(i);
			// Backup files, temp files, ReportIntervals.xml and directories are left out of the
			// menu.
			if ( !fID.getPath().endsWith(".bak") 
						&& ! fID.getPath().endsWith(".tmp") 
						&& ! fID.getPath().endsWith("ReportIntervals.xml") 
						&& ! fID.isDirectory())
			{
				JMenuItem reportItem = new JMenuItem(fID.getName());
				// Every item has the action command "userReport", so the report path is carried
				// only in the component name.
				reportItem.setName(fID.getPath());
				reportItem.setActionCommand("userReport");

				reportItem.addActionListener(ael);
				reportsMenu.add(reportItem);
				
			}
		}
	}


	/** The log the rs4 (v4) compute engine writes in the working directory on each compute. */
	public static final String V4_COMPUTE_LOG = "resimComputeEngineLog.txt";

	/**
	 * Shows the log of the most recent v4 compute (the compute engine's log file in the working
	 * directory) in a text window over the parent. When no compute has written the log, a message
	 * says so and null is returned.
	 */
	public static javax.swing.JDialog displayDebugReportForRecentV4Compute(java.awt.Frame parent)
	{
		java.io.File logFile = new java.io.File(V4_COMPUTE_LOG);
		if (!logFile.isFile())
		{
			JOptionPane.showMessageDialog(parent, "No v4 compute log found (" + logFile.getAbsolutePath() + ").",
					"Debug Report", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		String text;
		try
		{
			text = new String(java.nio.file.Files.readAllBytes(logFile.toPath()));
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(parent, "Failed to read " + logFile.getAbsolutePath() + ": " + e.getMessage(),
					"Debug Report", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		javax.swing.JDialog dlg = new javax.swing.JDialog(parent, "Debug Report for recent v4 Compute", false);
		javax.swing.JTextArea area = new javax.swing.JTextArea(text, 30, 100);
		area.setEditable(false);
		area.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
		dlg.getContentPane().add(new javax.swing.JScrollPane(area));
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
		return dlg;
	}

}
