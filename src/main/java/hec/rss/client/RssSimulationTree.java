/*
 * Builds the tooltip for run and trial nodes in the RSS simulation tree. A run with exactly one
 * alternative gets an HTML tooltip with its key, a wrapped description and, when an RSS run can be
 * found, its compute status. Any other alternative count falls back to the node's text. For trial
 * nodes whose trial run class name contains "RssSimTrialRun", the description comes from the
 * manager of the trial's "rss" alternative.
 */
package hec.rss.client;

import hec.clientapp.client.SimTrialRunTreeNode;
import hec.clientapp.client.SimulationRunTreeNode;
import hec.clientapp.client.SimulationTree;
import hec.clientapp.client.SimulationTreeNode;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.model.AltItem;
import hec.rss.model.RssRun;

import rma.util.RMAIO;

public class RssSimulationTree extends SimulationTree {

    public RssSimulationTree(SimulationTreeNode root) {
        super(root);
    }

    protected String getSimulationRunTreeNodeToolTipText(SimulationRunTreeNode node) {

        SimulationRun run = node.getSimulationRun();
        SimulationPeriod sim = node.getSimulation();
        String description;
        // The null alternative and null proxy checks use the node's base run, before a trial node
        // swaps in its trial run.
        if (run.getAltList().size() == 1) {
            ModelAlt modelAlt = run.getModelAlt((AltItem)run.getAltList().get(0));
            if (modelAlt == null) {
                // Returning null here yields no tooltip text for that node.
                return null;
            }
           ManagerProxy manProxy = modelAlt.getManagerProxy();
           if (manProxy == null) {
                return null;
            }

            if (node instanceof SimTrialRunTreeNode) {
                SimTrialRunTreeNode trialNode = (SimTrialRunTreeNode)node;
                run = trialNode.getTrialSimulationRun();
                // Matches by class-name substring; a trial run of another class, or one with no
                // "rss" alternative, uses the run's own description below.
                if (run.getClass().getName().contains("RssSimTrialRun")) {
                    modelAlt = run.getModelAlt("rss");
                    if (modelAlt != null) {
                        Manager man = modelAlt.getManager();
                        // An empty description stands in when the alternative has no manager
                        // loaded.
                        description = "";
                        if (man != null) {
                            description = man.getDescription();
                        }

                        return getToolTipFromSimRun(sim, run, description);
                    }
                }
            }
            return getToolTipFromSimRun(sim, run, run.getDescription());
        }
        else {
            return node.toString();
        }
    }

     /**
      * Produces "<html>key<br>description", adding "<br>" and a status line when an RSS run
      * exists.
      */
     private String getToolTipFromSimRun(SimulationPeriod sim, SimulationRun run, String description) {
          String str = run.getKey();
          StringBuilder tip = new StringBuilder();
          tip.append("<html>");
          tip.append(str);
          tip.append("<br>");
          description = RMAIO.toHtmlString(description, 25);
          // The wrapped description is placed inside the tooltip's own html element, so its outer
          // html tags are removed.
          description = description.replace("<html>", "");
          description = description.replace("</html>", "");
          tip.append(description);
          RssRun rssRun = RunDetailsUtilities.getRssRun(run);
          if (rssRun != null) {
              tip.append("<br>");
              AltItem altItem = RunDetailsUtilities.findAltItem(run);
              String name = "";
              String index = "";
              // The compute-time key is the alternative name followed by its index, such as "Base"
              // and 3 giving "Base3". Without an alternative item both parts stay empty and the
              // key is "".
              if (altItem != null) {
                  name = altItem.getAltName();
                  index = Integer.toString(altItem.getAltIndex());
              }
              tip.append(RunDetailsUtilities.getComputeStatusText(run, sim.getAltComputeTime(name+index, "rss"),
                    sim.getAltFailedComputeTime(name+index, "rss"),
                    sim.getAltCanceledComputeTime(name+index, "rss")));
          }
          return tip.toString();
     }

}
