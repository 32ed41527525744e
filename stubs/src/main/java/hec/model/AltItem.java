// Stand-in for the maker's hec.model.AltItem: an alternative of a simulation run, by program, name and position.
package hec.model;

import java.io.Serializable;

public class AltItem implements Serializable {
    private String _program;
    private String _altName;
    private int _altIndex;
    private int _modelPosition;

    /** The program's callers give the position, then the index of the model alternative. */
    public AltItem(String program, String altName, int modelPosition, int altIndex) {
        _program = program;
        _altName = altName;
        _altIndex = altIndex;
        _modelPosition = modelPosition;
    }

    public String getProgram() {
        return _program;
    }

    public String getAltName() {
        return _altName;
    }

    public int getAltIndex() {
        return _altIndex;
    }

    public int getModelPosition() {
        return _modelPosition;
    }

    @Override
    public String toString() {
        return _program + ":" + _altName;
    }
}
