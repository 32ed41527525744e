/*
 * Represents one mass injection site in a Swing tree. The site is the node's user object, and its
 * children are ConstituentTreeNode objects built from the constituent set as passed through the
 * site data. As a DataSource it creates one MassInjectSiteSummaryPanel on the first getComponent
 * call and refills it on every later call. save writes the panel's choices, the child constituents
 * and each child's own data into a mass injection set, then refreshes the panel.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.client.initialcondition.ConstituentComparator;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import rma.services.ServiceLookup;
import rma.swing.RmaImage;
import rma.util.RMASort;

public class MassInjectSiteTreeNode extends DefaultMutableTreeNode implements DataSource {

    /** Mass injection node icon. **/
    private static ImageIcon nodeIcon = RmaImage.getImageIcon( "Images/rss/wq/massInjectionTool23.png" );

    private WQMassInjectionSiteData _data;

    private WQConstituentSet _cset;

    private WQMassInjectionSet _miSet;

    /**
     * Null until getComponent first runs; hasComponent and the update methods check this.
     */
    private MassInjectSiteSummaryPanel _panel;

    /**
     * Mass injection site tree node constructor.
     *
     * @param site
     * @param cset
     */
    public MassInjectSiteTreeNode( WQMassInjectionSite site, WQMassInjectionSet miSet, WQConstituentSet cset, WQMassInjectionSiteData data ) {
        // The site becomes the user object, which getSite casts back.
        super( site );

        _data = data;
        _cset = cset;
        _miSet = miSet;

        // Children are built once at construction; updateConstituentNodes rebuilds them.
        addConstituentNodes( cset, data );
    }

    /**
     * Add the constituent nodes for the nodes contained in the constituent set and the site data.
     *
     * @param cset the known constituents.
     * @param data the site data.
     */
    private void addConstituentNodes(WQConstituentSet cset, MassInjectionSiteData data) {
        // Clearing first makes repeated calls rebuild the children rather than append; with a null
        // set or null data the node ends with no children.
        removeAllChildren();
        if (cset == null || data == null) {
            return;
        }

        // POPULATE AND SORT
        List<Constituent> ans = cset.getConstituentList();
        // A copy of the set's list is given to the site data, and its getConstituents result,
        // sorted by ConstituentComparator, becomes the children.
        List<Constituent> list = new ArrayList<Constituent>( ans );
        list = ((WQMassInjectionSiteData) data).getConstituents( list );
        Collections.sort(list, new ConstituentComparator());

        for (int i = 0; i < list.size(); i++) {
            Constituent constituent = list.get( i );
            ConstituentTreeNode node = new ConstituentTreeNode( _miSet, getSite(), constituent );
            add( node );
        }
    }

    /**
     * Update the constituent nodes.
     */
    public void updateConstituentNodes() {
        addConstituentNodes( _cset, _data );
    }

    @Override
    public Icon getIcon() {
        return nodeIcon;
    }

    @Override
    public String getName() {
        return getSite().getName();
    }

    @Override
    public JComponent getComponent() {
        // Created on first use and then reused; each call refills it from the current data and
        // applies the unit display.
        if( _panel == null )
            _panel = new MassInjectSiteSummaryPanel(_miSet, getSite(), _data, this);
        _panel.fillPanel(_miSet, getSite(), _data, _cset );
        ServiceLookup.getUnitsDisplayService().updateUnitSystem( _panel );
        return _panel;
    }

    @Override
    public void validateData() throws IOException {
    }

    @Override
    public void save() throws IOException {
        save(_miSet);
    }

    public void save(WQMassInjectionSet miSet) throws IOException {
        // Without a set argument it saves into the node's own set and data; with one, the site
        // data is looked up in that set for this site.
        WQMassInjectionSet set = _miSet;
        WQMassInjectionSiteData siteData = _data;

        if (miSet != null) {
            set = miSet;
            siteData = miSet.getMassInjectionSiteData(getSite());
        }

        int n = getChildCount();

        // The panel is saved only if it was ever created.
        if( _panel != null )
            _panel.savePanel(set);

        // Non-null constituents from the children, in child order, replace the site's constituent
        // list before each child saves into the same set.
        List<Constituent> list = new ArrayList<Constituent>();
        for( int i = 0; i < n; i++ ) {
            ConstituentTreeNode node = (ConstituentTreeNode) getChildAt( i );
            Constituent c = node.getConstituent();
            if( c != null )
                list.add( c );
        }
        siteData.setConstituents( list );

        for( int i = 0; i < n; i++ ) {
            ConstituentTreeNode node = (ConstituentTreeNode) getChildAt( i );
            node.save(set);
        }
        // Refills the panel so it shows the saved state.
        updatePanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public WQMassInjectionSite getSite() {
        return (WQMassInjectionSite) getUserObject();
    }

    public void selectSiteConstituentsAction() {

    }

    public WQConstituentSet getConstituentSet() {
        return _cset;
    }

    public MassInjectionSiteData getSiteData() {
        return _data;
    }

    /**
     * Set the constituents contained in the list
     *
     * @param list the constituent list
     */
    public void setConstituents(List<Constituent> list) {
        // This list is mutated: constituents that already have a child node are removed from it.
        // For example, with children for A and B and a list of [B, C], the B node is kept, a node
        // is created for C, and [B node, C node] is sorted to become the new children.
        List<ConstituentTreeNode> selectedCons = getExistingConstituentNodes(list);

        removeAllChildren();

        // A null list leaves the node with no children.
        if (list == null) {
            return;
        }

        Collections.sort(list, new ConstituentComparator());

        List<ConstituentTreeNode> sorted = new ArrayList<ConstituentTreeNode>();
        sorted.addAll( selectedCons );
        for (int i = 0; i < list.size(); i++) {
            Constituent constituent = list.get( i );
            ConstituentTreeNode node = new ConstituentTreeNode( _miSet, getSite(), constituent );
            sorted.add( node );
        }
        // This node sort sets the final child order; the earlier sort of the list only orders the
        // new nodes before they are merged.
        RMASort.quickSort( sorted );
        for (int i = 0; i < sorted.size(); i++) {
            ConstituentTreeNode mutableTreeNode = sorted.get( i );
            add((MutableTreeNode) mutableTreeNode);
        }
    }

    /**
     * Returns the existing children whose constituent is in the list, removing each matched
     * constituent from the list so the caller creates nodes only for the remaining ones; matching
     * uses List.contains and List.remove.
     */
    private List<ConstituentTreeNode> getExistingConstituentNodes(List<Constituent> list) {
        List<ConstituentTreeNode> ans = new ArrayList<ConstituentTreeNode>();
        if (list == null) {
            return ans;
        }
        int nc = getChildCount();
        for (int i = 0; i < nc; i++) {
            ConstituentTreeNode node = (ConstituentTreeNode) getChildAt(i);
            if (list.contains(node.getConstituent())) {
                ans.add(node);
                list.remove(node.getConstituent());
            }
        }
        return ans;
    }

    public void updatePanel() {
        if (_panel != null) {
            _panel.fillPanel(_miSet, getSite(), _data, _cset );
        }
    }

    /**
     * Get the site constituents in the child tree nodes.
     *
     * @return the child node constituents
     */
    public List<Constituent> getConstituents() {
        // Unlike save, this keeps null constituents from child nodes.
        return getConstituentsFromNodes();
    }

    private List<Constituent> getConstituentsFromNodes() {
        int n = getChildCount();
        List<Constituent> ans = new ArrayList<Constituent>();
        for (int i = 0; i < n; i++) {
            ConstituentTreeNode node = (ConstituentTreeNode) getChildAt( i );
            ans.add( node.getConstituent() );
        }
        return ans;
    }

    /**
     * Reapplies the unit display only if the panel exists; the unit system argument is not read.
     */
    public void setDisplayUnitsSystem(int unitSystem) {
        if (_panel != null) {
            ServiceLookup.getUnitsDisplayService().updateUnitSystem( _panel );
        }
    }

    public boolean hasComponent() {
        // True once getComponent has created the panel.
        if( _panel != null )
            return true;
        return false;
    }
}
