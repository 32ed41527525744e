/*
 * Tree node for one trial run that adds commands to view or edit its RSS model alternative and to
 * create a further trial from it. editRss takes the simulation period from the tree root, opens
 * the model alternative by index, fills a dialog that is created once and reused, then unloads the
 * alternative again. onNewTrialMenuItem needs the current mode to be a simulation mode. It shows a
 * create-trial dialog whose save step first saves the parent run's alternatives if anything
 * changed. It then places the new trial node beside this one under the same parent and makes it
 * the active, selected trial.
 */
package hec.rss.client;

import hec.clientapp.client.AbstractSimulationMode;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.CreateTrialRunDialog;
import hec.clientapp.client.SimTrialRunTreeNode;
import hec.clientapp.client.SimulationRunTreeNode;
import hec.clientapp.client.SimulationTreeNode;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.model.TrialRun;
import hec.model.AltItem;
import hec.rss.model.RssAlt;
import hec.watershed.model.ModelAlt;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class RssSimTrialRunTreeNode extends SimTrialRunTreeNode {
    /**
     * Created on the first editRss call and reused by later calls, so it keeps its window between
     * edits.
     */
    protected RssSimEditDialog _rssDialog;
    
    public RssSimTrialRunTreeNode(SimulationTrialRun run, JTree tree) {
        super(run, tree);
    }

    /**
     * The mode string decides editability: only "editModel" makes the form editable, any other
     * value leaves it read-only, and a null mode throws at the setEditable step.
     */
    protected void editRss(int altIndex, String mode) {
    	System.out.println("editRss "+altIndex);
    	SimulationPeriod simulation = null;
        try {
            // The finally block restores the cursor on every exit, including the early returns
            // when there is no tree, no simulation period or no alternative.
            ClientApp.frame().setWaitCursor();
            if (_tree != null) {
            	SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
                simulation = root.getSimulation();
            }
            if (simulation == null) {
                 return;
            }

            // Looks the alternative up by application type, ModelAlt class name and index; a null
            // result means no alternative has that index, so nothing is shown.
            ModelAlt alt = (ModelAlt)simulation.openManager(ClientApp.app().getAppType(), ModelAlt.class.getName(), altIndex);
            if (alt == null) {
                System.out.println("editRss: failed to find Model Alternative with index "+altIndex);
                return;
            }

            if (_rssDialog == null) {
                _rssDialog = new RssSimEditDialog(ClientApp.frame(), false);
            }
            // The form is filled while the alternative is still open, because unloadManager runs
            // right after and the dialog then works from what fillForm took.
            _rssDialog.fillForm(alt, m_simulationRun);

            simulation.unloadManager(ClientApp.app().getAppType(), alt.getIdentifier());
            _rssDialog.setEditable(mode.equals("editModel"));
            _rssDialog.setVisible(true);
        }
        finally {
            ClientApp.frame().setDefaultCursor();
        }
    }

    protected void replaceFromSimRunFromBase(SimulationRun run) {        
         super.replaceFromSimRunFromBase(run);
    }
    public void onNewTrialMenuItem() {
        ClientMode mode = ClientApp.frame().getCurrentMode();
        if (!(mode instanceof AbstractSimulationMode)) {
            System.out.println("onNewTrialMenuItem: Not in a Simulation Module.");
            return;
        }
        AbstractSimulationMode simMode = (AbstractSimulationMode)mode;

        CreateTrialRunDialog dialog = new CreateTrialRunDialog(ClientApp.frame(), true) {
            // Returns false to stop trial creation when the user declines saving. For example,
            // with two alternatives where the first is unmodified but its RssAlt system is
            // modified, hasChanged becomes true on the first pass and the loop stops.
            protected boolean saveForm() {
                AltItem item;
                boolean hasChanged = false;
                for (int i=0; i < getRun().getAltList().size(); i++) {
                    item = (AltItem)getRun().getAltList().get(i);
                    if (getRun().getModelAlt(item).isModified()) {
                        hasChanged = true;
                        break;
                    }
                    else if (getRun().getModelAlt(item).getManager() instanceof RssAlt) {
                        // An unmodified alternative can still hold a modified RSS system, so that
                        // system is checked separately.
                        RssAlt rssAlt = (RssAlt)getRun().getModelAlt(item).getManager();
                        if (rssAlt.getSystem().isModified()) {
                            hasChanged = true;
                            break;
                        }
                    }
                }
                if (getRun().isModified() || hasChanged) {
                    String msg = "To create a trial, the parent alternative/trial, "+
                        getRun().getKey()+",  must be saved.  Proceed?";
                    int option = JOptionPane.showConfirmDialog(this, msg, "Save Parent Alternative/Trial", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Only an explicit No aborts; closing the prompt returns a different option
                    // and falls through to saving.
                    if (option == JOptionPane.NO_OPTION)
                        return false;
                 
                    // Saves every alternative of the run, not only the changed ones.
                    for (int i=0; i < getRun().getAltList().size(); i++) {
                        item = (AltItem)getRun().getAltList().get(i);
                        getRun().getModelAlt(item).saveModelManager();
                    }                
                }
                return (super.saveForm());
            }
        };

        if (m_tree != null) {
            SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
            SimulationPeriod simulation = root.getSimulation();
            dialog.setSimulation(simulation);
        }
        // The new trial is based on this node's trial run.
        dialog.setBaseTrial(super.getTrialSimulationRun());
        dialog.fillForm();
        dialog.setVisible(true);
        
        // A cancelled dialog or a null trial leaves the tree unchanged.
        if (dialog.isCanceled()) {
            return;
        }

        TrialRun trialRun = dialog.getNewTrialRun();
        if (trialRun == null)
            return;
        // The new node is added to this node's parent, so it sits beside this trial rather than
        // under it.
        SimulationRunTreeNode parent = (SimulationRunTreeNode)this.getParent();

        SimulationRunTreeNode newNode = simMode.newSimulationRunTreeNode((SimulationTrialRun)trialRun, _tree);
        parent.add(newNode);
        ((DefaultTreeModel)m_tree.getModel()).nodeStructureChanged(this.getParent());
        // Renumbers the sibling nodes after the insert so the new trial gets its place in the
        // order.
        orderNodeNumbers();
        ((SimTrialRunTreeNode)newNode).setActiveTrial(true);
        newNode.setSelected(true);
        expand();
    }
}
