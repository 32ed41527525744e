/*
 * Builds and shows a release decision report for one or all reservoirs of a run. It reads
 * elevation, net inflow and each controller's rule, constraint, zone and release records from the
 * run's regular output. createAndDisplayReport fills a cell array with two rows per time step,
 * then creates or updates an RssSummaryJFrame whose columns are grouped by reservoir and drawn
 * through HtmlCellRenderer. The constructor builds at once; the Edit Options item opens
 * ReleaseDecisionReportEditor and, unless canceled, refillReport rebuilds from the run's options.
 * The run's output F-part may change during a build and is set back at the end of a completed
 * build.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;
import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.Heclib;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.Logger;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.StorageZone;
import hec.rss.plugins.model.AltPluginData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaDateTimeRenderer;
import rma.util.RMAConst;

/**
 * Implements ActionListener so that the Options menu item it adds routes back here; the fields
 * hold the report frame and the run context that every rebuild reads again.
 */
public class RSSDecisionSummaryReport implements RssModelVariableConstants, ActionListener
{
    private static final String HTML_BOLD_BEGIN = "<html><b>";
    private static final String HTML_BOLD_END = "</b></html>";
    /**
     * Produces the markup that HtmlCellRenderer strips and turns into a bold font; rule names and
     * merged rule:constraint labels are wrapped with it.
     */
    private static final MessageFormat _htmlBoldFormat = new MessageFormat (HTML_BOLD_BEGIN+"{0}"+HTML_BOLD_END);

    private JMenuItem _optionMenuItem;
    private RssSummaryJFrame _report;
    private RssSystem _system;
    private RssAlt _alt;
    private RssRun _run;
    private String _resName;
    private String _collection;
    /**
     * Output F-part of the run at construction, put back at the end of each build because the
     * collection handling can overwrite it.
     */
    private String _originalFPart;

    /**
     * Falls back from the given name to the name saved in the run's report options, then to the
     * first reservoir name of the alternative's system when that is null or empty, and then builds
     * and shows the report immediately.
     */
    public RSSDecisionSummaryReport (RssSystem system, RssAlt alt, RssRun run, String resName)
    {
        _system = system;
        _alt = alt;
        _run = run;
        _originalFPart = _run.getOutputFPart();
        _resName = resName;
        _collection = _run.getReleaseDecisionReportOptions().getCollection();
        if ( _resName == null )
        {
            _resName = _run.getReleaseDecisionReportOptions().getReservoirName ();
            if( _resName == null || _resName.isEmpty() )
            {
                _resName = alt.getSystem().getReservoirNames()[0];
            }
        }
        createAndDisplayReport();
    }

    /**
     * Runs the build in order: choose reservoirs and their controllers, lay out headers and
     * widths, pick the collection and time period, load records reservoir by reservoir into the
     * cell array, then create or update the frame and style the table. The timestamps a to e
     * measure these phases for the debug output at the end.
     */
    private void createAndDisplayReport()
    {
        long a = System.currentTimeMillis();
        // Any missing run context only prints a message and returns without showing anything.
        if ((_alt == null) || (_run == null) || (_system == null))
        {
            if( _alt == null )
                System.out.println ("RSSDecisionSummaryReport.displayReport: can't display report - alternative is null");
            if( _run == null )
                System.out.println ("RSSDecisionSummaryReport.displayReport: can't display report - run is null");
            if( _system == null )
                System.out.println ("RSSDecisionSummaryReport.displayReport: can't display report - network is null");
            return;
        }
        Vector rvec;
        // A null name reports every reservoir element in the system; a name that matches no
        // reservoir leaves the list empty and ends in the dialog below.
        if (_resName == null)
        {
            rvec = _system.getElementVectorByClass (ReservoirElement.class.getName());
        }
        else
        {
            rvec = new Vector();
            ReservoirElement re = _system.findReservoir (_resName);
            if (re != null)
                rvec.addElement (re);
        }

        // With no reservoirs the user gets an information dialog and no report.
        int nres = rvec.size();
        if (nres <= 0)
        {
            System.out.println ("RSSDecisionSummaryReport.displayReport: no reservoirs to report");
            JOptionPane.showMessageDialog (ClientApp.frame(), "No Reservoirs to report on.",
                    "Release Decision Report", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String subtitle = ":";
        int ncntr = 0;
        Vector cvecs = new Vector();
        OpController oc;
        ReservoirElement re;
        int ir;
        Vector cvec;

        // Keeps each reservoir's controller vector in rvec order, so cvecs.elementAt(i) later
        // gives the controllers behind reservoir i's columns; the subtitle becomes something like
        // ": ResA, ResB".
        for (int i = 0; i < rvec.size(); i++)
        {
            re = (ReservoirElement)rvec.elementAt(i);
            ReservoirOp ro = re.getReservoirOp();
            cvec = ro.getControllers();
            cvecs.add(cvec);
            ncntr += cvec.size();
            if (i == 0) subtitle += " " + re.getName();
            else subtitle += ", " + re.getName();
        }

        String uncontrolledFlowHeader = "Uncontrolled\nFlow (%S)";
        String activeReleaseRuleHeader = "Active Rule\nFlow (%S)";
        String activeReleasePumpRuleHeader = "\nPump Rule\nAvg Pumpback (%S)";

        String activeZoneHeader = "Active Zone\nElev (%S)";
        String netInflowHeader = "\nNet Inflow (%S)";
        // Each reservoir gets two columns (zone/elevation and net inflow) plus one per controller,
        // so 2 reservoirs with 3 and 1 controllers give 2*2+4 = 8 columns; the date-time is shown
        // in a separate row header, not in these columns.
        int ncols = (nres<<1) + ncntr;
        String[] headers = new String[ncols];
        int[] widths = new int[ncols];
        ir = 0;
        for (int i = 0; i < nres; i++)
        {
            re = (ReservoirElement)rvec.elementAt(i);

            headers[ir] = activeZoneHeader;
            widths[ir++] = 100;

            headers[ir] = netInflowHeader;
            widths[ir++] = 100;

            cvec = (Vector)cvecs.elementAt(i);

            for (int c = 0; c < cvec.size(); c++)
            {
                oc = (OpController)cvec.elementAt(c);
                Element selement = oc.getReleaseElement();
                Function function = selement.getFunction();
                // The header suffix depends on the controller: uncontrolled, a release element
                // whose AdjustableFlow function has a pump, or an ordinary active rule.
                if (oc.isUncontrolled() )
                {
                    headers[ir] = _system.getNameForKeyString(oc.getName ()) + "\n" + uncontrolledFlowHeader;
                }
                else if (function instanceof AdjustableFlow && ((AdjustableFlow)function).hasPump() ) {
                    headers[ir] = _system.getNameForKeyString(oc.getName ()) + "\n" + activeReleasePumpRuleHeader;
                 }
                else
                {
                    headers[ir] = _system.getNameForKeyString (oc.getName ()) + "\n" + activeReleaseRuleHeader;
                }
                // When the header has a hyphen after its first character, everything before the
                // hyphen is cut, so "Dam-Outlet\n..." keeps "-Outlet\n...".
                int x = headers[ir].indexOf("-");
                if (x > 0) headers[ir] = headers[ir].substring(x);
                widths[ir++] = 100;
            }
        }

        String vs[] = new String[2];
        vs[0] = "Alternative: " + _alt.getName ();
        vs[1] = "Run: " + _run.getName();

        // Only when the alternative has plugin data and does not use yield analysis, the first
        // computing plugin that returns collection numbers picks the collection. The requested
        // collection is used if the list contains it; otherwise the list's first entry is taken
        // and stored in _collection. Either way its sequence goes into the run's output F-part so
        // that later loads read that collection's records, and the second title line shows the
        // resulting F-part.
        if (_alt != null &&  _alt.getPluginDataList() != null && !_alt.getPluginDataList().isEmpty() &&  !_alt.useYieldAnalysis())
        {
            List collectionNums;
            List pluginList = _alt.getPluginDataList();

            for (int j=0; j<pluginList.size(); j++) {
                AltPluginData apd = (AltPluginData)pluginList.get (j);
                if (apd.useCompute ()) {
                    collectionNums = apd.getCollectionNumbers (_alt, _run.getRunTimeWindow().getStartTime ());
                    if (_collection != null && !_collection.isEmpty() && collectionNums != null && collectionNums.contains(_collection)) {
                        DSSPathname dsspath = new DSSPathname();
                        dsspath.setFPart (_run.getOutputFPart ());
                        dsspath.setCollectionSequence (_collection);
                        _run.setOutputFPart (dsspath.getFPart ());
                        vs[1] = "Collection Run: " + dsspath.getFPart ();
                        break;
                    }
                    else if (collectionNums != null)
                    {
                        _collection = (String)collectionNums.get(0);
                        DSSPathname dsspath = new DSSPathname();
                        dsspath.setFPart (_run.getOutputFPart ());
                        dsspath.setCollectionSequence (_collection);
                        _run.setOutputFPart (dsspath.getFPart ());
                        vs[1] = "Collection Run: " + dsspath.getFPart ();
                        break;
                    }
                }
            }
        }

        String[] related = new String[4];

        RunTimeWindow runTimeWindow = _run.getRunTimeWindow ();
        String startLabel = "Start Time:  ";
        // The start label reads Forecast Time when the application type is "cavi"; the other
        // branch below always uses Start Time.
        if ("cavi".equals(ClientApp.app().getAppType())) startLabel = "Forecast Time: " ;

        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd MMM yyyy, HHmm");
        HecTime htm = new HecTime ();
        // Dates are formatted in the client time zone, while the watershed zone's raw offset is
        // passed to getJavaDate in minutes; for example, an offset of -28800000 ms becomes -480.
        TimeZone tz = ClientApp.Workspace().getWatershedTimeZone();
        dateFormat.setTimeZone(ClientApp.app().getClientTimeZone());
        HecTime startTime;
        HecTime endTime;
        String insetPeriod;
        // The run's own window is used when the options ask for the simulation period or when
        // checkTimes rejects the option times. Only this branch fills the lookback line,
        // related[0], which stays null otherwise. insetPeriod, two time strings joined by a space,
        // is the period passed to every loadTSRecord call below.
        if (_run.getReleaseDecisionReportOptions().getUseSimPeriod () || !checkTimes()) {
            startTime = runTimeWindow.getStartTime ();
            endTime = runTimeWindow.getEndTime ();
            insetPeriod = runTimeWindow.getStartTimeString() + " " +runTimeWindow.getEndTimeString();
            htm.set (runTimeWindow.getLookbackTimeString ());
            related[0] = "Lookback:  " + dateFormat.format (htm.getJavaDate(tz.getRawOffset() / 60000));
            htm.set (runTimeWindow.getStartTimeString ());
            related[1] = startLabel +  dateFormat.format (htm.getJavaDate(tz.getRawOffset()/ 60000));
            htm.set (runTimeWindow.getEndTimeString ());
            related[2] = "End Time:  " + dateFormat.format (htm.getJavaDate(tz.getRawOffset() / 60000));
        }

        else
        {
            startTime = _run.getReleaseDecisionReportOptions().getStartTime();
            endTime = _run.getReleaseDecisionReportOptions().getEndTime();
            // The option times are shown with HecTime's own formatting rather than through
            // dateFormat.
            insetPeriod = startTime.toString(4) + " " + endTime.toString(4);
            htm.set (runTimeWindow.getStartTimeString ());
            htm.getJavaDate(tz.getRawOffset() / 60000);
            related[1] = "Start Time:  " + startTime.toString(4);
            htm.set (runTimeWindow.getEndTimeString ());
            htm.getJavaDate(tz.getRawOffset() / 60000);
            related[2] = "End Time:  " + endTime.toString(4);
        }
        related[3] = "Rule Key:  GC=Guide Curve, RO=Release Override, EO=Elevation Override, ZB=Zone Boundary";

        // Load values for table cells
        Object data[][] = null;
        HecTime t = new HecTime();
        Object[][] dateTimes = null;
        int startIndex = 0;
        int endIndex = 0;
        int numRows =0;

        // Need to get the Regular Time Series Vector to get the output data
        TSDataSet resultSet = _run.getRegOutputTSData(true);
        // No regular output data means no report is shown.
        if(resultSet == null)
            return;
        resultSet.initialize(runTimeWindow);

        long b = System.currentTimeMillis();
        // offset is the first data column of the current reservoir. Every path through the loop
        // advances it by that reservoir's controller count plus 2, so a skipped reservoir leaves
        // its columns empty but keeps later reservoirs aligned.
        int offset = 0;
        long clipTime = 0;
        boolean setMessageLevel = false;
        // In a standalone client, Heclib's MLEVEL setting is set to 0 for the loads and back to 1
        // after the loop; the flag ensures the reset only happens when this code lowered it.
        if(!ClientApp.app().isNetworked())
        {
            Heclib.zset("MLEVEL", "", 0);
            setMessageLevel = true;
        }
        for (int i = 0; i < nres; i++)
        {
            re = (ReservoirElement)rvec.elementAt(i);
            ReservoirOp ro = re.getReservoirOp();
            // The operation set is the one the alternative selects for this reservoir's index; its
            // zones give names to the values of the zone record.
            OpSet opset = ro.getOperationSet (_alt.getResOpSetSelection(re.getIndex ()));

            // The result set is emptied after each reservoir (unloadTSRecord below), so it is
            // fetched again here. The load period stays the same, so every reservoir shares the
            // first loaded record's time steps.
            if(resultSet.getTSRecords() == null || resultSet.getTSRecords().size() == 0)
            {
                resultSet = _run.getRegOutputTSData(true);
                if(resultSet == null)
                    return;
                resultSet.initialize(runTimeWindow);
            }

            // fvals fills the net inflow column and evals the elevation column; if either record
            // fails to load, the whole reservoir is skipped.
            TSRecordProxy recProxy = ((RssTSLocationObject)(re.getStorageFunction())).getTSRecordProxy(13);
            TSRecord inflows=null;
            if((inflows = resultSet.loadTSRecord(recProxy.getName(), recProxy.getParamName(), insetPeriod )) == null)
            {
                System.out.println("RSSDecisionSummaryReport.displayReport: did not load net inflow record");
                System.out.println(recProxy.getName() + ", " + recProxy.getParamName() + ", " + insetPeriod);
                offset += ((Vector)cvecs.elementAt(i)).size() + 2;
               continue;
            }
            double[] fvals = (inflows).getTSArray ();

            TSRecordProxy recProxy1 = ((RssTSLocationObject)(re.getStorageFunction())).getTSRecordProxy(10);
            TSRecord record = null;
            if ((record = resultSet.loadTSRecord(recProxy1.getName(), recProxy1.getParamName(), insetPeriod )) == null)
            {
                System.out.println("RSSDecisionSummaryReport.displayReport: did not load elevation record");
                System.out.println(recProxy1.getName() + ", " + recProxy1.getParamName() + ", " + insetPeriod);
                offset += ((Vector)cvecs.elementAt(i)).size() + 2;
                continue;
            }
            double[] evals = (record).getTSArray ();

            TSRecordProxy recProxy0, recProxy3, recProxy5, recProxy6;
            TSRecord record0=null, record3=null, record5=null, record6=null;
            ModelVariable mv;

            recProxy6 = null;
            cvec = (Vector)cvecs.elementAt(i);

            for (int c = 0; c < cvec.size(); c++)
            {
                oc = (OpController)cvec.elementAt(c);
                // Each controller needs its rule, flow, constraint and zone records. If any of
                // them fails to load, or no flow source is found, that controller's column stays
                // empty and the next controller is tried.
                recProxy5 = ((RssTSLocationObject)oc).getTSRecordProxy(71);
                if ((record5= resultSet.loadTSRecord(recProxy5.getName(), recProxy5.getParamName(), insetPeriod )) == null)
                {
                    System.out.println("RSSDecisionSummaryReport.displayReport: did not load ruleid record");
                    System.out.println(recProxy5.getName() + ", " + recProxy5.getParamName() + ", " + insetPeriod);
                    continue;
                }

                Element selement = oc.getReleaseElement ();
                boolean hasPump = false;
                if (selement.getFunction() instanceof AdjustableFlow && ((AdjustableFlow)selement.getFunction()).hasPump() )
                    hasPump = true;
                // The flow comes from the pump record of the release element's AdjustableFlow, or
                // from the release element's downstream node (a DivertedOutletElement's tail
                // node), or otherwise from a record of the reservoir's storage function.
                if (selement != null && !(selement instanceof ReservoirElement))
                {
                    if (hasPump) {
                        recProxy6 = ((AdjustableFlow)selement.getFunction()).getTSRecordProxy (183);
                    }
                    else {
                        Element downStream = oc.getReleaseElement();
                        if (downStream == null) continue;
                        RssNode downNode = null;
                       if (downStream instanceof DivertedOutletElement) {
                            downNode = ((DivertedOutletElement)downStream).getTailNode();
                         }
                        else {
                           downNode = downStream.getDownstreamNode();
                        }
                        if (downNode == null) continue;
                        recProxy6 = downNode.getTSRecordProxy(0);
                    }
                }
                else
                {
                    recProxy6 = ((RssTSLocationObject)(re.getStorageFunction())).getTSRecordProxy(21);
                }

                if (recProxy6 == null) continue;
                if ((record6= resultSet.loadTSRecord(recProxy6.getName(), recProxy6.getParamName(), insetPeriod )) == null)
                {
                    System.out.println("RSSDecisionSummaryReport.displayReport: did not load flow record");
                    System.out.println(recProxy6.getName() + ", " + recProxy6.getParamName() + ", " + insetPeriod);
                    continue;
                }

                recProxy3 = ((RssTSLocationObject)oc).getTSRecordProxy(73);
                if ((record3 = resultSet.loadTSRecord(recProxy3.getName(), recProxy3.getParamName(), insetPeriod )) == null)
                {
                    System.out.println("RSSDecisionSummaryReport.displayReport: did not load constraint record");
                    System.out.println(recProxy3.getName() + ", " + recProxy3.getParamName() + ", " + insetPeriod);
                    continue;
                }

                recProxy0 = ((RssTSLocationObject)oc).getTSRecordProxy(72);
                if ((record0 = resultSet.loadTSRecord(recProxy0.getName(), recProxy0.getParamName(), insetPeriod )) == null)
                {
                    System.out.println("RSSDecisionSummaryReport.displayReport: did not load zoneid record");
                    System.out.println(recProxy0.getName() + ", " + recProxy0.getParamName() + ", " + insetPeriod);
                    continue;
                }

                int[] times = record5.getTimeArray ();
                double[] ruleids = record5.getTSArray ();
                double[] cntrnts = record3.getTSArray ();
                double[] ivals = record0.getTSArray ();
                doubleArrayContainer relvals = record6.getTSContainer ();
                // The flow record's model variable supplies the parameter id used for display
                // units; without one the values are labelled as flow.
                mv = RssModelVariableSet.getModelVariable(recProxy6.getVariableId ());

                // if mv is null - no displayunits available
                int paramId = Parameter.PARAMID_FLOW;
                if (mv != null) paramId = mv.getParamId();

                long clipStart = System.currentTimeMillis ();
                // The row range and the data array come only from the first controller whose
                // records load. Every later record is indexed with the same j, so all of them
                // must share its time steps.
                if (data == null)
                {
                    // startIndex ends on the last step at or before the start time, and endIndex
                    // on the last step at or before the end time. With times 100, 200, 300, 400,
                    // start 250 and end 350, startIndex is 1 and endIndex is 2, giving two steps
                    // and four table rows. If the first step is already after the end time, the
                    // loop breaks at once and endIndex keeps the last index.
                    startIndex = 0;
                    endIndex = times.length - 1;
                    for (int ii = 0; ii < times.length; ii++)
                    {
                        if (times[ii] <= startTime.value())
                            startIndex = ii;
                        if (times[ii] > endTime.value())
                            break;
                        endIndex = ii;
                    }
                     // create the cells array to hold table data
                    data = new Object[(endIndex - startIndex + 1) << 1][ncols];
                    // Each time step takes two rows: the even row holds text labels (zone, rule
                    // and constraint names) and the odd row below it holds the numbers, so step j
                    // lands in rows 2*(j-startIndex) and one more.
                    numRows = (endIndex - startIndex + 1) << 1;
                }
                clipTime += (System.currentTimeMillis () - clipStart);

                // Date strings are written only while filling for the first controller that
                // reaches here, and only into the odd value rows, so the label rows of the row
                // header stay blank.
                boolean fillDates = (dateTimes == null);
                if (dateTimes == null)
                    dateTimes = new Object[(endIndex - startIndex + 1) << 1][1];

                // create the table of strings for the date-time column
                for (int j = startIndex; j <= endIndex; j++)
                {
                    if (fillDates)
                    {
                        HecTimeArray times_ = new HecTimeArray (1);
                        times_.setTimeZone(ClientApp.Workspace().getTimeZone());

                        t.set(times[j]);
                        times_.set(0, t);
                        dateTimes[((j - startIndex) << 1) + 1][0] = times_.timeArray()[0].dateAndTime(4);
                    }

                    // The reservoir's own two columns are written only along with controller 0:
                    // the zone name in the label row, and elevation and net inflow in the value
                    // row.
                    if (c == 0)
                    {
                        // -Float.MAX_VALUE marks a step with no zone; it shows as "Abv Top Zone"
                        // except on the first row. A zone id that the op set does not know leaves
                        // the cell empty.
                        if (ivals[j] != -Float.MAX_VALUE)
                        {
                            StorageZone z = opset.getZone((int)ivals[j]);
                            if (z != null) { data[(j - startIndex) << 1][offset] = z.getName (); }
                        }
                        else
                            if (((j - startIndex) << 1) > 0)
                            data[(j - startIndex) << 1][offset] = "Abv Top Zone";

                        data[((j - startIndex) << 1)+1][offset] = new ParamDouble (evals[j], Parameter.PARAMID_ELEV, ((Element)re).getUnitSystem());
                        data[((j - startIndex) << 1)+1][offset + 1] = new ParamDouble (fvals[j], Parameter.PARAMID_FLOW, ((Element)re).getUnitSystem());
                    }
                    // An uncontrolled controller gets the fixed OBJECTIVE_NAME[10] label, and only
                    // its value row is filled from the flow record.
                    if (oc.isUncontrolled())
                        data[(j - startIndex) << 1][offset+2+c] = OpController.OBJECTIVE_NAME[10];
                    else
                    {
                        // A rule id packs the controller id in the high 16 bits and the rule index
                        // in the low 16, so 196610 (0x00030002) means rule 2 of controller 3.
                        // Negative ids mean no rule and index OBJECTIVE_NAME by their negation, so
                        // -3 gives entry 3. Invalid values and Integer.MIN_VALUE leave the label
                        // empty.
                        if (RMAConst.isValidValue (ruleids[j]) && (int)ruleids[j] != Integer.MIN_VALUE)
                        {
                            if ((int)ruleids[j] >= 0)
                            {
                                int controllerId = ((int)ruleids[j]) >>> 16;
                                int ruleIndex = ((int)ruleids[j]) & 0xffff;

                                OpController cntlr = ro.getController(controllerId);
                                OpRule rule = null;

                                if (cntlr != null)
                                {
                                   rule = cntlr.getRule(ruleIndex);
                                }
                                else
                                {
                                    // When no controller has the decoded id, the whole packed
                                    // value is used as a rule index on the current controller.
                                    rule = oc.getRule ((int)ruleids[j]);
                                }

                                if (rule != null)
                                {
                                    data[(j - startIndex) << 1][offset+2+c] = _htmlBoldFormat.format(new String[]{rule.getName ()});
                                }
                            }
                            else
                            {
                                // No rule
                                if(-(int)ruleids[j] < OpController.OBJECTIVE_NAME.length)
                                    data[(j - startIndex) << 1][offset+2+c] = OpController.OBJECTIVE_NAME[-(int)ruleids[j]];
                            }
                        }

                        // Constraint ids use the same packing. A found rule is appended after a
                        // colon and the result is wrapped in bold markup, so a cell with no rule
                        // label reads ":name". Negative ids index CNSTRNT_NAME and are appended
                        // only for controllers without a pump.
                        if (RMAConst.isValidValue (cntrnts[j]) && (int)cntrnts[j] != Integer.MIN_VALUE)
                        {
                            if ((int)cntrnts[j] >= 0)
                            {
                                int controllerId = ((int)cntrnts[j]) >>> 16;
                                int ruleIndex = ((int)cntrnts[j]) & 0xffff;

                                OpController cntlr = ro.getController(controllerId);
                                OpRule rule = null;
                                if(cntlr != null)
                                    rule = cntlr.getRule(ruleIndex);

                                if (rule != null)
                                {
                                    String oldStr = (String)data[(j - startIndex) << 1][offset+2+c];
                                    if (oldStr != null)
                                        oldStr = _htmlBoldFormat.format(new String[]{oldStr+":"+ rule.getName ()});
                                    else
                                        oldStr = _htmlBoldFormat.format(new String[]{":"+ rule.getName ()});
                                    data[(j - startIndex) << 1][offset+2+c] = oldStr;
                                }
                            }
                            else if (!hasPump)
                            {
                                // No constraint
                                if(-(int)cntrnts[j] < OpController.CNSTRNT_NAME.length)
                                {
                                    String oldStr = (String)data[(j - startIndex) << 1][offset+2+c];


                                    if (oldStr != null)
                                    {
                                        // if oldStr starts with Html formatting, modify before writing the constraint string
                                        if (oldStr.startsWith("<"))
                                        {
                                            // Bold labels keep their markup: the closing tags are
                                            // cut off, a colon and the constraint name are added,
                                            // and the tags are put back, so
                                            // "<html><b>GC</b></html>" plus "X" gives
                                            // "<html><b>GC:X</b></html>".
                                            String newStr = oldStr.substring(0, oldStr.length()-HTML_BOLD_END.length());
                                           data[(j - startIndex) << 1][offset+2+c] = newStr+":"+ OpController.CNSTRNT_NAME[-(int)cntrnts[j]]+HTML_BOLD_END;
                                        }
                                        else
                                           data[(j - startIndex) << 1][offset+2+c] = oldStr+":"+ OpController.CNSTRNT_NAME[-(int)cntrnts[j]];
                                    }
                                    else
                                        data[(j - startIndex) << 1][offset+2+c] = ":"+ OpController.CNSTRNT_NAME[-(int)cntrnts[j]];
                                }
                            }
                        }

                    }
                    // Every controller that got this far fills its value row with the loaded flow
                    // values, in the reservoir's unit system and with the parameter chosen above.
                    data[((j - startIndex) << 1)+1][offset+2+c] = new ParamDouble (relvals.array [j], paramId, ((Element)re).getUnitSystem());
                }
            }

            // Frees this reservoir's data before the next one; record5, record3, record0 and
            // record6 are null when no controller loaded them.
            recProxy.unload();
            recProxy1.unload();
            recProxy.unloadTSData();
            recProxy1.unloadTSData ();
            ((TSRecordImpl)inflows).unloadTSData ();
            ((TSRecordImpl)record).unloadTSData ();
            if (record5 != null) ((TSRecordImpl)record5).unloadTSData ();
            if (record3 != null) ((TSRecordImpl)record3).unloadTSData ();
            if (record0 != null) ((TSRecordImpl)record0).unloadTSData ();
            if (record6 != null) ((TSRecordImpl)record6).unloadTSData ();
            resultSet.unloadTSRecord();
            offset += cvec.size() + 2;
        }

        // Output data is released only once all reservoirs are read; the cell array already holds
        // ParamDouble objects built from the values.
        _run.clearOutputTSData();
        _run.unloading();
        if (setMessageLevel)
        {
            Heclib.zset("MLEVEL", "", 1);
        }

        long c = System.currentTimeMillis();

        // The first build creates a 750x530 frame centred on the application frame; later builds
        // from refillReport update that frame and keep the size it had.
        if (_report == null)
        {
            _report = new RssSummaryJFrame(vs, related, data, headers, widths, true);
            _report.setSize (750, 530);
            _report.setLocationRelativeTo (ClientApp.frame());
        }
        else
        {
            Dimension dim = _report.getSize();
            _report.updateReport (vs, related, data, headers, widths, true);
            _report.setSize (dim);
        }

        // add the options menu
        JMenu options = new JMenu("Options");
        // The Edit Options item sends its events to actionPerformed in this class, which opens the
        // options editor.
        options.setMnemonic('O');
        _optionMenuItem = new JMenuItem("Edit Options");
        _optionMenuItem.setMnemonic('E');
        _optionMenuItem.addActionListener(this);
        options.add(_optionMenuItem);
        ((RssReportsJFrame)_report)._menuBar.add(options);

        long dd = System.currentTimeMillis();

        RmaJTable table = ((RssReportsJFrame)_report).getTable ();
        table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        table.setUnitsHeaderRenderer();
        table.setPrecision (2);

        TableColumnModel tcm = table.getColumnModel ();
        ColumnGroup g = null;
        GroupableTableHeader cgth = (GroupableTableHeader)table.getTableHeader();
        // construct the table header
        table.getColumnModel().getColumn(0).setCellRenderer(new RmaDateTimeRenderer(2));
        // Columns are grouped under each reservoir's name in the same order used for headers and
        // data: two reservoir columns, then one per controller. Each column's existing renderer is
        // wrapped in an HtmlCellRenderer so that bold labels appear in a bold font.
        ir = 0;
        for (int i = 0; i < nres; i++)
        {
            re = (ReservoirElement)rvec.elementAt (i);
            g = new ColumnGroup(re.getName ());
            g.add(tcm.getColumn(ir));
            table.setDoubleCellEditor(ir, true).setPrecision (2);
            TableCellRenderer wrappedRenderer = table.getColumnModel().getColumn(ir).getCellRenderer();
            HtmlCellRenderer renderer = new HtmlCellRenderer(this, wrappedRenderer);
            table.getColumnModel().getColumn(ir).setCellRenderer (renderer);
            table.setColumnWidth (ir, 120);
            ir += 1;
            g.add(tcm.getColumn(ir));
            table.setDoubleCellEditor(ir, true).setPrecision (2);
            wrappedRenderer = table.getColumnModel().getColumn(ir).getCellRenderer();
            renderer = new HtmlCellRenderer(this, wrappedRenderer);
            table.getColumnModel().getColumn(ir).setCellRenderer (renderer);

            table.setColumnWidth (ir, 120);
            ir += 1;
            cvec = (Vector)cvecs.elementAt(i);

            for (int k = 0; k < cvec.size(); k++)
            {
                table.setDoubleCellEditor(ir, true);
                table.setColumnWidth (ir, 120);
                wrappedRenderer = table.getColumnModel().getColumn(ir).getCellRenderer();
                renderer = new HtmlCellRenderer(this, wrappedRenderer);
                table.getColumnModel().getColumn(ir).setCellRenderer (renderer);
                g.add(tcm.getColumn(ir));
                ir += 1;
            }
            cgth.addColumnGroup(g);
        }

        // Row 1 and then every second row from row 3 are value rows; the first is light gray and
        // the rest very light gray, so with 6 rows, rows 1, 3 and 5 are shaded.
        table.setRowBackground(1, Color.lightGray);
        Color bg = new Color(245,245,245); // very light gray
        for (int i = 3; i < numRows; i += 2)
        {
            table.setRowBackground(i, bg);
        }

        // set row header
        RmaJTable rowHeader = table.setViewportRowHeader(new String[]{"\n\nDate-Time"}, dateTimes,  null, null, 130);
        // The row header's first two rows take the colour of cell (1,1), the light gray set above,
        // so they line up with the first step's rows.
        rowHeader.setRowBackground(0, table.getCellBackground(1, 1));
        rowHeader.setRowBackground(1, table.getCellBackground(1, 1));

        _report.setTitle("Release Decision Report" + subtitle);
        _report.setDateStrings (runTimeWindow.getLookbackDateString (), runTimeWindow.getStartTimeString (), runTimeWindow.getEndTimeString ());
        _report.setVisible(true);
        _report.toFront ();
        long e = System.currentTimeMillis();
        // Phase timings are printed only when the named debug category is enabled.
        if(Logger.canDebug ("PriroVanReports"))
        {
            System.out.println("displayReport:total time=" + (e-a) + "ms");
            System.out.println("displayReport:init time=" + (b-a) + "ms");
            System.out.println("displayReport:load time=" + (c-b) + "ms");
            System.out.println("displayReport:clip time=" + clipTime + "ms");
            System.out.println("displayReport:table build time=" + (e-c) + "ms");
            System.out.println("displayReport:table ctor time=" + (dd-c) + "ms");
        }
        // Puts back the F-part saved at construction, undoing any collection sequence applied
        // above.
        _run.setOutputFPart (_originalFPart);
    }

    /**
     * Handles actions from the component
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Events other than the Edit Options item are passed on to the report frame.
        Object o = e.getSource();

        if (o == _optionMenuItem)
        {
            Options_Action();
        }
        else
            ((RssReportsJFrame)_report).actionPerformed (e);
    }


    /**
     * Opens the ReleaseDecisionReportEditor and refills the report
     * unless the editor was canceled
     */
    private void Options_Action()
    {
        ReleaseDecisionReportEditor edt = new ReleaseDecisionReportEditor(_report, _run, _resName, _system, _alt);

        edt.setVisible(true);
        // isCanceled is read after setVisible returns; only a non-canceled edit rebuilds the
        // report, which rereads the name and collection from the run's report options.
        boolean canceled = edt.isCanceled ();

        if (!canceled)
        {
            refillReport();
        }
        edt.dispose ();
    }

    /**
     * Checks if the user input selected times are between the allowable range of the Run
     * @return boolean - true if the times are between the allowable range
     */
    private boolean checkTimes()
    {
        HecTime startTime = _run.getReleaseDecisionReportOptions ().getStartTime ();
        HecTime endTime = _run.getReleaseDecisionReportOptions ().getEndTime ();

        // Both times must lie inside the run window, endpoints included, with the start not after
        // the end; a start equal to the end passes.
        if ((startTime.lessThan(_run.getRunTimeWindow().getStartTime())) ||
                (startTime.greaterThan (_run.getRunTimeWindow().getEndTime())) ||
                (startTime.greaterThan (endTime)))
        {
            return false;
        }
        if ((endTime.greaterThan(_run.getRunTimeWindow().getEndTime())) ||
                (endTime.lessThan (_run.getRunTimeWindow().getStartTime())) ||
                (endTime.lessThan (startTime)))
        {
            return false;
        }
        return true;
    }

    /**
     * Calls all the functions that fill the Report with results
     */
    private void refillReport()
    {
        //use the newly selected reservoir name and collection
        _resName = _run.getReleaseDecisionReportOptions ().getReservoirName ();
        // Both values come from the options again, so a null reservoir name now reports every
        // reservoir, whereas the constructor falls back to a single reservoir name.
        _collection = _run.getReleaseDecisionReportOptions().getCollection();
        createAndDisplayReport();
    }

}
