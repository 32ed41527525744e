/*
 * Hosts the global variable editor of one alternative, with one AltGlobalVariablePanel per
 * time-series variant, kept in a map keyed by variant name. fillPanel starts with just the default
 * variant's panel laid out alone. The first addVariant moves that panel into a tabbed pane as tab
 * 0 and adds one tab per variant. removeVariantTab returns to the lone panel when only one tab is
 * left. Saving, system changes, clearing, commits, state changes and window closing are passed on
 * to each panel. A notice about new entries that need input appears at most once per alternative
 * name, until windowClosing succeeds.
 */
package hec.rss.client.globalvariable;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.AbstractAlternativeEditor;
import hec.rss.client.AltEditorVariantMenuBuilder;
import hec.rss.client.AltTimeSeriesPanel;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;
import hec.rss.model.globalvariable.TableGlobalVariable;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.RmaInsets;

public class AltGlobalVarPanel extends AbstractEditorPanel
    implements AlternativePanel, ChangeListener {

    public final static String TAB_NAME = "Global Variables";
    private final AlternativeEditor _editor;
    private RssAlt _alternative;
    private RssSystem _system;
    private JTabbedPane _tabbedPane;
    private JMenu _variantMenu;
    private AltGlobalVariablePanel _defaultPanel;
    /**
     * Names of variants whose panels report new locations; shouldDisplayMsg rebuilds it and the
     * notice lists it.
     */
    private final List<String> _variantsWithNewGvs = new ArrayList<>();
    /**
     * Keyed by variant name; the default panel sits under the default variant's name.
     */
    private final Map<String, AltGlobalVariablePanel> _gvPanels = new HashMap<>();

    // makes the popup message boxes appear only once per alternative
    private Set<String> _msgDisplayedSet = new HashSet<>();

    /** Creates a new instance of AltGlobalVarPanel */
    public AltGlobalVarPanel(AlternativeEditor ae) {
        super(new GridBagLayout());
        _editor = ae;
    }

    /**
     * save the panel
     *
     * @param alternative the alternative to store the data in
     * @return true is the save was successful, false if not
     */
    @Override
    public boolean savePanel(RssAlt alternative) {
        // Every panel is saved even after one fails; the result is false if any save failed.
        boolean result = true;
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            if(!gvPanel.savePanel(alternative)){
                result = false;
            }
        }
        return result;
    }

    @Override
    public void setSystem(RssSystem sys) {
        _system = sys;
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            gvPanel.setSystem(sys);
        }
    }

    @Override
    public void clearPanel() {
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            gvPanel.clearPanel();
        }
        // Only the first panel in the map's iteration order is passed to removeVariantTab.
        Iterator<AltGlobalVariablePanel> iter = _gvPanels.values().iterator();
        if (iter.hasNext()) {
            AltGlobalVariablePanel panel = iter.next();
            removeVariantTab(panel.getTSVariant());
        }
        // Empties each submenu of the variants menu, leaving the menu itself and its plain items
        // in place.
        if (_variantMenu != null) {
            int numItems = _variantMenu.getMenuComponentCount();
            for (int i = 0; i < numItems; i++) {
                Object obj = _variantMenu.getMenuComponent(i);
                if (obj instanceof JMenu) {
                    JMenu menu = (JMenu) _variantMenu.getMenuComponent(i);
                    menu.removeAll();
                }
            }
        }
        _system = null;
        _alternative = null;
        AltEditorVariantMenuBuilder.reset();
    }

    @Override
    public void fillPanel(NamedType ntObject) {
        if (!(ntObject instanceof RssAlt)) {
            return;
        }
        
        // Identity check: refilling with the same alternative object keeps the current panels; a
        // different object, even with the same name, rebuilds everything.
        if(ntObject ==_alternative){
            return;
        }
        removeAll();
        _gvPanels.clear();
        _tabbedPane = null;
        _alternative = (RssAlt) ntObject;
        _alternative.getInputTSVariantNames();

        // The new default panel gets the system and the default variant before it is filled, and
        // is then laid out alone.
        _defaultPanel = new AltGlobalVariablePanel(_editor, this);
        TsVariant tsv = AltTimeSeriesPanel.defaultVariant;
        _defaultPanel.setSystem(_system);
        _defaultPanel.setTSVariant(tsv);
        _defaultPanel.fillPanel(_alternative);
        _gvPanels.put(tsv.getName(), _defaultPanel);
        addStandAlonePanel();
        // Must run before setDisplayedNewTsMsg, which marks this alternative's name as shown and
        // would make shouldDisplayMsg return false.
        boolean displayMsg = shouldDisplayMsg();
        setDisplayedNewTsMsg();
        // New alternatives never get the notice and are marked unmodified; otherwise the notice,
        // and after it the modified flag, are queued on the event thread.
        if (displayMsg && !_editor.isNewAlt()) {
            final StringBuilder warningMsg = new StringBuilder();
            warningMsg.append("<html>There are one or more new Global Variable entries that need input.<br>");
            warningMsg.append("Please use the Global Variable tab to complete the new entries and Save the alternative.");
            // The variant list and the closing advice are added only when the alternative has
            // input variants.
            if(!_alternative.getInputTSVariantNames().isEmpty()){
                warningMsg.append("<br>The Following Variants have new Global Variables:<br>");
                for(int i=0;i<_variantsWithNewGvs.size();i++){
                    warningMsg.append(_variantsWithNewGvs.get(i));
                    warningMsg.append("<br>");
                }
            }
            if(!_alternative.getInputTSVariantNames().isEmpty()){
                warningMsg.append("<br><br>You will need to edit and save each Global Variable Variant to fully manage the new entries.");
            }
            warningMsg.append("<html>");
            EventQueue.invokeLater(() -> {
                JOptionPane.showMessageDialog(_editor, warningMsg.toString(),
                    "New Global Variable", JOptionPane.INFORMATION_MESSAGE);
                // set modified only after the message dialog has been dismissed
                EventQueue.invokeLater(() -> {
                    ((AbstractAlternativeEditor)_editor).setModified(Boolean.TRUE);
                });
            });
        } else {
            setModified(false);
        }
        String selectVariant;
        // When the system property is set and a tabbed pane exists, the first tab whose title
        // starts with its value is selected later on the event thread.
        if ((selectVariant = System.getProperty("InputTimeSeries.variantEditorPrefix")) != null) {
            if (_tabbedPane != null) {
                final String preferred = selectVariant;
                EventQueue.invokeLater(() -> {
                    for (int i = 0; i < _tabbedPane.getTabCount(); i++) {
                        String name = _tabbedPane.getTitleAt(i);
                        if (name.startsWith(preferred)) {
                            _tabbedPane.setSelectedIndex(i);
                            break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Lays the default panel over the rest of the row, growing in both directions.
     */
    private void addStandAlonePanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        this.add(_defaultPanel, gbc);
    }

    private void addTabbedPane() {
        // The default panel is taken off this container first because it moves into the tabbed
        // pane as tab 0.
        this.remove(_defaultPanel);
        _tabbedPane = new JTabbedPane();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5555;
        this.add(_tabbedPane, gbc);
        _tabbedPane.addTab(AltTimeSeriesPanel.defaultVariant.getName(), _defaultPanel);
        _tabbedPane.setToolTipTextAt(0, "Global Variables Input linking for PriroVan in standalone");
    }

    @Override
    public String getTabname() {
        return TAB_NAME;
    }

    @Override
    public boolean savePanel(NamedType nt) {
        if (!(nt instanceof RssAlt)) {
            return false;
        }
        return savePanel((RssAlt) nt);
    }

    /**
     * @param tsVariant the tsVariant to set
     */
    public void setTSVariant(TsVariant tsVariant) {
        // Gives every panel the same variant, the default panel included.
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            gvPanel.setTSVariant(tsVariant);
        }
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        // Refills each panel from the current alternative; does nothing before an alternative is
        // set.
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            if(_alternative !=null){
                gvPanel.fillPanel(_alternative);
            }
        }
    }

    private boolean shouldDisplayMsg() {
        boolean shouldDisplay = false;
        _variantsWithNewGvs.clear();
        // Panels are asked about new locations only while this alternative's name is not yet
        // marked as shown.
        if (shouldDisplayNewTsMsg()) {
            for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
                if (gvPanel.hasNewLocation()) {
                    shouldDisplay = true;
                    _variantsWithNewGvs.add(gvPanel.getTSVariant().getName());
                }
            }
        }
        return shouldDisplay;
    }

    protected void setDisplayedNewTsMsg(){
        _msgDisplayedSet.add(_alternative.getName());
    }

    private boolean shouldDisplayNewTsMsg(){
        if (!_msgDisplayedSet.contains(_alternative.getName())) {
            return true;
        }
        return false;
    }

    /**
     * When an altEditor window is closing we like this panel to know about it.
     *
     * @return true if the window is OK to be closed, otherwise, false.
     */
    public boolean windowClosing() {
        // Stops at the first panel that refuses and leaves the shown-message set intact; only when
        // all panels agree is the set cleared, so the notice can appear again for any alternative.
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            if (!gvPanel.windowClosing()) {
                return false;
            }
        }
        _msgDisplayedSet.clear();
        return true;
    }

    /**
     * Passes the table global variable on to the panel of the given variant.
     */
    public void updateGlobalVariable(TsVariant variant, TableGlobalVariable gv) {
        // A variant with no registered panel is ignored.
        AltGlobalVariablePanel panel = _gvPanels.get(variant.getName());
        if(panel != null){
            panel.updateGlobalVariable(gv);
        }
    }

    /**
     * Commit any in-place editing in progress before saving.
     */
    public void commitEdits() {
        for (AltGlobalVariablePanel gvPanel: _gvPanels.values()) {
            gvPanel.commitEdit();
        }
    }

    public void addVariant(TsVariant variant) {
        if(variant ==null){
          return;
        }
        // The first variant added moves the lone default panel into a new tabbed pane.
        if (_tabbedPane == null) {
            addTabbedPane();
        }
        String variantName = variant.getName();
        AltGlobalVariablePanel panel = new AltGlobalVariablePanel(_editor, this);
        // Registered under the variant name before filling, and given the system and variant
        // first, as in fillPanel.
        _gvPanels.put(variantName, panel);
        panel.setSystem(_system);
        panel.setTSVariant(variant);
        panel.fillPanel(_alternative);
        _tabbedPane.addTab(variantName, panel);
        // The tooltip splits the name at its first hyphen, so "Base-3" gives standalone "Base" and
        // program order "3"; a name without a hyphen gets the plain variant tooltip.
        int hyphenIndex = variantName.indexOf('-');
        int tabIndex = _tabbedPane.getTabCount() - 1;
        if (hyphenIndex >= 0) {
            String standalone = variantName.substring(0, hyphenIndex);
            String programOrder = variantName.substring(hyphenIndex + 1);
            _tabbedPane.setToolTipTextAt(tabIndex,
                "Global Variable Input linking for PriroVan in " + standalone + " in Program Order " + programOrder);
        } else {
            _tabbedPane.setToolTipTextAt(tabIndex, "Global Variable Entries for Variant " + variantName);
        }
        // The new tab is selected, and the layout is revalidated because this container's children
        // may have changed.
        _tabbedPane.setSelectedIndex(tabIndex);
        revalidate();
    }

    @Override
    public Vector getPanelMenus() {
        // Gives no menus when there is no alternative or it has no input variants; otherwise a new
        // Variants menu replaces any earlier one, and clearPanel later empties it.
        if (_alternative == null || _alternative.getInputTSVariants().isEmpty()) {
            return null;
        }
        _variantMenu = new JMenu("Variants");
        List<JMenuItem> variantMenuItems = AltEditorVariantMenuBuilder.createVariantMenu(_editor);
        for (int i = 0; i < variantMenuItems.size(); i++) {
            _variantMenu.add(variantMenuItems.get(i));
        }

        Vector menus = new Vector(1);
        menus.add(_variantMenu);
        return menus;
    }

    /**
     * Searches from tab 1 by exact title, so tab 0, the default panel, is never returned; gives -1
     * when there is no tabbed pane, only one tab or no match.
     */
    private int findTabIndexFor(TsVariant tsVariant) {
        if (_tabbedPane != null) {
            int numTabs = _tabbedPane.getTabCount();
            if (numTabs > 1) {
                String name = tsVariant.getName();
                for (int i = 1; i < numTabs; i++) {
                    String tabName = _tabbedPane.getTitleAt(i);
                    if (tabName.equals(name)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void removeVariantTab(TsVariant variant) {
        if(variant==null){
            return;
        }
        int index;
        if ((index = findTabIndexFor(variant)) >= 0) {
            AltGlobalVariablePanel panel = (AltGlobalVariablePanel) _tabbedPane.getComponentAt(index);
            // The map entry is removed under the key that the panel's getTabname returns.
            _gvPanels.remove(panel.getTabname());
            _tabbedPane.removeTabAt(index);
            // With only the default tab left, the tabbed pane is dropped and the default panel is
            // laid out alone again; adding it here takes it out of the discarded pane.
            if (_tabbedPane.getTabCount() == 1) {
                this.remove(_tabbedPane);
                _tabbedPane = null;
                addStandAlonePanel();
            }
        }
    }
}
