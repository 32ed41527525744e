/*
 * Shows a tree whose tooltips are built from the user object of the node under the mouse,
 * returning null when the pointer is over no node. With Alt, Ctrl and Shift all held, the tooltip
 * is an HTML debug block of class names, identity hashes and indexes, extended with details of a
 * referenced conditional block or rule. Otherwise the rule text from OpRuleFactory, for a rule or
 * a rule reference, is combined with the NamedType description.
 */
package hec.rss.client.diversion;

import hec.lang.NamedType;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleFactory;
import hec.rss.model.OpRuleRef;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.util.RMAIO;

class DiversionTree extends JTree {
	
	final DiversionPanel diversionPanel;

	DiversionTree(DiversionPanel diversionPanel, TreeNode treeNode) {
		super(treeNode);
		this.diversionPanel = diversionPanel;
	}
	
	@Override
	public String getToolTipText(MouseEvent evt) {
			TreePath path = getPathForLocation(evt.getX(), evt.getY());
			if (path == null) {
				return null;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userObject = node.getUserObject();
			
			if (evt.isAltDown() && evt.isControlDown() && evt.isShiftDown()) {//debug info
				StringBuilder sb = new StringBuilder();
				sb.append("<html>Node Class:");
				sb.append(node.getClass().getName());
				sb.append("<br>Object class: ");
				sb.append(userObject.getClass().getName()).append(" @").append(System.identityHashCode(userObject));
				
				if (userObject instanceof NamedType nt) {
					sb.append("<br>Index:");
					sb.append(String.valueOf(nt.getIndex()));
				}
				// A ConditionalBlockRef adds its block's class, identity hash and index only when
				// the block is non-null; an OpRuleRef adds its rule's class only when the rule is
				// non-null.
				if (userObject instanceof ConditionalBlockRef cbr) {
					sb.append("<br>Referenced Object: ");
					if (cbr.getConditionalBlock() != null) {
						sb.append(cbr.getConditionalBlock().getClass().getName()).append(" @").append(System.identityHashCode(cbr.getConditionalBlock()));
						sb.append("<br>Index:");
						sb.append(String.valueOf(cbr.getConditionalBlock().getIndex()));
					}
				}
				else if (userObject instanceof OpRuleRef rr) {
					OpRule rule = rr.getRule();
					if (rule != null) {
						sb.append("<br>OpRule Class:");
						sb.append(rule.getClass().getName());
					}
				}
				
				return sb.toString();
			}

			String tooltip = null;
			if (userObject instanceof OpRule rule) {
				tooltip = OpRuleFactory.getRuleString(rule, false);
				
			} else if (userObject instanceof OpRuleRef ruleRef) {
				tooltip = OpRuleFactory.getRuleString(ruleRef.getRule(), false);
			}
			// Only NamedType user objects get a tooltip; for any other object, any rule string
			// found above is discarded and null is returned.
			if (userObject instanceof NamedType nt) {
				StringBuilder sb = new StringBuilder();
				if (tooltip != null) {
					// Rule text gets the suffix " rule", and the description follows after an HTML
					// break only when both are non-empty. Example: rule "X" with description "Y"
					// gives "X rule<br>Y" before the final HTML conversion.
					sb.append(tooltip).append(" rule");										
				}
				String desc = nt.getDescription();		
				if (desc != null && !desc.isEmpty()) {			
					if (tooltip != null && !tooltip.isEmpty()) {
						sb.append("<br>");
					}
					sb.append(desc);
				}
				tooltip = sb.toString();
				tooltip = RMAIO.toHtmlString(tooltip, 40);
			}
			else {
				tooltip = null;
			}
			return tooltip;
	}	

}
