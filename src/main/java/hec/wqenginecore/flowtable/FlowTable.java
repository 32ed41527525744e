package hec.wqenginecore.flowtable;

import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.model.Interpolate;
import hec.wqenginecore.WQException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Holds one steady flow table read from a fixed-width text file. Rows are grouped by river, reach
 * and station, and each group is looked up by flow to get area, top width or velocity. Instances
 * come only from parseFromPath, and nothing changes them after that.
 */
public class FlowTable {

    private String _planName;
    private List<String> _riverNames;
    private List<String> _reachNames;
    /**
     * Stations include "Culvert" and "Bridge" as well as numeric cross-section
     * and interpolated station marks
     */
    private List<String> _riverStations;
    private int _riverCount;
    private int _reachesCount;
    private int _riverStationsCount;
    private int _plansCount;
    private int _profilesCount;
    /**
     * Maps river, reach, and location information to a data holder object. Note
     * that each combination of river, reach and location should be unique, both
     * in creation of the table and interpretation of the table.
     */
    private Map<FlowTableLocationTemplate, List<FlowTableRowData>> _rowDataMap = new HashMap<>();
    /**
     * Though these column definitions are specific to a river it would be
     * inconsistent to change the order of a river's columns in a flow table.
     */
    private ColumnDefinition _riverNameColumn;
    private ColumnDefinition _reachNameColumn;
    private ColumnDefinition _riverStationColumn;
    private ColumnDefinition _profileColumn;
    private ColumnDefinition _qLeftColumn;
    private ColumnDefinition _qChannelColumn;
    private ColumnDefinition _qRightColumn;
    private ColumnDefinition _flowAreaLeft;
    private ColumnDefinition _flowAreaChannel;
    private ColumnDefinition _flowAreaRight;
    private ColumnDefinition _velocityLeft;
    private ColumnDefinition _velocityChannel;
    private ColumnDefinition _velocityRight;
    private ColumnDefinition _topWLeft;
    private ColumnDefinition _topWChannel;
    private ColumnDefinition _topWRight;

    /*
     * Title of the first header column (lowercased) when the table has a river name column.
     */
    private static final String RIVER_HEADER_NAME_LOWERCASE = "river";

    private static final String SECOND_LINE_PLAN_STRING = "Plan: ";
    private static final String SECOND_LINE_RIVER_STRING = "River: ";
    private static final String SECOND_LINE_REACH_STRING = "Reach: ";

    /**
     * A count of -1 means the count was not read from the file.
     */
    private FlowTable() {
        this._planName = null;

        this._riverNames = new ArrayList<>();
        this._reachNames = new ArrayList<>();
        this._riverStations = new ArrayList<>();
        this._riverCount = -1;
        this._reachesCount = -1;
        this._riverStationsCount = -1;
        this._plansCount = -1;
        this._profilesCount = -1;
    }

    /**
     * Parses the supplied path into a FlowTable instance
     *
     * @param location location of the file to parse
     * @return created FlowTable instance
     * @throws IOException if the file could not be read
     * @throws WQException if there was an error parsing the supplied file
     */
    public static FlowTable parseFromPath(Path location) throws IOException, WQException {
        FlowTable flowTable = new FlowTable();

        // FileReader decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(location.toFile()))) {

            // The first line is ignored
            String ignore = reader.readLine();
            // The layout is fixed: a title line, the plan/river/reach line, a blank line, five
            // count lines, a blank line, the header and units rows, one separator line, and then
            // data rows up to end of file.
            flowTable.parsePlanRiverReachLine(reader.readLine());
            ignore = reader.readLine();  // Empty line betwen Reach and river details and river columns

            // The count lines must appear in exactly this order: rivers, reaches, stations, plans,
            // profiles.
            flowTable._riverCount = flowTable.parseCountLine(reader.readLine());
            flowTable._reachesCount = flowTable.parseCountLine(reader.readLine());
            flowTable._riverStationsCount = flowTable.parseCountLine(reader.readLine());
            flowTable._plansCount = flowTable.parseCountLine(reader.readLine());
            flowTable._profilesCount = flowTable.parseCountLine(reader.readLine());

            ignore = reader.readLine();   // Empty line betwen Reach and river details and river ceolumns
            String headerRow = reader.readLine();
            String unitsRow = reader.readLine();

            flowTable.parseColumnHeaders(headerRow, unitsRow);
            checkUnits(flowTable);

            ignore = reader.readLine();   // Sring line betwen river details and data rows
            String currentLineFromFile;
            // Blank data lines are skipped by parseRowDataFromLine.
            while ((currentLineFromFile = reader.readLine()) != null) {
                flowTable.parseRowDataFromLine(currentLineFromFile);
            }
        }

        return flowTable;
    }

    // Check and raise exception for units not in allowed lists
    private static void checkUnits(FlowTable flowTable) throws WQException {

        List<String> allowedLengthUnits = Arrays.asList("ft", "m");
        List<String> allowedAreaUnits = Arrays.asList("sq ft", "m2");
        List<String> allowedFlowUnits = Arrays.asList("cfs", "m3/s");
        List<String> allowedVelUnits = Arrays.asList("ft/s", "m/s");

        // Membership is an exact, case-sensitive string match, so units must arrive spelled
        // exactly as in these lists. All columns must already be set by parseColumnHeaders.
        if (!allowedFlowUnits.contains(flowTable._qLeftColumn.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Q Left: "
                    + flowTable._qLeftColumn.getColumnUnits());
        }
        if (!allowedFlowUnits.contains(flowTable._qChannelColumn.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Q Channel: "
                    + flowTable._qChannelColumn.getColumnUnits());
        }
        if (!allowedFlowUnits.contains(flowTable._qRightColumn.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Q Right: "
                    + flowTable._qRightColumn.getColumnUnits());
        }
        if (!allowedAreaUnits.contains(flowTable._flowAreaLeft.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Flow Area Left: "
                    + flowTable._flowAreaLeft.getColumnUnits());
        }
        if (!allowedAreaUnits.contains(flowTable._flowAreaChannel.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Flow Area Channel: "
                    + flowTable._flowAreaChannel.getColumnUnits());
        }
        if (!allowedAreaUnits.contains(flowTable._flowAreaRight.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Flow Area Right: "
                    + flowTable._flowAreaRight.getColumnUnits());
        }
        if (!allowedVelUnits.contains(flowTable._velocityLeft.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Velocity Left: "
                    + flowTable._velocityLeft.getColumnUnits());
        }
        if (!allowedVelUnits.contains(flowTable._velocityChannel.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Velocity Channel: "
                    + flowTable._velocityChannel.getColumnUnits());
        }
        if (!allowedVelUnits.contains(flowTable._velocityRight.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Velocity Right: "
                    + flowTable._velocityRight.getColumnUnits());
        }
        if (!allowedLengthUnits.contains(flowTable._topWLeft.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Top Width Left: "
                    + flowTable._topWLeft.getColumnUnits());
        }
        if (!allowedLengthUnits.contains(flowTable._topWChannel.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Top Width Channel: "
                    + flowTable._topWChannel.getColumnUnits());
        }
        if (!allowedLengthUnits.contains(flowTable._topWRight.getColumnUnits())) {
            throw new WQException("Unrecognized RAS steady flow table file units for Top Width Right: "
                    + flowTable._topWRight.getColumnUnits());
        }
    }

    private int parseCountLine(String readLine) {

        int count = -1;

        /** Lines with counts are of the form:
         * "River Count= 1"
         */

        // Read the number after '='
        int indexOfEquals = readLine.indexOf('=');
        // Text after the first '=' is parsed. A line without '=' leaves the count at -1.
        if (indexOfEquals != -1) {
            String truncated = readLine.substring(indexOfEquals + 1);
            return RMAIO.parseInt(truncated, -1);
        }

        return count;
    }

    private void parsePlanRiverReachLine(String lineFromTextfile) {
        // Plan:  "01 - Chemicals"    River: DOAN CRK          Reach: TOWER      Profiles: ALL
        if (lineFromTextfile == null || lineFromTextfile.isEmpty()) {
            return;
        }

        // Takes the last "Plan: " on the line. The plan name stops at the first space after it, or
        // at the end of the line when there is none.
        int indexOfPlan = lineFromTextfile.lastIndexOf(SECOND_LINE_PLAN_STRING);
        String truncatedLine = lineFromTextfile.substring(indexOfPlan + SECOND_LINE_PLAN_STRING.length());
        // plan name runs up to the first space
        int firstIndexOfSpace = truncatedLine.indexOf(' ');
        if (firstIndexOfSpace == -1) {
            firstIndexOfSpace = truncatedLine.length();
        }
        this._planName = truncatedLine.substring(0, firstIndexOfSpace);

        // The river name is the trimmed text between "River: " and "Reach: ". Reach names are not
        // taken from this line; they come only from the data rows.
        int indexOfRiver = truncatedLine.indexOf(SECOND_LINE_RIVER_STRING);
        if (indexOfRiver != -1) {
            truncatedLine = truncatedLine.substring(indexOfRiver + SECOND_LINE_RIVER_STRING.length());
            int indexOfReach = truncatedLine.indexOf(SECOND_LINE_REACH_STRING);
            String riverName = truncatedLine.substring(0, indexOfReach).trim();
            this._riverNames.add(riverName);
        }
    }

    private void parseColumnHeaders(String headerRow, String unitsRow) {

        // With a missing or empty header or units row, every column stays null, and the unit check
        // and row parsing that follow cannot proceed.
        if (headerRow == null || headerRow.isEmpty() || unitsRow == null || unitsRow.isEmpty()) {
            return;
        }

        // Column header line and units row; sample:
        // "River           Reach            RS       Profile        Q Left   Q Channel        Q Right   Flow Area L   Flow Area Ch   Flow Area R   Velocity Left Velocity Channel Velocity Right Top Width Left Top Width Channel Top Width Right"
        // "                                           (Plan1)     (cfs)       (cfs)          (cfs)        (Sq Ft)        (Sq Ft)       (Sq Ft)          (Ft/s)          (Ft/s)         (Ft/s)       (Ft)            (Ft)             (Ft)"
        // OR
        // "  Reach             RS       Profile        Q Left    Q Channel    Q Right    Flow Area LOB    Flow Area ChV    Flow Area ROB    Velocity LOB    Velocity Channel    Velocity ROB    Top Width LOB    Top Width Chan    Top Width ROB"
        // "                                (Plan1)     (cfs)       (cfs)        (cfs)           (Sq Ft)          (Sq Ft)          (Sq Ft)         (Ft/s)             (Ft/s)             (Ft/s)            (Ft)             (Ft)                (Ft)"

        /**
         * Only headers with non-ambiguous width headers for each column will be
         * parsed. Since the column header line has leading white space this
         * instance has to use the ColumnDefinition.findColumnStartBySpaces
         * function.
         *
         * Starts of the measurement columns are parsed as the data appears
         * after a hard-coded start column.
         */
        // If the first column is River, set the Reach column after it
        this._riverNameColumn = new ColumnDefinition();
        this._riverNameColumn.findColumnStartBySpaces(headerRow);
        this._riverNameColumn.findColumnEndBySpaces(headerRow);
        // The comparison is against the lowercased title, so "River" and "RIVER" both count as a
        // river column.
        String riverNameColumnTitle = this._riverNameColumn.parseValueForColumn(headerRow).toLowerCase();
        // If the first column is "river" the reach name is in the second column
        if (Objects.equals(RIVER_HEADER_NAME_LOWERCASE, riverNameColumnTitle)) {
            // The second column is Reach, but has a space before (between river and reach) as well as after
            this._reachNameColumn = this._riverNameColumn.after();
            // Each after() starts a column past the previous one's end, so these must stay in file
            // order. Every column's end has to be set before the next column is chained from it.
            this._reachNameColumn.findColumnEndBySpaces(headerRow);
        } else {
            // Without a leading "river" title, the first column is the reach and the river column
            // stays null. Row parsing then falls back to the plan line's river.
            this._reachNameColumn = this._riverNameColumn;
            this._riverNameColumn = null;
        }
        
        // RS column
        this._riverStationColumn = this._reachNameColumn.after();
        this._riverStationColumn.findColumnEndBySpaces(headerRow);

        // Profile column
        this._profileColumn = this._riverStationColumn.after();
        this._profileColumn.findColumnEndBySpaces(headerRow);

        // The rest of these will be followed by parentheses containing units
        // Flow columns
        this._qLeftColumn = this._profileColumn.after();
        // Measurement columns are bounded by the parenthesised units in the units row rather than
        // by the header text. Their units are read from the same place.
        this._qLeftColumn.findColumnEndByUnitsParens(unitsRow);
        this._qLeftColumn.findColumnUnits(unitsRow);
        this._qChannelColumn = this._qLeftColumn.after();
        this._qChannelColumn.findColumnEndByUnitsParens(unitsRow);
        this._qChannelColumn.findColumnUnits(unitsRow);
        this._qRightColumn = this._qChannelColumn.after();
        this._qRightColumn.findColumnEndByUnitsParens(unitsRow);
        this._qRightColumn.findColumnUnits(unitsRow);

        // Area units columns (units are "SQ Ft")
        this._flowAreaLeft = this._qRightColumn.after();
        this._flowAreaLeft.findColumnEndByUnitsParens(unitsRow);
        this._flowAreaLeft.findColumnUnits(unitsRow);
        this._flowAreaChannel = this._flowAreaLeft.after();
        this._flowAreaChannel.findColumnEndByUnitsParens(unitsRow);
        this._flowAreaChannel.findColumnUnits(unitsRow);
        this._flowAreaRight = this._flowAreaChannel.after();
        this._flowAreaRight.findColumnEndByUnitsParens(unitsRow);
        this._flowAreaRight.findColumnUnits(unitsRow);

        // Velocity columns (ft/s)
        this._velocityLeft = this._flowAreaRight.after();
        this._velocityLeft.findColumnEndByUnitsParens(unitsRow);
        this._velocityLeft.findColumnUnits(unitsRow);
        this._velocityChannel = this._velocityLeft.after();
        this._velocityChannel.findColumnEndByUnitsParens(unitsRow);
        this._velocityChannel.findColumnUnits(unitsRow);
        this._velocityRight = this._velocityChannel.after();
        this._velocityRight.findColumnEndByUnitsParens(unitsRow);
        this._velocityRight.findColumnUnits(unitsRow);

        // Top Width columns (ft)
        this._topWLeft = this._velocityRight.after();
        this._topWLeft.findColumnEndByUnitsParens(unitsRow);
        this._topWLeft.findColumnUnits(unitsRow);
        this._topWChannel = this._topWLeft.after();
        this._topWChannel.findColumnEndByUnitsParens(unitsRow);
        this._topWChannel.findColumnUnits(unitsRow);
        this._topWRight = this._topWChannel.after();
        this._topWRight.findColumnEndByUnitsParens(unitsRow);
        this._topWRight.findColumnUnits(unitsRow);
    }

    private void parseRowDataFromLine(String rowDataLineFromTextFile) {
        if (rowDataLineFromTextFile == null || rowDataLineFromTextFile.trim().isEmpty()) {
            return;
        }

        DefaultFlowTableRowData rowDataForLine = new DefaultFlowTableRowData();

        String reachName = _reachNameColumn.parseValueForColumn(rowDataLineFromTextFile);
        String riverStation = _riverStationColumn.parseValueForColumn(rowDataLineFromTextFile);
        String riverName = "";

        // A river name column is read only when the file reports more than one river. Otherwise
        // every row takes the first name in _riverNames. That name comes from the plan line, so
        // parsePlanRiverReachLine must have run and added a river before any row is parsed.
        if (this._riverCount > 1 && _riverNameColumn != null) {
            riverName = _riverNameColumn.parseValueForColumn(rowDataLineFromTextFile);
        } else {
            riverName = _riverNames.get(0);
        }

        /**
         * Check if a row data list has been created for the river, reach, and
         * station
         */
        FlowTableLocationTemplate locationTemplateForRow = getLocationTemplateForRow(riverName, reachName, riverStation);
        // The first row seen for a location registers an empty list and records its names. The
        // name lists keep first-seen order and hold no duplicates.
        if (locationTemplateForRow == null) {
            locationTemplateForRow = new FlowTableLocationTemplate(riverName, reachName, riverStation);
            this._rowDataMap.put(locationTemplateForRow, new ArrayList<>());
            if (!_riverNames.contains(riverName)) {
                this._riverNames.add(riverName);
            }
            if (!_reachNames.contains(reachName)) {
                this._reachNames.add(reachName);
            }
            if (!_riverStations.contains(riverStation)) {
                this._riverStations.add(riverStation);
            }
        }
        List<FlowTableRowData> rowDataForLocationTemplate = this._rowDataMap.get(locationTemplateForRow);
        if (rowDataForLocationTemplate == null) {
            rowDataForLocationTemplate = new ArrayList<>();
        }

        rowDataForLine.setLocationInformation(locationTemplateForRow);
        rowDataForLine.setProfile(this._profileColumn.parseValueForColumn(rowDataLineFromTextFile));

        // Parse the individual values and set theam
        double temp = 0d;
        temp = RMAIO.parseDouble(this._qLeftColumn.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowLeft(temp);
        temp = RMAIO.parseDouble(this._qChannelColumn.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowChannel(temp);
        temp = RMAIO.parseDouble(this._qRightColumn.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowRight(temp);
        temp = RMAIO.parseDouble(this._flowAreaLeft.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowAreaLeft(temp);
        temp = RMAIO.parseDouble(this._flowAreaChannel.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowAreaChannel(temp);
        temp = RMAIO.parseDouble(this._flowAreaRight.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setFlowAreaRight(temp);
        temp = RMAIO.parseDouble(this._velocityLeft.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setVelocityLeft(temp);
        temp = RMAIO.parseDouble(this._velocityChannel.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setVelocityChannel(temp);
        temp = RMAIO.parseDouble(this._velocityRight.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setVelocityRight(temp);
        temp = RMAIO.parseDouble(this._topWLeft.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setTopWidthLeft(temp);
        temp = RMAIO.parseDouble(this._topWChannel.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setTopWidthChannel(temp);
        temp = RMAIO.parseDouble(this._topWRight.parseValueForColumn(rowDataLineFromTextFile));
        rowDataForLine.setTopWidthRight(temp);

        // Rows are kept in file order. The lookups build their interpolation arrays in that same
        // order.
        rowDataForLocationTemplate.add(rowDataForLine);
    }

    /**
     * Linearly interpolates the flow area using the specified flow
     *
     * @param riverStation model river station subject to interpolation
     * @param flow flow to use when interpolating
     * @param areaUnits units for the flow area being requested
     * @param flowUnits units for the specified flow
     * @return flow area by linear interpolation
     * @throws WQException if no rows exist for the requested river station
     */
    public double getFlowArea(String river, String reachName, String riverStation, double flow, Units areaUnits, Units flowUnits) throws WQException {
        FlowTableLocationTemplate locationTemplateForRow = getLocationTemplateForRow(river, reachName, riverStation);
        if (locationTemplateForRow != null) {
            List<FlowTableRowData> rowDataForTemplate = this._rowDataMap.get(locationTemplateForRow);

            // Slot 0 holds a synthetic (0, 0) point, so the arrays are one longer than the row
            // count and row i lands at index i + 1. Queries below the first table flow therefore
            // interpolate toward the origin. With one row at 100 cfs and 50 sq ft, a 50 cfs query
            // gives 25 sq ft.
            double[] flows = new double[rowDataForTemplate.size() + 1];
            double[] flowAreas = new double[rowDataForTemplate.size() + 1];
            flows[0] = 0d;
            flowAreas[0] = 0d;

            for (int rowDataIndex = 0; rowDataIndex < rowDataForTemplate.size(); rowDataIndex++) {
                FlowTableRowData rowData = rowDataForTemplate.get(rowDataIndex);

                flows[rowDataIndex + 1] = sumDoublesRAS(rowData.getFlowLeft(), rowData.getFlowChannel(), rowData.getFlowRight());
                flowAreas[rowDataIndex + 1] = sumDoublesRAS(rowData.getFlowAreaLeft(), rowData.getFlowAreaChannel(), rowData.getFlowAreaRight());
                // A single row summing to zero fails the whole lookup for this location, even when
                // other rows are usable.
                if (flowAreas[rowDataIndex + 1] == 0) {
                    throw new WQException("RAS Steady Flow table entries for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + " has a row entry with zero flow area");
                }
            }
            
            // convert flow from flow units to table units
            flow = convertFlowUnits(flow, flowUnits.toString(), this._qChannelColumn.getColumnUnits());

            // Flow was converted into table units just above, so it is on the same scale as
            // flows[]. The result is in the channel area column's units until the conversion
            // below.
            double flowArea = Interpolate.linearInterpolate(flows, flowAreas, flow, flows.length);
            try {
                flowArea = Units.convertUnits(flowArea, this._flowAreaChannel.getColumnUnits(), areaUnits.toString());
            } catch (UnitsConversionException uce) {
                throw new WQException("Error converting RAS cross sectional area table units", uce);
            }
            checkRASTableValue(flowArea, "Flow Area", river, reachName, riverStation);  // Check for undefined or negative value
            return flowArea;
        }
        throw new WQException("RAS Steady Flow area table entry not found for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + ", Flow: " + flow);
    }

    /**
     * Returns the table flows for the supplied location, preceded by a zero flow
     *
     * @param riverStation model river station to look up
     * @param units units for the flows being requested
     * @return flow values, one per row found for the supplied location plus
     * the leading zero
     * @throws WQException if no flow has been defined for the supplied
     * river station
     */
    public double[] getFlows(String river, String reachName, String riverStation, Units units) throws WQException {
        FlowTableLocationTemplate locationTemplateForRow = getLocationTemplateForRow(river, reachName, riverStation);
        if (locationTemplateForRow != null) {
            List<FlowTableRowData> rowDataForTemplate = this._rowDataMap.get(locationTemplateForRow);

            double[] flows = new double[rowDataForTemplate.size() + 1];
            flows[0] = 0d;

            for (int rowDataIndex = 0; rowDataIndex < rowDataForTemplate.size(); rowDataIndex++) {
                FlowTableRowData rowData = rowDataForTemplate.get(rowDataIndex);
                
                double flow = sumDoublesRAS(rowData.getFlowLeft(), rowData.getFlowChannel(), rowData.getFlowRight());
                if (flow == 0) {
                    throw new WQException("RAS Steady Flow table entries for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + " has a row entry with zero flow");
                }
                // The direction here is the reverse of the getters: table flow is converted into
                // the caller's units. Every flow column is converted with the channel column's
                // units, so the left and right columns are taken to share them.
                flow = convertFlowUnits(flow, this._qChannelColumn.getColumnUnits(), units.toString());
                checkRASTableValue(flow, "Flow", river, reachName, riverStation);    // Check for undefined or negative value
                flows[rowDataIndex + 1] = flow;
            }

            return flows;
        }

        throw new WQException("RAS Steady Flow table entries not found for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation);
    }

    /**
     * Linearly interpolates the top width using the specified flow
     *
     * @param riverStation model river station subject to interpolation
     * @param flow flow to use when interpolating
     * @param topWidthUnits units for the top width being requested
     * @return top width by linear interpolation
     * @throws WQException if no flow has been defined for the supplied
     * river station
     */
    public double getTopWidth(String river, String reachName, String riverStation, double flow, Units topWidthUnits, Units flowUnits) throws WQException {
        FlowTableLocationTemplate locationTemplateForRow = getLocationTemplateForRow(river, reachName, riverStation);
        if (locationTemplateForRow != null) {
            List<FlowTableRowData> rowDataForTemplate = this._rowDataMap.get(locationTemplateForRow);

            double[] flows = new double[rowDataForTemplate.size() + 1];
            double[] topWidths = new double[rowDataForTemplate.size() + 1];
            flows[0] = 0d;
            topWidths[0] = 0d;

            for (int rowDataIndex = 0; rowDataIndex < rowDataForTemplate.size(); rowDataIndex++) {
                FlowTableRowData rowData = rowDataForTemplate.get(rowDataIndex);

                flows[rowDataIndex + 1] = sumDoublesRAS(rowData.getFlowLeft(), rowData.getFlowChannel(), rowData.getFlowRight());
                topWidths[rowDataIndex + 1] = sumDoublesRAS(rowData.getTopWidthLeft(), rowData.getTopWidthChannel(), rowData.getTopWidthRight());
                if (topWidths[rowDataIndex + 1] == 0) {
                    throw new WQException("RAS Steady Flow table entries for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + " has a row entry with zero top width");
                }
            }
            
            // convert flow from flow units to table units
            flow = convertFlowUnits(flow, flowUnits.toString(), this._qChannelColumn.getColumnUnits());
            
            double topWidth = Interpolate.linearInterpolate(flows, topWidths, flow, flows.length);
            try {
                topWidth = Units.convertUnits(topWidth, this._topWChannel.getColumnUnits(), topWidthUnits.toString());
            } catch (UnitsConversionException uce) {
                throw new WQException("Error converting RAS top width table units", uce);
            }
            
            checkRASTableValue(topWidth, "Top Width", river, reachName, riverStation);  // Check for undefined or negative value
            return topWidth;
        }
        throw new WQException("RAS Steady Flow top width table entry not found for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + ", Flow: " + flow);
    }

    // Converts a flow value between the supplied units
    private double convertFlowUnits(double flow, String flowUnits, String colUnits) throws WQException {
        try {
            flow = Units.convertUnits(flow, flowUnits, colUnits);
        } catch (UnitsConversionException uce) {
            throw new WQException("Error converting RAS flow table units", uce);
        }
        return flow;
    }

    /**
     * Linearly interpolates the cross-sectional average velocity using the
     * specified flow
     *
     * @param riverStation model river station subject to interpolation
     * @param flow flow to use when interpolating
     * @param velocityUnits units for the cross-sectional velocity being
     * requested
     * @param flowUnits units used for the flow parameter
     * @return velocity by linear interpolation
     * @throws WQException if no flow has been defined for the supplied
     * river station
     */
    public double getVelocity(String river, String reachName, String riverStation, double flow, Units velocityUnits, Units flowUnits) throws WQException {
        FlowTableLocationTemplate locationTemplateForRow = getLocationTemplateForRow(river, reachName, riverStation);
        if (locationTemplateForRow != null) {
            List<FlowTableRowData> rowDataForTemplate = this._rowDataMap.get(locationTemplateForRow);

            double[] flows = new double[rowDataForTemplate.size() + 1];
            double[] velocities = new double[rowDataForTemplate.size() + 1];
            flows[0] = 0d;
            velocities[0] = 0d;

            for (int rowDataIndex = 0; rowDataIndex < rowDataForTemplate.size(); rowDataIndex++) {
                FlowTableRowData rowData = rowDataForTemplate.get(rowDataIndex);

                flows[rowDataIndex + 1] = sumDoublesRAS(rowData.getFlowLeft(), rowData.getFlowChannel(), rowData.getFlowRight());
                velocities[rowDataIndex + 1] = sumDoublesRAS(rowData.getVelocityLeft(), rowData.getVelocityChannel(), rowData.getVelocityRight());
                if (velocities[rowDataIndex + 1] == 0) {
                    throw new WQException("RAS Steady Flow table entries for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + " has a row entry with zero velocity");
                }
            }
            
            // convert flow from flow units to table units
            flow = convertFlowUnits(flow, flowUnits.toString(), this._qChannelColumn.getColumnUnits());
            
            double totalVelocity = Interpolate.linearInterpolate(flows, velocities, flow, flows.length);

            try {
                totalVelocity = Units.convertUnits(totalVelocity, this._velocityChannel.getColumnUnits(), velocityUnits.toString());
            } catch (UnitsConversionException uce) {
                throw new WQException("Error converting RAS cross sectional velocity table units", uce);
            }
            checkRASTableValue(totalVelocity, "Velocity", river, reachName, riverStation);  // Check for undefined or negative value
            return totalVelocity;
        }
        throw new WQException("RAS Steady Flow velocity table entry not found for River: " + river + ", Reach: " + reachName + ", Station: " + riverStation + ", Flow: " + flow);
    }

    /**
     * Returns the location template for the supplied river, reach, and station
     * if it exists. If not the return value will be null.
     *
     * @param river river to check for row data
     * @param reachName reach to check for row data
     * @param riverStation station to check for row data
     * @return location template containing the supplied values
     */
    public FlowTableLocationTemplate getLocationTemplateForRow(String river,
            String reachName, String riverStation) {
        // Builds a fresh key and returns that same object, not the stored key, when an equal one
        // is present. Matching depends on FlowTableLocationTemplate's equals and hashCode, and a
        // null return means no rows were ever added for that combination.
        FlowTableLocationTemplate query = new FlowTableLocationTemplate(river,
                reachName, riverStation);
        if (this._rowDataMap.containsKey(query)) {
            return query;
        }
        return null;
    }

    private double sumDoubles(double... doubles) {
        double sum = 0;
        for (double value : doubles) {
            if (RMAConst.isValidValue(value)) {
                sum += value;
            }
        }
        return sum;
    }

    /**
     * Sums only the channel value in normal use, because useOnlyChannelVals is always true here.
     * The overbanks count only when the channel contributes nothing, either because it is zero or
     * because it is invalid. Values failing RMAConst.isValidValue are skipped. For example, left
     * 10, channel 40, right 5 gives 40, while left 10, channel 0, right 5 gives 15.
     */
    private double sumDoublesRAS(double leftFP, double channel, double rightFP) {
        // prefer to ignore flow and velocity for overbank left and right
        boolean useOnlyChannelVals = true;
        double sum = 0;
        if (!useOnlyChannelVals && RMAConst.isValidValue(leftFP)) {
            sum += leftFP;
        }
        if (RMAConst.isValidValue(channel)) {
            sum += channel;
        }
        if (!useOnlyChannelVals && RMAConst.isValidValue(rightFP)) {
            sum += rightFP;
        }
        // this option may handle a special situaltion, like a bridge opening flow table where overbanks are reported instead of the 
        // published section with a value in the main channel section
        if (useOnlyChannelVals && sum == 0) {
            if (RMAConst.isValidValue(leftFP)) {
                sum += leftFP;
            }
            if (RMAConst.isValidValue(rightFP)) { 
                sum += rightFP; 
            }
        }
        
        return sum;
    }
    
    /**
     * @return the riverCount
     */
    public int getRiverCount() {
        return _riverCount;
    }

    /**
     * @return the reachesCount
     */
    public int getReachesCount() {
        return _reachesCount;
    }

    /**
     * @return the riverStationsCount
     */
    public int getRiverStationsCount() {
        return _riverStationsCount;
    }

    /**
     * @return the profilesCount
     */
    public int getProfilesCount() {
        return _profilesCount;
    }

    /**
     * @return the riverNames
     */
    public List<String> getRiverNames() {
        // The returned list is a read-only view, so callers see the live contents but cannot
        // modify them.
        return Collections.unmodifiableList(_riverNames);
    }

    /**
     * @return the reachNames
     */
    public List<String> getReachNames() {
        return Collections.unmodifiableList(_reachNames);
    }

    /**
     * @return the riverStations
     */
    public List<String> getRiverStations() {
        return Collections.unmodifiableList(_riverStations);
    }

    @Override
    public String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("Flow Table { Plan Name: \"");
        toReturn.append(this._planName);
        toReturn.append("\", River Name[s]: \"");
        toReturn.append(this._riverNames);
        toReturn.append("\", Reach Name[s]: \"");
        toReturn.append(this._reachNames);
        toReturn.append("\"");
        return toReturn.toString();
    }

    /**
     * Checks if a value from the river or FEQ steady flow table is valid.
     * Only cheks for undefined and negative values. 
     * Zero values might be useful in some contexts (e.g., for rough estimates of spills)
     * so must be handled by the specific context.
     * 
     * @param val Table value to be checked
     * @param rasParam Variable being checked, to add to exception message if needed
     * @param river River name
     * @param reach Reach name
     * @param station River station
     * @throws WQException if undefined or negative value
     */
    public static void checkRASTableValue(double val, String rasParam, String river, String reach, String station)
            throws WQException {
        // Zero passes on purpose. Only undefined or negative values throw.
        if (RMAConst.isUndefinedValue(val) || val < 0) {
            throw new WQException("Undefined or negative cross-sectional " + rasParam
                    + " at or near River: " + river + ", Reach: " + reach + ", Station:" + station);
        }
    }
    
}
