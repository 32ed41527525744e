package hec.rss.util;

import hec.client.FileChooserFld;
import hec.client.LookAndFeel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTabbedPane;
import rma.util.RMAIO;

/**
 * Main window. Each tab holds one ConfigFilePanel. The Reload menu keeps at most five recent
 * config paths, newest first, and they are stored in user preferences under the keys file0 to
 * file4.
 */
public class ComputeConfigFileEditor extends RmaJFrame {

   private String _title;

   private JMenuItem _openMenu;
   private JMenuItem _saveMenu;
   private JMenuItem _saveAsMenu;
   private JMenu _reloadMenu;
   private JMenuItem _exitMenu;
   String _lastDir;
   RmaJTabbedPane _tabbedPane;

   /**
    * Creates the editor frame and reloads the most recently used file.
    */
   public ComputeConfigFileEditor() {
      // Order matters. buildControls creates the menu items and the blank first tab. addListeners
      // needs those items. loadPreferences fills the Reload menu and may load a file into the
      // blank tab.
      buildControls();
      addListeners();
      loadPreferences();
      pack();
      setLocationRelativeTo(null);
   }

   private void addListeners() {
      _openMenu.addActionListener(new ComputeConfigFileEditor$7(this));
      _saveMenu.addActionListener(new ComputeConfigFileEditor$1(this));
      _saveAsMenu.addActionListener(new ComputeConfigFileEditor$2(this));
      _exitMenu.addActionListener(new ComputeConfigFileEditor$3(this));
      addWindowListener(new ComputeConfigFileEditor$4(this));
   }

   /** File > Open: the configuration file chosen opens in a tab. */
   protected void openFile() {
      JFileChooser chooser = new JFileChooser(_lastDir);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
         loadFile(chooser.getSelectedFile().getAbsolutePath());
      }
   }

   protected void saveFormAs() {
      // Save As acts only on the selected tab, while Save writes every tab.
      ComputeConfigFileEditor$ConfigFilePanel panel = (ComputeConfigFileEditor$ConfigFilePanel) _tabbedPane.getSelectedComponent();
      panel.saveFormAs();
   }

   protected void saveForm() {
      for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
         // Every tab must hold a ConfigFilePanel, or this cast fails.
         ComputeConfigFileEditor$ConfigFilePanel panel = (ComputeConfigFileEditor$ConfigFilePanel) _tabbedPane.getComponent(i);
         panel.saveForm();
      }
   }

   private void buildControls() {
      getContentPane().setLayout(new GridBagLayout());
      _title = "Compute Testing Configuration Editor";
      this.setTitle(_title); 
      
      buildMenus();
      // build tabbed pane
      _tabbedPane = new RmaJTabbedPane();

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.INSETS5505;
      // add tabbed pane to content pane
      getContentPane().add(_tabbedPane, gbc);
      
      //build an initial panel
      ComputeConfigFileEditor$ConfigFilePanel initialPanel = new ComputeConfigFileEditor$ConfigFilePanel(this);
      // The empty title marks this tab as not yet used. loadFile reuses it instead of opening a
      // new tab.
      _tabbedPane.addTab("", initialPanel);

   }

   private void savePreferences() {
      int count = _reloadMenu.getMenuComponentCount();
      Preferences rssPrefs = Preferences.userNodeForPackage(this.getClass());
      for (int i =0; i<count; i++){
         rssPrefs.put("file" + i, _reloadMenu.getMenuComponent(i).getName());
      }
   }

   private void loadPreferences() {
      Preferences rssPrefs = Preferences.userNodeForPackage(this.getClass());
      String maxlFile = null;
      // Reads file4 down to file0 and inserts each at the top, so file0 ends up first. After the
      // loop, maxlFile holds only the file0 value, so nothing is reloaded when file0 is absent.
      for (int i = 4; i >= 0; i--) {
         maxlFile = rssPrefs.get("file" + i, null);
         if (maxlFile != null) {
            addReloadMenuItem(maxlFile);
         }
      }
      if (maxlFile != null) { // reload the most recent file
         loadFile(maxlFile);
      }
   }

   /**
    * Puts the path at the top of the Reload menu. A known path is moved up and a new one gets a
    * new item. When the menu already holds five, the bottom item is dropped first. Null or empty
    * paths are ignored.
    */
   final void addReloadMenuItem(String pathname) {
      if (pathname == null || pathname.length() == 0) {
         return;
      }
      int count = _reloadMenu.getMenuComponentCount();
      if (count == 5) {
         _reloadMenu.remove(4); //remove the last one
         count--;
      }
      for (int i = 0; i < count; i++) {
         JMenuItem item = (JMenuItem) _reloadMenu.getMenuComponent(i);
         String filename = item.getName();
         if (RMAIO.pathsEqual(pathname, filename)) {
            _reloadMenu.remove(i);
            _reloadMenu.insert(item, 0);
            return;
         }
      }
      //if we make it to here we need to add a menu item
      JMenuItem item = new JMenuItem(RMAIO.getFileFromPath(pathname));
      item.setActionCommand("loadFile");
      item.setToolTipText(pathname);
      // The label shows only the file name, so the full path is kept in the name. The reload
      // listener reads it from there.
      item.setName(pathname); //so we have the full pathname
      _reloadMenu.insert(item, 0);
      item.addActionListener(new ComputeConfigFileEditor$5(this));
   }

   protected void loadFile(String filename) {
      // A blank first tab is reused only while unmodified. Otherwise the file opens in a new tab
      // titled with its file name.
      ComputeConfigFileEditor$ConfigFilePanel configFilePanel = null;
      if ("".equals(_tabbedPane.getTitleAt(0))) { //first tab is blank
         configFilePanel = (ComputeConfigFileEditor$ConfigFilePanel) _tabbedPane.getComponentAt(0);
         if (configFilePanel.isModified()) { // if its modified, create new one
            configFilePanel = new ComputeConfigFileEditor$ConfigFilePanel(this);
            _tabbedPane.add(RMAIO.getFileFromPath(filename), configFilePanel);
         } // otherwise, use the blank.
      } else { //current panel is being used, create new one
         configFilePanel = new ComputeConfigFileEditor$ConfigFilePanel(this);
         _tabbedPane.add(RMAIO.getFileFromPath(filename), configFilePanel);
      }
      configFilePanel.loadFile(filename);
      int index = _tabbedPane.indexOfComponent(configFilePanel);
      _tabbedPane.setSelectedIndex(index);

   }

   private void buildMenus() {
      JMenuBar menuBar = new JMenuBar();

      JMenu menu = new JMenu("File");
      menu.setMnemonic('F');
      menuBar.add(menu);

      _openMenu = new JMenuItem("Open...");
      _openMenu.setMnemonic('O');
      _openMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
      menu.add(_openMenu);

      _saveMenu = new JMenuItem("Save");
      _saveMenu.setMnemonic('S');
      _saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
      menu.add(_saveMenu);

      _saveAsMenu = new JMenuItem("Save As...");
      _saveAsMenu.setMnemonic('a');
      menu.add(_saveAsMenu);

      menu.addSeparator();

      _reloadMenu = new JMenu("Reload");
      _reloadMenu.setMnemonic('R');
      menu.add(_reloadMenu);

      menu.addSeparator();

      _exitMenu = new JMenuItem("Exit");
      _exitMenu.setMnemonic('E');
      menu.add(_exitMenu);

      setJMenuBar(menuBar);

   }

   protected void exitAppAction() {
      // Order: offer to save, store the Reload list, then end the JVM. This is shared by the Exit
      // menu and the window close.
      if (isModified()) {
         askToSave();
      }
      savePreferences();
      System.exit(0);
   }

   /**
    * The window's changes are those of its tabs: a tab's edit is passed up to the window, and the
    * tab's save takes it back, so after Save or Save As nothing is left to ask about.
    */
   @Override
   public boolean isModified() {
      for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
         if (((ComputeConfigFileEditor$ConfigFilePanel) _tabbedPane.getComponentAt(i)).isModified()) {
            return true;
         }
      }
      return false;
   }

   protected void askToSave() {

      if (isModified()) {
         // One Yes saves every modified tab. The result 0 is YES_OPTION, and any other answer
         // saves nothing.
         int result = JOptionPane.showConfirmDialog(this,
                 "File has changed."
                 + "Save changes?", "Confirm Save", JOptionPane.YES_NO_OPTION);

         if (result == 0) {
            for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
               ComputeConfigFileEditor$ConfigFilePanel panel = (ComputeConfigFileEditor$ConfigFilePanel) _tabbedPane.getComponent(i);
               if (panel.isModified()) {
                  panel.saveForm();
               }
            }
         }
      }
   }

   /**
    * Sun property pointing the main class and its arguments.
    */
   public static final String SUN_JAVA_COMMAND = "sun.java.command";

   /** Program arguments given to main, one entry each. */
   private static String[] _mainArgs;

   /**
    * Exits the application and, at shutdown, launches the compute server with
    * the current JVM arguments and the given config file.
    *
    * @param runBeforeRestart code to be run before exiting
    * @param file field holding the config file path
    * @throws IOException if building the command fails
    */
    static void restartApplication(final ComputeConfigFileEditor$ConfigFilePanel$18 runBeforeRestart, 
            final FileChooserFld file) throws IOException {
      // Rebuilds a java command from the running JVM: the java.home binary, the input arguments,
      // the main jar or classpath and class, then the program arguments, one argument each so
      // paths with spaces stay whole. The editor's class is replaced by the server run of the
      // configuration file. The new process starts from a shutdown hook as this JVM exits.
      try {
         // java binary
         String java = System.getProperty("java.home") + "/bin/java";
         final List<String> cmd = new ArrayList<String>();
         cmd.add(java);
         // vm arguments
         List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
         // Arguments containing -agentlib are left out so the new process does not load the same
         // agents.
         for (String arg : vmArguments) {
            // skip agent arguments
            if (!arg.contains("-agentlib")) {
               cmd.add(arg);
            }
         }

         // program main and program arguments
         String command = System.getProperty(SUN_JAVA_COMMAND);
         String classPath = System.getProperty("java.class.path");
         // A main jar is taken whole from the class path, as its path may hold spaces.
         String mainCommand = classPath.endsWith(".jar") && command.startsWith(classPath)
                 ? classPath : command.split(" ")[0];
         String rest = command.substring(mainCommand.length()).trim();
         String[] programArgs = _mainArgs != null ? _mainArgs
                 : (rest.length() == 0 ? new String[0] : rest.split(" "));
         // program main is a jar
         if (mainCommand.endsWith(".jar")) {
            // if it's a jar, add -jar mainJar
            cmd.add("-jar");
            cmd.add(new File(mainCommand).getPath());
         } else {
            // else it's a .class, add the classpath and mainClass
            cmd.add("-cp");
            cmd.add(classPath);
            cmd.add(mainCommand);
         }
         // finally add program arguments
         for (int i = 0; i < programArgs.length; i++) {
            cmd.add(programArgs[i]);
         }
         // The server class, script and config path with forward slashes go in where the
         // editor's class was.
         int at = cmd.indexOf(ComputeConfigFileEditor.class.getName());
         if (at >= 0) {
            cmd.set(at, "hec.rss.server.RssRMIServer");
            cmd.add(at + 1, "computeSimulations.py");
            cmd.add(at + 2, RMAIO.getFilePathFromUrl(file.getPath()).replace('\\', '/'));
         }
         // run the command in a shutdown hook
         Runtime.getRuntime().addShutdownHook(new ComputeConfigFileEditor$6(cmd));
         // execute some custom code before exiting
         runBeforeRestart.run();
         // exit
         System.exit(0);
      } catch (Exception e) {
         // something went wrong
         throw new IOException("Error while trying to restart the application", e);
      }
   }

   /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
      _mainArgs = args;
      // Set before any component is built so every component uses it.
      LookAndFeel.setLookAndFeel();

      ComputeConfigFileEditor editor = new ComputeConfigFileEditor();
      // Closing the window does nothing by itself. The window listener routes it to exitAppAction,
      // which saves and calls System.exit.
      editor.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      editor.setVisible(true);
   }

}
