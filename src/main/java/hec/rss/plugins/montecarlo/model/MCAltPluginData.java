/*
 * Stores, reads and writes the Monte Carlo settings of an alternative and runs its realizations.
 * read and write move the settings between the alternative file and the fields, the editors change
 * them through the getters and setters, and clone gives an editor a deep copy. compute reads any
 * earlier results unless told to clear them, then handles each realization in turn. For each one
 * it runs the pre-sample script, sets every active input from sampleRealization, runs the
 * post-sample script, computes the run, records each output statistic and restores the inputs. The
 * results file written at the end is read again by writeReport, displayHistogram and
 * displayConvPlot, which rebuild the statistics from it.
 */
package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.io.DSSArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AbstractAltPluginData;
import hec.statistics.CorrelationMatrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jdom.Element;
import org.python.util.PythonInterpreter;

import rma.util.RMAIO;

/**
 * The Monte Carlo plug-in's data on an alternative: the input variables sampled from their
 * distributions, the output variables whose statistics are collected, the correlation sets, the
 * pre- and post-sample scripts and the compute controls. Its compute runs the alternative once a
 * realization and keeps each output variable's statistic of every realization in the run's
 * results file, which the report, histograms and convergence plots read.
 */
public class MCAltPluginData extends AbstractAltPluginData
{
    /**
     * read does not reset these scalar settings, so a section that lacks one of their lines leaves
     * that value as it was.
     */
    private boolean useCompute = false;
    private int numberOfRealizations = 100;
    private long seed = 1;
    private boolean clearResults = true;
    private String scriptFileName;

    private List<MCInputVariableImpl> inputVariables = new ArrayList<>();
    private List<MCOutputVariable> outputVariables = new ArrayList<>();
    /**
     * Correlation sets by name; the keys of each matrix are the short names of the input variables
     * it correlates.
     */
    private Map<String, CorrelationMatrix> correlationMap = new HashMap<>();
    private MCSampleScripts preSampleScripts = new MCSampleScripts(true);
    private MCSampleScripts postSampleScripts = new MCSampleScripts(false);

    @Override
    public String getType()
    {
        return AltPluginDataFactory.MC;
    }

    public boolean hasAlt()
    {
        return alt != null;
    }

    public boolean useCompute()
    {
        return useCompute;
    }

    public void setUseCompute(boolean useCompute)
    {
        this.useCompute = useCompute;
    }

    public int getNumberOfRealizations()
    {
        return numberOfRealizations;
    }

    public void setNumberOfRealizations(int numberOfRealizations)
    {
        this.numberOfRealizations = numberOfRealizations;
    }

    public long getSeed()
    {
        return seed;
    }

    public void setSeed(long seed)
    {
        this.seed = seed;
    }

    /** true to drop the results of earlier computes, false to add the new realizations to them */
    public boolean isClearResults()
    {
        return clearResults;
    }

    public void setClearResults(boolean clearResults)
    {
        this.clearResults = clearResults;
    }

    public void setScriptFileName(String scriptFileName)
    {
        this.scriptFileName = scriptFileName;
    }

    public List<MCInputVariableImpl> getInputVariables()
    {
        return inputVariables;
    }

    public void setInputVaribales(List<MCInputVariableImpl> inputVariables)
    {
        this.inputVariables = inputVariables;
    }

    public List<MCOutputVariable> getOutputVariables()
    {
        return outputVariables;
    }

    public void setOutputVariables(List<MCOutputVariable> outputVariables)
    {
        this.outputVariables = outputVariables;
    }

    public Map<String, CorrelationMatrix> getCorrelationMap()
    {
        return correlationMap;
    }

    public void setCorrelationMap(Map<String, CorrelationMatrix> correlationMap)
    {
        this.correlationMap = correlationMap;
    }

    /**
     * Each matrix is cloned, so edits to the copy leave this object's sets unchanged.
     */
    public Map<String, CorrelationMatrix> copyCorrelationMap()
    {
        Map<String, CorrelationMatrix> copy = new HashMap<>();
        for (Map.Entry<String, CorrelationMatrix> e : correlationMap.entrySet())
        {
            copy.put(e.getKey(), e.getValue().clone());
        }
        return copy;
    }

    public MCSampleScripts getMCScripts(boolean preSample)
    {
        return preSample ? preSampleScripts : postSampleScripts;
    }

    public void setMCScripts(String initScript, String mainScript, String cleanupScript, boolean preSample)
    {
        MCSampleScripts scripts = getMCScripts(preSample);
        scripts.setInitScript(initScript);
        scripts.setMainScript(mainScript);
        scripts.setCleanupScript(cleanupScript);
    }

    /** the input variables of the given class, for the script editor's tree */
    public List<MCInputVariableImpl> getVariableListForClassName(Class variableClass)
    {
        List<MCInputVariableImpl> list = new ArrayList<>();
        for (MCInputVariableImpl v : inputVariables)
        {
            // isInstance also accepts subclasses of the given class.
            if (variableClass.isInstance(v))
            {
                list.add(v);
            }
        }
        return list;
    }

    @Override
    public MCAltPluginData clone()
    {
        try
        {
            // super.clone copies the fields shallowly, so the lists, the map and the scripts are
            // replaced with copies below; the scripts are rebuilt from their three texts.
            MCAltPluginData copy = (MCAltPluginData) super.clone();
            copy.inputVariables = new ArrayList<>();
            for (MCInputVariableImpl v : inputVariables)
            {
                copy.inputVariables.add(v.clone());
            }
            copy.outputVariables = new ArrayList<>();
            for (MCOutputVariable v : outputVariables)
            {
                copy.outputVariables.add(v.clone());
            }
            copy.correlationMap = copyCorrelationMap();
            copy.preSampleScripts = new MCSampleScripts(true);
            copy.postSampleScripts = new MCSampleScripts(false);
            copy.setMCScripts(preSampleScripts.getInitScript(), preSampleScripts.getMainScript(), preSampleScripts.getCleanupScript(), true);
            copy.setMCScripts(postSampleScripts.getInitScript(), postSampleScripts.getMainScript(), postSampleScripts.getCleanupScript(), false);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            System.out.println("MCAltPluginData.clone: Error in clone " + e);
            return null;
        }
    }

    // -----------------------------------------------------------------------------------------
    // file
    // -----------------------------------------------------------------------------------------

    public void read(BufferedReader reader)
    {
        // The lists and sets start empty, while the scalar settings and the scripts keep their
        // values unless the section names them.
        inputVariables = new ArrayList<>();
        outputVariables = new ArrayList<>();
        correlationMap = new HashMap<>();
        try
        {
            String line;
            CorrelationMatrix matrix = null;
            while ((line = reader.readLine()) != null)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                // Script blocks are recognised by their header anywhere in the line and are handed
                // the reader to read their own lines.
                if (line.contains(MCSampleScripts.PRESAMPLE_HEADER))
                {
                    preSampleScripts = new MCSampleScripts(true);
                    preSampleScripts.read(reader);
                    continue;
                }
                if (line.contains(MCSampleScripts.POSTSAMPLE_HEADER))
                {
                    postSampleScripts = new MCSampleScripts(false);
                    postSampleScripts.read(reader);
                    continue;
                }
                // Other lines are split at the colon into a key and a value, so "Realizations:250"
                // gives Realizations and 250; unknown keys are ignored.
                String type = RMAIO.getType(line, ":");
                String param = RMAIO.getParam(line, ":");
                switch (type)
                {
                    case "PlugInEnd":
                        return;
                    case "Compute":
                        useCompute = Boolean.parseBoolean(param);
                        break;
                    case "Realizations":
                        numberOfRealizations = Integer.parseInt(param);
                        break;
                    case "Seed":
                        seed = Long.parseLong(param);
                        break;
                    case "ClearResults":
                        clearResults = Boolean.parseBoolean(param);
                        break;
                    case "ScriptFileName":
                        scriptFileName = param;
                        break;
                    case "InputVariable":
                        // The value is the class's simple name, as write records it; the new
                        // variable then reads its own lines from the reader.
                        MCInputVariableImpl v = newInputVariable(param);
                        if (v != null)
                        {
                            v.read(reader);
                            inputVariables.add(v);
                        }
                        break;
                    case "OutputVariable":
                        MCOutputVariable ov = new MCOutputVariable("", 0, 0);
                        ov.read(reader);
                        outputVariables.add(ov);
                        break;
                    case "CorrelationSet":
                        // Opens a set. The key and entry lines that follow belong to the set
                        // opened last, so a set's lines must come after its header.
                        matrix = new CorrelationMatrix(new ArrayList<>(), param);
                        correlationMap.put(param, matrix);
                        break;
                    case "CorrelationKey":
                        matrix.getKeys().add(param);
                        break;
                    case "CorrelationEntry":
                        // An entry holds two keys and the coefficient, separated by tabs.
                        String[] e = param.split("\t");
                        matrix.setCorEntry(e[0], e[1], Double.valueOf(e[2]));
                        break;
                    default:
                        break;
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("Failed to read Monte Carlo Plugin Data. " + e);
        }
    }

    /** an input variable of the class written, to read its fields into */
    private static MCInputVariableImpl newInputVariable(String className)
    {
        // Each variable is created with placeholder values that its read replaces. An unknown name
        // is reported and yields null, so no variable is added.
        switch (className)
        {
            case "MCInputLookbackVariable":
                return new MCInputLookbackVariable("", "", 0);
            case "MCInputTSMultiplierVariable":
                return new MCInputTSMultiplierVariable("", "", 0);
            case "MCInputResRuleVariable":
                return new MCInputResRuleVariable("", "", 0);
            case "MCInputTSVariable":
                return new MCInputTSVariable("", "", 0, false);
            case "MCInputRatingCurveVariable":
                return new MCInputRatingCurveVariable("", 0, new hec.model.PairedValuesExt(), new String[0]);
            case "MCInputScriptVariable":
                return new MCInputScriptVariable("", "", 0, null);
            default:
                System.out.println("MCAltPluginData: unknown input variable " + className);
                return null;
        }
    }

    public void write(BufferedWriter writer)
    {
        // The header names the Monte Carlo type, and the end marker written last is the line read
        // stops at.
        RMAIO.fout(writer, "PlugIn:" + AltPluginDataFactory.MC);
        RMAIO.fout(writer, "Compute:" + useCompute);
        RMAIO.fout(writer, "Realizations:" + numberOfRealizations);
        RMAIO.fout(writer, "Seed:" + seed);
        RMAIO.fout(writer, "ClearResults:" + clearResults);
        if (scriptFileName != null)
        {
            RMAIO.fout(writer, "ScriptFileName:" + scriptFileName);
        }
        for (MCInputVariableImpl v : inputVariables)
        {
            // The class's simple name is written so that read can rebuild the same type through
            // newInputVariable.
            RMAIO.fout(writer, "InputVariable:" + v.getClass().getSimpleName());
            v.write(writer);
        }
        for (MCOutputVariable v : outputVariables)
        {
            RMAIO.fout(writer, "OutputVariable");
            v.write(writer);
        }
        for (Map.Entry<String, CorrelationMatrix> set : correlationMap.entrySet())
        {
            RMAIO.fout(writer, "CorrelationSet:" + set.getKey());
            List<String> keys = set.getValue().getKeys();
            for (String key : keys)
            {
                RMAIO.fout(writer, "CorrelationKey:" + key);
            }
            // Only entries below the diagonal (j less than i) are written, and pairs with no
            // coefficient are skipped; for keys A, B and C the pairs are B-A, C-A and C-B.
            for (int i = 0; i < keys.size(); i++)
            {
                for (int j = 0; j < i; j++)
                {
                    Double d = set.getValue().getCorEntry(keys.get(i), keys.get(j));
                    if (d != null)
                    {
                        RMAIO.fout(writer, "CorrelationEntry:" + keys.get(i) + "\t" + keys.get(j) + "\t" + d);
                    }
                }
            }
        }
        preSampleScripts.write(writer);
        postSampleScripts.write(writer);
        RMAIO.fout(writer, "PlugInEnd");
    }

    // -----------------------------------------------------------------------------------------
    // compute
    // -----------------------------------------------------------------------------------------

    /**
     * The cumulative probability of each input variable in realization r: independent standard
     * uniforms, made correlated within each correlation set through the Cholesky factor of its
     * matrix; variables of the same group number share their group's first value. The stream of
     * each realization depends only on the seed and r, so added realizations go on where the
     * results left off.
     */
    public double[] sampleRealization(int realization)
    {
        // The generator is seeded with the low and high 32 bits of the seed and the realization
        // number, so seed 1 and realization 5 give the key {1, 0, 5}. Realization r therefore
        // draws the same numbers whatever realizations ran before it.
        RandomGenerator random = new MersenneTwister(new int[] {(int) seed, (int) (seed >>> 32), realization});
        int n = inputVariables.size();
        double[] probs = new double[n];
        for (int i = 0; i < n; i++)
        {
            // One uniform draw for each input variable, in list order, whether or not the variable
            // is active.
            probs[i] = random.nextDouble();
        }
        // The distribution is used here only for its quantile and cumulative functions.
        NormalDistribution normal = new NormalDistribution(null, 0, 1);
        for (CorrelationMatrix matrix : correlationMap.values())
        {
            List<String> keys = matrix.getKeys();
            double[][] lower = new double[keys.size()][keys.size()];
            // A set with no keys, or whose matrix has no Cholesky factor, leaves its variables
            // uncorrelated.
            if (keys.isEmpty() || !matrix.cholesky(lower))
            {
                continue;
            }
            int[] index = new int[keys.size()];
            double[] z = new double[keys.size()];
            for (int k = 0; k < keys.size(); k++)
            {
                index[k] = -1;
                // Each key is matched against every variable's short name. If two variables match,
                // the later one is used; a key with no variable draws a fresh uniform, which moves
                // the generator on for the draws that follow.
                for (int i = 0; i < n; i++)
                {
                    if (inputVariables.get(i).getShortName().equals(keys.get(k)))
                    {
                        index[k] = i;
                    }
                }
                // The uniform is mapped to a standard normal, for example 0.975 to about 1.96, so
                // the Cholesky mix acts on normals.
                z[k] = normal.inverseCumulativeProbability(index[k] < 0 ? random.nextDouble() : probs[index[k]]);
            }
            for (int k = 0; k < keys.size(); k++)
            {
                double sum = 0;
                // Row k of the lower factor times z gives correlated normals. For two keys with
                // correlation rho, the factor is [[1,0],[rho,√(1−rho²)]], so the second normal
                // becomes rho·z0 + √(1−rho²)·z1.
                for (int j = 0; j <= k; j++)
                {
                    sum += lower[k][j] * z[j];
                }
                if (index[k] >= 0)
                {
                    // A variable that belongs to more than one set keeps the value from the set
                    // visited last, an order that the HashMap does not fix.
                    probs[index[k]] = normal.cumulativeProbability(sum);
                }
            }
        }
        Map<Integer, Double> groups = new HashMap<>();
        for (int i = 0; i < n; i++)
        {
            // Group numbers above zero tie variables together: the first variable in list order
            // with a given group sets its value and the later ones copy it, so two variables in
            // group 3 both get the first one's probability.
            int group = inputVariables.get(i).getGroupNumber();
            if (group > 0)
            {
                Double p = groups.putIfAbsent(group, probs[i]);
                if (p != null)
                {
                    probs[i] = p;
                }
            }
        }
        return probs;
    }

    public int compute(RssRun run)
    {
        RssAlt runAlt = run.getAlternative();
        RssSystem system = runAlt.getSystem();
        // Every variable gets the run's alternative, but only active ones are initialized, sampled
        // and restored.
        for (MCInputVariableImpl v : inputVariables)
        {
            v.setAlt(runAlt);
            if (v.isActive())
            {
                v.initInputVariable(runAlt);
            }
        }
        // With clearing off, the earlier results file is read and new realizations continue after
        // its rows; with 40 rows stored, the first task samples realization 40 and is stored as
        // number 41.
        MCResults results = clearResults ? new MCResults(outputVariables) : MCResults.read(getResultsPath(run), outputVariables);
        int first = results.size();
        // One container wraps the input variables for both script sets, which see it as mcData.
        MCVariableContainer mcData = new MCVariableContainer(inputVariables);
        initScripts(preSampleScripts, mcData, system);
        initScripts(postSampleScripts, mcData, system);
        preSampleScripts.runInitScript();
        postSampleScripts.runInitScript();
        run.setNumberTasks(numberOfRealizations);
        run.printMessage("Monte Carlo compute of " + numberOfRealizations + " realizations from realization " + (first + 1));
        int ret = 0;
        // The loop stops after the realization count, on a cancel, or at the first non-zero return
        // of the standard compute; that return code is what compute returns.
        for (int task = 0; task < numberOfRealizations && ret == 0; task++)
        {
            if (system.isComputeCanceled())
            {
                // The cancel check comes before each realization, so a realization already in
                // progress finishes and is recorded.
                run.printWarningMessage("Monte Carlo compute canceled after " + task + " realizations");
                break;
            }
            int realization = first + task;
            // The pre-sample main script runs before sampling and the post-sample one after the
            // values are applied, so only the post-sample script sees this realization's inputs.
            preSampleScripts.runMainScript();
            double[] probs = sampleRealization(realization);
            for (int i = 0; i < probs.length; i++)
            {
                if (inputVariables.get(i).isActive())
                {
                    inputVariables.get(i).applyRealization(probs[i]);
                }
            }
            postSampleScripts.runMainScript();
            ret = run.computeStandard();
            if (ret == 0)
            {
                // Only successful computes are recorded; outputs that could not be read are stored
                // as NaN.
                results.add(realization + 1, getOutputStatistics(run));
            }
            // restoreInputVariable is called after every realization, failed or not, before the
            // next realization is applied.
            for (MCInputVariableImpl v : inputVariables)
            {
                if (v.isActive())
                {
                    v.restoreInputVariable();
                }
            }
            // Progress counts the tasks of this compute, from 1 up to the realization count set
            // above.
            run.setTaskNumber(task + 1);
        }
        // Cleanup and the write happen even after a cancel or a failure, so recorded realizations
        // are kept; with clearing on, the write replaces the earlier file.
        preSampleScripts.runCleanupScript();
        postSampleScripts.runCleanupScript();
        results.write(getResultsPath(run));
        return ret;
    }

    private static void initScripts(MCSampleScripts scripts, MCVariableContainer mcData, RssSystem system)
    {
        // A script set whose three texts are all empty is not started and gets no interpreter
        // values.
        if (scripts.getInitScript().isEmpty() && scripts.getMainScript().isEmpty() && scripts.getCleanupScript().isEmpty())
        {
            return;
        }
        scripts.initCompute();
        // The interpreter is taken from the first entry of the scripts' map, so initCompute must
        // have filled that map; the names mcData and network become visible to the scripts.
        PythonInterpreter interpreter = scripts.getMap().values().iterator().next().getInterpreter();
        interpreter.set("mcData", mcData);
        interpreter.set("network", system);
    }

    /** the statistic of each output variable over the run's time window, NaN where not found */
    private double[] getOutputStatistics(RssRun run)
    {
        double[] values = new double[outputVariables.size()];
        RunTimeWindow window = run.getRunTimeWindow();
        for (int i = 0; i < values.length; i++)
        {
            MCOutputVariable ov = outputVariables.get(i);
            // NaN is set first so that any failure below leaves NaN; getStatistics later skips
            // NaN, so a variable's count can fall below the number of realizations computed.
            values[i] = Double.NaN;
            try
            {
                TSRecord record = run.getRegOutputTSData().getTSRecord(ov.getProxyName(), ov.getModelVariableId());
                DSSIdentifier path = new DSSIdentifier(record.getDSSFilename(), record.getDSSPathname());
                // The read is limited to the run's time window, so the statistic covers only that
                // span.
                path.setTimeWindow(window.getStartTime(), window.getEndTime());
                DSSArrayContainer container = run.getAlternative().getSystem().getDSSFileManager().read(path);
                values[i] = statistic(ov.getStatistic(), container.dataArray, window.getTimeStepMinutes());
            }
            catch (Exception e)
            {
                run.printWarningMessage("Monte Carlo: no output for " + ov.getProxyName() + " " + e.getMessage());
            }
        }
        return values;
    }

    /** Volume is the sum of the values times the time step in hours */
    static double statistic(String statistic, double[] values, int stepMinutes)
    {
        // Volume example: values 10 and 20 on a 15-minute step give 30 × 15 / 60 = 7.5. Any
        // statistic name not matched returns the maximum.
        DescriptiveStatistics stats = new DescriptiveStatistics(values);
        switch (statistic)
        {
            case MCOutputVariable.STAT_MIN:
                return stats.getMin();
            case MCOutputVariable.STAT_AVG:
                return stats.getMean();
            case MCOutputVariable.STAT_VOL:
                return stats.getSum() * stepMinutes / 60.0;
            default:
                return stats.getMax();
        }
    }

    private static String getResultsPath(RssRun run)
    {
        // One results file per run, named after the run, in the workspace's rss folder.
        return run.getWorkspacePath() + "/rss/" + RMAIO.userNameToFileName(run.getName()) + ".mcresults";
    }

    // -----------------------------------------------------------------------------------------
    // results
    // -----------------------------------------------------------------------------------------

    public boolean writeReport(BufferedWriter writer, RssRun run) throws IOException
    {
        // The report is rebuilt from the results file, so it covers every stored realization,
        // including earlier ones kept when clearing was off.
        MCResults results = MCResults.read(getResultsPath(run), outputVariables);
        writer.write("Monte Carlo Output Report");
        writer.newLine();
        // The count is the number of stored rows, not numberOfRealizations.
        writer.write("Realizations computed: " + results.size() + "   Seed: " + seed);
        writer.newLine();
        writer.newLine();
        writer.write("Input Variables");
        writer.newLine();
        for (MCInputVariableImpl v : inputVariables)
        {
            if (v.isActive())
            {
                writer.write("  " + v.getShortName() + " (" + v.getUncertaintyTypeNameForReport() + ")");
                writer.newLine();
            }
        }
        writer.newLine();
        for (int i = 0; i < outputVariables.size(); i++)
        {
            MCOutputVariable ov = outputVariables.get(i);
            if (!ov.isActive())
            {
                continue;
            }
            // Mean, standard deviation and percentiles come from DescriptiveStatistics over the
            // column's non-NaN values.
            DescriptiveStatistics stats = results.getStatistics(i);
            writer.write(getOutputName(ov));
            writer.newLine();
            writer.write(String.format("  Count %d  Mean %.4f  Std Dev %.4f  Min %.4f  Max %.4f", stats.getN(), stats.getMean(),
                    stats.getStandardDeviation(), stats.getMin(), stats.getMax()));
            writer.newLine();
            // The user's CDF levels are used when given; otherwise the levels are 0.05, 0.25, 0.5,
            // 0.75 and 0.95.
            double[] cdfs = ov.getUsrCdfVals() != null && ov.getUsrCdfVals().length > 0 ? ov.getUsrCdfVals() : new double[] {0.05, 0.25, 0.5, 0.75, 0.95};
            for (double cdf : cdfs)
            {
                // The level becomes a percentile, so 0.25 becomes 25. A level of 0 is raised to
                // 1e-9 because getPercentile needs a value above zero, and a column with no values
                // gives NaN.
                writer.write(String.format("  CDF %.4f: %.4f", cdf, stats.getN() == 0 ? Double.NaN : stats.getPercentile(Math.max(cdf, 1e-9) * 100)));
                writer.newLine();
            }
            // The test line gives the share of stored values that meet the operator against the
            // test value.
            if (ov.hasTest())
            {
                writer.write(String.format("  Probability of %s %s %s: %.4f", ov.getStatistic(), ov.getTestOp(), ov.getTestVal(),
                        results.getTestProbability(i, ov.getTestOp(), ov.getTestVal())));
                writer.newLine();
            }
            if (ov.hasConv())
            {
                writer.write(String.format("  Convergence at %.1f%% confidence, %.1f%% tolerance: %s", ov.getConfidence(), ov.getRelTol(),
                        results.isConverged(i, ov.getConfidence(), ov.getRelTol()) ? "converged" : "not converged"));
                writer.newLine();
            }
            writer.newLine();
        }
        return true;
    }

    private String getOutputName(MCOutputVariable ov)
    {
        String name = ov.getProxyName();
        // The key string is replaced by the system's display name when the system knows it.
        if (alt != null && alt.getSystem() != null && alt.getSystem().getNameForKeyString(name) != null)
        {
            name = alt.getSystem().getNameForKeyString(name);
        }
        return name + " " + hec.rss.model.RssModelVariableSet.getParamName(ov.getModelVariableId()) + " " + ov.getStatistic();
    }

    /** shows the histograms of the output variables' statistics; false when there are no results */
    public boolean displayHistogram(RssRun run)
    {
        MCResults results = MCResults.read(getResultsPath(run), outputVariables);
        List<MCDisplayVar> vars = new ArrayList<>();
        for (int i = 0; i < outputVariables.size(); i++)
        {
            MCOutputVariable ov = outputVariables.get(i);
            // Inactive variables, and a run with no stored results, give no histogram.
            if (!ov.isActive() || results.size() == 0)
            {
                continue;
            }
            PairedDataContainer pdc = new PairedDataContainer();
            double[] values = results.getStatistics(i).getValues();
            double[] count = new double[values.length];
            // The x values run from 1 to n in stored order, not realization numbers, since NaN
            // values were dropped.
            for (int k = 0; k < count.length; k++)
            {
                count[k] = k + 1;
            }
            pdc.setValues(count, new double[][] {values});
            List<PairedDataContainer> list = new ArrayList<>();
            list.add(pdc);
            MCDisplayVar dv = new MCDisplayVar(ov.getStatistic(), getOutputName(ov), ov.getParamId(), list);
            vars.add(dv);
        }
        if (vars.isEmpty())
        {
            return false;
        }
        NonSortingHistogramPlotDialog dlg = new NonSortingHistogramPlotDialog(this, vars);
        dlg.setTitle("Monte Carlo Histograms - " + run.getName());
        dlg.setVisible(true);
        return true;
    }

    /**
     * shows the running mean, with its confidence band, against the number of realizations of each
     * output variable checked for convergence; false when there are none
     */
    public boolean displayConvPlot(RssRun run)
    {
        MCResults results = MCResults.read(getResultsPath(run), outputVariables);
        Vector data = new Vector();
        for (int i = 0; i < outputVariables.size(); i++)
        {
            MCOutputVariable ov = outputVariables.get(i);
            // A convergence plot needs the variable to be checked for convergence and at least two
            // stored realizations.
            if (!ov.isActive() || !ov.hasConv() || results.size() < 2)
            {
                continue;
            }
            // Row 0 of the band is the x data for all three curves; rows 1 to 3 are the mean and
            // its lower and upper bounds.
            double[][] band = results.getRunningMean(i, ov.getConfidence());
            String name = getOutputName(ov);
            String[] labels = {"Mean", "Lower Bound", "Upper Bound"};
            for (int k = 0; k < 3; k++)
            {
                hec.gfx2d.SimplePairedValuesData pv = new hec.gfx2d.SimplePairedValuesData();
                pv.xdata = band[0];
                pv.ydata = band[k + 1];
                pv.name = name + " " + labels[k];
                pv.xunits = "Realization";
                pv.yunits = ov.getStatistic();
                data.add(pv);
            }
        }
        if (data.isEmpty())
        {
            return false;
        }
        hec.gfx2d.G2dDialog dlg = new hec.gfx2d.G2dDialog(null, "Monte Carlo Convergence - " + run.getName(), false, data);
        dlg.setVisible(true);
        return true;
    }

    public Vector getTSInputData(RssAlt alt, HecTime startTime)
    {
        return null;
    }

    public List<String> getCollectionNumbers(RssAlt alt, HecTime startTime)
    {
        return null;
    }

    public void outputReport(AlternativeInputReport report, Element element)
    {
        // Adds the compute settings as attributes and one child element per input and output
        // variable, each with its name and active flag.
        element.setAttribute("ComputeOn", Boolean.toString(useCompute));
        element.setAttribute("Realizations", Integer.toString(numberOfRealizations));
        element.setAttribute("Seed", Long.toString(seed));
        for (MCInputVariableImpl v : inputVariables)
        {
            Element var = new Element("Input_Variable");
            var.setAttribute("Name", v.getShortName());
            var.setAttribute("Active", Boolean.toString(v.isActive()));
            element.addContent(var);
        }
        for (MCOutputVariable v : outputVariables)
        {
            Element var = new Element("Output_Variable");
            var.setAttribute("Name", v.getProxyName());
            var.setAttribute("Statistic", v.getStatistic());
            var.setAttribute("Active", Boolean.toString(v.isActive()));
            element.addContent(var);
        }
    }

    /**
     * The statistic of each output variable in each realization: a tab-separated text file, one
     * line a realization, the realization number first.
     */
    static class MCResults
    {
        private final int columns;
        /**
         * Rows are keyed by realization number and kept in file order; adding an existing number
         * replaces its values in place.
         */
        private final Map<Integer, double[]> rows = new LinkedHashMap<>();

        MCResults(List<MCOutputVariable> outputs)
        {
            // The column count is fixed by the output list given, and read uses it to reject lines
            // of a different width.
            columns = outputs.size();
        }

        int size()
        {
            return rows.size();
        }

        void add(int realization, double[] values)
        {
            rows.put(realization, values);
        }

        static MCResults read(String path, List<MCOutputVariable> outputs)
        {
            MCResults results = new MCResults(outputs);
            File file = new File(path);
            if (!file.exists())
            {
                // A results file that does not exist yet, as before the first compute, gives empty
                // results.
                return results;
            }
            try (BufferedReader in = new BufferedReader(new FileReader(file)))
            {
                String line;
                while ((line = in.readLine()) != null)
                {
                    String[] f = line.split("\t");
                    // Only lines with one field per output variable plus the realization number
                    // are kept, so a file written for a different number of output variables
                    // yields no rows.
                    if (f.length == results.columns + 1)
                    {
                        double[] values = new double[results.columns];
                        for (int i = 0; i < values.length; i++)
                        {
                            values[i] = Double.parseDouble(f[i + 1]);
                        }
                        results.add(Integer.parseInt(f[0]), values);
                    }
                }
            }
            catch (IOException | NumberFormatException e)
            {
                // A parse error stops the read but keeps the rows read before it.
                System.out.println("Failed to read Monte Carlo results " + path + " " + e);
            }
            return results;
        }

        void write(String path)
        {
            // The parent folder is created if needed, and the file is overwritten with every row
            // held.
            new File(path).getParentFile().mkdirs();
            try (BufferedWriter out = new BufferedWriter(new FileWriter(path)))
            {
                for (Map.Entry<Integer, double[]> row : rows.entrySet())
                {
                    // Each row is the realization number followed by every value, tab-separated;
                    // NaN is written as "NaN", which read parses back.
                    StringBuilder buf = new StringBuilder().append(row.getKey());
                    for (double v : row.getValue())
                    {
                        buf.append('\t').append(v);
                    }
                    out.write(buf.toString());
                    out.newLine();
                }
            }
            catch (IOException e)
            {
                System.out.println("Failed to write Monte Carlo results " + path + " " + e);
            }
        }

        DescriptiveStatistics getStatistics(int column)
        {
            DescriptiveStatistics stats = new DescriptiveStatistics();
            for (double[] row : rows.values())
            {
                if (!Double.isNaN(row[column]))
                {
                    stats.addValue(row[column]);
                }
            }
            return stats;
        }

        double getTestProbability(int column, String op, double testValue)
        {
            // Only non-NaN values count, and an unknown operator tests equality. For example,
            // values 3, 5 and 8 with "<" and 6 give 2/3; no values give NaN.
            double[] values = getStatistics(column).getValues();
            int count = 0;
            for (double v : values)
            {
                boolean pass;
                switch (op.trim())
                {
                    case "<":
                        pass = v < testValue;
                        break;
                    case "<=":
                        pass = v <= testValue;
                        break;
                    case ">":
                        pass = v > testValue;
                        break;
                    case ">=":
                        pass = v >= testValue;
                        break;
                    default:
                        pass = v == testValue;
                        break;
                }
                count += pass ? 1 : 0;
            }
            return values.length == 0 ? Double.NaN : (double) count / values.length;
        }

        /** realization numbers, running mean, and the lower and upper bounds of its confidence interval */
        double[][] getRunningMean(int column, double confidencePercent)
        {
            double[] values = getStatistics(column).getValues();
            // z is the two-sided normal quantile, so 95 percent gives the 0.975 quantile, about
            // 1.96.
            double z = new NormalDistribution(null, 0, 1).inverseCumulativeProbability(0.5 + confidencePercent / 200.0);
            double[][] band = new double[4][values.length];
            DescriptiveStatistics running = new DescriptiveStatistics();
            for (int k = 0; k < values.length; k++)
            {
                running.addValue(values[k]);
                // The half width is z·s/√n after n values; the first point has none, since a
                // single value has no spread. With s = 10, n = 25 and 95 percent it is 1.96 × 10 /
                // 5 = 3.92.
                double half = k == 0 ? 0 : z * running.getStandardDeviation() / Math.sqrt(k + 1);
                band[0][k] = k + 1;
                band[1][k] = running.getMean();
                band[2][k] = running.getMean() - half;
                band[3][k] = running.getMean() + half;
            }
            return band;
        }

        /** the confidence interval of the mean is within the relative tolerance of the mean */
        boolean isConverged(int column, double confidencePercent, double relTolPercent)
        {
            double[][] band = getRunningMean(column, confidencePercent);
            int n = band[0].length;
            if (n < 2)
            {
                return false;
            }
            // Only the last point is judged: a mean of 200 with a 5 percent tolerance allows a
            // half width of 10, so 3.92 counts as converged; fewer than two values never converge.
            double half = band[3][n - 1] - band[1][n - 1];
            return half <= Math.abs(band[1][n - 1]) * relTolPercent / 100.0;
        }
    }
}
