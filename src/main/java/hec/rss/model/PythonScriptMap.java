/*
 * Keeps named Python script containers and saves or loads them as one text block. write emits each
 * script between a marked "Script:name" header and a marked "nameEnd" line, followed by a marked
 * separator line; read parses that layout and lets each container consume its own lines through
 * readFrom. setInterpreter and compileAll apply to every container.
 */
package hec.rss.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

import rma.util.RMAIO;

public class PythonScriptMap implements Cloneable{
	
	private Map<String, PythonScriptContainer> containers;
	private List<String> writingOrder = new ArrayList<String>();
	
	public PythonScriptMap() {
		containers = new HashMap<String, PythonScriptContainer>();
	}
	
	public void put(String key, PythonScriptContainer container) {
		containers.put(key, container);
	}
	
	public PythonScriptContainer get(String key) {
		return containers.get(key);
	}
	
	/**
	 * After this, all containers share one interpreter.
	 */
	public void setInterpreter(PythonInterpreter interpreter) {
		for (String key : containers.keySet()) {
			get(key).setInterpreter(interpreter);
		}
	}

	/**
	 * The key must be present, since the looked-up container is used directly.
	 */
	public void setLocals(PyStringMap locals, String key) {
		get(key).setLocals(locals);
	}

	/**
	 * Stops at the first script that fails to compile, leaving any not yet reached uncompiled, in
	 * HashMap iteration order.
	 */
	public void compileAll() throws Exception {
		for (String key : containers.keySet()) {
			get(key).compile();
		}
	}

	@Override
	public PythonScriptMap clone() {
		PythonScriptMap map = new PythonScriptMap();
		for (String key : containers.keySet()) {
			map.put(key, containers.get(key).duplicate());
		}
		return map;
	}
	
	public Map<String, PythonScriptContainer> getMap() {
		return containers;
	}
	
	public void read(BufferedReader reader) {
		try {
			String in = reader.readLine();
			while (in != null) {
				// Blank lines are skipped. A marked line other than a Script header containing "End"
				// stops reading the map.
				if (in.length() == 0) {
					in = reader.readLine();
					continue;
				}
				String key = PythonScriptContainer.extractTagValue(in, ":");
				String value = PythonScriptContainer.extractValue(in, ":");

				if (in.length() > 6 && in.substring(0, 6).equals(PythonScriptContainer.marker)) {
					if (in.contains("End") && !key.equals("Script")){
						break;
					}
				}
				// readFrom consumes lines up to and including the script's "nameEnd" line, so the
				// loop resumes at the separator line that follows.
				if (key.equals("Script")) {
					PythonScriptContainer container = new PythonScriptContainer();
					container.readFrom(reader);
					put(value, container);
				}
				in = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println("Failed to read python script Map. " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void write(BufferedWriter writer) {
		// Keys missing from writingOrder are appended in HashMap iteration order, so an explicit
		// order is written first and the remaining keys follow.
		for (String key : containers.keySet()) {
			if (!writingOrder.contains(key)) {
				writingOrder.add(key);
			}
		}
		for (String key : writingOrder) {
			PythonScriptContainer.writeMarkedLine(writer, "Script:" + key);
			get(key).writeTo(writer);
			PythonScriptContainer.writeMarkedLine(writer, key + "End");
			String message = "####################################################################";
			RMAIO.fout(writer, PythonScriptContainer.marker + message);
		}
	}
	
	/**
	 * The order is accepted only if every key exists; one unknown key clears the whole order.
	 */
	public void setWritingOrder(List<String> writingOrder) {
		this.writingOrder.clear();
		for (String key : writingOrder) {
			if (!containers.keySet().contains(key)) {
				System.out.println("Warning: Script map entry " + key + " does not exist. Ignoring defined writing order.");
				this.writingOrder.clear();
				return;
			}
			this.writingOrder.add(key);
		}
	}
}
