/*
 * Builder whose constructor builds the constructors of the canvas properties class that take one
 * String argument.
 */
package hec.rss.server;

import hec.server.Builder;

public class rssCanvasBuilder extends Builder
	{
	private String[] classNames;
	private Class[] argTypes = new Class[]
		{
		new String().getClass()
		};

	public rssCanvasBuilder()
		{
		System.out.println("Creating New RSS Canvas class");
		classNames = new String[1];
		classNames[0] = "hec.properties.HECRSSCanvasProperties";

		super.buildConstructors(classNames, argTypes);
		}
	}
