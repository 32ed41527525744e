package hec.rss.client.reports;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.model.ModelVariable;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssRun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RpnFunction;

/**
 * Data elements and logic for a user report column.
 * Each column contains information on a specific time series within the RssRun to be shown in the report.
 * Column can also hold a calculation to be shown as a column in the report.
 */
public class UserReportColumn implements Cloneable {
    /**
     * Markers enclosing one column's block in the saved report.
     */
    public static final String REPORT_COLUMN_BEGIN = "ReportColumnBegin";
    public static final String REPORT_COLUMN_END   = "ReportColumnEnd";

    /** Header name of this column in report.  Can display on multiple lines */
    private String columnName = "";

    /** Name of time series to show in this column */
    private String tsName = "";

    /** Element type.  Set but not used to lookup the timeseries. */
    private String elementType;

    /** Name of variable identified by this timeseries. Used to identify the time series */
    private String variable;

    private String units = "";
    private String paramName = "";
    private boolean perUnit = false;

    private UserReportColumnOptions options = new UserReportColumnOptions();

    private int recordCount = Integer.MIN_VALUE;

    public UserReportColumn() {
    }

    public void setColumnName(String name) {
        columnName = name;
    }

    public void setElementType(String elemType) {
        elementType = elemType;
    }

    public void setVariable(String var) {
        variable = var;
    }

    public void setOptions(UserReportColumnOptions opt) {
        options = opt;
    }


    /** Time series name, or a calculation when it starts with "=" */
    public void setTSName(String val) {
        tsName = val;
    }

    /** Get the display name for a user report column
     *  @return ColumnName+\n+Units, or ColumnName+\n+convertUnits
     */
    public String getDisplayName() {
        String units = "";

        if (options.isDisplayUnits()) {
            if (!options.getConvertUnits().equals("")) {
                units = "\n" + options.getConvertUnits();
            } else if (variable != null &&  !columnName.contains("(%S)")) {
                ClientApp.app();
                units = "\n" + Parameter.getUnitsStringForSystem(variable, ClientApp.Workspace().getUnitSystem());
            }
        }
        return columnName + units;
    }

    public String getElementType() {
        return elementType;
    }

    public String getVariable() {
        return variable;
    }

    public String getUnits() {
        return units;
    }

    public boolean isPerUnit() {
        return perUnit;
    }

    public String getParamName() {
        return paramName;
    }

    public UserReportColumnOptions getOptions() {
        return options;
    }

    /** Time series or calculation name that is in this column */
    public String getTSName() {
        return tsName;
    }

    /** Fills this column's values from the run
     *  @param run - run containing the data to show
     *  @param numberOfDates - number of data rows to display, stats rows follow after them
     *  @param dateIndexes - dateIndexes[0] holds the start index and dateIndexes[1] the end index for each row.
     *      The same start and end index used to calc min, max and average values
     *  @param values - misc data to display to the report.  values[columnIndex][rowIndex]
     *  @param columnIndex - this column's index in the values matrix
     *  @param statIndexes - list of index values for stats rows, -1=no stats, >= 0 is row index for the stat
     */
    public void fillData(RssRun run, int numberOfDates, int[][] dateIndexes, Object[][] values, int columnIndex, int[] statIndexes) {
        // Without a run or a name nothing is filled.
        if (run == null || tsName == null) {
            return; //arguments not valid
        }
        // A name starting with "=" is a calculation over other columns, not a time series.
        if (tsName.indexOf("=") == 0) {
            fillCalculationData(run, numberOfDates, dateIndexes, values, columnIndex, statIndexes);
        } else {
            fillTimeSeriesData(run, numberOfDates, dateIndexes, values, columnIndex, statIndexes);
        }
    }

    public void fillTimeSeriesData(RssRun run, int numberOfRows, int[][] dateIndexes, Object[][] values, int columnIndex, int[] statIndexes) {
        //----Get Timeseries Data
        TSRecord rec = run.getTSRecordByPathParts(tsName, variable);
        if (rec == null) {
            return; //do nothing, missing data
        }
        RunTimeWindow rtw = run.getRunTimeWindow();
        // dateIndexes point into this array, which runs from the lookback time to the end time.
        rec.loadTSData(rtw.getLookbackTime(), rtw.getEndTime());
        paramName = rec.getParamName();
        units = rec.getUnits();
        doubleArrayContainer container = rec.getTSContainer();
        if (container == null || container.array == null) {
            return; //do nothing, no data found
        }
        double[] tmpData = container.array;
        //----Convert units if needed
        String convertTo = options.getConvertUnits();
        if (convertTo.equals("") || convertTo.isEmpty()) {
            //do nothing
        } else {
            // A record without units takes the default units of its parameter in the run's unit
            // system.
            if ((units == null) || units.isEmpty()) {
                //set the default units by parameter name if we have not units
                units = Parameter.getUnitsStringForSystem(paramName, run.getUnitSystem());
            }
            // Units are compared through their aliases, so two spellings of the same unit skip
            // conversion.
            if (!Units.getUnitsForAlias(convertTo).equalsIgnoreCase(Units.getUnitsForAlias(units))) {
                try {
                    // Converts the loaded array in place. On failure a message is printed and the
                    // values stay in their original units.
                    Units.convertUnits(tmpData, units, convertTo);
                    container.array = tmpData;
                } catch (UnitsConversionException ex) {
                    run.printMessage("Error converting " + units + " units in report to " + convertTo + ".");
                }
            }
        }
        int decimalPlaces = options.getDecimalPlaces();
        String reportDataType = options.getInterval();

        // A units type containing "PER" marks rate data, which changes which start-of-period value
        // is taken.
        if (rec.getUnitsType().indexOf("PER") >= 0) {
            perUnit = true;
        }
        //----Find if we are limiting values to a range
        boolean enforceMin = false;
        double minRange = 0;
        boolean enforceMax = false;
        double maxRange = 100;
        if (options.isRangeLimitsEnabled()) {
            minRange = options.getMinRangeValue();
            // NEGATIVE_INFINITY means no limit was given, for the maximum as well as the minimum.
            if (minRange != Double.NEGATIVE_INFINITY) {
                enforceMin = true;
            }
            maxRange = options.getMaxRangeValue();
            if (maxRange != Double.NEGATIVE_INFINITY) {
                enforceMax = true;
            }
        }
        //----Get the reference to the variable name
        int varID = rec.getVariableId();
        // -1 when the record's variable has no model variable, so values are shown without a known
        // parameter.
        int paramId = -1;
        ModelVariable mvar = RssModelVariableSet.getModelVariable(varID);
        if (mvar != null) {
            paramId = mvar.getParamId(); //see of we can get the correct parameter ID for display
        }
        int unitSystem = run.getUnitSystem();
        //----Fill the values to be displayed
        double tempVal;
        double[] tmpArray = new double[numberOfRows];
        ScaledParamDouble spd;

        if (reportDataType.compareTo(UserReportColumnOptions.INTERVAL_OPTIONS[1]) == 0) {//value at the end of the period
            int index = 0;
            while (index < numberOfRows) {
                // Stops at the first row whose end index is outside the data. Later rows are left
                // as they were.
                int tempIndex = dateIndexes[1][index]; //last index of dateIndexes
                if (tempIndex < 0 || tempIndex >= tmpData.length) {
                    break;
                }
                tempVal = tmpData[tempIndex];
                if (enforceMin) {
                    tempVal = limitToMin(tempVal, minRange);
                }
                if (enforceMax) {
                    tempVal = limitToMax(tempVal, maxRange);
                }
                tmpArray[index] = tempVal;
                spd = new ScaledParamDouble(tempVal, paramId, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][index] = spd;
                index++;
            }
        } else if (reportDataType.compareTo(UserReportColumnOptions.INTERVAL_OPTIONS[2]) == 0) {//Period Average
            for (int index = 0; index < numberOfRows; index++) {
                boolean missing = false;
                // perUnit is set before summing, so every value in the period is summed directly.
                perUnit = true; //we are computing an average
                double start = 0;
                double end = 0;
                double sum = 0;
                // Sums the values after the start index through the end index. For start 3 and end
                // 6, indexes 4, 5 and 6 are summed and divided by 3. The start index must be below
                // the end index.
                for (int timeIndex = dateIndexes[0][index] + 1; timeIndex <= dateIndexes[1][index]; timeIndex++) {
                    // A single invalid value makes the whole row missing.
                    if (!RMAConst.isValidValue(tmpData[timeIndex])) {
                        missing = true;
                        break;
                    }
                    if (perUnit) {
                        sum += tmpData[timeIndex]; //we don't need to account for storage time interval
                        continue;
                    }
		    //the Riemann sum of area under a curve is based on the average
                    start = tmpData[timeIndex - 1];
                    end = tmpData[timeIndex];
                    sum += (start + end) / 2d;
                }
                if (!missing) {
                    tempVal = sum / (double) (dateIndexes[1][index] - dateIndexes[0][index]);
                    if (enforceMin) {
                        tempVal = limitToMin(tempVal, minRange);
                    }
                    if (enforceMax) {
                        tempVal = limitToMax(tempVal, maxRange);
                    }
                } else { //has missing data
                    // NEGATIVE_INFINITY is the missing marker shared by clipping, stats and
                    // calculation columns.
                    tempVal = Double.NEGATIVE_INFINITY;
                }
                tmpArray[index] = tempVal;
                spd = new ScaledParamDouble(tempVal, paramId, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][index] = spd;
            }
        } else if (reportDataType.compareTo(UserReportColumnOptions.INTERVAL_OPTIONS[3]) == 0) {//Period Total
            for (int index = 0; index < numberOfRows; index++) {
                boolean missing = false;
                perUnit = true; //period total needs to take in account the period for total computation
                double sum = 0;
                // Period total is the plain sum of the values after the start index through the
                // end index. For values 2, 3 and 5 the total is 10.
                for (int timeIndex = dateIndexes[0][index] + 1; timeIndex <= dateIndexes[1][index]; timeIndex++) {
                    if (!RMAConst.isValidValue(tmpData[timeIndex])) {
                        missing = true;
                        break;
                    }
                    if (perUnit) {
                        sum += tmpData[timeIndex]; //we don't need to account fo storage time interval
                        continue;
                    }
                    sum += (tmpData[timeIndex] + tmpData[timeIndex - 1]) / 2d;
                }
                if (!missing) {
                    tempVal = sum;
                    if (enforceMin) {
                        tempVal = limitToMin(tempVal, minRange);
                    }
                    if (enforceMax) {
                        tempVal = limitToMax(tempVal, maxRange);
                    }
                } else {
                    tempVal = Double.NEGATIVE_INFINITY;
                }
                tmpArray[index] = tempVal;
                spd = new ScaledParamDouble(tempVal, paramId, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][index] = spd;
            }
        } else {//value at the start of the period
            int index = 0;
            while (index < numberOfRows) {
                // Start-of-period value. For rate units the value one step later is used, because
                // it closes the first interval.
                int i = dateIndexes[0][index];
                // perUnit is a field and is never reset to false here, so once set it stays set
                // for later fills of this column.
                if (perUnit) {
                    i++; //for per units (flow), take the value at the end of the interval
                }
                tempVal = tmpData[i];
                if (enforceMin) {
                    tempVal = limitToMin(tempVal, minRange);
                }
                if (enforceMax) {
                    tempVal = limitToMax(tempVal, maxRange);
                }
                tmpArray[index] = tempVal;
                spd = new ScaledParamDouble(tempVal, paramId, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][index] = spd;
                index++;
            }
        }
        // Stats cover rows 0 to numberOfRows - 1. Each of the 7 entries goes into row numberOfRows
        // + statIndexes[i], below the data rows.
        double[] stats = options.computeStats(tmpArray, 0, numberOfRows - 1);
        for (int i = 0; i < 7; i++) {
            // Skips stats that are missing and stats this report does not show.
            if ((stats[i] == Double.NEGATIVE_INFINITY) || (statIndexes[i] < 0)) {
                continue;
            }
            // Stats 1 and 3 hold a row index rather than a value. It is shown as the date and time
            // of that step, and only when it falls inside the data rows.
            if (i == 1 || i == 3) { //convert double to timestamp
                int ix = (int) stats[i];
                if (ix >= 0 && ix < numberOfRows) {
                    HecTime ht = rtw.getTimeAtStep(ix);
                    if (ht != null) {
                        values[columnIndex][numberOfRows + statIndexes[i]] = ht.dateAndTime(4);
                    }
                }
            } else {
                spd = new ScaledParamDouble(stats[i], paramId, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][numberOfRows + statIndexes[i]] = spd;
            }
        }
    }


    public void fillCalculationData(RssRun run, int numberOfRows, int[][] dateIndexes,
                                    Object[][] values, int columnIndex, int[] statIndexes) {
        //----break the expression into RPN algebraic expression
        String expr = tsName.substring(1); //remove the "="
        int argCount = 0;
        List<String> vars = new ArrayList();
        //----replace the argument expressions [###] with [ARG n]
        int ix = expr.indexOf("[");
        String modExpr = expr;
        if (ix >= 0) {
            modExpr = expr.substring(0, ix);
        }
        int ix2 = -1;
        while (ix > -1) {
            expr = expr.substring(ix + 1);
            ix2 = expr.indexOf("]");
            // A missing "]" or an empty "[]" leaves ix2 at -1 or 0. Either way, every row of this
            // column, stats rows included, becomes "ERROR".
            if (ix2 <= 0) {
                System.out.println("UserReportColumn.fillCalculationData: error finding closing bracket, " + tsName);
                Arrays.fill(values[columnIndex], "ERROR");
                return; //user did not properly close  bracket
            }
            vars.add(expr.substring(0, ix2));
            modExpr = modExpr + "[ARG " + argCount + "]";
            argCount++;
            ix = expr.indexOf("[");
            if (ix2 < expr.length() - 1) {
                if (ix >= 0) {
                    modExpr = modExpr + expr.substring(ix2 + 1, ix);
                } else {
                    modExpr = modExpr + expr.substring(ix2 + 1);
                }
            }
        }
        //validate argument references to columns
        int[] vIndex = new int[argCount];
        double[] valsOfArgs = new double[argCount];
        for (int i = 0; i < argCount; i++) {
            String val = vars.get(i);
            try {
                // The first character of an argument is skipped and the rest is read as a column
                // index, so "C2" refers to column 2.
                int t = Integer.parseInt(val.substring(1));
                vIndex[i] = t;
            } catch (Exception ex) { //NumberFormatException, see javadoc for Integer.parseInt
                System.out.println("UserReportColumn.fillCalculationData: Error in calculation column number, " + val + " of calculation " + tsName);
                Arrays.fill(values[columnIndex], "ERROR");
                return;
            }
            // The index must be an existing column of values. A bad index marks the whole column
            // "ERROR".
            if (vIndex[i] < 0 || vIndex[i] >= values.length) {
                System.out.println("UserReportColumn.fillCalculationData: Error in calculation column number, " + val + " of calculation " + tsName);
                Arrays.fill(values[columnIndex], "ERROR");
                return;
            }
        }
        String rpnExpr = RpnFunction.algebraicToRpn(modExpr);
        RpnFunction calc = new RpnFunction(rpnExpr);
        //----get parameter for expression if possible
        int decimalPlaces = options.getDecimalPlaces();
        int unitSystem = run.getUnitSystem();
        int param = -1;
        // variable may not name a parameter. param then stays -1.
        try {
            Parameter parameter = new Parameter(variable);
            param = parameter.getParameterId();
        } catch (Exception ex) {
        }
        boolean enforceMin = false;
        double minRange = 0;
        boolean enforceMax = false;
        double maxRange = 100;
        if (options.isRangeLimitsEnabled()) {
            minRange = options.getMinRangeValue();
            if (minRange != Double.NEGATIVE_INFINITY) {
                enforceMin = true;
            }
            maxRange = options.getMaxRangeValue();
            if (maxRange != Double.NEGATIVE_INFINITY) {
                enforceMax = true;
            }
        }
        //----fill the values by evaulating the function
        double[] tmpArray = new double[numberOfRows];
        ScaledParamDouble spd;
        for (int row = 0; row < numberOfRows; row++) {
            double val = 0;
            boolean missing = false;
            for (int i = 0; i < argCount; i++) {
                // Arguments come from columns already placed in values for this row. A ParamDouble
                // gives its value, a ScaledParamDouble its unscaled value and a String is parsed.
                // Anything else, including null, counts as missing.
                if (values[vIndex[i]][row] instanceof ParamDouble pd) {
                    valsOfArgs[i] = pd.getValue();
                } else if (values[vIndex[i]][row] instanceof ScaledParamDouble) {
                    spd = (ScaledParamDouble) values[vIndex[i]][row];
                    valsOfArgs[i] = spd.getValueNoFactor();
                } else if (values[vIndex[i]][row] instanceof String) {
                    try {
                        valsOfArgs[i] = Double.parseDouble((String) values[vIndex[i]][row]);
                    } catch (Exception ex) {
                        valsOfArgs[i] = Double.NEGATIVE_INFINITY;
                    }
                } else {
                    valsOfArgs[i] = Double.NEGATIVE_INFINITY;
                }
                if (!RMAConst.isValidValue(valsOfArgs[i])) {
                    missing = true;
                }
            }
            // If any argument is missing the row is NEGATIVE_INFINITY, and clipping below is
            // skipped for it.
            if (!missing) {
                val = calc.calc(valsOfArgs);
            } else {
                val = Double.NEGATIVE_INFINITY;
            }
            if (val != Double.NEGATIVE_INFINITY) {
                if (enforceMin) {
                    val = limitToMin(val, minRange);
                }
                if (enforceMax) {
                    val = limitToMax(val, maxRange);
                }
            }
            paramName = Parameter.getParamString(param);
            units = Parameter.getUnitsStringForSystem(paramName, unitSystem);
            String convertTo = options.getConvertUnits();
            if (convertTo != null && !convertTo.isEmpty()) {
                if (!Units.getUnitsForAlias(convertTo).equalsIgnoreCase(Units.getUnitsForAlias(units))) {
                    try {
                        val = Units.convertUnits(val, units, convertTo);
                    } catch (UnitsConversionException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            tmpArray[row] = val;
            spd = new ScaledParamDouble(val, param, unitSystem);
            spd.setFactor(1.0);
            spd.setPrecision(decimalPlaces);
            values[columnIndex][row] = spd;
        } //for all rows
        //----Fill the stat values
        RunTimeWindow rtw = run.getRunTimeWindow();
        double[] stats = options.computeStats(tmpArray, 0, numberOfRows - 1);
        for (int i = 0; i < 7; i++) {
            if ((stats[i] == Double.NEGATIVE_INFINITY) || (statIndexes[i] < 0)) {
                continue;
            }
            if (i == 1 || i == 3) { //convert double to timestamp
                int t = (int) stats[i];
                if (t >= 0 && t < numberOfRows) {
                    HecTime ht = rtw.getTimeAtStep(t);
                    if (ht != null) {
                        values[columnIndex][numberOfRows + statIndexes[i]] = ht.dateAndTime(4);
                    }
                }
            } else {
                spd = new ScaledParamDouble(stats[i], param, unitSystem);
                spd.setFactor(1.0);
                spd.setPrecision(decimalPlaces);
                values[columnIndex][numberOfRows + statIndexes[i]] = spd;
            }
        }
    }


    public boolean writeTo(BufferedWriter writer, int indent) throws IOException {
        if (writer == null) {
            System.out.println("writeReportColumn: null writer!");
            return false;
        }
        String ind = RMAIO.fillString(indent, ' ').toString();
        RMAIO.fout(writer, ind + REPORT_COLUMN_BEGIN);

        // A multi-line header is written as one ColumnName line per line.
        StringTokenizer tok = new StringTokenizer(columnName, "\n");
        while (tok.hasMoreTokens()) {
            RMAIO.fout(writer, ind + " ColumnName=" + tok.nextToken());
        }
        RMAIO.fout(writer, ind + " TSName=" + tsName);
        RMAIO.fout(writer, ind + " Variable=" + variable);

        // Options are written one level deeper than the column lines.
        options.writeOptions(writer, indent + 1); //start options from here
        RMAIO.fout(writer, ind + REPORT_COLUMN_END);
        return true;
    }

    public void readFrom(BufferedReader reader) throws IOException {
        String line;
        String type;
        String param;
        while ((line = reader.readLine()) != null) {
            type = RMAIO.getType(line, "=");
            // Reading stops at ReportColumnEnd or at the end of the stream.
            if (REPORT_COLUMN_END.equalsIgnoreCase(type)) {
                break;
            } else {
                param = RMAIO.getParam(line, "=");
            }
            // Each further ColumnName line is added below the current display name after a
            // newline.
            if ("ColumnName".equalsIgnoreCase(type)) {
                String nm = getDisplayName();
                if (nm.length() == 0) {
                    setColumnName(param);
                } else {
                    setColumnName(nm + "\n" + param);
                }

            } else if ("TSName".equalsIgnoreCase(type)) {
                tsName = param;
            } else if ("ElementType".equalsIgnoreCase(type)) {
                elementType = param;
            } else if ("Variable".equalsIgnoreCase(type)) {
                variable = param;
            }//-------see if we have created options to read.-------------
            else {
                // The options block is handed to the options reader, which reads its own lines.
                if ("ReportColumnOptionsBegin".equalsIgnoreCase(type)) {
                    options.readOptions(reader);
                }
            }
        }
    }

    @Override
    public String toString() {
        if (columnName == null || columnName.length() == 0) {
            return tsName;
        }
        return columnName;
    }

    @Override
    public Object clone() {
        try {
            UserReportColumn c = (UserReportColumn) super.clone();
            // Options are copied so a clone does not share them with this column. The other fields
            // are Strings and are shared.
            c.options = (UserReportColumnOptions) options.clone();
            return c;
        } catch (CloneNotSupportedException ex) {
            System.out.println("UserReportColumn.clone: clone error " + ex);
        }
        return null;
    }

    /**
     * For max 100, the value 120 becomes 100, or NEGATIVE_INFINITY when clipped values are shown
     * as missing.
     */
    protected double limitToMax(double value, double maxVal) {
        if (value > maxVal) {
            if (options.isShowClippedAsMissing()) {
                return Double.NEGATIVE_INFINITY;
            }
            return maxVal;
        } else {
            return value;
        }
    }

    /**
     * For min 0, the value -5 becomes 0, or NEGATIVE_INFINITY when clipped values are shown as
     * missing.
     */
    protected double limitToMin(double value, double minVal) {
        if (value < minVal) {
            if (options.isShowClippedAsMissing()) {
                return Double.NEGATIVE_INFINITY;
            }
            return minVal;
        } else {
            return value;
        }
    }
}
