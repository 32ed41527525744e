/*
 * Plain holder for one junction's properties, passed between the junction panels. Its fields carry
 * placeholder defaults, and localFlows starts null.
 */
package hec.rss.server;

import java.util.Vector;

public class JunctionElementData
{
	public String name = "name";
	public String description = "description";
	public double station = 1.0;
	public String stream = "stream";
	public String[] tributaries = {"one","two","three"};
	public boolean knownFlow = false;
	public int cpIndex = 0;
	public long lockedId = -1;
	public Vector localFlows;
	public int labelPosition = 0;
	public String fillColorName;
}
