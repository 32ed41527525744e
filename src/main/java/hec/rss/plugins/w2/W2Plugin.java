/*
 * Adds W2 water-quality menus and plots to the RSS client, plus the client and server
 * registrations that go with them. One shared instance listens for completed runs and changes of
 * active run. Each such event rebuilds the per-model report menu and the Run DssOut menu, and
 * re-indexes the W2 DSS pathnames of the active run by location. Menu items carry their target in
 * the action command and the component name, and actionPerformed dispatches on these to read W2
 * output files, run DssOut or open plot dialogs. The menu-building methods rely on fields that
 * only main(String[]) assigns, and main(Object[]) handles the program order item and the
 * server-side workspace mapping.
 */
package hec.rss.plugins.w2;

import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.event.ActiveRunChangeListener;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.gfx2d.profilePlot.AnimatedProfileG2dDialog;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ClientAppCheck;
import hec.lang.NamedType;
import hec.lang.WorkspaceNameFactory;
import hec.model.RunTimeWindow;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.RSS;
import hec.rss.client.RSimPopupMenuHandler;
import hec.rss.client.RSimSimulationMode;
import hec.rss.client.RssSimRunGlyph;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.Element;
import hec.rss.plugins.w2.client.AltW2Panel;
import hec.rss.plugins.w2.client.W2OptionPanel;
import hec.rss.plugins.w2.client.W2ProfileDataG2dObject;
import hec.rss.plugins.w2.io.HabitatOutputFile;
import hec.rss.plugins.w2.io.ProfilePlotFile;
import hec.rss.plugins.w2.io.SpreadsheetPlotFile;
import hec.rss.plugins.w2.io.TsrFile;
import hec.rss.plugins.w2.io.WithdrawalOutputFile;
import hec.rss.plugins.w2.model.DssOutData;
import hec.rss.plugins.w2.model.VerticalProfileDataSet;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2OutputConnection;
import hec.rss.plugins.w2.server.W2RmiWorkspaceImpl;
import hec.supplemental.model.ProgramOrderItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

public class W2Plugin implements RunObserver ,
                                 ActiveRunChangeListener, ActionListener, MenuListener {
    /**
     * Built once in the static block below and inserted into the program order by main(Object[]).
     */
    private static ProgramOrderItem programOrderItem = null;
    
    static {
        // The key "w2" is the same one used to look up the model alternative and the child
        // workspace elsewhere in this class.
        programOrderItem = new ProgramOrderItem("w2","Water Quality",true,1);
        programOrderItem.setIndex(2);
    }
    
    public ProgramOrderItem getProgramOrderItem() {
        return programOrderItem;
    }
    
    
    /**
     * Eager singleton behind a private constructor; main(String[]) fills in its simulation mode
     * and menus, and getPlugin hands it out.
     */
    private static W2Plugin instance = new W2Plugin();
    
    /**
     * Static menus: runDssOutMenu exists only when main finds a simulation mode, while elementMenu
     * is always created there.
     */
    private static JMenu runDssOutMenu;
    private static JMenu elementMenu;

    private JMenu reportsMenu;    
    private RSimSimulationMode simulationMode;
    /**
     * Maps a DSS B part (location) to the pathnames of the active run, with the D part blanked.
     * indexSeriesPaths fills it, and menuSelected reads it by the upper-cased name of the selected
     * map object.
     */
    private Map<String, List<String>> pathnamesByLocation = new HashMap<String, List<String>>();

    
    private W2Plugin() {
    }
    
    // RunObserver method
    public void runComplete(Object run) {
        // Each completed run rebuilds both menus first and then re-indexes pathnames from the new
        // output.
        updateReportMenu();    
        updateRunDssOutMenu();
        indexSeriesPaths();
    }

    /**
     * Switching the active run refreshes the same three things, so the menus always follow the run
     * currently shown.
     */
    public void activeRunChanged(ChangeEvent event) {
        updateReportMenu();
        updateRunDssOutMenu();
        indexSeriesPaths();
    }

    //load up map of dss paths by location
    private void indexSeriesPaths() {
        // Collects W2 pathnames from the simulation's output DSS file whose F part ends with the
        // active run's name, grouped by location.
        SimulationPeriod simulation = simulationMode.getSimulation();
        // The map is cleared before the early returns, so a missing simulation, alternative or run
        // leaves no stale entries behind.
        pathnamesByLocation.clear();
        if (simulation == null) return;
        
        W2Alt alt = getActiveW2Alt();
        if (alt == null) return;
        SimulationRun activeRun = simulationMode.getActiveRun();
        if (activeRun == null) return;

        // The run name is cut at its first colon and upper-cased before matching; for example
        // "Base Run:Alt1" becomes "BASE RUN".
        String name = activeRun.getName();
        int ut = name.indexOf(':');
        if (ut >= 0) {
           name = name.substring(0,ut);
        }
        name = name.toUpperCase();

        
        DSSManager dssFileManager = alt.getDSSFileManager();
        DSSIdentifier identifier = new DSSIdentifier( simulation.getOutputDSSFilePath());
        try {
            // Only pathnames matching the "W2:*" pattern are returned; the plot code relies on
            // this prefix when it strips three characters from the A part.
            Vector paths = dssFileManager.searchDSSPaths(identifier, "W2:*", "*", "*", "*", "*", "*");
            if (paths == null) return;
            
            // A single DSSPathname object is reused for every entry in the result.
            DSSPathname pathname = new DSSPathname();
            for (int i=0; i < paths.size(); i++) {
                pathname.setPathname((String) paths.get(i));
                // Blanking the D part collapses the same series stored in different time blocks
                // into one pathname, and the contains check below then drops the repeats.
                pathname.setDPart("");
                String pn = pathname.getFPart();
                // The suffix match ties each record to the run whose name was derived above.
                if (pn.endsWith(name)) {
                    List list = pathnamesByLocation.get(pathname.getBPart());
                    if (list == null) {
                        list = new ArrayList<String>();
                        // A new location gets its list together with its first pathname.
                        pathnamesByLocation.put( pathname.getBPart(), list);
                        list.add( pathname.getPathname());
                    }
                    else if (!list.contains(pathname.getPathname())){
                        list.add( pathname.getPathname());
                    }
                    
                    alt.getUserLabelForW2File(pathname.getBPart(), pathname.getAPart());
                }
            }
        } catch (RemoteException e) {
            // A remote failure leaves the map holding only the entries gathered before the
            // exception.
            System.out.println("RemoteException " + e);
        }
        
    }
    
    private void updateRunDssOutMenu() {
        // Rebuilt from scratch each time, and disabled when the active run has no W2 alternative.
        runDssOutMenu.removeAll();
        List list = getW2Models();
        runDssOutMenu.setEnabled(list != null);
        if (list == null) {
            return;
        }
        for (int i=0; i < list.size(); i++){
            W2Model m = (W2Model) list.get(i);
            // Only models that ask for DssOut get an item. The item's name holds the control
            // filename, which actionPerformed uses to find the model again.
            if (m.shouldRunDssOut()) {
                JMenuItem item = new JMenuItem(m.getName());
                item.setName(m.getControlFilename());
                item.setActionCommand("rundssout");
                item.addActionListener(this);
                runDssOutMenu.add(item);
            }
        }
    }

    private W2Alt getActiveW2Alt() {
        // Returns null unless the active run has a "w2" model alternative whose manager is a
        // W2Alt.
        SimulationRun activeRun = simulationMode.getActiveRun();   
        if (activeRun == null) return null;
        ModelAlt activeW2ModelAlt = activeRun.getModelAlt("w2");
        if (activeW2ModelAlt == null) return null;
        Manager m = activeW2ModelAlt.getManager();
        if (!(m instanceof W2Alt)) return null;
        return (W2Alt) m;
    }
    private List<W2Model> getW2Models() {
        // A null result means there is no W2 alternative, and callers use it to disable their
        // menus.
        W2Alt alt = getActiveW2Alt();
        if (alt == null) return null;
        return alt.getModelList();
    }
    
    private void updateReportMenu() {
        // Builds one submenu per model, listing the *.opt files in the directory of the model's
        // control file once that path has been made absolute.
        reportsMenu.removeAll();        
        List list = getW2Models();
        reportsMenu.setEnabled(list != null);
        if (list == null) {
            return;
        }
        
        W2Alt alt = getActiveW2Alt();
        for (int i=0; i < list.size(); i++) {
            W2Model model = (W2Model) list.get(i);
            String file = model.getControlFilename();
            file = alt.makeAbsolutePath(file);
            String dir = RMAIO.getDirectoryFromPath(file);
            RmiFileManager rmi = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
            Vector listResponse;
            try {
                listResponse = rmi.getRemoteFileIDList(ClientApp.app().getUser(), dir, "*.opt");
            } catch (RemoteException e) {
                System.out.println("updateReportMenu: RemoteException gettting W2 output file list " + e);
                // A remote failure ends the whole rebuild, so models before the failing one keep
                // their submenus and the rest get none.
                return;
            }

            // User labels taken from the model's profile and TSR mappings, keyed by W2 file name.
            Map<String, String> labelsMap = getUserLabelsMap(model);
            JMenu m = new JMenu(model.toString());
            reportsMenu.add(m);
            if (listResponse != null && listResponse.size() > 0) {
                for (int j=0; j < listResponse.size(); j++) {
                    Identifier id = (Identifier) listResponse.get(j);
                    if (id.isDirectory()){ //skip 
                        continue;
                    }
                    String filename = id.toString();
                    String lcfilename = filename.toLowerCase();
                    // Files whose names start with rsi or rso, in any case, are left out of the
                    // menu.
                    if (lcfilename.startsWith("rsi") || lcfilename.startsWith("rso")) continue;
                    filename = id.toString();
                    String ulabel = labelsMap.get(filename);
                    
                    // Looks up a DssOut label using the pathname form "W2:" plus the upper-cased
                    // file name.
                    DssOutData info = model.getUserLabelForW2File("", "W2:" + filename.toUpperCase());
                    
                    JMenuItem item;
                    // Label choice, in order: a mapping label with the file path as the command; a
                    // DssOut label with the "plot" command and the DSS pathname as the item name;
                    // otherwise the bare file name with its path. For example, tsr_1.opt mapped to
                    // "Dam outflow" shows "Dam outflow" and opens the file.
                    if (ulabel != null && ulabel.length() > 0) {
                        item = new JMenuItem(ulabel);
                        item.setActionCommand(id.getPath());
                    }
                    else if (info != null && info.getUserLabel().length() > 0) {
                        item = new JMenuItem(info.getUserLabel());
                        item.setActionCommand("plot");
                        String pathname = "W2:" + filename.toUpperCase();
                        item.setName(info.getPathname());
                    }
                    else {
                      item = new JMenuItem(filename);
                      item.setActionCommand(id.getPath());
                    }
                   
                    // The tooltip always shows the file path, whichever label was chosen.
                    item.setToolTipText(id.getPath());
                    item.addActionListener(this);
                    m.add(item);
                }
            }
        }
    }

    // ActionListener method
    public void actionPerformed(ActionEvent event) {
        // Dispatches on the action command: "rundssout", "plot", the prefixes "plotTsr" and
        // "plotVProfile", and anything else, which is taken as a file path.
        Object source = event.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            String actionCommand = item.getActionCommand();            
            // The item name is the control filename, matched exactly against the active models'
            // control filenames to find the model.
            if ("rundssout".equalsIgnoreCase(item.getActionCommand())) {
                String controlFilename = item.getName();
                if (ClientApp.Workspace() == null) return;
                // The "w2" child workspace is the one that main(Object[]) maps to the server
                // implementation.
                W2RmiWorkspace w2Workspace = (W2RmiWorkspace) ClientApp.Workspace().getChildWorkspace("w2");
                W2Model model = null;
                if (controlFilename != null) {
                    List list = getW2Models();
                    if (list != null) {
                        for (int i=0; i < list.size(); i++) {
                            if (controlFilename.equals(((W2Model) list.get(i)).getControlFilename())) {
                                model = (W2Model) list.get(i);
                                break;
                            }
                        }
                    }
                }
                if (model == null) {
                    controlFilename = item.getName();
                    System.out.println("rundssout:failed to find model for control file " + controlFilename);
                    return;
                }
                try {
                    // Relative control filenames are resolved against the active alternative
                    // before the workspace call; a false result is shown as an error dialog.
                    if ( !RMAIO.isFullPath(controlFilename)) {
                        W2Alt alt = getActiveW2Alt();
                        controlFilename = alt.makeAbsolutePath(controlFilename);
                    }
                    boolean ok = w2Workspace.editDssOutFile(model, controlFilename, null );
                    if (!ok) {
                        JOptionPane.showMessageDialog(ClientApp.frame(), "Failed to run DssOut for " + model, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch (RemoteException e) {
                    System.out.println("RemoteException " + e);
                }

            }
            else if ("plot".equalsIgnoreCase(item.getActionCommand())) {
                // The item name holds a DSS pathname; the series is read from the simulation's
                // output DSS file, from the lookback time to the end time.
                String dssPathname = item.getName();
                SimulationPeriod sim = simulationMode.getSimulation();
                if (sim == null) return;
                String outputDSSFilePath = sim.getOutputDSSFilePath();
                RunTimeWindow window = sim.getRunTimeWindow();
                DSSIdentifier id = new DSSIdentifier( outputDSSFilePath, dssPathname);
                id.setStartTime( window.getLookbackTime());
                id.setEndTime( window.getEndTime());

                TimeSeriesContainer tsc;
                try {
                    tsc = sim.getDSSFileManager().readTS(id, true);
                } catch(RemoteException rexc) {
                    System.out.println("RemoteException " + rexc);
                    rexc.printStackTrace();
                    String msg = "Unable to retreive Time Series for:\n" + dssPathname;
                    JOptionPane.showMessageDialog(ClientApp.frame(),msg, "Time Series Plot Error", JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (FileNotFoundException e) {
                    System.out.println("FileNotFoundException " + e);
                    e.printStackTrace();
                    return;
                }
                
                // An empty read is reported only on the console, with no dialog.
                if (tsc == null) {
                    System.out.println("plot:no data found for " + id);
                    return;
                }
                
                Vector list = new Vector();
                list.add(tsc);

                DSSPathname pathname = new DSSPathname();
                pathname.setPathname( dssPathname);
                // The title is the B part plus the A part without its "W2:" prefix and extension;
                // for example, B "DAM" with A "W2:TSR_1_SEG31.OPT" gives "DAM - TSR_1_SEG31".
                String Cpart = pathname.getAPart();
                Cpart = Cpart.substring(3); //drop 'W2:'
                int dotIndex = Cpart.lastIndexOf('.');
                if(dotIndex >= 0) {
                    Cpart = Cpart.substring(0,dotIndex);
                }
                String title = pathname.getBPart()+ " - " + Cpart;
                G2dDialog dlg = new G2dDialog(null, title, false, list);
                dlg.getPlotpanel().setTitle(pathname.getBPart());
                dlg.setLocationRelativeTo(ClientApp.frame());
                dlg.setVisible(true);
                
            }
            else if (actionCommand.startsWith("plotTsr")) {
                // The item name holds the directory and W2 file. The title keeps the colon, so
                // "plotTsr:DAM" gives ":DAM".
                String filename = item.getName();
                String shortName = RMAIO.getFileFromPath(filename);
                int colon = actionCommand.indexOf(":");
                String plotTitle = "";
                if (colon > 0) {
                    plotTitle = actionCommand.substring(colon);
                }
                // Files whose names start with hab go to the habitat plot; all others are read as
                // TSR files.
                if (!shortName.toLowerCase().startsWith("hab")) {
                    plotTsrFileAction(filename, plotTitle);
                }
                else {
                    plotHabitatFile(filename, plotTitle);
                }
            }
            else if (actionCommand.startsWith("plotVProfile")) {
                // The whole command is passed on, and plotVerticalProfile takes its title from it.
                String filename = item.getName();
                plotVerticalProfile(filename, actionCommand);
            }
            else {
                // Report-menu items land here with the file path as the command, and the case is
                // chosen by the prefix of the lower-cased file name.
                String filename = ((JMenuItem) source).getActionCommand();
                if (filename == null) return;
                String lpart = RMAIO.getFileNameNoExtension(filename);
                lpart = lpart.toLowerCase();
                // For withdrawal outputs the start year comes from the control file in the same
                // directory, and only the first series is plotted.
                if (lpart.startsWith("two") || lpart.startsWith("qwo")) {
                    int year = readStartYear(filename);
                    WithdrawalOutputFile withdrawal = new WithdrawalOutputFile();
                    boolean statusOk = withdrawal.readWithdrawalOutputFile(filename,year);
                    if (statusOk) {
                        TimeSeriesContainer[] tsc = withdrawal.getAllTimeSeries();
                        Vector<TimeSeriesContainer> list = new Vector<TimeSeriesContainer>(1);
                        list.add(tsc[0]);
                        String title = withdrawal.getTitle();
                        G2dDialog dlg = new G2dDialog(ClientApp.frame(),title, false, list);
                        dlg.setVisible(true);                        
                    }
                }
                else if (lpart.startsWith("tsr")) {
                    plotTsrFileAction(filename,"");

                }
                else if (lpart.startsWith("spr") || lpart.startsWith("prf")) {
                    plotVerticalProfile(filename, "");

                }
                else if (lpart.startsWith("hab") ) {
                    plotHabitatFile(filename,"");

                }
                else {
                    // Any other file is opened as text in the log viewer.
                    simulationMode.viewLog(filename);
                }
            }

        }

    }


    private void plotTsrFileAction(String fullpathName, String filename) {
        // The second argument serves only as the layout title and is ignored when empty; the start
        // year is passed to the reader along with the path.
        int year = readStartYear(fullpathName);
        TsrFile tsrFile = new TsrFile();
        boolean status = tsrFile.readTsrTimeSeries(fullpathName,year);                        
        if (! status ) {
            // When the read fails, the message gives the number of lines read, and the raw file is
            // opened so it can be inspected.
            String msg = "Problem Reading file: " + fullpathName + "\nLines of data read = " +
            tsrFile.getLinesRead();
            ClientApp.app().postMessage(msg,"Read TSR File Data",JOptionPane.ERROR_MESSAGE);
            simulationMode.viewLog(fullpathName);
        }
        else {
            TimeSeriesContainer[] timeSeries = tsrFile.getAllTimeSeries();
            // Only the parameters ELEV, TEMP, FLOW and AGE are drawn. Any other parameter gets
            // null from the map and is skipped, as are series whose version is DLT.
            Map<String, Boolean> optionsMap = new HashMap<String,Boolean>();
            optionsMap.put("ELEV",Boolean.valueOf("true"));
            optionsMap.put("TEMP",Boolean.valueOf("true"));
            optionsMap.put("FLOW",Boolean.valueOf("true"));
            optionsMap.put("AGE",Boolean.valueOf("true"));
            
            PlotLayout layout = new PlotLayout();
            Vector<TimeSeriesContainer> list = new Vector<TimeSeriesContainer>(timeSeries.length);
            for(int i = 0; i < timeSeries.length; i++) {
                if ("DLT".equals(timeSeries[i].version)) {
                    continue;
                }
                
                Boolean show = optionsMap.get(timeSeries[i].parameter);
                if (show == null || !show.booleanValue()) {
                    continue;
                }
                
                // Each series that is kept gets its own viewport.
                ViewportLayout vl = layout.addViewport();
                vl.addCurve("Y1",timeSeries[i]);
            }
    
            // The dialog title comes from the file, while the caller's text, when given, titles
            // the layout.
            String title = tsrFile.getTitle();
            if (filename.length() > 0) {
                layout.setTitle(filename);                                
            }
            G2dDialog dlg = new G2dDialog(null, title, false);
            dlg.getPlotpanel().buildComponents(layout);
            dlg.setVisible(true);
        }        
    }    

    private void plotHabitatFile(String fullpathName, String filename) {
        int year = readStartYear(fullpathName);
        HabitatOutputFile habitatFile = new HabitatOutputFile();
        boolean status = habitatFile.readHabitatOutputFile(fullpathName,year);                        
        if (! status ) {
            String msg = "Problem Reading file: " + fullpathName + "\nLines of data read = " +
            habitatFile.getLinesRead();
            ClientApp.app().postMessage(msg,"Read Habitat File Data",JOptionPane.ERROR_MESSAGE);
            simulationMode.viewLog(fullpathName);
        }
        else {
            TimeSeriesContainer[] timeSeries = habitatFile.getAllTimeSeries();
            // The series are split into two viewports of half the count each. For example, 6
            // series give indexes 0–2 and 3–5, while with 7 the half is 3, so index 6 is not
            // drawn.
            int half = timeSeries.length/2;
            
            PlotLayout layout = new PlotLayout();
            Vector<TimeSeriesContainer> list = new Vector<TimeSeriesContainer>(timeSeries.length);
            for (int i=0; i < 2; i++) {
                ViewportLayout vl = layout.addViewport();
                for (int j=0; j < half; j++) {
                    vl.addCurve("Y1",timeSeries[j+i*half]);
                }
            }
            String title = habitatFile.getTitle();
            if (filename.length() > 0) {
                layout.setTitle(filename);
            }
            G2dDialog dlg = new G2dDialog(null, title, false);
            dlg.getPlotpanel().buildComponents(layout);
            dlg.setVisible(true);
        }        
    }    

    private static void plotVerticalProfile(String verticalProfileDataFilename, String command) {

        // The file type is chosen from the lower-cased name: prf files are read as profile plots
        // and spr files as spreadsheets, both for "Temperature"; other names produce no plot.
        String lc = RMAIO.getFileNameNoExtension(verticalProfileDataFilename);
        lc = lc.toLowerCase();
        String year = "";
        // The plot title is the command from its colon onward; for example, "plotVProfile:DAM"
        // gives ":DAM", and an empty command gives an empty title.
        int colon = command.indexOf(":");
        if(colon > 0) {
            year = command.substring(colon);
        }

        VerticalProfileDataSet[] profileRecords = null;
        ProfilePlotFile prfFile = null;
        SpreadsheetPlotFile sprFile = null;

        if (lc.toLowerCase().startsWith("prf")) {
            //read profile out file
            prfFile = new ProfilePlotFile();
            boolean ok = prfFile.readW2ProfilePlotFile(verticalProfileDataFilename, "Temperature");
            // A failed prf read returns silently, whereas a failed spr read below posts a message.
            if (!ok) return;
            profileRecords = (VerticalProfileDataSet[]) prfFile.getProfileRecords();
        }
        else if (lc.toLowerCase().startsWith("spr")) {
            //read spreadsheet plot file
            sprFile = new SpreadsheetPlotFile();
            boolean statusOk = sprFile.readW2SpreadsheetFile(verticalProfileDataFilename, "Temperature");
            if (!statusOk) {
                String msg = "Problem reading profile data:\nFile: " + verticalProfileDataFilename +
                    "\nLines Read:   " + sprFile.linesRead();
                ClientApp.app().postMessage(msg,"Read Vertical Profile Data",JOptionPane.ERROR_MESSAGE);
                return;
            }
            profileRecords = (VerticalProfileDataSet[]) sprFile.getProfileRecords();
        }
        else {
            return ;
        }
        String name = "W2 Profile Plot getName";

        Vector gfxObjs = new Vector();
        for (int i=0; i < profileRecords.length; i++) {
            // Each profile record is wrapped as a graphics object tagged with its source file.
            gfxObjs.add( new W2ProfileDataG2dObject(profileRecords[i],verticalProfileDataFilename));
        }

        Vector minorUnits = new Vector();
        boolean isSpreadsheet = false;
        if (sprFile != null) {
            isSpreadsheet = true;
        }
        // The spreadsheet flag is true only when the data came from an spr file.
        AnimatedProfileG2dDialog plot = new AnimatedProfileG2dDialog(ClientApp.frame(), name, false, gfxObjs, minorUnits, false, isSpreadsheet);
        plot.getPlotpanel().setTitle(year);
        plot.setVisible(true);

    }
    
    private static int readStartYear(String controlFilename)
    {
        // Reads w2_con.npt from the directory of the given file and returns 2000 whenever the file
        // cannot be opened or read.
        int startYear = 2000;
        
        //Read control file to find start year
        //get Rmi file manager
        RmiFileManager rmi = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
        
        //extract directory from file path
        String dir = RMAIO.getDirectoryFromPath(controlFilename);
        
        String confilename = dir + "/" + "w2_con.npt";
        Identifier id = new Identifier(confilename);
        
        Identifier returnid = null;
        try {
            returnid = rmi.openFile( ClientApp.app().getUser(),id);
        } catch (RemoteException e) {
            System.out.println("getYear: RemoteException opening " + confilename + " Error:" + e);
            return startYear;
        }
        if (returnid == null) return startYear;
        
        HecFile controlff = returnid.getFile();
        if (controlff == null) return startYear;

        BufferedReader reader = controlff.getBufferedReader();
        if (reader == null) return startYear;
        
        boolean done = false;
        boolean foundline = false;
        try {
            while (!done) {
                String line = reader.readLine();
                if (line == null) {
                    done = true;
                    break;
                }
                if (line.length() == 0) continue;
                // The search stops at the first non-empty line starting with "TIME CON", in any
                // case.
                if (line.toUpperCase().startsWith("TIME CON")) {
                    foundline = true;
                    break;
                }
            }
            if (foundline) {
                //next line contains start year
                String line = reader.readLine();
                StringTokenizer st = new StringTokenizer(line);
                // The year is the third whitespace token of the next line; for example, "0.0 365.0
                // 2015" gives 2015. Lines with fewer tokens keep 2000, which is also the fallback
                // passed to RMAIO.parseInt.
                if ( st.countTokens() >= 3) {
                    st.nextToken();
                    st.nextToken();
                    String syear = st.nextToken();
                    startYear = RMAIO.parseInt( syear, 2000);
                }
            }
        } catch (IOException e) {
            System.out.println("getYear:error reading " + confilename + " Error:" + e);
            return startYear;
        }
        finally {
            // The finally block closes the reader on every path once it was obtained, including
            // the early return from the IOException handler.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    
                }
            }
        }
        return startYear;
    }    
    
    public static void main(String[] args) {
        // Client-side setup, which does nothing unless the running client app is RSS.
        if (!ClientAppCheck.haveClientApp()) return;
        
        if (!(ClientApp.app() instanceof RSS)) return;

        AlternativeEditor.registerPluginTab(AltW2Panel.class, -1);
        WorkspaceNameFactory.addStandardModel("W2", "w2");
        
        JMenu reportMenu = new JMenu("W2");
        
        elementMenu = new JMenu("W2");
        RSimPopupMenuHandler.addElementMenu(Element.class, "", elementMenu);
        // Because the plugin listens to this menu, menuSelected rebuilds the element menu each
        // time it opens.
        elementMenu.addMenuListener(instance);

        // Options Panel
        ClientApp.app().addOptionPanelClass(W2OptionPanel.class);


        // When no simulation mode is found, reportsMenu and runDssOutMenu stay unset, and the run
        // listeners are not added.
        instance.simulationMode = (RSimSimulationMode) ClientApp.frame().getModeByClass(RSimSimulationMode.class);
        if (instance.simulationMode != null) {        
            instance.simulationMode.addRunObserver(instance);
            instance.simulationMode.addActiveRunChangedListener(instance);

            instance.reportsMenu = new JMenu("W2");
            instance.simulationMode.addMenuToReports(instance.reportsMenu);
            
            runDssOutMenu = new JMenu("Run DssOut");
            instance.simulationMode.addEditMenuItem(runDssOutMenu);
        }
    }
    
    public  static void main(Object[] params) {

        // Does nothing for null or empty parameters. Otherwise it inserts the program order item
        // and maps the "w2" child workspace to the server implementation.
        if (params == null || params.length == 0)
        {
            return ;
        }
        ProgramOrderItem.insertProgramOrderItem(programOrderItem,-1);
        RmiWorkspaceImpl.addChildWorkspaceMapping("w2", W2RmiWorkspaceImpl.class.getName());
        // Without a client app the model name is registered here; on the client, main(String[])
        // registers it.
        if (!ClientAppCheck.haveClientApp()) {
            WorkspaceNameFactory.addStandardModel("W2", "w2");
        }
        return;
    }    
    
    
    public static W2Plugin getPlugin() {
        return instance;
    }

    /**
     * The part of the plug-in that keeps its menus in step with the W2 alternatives: the plug-in
     * itself.
     */
    public W2Plugin getPluginSystem() {
        return this;
    }

    /**
     * Rebuilds the W2 report and Run DssOut menus after an alternative's W2 settings change.
     */
    public void checkForAlternatives() {
        // The guard skips the rebuild when main never found a simulation mode; the pathname index
        // is not refreshed by this call.
        if (simulationMode == null) return;
        updateReportMenu();
        updateRunDssOutMenu();
    }

    public void menuCanceled(MenuEvent event) {
        System.out.println("MenuListener.menuCanceled TODO implement me");        
    }

    public void menuDeselected(MenuEvent event) {
        System.out.println("MenuListener.menuDeselected TODO implement me");
    }

    public void menuSelected(MenuEvent event) {
        // The menu is cleared first, so items from an earlier selection disappear even if a check
        // below returns early.
        elementMenu.removeAll();
        
        //run glyph on the map
        RssSimRunGlyph rng = (RssSimRunGlyph) ClientApp.frame().getMapPanel().findGlyphOfClass(RssSimRunGlyph.class.getName());
        if (rng == null) return;
        
        RssSystemGlyph sg = (RssSystemGlyph) rng.findGlyphOfClass(RssSystemGlyph.class.getName());
        if (sg == null) return;
        
        NamedType so = sg.getSelectedObject();
        if (so == null) return;

        W2Alt alt = getActiveW2Alt();
        if (alt == null) return;
        
        JMenu menu = new JMenu("Time Series");
        elementMenu.add(menu);
        
        // Time-series items come from the location index, keyed by the upper-cased name of the
        // selected object.
        List list = pathnamesByLocation.get(so.getName().toUpperCase());
        if (list != null) {
            for (int i=0; i < list.size(); i++) {
                DSSPathname pathname = new DSSPathname();
                pathname.setPathname( (String) list.get(i));
                String Cpart = pathname.getAPart();
                String userLabel = "";
                if (alt != null) {
                    userLabel = alt.getUserLabelForW2File(pathname.getBPart(), Cpart);
                }
                Cpart = Cpart.substring(3); //drop 'W2:'
                int dotIndex = Cpart.lastIndexOf('.');
                if(dotIndex >= 0) {
                    Cpart = Cpart.substring(0,dotIndex);
                }
                String title = Cpart;
                // A user label is used only if it is longer than one character; otherwise the
                // stripped A part names the item.
                if (userLabel.length() > 1) {
                    title = userLabel;
                }
                JMenuItem item = new JMenuItem("Plot " + title);
                item.setActionCommand("plot");
                item.setName((String) list.get(i));
                item.addActionListener(this);
                menu.add(item);
            }
        }
        
        JMenu profilesMenu = new JMenu("Profiles");
        elementMenu.add(profilesMenu);
        

        List list2 = alt.getModelList();
        for (int i=0; i < list2.size(); i++) {
            W2Model model = (W2Model) list2.get(i);
            String file = model.getControlFilename();
            file = alt.makeAbsolutePath(file);
            String dir = RMAIO.getDirectoryFromPath(file);

            // For every model, the TSR mappings for this element go under "Time Series" and the
            // profile mappings under "Profiles". Each item name is the model directory joined to
            // the W2 file, which actionPerformed reads back.
            List list3 = model.getTsrMapping( so.getName());
            for (int k=0; k < list3.size(); k++) {
                W2OutputConnection connection = (W2OutputConnection) list3.get(k);
                JMenuItem item = new JMenuItem("Plot " + connection.getUserName());
                item.setActionCommand("plotTsr:" + so.getName());
                item.setName(dir+"//" +connection.getW2File());
                item.addActionListener(this);                
                menu.add(item);
            }
            List list4 = model.getProfileMapping( so.getName() );
            for (int k=0; k < list4.size(); k++) {
                W2OutputConnection connection = (W2OutputConnection) list4.get(k);
                JMenuItem item = new JMenuItem("Plot " + connection.getUserName());
                item.setActionCommand("plotVProfile:" + so.getName() );
                item.setName(dir+"//" +connection.getW2File());
                item.addActionListener(this);
                profilesMenu.add(item);
            }
            
        }
    }
    
    public Map<String, String> getUserLabelsMap(W2Model model) {
        // Maps each W2 file to its user name, and a null model gives an empty map.
        Map<String,String> map = new HashMap<String,String>();
        
        if (model == null) return map;
        List list3 = model.getProfileMapping();
        List list4 = model.getTsrMapping();
        
        for (int k=0; k < list3.size(); k++) {
            W2OutputConnection connection = (W2OutputConnection) list3.get(k);
            map.put(connection.getW2File(), connection.getUserName());
        }
        // The TSR entries are put after the profile entries, so a file that appears in both keeps
        // its TSR name.
        for (int k=0; k < list4.size(); k++) {
            W2OutputConnection connection = (W2OutputConnection) list4.get(k);
            map.put(connection.getW2File(), connection.getUserName());
        }
        return map;
    }
    
    
}
