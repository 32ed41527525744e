/*
 * A named type that carries one flag, whether it has non-default input; equality and hashing use
 * only the name, so two variants with the same name but different flags are equal and share a hash
 * bucket.
 */
package hec.rss.model;

import hec.lang.NamedType;

public class TsVariant extends NamedType
{
	private boolean _hasNonDefaultInput;

	public TsVariant() {}
	public TsVariant(String name) {super(name);}
	public TsVariant(String name, boolean hasNonDefaultInput)
	{
		super(name);
		setHasNonDefaultInput(hasNonDefaultInput);
	}

	public boolean hasNonDefaultInput()
	{
		return _hasNonDefaultInput;
	}

	public void setHasNonDefaultInput(boolean b)
	{
		_hasNonDefaultInput = b;
	}

	@Override
	public int hashCode()
	{
		return _name.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof TsVariant)
		{
			TsVariant c = (TsVariant) o;
			if (this == c)
			{
				return true;
			}
			return getName().equals(c.getName());
		}
		return false;
	}
}
