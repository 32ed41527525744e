package hec.rss.client.globalvariable;

import hec.clientapp.client.ClientApp;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.lang.NamedType;
import hec.rss.client.AlternativePanel;
import hec.rss.client.PairedDataPanel;
import hec.rss.model.GVDataSet;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.TableGlobalVariable;

import javax.swing.JDialog;

import rma.util.RMAUtil;

/**
 * Panel used to set the data source to a dss file.
 * Used for Paired Data Global Variables 
 */
public final class DSSFilePanel extends PairedDataPanel implements AlternativePanel
{
	private final AbstractGlobalVariablePanel _parent;
	private final GlobalVariableType _type;
	
	private boolean _hasNewLocation;
	private RssAlt _alternative;
	private RssSystem _system;
	private TableGlobalVariable _tgv;
	private AltTableGlobalData _altGvData;
	private boolean _modified;
	private GVDataSet _dataSet;

	public DSSFilePanel(JDialog dialog, AbstractGlobalVariablePanel parent, GlobalVariableType type)
	{
		super(dialog);
		_parent = parent;
		_type = type;
	}

	public final String getTabname()
	{
		return "DSS File";
	}
	
	
	public final void clearPanel()
	{
		super.clearPanel();
	}
	
	@Override
	public final void fillPanel(NamedType alternative)
	{
	    // A type other than RssAlt is ignored and the previous alternative and data set stay in
	    // place.
	    if (!(alternative instanceof RssAlt))
		{
			return;
		}
		
		_hasNewLocation = false;
		_alternative = (RssAlt)alternative;
		RssSystem system = _alternative.getSystem();
		
		// The data set is fetched before the system check, so it is set even when the system is
		// null. fillPanel(TableGlobalVariable) and getDefaultDirectory depend on it and must not
		// be called before an RssAlt has been filled.
		_dataSet = _parent.getGlobalVariableDataSet(_alternative);
		if (system == null)
		{
			return;
		}
		
		this.setSystem(system);
	}
	
	/**
	 * Fills the panel with the DSS location of the given table global variable.
	 * 
	 * @param tgv
	 */
	public final void fillPanel(TableGlobalVariable tgv)
	{
		_tgv = tgv;
		// A missing record is created as TABLE in the displayed data set, whatever tgv.getType()
		// reports.
		GlobalVariableData gdv = _dataSet.getGlobalVariableData(tgv.getIndex(), tgv.getType());
		if (gdv == null)
		{
			// need to create type
			gdv = _dataSet.createGVRecord(GlobalVariableType.TABLE, tgv.getIndex());
		}

		DSSIdentifier id = new DSSIdentifier();
		// The file is shown relative to the workspace.
		id.setFileName(ClientApp.Workspace().getRelativePath(gdv.getDSSFilename()));
		id.setDSSPath(gdv.getDSSPathname());
		super.fillPanel(id);
	}

	/**
	 * Get the default file path (workspace path)
	 */
	public final String getDefaultDirectory()
	{
		return _dataSet.getWorkspacePath();
	}

	/**
	 * Save the panel. If the alternative is null, the current alternative is used.
	 * 
	 * @param alternative - if null the current alternative is used
	 * @return true for success
	 */
	public final boolean savePanel(RssAlt alternative)
	{	
		// A null argument falls back to the last filled alternative; if both are null there is
		// nothing to save and the result is true.
		RssAlt a = alternative == null ? _alternative : alternative;
		if (a != null)
		{
			// saves the dss file data to the alternative
			return saveDSSFields(a);
		}
		return true;
	}

	/**
	 * Saves the dss fields to the alternative data set
	 * @param alternative
	 * @return the result of saving the data set, false if there is no data set
	 */
	private boolean saveDSSFields(RssAlt alternative)
	{
		// Saving writes to the alternative's input data set, not to the data set used for display.
		if(alternative == null || alternative.getInputGVDataSet() == null)
			return false;
		
		PairedDataContainer pdc = getPairedDataContainer();
		
		GVDataSet dataSet = alternative.getInputGVDataSet();
		// _tgv must already be set by fillPanel(TableGlobalVariable).
		GlobalVariableData gdv = dataSet.getGlobalVariableData(_tgv.getIndex(), _tgv.getType());		
			
		if (gdv == null)
		{
			// need to create type
			gdv = dataSet.createGVRecord(GlobalVariableType.TABLE, _tgv.getIndex());
		}

		// Only AltTableGlobalData records receive the DSS fields; other records are saved
		// unchanged.
		if (gdv instanceof AltTableGlobalData)
		{
			AltTableGlobalData atgd = (AltTableGlobalData)gdv;
			pdc.setFullName(getDssPath());
			atgd.setPairedData(pdc);
			String desc = "";
			// The description stays empty unless the parent is an AltGlobalTablePanel.
			if(_parent instanceof AltGlobalTablePanel)
				desc = ((AltGlobalTablePanel)_parent).getDescription();
			atgd.setDescription(desc);
			
			// sets dss filename relative to the alternative
			atgd.setDSSFilename(_alternative.getRelativePath(getDssFilePath()));
			atgd.setDSSPathname(getDssPath());
			atgd.setIsDss(true);
		}

		boolean saved = dataSet.saveManager();
		
		return saved;
	}
	
	public final void setSystem(RssSystem system)
	{
		_system = system;
	}


	public final boolean savePanel(NamedType type)
	{
		// Types other than RssAlt count as a successful save.
		if (type instanceof RssAlt)
		{
			RssAlt a = (RssAlt)type;
			return savePanel(a);
		}
		
		return true;
	}
	
	public final boolean isModified()
	{
		return _modified;
	}

	public final void setModified(boolean tf)
	{
		_modified = tf;
		// Only true is pushed to the parents; clearing the flag leaves them modified.
		if (_modified)
		{
			RMAUtil.setParentModified(this);
		}
	}

}
