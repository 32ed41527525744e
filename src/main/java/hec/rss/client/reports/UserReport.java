package hec.rss.client.reports;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.ReportInterval;
import hec.rss.model.ReportIntervalManager;
import hec.rss.model.RssRun;
import hec.rss.model.SeasonalReportInterval;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

/**
 * A named report definition holding header/footer lines, options, blocks, a column summary and
 * page header/footer. The transient fields hold load state and the interval layout computed by
 * fillData, and Java serialization skips them.
 */
public class UserReport extends NamedType implements Cloneable {

	/**
	 * flag to indicate if the report has been loaded yet
	 */
	transient private boolean loaded = false;

	/**
	 * Identifier associated with this report
	 */
	transient private Identifier identifier;
	
	/**
	 * header and footer lines
	 */
	private UserReportHeaderFooter _headerFooter = new UserReportHeaderFooter();
	
	/**
	 * report options
	 */
	private UserReportOptions _options = new UserReportOptions();
		
	/*
	 * list of blocks
	 */
	private List _blockList = new ArrayList();
	
	/**
	 * column summary definiton
	 */
	private UserReportColumnSummary _columnSummary = new UserReportColumnSummary();

	/**
	 * report page header and footer
	 */
	private UserReportPageHeaderFooter _pageHeaderFooter = new UserReportPageHeaderFooter();
	
	/**
	 * number of reporting intervals
	 */
	transient private int intervalCount;

	/**
	 * maximum of columns in a block
	 */
	transient private int maxBlockColumns;

	/**
	 * total number of visible columns in the entire 2d table
	 */
	transient private int totalColumns;
	
	/**
	 * array of [start,end](step) for each interval
	 */
	transient private int[][] stepRanges;
	
	/**
	 * constant used when computing time related options
	 *
	 */
	private static final int[] daysInMonth = {31,28,31,30,31,30,31,31,30,31,30,31};
	
	/**
	 * constant used when computing time related options
	 *
	 */
	private static final String[] monthNames =
		{"Jan","Feb","Mar","Apr","May","Jun",
		 "Jul","Aug","Sep","Oct","Nov","Dec"};

	/*------------------------------------------------------------------------------------
	 * constructors
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * default constructor
	 */
	public UserReport(){
	}
	
	/**
	 * @param name
	 */
	public UserReport(String name) {
		super(name);
	}

	/**
	 * @param name
	 * @param description
	 */
	public UserReport(String name, String description) {
		super(name, description);
	}

	/**
	 * @param namedType
	 */
	public UserReport(NamedType namedType) {
		super(namedType);
	}

	/*------------------------------------------------------------------------------------
	 * fillData
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * fill the report with reporting intervals that should be composed of
	 * date time contexts and the step ranges for each from the input Run
	 * @param rssRunList list of rss runs
	 */
	public void fillData(List<RssRun> rssRunList){
		// Only the first run in the list is used. On any early return, intervalCount and
		// stepRanges keep whatever an earlier call left in them.
		if(rssRunList == null || rssRunList.size() == 0){
			return;
		}
		
		RssRun rssRun = rssRunList.get(0);
		RunTimeWindow runTimeWindow = rssRun.getRunTimeWindow();
		if(runTimeWindow == null){
			return;
		}
		int numSteps = runTimeWindow.getNumSteps();
		if(numSteps <= 0){
			return;
		}
		
		// The report interval codes are 1 daily, 2 weekly, 3 monthly, 4 yearly and 5 user defined.
		// Any other value gives one interval per time step.
		int reportInterval = _options.getReportInterval();
		
		switch(reportInterval){
		
			//----------------------------------------------------------------------
			// daily. find interval by stepping ahead a day at a time after the 
			// reporting hour occurs.
			//----------------------------------------------------------------------
			case 1:
			{
				HecTime lookbackTime = runTimeWindow.getLookbackTime();
				HecTime stepTime = new HecTime(lookbackTime);
				stepTime.setTime(_options.getHourOfDay());
				
				// A negative step means the report hour on the lookback day is not inside the run
				// window, so the search moves to the same hour one day later.
				int stepOffset = runTimeWindow.getStepAtTime(stepTime);
				if(stepOffset < 0){
					// advance one day in the granularity of the time
					int granularity = stepTime.getTimeGranularity();
					// Each amount is one day in the time's granularity: 86400 seconds, 1440
					// minutes, 24 hours, or 1 day.
					if(granularity == 0){
						stepTime.add(86400);
					}
					else
					if(granularity == 1){
						stepTime.add(1440);
					}
					else
					if(granularity == 2){
						stepTime.add(24);
					}
					else{
						stepTime.add(1);
					}
					stepOffset = runTimeWindow.getStepAtTime(stepTime);
					if(stepOffset < 0){
						return;
					}
				}
				// Integer division. A 6-hour step (21600 s) gives 4 steps per day, and a 1-hour
				// step gives 24.
				int stepsInDay = 86400 /  runTimeWindow.getTimeStepSeconds();
				// Only whole days count, and a trailing partial day is dropped. With 100 steps,
				// offset 4 and 24 steps per day, this gives 4 intervals.
				int intervalSize = (numSteps - stepOffset)/stepsInDay;
				if(intervalSize <= 0){
					return;
				}
				intervalCount = intervalSize;
				// Row 0 holds each interval's start step and row 1 its end step. Each end equals
				// the next interval's start.
				stepRanges = new int[2][intervalCount];
				for(int i = 0; i < intervalCount; ++i){
					stepRanges[0][i] = stepOffset + i*stepsInDay;
					stepRanges[1][i] = stepOffset + (i+1)*stepsInDay;
				}  
			}
			break;
			
			//----------------------------------------------------------------------
			// weekly. find interval by stepping ahead a week at a time after
			// the day of week and the reporting hour occurs.  Need to find
			// the first time this week for the desired day.
			//----------------------------------------------------------------------
			case 2:
			{
				HecTime lookbackTime = runTimeWindow.getLookbackTime();
				HecTime stepTime = new HecTime(lookbackTime);
				stepTime.setTime(_options.getHourOfDay());

				int stepOffset = runTimeWindow.getStepAtTime(stepTime);
				if(stepOffset < 0){
					// advance one day in the granularity of the time
					int granularity = stepTime.getTimeGranularity();
					if(granularity == 0){
						stepTime.add(86400);
					}
					else
					if(granularity == 1){
						stepTime.add(1440);
					}
					else
					if(granularity == 2){
						stepTime.add(24);
					}
					else{
						stepTime.add(1);
					}
					stepOffset = runTimeWindow.getStepAtTime(stepTime);
					if(stepOffset < 0){
						return;
					}
				}
				int stepsInDay = 86400 /  runTimeWindow.getTimeStepSeconds();
				
  			    // Shifted by one so it is compared on the same numbering as getWeeklyDay.
  			    int day = RunTimeStep.getDayOfWeek(stepTime) + 1;
			    int weeklyDay = _options.getDayOfWeek();
			    if(day != weeklyDay){
			    	// Days forward to the wanted weekday, wrapping past the end of the week. Day 6
			    	// with a wanted day of 2 gives -4 + 7 = 3.
			    	int daysAway = weeklyDay - day;
			        if(daysAway < 0){
			        	daysAway += 7;
			        }
					// This can push the offset past numSteps, in which case intervalSize below is
					// not positive and nothing is filled.
					stepOffset += stepsInDay * daysAway;
			    }
				int period = stepsInDay*7; // steps in a week
				// Only whole weeks from the first matching weekday are reported.
				int intervalSize = (numSteps - stepOffset)/period;
				if(intervalSize <= 0){
					return;
				}
				intervalCount = intervalSize;
				stepRanges = new int[2][intervalCount];
				for(int i = 0; i < intervalCount; ++i){
					stepRanges[0][i] = stepOffset + i*period;
					stepRanges[1][i] = stepOffset + (i+1)*period;
				}  
			}
			break;

			//----------------------------------------------------------------------
			// monthly. find interval by stepping ahead a month at a time after
			// the lookback, day of month and the reporting hour occurs.  
			//----------------------------------------------------------------------
			case 3:
			{
				String reportHour = _options.getHourOfDay();
				// A requested day larger than the month's length is clamped to the last day, so 31
				// in a 30-day month becomes 30.
				int requestedDay = _options.getDayOfMonth(); // zero or less for end of month
				
				HecTime lookbackTime = runTimeWindow.getLookbackTime();
				int year  = lookbackTime.year();
				int month = lookbackTime.month();
				int day = lookbackTime.day();
				lookbackTime.julian();
				int dayOfMonth = requestedDay;

			    int maxDaysInMonth = daysInMonth[month-1];
			    // account for leap year
			    if(( month == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
			    	maxDaysInMonth = 29;
			    }
			    if(dayOfMonth <= 0){
			    	dayOfMonth = maxDaysInMonth;
			    }
			    if(dayOfMonth > maxDaysInMonth){
			    	dayOfMonth = maxDaysInMonth;
			    }				
			    // If the requested day is already past in the lookback month, the first report
			    // date moves to the next month. The day limit there is then recomputed for that
			    // month's length.
			    if(dayOfMonth < day){
			    	++month;
				    if(month > 12){
				    	month = 1;
				    	++year;
				    }
				    // The day restarts from the requested value rather than the clamped one, so a
				    // 31 clamped to 28 in February is 31 again in March.
				    dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[month-1];
					if(( month == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
		    
			    }
				// The date text is the day, the three-letter month name and the year, with no
				// separators, as passed to setDate.
				String date = dayOfMonth + monthNames[month-1] + year;
				HecTime stepTime = new HecTime(lookbackTime);
				HecTime nextTime = new HecTime(lookbackTime);
				stepTime.setDate(date);
				stepTime.setTime(reportHour);
				
				int stepOffset = runTimeWindow.getStepAtTime(stepTime);
				
				// If the first report date is still outside the window, one more month is tried
				// before giving up.
				if(stepOffset < 0){

					++month;
				    if(month > 12){
				    	month = 1;
				    	++year;
				    }
				    dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[month-1];
					if(( month == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
					stepTime.setDate(dayOfMonth + monthNames[month-1] + year);
					stepTime.setTime(reportHour);
					stepOffset = runTimeWindow.getStepAtTime(stepTime);
					// An offset equal to numSteps is still accepted as a range end.
					if(stepOffset < 0 || stepOffset > runTimeWindow.getNumSteps()){
						return;
					}
				}

				ArrayList vec = new ArrayList();
				// Each pass moves one month ahead, and each range runs from one report date to the
				// next. The loop ends at the first date outside the window, so a trailing partial
				// month is dropped.
				for(;;){
					++month;
				    if(month > 12){
				    	month = 1;
				    	++year;
				    }
				    dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[month-1];
					if(( month == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
					nextTime.setDate(dayOfMonth + monthNames[month-1] + year);
					nextTime.setTime(reportHour);
					int nextOffset = runTimeWindow.getStepAtTime(nextTime);
					if(nextOffset < 0 || nextOffset > runTimeWindow.getNumSteps()){
						break;
					}
					int [] range = new int[2];
					range[0] = stepOffset;
					range[1] = nextOffset;
					vec.add(range);
					stepOffset = nextOffset;
				}
				int rangeSize = vec.size();
				if(rangeSize == 0){
					return;
				}
				intervalCount = rangeSize;
				stepRanges = new int[2][intervalCount];
				for(int i = 0; i < intervalCount; ++i){
					// Each list entry is {start, end} and is copied into the two-row layout used
					// by the blocks.
					int[] v = (int[]) vec.get(i);
					stepRanges[0][i] = v[0];
					stepRanges[1][i] = v[1];
				}
				
			}
			break;
			
			//----------------------------------------------------------------------
			// yearly. find interval by stepping ahead a year at a time after
			// the monthy day occurs.  
			//----------------------------------------------------------------------
			case 4:
			{
				String reportHour = _options.getHourOfDay();
				int requestedDay = _options.getDayOfMonth(); // zero or less for end of month
				// Used as an index into the month tables, so it must be 1 to 12.
				int monthOfYear = _options.getReportingMonth();
				
				HecTime lookbackTime = runTimeWindow.getLookbackTime();
				int year  = lookbackTime.year();
				int month = lookbackTime.month();
				int day = lookbackTime.day();
				lookbackTime.julian();
				int dayOfMonth = requestedDay;

			    int maxDaysInMonth = daysInMonth[monthOfYear-1];
			    if(( monthOfYear == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
			    	maxDaysInMonth = 29;
			    }
			    if(dayOfMonth <= 0){
			    	dayOfMonth = maxDaysInMonth;
			    }
			    if(dayOfMonth > maxDaysInMonth){
			    	dayOfMonth = maxDaysInMonth;
			    }
			    // The first yearly date moves to the next year when the requested month precedes
			    // the lookback month, or is the same month and the requested day precedes the lookback day.
			    if(monthOfYear < month || (monthOfYear == month && dayOfMonth < day)){
			    	++year;
					dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[monthOfYear-1];
					if(( monthOfYear == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
		    
			    }
				String date = dayOfMonth + monthNames[monthOfYear-1] + year;
				HecTime stepTime = new HecTime(lookbackTime);
				HecTime nextTime = new HecTime(lookbackTime);
				stepTime.setDate(date);
				stepTime.setTime(reportHour);
				
				int stepOffset = runTimeWindow.getStepAtTime(stepTime);
				
				if(stepOffset < 0){

					++year;
				    dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[monthOfYear-1];
					if(( monthOfYear == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
					stepTime.setDate(dayOfMonth + monthNames[monthOfYear-1] + year);
					stepTime.setTime(reportHour);
					stepOffset = runTimeWindow.getStepAtTime(stepTime);
					if(stepOffset < 0 || stepOffset > runTimeWindow.getNumSteps()){
						return;
					}
				}

				ArrayList vec = new ArrayList();
				// The same pattern as the monthly loop, stepping one year at a time. Only complete
				// years between report dates become intervals.
				for(;;){
					++year;
				    dayOfMonth = requestedDay;
					maxDaysInMonth = daysInMonth[monthOfYear-1];
					if(( monthOfYear == 2) && ((year % 4 == 0) && ((year %100 != 0 || (year % 400) == 0)))){
				    	maxDaysInMonth = 29;
				    }
					if(dayOfMonth <= 0){
						dayOfMonth = maxDaysInMonth;
					}
					if(dayOfMonth > maxDaysInMonth){
						dayOfMonth = maxDaysInMonth;
				    }
					nextTime.setDate(dayOfMonth + monthNames[monthOfYear-1] + year);
					nextTime.setTime(reportHour);
					int nextOffset = runTimeWindow.getStepAtTime(nextTime);
					if(nextOffset < 0 || nextOffset > runTimeWindow.getNumSteps()){
						break;
					}
					int [] range = new int[2];
					range[0] = stepOffset;
					range[1] = nextOffset;
					vec.add(range);
					stepOffset = nextOffset;
				}
				int rangeSize = vec.size();
				if(rangeSize == 0){
					return;
				}
				intervalCount = rangeSize;
				stepRanges = new int[2][intervalCount];
				for(int i = 0; i < intervalCount; ++i){
					int[] v = (int[]) vec.get(i);
					stepRanges[0][i] = v[0];
					stepRanges[1][i] = v[1];
				}
				
			}
			break;
			
			//----------------------------------------------------------------------
			// by user defined reporting periods that can be self defined reporting
			// periods, standard reporting periods, or seasonal.
			//----------------------------------------------------------------------
			case 5:
			{
				// The intervals file sits under the workspace's rss/reports folder, with its name
				// passed through userNameToFileName.
				String fileName = ClientApp.Workspace().getWorkspacePath()
				+ "/rss/reports/"
				+ RMAIO.userNameToFileName(ReportIntervalManager.intervalsFileName);
	     	
				Identifier reportFile = new Identifier(fileName);
				reportFile.setName(ReportIntervalManager.intervalsFileName);
				
	    		RmiFileManager fm = 
					(RmiFileManager) ClientApp.app().getFileManager().getRemote();
					 
	    		Identifier identifier = null;
				try{
	    			// The file is opened if it exists, otherwise a new one is created through the
	    			// remote file manager.
	    			identifier = fm.openFile(UserId.getUserId(),reportFile);	    				   
					if (identifier == null) {
	    				identifier = fm.newFile(UserId.getUserId(),reportFile);
	    			}
	    		}
	    		catch(RemoteException e){
	    			System.out.println("getReportIdentifier:RMI Error opening file "
	    					+ reportFile.getPath() + " Error:" + e);
	    		}
	    		
	    		//-------------------------------------------------------------------
	    		// load up all the defined intervals
	    		//-------------------------------------------------------------------
	    		ReportIntervalManager manager = 
	    			new ReportIntervalManager();
	    		manager.reLoadFile(identifier);
	    		manager.setIdentifier(identifier);
	    		
	    		//-------------------------------------------------------------------
	    		// get the interval selected by user
	    		//-------------------------------------------------------------------
	    		ReportInterval interval = manager.getCustomeInterval(_options.getCustomInterval());

	    		//-------------------------------------------------------------------
	    		// set up range intervals based on timestep
	    		//-------------------------------------------------------------------
	    		int timeIncrement = rssRun.getRunTimeWindow().getTimeIncrement();

				if(interval.getIntervalType().equals(ReportInterval.seasonalType)){
					SeasonalReportInterval seasonal = (SeasonalReportInterval)interval;
					// find index in seasonal array that defines the start time for 
					// the first seasonal interval that will be displayed
					String reportHour = _options.getHourOfDay();
					HecTime startTime = runTimeWindow.getLookbackTime(); 
					HecTime dateTime0 = new HecTime(startTime);
					String[] seasonalDateArray = seasonal.getDates();
					// ii becomes the index of the first seasonal date, in the lookback's year, at
					// or after the lookback time. It stays -1 when no such date exists.
					int ii = -1;
					for(int i = 0; i < seasonalDateArray.length; ++i){
						// set to the first seasonal defined interval just greater 
						// than then lookback time
						HecTime checkTime = new HecTime();
						checkTime.setDate(seasonalDateArray[i]);
						checkTime.setTime(reportHour);
						checkTime.setYearMonthDay(startTime.year(),checkTime.month(),checkTime.day(),0);
						
						int ret = checkTime.compareTimes(startTime);
						if(ret==0){
							ii = i;
							break;
						}
						else
						//--------------------------------------------------------------------------
						// checkTime is after start Time
						//--------------------------------------------------------------------------
						if(ret == 1){
							ii = i;
							break;
						}
						else
						//--------------------------------------------------------------------------
						// checkTime is below startTime, move to the next interval time below
						//--------------------------------------------------------------------------
						if(ret == -1){
							if( i + 1 < seasonalDateArray.length){
								HecTime nextCheckTime = new HecTime();
								nextCheckTime.setDate(seasonalDateArray[i+1]);
								nextCheckTime.setTime(reportHour);
								nextCheckTime.setYearMonthDay(startTime.year(),nextCheckTime.month(),nextCheckTime.day(),0);
								ret = nextCheckTime.compareTimes(startTime);
								if(ret == 1){
									ii = i + 1;
									break;
								}
							}
						}
					}				
					
					// find index in seasonal array that defines the end time for 
					// the last seasonal interval that will be displayed
					HecTime endTime = runTimeWindow.getTimeAtStep(runTimeWindow.getNumSteps()-1);
					
					// jj marks the seasonal date that bounds the last interval in the end time's
					// year.
					int jj = -1;
					for(int j = 0; j < seasonalDateArray.length; ++j){
						HecTime checkTime = new HecTime();
						checkTime.setDate(seasonalDateArray[j]);
						checkTime.setTime(reportHour);
						checkTime.setYearMonthDay(endTime.year(),checkTime.month(),checkTime.day());
						
						int ret = checkTime.compareTimes(endTime);
						if(ret == 0){
							jj = j;
							break;
						}
						else
						if(ret == -1){
							if(j == seasonalDateArray.length-1){
								jj = j;
								break;
							}
							// check to see if one before and it's the last
							// one before the endTime
							
							checkTime.setDate(seasonalDateArray[j+1]);
							checkTime.setYearMonthDay(endTime.year(),checkTime.month(),checkTime.day());
							if(checkTime.compareTimes(endTime) == 1){
								jj = j+1;
							}
						}
				
					}
					
					int numberOfIntervals;
					int yearSpan = endTime.year() - dateTime0.year();
					if(yearSpan == 0 && jj == ii){
						numberOfIntervals = 1;
					}
					else
					if(yearSpan > 1){
					    // get the number of whole years in the series
						numberOfIntervals = seasonalDateArray.length*(yearSpan-1) 
						                + (seasonalDateArray.length-ii) + jj;
					}
					else
					if(yearSpan <= 1){
						// Forcing the span to 1 makes the year loop below cover the start year and
						// the one after it.
						yearSpan = 1;
						numberOfIntervals = (seasonalDateArray.length-ii) + jj;							
					}
					else{
						numberOfIntervals = seasonalDateArray.length;
					}
					
					intervalCount = numberOfIntervals;
					stepRanges = new int[2][intervalCount];
					
				    int intervalCnt = 0;
				    int startYear = dateTime0.year();
				    HecTime rangeStartTime = dateTime0;
				    HecTime rangeEndTime = new HecTime();
				    if(intervalCount == 1){
				    	rangeEndTime = endTime;
				    }
				    else
				    if(ii >= 0 && ii < seasonalDateArray.length){
				    	rangeEndTime.setDate(seasonalDateArray[ii]);
				    	rangeEndTime.setTime(reportHour);
				    }
				    else{
				    	rangeEndTime.setDate(seasonalDateArray[0]);
				    	rangeEndTime.setTime(reportHour);
				    }
				    
				    // firstYear is the first loop year. It becomes 1, with startYear advanced, when no
				    // seasonal date follows the lookback in its own year.
				    int firstYear = 0;
					if(ii  == -1){
						// no seasonal date after the lookback, start in the next year
						++firstYear;
						++startYear;
					}
					
				    if(timeIncrement == 3){
						rangeEndTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day(),0);
					}
					else{
						rangeEndTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day());
				    }	

					int kk = 0;
					if(ii < seasonalDateArray.length){
						kk = ii;
					}

					// The first pass writes the opening interval from the lookback to the first
					// seasonal date. Later passes write one interval per seasonal date per year,
					// until every slot in stepRanges is filled.
					for(int year = firstYear; year <= yearSpan; ++year){
						
						if(year==firstYear){
							stepRanges[0][intervalCnt] = runTimeWindow.getStepAtTime(dateTime0);
							rangeStartTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day());
							stepRanges[1][intervalCnt] = runTimeWindow.getStepAtTime(rangeEndTime);
							++kk;
							++intervalCnt;
						}
						
						for(; kk < seasonalDateArray.length; ++kk){
							stepRanges[0][intervalCnt] = runTimeWindow.getStepAtTime(rangeStartTime);
							rangeEndTime.setDate(seasonalDateArray[kk]);
							rangeEndTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day());
							// Each range ends the day before the next seasonal date. When that day
							// equals the range start, the day is added back so the range ends on
							// the seasonal date itself.
							rangeEndTime.subtractDays(1);
							int ret = rangeEndTime.compareTimes(rangeStartTime); 
							if( ret == 0){
								rangeEndTime.addDays(1);
								stepRanges[1][intervalCnt] = runTimeWindow.getStepAtTime(rangeEndTime);
								rangeStartTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day());								
							}
							else{
								stepRanges[1][intervalCnt] = runTimeWindow.getStepAtTime(rangeEndTime);
								rangeEndTime.addDays(1);
								if(timeIncrement == 3){
									rangeStartTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day(),0);
								}
								else{
									rangeStartTime.setYearMonthDay(startYear,rangeEndTime.month(),rangeEndTime.day());
							    }							
							}
							++intervalCnt;
							// Stops as soon as the number of intervals counted above has been
							// written, so the array bounds are never passed.
							if(intervalCnt == stepRanges[1].length){
								break;
							}
						}
						if(intervalCnt == stepRanges[1].length){
							break;
						}
						kk = 0;
						++startYear;
					}
					// The last interval always ends at the window's final step, whatever seasonal
					// date it would otherwise end on.
					stepRanges[1][stepRanges[1].length-1] = runTimeWindow.getStepAtTime(endTime);
				}

			}
			break;

			//----------------------------------------------------------------------
			// default - every timestep 
			//----------------------------------------------------------------------
			default:
			{
				intervalCount = numSteps;
				stepRanges = new int[2][intervalCount];
				for(int i = 0; i < intervalCount; ++i){
					stepRanges[0][i] = i;
					stepRanges[1][i] = i+1;
				}  
			}


		}
		
		//-----------------------------------------------------------------------------------
		// non-time based interactions
		//-----------------------------------------------------------------------------------
	    
		//---------------------------------------------------------------------------
	    // nothing more to do without blocks
	    //---------------------------------------------------------------------------
	    int numBlock = _blockList.size();
	    // Without blocks the interval ranges are still kept, but no column totals are computed.
	    if(numBlock <= 0){
	    	return;
		}
	    
	    // compute total number of columns from interval and blocks
	    maxBlockColumns = 0;
	    for(int i = 0; i < numBlock; ++i){
	    	UserReportBlock block = (UserReportBlock) _blockList.get(i);
	    	if(block == null){
	    		continue;
	    	}
	    	int cols = block.getBlockColumnCount();
	    	if(maxBlockColumns < cols){
	    		maxBlockColumns = cols;
	    	}
	    }
	    // One column per interval plus the widest block's own columns. For example, 12 intervals
	    // and a widest block of 3 give 15.
	    totalColumns = intervalCount + maxBlockColumns;
	    
		// now fill the blocks with the rss run for every column
	    for(int i = 0; i < numBlock; ++i){
	    	UserReportBlock block = (UserReportBlock) _blockList.get(i);
	    	if(block == null){
	    		continue;
	    	}
	    	// Every block gets the same ranges and the same total width, so block rows line up as
	    	// columns of one table.
	    	block.fillValues(rssRun, intervalCount, stepRanges, _options, totalColumns);
	    }
	    
	}
	
	
	/*------------------------------------------------------------------------------------
	 * toString
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * For clarity for the user
	 * @return the name of this report
	 */
	@Override
	public String toString(){
		return getName();
	}

	/*------------------------------------------------------------------------------------
	 * getHeaderFooter
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the header and footer definitions for this report
	 * @return the header and footer definitions
	 */
	public UserReportHeaderFooter getHeaderFooter(){
		return _headerFooter;
	}
	
	/*------------------------------------------------------------------------------------
	 * setHeaderFooter
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Set the header and footer definitions for this report
	 * @param hf the header footer lines
	 */
	public void setHeaderFooter(UserReportHeaderFooter hf){
		_headerFooter = hf;
	}
	

	/*------------------------------------------------------------------------------------
	 * getPageHeaderFooter
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the page header and footer definitions for this report
	 * @return the page header and footer definitions
	 */
	public UserReportPageHeaderFooter getPageHeaderFooter(){
		return _pageHeaderFooter;
	}
	
	/*------------------------------------------------------------------------------------
	 * setPageHeaderFooter
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Set the page header and footer definitions for this report
	 * @param hf the header footer lines
	 */
	public void setPageHeaderFooter(UserReportPageHeaderFooter hf){
		_pageHeaderFooter = hf;
	}
	

	/*------------------------------------------------------------------------------------
	 * getOptions
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the report options
	 * @return options
	 */
	public UserReportOptions getOptions(){
		return _options;
	}
	
	/*------------------------------------------------------------------------------------
	 * setOptions
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Set the report options
	 * @param options the report options
	 */
	public void setOptions(UserReportOptions options){
		_options = options;
	}

	/*------------------------------------------------------------------------------------
	 * getBlockList
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * get the list of blocks
	 * @return list of blocks
	 */
	public List getBlockList(){
		return _blockList;
	}
	
	/*------------------------------------------------------------------------------------
	 * getBlockCount
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * get the number of blocks
	 * @return number of blocks
	 */
	public int getBlockCount(){
		return _blockList.size();
	}

	/*------------------------------------------------------------------------------------
	 * getBlockAt
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * get the indexed block
	 * @param index 0 based index
	 * @return block or null if not available
	 */
	public UserReportBlock getBlockAt(int index){
		// Out-of-range indexes return null rather than throwing.
		if(index >= 0 && index < _blockList.size()){
			return (UserReportBlock) _blockList.get(index);
		}
		return null;
	}

	
	/*------------------------------------------------------------------------------------
	 * setBlockList
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * set the list of blocks for this report
	 * @param blockList list of blocks
	 */
	public void setBlockList(List blockList){
		// The existing list object is kept and refilled, so references from getBlockList see the
		// new contents. A null argument leaves the report with no blocks.
		_blockList.clear();
		if(blockList == null){
			return;
		}
		_blockList.addAll(blockList);
	}

	/*------------------------------------------------------------------------------------
	 * writeReport
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * Write the report
	 * @return true if successful
	 */
	public boolean writeReport(BufferedWriter writer) throws IOException{
		if(writer == null){
			System.out.println(getName() + ".writeReport: no writer!");
			return false;
		}

		// Written layout: UserReportStart, a Name line, one Description line per description line,
		// the sections at indent 1, then UserReportEnd.
		RMAIO.fout(writer,"UserReportStart");
		RMAIO.fout(writer," Name=" + getName());
		// StringTokenizer skips empty tokens, so blank lines inside the description are not
		// written and do not come back on read.
		StringTokenizer st = new StringTokenizer(getDescription(),"\n");
		while(st.hasMoreTokens()){
			RMAIO.fout(writer," Description=" + st.nextToken());
		}
		
		if(_headerFooter != null){
			_headerFooter.writeHeaderFooter(writer,1);
		}
		
		if(_options != null){
			_options.writeOptions(writer, 1);
		}
		
		if(_pageHeaderFooter != null){
			_pageHeaderFooter.writeHeaderFooter(writer,1);
		}
		
		if(_blockList != null){
			for(int i = 0; i < _blockList.size(); ++i){
	        	UserReportBlock block = (UserReportBlock) _blockList.get(i);
	        	block.write(writer,1);
			}
		}
		
		if(_columnSummary != null){
			_columnSummary.writeSummary(writer,1);
		}
		
		RMAIO.fout(writer,"UserReportEnd");
		return true;
	}
	
	
	/*------------------------------------------------------------------------------------
	 * readReport
	 *-----------------------------------------------------------------------------------
	 */

	/**
	 * Read the report. Assumes the begin line has already been read.
	 * @return true if successful
	 */
	public boolean readReport(BufferedReader reader ){

		if(reader == null){
			System.out.println("readReport: no Reader!");
			return false;
		}
		
		// Blocks and the description are cleared so that reading again replaces them instead of
		// adding to them. The other sections are read into their existing objects.
		_blockList.clear();
		// With an empty description, the first Description line replaces it and later ones are
		// appended after a newline.
		setDescription("");
		
		String line=null;
		String param =null;
		String type=null;
		try{
			// Sections may appear in any order. Lines of unknown type are ignored, and reading
			// stops at UserReportEnd or at the end of the stream.
			while((line = reader.readLine()) != null){
				type = RMAIO.getType(line,"=");
				System.out.println("readReport:type=[" + type + "]");
				if("UserReportEnd".equalsIgnoreCase(type)){
					break;
				}
				else
				if("HeaderFooterBegin".equalsIgnoreCase(type)){
					_headerFooter.readHeaderFooter(reader);
				}
				else
				if("OptionsBegin".equalsIgnoreCase(type)){
					_options.readOptions(reader);
				}
				else
				if("ReportPageHeaderFooterBegin".equalsIgnoreCase(type)){
					_pageHeaderFooter.readHeaderFooter(reader);
				}
				else
				if("ReportBlockBegin".equalsIgnoreCase(type)){
					System.out.println("readReport:found report block");
					UserReportBlock block = new UserReportBlock();
					block.read(reader);
					_blockList.add(block);
				}
				else
				if("ReportColumnSummaryBegin".equalsIgnoreCase(type)){
					_columnSummary.readSummary(reader);
				}
				else{
					param = RMAIO.getParam(line,"=");
					if("Name".equalsIgnoreCase(type)){
						setName(param);
					}
					else
					if("Description".equalsIgnoreCase(type)){
						String descr = getDescription();
						if(descr == null || descr.length() == 0){
							setDescription(param);
						}
						else{
							setDescription(descr + "\n" + param);
						}
					}
				}
			}
		}
		catch(IOException e){
			System.out.println("readReport:IOError reading report " + e) ;
			return true;
		}
		// Also reached when the stream ends without a UserReportEnd line.
		loaded = true;
		return true;
	}

	/*------------------------------------------------------------------------------------
	 * isLoaded
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * is the report loaded from file
	 * @return true if loaded
	 */
	public boolean isLoaded(){
		return loaded;
	}
	
	/*------------------------------------------------------------------------------------
	 * setLoaded
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * set whether the report is loaded from file
	 * @param tf true if loaded
	 */
	public void setLoaded(boolean tf){
		loaded = tf;
	}
	
	/*------------------------------------------------------------------------------------
	 * getIdentifier
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get Identifers associated with file. Can be null.
	 * @return Identifier if not null
	 */
	public Identifier getIdentifier(){
		return identifier;
	}
	
	/*------------------------------------------------------------------------------------
	 * setIdentifer
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Set Identifers associated with Report. Can be null.
	 * @param id Identifier associated with file
	 */
	public void setIdentifer(Identifier id){
		identifier = id;
	}

	/*------------------------------------------------------------------------------------
	 * getColumnSummary
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the column summary
	 * @return Column summary
	 */
	public UserReportColumnSummary getColumnSummary(){
		return _columnSummary;
	}
	
	/*------------------------------------------------------------------------------------
	 * setColumnStats
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Set the column summary
	 * @param summary 
	 */
	public void setColumnStats(UserReportColumnSummary summary){
		_columnSummary = summary;
	}

	/*------------------------------------------------------------------------------------
	 * getMaxColumnCount
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the total number of columns this report will take when displayed
	 * @return  number of columns this report will take when displayed
	 */
	public int getMaxColumnCount(){
		int count = 0;
		for(int i = 0; i < _blockList.size(); ++i){
			UserReportBlock block = (UserReportBlock)_blockList.get(i);
			// The widest block by total column count decides the result. An empty block list gives
			// 0.
			count = Math.max(block.getColumnCount(),count);
		}
		return count;
	}
	
	/*------------------------------------------------------------------------------------
	 * getMaxVisibleColumnCount
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * Get the number of columns to display
	 * @return number of columns possibly visible
	 */
	public int getMaxVisibleColumnCount(){
		int count = 0;
		for(int i = 0; i < _blockList.size(); ++i){
			UserReportBlock block = (UserReportBlock)_blockList.get(i);
			// The same as getMaxColumnCount but counting only regular columns.
			count = Math.max(block.getRegularColumnCount(),count);
		}
		return count;
	}

	/*------------------------------------------------------------------------------------
	 * clone
	 *-----------------------------------------------------------------------------------
	 */
	
	/**
	 * make a deep copy of this report
	 * @return cloned report
	 */
	@Override
	public Object clone(){
		try{
			
			UserReport copy = (UserReport)super.clone();
			
			// Blocks are cloned one by one so the copy's list and blocks can be edited without
			// touching this report.
			copy._blockList = new ArrayList();
			for(int i = 0; i < _blockList.size(); ++i){
				UserReportBlock block = (UserReportBlock)_blockList.get(i);
				UserReportBlock blockCpy = (UserReportBlock)block.clone();
				copy._blockList.add(blockCpy);
			}
			copy._headerFooter = (UserReportHeaderFooter)_headerFooter.clone();
			copy._pageHeaderFooter = (UserReportPageHeaderFooter)_pageHeaderFooter.clone();
			copy._options = (UserReportOptions)_options.clone();
			copy._columnSummary = (UserReportColumnSummary)_columnSummary.clone();
			return copy;
		}
		catch (CloneNotSupportedException e){
			System.out.println("UserReport.clone: Error:" + e);	
		}
		return null;
	}


}
