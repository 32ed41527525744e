/*
 * Swing panel that shows and edits the constituents of one constituent set. fillPanel loads the
 * set behind the selected wrapper into a fresh ConstituentTableModel, which holds copies, so edits
 * stay in the table until saved. The Edit button opens a reusable ConstituentSelector dialog; its
 * OK and Apply commands expand each modified library's selection with the library's required
 * constituents, confirm with the user when that changes the selection, and merge the result into
 * the table per library. savePanel refuses to save while display names repeat, otherwise writes
 * the table's constituents and the selector panel's description into the set and saves the manager
 * through the workspace, so setWorkspace must be called before saving.
 */
package hec.rss.wq.client.constituentSet;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.Library;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.WQConstituentSet;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

public class ConstituentSetPanel extends AbstractEditorPanel {

    /**
     * The logger is named after the editor class, so its messages appear under the editor's logger
     * name.
     */
    private static final Logger panelLogger = Logger.getLogger(ConstituentSetEditor.class.getName());
    private ConstituentSetEditor _editor;
    private RmaJTable _constituentTable;
    private ConstituentTableModel _tableModel;
    private JButton _editConstituentsBtn;
    private ConstituentSelector _constituentSelector;
    private ManagerProxyListContainer _wksp;
    private ManagerProxyWrapper _selectedWrapper;

    /**
     * Creates the constituent set panel.
     *
     * @param editor
     */
    public ConstituentSetPanel(ConstituentSetEditor editor) {
        super(new GridBagLayout());
        _editor = editor;
        buildControls();
        addListeners();
    }

    /**
     * Method buildControls.
     */
    private void buildControls() {
        // The table subclass routes the popup's clear action to deleteCells and gives one column a
        // fixed tooltip.
        _constituentTable = new RmaJTable(this) {
            @Override
            public void clearPerformed() {
                deleteCells();
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                int columnAtPoint = columnAtPoint(event.getPoint());
                // Column 4 is in view order, as returned by columnAtPoint; every other column
                // keeps the default tooltip.
                if (columnAtPoint == 4) {
                    WqI18n constituentRef = WqI18n.create("Constituent.Ref");
                    return constituentRef.getToolTipText();
                }
                return super.getToolTipText(event);
            }

        };
        _constituentTable.removePopuMenuFillOptions();
        _constituentTable.removePopupMenuInsertAppendOnly();
        _constituentTable.removePopupMenuSumOptions();
        _constituentTable.setRowSelectionAllowed(true);

        // The tooltip font family is combined with the table's own style and size, so only the
        // typeface changes.
        Font font = UIManager.getFont("ToolTip.font");
        Font font1 = _constituentTable.getFont();
        Font font2 = new Font(font.getName(), font1.getStyle(), font1.getSize());
        _constituentTable.setFont(font2);

        // Adds 5 pixels of padding to each row.
        _constituentTable.setRowHeight(_constituentTable.getRowHeight() + 5);

        // Both components use REMAINDER width, so each takes a row of its own: the table first,
        // stretching in both directions, then the button, which keeps its natural size.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_constituentTable.getScrollPane(), gbc);

        WqI18n edit = WqI18n.create("Constituent.Editor.Button.Edit");
        _editConstituentsBtn = edit.createJButton();

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(_editConstituentsBtn, gbc);
    }

    private void addListeners() {
        _editConstituentsBtn.addActionListener(event -> editBtnAction());
    }

    /**
     * The selector is created once, on first use, and its listener is registered only then, so
     * later clicks reuse the same dialog without adding another listener. Each time it opens, its
     * library models are refreshed and its modified flag is cleared.
     */
    private void editBtnAction() {
        if (_constituentSelector == null) {
            _constituentSelector = new ConstituentSelector(_editor, true);
            _constituentSelector.addCmdPanelListener(this::selectorButtonCmdActionPerformed);
        }

        _constituentSelector.updateLibraryModels();
        _constituentSelector.setModified(false);
        _constituentSelector.setVisible(true);
    }

    /**
     * Method getTabname.
     *
     * @return String
     */
    @Override
    public String getTabname() {
        return "";
    }

    /**
     * Method fillPanel.
     *
     * @param object NamedType
     */
    public void fillPanel(NamedType object) {
        // A null object disables the panel and clears both the table and the remembered wrapper,
        // so a later savePanel(null) finds nothing to save. Objects that are neither null nor a
        // ManagerProxyWrapper leave the panel unchanged.
        if (object == null) {
            setEnabled(false);
            _constituentTable.deleteCells(); //Clear the table cells;
            _selectedWrapper = null;
        } else if (object instanceof ManagerProxyWrapper) {
            setEnabled(true);
            _selectedWrapper = (ManagerProxyWrapper) object;
            ManagerProxy managerProxy = _selectedWrapper.getManagerProxy();
            fillWithSelectedSet(managerProxy);
        }
    }

    /**
     * @param managerProxy
     */
    private void fillWithSelectedSet(ManagerProxy managerProxy) {
        // The manager is loaded directly and cast, so the proxy must hold a ConstituentSetManager.
        // A set that is null shows as an empty table.
        ConstituentSetManager mgr = (ConstituentSetManager) managerProxy.loadManager(null, null);
        ConstituentSet set = mgr.getSet();
        Collection<Constituent> cl;

        if (set != null) {
            cl = set.getConstituentList();
        } else {
            cl = Collections.emptyList();
        }
        fillTable(cl);
    }

    private void fillTable(Collection<Constituent> cl) {
        // A TableRowSorter is bound to the model it was built with, so the old sorter is detached
        // before the model is replaced and a new one is built for the new model.
        _constituentTable.setRowSorter(null);
        _tableModel = new ConstituentTableModel(cl);
        _constituentTable.setModel(_tableModel);
        _constituentTable.setRowSorter(new TableRowSorter<>(_tableModel));
        //columns indexed by tableModel.
        _constituentTable.setDoubleCellEditor(ConstituentTableModel.REF_COL);
        // Column 0 holds the Constituent object itself; it is hidden but is still read when the
        // table's rows are collected for saving.
        _constituentTable.setColumnVisible(0, false, 0);
    }

    /**
     * Method savePanel.
     *
     * @param obj NamedType
     * @return boolean
     */
    @Override
    public boolean savePanel(NamedType obj) {
        // A null argument falls back to the wrapper last shown by fillPanel. Anything that is not
        // a ManagerProxyWrapper counts as a successful save without writing anything.
        if (obj == null) {
            //Use the selected Constituent Set
            obj = _selectedWrapper;
        }
        if (obj instanceof ManagerProxyWrapper) {
            ManagerProxyWrapper wrapper1 = (ManagerProxyWrapper) obj;
            ManagerProxy managerProxy = wrapper1.getManagerProxy();
            ConstituentSetManager mgr = getConstituentSetManager(managerProxy);
            return savePanel(mgr);
        }
        return true;
    }

    /**
     * @return true if save successful.
     */
    public boolean savePanel(ConstituentSetManager csetMgr) {
        // A null manager counts as success. Otherwise the panel's modified flag is cleared and the
        // manager is marked modified only when applyChanges succeeds.
        if (csetMgr != null) {
            ConstituentSet set = csetMgr.getSet();
            //Make sure the currently selected cell is reflected in the table model.
            _constituentTable.commitEdit(true);
            if (applyChanges(csetMgr, set)) {
                csetMgr.setModified(true);
                setModified(false);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The save runs in this order: commit any open cell edit, check the display names for
     * duplicates, copy the table into the set, then save through _wksp. If there are duplicates, a
     * dialog lists them and nothing is written, so the user can correct the names. If the
     * workspace save fails, the set has already been updated in memory, but false is returned and
     * an error is posted.
     */
    private boolean applyChanges(ConstituentSetManager mgr, ConstituentSet set) {
        boolean saved = false;
        _constituentTable.commitEdit(true);
        List<String> duplicateConstituents = getDuplicateNames();//if don't need to return names, use tableDisplayNamesUnique()
        if (duplicateConstituents.isEmpty()) {
            // A null set skips the write and the workspace save, but still counts as saved.
            if (set != null) {
                applyChanges(set, getConstituentsFromTable());
                if (mgr != null) {
                    boolean saveManager = _wksp.saveManager("rss", mgr);
                    if (!saveManager) {
                        panelLogger.log(Level.INFO, "Failed to saveManager:{0}", ((JsonManager) mgr).getName());
                        String message = WqI18n.create("WqModule.Msg.FailedCreateMgr").format("Constituent Set");
                        String title = WqI18n.create("WqModule.Msg.FailedCreateMgr.Title").getText();
                        ClientApp.app().postError(message, title);
                        return false;
                    }
                }
            }
            saved = true;
            setModified(false);
        } else { //need to make sure user's choices have made editable, and allow them to correct 
            JOptionPane.showMessageDialog(this, WqI18n.create("Constituent.NonUnique").format(duplicateConstituents));
        }

        return saved;
    }

    /**
     * @return
     */
    private ConstituentSet getSelectedConstituentSet() {
        ConstituentSet set = null;
        ConstituentSetManager mgr = getSelectedManager();
        if (mgr != null) {
            set = mgr.getSet();
        }
        return set;
    }

    /**
     * Reads the editor's current selector item rather than _selectedWrapper; returns null when
     * nothing is selected.
     */
    ConstituentSetManager getSelectedManager() {
        ManagerProxyWrapper wrpr = (ManagerProxyWrapper) _editor.getSelectorPanel().getSelectedItem();
        if (wrpr == null) {
            return null;
        }
        return getConstituentSetManager(wrpr.getManagerProxy());
    }

    private void applyChanges(ConstituentSet set, Collection<Constituent> tableConstituents) {
        // Only a WQConstituentSet can take the new list; for other set types nothing changes,
        // although the caller still reports success.
        if (set instanceof WQConstituentSet) {
            WQConstituentSet wqConstituentSet = (WQConstituentSet) set;
            wqConstituentSet.setConstituentList(tableConstituents);
            wqConstituentSet.setDescription(_editor.getSelectorPanel().getDescription());
        }
    }

    /**
     * Rows are collected in model order, not in the sorted view order, from the hidden object
     * column.
     */
    private Collection<Constituent> getConstituentsFromTable() {
        Collection<Constituent> cl = new ArrayList<>();
        for (int i = 0; i < _tableModel.getRowCount(); i++) {
            cl.add((Constituent) _tableModel.getValueAt(i, ConstituentTableModel.OBJECT_COL));
        }
        return cl;
    }

    /**
     * Method getConstituentSetManager.
     *
     * @param managerProxy ManagerProxy
     * @return ConstituentSetManager
     */
    ConstituentSetManager getConstituentSetManager(ManagerProxy managerProxy) {
        // An already loaded manager is reused; otherwise one is loaded. The result is null for a
        // null proxy or for a manager of another type.
        ConstituentSetManager mgr = null;
        if (managerProxy != null) {
            Manager manager = managerProxy.getManager();
            if (manager == null) {
                manager = managerProxy.loadManager(null, null);
            }
            if (manager instanceof ConstituentSetManager) {
                mgr = (ConstituentSetManager) manager;
            }
        }
        return mgr;
    }

    /**
     * Handles pressing of Apply/OK/Cancel buttons on the selector dialog
     *
     * @param ecmd
     */
    public void selectorButtonCmdActionPerformed(ActionEvent ecmd) {
        // Cancel hides the dialog and discards its modified state. OK hides it only when the
        // changes were applied. Apply keeps it open and refreshes the selector's model so that it
        // shows any required constituents that were added.
        String command = ecmd.getActionCommand();
        if ("cancel".equalsIgnoreCase(command)) {
            _constituentSelector.setVisible(false);
            _constituentSelector.setModified(false);
        } else if ("ok".equalsIgnoreCase(command)) {
            if (applyConstituentChanges(true)) {
                _constituentSelector.setVisible(false);

            }
        } else if ("apply".equalsIgnoreCase(command)) {
            if (applyConstituentChanges(false)) {
                _constituentSelector.updateModel(); //to handle any changes due to sync required
            }
        }
    }

    /**
     * Update the main table with the constituents selected.
     */
    private boolean applyConstituentChanges(boolean commit) {
        // The flag is shared across all modified libraries in the loop and is returned at the end.
        // Confirming the dialog sets it to commit, so under OK that library's expanded selection
        // goes into the table. Under Apply, confirming updates the selector to the expanded
        // selection but leaves the table for that library unchanged. Declining sets the flag to
        // false.
        boolean vetoxchanges = true;

        List<Library> modifiedLibraries = _constituentSelector.getModifiedLibraries();
        for (int i = 0; i < modifiedLibraries.size(); i++) {
            Library lib = modifiedLibraries.get(i);
            List<Constituent> selection = _constituentSelector.getSelectedConstituents(lib);
            // lib.addRequired receives the selection as an ordered set and returns the selection
            // with its required constituents added. A result not equal to the selection triggers
            // the comparison and confirmation below.
            Collection<Constituent> addRequired = lib.addRequired(new LinkedHashSet<>(selection));
            // if we added selection required, check to see if we need to confirm
            if (!Objects.equals(addRequired, selection)) {
                StringBuilder msgBuf = new StringBuilder();
                // get selection required items added
                Set<Constituent> xpand = new LinkedHashSet<>();
                if (addRequired != null) {
                    xpand.addAll(addRequired);
                }
                xpand.removeAll(selection);
                if (!xpand.isEmpty()) {
                    final int perLine = 5;
                    List<String> nameList = xpand.stream().map(Constituent::getName).collect(Collectors.toList());
                    msgBuf.append(WqI18n.create("Constituent.Selection.Xpand").getText());
                    AtomicInteger counter = new AtomicInteger(0);
                    // Names are split into groups of five by a running index divided by perLine.
                    // For example, 12 names give keys 0, 1 and 2 holding 5, 5 and 2 names, and
                    // each group is printed on its own indented line.
                    Collection<List<String>> values = nameList.stream().collect(Collectors.groupingBy(e -> counter.getAndIncrement() / perLine)).values();
                    for (List<String> val : values) {
                        msgBuf.append("\n  ");
                        msgBuf.append(String.join(", ", val));
                    }
                }
                // get selection required items removed
                Set<Constituent> shrink = new LinkedHashSet<>();
                if (selection != null) {
                    shrink.addAll(selection);
                }
                shrink.removeAll(addRequired);
                if (!shrink.isEmpty()) {
                    msgBuf.append(WqI18n.create("Constituent.Selection.Shrink").getText()).append(shrink).append("\n");
                }
                // confirm change
                String body = msgBuf.toString();
                if (body != null && !body.isEmpty()) {
                    String confirmTitle = WqI18n.create("Constituent.Selection").format(lib.getName());
                    int ret = JOptionPane.showConfirmDialog(this,
                            body, confirmTitle, JOptionPane.OK_CANCEL_OPTION);
                    // 0 is JOptionPane.OK_OPTION.
                    if (ret == 0) {
                        vetoxchanges = commit;
                        // update _constituentSelector to reflect added/removed selection changes.
                        _constituentSelector.setSelectedConstituents(lib, addRequired);
                    }
                    else {
                        vetoxchanges = false;
                    }
                }
            }

            if (vetoxchanges) {
                applyConstituentSelectorToTable(lib.getName(), addRequired);
                _constituentSelector.setModified(false);
            }
        }
        return vetoxchanges;
    }

    /**
     * Add/remove constituents from the table to match changes in the constituent selector.
     * @param libName
     * @param constituents
     */
    public void applyConstituentSelectorToTable(String libName, java.util.Collection<Constituent> constituents) {
                // Merges by set difference against the rows already in the table for this library.
                // For example, if the table has A and B and the selector gives B and C, then A is
                // removed, C is appended and B is left untouched with any edits it has. The
                // comparison uses Constituent equality, while deletion below goes by name.
                if (libName == null) {
                    return;
                }
                List<Constituent> cl = getConstituents(libName);

                LinkedHashSet<Constituent> tblset = new LinkedHashSet(cl);
                
                //remove from tableModel
                Set<Constituent> deletes = new LinkedHashSet<>(tblset);
                deletes.removeAll(constituents);
                //Add to tableModel
                Set<Constituent> inserts = new LinkedHashSet<>(constituents);
                inserts.removeAll(tblset);
            
                // The library column shows display names, so the registry name is converted to its
                // display name before rows are matched.
                removeRows(_tableModel.getDisplayNameForLibName(libName),deletes.stream().map(c -> c.getName()).collect(Collectors.toList()));
                
                for (Constituent constituentObj : inserts) {
                        // appendConstituent stores a copy, so later table edits do not change the
                        // selector's constituent.
                        _tableModel.appendConstituent((WQConstituent) constituentObj);
                }

                setModified(true);
     
    }
    /**
     * Walks from the last row to the first, so deleting a row does not shift rows that have not
     * yet been checked. A row is removed only when both its library display name and its
     * constituent name match.
     */
    private void removeRows(String libName, List<String> deletes) {
        for (int row = _tableModel.getRowCount() - 1; row >= 0; row--) {
            if (Objects.equals(_tableModel.getValueAt(row, ConstituentTableModel.LIBNAME_COL), libName)) { //get the Library Display name to test the cell value.
                if(deletes.contains(_tableModel.getValueAt(row, ConstituentTableModel.NAME_COL))){
                    _tableModel.deleteRow(row);
                }
            }
            
        }
    }

    /**
     * Get constituents in the table matching the given library name.
     *
     * @param libname The library name corresponding to the the WQLibraryRegistry lookup key.
     * @return
     */
    public List<Constituent> getConstituents(String libname) {
        if (_tableModel != null) {
            return _tableModel.getConstituents(libname);
        }
        return Collections.emptyList();
    }

    /**
     * Compare the Display Names in the table and return any duplicate values.
     * Used to all alert the caller and keep the CO from closing until the problem is resolved.
     * @return
     */
    private List<String> getDuplicateNames() {
        // validCandidates records each name the first time it is seen, and dupCheck keeps a
        // repeated name from being reported twice. For example, X, Y, X, X gives [X].
        List<String> dups = new ArrayList<>();
        Set<String> dupCheck = new HashSet<>();

        List<String> columnValues = getConstituentDisplayNamesFromTable();
        Set<String> validCandidates = new HashSet<>();        
        for (String cellVal : columnValues) {
            if (validCandidates.contains(cellVal)) {               
                if(!dupCheck.contains(cellVal)){
                    dups.add(cellVal);
                    dupCheck.add(cellVal);
                }
            } else {
                validCandidates.add(cellVal);
            }
        }
        return dups;
    }

    private List<String> getConstituentDisplayNamesFromTable() {
        List<String> columnValues = new ArrayList<>();
        //Gather displayname column values.
        for (int row = 0; row < _tableModel.getRowCount(); row++) {
            String cellVal = (String) _tableModel.getValueAt(row, ConstituentTableModel.DISPLAY_COL);
            columnValues.add(cellVal);
        }
        return columnValues;
    }

    /**
     * @return
     */
    private boolean tableDisplayNamesUnique() {
        boolean unique = false;

        List<String> columnValues = getConstituentDisplayNamesFromTable();
        //Check for uniqueness of displayname column
        if (columnValues.size() > 1) {
            Set<String> distinctValues = new HashSet<>(columnValues);
            unique = columnValues.size() == distinctValues.size();
        }
        return unique;
    }

    /**
     * Must be set before a save that reaches a non-null manager, since applyChanges calls
     * saveManager on this workspace.
     */
    public void setWorkspace(ManagerProxyListContainer wksp) {
        _wksp = wksp;
    }

}
