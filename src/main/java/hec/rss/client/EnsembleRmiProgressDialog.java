/*
 * Extends the RMI progress dialog with a thread selector for multi-threaded ensemble runs.
 * Messages that begin "T-<n> " are routed by getThreadNumber to the ProgressInfo for thread n,
 * kept in _progressMap, which holds the per-thread message documents and log files. Key 0 is the
 * master, whose message document is the dialog's own text area document. _progressMap exists only
 * after setThreadCount is called with more than one thread; until then, every message goes through
 * the base dialog's document and log. Choosing a thread in the combo swaps that thread's documents
 * into the text area and status field.
 */
package hec.rss.client;

import hec.clientapp.client.RMIProgressDialog;
import hec.clientapp.io.RmiProgessLogFileWriter;
import hec.io.HecFile;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaNavigationPanel;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

public class EnsembleRmiProgressDialog extends RMIProgressDialog implements EnsembleRmiProgressDisplay {

    private JPanel _ensemblePanel;
    private RmaJComboBox _threadCombo;
    private RmaNavigationPanel _navPanel;
    private Map<Integer, ProgressInfo> _progressMap;
    private ProgressInfo _defaultPi;
    String _logFilePath;

    /**
     * addListeners dereferences _threadCombo, which initDialog creates, so initDialog must already
     * have run inside the superclass constructor.
     */
    public EnsembleRmiProgressDialog(Frame owner, boolean modal) {
        super(owner, modal);
        addListeners();
        _defaultPi = new ProgressInfo(this, 0);
        // The master shares the text area's existing document, so the master's messages go to the
        // document the text area starts with.
        _defaultPi.messageDocument = _textAreaMessage.getDocument();

    }

    @Override
    protected void initDialog(String title, int progressType) {

        super.initDialog(title, progressType);

        // Moves every existing component down one grid row, which frees row 0 for the ensemble
        // panel.
        Component[] comps = getContentPane().getComponents();
        GridBagLayout layout = (GridBagLayout) (getContentPane().getLayout());
        GridBagConstraints con;
        for (int i = 0; i < comps.length; i++) {
            con = layout.getConstraints(comps[i]);
            con.gridy += 1;
            layout.setConstraints(comps[i], con);
        }

        _ensemblePanel = new JPanel(new GridBagLayout());

        con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        getContentPane().add(_ensemblePanel, con);

        JLabel label = new JLabel("Thread:");
        // RELATIVE positions put the label, the combo and the navigation panel side by side in one
        // row.
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        _ensemblePanel.add(label, con);

        _threadCombo = new RmaJComboBox();
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = .5;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        _ensemblePanel.add(_threadCombo, con);

        _navPanel = new RmaNavigationPanel();
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        _ensemblePanel.add(_navPanel, con);
        _navPanel.fillForm(_threadCombo);
        // Stays hidden until setThreadCount is called with more than one thread.
        _ensemblePanel.setVisible(false);
    }

    protected void addListeners() {
        _threadCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires both a deselect and a select event; ignoring the
                // deselect makes the documents swap only once.
                if (ItemEvent.DESELECTED == e.getStateChange())
                    return;
                threadSelectionChanged();
            }

        });
    }

    protected void threadSelectionChanged() {
        // The combo index is used directly as the map key, matching setThreadCount's list, where
        // index 0 is the master and index i is thread i.
        int selectedIndex = _threadCombo.getSelectedIndex();
        ProgressInfo progressInfo = _progressMap == null ? null : _progressMap.get(selectedIndex);
        if (progressInfo != null) {
            _textAreaMessage.setDocument(progressInfo.messageDocument);
            _textFieldStatus.setDocument(progressInfo.statusDocument);
        }

    }

    @Override
    public void setThreadCount(int threads) {
        // The combo always lists "Master" first and then the thread numbers; for example, threads
        // = 3 gives Master, 1, 2, 3.
        List<String> list = new ArrayList<>();
        list.add("Master");
        for (int i = 0; i < threads; i++) {
            list.add(String.valueOf(i + 1));
        }
        RmaListModel model = new RmaListModel(false, list);
        _threadCombo.setModel(model);
        // With zero or one thread the panel stays hidden and _progressMap stays null, so all
        // output goes to the master path.
        if (threads > 1) {
            Dimension priorSize = getSize();
            _ensemblePanel.setVisible(true);
            // The dialog grows by the panel's height plus 10 pixels so the existing components
            // keep their size.
            setSize(priorSize.width, priorSize.height + _ensemblePanel.getHeight() + 10);
            _progressMap = new HashMap<Integer, ProgressInfo>();
            for (int i = 0; i < threads; i++) {
                ProgressInfo info = new ProgressInfo(this, i+1);
                _progressMap.put(i+1, info);
            }
            _progressMap.put(0, _defaultPi);
        }
        // Selecting index 0 fires the item listener, which shows the master's documents when the
        // map exists.
        _threadCombo.setSelectedIndex(0);//master
    }

    @Override
    public void startNextEnsemble(int reps, int whichOne) {
    }

    @Override
    protected void displayMessage(String message, SimpleAttributeSet sas, Document doc) {
        // A thread number not seen before gets a new ProgressInfo, which opens its log file and
        // appends the number to the combo. The message is then written to that thread's document
        // instead of the one passed in.
        int threadNumber = getThreadNumber(message);
        if (_progressMap != null) {
            ProgressInfo progressInfo = _progressMap.get(threadNumber);
            if (progressInfo == null) {
                progressInfo = new ProgressInfo(this, threadNumber);
                progressInfo.openLogFile();
                _progressMap.put(threadNumber, progressInfo);
                RmaListModel model = (RmaListModel) _threadCombo.getModel();
                model.addElement(threadNumber);
            }
            if (progressInfo != null) {
                doc = progressInfo.messageDocument;
            }
        }
        super.displayMessage(message, sas, doc);
    }

    /**
     * Only threads above 0 get their own log file, which is opened on first use. Master messages
     * (0), malformed prefixes (-1) and everything before the map exists go to the dialog's main
     * writer.
     */
    protected void write2log(String message, SimpleAttributeSet sas) {
        int threadNumber = getThreadNumber(message);
        RmiProgessLogFileWriter logWriter = null;
        if (_progressMap != null && threadNumber > 0) {
            ProgressInfo progressInfo = _progressMap.get(threadNumber);
            if (progressInfo == null) {
                progressInfo = new ProgressInfo(this, threadNumber);
                _progressMap.put(threadNumber, progressInfo);
                RmaListModel model = (RmaListModel) _threadCombo.getModel();
                model.addElement(threadNumber);
            }
            if (progressInfo != null) {
                if (progressInfo.logWriter == null) {
                    progressInfo.openLogFile();
                }
                logWriter = progressInfo.logWriter;
                super.write2Log(message, sas, logWriter);
                return;
            }
        }
        write2Log(message, sas, _logWriter);
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        if (_progressMap == null)
            return;
        // Closes each per-thread writer that was opened; the main writer is left to super.cleanUp.
        for (Iterator iterator = _progressMap.values().iterator(); iterator.hasNext();) {
            ProgressInfo type = (ProgressInfo) iterator.next();
            if (type.logWriter != null) {
                type.logWriter.close();
            }
        }

    }

    /**
     * For example, "T-12 done" gives 12. "T-x y" gives -1, because that is parseInt's fallback.
     * "T-5" has no space and also gives -1. Any message without the prefix gives 0, the master.
     */
    private int getThreadNumber(String message) {
        if (message.startsWith("T-")) {
            if (message.indexOf(' ') < 0) {
                return -1;
            }
            String threadNumberString = message.substring(2, message.indexOf(' '));
            return RMAIO.parseInt(threadNumberString, -1);
        } else {
            return 0;//default to master
        }
    }

    @Override
    public void setLogFile(HecFile file) {
        // Replaces the main writer and records the path that per-thread file names are derived
        // from. It then calls openLogFile on every known thread, which skips threads that already
        // have a writer.
        if (_logWriter != null) {
            _logWriter.close();
        }
        _logWriter = new RmiProgessLogFileWriter(file, _backgroundColorString);
        _logFilePath = file.getPath();
        if (_progressMap != null) {
            for (Iterator iterator = _progressMap.values().iterator(); iterator.hasNext();) {
                ProgressInfo type = (ProgressInfo) iterator.next();
                type.openLogFile();
            }
        }

    }
    
    /**
     * Every status line is logged first. Unless the compute was canceled, the status field is
     * updated only when the line's thread matches the selected combo index, or when nothing is
     * selected (-1). Because the field holds the selected thread's status document, the text lands
     * there.
     */
    public void printStatus(final String text) {
        write2log(text, null);
        if (_computeCanceled){
            return;
        }
        int threadNumber = getThreadNumber(text);
        int activeThreadNum = getActiveThreadNum();
        if (threadNumber == activeThreadNum || activeThreadNum ==-1) {
            Runnable document = new Runnable() {
                @Override
                public void run() {
                	_textFieldStatus.setText(text);
            }

            };
            // The update runs on the Swing event thread, since status lines can arrive from other
            // threads.
            SwingUtilities.invokeLater(document);
        }
    }

    private int getActiveThreadNum(){
        return _threadCombo.getSelectedIndex();
    }

}
