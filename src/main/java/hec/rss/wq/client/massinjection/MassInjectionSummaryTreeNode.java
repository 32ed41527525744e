/*
 * Tree node for the mass injection summary. It holds the geometry, the constituent set and the
 * mass injection set, and its children are the per-site nodes. getComponent creates one
 * MassInjectionSetPanel on first use, refills it on every call and then refreshes its units.
 * Validation, saving and property listeners do nothing here.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.ui.DataSource;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.services.ServiceLookup;

public class MassInjectionSummaryTreeNode extends DefaultMutableTreeNode  implements DataSource {
    private RssWQGeometry _geo;
    private WQConstituentSet _cSet;
	private WQMassInjectionSet _miSet;
	private MassInjectionSetPanel _panel;
	
    public MassInjectionSummaryTreeNode(String name, RssWQGeometry geo, WQConstituentSet cSet, WQMassInjectionSet miSet) {
    	super(name);
        _geo = geo;
        _cSet = cSet;
        _miSet = miSet;

	}
	@Override
	public Icon getIcon() {
        return null;
	}

	@Override
	public String getName() {
        // The user object is the name given to the constructor, so the cast holds unless it is
        // later replaced by a value that is not a String.
        return (String) this.getUserObject();   
	}

	@Override
	public JComponent getComponent() {
        // The panel is created once and kept, but it is refilled on every call so that it reflects
        // the current set and child nodes.
        if (_panel == null) {
            _panel = new MassInjectionSetPanel(_geo, _cSet, this);
        }
        _panel.fillPanel(_miSet);
        ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);

        return _panel;
	}

	@Override
	public void validateData() throws IOException {
		return;
	}

	@Override
	public void save() throws IOException {
		return;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		return;
		
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
        return;
		
	}

	  /**
	   * Refreshes units through the units display service, and only after the panel has been
	   * created.
	   */
	  public void setDisplayUnitSystem( int unitSys)
	  {
	    if (_panel != null)
	    	ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);
	  }
	   
	   /**
	    * Matches by object identity, not equals, and returns the first child holding that exact
	    * site, or null. Every child must be a MassInjectSiteTreeNode, or the cast throws.
	    */
	   public MassInjectSiteTreeNode getNodeForSite(WQMassInjectionSite site)
	    {
	        MassInjectSiteTreeNode out = null;
	        int count = this.getChildCount();
	        for (int i = 0; i< count; i++)
	        {
	            MassInjectSiteTreeNode node = (MassInjectSiteTreeNode) this.getChildAt(i);
	            if (node.getSite() == site)
	            {
	                out = node;
	                break;
	            }
	        }
	        return out;
	    }
	   
	   /**
	    * Returns a new list of all children in tree order; the set panel builds its rows from this
	    * list.
	    */
	   public List<MassInjectSiteTreeNode> getSiteNodes()
	    {
	        List<MassInjectSiteTreeNode> siteNodes = new ArrayList<MassInjectSiteTreeNode>();
	        int count = this.getChildCount();
	        for (int i = 0; i< count; i++)
	        {
	        	MassInjectSiteTreeNode node = (MassInjectSiteTreeNode) this.getChildAt(i);
	            siteNodes.add(node);
	        }
	        return siteNodes;
	    }
	}
