/*
 * Wizard page that pairs each selected element of the current network with an element of another
 * network, using a three-column table: the element to import into, its type, and a per-row combo
 * box of same-class candidates to import from. Rows are built by setSelectedElements, where each
 * reservoir is followed by extra rows for its dams and diverted outlets. setImportFromNetwork then
 * fills each top-level row's choices and pre-selects a name match. A table-model listener,
 * attached only after rows exist, refills a reservoir's child rows whenever that reservoir's
 * source changes. getImportList, getNotImportedList and isValidPanel read the finished table back.
 */
package hec.rss.client;

import hec.clientapp.client.ClientWorkspace;
import hec.gui.WizardPanel;
import hec.lang.NamedType;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ElementAssignmentContainer;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Panel for assigning selected network elements to elements of another network
 */
public class AssignNetworkElementsPanel extends WizardPanel {
    /* Reference to this Panel name */
    public static final String PANEL_NAME = "AssignElements";
    /**
     * Bold heading placed across the full width at the top of the panel.
     */
    private JLabel _panelTitle;
    private JLabel _selectedNetworkLabel;
    private JLabel _currentNetworkLabel;
    /**
     * Read-only field showing the workspace title; set by setWorkspace, emptied when the workspace
     * is null.
     */
    private RmaJTextField _watershedNameTxt;
    /**
     * Package-visible so the anonymous table subclass and listener below can reach it; column 0
     * holds an Element or ReservoirChildElement, column 1 the element type, column 2 the chosen
     * source element, a blank string or null.
     */
    RmaJTable _networkTable;
    /**
     * Kept as a field so setSelectedElements can detach it while rebuilding rows and reattach it
     * afterwards.
     */
    private TableModelListener _networkTableListener;
    private String[] _columnNames;
    private RmaTableModel _networkTableModel;

    public AssignNetworkElementsPanel() {
        super(new GridBagLayout());
        buildControls();
    }

    protected void buildControls() {
        this._panelTitle = new JLabel("Assign Network Elements");
        Font f = this._panelTitle.getFont();
        this._panelTitle.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(4, 4, 4, 4);
        add(this._panelTitle, c);
        // Watershed Description
        JLabel lbl = new JLabel("Watershed:");
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        add(lbl, c);
        this._watershedNameTxt = new RmaJTextField();
        this._watershedNameTxt.setEditable(false);
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        add(this._watershedNameTxt, c);
        // panel for holding grid
        JPanel pnl = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        add(pnl, c);
        // Current and selected network labels
        this._currentNetworkLabel = new JLabel("Current Network: ");
        c = new GridBagConstraints();
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        pnl.add(this._currentNetworkLabel, c);
        this._selectedNetworkLabel = new JLabel("Selected Network: ", SwingConstants.RIGHT);
        c = new GridBagConstraints();
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        pnl.add(this._selectedNetworkLabel, c);
        this._columnNames = new String[]{"Import Into", "Element Type", "Import From"};
        this._networkTableModel = createTableModel();
        // Table subclass fixing the preferred viewport height at 100 pixels and showing element
        // descriptions as tooltips.
        this._networkTable = new RmaJTable(this) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension d = super.getPreferredScrollableViewportSize();
                d.height = 100;
                return d;
            }

            @Override
            public String getToolTipText(MouseEvent e) {
                // A row of -1 means the pointer is below the last row, so the default tooltip is
                // used.
                int row = _networkTable.rowAtPoint(e.getPoint());
                if (row == -1) {
                    return super.getToolTipText(e);
                }
                int col = _networkTable.columnAtPoint(e.getPoint());
                // The element-type column has no element behind it, so it keeps the default
                // tooltip.
                if (col == 1) {
                    return super.getToolTipText(e);
                }
                Object value = getValueAt(row, col);
                if (value instanceof Element) {
                    Element rbe = (Element) value;
                    return RMAIO.toHtmlString(rbe.getDescription());
                } else if (value instanceof ReservoirChildElement) {
                    ReservoirChildElement rbce = (ReservoirChildElement) value;
                    return RMAIO.toHtmlString(rbce.element.getDescription());
                }
                return super.getToolTipText(e);
            }
        };
        this._networkTable.setModel(this._networkTableModel);
        // Only column 2 stays editable; it starts with an empty combo box, and per-row choice
        // lists are supplied later through setComboBoxRowEditor.
        this._networkTable.setColumnEnabled(false, 0);
        this._networkTable.setColumnEnabled(false, 1);
        this._networkTable.setComboBoxEditor(2, new Object[0]);
        this._networkTable.setCellSelectionEnabled(false);
        this._networkTable.setRowSelectionAllowed(true);
        int rh = this._networkTable.getRowHeight();
        this._networkTable.setRowHeight(rh + 5);
        c = new GridBagConstraints();
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        pnl.add(this._networkTable.getScrollPane(), c);
        // Listener that reacts to a change in a row whose column 2 now holds a ReservoirElement,
        // and rebuilds the choices of the child rows that follow that reservoir row. Other
        // changes, including those to child rows, fall through without effect.
        this._networkTableListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                int row = e.getFirstRow();
                e.getColumn();
                Object o = _networkTable.getValueAt(row, 2);
                if (o instanceof ReservoirElement) {
                    ReservoirElement resImportFrom = (ReservoirElement) o;
                    // The chosen source reservoir's dams and diverted outlets become the candidate
                    // lists, sorted, for the matching child rows.
                    Vector damVector = resImportFrom.getElementsByClass(ReservoirDamElement.class, null);
                    RMASort.quickSort(damVector);
                    Vector divertedVector = resImportFrom.getElementsByClass(DivertedOutletElement.class, null);
                    RMASort.quickSort(divertedVector);
                    int count = _networkTable.getRowCount();
                    int rowIndex;
                    Object obj;
                    // update the child rows that follow the reservoir row
                    for (rowIndex = row + 1; rowIndex < count; rowIndex++) {
                        obj = _networkTable.getValueAt(rowIndex, 0);
                        if (!(obj instanceof ReservoirChildElement)) {
                            break;
                        }
                        Element child = ((ReservoirChildElement) obj).element;
                        if (child instanceof ReservoirDamElement) {
                            // A blank entry is put in front of the list so the row can be left
                            // unassigned.
                            damVector.add(0, "");
                            _networkTable.setComboBoxRowEditor(rowIndex, 2, damVector);
                            _networkTable.setCellEnabled(true, rowIndex, 2);
                            // With a single dam, the list is ["", dam], size 2, and that dam is
                            // pre-selected; with none or several, the entry at index 0 is selected
                            // instead.
                            if (damVector.size() == 2) {
                                _networkTable.setValueAt(damVector.get(1), rowIndex, 2);
                            } else {
                                _networkTable.setValueAt(damVector.get(0), rowIndex, 2);
                            }
                        } else if (child instanceof DivertedOutletElement) {
                            divertedVector.add(0, "");
                            _networkTable.setComboBoxRowEditor(rowIndex, 2, divertedVector);
                            _networkTable.setCellEnabled(true, rowIndex, 2);
                            if (divertedVector.size() == 2) {
                                _networkTable.setValueAt(divertedVector.get(1), rowIndex, 2);
                            } else {
                                _networkTable.setValueAt(divertedVector.get(0), rowIndex, 2);
                            }
                        } else {
                            // Child types other than dams and diverted outlets get no choices and
                            // are cleared.
                            _networkTable.setCellEnabled(false, rowIndex, 2);
                            _networkTable.setValueAt(null, rowIndex, 2);
                        }
                    }
                }
            }
        };

    }


    /**
     * Table value for a dam or diverted-outlet row: pairs the child element with its owning
     * reservoir so the row can be told apart from top-level rows.
     */
    public static class ReservoirChildElement {
        private ReservoirElement reservoir;
        Element element;

        ReservoirChildElement(ReservoirElement reservoir, Element element) {
            this.reservoir = reservoir;
            this.element = element;
        }

        @Override
        public String toString() {
            // Shown text is the reservoir name followed by the child name. For reservoir "R" with
            // dam "D1", the cell reads "R D1".
            return reservoir.toString() + " " + this.element.toString();
        }
    }


    private RmaTableModel createTableModel() {
        // Starts with one empty row of three columns and a boolean array of all false values, one
        // per column.
        return new RmaTableModel(this._columnNames, new Object[1][this._columnNames.length], new boolean[this._columnNames.length]);
    }

    public String getPanelName() {
        return PANEL_NAME;
    }

    /**
     * Fails on the first row whose column 0 and column 2 hold the very same object, shows an error
     * dialog and selects the offending cell. Child rows hold a ReservoirChildElement wrapper in
     * column 0, so only top-level rows can fail this identity test.
     */
    public boolean isValidPanel() {
        int count = this._networkTable.getRowCount();
        for (int i = 0; i < count; i++) {
            Object eo = this._networkTable.getValueAt(i, 0);
            Object importInto = this._networkTable.getValueAt(i, 2);
            if (eo == importInto) {
                JOptionPane.showMessageDialog(this, "The Import Into Element " + eo + " cannot be imported from itself",
                        "Assignment Error", JOptionPane.ERROR_MESSAGE);
                this._networkTable.updateSelection(i, 2, false, false);
                return false;
            }
        }
        return true;
    }

    public void setWorkspace(ClientWorkspace workspace) {
        if (workspace != null) {
            this._watershedNameTxt.setText(workspace.getTitleName());
        } else {
            this._watershedNameTxt.setText("");
        }
    }

    /**
     * Clears every column-2 value, then, for a non-null network, offers each top-level row the
     * network's elements of the same runtime class and pre-selects one by name. Child rows are not
     * matched here; they get choices through the table listener when their reservoir row receives
     * a ReservoirElement.
     */
    public void setImportFromNetwork(RssSystem selectedNetwork) {
        Vector emptyV = new Vector(0);
        // first clear out all net elements
        for (int i = 0; i < this._networkTable.getRowCount(); i++) {
            this._networkTable.setValueAt(null, i, 2);
            Object el = this._networkTable.getValueAt(i, 0);
            // Child rows are disabled and handed the shared emptyV list, which holds only blank
            // strings, so no element can be picked before the reservoir row is assigned.
            if (el instanceof ReservoirChildElement) {
                this._networkTable.setCellEnabled(false, i, 2);
                emptyV.add(0, "");
                this._networkTable.setComboBoxRowEditor(i, 2, emptyV);
            }
        }
        if (selectedNetwork != null) {
            this._selectedNetworkLabel.setText("Selected Network: " + selectedNetwork.getName());
            int rc = this._networkTable.getRowCount();
            for (int i = 0; i < rc; i++) {
                Object object = this._networkTable.getValueAt(i, 0);
                if (object instanceof Element) {
                    Element el = (Element) object;
                    Vector v = selectedNetwork.getElementVectorByClass(el.getClass());
                    RMASort.quickSort(v);
                    // Index 0 of the candidate list is the blank choice, which is why each
                    // matching loop below starts at j = 1.
                    v.add(0, "");
                    this._networkTable.setComboBoxRowEditor(i, 2, v);
                    boolean assigned = false;
                    String elName = el.getName();
                    // Matching runs in three passes, each tried only if the previous found
                    // nothing: exact name, then case-insensitive, then case-insensitive with
                    // spaces removed. For "Lake A", the candidate "lake a" matches in the second
                    // pass and "LakeA" in the third.
                    for (int j = 1; j < v.size(); j++) {
                        Element otherEl = (Element) v.get(j);
                        if (elName.equals(otherEl.getName())) {
                            this._networkTable.setValueAt(otherEl, i, 2);
                            assigned = true;
                            break;
                        }
                    }
                    if (!assigned) {
                        // match ignoring case
                        for (int j = 1; j < v.size(); j++) {
                            Element otherEl = (Element) v.get(j);
                            if (elName.equalsIgnoreCase(otherEl.getName())) {
                                this._networkTable.setValueAt(otherEl, i, 2);
                                assigned = true;
                                break;
                            }

                        }
                    }
                    if (!assigned) {
                        // remove spaces and match ignoring case
                        String elName2 = RMAIO.removeChar(elName, ' ');
                        for (int j = 1; j < v.size(); j++) {
                            Element otherEl = (Element) v.get(j);
                            String otherElName = RMAIO.removeChar(otherEl.getName(), ' ');
                            if (elName2.equalsIgnoreCase(otherElName)) {
                                this._networkTable.setValueAt(otherEl, i, 2);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            this._selectedNetworkLabel.setText("Selected Network: ");
        }
    }


    public void setImportInToNetwork(RssSystem selectedNetwork) {
        if (selectedNetwork != null) {
            this._currentNetworkLabel.setText("Current Network: " + selectedNetwork.getName());
        } else {
            this._currentNetworkLabel.setText("Current Network: ");
        }
    }

    /**
     * Rebuilds all rows from the given elements, each of which must be an Element, as every entry
     * is cast without a check. Column 2 of each new row is left unset until setImportFromNetwork
     * runs.
     */
    public void setSelectedElements(NamedType[] elements) {
        this._networkTableModel.clearNonEditableCells();
        this._networkTable.setColumnEnabled(false, 0);
        this._networkTable.setColumnEnabled(false, 1);
        this._networkTable.setColumnEnabled(true, 2);
        // The listener is detached while rows are appended, so the rebuild does not trigger
        // child-row updates, and is attached again once every row exists.
        this._networkTable.getModel().removeTableModelListener(this._networkTableListener);
        this._networkTable.commitEdit(false);
        this._networkTable.deleteCells();
        // Per-row combo lists from an earlier selection are discarded along with the old rows.
        this._networkTable.clearAllComboBoxRowEditorValues(2);
        for (int i = 0; i < elements.length; i++) {
            Element el = (Element) elements[i];
            Vector vec = new Vector(3);
            vec.add(el);
            vec.add(el.getElementType());
            this._networkTable.appendRow(vec);
            // A reservoir is followed first by one row per dam, then by one row per diverted
            // outlet. For reservoir R with dams D1, D2 and outlet O, the rows are R, "R D1", "R
            // D2", "R O".
            if (el instanceof ReservoirElement) {
                ReservoirElement resEl = (ReservoirElement) el;
                Vector children = resEl.getElementsByClass(ReservoirDamElement.class, null);
                if (children != null && children.size() > 0) {
                    for (int j = 0; j < children.size(); j++) {
                        Element childEl = (Element) children.get(j);
                        vec = new Vector(3);
                        vec.add(new ReservoirChildElement(resEl, childEl));
                        vec.add(childEl.getElementType());
                        this._networkTable.appendRow(vec);
                        // A new child row's source cell stays disabled until its reservoir row is
                        // given a source reservoir.
                        this._networkTable.setCellEnabled(false, this._networkTable.getRowCount() - 1, 2);
                    }
                }
                children = resEl.getElementsByClass(DivertedOutletElement.class, null);
                if (children != null && children.size() > 0) {
                    for (int j = 0; j < children.size(); j++) {
                        Element childEl = (Element) children.get(j);
                        vec = new Vector(3);
                        vec.add(new ReservoirChildElement(resEl, childEl));
                        vec.add(childEl.getElementType());
                        this._networkTable.appendRow(vec);
                        this._networkTable.setCellEnabled(false, this._networkTable.getRowCount() - 1, 2);
                    }
                }
            }
        }
        this._networkTable.getModel().addTableModelListener(this._networkTableListener);
    }

    /**
     * Builds one ElementAssignmentContainer, target first and source second, for each row whose
     * column 2 holds an Element. Rows left blank or null are skipped.
     */
    public List getImportList() {
        this._networkTable.commitEdit(true);
        int rc = this._networkTable.getRowCount();
        List list = new ArrayList(rc);
        for (int i = 0; i < rc; i++) {
            Object importFrom = this._networkTable.getValueAt(i, 2);
            Object importInto = this._networkTable.getValueAt(i, 0);
            // Child rows are unwrapped so the container receives the dam or outlet element, not
            // the wrapper.
            if (importInto instanceof ReservoirChildElement) {
                importInto = ((ReservoirChildElement) importInto).element;
            }
            if ((importFrom instanceof Element) && (importInto instanceof Element)) {
                ElementAssignmentContainer eac = new ElementAssignmentContainer((Element) importInto, (Element) importFrom);
                list.add(eac);
            }
        }
        return list;
    }

    /**
     * Complement of getImportList: every row whose column 2 is not an Element yields a container
     * with the target element and a null source.
     */
    public List getNotImportedList() {
        this._networkTable.commitEdit(true);
        int rc = this._networkTable.getRowCount();
        List list = new ArrayList(rc);
        for (int i = 0; i < rc; i++) {
            Object importFrom = this._networkTable.getValueAt(i, 2);
            Object importInto = this._networkTable.getValueAt(i, 0);
            if (importInto instanceof ReservoirChildElement) {
                importInto = ((ReservoirChildElement) importInto).element;
            }
            if (importFrom instanceof Element) {
                continue; // don't want imported ones
            }
            ElementAssignmentContainer eac = new ElementAssignmentContainer((Element) importInto, (Element) null);
            list.add(eac);
        }
        return list;
    }

    /**
     * Counts every table row, so dam and diverted-outlet child rows are included along with the
     * selected elements.
     */
    public int getElementCount() {
        return this._networkTable.getRowCount();
    }
}
