package hec.rss.client;

import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.DependencyException;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Dependencies tab of a state variable: its text holds one dependency marker line for each
 * dependency of the variable's three scripts, found in their code or declared by their markers.
 * Edited lines are written back into the main script as its dependency block.
 */
public class DependenciesPanel extends ScriptPanel
{
	private static final Logger LOGGER = Logger.getLogger(DependenciesPanel.class.getName());

	private final transient DependencyFinder _dependencyFinder = new DependencyFinder();

	public DependencyFinder getDependencyFinder()
	{
		return _dependencyFinder;
	}

	/**
	 * Shows the dependencies of the three scripts; the text shown becomes the initial script, so
	 * only a user edit makes it worth saving.
	 */
	public void fillScriptText(String initScript, String mainScript, String cleanupScript)
	{
		String text = "";
		try
		{
			DependencySet set = DependencySet.parseAll(new String[] {initScript, mainScript, cleanupScript},
					_dependencyFinder);
			Set<Dependency> all = new LinkedHashSet<>(set.getDependencies());
			all.addAll(set.getSecondaryDependencies());
			text = DependencySet.toDependencyText(all);
		}
		catch (DependencyException ex)
		{
			LOGGER.log(Level.WARNING, "Failed to find the script dependencies", ex);
		}
		_scriptPanel.setScriptText(text);
		setInitialScript(text);
	}

	/**
	 * The main script with its dependency block replaced by the dependencies of this tab's lines
	 * that its code does not already show (inactive or declared only).
	 */
	public String saveScriptText(String mainScript)
	{
		String withBlock = DependencySet.replaceDependencyBlock(mainScript,
				DependencySet.parseDependencies(_scriptPanel.getScriptText(), _dependencyFinder));
		try
		{
			return DependencySet.parseAll(new String[] {withBlock}, _dependencyFinder).render(mainScript);
		}
		catch (DependencyException ex)
		{
			LOGGER.log(Level.WARNING, "Failed to find the script dependencies", ex);
			return withBlock;
		}
	}
}
