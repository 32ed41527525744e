/*
 * Adds a new else-if Conditional, type 1, to the ConditionalBlock held by the given reference. The
 * conditional is appended at the end or inserted at a chosen index.
 */
package hec.rss.client.releaseAllocation;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ReleaseAllocationConditionalBlockRef;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NewReleaseAllocationElseIfAction extends AbstractAction {
	private final ReleaseAllocationConditionalBlockRef _conditionalBlocRef;
	/**
	 * The default of -1 from the one-argument constructor means append. A value of 0 or more means
	 * insert at that position.
	 */
	int _insertIndex =-1;
	public NewReleaseAllocationElseIfAction(ReleaseAllocationConditionalBlockRef conditionalBlockRef) {
		super("Append Else If");
		_conditionalBlocRef = conditionalBlockRef;
	}
	
	public NewReleaseAllocationElseIfAction(ReleaseAllocationConditionalBlockRef conditionalBlockRef, int selectedIndex) {
		this(conditionalBlockRef);
		_insertIndex = selectedIndex;
	}

	public void actionPerformed(ActionEvent e) {
		// conditional type 1: else-if
		Conditional conditional = new Conditional(1);
		ConditionalBlock cb = _conditionalBlocRef.getConditionalBlock();
		
		// Returning after the insert keeps the conditional from also being appended.
		if(_insertIndex >=0) {
			cb.addConditional(_insertIndex, conditional);
			return;
		}
		
		cb.addConditional(conditional);

	}
}
