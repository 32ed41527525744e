/*
 * Holds the Operation Support settings stored with an alternative: a compute flag, an
 * OpSupportConfig and a simulation mode. write emits a PlugIn header, the Compute flag, an
 * optional OSConfig block and PlugInEnd, and read walks the same keys until PlugInEnd. When read
 * meets OSConfig it hands the reader to a new OpSupportConfig. clone carries over the flag and the
 * config, and getActiveTSProxies passes the time-series proxy list through the config together
 * with the inherited alternative.
 */
package hec.rss.plugins.opsupport.model;

import hec.heclib.util.HecTime;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.plugins.model.AbstractAltPluginData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

import rma.util.RMAIO;

/**
 * Plug-in data for the RSS Operation Support plug-in.
 */
public class OSAltPluginData extends AbstractAltPluginData {

	/**
	 * Written as the PlugIn header parameter by write and returned by getType.
	 */
	public static final String OS_PLUGIN_STRING = "Operation Support";

	private final String pluginName = OS_PLUGIN_STRING;

	private boolean compute = false;
	private OpSupportConfig osConfig = new OpSupportConfig();
	
	/**
	 * Not saved by write or restored by read; it is only held for callers through its accessors.
	 */
	private RSimSimulationMode simMode;
	
	public OSAltPluginData()
	{			
		super();
	}

	@Override
	public OSAltPluginData clone() {

		try {
			// The copy's osConfig is then overwritten with osConfig.clone() rather than left as
			// super.clone() set it; a null config is left as is.
			OSAltPluginData planData = (OSAltPluginData) super.clone();
			planData.compute = compute;

			if (this.osConfig != null) {
				planData.osConfig = osConfig.clone();
			}
			return planData;
		} catch (CloneNotSupportedException ex) {
			System.out.println("OSAltPluginData.clone: Error in clone " + ex);
			// Callers get null when cloning is refused, after the message is printed.
			return null;
		}
	}
	
	public void setSimMode(RSimSimulationMode simMode) 
	{
		this.simMode = simMode;
	}
	
	public RSimSimulationMode getSimMode() 
	{
		return this.simMode;
	}

	public String getType() {

		return pluginName;
	}

	public void read(BufferedReader reader) 
	{
		try {
			String line = reader.readLine();

			// Blank lines are skipped, keys other than the ones below are ignored, and the loop
			// stops at PlugInEnd or at end of input.
			while (line != null) {
				if (line.length() == 0) {
					line = reader.readLine();
					continue;
				}
				String type = RMAIO.getType(line, ":");
				String param = RMAIO.getParam(line, ":");
				if (type.equals("PlugInEnd")) {
					break;
				} else if (type.equals("Compute")) {
					// Boolean.parseBoolean gives true only for "true" in any case; anything else,
					// null included, gives false.
					compute = Boolean.parseBoolean(param);
				} else if (type.equals("OSConfig")) {
					// A fresh config replaces any existing one and reads from the same reader, so
					// lines it consumes are not seen by this loop.
					this.osConfig = new OpSupportConfig();
					this.osConfig.read(reader);
				}
				line = reader.readLine();
			}
		} catch (IOException ex) {
			// On a read error the fields keep whatever was parsed before it, and nothing is
			// rethrown.
			System.out.println("Failed to read Operation Support Plugin Data. " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void write(BufferedWriter writer) {

		RMAIO.fout(writer, "PlugIn:" + OS_PLUGIN_STRING);

		RMAIO.fout(writer, "Compute:" + Boolean.toString(compute));

		// With a null config the OSConfig block is left out, so reading that output leaves
		// osConfig as it was.
		if (this.osConfig != null) {
			RMAIO.fout(writer, "OSConfig");
			this.osConfig.write(writer);
		}

		RMAIO.fout(writer, "PlugInEnd");

	}

	public boolean useCompute() {

		return false;
	}

	public void setUseCompute(boolean useCompute) {

		
	}

	public int compute(RssRun run) {

		return 1;
	}

	public boolean writeReport(BufferedWriter writer, RssRun run) throws IOException {

		return false;
	}

	public Vector getTSInputData(RssAlt alt, HecTime startDate) {

		return null;
	}

	public List<String> getCollectionNumbers(RssAlt alt, HecTime time) {

		return null;
	}

	public void outputReport(AlternativeInputReport altReport, Element element) {


	}

	public OpSupportConfig getOSConfig() 
	{
		return this.osConfig;
	}
	
	public Vector getActiveTSProxies(Vector theTSProxies, int collectionNumber)
	{
		if(this.osConfig != null)
		{
			// Callers get the returned list, not the argument; with no config the input list comes
			// back unchanged.
			theTSProxies = this.osConfig.getActiveTSProxies(theTSProxies, collectionNumber, super.alt);
		}
		return theTSProxies;
	}
}
