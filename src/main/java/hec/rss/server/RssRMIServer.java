/*
 * Starts the RSS RMI server process and can also run a Python script through the RSS client. main
 * first registers class-name mappings and DSS defaults and installs a shutdown hook that prints
 * uptime. It then finds the first .py argument and builds the server, whose constructor registers
 * an RmiAppImpl named RssServer and starts it. If a script was found, the arguments after it go to
 * launchScript, which runs the client start call on the AWT event thread. main exits with any
 * nonzero returned code, or with 1 on any throwable. A static block sets the time-series record
 * class when the class is initialized.
 */
package hec.rss.server;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImplFactory;
import hec.clientapp.server.RmiAppImpl;
import hec.clientapp.util.DssUtilities;
import hec.clientapp.util.VersionUtilities;
import hec.model.ClassNameMapper;
import hec.rss.client.RSS;
import hec.rss.model.RssTSRecordImpl;
import hec.watershed.model.ModelAlt;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.server.RMIServer;

/**
 * PriroVan RMI server. Constructing it registers an RmiAppImpl named RssServer and starts serving.
 */
public class RssRMIServer extends RMIServer
	{
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();
	private static String serverName = "RssServer";
	private RmiAppImpl _RmiAppImpl;

	public RssRMIServer() throws RemoteException
		{
		super();
		// port is inherited from RMIServer.
		_RmiAppImpl = new RmiAppImpl(port);
		_RmiAppImpl.setName(serverName);
		setServer(_RmiAppImpl);
		startServer();
		}

	public static void main(String[] args)
		{
		final long start = System.currentTimeMillis();
		VersionUtilities.printVersionInformationFor("PriroVan", RSS.class);
		DssUtilities.setupDSSDefaultsForApp("PriroVan");
		// Each old hec.model name is registered against the current class name before the server
		// is built, so lookups through ClassNameMapper made after this point see the mappings.
		ClassNameMapper.addClassNameMapping("hec.model.StreamAlignment", StreamAlignment.class.getName());
		ClassNameMapper.addClassNameMapping("hec.model.ModelAlt", ModelAlt.class.getName());
		ClassNameMapper.addClassNameMapping("hec.model.SimulationPeriod", SimulationPeriod.class.getName());
		ClassNameMapper.addClassNameMapping("hec.model.TSDataSet", TSDataSet.class.getName());
		SimulationRun.setDefaultModelAltClassName(ModelAlt.class.getName());
		// The hook measures from start, captured at the top of main, and prints whole seconds: an
		// uptime of 125400 ms prints 125.
		Runtime.getRuntime()
			   .addShutdownHook(new Thread()
			   {
			   public void run()
				   {
				   final long end = System.currentTimeMillis();
				   System.out.println("PriroVan Server was alive for " + (end - start)/1000 + " seconds");
				   }
			   });
		String scriptPath = null;
		int index=0;
		// index is kept after the loop. It points at the first argument ending in .py or .PY, or
		// equals args.length when there is none; mixed case such as .Py is not matched.
		for (; index < args.length; index++)
			{
			String arg = args[index];
			if (arg.endsWith(".py") || arg.endsWith(".PY"))
				{
				scriptPath = arg;
				_runningScript = true;
				break;
				}
			}
		setRmiPort(args);
		// From here on, standard error output goes to standard output.
		System.setErr(System.out);
		setRmiPort(args);
		try
			{
			new RssRMIServer();
			System.out.println("RssRMIServer started");
			}
		catch (Exception ex)
			{
			System.out.println("exception: " + ex.getMessage());
			ex.printStackTrace();
			}

		if (scriptPath != null)
			{
			String[] shiftedArgs = null;
		        // The script's arguments start right after it. With args {a.py, x, y}, index is 0,
		        // shiftIX is 1 and shiftedArgs becomes {x, y}; with only {a.py}, shiftedArgs stays
		        // null.
		        int shiftIX = index +1;
			if (args.length >  shiftIX)
				{
		// pass the arguments after the script on to it
		                shiftedArgs = new String[args.length - shiftIX];
				System.arraycopy(args, shiftIX, shiftedArgs, 0, shiftedArgs.length);
				}

			try
				{
				// A nonzero code ends the JVM with that code; 0 just returns from main.
				int exitCode = launchScript(scriptPath, shiftedArgs);
				if (exitCode != 0)
					{
					System.exit(exitCode);
					}
				return;
				}
			catch (Throwable ex)
				{
				// Any failure, including an Error, is logged with its cause and ends the JVM with
				// code 1.
				logger.atSevere().withCause(ex).log("RssRMIServer::main. Exception from running script %s", scriptPath);
				System.exit(1);
				return;
				}
			}
		}

	/**
	 * Runs the script as the program runs one given on its command line (RSS script.py args): with
	 * the program's application, without its window, for the script API. A script that exits with
	 * a code other than 0 ends the program with it.
	 *
	 * @return 0 once the script has run
	 */
	public static int launchScript(String scriptPath, String[] args) throws Exception
		{
		// The client's argument array puts the script first: for script s and args {x, y} it is
		// {s, x, y}, and null args give {s}.
		String[] rssArgs = new String[1 + (args == null ? 0 : args.length)];
		rssArgs[0] = scriptPath;
		if (args != null)
			{
			System.arraycopy(args, 0, rssArgs, 1, args.length);
			}
		// invokeAndWait blocks until the start call finishes on the AWT event thread. An exception
		// thrown there reaches the caller wrapped in an InvocationTargetException.
		java.awt.EventQueue.invokeAndWait(() -> RSS.startPriroVan(rssArgs));
		return 0;
		}

	static
		{
		// This runs when the class is initialized, before main, so the factory is given
		// RssTSRecordImpl's class name before any server code runs.
		TSRecordImplFactory.setTSRecordClass(RssTSRecordImpl.class.getName());
		}
	}
