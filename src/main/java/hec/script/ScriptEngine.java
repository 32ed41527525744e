package hec.script;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.python.core.CompileMode;
import org.python.core.CompilerFlags;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Runs the program's Jython scripts. A script sees the program's classes (e.g.
 * "from hec.rss.script import PriroVan") and its arguments in sys.argv; its exit code is the value
 * it gives sys.exit, 0 when it ends normally.
 */
public class ScriptEngine
{
	private static ScriptEngine _engine;

	public static synchronized ScriptEngine engine()
	{
		if (_engine == null)
		{
			_engine = new ScriptEngine();
		}
		return _engine;
	}

	private ScriptEngine()
	{
		Properties props = new Properties();
		props.setProperty("python.cachedir", new File(System.getProperty("java.io.tmpdir"), "jython-cache-" + System.getProperty("user.name")).getPath());
		props.setProperty("python.import.site", "false");
		props.setProperty("python.console.encoding", "UTF-8");
		PythonInterpreter.initialize(System.getProperties(), props, new String[0]);
	}

	/**
	 * Runs a script file with the arguments after its name in sys.argv. A script the program ships
	 * (e.g. computeSimulations.py) is taken from the class path when no file of that name is there.
	 *
	 * @return the exit code
	 * @throws Exception when the script fails with an error
	 */
	public int runScriptFile(String scriptFile, String[] args) throws Exception
	{
		File f = new File(scriptFile);
		java.io.InputStream shipped = f.exists() ? null : ScriptEngine.class.getResourceAsStream("/" + f.getName());
		String text = new String(shipped != null ? shipped.readAllBytes() : Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		String[] argv = new String[(args == null ? 0 : args.length) + 1];
		argv[0] = scriptFile;
		if (args != null)
		{
			System.arraycopy(args, 0, argv, 1, args.length);
		}
		return run(text, f.getPath(), argv);
	}

	private int run(String text, String fileName, String[] argv) throws PyException
	{
		PySystemState state = new PySystemState();
		PyList pyArgv = new PyList();
		for (String a : argv)
		{
			pyArgv.append(new PyString(a));
		}
		state.argv = pyArgv;
		state.setClassLoader(Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader() : ScriptEngine.class.getClassLoader());
		PythonInterpreter interp = new PythonInterpreter(null, state);
		try
		{
			interp.exec(Py.compile_flags(text, fileName, CompileMode.exec, new CompilerFlags()));
			return 0;
		}
		catch (PyException e)
		{
			if (e.match(Py.SystemExit))
			{
				PyObject code = e.value;
				// sys.exit(n) raises SystemExit(n): the code is the exception's "code"
				PyObject attr = code == null ? null : code.__findattr__("code");
				if (attr != null)
				{
					code = attr;
				}
				if (code instanceof PyInteger)
				{
					return ((PyInteger) code).getValue();
				}
				return code == null || code == Py.None ? 0 : 1;
			}
			throw e;
		}
		finally
		{
			interp.cleanup();
		}
	}

	/**
	 * Runs a script of the program.
	 *
	 * @return its exit code; 1 when it failed with an error, which is shown to the user
	 */
	public int execute(Script script, String displayName, String name)
	{
		try
		{
			return run(script.getScript(), name == null ? "<script>" : name, new String[] {name == null ? "" : name});
		}
		catch (PyException e)
		{
			report(null, "Script " + displayName + " failed:\n" + e);
			return 1;
		}
	}

	/**
	 * Checks the syntax of a script.
	 *
	 * @return null when it compiles, else the error messages (also shown over parent)
	 */
	public Vector compile(String text, Component parent)
	{
		try
		{
			Py.compile_flags(text, "<script>", CompileMode.exec, new CompilerFlags());
			return null;
		}
		catch (PyException e)
		{
			Vector<String> msgs = new Vector<>();
			msgs.add(e.toString());
			report(parent, "Syntax error:\n" + e);
			return msgs;
		}
	}

	private static void report(Component parent, String msg)
	{
		System.out.println(msg);
		if (parent != null && !java.awt.GraphicsEnvironment.isHeadless())
		{
			JOptionPane.showMessageDialog(parent, msg, "Script", JOptionPane.ERROR_MESSAGE);
		}
	}
}
