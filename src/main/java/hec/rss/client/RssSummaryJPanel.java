/*
 * Builds a Swing table of reservoir-system report values for one or more simulation runs. Each
 * constructor resolves its runs, then init sizes the columns with setColumnHeads and fetches each
 * run's rows through prepareRunData and getReportData. For several runs, prepareTableData merges
 * those rows by location, setTableData installs the model, and setColumnGroups labels each run's
 * block of columns. The fields _data, _locations, _rowsPerGroup, _colsPerGroup and _grayRows carry
 * state between these steps, so the calls must keep that order. Report types below 8 give Average,
 * Maximum and Minimum per run; types 8 and up give one value per run.
 */
package hec.rss.client;

import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationRun;
import hec.model.RunInfo;
import hec.rss.model.RssAlt;
import hec.rss.model.RssOutput;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.ParameterStringCellRenderer;
import rma.swing.table.RmaTableModel;

public class RssSummaryJPanel extends RssReportsJPanel {

	/**
	 * Report-type codes passed to the constructors; setColumnHeads and setColumnGroups treat codes
	 * below 8 as three-statistic summaries and codes 8 and up as one-value specified-time reports.
	 */
	public static final int REPORT_RESERVOIR				= 0;
	public static final int REPORT_FLOW				= 1;
	public static final int REPORT_STAGE			 = 2;
	public static final int REPORT_DECISION		 = 3;
	public static final int REPORT_POWER			 = 4;
	public static final int REPORT_GATES 			= 7;
	public static final int SPECIFIED_TIME_REPORT_RESERVOIR				= 8;
	public static final int SPECIFIED_TIME_REPORT_FLOW				= 9;
	public static final int SPECIFIED_TIME_REPORT_STAGE			 = 10;
	public static final int SPECIFIED_TIME_REPORT_POWER			 = 11;
	public static final int SPECIFIED_TIME_REPORT_GATES 			= 12;


	/**
	 * Titles indexed by report-type code, so entry 7 and entries 8 to 12 line up with the
	 * constants above, while entries 5 and 6 have no matching constant.
	 */
	static final String[] reportNames = {"Reservoir Summary Report", "Flow Summary Report", "Stage Summary Report", "Release Decision Report", "Power Summary Report","Gate Summary Report"
			,"Reservoir Specified Time Report","Gate Summary Report","Reservoir Specified Time Report","Flow Specified Time Report","Stage Specified Time Report","Power Specified Time Report","Gate Specified Time Report"};

	private RssOutput output;

	/**
	 * One flag per displayed row, true where setTableData paints the row light gray; the single
	 * default flag pairs with the single "No Data" row below.
	 */
	private boolean[] _grayRows = new boolean[] { true };
	/**
	 * Default row of four cells, matching the default _numCols of 4.
	 */
	private Object[][] _data = new Object[][] { { "No Data", null, null, null } };
	private int _numRuns = 1;
	private int _numCols = 4;

	private String[] _colNames;
	private int[] _colWidths;

	/**
	 * Distinct location names in first-seen order across all runs; each becomes one block of
	 * _rowsPerGroup rows in the merged table.
	 */
	private Vector _locations = new Vector();
	/**
	 * Rows each location takes in a run's report, recomputed per run in prepareRunData.
	 */
	private int _rowsPerGroup = 1;
	/**
	 * Value columns each run contributes: 3 for summaries, set to 1 for specified-time reports by
	 * setColumnHeads.
	 */
	private int _colsPerGroup = 3;
	private Object[][] _tableData;

	private String[] _varList;
	  int _reportType;

/**
 * Resolves the runs with getRunVec, builds the table, and only then calls closeRuns, once all
 * report data has been read.
 */
public RssSummaryJPanel(Vector runs, String maper, int type, ManagerProxyListContainer list)
{
	super(runs, maper, type, list);
	_reportType = type;
	_runvec = getRunVec(runs, maper, list);

		init(_runvec, type);

		closeRuns();

}

public RssSummaryJPanel(List<SimulationRun> runs, AbstractSimulation simulation, String columnName, int reportType) {
	super(runs, reportType, simulation, columnName);
	_reportType = reportType;
	_runvec = getRunVec(runs, columnName, simulation);

		init(_runvec, reportType);

		closeRuns();
}

public RssSummaryJPanel(Vector runs, String maper, int type, ManagerProxyListContainer list, String[] DSSPathNames)
{
	super(runs, maper, type, list);
	_reportType = type;
System.out.println("This is the type again "+type);
	_runvec = getRunVec(runs, maper, list);
  _varList = DSSPathNames;
		init(_runvec, type);

		closeRuns();

}

/**
 * option reaches getReportData as the column name for specified-time reports and becomes the
 * header of their value columns.
 */
public RssSummaryJPanel(Vector runs, String maper, int type, ManagerProxyListContainer list, String option)
{
	super(runs, maper, type, list);
	_reportType = type;
	_runvec = getRunVec(runs, maper, list);

		init(_runvec, type, option);

		closeRuns();

}

/**
 * Uses the runs as given, without getRunVec, and does not call closeRuns.
 */
public RssSummaryJPanel(Vector runs, int type)
{
	super(runs, type);
	_reportType = type;
	_runvec = runs;
	init(runs, type);
}


/**
 * Shows a precomputed table; the column count comes from widths.length, so names and each data row
 * should have that many entries.
 */
public RssSummaryJPanel(String[] grpHead, String[] subHead,
		Object[][] data, String[] names, int[] widths, boolean showGrayRows) 
{
	super(grpHead, subHead, showGrayRows);
	_colNames = names;
	_colWidths = widths;
	_numCols = widths.length;
	_data = data;
	setTableData(data);
}


private void init(List runs, int reportType) {
	init(runs, reportType, null);
}

/**
 * Elements may be a RunInfo wrapping a run, an RssRun, or a List of those; an empty list returns
 * before any table is built.
 */
private void init(List runs, int reportType, String alt) {

	_numRuns = runs.size();
	if(_numRuns <= 0){
		return;
	}
	setColumnHeads(reportType, alt);

	Object report = null;
	RssRun run = null;

	System.out.println("-- Runs...: "+_numRuns);
	System.out.println("-- Cols...: "+_numCols);

	if (_numRuns > 1) {
		for (int i = 0; i < _numRuns; i++) {
			report =  runs.get(i);

			if (report instanceof RunInfo) {
				RunInfo rinfo = (RunInfo)report;
				run = (RssRun)rinfo.run;

			} else if (report instanceof RssRun) {
				run = (RssRun)report;

			} else if (report instanceof List) {
				List v1 = (List)report;
				for (int j = 0; j < v1.size(); j++) {
					report =  v1.get(j);

					RssRun runit;
					if (report instanceof RunInfo) {
						RunInfo rinfo = (RunInfo)report;
						runit = (RssRun)rinfo.run;
					} else if (report instanceof RssRun) {
						runit = (RssRun)report;
					} else {
						continue;
					}
					prepareRunData(runit, reportType, alt);
				}
				// Cleared so the check below does not prepare the run left over from an earlier
				// element.
				run = null;
			}

			if (run != null) {
				prepareRunData(run, reportType, alt);
			}
		}

		// prepareTableData refetches every run's data, so the loop above serves to collect
		// locations, rows per group and gray-row flags.
		prepareTableData(runs, reportType, alt);
		setTableData(_tableData);
		setColumnGroups(runs, reportType);

	} else {
		// With one run, the table shows that run's fetched rows as they are, without merging.
		report =  runs.get(0);
		if (report instanceof RunInfo) {
			RunInfo rinfo = (RunInfo)report;
			run = (RssRun)rinfo.run;

		} else if (report instanceof RssRun) {
			run = (RssRun)report;
		} else if (report instanceof List) {
			List v1 = (List)report;
			for (int j = 0; j < v1.size(); j++) {
				report = v1.get(j);
				RssRun runit;
				if (report instanceof RunInfo) {
					RunInfo rinfo = (RunInfo)report;
					runit = (RssRun)rinfo.run;
				} else if (report instanceof RssRun) {
					runit = (RssRun)report;
				} else {
					continue;
				}
				prepareRunData(runit, reportType, alt);
			}
			// Because _numRuns is 1 here, prepareTableData looks only at v1's first element; the
			// table shows _data, which holds the last run fetched.
			prepareTableData(v1, reportType, alt);
			setTableData(_data);
			return;
		}

		// If the element was neither type, run is null, prepareRunData returns at once, and _data
		// keeps its previous value.
		prepareRunData(run, reportType, alt);
		setTableData(_data);
	}
}

 /**
  * Places each run's values beside the others, one row block per location; for example, location
  * j=1 with 2 rows per group goes to rows 2 and 3, and run i=1 with 3 columns per group fills
  * columns 4 to 6.
  */
 void prepareTableData(List runs, int reportType, String columnName) {

   // Cells for which a run has no matching location stay null.
   _tableData = new Object[_rowsPerGroup * _locations.size()][_numCols];
   Object report = null;
   RssRun run = null;

   for (int i = 0; i < _numRuns; i++) {
     report =  runs.get(i);
     if (report instanceof RunInfo) {
       RunInfo rinfo = (RunInfo)report;
       run = (RssRun)rinfo.run;
     } else if (report instanceof RssRun) {
       run = (RssRun)runs.get(i);
     } else {
       continue;
     }
     output = run.getOutput();
     if (output != null) {
       _data = getReportData(reportType, run, columnName, run.getReportKey());
       if (_data != null) {
         for (int j = 0; j < _locations.size(); j++) {
           // The location's first row is taken as the start of a contiguous block of _rowsPerGroup
           // rows in that run's data.
           int idx = getIndex(_data, (String)_locations.elementAt(j));
           if (idx >= 0) {
             for (int k = 0; k < _rowsPerGroup; k++) {
               int ii = k + idx;
               int ik = k + j * _rowsPerGroup;
               // Each run rewrites the label column with its own labels for the same rows.
               _tableData[ik][0] = _data[ii][0];
               for (int c = 1; c <= _colsPerGroup; c++) {
                 _tableData[ik][(i * _colsPerGroup) + c] = _data[ii][c];
               }
             }
           }
         }
       }
     }
   }
 }

 /**
  * Returns the first row whose first cell equals location, or -1 when no row matches.
  */
 private int getIndex(Object[][] data, String location) {
   for (int i = 0; i < data.length; i++) {
     if (location.equals(data[i][0])) {
       return i;
     }
   }

   return -1;
 }


 public void listLocations() {
   for (int i = 0; i < _locations.size(); i++) {
     System.out.println("i= " + i + " - " + _locations.elementAt(i));
   }
 }

 /**
  * Two runs give 2*3+1 = 7 columns for summaries (label plus Average, Maximum, Minimum per run) or
  * 2+1 = 3 for specified-time reports.
  */
 void setColumnHeads(int reportType, String columnName) {
   if(reportType < 8)
     _numCols = _numRuns * 3 + 1;
   else{
     _numCols = _numRuns  + 1;
     _colsPerGroup = 1;
   }

   _colNames = new String[_numCols];
   _colWidths = new int[_numCols];
   _colNames[0] = "Location/Parameter";
   if (_numRuns > 1) {
     // The leading line break gives the label header two lines, matching the group row that
     // setColumnGroups adds above the value columns.
     _colNames[0] = " \n " + _colNames[0];
   }

   _colWidths[0] = 200;
   if(reportType < 8){
     for (int ii = 0; ii < _numRuns; ii++) {
       _colNames[ii*3 + 1] = "Average";
       _colNames[ii *3  + 2] = "Maximum";
       _colNames[ii*3 + 3] = "Minimum";
       _colWidths[ii*3 + 1] = 80;
       _colWidths[ii*3 + 2] = 80;
       _colWidths[ii*3 + 3] = 80;
     }
   }
   else{
     for (int ii = 0; ii < _numRuns; ii++) {
       _colNames[ii+1] = columnName;
         _colWidths[ii + 1] = 80;
     }
   }
 }

 /**
  * Adds a header group over each run's columns, titled by alternative name and report key for a
  * RunInfo or by run name for an RssRun; with one run, no groups are added.
  */
 void setColumnGroups(List runs, int reportType) {

   if (_numRuns > 1) {

     RmaJTable table = super.getTable();
     table.setMlHeaderRenderer();
     TableColumnModel cm = table.getColumnModel();
     GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader();
     ColumnGroup g;

     Object report = null;
     RssRun run = null;

     // ii also counts skipped elements, so group ii covers the same columns that prepareTableData
     // filled for run ii.
     for (int ii = 0; ii < _numRuns; ii++) {
       report =  runs.get(ii);
       if (report instanceof RunInfo) {
         RunInfo rinfo = (RunInfo)report;
         run = (RssRun)rinfo.run;
         g = new ColumnGroup("Alternative: " + rinfo.simRunName + "-" + run.getReportKey());
       } else if (report instanceof RssRun) {
         run = (RssRun)report;
         g = new ColumnGroup("Run: " + run.getName());
       } else {
         continue;
       }

       if(reportType < 8){
         g.add(cm.getColumn(ii*3 + 1));
         g.add(cm.getColumn(ii*3 + 2));
         g.add(cm.getColumn(ii*3 + 3));
       }
       else{
         g.add(cm.getColumn(ii+1));
       }
       header.addColumnGroup(g);
     }
   }
 }

 /**
  * Installs data in an unsortable model with the current column names and widths; null data gives
  * an empty table.
  */
 void setTableData(Object[][] data) {

   boolean[] sortable = new boolean[_numCols];
   for (int i = 0; i < sortable.length; i++) {
     sortable[i] = false;
   }
   if (data == null) {
     super.rTbl_table.setModel(new RmaTableModel(_colNames, new Object[0][0], sortable));
   } else {
     super.rTbl_table.setModel(new RmaTableModel(_colNames, data, sortable));
   }
   super.rTbl_table.setUnitsHeaderRenderer();

   if (_colWidths != null && _colWidths.length != 0) {
     super.rTbl_table.setColumnWidths(_colWidths);
   }

   super.rTbl_table.setHorizontalAlignment(SwingConstants.RIGHT);
   super.rTbl_table.setCellSelectionEnabled(false);
   super.rTbl_table.setColumnSelectionAllowed(false);
   super.rTbl_table.setRowSelectionAllowed(true);
   super.rTbl_table.getColumnModel().getColumn(0).setCellRenderer(new ParameterStringCellRenderer());

   // The flags come from the most recent prepareRunData, or the default single flag.
   if (_grayRows != null) {
     for (int ii = 0; ii < _grayRows.length; ii++)
       if (_grayRows[ii]) {
         super.rTbl_table.setRowBackground(ii, Color.lightGray);
     }
   }
 }


 /**
  * Fetches one run's rows into _data and updates _grayRows, _locations and _rowsPerGroup; returns
  * early on a null run or a missing alternative.
  */
 void prepareRunData(RssRun run, int reportType, String columnName) {
   if (run == null) {
     return;
   }

   output = run.getOutput();
   if (output != null) {
     RssAlt alt = run.getAlternative();
     if (alt == null) {
       return;
     }

     _data = getReportData(reportType, run, columnName, run.getReportKey());

     if (_data != null) {
       _grayRows = new boolean[_data.length];
       for (int rr = 0; rr < _grayRows.length; rr++) {
         // A row whose last cell is filled counts as a location row: it is grayed and its first
         // cell is recorded once as a location.
         if (_data[rr][_data[rr].length -1] != null) {
           _grayRows[rr] = true;
           if(!_locations.contains(_data[rr][0])) 	_locations.add(_data[rr][0]);
         }
       }
       _rowsPerGroup = 1;
       if(_locations.size() >0){
         // Integer division: 12 rows over 4 locations gives 3 rows per group.
         _rowsPerGroup = _data.length/_locations.size();
       }
     }
   }
 }

  /**
   * Stores the report rows in _data and returns them; the decision report gives null, an unmatched
   * type returns _data unchanged, and a missing run, alternative, system or output returns null.
   */
  Object[][] getReportData(int reportType, RssRun run, String alt, String reportKey) {

    if (run == null) {
      return null;
    }

    RssAlt alternative = run.getAlternative();
    if (alternative == null) {
      return null;
    }

    RssSystem system = alternative.getSystem();
    RssOutput output = run.getOutput();

    if (output == null || system == null) {
      return null;
    }
    if (reportKey == null) {
      // Without a report key, the run's output F part is used.
      reportKey = run.getOutputFPart();
    }
    switch (reportType) {
    case REPORT_RESERVOIR:
      {
        _data = output.getReservoirSummaryStrArray(system, reportKey);
        break;
      }
    case REPORT_FLOW:
      {
        _data = output.getFlowSummaryStrArray(system, reportKey);
        break;
      }
    case REPORT_STAGE:
      {
        _data = output.getStageSummaryStrArray(system, reportKey);
        break;
      }
    case REPORT_DECISION:
      {
        _data = null;
        break;
      }
    case REPORT_POWER:
      {
        _data = output.getPowerSummaryStrArray(system, reportKey);
        break;
      }
    case REPORT_GATES:
      {
        _data = output.getGatesSummaryStrArray(system, reportKey);
        break;
      }
    // Specified-time variants also receive the column name and the run.
    case SPECIFIED_TIME_REPORT_RESERVOIR:
      {
        _data = null;
        _data = output.getReservoirSummaryStrArray(system, alt, run, reportKey);
        break;
      }
    case SPECIFIED_TIME_REPORT_FLOW:
      {
        _data = output.getFlowSummaryStrArray(system, alt, run, reportKey);
        break;
      }
    case SPECIFIED_TIME_REPORT_STAGE:
      {
        _data = output.getStageSummaryStrArray(system, alt, run, reportKey);
        break;
      }
    case SPECIFIED_TIME_REPORT_POWER:
      {
        _data = output.getPowerSummaryStrArray(system, alt, run, reportKey);
        break;
      }
    case SPECIFIED_TIME_REPORT_GATES:
      {
        _data = output.getGatesSummaryStrArray(system, alt, run, reportKey);
        break;
      }

    default:
      {
        break;
      }
    }
    return _data;
  }



}
