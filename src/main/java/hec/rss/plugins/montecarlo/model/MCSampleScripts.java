/*
 * Holds three Jython scripts (initialization, main and cleanup) in the inherited script map, runs
 * each one on request, and writes all three as one block. The presample flag changes only the
 * label used in error messages and in the written title. Each run method skips a script that is
 * null or empty, and it prints any exception instead of rethrowing it.
 */
package hec.rss.plugins.montecarlo.model;

import hec.rss.model.PythonScriptContainer;
import hec.rss.model.PythonScriptMap;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

import org.python.util.PythonInterpreter;

/**
 * Stores pre/post-sample and cleanup scripts for
 * Monte Carlo and provides compute functionality.
 * 
 */
public class MCSampleScripts extends PythonScriptMap {
	private static String INIT_KEY = "InitScript";
	private static String MAIN_KEY = "MainScript";
	private static String CLEANUP_KEY = "CleanupScript";
	
	public static String PRESAMPLE_HEADER = "Pre-Sample Script";
	public static String POSTSAMPLE_HEADER = "Post-Sample Script";
	
	private boolean presample;
	
	/**
	 * The getters and setters call get(...) on the fixed keys without a null check, so the
	 * constructor puts an empty container under each key before any of them can be called.
	 */
	public MCSampleScripts(boolean presample) {
		super();
		this.presample = presample;
		
		put(INIT_KEY, new PythonScriptContainer());
		put(MAIN_KEY, new PythonScriptContainer());
		put(CLEANUP_KEY, new PythonScriptContainer());
	}
	
	public String getInitScript() {
		return get(INIT_KEY).getScript();
	}
	public String getMainScript() {
		return get(MAIN_KEY).getScript();
	}
	public String getCleanupScript() {
		return get(CLEANUP_KEY).getScript();
	}
	
	public void setInitScript(String initial) {
		get(INIT_KEY).setScript(initial);
	}
	public void setMainScript(String main) {
		get(MAIN_KEY).setScript(main);
	}
	public void setCleanupScript(String cleanup) {
		get(CLEANUP_KEY).setScript(cleanup);
	}
	
	/**
	 * Executes the initialization script with Jython.
	 */
	public void runInitScript() {
		// A null or empty script is treated as an unset stage, so the method returns without
		// running anything.
		if (getInitScript() == null || getInitScript().isEmpty()) {
			return;
		}
		try {
			get(INIT_KEY).run();
			
		} catch (Exception e) {
			System.out.println("Python Compilation Error of Monte Carlo initialization script failed "+e);
		}
	}
	
	/**
	 * Executes either the pre-sample or post-sample script,
	 * depending on which is defined by this sample script class.
	 */
	public void runMainScript() {
		String header = presample ? "pre-sample" : "post-sample";
		if (getMainScript() == null || getMainScript().isEmpty()) {
			return;
		}
		try {
			get(MAIN_KEY).run();
			
		} catch (Exception e) {
			// The message reads, for example, "Monte Carlo pre-sample script failed", and the
			// caller carries on.
			System.out.println("Python Compilation Error of Monte Carlo "+header+" script failed "+e);
		}
	}
	
	/**
	 * Executes the cleanup script.
	 */
	public void runCleanupScript() {
		if (getCleanupScript() == null || getCleanupScript().isEmpty()) {
			return;
		}
		try {
			get(CLEANUP_KEY).run();
			
		} catch (Exception e) {
			System.out.println("Python Compilation Error of Monte Carlo cleanup script failed "+e);
		}
	}
	
	public void write(BufferedWriter writer) {
		// The block is bracketed by marked lines, for example "Pre-Sample Script:" before the
		// scripts and "Pre-Sample Script End" after them.
		String title = presample ? PRESAMPLE_HEADER : POSTSAMPLE_HEADER;
		
		PythonScriptContainer.writeMarkedLine(writer, title + ":");
		
		// This list fixes the order handed to the inherited writer: init, then main, then cleanup.
		List<String> writingOrder = new ArrayList<String>();
		writingOrder.add(INIT_KEY);
		writingOrder.add(MAIN_KEY);
		writingOrder.add(CLEANUP_KEY);
		
		setWritingOrder(writingOrder);
		
		super.write(writer);
		PythonScriptContainer.writeMarkedLine(writer, title + " End");
		
	}
	
	public void initCompute() {
		// Each call installs a new interpreter, replacing any that was set before.
		setInterpreter(new PythonInterpreter());
	}
}
