/*
 * Validates a WQInputDataSetCollection before a water quality run and builds an HTML log of the
 * results. checkAll walks the data sets in a fixed order: system against RSS-WQ geometry,
 * alternative output settings, WQ geometry, constituents, parameters, initial conditions, boundary
 * conditions, then the met, dispersion, observed and mass injection sets. Each dataset check
 * yields a WQConsistencyCheck, which report turns into info, warning, error or success lines.
 * Missing required sets and most checks with errors set the shared invalid flag that hasErrors
 * returns. Messages go into one log string and, when verbose, are also printed through the run if
 * one is set, or else through the system.
 */
package hec.rss.wq.model;

import hec.model.RunTimeWindow;
import hec.rss.model.DssOutputData;
import hec.rss.model.Element;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.dispersion.DispersionCoefSettings;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqengineimpl.WQConstituentSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * Class to perform a consistency check on the collection of data input sets for
 * a water quality run.
 * 
 * 
 */
public class WQInputsChecker {

	/**
	 * Data sets under check, held by reference, so changes made through the collection's setters
	 * after construction are seen by later checks.
	 */
	private final WQInputDataSetCollection inputs;
	/**
	 * Once set true during a pass, it stays true until begin resets it.
	 */
	private boolean invalid;
	/**
	 * When true, each log call also prints to the run, or to the system when no run is set.
	 */
	private boolean verbose;
	/**
	 * Accumulated localized message fragments; getLog wraps them in html tags. The field starts
	 * null until begin runs.
	 */
	private String log;

	/**
	 * Constructor for the class.
	 * 
	 * @param inputs collection of data input sets
	 */
	public WQInputsChecker(WQInputDataSetCollection inputs) {
		// No check runs here; checkAll, or begin followed by the single-set checks, must run
		// before hasErrors and getLog carry results.
		this.inputs = inputs;
	}

	/**
	 * Method to initialize error flag, verbosity, and log string
	 * 
	 * 
	 * @param verbose flag to control verbosity of logging
	 */
	public void begin(boolean verbose) {
		// Resets all state so one checker can be reused: a second checkAll starts from a valid
		// flag and an empty log instead of appending to the previous pass.
		this.invalid = false;
		this.log = "";
		this.verbose = verbose;
	}

	/**
	 * Method that checks each of the rss /water quality data input sets for
	 * consistency.
	 * 
	 * 
	 * @param verbose flag to control verbosity of logging
	 */
	public void checkAll(boolean verbose) {
		// These early returns set invalid without calling begin, so the log and the verbosity keep
		// whatever a previous pass left.
		if (inputs == null) {
			this.invalid = true;
			return;
		}
		if (inputs.getSystem() == null) {
			this.invalid = true;
			return;
		}
		
		// Reset happens only after the null guards, because the log helpers below dereference
		// inputs and its system.
		begin(verbose);
		/* RSS system with RSS-WQ geometry */
		RssSystem system = inputs.getSystem();
		RssWQGeometry rssGeometry = inputs.getRssGeometry();
		WQConsistencyCheck wqCheck;
		if (system == null) {
			this.invalid = true;
		} else {
			// Without an RSS-WQ geometry this step adds nothing; the missing geometry is reported
			// in the WQ geometry step below.
			if (rssGeometry != null) {
				wqCheck = rssGeometry.checkRssSystemConsistency(system);
				report(wqCheck);
				if (wqCheck.hasErrors()) {
					this.invalid = true;
				}
			}
		}
		/* alternative with RSS system and RSS-WQ geometry */
		RssAlt alternative = inputs.getAlt();
		system = inputs.getSystem();
		rssGeometry = inputs.getRssGeometry();
		// All three are needed to map geometry junctions to system elements; if any is null, the
		// alternative step logs nothing.
		if (system == null || alternative == null || rssGeometry == null) {
			this.invalid = true;
		} else {
			String alternativeText = WqI18n
					.create("ConsistencyCheck.Alt.Header")
					.format(alternative.getName());
			wqCheck = new WQConsistencyCheck(alternativeText);
			DssOutputData dssOutputData = alternative
					.getWriteDSSOutputDataTable();
			// When the alternative writes all DSS output, no per-junction test runs and the check
			// is reported with no junction messages.
			if (!dssOutputData.writeAll()) {
				List<SubDomainJunction> junctions = rssGeometry
						.getWQJunctionsInExtent();
				for (SubDomainJunction junction : junctions) {
					int junctionId = junction.getJnctId();
					Element element = system.getElement(junctionId);
					// A junction in the geometry extent whose id matches no system element is an
					// error; a matching element that the output table does not write is only a
					// warning. Example: junction id 12 with no element 12 gives an error naming
					// the junction.
					if (element == null) {
						wqCheck.addErrorMessage(WqI18n
								.create("ConsistencyCheck.Alt.NoElem").format(
										junction.getName()));
					} else {
						if (!dssOutputData.writeRecord(
								element.getElementType(), junctionId, 0)) {
							wqCheck.addWarningMessage(WqI18n
									.create("ConsistencyCheck.Alt.NoWrite")
									.format(element.getName()));
						}
					}
				}
			}
			report(wqCheck);
		}
		/* WQ geometry */
		system = inputs.getSystem();
		rssGeometry = inputs.getRssGeometry();
		WqGeometry geometry = inputs.getGeometry();
		MetStationSet metStations = inputs.getMetStations();

		if (system == null) {
			this.invalid = true;
		} else {
			if (rssGeometry != null) {
				WQConsistencyCheck geometryCheck = null;
				// The WQ geometry check is optional; when there is no WQ geometry, null is passed
				// to the RSS-WQ geometry check along with the met stations.
				if (geometry != null) {
					geometryCheck = geometry.checkConsistency(system);
				}
				wqCheck = rssGeometry.checkConsistency(geometryCheck,
						metStations);
				report(wqCheck);
				if (wqCheck.hasErrors()) {
					this.invalid = true;
				}
			} else {
				// A missing RSS-WQ geometry is fatal and is logged as a header line plus a
				// no-data-set error, the same pattern used below for the other required sets.
				this.invalid = true;
				logInfo(WqI18n.create("ConsistencyCheck.Geom.Header").getText());
				logError(WqI18n.create("ConsistencyCheck.NoDataSetFound")
						.getText());
			}
		}
		/* constituents */
		ConstituentSet constituents = inputs.getConstituents();
		metStations = inputs.getMetStations();
		// Constituents are checked against the met stations, which are null when no met set is
		// used.
		if (constituents != null) {
			wqCheck = constituents.checkConsistency(metStations);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			this.invalid = true;
			logInfo(WqI18n.create("ConsistencyCheck.Constit.Header").getText());
			logError(WqI18n.create("ConsistencyCheck.NoDataSetFound")
					.getText());
		}
		/* parameters */
		ParameterSet parameters = inputs.getParameters();
		constituents = inputs.getConstituents();
		// Parameters are checked against the constituents, which may be null here; a missing
		// constituent set has already been logged and flagged above.
		if (parameters != null) {
			wqCheck = parameters.checkConsistency(constituents);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			this.invalid = true;
			logInfo(WqI18n.create("ConsistencyCheck.Param.Header").getText());
			logError(WqI18n.create("ConsistencyCheck.NoDataSetFound")
					.getText());
		}
		/* initial conditions */
		InitialConditionSet initialConditions = inputs.getInitialConditions();
		rssGeometry = inputs.getRssGeometry();
		constituents = inputs.getConstituents();
		if (initialConditions != null) {
		    // Interpolation runs only when an RSS-WQ geometry is present and the set has no
		    // interpolated junction map yet. It fills the set before the consistency check below.
		    // Constituents must be a WQConstituentSet or the cast throws ClassCastException.
		    if (rssGeometry != null && !initialConditions.hasInterpolatedJunctionICMap()) {
                RssSystem sys = inputs.getSystem();
                BoundaryConditionSet bc = inputs.getBoundaryConditions();
                List boundaries = rssGeometry.getBoundariesInExtent();
                RunTimeWindow window = inputs.getWindow();
		        // Interpolation uses the boundary condition set and the run window as they are,
		        // ahead of the boundary condition check further down.
		        rssGeometry.interpolateICSet(sys, boundaries, initialConditions, (WQConstituentSet) constituents, bc, window);
		    }
            // rssGeometry may be null here when no RSS-WQ geometry was provided; this check runs
            // whether or not interpolation happened.
            wqCheck = initialConditions.checkConsistency(rssGeometry, constituents);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			this.invalid = true;
			logInfo(WqI18n.create("ConsistencyCheck.ICSet.Header").getText());
			logError(WqI18n.create("ConsistencyCheck.NoDataSetFound")
					.getText());
		}
		/* boundary conditions */
		BoundaryConditionSet boundaryConditions = inputs
				.getBoundaryConditions();
		rssGeometry = inputs.getRssGeometry();
		constituents = inputs.getConstituents();
		// Boundary conditions are required; they are checked against the RSS-WQ geometry and the
		// constituents, either of which may be null.
		if (boundaryConditions != null) {
			wqCheck = boundaryConditions.checkConsistency(rssGeometry,
					constituents);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			this.invalid = true;
			logInfo(WqI18n.create("ConsistencyCheck.BCSet.Header").getText());
			logError(WqI18n.create("ConsistencyCheck.NoDataSetFound")
					.getText());
		}

		// The remaining sets are optional: each is checked only if present, and a missing one logs
		// a success line instead of setting invalid.
		checkMetStations();
		checkDispersion();
		checkObsStations();
		checkMassInjections();
	}

	/**
	 * Method that returns whether the input data sets have errors
	 * 
	 * 
	 * @return flag indicating whether or not the WQInputDataSetCollection has
	 *         errors
	 */
	public boolean hasErrors() {
		// Returns false both after a clean pass and before any pass has run, since the flag
		// defaults to false.
		return this.invalid;
	}

	/**
	 * Method to check the Metstation object
	 * 
	 * 
	 */
	public void checkMetStations() {
		MetStationSet metStations = inputs.getMetStations();
		if (metStations != null) {
			// The met set is checked on its own, with no other inputs.
			WQConsistencyCheck wqCheck = metStations.checkConsistency();
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			logInfo(WqI18n.create("ConsistencyCheck.MetData.Header").getText());
			logSuccess(WqI18n.create("ConsistencyCheck.NoDataSetUsed")
					.getText());
		}
	}

	/**
	 * Method to check the DispersionCoefSettings object
	 * 
	 * 
	 */
	public void checkDispersion() {
		DispersionCoefSettings dispersionCoefSettings = inputs
				.getDispersionCoefSettings();
		RssWQGeometry rssGeometry = inputs.getRssGeometry();
		if (dispersionCoefSettings != null) {
			// Dispersion settings are checked against the RSS-WQ geometry, which may be null.
			WQConsistencyCheck wqCheck = dispersionCoefSettings
					.checkConsistency(rssGeometry);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			logInfo(WqI18n.create("ConsistencyCheck.MassInject.Header")
					.getText());
			logSuccess(WqI18n.create("ConsistencyCheck.NoDataSetUsed")
					.getText());
		}
	}

	/**
	 * Method check the ObsSet object
	 * 
	 * 
	 */
	public void checkObsStations() {
		ObsStationSet obsStations = inputs.getObsStations();
		ConstituentSet constituents = inputs.getConstituents();
		// The system index is read first, so inputs and its system must be non-null even when no
		// observed set is present; the index is passed as the record set id.
		int recordSetId = inputs.getSystem().getIndex();
		RssWQGeometry rssGeometry = inputs.getRssGeometry();

		if (obsStations != null) {
			WQConsistencyCheck wqCheck = obsStations.checkConsistency(
					recordSetId, rssGeometry, constituents);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			logInfo(WqI18n.create("ConsistencyCheck.ObsData.Header").getText());
			logSuccess(WqI18n.create("ConsistencyCheck.NoDataSetUsed")
					.getText());
		}
	}

	/**
	 * Method to check the mass injection object
	 * 
	 * 
	 */
	public void checkMassInjections() {
		MassInjectionSet massInjectionSet = inputs.getMassInjectionSet();
		List<MassInjectionSite> massInjectionSites = inputs
				.getMassInjectionSites();
		RssWQGeometry rssGeometry = inputs.getRssGeometry();
		ConstituentSet constituents = inputs.getConstituents();
		if (massInjectionSet != null) {
			// The sites list, the geometry and the constituents are passed alongside the set, and
			// any of them may be null.
			WQConsistencyCheck wqCheck = massInjectionSet.checkConsistency(
					massInjectionSites, rssGeometry, constituents);
			report(wqCheck);
			if (wqCheck.hasErrors()) {
				this.invalid = true;
			}
		} else {
			logInfo(WqI18n.create("ConsistencyCheck.MassInject.Header")
					.getText());
			logSuccess(WqI18n.create("ConsistencyCheck.NoDataSetUsed")
					.getText());
		}
	}

	/**
	 * When verbose, the run is the preferred print target; the system is used only when no run is
	 * set, and it must then be non-null.
	 */
	private void logInfo(String message) {
		RssSystem system = this.inputs.getSystem();
		RssRun run = this.inputs.getRun();
		if (this.verbose) {
			if (run != null) {
				run.printMessage(message);
			} else {
				system.printMessage(message);
			}
		}
		// The log gets the message in every case, wrapped in the localized info format, whether or
		// not it was printed.
		this.log += WqI18n.create("ConsistencyCheck.InfoMessage").format(
				message);
	}

	private void logWarning(String message) {
		RssSystem system = this.inputs.getSystem();
		RssRun run = this.inputs.getRun();
		if (this.verbose) {
			if (run != null) {
				run.printWarningMessage(message);
			} else {
				system.printWarningMessage(message);
			}
		}
		this.log += WqI18n.create("ConsistencyCheck.WarningMessage").format(
				message);
	}

	private void logSuccess(String message) {
		RssSystem system = this.inputs.getSystem();
		RssRun run = this.inputs.getRun();
		if (this.verbose) {
			if (run != null) {
				run.printMessage(message);
			} else {
				system.printMessage(message);
			}
		}
		this.log += WqI18n.create("ConsistencyCheck.GoodMessage").format(
				message);
	}

	/**
	 * Logging an error does not set invalid; callers set the flag separately.
	 */
	private void logError(String message) {
		RssSystem system = this.inputs.getSystem();
		RssRun run = this.inputs.getRun();
		if (this.verbose) {
			if (run != null) {
				run.printErrorMessage(message);
			} else {
				system.printErrorMessage(message);
			}
		}
		this.log += WqI18n.create("ConsistencyCheck.ErrorMessage").format(
				message);
	}

	/**
	 * Logs the dataset name, then every warning, then every error, in that order; a check with
	 * neither gets a single success line instead.
	 */
	private void report(WQConsistencyCheck wqCheck) {
		logInfo(wqCheck.getDatasetName());
		if (wqCheck.hasWarnings()) {
			ArrayList<String> warningMessages = wqCheck.getWarningMessages();
			for (int i = 0; i < warningMessages.size(); i++) {
				logWarning(warningMessages.get(i));
			}
		}
		if (wqCheck.hasErrors()) {
			ArrayList<String> errorMessages = wqCheck.getErrorMessages();
			for (int i = 0; i < errorMessages.size(); i++) {
				logError(errorMessages.get(i));
			}
		}
		if (!wqCheck.hasWarningsOrErrors()) {
			logSuccess(WqI18n.create("ConsistencyCheck.NoErrorsOrWarnings")
					.getText());
		}
	}

	public String getLog() {
		// Each call builds a new string from the current fragments, so the log can be read during
		// or after a pass.
		return "<html>" + this.log  + "</html>";
	}
	
	
}
