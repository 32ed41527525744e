/*
 * Wraps one Python script for the Jython interpreter. The text is compiled lazily on the first run
 * or call, executed against a locals map, and can have one of its functions called with Java
 * arguments. setScript drops any compiled code so the next use recompiles, and setContext exposes
 * the current variable and the manager to the script as currentVariable and network. Scripts are
 * saved as plain lines and read back until a line that starts with the six-character marker and
 * contains "End"; the static helpers build and parse such marked lines.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.script.Script;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

import rma.util.RMAIO;

public class PythonScriptContainer extends Script implements Cloneable {
	
	private PyCode compiledCode;
	private PyStringMap locals = new PyStringMap();
	private PythonInterpreter interpreter;
	/**
	 * This prefix starts every marked line; readFrom and extractTagValue rely on it being exactly
	 * six characters.
	 */
	public static String marker = "#~*!+)";
	
	public PythonScriptContainer() {
		setScript("");
		compiledCode = null;
		interpreter = null;
	}

	/**
	 * Compiles the python script. Throws an exception if script not set or has an error.
	 * @throws Exception
	 */
	public void compile() throws Exception {
		if (_script.isEmpty()) {
			throw new Exception("Script has not been set ... Unable to compile");
		}
		// The interpreter is created once and gets locals at creation; later changes reach it
		// through setContext, which installs the map again.
		if (interpreter == null) {
			interpreter = new PythonInterpreter();
			if (locals != null) {
				interpreter.setLocals(locals);
			}
		}
		compiledCode = interpreter.compile(getScript());

	}

	public void run() throws Exception {
		if (compiledCode == null)
			compile();
		interpreter.eval(compiledCode);
	}
	
	/**
	 * Executes the whole script to define its functions, then calls the function named by the
	 * first "def" in the text; arguments go through Py.java2py and the result comes back as a Java
	 * object.
	 */
	public Object invokeFunction(Object[] args) throws Exception {
		if (compiledCode == null)
			compile();
		PyObject[] pyArgs = new PyObject[args.length];
		for (int i = 0; i < pyArgs.length; i++) {
			pyArgs[i] = Py.java2py(args[i]);
		}
		interpreter.exec(compiledCode);
		PythonInterpreter pi = interpreter;
		PyObject result;
		PythonScriptContainer me = this;
		// With spaces removed, "def area(w, h):" becomes "defarea(w,h):", and the text between
		// "def" and the next "(" gives "area"; a "def" earlier in the text, even in a comment,
		// would be taken instead.
		String method = me._script.replace(" ", "");
		// Figure out what the current function/method name is
		int index = method.indexOf("def") + 3;
		method = method.substring(index, method.length());
		index = method.indexOf("(");
		method = method.substring(0, index);

		PyObject invokee = pi.get(method);
		result = invokee.__call__(pyArgs);
		return result.__tojava__(Object.class);
	}

	/**
	 * Clearing compiledCode makes run and invokeFunction recompile the new text.
	 */
	public void setScript(String script) {
		compiledCode = null;
		this._script = script;
	}

	public PyCode getCompiledCode() {
		return compiledCode;
	}

	public void setCompiledCode(PyCode compiledCode) {
		this.compiledCode = compiledCode;
	}

	public PyStringMap getLocals() {
		return locals;
	}

	public void setLocals(PyStringMap locals) {
		this.locals = locals;
	}

	public void setContext(Object currentVariable, Manager manager) {
		locals.__setitem__("currentVariable", Py.java2py(currentVariable));
		locals.__setitem__("network", Py.java2py(manager));
		if (interpreter != null) {
			interpreter.setLocals(locals);
		}
	}

	public PythonInterpreter getInterpreter() {
		return interpreter;
	}

	public void setInterpreter(PythonInterpreter interpreter) {
		this.interpreter = interpreter;
	}
	
	/**
	 * The copy gets the same interpreter, locals map and compiled code objects, so context set
	 * through one is seen by the other.
	 */
	public PythonScriptContainer duplicate() {
		PythonScriptContainer pc = new PythonScriptContainer();
		pc.setScript(_script);
		pc.setInterpreter(this.interpreter);
		pc.setLocals(this.locals);
		pc.setCompiledCode(this.compiledCode);
		return pc;
	}
	
	/**
	 * Reads script lines up to the marked end line. The script is only set
	 * when the end line is found.
	 * @param reader
	 */
	public void readFrom(BufferedReader reader) {
		try {
			String in = reader.readLine();
			StringBuilder script = new StringBuilder();
			while (in != null) {
				// A marked line without "End" is kept as script text. Lines are joined with the
				// platform line separator, and if the stream ends before the end line the script
				// is left unchanged.
				if (in.length() >= 6 && in.substring(0, 6).equals(marker)) {
					if (in.contains("End")){
						this.setScript(script.toString());
						return;
					}
				}
				if (script.length() != 0)
					script.append(System.getProperty("line.separator"));
				script.append(in);
				in = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println("Failed to read python script. " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void writeTo(BufferedWriter writer) {
		String script = getScript();
		RMAIO.fout(writer, script);
	}
	
	/**
	 * Writes a string marked for reading. These will avoid collisions with scripts containing ':'
	 * @param writer
	 * @param line
	 */
	public static void writeMarkedLine(BufferedWriter writer, String line) {
		line = marker + line;
		try {
			// Write errors are printed, not thrown.
			writer.write(line, 0, line.length());
			writer.newLine();
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracts the name from a marked string
	 * @param line
	 * @param prefix
	 * @return
	 */
	public static String extractTagValue(String line, String prefix) {
		// E.g. marker + "Script:pump" with ":" gives "Script"; without the prefix, the whole
		// trimmed line comes back, marker included.
		String retval = "";
		int index = line.indexOf(prefix);
		if (index >= 0) {
			retval = line.substring(6, index).trim();
		} else {
			retval = line.trim();
		}
		return retval;
	}
	
	/**
	 * Extracts the value from a marked string
	 * @param line
	 * @param prefix
	 * @return
	 */
	public static String extractValue(String line, String prefix) {
		return extractValueAfter(line, prefix, true);
	}
	
	/**
	 * Returns the text after the first prefix, trimmed when truncate is set, so "Script:pump"
	 * gives "pump"; a line without the prefix gives "".
	 */
	public static String extractValueAfter(String line, String prefix, boolean truncate) {
		String retval = "";
		int index = line.indexOf(prefix);
		if (index >= 0) {
			retval = line.substring(index + prefix.length());
			if (truncate) {
				retval = retval.trim();
			}
			if (retval.isEmpty()) {
				retval = "";
			}
		}
		return retval;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
