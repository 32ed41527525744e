package hec.rss.client.releaseAllocation;

import hec.model.Conditional;
import hec.model.ConditionalBlock;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes one conditional (an else-if or else) from its block; the block's tree node redraws on
 * the block's modified event.
 */
public class DeleteConditionalAction extends AbstractAction {
	private final ConditionalBlock _conditionalBlock;
	private final Conditional _conditional;

	public DeleteConditionalAction(String name, ConditionalBlock conditionalBlock, Conditional conditional) {
		super(name);
		_conditionalBlock = conditionalBlock;
		_conditional = conditional;
	}

	public void actionPerformed(ActionEvent e) {
		_conditionalBlock.remove(_conditional);
	}
}
