/*
 * Shows a user report as a panel with a title label, a header label, one table per report block
 * stacked vertically, and a footer label, plus a menu bar whose items call this panel's public
 * action methods by name. The constructor copies the runs, builds the components and menus, then
 * fills each table from the report's computed block data. Listeners attached by addTableListeners
 * keep column widths equal across the tables and set flags. saveReportAction uses those flags to
 * write only the changed window geometry, column widths and table font into the report options
 * before writing the report file. The same tables feed export, printing and plotting.
 */
package hec.rss.client.reports;

import hec.gfx2d.G2dDialog;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.annotation.Scriptable;
import hec.rss.model.RssRun;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.swing.FontChooser;
import rma.swing.MlLabel;
import rma.swing.RmaInsets;
import rma.swing.event.ReflectMultiListener;
import rma.swing.table.MultiTablePrintManager;
import rma.swing.table.RmaCellRenderer;
import rma.swing.table.RmaJTableExportDialog;
import rma.swing.table.TableExportOptions;
import rma.swing.table.TablePrintProperties;
import rma.util.RMAConst;

/**
 * All components sit in one GridBagLayout column, each on its own gridy row, in the order title,
 * header, tables, footer.
 */
public class UserReportViewerPanel extends JPanel 
{
	/** title text		 */
	private MlLabel		_titleText;

	/** header text		 */
	private MlLabel		_headerText;

	/** blocks for report, one table per block, stacked vertically.
	 */
	private UserReportViewerPanel$ReportTable[] 	_reportBlocks;

	/** footer text		 */
	private MlLabel		_footerText;

	/**
	 * Built by buildMenus but not added to this panel; the enclosing window must fetch it through
	 * getMenuBar and install it.
	 */
	private JMenuBar	_mbar;

	private JMenuItem	_plotMenuItem;

	/** report used to display model in table	 */
	private UserReport	_report;

	/** runs represented by report.	 */
	private List<RssRun> 		_runs = new ArrayList<RssRun>();

	/**
	 * Maps each menu item to the name of a public method on this panel, so those method names must
	 * stay in step with the strings in buildMenus.
	 */
	private ReflectMultiListener	_listener;

	/**
	 * Created at the end of buildControls but only attached by addTableListeners; the same
	 * instance must be used for adding and removing, or removeComponentListeners would detach
	 * nothing.
	 */
	private ComponentAdapter _compAdapter;

	/**
	 * Set by updateTableColumnWidths once any table's columns are resized; it makes
	 * saveReportAction store column widths.
	 */
	private boolean 	_columnsResized;

	/** has the window moved, used to determine if report option need saving */
	boolean 	_windowMoved;

	/** has the window resized, used to determine if report option need saving */
	boolean 			_windowResized;

	/**
	 * Set only after the user picks a table font, so saveReportAction stores a table font only
	 * when one was chosen.
	 */
	private boolean _tablesFontSet;

	/**
	 * Replaced on every print or preview call by getTablePrintManager.
	 */
	private MultiTablePrintManager _tablePrintManager;

	/**
	 * Created on first export and then kept, so the options chosen last time are shown again.
	 */
	private RmaJTableExportDialog _exportOptionsDialog;

	/**
	 * The three missing-value items share one ButtonGroup, and the M and -M- items' own labels are
	 * the text used for missing cells.
	 */
	private JRadioButtonMenuItem _showMissingAsBlankMenuItem;

	private JRadioButtonMenuItem _showMissingAsM;

	private JRadioButtonMenuItem _showMissingAsDashMDash;

	private JCheckBoxMenuItem _showCommasMenuItem;


	/**
	 * Constructor
	 * 
	 * @param report		report used by this tabel
	 * @param runs		runs that report displays
	**/
	public UserReportViewerPanel(UserReport report, List<RssRun> runs)
	{
		// The layout is empty here; buildControls adds every component with GridBagConstraints.
		super(new GridBagLayout());

		_report = report;

		// buildControls reads _runs.get(0), so the runs list must not be empty or construction
		// throws.
		_runs.addAll(runs);

		// Must run before fillTables, which writes into the tables that buildControls creates.
		buildControls();

		fillTables();
	}

	public JMenuBar getMenuBar()
	{
		return _mbar;
	}

	/**
	 * position window based on report options
	 * 
	 * @param win window to size and position
	**/
	public void positionWindow(Window win)
	{
		// Each stored option replaces the matching part of the current size or location only when
		// it is defined. For example, a stored width of 800 with an undefined height gives the
		// window 800 by its current height.
		UserReportOptions urop = _report.getOptions();

		Dimension d = win.getSize();

		int w 	= urop.getReportWidth();
		int h 	= urop.getReportHeight();
		int x 	= urop.getReportXPosition();
		int y 	= urop.getReportYPosition();

		if (!RMAConst.isUndefinedValue(w))
			d.width = w;

		if (!RMAConst.isUndefinedValue(h))
			d.height = h;	

		// Size is applied before location, each from its own possibly partial set of stored
		// values.
		win.setSize(d);

		Point p = win.getLocation();

		if (!RMAConst.isUndefinedValue(x))
			p.x = x;
		
		if (!RMAConst.isUndefinedValue(y))
			p.y = y;	

		win.setLocation(p);
	}

	/**
	 * close action performed. 
	 * --Method called from reflection.  
	**/
	public void closeAction()
	{
		// Only hides the window, so it can be shown again with its state intact.
		Window win = SwingUtilities.windowForComponent(this);

		if (win != null)
			win.setVisible(false);
	}

	/**
	 * Plot action performed.
	 * --Method called from reflection.
	**/
	public void plotAction()
	{
		Vector dset = new Vector();

		// _reportBlocks has one entry per report block, so this visits every block and gathers all
		// their data sets in block order for one non-modal plot dialog.
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			UserReportBlock block = _report.getBlockAt(i);
			dset.addAll(block.getDataSets());
		}

		G2dDialog dlg = new G2dDialog(null, "User Report - " + _report._name, false, dset);

		dlg.setVisible(true);
	}

	/**
	 * Show missing as blank action performed.
	 * --Method called from reflection.
	**/
	public void showMissingAsBlankAction()
	{
		// The blank choice uses the empty string as the missing-value text.
		showMissingAction("");
	}

	/**
	 * Show missing as M action performed.
	 * --Method called from reflection.
	**/
	public void showMissingAsMAction()
	{
		// The menu item's label is the marker, so renaming the item changes what missing cells
		// show.
		showMissingAction(_showMissingAsM.getText());
	}

	/**
	 * Show missing as -M- action performed.
	 * --Method called from reflection.
	**/
	public void showMissingAsDashMDashAction()
	{
		showMissingAction(_showMissingAsDashMDash.getText());
	}

	/**
	 * Show commas action performed.
	 * --Method called from reflection.
	**/
	public void showCommasAction()
	{
		// Starts at column 1 so the date column is left alone, changes only columns drawn by an
		// RmaCellRenderer, and repaints each table because changing a renderer does not redraw it.
		boolean showCommas = _showCommasMenuItem.isSelected();

		for(int i = 0; i < _reportBlocks.length; i++)
		{
			TableColumnModel tcm = _reportBlocks[i].getColumnModel();

			for(int c = 1; c < tcm.getColumnCount(); c++)
			{
				TableColumn tc = tcm.getColumn(c);

				TableCellRenderer tcr = tc.getCellRenderer();

				if (tcr instanceof RmaCellRenderer) {
					RmaCellRenderer rcr = (RmaCellRenderer)tcr;
					rcr.setShowCommas(showCommas);
				}
			}
			_reportBlocks[i].repaint();
		}
	}

	/**
	 * Print report action performed. 
	 * --Method called from reflection.
	**/
	public void printReportAction()
	{
		// A new print manager is built each time so the titles and page text reflect the current
		// report settings.
		MultiTablePrintManager pmgr = getTablePrintManager();

		pmgr.printTables();
	}

	/**
	 * Print report preview action performed. 
	 * --Method called from reflection.
	**/
	public void printPreviewAction()
	{
		MultiTablePrintManager pmgr = getTablePrintManager();

		pmgr.printPreview();
	}

	/**
	 * Show export dialog, get destination and export data.
	 * --Method called from reflection.
	**/
	public void exportReportAction()
	{
		// The dialog is anchored to the first table, so at least one report block must exist.
		if (_exportOptionsDialog == null) {
			_exportOptionsDialog = RmaJTableExportDialog.getExportDialog(_reportBlocks[0]);
		}

		_exportOptionsDialog.setVisible(true);

		if (_exportOptionsDialog.isCanceled())
			return;

		Frame frame = JOptionPane.getFrameForComponent(this);

		// The wait cursor covers only the creation of the file chooser and is restored before the
		// save dialog opens.
		if (frame != null)
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// create file chooser
		JFileChooser fc = new JFileChooser();
		// The chooser opens in the JVM's working directory.
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		//restore frame cursor
		if (frame != null)
			frame.setCursor(Cursor.getDefaultCursor());

		// Show dialog; get destination file
		int choice = fc.showSaveDialog(this);

		// did user cancel dialog ?
		if (choice != JFileChooser.APPROVE_OPTION)
			return;

		File file = fc.getSelectedFile();

		if (file == null)
			return;

		// Export data !
		exportReportAction(file, _exportOptionsDialog.getExportOptions());
	}

	/**
	 * Writes the title lines, the header lines, each block's table in order, then the footer
	 * lines, as they appear on screen. The result is false when the file cannot be opened or a
	 * label section fails to write.
	 */
	@Scriptable
	public boolean exportReportAction(File file, TableExportOptions toOpts)
	{
		BufferedWriter writer = null;
		try {
			// FileWriter replaces any existing content of the file.
			writer = new BufferedWriter(new FileWriter(file));
		} catch (IOException e) {
			System.out.println("exportData: failed to open file " + file.getPath() + " error " + e);
			JOptionPane.showMessageDialog(this, "Failed to open export file "  + file.getPath());
			return false;
		}

		boolean ok = true;

		ListModel lm = this._titleText.getModel();


		if (this.writeListModel(writer, lm) == false)
			ok = false;

		if (this.writeListModel(writer, this._headerText.getModel()) == false)
			ok = false;

		for(int i = 0; i < this._reportBlocks.length; i++)
		{
			_reportBlocks[i].exportData(writer, toOpts);
		}

		if (this.writeListModel(writer, this._footerText.getModel()) == false)
			ok = false;

		// Closing flushes the buffered text; a failure on close is ignored and does not change the
		// returned result.
		try {
			writer.close();
		} catch (IOException e) {
		}

		return ok;
	}


	/**
	 * save user report
	 * --Method called from reflection.
	**/
	public void saveReportAction()
	{
		// Copies into the report options only what changed in this session, then writes the whole
		// report to the file named by the report's identifier.
		UserReportOptions uropts = _report.getOptions();

		Window win = SwingUtilities.windowForComponent(this);

		// has the window changed size or location?
		if (_windowResized) {
			Dimension d = win.getSize();
			uropts.setReportWidth(d.width);
			uropts.setReportHeight(d.height);
		}

		if (_windowMoved) {
			Point p = win.getLocation();
			uropts.setReportXPosition(p.x);
			uropts.setReportYPosition(p.y);
		}

		// have column widths changed?
		if (_columnsResized) {

			// Widths are read from the first table only, because updateTableColumnWidths keeps
			// every table's column widths equal.
			UserReportViewerPanel$ReportTable table = _reportBlocks[0];
			TableColumnModel tcm = table.getColumnModel();
			int ncol = tcm.getColumnCount();

			// Table column 0 is the date column, which has its own stored width.
			uropts.setDateColWidth(tcm.getColumn(0).getWidth());

			for(int i = 0; i < _report.getBlockCount(); i++) {
				UserReportBlock reportBlock = _report.getBlockAt(i);
				List<UserReportColumn> columns = reportBlock.getColumns();

				int tableCols = columns.size();
				// account for phantom columns 
				int cols = Math.min(tableCols + 1, ncol);
				// skip counts the hidden report columns passed so far, so table column c maps to
				// report column c - 1 + skip.
				int skip = 0;

				for(int c = 1; c < cols; c++) {
					// hidden columns are not in the table, the width belongs to the next one
					// Example: with report column index 2 hidden, at c = 3 the width of table
					// column 3 is stored on report column index 3.
					while (c - 1 + skip < tableCols && columns.get(c - 1 + skip).getOptions().isHidden())
						++skip;

					// Stops when the remaining report columns are all hidden and no report column
					// is left for this table column.
					if (c - 1 + skip >= tableCols)
						break;

					UserReportColumn col = columns.get(c - 1 + skip);
					TableColumn tc = tcm.getColumn(c);

					col.getOptions().setColumnWidth(tc.getWidth());
				}
			}
		}

		// The table font is saved only if the user chose one through editTableFontAction.
		if (_tablesFontSet)
			_report.getOptions().setTableFont(_reportBlocks[0].getFont());

		UserReportHeaderFooter headerFooter = _report.getHeaderFooter();

		// The three label fonts are always stored, whether or not they were changed.
		headerFooter.setFooterFont(_footerText.getFont());
		headerFooter.setHeaderFont(_headerText.getFont());
		headerFooter.setTitleFont(_titleText.getFont());

		Identifier id = _report.getIdentifier();

		HecFile hf = id.getFile();

		// With no file, nothing is written, but the options above have already been updated in
		// memory.
		if (hf == null) {
			System.out.println("saveReportAction:Failed to save Report " 
				+ _report.getName() + ". No HecFile to save to.");
			return;
		}

		System.out.println("saveReportAction:saving report " + hf.getPath());
		BufferedWriter writer = hf.getBufferedWriter();

		try {
			// A write error is only printed, and the finally block still closes the writer.
			_report.writeReport(writer);
		} catch (IOException e) {
			System.out.println("saveReportAction:Error writing " + hf.getPath()
				+ " Error:" + e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				// eat this
			}
		}
	}

	/**
	 * Edit Title Font action performed. 
	 * --Method called from reflection.
	**/
	public void editTitleFontAction()
	{
		// Label font changes are not flagged, because saveReportAction stores all three label
		// fonts on every save.
		editComponentFont(_titleText);
	}

	/**
	 * Edit Header Font action performed. 
	 * --Method called from reflection.
	**/
	public void editHeaderFontAction()
	{
		editComponentFont(_headerText);
	}

	/**
	 * Edit Footer Font action performed. 
	 * --Method called from reflection.
	**/
	public void editFooterFontAction()
	{
		editComponentFont(_footerText);
	}

	/**
	 * Edit Tables Font action performed.
	 * --Method called from reflection.
	**/
	public void editTableFontAction()
	{
		Window win = SwingUtilities.windowForComponent(this);

		FontChooser fc;

		// FontChooser needs a Dialog or Frame owner, so the window is cast to whichever it is; the
		// chooser starts from the first table's font.
		if (win instanceof Dialog) 
		{
			Dialog frame = (Dialog) win;

			fc = new FontChooser(frame, "Change Font", true, _reportBlocks[0].getFont());
		} 
		else 
		{
			Frame frame = (Frame) win;

			fc = new FontChooser(frame, "Change Font", true, _reportBlocks[0].getFont());
		}

		Font font = fc.getSelectedFont();

		// A null selection leaves all fonts unchanged and does not set _tablesFontSet.
		if (font == null)
			return;

		setTablesFont(font);

		_tablesFontSet = true;
	}

	/**
	 * Called to set updated report column widths
	 * 
	 * @param widths 	column widths, the first being the date column
	**/
	protected void setTableColumnWidths(int[] widths)
	{
		// Widens each entry so it fits the widest line of that column's header in any table,
		// measured with the first table's header font, then applies the same array to every table.
		// The caller's array is changed in place. For example, widths[1] = 60 with a header whose
		// longest line measures 70 becomes 80.
		Font f = _reportBlocks[0].getTableHeader().getFont();
		FontMetrics fm = _reportBlocks[0].getTableHeader().getFontMetrics(f);

		for(int i = 0; i < _reportBlocks.length; i++)
		{
			UserReportViewerPanel$ReportTable t = _reportBlocks[i];
			TableColumnModel tcm = t.getColumnModel();
			int cols = tcm.getColumnCount();

			// Columns beyond the array or beyond the table are skipped.
			int nc = Math.min(cols, widths.length);

			for(int c = 0; c < nc; c++) {

				TableColumn tc = tcm.getColumn(c);

				// Header values must be non-null Strings, since they are cast and searched for
				// newlines.
				int w = getWidestStringWidth((String)tc.getHeaderValue(), fm);

				widths[c] = Math.max(w, widths[c]);
			}
		}

		for(int i = 0; i < _reportBlocks.length; i++)
		{
			_reportBlocks[i].setColumnWidths(widths);
		}
	}

	/**
	 * set if plot menu item is enabled
	 * 
	 * @param plotEnabled
	**/
	public void setPlotEnabled(boolean plotEnabled)
	{
		// Only valid after buildMenus has created the item.
		_plotMenuItem.setEnabled(plotEnabled);
	}

	/**
	 * Called to set the font to to be used for tables
	 * 
	 * @param font
	**/
	protected void setTablesFont(Font font)
	{
		// Applies the font to every table and its header, then resizes rows only when needed.
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			_reportBlocks[i].setFont(font);
			_reportBlocks[i].getTableHeader().setFont(font);
		}

		FontMetrics fm = _reportBlocks[0].getFontMetrics(font);

		int lineHeight = fm.getHeight();

		int rowHeight = _reportBlocks[0].getRowHeight();

		// Rows are resized only if the text is taller than a row or shorter than 90% of it. With a
		// row height of 16, a line height of 15 keeps 16 (15 ≥ 14.4), 14 sets 14, and 18 sets 18.
		if (lineHeight > rowHeight || lineHeight < rowHeight * .90) {
			for(int i = 0; i < _reportBlocks.length; i++)
			{
				_reportBlocks[i].setRowHeight(lineHeight);
			}
		}
	}

	/**
	 * Returns the pixel width of the widest newline-separated line plus 10 pixels of padding; for
	 * example, "Flow\ncfs" whose lines measure 30 and 22 returns 40. text must not be null.
	 */
	protected int getWidestStringWidth(String text, FontMetrics fm)
	{
		if (text.indexOf("\n") == -1)
			return fm.stringWidth(text) + 10;

		StringTokenizer strtok = new StringTokenizer(text, "\n");

		int width = 0;

		while(strtok.hasMoreTokens())
		{
			width = Math.max(fm.stringWidth(strtok.nextToken()), width);
		}

		return width + 10;
	}

	/**
	 * Called to fill table with computed data.
	**/
	protected void fillTables()
	{
		// Does nothing without a report or runs; otherwise the report computes its data once for
		// all runs before the tables are copied.
		if (_report == null)
			return;

		if (_runs.size() == 0)
			return;

		_report.fillData(_runs);

		for(int i = 0; i < _reportBlocks.length; i++)
		{
			UserReportBlock block = _report.getBlockAt(i);

			// A block with no table is skipped and its table stays empty.
			Object [][]  table = block.getTable();

			if (table == null)
				continue;

			UserReportViewerPanel$ReportTable reportTable = _reportBlocks[i];

			int nrows = block.getValueColumnCount();
			// The extra column is the date column at index 0.
			int ncols = block.getColumnCount() + 1;

			reportTable.setNumRows(nrows);

			for(int col = 0; col < ncols; col++)
			{
				for(int row = 0; row < nrows; row++)
				{
					// The block table is indexed column first, so the indexes are swapped when
					// writing into the row-first table.
					reportTable.setCell(table[col][row], row, col);
				}
			}
		}
	}

	/**
	 * Called to build ui
	**/
	protected void buildControls()
	{
		// The title, header and footer are all formatted from the first run only.
		UserReportHeaderFooter hf = _report.getHeaderFooter();	

		//
		// titletext
		//
		String text = hf.formatTitle(_runs.get(0));

		_titleText = new MlLabel(text);
		_titleText.setHorizontalAlignment(SwingConstants.CENTER);
		_titleText.setName(text);
		_titleText.setFont(hf.getTitleFont());

		// One constraints object is reused for every row; later rows change only gridy, fill and
		// weighty, so the anchor, insets and horizontal weight set here carry down.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = RmaInsets.insets(5,5,0,5);
		add(_titleText, gridBagConstraints1);

		//
		// headertext
		//
		text = hf.formatHeader(_runs.get(0));

		_headerText = new MlLabel(text);
		_headerText.setHorizontalAlignment(SwingConstants.LEFT);
		_headerText.setName(text);
		_headerText.setFont(hf.getHeaderFont());

		// The header keeps its natural size instead of stretching across the panel.
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.gridy = 1;
		add(_headerText, gridBagConstraints1);

		//
		// Build table(s).
		//

		_reportBlocks = new UserReportViewerPanel$ReportTable[_report.getBlockCount()];
		// updateTableColumnWidths copies widths by index and assumes every other table has at
		// least as many columns as the resized one; each table is built from
		// getHeaders(maxColCnt).
		int maxColCnt = _report.getMaxVisibleColumnCount();

		javax.swing.BoundedRangeModel hsbmodel = null;
		javax.swing.BoundedRangeModel vsbmodel = null;

		//+1 for date column
		int[] colWidths = new int[maxColCnt + 1];
		// Index 0 holds the stored date column width, and the others start at the default minimum;
		// values from getColumnIndexes below can only raise them.
		Arrays.fill(colWidths, _report.getOptions().getDefaultMinColWidth());
		colWidths[0] = _report.getOptions().getDateColWidth();

		for(int i = 0; i < _reportBlocks.length; i++)
		{
			UserReportBlock reportBlock = _report.getBlockAt(i);
			UserReportViewerPanel$ReportTable table = new UserReportViewerPanel$ReportTable(this, this,
					reportBlock.getHeaders(maxColCnt));

			_reportBlocks[i] = table;

			int []  w = reportBlock.getColumnIndexes(_report.getOptions().getDefaultMinColWidth());

			// tables share the first table's horizontal scroll bar model
			if (i == 0) {
				// Every later table takes the first table's horizontal model, so scrolling one
				// table sideways scrolls them all.
				hsbmodel = table.getScrollPane().getHorizontalScrollBar().getModel();
			} else {
				table.getScrollPane().getHorizontalScrollBar().setModel(hsbmodel);
			}

			// non stats blocks share one vertical scroll bar model
			if (vsbmodel == null && !reportBlock.isStatsOnly()) {
				vsbmodel = table.getScrollPane().getVerticalScrollBar().getModel();
			} else if (vsbmodel != null && ! reportBlock.isStatsOnly()) {
				table.getScrollPane().getVerticalScrollBar().setModel(vsbmodel);
			}

			for(int c = 0; c < w.length; c++) {
				colWidths[c + 1] = Math.max(colWidths[c + 1], w[c]);
			}

			table.setUnitsHeaderRenderer();

			// The tables are read-only and do not auto-resize, so set widths hold and wide reports
			// scroll horizontally; values are right-aligned and the date column is centered.
			table.setAddRemoveEnabled(false);
			table.setEnabled(false);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setHorizontalAlignment(SwingConstants.RIGHT);
			table.setHorizontalAlignment(0, SwingConstants.CENTER);

			int []  oc = reportBlock.getSpecialColumnIndexes();

			if (oc.length > 0) {
				// work backwards from hidden column indexes
				// avoids having to shift our found offsets.
				for(int j = oc.length - 1; j >= 0; j--) 
				{
					// The indexes are block column positions, shifted by one for the date column.
					table.setColumnVisible(oc[j] + 1, false, 0);
				}
			}

			++gridBagConstraints1.gridy;
			// Each table row gets weighty 1, so the tables share extra height while the labels
			// keep weighty 0.
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			add(_reportBlocks[i].getScrollPane(), gridBagConstraints1);
		}

		Font font;

		// The saved font is applied before widths are computed, because setTableColumnWidths
		// measures headers in the header font that setTablesFont sets.
		if ((font = _report.getOptions().getTableFont()) != null) {
			setTablesFont(font);
		}

		setTableColumnWidths(colWidths);

		text = hf.formatFooter(_runs.get(0));

		_footerText = new MlLabel(text);
		_footerText.setName(text);
		_footerText.setHorizontalAlignment(SwingConstants.LEFT);
		_footerText.setFont(hf.getFooterFont());

		++gridBagConstraints1.gridy;
		gridBagConstraints1.weighty = 0;
		// The footer keeps its natural height and width in the last row.
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		add(_footerText, gridBagConstraints1);

		//
		// Menus
		//
		buildMenus();

		// The adapter is not attached here; addTableListeners attaches it once the panel is in a
		// window.
		_compAdapter = new UserReportViewerPanel$1(this);
	}

	protected void addComponentListeners(UserReportViewerPanel$ReportTable table)
	{
		// The table, its header and its scroll pane are all watched, and the adapter resolves each
		// back to this table.
		table.addComponentListener(_compAdapter);
		table.getTableHeader().addComponentListener(_compAdapter);
		table.getScrollPane().addComponentListener(_compAdapter);
	}

	protected void removeComponentListeners(UserReportViewerPanel$ReportTable table)
	{
		table.removeComponentListener(_compAdapter);
		table.getTableHeader().removeComponentListener(_compAdapter);
		table.getScrollPane().removeComponentListener(_compAdapter);
	}

	/**
	 * Called to build menu
	**/
	protected void buildMenus()
	{
		// Each add call binds a menu item to the named public method on this panel.
		_listener = new ReflectMultiListener();

		_mbar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		_mbar.add(fileMenu);

		JMenuItem mi = new JMenuItem("Export", KeyEvent.VK_E);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		mi.addActionListener(_listener.add(this, mi, "exportReportAction"));
		fileMenu.add(mi);

		fileMenu.addSeparator();

		mi = new JMenuItem("Print", KeyEvent.VK_P);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		mi.addActionListener(_listener.add(this, mi, "printReportAction"));
		fileMenu.add(mi);

		mi = new JMenuItem("Print Preview", KeyEvent.VK_V);
		mi.addActionListener(_listener.add(this, mi, "printPreviewAction"));
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		fileMenu.add(mi);

		fileMenu.addSeparator();
		mi = new JMenuItem("Close", KeyEvent.VK_C);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		mi.addActionListener(_listener.add(this, mi, "closeAction"));
		fileMenu.add(mi);

		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');
		_mbar.add(viewMenu);

		JMenu showMissingMenu = new JMenu("Show Missing As");
		showMissingMenu.setMnemonic('S');
		viewMenu.add(showMissingMenu);

		_showMissingAsBlankMenuItem = new JRadioButtonMenuItem("blank");
		_showMissingAsBlankMenuItem.addActionListener(_listener.add(this, _showMissingAsBlankMenuItem, "showMissingAsBlankAction"));
		showMissingMenu.add(_showMissingAsBlankMenuItem);

		_showMissingAsM = new JRadioButtonMenuItem("M");
		_showMissingAsM.addActionListener(_listener.add(this, _showMissingAsM, "showMissingAsMAction"));
		showMissingMenu.add(_showMissingAsM);

		_showMissingAsDashMDash = new JRadioButtonMenuItem("-M-");
		_showMissingAsDashMDash.addActionListener(_listener.add(this, _showMissingAsDashMDash, "showMissingAsDashMDashAction"));
		showMissingMenu.add(_showMissingAsDashMDash);

		_showCommasMenuItem = new JCheckBoxMenuItem("Show Commas");
		_showCommasMenuItem.addActionListener(_listener.add(this, _showCommasMenuItem, "showCommasAction"));
		viewMenu.add(_showCommasMenuItem);

		JMenu formatMenu = new JMenu("Format");
		formatMenu.setMnemonic('F');
		_mbar.add(formatMenu);

		viewMenu.addSeparator();
		_plotMenuItem = new JMenuItem("Plot", KeyEvent.VK_P);
		_plotMenuItem.addActionListener(_listener.add(this, _plotMenuItem, "plotAction"));
		viewMenu.add(_plotMenuItem);

		JMenu fontMenu = new JMenu("Font");
		fontMenu.setMnemonic('F');
		formatMenu.add(fontMenu);

		mi = new JMenuItem("Title...", KeyEvent.VK_T);
		mi.addActionListener(_listener.add(this, mi, "editTitleFontAction"));
		fontMenu.add(mi);

		mi = new JMenuItem("Header...", KeyEvent.VK_H);
		mi.addActionListener(_listener.add(this, mi, "editHeaderFontAction"));
		fontMenu.add(mi);

		mi = new JMenuItem("Footer...", KeyEvent.VK_F);
		mi.addActionListener(_listener.add(this, mi, "editFooterFontAction"));
		fontMenu.add(mi);

		fontMenu.addSeparator();

		mi = new JMenuItem("Tables...", KeyEvent.VK_A);
		mi.addActionListener(_listener.add(this, mi, "editTableFontAction"));
		fontMenu.add(mi);

		mi = new JMenuItem("Save Settings", KeyEvent.VK_S);
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		mi.addActionListener(_listener.add(this, mi, "saveReportAction"));
		formatMenu.add(mi);

		// The group keeps exactly one missing-value choice selected.
		ButtonGroup smissGroup = new ButtonGroup();
		smissGroup.add(_showMissingAsBlankMenuItem);
		smissGroup.add(_showMissingAsM);
		smissGroup.add(_showMissingAsDashMDash);

		// Clicking the blank item runs showMissingAsBlankAction now, so the tables, which already
		// exist, start with blank missing cells.
		_showMissingAsBlankMenuItem.doClick(0);
	}

	/**
	 * Sets the missing-value text on every RmaCellRenderer column except the date column, then
	 * repaints, in the same way as showCommasAction.
	 */
	protected void showMissingAction(String missingText)
	{
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			TableColumnModel tcm = _reportBlocks[i].getColumnModel();

			for(int c = 1; c < tcm.getColumnCount(); c++)
			{
				TableColumn tc = tcm.getColumn(c);

				TableCellRenderer tcr = tc.getCellRenderer();

				if (tcr instanceof RmaCellRenderer) {
					RmaCellRenderer rcr = (RmaCellRenderer)tcr;
					rcr.setMissingString(missingText);
				}
			}
			_reportBlocks[i].repaint();
		}
	}

	/**
	 * Called to update column widths when table column size has been changed.
	 * 
	 * @param table the table changed  
	**/
	protected void updateTableColumnWidths(UserReportViewerPanel$ReportTable table)
	{
		// Makes the widths of every other table match the resized one and marks widths as changed
		// for the next save.
		_columnsResized = true;

		// get new column widths
		TableColumnModel tcm = table.getColumnModel();
		int ncol = tcm.getColumnCount();

		// remove column resized listener from tables 
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			// The listeners are detached while widths are copied, so width changes made here are
			// not fed back into this method during the loop.
			removeComponentListeners(_reportBlocks[i]);
		}

		// resize columns in other tables to match what was being adjusted
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			UserReportViewerPanel$ReportTable otherTable = _reportBlocks[i];

			if (table == otherTable)
				continue;

			TableColumnModel otcm = otherTable.getColumnModel();

			int c;
			for(c = 0; c < ncol; c++) {

				TableColumn otc = otcm.getColumn(c);
				// Minimum widths are cleared first because TableColumn.setWidth clamps to the
				// minimum; with a minimum of 50, copying a width of 30 would otherwise leave 50.
				otc.setMinWidth(0);
			}

			for(c = 0; c < ncol; c++) {
				TableColumn tc = tcm.getColumn(c);
				int w = tc.getWidth();

				otcm.getColumn(c).setWidth(w);
				// The preferred width is set as well, so the copied width survives the table's
				// next layout.
				otcm.getColumn(c).setPreferredWidth(w);
			}
		}

		// add back column resized listener to tables 
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			addComponentListeners(_reportBlocks[i]);
		}
	}

	/**
	 * get user selections for font.
	 * 
	 * @param component
	 * @return true if user made an selection.
	**/
	protected boolean editComponentFont(MlLabel component)
	{
		// Uses the same owner choice as editTableFontAction; returns true only when a font was
		// chosen and applied to the label.
		Window win = SwingUtilities.windowForComponent(this);

		FontChooser fc;

		if (win instanceof Dialog) 
		{
			Dialog frame = (Dialog) win;

			fc = new FontChooser(frame, "Change Font", true, component.getFont());
		} 
		else 
		{
			Frame frame = (Frame) win;

			fc = new FontChooser(frame, "Change Font", true, component.getFont());
		}

		Font font = fc.getSelectedFont();

		if (font == null)
			return false;

		component.setFont(font);

		return true;
	}

	/**
	 * Needs the panel to already be inside a window, since the window is looked up and given a
	 * listener. It attaches the shared resize adapter to every table and a move and resize
	 * recorder to the window.
	 */
	void addTableListeners() 
	{
		for(int i = 0; i < _reportBlocks.length; i++)
		{
			addComponentListeners(_reportBlocks[i]);
		}

		UserReportViewerPanel$2 ca = new UserReportViewerPanel$2(this);

		Window win = SwingUtilities.windowForComponent(this);

		win.addComponentListener(ca);
	}

	private int getLineCnt(String text)
	{
		// Counts one line plus one per newline; "a\nb" gives 2.
		int lcnt = 1;
		int i = 0;

		while((i = text.indexOf("\n", i)) >= 0) {
			++lcnt;
			++i;
		}
		return lcnt;
	}

	private MultiTablePrintManager getTablePrintManager()
	{
		// Builds a print manager over all tables and fills its titles from the first run and its
		// page header and footer text from the report. A missing header-footer object or an empty
		// run list leaves those print properties at their defaults.
		_tablePrintManager = new MultiTablePrintManager(_reportBlocks);

		TablePrintProperties tprops = _tablePrintManager.getPrintProperties();

		UserReportHeaderFooter headerFooter = _report.getHeaderFooter();

		if (headerFooter == null || _runs.size() == 0) {
			System.out.println("printReportAction:HeaderFooter object is NULL");
		} else {
			tprops.title 				= headerFooter.formatTitle(_runs.get(0));
			tprops.subTitle 			= headerFooter.formatHeader(_runs.get(0));
			tprops.remarksTitle 		= headerFooter.formatFooter(_runs.get(0));
			tprops.remarksFont 			= headerFooter.getFooterFont();
			tprops.titleFont 			= headerFooter.getTitleFont();
			tprops.subTitleFont 		= headerFooter.getHeaderFont();
		}

		UserReportPageHeaderFooter pageHeaderFooter = _report.getPageHeaderFooter();

		if (pageHeaderFooter == null) {
			System.out.println("printReportAction:PageHeaderFooter object is NULL");
		} else {
			tprops.skipFooterOnFirstPage 	= pageHeaderFooter.isOmitFooterFirstPage();
			tprops.skipHeaderOnFirstPage 	= pageHeaderFooter.isOmitHeaderFirstPage();
			tprops.header 					= pageHeaderFooter.getHeaderCenterText();
			tprops.footer 					= pageHeaderFooter.getFooterCenterText();
			tprops.rightFooter 				= pageHeaderFooter.getFooterRightText();
			tprops.leftFooter 				= pageHeaderFooter.getFooterLeftText();
			tprops.leftHeader 				= pageHeaderFooter.getHeaderLeftText();
			tprops.rightHeader 				= pageHeaderFooter.getHeaderRightText();
		}

		return _tablePrintManager;
	}

	/**
	 * Writes each element's toString on its own line and adds a blank line after any non-empty
	 * model to separate sections; an empty model writes nothing. Returns false on an I/O error.
	 */
	private boolean writeListModel(BufferedWriter writer, ListModel lm)
	{
		int i;
		try {
			for(i = 0; i < lm.getSize(); i++)
			{
				writer.write(lm.getElementAt(i).toString());
				writer.newLine();
			}

			if (i > 0)
				writer.newLine();

		} catch (IOException e) {
			System.out.println("writeListModel:Error writing report info " + e);
			return false;
		}
		return true;
	}
}
