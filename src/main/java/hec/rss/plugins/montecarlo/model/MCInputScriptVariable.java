/*
 * Runs user Python scripts as a Monte Carlo input variable, holding one script container per key
 * in KEYS inside one script map. initInputVariable creates a new interpreter with the system bound
 * as network, sets it on the map and runs the initialization script. applyRealization and
 * restoreInputVariable then call the main and cleanup scripts through that same map. Each call
 * passes a new MCVariableContainer built from the alternative's current input variables. The
 * scripts are saved between a marked header line and a marked end line.
 */
package hec.rss.plugins.montecarlo.model;

import hec.rss.model.PythonScriptContainer;
import hec.rss.model.PythonScriptMap;
import hec.rss.model.RssAlt;
import hec.rss.plugins.factories.AltPluginDataFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.python.util.PythonInterpreter;

import rma.util.RMAIO;

/**
 * An input variable set by the user's Python scripts: each defines runScript. The initialization
 * script's runScript(mcData) runs before the realizations, the main script's
 * runScript(randomVal, mcData) in each realization, given the sampled standard uniform, returns
 * the variate, and the cleanup script's runScript(mcData) runs after them. mcData holds the
 * alternative's input variables (MCVariableContainer) and network its system.
 */
public class MCInputScriptVariable extends MCInputVariableImpl
{
    /**
     * The list position gives the index that getScript and runScript use: 0 is initialization, 1
     * is main and 2 is cleanup.
     */
    private static final List<String> KEYS = Arrays.asList("InitScript", "MainScript", "CleanupScript");
    private static final String HEADER = "Script Variable";

    private String description = "";
    private String savePath;
    private PythonScriptMap scripts = new PythonScriptMap();

    public MCInputScriptVariable(String location, String parameter, int paramId, RssAlt alt)
    {
        super(location, parameter, paramId);
        this.alt = alt;
        for (String key : KEYS)
        {
            // Each key gets an empty container at construction, so lookups by key find a container
            // before any file is read.
            scripts.put(key, new PythonScriptContainer());
        }
    }

    @Override
    public int getType()
    {
        return 5;
    }

    @Override
    public String getClassName()
    {
        return "MCInputScriptVariable";
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setSavePath(String savePath)
    {
        this.savePath = savePath;
    }

    /** the initialization (0), main (1) or cleanup (2) script */
    public String getScript(int index)
    {
        return scripts.get(KEYS.get(index)).getScript();
    }

    public void setInitScript(String script)
    {
        scripts.get(KEYS.get(0)).setScript(script);
    }

    public void setMainScript(String script)
    {
        scripts.get(KEYS.get(1)).setScript(script);
    }

    public void setCleanupScript(String script)
    {
        scripts.get(KEYS.get(2)).setScript(script);
    }

    private MCVariableContainer getMCData()
    {
        MCAltPluginData data = alt == null ? null : (MCAltPluginData) alt.getAltPluginData(AltPluginDataFactory.MC);
        // Without alternative plugin data, the scripts receive an empty container instead of null.
        return new MCVariableContainer(data == null ? new ArrayList<MCInputVariableImpl>() : data.getInputVariables());
    }

    /** runs runScript of the script with the arguments; null when the script is empty or fails */
    private Object runScript(int index, Object... args)
    {
        PythonScriptContainer script = scripts.get(KEYS.get(index));
        // A null or blank script returns null without calling the interpreter; for the main
        // script, applyRealization then returns false.
        if (script.getScript() == null || script.getScript().trim().isEmpty())
        {
            return null;
        }
        try
        {
            return script.invokeFunction(args);
        }
        catch (Exception e)
        {
            System.out.println("Monte Carlo script variable " + getShortName() + ": " + KEYS.get(index) + " failed " + e);
            return null;
        }
    }

    @Override
    public boolean initInputVariable(RssAlt alt)
    {
        this.alt = alt;
        // A new interpreter on each initialization keeps Python state from an earlier run out of
        // this one.
        PythonInterpreter interpreter = new PythonInterpreter();
        if (alt != null)
        {
            interpreter.set("network", alt.getSystem());
        }
        scripts.setInterpreter(interpreter);
        // The initialization script's result is ignored, and initialization reports success even
        // when that script is empty or fails.
        runScript(0, getMCData());
        return true;
    }

    @Override
    public boolean applyRealization(double probability)
    {
        Object value = runScript(1, probability, getMCData());
        // A null or non-numeric result leaves the previous variate in place and reports failure.
        if (!(value instanceof Number))
        {
            return false;
        }
        setVariate(((Number) value).doubleValue());
        return true;
    }

    @Override
    public boolean restoreInputVariable(Object... params)
    {
        // The cleanup result is ignored, and restoration always reports success.
        runScript(2, getMCData());
        return true;
    }

    @Override
    protected boolean readField(String label, String data, BufferedReader reader)
    {
        if (super.readField(label, data, reader))
        {
            return true;
        }
        if (label.equals("Description"))
        {
            description = data;
        }
        else if (label.equals("SavePath"))
        {
            savePath = data;
        }
        else if (label.endsWith(HEADER))
        {
            scripts.read(reader);
            for (String key : KEYS)
            {
                if (scripts.get(key) == null)
                {
                    scripts.put(key, new PythonScriptContainer());
                }
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    protected void writeParameters(BufferedWriter writer)
    {
        super.writeParameters(writer);
        RMAIO.fout(writer, "Description:" + description);
        if (savePath != null)
        {
            RMAIO.fout(writer, "SavePath:" + savePath);
        }
        PythonScriptContainer.writeMarkedLine(writer, HEADER + ":");
        // The fixed order writes the initialization, main and cleanup scripts in that order.
        scripts.setWritingOrder(KEYS);
        scripts.write(writer);
        PythonScriptContainer.writeMarkedLine(writer, HEADER + " End");
    }

    @Override
    public MCInputScriptVariable clone()
    {
        // The copy gets its own containers holding the same script text, so editing the copy's
        // scripts leaves this variable's scripts unchanged. The copy's new map has no interpreter
        // until its own initInputVariable runs.
        MCInputScriptVariable copy = (MCInputScriptVariable) super.clone();
        copy.scripts = new PythonScriptMap();
        for (String key : KEYS)
        {
            copy.scripts.put(key, new PythonScriptContainer());
            copy.scripts.get(key).setScript(scripts.get(key).getScript());
        }
        return copy;
    }
}
