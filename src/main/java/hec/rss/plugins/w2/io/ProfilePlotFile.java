package hec.rss.plugins.w2.io;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.profilePlot.ProfileDataRecords;
import hec.heclib.util.HecTime;
import hec.io.FilePath;
import hec.io.Identifier;
import hec.rss.plugins.w2.model.VerticalProfileDataRecord;
import hec.rss.plugins.w2.model.VerticalProfileDataSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/**
 * Reads a text profile file with a fixed layout: a header with counts, segment ids, ON/OFF flags
 * and constituent names, then one block per time step with setCount records for every selected
 * constituent.
 */
public class ProfilePlotFile {

    public static final String FILE_HEADER1 = "prf1.opt";
    public static int MAX_PROFILE_VALUES = 1000;
    public static double W2_UNDEFINED_VALUE = -99.0;

    protected ProfileConstituent[] constituents = null;
    protected ProfileConstituent[] 	selectedConstituents;
    private int 					constituentCount;
    private double[]				elevations;
    private int						valueCount;
    private int						setCount;
    private int						recordCount;
    private int						recordsRead;
    private int						upperCount;
    private int						lowerCount;
    private int[] 					segmentIds;
    private int						lineCount;
    private Identifier		 		fileId;
    private boolean					headerRead;
    private boolean					dataRead;


    /**
     * One list per set. Each holds only the records of the requested parameter, in file order.
     */
    private java.util.List[]		recordsBySet;

    /**
     * When true, files are opened locally instead of through the client application's remote file
     * manager.
     */
    public boolean					_testing = false;

    /**
     * Open a local text file
     * @param fileName
     * @return
     */
    protected boolean openLocalFile( String fileName ) {

        // An empty name is rejected before any file object is built.
        if ( fileName.length() <= 0 ) {
            return false;
        }

        FilePath path = new FilePath(fileName);
        HecFileImpl localHecFile = new HecFileImpl(path);

        fileId = new Identifier( fileName );
        fileId.setFile( localHecFile );

        return true;
    }

    /**
     * Get the parameter names from the header information as a List
     * @return
     */
    public java.util.List<String> getParameterList() {

        java.util.List<String> parameterList = new ArrayList<String>();

        // Stays empty until a header has been parsed, so callers can't get stale names.
        if ( headerRead ) {
            for ( int i = 0; i < selectedConstituents.length; i++ ) {
                parameterList.add( selectedConstituents[i].name );
            }
        }

        return parameterList;
    }

    /**
     * Open the file and read its header information
     * @param fileName
     * @return
     */
    public boolean readParameters( String fileName ) {

        if ( _testing ) {
            if ( !openLocalFile( fileName ) ) {
                return false;
            }
        } else {
            RmiFileManager rmiFileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();

            Identifier id = new Identifier(fileName);

            try {
                fileId = rmiFileManager.openFile(ClientApp.app().getUser(), id);
            } catch (RemoteException e) {
                System.out.println("plotVerticalProfile: RemoteException opening " + fileName + " " + e);
                return false;
            }
        }

        // Both ways of opening must yield an identifier that carries a file.
        if ( fileId == null || fileId.getFile() == null ) {
            return false;
        }

        BufferedReader reader = fileId.getFile().getBufferedReader();
        // The result is not checked. True only means the file was opened; the header state is in
        // headerRead.
        readParameters( reader, true );
        if ( reader != null ) {
            try {
                reader.close();
            } catch ( IOException ex ) {}
        }

        return true;
    }

    /**
     * Read the parameters and segment information from the header
     * @param reader
     * @param readValues
     * @return
     */
    public boolean readParameters( BufferedReader reader, boolean readValues ) {

        if ( reader == null ) {
            System.out.println("ProfilePlotFile:readParameters - failed to get reader from " + fileId.getFile() );
            return false;
        } else {
            RMAIO.getFileFromPath(fileId.getFile().getPath());
        }

        try {

            lineCount = 0;
            String line;

            // The first line is skipped. The line after "Model run at" must be the counts line.
            line = reader.readLine();
            ++lineCount;
            if (line == null) {
                return false;
            }

            // Look for the model run line within the next 20 lines
            boolean foundIt = false;
            for( int i = 0; i < 20; i++ ) {
                line = reader.readLine();
                ++lineCount;
                if (line == null) {
                    return false;
                }
                if (line.startsWith("Model run at")) {
                    foundIt = true;
                    break;
                }
            }
            if (!foundIt) {
                return false;
            }


            /*
             * Read counts for graph and segments
             */
            line = reader.readLine();
            ++lineCount;
            String[] split = tokenize(line);
            // Needs at least 9 tokens. Tokens 5 to 8 are parsed and discarded, and an unparseable
            // count becomes 0.
            if ( split.length < 9 ) {
                return false;
            }
            valueCount = RMAIO.parseInt( split[0], 0 );
            setCount = RMAIO.parseInt( split[1], 0 );
            recordCount = RMAIO.parseInt( split[2], 0 );
            lowerCount = RMAIO.parseInt( split[3], 0 );
            upperCount = RMAIO.parseInt( split[4], 0 );
            RMAIO.parseInt( split[5], 0 );
            RMAIO.parseInt( split[6], 0 );
            RMAIO.parseInt( split[7], 0 );
            RMAIO.parseBoolean( split[8], false );

            // Example: lowerCount 3 and upperCount 5 give 9 constituents.
            constituentCount =  lowerCount +  upperCount + 1;

            /*
             * Read the segment id list
             */
            line = reader.readLine();
            ++lineCount;
            int[] segmentList = parseIntArray( line );
            segmentIds = segmentList;
            // The ids are later indexed by set number, so there must be exactly one per set.
            if ( segmentList.length != setCount ) {
                return false;
            }

            /*
             * Read constituent selection, ON or OFF in 4 character fields.
             * The ON/OFF map ends up as a linear array that is true for ON and false for OFF
             */
            boolean[] cellList = new boolean[ constituentCount ];
            Arrays.fill(cellList, false);

            // Reading constituent list
            int cellCount = 0;
            int onCount = 0;
            int rowCount = 3;
            // Each 4-character field takes the next cell in order across all three rows. Any field
            // containing "ON" counts as selected. The rows together must not hold more fields than
            // constituentCount.
            for( int row = 0; row < rowCount; row++ ) {

                line = reader.readLine();
                ++lineCount;

                int col = 4;
                int subCount = line.length()/col;

                for( int i = 0; i < subCount; i++ ) {
                    String constituentString = line.substring( i * col, i * col + col );
                    if ( constituentString.indexOf("ON") >= 0 ) {
                        cellList[cellCount] = true;
                        ++onCount;
                    }
                    cellCount++;
                }
            }

            constituents = readConstituents( reader );

            // Collect the constituents that are selected
            selectedConstituents = new ProfileConstituent[onCount];
            int onCount2 = 0;
            int size = constituents.length;
            // Only positions that have both a name and a flag are matched. Selected constituents
            // keep file order, and that order is the record order inside each time-step block.
            if ( size > cellList.length ) {
                size = cellList.length;
            }
            for( int i = 0; i < size; i++ ) {
                if ( cellList[i] ) {
                    selectedConstituents[onCount2] = constituents[i];
                    ++onCount2;
                }
            }

            // Skip a line of integer values
            line = reader.readLine();
            ++lineCount;
            parseIntArray(line);

            int valuesPerLine = 10;

            // Skip one value per constituent
            readDoubleValues(reader, constituentCount, valuesPerLine);

            // Skip a line of integer values
            line = reader.readLine();
            ++lineCount;
            parseIntArray(line);

            // Read the array of values used for the X values
            elevations = readDoubleValues(reader, valueCount, 10);

            // Skip the first set of records
            if ( readValues ) {

                for ( int i = 0; i < onCount; i++ ) {

                    for( int j = 0; j < setCount; j++ ) {
                        readRecord(reader);
                    }
                }
            }

            System.out.println("Lines Read (header): " + lineCount );
            headerRead = true;

        } catch ( IOException ex ) {

            System.out.println("ProfilePlotFile:readParameters - error reading " + fileId.getPath() + " Exception " + ex );
            return false;
        }

        if ( headerRead ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read the profile records of the given parameter
     * @param fileName
     * @param parameter
     * @return
     */
    public boolean readW2ProfilePlotFile( String fileName, String parameter ) {

        if ( _testing ) {
            if ( !openLocalFile( fileName ) ) {
                return false;
            }
        } else {
            RmiFileManager rmiFileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();

            Identifier id = new Identifier(fileName);

            try {
                fileId = rmiFileManager.openFile(ClientApp.app().getUser(), id);
            } catch (RemoteException e) {
                System.out.println("plotVerticalProfile: RemoteException opening " + fileName + " " + e);
                return false;
            }
        }

        if ( fileId == null ) {
            return false;
        }

        BufferedReader reader = null;

        if ( fileId.getFile() != null ) {
            if ( ( reader = fileId.getFile().getBufferedReader() ) == null ) {
                System.out.println("ProfilePlotFile:readW2ProfilePlotFile - failed to get reader from " + fileId.getFile() );
                return false;
            }
        } else {
            return false;
        }

        RMAIO.getFileFromPath(fileName);

        if ( !readParameters( reader, false ) ) {
            return false;
        }

        /*
         * Get the index of the requested parameter, this is the set of records in the profile data to be loaded
         */
        java.util.List<String> parameterList = getParameterList();
        // -1 when the name is not selected. Records are still consumed, but none are kept, so
        // getProfileRecords returns null.
        int parameterIndex = parameterList.indexOf( parameter );

        try {

            int constituentsSelected = selectedConstituents.length;

            // Create one list of records per set
            recordsBySet = new java.util.List[setCount];
            for ( int i = 0; i < setCount; i++ ) {
                recordsBySet[i] = new ArrayList<VerticalProfileDataRecord>();
            }

            // Skip the first set of records
            for ( int i = 0; i < constituentsSelected; i++ ) {
                for( int j = 0; j < setCount; j++ ) {
                    readRecord(reader);
                }
            }

            /*
             * Each header line is followed by setCount profile records for every selected constituent
             */
            recordsRead = 0;
            double date_stamp1 = 0;

            // recordsRead counts time-step header lines, not records. Reading stops early at end
            // of file.
            while ( recordsRead < recordCount ) {

                String line = reader.readLine();
                if ( line == null ) {
                    break;
                }

                ++lineCount;
                // Fixed columns: 0-8 day number with fraction, 8-21 date text, 21-25 start index
                // into elevations, 25-33 minimum elevation, and the rest is parsed but unused. The
                // line must be at least 33 characters.
                String subString = line.substring(0, 8);
                date_stamp1 = RMAIO.parseDouble( subString );
                String dateStamp = line.substring(8, 21);
                String subString1 = line.substring(21, 25);
                int hourMinute = RMAIO.parseInt( subString1 );
                subString = line.substring(25, 33);
                double minElevation = RMAIO.parseDouble( subString );
                subString1 = line.substring(33);

                RMAIO.parseInt( subString1 );
                ++recordsRead;

                // The fractional part of the day gives the minutes
                HecTime time = new HecTime(dateStamp, "0000", 1 );
                double fraction = date_stamp1 - (int)date_stamp1;
                // Adding 0.5 rounds to the nearest minute. Example: 123.25 gives 0.25 * 1440 = 360
                // minutes after midnight of the date text.
                int minutes = (int)((fraction * (double)1440) + 0.5);
                time.addMinutes(minutes);

                double[][] xArray = new double[setCount][];

                // Read all the values in.
                for ( int i = 0; i < constituentsSelected; i++ ) {
                    for( int j = 0; j < setCount; j++ ) {

                        // Read a record and compute its x values
                        VerticalProfileDataRecord record2 = ProfilePlotFile.this.readRecord(reader);
                        int values = record2.getYData().length;

                        // X values are computed from the first selected constituent only. The same
                        // array object is then shared by that set's records for every later
                        // constituent.
                        if ( i == 0 ) {
                            xArray[j] = computeXValues(hourMinute, values, minElevation);
                        }

                        record2.setXArray(xArray[j]);
                        record2.setTime(time);
                        record2.setSegmentId(new Integer(segmentIds[j]).toString());

                        // This is the requested parameter
                        if ( i == parameterIndex ) {
                            recordsBySet[j].add(record2);
                        }
                    }
                }
            }

            // Consumes one line after the last time step and discards it.
            reader.readLine();
            ++lineCount;

            System.out.println("Lines Read (Total): " + lineCount );
            dataRead = true;

        } catch ( IOException ex ) {

            System.out.println("ProfilePlotFile:readW2ProfilePlotFile - error reading " + fileId.getPath() + " Exception " + ex );
            return false;

        } finally {
            if ( reader != null ) {
                try {
                    reader.close();
                } catch ( IOException ex ) {}
            }
        }

        if ( dataRead ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read the constituent parameters and their unit names
     * @param reader
     * @return null if failed
     */
    protected ProfileConstituent[] readConstituents( BufferedReader reader ) {

        java.util.List<String> parameterNames = new ArrayList<String>();

        // Two names per line. Example: 9 constituents means 5 lines, giving 10 names; the empty
        // tenth one is dropped below.
        int lines = (constituentCount + 1)/2;
        int columnCount = 43;

        // read the lines, two names per line
        try {
            for ( int i = 0; i < lines; i++ ) {
                String line = reader.readLine();
                ++lineCount;

                // The second name starts at column 43, so each line must be at least that long.
                String cn = line.substring(0, columnCount );
                parameterNames.add(cn.trim());

                cn = line.substring( columnCount );
                parameterNames.add(cn.trim());
            }
        } catch ( IOException ex ) {
            System.out.println("parseConstituentNames: reading " + fileId.getPath() + " Exception " + ex );
            return null;
        }

        // remove empty names from end of list
        int size = parameterNames.size();
        // Stops at index 1, so the first name is always kept, even if empty.
        for ( int i = size - 1; i > 0; i-- ) {
            String lastOne = parameterNames.get( i );
            if ( lastOne.length() > 0 ) {
                break;
            } else {
                parameterNames.remove( i );
            }
        }

        // split items into name and units, separated by a comma
        ProfileConstituent[] constitList = new ProfileConstituent[parameterNames.size()];

        for( int i = 0; i < parameterNames.size(); i++ ) {
            String cName = parameterNames.get(i);
            // Example: "Temperature, C" gives name "Temperature" and suffix "C". Text after a
            // second comma is ignored.
            String[] split = cName.split(",");
            constitList[i] = new ProfileConstituent(this);

            constitList[i].name = split[0].trim();
            if (split.length > 1) {
                constitList[i].suffix = split[1].trim();
            }
        }

        return constitList;
    }

    /**
     * Read a record of profile data
     * @param reader
     * @return null if failed
     */
    protected VerticalProfileDataRecord readRecord( BufferedReader reader ) {

        VerticalProfileDataRecord record = new VerticalProfileDataRecord();

        try {
            // read the record header
            String line = reader.readLine();
            ++lineCount;

            // The first 8 characters are the short id and the rest is the value count. A count
            // outside 0 to 100000 makes this return null.
            String rh = line.substring(0, 8 );
            String rn = line.substring(8);

            // Parse the row header to get: the number of values in the profile record (rn), the record id (rh)
            rh = rh.trim();
            int valuesInProfile = RMAIO.parseInt( rn );
            if ( valuesInProfile < 0 || valuesInProfile > 100000 ) {
                System.out.println("readRecord: reading " + fileId.getPath() );
                System.out.println("Error Parsing number of points to read for profile at Line: " + lineCount );
                System.out.println("Line=" + line );
                return null;
            }

            // Profile values are laid out 8 per line, unlike the 10 per line used in the header.
            double[] values = readDoubleValues( reader, valuesInProfile, 8 );

            record.setYArray(values);
            record.setShortId(rh);

        } catch ( IOException ex ) {
            System.out.println("readRecord: reading " + fileId.getPath() + " Exception " + ex );
            return null;
        }

        return record;
    }

    /**
     * Compute the x values by accumulating the values read from the header, starting at the given index
     * @param hourMinute
     * @param recordSize
     * @param minElevation
     * @return
     */
    protected double[] computeXValues( int hourMinute, int recordSize, double minElevation ) {

        // The first value is centered, the rest accumulate
        double[] xvalues = new double[recordSize];
        // The first x is half the span from minElevation to elevations[hourMinute]. Each later x
        // adds the next layer size. Example: hourMinute 2, elevations[2] = 10, minElevation 4
        // gives x0 = 3; elevations[3] = 1.5 gives x1 = 4.5. hourMinute + recordSize must not
        // exceed the elevations length.
        double elevation = (elevations[hourMinute] - minElevation)/2.0;

        xvalues[0] = elevation;

        for ( int i = 1; i < xvalues.length; i++ ) {
            xvalues[i] = xvalues[i - 1] + elevations[i + hourMinute];
        }

        return xvalues;
    }

    /**
     * Parse a string into an array of space separated tokens
     * @param line
     * @return
     */
    protected String[] tokenize( String line ) {

        rmaTokenizer tokens = new rmaTokenizer(line, " " );
        java.util.List<String> strList = new ArrayList<String>();

        String tok;
        while ( tokens.hasMoreElements() ) {
            tok = tokens.nextToken();
            strList.add( tok );
        }

        String[] nameList = new String[strList.size()];
        strList.toArray(nameList);

        return nameList;
    }

    /**
     * Parse a string into an integer array
     * @param line
     * @return
     */
    protected int[] parseIntArray( String line ) {

        String[] split = tokenize(line);
        int[] iArray = new int[split.length];

        for ( int i = 0; i < iArray.length; i++ ) {
            // Tokens that don't parse become 0.
            iArray[i] = RMAIO.parseInt( split[i], 0 );
        }

        return iArray;
    }

    /**
     * Parse a string into a double array
     * @param line
     * @return
     */
    protected double[] parseDoubleArray( String line ) {

        String[] split = tokenize(line);
        double[] dArray = new double[split.length];

        for ( int i = 0; i < dArray.length; i++ ) {
            // Tokens that don't parse become 0.0.
            dArray[i] = RMAIO.parseDouble( split[i], 0.0 );
        }

        return dArray;
    }

    /**
     * Method to split a string up at regular intervals
     * @param src
     * @param length
     * @return
     */
    protected String[] splitFixedWidth( String src, int length ) {

        // any one measurements?
        int valueCount = src.trim().length();
        // Returns an empty array for blank text or a non-positive width. Example: 25 characters at
        // width 10 give pieces of 10, 10 and 5.
        if ( valueCount > 0 ) {
            if ( length > 0 ) {
                int lines = valueCount/length;
                if ( lines * length < valueCount ) {
                    ++lines;
                }

                String[] strList = new String[lines];
                int start;
                int end;

                // Split the string up
                for( int i = 0; i < lines; i++ ) {
                    start = i * length;
                    end = start + length;
                    if ( end > valueCount ) {
                        end = valueCount;
                    }
                    strList[i] = src.substring(start, end);
                }

                return strList;
            }
        }

        return new String[0];
    }

    /**
     * A reader for a buffered reader to read arrays of doubles. The output is a linear array of the
     * values that appear on multiple record lines in the reader
     * @param reader
     * @param elevationCount
     * @param valuesPerLine
     * @return null if failed
     */
    protected double[] readDoubleValues( BufferedReader reader, int elevationCount, int valuesPerLine ) {

        // Line count is rounded up. Example: 25 values at 10 per line means 3 lines.
        int lines = (elevationCount / valuesPerLine);
        if ( (elevationCount % valuesPerLine) > 0 ) {
            ++lines;
        }

        double[] readValueList = new double[elevationCount];

        try {
            for ( int i = 0; i < lines; i++ ) {
                String line = reader.readLine();
                ++lineCount;

                double[] splitArray = parseDoubleArray( line );

                // Each line is copied at its slot, so a line holding more than valuesPerLine
                // tokens overflows the next slot. Short lines leave 0.0 entries.
                System.arraycopy( splitArray, 0, readValueList, i*valuesPerLine, splitArray.length );
            }
        } catch ( IOException ex ) {
            System.out.println("parseConstituentNames: reading " + fileId.getPath() + " Exception " + ex );
            return null;
        }

        return readValueList;
    }

    public ProfileDataRecords[] getProfileRecords() {

        // Null unless a data read completed.
        if ( !dataRead || recordsBySet == null || recordsBySet.length <= 0 ) {
            return null;
        }

        VerticalProfileDataSet[] records = new VerticalProfileDataSet[setCount];
        for ( int i = 0; i < setCount; i++ ) {
            java.util.List myrecords = recordsBySet[i];
            // A single set with no records makes the whole result null.
            if ( myrecords == null || myrecords.size() <= 0 ) {
                return null;
            }
            VerticalProfileDataRecord vpRecord = (VerticalProfileDataRecord)myrecords.get(0);
            // Each set is named after the segment id of its first record.
            records[i] = new VerticalProfileDataSet(fileId.getPath(), vpRecord.getSegmentId() );
            records[i].setVerticalProfileRecords(myrecords);
            records[i].setYParameterId(Parameter.PARAMID_DEPTH);
        }

        return records;
    }

    /**
     * @param args
     */
    public static void main(String[] args) {

        String tempName2 = "D:/watershed_3_1/base/Willamette/rss/W2Simulation5/cequalw2ModelDetroitLake+NSantiamRiver/w2Base-W2-0-reservoir";

        String fileName = tempName2 + "/" + FILE_HEADER1;
        ProfilePlotFile xppf = new ProfilePlotFile();
        xppf._testing = true;

        xppf.readW2ProfilePlotFile( fileName, "Temperature" );
    }
}
