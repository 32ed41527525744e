/*
 * Pairs a function with an index; on a change it queues a notice on the sender's graph, or calls
 * inputChanged directly, adding reach offsets when a path is set.
 */
package hec.rss.model.engine;

import java.util.List;

/**
 * Class to hold reference back to a RSFunction and index.
 * Used for notification of changes through the chain.
 */
public class RSFunctionRef
{
	RSFunction function;
	int index;
	private List<RSReachFunction> reachPath = null;
	
	public RSFunctionRef(RSFunction f, int i)
	{
		function = f;
		index = i;
	}
	
	public RSFunctionRef(RSFunction f, int i, List<RSReachFunction> reachPath)
	{
		function = f;
		index = i;
		this.reachPath = reachPath;
	}
	
	/**
	 * With a path, offsets are summed, each read at the step already moved forward: from step 5,
	 * offsets 1.6 then 0.4 give 2, so srcIndex is index + 2.
	 */
	final void notifyChanged(int index, RSFunction sourceFunction)
	{
		if (function != null)
		{
			if (sourceFunction != null && sourceFunction.getGraph() != null)
			{
				sourceFunction.getGraph().addVarChangeNotification(this, index, sourceFunction);
			}
			else
			{
				if (reachPath == null)
				{
					this.function.inputChanged(index, this.index);
				}
				else
				{
					int offset = 0;
					int i = index;
					for (RSReachFunction reach : this.reachPath)
					{
						offset += Math.round(reach.getPeakOffset(i));
						i = index + offset;
					}
					this.function.inputChanged(index, offset + this.index);
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		return function.getName() + ":" + index;
	}
}
