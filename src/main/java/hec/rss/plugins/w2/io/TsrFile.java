/*
 * Reads a W2 time series output text file into one TimeSeriesContainer per column.
 * readTsrTimeSeries skips 11 lines, takes the 12th as the column header, and parses each remaining
 * non-blank line as a day number followed by values. setTimeFromMinutes turns that day number into
 * a time from the base year, and every column shares that time at the same index. Column names map
 * to units and parameter names, and indexByParameter lets getSelectedTimeSeries pick columns by
 * either name. getAllTimeSeries, getSelectedTimeSeries and getTitle give results only after a
 * successful read.
 */
package hec.rss.plugins.w2.io;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.FilePath;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;

public class TsrFile {
    
    public static final String FILE_HEADER1 = "tsr_.opt";
    public static double W2_UNDEFINED_VALUE = -99.0;
  
    /**
     * Number of non-blank data lines kept by the last read; it is set even when the read then
     * fails for having fewer than two.
     */
    private int linesRead;
    
    private Identifier identifier;
    /**
     * When true, readTsrTimeSeries opens the path locally through openFile instead of through the
     * remote file manager.
     */
    public boolean _testing = false;
    /**
     * Containers from the last successful read, in header column order.
     */
    private TimeSeriesContainer[] allSeries;
    
    /**
     * Maps both the parameter name and the column name of each container to its index in
     * allSeries.
     */
    private Map<String, Integer> indexByParameter = new HashMap();
    
    /* display title: file name and last modified time */
    private String title;
    
    
    /**
     * Same local setup as in SpreadsheetPlotFile: an empty path fails, and otherwise identifier
     * wraps a local HecFileImpl.
     */
    protected boolean openFile(String fpath) {
      if (fpath.length() <= 0) {
        return false;
      }
      FilePath fp = new FilePath(fpath);
      HecFile file = new HecFileImpl(fp);
      identifier = new Identifier(fpath);
      identifier.setFile(file);
      return true;
    }
    
    /**
     * Reads the file and rebuilds allSeries, indexByParameter and title. baseYear must lie from
     * 1899 to 2999, and the file needs at least two non-blank lines after the header. Returns
     * false on an out-of-range year, a failed open or too few data lines.
     */
    public boolean readTsrTimeSeries(String fileName, int baseYear) {
        
        if (baseYear < 1899 || baseYear > 2999) {
            System.out.println("readTsrTimeSeries: Year undefined:\nFile: " + fileName +
                    "Year: " + baseYear);
            return false;
        }
        
        if (_testing) {
            if (!openFile(fileName)) {
                return false;
            }
        }
        else {
            /* Get the file from the remote file manager */
            RmiFileManager rmi =
                    (RmiFileManager) ClientApp.app().getFileManager().getRemote();
            Identifier fid = new Identifier(fileName);
            try{
                identifier = rmi.openFile(ClientApp.app().getUser(),fid);
            }
            catch(RemoteException re){
                System.out.println("readTsrTimeSeries: RemoteException opening " + fileName + " " + re);
                return false;
            }

        }        
        
        if (identifier == null || identifier.getFile() == null) {
            return false;
        }
        HecFile hfile;
        
        if ((hfile = identifier.getFile()) == null) {
            return false;
        }
        
        /* at this point open the file and read the parameter names from line 12 */
        /* read through each line */
        /* populate the TimeSeriesContainer */

        BufferedReader reader = hfile.getBufferedReader();
        
        List<String> lineList = new ArrayList();
        String header = "";
        
        String line;
        
        try {
         int lineCount = 0;
         while (lineCount <= 10) {
            line = reader.readLine();
            ++lineCount;
         }
         
         header = reader.readLine();
         
         // Data lines are trimmed and blank ones dropped, so each kept line is one time step.
         while((line = reader.readLine()) != null) {
           line = line.trim();
           if (line.length() == 0) {
             continue;
           }
           lineList.add(line);
         }
        }
        catch (IOException ioe1) {
          // A read error is only reported; whatever lines were collected are still parsed below.
          System.out.println ("IOException " + ioe1);  
          
        }
        
        finally {
            try {reader.close();
            }
            catch (IOException ioe2) {}

        }
        
        
        linesRead = lineList.size();
        
        // Fewer than two data lines counts as no data, so a file with a single time step is
        // rejected.
        if (lineList.size() < 2) {
            System.out.println("readTsrTimeSeries: No Data Read");
            return false;
        }
        
        //setup tokenizer and parse header
        StringTokenizer st = new StringTokenizer(header, " ");
        List<String> parameterList = new ArrayList(st.countTokens());

        // The first header token labels the time column and gets no container.
        String str1 = st.nextToken(); //skip the first column label

        // Known column names get units here; any other name leaves the container's units at their
        // default.
        Map<String, String> unitsByVersion = new HashMap();
        
        unitsByVersion.put("ELWS", "m");
        unitsByVersion.put("T2", "deg-c");
        unitsByVersion.put("Q", "m3/s");
        unitsByVersion.put("U", "m/s");
        unitsByVersion.put("SRON", "W/m2");
        unitsByVersion.put("ET", "1/m");
        unitsByVersion.put("EXT", "1/m");
        unitsByVersion.put("DEPTH", "m");
        unitsByVersion.put("WIDTH", "m");
        unitsByVersion.put("SHADE", "");
        unitsByVersion.put("ISS1", "g/m3");
        unitsByVersion.put("ISS2", "g/m3");
        unitsByVersion.put("TDS", "g/m3");
        unitsByVersion.put("TSS", "g/m3");
        unitsByVersion.put("AGE", "day");
        
        // A column name without an entry here becomes its own parameter name in the loop below.
        Map<String, String> parameterByVersion = new HashMap();
        
        parameterByVersion.put("ELWS", "ELEV");
        parameterByVersion.put("T2", "TEMP");
        parameterByVersion.put("Q", "FLOW");
        parameterByVersion.put("U", "VELOCITY?");
        parameterByVersion.put("ET", "Extinction");
        parameterByVersion.put("EXT", "Extinction");
        parameterByVersion.put("SRON", "NET SOLAR");
        parameterByVersion.put("DEPTH", "DEPTH");
        parameterByVersion.put("WIDTH", "WIDTH");
        parameterByVersion.put("SHADE", "SHADE FRAC");
        parameterByVersion.put("ISS1", "SOLIDS");
        parameterByVersion.put("ISS2", "SOLIDS");
        parameterByVersion.put("TDS", "SOLIDS");
        parameterByVersion.put("TSS", "SOLIDS");
        parameterByVersion.put("AGE", "AGE");
        
        
        while (st.hasMoreTokens()) {
             str1 = st.nextToken();
             parameterList.add(str1);
        }
        
        TimeSeriesContainer[] tsca = new TimeSeriesContainer[parameterList.size()];
        
        String units;
        
        for (int iii = 0; iii < tsca.length; ++iii) {
          tsca[iii] = new TimeSeriesContainer();
          tsca[iii].fileName = fileName;
          tsca[iii].version = parameterList.get(iii);
          
          units = unitsByVersion.get(tsca[iii].version);
          if (units != null) {
              tsca[iii].units = units;
          }
          
          String parameter = parameterByVersion.get(tsca[iii].version);
          if (parameter != null) {
              tsca[iii].parameter = parameter;
          }
          else {
              tsca[iii].parameter = tsca[iii].version;
          }
          
          
        }
        
        //now read each line into time value, and add data
        String minuteTask = lineList.get(0);
        
        int firstLineToBeParsed = 0; 
        
        
        for (int tableIndex = 0; tableIndex < tsca.length; ++tableIndex) {
          // Each container is sized to the number of data lines, one slot per time step.
          tsca[tableIndex].times = new int[lineList.size()];
          tsca[tableIndex].values = new double[lineList.size()];
        }
        
        HecTime value = new HecTime(1);
        value.showTimeAsBeginningOfDay(true);
        
        int valueIndex = 0;  //index of the next value in each container
        

        SimpleDateFormat SimpleProcedureDate = new SimpleDateFormat("ddMMMyyyy");

        double minute;
        String type;
        
        for (int iii = firstLineToBeParsed; iii < lineList.size(); ++iii) {
            
          minuteTask = lineList.get(iii);
          // The part from RMAIO.getType is handed to setTimeFromMinutes, which treats it as a day
          // count times 1440 minutes; the part from RMAIO.getParam is split on spaces into the
          // column values.
          type = RMAIO.getType(minuteTask, " ");
          minute = RMAIO.parseDouble(type);

          String param = RMAIO.getParam(minuteTask, " ");
          StringTokenizer rat = new StringTokenizer(param, " ");
          double[] valueSet = new double[rat.countTokens()];
          int valueCount = 0;
          
          while(rat.hasMoreTokens()) {
              valueSet[valueCount++] = RMAIO.parseDouble(rat.nextToken());
          }
          
          
          // The single HecTime is reused: each line resets it to January 1 and adds the offset,
          // and its int value() is stored in every container.
          setTimeFromMinutes(baseYear, minute, value);
 
          
          for (int iii1 = 0; iii1 < tsca.length; ++iii1) {
            tsca[iii1].times[valueIndex] = value.value();
          } 

          // Values go to containers by position, so a line with fewer values than columns leaves
          // the rest at 0.0 for that step.
          for (int iii2 = 0; iii2 < valueSet.length; ++iii2) {
            tsca[iii2].values[valueIndex] = RMAIO.parseDouble(Double.valueOf(valueSet[iii2]));
          }
          
          ++valueIndex;
        }
        
        /* also need to set the number of values */
        for (int tableIndex = 0; tableIndex < tsca.length; ++tableIndex) {
            // Each container ends with one value per data line.
            tsca[tableIndex].numberValues = valueIndex;
        }
        
        indexByParameter.clear();
        
        // Several versions share a parameter name: ISS1, ISS2, TDS and TSS all become SOLIDS, and
        // ET and EXT become Extinction. The later put overwrites the earlier one, so a lookup by
        // such a name returns only the last matching column. Each column is also indexed by its
        // version, so every column can be selected.
        for (int ii = 0; ii < tsca.length; ++ii) {
            
            indexByParameter.put(tsca[ii].parameter, ii);
            indexByParameter.put(tsca[ii].version, ii);
        }
        
        this.allSeries = tsca;
        
        // The title shows the file name and the last-modified clock time, for example name 3:07PM;
        // Calendar.HOUR runs from 0 to 11, and single-digit minutes are padded with a zero.
        long lastModified = hfile.lastModified();
        
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(lastModified);
        int min = gc.get(Calendar.MINUTE);
        String mstr = min + "";
        if (mstr.length() < 2) {
            mstr = "0" + mstr;
        }
        
        title = RMAIO.getFileFromPath(fileName) + " " + gc.get(Calendar.HOUR) + ":" +
                mstr + (gc.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

        return true;
    }
    
    public String getTitle() {
        
        // Null until a read succeeds.
        return title;
    }
    
    public int getLinesRead() {
        
        return linesRead;
    }
    
    public TimeSeriesContainer[] getAllTimeSeries() {
        
        // Null until a read succeeds; each later successful read replaces the array.
        return allSeries;
    }
    
    /**
     * Returns the containers for the requested names in request order, each looked up by parameter
     * or column name. A first pass counts matches to size the array. Unknown names are skipped,
     * and repeated or overlapping names repeat a container, so asking for SOLIDS and TSS returns
     * the same column twice when SOLIDS resolves to TSS. Null or empty input gives an empty array.
     */
    public TimeSeriesContainer[] getSelectedTimeSeries(List selectedParameters) {
        
        
        if (selectedParameters == null || selectedParameters.size() <= 0) {
            return new TimeSeriesContainer[0];
        }
        
        int count = 0;
        String parName;
        
        int limit = selectedParameters.size();
        Integer testIndex;
        
        for (int ii = 0; ii < limit; ++ii) {
            parName = (String) selectedParameters.get(ii);
            if ((testIndex = indexByParameter.get(parName)) != null) {
                ++count;
            }
        }
        
        TimeSeriesContainer[] selectedTsca = new TimeSeriesContainer[count];
        
        int index;
        int selectedIndex = 0;
        
        for (int ii = 0; ii < limit; ++ii) {
            
            parName = (String) selectedParameters.get(ii);
            
            if ((testIndex = indexByParameter.get(parName)) != null) {
                index = testIndex.intValue();
                selectedTsca[selectedIndex++] = allSeries[index];
            }
            
        }
        
        return selectedTsca;
    }
    
    /**
     * Sets value to January 1 of earliestYear plus the W2 day number minus one, rounded to the
     * nearest whole minute; 10.75 gives 9.75 * 1440 = 14040 minutes, January 10 at 18:00. A year
     * below 1899 leaves value unchanged, a case that readTsrTimeSeries already rules out.
     */
    protected void setTimeFromMinutes(int earliestYear, double W2double, HecTime value) {

        /* this assumes W2 time is in days counted from January 1 of the given year */
        /* the W2 value of 1.0 is January 1 midnight */
        /* value of 2.5 will be noon January 2, and value 3.5 will be noon  Jan 3 */
        /* so for W2 time, 1.0 means midnight so subtract 1.0 and
        then add the minutes after midnight */
        
        if (earliestYear < 1899) {
            return;
        }
        
        int realMinutes = (int) (((W2double - 1.0) * 1440.) + 0.5);
        
        value.setYearMonthDay(earliestYear, 1, 1, 0);
        value.addMinutes(realMinutes);
        
    }
    
}
