/*
 * Opens the water-quality editor dialogs for one workspace and keeps each dialog in a field so
 * later calls can reuse it. setWorkspace stores the workspace and closes every open editor, so the
 * next display call builds a new dialog filled from the new workspace. Some dialogs are kept until
 * reset; others replace setVisible so that hiding them clears their field, and the next call then
 * builds a fresh one. The observed, meteorological and constituent dialogs get their create,
 * delete, rename and save-as actions from the WaterQualityMode found on the main frame.
 * Time-series tables are built new on each call and are never cached.
 */
package hec.rss.wq.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.TSDataSet;
import hec.rss.model.RssAlt;
import hec.rss.wq.client.boundarycondition.BoundaryConditionEditorDialog;
import hec.rss.wq.client.constituentSet.ConstituentSetEditor;
import hec.rss.wq.client.dispersionCoeff.client.DispersionCoefEditor;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.initialcondition.InitialConditionsEditor;
import hec.rss.wq.client.massinjection.MassInjectionEditor;
import hec.rss.wq.client.metstation.MetStationSetDialog;
import hec.rss.wq.client.metstation.MetStationSetDialog$MetStationSetCreator;
import hec.rss.wq.client.metstation.MetStationSetDialog$MetStationSetDeleter;
import hec.rss.wq.client.metstation.MetStationSetDialog$MetStationSetRename;
import hec.rss.wq.client.metstation.MetStationSetDialog$MetStationSetSaveAs;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog$ObsStationSetCreator;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog$ObsStationSetDeleter;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog$ObsStationSetRename;
import hec.rss.wq.client.observeddataset.ObservedStationSetDialog$ObsStationSetSaveAs;
import hec.rss.wq.client.wqParameters.ParameterSetEditor;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.massinjection.MassInjectionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WaterQualityEditors
{
	/**
	 * Model key passed with a manager class name to getManagerProxyList to pick which proxies to
	 * load.
	 */
	public final static String MODELNAME = "rss";
	
	/**
	 * Workspace that every editor is filled from; it must be set before any display method is
	 * called, or the fill and lookup calls receive null.
	 */
	private ManagerProxyListContainer _wksp;
	private GeometryEditor _geoEditor;
	private BoundaryConditionEditorDialog _boundaryConditionsEditor;
	/**
	 * Cleared by the editor's own setVisible(false), so it is non-null only while that editor is
	 * showing.
	 */
	DispersionCoefEditor _dispersionSetEditor;
	private InitialConditionsEditor _initCondEditor;
	ParameterSetEditor _parameterSetEditor;
	MetStationSetDialog _metStationSetDialog;
	private ObservedStationSetDialog _observedDataSetDialog;
	ConstituentSetEditor _constituentSetEditor;
	/**
	 * Alternative recorded by setActiveAlternative.
	 */
	private RssAlt _rssAlt;
	MassInjectionEditor _massInjectEditor;
	
	/**
	 * Closing all editors here stops dialogs filled from the old workspace from staying on screen.
	 * It also drops the actions registered when those dialogs were built, because they depended on
	 * the old workspace type.
	 */
	public void setWorkspace(ManagerProxyListContainer wksp)
	{
		_wksp = wksp;
		resetEditors();
	}
	
	/**
	 * The geometry dialog is built once and kept, but it is refilled from the current workspace on
	 * every call, so reopening it shows current data. A null geometry leaves the dialog's own
	 * default selection.
	 */
	public GeometryEditor displayGeometryEditor(WqGeometry geo)
	{
		if (_geoEditor == null)
		{
			_geoEditor = new GeometryEditor(ClientApp.frame());
		}

		_geoEditor.fillForm(_wksp);
		if (geo != null)
			_geoEditor.setSelectedGeometry(geo);
		_geoEditor.setVisible(true);
		return _geoEditor;
	}
	
	public BoundaryConditionEditorDialog displayBoundaryConditionEditor()
	{
		return displayBoundaryConditionEditor(null);
	}
	
	/**
	 * The boundary condition dialog is modeless and kept across calls. The listener is added only
	 * when the dialog is built, so repeated calls never stack duplicate save handlers.
	 */
	@SuppressWarnings("unused")
	public BoundaryConditionEditorDialog displayBoundaryConditionEditor(BoundaryConditionSetManager bcsm)
	{
		if (_boundaryConditionsEditor == null)
		{
			Frame owner = ClientApp.frame();
			Dialog.ModalityType modality = Dialog.ModalityType.MODELESS;

			_boundaryConditionsEditor = new BoundaryConditionEditorDialog(owner, modality);
			_boundaryConditionsEditor.setTitle(WqI18n.create("BC.BoundaryConditionsEditor.Title").getText());

			// The dialog reports how it was closed through ReturnStatus: 0 returns without saving,
			// and any other integer writes the form back through saveForm.
			_boundaryConditionsEditor.addPropertyChangeListener("ReturnStatus", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt)
				{
					int returnVal = ((Integer) evt.getNewValue()).intValue();
					if (returnVal == 0)
					{
						return;
					}
					_boundaryConditionsEditor.saveForm();
				}
			});
		}

		// Refilled on every call, including reuse, so sets added since the last opening appear;
		// the selection is applied after the fill so the fill cannot overwrite it.
		_boundaryConditionsEditor.fillForm(_wksp);
		if (bcsm != null)
		{
			_boundaryConditionsEditor.setSelectedBoundaryConditionSet(bcsm);
		}
		// pack runs on every call, so the dialog is resized and re-centred over the main frame
		// each time it is shown.
		_boundaryConditionsEditor.pack();
		_boundaryConditionsEditor.setLocationRelativeTo(ClientApp.frame());
		_boundaryConditionsEditor.setVisible(true);
		return _boundaryConditionsEditor;
	}
	
	public DispersionCoefEditor displayDispersionCoeffEditor()
	{
		return displayDispersionCoeffEditor(null);
	}
	
	/**
	 * When no editor is open, a new one is built, filled, given the optional selection and shown
	 * under a wait cursor. When one is already open, the call returns it unchanged and does not
	 * apply dsm.
	 */
	public DispersionCoefEditor displayDispersionCoeffEditor(DispersionSetManager dsm)
	{
		if (_dispersionSetEditor == null)
		{
			try
			{
				ClientApp.frame().setWaitCursor();
				_dispersionSetEditor = new DispersionCoefEditor(ClientApp.frame())
				{
					// Hiding the dialog clears the field, so the next display call builds and
					// fills a new editor instead of showing stale data.
					public void setVisible(boolean b)
					{
						super.setVisible(b);
						if (!b)
						{
							_dispersionSetEditor = null;
						}
					}				
				};
				
				_dispersionSetEditor.fillForm(_wksp);
				if (dsm != null)
				{
					_dispersionSetEditor.setSelectedDispersionSet(dsm);
				}
				_dispersionSetEditor.setVisible(true);
			}
			finally
			{
				// Runs in finally so the wait cursor is removed even if building or filling the
				// editor throws.
				ClientApp.frame().setDefaultCursor();
			}
		}
		return _dispersionSetEditor;
	}
	
	public InitialConditionsEditor displayInitialConditionsEditor()
	{
		return displayInitialConditionsEditor(null);
	}
	
	/**
	 * Unlike the other kept dialogs, this editor is filled and given a selection only on the call
	 * that builds it. Later calls just show it again, so an icsm passed then is ignored and the
	 * form is not refilled from the workspace.
	 */
	public InitialConditionsEditor displayInitialConditionsEditor(InitialConditionSetManager icsm)
	{
		if (_initCondEditor == null)
		{
			try
			{
				ClientApp.frame().setWaitCursor();
				_initCondEditor = new InitialConditionsEditor(ClientApp.frame());				
				_initCondEditor.fillForm(_wksp);
				if (icsm != null)
				{
					_initCondEditor.setSelectedInitialConditionsSetMgr(icsm);
				}
				_initCondEditor.pack();
				_initCondEditor.setLocationRelativeTo(ClientApp.frame());
			}
			finally
			{
				ClientApp.frame().setDefaultCursor();
			}
		}
		// Outside the creation block, so every call brings the kept dialog back into view.
		_initCondEditor.setVisible(true);
		return _initCondEditor;

	}
	
	public ParameterSetEditor displayWqParameterEditor()
	{
		return displayWqParameterEditor(null);
	}
	
	/**
	 * Follows the same pattern as the dispersion editor: build and show when absent, otherwise
	 * return the open editor and ignore psm.
	 */
	public ParameterSetEditor displayWqParameterEditor(ParameterSetManager psm)
	{
		if (_parameterSetEditor == null)
		{
			try
			{
				ClientApp.frame().setWaitCursor();
				_parameterSetEditor = new ParameterSetEditor(ClientApp.frame()) {
					public void setVisible(boolean b)
					{
						super.setVisible(b);
						if (!b)
						{
							_parameterSetEditor = null;
						}
					}
				};
				_parameterSetEditor.fillForm(_wksp);
				if (psm != null)
				{
					_parameterSetEditor.setSelectedParameterSetManager(psm);
				}
				_parameterSetEditor.setVisible(true);
			}
			finally
			{
				ClientApp.frame().setDefaultCursor();
			}
		}
		return _parameterSetEditor;
	}
	
	public ObservedStationSetDialog displayObservedDataSetEditor()
	{
		return displayObservedDataSetEditor(null);
	}
	
	/**
	 * The two-argument form with no station to select.
	 */
	public ObservedStationSetDialog displayObservedDataSetEditor(ObsDatasetManager odsm)
	{
		return displayObservedDataSetEditor(odsm, null);
	}
	
	@SuppressWarnings("unused")
	public ObservedStationSetDialog displayObservedDataSetEditor(ObsDatasetManager odsm, WQObsStation obsStation)
	{
		// The list of loaded observed-data managers is rebuilt on every call, so the dialog always
		// gets the current sets even when the dialog itself is reused.
		Vector dsmList = _wksp.getManagerProxyList(MODELNAME, ObsDatasetManager.class.getName());
		List<ObsDatasetManager> obsDataSetsList = new ArrayList<ObsDatasetManager>();
		// Null proxies are skipped. A proxy with no loaded manager is loaded on demand, and if
		// loading still yields null it is left out. For example, with three proxies where one
		// fails to load, two managers reach the dialog.
		for (Iterator iter= dsmList.iterator(); iter.hasNext();)
		{
			ManagerProxy mp = (ManagerProxy)iter.next();
			if (mp != null)
			{
				ObsDatasetManager mngr = (ObsDatasetManager) mp.getManager();
				if (mngr == null)
				{
					mngr = (ObsDatasetManager) mp.loadManager(null, null);
					if (mngr == null)
					{
						continue;
					}

				}
				obsDataSetsList.add(mngr);
			}
		}

		if (_observedDataSetDialog == null)
		{
			Frame owner = ClientApp.frame();
			Dialog.ModalityType modality = Dialog.ModalityType.MODELESS;	
			
			_observedDataSetDialog = new ObservedStationSetDialog(owner, modality);
			_observedDataSetDialog.setTitle(WqI18n.create("ObsData.Editor").getText());
			// Setting size, preferred and minimum size to the same 940 by 810 keeps pack from
			// shrinking the dialog and stops the user from making it smaller.
			Dimension d = new Dimension(940, 810);
			_observedDataSetDialog.setSize(d);
			_observedDataSetDialog.setPreferredSize(d);
			_observedDataSetDialog.setMinimumSize(d);
			_observedDataSetDialog.pack();
			_observedDataSetDialog.setLocationRelativeTo(ClientApp.frame());
			// Set-management actions are registered only when the workspace is a ClientWorkspace,
			// and only when the dialog is built. A dialog built for any other workspace never gets
			// them, which is why setWorkspace discards the dialog.
			if (_wksp instanceof ClientWorkspace)
			{
				// The mode is looked up once and captured, so each action below calls the mode
				// that was present when the dialog was built and passes the dialog as the parent.
				final WaterQualityMode mode = (WaterQualityMode)ClientApp.frame().getModeByClass(WaterQualityMode.class);  
				_observedDataSetDialog.addNewObsStationCreator(new ObservedStationSetDialog$ObsStationSetCreator() 
				{
					public ObsDatasetManager createObsStationSet() 
					{
						return mode.obsDatasetNew(_observedDataSetDialog);	
					}	
				});
				_observedDataSetDialog.addObsStationDeleter(new ObservedStationSetDialog$ObsStationSetDeleter()
				{
					public List<String> deleteObsStationSet(ObsDatasetManager osm) 
					{
						return mode.obsDatasetDelete(_observedDataSetDialog, osm);
					}
					
				});
				_observedDataSetDialog.addObsStationRename(new ObservedStationSetDialog$ObsStationSetRename() 
				{

					public ObsDatasetManager renameObsStationSet(ObsDatasetManager obsDsm, String name, String desc) 
					{
						return mode.obsDataSetRename(_observedDataSetDialog, obsDsm, name, desc);
					}
					
				});
				_observedDataSetDialog.addSaveAsObsStation(new ObservedStationSetDialog$ObsStationSetSaveAs()
				{

					public ObsDatasetManager saveAsObsStationSet(ObsDatasetManager obsDsm, String name, String desc) 
					{
						return mode.obsDataSetSaveAs(_observedDataSetDialog, obsDsm, name, desc);
					}
					
				});
			}
			_observedDataSetDialog.setLocationRelativeTo(ClientApp.frame());
			// As with the boundary dialog, a ReturnStatus of 0 skips saving and any other value
			// calls saveForm.
			_observedDataSetDialog.addPropertyChangeListener("ReturnStatus", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt)
				{
					int returnVal = ((Integer) evt.getNewValue()).intValue();
					if (returnVal == 0)
					{
						return;
					}
					_observedDataSetDialog.saveForm();
				}
			});
		}

		// A ClientWorkspace gets the normal editing form; any other workspace goes through
		// fillFormForSimulation. The choice is made on every call because the dialog is filled on
		// every call.
		if (_wksp instanceof ClientWorkspace)
		{
			_observedDataSetDialog.fillForm(obsDataSetsList, odsm);
		}
		else
		{
			_observedDataSetDialog.fillFormForSimulation(obsDataSetsList, odsm);
		}
		// Station selection runs after the fill so it picks from the freshly loaded sets.
		if (obsStation != null)
		{
			_observedDataSetDialog.setSelectedStation(obsStation);
		}
		_observedDataSetDialog.setVisible(true);
		return _observedDataSetDialog;
	}
	
	public MetStationSetDialog displayMetDataSetEditor()
	{
		return displayMetDataSetEditor(null);
	}
	
	@SuppressWarnings("unused")
	public MetStationSetDialog displayMetDataSetEditor(MetData mDataSet)
	{
		Vector dsmList = _wksp.getManagerProxyList(MODELNAME, MetData.class.getName());
		List<String> metDataSetsList = new ArrayList<String>();

		List<MetData> _allmdata = new ArrayList<MetData>();
		for (Iterator iter = dsmList.iterator(); iter.hasNext();)
		{
			ManagerProxy mp = (ManagerProxy)iter.next();
			if (mp != null)
			{
				MetData mData = (MetData) mp.getManager();
				if (mData == null)
				{
					String metDataArchiveType = WqI18n.create("MetData.Type").getText();

					mData = (MetData) mp.loadManager(null, null);

					if (mData == null)
					{
						continue;
					}
				}
				_allmdata.add(mData);
			}
		}

		if (_metStationSetDialog == null)
		{
			Frame owner = ClientApp.frame();
			Dialog.ModalityType modality = Dialog.ModalityType.MODELESS;	
			_metStationSetDialog = new MetStationSetDialog(owner, modality);
			_metStationSetDialog.setTitle("Meteorological Dataset Editor");
			Dimension d = new Dimension(940, 810);
			_metStationSetDialog.setSize(d);
			_metStationSetDialog.setPreferredSize(d);
			_metStationSetDialog.setMinimumSize(d);
			_metStationSetDialog.pack();
			_metStationSetDialog.setLocationRelativeTo(ClientApp.frame());
			// The create, delete, rename and save-as actions are bound only for a ClientWorkspace
			// and only at construction; each one forwards to the mode with the dialog as the
			// parent.
			if (_wksp instanceof ClientWorkspace)
			{
				final WaterQualityMode mode = (WaterQualityMode)ClientApp.frame().getModeByClass(WaterQualityMode.class);  
				_metStationSetDialog.addNewMetStationCreator(new MetStationSetDialog$MetStationSetCreator()
				{

					public MetData createMetStationSet()
					{						
						return mode.metDataSetNew(_metStationSetDialog);
					}	
				});
				_metStationSetDialog.addMetStationDeleter(new MetStationSetDialog$MetStationSetDeleter()
				{

					public List<String> deleteMetStationSet(MetData mgr)
					{
						return mode.metDatasetDelete(_metStationSetDialog, mgr);
					}

				});
				_metStationSetDialog.addMetStationRename(new MetStationSetDialog$MetStationSetRename()
				{

					public MetData renameMetStationSet(MetData mgr, String newName, String newDesc)
					{
						return mode.metDataSetRename(_metStationSetDialog, mgr, newName, newDesc);
					}

				});
				_metStationSetDialog.addSaveAsMetStation(new MetStationSetDialog$MetStationSetSaveAs()
				{

					public MetData saveAsMetStationSet(MetData mgr, String newName, String newDesc)
					{
						return mode.metDataSetSaveAs(_metStationSetDialog, mgr, newName, newDesc);
					}

				});
			}
			_metStationSetDialog.setLocationRelativeTo(ClientApp.frame());

		}

		// Passing mDataSet lets the caller choose which set is selected; null leaves the choice to
		// the dialog.
		_metStationSetDialog.fillForm(_allmdata, mDataSet);

		_metStationSetDialog.setVisible(true);
		return _metStationSetDialog;
	}
	
	public ConstituentSetEditor displayWqConstituentsEditor()
	{
		return displayWqConstituentsEditor(null);
	}
	
	/**
	 * Like the dispersion and parameter editors, this one is built only when absent and cleared
	 * when hidden. Its actions are set as lambdas and take the main frame, not the editor, as
	 * their parent window.
	 */
	public ConstituentSetEditor displayWqConstituentsEditor(ConstituentSetManager csm)
	{
		if (_constituentSetEditor == null)
		{
			try
			{
				ClientApp.frame().setWaitCursor();
				_constituentSetEditor = new ConstituentSetEditor(ClientApp.frame()) {
					public void setVisible(boolean b)
					{
						super.setVisible(b);
						if (!b)
						{
							_constituentSetEditor = null;
						}
					}
				};
				
				// Looked up once when the editor is built, so the lambdas below keep using this
				// mode instance for the editor's whole lifetime.
				final WaterQualityMode mode = (WaterQualityMode)ClientApp.frame().getModeByClass(WaterQualityMode.class);  

				_constituentSetEditor.setCreator(() -> mode.constituentSetNew(ClientApp.frame()));

				_constituentSetEditor.setDeleter(manager -> mode.constituentSetDelete(ClientApp.frame(), manager));

				_constituentSetEditor.setSaveAs(manager -> mode.constituentSetSaveAs(ClientApp.frame(), manager));

				_constituentSetEditor.setRename(manager -> mode.constituentSetRename(ClientApp.frame(), manager));

				_constituentSetEditor.setLocationByPlatform(true);
				_constituentSetEditor.setLocationRelativeTo(ClientApp.frame());

				// Filled after the actions and the location are set, and shown last, so the
				// selection is in place before the editor appears.
				_constituentSetEditor.fillForm(_wksp);
				if (csm != null)
				{
					_constituentSetEditor.setSelectedConstituentSetManager(csm);
				}
				_constituentSetEditor.setVisible(true);

			}
			finally
			{
				ClientApp.frame().setDefaultCursor();
			}
		}
		return _constituentSetEditor;
	}
	
	/**
	 * Each editor is closed or hidden, then disposed, and its field is nulled whether or not it
	 * existed. Every later display call therefore builds a new dialog.
	 */
	public void resetEditors()
	{
		if (_geoEditor != null)
		{
			_geoEditor.closeDialog();
			_geoEditor.dispose();
		}
		_geoEditor = null;
		if (_boundaryConditionsEditor != null)
		{
			// The boundary, meteorological and observed dialogs are hidden with setVisible(false);
			// the other editors go through closeDialog.
			_boundaryConditionsEditor.setVisible(false);
			_boundaryConditionsEditor.dispose();
		}
		_boundaryConditionsEditor = null;
		if (_dispersionSetEditor != null)
		{
			_dispersionSetEditor.closeDialog();
			_dispersionSetEditor.dispose();
		}
		_dispersionSetEditor = null;
		if (_initCondEditor != null)
		{
			_initCondEditor.closeDialog();
			_initCondEditor.dispose();
		}
		_initCondEditor = null;
		if (_parameterSetEditor != null)
		{
			_parameterSetEditor.closeDialog();
			_parameterSetEditor.dispose();
		}
		_parameterSetEditor = null;
		if (_metStationSetDialog != null)
		{
			_metStationSetDialog.setVisible(false);
			_metStationSetDialog.dispose();
		}
		_metStationSetDialog = null;
		if (_observedDataSetDialog != null)
		{
			_observedDataSetDialog.setVisible(false);
			_observedDataSetDialog.dispose();
		}
		_observedDataSetDialog = null;
		if (_constituentSetEditor != null)
		{
			_constituentSetEditor.closeDialog();
			_constituentSetEditor.dispose();
		}
		_constituentSetEditor = null;
		if (_massInjectEditor != null)
		{
			_massInjectEditor.closeDialog();
			_massInjectEditor.dispose();
		}
		_massInjectEditor = null;
	}
	
	public void setActiveAlternative(RssAlt alt)
	{
		_rssAlt = alt;
	}
	
	/**
	 * On first open, the editor is filled from the workspace and shown before the selection is
	 * applied. When it is already open, only the selection changes and the form is not refilled. A
	 * site is applied only when a manager is also given, because the site is chosen within the
	 * selected manager.
	 */
	public MassInjectionEditor displayMassInjectionEditor(MassInjectionSetManager misManager, WQMassInjectionSite site)
	{
		if (_massInjectEditor == null)
		{
			try
			{
				ClientApp.frame().setWaitCursor();
				_massInjectEditor = new MassInjectionEditor(ClientApp.frame())
				{
					public void setVisible(boolean b)
					{
						super.setVisible(b);
						if (!b)
						{
							_massInjectEditor = null;
						}
					}				
				};

				_massInjectEditor.fillForm(_wksp);
				_massInjectEditor.setVisible(true);
				if (misManager != null)
				{
					_massInjectEditor.setSelectedMassInjection(misManager);
					if (site != null)
					{
						_massInjectEditor.setSelectedMassInjectionSite(site);
					}
				}
			}
			finally
			{
				ClientApp.frame().setDefaultCursor();
			}
		}
		else if (misManager != null)
		{
			_massInjectEditor.setSelectedMassInjection(misManager);
			if (site != null)
			{
				_massInjectEditor.setSelectedMassInjectionSite(site);
			}
		}
		return _massInjectEditor;
	}
	
	public MassInjectionEditor displayMassInjectionEditor(MassInjectionSetManager misManager)
	{
		return displayMassInjectionEditor(misManager, null);
	}
	
	/**
	 * Returns null whenever no mass injection editor is showing, because hiding it clears the
	 * field.
	 */
	public MassInjectionEditor getMassInjectionEditor()
	{
		return _massInjectEditor;
	}
	
	
	
	/**
	 * Returns null without opening anything when the alternative is null or has no input
	 * water-quality time-series data set. The data set is only checked here; the table is built
	 * from the container of the alternative's proxy list.
	 */
	public WqTsTable displayWqTsTable(RssAlt alt)
	{
		if(alt == null)
			return null;
		
		TSDataSet dataSet = alt.getInputWQTSDataSet();
		if(dataSet == null)
			return null;
		ManagerProxyListContainer container = alt.getProxyList().getContainer();
		
		//create the ts table
		WqTsTable table = new WqTsTable(ClientApp.frame(), container);
		
		//make it visible
		table.setVisible(true);
		
		return table;		
	}
	
	/**
	 * Opens a new table on every call; nothing is cached, so repeated calls open separate windows.
	 * A null container returns null and shows nothing.
	 */
	public WqTsTable displayWqTsTable(ManagerProxyListContainer container)
	{
		if (container == null)
		{
			return null;
		}
		//create the ts table
		WqTsTable table = new WqTsTable(ClientApp.frame(), container);

		//make it visible
		table.setVisible(true);

		return table;		
	}
}
