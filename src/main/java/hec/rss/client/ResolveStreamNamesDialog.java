/*
 * Shows a table of the nodes in an RssSystem that carry a stream reference, and lets the user pick
 * a stream for each one from a StreamAlignment. A node is listed when it has a non-blank stream
 * name or a non-negative stream index. fillForm must run before anything else: it stores the
 * alignment, rebuilds the rows with one NodeLocation per listed node, and then calls
 * matchStreamNames to load the stream choices and pre-select matches. saveForm runs when Close is
 * pressed on a modified form, or can be called directly; it writes each chosen stream back onto
 * its node and returns the rows it could not resolve.
 */
package hec.rss.client;

import hec.client.LookAndFeel;
import hec.clientapp.model.StreamAlignment;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.Dimension;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * A dialog used to set/change stream assignments of nodes, and locate and fix broken stream names.
 */
public class ResolveStreamNamesDialog extends RmaJDialog {

    private RmaJTable _nodeTable;
    /**
     * Column 0 holds the NodeLocation, column 1 the upstream element type, column 2 the node's
     * stored key text, and column 3 the editable stream choice that saveForm reads.
     */
    private String[] _columnNames;
    private RmaTableModel _nodeTableModel;
    private ButtonCmdPanel _cmdPanel;
    private RssSystem _network;
    /**
     * Used by matchStreamNames to build the choices and by saveForm to look up the chosen stream,
     * so saveForm depends on fillForm having set it.
     */
    private StreamAlignment _streamAlignment;
    /**
     * Slot 0 is an empty string, so the combo offers a blank choice; saveForm reports a blank
     * choice as unresolved.
     */
    private String[] _streamNames;

    public ResolveStreamNamesDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        buildControls();
    }

    public ResolveStreamNamesDialog(Frame parent, boolean modal) {
        super(parent, modal);
        buildControls();
    }

    protected void buildControls() {
        getContentPane().setLayout(new GridBagLayout());
        this.setTitle("Resolve Stream Names");
        this.setSize(640, 450);
        this.setLocation();

        GridBagConstraints gbc;

        // table
        {
            _columnNames = new String[] {"Location", "Type", "From Stream",
                                         "To Stream"};
            _nodeTableModel = createTableModel();
            // The preferred viewport height is fixed at 100 pixels so the table asks for little
            // room; the BOTH fill in the GridBag still lets it grow with the dialog.
            _nodeTable = new RmaJTable(this) {
                @Override
                public Dimension getPreferredScrollableViewportSize() {
                    Dimension d = super.getPreferredScrollableViewportSize();
                    d.height = 100;
                    return d;
                }
            };
            _nodeTable.setModel(_nodeTableModel);
            _nodeTable.setColumnEnabled(false, 0);
            _nodeTable.setColumnEnabled(false, 1);
            // The stream column starts with no choices, and matchStreamNames replaces them once an
            // alignment is known.
            _nodeTable.setComboBoxEditor(3, new Object[0]);
            _nodeTable.setColumnEnabled(true, 3);
            _nodeTable.setCellSelectionEnabled(true);
            JPanel p = new JPanel(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = RmaInsets.insets(5,5,0,5);
            getContentPane().add(p, gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weighty = 1;
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = RmaInsets.insets(5,5,0,5);
            p.add(_nodeTable.getScrollPane(), gbc);
        }

        // button panel
        {
            // The event ids Close and Cancel handled below are the ones this panel reports. Close
            // saves only when the form is modified and then hides the dialog; Cancel hides it
            // without saving.
            _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.insets = RmaInsets.insets(5,5,5,5);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            getContentPane().add(_cmdPanel, gbc);
            _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

                @Override
                public void buttonCmdActionPerformed(ActionEvent e) {
                    switch (e.getID()) {
                        case ButtonCmdPanel.CLOSE_BUTTON: {
                            if (isModified()) {
                                saveForm();
                            }
                            setVisible(false); return;
                        }
                        case ButtonCmdPanel.CANCEL_BUTTON: {
                            setVisible(false);
                        }
                    }
                }
            });
        }
    }

    private RmaTableModel createTableModel() {
        // The model starts with a single row of nulls and editable flags that are all false;
        // fillForm deletes the cells and appends real rows.
        return new RmaTableModel(_columnNames, new Object[1][_columnNames.length],
                                 new boolean[_columnNames.length]);
    }

    public void fillForm(RssSystem network, StreamAlignment sa, List specialNodes) {
        // If any argument is null, the method returns and the table and stored references stay as
        // they were.
        if (network == null || sa == null || specialNodes == null) {
            return;
        }
        _network = network;
        _streamAlignment = sa;
        Vector selection = new Vector(0);

        Vector<RssNode> nodes = network.getNodeVector();
        _nodeTableModel.clearNonEditableCells();
        _nodeTable.setColumnEnabled(false, 0);
        _nodeTable.setColumnEnabled(false, 1);
        _nodeTable.setColumnEnabled(false, 2);
        // Here the pending edit is passed false, while saveForm passes true before it reads column
        // 3.
        _nodeTable.commitEdit(false);

        _nodeTable.deleteCells();
        int cols = _nodeTable.getColumnCount();
        int numNodes = nodes.size();
        for (int i = 0; i < numNodes; i++) {
            RssNode node = nodes.get(i);
            // A node is skipped only when it has no index and no usable name. For example, index
            // -1 with name "  " is skipped, while index 3 with a null name gets a row keyed "3".
            if ((node.getStreamIndex() < 0) && (node.getStreamName()
                                                    == null                 || node.getStreamName().trim().length() <= 0)) {
                continue;
            }
            // Only three values are added; column 3 is left empty for matchStreamNames to fill.
            Vector row = new Vector(cols);
            ResolveStreamNamesDialog.NodeLocation nodeLoc = new NodeLocation(node, network);
            row.add(nodeLoc);
            row.add(nodeLoc.getElementType());
            row.add(nodeLoc.streamKey);
            _nodeTable.appendRow(row);
        }
        matchStreamNames();
    }

    protected void matchStreamNames() {
        Vector elements = _streamAlignment.getElementVector();
        // With no alignment elements, the combo keeps its previous choices and no row is
        // pre-selected.
        if ((elements == null) || (elements.size() <= 0)) {
            return;
        }
        // The array is sized for every element, but non-stream elements are skipped, so trailing
        // slots stay null. For example, three elements with one non-stream give ["", a, b, null].
        // A null slot never matches in equalsIgnoreCase.
        _streamNames = new String[elements.size() + 1];
        _streamNames[0] = "";
        int k = 1;
        for (int i = 0; i < elements.size(); i++) {
            if (!(elements.get(i) instanceof StreamElement)) {
                continue;
            }
            _streamNames[k++] = ((StreamElement)elements.get(i)).getName();
        }

        _nodeTable.setComboBoxEditor(3, _streamNames);

        int rows = _nodeTable.getRowCount();
        for (int i = 0; i < rows; i++) {
            Object o = _nodeTable.getValueAt(i, 0);
            // Rows whose first cell is not a NodeLocation, such as an empty placeholder row, are
            // passed over.
            if (!(o instanceof ResolveStreamNamesDialog.NodeLocation)) {
                continue;

            }
            ResolveStreamNamesDialog.NodeLocation nodeLoc = (ResolveStreamNamesDialog.NodeLocation)o;
            String name = (String)_nodeTable.getValueAt(i, 2);
            if ((name == null) || (name.length() <= 0)) {
                continue;
            }
            if (nodeLoc.byIndex) {
                // A key that does not parse becomes -1. If no reach is found, the name stays as
                // the digits, for example "3", and then matches only a stream literally named
                // that.
                int index = RMAIO.parseInt(name, -1);
                StreamElement nameByIndex = _streamAlignment.findReach(index);
                if (nameByIndex != null) {
                    name = nameByIndex.getName();
                }
            }
            // Matching ignores case, and column 3 receives the node's key text. An index key
            // is first replaced by the name of the stream found at that index.
            for (int j = 0; j < _streamNames.length; j++) {
                if (name.equalsIgnoreCase(_streamNames[j])) {
                    _nodeTable.setValueAt(name, i, 3);
                }
            }
        }
    }

    /**
     * Assigns the chosen stream to each node whose stream name can be resolved,
     * and returns the Location object of each node whose reference could not be resolved.
     */
    public List saveForm() {
        List badStreamRefs = new ArrayList();

        // Committing the edit first makes an in-progress combo edit count toward the value read
        // from column 3.
        _nodeTable.commitEdit(true);
        int rows = _nodeTable.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Every row must hold a NodeLocation in column 0, as the rows fillForm builds do.
            NodeLocation nodeLoc = (NodeLocation)_nodeTable.getValueAt(i, 0);
            String name = (String)_nodeTable.getValueAt(i, 3);
            if ((name == null) || (name.trim().length() <= 0)) {
                badStreamRefs.add(nodeLoc);
                continue;
            }
            // A name with no stream in the alignment is reported and leaves the node's stream
            // unchanged.
            StreamElement stream = _streamAlignment.findReach(name);
            if (stream == null) {
                badStreamRefs.add(nodeLoc);
            } else {
                nodeLoc.node.setStream(stream);
            }
        }
        return badStreamRefs;
    }

    /**
     * Carries one node between the table and saveForm. It records whether the node refers to its
     * stream by name or by index, and it provides the display name and element type for the row.
     */
    static class NodeLocation {

        RssNode node;
        private Element upstreamElement;
        private String name;
        String streamKey; // index or name
        boolean byIndex; // true if referenced by index
        /**
         * A name is preferred over an index. A name of "" with index 2 gives the key "2" and
         * byIndex true. Because only length is tested here, a name of spaces still counts as a
         * name.
         */
        NodeLocation(RssNode node, RssSystem network) {
            this.node = node;
            this.upstreamElement = this.node.getUpstreamElement();
            if ((node.getStreamName()
                     != null)  && (node.getStreamName().length() > 0)) {
                streamKey = node.getStreamName();
                byIndex = false;
            } else {
                streamKey = Integer.toString(node.getStreamIndex());
                byIndex = true;
            }
            // toString returns this value, so it is the text the Location column shows.
            name = network.getNameForKeyString(node.getName());
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns an empty string when the node has no upstream element, so the Type cell is never
         * null.
         */
        public String getElementType() {
            if (upstreamElement != null) {
                return upstreamElement.getElementType();
            } else {
                return "";
            }
        }
    }

    /**
     * Opens the dialog on its own with no owner and no filled data. Look-and-feel errors are
     * ignored. The process exits once the modal dialog is hidden.
     */
    public static void main(String args[]) {
        try {
            LookAndFeel.setLookAndFeel();
        } catch (Exception e) {
            //pass
        }
        ResolveStreamNamesDialog dialog = new ResolveStreamNamesDialog((
        Frame)null, true);
        dialog.setLocation(300, 200);
        dialog.setVisible(true);
        System.exit(0);
    }
}
