/*
 * Reads water quality profile results for one subdomain from an HDF5 results file and serves them
 * to a profile plot as arrays for each time step. The constructor opens the file once. It collects
 * the subdomain's variable names and their Units attributes, the invalid-data flag, the day
 * offsets and the first and last date stamps, and builds the list of HecTime integer values used
 * for time lookups. Variable data is loaded lazily: loadParameter reopens the file, reads one
 * results matrix into values, and records its bounds. getYData and getParameterBounds call
 * loadParameter when the requested name differs from currentParameter, so reading values depends
 * on an earlier load.
 */
package hec.rss.wq.client.results;

import hec.gfx2d.profilePlot.ProfileDataRecords;
import hec.heclib.util.HecTime;
import hec.wqenginecore.WQIO;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;
import ncsa.hdf.hdf5lib.structs.H5G_info_t;

import rma.util.RMAConst;

/**
 * This class provides access to Water Quality 2D Profile Plot results data contained in an HDF5 Results File. <br>
 * @see hec.gfx2d.profilePlot.ProfileDataRecords
 */
public class WQProfileDataRecords extends ProfileDataRecords {

	/**
	 * Bounds over the valid entries of the loaded matrix, set by loadParameter and returned by
	 * getParameterBounds; both are 0 when the matrix has no rows.
	 */
	private double maxValue, minValue;
    private final File file;
    private final String subdomainName;
    /**
     * Parallel arrays with one entry per kept dataset, in the same order; parameterNames holds
     * labels such as "Water Temperature (C)", which loadParameter cuts back to the dataset name.
     */
    private String[] subdomainNames, units, parameterNames;

    /** The results matrix for the parameter of interest:
     * number of time steps x number of locations.
     * The values are loaded when {@link #loadParameter} is called.
     */
    private double[][] values;
    /**
     * Cell indexes 0..n-1 as floats, not coordinates; null until loadParameter runs.
     */
    private float[] xValues;
    /**
     * Days after the first date stamp for each step, read from "/Results/Subdomains/Time".
     */
    private double[] timeOffsets;
    
    /** The name of the currently loaded parameter. */
    private String currentParameter;

    /**
     * Parsed from the first and last entries of the date stamp dataset.
     */
    private HecTime startTime, endTime;
    /**
     * Flag read from the "/Results" attribute; readMatrix and readVector replace entries exactly
     * equal to it with -Float.MAX_VALUE.
     */
    private double invalidValue;
    /**
     * These two formatters turn a parsed stamp into the date and time strings that HecTime(String,
     * String) takes.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("ddMMMyyyy");
    private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HHmm");

    /**
     * {0} is the subdomain and {1} the variable; labelFormat joins a name and its units.
     */
    private static final MessageFormat 
    	datasetPathFormat = new MessageFormat("/Results/Subdomains/{0}/{1}"),
        subdomainPathFormat = new MessageFormat("/Results/Subdomains/{0}"),
        labelFormat = new MessageFormat("{0} ({1})");

    /**
     * HecTime.value() of each step in offset order; getTimeStepPosition binary-searches it, so the
     * offsets must ascend.
     */
    private List<Integer> timeSteps = new ArrayList<Integer>();

    /**
     * Constructor.
     *
     * @param  file
     * @param  subdomain
     *
     * @throws IOException 
     */
    public WQProfileDataRecords(File file, String subdomain) throws IOException {
    	super();
        this.file = file;
        this.subdomainName = subdomain;
        _name = this.subdomainName;
        int fileId = -1;
        try {
        	// Read-only; the finally block closes it only if the open returned and changed fileId
        	// from -1.
        	fileId = H5.H5Fopen(file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);

        	/* Get water quality variable names */
        	String groupPath = subdomainPathFormat.format(new String[]{subdomainName});
        	int groupId = H5.H5Gopen(fileId, groupPath, HDF5Constants.H5P_DEFAULT);
        	H5G_info_t groupInfo = H5.H5Gget_info(groupId);
        	String[] names = new String[(int) groupInfo.nlinks];
        	long[] objRef = new long[(int) groupInfo.nlinks];
        	int objType[] = new int[(int) groupInfo.nlinks];
        	int cnt[] = new int[(int) groupInfo.nlinks];
        	// Fills names with every link under the subdomain group, ordered by name.
        	H5.H5Gget_obj_info_all(fileId, groupPath, names, objType, cnt, objRef, HDF5Constants.H5_INDEX_NAME);
        	H5.H5Gclose(groupId);
        	List<String> subdomainNamesList = new ArrayList<String>();
        	for (int i = 0; i < names.length; i++) {
        		final String lowerName = names[i].toLowerCase();
        		// Case-insensitive substring test; because "surface" contains "face", any name
        		// containing "surface" is also dropped, not only "Water Surface Elevation".
        		if (!(lowerName.contains("water surface elevation") || lowerName.contains("face"))) {
        			subdomainNamesList.add(names[i]);
        		}
        	}
        	subdomainNames = new String[subdomainNamesList.size()];
        	subdomainNamesList.toArray(subdomainNames);
        	// units[i] lines up with subdomainNames[i] because readUnits walks the same list in
        	// order.
        	units = readUnits(fileId, subdomainName, subdomainNamesList);
        	parameterNames = new String[subdomainNames.length];
        	int i = 0;
        	for (String name : subdomainNames) {
        		// For example, "Water Temperature" with units "C" gives "Water Temperature (C)".
        		parameterNames[i] = labelFormat.format(new String[] {subdomainNames[i], units[i]});
        		i++;
        	}

        	long[] dims = new long[2];
        	long[] maxdims = new long[2];
        	long[] cdims = new long[1];
        	long[] cMaxdims = new long[1];
        	DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd, HH:mm");

        	// A one-dimensional dataset of fixed-size strings; its element size sets the size of
        	// the memory string type below.
        	int dsId = H5.H5Dopen(fileId, "/Results/Subdomains/Time Date Stamp", HDF5Constants.H5P_DEFAULT);
        	int dsType = H5.H5Dget_type(dsId);
        	int fTypeSize = H5.H5Tget_size(dsType);
        	int fSpaceId = H5.H5Dget_space(dsId);
        	// cdims[0] becomes the number of stamps.
        	H5.H5Sget_simple_extent_dims(fSpaceId, cdims, cMaxdims);

        	invalidValue = WQIO.INVALID_DATA_FLAG;
        	/* Get attribute with the numeric code for invalid value */
        	int resultsId = H5.H5Gopen(fileId, "/Results", HDF5Constants.H5P_DEFAULT);
        	// invalidValue is set before readVector runs, so flagged time offsets are already
        	// replaced when read.
        	int attId = H5.H5Aopen(resultsId, "Invalid data flag", HDF5Constants.H5T_NATIVE_DOUBLE);
        	int attType = H5.H5Aget_type(attId);
        	double[] tempValue = new double[1];
        	try {
        		H5.H5Aread(attId, attType, tempValue);
        	} catch (HDF5Exception ex) {
        		throw new IOException(ex.getMessage(), ex);
        	}
        	invalidValue = tempValue[0];
        	H5.H5Aclose(attId);
        	H5.H5Gclose(resultsId);
        	timeOffsets = readVector(fileId, "/Results/Subdomains/Time");

        	// Copies the one-character Fortran string type and widens it to the stored element
        	// size, so each stamp is read whole.
        	int dsfType = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
        	H5.H5Tset_size(dsfType, fTypeSize);
        	String date = "", time = "";

        	try {
        		int memSpaceId = H5.H5Screate_simple(1, cdims, cMaxdims);
        		String[] stringBuf = new String[(int) cdims[0]];
        		H5.H5Dread_string(dsId, dsfType, memSpaceId, fSpaceId, HDF5Constants.H5P_DEFAULT, stringBuf);

        		H5.H5Sclose(memSpaceId);
        		H5.H5Tclose(dsType);
        		// Each stamp must match "yyyy-MM-dd, HH:mm"; it is reformatted as ddMMMyyyy and
        		// HHmm for HecTime. The dataset must hold at least one stamp.
        		LocalDateTime dateTime = LocalDateTime.parse(stringBuf[0], dateTimeFormatter);
        		date = dateFormatter.format(dateTime);
        		time = timeFormatter.format(dateTime);
        		startTime = new HecTime(date, time);
        		// With a single stamp, endTime equals startTime.
        		dateTime = LocalDateTime.parse(stringBuf[stringBuf.length - 1], dateTimeFormatter);
        		date = dateFormatter.format(dateTime);
        		time = timeFormatter.format(dateTime);
        		endTime = new HecTime(date, time);
        	} catch (HDF5Exception ex) {
        		throw new IOException(ex.getMessage(), ex);
        	}

        	H5.H5Dclose(dsId);
        	H5.H5Sclose(fSpaceId);
        	H5.H5Tclose(dsfType);
        	timeSteps = new ArrayList<Integer>();
        	HecTime tempTime = new HecTime();
        	// Each step is startTime plus its offset in seconds; for example, 0.5 days gives 43200
        	// s.
        	for (int step = 0; step < timeOffsets.length; ++step) {
        		tempTime.set(startTime);
        		tempTime.addSeconds((int) Math.round(timeOffsets[step] * 86400.));
        		timeSteps.add(tempTime.value());
        	}
        } catch (HDF5LibraryException ex) {
        	// HDF5 library errors leave as IOException with the cause attached.
        	throw new IOException(ex.getMessage(), ex);
        } finally {
        	// Throwing from finally replaces any exception already leaving the try block, so a
        	// failed close hides the earlier error.
        	if (fileId != -1) try {
        		H5.H5Fclose(fileId);
        	} catch (HDF5LibraryException ex) {
        		throw new IOException(ex.getMessage(), ex);
        	}
        }
    } // end WQProfileDataRecords()


    /**
     * Reads a 2-D double dataset as rows by columns and replaces entries equal to invalidValue
     * with -Float.MAX_VALUE. The caller owns fileId and must close it. Every failure, including
     * the IOExceptions thrown inside, is rewrapped in a new IOException.
     */
    public double[][] readMatrix(int fileId, String path) throws IOException {
    	int dataId = -1;
    	try {
    		int status = -1;
    		if ((dataId = H5.H5Dopen(fileId, path, HDF5Constants.H5P_DEFAULT)) < 0) throw new IOException("Unable to open dataset at path: " + path);
    		int spaceId = H5.H5Dget_space(dataId);
    		long dims[] = new long[2];
    		long maxdims[] = new long[2];
    		status = H5.H5Sget_simple_extent_dims(spaceId, dims, maxdims);
    		H5.H5Sclose(spaceId);
    		double[][] data2D = new double[(int) dims[0]][(int) dims[1]];
    		// HDF5 fills one flat row-major array, so element (i, j) sits at i*columns+j; with 3
    		// columns, (2, 1) is index 7.
    		double[] data1D = new double[(int) (dims[0] * dims[1])];
    		status = H5.H5Dread(dataId, HDF5Constants.H5T_NATIVE_DOUBLE,
    				HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data1D);
    		H5.H5Dclose(dataId);
    		if (status < 0) throw new IOException("Unable to read dataset at path: " + path);
    		// Replace the file's invalid data flag with the missing value marker
    		for (int i = 0; i < data2D.length; ++i) {
    			for (int j = 0; j < data2D[i].length; ++j) {
    				double value = data1D[i * data2D[i].length + j];
    				data2D[i][j] = (value != invalidValue ? value : -Float.MAX_VALUE);
    			}
    		}
    		return data2D;
    	} catch (Exception ex) {
    		throw new IOException(ex.getMessage(), ex);
    	}
    }


    /**
     * Reads dims[0] doubles from a dataset and applies the same invalid-flag replacement; the
     * caller closes fileId.
     */
    public double[] readVector(int fileId, String path) throws IOException {
    	int dataId = -1;
    	try {
    		int status = -1;
    		if ((dataId = H5.H5Dopen(fileId, path, HDF5Constants.H5P_DEFAULT)) < 0) throw new IOException("Unable to open dataset at path: " + path);
    		int spaceId = H5.H5Dget_space(dataId);
    		int typeId = H5.H5Dget_type(dataId);
    		long dims[] = new long[2];
    		long maxdims[] = new long[2];
    		status = H5.H5Sget_simple_extent_dims(spaceId, dims, maxdims);
    		H5.H5Sclose(spaceId);
    		H5.H5Tclose(typeId);
    		double[] data1D = new double[(int) dims[0]];
    		if ((status = H5.H5Dread(dataId, HDF5Constants.H5T_NATIVE_DOUBLE,
    				HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data1D)) >= 0) {
    			H5.H5Dclose(dataId);
    		} else {
    			throw new IOException("Unable to read dataset at path: " + path);
    		}
    		for (int i = 0; i < data1D.length; ++i) {
    			// Exact equality, so only values identical to the file's flag are replaced.
    			if (data1D[i] == invalidValue)	data1D[i] = -Float.MAX_VALUE;
    		}
    		return data1D;
    	} catch (Exception ex) {
    		throw new IOException(ex.getMessage(), ex);
    	} 
    }


    @Override
    public int getType() {
        return type;
    }

    /**
     * Accepts only 1, 2 or 3 and stores the value in the inherited type field.
     */
    public void setType(int type) {
        if (type != 2 && type != 1 && type != 3) {
            throw new IllegalArgumentException("Invalid Profile Record Type : " + type);
        }

        this.type = type;
    }
    
    /**
     * The argument must contain "(", or substring throws; "Water Temperature (C)" becomes "Water
     * Temperature". A name equal to currentParameter returns without touching the file.
     */
    public void loadParameter(String name) throws IOException {
        // Parse out parameter name
    	name = name.substring(0, name.indexOf("(")).trim();
        if (name.equals(currentParameter)) return;
        int fileId = -1;
        currentParameter = name;
        try {
        	fileId = H5.H5Fopen(file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
            if (fileId < 0) {
            	throw new IOException("Unable to open Water Quality Output file: " + file.getAbsolutePath());
            }

            // Get station positions
            double[][] centers = readMatrix(fileId, "/Geometry/Subdomains/" + subdomainName + "/Cell Center Coordinate");
            // Only the number of cell-center rows is used; the coordinates themselves are not.
            xValues = new float[centers.length];
            double maxValue = Double.NEGATIVE_INFINITY;
            double minValue = Double.POSITIVE_INFINITY; 
            for (int i = 0; i < centers.length; ++i) {
                xValues[i] = (float) i;
                maxValue = Math.max(xValues[i], maxValue);
                minValue = Math.min(xValues[i], minValue);
            }
            if (minValue == Double.POSITIVE_INFINITY) minValue = 0.;
            if (maxValue == Double.NEGATIVE_INFINITY) maxValue = Math.max(minValue, 0.);
            // Rows are time steps and columns are cells, as read from the subdomain's dataset.
            values = readMatrix(fileId, datasetPathFormat.format(new String[] {subdomainName, currentParameter}));
            // If no entry passes the validity test, the bounds stay at these start values.
            this.minValue = Double.MAX_VALUE;
            this.maxValue = Double.MIN_VALUE;
            if (values == null || values.length == 0) {
            	this.minValue = 0;
            	this.maxValue = 0;
            } else {
            	for (int i = 0; i < values.length; ++i) {
            		for (int j = 0; j < values[i].length; ++j) {
            			// Entries that fail RMAConst.isValidValue are left out of the bounds.
            			if (RMAConst.isValidValue(values[i][j])) {
                        	this.minValue = Math.min(this.minValue, values[i][j]);
                        	this.maxValue = Math.max(this.maxValue, values[i][j]);
                        }
            		}
            	}
            }
        } catch (HDF5Exception ex) {
        	throw new IOException(ex.getMessage(), ex);
        } finally {
        	if (fileId != -1) try {
				H5.H5Fclose(fileId);
			} catch (HDF5LibraryException ex) {
				throw new IOException(ex.getMessage(), ex);
			}
        }
    }

    /**
     * For each name in order, opens its dataset, reads the "Units" string attribute, decodes it as
     * UTF-8 and trims it; a decoding failure gives "". The caller owns fileId.
     */
    protected String[] readUnits(int fileId, String subdomain, List<String> variableNames) throws HDF5LibraryException {
        int unitsId = -1, varId = -1;
        String[] units = new String[variableNames.size()];
        int i = 0;
        for (String varName : variableNames) {
        	varId = H5.H5Dopen(fileId, datasetPathFormat.format(new String[] {subdomain, varName}), HDF5Constants.H5P_DEFAULT);
        	unitsId = H5.H5Aopen(varId, "Units", HDF5Constants.H5T_C_S1);
        	int attType = H5.H5Aget_type(unitsId);
        	long numChars = H5.H5Aget_storage_size(unitsId);
        	// The buffer is twice the storage size; its unused tail stays zero, and trim removes
        	// those characters.
        	byte[] textBytes = new byte[((int) numChars) << 1];
        	H5.H5Aread(unitsId, attType, textBytes);
        	H5.H5Aclose(unitsId);
        	H5.H5Dclose(varId);
        	try {
        		units[i] = new String(textBytes, "UTF8").trim();
        	} catch (Exception ex) {
        		units[i] = "";
        	}
        	++i;
        }
        return units;
    }

    @Override
    public int getRecordCount() {
        // One record for each time offset.
        return timeSteps.size();
    }


    @Override
    public float[] getXData(int timeStepPosition) {
        // Returns the shared array itself; it is null before any load.
        return xValues;
    }


    @Override
    public float[] getYData(int timeStepPosition) {
    	// Requires a loaded parameter; the row must have at least as many cells as xValues.
    	if (timeStepPosition < 0 || timeStepPosition >= values.length) {
    		throw new RuntimeException("Time Step " + timeStepPosition + "is out of bounds");
    	} 
    	float[] data = new float[xValues.length];
    	for (int i = 0; i < data.length; ++i) {
    		// A -Float.MAX_VALUE marker keeps its value through the float cast.
    		data[i] = (float) values[timeStepPosition][i];
    	}
        return data;
    }


    /**
     * An empty name gives an empty array. The current name itself, or a label that starts with the
     * current name followed by " (", such as "Water Temperature (C)" for "Water Temperature",
     * skips reloading.
     */
    @Override
    public float[] getYData(int timeStepPosition, String parameterName) {
    	try {
        	// A null or empty name returns an empty array without loading.
        	if (parameterName == null || parameterName.isEmpty()) return new float[0];
            if (currentParameter == null || !(parameterName.equals(currentParameter)
            		|| parameterName.startsWith(currentParameter + " ("))) loadParameter(parameterName);
        } catch (IOException ex) {
        	throw new RuntimeException(ex);
        }
        return getYData(timeStepPosition);
    }


    @Override
    public HecTime getTime(int timeStepPosition) {
    	// A new HecTime, so adding seconds leaves startTime unchanged.
    	HecTime time = new HecTime(startTime);
        // Days are converted to seconds and rounded, for example 1.25 → 108000 s.
        time.addSeconds((int) Math.round(timeOffsets[timeStepPosition] * 86400.));
        return time;
    }

    @Override
    public List getParameterNames() {
        return Arrays.asList(parameterNames);
    }

    @Override
    public float[] getParameterBounds(String parameter) {
        try {
        	// currentParameter holds the stripped name, so a full label such as "Water Temperature
        	// (C)" never equals it; loadParameter then strips it and returns early if it is
        	// already loaded.
        	if (!parameter.equals(currentParameter)) loadParameter(parameter);
        } catch (IOException ex) {
        	throw new RuntimeException(ex.getMessage(), ex);
        }
        return new float[] {(float) minValue, (float) maxValue};
    }

    @Override
    public int getTimeStepPosition(int timeStep) {
        // Exact match on the HecTime integer value only; any time not in the list gives -1.
        int timeStepPosition = Collections.binarySearch(timeSteps, timeStep);

        if (timeStepPosition < 0) return -1;
        else return timeStepPosition;

    }


    @Override
    public int getTimeStepPosition(HecTime time) {
        return getTimeStepPosition(time.value());
    }


    @Override
    public String getTimeStep() {
        // Fixed string that does not depend on the stored offsets.
        return "1Day";
    }


	public HecTime getStartTime() {
		return startTime;
	}


	public HecTime getEndTime() {
		return endTime;
	}


	public List<Integer> getTimeList() {
		// A copy, so callers cannot change the internal list.
		return new ArrayList<Integer>(timeSteps);
	}
}
