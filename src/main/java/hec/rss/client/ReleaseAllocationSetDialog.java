/*
 * Dialog for picking a release allocation set from a selector and editing it in a
 * ReleaseAllocationPanel. setData stores the controller and fills the selector. Each selection
 * builds a new provider that returns a single OpControllerTreeNode for the chosen set and passes
 * it to the panel. OK and Apply save the panel, while OK and Cancel hide the dialog. The provider
 * reads mOpController only when the panel asks for nodes, so setData must run before the user
 * selects an item.
 */
package hec.rss.client;

import hec.gui.SelectorPanel;
import hec.rss.client.releaseAllocation.ReleaseAllocationJTree;
import hec.rss.model.OpController;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocationSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaJDialog;

/**
 * Dialog for selecting and editing release allocation sets.
 */
@SuppressWarnings("serial")
public class ReleaseAllocationSetDialog extends RmaJDialog {
	OpController mOpController;

	private JOperationsPanel mOperationsPanel;
	
	SelectorPanel mNavigationPanel;
	ReleaseAllocationPanel mReleaseAllocationPanel;
	ButtonCmdPanel mButtonCmdPanel;

	public ReleaseAllocationSetDialog(Window aParent, JOperationsPanel aOperationsPanel) {
		super(aParent, "Allocation Set Editor", false);
		mOperationsPanel = aOperationsPanel;
		buildControls();
	}
	
	
	
	private void buildControls() {
		setLayout(new GridBagLayout());
		
		mNavigationPanel = new SelectorPanel();
		// The three components stack in grid rows 0, 1 and 2; only the allocation panel has a
		// vertical weight of 1, so it takes all extra height.
		add(mNavigationPanel, new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
		mReleaseAllocationPanel = new ReleaseAllocationPanel();
		mReleaseAllocationPanel.setOperationsPanel(mOperationsPanel);
		add(mReleaseAllocationPanel, new GridBagConstraints(0, 1, 1, 1, 1., 1., GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		
		mButtonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		add(mButtonCmdPanel, new GridBagConstraints(0, 2, 1, 1, 1., 0., GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		mButtonCmdPanel.addCmdPanelListener(new ButtonCmdPanelListener(){ 		    
		    public void buttonCmdActionPerformed(ActionEvent aEvent){ 		       
		        // OK, Cancel and Apply are handled. Any other ID is ignored.
		        switch (aEvent.getID()){ 				
				case ButtonCmdPanel.OK_BUTTON :
					buttonOkActionPerformed();
					break;
				case ButtonCmdPanel.CANCEL_BUTTON :
					buttonCancelActionPerformed();
					break;
		        case ButtonCmdPanel.APPLY_BUTTON :
		            buttonApplyActionPerformed();
		            break;
		        }
		    }
		});
		
		mNavigationPanel.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent aEvent) {
				// Deselection events for the previous item are ignored, so the panel gets one new
				// provider for each selection change.
				if(aEvent.getStateChange() == ItemEvent.SELECTED){
					final Object selectedItem = aEvent.getItem();
					// The listener methods do nothing, so this provider never reports changes back
					// to the panel.
					ReleaseAllocationPanelDataProvider provider = new ReleaseAllocationPanelDataProvider() {
						
						@Override
						public List<? extends MutableTreeNode> getReleaseAllocationNodes(
								ReleaseAllocationJTree aTree) {
							// The cast relies on the selector holding only the
							// ReleaseAllocationSet items passed to setData.
							OpControllerTreeNode treeNode = new OpControllerTreeNode(aTree, null, (ReleaseAllocationSet)selectedItem, mOpController);
							return Collections.singletonList(treeNode);
						}
						
						@Override
						public void removePropertyChangeListener(
								PropertyChangeListener listener) {
						}
						
						@Override
						public void addPropertyChangeListener(
								PropertyChangeListener listener) {
							
						}

						@Override
						public OpSet getOpSet() {
							// Returns the element's active op set, which is read each time this is
							// called.
							return mOpController.getElementOp().getActiveOpSet();
						}
					};	
					mReleaseAllocationPanel.setReleaseAllctionDataProvider(provider);
				}
			}
		});
	}

	/**
	 * Must be called before the user selects an item, because the providers built on selection use
	 * the controller stored here.
	 */
	public void setData(OpController opController, List<ReleaseAllocationSet> aAllocationSets) {
		mOpController = opController;
		mNavigationPanel.setSelectionList(aAllocationSets);
	}

	/**
	 * Apply changes to model
	 */
	final void buttonApplyActionPerformed() {
		// Apply saves the panel but keeps the dialog open.
		mReleaseAllocationPanel.savePanel();
	}

	/**
	 * Cancel changes
	 */
	final void buttonCancelActionPerformed() {
		// Hides the dialog without calling savePanel.
		setVisible(false);
	}

	/**
	 * Save changes to model
	 */
	final void buttonOkActionPerformed() {
		mReleaseAllocationPanel.savePanel();
		setVisible(false);
	}

	public static void openTestDialog(String[] args) {
		ReleaseAllocationSetDialog dialog = new ReleaseAllocationSetDialog(null, null);
		dialog.setLocation(250, 250);
		dialog.setSize(250, 250);
		// pack resizes the dialog to its preferred size, replacing the 250 by 250 size set just
		// before.
		dialog.pack();
		dialog.setVisible(true);
	}

}
