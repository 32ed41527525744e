package hec.clientapp.model;

import hec.lang.ModelReference;
import hec.model.RunTimeWindow;

import java.io.Serializable;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * What a model's workspace needs to compute one alternative of a simulation run (see
 * ComputableRmiWorkspace.computeAlternative).
 */
public class ComputeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 1 computes the alternative modelRef names, 2 the one named altname. */
	public int computeType = 1;
	public ModelReference modelRef;
	public String altname;
	public String modelAltname;
	/** Position and length of the model's part of a run name: it is the first modelPosition*nameMultiplier characters. */
	public int modelPosition;
	public int inputPosition;
	public int nameMultiplier = 1;
	public String variant;
	public String programName;
	public RunTimeWindow runTimeWindow;
	public int ioTimeStep;
	/** 0 seconds, 1 minutes, 2 hours, 3 days. */
	public int ioTimeIncrement;
	/** Hours from GMT. */
	public int timeZoneOffset;
	/** The simulation's folder (the runs' results go there). */
	public String forecastpath;
	public String simRunPath;
	public String outputDSSFileName;
	/** Compute even when the results are newer than the alternative. */
	public boolean doCompute;
	/** When the alternative was last computed. */
	public long modelAltComputeTime;
	public String user;
	public String clientDisplay;
	/** Where the compute reports (an RmiProgress). */
	public RemoteWrapper uiWrapper;
	public Object additionalOptions;
}
