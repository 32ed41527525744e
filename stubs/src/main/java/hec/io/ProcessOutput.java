// Stand-in for the maker's hec.io.ProcessOutput: the exit code and output lines of a program run.
package hec.io;

import java.io.Serializable;
import java.util.Vector;

public class ProcessOutput implements Serializable {
    private final String[] _command;
    private int _exitCode;
    private Vector _output = new Vector();

    public ProcessOutput(String[] command) {
        _command = command;
    }

    public ProcessOutput(String command) {
        this(new String[] {command});
    }

    public int getExitCode() {
        return _exitCode;
    }

    public void setExitCode(int exitCode) {
        _exitCode = exitCode;
    }

    /** The output lines as text. */
    public Vector getProcessOutput() {
        return _output;
    }

    public void setProcessOutput(Vector output) {
        _output = output;
    }

    @SuppressWarnings("unchecked")
    public void addProcessOutput(ProcessOutputLine line) {
        _output.add(line.toString());
    }

    @Override
    public String toString() {
        return String.join(" ", _command == null ? new String[0] : _command) + " -> " + _exitCode;
    }
}
