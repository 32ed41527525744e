/*
 * Runs the results-file path from start to finish. A one-reach geometry and a one-constituent set
 * go through WQIO in the order init, writeGeoHDF5, initHDF5Results, saveSnapshot and closeFile,
 * with a stub engine supplying the values. The file is then reopened read-only with the raw HDF5
 * library to check four things: the shape of the temperature dataset, its first row, its Units
 * attribute and the first time stamp. Each check compares the file against a value that was put in
 * on the writing side.
 */
package hec.wqenginecore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeometry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WQIOTest {

    /** Gives fixed results in place of those the native engine computes. */
    static class FixedResultsEngine extends WQEngineAdapter {
        @Override
        public int getNumberWQPathways() {
            return 0;
        }

        @Override
        public int getNumberWQDerivedVars() {
            return 0;
        }

        @Override
        public double[] getConstitResult(int subdomId, int wqConstitId, int startEndFlag, int numCells) {
            // The test expects the dataset to have three columns, one per reach cell, so row 0 can
            // be compared with this exact array.
            return new double[] {12.5, 13.0, 13.5};
        }

        @Override
        public double[] getHydroResult(int subdomIdx, int hydroResultType, int startEndFlag, int numCellsOrFaces) {
            // A zero-filled array of the length the caller asks for gives hydrodynamic output the
            // right size without carrying data the test checks.
            return new double[numCellsOrFaces];
        }
    }

    @Test
    void snapshotIsWrittenToTheResultsFile(@TempDir Path dir) throws Exception {
        WQGeometry geometry = new WQGeometry(1);
        WQGeoSubDomain reach = new WQGeoSubDomain(1, "Reach A", geometry, 10);
        reach.createDefaultReach(300, 100);
        // Cell centers are laid along the reach so the subdomain has the cells whose count becomes
        // the dataset's second dimension.
        reach.createCellCenters(0, 0, 300, 0, 100, 110);
        geometry.setSubDomainList(List.of(reach));
        // The reach is added to the default region as well as the subdomain list.
        geometry.getRegionSet().addToDefault(reach.getRef());

        WQConstituentSet constituents = new WQConstituentSet("Temp", "");
        constituents.addConstituent(new WQConstituent(1, "Temp", "Water Temperature", "deg C", "Temperature Simulation Module"));
        RunTimeWindow window = new RunTimeWindow(new HecTime("01Jan2020", "0100"), new HecTime("02Jan2020", "0000"),
                new HecTime("01Jan2020", "0000"));
        window.setTimeStep(1, 2);
        WQTime time = new WQTime();
        // The time is set both in days and as the string the first time stamp row must later hold.
        time.setCurrentTimeDays(0.5);
        time.setCurrentTimeString("2020-01-01, 12:00");
        OutputVariableOptions options = new OutputVariableOptions();
        WQEngineAdapter engine = new FixedResultsEngine();

        String file = dir.resolve("results.h5").toString();
        WQIO io = new WQIO(file);
        io.init("test");
        io.writeGeoHDF5(geometry);
        io.initHDF5Results(geometry, constituents, 2, options, engine, window, 1, 60);
        // The snapshot is saved at index 0, so its values are expected in row 0 of each dataset.
        io.saveSnapshot(engine, geometry, constituents, time, WQTime.TIME_STEP_INFO.END_OF_STEP, 0, options);
        io.closeFile();

        // The file is reopened read-only after closeFile, by absolute path, through the native
        // HDF5 calls rather than WQIO.
        int fileId = H5.H5Fopen(new File(file).getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT);
        try {
            int dataset = H5.H5Dopen(fileId, "/Results/Subdomains/Reach A/Water Temperature", HDF5Constants.H5P_DEFAULT);
            long[] dims = new long[2];
            H5.H5Sget_simple_extent_dims(H5.H5Dget_space(dataset), dims, new long[2]);
            // The expected rows are the forecast steps plus one, and the expected columns are the
            // three reach cells.
            assertArrayEquals(new long[] {window.getForecastSteps() + 1, 3}, dims);
            // The read buffer is sized from the dimensions just read back, so a wrong row count
            // fails on the shape assertion before the read.
            double[][] values = new double[(int) dims[0]][3];
            H5.H5Dread(dataset, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
                    HDF5Constants.H5P_DEFAULT, values);
            assertArrayEquals(new double[] {12.5, 13.0, 13.5}, values[0]);
            int units = H5.H5Aopen(dataset, "Units", HDF5Constants.H5P_DEFAULT);
            // The buffer is sized to the attribute's storage size, and the string is trimmed
            // because fixed-length text may carry padding.
            byte[] text = new byte[(int) H5.H5Aget_storage_size(units)];
            H5.H5Aread(units, H5.H5Aget_type(units), text);
            assertEquals("deg C", new String(text, StandardCharsets.UTF_8).trim());
            H5.H5Aclose(units);
            H5.H5Dclose(dataset);

            int stamps = H5.H5Dopen(fileId, "/Results/Subdomains/Time Date Stamp", HDF5Constants.H5P_DEFAULT);
            // A fixed-length, space-padded Fortran string type is sized to WQTime's date-time
            // length, so each stamp reads back as one whole string.
            int stampType = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
            H5.H5Tset_size(stampType, WQTime.getDateTimeStrLen());
            String[] stampValues = new String[(int) dims[0]];
            H5.H5Dread_string(stamps, stampType, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, stampValues);
            // Trimming removes the space padding the Fortran string type adds after the stamp.
            assertEquals("2020-01-01, 12:00", stampValues[0].trim());
            H5.H5Tclose(stampType);
            H5.H5Dclose(stamps);
        } finally {
            // The file is closed in finally so a failed assertion does not leave the native handle
            // open.
            H5.H5Fclose(fileId);
        }
    }
}
