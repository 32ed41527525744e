/*
 * Runs a batch of compute tests described by an XML script, printing progress and errors to
 * standard output. main takes the script path from the first argument or a default, and calls
 * runTestScript only if that file exists. runTestScript reuses or starts the in-process RMI
 * application, loads the script, then walks watersheds, their simulations and each simulation's
 * alternatives. Each watershed's workspace is opened through the file manager, and its "rss" child
 * workspace supplies the simulations whose runs are computed. A failure at any level is printed
 * and that entry is skipped, so later entries still run.
 */
package hec.rss.plugins.waterquality.testapp;

import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.RmiAppImpl;
import hec.io.Identifier;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.RssSimRun;
import hec.util.AlternativeEntry;
import hec.util.SimTestConfigFile;
import hec.util.SimulationEntry;
import hec.util.WatershedEntry;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

public class WQTestApp {
	public static void main(String[] args) {
		// the script named on the command line, else the default one
		String scriptFileName = args.length > 0 ? args[0] : "J:\\work_2023\\USBR_temperature_modeling\\testing_watersheds\\TestSimulations.xml";
		WQTestApp app = new WQTestApp();
		File f = new File(scriptFileName);
		// A missing script file ends the program without any message.
		if (f.exists()) {
			app.runTestScript(scriptFileName);
		}
	}

	public void runTestScript(String scriptFileName) {
		// The same user name is passed to every file manager and workspace call below.
		String user = "testuser";
		System.out.println("WQTest running Test Script: " + scriptFileName);
		RmiAppImpl app = RmiAppImpl.getApp();
		// nothing else starts the server in a JVM of its own
		if (app == null) {
			// The server is created only when getApp returned none, and a RemoteException here
			// ends the run before the script is read.
			try {
				app = new RmiAppImpl(0);
			} catch (java.rmi.RemoteException e) {
				System.out.println("Failed to start the server: " + e);
				return;
			}
		}
		RmiFileManager fileManager = app.getFileManager();
		SimTestConfigFile config = new SimTestConfigFile(scriptFileName);
		// When the script cannot be loaded, only the failure message at the end is printed.
		boolean fileLoaded = config.loadFile();
		if (fileLoaded) {
			List<WatershedEntry> watersheds = config.getWatersheds();
			for (Iterator<WatershedEntry> iterator = watersheds.iterator(); iterator.hasNext();) {
				WatershedEntry watershed = iterator.next();
				System.out.println("Opening watershed " + watershed.getPath());
				Identifier wsId = new Identifier(watershed.getPath());
				try {
					// The file manager turns the watershed path into a workspace file identifier,
					// which is then opened for the same user.
					Identifier wkspFile = fileManager.openFile(user, wsId);
					RmiWorkspace wksp = app.openWorkspace(user, wkspFile, null, null);

					if (wksp != null) {
						System.out.println("Watershed: " + wksp.getTitleName() + "\n");
						// A child workspace of another type throws ClassCastException, which is
						// caught below and skips the rest of this watershed.
						RssRmiWorkspace ws = (RssRmiWorkspace) wksp.getChildWorkspace("rss");

						List<SimulationEntry> sims = watershed.getSimulations();
						System.out.println("Number of Simulations: " + sims.size());
						for (SimulationEntry simEntry : sims) {
							Identifier simId = new Identifier(simEntry.getPath());
							// The simulation is looked up by class name and script path; a null
							// result skips only this simulation entry.
							SimulationPeriod sim = (SimulationPeriod) ws.getManager(SimulationPeriod.class.getName(), simId);
							if (sim == null) {
								System.out.println("ERROR: Failed to load Simulation " + simEntry.getPath());
								continue;
							}
							// The simulation's workspace is loaded from the watershed's base
							// directory before any of its runs are looked up.
							sim.loadWorkspace(null, watershed.getBaseDirectory());

							System.out.println("\tSimulation:" + sim.getName() + "\n");
							List<AlternativeEntry> alts = simEntry.getAlternatives();

							for (Iterator<AlternativeEntry> altIterator = alts.iterator(); altIterator.hasNext();) {
								AlternativeEntry altEntry = altIterator.next();
								System.out.println("Running alternative " + altEntry.getName());
								// Runs are matched by alternative name; both a missing run and a
								// run that is not an RssSimRun print the compute failure line and
								// move on.
								SimulationRun altRun = sim.getSimulationRun(altEntry.getName());
								if (altRun == null) {
									System.out.println("\t\tAlternative:" + altEntry.getName() + "\tfailed to compute\n");
									System.out.println("ERROR: Failed to find SimulationRun " + altEntry.getName());
									continue;
								} else if (!(altRun instanceof RssSimRun)) {
									System.out.println("\t\tAlternative:" + altEntry.getName() + "\tfailed to compute\n");
									System.out.println("ERROR: SimulationRun " + altEntry.getName() + " is not an instance of RssSimRun");
									continue;
								} else {
									sim.setComputeAll(true);
									boolean computed = sim.computeRun(altRun, -1);
									if (computed) {
										System.out.println("Computed successfully");
									} else {
										System.out.println("ERROR: failed to compute");
									}
								}
							}
						}
						// Reached only after every simulation of this watershed has been handled
						// without an exception.
						wksp.closeWorkspace(user);
					} else {
						System.out.println("ERROR: Failed to open Watershed " + watershed.getPath());
						continue;
					}
				} catch (Exception e) {
					// Any exception ends work on this watershed, and the loop continues with the
					// next one.
					System.out.println(e.toString());
				}
			}
		} else {
			System.out.println("Failed to load Test Script " + scriptFileName);
		}
	}
}
