/*
 * Specialises BaseDssPanel for picking a paired-data record from a DSS file. When the selector
 * delivers a choice, setDataContainer() checks that it is a PairedDataContainer and reads it. On
 * success it records the path and file, notifies listeners and closes the selector. Any other
 * record type shows a warning instead.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rma.swing.list.RmaListModel;
import rma.util.RMAUtil;

/*****************************************************************
*  class PairedDataPanel
****************************************************************/
public class PairedDataPanel extends BaseDssPanel 
{
	/**
	 * The last chosen record; cleared by clearPanel() and created empty on demand by
	 * getPairedDataContainer().
	 */
	private PairedDataContainer _pdc;
	
	public PairedDataPanel(JDialog parent) {
		super(parent);
	}
		
	protected void addListeners() {
		super.addListeners();
	}
		
	protected void clearPanel() {
		super.clearPanel();
		_pdc = null;
	}

	protected void setDataContainer(List[] selectedDataContainers) {
		
		Object obj = null;
		// Only the first entry of the second list is considered; a null or empty list leaves obj
		// null and leads to the warning below.
		if ((selectedDataContainers[1] != null) && (selectedDataContainers[1].size() > 0))
			obj = selectedDataContainers[1].get(0);
		if (obj instanceof PairedDataContainer) {
			_pdc = (PairedDataContainer) obj;
			
			HecPairedData data = new HecPairedData();
			// A read result of 0 counts as success; any other result changes none of the panel's
			// fields, although _pdc is already set.
			if (data.read(_pdc) == 0) {
				setLastSelectedFile(_pdc.fileName);
				setPathName(_pdc.fullName);
				setFileName(ClientApp.Workspace().getRelativePath(_pdc.fileName));
				firePropertyChange(getPropertyChangeName(), null, _pdc.fullName);
				RMAUtil.setParentModified(this);
				closeSelectorFrame();
				RmaListModel model = new RmaListModel();
				if (_pdc.labelsUsed)
					model.addAll(_pdc.labels);
				else
					for (int i = 0; i < _pdc.numberCurves; i++)
						model.addElement(i+1);
			}
			
		} else {
		    JOptionPane.showMessageDialog(this, 
		    	"The Selected DSS path is not a Paired Data Record", 
		    	"Incorrect DSS Record Type", JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/**
	 * Never returns null: it creates an empty container when nothing has been chosen.
	 */
	public PairedDataContainer getPairedDataContainer() {
		if (_pdc == null)
			_pdc = new PairedDataContainer();
		return _pdc;
	}

	protected String getSelectorTitle() {
		return "Select Paired Data Path";
	}
	
	protected String getPropertyChangeName() {
		return "PairedData";
	}
	
	public boolean isModified() {
		return false;
	}
}
