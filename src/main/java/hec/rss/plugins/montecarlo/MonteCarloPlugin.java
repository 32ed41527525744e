/*
 * Adds a Monte Carlo plugin to the RSS client. It registers the Monte Carlo alternative data class
 * and an alternative-editor tab, then builds a "Monte Carlo" reports menu that lists each run
 * whose alternative uses the Monte Carlo compute. A single static instance holds the simulation
 * mode and the menu, and main(String[]) must run first to set both; after that, refreshMenu
 * rebuilds the menu when it opens or a compute finishes. Each menu item carries its run's name,
 * which actionPerformed uses to look the run up again and open its output report, histograms or
 * convergence plots.
 */
package hec.rss.plugins.montecarlo;

import hec.appInterface.AppDaddy;
import hec.client.RunObserver;
import hec.client.TextFileEditorDialog;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationRun;
import hec.event.ActiveRunChangeListener;
import hec.io.Identifier;
import hec.lang.ClientAppCheck;
import hec.model.RunInfo;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.RSS;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssRun;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.PluginAltTabObject;
import hec.rss.plugins.montecarlo.client.MonteCarloPanel;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class MonteCarloPlugin implements RunObserver, ActiveRunChangeListener, ActionListener, MenuListener
{
 /**
  * Created when the class loads, so the constructor's factory registration happens before main
  * sets up the menu and listeners.
  */
 static MonteCarloPlugin instance = new MonteCarloPlugin();
 private JMenu monteCarloMenu;
 private RSimSimulationMode simMode;

 /**
  * Private, so the static instance is the only one; it maps the MC key to MCAltPluginData so the
  * factory can create Monte Carlo data for alternatives.
  */
 private MonteCarloPlugin()
 {
  AltPluginDataFactory.getFactory().addAltPluginData(AltPluginDataFactory.MC,MCAltPluginData.class);
 }

 @Override
 public void runComplete(Object run)
 {
  // Told on the compute's thread; the menu is rebuilt on the Swing event thread.
  EventQueue.invokeLater(this::refreshMenu);
 }

 @Override
 public void activeRunChanged(ChangeEvent e)
 {
  // Opening the menu rebuilds it for the runs now shown.
  monteCarloMenu.setEnabled(true);
 }

 /**
  * Rebuilds the menu from scratch, with one submenu per run that has Monte Carlo plugin data with
  * useCompute set; runs without an alternative or without that data are skipped. Each of the three
  * items gets an action command and the run's name, which actionPerformed reads back.
  */
 final void refreshMenu()
 {
  monteCarloMenu.removeAll();
  Vector runInfos = simMode.getRssRunNames(true);
  SimulationRun simulationRun = simMode.getActiveRun();
  for(int i=0; i<runInfos.size(); i++)
  {
   // The run is looked up by runName while the submenu shows simRunName; the item name uses
   // run.getName() so that actionPerformed can find the run again.
   RssRun run = simMode.getRssRun(((RunInfo)runInfos.get(i)).runName);
   if(run != null && run.getAlternative() != null)
   {
    AltPluginData pluginData = run.getAlternative().getAltPluginData(AltPluginDataFactory.MC);
    if(pluginData != null && pluginData.useCompute())
    {
     String runName = ((RunInfo)runInfos.get(i)).simRunName;
     JMenu jMenu = new JMenu(runName);
     // Matching ignores case, so a run shown as "Base" is bold when the active run's user name is
     // "BASE".
     if(simulationRun != null && runName.equalsIgnoreCase(simulationRun.getUserName()))
     {
      Font f = jMenu.getFont();
      jMenu.setFont(f.deriveFont(Font.BOLD));
     }
     monteCarloMenu.add(jMenu);
     JMenuItem item = new JMenuItem("Output Report");
     item.setActionCommand("outputReport");
     item.setName(run.getName());
     item.addActionListener(this);
     jMenu.add(item);
     item = new JMenuItem("Histograms");
     item.setActionCommand("histograms");
     item.setName(run.getName());
     item.addActionListener(this);
     jMenu.add(item);
     item = new JMenuItem("Convergence Plots");
     item.setActionCommand("convergencePlots");
     item.setName(run.getName());
     item.addActionListener(this);
     jMenu.add(item);
    }
   }
  }
  // Left disabled when no run qualifies, so the menu never opens empty, until a compute rebuilds
  // it or a change of the active run enables it again.
  monteCarloMenu.setEnabled(monteCarloMenu.getMenuComponents().length > 0);
 }

 @Override
 public void actionPerformed(final ActionEvent e)
 {
  Object source = e.getSource();
  if(source instanceof JMenuItem)
  {
   JMenuItem item = (JMenuItem)source;
   if("outputReport".equalsIgnoreCase(item.getActionCommand()))
   {
    String rssRunName = item.getName();
    if(simMode != null && rssRunName != null && simMode.getRssRun(rssRunName) != null)
    {
     Identifier reportId = simMode.getRssRun(rssRunName).getOutputReportId();
     // A missing report identifier means the report was not produced, so an error is posted and no
     // dialog opens.
     if(reportId == null)
     {
      ClientApp.app().postError("Failed to create Output Report. Check Console Log for more information",
              "Monte Carlo Output Report");
      return ; // failed to create the report
     }
     TextFileEditorDialog dlg = new TextFileEditorDialog((Frame)AppDaddy.getFrame(), false, reportId,
             false);
     // The 620 by 800 content pane size is set before pack, so the dialog opens at that size.
     dlg.setEditorFont(new Font("DialogInput",Font.PLAIN,12));
     dlg.getContentPane().setPreferredSize(new Dimension(620,800));
     dlg.setTitle("Output Report");
     dlg.pack();
     dlg.setLocation();
     dlg.setVisible(true);
    }
   }
   else if("histograms".equalsIgnoreCase(item.getActionCommand()))
   {
    String rssRunName = item.getName();
    if(simMode != null && rssRunName != null && simMode.getRssRun(rssRunName) != null)
    {
     MCAltPluginData altPlugin =(MCAltPluginData) simMode.getRssRun(rssRunName).getAlternative().
             getAltPluginData(AltPluginDataFactory.MC);
     // displayHistogram reports whether anything was shown; false leads to an information message
     // rather than an error.
     boolean displayed = altPlugin.displayHistogram(simMode.getRssRun(rssRunName));
     if(!displayed)
     {
      JOptionPane.showMessageDialog(simMode.getFrame(), "Histograms not available.",
                                    "Monte Carlo Histogram Output",
                                    JOptionPane.INFORMATION_MESSAGE);
     }
    }
   }
   else if("convergencePlots".equalsIgnoreCase(item.getActionCommand()))
   {
    String rssRunName = item.getName();
    if(simMode != null && rssRunName != null && simMode.getRssRun(rssRunName) != null)
    {
     MCAltPluginData altPlugin =(MCAltPluginData) simMode.getRssRun(rssRunName).getAlternative().
             getAltPluginData(AltPluginDataFactory.MC);
     // Same pattern as the histograms branch, through displayConvPlot.
     boolean displayed = altPlugin.displayConvPlot(simMode.getRssRun(rssRunName));
     if(!displayed)
     {
      JOptionPane.showMessageDialog(simMode.getFrame(), "Convergence Plots not available.",
                                    "Monte Carlo Convergence Output",
                                    JOptionPane.INFORMATION_MESSAGE);
     }
    }
   }
  }
 }




 /**
  * Installs the plugin, returning early unless a client app exists and it is RSS. Listeners and
  * the menu are set up only when the simulation mode is found, so refreshMenu can run only in that
  * case.
  */
 public static void main(String[] args)
 {
  if (!ClientAppCheck.haveClientApp()) return;
  if (!(ClientApp.app() instanceof RSS)) return;
  PluginAltTabObject obj = new PluginAltTabObject(true,AltPluginDataFactory.MC, MonteCarloPanel.class,-1);
  AlternativeEditor.addPluginTabObject(obj);
  instance.simMode = (RSimSimulationMode)ClientApp.frame().getModeByClass(RSimSimulationMode.class);
  if(instance.simMode != null)
  {
   instance.simMode.addRunObserver(instance);
   instance.simMode.addActiveRunChangedListener(instance);
   instance.monteCarloMenu = new JMenu("Monte Carlo");
   // Refreshing when the menu opens or a run computes keeps it in step with the runs.
   instance.monteCarloMenu.addMenuListener(new MenuListener(){
     @Override
     public void menuSelected(MenuEvent e)
     {
      instance.refreshMenu();
     }

     @Override
     public void menuDeselected(MenuEvent e)
     {
     }

     @Override
     public void menuCanceled(MenuEvent e)
     {
     }
    });
   // The menu is placed among the simulation mode's reports.
   instance.simMode.addMenuToReports(instance.monteCarloMenu);
  }
 }

 public static void main(Object[] parms)
 {
 }

 public static MonteCarloPlugin getPlugin()
 {
  return instance;
 }


 @Override
 public void menuCanceled(MenuEvent e)
 {
 }

 @Override
 public void menuDeselected(MenuEvent e)
 {
 }

 @Override
 public void menuSelected(MenuEvent e)
 {

 }
}
