/*
 * Shows how a simulation's output DSS data differs from a reference copy, and lets the user rerun
 * that comparison. The non-modal dialog reads a tab-separated results text file at the
 * identifier's path through the remote file manager. It puts the file's header lines in a text
 * area, its per-dataset rows in a sortable table and its trailing Summary lines below. Running a
 * comparison pulls path filters and tolerances out of that header text and lets the user edit them
 * in the modal ConfirmOptionsDlg. It then passes them to DssCompare with the output and reference
 * files and the run time window, and rereads the same results file. F5 rereads the file without
 * running anything.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.model.SimulationPeriod;
import hec.heclib.dss.DSSPathname;
import hec.hecmath.DssCompare;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.model.RunTimeWindow;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableRowSorter;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextArea;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class AltDssComparisonDlg extends RmaJDialog {
  private RmaJTextArea _altInfoFld;
  private RmaJTable _resultsTable;
  private JButton _runComparisonBtn;
  ButtonCmdPanel _cmdPanel;
  private RmaJTextArea _summaryFld;

  /**
   * Supplies both the name given to DssCompare and, through getOutputFile(), the results file that
   * is written and read back.
   */
  private Identifier _id;
  /**
   * Supplies the output DSS file, the folder holding the reference copy, and the start and end
   * times of the comparison.
   */
  private SimulationPeriod _simulation;


  public AltDssComparisonDlg(HecClientFrame owner, SimulationPeriod simulation, Identifier id)
  {
      super(owner, false);

      _simulation=simulation;
      _id = id;


      // fillForm writes into the table and text areas, so it must run after buildControls has
      // created them.
      buildControls();
      addListeners();
      fillForm();

      pack();
      setLocationRelativeTo(getParent());
  }

  private void buildControls() {
    setTitle("Results Differences");
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // An empty label holds column 0 of the first row, so the header text area sits in column 1
    // above the table, which spans both columns.
    JLabel label = new JLabel("");
    gbc.gridx = 0; gbc.gridy = 0; gbc.weightx = 0.0; gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(label, gbc);

    _altInfoFld = new RmaJTextArea();
    _altInfoFld.setEditable(false);

    gbc.gridx = 1; gbc.gridy = 0; gbc.weightx = 1.0; gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_altInfoFld, gbc);

    String[] columnNames = new String[] {"Type", "Path", "Param", "Max Abs Diff", "Avg Diff", "RMS Diff" };
    _resultsTable = new RmaJTable(this, columnNames) {
      @Override
      public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        // Widening the preferred viewport by 100 pixels makes pack() size the dialog wider than
        // the column widths alone would.
        size.width += 100;
        return size;
      };
    };
    RmaTableModel model = (RmaTableModel)_resultsTable.getModel();
    model.setColumnClass(0, String.class);
    model.setColumnClass(1, String.class);
    model.setColumnClass(2, String.class);
    // Declaring columns 3 to 5 as Double lets the TableRowSorter compare the differences as
    // numbers rather than as text.
    model.setColumnClass(3, Double.class);
    model.setColumnClass(4, Double.class);
    model.setColumnClass(5, Double.class);
    TableRowSorter<RmaTableModel> sorter = new TableRowSorter<RmaTableModel>(model);
    _resultsTable.setRowSorter(sorter);
    _resultsTable.setHorizontalAlignment(0, JLabel.CENTER);
    _resultsTable.setDoubleCellEditor(3);
    _resultsTable.setDoubleCellEditor(4);
    _resultsTable.setDoubleCellEditor(5);

    final int widths[] = {64, 300, 130, 130, 130, 130 };
    _resultsTable.setColumnWidths(widths);
    _resultsTable.setEditable(false);

    gbc.gridx = 0; gbc.gridy = 1; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.gridwidth=2;
    gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.BOTH; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_resultsTable.getScrollPane(), gbc);

    _summaryFld = new RmaJTextArea();
    _summaryFld.setEditable(false);
    gbc.gridx = 1; gbc.gridy = 2; gbc.weightx = 1.0; gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_summaryFld, gbc);

    _runComparisonBtn = new JButton("Run Comparison");
    gbc.gridx = 0; gbc.gridy = 4; gbc.weightx = 0.0; gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.CENTER; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_runComparisonBtn, gbc);

     _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
    // GridBagLayout gives rows with no components no height, so the gaps in gridy add no space
    // above this panel.
    gbc.gridx = 0; gbc.gridy = 10; gbc.weightx = 1.0; gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_cmdPanel, gbc);
   }

  private void addListeners() {
    _runComparisonBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runComparisonAction();
      }
    });
    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
      @Override
      public void buttonCmdActionPerformed(ActionEvent e) {
        int id=e.getID();
        switch(id) {
        case ButtonCmdPanel.CLOSE_BUTTON:
          // Close only hides the dialog, so the same instance keeps its contents and can be shown
          // again.
          setVisible(false);
          break;
        }
      }
    });
    KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
    if(refreshKey!=null) {
      Action refreshAction = new AbstractAction("refresh") {
        @Override
        public void actionPerformed(ActionEvent ae) {
          refresh();
        }
      };
      getRootPane().getActionMap().put("refresh", refreshAction);
      // Binding in the WHEN_IN_FOCUSED_WINDOW map makes F5 work whichever component in the dialog
      // has focus.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(refreshKey, "refresh");
    }
  }

    protected void refresh()
    {
        // Rereads the results file as it now stands; no comparison is run.
        fillForm();
    }

    protected void runComparisonAction() {

      // The finally block restores the cursor on every exit, including a cancelled confirmation or
      // an exception.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {

      DssCompare comparison = new DssCompare(ClientApp.Workspace().getTitleName(), _id.getName());
      String runOffset = _simulation.getSimulationPath();
      // For example, a simulation path "/sim" and an output file name "out.dss" give the reference
      // file "/sim/referenceResults/rss/out.dss".
      String referenceDss = runOffset+"/referenceResults/rss/";
      String referenceFile = referenceDss+_simulation.getOutputDSSFileName();

      RunTimeWindow timeWindow = _simulation.getRunTimeWindow();
      String startTime = timeWindow.getStartTimeString();
      String endTime = timeWindow.getEndTimeString();

      // The filters are read back from the header text shown in the dialog. A header line "# Dss
      // path parts: /A/B/FLOW// tolerance: 0.5" was shown as " Dss path parts: /A/B/FLOW//
      // tolerance: 0.5" and yields the filter "/A/B/FLOW//" and the tolerance "0.5".
      String optionText = _altInfoFld.getText();
      BufferedReader reader = new BufferedReader(new StringReader(optionText));
      List<String> params = new ArrayList<String>();
      List<String> tols = new ArrayList<String>();
      try {
        String line=null;
        int paramPos =0;
        int tol = 0;
        while((line=reader.readLine())!=null) {
          paramPos = line.indexOf("Dss path parts:");
          if(paramPos<0) {
            continue;
          }
          String rest = line.substring(paramPos+"Dss path parts:".length());
          // A line with the marker but no "tolerance:" text is dropped entirely, so params and
          // tols always end up the same length.
          if((tol=rest.indexOf("tolerance:"))>=0) {
            params.add(rest.substring(0, tol).trim());
            tols.add(rest.substring(tol+"tolerance:".length()).trim());
          }
        }
      } catch(java.io.IOException ex) {
        System.out.println("IOException "+ex);
        ex.printStackTrace();
      }
      String[] paramParts;
      if(params.size()==0) {
        paramParts = new String[0];
      } else {
        paramParts = new String[params.size()];
        params.toArray(paramParts);
      }
      double[] tolerances;
      // When no tolerance was found, four default tolerances are offered with no filters, and the
      // confirmation table then shows four rows with empty Filter cells.
      if(tols.size()==0) {
        tolerances = new double[] {0.1, 0.01, 1.0, 1.0};
      } else {
        tolerances = new double[tols.size()];
        for(int i=0; i<tols.size(); ++i) {
          tolerances[i] = RMAIO.parseDouble(tols.get(i));
        }
      }

      // The confirmation dialog is modal, so setVisible blocks until OK or Cancel hides it.
      ConfirmOptionsDlg confirmDlg = new ConfirmOptionsDlg(this, paramParts, tolerances);
      confirmDlg.setVisible(true);
      if(confirmDlg.isCanceled()) {
        return;
      }
      String[] paths = confirmDlg.getPaths();
      double[] dTolerances = confirmDlg.getTolerances();

      // The results go to the same file that fillForm reads, so the fillForm call that follows
      // shows the new comparison.
      comparison.getDataSetResults(_simulation.getOutputDSSFilePath(), referenceFile, startTime, endTime, getOutputFile(), paths, dTolerances, true, "\t", false);
      fillForm();
      } finally {
        setCursor(Cursor.getDefaultCursor());
      }
    }

    private String getOutputFile() {
      return _id.getPath();
    }

    private void fillForm()
    {
      // Clearing first keeps a refresh from appending duplicate rows; the table stays empty if the
      // file cannot be opened.
      _resultsTable.deleteCells();

      String summaryPath = getOutputFile();
      RmiFileManager fileMgr = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
      Identifier resultsId = new Identifier(summaryPath);
      Identifier openedId;
      try {
          openedId = fileMgr.openFile(ClientApp.app().getUser(), resultsId);
      } catch(RemoteException ex) {
        System.out.println("fillForm: RemoteException "+ex);
        ex.printStackTrace();
        return;
      }
      // A missing file is reported to the user, while a RemoteException above is only printed to
      // the console.
      if(openedId==null) {
        JOptionPane.showMessageDialog(this, "Failed to find results file "+resultsId.getPath());
        return;
      }
      HecFile resultsFile = openedId.getFile();
      if(resultsFile==null) {
        System.out.println("fillForm:failed to get file from "+resultsId.getPath());
        return;
      }
      BufferedReader reader = resultsFile.getBufferedReader();
      System.out.println("fillForm:reading "+summaryPath);
      List<String> alternativeInfoLines = new ArrayList<String>();
      boolean isTypeSection = false;
      try {
        String line;
        while((line=reader.readLine())!=null) {
          // A line starting with "Watershed" is inserted at index 0, so with two such lines the
          // later one ends up first. A "#" line loses only its first character. Any other
          // non-empty line before "Type:" is ignored.
          if(line.startsWith("Watershed")) {
            alternativeInfoLines.add(0, line);    // put watershed first
            continue;
          }
          if(line.startsWith("#")) {
            alternativeInfoLines.add(line.substring(1));
          } else if(line.length() ==0) {
            continue;
          } else if(line.startsWith("Type:")){
            isTypeSection = true;
            break;
          }
        }
        fillAltInfo(alternativeInfoLines);
        // Without a "Type:" line the table stays empty and the summary text keeps whatever it
        // showed before.
        if(!isTypeSection) {
          return;
        }
        boolean insummary = false;
        DSSPathname path = new DSSPathname();
        while((line=reader.readLine())!=null) {
          if(line.length() ==0) {
            continue;
          } else if(line.startsWith("Type:")) {
            // Further "Type:" header lines are skipped, so several type sections can follow one
            // another before "Summary".
            continue;
          } else if(line.startsWith("Summary")) {
            insummary = true;
            break;
          }
          // For example, "Flow\t/A/B/FLOW/01JAN2000/1HOUR/F/\t1.5\t0.2\t0.3" becomes a row with
          // Param "FLOW" and differences 1.5, 0.2 and 0.3. Lines with fewer than five
          // tab-separated fields are skipped.
          String[] resultParts = line.split("\t");
          if(resultParts!=null && resultParts.length>=5) {
            Vector<Object> row = new Vector<Object>(6);
            row.add(resultParts[0]);
            row.add(resultParts[1]);
            path.setPathname(resultParts[1]);
            row.add(path.cPart());
            row.add(RMAIO.parseDouble(resultParts[2]));
            row.add(RMAIO.parseDouble(resultParts[3]));
            row.add(RMAIO.parseDouble(resultParts[4]));

            _resultsTable.appendRow(row);
          }
        }
        if(insummary) {
          line=null;
          StringBuffer buf = new StringBuffer();
          // Everything after the "Summary" line is summary text: blank lines are dropped and each
          // kept line is trimmed and ended with a newline.
          while((line=reader.readLine())!=null) {
            if(line.length() ==0) {
              continue;
            }
            buf.append(line.trim());
            buf.append("\n");
          }
          _summaryFld.setText(buf.toString());
        }
      } catch(IOException ex) {
        System.out.println("IOException "+ex);
        ex.printStackTrace();
      } finally {
        // Closing in finally releases the reader after a read error too; an error while closing is
        // ignored.
        if(reader!=null) {
          try {
          reader.close();
          } catch(IOException ex) {}
        }
      }
    }

  /**
   * Each entry becomes one line ending with a newline, including the last, so the text area's
   * content matches what runComparisonAction parses line by line.
   */
  private void fillAltInfo(List<String> alternativeInfoLines) {
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<alternativeInfoLines.size(); ++i) {
      buf.append(alternativeInfoLines.get(i));
      buf.append("\n");

    }
    _altInfoFld.setText(buf.toString());
  }

  /**
   * Modal editor for the filter and tolerance pairs sent to DssCompare; the caller reads the
   * edited pairs back from it after it is hidden.
   */
  class ConfirmOptionsDlg extends RmaJDialog {
    private RmaJTable _filterTable;
    protected boolean _canceled;


    public ConfirmOptionsDlg(AltDssComparisonDlg parent, String[] params, double[] tolerances) {
      super(parent, true);

      // addListeners has to follow buildControls, because it attaches to the OK/Cancel panel that
      // buildControls has just created.
      buildControls();
      fillForm(params, tolerances);
      addListeners();
      pack();
      setLocationRelativeTo(getParent());
    }

    private void buildControls() {
      setTitle("Set Filters");
      getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      String[] filterColumns = new String[] {"Filter", "Tolerance"};
      _filterTable = new RmaJTable(this, filterColumns) {
        @Override
        public Dimension getPreferredScrollableViewportSize() {
          Dimension pref = super.getPreferredScrollableViewportSize();
          // The table is sized to show five rows before scrolling, whatever the number of filters.
          pref.height = getRowHeight()*5;
          return pref;
        };
      };
      _filterTable.setDoubleCellEditor(1);
      gbc.gridx = 0; gbc.gridy = 0; gbc.weightx = 1.0; gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.BOTH; gbc.insets = RmaInsets.INSETS5505;
      getContentPane().add(_filterTable.getScrollPane(), gbc);

      // Stored in the enclosing dialog's _cmdPanel field
      _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
      gbc.gridx = 0; gbc.gridy = 10; gbc.weightx = 1.0; gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.SOUTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
      getContentPane().add(_cmdPanel, gbc);
    }

    private void addListeners() {
      _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
        @Override
        public void buttonCmdActionPerformed(ActionEvent e) {
          int id=e.getID();
          switch(id) {
          case ButtonCmdPanel.CANCEL_BUTTON:
            // _canceled starts false and is set only by these two buttons.
            _canceled = true;
            setVisible(false);
            break;
          case ButtonCmdPanel.OK_BUTTON:
            _canceled = false;
            setVisible(false);
            break;
          }
        }
      });
    }
    private void fillForm(String[] params, double[] tolerances) {
      _filterTable.deleteCells();

      // The table gets as many rows as the longer array. For example, no filters and four default
      // tolerances give four rows with only the Tolerance column filled.
      int rows = Math.max(params.length, tolerances.length);
      _filterTable.appendRows(rows);
      for(int i=0; i<params.length; ++i) {
        _filterTable.setValueAt(params[i], i, 0);
      }
      for(int i=0; i<tolerances.length; ++i) {
        _filterTable.setValueAt(tolerances[i], i, 1);
      }
    }

    /**
     * Rows with an empty filter or tolerance cell are skipped, so the result can be shorter than
     * the row count. With no filter at all, every tolerance is kept.
     */
    public double[] getTolerances() {
      _filterTable.commitEdit(true);
      // The rule depends on whether any row has both cells filled. For rows ("/A/", 0.5) and
      // (empty, 0.1), paths is ["/A/"] and the result is [0.5]. For rows (empty, 0.1) and (empty,
      // 0.01), paths is empty and the result is [0.1, 0.01].
      boolean anyFilter = getPaths().length > 0;
      List<Object> tols = new ArrayList<Object>();
      for(int i=0; i<_filterTable.getRowCount(); ++i) {
        Object value = _filterTable.getValueAt(i, 1);
        Object filter = _filterTable.getValueAt(i, 0);
        if(value==null || value.toString().length()==0 || anyFilter && (filter==null || filter.toString().length()==0)) {
          continue;
        }
        tols.add(value);
      }
      double[] retval = new double[tols.size()];
      for(int i=0; i<tols.size(); ++i) {
        retval[i] = RMAIO.parseDouble(tols.get(i));
      }
      return retval;
    }

    /**
     * Rows with an empty filter or tolerance cell are skipped, as in getTolerances(), so the two
     * arrays stay paired.
     */
    public String[] getPaths() {
      _filterTable.commitEdit(true);
      List<String> params = new ArrayList<String>();
      for(int i=0; i<_filterTable.getRowCount(); ++i) {
        // Filter cells are filled by fillForm with Strings, or typed in the table.
        String param = (String) _filterTable.getValueAt(i, 0);
        Object tol = _filterTable.getValueAt(i, 1);
        if(param==null || param.length()==0 || tol==null || tol.toString().length()==0) {
          continue;
        }
        params.add(param);
      }
      String[] retval = new String[params.size()];
      params.toArray(retval);
      return retval;
    }
      /**
     * @return the _canceled
     */
    public boolean isCanceled() {
      return _canceled;
    }
  }

}
