/*
 * Holds the data sets for one water quality run as plain mutable fields behind getters and
 * setters, with no validation and no copying. WQInputsChecker reads these fields. It treats the
 * RSS-WQ geometry, constituents, parameters, initial conditions and boundary conditions as
 * required, and the met, dispersion, observed and mass injection data as optional. Callers fill
 * the fields through the setters in any order before checking. During the check, the checker may
 * fill the initial condition set in place by interpolation.
 */
package hec.rss.wq.model;

import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.dispersion.DispersionCoefSettings;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.parameter.ParameterSet;

import java.util.List;

/**
 *
 * A collection of the input datasets for a water quality run.
 *
 *
 */
public class WQInputDataSetCollection {
    
    /**
     * Required by WQInputsChecker: checkAll stops early when it is null, and the log helpers print
     * through it when no run is set.
     */
    private RssSystem system;
    private RssAlt alt;
    /**
     * Optional; when set, verbose checker messages print through the run instead of the system.
     */
    private RssRun run;
    /**
     * RSS-side WQ geometry; the checker uses it for extent junctions, boundaries and initial
     * condition interpolation, and most dataset checks receive it.
     */
    private RssWQGeometry rssGeometry;
    /**
     * Separate WQ geometry whose own check result is passed into the RSS-WQ geometry check; it may
     * stay null.
     */
    private WqGeometry geometry;
    private ConstituentSet constituents;
    private ParameterSet parameters;
    private InitialConditionSet initialConditions;
    private BoundaryConditionSet boundaryConditions;
    private MetStationSet metStations;
    private DispersionCoefSettings dispersionCoefSettings;
    private ObsStationSet obsStations;
    private MassInjectionSet massInjectionSet;
    private List<MassInjectionSite> massInjectionSites;
    /**
     * Run window handed to initial condition interpolation during checking.
     */
    private RunTimeWindow window;

    /**
     * Java already starts reference fields as null; the assignments only make every data set
     * explicitly absent until a setter fills it.
     */
    public WQInputDataSetCollection() {
        /**
         * Initializes all data fields to null.
         */
        this.system = null;
        this.alt = null;
        this.run = null;
        this.rssGeometry = null;
        this.geometry = null;
        this.constituents = null;
        this.parameters = null;
        this.initialConditions = null;
        this.boundaryConditions = null;
        this.metStations = null;
        this.dispersionCoefSettings = null;
        this.obsStations = null;
        this.massInjectionSet = null;
        this.massInjectionSites = null;
        this.window = null;
    }

    public RssSystem getSystem() {
        return system;
    }

    public void setSystem(RssSystem system) {
        this.system = system;
    }

    public RssAlt getAlt() {
        return alt;
    }

    public void setAlt(RssAlt alt) {
        this.alt = alt;
    }

    public RssWQGeometry getRssGeometry() {
        return rssGeometry;
    }

    public void setRssGeometry(RssWQGeometry rssGeometry) {
        this.rssGeometry = rssGeometry;
    }

    public WqGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(WqGeometry geometry) {
        this.geometry = geometry;
    }

    public ConstituentSet getConstituents() {
        return constituents;
    }

    public void setConstituents(ConstituentSet constituents) {
        this.constituents = constituents;
    }

    public ParameterSet getParameters() {
        return parameters;
    }

    public void setParameters(ParameterSet parameters) {
        this.parameters = parameters;
    }

    public InitialConditionSet getInitialConditions() {
        return initialConditions;
    }

    public void setInitialConditions(InitialConditionSet initialConditions) {
        this.initialConditions = initialConditions;
    }

    public BoundaryConditionSet getBoundaryConditions() {
        return boundaryConditions;
    }

    public void setBoundaryConditions(BoundaryConditionSet boundaryConditions) {
        this.boundaryConditions = boundaryConditions;
    }

    public MetStationSet getMetStations() {
        return metStations;
    }

    public void setMetStations(MetStationSet metStations) {
        this.metStations = metStations;
    }

    public DispersionCoefSettings getDispersionCoefSettings() {
        return dispersionCoefSettings;
    }

    public void setDispersionCoefSettings(DispersionCoefSettings dispersionCoefSettings) {
        this.dispersionCoefSettings = dispersionCoefSettings;
    }

    public ObsStationSet getObsStations() {
        return obsStations;
    }

    public void setObsStations(ObsStationSet obsStations) {
        this.obsStations = obsStations;
    }

    public MassInjectionSet getMassInjectionSet() {
        return massInjectionSet;
    }

    public void setMassInjectionSet(MassInjectionSet massInjectionSet) {
        this.massInjectionSet = massInjectionSet;
    }

    public List<MassInjectionSite> getMassInjectionSites() {
        return massInjectionSites;
    }

    /**
     * The list is stored as given, so later changes made by the caller show through here; the
     * checker passes it along with the mass injection set.
     */
    public void setMassInjectionSites(List<MassInjectionSite> massInjectionSites) {
        this.massInjectionSites = massInjectionSites;
    }

    public RssRun getRun() {
        return run;
    }

    public void setRun(RssRun run) {
        this.run = run;
    }

    public RunTimeWindow getWindow() {
        return window;
    }

    public void setWindow(RunTimeWindow window) {
        this.window = window;
    }

}
