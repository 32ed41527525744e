package hec.rss.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Settings a plug-in keeps with an alternative. The alternative writes each one between
 * "PluginSettings=class" and "PluginSettingsEnd", creates it again by class name on reading and
 * lets it read its own lines.
 */
public interface PluginSettings
{
	void setAlternative(RssAlt alt);

	/** Reads the settings' lines up to and including "PluginSettingsEnd"; true on success. */
	boolean load(BufferedReader reader) throws IOException;

	void write(BufferedWriter writer) throws IOException;

	void initCompute(RssAlt alt);
}
