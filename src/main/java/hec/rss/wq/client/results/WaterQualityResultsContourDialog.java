/*
 * Dialog that hosts the results panel and builds a Constituent menu from an HDF5 results file.
 * setData stores the file, simulation, location and run in package fields that the constituent
 * actions read. It then lists the members of the location's subdomain group and adds a mutually
 * exclusive check box item for each member that is not a water surface elevation, cell or face
 * entry. Clicking the water temperature item, or else the first item, triggers the initial load.
 * The time-stamp overload takes the run from the current client mode.
 */
package hec.rss.wq.client.results;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssRun;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import ncsa.hdf.hdf5lib.H5;
import ncsa.hdf.hdf5lib.HDF5Constants;
import ncsa.hdf.hdf5lib.exceptions.HDF5LibraryException;
import ncsa.hdf.hdf5lib.structs.H5G_info_t;

import rma.swing.RmaJDialog;

@SuppressWarnings("serial")
public class WaterQualityResultsContourDialog extends RmaJDialog {

	File _outputFile;
	String _location;
	ResultsPanel _resultsPanel = new ResultsPanel();
	String _simulationName;
	RssRun _rssRun;

	public WaterQualityResultsContourDialog(Frame owner, boolean modal) {
		super(owner, modal);

		add(_resultsPanel, BorderLayout.CENTER);
	}

	public void setData(File resultsFile, String simulationName, String locationID, String timeStamp) throws IOException {
		ClientMode clientMode = ClientApp.frame().getCurrentMode();
		if (clientMode instanceof RSimSimulationMode) {
			// Outside a simulation mode there is no run, so nothing is loaded and no menu is
			// built.
			setData(resultsFile, simulationName, locationID, ((RSimSimulationMode)clientMode).getRssRun());
		}
	}

	public void setData(File resultsFile, String simulationName, String locationID, RssRun rssRun) throws IOException {
		// These fields must be set before any menu item is clicked, because the actions read them.
		_outputFile = resultsFile;
		_location = locationID;
		_simulationName = simulationName;
		_rssRun = rssRun;

		int fId = -1;
		try {
			// The file is opened read-only. fId starts at -1, so the finally block closes the file
			// only if the open succeeded.
			fId = H5.H5Fopen(resultsFile.getAbsolutePath(), HDF5Constants.H5F_ACC_RDONLY,
					HDF5Constants.H5P_DEFAULT);
			int gid = H5.H5Gopen(fId, "/Results/Subdomains/" + locationID, HDF5Constants.H5P_DEFAULT);

			H5G_info_t g_info_t = H5.H5Gget_info(gid);


			H5.H5Gn_members(fId, "/Results/Subdomains/" + locationID);
			// The arrays are sized from the group's link count, so that H5Gget_obj_info_all can
			// fill in one name per member.
			String[] memberName = new String[(int) g_info_t.nlinks];
			long[] fno = new long[(int) g_info_t.nlinks];
			int[] ohTypes = new int[(int) g_info_t.nlinks];
			int[] linkTypes = new int[(int) g_info_t.nlinks];
			H5.H5Gget_obj_info_all(fId, "/Results/Subdomains/" + locationID, memberName, ohTypes, linkTypes, fno, HDF5Constants.H5_INDEX_NAME);

			H5.H5Gclose(gid);

			JMenuBar menuBar = new JMenuBar();
			// Each call installs a new menu bar, replacing the previous constituent menu.
			setJMenuBar(menuBar);

			JMenu constituentMenu = new JMenu("Constituent");
			menuBar.add(constituentMenu);

			List<JCheckBoxMenuItem> constiMenuItems = new ArrayList<>();
			ButtonGroup bg = new ButtonGroup();
			int waterTemperatureConstituentIndex = -1;

			for (int i = 0; i < memberName.length; i++) {
				String member = memberName[i].toLowerCase();
				// Matching is a case-insensitive substring test, so a member such as "Cell Volume"
				// is skipped.
				if (member.contains("water surface elevation") || member.contains("cell") || member.contains("face")) {
					continue;
				} else {
					if (member.contains("Water Temperature".toLowerCase())) {
						// The index is a position in constiMenuItems rather than in memberName,
						// because skipped members get no item. If several members match, the last
						// one wins.
						waterTemperatureConstituentIndex = constiMenuItems.size();
					}
					JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(memberName[i]);
					constiMenuItems.add(menuItem);
					bg.add(menuItem);
					constituentMenu.add(menuItem);
					menuItem.addActionListener(new WaterQualityResultsContourDialog$DisplayConstituentAction(this, memberName[i]));
				}
			}

			if (!constiMenuItems.isEmpty()) {
				if (waterTemperatureConstituentIndex >= 0 && waterTemperatureConstituentIndex < constiMenuItems.size()) {
					// doClick selects the item and fires its action, so the panel loads before
					// setData returns.
					constiMenuItems.get(waterTemperatureConstituentIndex).doClick();
				} else {
					constiMenuItems.get(0).doClick();
				}
			}

		} catch (HDF5LibraryException ex) {
			// HDF5 failures are rethrown as IOException. A failure while closing in finally is
			// also wrapped, and it would replace any exception already thrown.
			throw new IOException(ex.getMessage(), ex);
		} finally {
			if (fId != -1) {
				try {
					H5.H5Fclose(fId);
				} catch (HDF5LibraryException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			}
		}

	}
}
