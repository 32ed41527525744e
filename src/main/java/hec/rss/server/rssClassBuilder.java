/*
 * Builder for one named class. The names of its constructor argument types are resolved with
 * Class.forName before the constructors are built.
 */
package hec.rss.server;

import hec.server.Builder;

import java.util.Vector;

public class rssClassBuilder extends Builder
	{
	public rssClassBuilder()
		{
		}

	public rssClassBuilder(String className, Vector argClassNames)
		{
		String[] classNames = new String[1];
		classNames[0] = className;
		System.out.print("creating new class: " + classNames[0] + "(");
		Class[] argClasses = new Class[argClassNames.size()];
		for (int i = 0; i < argClassNames.size(); i++)
			{
			try
				{
				// An unknown type name stops the loop and leaves that slot and the later ones
				// null. buildConstructors is still called with the array.
				argClasses[i] = Class.forName((String)argClassNames.elementAt(i));
				}
			catch (ClassNotFoundException e)
				{
				System.out.println("\nError, invalid argument type: " + e.toString());
				break;
				}
			System.out.print(argClasses[i] + ",");
			}

		System.out.println(")");

		super.buildConstructors(classNames, argClasses);
		}
	}
