/*
 * Shows a specified release as a seasonal table of day-of-year dates and diversion values, next to
 * a step plot of the same rows. fillPanel parses the release's comma-separated text into
 * SeasonalTableModel and then replots. Each finished cell edit also triggers a replot, which
 * rebinds SeasonalModel to table columns 0 and 1. SeasonalModel.fillData turns those rows into
 * minute-based x values for the plot. savePanel runs the reverse path: it commits any open edit,
 * has the model serialize its rows back to text, and replaces the release's values with that text.
 */
package hec.rss.client.diversion;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableStepData;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.SpecifiedRelease;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaJCalendarField;
import rma.swing.RmaJTable;
import rma.swing.table.RmaDateTimeEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class SpecifiedReleasePanel extends JPanel {

    /**
     * Read once from the DEBUG system property through Boolean.getBoolean; when true, fillData
     * prints each row's computed minute value.
     */
    static final boolean debugEnabled = Boolean.getBoolean("DEBUG"); //$NON-NLS-1$
    /**
     * seasonalTable contains the dates and diversion values
     */
    RmaJTable _seasonalTable;
    /*
     * Seasonal shown on a graph
     */
    private G2dPanel _seasonalPlot;
    /**
     * Plot series shared by the plot panel and replotSeasonalTable; it stays empty until
     * replotSeasonalTable binds it to the table.
     */
    SeasonalModel _seasonalData;

      public SpecifiedReleasePanel() {
        super(new GridBagLayout());

        // The series must exist before buildControls, because buildControls hands it to the plot
        // panel.
        _seasonalData = getSeasonalData();
        buildControls();
        addListeners();
    }

    protected void buildControls() {
        // Seasonal Panel - Start
        String[] columnNames = {"Date", "Diversion(%S)"};

        _seasonalTable = new RmaJTable(this, columnNames);

        SeasonalTableModel model =
                new SeasonalTableModel(columnNames, new Object[0][0],
                new boolean[]{true, true});
        _seasonalTable.setModel(model);

        // set the columns parameter types
        int columnParameterTypes[] =
        {-1, Parameter.PARAMID_FLOW};
        _seasonalTable.setColumnParameters(columnParameterTypes);
        _seasonalTable.setDoubleCellEditor(1); // column1 editor

        _seasonalTable.setUnitsHeaderRenderer();

        // Renderer and editor both use the ddMMM day-month format and skip time zone adjustment,
        // so a typed day shows as the same day.
        RmaDateTimeRenderer r =
                new RmaDateTimeRenderer(0,
                "ddMMM"); //$NON-NLS-1$
        r.setIgnoreTimeZoneAdjustments(true);
        _seasonalTable.getColumnModel().getColumn(0).setCellRenderer(r);
        RmaDateTimeEditor ce =
                new RmaDateTimeEditor(new RmaJCalendarField("ddMMM", "")); //$NON-NLS-1$ //$NON-NLS-2$
        ce.setIgnoreTimeZoneAdjustments(true);
        _seasonalTable.getColumnModel().getColumn(0).setCellEditor(ce);
        // Starts with ten blank rows; blank dates are skipped both when plotting and when saving.
        _seasonalTable.setNumRows(10);

        // The table sits in grid column 0, spans two rows and absorbs the extra space. The plot in
        // column 1 keeps its preferred size plus 80 pixels of internal padding.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.weightx = 2;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 0, 0);
        add(_seasonalTable.getScrollPane(), c);

        //Plot panel
        _seasonalPlot = new G2dPanel() {
        };
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.ipadx = 80;
        c.ipady = 80;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(30, 10, 0, 0);
        add(_seasonalPlot, c);
        configureSeasonalPlot(_seasonalPlot);
        Vector plotObjs = new Vector();
        plotObjs.addElement(_seasonalData);
        _seasonalPlot.setPlotObjects(plotObjs);
        _seasonalPlot.setLabelFontSizes(11, 8, 11, 11);
        _seasonalPlot.setTicFontSizes(10, 8, 10, 10);
    // Seasonal Panel - End

        _seasonalTable.addCellEditorListener(new CellEditorListener() {

            public void editingCanceled(ChangeEvent e) {
            }

            // Replotting only on a finished edit means a cancelled edit leaves the plot as it was.
            public void editingStopped(ChangeEvent e) {
                replotSeasonalTable();
            }
        });

    }

    protected void addListeners() {
    }

    /**
     * configures the seasonal plot
     *
     * @param plot the plot to be configured
     */
    private void configureSeasonalPlot(G2dPanel plot) {
        // The global plot defaults are switched to HotPlotDefaults only while this panel is
        // configured, then restored at the end so later plots get the previous defaults.
        PlotDefaults resetDefaults = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp defaultProp = new G2dPanelProp();
        defaultProp.hasTitle = false;
        defaultProp.hasToolbar = false;
        defaultProp.hasLegend = false;

        G2dPlotProp stageVolumeProp = new G2dPlotProp();
        stageVolumeProp.hasXScroll = false;
        stageVolumeProp.hasYScroll = false;
        stageVolumeProp.x1AxisProp.name = "Minutes"; //$NON-NLS-1$
        stageVolumeProp.x1AxisProp.type = 1;
        stageVolumeProp.x1AxisProp.numTicLabelLayers = 1;
        stageVolumeProp.hasX1Label = false;
        stageVolumeProp.y1AxisProp.name = "Diversion(%S)"; //$NON-NLS-1$
        // The y axis is reversed, and the x axis is pinned to 01 January through 31 December
        // instead of scaling to the data.
        stageVolumeProp.y1AxisProp.isReversed = true;
        stageVolumeProp.x1AxisProp.isDefaultLimits = false;
        HecTime minTime = new HecTime("01 January"); //$NON-NLS-1$
        stageVolumeProp.x1AxisProp.min = minTime.value();
        HecTime maxTime = new HecTime("31 December"); //$NON-NLS-1$
        stageVolumeProp.x1AxisProp.max = maxTime.value();
        defaultProp.addPlotProp(stageVolumeProp);
        plot.configurePanel(defaultProp);

        PlotDefaultsManager.setDefaults(resetDefaults);
    }

    /**
     * sets up seasonal data plots
     *
     * @return a SimpleJTableStepData object
     */
    SeasonalModel getSeasonalData() {
        SeasonalModel returnVal = new SeasonalModel();

        returnVal.xunits = "Minutes"; //$NON-NLS-1$
        returnVal.yunits = "Diversion(%S)"; //$NON-NLS-1$
        returnVal.setXAxisType(1);

        // A null table with -1 columns gives an empty series until replotSeasonalTable supplies
        // the real table.
        returnVal.setData(null, -1, -1);
        return returnVal;

    }

    /** replots the seasonal table */
    final void replotSeasonalTable() {
        // clear the stepdata
        _seasonalData.clearData();


        // Replot seasonal data
        // update with table's data
        _seasonalData.setData(_seasonalTable, 0, 1);
        _seasonalData.lineStyleName = "FLOW"; //$NON-NLS-1$
        _seasonalData.name = "Diverted Flow"; //$NON-NLS-1$
    }

    /**
     * fills the panel
     *
     * @param specRel the specified release to show
     */
    void fillPanel(SpecifiedRelease specRel) {


        String values = specRel.getReleaseValues();
        //Default to the first day of the water year of the current workspace
        if(values == null || values.trim().length() <=0)
        {
            values = getDefaultTimeRow();
        }
        SeasonalTableModel smodel = (SeasonalTableModel)_seasonalTable.getModel();
        smodel.setData(values);

        replotSeasonalTable();
    }

    private String getDefaultTimeRow()
    {
        String values = "";
        try {
            ClientWorkspace rssWksp = hec.clientapp.client.ClientApp.Workspace();
            RssRmiWorkspace rrw = (RssRmiWorkspace)rssWksp.getChildWorkspace("rss");
            HecTime dateStart = rrw.getStartOfWaterYear();
            // Takes the first five characters of the workspace's water-year start date, adds a
            // 0000 time, and leaves the value blank. If the remote call fails, an empty string is
            // returned and fillPanel's parse gets no rows.
            values = dateStart.date(104);
            values = values.substring(0, 5) + " 0000,  ";
        } catch (RemoteException ex) {
            System.out.println("Error Setting water year start - " + ex.getMessage());
            System.out.println("Resuming as normal");
        }
        return values;
    }
    /**
     * save the panel's settings
     *
     * @param specRel the specified release to update
     */
    void savePanel(SpecifiedRelease specRel) {

         // Committing the open cell edit first makes a value still being typed part of the saved
         // text.
         _seasonalTable.commitEdit(true);
         SeasonalTableModel smodel = (SeasonalTableModel)_seasonalTable.getModel();
         String values = smodel.getData();
         // Existing values are removed before the new text is set, so rows deleted in the table do
         // not survive the save.
         specRel.removeAllReleaseValues();
         specRel.setReleaseValues(values);
    }

    /**
     * clear the controls
     */
    public void clearPanel() {
        _seasonalTable.clearCells();
    }

    class SeasonalModel extends SimpleJTableStepData {

        SeasonalModel() {
        }

        /**
         * @param table the table to read
         * @param data the array to fill
         * @param x1index the column containing the x1 variable
         * @param x1type the type of the x1 variable (depends on
         * StepData constants)
         * @param allowGaps allow gaps
         *
         * @return the number of points filled
         */
        protected int fillData(RmaJTable table, double[] data, int x1index,
                int x1type, boolean allowGaps) {
            int ct = 0;
            HecTime t = null;

            if (x1type == 1) {
                t = new HecTime();
            }

            int prev_mtVal = 0;
            int extra_mtVal_to_add = 0;
            HecTime ht = new HecTime();
            for (int i = _startRow; i < table.getRowCount(); i++) {
                Object xval;

                try {
                    xval = table.getCell(i, x1index);
                    String xstr = xval.toString().trim();

                    if (xstr.equals("")) // NOI18N
                    {
                        continue;
                    }

                    if (x1type == 1) {
                        int val = Integer.MIN_VALUE;
                        try {
                            // assume it is a HecTime Object
                            HecTimeArray hta = (HecTimeArray)xval;
                            HecTime hec_time = hta.element(0);
                            // the fallback parse below works on the element's text
                            xval = hec_time;
                            // An undefined date marks the end of the entered rows, so points after
                            // it are not read.
                            if(!hec_time.isDefined())
                            {
                                return ct;
                            }
                            // The date text minus its last two characters and the time text are
                            // loaded into the reused HecTime ht; its millisecond value is then
                            // converted to minutes.
                            String sysTimeDate = hec_time.date(14);
                            String theDate = sysTimeDate.substring(0, sysTimeDate.length()-2);
                            String theTime = hec_time.time();
                            ht.setDate(theDate);
                            ht.setTime(theTime);
                            val = (int)((ht.getTimeInMillis()/(60000)))+(24*60);

                            if (debugEnabled) {
                                System.out.println("Row(" + i + ") = " + val + "\t\t" + ht.date(4));
                            }
                        } catch (NumberFormatException nfe) {
                            // assume it is a HecTime formatted string
                            t.set(xval.toString());
                            int temp_val = (int)(t.getTimeInMillis()/(60000));
                            val = temp_val+(24*60);
                        }

                        if(i == _startRow)
                        {
                           prev_mtVal = val;
                        }
                        else
                        {

                           // Dates wrap past year end. With rows 01Oct then 15Jan, 15Jan's raw
                           // minutes are smaller, so the counter becomes 1 and 525600 minutes (one
                           // 365-day year) are added. prev_mtVal keeps the unshifted value, so
                           // each later drop adds another year.
                           if(val < prev_mtVal)
                           {
                                  ++extra_mtVal_to_add;
                           }

                           prev_mtVal = val;
                           val = val + 60*24*365*extra_mtVal_to_add;
                        }

                        // Example with dates a, b and c: the slots become a, b, b, c, c.
                        data[ct++] = val;
                        if (allowGaps) {
                            if (ct > 1) {
                                data[ct++] = val;
                            }
                        } else if (ct > 1) {
                            data[ct++] = val;
                        }
                    } else {
                        double tempYVal = RMAIO.parseDouble(xval.toString(), -901.1);
                        data[ct++] = tempYVal;
                        if (allowGaps) {
                            data[ct++] = tempYVal;
                        } else {
                            data[ct++] = tempYVal;
                        }

                    }
                } catch (Exception e) {
                    System.out.println("fillData: exception " + e);
                }
            }


            return ct;
        }
    }

    class SeasonalTableModel extends RmaTableModel {

        public SeasonalTableModel(String[] columnNames, Object[][] o, boolean[] cellEditable) {
            super(columnNames, o, cellEditable);
        }
        public void setValueAt(Object val, int row, int col) {
            if(col == 0)
            {
                // Dates are stored unchanged in column 0, which has no parameter type, so no unit
                // conversion is applied to them.
                super.setValueAt(val, row, 0); // keep everything in parameter data type 0 - the date

            } else {
                super.setValueAt(val, row, col);
            }
        }

        public Object getValueAt(int row, int col) {
            if (col == 0) {

                Object value = super.getValueAt(row, 0);
                // An empty date cell is returned as an empty HecTimeArray in a fixed UTC offset
                // built from the workspace's GMT offset. For example, -8 gives "-8" and 5 gives
                // "+5", because ZoneOffset.of needs an explicit sign. Callers can then always cast
                // column 0 to HecTimeArray.
                if(value == null || value.toString().isEmpty()) {
                    HecTimeArray hta = new HecTimeArray(0);
                    ClientWorkspace wksp = ClientApp.Workspace();
                    int gmtOffset = wksp.getGmtOffset();
                    String offsetString = String.valueOf(gmtOffset);
                    if (gmtOffset >= 0) {
                        offsetString = "+".concat(offsetString);
                    }
                    ZoneId zoneId = ZoneId.ofOffset("UTC", ZoneOffset.of(offsetString));
                    TimeZone tz = TimeZone.getTimeZone(zoneId);
                    hta.setTimeZone(tz);
                    value = hta;
                }
                return value;
            } else {
                Object returnVal;
                returnVal = super.getValueAt(row, col);
                // Values not yet stored as ParamDouble are parsed and wrapped as flow in the
                // current unit system, so the table renders them with units.
                if (!(returnVal instanceof ParamDouble)) {

                    double theVal = RMAIO.parseDouble(returnVal);

                    ParamDouble pd =
                            new ParamDouble(theVal,
                            Parameter.PARAMID_FLOW);
                    pd.setUnitSystem(ClientApp.Workspace().getUnitSystem());
                    return pd;
                }
                return returnVal;
            }
        }

  @Override
        public int getColumnParameter(int c) {
            if ((c < 0) || (c == 0)) {
                return -1;
            } else {
                return Parameter.PARAMID_FLOW;
            }
        }

        @Override
        public int getUnitSystem() {
            return ClientApp.Workspace().getUnitSystem();
        }

        public int getGmtOffset() {
            return ClientApp.Workspace().getGmtOffset();
        }


        /**
         * Expects pairs of comma-separated tokens, date then value, for example "01Oct 0000, 5.0,
         * 15Mar 1200, 3.2", which fills rows 0 and 1. A missing time defaults to 0000. A date
         * token with no value after it makes the second nextToken throw NoSuchElementException.
         */
        public void setData(String data) {
            StringTokenizer stAttr = new StringTokenizer(data, ",", false); //$NON-NLS-1$
            int rowToSet = 0;

            while (stAttr.hasMoreTokens()) {
                String day_time = stAttr.nextToken();
                StringTokenizer stDate = new StringTokenizer(day_time, " ", false); //$NON-NLS-1$
                String day_month = stDate.nextToken();
                String time = "0000";
                if(stDate.hasMoreTokens())
                {
                    time = stDate.nextToken();
                }

                HecTimeArray hta = new HecTimeArray(1);
                HecTime ht = new HecTime(day_month, time);
                hta.setElementAt(ht, 0);
                // Dates use the workspace time zone, while empty cells in getValueAt get a zone
                // built from the GMT offset.
                hta.setTimeZone(ClientApp.Workspace().getTimeZone());
                super.setValueAt(hta, rowToSet, 0);

               String diverVal = stAttr.nextToken();
                double dvalue = RMAIO.parseDouble(diverVal);
                if(dvalue != Double.NEGATIVE_INFINITY)
                {
                    // The value is written through the table rather than the model, as a flow
                    // ParamDouble in the workspace unit system.
                    _seasonalTable.setCell(new ParamDouble(dvalue,Parameter.PARAMID_FLOW, ClientApp.Workspace().getUnitSystem()),rowToSet, 1);
                }
                else
                {
                    _seasonalTable.setCell(new ParamDouble(Double.NEGATIVE_INFINITY,Parameter.PARAMID_FLOW, ClientApp.Workspace().getUnitSystem()),rowToSet, 1);
                }
                ++rowToSet;

            }
        }

        /**
         * The inverse of setData. Each row with a defined date adds "ddMMM hhmm, value, ", and the
         * trailing ", " is cut at the end, giving for example "01Oct 0000, 5.0". If no row
         * qualifies, the result is an empty string.
         */
        public String getData() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < this.getRowCount(); i++) {
                Object dateTime = this.getValueAt(i, 0);
                if(dateTime == null)
                {
                    continue;
                }
                // Blank date cells come back from getValueAt as empty HecTimeArrays, and the
                // element-count check below skips them.
                if(dateTime instanceof HecTimeArray == false)
                {
                    continue;
                }
                HecTimeArray hta = (HecTimeArray)dateTime;

                if(hta == null || hta.numberElements() == 0)
                {
                    continue;
                }
                HecTime hec_time = hta.element(0);
                if(!hec_time.isDefined())
                {
                    continue;
                }

                String sysTimeDate = hec_time.date(14);
                String theDate = sysTimeDate.substring(0, 5);
                String theTime = hec_time.time();
                String sdiverVal = theDate + " " + theTime;

                double diverVal = new Double(RMAIO.parseDouble(getValueAt(i, 1))).doubleValue();
                sb.append(sdiverVal).append(", ").append(diverVal).append(", ");
                System.out.println(" Div save " + sdiverVal);
            }

            String data = sb.toString();
            if(data.length() > 2)
            {
                data = data.substring(0, data.length() -2);
            }
            return data;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // The first row's date cannot be edited, so the starting date (by default the
            // water-year start) stays fixed; its value can still be changed.
            if (row == 0 && col == 0) {
                return false;
            } else {
                return super.isCellEditable(row, col);
            }
        }
    }
}
