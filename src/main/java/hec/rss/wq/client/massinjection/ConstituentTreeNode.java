/*
 * Tree node for one constituent of one mass injection site within a mass injection set. It lazily
 * builds an editor panel over that constituent's data sources and writes the panel's edits and
 * selection back. getComponent must run before validateData or save do anything: both are no-ops
 * while the panel is null, and save relies on the constituent data that getComponent loads.
 * Listener registration goes to a PropertyChangeSupport owned by the node.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.client.DataEditorPanel;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.util.RMAUtil;

@SuppressWarnings("serial")
public class ConstituentTreeNode extends DefaultMutableTreeNode implements DataSource
{

	private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport( this );
	private Constituent _constituent;
	private WQMassInjectionSite _site;
	private WQMassInjectionSet _miSet;
	private DataEditorPanel _panel;
	/**
	 * Loaded in getComponent together with the panel, and null until then.
	 */
	private MassInjectionConstituentData _constituentData;

	
    public ConstituentTreeNode( WQMassInjectionSet miSet, WQMassInjectionSite site, Constituent constituent )
    {
        // The constituent's display name becomes the tree node's user object, so the default tree
        // rendering shows it as the label.
        super(constituent.getDisplayName());
        _miSet = miSet;
        _site = site;
        _constituent = constituent;
    }

    public Constituent getConstituent()
    {
        return _constituent;
    }

    @Override
    public Icon getIcon()
    {
    	return null;
    }

    @Override
    public String getName()
    {
        return _constituent.getDisplayName();
    }

	@Override
	public JComponent getComponent()
	{
		// Built once and cached, so later calls return the same panel and do not pick up data
		// sources added afterwards.
		if( _panel==null )
        {
			List<TimeSeriesDataSource> tsDataSources = new ArrayList<TimeSeriesDataSource>(); 
			_constituentData = _miSet.getMassInjectionSiteData(_site).getMassInjectionConstituentData(_constituent);
			List<? extends Data> dataSources = _constituentData.getDataSources();
			if (dataSources != null)
			{
				// only DSS and constant data are offered for mass injections
				List<? extends Data> filteredDataSources = dataSources.stream()
						.filter(data -> (data instanceof DssData || data instanceof ConstantData))
						.collect(Collectors.toList());
				for( Data data: filteredDataSources )
				{
					if (data instanceof TableData)
					{
						((TableData)data).setVariableName(_constituent.getDisplayName());
					}
					// mass injection rates are in mg/s
					data.setAvailableUnits( new String[] {"mg s\u207b\u00b9"} );
					// The cast assumes the factory returns a TimeSeriesDataSource for every DSS
					// and constant source kept by the filter.
					tsDataSources.add( (TimeSeriesDataSource) DataSourceFactory.createDataSource( data ) );
					
				}
			}
			_panel = new DataEditorPanel( tsDataSources );
			String title = WqI18n.create("MI.ConstituentPanel.Border").format( _constituent.getDisplayName() );
            TitledBorder border = BorderFactory.createTitledBorder(title);
			_panel.setBorder( border );
			_panel.setParameterLabel( _constituent.getDisplayName() );
			// Preselects the stored choice by name; with no stored selection the panel's selection
			// is left as built.
			Data tsDSelected = _constituentData.getSelectedDataSource();
			if( tsDSelected != null )
			{
				_panel.setSelectedDataSourceName( tsDSelected.getName() );
			}
	        }
		return _panel;
	}

	@Override
	public void validateData() throws IOException
	{
		if( _panel != null )
		{
			_panel.validateData();
		}
	}

	@Override
	public void save() throws IOException
	{
		save( _miSet );
	}
	
	public void save(WQMassInjectionSet miSet) throws IOException{
		// Writes back only when the panel exists and one of its child components reports a change,
		// so an untouched node saves nothing.
		if( _panel != null && RMAUtil.isChildrenModified( _panel ) )
		{
			_panel.savePanel();
			// Matches by name against all of the constituent's data sources, not just the filtered
			// ones. If several share the name the last one wins, and if none match the old
			// selection stays.
			for( Data data : _constituentData.getDataSources() )
			{
				if(  data.getName().equals( _panel.getSelectedDataSourceName() ) )
				{
					_constituentData.setSelectedDataSource( data );
				}
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public WQMassInjectionSite getSite() {
		return _site;
	}

}
