package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * The options a user specifies to drive the reservoir system storage adjustment
 * algorithm.
 *
 */
public class AdjustmentOptions implements Cloneable{

    /**
     * read() never looks for this marker. It reads until "AdjustmentOptionsEnd" or the end of the
     * stream, so the caller decides what to do with the begin line.
     */
    public static final String ADJUSTMENT_OPTIONS_BEGIN = "AdjustmentOptionsBegin";
    private boolean adjustTopOfCon;
    private AdjustmentStrategy strategy;
    private boolean hasExcludePeriod;
    private String startDate;
    private String endDate;
    private AdjustmentLimitsType maxLimitType;
    private AdjustmentLimitsType minLimitType;
    private ZoneAdjustments zoneAdjustments;
    private double maxElevation;
    private double maxStorage;
    private double minElevation;
    private double minStorage;
    private int maxZone;
    private int minZone;
    /**
     * Built only by createSeasonalRecord() and never written or read. After read(),
     * createDefault() or construction it stays null, and isExcluded() returns false until
     * createSeasonalRecord() runs.
     */
    private SeasonalRecord seasonalRecord;

    /**
     * Package-private so instances come from read(), createDefault() or copy(). A bare instance
     * has null strategy, limit types, zone handling and dates.
     */
    AdjustmentOptions() {
    }
    /**
     * @return the minElevation
     */
    public double getMinElevation() {
        return minElevation;
    }

    /**
     * @return the maxElevation
     */
    public double getMaxElevation() {
        return maxElevation;
    }

    /**
     * @return the minStorage
     */
    public double getMinStorage() {
        return minStorage;
    }

    /**
     * @return the maxStorage
     */
    public double getMaxStorage() {
        return maxStorage;
    }

    /**
     * @return the maxZone
     */
    public int getMaxZone() {
        return maxZone;
    }

    /**
     * @return the minZone
     */
    public int getMinZone() {
        return minZone;
    }

    /**
     * @param minElevation the minElevation to set
     */
    final void setMinElevation(double minElevation) {
        this.minElevation = minElevation;
    }

    /**
     * @param maxElevation the maxElevation to set
     */
    final void setMaxElevation(double maxElevation) {
        this.maxElevation = maxElevation;
    }

    /**
     * @param minStorage the minStorage to set
     */
    final void setMinStorage(double minStorage) {
        this.minStorage = minStorage;
    }

    /**
     * @param maxStorage the maxStorage to set
     */
    final void setMaxStorage(double maxStorage) {
        this.maxStorage = maxStorage;
    }

    /**
     * @param minZone the minZone to set
     */
    final void setMinZone(int minZone) {
        this.minZone = minZone;
    }

    /**
     * @param maxZone the maxZone to set
     */
    final void setMaxZone(int maxZone) {
        this.maxZone = maxZone;
    }

    /**
     * @return the adjustTopOfCon
     */
    public boolean isAdjustTopOfCon() {
        return adjustTopOfCon;
    }

    /**
     * @param adjustTopOfCon the adjustTopOfCon to set
     */
    final void setAdjustTopOfCon(boolean adjustTopOfCon) {
        this.adjustTopOfCon = adjustTopOfCon;
    }

    /**
     * @return the strategy
     */
    public AdjustmentStrategy getStrategy() {
        return strategy;
    }

    /**
     * @param strategy the strategy to set
     */
    final void setStrategy(AdjustmentStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * @return the hasExcludePeriod
     */
    public boolean isHasExcludePeriod() {
        return hasExcludePeriod;
    }

    /**
     * @param hasExcludePeriod the hasExcludePeriod to set
     */
    final void setHasExcludePeriod(boolean hasExcludePeriod) {
        this.hasExcludePeriod = hasExcludePeriod;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
    final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the maxLimitType
     */
    public AdjustmentLimitsType getMaxLimitType() {
        return maxLimitType;
    }

    /**
     * @param maxLimitType the maxLimitType to set
     */
    final void setMaxLimitType(AdjustmentLimitsType maxLimitType) {
        this.maxLimitType = maxLimitType;
    }

    /**
     * @return the minLimitType
     */
    public AdjustmentLimitsType getMinLimitType() {
        return minLimitType;
    }

    /**
     * @param minLimitType the minLimitType to set
     */
    final void setMinLimitType(AdjustmentLimitsType minLimitType) {
        this.minLimitType = minLimitType;
    }

    /**
     * @return the zoneAdjustments
     */
    public ZoneAdjustments getZoneAdjustments() {
        return zoneAdjustments;
    }

    /**
     * @param zoneAdjustments the zoneAdjustments to set
     */
    final void setZoneAdjustments(ZoneAdjustments zoneAdjustments) {
        this.zoneAdjustments = zoneAdjustments;
    }

    /**
     * Calculate and cache (as a seasonal record) the seasonal variation (if 
     * any) that will be used by this balance.
     */
    public void createSeasonalRecord() {
        // Without an exclude period this does nothing and leaves any earlier record in place.
        // isExcluded() still returns false because it checks hasExcludePeriod first.
        if (hasExcludePeriod) {

            HecTime s = new HecTime(startDate);
            HecTime e = new HecTime(endDate);
            
            // Six breakpoints, in minutes from the start of the year. Each value is 1 inside the
            // exclude period and 0 outside it, with a one-day ramp at each edge.
            double[] values = new double[6];
            int[] intervals = new int[6];
            intervals[0] = 1;
            // One 365-day year in minutes: 60 * 24 * 365 = 525600.
            intervals[5] = 60 * 24 * 365;
            
            // Start on or before end means the period lies inside the year. For example, start day
            // 10 and end day 20 give 1, 12960, 14400, 28800, 30240, 525600 with values 0, 0, 1, 1,
            // 0, 0. A start equal to the end also takes this branch.
            if (s.dayOfYear() <= e.dayOfYear()) {
                intervals[1] = (s.dayOfYear()-1)*60*24;
                intervals[2] = s.dayOfYear()*60*24;
                intervals[3] = e.dayOfYear()*60*24;
                intervals[4] = (e.dayOfYear()+1)*60*24;
                values[0] = 0.0;
                values[1] = 0.0;
                values[2] = 1.0;
                values[3] = 1.0;
                values[4] = 0.0;
                values[5] = 0.0;
            } else {
                intervals[1] = e.dayOfYear()*60*24;
                intervals[2] = (e.dayOfYear()+1)*60*24;
                intervals[3] = (s.dayOfYear()-1)*60*24;
                intervals[4] = s.dayOfYear()*60*24;
                values[0] = 1.0;
                values[1] = 1.0;
                values[2] = 0.0;
                values[3] = 0.0;
                values[4] = 1.0;
                values[5] = 1.0;
            }
            
            this.seasonalRecord = new SeasonalRecord();
            this.seasonalRecord.setArrays(intervals, values);
            // The interpolation type sets how values between breakpoints are formed. isExcluded()
            // compares the result against 0.5.
            this.seasonalRecord.setInterpolationType(2);
        }
    }

    /**
     * Determine whether or not a given date and time should be considered in a
     * promotion sequence, or if it should be bypassed in the interest of keeping
     * the reservoir level the same. True results from this method mean that the
     * date and time should be bypassed.
     *
     * @param dateTime The date time to test.
     * @return True if the date time should be not be considered in the
     * promotion sequence. False otherwise.
     */
    public boolean isExcluded(HecTime dateTime){
        // The result is false whenever there is no exclude period or createSeasonalRecord() has
        // not been called yet.
        boolean excluded = false;
        if(hasExcludePeriod && seasonalRecord != null){
            double result = seasonalRecord.interpolate(dateTime);
            // A 0.5 cut splits each one-day ramp so the excluded span ends partway through the
            // edge day.
            if(result > 0.5){
                excluded = true;
            }
        }
        return excluded;
    }

     /**
      * Keys and enum texts here must match those read() accepts. Null fields are written as the
      * text "null": read() turns that into the parse defaults for enums and into the literal text
      * for dates. The seasonal record is not saved, so it must be rebuilt after reading.
      */
     public void write(BufferedWriter writer) throws IOException {
        writer.write(AdjustmentOptions.ADJUSTMENT_OPTIONS_BEGIN);
        writer.newLine();

        writer.write("AdjustTopOfCon=" + adjustTopOfCon);
        writer.newLine();

        writer.write("AdjustmentStrategy=" + strategy);
        writer.newLine();

        writer.write("HasExcludePeriod=" + hasExcludePeriod);
        writer.newLine();

        writer.write("Start=" + startDate);
        writer.newLine();

        writer.write("End=" + endDate);
        writer.newLine();

        writer.write("MaxLimitType=" + maxLimitType);
        writer.newLine();

        writer.write("MinLimitType=" + minLimitType);
        writer.newLine();

        writer.write("MinElevValue=" + minElevation);
        writer.newLine();
        
        writer.write("MaxElevValue=" + maxElevation);
        writer.newLine();
        
        writer.write("MinStorageValue=" + minStorage);
        writer.newLine();

        writer.write("MaxStorageValue=" + maxStorage);
        writer.newLine();

        writer.write("MinZoneValue=" + minZone);
        writer.newLine();
        
        writer.write("MaxZoneValue=" + maxZone);
        writer.newLine();
        
        // Key names are shared with read(). Renaming a key here makes previously saved files load
        // with defaults for that field.
        writer.write("ZoneAdjustmentType=" + zoneAdjustments);
        writer.newLine();

        writer.write("AdjustmentOptionsEnd");
        writer.newLine();
    }

    public static AdjustmentOptions read(BufferedReader reader) throws IOException {
        
        String line;
        AdjustmentOptions options = new AdjustmentOptions();
        // Key order does not matter and keys match case-insensitively. Unknown keys are ignored. A
        // missing key leaves the field at its Java default (false, null, 0 or 0.0).
        while((line = reader.readLine()) != null){
            if(line.equalsIgnoreCase("AdjustmentOptionsEnd")){
                break;
            }

            String type = RMAIO.getType(line, "=");
            String param = RMAIO.getParam(line, "=");
            if(type.equalsIgnoreCase("AdjustTopOfCon")){
                // An unparsable value turns adjustment of the top of conservation on (true). The
                // exclude period below falls back to false instead.
                options.setAdjustTopOfCon(RMAIO.parseBoolean(param, true));
            }else if(type.equalsIgnoreCase("AdjustmentStrategy")){
                options.setStrategy(AdjustmentStrategy.parseStrategy(param));
            }else if(type.equalsIgnoreCase("HasExcludePeriod")){
                options.setHasExcludePeriod(RMAIO.parseBoolean(param, false));
            }else if(type.equalsIgnoreCase("Start")){
                options.setStartDate(param);
            }else if(type.equalsIgnoreCase("End")){
                options.setEndDate(param);
            }else if(type.equalsIgnoreCase("MaxLimitType")){
                options.setMaxLimitType(AdjustmentLimitsType.parseLimitsType(param));
            }else if(type.equalsIgnoreCase("MinLimitType")){
                options.setMinLimitType(AdjustmentLimitsType.parseLimitsType(param));
            }else if(type.equalsIgnoreCase("MaxElevValue")){
                options.setMaxElevation(RMAIO.parseDouble(param, 0.0));
            }else if(type.equalsIgnoreCase("MinElevValue")){
                options.setMinElevation(RMAIO.parseDouble(param, 0.0));
            }else if(type.equalsIgnoreCase("MaxStorageValue")){
                options.setMaxStorage(RMAIO.parseDouble(param, 0.0));
            }else if(type.equalsIgnoreCase("MinStorageValue")){
                options.setMinStorage(RMAIO.parseDouble(param, 0.0));
            }else if(type.equalsIgnoreCase("MaxZoneValue")){
                options.setMaxZone(parseZoneValue(param));
            }else if(type.equalsIgnoreCase("MinZoneValue")){
                options.setMinZone(parseZoneValue(param));
            }else if(type.equalsIgnoreCase("ZoneAdjustmentType")){
                options.setZoneAdjustments(ZoneAdjustments.parseZoneAdjustments(param));
            }
        }

        return options;
    }

    /**
     * Returns -1 for any non-integer text, including null, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int parseZoneValue(String parameter) {
        int value;
        try{
            value = Integer.parseInt(parameter);
        }catch(NumberFormatException e){
            value = -1;
        }

        return value;
    }

    /**
     * Zone limits from 0 to 2 with no dates and no exclude period. The storage and elevation
     * limits are 0 and unused while both limit types are ZONE.
     */
    static AdjustmentOptions createDefault(){
        AdjustmentOptions options = new AdjustmentOptions();
        options.setMaxZone(2);
        options.setMinZone(0);
        options.setZoneAdjustments(ZoneAdjustments.COLLAPSE_ZONES);
        options.setMinStorage(0);
        options.setMaxStorage(0);
        options.setMinElevation(0);
        options.setMaxElevation(0);
        options.setMinLimitType(AdjustmentLimitsType.ZONE);
        options.setMaxLimitType(AdjustmentLimitsType.ZONE);
        options.setHasExcludePeriod(false);
        options.setStrategy(AdjustmentStrategy.SLIDE_PATTERN);
        options.setAdjustTopOfCon(true);
        return options;
    }

    public AdjustmentOptions copy(){
        AdjustmentOptions copy = null;
        try {
            //Only references to primitive types or immutable items hold in this 
            //object. Making sure that if this changes, this manually adds a deep
            //copy of that item here
            copy = (AdjustmentOptions) super.clone();
            // The seasonal record is the only mutable field. The others are primitives, strings or
            // enums, so the shallow clone may share them.
            if(this.seasonalRecord != null){
                copy.seasonalRecord = (SeasonalRecord) this.seasonalRecord.clone();
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            copy = null;
        }

        return copy;
    }


    /**
     * Delegates to copy() so both paths deep-copy the seasonal record. copy() calls super.clone(),
     * not this method, so there is no recursion.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * The types of limits that the adjustment options can use to constrain the
     * adjustment results.
     */
    public enum AdjustmentLimitsType {
        
        ZONE("Zone"),
        STORAGE("Storage"),
        ELEVATION("Elevation");
        
        String _name;

        AdjustmentLimitsType(String name) {
            _name = name;
        }

        @Override
        public final String toString(){
            // This text is what write() saves and what parseLimitsType() matches. Changing a
            // display name breaks reading of existing files.
            return _name;
        }
        
        /**
         * Matching ignores case. Null or unknown text falls back to ZONE, since
         * equalsIgnoreCase(null) is false.
         */
        public static AdjustmentLimitsType parseLimitsType(String parameter){
            AdjustmentLimitsType limitsType;
            if(ZONE.toString().equalsIgnoreCase(parameter)){
                limitsType = ZONE;
            }else if(ELEVATION.toString().equalsIgnoreCase(parameter)){
                limitsType = ELEVATION;
            }else if(STORAGE.toString().equalsIgnoreCase(parameter)){
                limitsType = STORAGE;
            } else{
                limitsType = ZONE;
            }

            return limitsType;
        }
    }

    /**
     * Possible strategies to use in the adjustment algorithm.
     *
     */
    public enum AdjustmentStrategy {

        /**
         * The description is HTML so the combo tooltip can break across lines.
         */
        SLIDE_PATTERN("Slide Pattern", "<html>The selected storage curve, including any seasonal variation,<br>" +
                                       "will be directly translated up or down</html>"),
        
        
        PROPORTIONALLY_SCALE("Proportionally Scale", "<html>The selected storage curve, including any seasonal variation,<br>" +
                              "will be moved up or down as a fraction of the distance between the curve<br>" + 
                              "and the maximum or minimum allowable storage limit</html>");


        String _name;
        String _description;

        AdjustmentStrategy(String name, String description) {
            _description = description;
            _name = name;
        }

        @Override
        public final String toString(){
            return _name;
        }

        public final String getDescription(){
            return _description;
        }

        /**
         * Null or unknown text falls back to SLIDE_PATTERN. The display names are also the
         * persisted values.
         */
        public static AdjustmentStrategy parseStrategy(String value){
            AdjustmentStrategy strategy;
            if(SLIDE_PATTERN.toString().equalsIgnoreCase(value)){
                strategy = SLIDE_PATTERN;
            }else if(PROPORTIONALLY_SCALE.toString().equalsIgnoreCase(value)) {
                strategy = PROPORTIONALLY_SCALE;
            }else{
                strategy = SLIDE_PATTERN;
            }

            return strategy;
        }
    }

    /**
     * The strategies available in the adjustment algorithm for determining the levels
     * within the zones of the reservoirs that are to be adjusted.
     *
     */
    public enum ZoneAdjustments {

        COLLAPSE_ZONES("Collapse Zones"),
        PROPORTIONALLY_SCALE("Proportionally Scale");

        String _name;

        ZoneAdjustments(String name) {
            _name = name;
        }

        @Override
        public final String toString(){
            return _name;
        }

        /**
         * Null or unknown text falls back to COLLAPSE_ZONES. The display names are also the
         * persisted values.
         */
        public static ZoneAdjustments parseZoneAdjustments(String parameter) {
            ZoneAdjustments substitutionBehavior;
            if(COLLAPSE_ZONES.toString().equalsIgnoreCase(parameter)){
                substitutionBehavior = COLLAPSE_ZONES;
            }else if(PROPORTIONALLY_SCALE.toString().equalsIgnoreCase(parameter)){
                substitutionBehavior = PROPORTIONALLY_SCALE;
            }else{
                substitutionBehavior = COLLAPSE_ZONES;
            }

            return substitutionBehavior;
        }

    }
}
