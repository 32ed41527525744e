/*
 * Tree node that wraps one junction with its initial condition set, constituent set and geometry,
 * and serves as a DataSource for the view panel. The JunctionPanel editor is built and filled
 * lazily on the first getComponent call. Until then, validate and save do nothing, isModified
 * returns false, and unit updates are skipped. The junction is the node's user object.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.client.RssSystemGlyph;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.InitialConditionSet;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.services.ServiceLookup;

/**
 * A DataSource type for dealing with the JunctionPanel/ Initial Condition panel
 * combination.
 */
public class JunctionDataSource extends DefaultMutableTreeNode implements DataSource
{
    /**
     * Null until getComponent is first called; every other method that touches the panel checks
     * this first.
     */
    private JunctionPanel _panel;
    private WQGeoSubDomainBoundary _junction;
    private InitialConditionSet _wqSet;
    /**
     * Listeners can be added and removed, but nothing in this class fires events to them.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    private hec.rss.wq.client.initialcondition.IcSymbolIcon _icon;
    private RssWQGeometry _wqGeo;
    private WQConstituentSet _wqConstituentSet;

    /**
     * Runs once when the class loads, before any instance creates its icon.
     */
    static
    {
        RssSystemGlyph.initIcons();
    }

    public JunctionDataSource(WQGeoSubDomainBoundary junction,
                              InitialConditionSet wqSet, WQConstituentSet wqConstitutentSet,
                              RssWQGeometry _wqGeo)
    {
        // The junction becomes the node's user object, so the tree shows the junction's toString
        // as the label text.
        super(junction);
        this._junction = junction;
        this._wqSet = wqSet;
        this._wqConstituentSet = wqConstitutentSet;
        this._wqGeo = _wqGeo;

        // Initialize new color fill icon
        _icon = new hec.rss.wq.client.initialcondition.IcSymbolIcon(3);
    }

    @Override
    public Icon getIcon()
    {
        return _icon;
    }

    /**
     * get the junction
     *
     * @return junction
     */
    public WQGeoSubDomainBoundary getJunction()
    {
        return _junction;
    }

    /**
     * get the junctoin name
     *
     * @return junction name
     */
    @Override
    public String getName()
    {
        return _junction.getName();
    }

    /**
     * create and return the JunctionPanel
     *
     * @return JunctionPanel
     */
    @Override
    public JComponent getComponent()
    {
        if (_panel == null)
        {
            _panel = new JunctionPanel();
            // Filled only once; later calls return the same panel with its current edits. The set
            // must be a WQInitialConditionSet2, or this cast throws ClassCastException.
            _panel.fillPanel(_junction, (WQInitialConditionSet2) _wqSet, _wqConstituentSet, _wqGeo);

        }
        return _panel;
    }

    /**
     * validate the junction panel
     */
    @Override
    public void validateData() throws IOException
    {
        // With no panel, the user never opened this junction and there is nothing to validate.
        if (_panel != null)
        {

            _panel.validateData();
        }
    }

    /**
     * save the junction panel info to the initial condition set
     */
    @Override
    public void save() throws IOException
    {
        // With no panel there are no edits, so the initial condition set is left as it is.
        if (_panel != null)
        {
            _panel.savePanel();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(
            PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public boolean isModified()
    {
        if (_panel == null)
        {
            return false;
        }

        return _panel.isModified();
    }

    public boolean hasComponent()
    {
        return (_panel != null);
    }

    /**
     * The unit argument is not read; the units display service updates the panel when one exists.
     */
    public void setDisplayUnitsSystem(int unit)
    {
        if (_panel != null)
        {
            ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);
        }
    }

}
