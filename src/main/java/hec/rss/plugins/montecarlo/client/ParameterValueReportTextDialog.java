/*
 * Shows the report text in a TextDialog with a File menu (save as, print, export to CSV, close)
 * and a Find menu. Menu clicks reach actionPerformed, which dispatches each one to an action. The
 * CSV export asks the user for a file, opens a writer on it and hands it to the owning
 * ParameterValueReportDialog, which writes the rows and closes the writer.
 */
package hec.rss.plugins.montecarlo.client;

import hec.util.TextDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rma.util.RMAIO;

class ParameterValueReportTextDialog extends TextDialog {

    private JMenuItem _exportItem;
    /**
     * The report dialog that receives the export callback and supplies the variables to write.
     */
    final ParameterValueReportDialog owner;

    /**
     * aThis becomes the export target, while owner and b are passed unchanged to the TextDialog
     * constructor.
     */
    public ParameterValueReportTextDialog(ParameterValueReportDialog aThis, JDialog owner, boolean b) {
        super(owner, b);
        this.owner = aThis;
    }

    /**
     * Replaces TextDialog's menu bar. Every item that has a listener reports to this dialog's
     * actionPerformed.
     */
    @Override
    protected void buildMenu() {
        _menuBar = new JMenuBar();

        _fileMenu = new JMenu("File");
        _fileMenu.setMnemonic('F');
        _menuBar.add(_fileMenu);

        // File | Save option
        _saveItem = new JMenuItem("Save", 's');
        _saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));

        _saveAsItem = new JMenuItem("Save As");
        _saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        _saveAsItem.addActionListener(this);
        _fileMenu.add(_saveAsItem);

        // File | Print option
        _printItem = new JMenuItem("Print", KeyEvent.VK_P);
        _printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
        _printItem.addActionListener(this);
        _fileMenu.add(_printItem);

        _fileMenu.addSeparator();

        _saveItem = new JMenuItem("Save", 's');

        _saveAsItem = new JMenuItem("Save As");
        _saveAsItem.addActionListener(this);
        _fileMenu.add(_saveAsItem);

        _exportItem = new JMenuItem("Export to CSV File");
        _exportItem.addActionListener(this);
        _fileMenu.add(_exportItem);

        _fileMenu.addSeparator();

        // File | Exit option
        _exitItem = new JMenuItem("Close", 'C');
        _exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
        _exitItem.addActionListener(this);
        _fileMenu.add(_exitItem);

        // Find menu item
        JMenu findMenuItem = new JMenu("Find");

        _findMenuItem = new JMenuItem("Find", KeyEvent.VK_F);
        _findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false));
        _findMenuItem.addActionListener(this);
        findMenuItem.add(_findMenuItem);

        _findNextMenuItem = new JMenuItem("Find Next", KeyEvent.VK_N);
        _findNextMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false));
        _findNextMenuItem.addActionListener(this);
        findMenuItem.add(_findNextMenuItem);

        _menuBar.add(findMenuItem);

        setJMenuBar(_menuBar);
        _menuBar.setVisible(true);

        // The help set is built only when a help string has been configured.
        if (_configurationManagerHelpString != null) {
            setHelpSetLabel("HEC-DSSVue - Help");
            setHelpSetName("HEC-DSSVue");
            buildHelpSet("ListSelection.HelpOverviewMenu", _configurationManagerHelpString);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object src = e.getSource();

        // The four File actions are matched by their label text, and the font and find items by
        // reference.
        if (src instanceof JMenuItem && ((JMenuItem) src).getText() == _exitItem.getText()) {
            Exit_Action();
        } else if (src instanceof JMenuItem && ((JMenuItem) src).getText() == _saveAsItem.getText()) {
            saveAsTxt();
        } else if (src instanceof JMenuItem && ((JMenuItem) src).getText() == _printItem.getText()) {
            print();
        } else if (src instanceof JMenuItem && ((JMenuItem) src).getText() == _exportItem.getText()) {
            exportCSVFile();
        } else if (src == _fontItem) {
            fontDialog();
        } else if (src == _findMenuItem) {
            find();
        } else if (src == _findNextMenuItem) {
            findNext();
        }
    }

    /**
     * The file chooser starts in the directory of the current file name, or in the working
     * directory when there is no file name.
     */
    protected void exportCSVFile() {
        String path = ".";
        if(_fileName != null) path=RMAIO.getDirectoryFromPath(_fileName);
        JFileChooser fc = new JFileChooser(path);

        fc.setDialogTitle("Save " + _fileName + " as:");
        int returnVal = fc.showOpenDialog(this);
        if(returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File selectedFile = fc.getSelectedFile();
        if(selectedFile == null) {
            return;
        }
        try {
            BufferedWriter out;
            // Appends .csv unless the name already contains it anywhere: "report" becomes
            // "report.csv", while "data.csv.bak" is kept as it is.
            if(selectedFile.getName().contains(".csv")) {
                out = new BufferedWriter(new FileWriter(selectedFile));
            }
            else {
                out = new BufferedWriter(new FileWriter(selectedFile + ".csv"));
            }
            // writeInputVariableCSVReport writes, flushes and closes the writer, and it handles
            // its own IOException.
            owner.writeInputVariableCSVReport(out);
            out.close();
            // Reached only when the writer opened and the report call returned without throwing.
            cancel();

        } catch (Exception ex) {
            // Any exception, such as the file failing to open, is shown as a warning, and cancel
            // is then not called.
            JOptionPane.showMessageDialog(this,
                "Unable to save file " + ex,
                "Save File",
                JOptionPane.WARNING_MESSAGE);
        }
    }

}
