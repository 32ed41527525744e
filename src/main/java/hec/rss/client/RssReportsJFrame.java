package hec.rss.client;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.rss.client.reports.PrintableReport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;

/**
 * Frame holding an RssReportsJPanel with a File menu for export, print and close.
 */

public class RssReportsJFrame extends RmaJFrame implements PrintableReport, ActionListener
{
	/**
	 * The delegating methods below all dereference _rrp. The public constructors set it, and
	 * makeForm and updateReport replace it.
	 */
	protected RssReportsJPanel _rrp;

	JMenuBar _menuBar;
	JMenu _fileMnu;
	JMenuItem _printItem;
	JMenuItem _printPreviewItem;
	JMenuItem _exportItem;
	JMenuItem _closeCmd;

	/**
	 * Constructor.
	 * 
	 * @param listOfRss List of runs
	 * @param filename name of RSS file
	 * @param nflag report type flag
	 * @param cont manager list container
	 */
	public RssReportsJFrame(Vector listOfRss, String filename, int nflag, ManagerProxyListContainer cont)
	{
		super();
		setReport(new RssReportsJPanel(listOfRss, filename, nflag, cont));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Constructor.
	 * 
	 * @param listOfRunFiles List of runs
	 * @param nflag report type flag
	 */
	public RssReportsJFrame(Vector listOfRunFiles, int nflag)
	{
		super();
		setReport(new RssReportsJPanel(listOfRunFiles, nflag));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Constructor for making an RssReportsJFrame from run and report names.
	 * 
	 */
	public RssReportsJFrame(String[] runNames, String[] reportNames, boolean isAlt)
	{
		super();
		_rrp = new RssReportsJPanel(runNames, reportNames, isAlt);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	
	public void updateReport(String[] runNames, String[] reportNames, boolean isAlt)
	{
		
		// This only replaces the panel reference; makeForm is what adds a panel to the content
		// pane.
		_rrp = new RssReportsJPanel(runNames, reportNames, isAlt);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * For subclasses that build their own panel and call makeForm.
	 */
	protected RssReportsJFrame()
	{}

	/**
	 * Closes the runs of the report panel.
	 * 
	 */
	public void closeRuns()
	{
		_rrp.closeRuns();
	}

	/**
	 * Gets the runs for the specified run names.
	 * 
	 * @param runNames List of run names
	 * @param filename The name of the RSS file
	 * 
	 * @return List of runs
	 */
	public List getRunVec(Vector runNames, String filename)
	{
		return _rrp.getRunVec(runNames, filename);
	}

	/**
	 * Lays out the frame and builds the menu.
	 * 
	 * @param rrp RssReportsJPanel to show.
	 */
	protected void makeForm(RssReportsJPanel rrp)
	{
		setReport(rrp);
		// The frame opens at 550x330; the default size is 450x330.
		setSize(550, 330);
		setDefaultSize(450, 330);
		this.getContentPane().setLayout(new GridBagLayout());
		this.getContentPane().add(rrp, new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 3, 0, 3), 0, 0));

		_menuBar = new JMenuBar();
		_fileMnu = new JMenu("File");
		_fileMnu.setMnemonic('F');

		_exportItem = new JMenuItem("Export", 'E');
		_exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK, false));
		_exportItem.addActionListener(this);
		_fileMnu.add(_exportItem);

		_fileMnu.addSeparator();

		_printItem = new JMenuItem("Print", 'P');
		_printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK, false));
		_printItem.addActionListener(this);
		_fileMnu.add(_printItem);

		_printPreviewItem = new JMenuItem("Print Preview", 'v');
		// Print Preview uses Ctrl+Shift+O with the DOWN_MASK modifiers, while the other items use
		// ActionEvent.CTRL_MASK.
		_printPreviewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		_printPreviewItem.addActionListener(this);
		_fileMnu.add(_printPreviewItem);
		_fileMnu.addSeparator();

		_closeCmd = new JMenuItem("Close", 'C');
		_closeCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		_closeCmd.addActionListener(this);
		_fileMnu.add(_closeCmd);

		_menuBar.add(_fileMnu);
		this.setJMenuBar(_menuBar);
		// Closing the window goes through CloseCmd_Action, so table cells are deleted just as with
		// File > Close.
		this.addWindowListener(new SymWindow(this));
	}

	/**
	 * Redirects the user's selection to the appropriate method.
	 * 
	 * @param e Which menu was selected
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Sources are compared by identity with the items made in makeForm; any other source is
		// ignored.
		Object source = e.getSource();
		if (source == _closeCmd)
		{
			CloseCmd_Action();
		} else if (source == _printItem)
		{
			printReport();
		} else if (source == _printPreviewItem)
		{
			printPreviewReport();
		} else if (source == _exportItem)
		{
			exportReport();
		}
	}

	/**
	 * Close report.
	 *  
	 */
	void CloseCmd_Action()
	{
		// The table cells are deleted before hiding. This method only hides the frame; disposal
		// comes from DISPOSE_ON_CLOSE.
		_rrp.rTbl_table.deleteCells();
		this.setVisible(false);
	}

	public void printReport()
	{
		_rrp.printReport();

	}

	public void printPreviewReport()
	{
		_rrp.printPreviewReport();

	}

	/**
	 * Exports the report.
	 * 
	 */
	public void exportReport()
	{
		_rrp.exportReport();
	}

	/**
	 * Returns the table from the Reports.
	 * 
	 * @return The RmaJTable for the the report
	 */
	public RmaJTable getTable()
	{
		return _rrp.getTable();
	}
	
	private void setReport(RssReportsJPanel rrp)
	{
		this._rrp = rrp;
	}

	/**
	 * Closes the report when its window is closing.
	 */
	static class SymWindow extends WindowAdapter 
	{
		private RssReportsJFrame frame;

		/**
		 * Constructor.
		 * 
		 * @param frame The window
		 */
		SymWindow(RssReportsJFrame frame) 
		{
			super();
			this.frame = frame;
		}

		/**
		 * Calls the appropriate method if the window will close.
		 * 
		 * @param e The window event
		 */
		public void windowClosing(WindowEvent e) 
		{
			Object source = e.getSource();
			// The adapter reacts only to events from the frame it was built for.
			if (source == frame) 
			{
				frame.CloseCmd_Action();
			}
			
		}
	}

} //end class
