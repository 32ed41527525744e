package hec.rss.client;

import hec.watershed.client.ManagerChooser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Comparator;

import rma.util.RMAIO;

/**
 * Manager choosing dialog for RSS
 */
public class RssSystemManagerChooser extends ManagerChooser {
	/**
	 * 
	 * @param parent Frame parent
	 * @param modal true or false
	 * @param maxOldModels max old models
	 * @param maxOrderByTime passed to the base chooser
	 */
	public RssSystemManagerChooser(java.awt.Frame parent, boolean modal, int maxOldModels, long maxOrderByTime) {
		super(parent, modal, maxOldModels, maxOrderByTime);
	}

	/**
	 * 
	 * @param parent Dialog parent
	 * @param modal true or false
	 * @param maxOldModels max old models
	 * @param maxOrderByTime passed to the base chooser
	 */
	public RssSystemManagerChooser(java.awt.Dialog parent, boolean modal, int maxOldModels, long maxOrderByTime) {
		super(parent, modal, maxOldModels, maxOrderByTime);
	}

	/**
	 * 
	 * @param parent Window parent
	 * @param modal true or false
	 * @param maxOldModels max old models
	 * @param maxOrderByTime passed to the base chooser
	 */
	public RssSystemManagerChooser(java.awt.Window parent, boolean modal, int maxOldModels, long maxOrderByTime) {
		super(parent, modal, maxOldModels, maxOrderByTime);
	}
	
	public RssSystemManagerChooser(Frame parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * Names are compared in file-name form, ignoring case, so two names that map to the same file
	 * name count as equal.
	 */
	protected Comparator<String> getStringComparator() {
		return Comparator
				.comparing(RMAIO::userNameToFileName, String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Equality follows the comparator, not String.equals, so it matches how folders are named.
	 */
	protected boolean namesEqual(String name1,String name2){
		Comparator<String> c = getStringComparator();
		int comp = c.compare(name1,name2);
		if(0==comp)
			return true;
		else
			return false;
	}

	protected String getFolder(String study) {
		// Study folders sit under rss/networks and use the file-name form of the study name, the
		// same form the comparator uses.
		return RMAIO.concatPath(RMAIO.concatPath("rss", "networks"), RMAIO.userNameToFileName(study));
	}
}
