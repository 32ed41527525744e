/*
 * Holds eight on/off choices of extra results and saves them as a text block.
 * writeOutputVariableOptions writes BEGIN, then one Key=value line per flag, then END.
 * readOutputVariableOptions starts after the BEGIN line and reads up to END. clone and copyFrom
 * both copy every flag. Since all fields are primitive booleans, the shallow super.clone already
 * gives an independent copy.
 */
package hec.wqenginecore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * Which results beside the constituents a compute writes: the cell volume, flow, velocity and mass,
 * the heat budget terms, the NSM pathways and derived variables, and the general constituent
 * pathways. None are written unless chosen.
 */
public class OutputVariableOptions implements Cloneable {
    /**
     * The reader compares END after trimming and ignoring case, so changing either marker stops
     * blocks written with the old markers from being recognized.
     */
    public static final String BEGIN = "OutputVariablesBegin";
    public static final String END = "OutputVariablesEnd";

    private boolean _outputCellVolume;
    private boolean _outputCellFlow;
    private boolean _outputCellVelocity;
    private boolean _outputCellMass;
    private boolean _outputHeatBudget;
    private boolean _outputNsmPathways;
    /**
     * Written and read under the key NsmVariables, not under the field's spelling.
     */
    private boolean _outputNsmVaribles;
    private boolean _outputGeneralPathways;

    public boolean shouldOutputCellVolume() { return _outputCellVolume; }
    public void setOutputCellVolume(boolean output) { _outputCellVolume = output; }

    public boolean shouldOutputCellFlow() { return _outputCellFlow; }
    public void setOutputCellFlow(boolean output) { _outputCellFlow = output; }

    public boolean shouldOutputCellVelocity() { return _outputCellVelocity; }
    public void setOutputCellVelocity(boolean output) { _outputCellVelocity = output; }

    public boolean shouldOutputCellMass() { return _outputCellMass; }
    public void setOutputCellMass(boolean output) { _outputCellMass = output; }

    public boolean shouldOutputHeatBudget() { return _outputHeatBudget; }
    public void setOutputHeatBudget(boolean output) { _outputHeatBudget = output; }

    public boolean shouldOutputNsmPathways() { return _outputNsmPathways; }
    public void setOutputNsmPathways(boolean output) { _outputNsmPathways = output; }

    public boolean shouldOutputNsmVaribles() { return _outputNsmVaribles; }
    public void setOutputNsmVaribles(boolean output) { _outputNsmVaribles = output; }

    public boolean shouldOutputGeneralPathways() { return _outputGeneralPathways; }
    public void setOutputGeneralPathways(boolean output) { _outputGeneralPathways = output; }

    @Override
    public OutputVariableOptions clone() {
        try {
            return (OutputVariableOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; it is wrapped as unchecked so
            // that clone need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies every flag from other into this existing instance and keeps its identity; a null
     * other throws NullPointerException on the first field access.
     */
    public void copyFrom(OutputVariableOptions other) {
        _outputCellVolume = other._outputCellVolume;
        _outputCellFlow = other._outputCellFlow;
        _outputCellVelocity = other._outputCellVelocity;
        _outputCellMass = other._outputCellMass;
        _outputHeatBudget = other._outputHeatBudget;
        _outputNsmPathways = other._outputNsmPathways;
        _outputNsmVaribles = other._outputNsmVaribles;
        _outputGeneralPathways = other._outputGeneralPathways;
    }

    /**
     * Writes the options as a block of key=value lines between BEGIN and END lines.
     */
    public void writeOutputVariableOptions(BufferedWriter fout) {
        // The keys are written in a fixed order, but the reader matches by key, so the order of
        // lines does not matter when reading.
        RMAIO.fout(fout, BEGIN);
        RMAIO.fout(fout, "CellVolume=" + _outputCellVolume);
        RMAIO.fout(fout, "CellFlow=" + _outputCellFlow);
        RMAIO.fout(fout, "CellVelocity=" + _outputCellVelocity);
        RMAIO.fout(fout, "CellMass=" + _outputCellMass);
        RMAIO.fout(fout, "HeatBudget=" + _outputHeatBudget);
        RMAIO.fout(fout, "NsmPathways=" + _outputNsmPathways);
        RMAIO.fout(fout, "NsmVariables=" + _outputNsmVaribles);
        RMAIO.fout(fout, "GeneralPathways=" + _outputGeneralPathways);
        RMAIO.fout(fout, END);
    }

    /**
     * Reads the lines after a BEGIN line up to and including the END line. Unknown keys are
     * skipped.
     */
    public void readOutputVariableOptions(BufferedReader fin) throws IOException {
        String line;
        // Stops at the END line, which is consumed, or at end of input; a block with no END reads
        // to the end of the stream.
        while ((line = fin.readLine()) != null && !END.equalsIgnoreCase(line.trim())) {
            String key = RMAIO.getType(line, "=");
            boolean value = RMAIO.parseBoolean(RMAIO.getParam(line, "="), false);
            // Keys match without regard to case. An unknown key changes nothing, and flags whose
            // keys are absent keep their current values. For example, a block holding only
            // CellFlow=true leaves the other seven flags as they were.
            if ("CellVolume".equalsIgnoreCase(key)) {
                _outputCellVolume = value;
            } else if ("CellFlow".equalsIgnoreCase(key)) {
                _outputCellFlow = value;
            } else if ("CellVelocity".equalsIgnoreCase(key)) {
                _outputCellVelocity = value;
            } else if ("CellMass".equalsIgnoreCase(key)) {
                _outputCellMass = value;
            } else if ("HeatBudget".equalsIgnoreCase(key)) {
                _outputHeatBudget = value;
            } else if ("NsmPathways".equalsIgnoreCase(key)) {
                _outputNsmPathways = value;
            } else if ("NsmVariables".equalsIgnoreCase(key)) {
                _outputNsmVaribles = value;
            } else if ("GeneralPathways".equalsIgnoreCase(key)) {
                _outputGeneralPathways = value;
            }
        }
    }
}
