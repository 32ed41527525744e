/*
 * Links reservoir elements into up- and downstream groups and balances hydropower generation
 * across them by solving for one system coefficient per step. The constructor that takes an
 * RssSystem builds the groups. initialize must run before balanceSystem, because it creates the
 * error function, and setStorageDefinition must supply the storage definition that function uses.
 * The groups and the parallel arrays of active flags, previous storages and releases are shared
 * with the error function, which overwrites them on each evaluation. countMatchingRules and
 * applyDecision pass rule state and decisions to each group, and the write methods emit CSV rows
 * in group order.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.lang.Logger;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.lang.RmaMath;

public class ReservoirSystem
{
	private transient boolean debugEnabled;
	transient RssSystem m_system;

	/**
	 * The group, active-flag, previous-storage and release arrays are all indexed by the element's
	 * position.
	 */
	transient ReservoirElement [] m_elements;
	transient ReservoirSystemGroup [] m_groups;
	transient boolean [] m_groupActive;
	transient double [] m_previousStorage;
	transient double [] m_releaseArray;
	
	transient SystemStorageDefinition m_storageDefinition;
	private transient ReservoirSystem$GenerationErrorFunc generationErrorFunc;
	/**
	 * This writer is opened by writeHeader, and writeRow writes nothing while it is null.
	 */
	BufferedWriter outputWriter;
public ReservoirSystem() {
	debugEnabled = false;
	m_system = null;
	m_elements = null;
	m_groups = null;
	m_groupActive = null;
	m_previousStorage = null;
	m_releaseArray = null;
	m_storageDefinition = null;
	generationErrorFunc = null;
}
public ReservoirSystem(RssSystem system, ReservoirElement [] elements) {
	// m_system is assigned before buildGroups because buildGroups returns early without it.
	m_system = system;
	m_elements = elements;
	buildGroups(m_elements);
}
final void setStorageDefinition(SystemStorageDefinition storageDefinition) {
	m_storageDefinition = storageDefinition;
}
/**
 * Solves for the system coefficient that balances the generation error
 * and stores the results of each group for the period.
 */
final void balanceSystem(RunTimePeriod period, double requestedEnergy,
							double producedEnergy, double[] maxGenByGroup,
							doubleArrayContainer [] releaseArrays,
							doubleArrayContainer storageCoefArray,
							double [] flowArray )
{
	// With no groups, none of the output arrays are touched.
	if (m_groups == null) return;
	int n = m_groups.length;
	
	for (int i = 0; i < n; ++i)
	{
		m_groups[i].initPeriod(period);
	}
	//compute group active flags
	updateGroupStates(m_groupActive);
	
	// The target is requested minus produced energy, which is the shortfall the groups must close.
	generationErrorFunc.setContext(period, (requestedEnergy - producedEnergy));
	double startPt = generationErrorFunc.computeBaseline();
	//locate a second point so that the root lies between it and the baseline
	double bound = generationErrorFunc.bracketRoot(startPt);
	
	// Brent's method searches between the baseline and the bracket end, with at most 200
	// iterations and a tolerance of 1e-08.
	double solution = RmaMath.BrentsMethodSolve(generationErrorFunc,
		startPt, bound, 200, 1e-08);

	if (Logger.canDebug("PriroVanOperations"))
	{
		System.out.println("ResSys Balance bisect search "
							+ period.step.dateTimeString()
							+ ", " + solution
						);
	}
	// The coefficient is stored at the current step's index only when a container is supplied.
	if (storageCoefArray != null) storageCoefArray.array[ period.step.step ] = solution;
	// Each group's maximum generation is scaled by firstStep minus lastStep.
	final int numSteps= period.firstStep - period.lastStep;
	
	for (int i = 0; i < n; ++i)
	{
		//update each group's results
		maxGenByGroup[i] = m_groups[i].getMaxGeneration() * numSteps;
		flowArray[i] = m_groups[i].getFlow();
		releaseArrays[i].array[ period.step.step ] = m_groups[i].getRelease();
	}
	// This writes a row only if the debug header has opened the writer.
	writeRow(period, 0);
}
public void writeHeader() {
BufferedWriter bwriter = null;
try {
	// A single-argument FileWriter truncates syspowerout2.csv in the working directory, and
	// IOExceptions are only printed.
	bwriter = new BufferedWriter(new FileWriter("syspowerout2.csv"));
	outputWriter = bwriter;
	if (bwriter == null) return;

	bwriter.write( "System Hydropower - System Balancing Output");
	bwriter.newLine();
	final String delim = ",";
	bwriter.write( "Date" );
	bwriter.write( delim + "Iteration" );
	int n = m_groups.length;
	for (int i = 0; i < n; ++i)
	{
		// Each group adds its own storage columns, and writeRow must visit the groups in the same
		// order so that values line up.
		m_groups[i].writeStorageHeaders(bwriter, delim);
	}
	bwriter.newLine();
}
catch (IOException e) {
	System.out.println(e);
}
}
public void writeRow(RunTimePeriod period,int iteration) {
BufferedWriter bwriter = null;
try {
	bwriter = outputWriter;
	if (bwriter == null) return;

	final String delim = ",";
	bwriter.write( period.step.dateTimeString() );
	bwriter.write( delim + Integer.toString(iteration) );
	int n = m_groups.length;
	for (int i = 0; i < n; ++i)
	{
		m_groups[i].writeStorageValues(bwriter, delim);
	}
	bwriter.newLine();
}
catch (IOException e) {
	System.out.println(e);
}
}
public void writeGroupHeaders(BufferedWriter bwriter, String delim) throws IOException {
if (bwriter == null) return;
int n = m_groups.length;
for (int i = 0; i < n; ++i)
{
	m_groups[i].writePumpHeaders(bwriter, delim);
}
}
public void writeGroupValues(BufferedWriter bwriter, String delim) throws IOException {
if (bwriter == null) return;
int n = m_groups.length;
for (int i = 0; i < n; ++i)
{
	m_groups[i].writePumpValues(bwriter, delim);
}
}
/**
 * Count active rules and return total active rules.
 * Inactive rules or rules with pass thru flag set to true are flagged inactive.
 * Pass thru rules are not counted.
 * @param step
 * @param sysRule
 * @return
 */
public int countMatchingRules(RunTimeStep step,
								SystemHydropowerRule sysRule) {
	// Every group is first marked inactive, so groups without a matching rule stay inactive. In
	// each group, the first system rule whose parent is sysRule decides the outcome: it is
	// activated and counted unless it is pass-thru only, and the search stops either way. For
	// example, three groups holding one normal match, one pass-thru match and no match return 1.
	if (m_groups == null) return 0;
	int n = m_groups.length;
	int count = 0;
	List activeRules = new ArrayList();
	for (int i = 0; i < n; ++i)
	{
		m_groups[i].setActiveRule(false, null);
		
		// One list is reused for every group, so it is cleared before each fill.
		activeRules.clear();
		m_groups[i].getElement().getReservoirOp(false).getActiveRules(step, activeRules);
		int size = activeRules.size();
		for (int j = 0; j < size; ++j)
		{
			OpRule rule = (OpRule)activeRules.get(j);
			if (rule instanceof SystemHydropowerOpRule) {
				SystemHydropowerOpRule sr = (SystemHydropowerOpRule)rule;
				
				if (sr.getParentRule() == sysRule)
				{
					if (sr.getPassThruOnly() == false)
					{
						m_groups[i].setActiveRule(true, sr);
						++count;
					}
					break;
				}
			}
		}
	}
	return count;
}
public void applyDecision(RunTimePeriod period, DecisionEngine decisionEngine,
						SystemHydropowerRule sysRule) {
	if (m_groups == null) return;
	int n = m_groups.length;
	
	for (int i = 0; i < n; ++i)
	{
		m_groups[i].computeDecision(period, decisionEngine, sysRule);
	}
}

public double getTotalPower(RunTimePeriod period)
{
	if (m_groups == null) return 0;
	int n = m_groups.length;
	double total = 0;
	for (int i = 0; i < n; ++i)
	{
		total += m_groups[i].getPower(period);
	}
	return total;
}
public double getTotalEnergy(RunTimePeriod period)
{
	if (m_groups == null) return 0;
	int n = m_groups.length;
	double total = 0;
	for (int i = 0; i < n; ++i)
	{
		total += m_groups[i].getEnergy(period);
	}
	return total;
}
public int updateGroupStates(boolean [] groupActiveFlags)
{
	int count = 0;
	// The length of the flag array sets the loop bound, so m_groups must be at least that long.
	// The returned count of active groups is ignored by balanceSystem.
	for (int i = 0; i < groupActiveFlags.length; ++i)
	{
		groupActiveFlags[i] = m_groups[i].isActive();
		if (groupActiveFlags[i])
			++count;
	}
	return count;
}
public int getGroupCount()
{
	if (m_groups == null) return 0;
	return m_groups.length;
}
public void buildGroups(ReservoirElement [] elements)
{
	if (m_system == null) return;
	if (elements == null) return;
	int n = elements.length;
	if (n == 0) return;
	m_groups = new ReservoirSystemGroup[n];
	for (int i = 0; i < n; ++i)
	{
		if (m_elements[i] == null) continue;
		// A null element leaves a null group at its index.
		m_groups[i] = new ReservoirSystemGroup(this, m_elements[i], m_elements);
	}
	for (int i = 0; i < n; ++i)
	{	//assign up and down stream groups
		if (m_elements[i] == null) continue;
		// Each element found downstream of element i is linked in both directions: it becomes an
		// out-group of i, and i becomes its in-group.
		List list = m_system.getDownstreamElements(m_elements[i], true);
		for (int j = 0; j < n; ++j)
		{
			if (j == i) continue;
			if (list.contains(m_elements[j]))
			{
				m_groups[i].addOutGroup(m_groups[j]);
				m_groups[j].addInGroup(m_groups[i]);
			}
		}
	}
	// These arrays are created only when groups are built, so an early return leaves them null.
	m_groupActive = new boolean[n];
	m_previousStorage = new double[n];
	m_releaseArray = new double[n];
}
public void initialize(RunTimeWindow timeWindow)
{
	for (int i = 0; i < m_groups.length; ++i)
	{
		m_groups[i].initialize(timeWindow);
	}
	// The error function is created here, so balanceSystem cannot run before initialize.
	generationErrorFunc = new ReservoirSystem$GenerationErrorFunc(this);
	// Boolean.getBoolean is true only when the RSSYSPOWDEBUG system property equals "true",
	// ignoring case.
	if (Boolean.getBoolean("RSSYSPOWDEBUG"))
	{
		debugEnabled = true;
		this.writeHeader();
	}
	else debugEnabled = false;
}
public ReservoirSystemGroup getGroup(int index)
{
	if (m_groups == null || index < 0 || index >= m_groups.length) return null;
	return m_groups[index];
}
public ReservoirSystemGroup findGroup(Element element)
{
	if (m_groups == null || m_groups.length == 0) return null;
	for (int i = 0; i < m_groups.length; ++i)
	{
		// Groups are matched by object identity, not equality.
		if (m_groups[i].getElement() == element) return m_groups[i];
	}
	return null;
}
}
