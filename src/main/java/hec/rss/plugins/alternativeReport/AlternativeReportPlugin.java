/*
 * Adds an "Advanced" menu with an "Alternative Report..." item to the Simulation mode's reports
 * menus, and does nothing when that mode is absent. Choosing the item opens a new
 * AlternativeReport over the current simulation's runs. main builds the plugin only when the
 * client app and its frame exist.
 */
package hec.rss.plugins.alternativeReport;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationPeriod;
import hec.rss.client.RSimSimulationMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AlternativeReportPlugin 
{
public AlternativeReportPlugin()
{  
  RSimSimulationMode simMode = (RSimSimulationMode)ClientApp.frame().getModeByName("Simulation") ;
 /*
   * If no Simulation Mode, nothing to do.
   */
  if(simMode == null)
    return;

  JMenu advancedReportMenu = new JMenu("Advanced") ;
  
  JMenuItem item = new JMenuItem("Alternative Report...") ;
  item.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent event) {
      showReport() ;
    }
  });
  advancedReportMenu.add(item) ;
  
  simMode.addMenuToReports(advancedReportMenu) ;
}

protected void showReport() 
{
  RSimSimulationMode simMode = (RSimSimulationMode)ClientApp.frame().getModeByName("Simulation") ;
  SimulationPeriod sim = simMode.getSimulation() ;
  // Nothing is shown when no simulation is open.
  if (sim == null) 
    return ;
  
  Vector runs = sim.getSimulationRuns() ;
  AlternativeReport ar = new AlternativeReport(ClientApp.frame(), runs) ;
  ar.setVisible(true);
}

public static void main (String args[]) 
{
  if (ClientApp.app() == null || ClientApp.frame() == null)
    return ;
  new AlternativeReportPlugin() ;
}


}
