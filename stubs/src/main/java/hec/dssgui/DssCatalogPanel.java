// Stand-in for the maker's DSS browser: the shared part of the DSS windows (a DSS file field and the list of its pathnames).
package hec.dssgui;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import hec.heclib.dss.DataReference;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

class DssCatalogPanel extends JPanel {
    private final JTextField _fileField = new JTextField();
    private final JList<String> _pathList = new JList<>();
    private String _directory = "";
    private HecTime _start;
    private HecTime _end;

    DssCatalogPanel(boolean multipleSelection) {
        super(new BorderLayout(5, 5));
        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.add(new JLabel("DSS File:"), BorderLayout.WEST);
        top.add(_fileField, BorderLayout.CENTER);
        JButton open = new JButton("Open...");
        open.addActionListener(e -> chooseFile());
        top.add(open, BorderLayout.EAST);
        _fileField.addActionListener(e -> openFile(_fileField.getText().trim()));
        add(top, BorderLayout.NORTH);
        _pathList.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(_pathList), BorderLayout.CENTER);
    }

    String getDirectory() {
        return _directory;
    }

    void setDirectory(String directory) {
        _directory = directory == null ? "" : directory;
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser(_directory.isEmpty() ? null : new File(_directory));
        chooser.setFileFilter(new FileNameExtensionFilter("DSS files (*.dss)", "dss"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            openFile(chooser.getSelectedFile().getPath());
        }
    }

    String getFilename() {
        return _fileField.getText().trim();
    }

    /** Shows the file's pathnames. */
    void openFile(String fileName) {
        _fileField.setText(fileName == null ? "" : fileName);
        Vector<String> paths = new Vector<>();
        if (fileName != null && !fileName.isEmpty()) {
            File parent = new File(fileName).getParentFile();
            if (parent != null) {
                _directory = parent.getPath();
            }
            HecDSSUtilities dss = new HecDSSUtilities();
            if (dss.setDSSFileName(fileName, true) == 0) {
                for (String p : dss.getCatalog(true, null)) {
                    paths.add(p);
                }
            }
            dss.close();
        }
        _pathList.setListData(paths);
    }

    void setTimeWindow(HecTime start, HecTime end) {
        _start = start;
        _end = end;
    }

    void clearSelection() {
        _pathList.clearSelection();
    }

    /** References to the selected records. */
    Vector<DataReference> getSelection() {
        Vector<DataReference> v = new Vector<>();
        for (String p : _pathList.getSelectedValuesList()) {
            v.add(new DataReference(p, getFilename()));
        }
        return v;
    }

    /** The selected records read: time series, else paired data. */
    List<Object> readSelected() {
        List<Object> out = new ArrayList<>();
        for (String p : _pathList.getSelectedValuesList()) {
            HecTimeSeries ts = new HecTimeSeries();
            ts.setDSSFileName(getFilename());
            ts.setPathname(p);
            if (_start != null && _end != null) {
                ts.setTimeWindow(_start, _end);
            }
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            if (ts.read(tsc, false) == 0) {
                out.add(tsc);
            } else {
                HecPairedData pd = new HecPairedData();
                pd.setDSSFileName(getFilename());
                pd.setPathname(p);
                PairedDataContainer pdc = new PairedDataContainer();
                if (pd.read(pdc) == 0) {
                    out.add(pdc);
                }
                pd.close();
            }
            ts.close();
        }
        return out;
    }
}
