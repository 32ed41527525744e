package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.ElementOp;
import hec.rss.model.OpSet;
import hec.rss.model.RssSystem;

import javax.swing.JDialog;

/**
 *   interface to be implemented by the Element Editor panel.
 *
 */
public interface ElementOpsEditorPanel
{

	/**
	 * node change method type
	 */
	public static final int NODE_NAME_CHANGE=0;
	/**
	 *  node  reorder method type
	 */
	public static final int NODE_ORDER_CHANGE=1;

	/**
	 * @return the dialog containing this panel
	 */
	public JDialog getParentDialog();

	/**
	 * @return the RSS System instance
	 */
	public RssSystem getSystem();

	/**
	 * @return the current element being edited
	 */
	public Element getElement();

	/**
	 * @return the operation being edited
	 */
	public ElementOp getElementOp();


	/**
	 * Notify this panel that an element has been renamed or reordered
	 * @param changeType change type
	 * @param previous Previous element order/name
	 * @param current Current element order/name.
	 */
	public void treeDataChanged(int changeType,String previous, String current);

	/**
	 * @return the current operation set associated with this panel
	 */
	public OpSet getCurrentOpSet();

}
