/*
 * Reads reservoir cold-water-pool data from an HDF5 water quality output file: cell-center
 * elevations, water temperature matrices, water surface elevations and temperature units. The
 * constructor opens the file once and parses its date stamps into UTC HecTime values. Each getter
 * then opens the file itself and hands the id to readStrings, readMatrix or readVector, which
 * close that file in their finally blocks, so an id must not be used after one of those calls.
 * Constructor failures are printed rather than thrown.
 */
package hec.rss.wq.client.results;

import hec.heclib.util.HecTime;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;

public class WaterQualityColdWaterPoolData implements ColdWaterPoolData {
	private static final Logger logger = Logger.getLogger(WaterQualityColdWaterPoolData.class.getName());

	private final File file;
    /**
     * One HecTime for each non-blank date stamp; stays empty if the constructor fails before
     * filling it.
     */
    HecTime dates[] = new HecTime[0];

    public WaterQualityColdWaterPoolData(File outputFile) {
        file = outputFile;
        
        try {
        	int id = -1;
            if ((id = H5.H5Fopen(file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT)) < 0) {
            	throw new IOException("Unable to open Water Quality Output file: " + file.getAbsolutePath());
            }
            
            // readStrings closes the file, so id is not used afterward.
            String[] dateStrings = readStrings(id, "/Results/Subdomains/Time Date Stamp");
            
            // Read dates from the file.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd, HH:mm");
        	this.dates = new HecTime[dateStrings.length];
        	for (int i = 0; i < dateStrings.length; i++) {
        		// Stamps are read as UTC wall time, so no zone shift occurs; a stamp that does not
        		// match throws DateTimeParseException, which the catch below does not handle.
        		LocalDateTime ldt = LocalDateTime.parse(dateStrings[i], dtf);
        		Instant instant = ldt.toInstant(ZoneOffset.UTC);
        		dates[i] = HecTime.fromInstant(instant, ZoneId.of("UTC"));
        	}
        } catch(IOException | HDF5Exception ex) {
        	ex.printStackTrace();
        }
    }

    /** Reads a string dataset, dropping blank entries; closes the file when done. */
    public String[] readStrings(int fileId, String path) throws IOException, HDF5Exception {
    	int dataId = -1, dataType = -1;
    	try {
    		long dims[] = new long[1];
    		long maxdims[] = new long[1];
    		dataId = H5.H5Dopen(fileId, path, HDF5Constants.H5P_DEFAULT);
    		dataType = H5.H5Dget_type(dataId);
    		int typeSize = H5.H5Tget_size(dataType), spaceId = H5.H5Dget_space(dataId);
    		H5.H5Sget_simple_extent_dims(spaceId, dims, maxdims);
    		// Copies the one-character Fortran string type and widens it to the stored element
    		// size.
    		int fortranType = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
    		H5.H5Tset_size(fortranType, typeSize);
    		int memSpaceId = H5.H5Screate_simple(1, dims, maxdims);
    		String[] data = new String[(int) dims[0]];
    		H5.H5Dread_string(dataId, fortranType, memSpaceId, spaceId, HDF5Constants.H5P_DEFAULT, data);
    		H5.H5Sclose(memSpaceId);
    		H5.H5Sclose(spaceId);
    		H5.H5Tclose(fortranType);
    		H5.H5Dclose(dataId);
    		dataId = -1;
    		H5.H5Tclose(dataType);
    		dataType = -1;
    		List<String> values = new ArrayList<>();
    		for (String s : data) {
    			String trimmed;
    			// Null and whitespace-only entries are dropped and the others are trimmed, so the
    			// result can be shorter than the dataset.
    			if (s != null && !(trimmed = s.trim()).isEmpty()) values.add(trimmed);
    		}
    		return values.toArray(new String[] {});
    	} finally {
    		closeFile(fileId);
    	}
    }

    /**
     * Reads a 2-D double dataset as rows by columns with no invalid-flag replacement. It closes
     * fileId in finally even on failure and wraps every error in IOException.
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
    		// Flat row-major buffer: element (i, j) is at i*columns+j.
    		double[] data1D = new double[(int) (dims[0] * dims[1])];
    		status = H5.H5Dread(dataId, HDF5Constants.H5T_NATIVE_DOUBLE,
    				HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data1D);
    		H5.H5Dclose(dataId);
    		if (status < 0) throw new IOException("Unable to read dataset at path: " + path);
    		for (int i = 0; i < data2D.length; ++i) {
    			for (int j = 0; j < data2D[i].length; ++j) {
    				double value = data1D[i * data2D[i].length + j];
    				data2D[i][j] = value;
    			}
    		}
    		return data2D;
    	} catch (Exception ex) {
    		throw new IOException(ex.getMessage(), ex);
    	} finally {
    		closeFile(fileId);
    	}
    }
    

    /**
     * Reads dims[0] doubles unchanged and closes fileId in finally.
     */
    public double[] readVector(int fileId, String path) throws IOException {
    	int dataId = -1;
    	try {
    		int status = -1;
    		if ((dataId = H5.H5Dopen(fileId, path, HDF5Constants.H5P_DEFAULT)) < 0) throw new IOException("Unable to open dataset at path: " + path);
    		int spaceId = H5.H5Dget_space(dataId);
    		long dims[] = new long[2];
    		long maxdims[] = new long[2];
    		status = H5.H5Sget_simple_extent_dims(spaceId, dims, maxdims);
    		H5.H5Sclose(spaceId);
    		double[] data1D = new double[(int) dims[0]];
    		if ((status = H5.H5Dread(dataId, HDF5Constants.H5T_NATIVE_DOUBLE,
    				HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, data1D)) >= 0) {
    			H5.H5Dclose(dataId);
    		} else {
    			throw new IOException("Unable to read dataset at path: " + path);
    		}
    		return data1D;
    	} catch (Exception ex) {
    		throw new IOException(ex.getMessage(), ex);
    	} finally {
    		closeFile(fileId);
    	}
    }    

    @Override
    public HecTime[] getElevationTemperatureDates() {
    	// Returns the internal array itself, not a copy.
    	return dates;
    }

    @Override
    public double[] getElevations(String reservoirName) {
    	try {
    		int fileId = -1;
    		if ((fileId = H5.H5Fopen(this.file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT)) < 0) {
    			System.out.println("Unable to open Water Quality Output file: " + file.getAbsolutePath());
    		}
    		double coords[][] = readMatrix(fileId, "/Geometry/Subdomains/" + reservoirName + "/Cell Center Coordinate");
    		double z[] = new double[coords.length];
    		for (int i = z.length - 1; i >= 0; --i) {
    			z[i] = coords[i][2];
    		}
    		return z;
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "Failed to get elevations for reservoir: " + reservoirName, ex);
    		return new double[0];
    	}
    }

    @Override
    public List<String> getReservoirNames() {
    	// A fixed list of two names that does not depend on the file.
    	return Arrays.asList("Lake Mendocino", "Lake Sonoma");
    }

    @Override
    public String getTemperatureUnits(String reservoirName) throws IOException {
    	String temperaturePath = "/Results/Subdomains/" + reservoirName + "/Water Temperature";
    	int fileId = -1, varId = -1, unitsId = -1;
		try {
			fileId = H5.H5Fopen(this.file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
		} catch (HDF5LibraryException ex) {
			throw new IOException(ex.getMessage());
		}
		if (fileId < 0) {
			throw new IOException("Unable to open Water Quality Output file: " + file.getAbsolutePath());
		}
		String units = "";
		try {
			varId = H5.H5Dopen(fileId, temperaturePath, HDF5Constants.H5P_DEFAULT);
			unitsId = H5.H5Aopen(varId, "Units", HDF5Constants.H5T_C_S1);
			int attType = H5.H5Aget_type(unitsId);
			long numChars = H5.H5Aget_storage_size(unitsId);
			byte[] textBytes = new byte[(int)numChars];
			H5.H5Aread(unitsId, attType, textBytes);
			units = new String(textBytes, "UTF8").trim();
			H5.H5Aclose(unitsId);
			H5.H5Dclose(varId);
		} catch (HDF5LibraryException ex) {
			ex.printStackTrace();
		} finally {
			closeFile(fileId);
		}
		return units;
    }

    @Override
    public double[] getWaterSurfaceElevations(String reservoirName) throws IOException {
    	String path = "/Results/Subdomains/" + reservoirName + "/Water Surface Elevation";
		int fileId = -1;
		try {
			fileId = H5.H5Fopen(this.file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
		} catch (HDF5LibraryException ex) {
			throw new IOException(ex.getMessage());
		}
		if (fileId < 0) {
			throw new IOException("Unable to open Water Quality Output file: " + file.getAbsolutePath());
		}
		return readVector(fileId, path);
    }
    
    /**
     * Skips negative ids; a close failure is logged, not thrown.
     */
    private static void closeFile(int fid) {
		try {
	        if (fid >= 0) {
	            H5.H5Fclose(fid);
	        }
		} catch (HDF5LibraryException ex) {
			logger.log(Level.WARNING, "Failed to close HDF5 file with id: " + fid, ex);
		}
	}

    @Override
    public double[][] getElevationTemperatures(String reservoirName) throws IOException {
    	String temperaturePath = "/Results/Subdomains/" + reservoirName + "/Water Temperature";
    	int fileId = -1;
    	try {
    		fileId = H5.H5Fopen(this.file.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
		} catch (HDF5LibraryException ex) {
			throw new IOException(ex.getMessage());
		}
		if (fileId < 0) {
			throw new IOException("Unable to open Water Quality Output file: " + file.getAbsolutePath());
		}
		return readMatrix(fileId, temperaturePath);
    }
}
