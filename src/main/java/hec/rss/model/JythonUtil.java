package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ApplicationProperties;
import hec.lang.UserId;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Shared helpers for starting Jython, compiling scripts and optionally connecting a remote Python
 * debugger to an interpreter.
 */
public class JythonUtil {
    /**
     * log level for script text
     */
    public static final int LOG_SCRIPT_TEXT_LEVEL = 7;
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * This static AtomicBoolean tracks whether the static initPython method has been run already
     * (true = yes it has run)
     *
     * the AtomicBoolean is thread safe
     */
    public static final transient AtomicBoolean pyInitCalled = new AtomicBoolean(false);

    /**
     * var to detect jython debugger properties
     */
    public static final String PROP_PREFIX = "jython.debug.";
    /**
     * property to detect if a file is being provided with jython debug code. If there is some reason the python debug code
     * takes multiple lines, you can use a text file with the debug code and pass this property
     */
    public static final String FILE = "file";
    /**
     * these properties help control debugger choices
     */
    public static final String DEBUGGER = "debugger";
    public static final String HOSTNAME = "hostname";
    public static final String PORT = "port";
    /**
     * REDIRECT_OUTPUT is used to control whether your python code component features
     * that print to STDOUT, e.g. a script print statement, are redirected to the debugger
     */
    public static final String REDIRECT_OUTPUT = "redirectOutput";
    /**
     * SUSPEND_AFTER_CONNECT indicates whether or not the connection to the debugger pauses
     * execution in your code.
     */
    public static final String SUSPEND_AFTER_CONNECT = "suspendAfterConnect";
    /**
     * some defaults
     */
    public static final String LOCALHOST = "localhost";
    /**
     * The default debugger port
     */
    public static final int DEFAULT_PORT = 12345;

    /**
     * Returns the absolute application home directory
     *
     * @return returns "APP_HOME" system property value minus the "/." (if any)
     */
    public static String getAppHomeDirectory()
    {
        String sep = File.separator;
        String retval;

        // A missing app home falls back to the working directory.
        if (((retval = ApplicationProperties.getAppHome()) == null))
        {
            retval = ".";
        }
        //remove the "/." if present at the end
        try
        {
            //create a java.io.File so we can get the absolute path
            String temp = retval;
            File temp_file = new File(temp);
            //get absolute path
            temp = temp_file.getAbsolutePath();

            //check for the "/." at the end of the file name
            if (temp.endsWith(sep + "."))
            {
                // Drops the trailing separator and dot. For example, "/work/." becomes "/work".
                temp = temp.substring(0, temp.length() - 2);
            }
            retval = temp;
        }
        catch (Exception ee) //if getAbsolutePath throws an exception just return the directory value
        {
        }


        return retval;

    }

    /**
     *
     * @param home the value returned from a call to getAppHomeDirectory ("APP_HOME" minus the "/.")
     * @return returns the python path as the scripts directory under home followed by
     *                  the jythonlib.jar lib path
     */
    public static String buildPythonPath(String home)
    {
        /* The jythonlib.jar lib path is taken from the class path when jythonlib.jar
         * is on it, otherwise from home/jar/jythonlib.jar/lib
         */
        String pathName = home;

        // get the path for jar file
        String javaClass = System.getProperty("java.class.path");
        // The first class path entry whose text contains jythonlib.jar wins.
        StringTokenizer st = new StringTokenizer(javaClass, File.pathSeparator);
        String token = null;
        boolean found = false;

        String jythonPath = null;

        while (st.hasMoreTokens())
        {
            token = st.nextToken();
            if (token.indexOf("jythonlib.jar") >= 0)
            {
                System.out.println("found jythonlib.jar in classpath" + token);
                jythonPath = token;
                found = true;
                break;
            }
        }
        if (found)
        {
            // Appended with "/" whatever the platform separator is.
            jythonPath += "/lib";
        }
        else
        {
            String sp = File.separator;
            jythonPath = home + sp + "jar" + sp + "jythonlib.jar/lib";
        }

        // Ensures exactly one separator before "scripts".
        if (!pathName.endsWith(File.separator))
        {
            pathName += File.separator;
        }

        // Joins the two entries with the platform path separator. For example, home "/app" without
        // the jar on the class path gives "/app/scripts:/app/jar/jythonlib.jar/lib" on Unix.
        pathName += "scripts" + File.pathSeparator + jythonPath;

        return pathName;

    }//end of buildPythonPath method

    public static PythonInterpreter createInterpreter()
    {
        initPython();
        PythonInterpreter pi = new PythonInterpreter();
        return pi;
    }

    public static synchronized void initPython()
    {
        // getAndSet lets exactly one caller perform the one-time setup.
        boolean alreadycalled = pyInitCalled.getAndSet(true);

        if (!alreadycalled)
        {

            // use the "python.path" system property, or build it from the app home directory
            String name = getAppHomeDirectory();
            // An explicit python.path property takes precedence. A built path is written back so
            // later readers see the same value.
            String path = System.getProperty("python.path");
            if (path == null)
            {
                path = buildPythonPath(name);
                System.setProperty("python.path", path);
            }
            Properties newprops = new Properties();
            newprops.setProperty("python.path", path);

            // Passes a single empty argument so sys.argv is [''].
            PythonInterpreter.initialize(System.getProperties(), newprops, new String[]
            {
                ""
            });
            Py.getSystemState();
            // Makes the Java model package importable from scripts.
            PySystemState.add_package("hec.rss.model");
        }

    }

    /**
     * Returns null for null or empty text. The path, when given, is used as the code's file name.
     */
    public static PyCode compileScript(String scriptText, String scriptPath)
    {
        PyCode pyCode = null;
        if (scriptText != null && !scriptText.isEmpty())
        {
            JythonUtil.initPython();
            try (PythonInterpreter interp = new PythonInterpreter())
            {
                if (scriptPath == null)
                {
                    pyCode = interp.compile(scriptText);
                }
                else
                {
                    pyCode = interp.compile(scriptText, scriptPath);
                }
            }
        }
        return pyCode;
    }

    /**
     * Attempts to check properties and connect a remote debugger to the current interpreter instance
     * <p>
     * To allow good, isolated, exception handling during debugger connection attempt a try/catch/log is in place
     * around the process.
     * </p>
     *
     * @param pi the current interpreter in use
     * @param fileManager may be null if debugger is being connected via properties, otherwise should be present in case the properties reference a file containing debugger commands to run
     */
    public static void attachDebugger(PythonInterpreter pi, RmiFileManager fileManager)
    {
        String command = null;//will be populated with debugging commands
        String propFile = PROP_PREFIX + FILE;//property key that supplies the path of a file containing valid debug commands
        String filePath = System.getProperty(propFile, null);
        // A file property takes precedence over the debugger properties. Without a file manager,
        // nothing is connected.
        if (filePath != null && fileManager == null)
        {
            logger.atWarning().log("Jython Debug file property detected, but provided FileManager was null, cannot read debug snippet from:%s.  Debugger will not be connected.", filePath);
        }
        else if (filePath != null)
        {
            logger.atFine().log("Jython Debug file property detected, will attempt to read debug snippet from:%s", filePath);
            //should get debug commands from file
            command = readDebugFile(filePath, fileManager);

        }
        else
        {
            //check to see if debugging properties have been given, construct commands for debugger connection if valid
            //below are properties often used when specifying a debugger connection
            final String propDebugger = PROP_PREFIX + DEBUGGER;//property key that specifies the remote debugger to use, selects the snippet to build
            final String propHostname = PROP_PREFIX + HOSTNAME;//property key that supplies the hostname for the debug connection
            final String propPort = PROP_PREFIX + PORT;//property key that supplies the port for the debug connection
            final String propRedirectOutput = PROP_PREFIX + REDIRECT_OUTPUT;//property to decide whether or not to redirect stdout
            final String propSuspendAfterConnect = PROP_PREFIX + SUSPEND_AFTER_CONNECT;//property to decide whether script should pause immediately after connecting to debugger

            String debugger = System.getProperty(propDebugger, null);// most properties will only matter if debugger is set

            if (debugger != null)
            {
                String host = System.getProperty(propHostname, LOCALHOST);
                // Defaults are localhost and port 12345, with output redirected and no pause after
                // connecting. A port that does not parse also falls back to the default.
                int port = Integer.getInteger(propPort, DEFAULT_PORT);
                boolean redirectOutput = getBooleanProperty(propRedirectOutput, Boolean.TRUE);
                boolean suspendAfterConnect = getBooleanProperty(propSuspendAfterConnect, Boolean.FALSE);
                if ("pycharm".equalsIgnoreCase(debugger))
                {
                    StringBuilder sb = new StringBuilder();
                    String module = "pydevd_pycharm";
                    sb.append("import " + module + "\n");
                    // Defaults produce, for example, "pydevd_pycharm.settrace('localhost',
                    // port=12345, stdoutToServer=True, stderrToServer=True, suspend=False)".
                    sb.append(String.format("%s.settrace('%s', port=%d", module, host, Integer.valueOf(port)));
                    if (redirectOutput)
                    {
                        sb.append(", stdoutToServer=True, stderrToServer=True");
                    }
                    if (!suspendAfterConnect)
                    {
                        sb.append(", suspend=False");
                    }
                    sb.append(")\n");
                    command = sb.toString();
                }
                else if ("pydev".equalsIgnoreCase(debugger))
                {
                    StringBuilder sb = new StringBuilder();
                    String module = "pydevd";
                    sb.append("import " + module + "\n");
                    sb.append(String.format("%s.settrace('%s', port=%d", module, host, Integer.valueOf(port)));
                    if (redirectOutput)
                    {
                        sb.append(", stdoutToServer=True, stderrToServer=True");
                    }
                    if (!suspendAfterConnect)
                    {
                        sb.append(", suspend=False");
                    }
                    sb.append(")\n");
                    command = sb.toString();
                }
                else if ("remotepdb".equalsIgnoreCase(debugger))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("from remote_pdb import RemotePdb\n");
                    sb.append(String.format("RemotePdb('%s', %d", host, Integer.valueOf(port)));
                    if (redirectOutput)
                    {
                        sb.append(", patch_stdstreams=True");
                    }
                    sb.append(").set_trace()\n");
                    command = sb.toString();
                }
                else if ("rpdb".equalsIgnoreCase(debugger))
                {
                    // This snippet ignores the redirect and suspend settings.
                    StringBuilder sb = new StringBuilder();
                    sb.append("import rpdb\n");
                    sb.append("rpdb.Rpdb(");
                    sb.append("addr='" + host + "'");
                    sb.append(", port=" + port);
                    sb.append(").set_trace()");
                    command = sb.toString();
                }
                else
                {
                    logger.atWarning().log("Unrecognized remote jython debugger \"%s\" requested. Create a file with the necessary debug snippet and use the property %s instead.", debugger, propFile);
                }
            }
        }

        if (command != null && !command.isEmpty())
        {
            //have debugger connection commands, try to execute them
            try
            {
                // Failures are logged and never propagate, so the script runs without a debugger.
                pi.exec(command);
            }
            catch (PyException pe)
            {
                // Normalizing fills in the exception type and value before they are read.
                pe.normalize();
                String exceptionType = PyException.exceptionClassName(pe.type);
                String excVal = "";
                if (pe.value != null)
                {
                    excVal = pe.value.toString();
                    if (excVal == null) excVal = "";
                }
                // A refused connection just means no debugger is listening, so it is logged at
                // info only.
                if ("error".equals(exceptionType) && excVal.contains("Connection refused"))
                {
                    //log that python code attempted to debug, but no debugger was actually listening
                    logger.atInfo().log("Connection to remote debugger was refused. " + excVal);
                }
                else
                {
                    //log the exception and move on in case the debugger exception was not some known flavor of connection refused
                    logger.atWarning().withCause(pe).log("Could not connect to remote debugger");
                }
            }
        }

    }

    /**
     * Attempts to retrieve the specified boolean property
     *
     * @param property the property to retrieve
     * @param defaultValue the value to return if the desired property was not found or could not be read
     * @return the boolean value of the desired property
     */
    public static Boolean getBooleanProperty(String property, Boolean defaultValue)
    {
        Boolean retVal = defaultValue;//use default unless able to retrieve the override
        if (property != null && !property.isEmpty())
        {
            try
            {
                String tempString = System.getProperty(property);
                if (tempString != null && !tempString.isEmpty())
                {
                    // Any text other than "true", ignoring case, yields false rather than the
                    // default. An empty value keeps the default.
                    retVal = Boolean.parseBoolean(tempString);
                }
            }
            catch (IllegalArgumentException | NullPointerException npe)
            {
                logger.atInfo().withCause(npe).log("Could not retrieve property:" + property);
            }
        }
        return retVal;
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    private static String readDebugFile(String filePath, RmiFileManager fileManager)
    {
        String text = null;
        try
        {
            Identifier fileId = fileManager.openFile(UserId.getUserId(), new Identifier(filePath));
            StringBuilder sb = new StringBuilder();
            boolean read = readFileInto(fileId, sb);
            if (read)
            {
                text = sb.toString();
            }
        }
        catch (RemoteException re)
        {
            logger.atWarning().withCause(re).log("RemoteException while trying to retrieve debug text from file:" + filePath);
        }
        catch (IOException ioe)
        {
            logger.atWarning().withCause(ioe).log("IOException while trying to retrieve debug text from file:" + filePath);
        }
        return text;
    }

    private static boolean readFileInto(Identifier fid, StringBuilder sb)
        throws IOException
    {
        boolean readSomething = false;
        if (fid != null)
        {
            HecFile theFile = null;
            try
            {
                theFile = fid.getFile();
                // The reader is closed by try-with-resources before the file is closed in finally,
                // even when reading fails.
                try (BufferedReader reader = theFile.getBufferedReader())
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                        // Every line, including the last, ends with a newline. An empty file still
                        // counts as read.
                        sb.append("\n");
                    }
                    readSomething = true;
                }
            }
            finally
            {
                if (theFile != null)
                {
                    theFile.close();
                }
            }
        }
        return readSomething;
    }

}//end of JythonUtil class
