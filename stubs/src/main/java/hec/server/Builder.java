// Stand-in for the maker's hec.server.Builder: finds the constructors of classes named at run time.
package hec.server;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class Builder
{
	protected List<Constructor<?>> _constructors = new ArrayList<>();

	/**
	 * Looks up, for each named class, its constructor taking argTypes. Null names and classes that
	 * can't be found are skipped with a message.
	 */
	protected void buildConstructors(String[] classNames, Class[] argTypes)
	{
		for (String name : classNames)
		{
			if (name == null)
			{
				continue;
			}
			try
			{
				_constructors.add(Class.forName(name).getConstructor(argTypes));
			}
			catch (ClassNotFoundException | NoSuchMethodException e)
			{
				System.out.println("Builder: no constructor for " + name + ": " + e);
			}
		}
	}

	public List<Constructor<?>> getConstructors()
	{
		return _constructors;
	}
}
