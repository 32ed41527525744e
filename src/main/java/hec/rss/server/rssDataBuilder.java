/*
 * Builder whose File constructor builds the String-argument constructors of the RSS data class;
 * the no-argument constructor builds nothing.
 */
package hec.rss.server;

import hec.server.Builder;

import java.io.File;

public class rssDataBuilder extends Builder
	{
	private String[] classNames;
	private Class[] argTypes = new Class[]
		{
		new String().getClass()
		};

	public rssDataBuilder()
		{
		}

	public rssDataBuilder(File fileName)
		{
		System.out.println("Creating New RSS data class");
		classNames = new String[1];
		classNames[0] = "hec.rss.data.rssData";

		super.buildConstructors(classNames, argTypes);
		}
	}
