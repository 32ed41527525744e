/*
 * Builder whose constructor builds the two-String-argument constructors of the reach and run-file
 * edit frame classes.
 */
package hec.rss.server;

import hec.server.Builder;

public class rssFrameBuilder extends Builder
	{
	private String[] classNames;
	private Class[] argTypes = new Class[]
		{
		new String().getClass() , new String().getClass()
		};

	public rssFrameBuilder()
		{
		System.out.println("Creating New RSS Frame class");
		classNames = new String[3];

		classNames[1] = "hec.rss.rssReachEditFrame";
		classNames[2] = "hec.rss.rssRunFileEditFrame";

		super.buildConstructors(classNames, argTypes);
		}
	}
