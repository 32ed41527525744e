/*
 * Reads W2 spreadsheet plot text files whose data lines carry a 38-character label followed by
 * 10-character numeric fields, and keeps only lines labelled Temperature. Consecutive kept lines
 * are grouped for as long as their first value does not rise. buildRecords turns each group into
 * vertical profile records, one per profile column, timed by toHecTime from the group's first
 * value and the base year. readW2SpreadsheetFile fills profileLists, which getProfileRecords later
 * turns into one data set per profile. readParameters runs the same scan on a local file but keeps
 * only the flags, lineCount and identifier, and setYear must come before a read for times to fall
 * in a year other than 2002.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

public class SpreadsheetPlotFile {

    /**
     *  These lines find and read in data written to W2 spreadsheet plot files
     *  Each data line starts with a parameter label of PARAM_FIELD_WIDTH chars,
     *  followed by value fields of DATA_FIELD_WIDTH chars:
     *  Line 1 parameter label1, value1, value2, value3, ..., valuen  
     *  Line 2 parameter label2, value1, value2, value3, ..., valuen  
     *  Line 3 parameter label3, value1, value2, value3, ..., valuen  
     *  The profile data will be for the same parameter
     *  Each new profile begins when the first value is larger than the one on the previous data line
     */
    
    public static final String FILE_HEADER1 = "spr1.opt";
    public static int MAX_PROFILE_VALUES = 1000;
    /**
     * Any value at or below this in a profile's second column ends that profile's rows in
     * buildRecords.
     */
    public static double W2_UNDEFINED_VALUE = -99.0;
    /**
     * Width of the label at the start of each line; lines whose trimmed length is below it are
     * skipped, and value fields start at this column.
     */
    public static int PARAM_FIELD_WIDTH = 38;
    /**
     * Width of each fixed value field after the label; a trailing partial field is dropped, so a
     * trimmed length of 85 yields (85 - 38) / 10 = 4 fields.
     */
    public static int DATA_FIELD_WIDTH = 10;
    
    
    protected ProfileConstituent[] constituents = null;
    protected  ProfileConstituent[] constituentArray;

    public static final String USER_LABEL = "User Label:";
    
    /**
     * Set by openFile or by the remote file manager; it supplies the reader and the path used to
     * name the data sets.
     */
    private Identifier identifier;
    private List<VerticalProfileDataRecord> pendingRecords = new ArrayList();
    /**
     * loaded turns true once a scan finishes without an IOException; noData stays true unless
     * records were built and more than three lines were counted. getProfileRecords requires loaded
     * true and noData false.
     */
    private boolean loaded, noData;
    /**
     * Year whose January 1 is W2 day 1.0 in toHecTime; a value below 1899 makes toHecTime return
     * null.
     */
    private int baseYear = 2002;
    
    /**
     * Line tally of the last scan, starting at 1 for the header; linesRead returns it, and a tally
     * of three or less marks the file as having no data.
     */
    private int lineCount = 0;
    /**
     * Number of profile columns, (header tokens - 3) / 2, set by readW2SpreadsheetFile.
     */
    private int profileCount;
       
    /**
     * One list of VerticalProfileDataRecord per profile column, in file order, filled by
     * readW2SpreadsheetFile and read by getProfileRecords.
     */
    private List[] profileLists;
    
    protected Map<String, List<VerticalProfileDataRecord>>  recordsByParameter = new HashMap();
       
    /**
     * Built at the end of a successful readW2SpreadsheetFile from the file path and the record
     * kept in veList.
     */
    private VerticalProfileDataSet dataSet;
    
    /**
     * When true, readW2SpreadsheetFile opens the path locally through openFile instead of through
     * the remote file manager.
     */
    public boolean _testing = false;
    


    /**
     * Sets up the identifier for a local file
     *
     * @param fpath Path to the data file
     * @return false if the path is empty, true otherwise.
     */
    protected boolean openFile(String fpath) {
      // An empty path fails early; a null path throws on length().
      if (fpath.length() <= 0) {
        return false;
      }
      // Wraps the path as a local HecFileImpl and attaches it to a new identifier, replacing any
      // earlier one.
      FilePath fp = new FilePath(fpath);
      HecFileImpl file = new HecFileImpl(fp);
      identifier = new Identifier(fpath);
      identifier.setFile(file);
      return true;
    }
    
    /**
     * Scans a local file for Temperature lines and groups them into profiles the same way
     * readW2SpreadsheetFile does, but builds only the first column of each group and keeps the
     * records in a local list. Returns true only when the scan completed, at least one profile was
     * built and more than three lines were counted.
     */
    public boolean readParameters(String filename) {
      // Reset first so that a failed read leaves the object marked as not loaded and empty.
      loaded = false;
      noData = true;
      if (!openFile(filename)) {
          return false;
      }
      
      if (identifier == null || identifier.getFile() == null) {
        return false;
      }
      
      BufferedReader reader;
      
      if ((reader = identifier.getFile().getBufferedReader()) == null) {
        System.out.println("readParameters to get reader from " + identifier.getFile());
        return false;
      }
      
      String fname = RMAIO.getFileFromPath(filename);
      String line;
      
      String p1 = "";
      String parameter = "Temperature";
      double testNum = -99999.;
      double prevTest = -99999.;

      double[][] plotRecords = new double[MAX_PROFILE_VALUES][];
      
      double[] newRecord;
      List<double[]> veHolder = new ArrayList();
      List<VerticalProfileDataRecord> veList = new ArrayList();
      
      lineCount = 0;
      
      try {
        
         /* the first line of the file holds the column labels */
         
         line = reader.readLine();
         
         if (line == null) {
             return false;
         }
                 
         splitParamLine(line);
         
         lineCount = 1;
         line = reader.readLine();
         
         boolean okFlag = true;
         
         while (line != null) {
          ++lineCount;
          
          // Lines too short to hold the label are skipped; the skip reads the next line itself, so
          // control returns straight to the loop test.
          if (line.trim().length() < PARAM_FIELD_WIDTH) {
              
              line = reader.readLine();
              ++lineCount;
              continue;
          }
          
          p1 = line.substring(0, PARAM_FIELD_WIDTH);
          
          // Only lines whose label starts with Temperature are parsed; lines for any other
          // parameter are passed over.
          if (!p1.startsWith(parameter)) {
              
              line = reader.readLine();
              ++lineCount;
              continue;
          }
          
          newRecord = parseDataValues(line);
          testNum = newRecord[0];
          // A rise in the first value closes the group collected so far, while equal or lower
          // values keep adding rows. For first values 5, 5, 6 the two rows with 5 form one profile
          // and 6 starts the next. okFlag holds the close back on the first data line, when the
          // group is still empty.
          if (testNum > prevTest) {
              if (okFlag == false) {
                  veList.add(buildRecords(veHolder, 1)[0]);
                  veHolder.clear();


              }
          }
          veHolder.add(newRecord);


          prevTest = testNum;
          okFlag = false;
          line = reader.readLine();

          
        }
 
        // Only a final group of two or more rows is built, so a last profile of a single row is
        // not kept.
        if (veHolder.size() > 1) {
            veList.add(buildRecords(veHolder, 1)[0]);
            veHolder.clear();
            
        }
        
        
        System.out.println("Lines Read: " + lineCount);
        
        // A file counts as empty when no profile was built or at most three lines were counted.
        if (veList.size() <= 0 || lineCount <= 3) {
            
            noData = true;
        }
        else {
            noData = false;
        }

        
        loaded = true;
        
        
        
      } catch (IOException ioe1) {
      
        // A read error aborts the scan; the finally block still closes the reader.
        System.out.println ("readDssOutFile:error reading " + identifier.getPath() + " Exception " + ioe1);
        
        return false;
      }
      finally {
          // Errors from close are swallowed and do not change the result.
          if (reader != null) {
              try {reader.close();
              }
              catch (IOException e) {
                  
              }
          }
      }

      if (!loaded || noData) {
          return false;
      }



      return true;
      
    }
    
    
    
    public int linesRead() {
        return lineCount;
    }
    
    

    /**
     * Reads a spreadsheet plot file, locally when _testing is set and otherwise through the remote
     * file manager. Each group of Temperature lines becomes one record per profile column, stored
     * in profileLists for getProfileRecords. Returns true only when the scan completed and the
     * final group produced records, because earlier groups go only to profileLists.
     */
    public boolean readW2SpreadsheetFile(String filename, String preferedParam) {
      loaded = false;
      noData = true;
      lineCount = 0;
      
      if (_testing) {
            if (!openFile(filename)) {
                return false;
            }
        }
        else {
            /* Get the file from the remote file manager */
            RmiFileManager rmi =
                    (RmiFileManager) ClientApp.app().getFileManager().getRemote();
            Identifier fid = new Identifier(filename);
            
            try{
                // The remote manager opens the file for the current client user and returns the
                // identifier used for reading.
                identifier = rmi.openFile(ClientApp.app().getUser(),fid);
            }
            catch(RemoteException re){
                System.out.println("plotVerticalProfile: RemoteException opening " + filename + " " + re);
                return false;
            }

        }
      
      if (identifier == null || identifier.getFile() == null) {
        return false;
      }
      
      BufferedReader reader;
      
      if ((reader = identifier.getFile().getBufferedReader()) == null) {
        System.out.println("readW2SpreadsheetFile:failed to get reader from " + identifier.getFile());
        return false;
      }
      
      String fname = RMAIO.getFileFromPath(filename);
      String line;
      
      String p1 = "";
      String parameter = "Temperature";
      double testNum = -99999.;
      double prevTest = -99999.;
      double[][] plotRecords = new double[MAX_PROFILE_VALUES][];
      double[] newRecord;
      List<double[]> veHolder = new ArrayList();
      List<VerticalProfileDataRecord> veList = new ArrayList();
      
      try {
          
         /* the first line holds the segment labels of the profile columns */
         
         line = reader.readLine();
         
         if (line == null) {
             return false;
         }
         
         // The header is split on spaces after the label width rather than into fixed fields.
         String[] paramLabels = splitTokens(line);
         
         // Each profile takes two columns after three leading tokens, so 9 tokens give (9 - 3) / 2
         // = 3 profiles.
         profileCount = (paramLabels.length - 3) / 2;
         
         System.out.println("Vertical Profiles = " + profileCount);
         
         // A count of zero or less is only reported; the method does not stop here.
         if (profileCount <= 0) {
             System.out.println("No Vertical Profiles found");
         }
         
         String[] xyLabels = new String[profileCount];
         
         for (int iii = 0; iii < profileCount; ++iii) {
             // Profile i takes its segment label from token 2i + 3, so 9 tokens give labels from
             // tokens 3, 5 and 7; the same index holds the value that buildRecords checks for
             // undefined values.
             xyLabels[iii] = paramLabels[2 * iii + 3];
         }
         
        
        // Each profile column gets its own list, so the records for one segment stay together in
        // file order.
        profileLists = new List[profileCount]; //this is what data is put into
        VerticalProfileDataRecord[] parallelRecords;
        
        for (int ii = 0; ii < profileCount; ++ii) {
            
            profileLists[ii] = new ArrayList();
        }
        
        
        lineCount = 1;
        line = reader.readLine();
                
        boolean okFlag = true;
        
        while (line != null) {
          ++lineCount;
          
          if (line.trim().length() < PARAM_FIELD_WIDTH) {
              
              line = reader.readLine();
              ++lineCount;
              continue;
          }
          
          p1 = line.substring(0, PARAM_FIELD_WIDTH);
          
          if (!p1.startsWith(parameter)) {
              
              line = reader.readLine();
              ++lineCount;
              continue;
          }
          
          newRecord = parseDataValues(line);
          testNum = newRecord[0];
          // When the first value rises, the collected rows become one record per profile, each
          // tagged with the parameter and its segment label and appended to that profile's list.
          if (testNum > prevTest) {
              if (okFlag == false) {
                  /* create a new profile record */
                  parallelRecords = buildRecords(veHolder, profileCount);
                  for (int im = 0; im < profileCount; ++im) {
                      parallelRecords[im].setParameterName(parameter);
                      parallelRecords[im].setSegmentId(xyLabels[im]);
                      
                      profileLists[im].add(parallelRecords[im]);
                  }
                  veHolder.clear();


              }
          }
          veHolder.add(newRecord);


          prevTest = testNum;
          okFlag = false;
          line = reader.readLine();

          
        }
 
        // The final group is flushed the same way, but only when it has two or more rows.
        if (veHolder.size() > 1) {
            parallelRecords = buildRecords(veHolder, profileCount);
            for (int im = 0; im < profileCount; ++im) {
                parallelRecords[im].setParameterName(parameter);
                parallelRecords[im].setSegmentId(xyLabels[im]);

                profileLists[im].add(parallelRecords[im]);
            }
            // veList receives only the first column's record of this final group, and that list
            // decides noData below.
            veList.add(parallelRecords[0]); //just one record, use the first column
            veHolder.clear();
            
        }
        
        
        System.out.println("Lines Read: " + lineCount);
        
        if (veList.size() <= 0 || lineCount <= 3) {
            
            noData = true;
        }
        else {
            noData = false;
        }

        
        loaded = true;
        
        
        
      } catch (IOException ioe1) {
      
        System.out.println ("readDssOutFile:error reading " + identifier.getPath() + " Exception " + ioe1);
        
        return false;
      }
      finally {
          if (reader != null) {
              try {reader.close();
              }
              catch (IOException e) {
                  
              }
          }
      }

      if (!loaded || noData) {
          return false;
      }

      // The data set is named by the file path, labelled Seg ID, and holds the record kept in
      // veList.
      dataSet = new VerticalProfileDataSet(identifier.getPath(), "Seg ID");
      dataSet.setVerticalProfileRecords(veList);

      return true;
      
    }
    
    
    
    /**
     * Turns a group of parsed rows into count records, one per profile column. Column p reads x
     * from value 2p + 2 and y from value 2p + 3, taking rows in order until a row whose y is at or
     * below W2_UNDEFINED_VALUE. Rows [5, a, 12.1, 100, 11, 98] and [5, a, 12.0, 99, 11.2, -99]
     * give profile 0 two points and profile 1 one point. Every record gets the time of the first
     * row's first value, and an empty list returns null.
     */
    protected VerticalProfileDataRecord[] buildRecords(List<double[]> valueList, int count) {
        
        int recordRowCount = 0, colIndex, confirmIndex;
        HecTime time = null;
        int vListSize = valueList.size();
        
        if (valueList.size() <= 0) {
            return null;
        }
        
        double[] xV, yV;
        double[] dataRow;
        double[] firstRow;
        
        xV = new double[vListSize];
        yV = new double[vListSize];
        
        VerticalProfileDataRecord[] newRecords = new VerticalProfileDataRecord[count];
        
        for (int p = 0; p < count; ++p) {
        
            recordRowCount = 0;
            // The y column doubles as the end marker, so an undefined value there stops this
            // column even if later rows hold data.
            confirmIndex = (2 * p + 2) + 1;
            colIndex = 2 * p + 2;

            for (int vi = 0; vi < vListSize; ++vi) {
                dataRow = valueList.get(vi);
                if (dataRow[confirmIndex] <= W2_UNDEFINED_VALUE) {
                    break;
                }

                xV[recordRowCount] = dataRow[colIndex];
                yV[recordRowCount] = dataRow[colIndex + 1];
                ++recordRowCount;
            }

            firstRow = valueList.get(0);

            time = toHecTime(firstRow[0]);

            // Sized to the whole group; recordRowCount, passed to setArrays, is the number of
            // points filled for this column.
            VerticalProfileDataRecord record = new VerticalProfileDataRecord(vListSize);
            record.setArrays(recordRowCount, xV, yV);
            record.setTime(time);
            
            newRecords[p] = record;
        }

        return newRecords;
    }
    
    
    /**
     * Converts a W2 day number to a time counted from January 1 of baseYear, rounded to the
     * nearest minute; 32.25 gives 31.25 * 1440 = 45000 minutes, which is February 1 at 06:00.
     * Returns null when baseYear is below 1899.
     */
    protected HecTime toHecTime(double W2double) {
        
        if (baseYear < 1899) {
            return null;
        }
        
        /* this assumes W2 time is in days counted from January 1 of the base year */
        /* the W2 value of 1.0 is January 1 midnight */
        /* value of 2.5 will be noon January 2, and value 3.5 will be noon  Jan 3 */
        /* so for W2 time, 1.0 means midnight so subtract 1.0 and
        then add the minutes after midnight */
        
        int realMinutes = (int) (((W2double - 1.0) * 1440.) + 0.5);
        
        HecTime hecTime = new HecTime(1);
        
        // Starts at January 1 midnight of the base year and then adds the offset.
        hecTime.setYearMonthDay(baseYear, 1, 1, 0);
        hecTime.addMinutes(realMinutes);
        
        return hecTime;
    }
    
   
    /**
     * Cuts a line into the 38-character label and fixed 10-character fields; a trimmed length of
     * 78 gives (78 - 38) / 10 = 4 fields, so 5 strings with the label first. Positions are taken
     * from the untrimmed line, so text is expected to start at column 0.
     */
    protected String[] splitParamLine(String line) {
        
        int labelEnd = PARAM_FIELD_WIDTH;
        
        int lineLngth = line.trim().length();
        
        int valCount = (lineLngth - labelEnd) / DATA_FIELD_WIDTH;
        String[] labels = new String[valCount + 1];
        
        labels[0] = line.substring(0, labelEnd);
        
        for (int ii = 0; ii < valCount; ++ii) {
            int istart = labelEnd + ii * DATA_FIELD_WIDTH;
            int iend = istart + DATA_FIELD_WIDTH;
            labels[ii + 1] = line.substring(istart, iend);
        }
        
        return labels;
    }
    
    /**
     * Returns the space-separated tokens after the label width, so a field of any width counts as
     * one token. A line whose trimmed length is below the label width gives an empty array.
     */
    protected String[] splitTokens(String line) {
        
        
        /* NOT the same as splitParamLine */
        int lineLength = line.trim().length();
        
        if (lineLength < PARAM_FIELD_WIDTH) {
            return new String[0];
        }
        
        rmaTokenizer rStrParts = new rmaTokenizer(line.substring(PARAM_FIELD_WIDTH), " ");
        
        String[] strArray = new String[rStrParts.countTokens()];
        int index = 0;
        
        while(rStrParts.hasMoreTokens()) {
          strArray[index++] = rStrParts.nextToken();
        }
        
        return strArray;
    }
    
    
    /**
     * Reads each full 10-character field after the label as a double, with 0. given as the default
     * to RMAIO.parseDouble; a trimmed length of 88 gives 5 values, from columns 38-47 through
     * 78-87. The scans treat value 0 as the group's time and later values as profile columns.
     */
    protected double[] parseDataValues(String line) {
        
        int lineLength = line.trim().length();
        
        /* NOT the same as splitParamLine */
        
        double[] valArray = new double[(lineLength - PARAM_FIELD_WIDTH) / DATA_FIELD_WIDTH];
        
        int istart;
        int iEnd;
        
        for (int ii = 0; ii < valArray.length; ++ii) {
            
            istart = PARAM_FIELD_WIDTH + ii * DATA_FIELD_WIDTH;
            iEnd = istart + DATA_FIELD_WIDTH;
            valArray[ii] = RMAIO.parseDouble(line.substring(istart, iEnd), 0.);
        }
        
        return valArray;
        
    }
    
    /**
     * Sets the base year used by toHecTime; call it before a read so that the built records get
     * times in that year.
     */
    public void setYear(int year) {
        
        baseYear = year;
    }
    
    
    /**
     * Queues a record in pendingRecords, which clearProfileDataList empties; neither touches
     * profileLists, so getProfileRecords is unaffected.
     */
    public void add(VerticalProfileDataRecord vpdr) {
        
        pendingRecords.add(vpdr);
    }
    
    /**
     * Builds one data set per profile column from the lists filled by readW2SpreadsheetFile, each
     * named by the file path and its first record's segment label, with elevation as the Y
     * parameter. Returns null when the last read failed or found no data, or when any profile list
     * is empty. The returned array holds VerticalProfileDataSet objects.
     */
    public ProfileDataRecords[] getProfileRecords() {
        
        if (loaded == false || noData || profileLists == null || profileLists.length <= 0) {
            
            return null;
        }
        
        VerticalProfileDataSet[] veSets = new VerticalProfileDataSet[profileCount];
        VerticalProfileDataRecord vpdr;
        java.util.List vList;
        
        for (int ii = 0; ii < profileCount; ++ii) {
            if ((vList = profileLists[ii]) == null || vList.size() <= 0) {
                return null;
            }

            vpdr = (VerticalProfileDataRecord) vList.get(0);

            veSets[ii] = new VerticalProfileDataSet(identifier.getPath(), vpdr.getSegmentId());

            veSets[ii].setVerticalProfileRecords(vList);
            
            veSets[ii].setYParameterId(Parameter.PARAMID_ELEV);
            
        }
        
        return veSets;

    }
    
    public void clearProfileDataList() {
        
        pendingRecords.clear();
    }
    
    /**
     * Local test driver: setting _testing makes readW2SpreadsheetFile open the file directly
     * instead of through the remote file manager.
     */
    public static void main(String[] args) {
        
        String path = "D:/watershed_3_1/base/Willamette/rss/W2Simulation5/cequalw2ModelDetroitLake+NSantiamRiver/w2Base-W2-0-reservoir";
        String targetFile = path + "/spr1.opt";

        SpreadsheetPlotFile spf = new SpreadsheetPlotFile();
        
        spf._testing = true;
        
        spf.readW2SpreadsheetFile(targetFile, "Temperature");
    }
    
}
