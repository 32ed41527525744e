package hec.rss.wq.dataSources.pairedData;

import com.google.common.flogger.FluentLogger;

import hec.data.TimeWindow;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;

public class SelectionTypeUtils {
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();
	
	private SelectionTypeUtils() {}

	/*
		Approximate Temporal Pairing for DssCatalog paths.
	 */

	/**
	 * @param filePath The DSS File
	 * @param catalogPath
	 * @return the paths in the file
	 */
	public static Collection<String> listDssPaths(String filePath, String catalogPath) {
		Collection<String> paths = new ArrayList<>();

		HecDSSUtilities utilities = new HecDSSUtilities();

		try {
			// A null or empty file path yields -1 without touching the file.
			int st=openDssFile(filePath, utilities);
			
            if(st!=0) {
            	logger.atWarning().log("Failed to open the source HecDSSUtilities manager:%s", filePath);
            } else {
            	Collection<String> pathList = listCatalog(utilities, catalogPath);
            	paths.addAll(pathList);
            }
		} finally {
			// Closed on every path, including a failed open, so no file handle stays open.
			closeUtilities(utilities);
		}
		// Empty when the file cannot be opened or the catalog has no matches.
		return paths;
	}

	public static void closeUtilities(HecDSSUtilities utilities) {
		if(null!=utilities) {
			utilities.close();
		}		
	}

	public static Collection<String> listCatalog(HecDSSUtilities utilities, String catalogPath) {
		Collection<String> paths = new ArrayList<>();
		
		catalogPath=toCatalogPathname(catalogPath);
		String[] catalog = utilities.getCatalog(false, catalogPath);
		
    	if ( (null!=catalog) && catalog.length>0) {
    		List<String> pathList = Arrays.asList(catalog);
    		paths.addAll(pathList);
    	}
		return paths;
	}

	/**
	 * Takes the given {discovery path} and masks out the {E Part} and {D Part} using a Wildcard: *
	 * @param pathname
	 * @return the catalog pathname
	 */
	public static String toCatalogPathname(final String pathname) {
		// The pathname must not be null, because trim is called on it.
		DSSPathname dssPathname = new DSSPathname( pathname.trim() );
		
		dssPathname.setEPart("");
		dssPathname.setDPart("");
		final String WILDCARD = "*";
		String[] parts = dssPathname.getParts();
		// Every empty part becomes "*", not only D and E, so blank parts in the input also widen
		// the catalog match.
		for (int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			if ( (null==part) || part.isEmpty() ) {
				parts[i] = WILDCARD;
			}
		}
		dssPathname.setParts( parts );
		

		return dssPathname.getPathname();
	}

	/**
	 * Opens the DSS file
	 * 
	 * @param dssFilePath  DSS File to read
	 * @return status code: 0 == success
	 */
	public static int openDssFile(String dssFilePath, HecDSSUtilities utilities) {
		int DEFAULT_STATUS=-1;
		int st=DEFAULT_STATUS;
        if ((null!=dssFilePath) && (dssFilePath.isEmpty()==false)) {
            // Returns 0 on success; any other value is passed back to the caller as the failure
            // status.
            st = utilities.setDSSFileName(dssFilePath, true);
            if(st!=0) {
                logger.atWarning().log("Failed to set the filename for the source HecDSSUtilities manager:%s", dssFilePath);
            }
        }

        return st;
	}

	/**
	 * Maps each pathname by the time in its E part.
	 *
	 * @param source      the source {@link java.io.File} DSS file
	 * @param dssPathnames the source {@link String} dss Paths
	 * @return  a TreeMap from Instant to the String pathname
	 */
	public static NavigableMap<Instant, String> mapByTime(File source, Collection<String> dssPathnames ) {
		NavigableMap<Instant, String> results = new TreeMap<>();

		if ( (null==dssPathnames) || dssPathnames.isEmpty() ) {
			return results;
		}
		
		for(String pathname : dssPathnames) {
			// Always null for now, so every E part is read as UTC.
			ZoneId zoneId = getZoneId(source, pathname);
			String savedPathname = pathname;
			
            DSSPathname dssPathname = new DSSPathname( pathname );
            String timeString = dssPathname.getEPart();
			Instant startInstant = parseInstant( timeString, zoneId);
			// Records whose E parts give the same instant overwrite each other; the last one
			// listed wins.
			if (null!=startInstant) {
				results.put( startInstant, savedPathname );
			}
		}		
		return results;
	}

	/**
	 * Time zone of the given record; currently always {@code null}.
	 * @param source the DSS file
	 * @param dssPathname the record's pathname
	 * @return {@code null}
	 */
	public static ZoneId getZoneId(File source, String dssPathname) {
		return null;
	}

	
	public static Instant parseInstant(String dString, ZoneId zoneId) {
		Instant instant=null;
		if ((null!=dString) && (dString.isEmpty()==false)) {
			instant = parseHecTime( dString, zoneId );
		}
		return instant;
	}

	/**
	 * The colon is optional and months match case-insensitively in English, so "05mar2021 1330"
	 * and "05MAR2021 13:30" give the same time.
	 */
	public static final String DATE_TIME_PATTERN = "ddMMMyyyy HH[:]mm";
	
	/**
	 * Parses a date time in {@link #DATE_TIME_PATTERN}.
	 * @param ddmmyyyyHHmmss the text to parse
	 * @param zoneId the time zone; the system default if {@code null}
	 * @return the parsed instant
	 */
	public static Instant parseDateTime(String ddmmyyyyHHmmss, ZoneId zoneId) {
		Instant instantValue=null;
        if (null==zoneId) {
        	// Logged at most once an hour so repeated parses do not flood the log.
        	logger.atInfo().atMostEvery(1, TimeUnit.HOURS).log("No zoneId provided for turning time portion of DssPath into an Instant.  Using system default." );
        	zoneId = ZoneId.systemDefault();
        }
        {
            String customPattern = DATE_TIME_PATTERN;
            LocalDateTime localDateTime = LocalDateTime.parse(ddmmyyyyHHmmss, new DateTimeFormatterBuilder()
                    					.parseCaseInsensitive()
                    					.appendPattern(customPattern)
                    					.toFormatter(Locale.ENGLISH)
                    					);
            instantValue = localDateTime.atZone(zoneId).toInstant();
        }
		return instantValue;
	}

	public static Instant parseHecTime(String hecTime, ZoneId zoneId) {
        final ZoneId GMT = ZoneId.of("UTC");
		HecTime hecTimeJava = new HecTime();
		hecTimeJava.set( hecTime );
		// The text is first read as UTC wall-clock time and converted only for a non-UTC zone. A
		// null zone leaves it as UTC.
		if ( (null!=zoneId) && (GMT.equals(zoneId)==false) ) {
			hecTimeJava = HecTime.convertToTimeZone( hecTimeJava, TimeZone.getTimeZone(zoneId), TimeZone.getTimeZone("UTC") );
		}
		return hecTimeJava.getInstant( GMT );
	}
	
	/**
	 * Search the TreeMap for the paired data with a Instant key that is closest to {runStart}. Searches before and after; on a tie the earlier one is taken.
	 * 
	 * @param filePath the file containing the DSS data 
	 * @param catlaogPath the DSS pathname used to list the candidate paths
	 * @param runStart the time to try to match the 'E' Part of the DSS Pathname to 
	 * @return the closest path, or {@code catlaogPath} if none is found
	 */
	public static String findClosestPath(String filePath, String catlaogPath, Instant runStart) {
		Collection<String> rawPaths    = listDssPaths(filePath, catlaogPath);
				
		String pathToUse = catlaogPath; // fall back to whatever was supplied
		// An empty listing or a null runStart returns the given path unchanged.
		if (!rawPaths.isEmpty()) {
			NavigableMap<Instant, String> sortedPaths = mapByTime(new File(filePath), rawPaths);
			
			Instant closest     = findClosestInstant(sortedPaths, runStart);
			if (null!=closest) {
				pathToUse = sortedPaths.get( closest );
			}
		}
		return pathToUse;
	}

	public static List<String> filterPathsByWindow(String filePath, String catlaogPath, TimeWindow timeWindow){
		Collection<String> rawPaths    = listDssPaths(filePath, catlaogPath);

		List<String> savedPaths = new ArrayList<>();
		for( String path: rawPaths) {
            DSSPathname dssPathname = new DSSPathname( path );
            String      timeString  = dssPathname.getEPart();
            // Read as UTC, so it matches mapByTime, which gets a null zone.
            Instant     epartInstant = parseHecTime( timeString, ZoneId.of("UTC") );
            boolean     keep=false;
            // A null window keeps every listed path.
            if (null==timeWindow) {
            	keep=true;
            }else if ( timeWindow.contains( Date.from( epartInstant ) , true ) ) {
            	keep=true;
            }
			if (keep) { 
				savedPaths.add(path);
			}
		}
		return savedPaths;
	}

	/**
	 * Finds the key of the map closest to {@code runStart}.
	 * 
	 * @param pairedData
	 * @param runStart
	 * @return the closest key, or {@code null}
	 */
	public static Instant findClosestInstant(NavigableMap<Instant, String> pairedData, Instant runStart) {
		Instant valueAtOrigin = null;
		if(   (null!=pairedData) 
				&& pairedData.isEmpty() == false 
				&& runStart != null 
				) {
			// floorKey includes an exact match, so a record at runStart itself wins with a zero
			// distance.
			Instant largestInstantEarlierThanRunStart = pairedData.floorKey(runStart);
			Instant smallestInstantAfterRunStart      = pairedData.ceilingKey(runStart);
			
			valueAtOrigin = closerInstant( runStart, largestInstantEarlierThanRunStart, smallestInstantAfterRunStart);
		}
		return valueAtOrigin;
	}

	/**
	 * Returns whichever of {before} and {after} is closer to {origin}; if both are equally distant, {before} is returned.
	 * 
	 * @param origin       the point in time to find the closest result for
	 * @param before   the Map key (an Instant) which occurs before {@param origin}
	 * @param after the Map key (an Instant) which occurs after {@param origin}
	 * @return the closer instant, or {@code null} if both are {@code null}
	 */
	public static Instant closerInstant( Instant origin, Instant before, Instant after) {
		Instant closestResult = null;
		if ( (null==before) && (null==after) ) {
		} else if (null==before) {
			closestResult = after;
		} else if (null==after) {
			closestResult = before;		
		} else { 
			// For example, runStart 10:00, before 08:00 and after 11:00 gives deltas of 2h and 1h,
			// so after is returned.
			Duration beforeOriginDelta = Duration.between(origin,before).abs();
			Duration afterOriginDelta  = Duration.between(origin,after).abs();
			int comparison = beforeOriginDelta.compareTo(afterOriginDelta);
			// Ties go to the earlier record.
			closestResult = comparison<=0? before: after; 
			return closestResult;
		}	
		return closestResult;
	}

	/**
	 * Converts a run time window into a closed {@link TimeWindow}.
	 * 
	 * @param runTimeWindow may be null
	 * @return the time window, or {@code null}
	 */
	@CheckForNull
	public static TimeWindow toTimeWindow(@CheckForNull RunTimeWindow runTimeWindow) {
		TimeWindow tw = null;
		if (null!=runTimeWindow) {
			HecTime  HecTimeStart = runTimeWindow.getStartTime();
			Date     startDate=null;
			if (null!=HecTimeStart) startDate = HecTimeStart.getJavaDate(0);
			HecTime  HecTimeEnd   = runTimeWindow.getEndTime();
			Date     endDate=null;
			if (null!=HecTimeEnd) endDate   = HecTimeEnd.getJavaDate(0);
			// Both ends are marked inclusive; a missing start or end time is passed on as a null
			// date.
			tw = new TimeWindow(startDate, true, endDate, true);
		}
		return tw;
	}

	/**
	 * This method is an adapter for dealing with time used with the original runtime and runtime window. 
	 * 
	 * @param filePath
	 * @param catlaogPath
	 * @param runTimeWindow
	 */
	public static List<String> filterPathsByRunWindow(String filePath, String catlaogPath, RunTimeWindow runTimeWindow){
		return filterPathsByWindow(filePath, catlaogPath, toTimeWindow( runTimeWindow ) );
	}
	
}
