/*
 * Swing dialog that reads water-quality results from an HDF5 output file and plots one time series
 * per cell for each selected constituent. setData must be called first: it stores the file,
 * subdomain name and cell filter, fills a Constituent menu from the datasets under that subdomain,
 * picks a default and plots it. Each menu item's DisplayConstituentAction updates the shared
 * _selectedConstituents set and calls plotConstituent again. plotConstituent reopens the file on
 * every call, rebuilds every series, and uses _cells to decide which cell columns get a series.
 */
package hec.rss.wq.client.results;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;
import ncsa.hdf.hdf5lib.structs.H5G_info_t;

import rma.util.RMAIO;

public class TimeSeriesResultsDialog extends AbstractTimeSeriesResultsDialog {

	/**
	 * Produces the same path as the one built by string concatenation in plotConstituent; argument
	 * 0 is the subdomain and argument 1 is the constituent.
	 */
	private static final MessageFormat subdomainPathFormat = new MessageFormat("/Results/Subdomains/{0}/{1}");

	File _outputFile;
	Filter<Integer> _cells = new AcceptAll<Integer>();
	Set<String> _selectedConstituents = new TreeSet<String>();
	String _location;
	private LocalDateTime _startDate;
	private LocalDateTime _endDate;

	public TimeSeriesResultsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	/**
	 * HDF5 library errors, including errors while closing the file, are rethrown as IOException. A
	 * null filter is replaced by AcceptAll, so every cell is plotted.
	 */
	public void setData(File outputFile, String location, Filter<Integer> cellFilter) throws IOException {
		_outputFile = outputFile;
		_location = location;
		_cells = cellFilter != null ? cellFilter : new AcceptAll<Integer>() ;

		int fileId = -1;
		try {

			//Open file using the default properties.
			fileId = H5.H5Fopen(outputFile.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY,
					HDF5Constants.H5P_DEFAULT);
			int groupId = H5.H5Gopen(fileId, "/Results/Subdomains/" + location, HDF5Constants.H5P_DEFAULT);

			H5G_info_t info = H5.H5Gget_info(groupId);
			H5.H5Gn_members(fileId, "/Results/Subdomains/" + location);
			// The arrays are sized from the group's link count, so H5Gget_obj_info_all can fill
			// one entry per member name, in name order.
			String[] memberNames = new String[(int) info.nlinks];
			int[] otype = new int[(int) info.nlinks];
			int[] ltype = new int[(int) info.nlinks];
			long[] refs = new long[(int) info.nlinks];
			H5.H5Gget_obj_info_all(fileId, "/Results/Subdomains/" + location, memberNames, otype, ltype, refs, HDF5Constants.H5_INDEX_NAME);
			H5.H5Gclose(groupId);

			JMenu menu = new JMenu("Constituent");
			this.getJMenuBar().add(menu);
			ButtonGroup group  = new ButtonGroup();
			List<JCheckBoxMenuItem> _constituentMenuItems = new ArrayList<JCheckBoxMenuItem>();
			List<DisplayConstituentAction> actions = new ArrayList<DisplayConstituentAction>();
			int waterTempIndex = -1;
			for (int i = 0; i < memberNames.length; i++) {
				String constituent = memberNames[i];
				String constLower = constituent.toLowerCase(); 
				// Members whose lowercased name contains either phrase get no menu item, so they
				// cannot be selected or plotted.
				if ( constLower.contains("water surface elevation") ||
						constLower.contains("face")) {
					continue;
				}
				if (constLower.contains("Water Temperature".toLowerCase())) {
					// This records a position in the filtered item list, not in memberNames, so it
					// stays aligned with the actions list. If several names match, the last one
					// wins.
					waterTempIndex = _constituentMenuItems.size();
				}
				JCheckBoxMenuItem  item =  new JCheckBoxMenuItem(memberNames[i]);
				_constituentMenuItems.add(item);
				menu.add(item);
				DisplayConstituentAction action = new DisplayConstituentAction(memberNames[i]);
				actions.add(action);
				item.addActionListener(action);
			}

			if (!_constituentMenuItems.isEmpty()) {
				// The default is water temperature when it exists, otherwise the first listed
				// constituent; with no items, nothing is selected or plotted.
				int i = waterTempIndex >= 0 ? waterTempIndex:0;
				_constituentMenuItems.get( i).setSelected(true);
				_selectedConstituents.add( actions.get(i).getConstituent());
				plotConstituent(_location, Collections.singletonList( actions.get(i).getConstituent()));

			}
		} catch (HDF5LibraryException e) {
			throw new IOException(e.getMessage(),e);
		} finally {
			if (fileId != -1) {
				try {
					H5.H5Fclose(fileId);
				} catch ( HDF5LibraryException e ) {
					throw new IOException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Each pass of the loop reads the shared time stamps, time offsets, cell centres, the
	 * constituent matrix, the invalid-data flag and the units. It then builds one
	 * TimeSeriesDataSet per accepted cell and replaces the panel contents with all of them.
	 */
	final void plotConstituent(String subdomain, Collection<String> constituents) throws IOException {
		int fid = -1;
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd, HH:mm");

		try {
			if ( (fid = H5.H5Fopen(_outputFile.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY, HDF5Constants.H5P_DEFAULT) ) < 0) {
				throw new IOException("Unable to open Water Quality Output file: " + _outputFile.getAbsolutePath());
			}

			Vector<TimeSeriesDataSet> seriesSet = new Vector<TimeSeriesDataSet>();

			for (String constituent: constituents) {
				long[] dims2D = new long[2];
				long[] maxDims2D = new long[2];
				long[] dims1D = new long[1];
				long[] maxDims1D = new long[1];


				int timeStampSet = H5.H5Dopen(fid, "/Results/Subdomains/Time Date Stamp", HDF5Constants.H5P_DEFAULT);
				int typeId = H5.H5Dget_type(timeStampSet);
				int memtype = H5.H5Tget_size(typeId);
				int timeStampSelected = H5.H5Dget_space(timeStampSet);
				H5.H5Sget_simple_extent_dims(timeStampSelected, dims1D, maxDims1D);
				//Create a new data space in memory in the form of an array of strings and define its length
				int newMemSpace = H5.H5Tcopy(HDF5Constants.H5T_FORTRAN_S1);
				H5.H5Tset_size(newMemSpace, memtype);
				int memspace = H5.H5Screate_simple(1, dims1D, maxDims1D);
				String ts[] = new String[(int)dims1D[0]];
				//Read the data from disk and store it in memory
				H5.H5Dread_string(timeStampSet, newMemSpace, memspace, timeStampSelected, HDF5Constants.H5P_DEFAULT, ts );
				H5.H5Sclose(memspace);
				H5.H5Sclose(timeStampSelected);
				H5.H5Tclose(newMemSpace);
				H5.H5Tclose(typeId);
				H5.H5Dclose(timeStampSet);
				// Only the first time stamp anchors the series; later points are offsets from it,
				// taken from the Time dataset.
				_startDate = LocalDateTime.parse( ts[0], format );
				_endDate = LocalDateTime.parse( ts[ ts.length - 1 ], format);

				int timeSet = -1;
				String pathName = "/Results/Subdomains/Time";
				if ( (timeSet = H5.H5Dopen(fid, pathName, HDF5Constants.H5P_DEFAULT) ) < 0)
					throw new IOException("Unable to open dataset at path: " + pathName);
				int filespace = H5.H5Dget_space(timeSet);
				int ntype = H5.H5Dget_type(timeSet);
				H5.H5Sget_simple_extent_dims(filespace, dims1D, maxDims1D);
				H5.H5Sclose(filespace);
				H5.H5Tclose(ntype);
				double[] timeVals = new double[(int)dims1D[0]];
				int readStatus = -1;
				if ( (readStatus = H5.H5Dread(timeSet, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, timeVals) ) < 0 )
					throw new IOException("Unable to read dataset at path: " + pathName);
				H5.H5Dclose(timeSet);

				int cellCenterSet = -1;
				pathName = "/Geometry/Subdomains/" + subdomain + "/Cell Center Coordinate";
				if ( (cellCenterSet = H5.H5Dopen(fid, pathName, HDF5Constants.H5P_DEFAULT) ) < 0)
					throw new IOException("Unable to open dataset at path: " + pathName);
				filespace = H5.H5Dget_space(cellCenterSet);
				H5.H5Sget_simple_extent_dims(filespace, dims2D, maxDims2D);
				H5.H5Sclose(filespace);
				// The centres are read and the dataset is closed, but nothing later in this method
				// uses them.
				int[][] centers = new int[(int)dims2D[0]][(int)dims2D[1]];
				readStatus = -1;
				if ( (readStatus = H5.H5Dread(cellCenterSet, HDF5Constants.H5T_NATIVE_INT, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, centers) ) < 0 )
					throw new IOException("Unable to read dataset at path: " + pathName);
				H5.H5Dclose(cellCenterSet);


				int constSet = -1;
				pathName = "/Results/Subdomains/" + subdomain + "/" + constituent;
				if ( (constSet = H5.H5Dopen(fid, pathName, HDF5Constants.H5P_DEFAULT) ) < 0)
					throw new IOException("Unable to open dataset at path: " + pathName);
				filespace = H5.H5Dget_space(constSet);
				int numDims = H5.H5Sget_simple_extent_ndims(filespace);
				H5.H5Sget_simple_extent_dims(filespace, dims2D, maxDims2D);
				H5.H5Sclose(filespace);
				long numCells = 0;
				// numCells is the product of all dimensions; for example, 24 times and 3 cells
				// give 72 values in one flat array.
				for (int i = 0; i < numDims; i++) {
					numCells = i == 0 ? dims2D[i] : numCells * dims2D[i];
				}
				double[] vals = new double[(int)numCells];
				int nElements1 = (int)dims2D[0];
				// A one-dimensional dataset is treated as a single cell column.
				int nElements2 = numDims == 1 ? 1:(int)dims2D[1];
				readStatus = -1;
				if ( (readStatus = H5.H5Dread(constSet, HDF5Constants.H5T_NATIVE_DOUBLE, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, vals) ) < 0 )
					throw new IOException("Unable to read dataset at path: " + pathName);
				H5.H5Dclose(constSet);

				int resultsGroup = -1;
				pathName = "/Results";
				resultsGroup = H5.H5Gopen(fid, pathName, HDF5Constants.H5P_DEFAULT );
				int iflagAttr = H5.H5Aopen(resultsGroup, "Invalid data flag", HDF5Constants.H5T_NATIVE_DOUBLE);
				typeId = H5.H5Aget_type(iflagAttr);
				double[] invalidFlag = new double[1];
				// The attribute is read in its stored type into a double buffer, and each value is
				// later compared with it for exact equality.
				H5.H5Aread(iflagAttr, typeId, invalidFlag);
				double invalidDataFlag = invalidFlag[0];
				H5.H5Aclose(iflagAttr);
				H5.H5Gclose(resultsGroup);

				int constGroup = H5.H5Dopen( fid, subdomainPathFormat.format(new String[]{subdomain,constituent}), HDF5Constants.H5P_DEFAULT);
				int unitsAttr = H5.H5Aopen(constGroup, "Units", HDF5Constants.H5T_C_S1);
				memtype = H5.H5Aget_type(unitsAttr);
				long unitsSize = H5.H5Aget_storage_size(unitsAttr);
				byte[] strBuf = new byte[(int)unitsSize];
				H5.H5Aread(unitsAttr, memtype, strBuf);
				H5.H5Aclose(unitsAttr);
				H5.H5Dclose(constGroup);
				// The raw attribute bytes are decoded as UTF-8 and trimmed, which removes any
				// trailing padding or spaces.
				String units = new String(strBuf, "UTF8").trim();

				DateTimeFormatter dateOnly = DateTimeFormatter.ofPattern("ddMMMyyyy");
				DateTimeFormatter timeOnly = DateTimeFormatter.ofPattern("HHmm");
				// HecTime is built from separate date and time strings, for example "05Mar2020"
				// and "1430" for 14:30 that day.
				HecTime startTime = new HecTime(dateOnly.format(_startDate), timeOnly.format(_startDate));
				HecTime endTime = new HecTime(startTime);

				// i is the cell column index, and the filter is tested against this index, not
				// against a cell id.
				for (int i = 0; i < nElements2; i++) {
					if (!_cells.accept(i)) {
						continue;
					}
					TimeSeriesContainer constData = new TimeSeriesContainer();
					double[] values = new double[nElements1];
					int[] quality = new int[nElements1];
					HecTimeArray times = new HecTimeArray(values.length);
					for (int j= 0; j < nElements1; j++) {
						// Values are stored time-major; with 3 cells, time step 2 of cell 1 is at
						// index 1 + 2*3 = 7.
						double value = vals[i+j*nElements2];
						if (value == invalidDataFlag) {
							// Entries equal to the file's invalid flag are replaced by this fixed
							// value before plotting.
							value = -3.4028234663852886e+38;
						}
						values[j] = value;
						// need stuff here to populate quality also

						HecTime t = new HecTime(startTime);
						// Time values are day fractions converted to whole seconds; for example,
						// 0.5 becomes 43200 seconds after the start, and any fraction of a second
						// is truncated by the int cast.
						t.addSeconds((int)(86400 * timeVals[j]));
						times.set(j, t);
					}
					constData.numberValues = values.length;
					constData.values = values;
					// The units label carries the constituent name, so series of different
					// constituents show distinct unit labels.
					constData.units = constituent + " (" + units + ")";
					constData.setTimes(times);
					TimeSeriesDataSet dataSet = new TimeSeriesDataSet(constData);	
					// Names such as "Reach 7 : Water Temperature" identify the subdomain, cell
					// column and constituent in the legend.
					dataSet.setName(subdomain + " " + i + " : " + constituent);
					seriesSet.add(dataSet);
				}
			}

			G2dPanel plot = getPlotpanel();
			// The panel is hidden while it is cleared and rebuilt, then revalidated and repainted
			// so the new components are laid out.
			plot.setVisible(false);
			plot.clearPanel();
			plot.buildComponents(seriesSet);
			plot.setVisible(true);
			this.revalidate();
			this.repaint();
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including IOExceptions thrown above, is printed and rewrapped as a
			// new IOException with the same message.
			throw new IOException(e.getMessage(), e);
		} finally {
			try {
				if (fid >= 0)
					H5.H5Fclose(fid);
			}
			catch (HDF5LibraryException e) {
				throw new IOException("error closing results file: " + _outputFile.getAbsolutePath() + "\n" + e.getMessage());
			}
		}
	}

	/**
	 * Menu listener bound to one constituent name. It changes the shared selection and then
	 * replots everything that is still selected.
	 */
	private class DisplayConstituentAction implements ActionListener {

		private String constituent;

		public DisplayConstituentAction(String c) {
			constituent = c;
		}

		public String getConstituent() {
			return constituent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if ( ((JCheckBoxMenuItem)e.getSource()).isSelected()) {
				_selectedConstituents.add(constituent);
			} else {

				// keep at least one constituent selected
				if (_selectedConstituents.size() == 1) {
					((JMenuItem)e.getSource()).setSelected(true);
					return;
				}
				
				_selectedConstituents.remove(constituent);
			}

			try {
				plotConstituent(_location, _selectedConstituents);
			} catch (IOException ioE) {
				// Plot failures go to an error message attached to the dialog instead of
				// propagating out of the event thread.
				RMAIO.postError(TimeSeriesResultsDialog.this, ioE.getMessage());
			}
		}
	}

	/**
	 * Decides which cell column indices plotConstituent turns into series.
	 */
	protected interface Filter<T> {
		boolean accept(T value);
	}

	public static class AcceptAll<T> implements Filter<T> {
		@Override
		public boolean accept(T value) {
			return true;
		}
	}

	public static class SetFilter<T> implements Filter<T> {

		private Set<T> values;

		public SetFilter(Set<T> filterValues) {
			// A null set becomes an empty set, so that filter accepts no cell at all.
			values = filterValues == null ? Collections.emptySet(): filterValues;
		}

		@Override
		public boolean accept(T value) {
			return values.contains(value);
		}
	}

	/**
	 * Shows a modal dialog limited to cell column 7 of one subdomain. Because the dialog is modal,
	 * setVisible blocks until it closes, and only then does "Done" print.
	 */
	public static void showTestDialog(String[] args) throws IOException  {
		TimeSeriesResultsDialog dlg = new TimeSeriesResultsDialog(new JFrame(), "ABC Test", true);
		Filter<Integer> filter = new SetFilter<>(Collections.singleton(7));
		dlg.setData(new File("J:\\temp\\WaterQuality\\TestPlots\\V2260_WQ--0.h5"), "Healdsburg to Dry Creek RR", filter);
		dlg.setLocation(500, 500);
		dlg.setSize(1500, 750);
		dlg.setVisible(true);
		System.out.println("Done");
	} 
}
