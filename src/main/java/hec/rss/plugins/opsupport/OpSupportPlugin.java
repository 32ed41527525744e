/*
 * Adds an "Operation Support" data type to each simulation alternative and opens one shared
 * Operation Support frame for a computed run. Loading the class creates the single instance, and
 * its constructor registers the data type. main then finds the simulation mode, registers that
 * instance for run and active-run events, and adds a menu item whose action command leads to
 * displayOsiFrame. openOSI, called with an alternative or a run, reaches the same method. Every
 * entry point returns null before main has found a mode. displayOsiFrame reuses or builds the
 * frame, makes sure the alternative holds plugin data, prepares the config and shows the frame.
 */
package hec.rss.plugins.opsupport;

import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationRun;
import hec.event.ActiveRunChangeListener;
import hec.lang.ClientAppCheck;
import hec.model.RunInfo;
import hec.rss.client.RSS;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.opsupport.client.OpSupportFrame;
import hec.rss.plugins.opsupport.model.OSAltPluginData;
import hec.rss.plugins.opsupport.model.OpSupportConfig;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * An Operation Support plugin class.
 */
public class OpSupportPlugin implements RunObserver, ActiveRunChangeListener, ActionListener, MenuListener
{
    /**
     * Created during class initialization, so the factory registration in the constructor runs
     * once, when the class is first used.
     */
    private static OpSupportPlugin _plugin = new OpSupportPlugin();
    private JMenu _reportMenu;      // The OSI reportMenu
    private static RSimSimulationMode _simMode;
    static OpSupportFrame _osf;//the Op Support Frame

    /**
     * The constructor is private, so _plugin is the only instance; the key "Operation Support" is
     * the same one displayOsiFrame passes to getAltPluginData.
     */
    private OpSupportPlugin() {
        // add this plug-in as an AltPluginData type so we can read and write the
        // plug-in data.
        hec.rss.plugins.factories.AltPluginDataFactory factory = AltPluginDataFactory.getFactory();
        factory.addAltPluginData("Operation Support", OSAltPluginData.class);
    }

    //The run has been computed
    @Override
    public void runComplete(Object run)
    {
        updateReportMenu();
    }

    @Override
    public void activeRunChanged(ChangeEvent evt)
    {
        updateReportMenu();
    }

    private void updateReportMenu() 
    {
    }

    /**
     * Display the OSI report frame.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object o = evt.getSource();
        // Only menu items whose action command equals "opSupportFrame", ignoring case, react; main
        // sets that command on its item.
        if (o instanceof JMenuItem
            && "opSupportFrame".equalsIgnoreCase(((JMenuItem) o).getActionCommand())) {
            if (_simMode == null) {
                return;
            }
            // The mode's current run may be null; displayOsiFrame then posts the "no compute
            // results" warning.
            RssRun run = _simMode.getRssRun();
            this.displayOpSupportFrame(run);
        }
    }

    public void displayOpSupportFrame(RssRun run) {
        displayOsiFrame(run);
    }

    public OpSupportFrame displayOsiFrame(RssRun run) {
        if (_simMode == null) 
            return null;

        // A null run means nothing has been computed; the warning names the active simulation run,
        // or shows an empty name when there is none.
        if (run == null) {
            String runName = "";
            SimulationRun simRun = _simMode.getActiveRun();
            if (simRun != null) {
                runName = simRun.getUserName();
            }
            ClientApp.app().postWarning(
                "<html>No Compute Results found. The Alternative <b>" + runName + "</b> must be computed before using the OSI.</html>", "OSI Unavailable");
            return null;
        }

        _simMode.getForceRecompute();
        // UpdateReleaseOverrides now.
        run.updateReleaseOverrides();
        
        RssAlt alt = run.getAlternative();
        if (alt == null) 
            return null;

        RssSystem system = alt.getSystem();
        // A visible frame is reused; the overridden setVisible clears _osf when the frame is
        // hidden, so the next call builds and places a new one.
        if (_osf == null) {
            _osf = new OpSupportFrame() {
                @Override
                public void setVisible(boolean visible) {
                    super.setVisible(visible);
                    if(!visible)
                        _osf = null;
                }
            };

            _osf.setLocation();
        }
        _osf.setSimMode(_simMode);

        // When an alternative is first opened, it has no stored data, so this block creates that
        // data, initializes its actions and scripts, attaches it and marks the alternative
        // modified.
        OSAltPluginData osAltPluginData = (OSAltPluginData) alt.getAltPluginData("Operation Support");
        if (osAltPluginData == null) {
            osAltPluginData = new OSAltPluginData();
            osAltPluginData.setAlt(alt);
            
            OpSupportConfig cfg = osAltPluginData.getOSConfig();
            cfg.getActionsScripts().initialize();

            // Add this new AltPluginData to the Alt.
            alt.addAltPluginData(osAltPluginData);
            alt.setModified(true);
        }

        osAltPluginData.setSimMode(_simMode);
        _osf.setOSPluginData(osAltPluginData);

        // The setters run before initCompute(run), and fillForm comes after it, so the form is
        // filled from the fully set up config.
        OpSupportConfig opSupportConfig = osAltPluginData.getOSConfig();
        opSupportConfig.setRssSystem(system);
        opSupportConfig.setOSPluginData(osAltPluginData);
        opSupportConfig.setRssAlt(alt);
        opSupportConfig.initCompute(run);
        _osf.fillForm(opSupportConfig);
        
        _osf.setVisible(true);
        // Bring the OSI to the front once the frame has been shown.
        EventQueue.invokeLater(() -> {
            _osf.toFront();
        });

        return _osf;
    }

    /**
     * Returns without doing anything unless a client app of the RSS type is present; if no
     * simulation mode is found, nothing is registered and _simMode stays null.
     */
    public static void main(String[] args) {
        if (!ClientAppCheck.haveClientApp()) {
            return;
        }
        if (!(ClientApp.app() instanceof RSS)) {
            return;
        }
        _simMode = (RSimSimulationMode) ClientApp.frame().getModeByClass(RSimSimulationMode.class);
        if (_simMode != null) {
            _simMode.addRunObserver(_plugin);
            _simMode.addActiveRunChangedListener(_plugin);

            _plugin._reportMenu = new JMenu("Operations Support");

            JMenuItem mi = new JMenuItem("Operation Support Interface");
            mi.setActionCommand("opSupportFrame");
            mi.addActionListener(_plugin);
            _simMode.addMenuToSimulation(mi);
        }
    }

    public static void main(Object[] o) {
    }

    public static OpSupportPlugin getPlugin() {
        return _plugin;
    }

    @Override
    public void menuCanceled(MenuEvent evt) { }

    @Override
    public void menuDeselected(MenuEvent evt) { }

    @Override
    public void menuSelected(MenuEvent evt) { }

    public static OpSupportFrame getOSI() {
        return _osf;
    }

    /**
     * Open the OSI for the given alternative.
     *
     * @param alt the alt that to open the OSI with.
     * @return the OSI frame.
     * 
     */
    public static OpSupportFrame openOSI(RssAlt alt) {
        if (alt == null) 
            return null;

        if (_simMode == null) 
        {
            return null;
        }

        // The entries are RunInfo objects; a run matches when its simRunName equals the
        // alternative name after the text up to the first colon is cut, e.g. "ab:Base" becomes
        // "Base" and "a:b:c" becomes "b:c".
        Vector rssRunNames = _simMode.getRssRunNames(false);
        String rssRunName = null;
        // Remove "short-name:" preceding alt name.
        String altName = alt.getName();
        int indx;
        if ((indx = altName.indexOf(':')) >= 0) {
            altName = altName.substring(indx + 1);
        }
        for (int i = 0; i < rssRunNames.size(); i++) {
            RunInfo rinfo = (RunInfo) rssRunNames.get(i);
            if (rinfo.simRunName.equals(altName)) {
                rssRunName = rinfo.runName;
                break;
            }
        }
        // When no run matches, a message goes to standard output and no frame opens.
        if (rssRunName == null) 
        {
            System.out.println("openOSI:no RssRun found for RssAlt " + altName);
            return null;
        }
        RssRun rssRun = _simMode.getRssRun(rssRunName);

        if (rssRun != null){
            return _plugin.displayOsiFrame(rssRun);
        } else {
            return null;
        }
    }

    /**
     * Same path as the menu action, with null checks on the run and the mode.
     */
    public static OpSupportFrame openOSI(RssRun rssRun) {
        if (rssRun == null) 
            return null;

        if (_simMode == null) 
        {
            return null;
        }
        return _plugin.displayOsiFrame(rssRun);
    }
}
