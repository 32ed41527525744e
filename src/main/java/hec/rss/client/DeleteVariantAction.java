package hec.rss.client;

import hec.rss.model.RssAlt;
import hec.rss.model.TsVariant;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Deletes an input time-series variant, with its data sets, from an alternative after the user
 * confirms.
 */
public class DeleteVariantAction
{
	private final RssAlt _alternative;
	private final TsVariant _variant;

	public DeleteVariantAction(RssAlt alternative, TsVariant variant)
	{
		_alternative = alternative;
		_variant = variant;
	}

	/**
	 * Asks the user, then deletes the variant; with saveAlternative the alternative is saved right
	 * away, else the caller saves it with its other edits.
	 *
	 * @return true if the variant was removed from the alternative
	 */
	public boolean confirmAndDelete(Component parent, boolean saveAlternative)
	{
		if (_alternative == null || _variant == null)
			return false;
		int answer = JOptionPane.showConfirmDialog(parent,
				"<html>Ok to permanently delete Variant <b>" + _variant.getName() + "</b> of Alternative <b>"
						+ _alternative.getName() + "</b>?</html>",
				"Delete Variant", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer != JOptionPane.YES_OPTION)
			return false;
		boolean deleted = _alternative.deleteVariant(_variant);
		if (deleted && saveAlternative)
			_alternative.saveManager();
		return deleted;
	}
}
