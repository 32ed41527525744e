/*
 * Tree node for a simulation run that adds RSS model editing, save-to-base, replace-from-base and
 * trial creation. saveSimulation is the shared first step of the two copy commands: it saves the
 * root's simulation period through the workspace when it is modified. Those commands then show
 * their copy dialogs even when that save fails. editRss works as in the trial node: it opens the
 * alternative by index, fills a dialog that is reused and unloads the alternative.
 * onNewTrialMenuItem saves the run's alternatives on demand and refuses when no new trial name is
 * left. It adds the new trial as a child of this run node.
 */
package hec.rss.client;

import hec.clientapp.client.AbstractSimulationMode;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.CopySimulationRunDataDialog;
import hec.clientapp.client.CreateTrialRunDialog;
import hec.clientapp.client.SimTrialRunTreeNode;
import hec.clientapp.client.SimulationRunTreeNode;
import hec.clientapp.client.SimulationTreeNode;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.model.AltItem;
import hec.rss.model.RssAlt;
import hec.watershed.model.ModelAlt;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class RssSimulationRunTreeNode extends SimulationRunTreeNode {
    /**
     * Built on the first editRss call and reused afterwards.
     */
    protected RssSimEditDialog _rssDialog;
    
    public RssSimulationRunTreeNode(SimulationRun run, JTree tree) {
        super(run, tree);
    }

    /**
     * Only a mode of "editModel" makes the dialog editable; other values give a read-only view,
     * and null throws at setEditable.
     */
    protected void editRss(int altIndex, String mode) {
    	System.out.println("editRss "+altIndex);
        SimulationPeriod simulation = null;
        try {
            // The cursor is reset in finally, so the early returns for a missing tree, simulation
            // or alternative also restore it.
            ClientApp.frame().setWaitCursor();
            if (_tree != null) {
            	SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
                simulation = root.getSimulation();
            }
            if (simulation == null) {
                 return;
            }

            ModelAlt alt = (ModelAlt)simulation.openManager(ClientApp.app().getAppType(), ModelAlt.class.getName(), altIndex);
            if (alt == null) {
                System.out.println("editRss: failed to find Model Alternative with index "+altIndex);
                return;
            }

            if (_rssDialog == null){
                _rssDialog = new RssSimEditDialog(ClientApp.frame(), false);
            }
            // Filled before unloadManager so the form reads the alternative while it is still
            // open.
            _rssDialog.fillForm(alt, m_simulationRun);

            simulation.unloadManager(ClientApp.app().getAppType(), alt.getIdentifier());
            _rssDialog.setEditable(mode.equals("editModel"));
            _rssDialog.setVisible(true);
        }
        finally {
            ClientApp.frame().setDefaultCursor();
        }
    }

    /**
     * Pending simulation changes are saved first so the copy dialog sees the current period, then
     * the dialog is shown for this node's own run.
     */
    public void onSaveToBaseMenuItem() {

        saveSimulation();
        CopySimulationRunDataDialog dialog = new CopySimulationRunDataDialog(ClientApp.frame(), true);
        if (_tree != null) {
            SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
            SimulationPeriod simulation = root.getSimulation();
            dialog.setSimulation(simulation);
        }
        dialog.setSimulationRun(this.getSimulationRun());
        dialog.fillForm();
        dialog.setVisible(true);

        if (dialog.isCanceled()) {
            return;
        }
    }


    /**
     * Unlike the trial node, this replaces data from the given base run through a copy dialog in
     * refresh mode. It then refreshes the mode view, but only if the user did not cancel.
     */
    protected void replaceFromSimRunFromBase(SimulationRun run) {        
         saveSimulation();
         CopySimulationDataDialog dialog = new CopySimulationDataDialog(ClientApp.frame(), true);
         dialog.setRefreshData();
         if (_tree != null) {
             SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
             SimulationPeriod simulation = root.getSimulation();
             dialog.setSimulation(simulation);
         }
         dialog.setSimulationRun(run);
         dialog.setVisible(true);

         if (dialog.isCanceled()) {
             return;
         }
         // The post-replace update applies only when the current mode is an RSimSimulationMode;
         // other modes get no refresh.
         ClientMode mode = ClientApp.frame().getCurrentMode();
         if (mode instanceof RSimSimulationMode) {
             RSimSimulationMode simMode = (RSimSimulationMode)mode;
             simMode.updateAfterReplaceFromBase();
         }
    }

    /**
     * Does nothing without a tree, without a simulation period or when the period is unmodified. A
     * failed save only posts a warning and does not stop the calling command.
     */
    private void saveSimulation() {


         if (_tree != null) {
             SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
             SimulationPeriod simulation = root.getSimulation();
             if (simulation != null) {

                 if (simulation.isModified()) {
                      // Saves the period through the workspace under the "rss" key and reports
                      // success as a boolean.
                      boolean saved = ClientApp.Workspace().saveManager("rss", simulation);
                      if (!saved) {
                           ClientApp.app().postWarning("Failed to save Simulation "+simulation.getName(), "Save Failed");
                      }
                 }
             }
        }
     }

    public void onNewTrialMenuItem() {
       CreateTrialRunDialog dialog = new CreateTrialRunDialog(ClientApp.frame(), true) {
              // Same save gate as the trial node: any modified alternative, or an RssAlt whose
              // system is modified, sets hasChanged. A No answer returns false; any other answer
              // saves every alternative before the base save runs.
              protected boolean saveForm() {
                  AltItem item;
                  boolean hasChanged= false;
                  for (int i=0; i < getRun().getAltList().size(); i++) {
                      item = (AltItem)getRun().getAltList().get(i);
                      if (getRun().getModelAlt(item).isModified()) {
                          hasChanged = true;
                          break;
                      }
                      else if (getRun().getModelAlt(item).getManager() instanceof RssAlt) {
                          RssAlt rssAlt = (RssAlt)getRun().getModelAlt(item).getManager();
                          if (rssAlt.getSystem().isModified()) {
                              hasChanged = true;
                              break;
                          }
                      }
                  }
                 
                  if (this.getRun().isModified() || hasChanged) {
                      String msg = "To create a trial, the parent alternative/trial, "+
                          getRun().getKey()+",  must be saved.  Proceed?";
                      int option = JOptionPane.showConfirmDialog(this, msg, "Save Parent Alternative/Trial", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                      // Closing the prompt does not count as No, so it also leads to saving.
                      if (option == JOptionPane.NO_OPTION)
                          return false;
                 
                      for (int i=0; i < this.getRun().getAltList().size(); i++) {
                          item = (AltItem)this.getRun().getAltList().get(i);
                          this.getRun().getModelAlt(item).saveModelManager();                          
                      }                
                  }
                  return (super.saveForm());
              }
        };

        // The dialog is already built here, but it is never shown unless the current mode is a
        // simulation mode.
        ClientMode mode = ClientApp.frame().getCurrentMode();
        if (!(mode instanceof AbstractSimulationMode)) {
            System.out.println("onNewTrialMenuItem: Not in a Simulation Module.");
            return;
        }
        AbstractSimulationMode simMode = (AbstractSimulationMode)mode;

        SimulationPeriod simulation = null;
        if (_tree != null) {
            SimulationTreeNode root = (SimulationTreeNode)_tree.getModel().getRoot();
            simulation = root.getSimulation();
            dialog.setSimulation(simulation);
        }
        if (simulation == null) {
            // Boolean.getBoolean reads the system property DEBUG, so this message prints only when
            // that property is "true".
            if (Boolean.getBoolean("DEBUG"))
                System.out.println("ERROR <SimulationRunTreeNode.onNewTrialMenuItem()> : Retrieved a NULL Simulation Period from the ROOT");
            return;
        }

        dialog.setSimulationRun(getSimulationRun());
        dialog.fillForm();
        // A null name from getNewTrialName means the run already has its maximum number of trials,
        // so the user is told to delete one and the dialog is never shown.
        if (dialog.getNewTrialName(false) == null) {
            JOptionPane.showMessageDialog(ClientApp.frame(), "The maximum number of trials for "+ getSimulationRun().getUserName()+ " has been reached.\n"+"You will need to delete a trial in order to create another one for this Run.");
            return;

        }
        dialog.setVisible(true);
        if (dialog.isCanceled()) {
            return;
        }
        SimulationTrialRun trialRun = (SimulationTrialRun)dialog.getNewTrialRun();
        if (trialRun == null)
            return;
        SimulationRunTreeNode newNode = simMode.newSimulationRunTreeNode(trialRun, _tree);
        // Unlike the trial node, the new trial becomes a child of this run node.
        this.add(newNode);
        orderNodeNumbers();
        ((DefaultTreeModel)_tree.getModel()).nodeStructureChanged(this.getParent());
        ((SimTrialRunTreeNode)newNode).setActiveTrial(true);
        newNode.setSelected(true);
        expand();
    }

}
